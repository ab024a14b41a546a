/*
 * Reuses the shared home selection screen to choose homes for viewing, with its own layout and
 * empty setViews, getParametersFromIntent and doDoneAction. Listings whose home already has an
 * appointment start out checked, and the adapter is told to show appointment icons. As items are
 * checked and unchecked, two lists of shortlist item ids track which were added and which removed;
 * both are emptied on create and on every resume.
 */
package sg.eldaza.mobile.activity;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.domain.ShopcartItemPO;

public class SelectHomeForViewingActivity extends SelectHomeActivity {
	private List<Integer> addedShortLst = new ArrayList<Integer>();
	private List<Integer> removedShortList = new ArrayList<Integer>();

	@Override
	void setViews() {
	}

	@Override
	void getParametersFromIntent() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitleBar("Select Home\nfor Viewing");
		addedShortLst.clear();
		removedShortList.clear();
	}

	@Override
	protected void onResume() {
		super.onResume();
		addedShortLst.clear();
		removedShortList.clear();
	}


	/**
	 * Marks out listings already have appointments
	 */
	@Override
	public void determineCheckedItems() {
		// Does not call the parent version; each listing whose home has an appointment is checked
		// and its matching shortlist item ids are recorded as added.
		for (ShopcartItemPO item : listings) {
			HomeListingPO po = item.getRefListing();
			if (po != null && po.getAppointment() != null) {
				this.checkedListingIds.add(po.getId());
				for (ShopcartItemPO lstPo : this.shortList) {
					if (po.getId().equals(lstPo.getRefListing().getId())) {
						addedShortLst.add(lstPo.getId());
					}

				}
			}
		}
		// Start inspection flow. Show the appointment icons.
		listingDetailsAdapter.setShowAppointment(true);
	}

	@Override
	public void handleItemChecked(HomeListingPO po, boolean isChecked) {
		super.handleItemChecked(po, isChecked);
		// Loop to assign add/remove shortlist items id
		if (isChecked) {
			for (ShopcartItemPO lstPo : this.shortList) {
				if (po.getId().equals(lstPo.getRefListing().getId())) {
					addedShortLst.add(lstPo.getId());
					// ids is an Integer, so remove resolves to remove(Object) and deletes by
					// value, not by index; breaking right after stops the loop from touching the
					// changed list.
					for (Integer ids : removedShortList) {
						if (ids.equals(lstPo.getId())) {
							removedShortList.remove(ids);
							break;
						}
					}
					break;
				}
			}
		} else {
			// Stays null if no shortlist item matches; equals(null) is then false for every id, so
			// addedShortLst is left untouched.
			Integer tempId = null;
			for (ShopcartItemPO lstPo : this.shortList) {
				if (po.getId().equals(lstPo.getRefListing().getId())) {
					removedShortList.add(lstPo.getId());
					tempId = lstPo.getId();
					break;
				}
			}
			for (Integer ids : addedShortLst) {
				if (ids.equals(tempId)) {
					addedShortLst.remove(ids);
					break;
				}
			}
		}
	}

	@Override
	public void doDoneAction(View v) {
	}

	@Override
	int getRootLayout() {
		return R.layout.home_inspection;
	}
}
