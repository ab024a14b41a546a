package sg.eldaza.mobile.listener;

import android.view.View;
import android.widget.CheckBox;

import sg.eldaza.mobile.activity.ProjectListingsInterface;

public class SearchListingSortByProjectCheckBoxListener implements View.OnClickListener{

	private ProjectListingsInterface context;
	private int index;
	private boolean allSectionsHeader;
	private boolean [] checkBoxState;

	/**
	 * 
	 * @param c
	 * @param index - To identify the section in the list
	 * @param allSectionsHeader - is "All Sections" Textview header Checkbox
	 * @param checkBoxState - boolean []. Allow changes from context and from this class' onClick
	 */
	public SearchListingSortByProjectCheckBoxListener(ProjectListingsInterface c, int index, boolean allSectionsHeader, boolean [] checkBoxState){
		this.context = c;
		this.index = index;
		this.allSectionsHeader = allSectionsHeader;
		this.checkBoxState = checkBoxState;
	}

	/**
	 * Header checkbox ("All Sections"): toggles all sections.
	 * Section checkbox: toggles the projects of that section.
	 */
	@Override
	public void onClick(View v) {
		CheckBox cb = (CheckBox) v;

		// Both branches store the new state in the shared array before calling the context. A
		// header click ignores index.
		if(cb.isChecked()){
			checkBoxState[0] = cb.isChecked();
			if(allSectionsHeader)
				context.checkAllSectionsProjects(true);
			else
				context.checkAllProjectsInSection(index, true);
		}else{
			checkBoxState[0] = cb.isChecked();
			if(allSectionsHeader)
				context.checkAllSectionsProjects(false);
			else
				context.checkAllProjectsInSection(index, false);
		}
	}

}
