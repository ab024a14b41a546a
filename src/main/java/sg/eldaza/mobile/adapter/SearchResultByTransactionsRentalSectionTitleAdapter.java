package sg.eldaza.mobile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.TransactionListingBaseActivity;
import sg.eldaza.mobile.domain.TransactionPO;

/**
 * One-row title of the rent transactions section. When showRoomRentalFilter is set, the row also
 * has a "room rental only" checkbox: ticking it narrows the list to room rentals, unticking it
 * reloads the screen so every rent transaction shows again. The box starts ticked when the rows
 * given are already only room rentals.
 */
public class SearchResultByTransactionsRentalSectionTitleAdapter extends BaseAdapter {
	private TransactionListingBaseActivity activity;
	private List<TransactionPO> transactions;
	private String title;
	private boolean showRoomRentalFilter;

	public SearchResultByTransactionsRentalSectionTitleAdapter(TransactionListingBaseActivity activity,
			List<TransactionPO> transactions, String title, boolean showRoomRentalFilter) {
		this.activity = activity;
		this.transactions = transactions;
		this.title = title;
		this.showRoomRentalFilter = showRoomRentalFilter;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.search_result_by_transactions_rental_section_title, parent, false);
		}
		((TextView) convertView.findViewById(R.id.textView_row)).setText(title);

		final CheckBox roomRentalOnly = (CheckBox) convertView.findViewById(R.id.checkBox_roomRentalOnly);
		roomRentalOnly.setVisibility(showRoomRentalFilter ? View.VISIBLE : View.GONE);
		roomRentalOnly.setText(R.string.label_room_rental_only);
		roomRentalOnly.setChecked(isRoomRentalOnly());
		roomRentalOnly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (roomRentalOnly.isChecked()) {
					activity.filterRentalTransactions(transactions, false);
				} else {
					activity.recreate();
				}
			}
		});
		return convertView;
	}

	/**
	 * The filter leaves one dummy row when no room rental matches, so dummy rows count as filtered.
	 */
	private boolean isRoomRentalOnly() {
		for (TransactionPO transaction : transactions) {
			if (!transaction.isDummy() && !"Yes".equalsIgnoreCase(transaction.getRoomRentalInd())) {
				return false;
			}
		}
		return true;
	}
}
