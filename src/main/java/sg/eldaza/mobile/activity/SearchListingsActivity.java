/*
 * Turns the inherited search criteria into a launch of
 * SearchListingsResultProjectListingsActivity, carrying the commercial and owner-only flags and
 * asking the results screen not to show its search panel.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.hardware.Sensor;

import sg.eldaza.mobile.domain.HomeSearchCriteriaPO;

public class SearchListingsActivity extends SearchMenuBaseActivity2
{


    private void goToProjectListings(HomeSearchCriteriaPO homeSearchCriteriaPO)
    {
        Intent intent = new Intent(this, SearchListingsResultProjectListingsActivity.class);

        // The swap happens only when showCommercial is set and the subtype string equals this
        // exact list; any other order or value is passed through unchanged.
        if (showCommercial && homeSearchCriteriaPO.getCdResearchSubTypes().equals("6,7,5,8,10,1,2,3,16,17,4,18,19"))
        {
            homeSearchCriteriaPO.setCdResearchSubTypes("11,12,13,14,15,20");
        }

        intent.putExtra("SearchCriteria", homeSearchCriteriaPO);
        intent.putExtra("showCommercial", showCommercial);
        intent.putExtra("FSBO_Only", FSBO_Only);
        intent.putExtra("Show_Search", false);
        startActivity(intent);
    }

    @Override
    void goToSearch()
    {
        // hPO is the criteria object held by the parent class.
        goToProjectListings(hPO);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {

    }

}
