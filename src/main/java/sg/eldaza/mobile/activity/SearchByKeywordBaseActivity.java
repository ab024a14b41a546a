/*
 * Abstract base for keyword-search screens. It uses no layout of its own, reads no intent extras
 * and builds no views. It supplies click handlers that each open a help dialog with a fixed title
 * and message from string resources. Subclasses must decide how to go on to results or to the
 * refine panel for a chosen location.
 */
package sg.eldaza.mobile.activity;

import android.view.View;

import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.LocationResultPO;
import sg.eldaza.mobile.domain.SearchCriteriaPO;

public abstract class SearchByKeywordBaseActivity extends BaseActivity {

    @Override
    int getRootLayout() {
        // Returns 0, meaning no layout resource of its own.
        return 0;
    }

    @Override
    void setViews() {

    }

    public void showListingTypeHelp(View v) {
        UIUtil.showHelpDialog(this, getString(R.string.help_propertySearchCriteriaHelpTitle), getString(R.string.help_propertySearchCriteriaHelpMsg));
    }

    public void showActiveSinceHelp(View v) {
        UIUtil.showHelpDialog(this, getString(R.string.help_numberOfDaysHelpTitle), getString(R.string.help_numberOfDaysHelpMsg));
    }

    public void showCompletionHelp(View v) {
        UIUtil.showHelpDialog(this, getString(R.string.help_completionHelpTitle), getString(R.string.help_completionHlpMsg));
    }

    @Override
    void getParametersFromIntent() {

    }

    /**
     * Called with the chosen location and criteria to move on from the search screen.
     */
    public abstract void goToNextActivity(LocationResultPO location, SearchCriteriaPO searchCriteria);
    public abstract void goToRefineSearchPanel(LocationResultPO location);
	public void showRadiusHelp(View v) {
        UIUtil.showHelpDialog(this, getString(R.string.help_searchRadiusHelpTitle), getString(R.string.help_searchRadiusHelpMsg));
	}
}
