package sg.eldaza.mobile.activity;

import java.util.List;

import sg.eldaza.mobile.adapter.SearchResultListingSectionTitleAdapter2;
import sg.eldaza.mobile.domain.HomeListingPO;

/**
 * SearchResultListingsActivity whose listing section header carries the sort popup
 * (SearchResultListingSectionTitleAdapter2) instead of the plain header. Everything else, the
 * listing actions included, is the base screen's.
 */
public abstract class SearchResultListingsActivity2 extends SearchResultListingsActivity {

	protected SearchResultListingSectionTitleAdapter2 titleAdapter2;

	/**
	 * The base builds both adapters; the header shown is then swapped for the sorting one, built
	 * with the same title and state.
	 */
	@Override
	protected void setUpListingDetailsSection(List<HomeListingPO> listingPOList) {
		super.setUpListingDetailsSection(listingPOList);
		titleAdapter2 = new SearchResultListingSectionTitleAdapter2(this, titleAdapter.getTitle(), sortDesc, currentSortOption,
				initialLoad, showCheckBox);
		titleAdapter2.setCheckedCheckBox(titleAdapter.isCheckedCheckBox());
		adapter.updateOrAddSection(PROJECT_DETAILS_TAG, titleAdapter2, false, detailsAdapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void showCheckbox() {
		super.showCheckbox();
		if (titleAdapter2 != null) {
			titleAdapter2.setShowCheckBox(true);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void checkHeaderCheckedBox(boolean checkAll) {
		super.checkHeaderCheckedBox(checkAll);
		if (titleAdapter2 != null) {
			titleAdapter2.setCheckedCheckBox(checkAll);
			titleAdapter2.notifyDataSetChanged();
		}
	}
}
