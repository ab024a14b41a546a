package sg.eldaza.mobile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.activity.MyExclusivesPartiesToAgreementActivity;
import sg.eldaza.mobile.activity.R;

/**
 * Rows for the parties to a CEA agreement: the estate agent at position 0, then the clients. A
 * client row swiped right shows a delete button, which removes that party through the activity.
 * The agent row is never offered for deletion.
 */
public class MyExclusivesCeaFormPartiesInfoAdapter extends BaseAdapter {
	private static final int ESTATE_AGENT_POSITION = 0;

	private MyExclusivesPartiesToAgreementActivity activity;
	private List<Object> itemList = new ArrayList<Object>();
	private List<Integer> swipePositionList = new ArrayList<Integer>();

	public MyExclusivesCeaFormPartiesInfoAdapter(MyExclusivesPartiesToAgreementActivity activity) {
		this.activity = activity;
	}

	/**
	 * A new list moves the parties to new positions, so rows swiped before are closed again.
	 */
	public void setItemList(List<Object> itemList) {
		this.itemList = itemList;
		swipePositionList.clear();
	}

	public void addToSwipePositionList(int position) {
		if (position > ESTATE_AGENT_POSITION && position < itemList.size() && !swipePositionList.contains(position)) {
			swipePositionList.add(position);
		}
	}

	public void removeFromSwipePositionList(int position) {
		swipePositionList.remove(Integer.valueOf(position));
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.my_exclusives_parties_row, parent, false);
		}
		TextView textViewName = (TextView) convertView.findViewById(R.id.textView_name);
		textViewName.setText(position == ESTATE_AGENT_POSITION ? activity.getString(R.string.myExclusive_estateAgent)
				: activity.getString(R.string.myExclusive_client) + " " + position);

		Button buttonDelete = (Button) convertView.findViewById(R.id.button_delete);
		buttonDelete.setVisibility(swipePositionList.contains(position) ? View.VISIBLE : View.GONE);
		buttonDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.removeParty(position);
			}
		});
		return convertView;
	}
}
