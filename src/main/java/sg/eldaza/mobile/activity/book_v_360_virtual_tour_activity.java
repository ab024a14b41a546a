/*
 * Screen for the 360 virtual tour offer. setViews wires the back arrow and sets the title, and two
 * public handlers that take a View open the follow-on screens.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import sg.eldaza.mobile.R;

public class book_v_360_virtual_tour_activity extends BaseActivity {

    TextView textviewTitle;

    @Override
    void getParametersFromIntent() {

    }

    @Override
    int getRootLayout() {
        return R.layout.activity_book_v_360_virtual_tour_activity;
    }

    @Override
    void setViews() {

        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();

            }
        });

        textviewTitle = (TextView) findViewById(R.id.textView_title);
        textviewTitle.setText(getString(R.string.v360_header));
    }

    /**
     * Opens the listing post screen marked as a V360_TOPUP, with noFromDashboard set to true.
     */
    public void goToBuyV360(View view)
    {
        Intent postCircleListingIntent = new Intent(this, SrxCirclesPostEditListingActivity.class);
        postCircleListingIntent.putExtra("postCircleListingFromType", "V360_TOPUP");
        postCircleListingIntent.putExtra("noFromDashboard", true);
        startActivity(postCircleListingIntent);
    }

    /**
     * Opens the active listing picker with isDrone set to the string no and an empty keyword.
     */
    public void goToBookV360(View view)
    {
        Intent listingPickerIntent = new Intent(this, ActiveListingPickerActivity.class);
        listingPickerIntent.putExtra("isDrone", "no");
        listingPickerIntent.putExtra("textKeyword", "");
        startActivity(listingPickerIntent);
    }
}
