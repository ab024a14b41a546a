/*
 * Lets the user pick up to five shortlisted homes for a side-by-side comparison, built on the
 * shared home selection screen. The starting selection arrives as comma-separated listing ids and
 * shortlist item ids in the intent. Listing ids seed the checked state, and shortlist ids are the
 * baseline for diffing. On Done, checked listings are mapped to shortlist item ids, diffed against
 * that baseline and posted to the server. The returned comparison opens in the result screen with
 * request code 110, and an OK reply rebuilds the baseline and checked state so the next Done diffs
 * against what was saved.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.ListUtil;
import sg.eldaza.mobile.common.NumberUtilProperty;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.domain.ShopcartComparisonPO;
import sg.eldaza.mobile.domain.ShopcartItemPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SelectHomeForCompareActivity extends SelectHomeActivity {

	/**
	 * Cap on checked homes; handleItemChecked enforces it, and the Done button label shows the
	 * fixed denominator 5.
	 */
	private static final Integer MAX_COMPARE = 5;

	public String clientUserId;
	private String shortlistComparisonId;
	/**
	 * Listing ids already in the saved comparison; determineCheckedItems makes checkedListingIds
	 * point at this same list, so edits through either name show in both.
	 */
	private List<String> currentComparedListingIds = new ArrayList<String>();
	/**
	 * Shortlist item ids, not listing ids, of the saved comparison; doDoneAction diffs the new
	 * selection against these.
	 */
	private List<Integer> currentComparedShortlistIds = new ArrayList<Integer>();
	private Bundle bundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBar("Select Home to Compare");

		this.clientUserId = getIntent().getStringExtra("clientUserId");
		this.shortlistComparisonId = getIntent().getStringExtra("shortlistComparisonId");
		setViews();

		bundle = getIntent().getExtras();
		if (bundle != null) {
			String currentComparedListingIdsString = bundle
					.getString("currentComparedListingIds");
			if (!StringUtil.isNullOrEmpty(currentComparedListingIdsString)) {
				// Wrapped in a new ArrayList because Arrays.asList is fixed-size, and this list
				// later becomes checkedListingIds, which has items removed; "3,7" gives ["3","7"].
				this.currentComparedListingIds = new ArrayList<String>(
						Arrays.asList(currentComparedListingIdsString.split(",")));
				if (!ListUtil.isNullOrEmpty(this.currentComparedListingIds)) {
					determineCheckedItems();
				}
			}

			String currentComparedShortlistIdsString = bundle
					.getString("currentComparedShortlistIds");
			if (!StringUtil.isNullOrEmpty(currentComparedShortlistIdsString)) {
				for (String id : currentComparedShortlistIdsString.split(",")) {
					// Each piece is converted on its own, so "12,15" yields [12, 15].
					currentComparedShortlistIds.add(NumberUtilProperty.nullSafeConvertToInteger(id));
				}
			}
		}

		// History
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.headerBar);
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.ico_btn_history);
		// The same dimension is used for width and height, giving a square icon pinned to the
		// right of the header bar.
		int width = (int) getResources().getDimension(R.dimen.v2_header_bar_icon_back_btn_height);
		int height = (int) getResources().getDimension(R.dimen.v2_header_bar_icon_back_btn_height);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imageView.setLayoutParams(params);
		layout.addView(imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent historyIntent = new Intent(getBaseContext(), ShortlistComparisonHistory.class);
				historyIntent.putExtra("clientUserId", clientUserId);
				// Reads the field at click time, so after onActivityResult stores a new comparison
				// id the history screen receives that one.
				historyIntent.putExtra("shortlistComparisonIds", shortlistComparisonId);
				startActivity(historyIntent);
			}
		});
	}

	/**
	 * Override done action to make a request to the server
	 */
	@Override
	public void doDoneAction(View v) {
		List<Integer> addedListingIds = new ArrayList<Integer>();
		List<Integer> removedListingIds = new ArrayList<Integer>();
		// With nothing checked no request is sent and the screen stays as it is.
		if (!ListUtil.isNullOrEmpty(this.checkedListingIds)) {
			for (String checkedListingId : this.checkedListingIds) {
				// Maps each checked listing id to its shortlist item id; a checked id with no
				// matching listing is skipped.
				for (ShopcartItemPO item : this.listings) {
					if (checkedListingId.equals(item.getRefListing().getId())) {
						addedListingIds.add(item.getId());
						break;
					}
				}
			}

			// Calculate removed items
			List<Integer> copyOfCurrentComparedShortlistIds = new ArrayList<Integer>();
			// Removed is baseline minus selection: with baseline [10, 11] and selection [11, 12],
			// removed is [10].
			copyOfCurrentComparedShortlistIds.addAll(this.currentComparedShortlistIds);
			copyOfCurrentComparedShortlistIds.removeAll(addedListingIds);
			removedListingIds.addAll(copyOfCurrentComparedShortlistIds);

			// Calculate new added items
			copyOfCurrentComparedShortlistIds.clear();
			copyOfCurrentComparedShortlistIds.addAll(this.currentComparedShortlistIds);
			// Added is selection minus baseline, so the same example gives [12]; this runs after
			// the removed step, which still needed the full selection.
			addedListingIds.removeAll(copyOfCurrentComparedShortlistIds);

			String addedListingIdsString = "";
			String removedListingIdsString = "";
			if (!ListUtil.isNullOrEmpty(addedListingIds)) {
				addedListingIdsString = ListUtil.toString(addedListingIds, ",");
			}
			if (!ListUtil.isNullOrEmpty(removedListingIds)) {
				removedListingIdsString = ListUtil.toString(removedListingIds, ",");
			}
			// An empty string makes addUpdateShortlistComparison leave that parameter out of the
			// request.
			addUpdateShortlistComparison(addedListingIdsString, removedListingIdsString);
		}
	}

	/**
	 * Limit only allow a max of X items
	 */
	@Override
	public void handleItemChecked(HomeListingPO po, boolean isChecked) {
		Log.d("activity ", "*********************inHandleItemChecked*********************");
		super.handleItemChecked(po, isChecked);
		// Anything past five is trimmed by dropping index 5, the sixth entry, and the list redraws
		// so that checkbox clears; the label then keeps its previous count.
		if (this.checkedListingIds.size() > MAX_COMPARE.intValue()) {
			this.checkedListingIds.remove(MAX_COMPARE.intValue());
			this.listingDetailsAdapter.notifyDataSetChanged();

			// Popup alert
			UIUtil.getAlertDialog(this, "Alert",
					"You can only compare maximum " + MAX_COMPARE + " properties at a time.").show();
		} else {
			doneButton.setText("Compare " + this.checkedListingIds.size() + "/5");
		}
	}

	/**
	 * Sends the shortlist items to add and remove, then opens the comparison result.
	 */
	public void addUpdateShortlistComparison(String listItemsToAdd, String listItemsToRemove) {
		Map<String, String> postData = new HashMap<String, String>();
		postData.put("action", "addUpdateShortlistComparison");
		postData.put("userId", UserDao.getUserId(getApplicationContext()));
		postData.put("username", UserDao.getUserEmail(getApplicationContext()));
		postData.put("clientUserId", clientUserId);
		// String.valueOf turns a null id into the text "null".
		postData.put("shortlistComparisonId", String.valueOf(shortlistComparisonId));
		// itemsToAdd and itemsToRemove are comma-separated shortlist item ids, each sent only when
		// non-empty.
		if (!StringUtil.isNullOrEmpty(listItemsToAdd)) {
			postData.put("itemsToAdd", listItemsToAdd);
		}
		if (!StringUtil.isNullOrEmpty(listItemsToRemove)) {
			postData.put("itemsToRemove", listItemsToRemove);
		}
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this.getApplicationContext()) + Constants.consumerServicing, postData, "result", true,
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject response) throws Exception {
						if (response != null) {
							String result = response.getString("result");
							Gson gson = new Gson();
							// The "result" field holds a JSON string that Gson parses into the
							// comparison; only its id is passed on.
							ShopcartComparisonPO po = gson.fromJson(result, new TypeToken<ShopcartComparisonPO>() {
							}.getType());
							Intent intent = new Intent(getBaseContext(), ShortListComparisonResult.class);
							intent.putExtra("shortlistComparisonIds", String.valueOf(po.getId()));
							intent.putExtra("clientUserId", String.valueOf(clientUserId));
							// Request code 110 is what onActivityResult matches to pick up the
							// saved state.
							startActivityForResult(intent, 110);
						}
					}
				}).setCloseWhenError(false).execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 110 && data != null) {
			if (resultCode == RESULT_OK) {
				// Storing the returned id makes the next Done update that comparison and the
				// history button open it.
				this.shortlistComparisonId = data.getStringExtra("shortlistComparisonId");
				String currentComparedListingIdsString = data
						.getStringExtra("currentComparedListingIds");
				if (!StringUtil.isNullOrEmpty(currentComparedListingIdsString)) {
					this.currentComparedListingIds = new ArrayList<String>(
							Arrays.asList(currentComparedListingIdsString.split(",")));
					// The baseline is rebuilt by looking each listing id up in listings; ids not
					// found are dropped, so it can be shorter than the listing id list.
					this.currentComparedShortlistIds.clear();
					for (String listingId : this.currentComparedListingIds) {
						for (ShopcartItemPO item : this.listings) {
							if (listingId.equals(item.getRefListing().getId())) {
								this.currentComparedShortlistIds.add(item.getId());
								break;
							}
						}
					}
					if (!ListUtil.isNullOrEmpty(this.currentComparedListingIds)) {
						determineCheckedItems();
					}
				}
			}
		}
	}

	@Override
	public void determineCheckedItems() {
		super.determineCheckedItems();
		// Assigns the same list object, not a copy, and hands it to the adapter too, so the
		// checked state, the adapter and the baseline listing ids share one list.
		this.checkedListingIds = this.currentComparedListingIds;
		if (this.listingDetailsAdapter != null) {
			this.listingDetailsAdapter.setCheckedListingIds(this.currentComparedListingIds);
			this.listingDetailsAdapter.notifyDataSetChanged();
		}
	}
}
