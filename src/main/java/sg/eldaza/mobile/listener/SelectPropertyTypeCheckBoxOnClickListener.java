package sg.eldaza.mobile.listener;

import android.view.View;
import android.widget.CheckBox;

import java.util.List;

/**
 * Keeps property type checkboxes consistent with their parent and
 * child types, which are related by the prefixes of their tags.
 * */
public class SelectPropertyTypeCheckBoxOnClickListener implements View.OnClickListener{

	private String id;
	private List<CheckBox> checkboxList;

	public SelectPropertyTypeCheckBoxOnClickListener(String id, List<CheckBox> checkboxList) {
		this.id = id;
		this.checkboxList = checkboxList;
	}

	@Override
	public void onClick(View v) {
		CheckBox cb = (CheckBox) v;
		for(CheckBox tempCb:checkboxList){
			// Tags are matched by prefix, so every checkbox whose tag starts with this id,
			// including the clicked one, takes the clicked state. Every tag must be a non-null
			// String.
			if(((String)tempCb.getTag()).startsWith(this.id))
				tempCb.setChecked(cb.isChecked());
		}

		// Each parent's state is recomputed from its direct children, from the last entry
		// backwards.
		for(int i = checkboxList.size()-1;i>=0;i--){
			CheckBox tempCb = checkboxList.get(i);
			checkIsChildrenAllChecked(tempCb);
		}
		removeParentChecked(cb);
	}

	private void checkIsChildrenAllChecked(CheckBox cb){

		String id = (String) cb.getTag();
		boolean isAllChecked = true;
		boolean hasChildren = false;

		for(int i = checkboxList.size()-1; i >= 0; i--){
			CheckBox tempCb = checkboxList.get(i);
			String tempId = (String) tempCb.getTag();
			// A direct child's tag is one character longer and starts with the parent's tag, so "12"
			// is a child of "1".
			if(tempId.length() == (id.length()+1)){
				if(tempId.startsWith(id)){
					hasChildren = true;
					if(!tempCb.isChecked()){
						isAllChecked = false;
						break;
					}
				}
			}
		}

		// Types without children keep their current state.
		if(hasChildren){
			cb.setChecked(isAllChecked);
		}

	}
	private void removeParentChecked(CheckBox cb){
		// when a type is unticked, untick all of its parent types as well
		if(!cb.isChecked()){
			// Each round strips one trailing character: id "123" unticks "12", then "1", then "",
			// and stops after the empty tag. The id must be at least one character long.
			String parent = this.id.substring(0, this.id.length()-1);
			boolean hasParent = true;
			while(hasParent){
				for(CheckBox tempCb:checkboxList){
					if(((String)tempCb.getTag()).equals(parent))
						tempCb.setChecked(cb.isChecked());
				}
				if(parent.length()-1<0)
					hasParent = false;
				else
					parent = parent.substring(0, parent.length()-1);

			}

		}
	}
}
