/*
 * Shows a list of listing-edit actions that the caller chooses as integer codes, labels each row
 * from its code, and reports the tapped code to the callback before closing. The view is built on
 * the first show() and reused after that, so setShowExplanation takes effect only if called before
 * then.
 */
package sg.eldaza.mobile.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.SimpleBaseAdapter;

public class EditListingDialog {

	/**
	 * Option codes; their order in the options list sets the row order.
	 */
	public static final int CHANGE_PRICE = 0;
	public static final int CHANGE_PHOTO = 1;
	public static final int EXTEND_LISTING_EXPIRY = 2;
	public static final int FULL_EDIT_MODE = 3;
	public static final int CURRENT_EXPIRY_DATE = 4;

	private Context context;
	private AlertDialog dialog;
	private List<Integer> options;

	private OnOptionClickListener callback;
	/**
	 * Read only when the view is first built.
	 */
	private boolean showExplanation = false;

	public EditListingDialog(Context context, List<Integer> options, OnOptionClickListener callback) {
		this.context = context;
		this.options = options;
		this.callback = callback;
	}

	public void show() {
		if (dialog == null) {
			View view = View.inflate(context, R.layout.edit_listing_dialog, null);

			final TextView explanationView = (TextView) view.findViewById(R.id.textView_explanation);
			explanationView.setText(R.string.listingDetailView_youCanQuicklyEdit);
			explanationView.setVisibility(showExplanation ? View.VISIBLE : View.GONE);

			ListView listView_options = (ListView) view.findViewById(R.id.listView_options);
			listView_options.setAdapter(new SimpleBaseAdapter() {

				public View getView(int position, View convertView, ViewGroup parent) {

					if (convertView == null) {
						convertView = new TextView(context);
						// 12dp is converted to pixels so the padding scales with screen density.
						int padding = (int) UIUtil.getPxFromDp(context, 12);
						convertView.setPadding(padding, padding, padding, padding);
						convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					}

					// Captured as final so the click listener reports this row's code, not the
					// code of a later use of the recycled view.
					final int option = options.get(position);

					TextView textView_option = (TextView) convertView;
					
					// A code outside 0–4 sets no text, so a recycled row keeps its previous label.
					if(option == CHANGE_PRICE) {
						textView_option.setText(R.string.listingDetailView_changePrice);
					} else if(option == CHANGE_PHOTO) {
						textView_option.setText(R.string.listingDetailView_changePhoto);
					} else if(option == EXTEND_LISTING_EXPIRY) {
						textView_option.setText(R.string.listingDetailView_extendListingExpiry);
					} else if(option == FULL_EDIT_MODE) {
						textView_option.setText(R.string.listingDetailView_fullEditMode);
					} else if(option == CURRENT_EXPIRY_DATE) {
						textView_option.setText(R.string.listingDetailView_currentExpiryDate);
					}

					convertView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The callback runs before the dialog is dismissed.
							callback.onOptionClicked(option);
							dialog.dismiss();
						}
					});

					return convertView;
				}

				public int getCount() {
					// A null options list shows no rows.
					return options == null ? 0 : options.size();
				}
			});

			// Cancel has no listener, so pressing it only closes the dialog.
			dialog = new AlertDialog.Builder(context, R.style.AlertDialogTheme).setTitle(R.string.listingDetailView_editListing).setView(view).setNegativeButton(R.string.cancel, null).create();
		}

		// Calling show() while the dialog is showing does nothing.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	
	/**
	 * Returns this so it can be chained, as in new EditListingDialog(context, options,
	 * callback).setShowExplanation(true).show().
	 */
	public EditListingDialog setShowExplanation(boolean showExplanation) {
		this.showExplanation = showExplanation;
		
		return this;
	}

	public static interface OnOptionClickListener {

		public void onOptionClicked(int which);
	}
}
