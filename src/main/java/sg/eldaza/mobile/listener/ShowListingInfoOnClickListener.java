/*
 * Opens ListingNotesActivity for a listing, passing the listing and a search-source value and
 * waiting for a result with request code 1. Before starting it, the listener sets the "fromwhere"
 * preference to "listing note" for that activity to read.
 */
package sg.eldaza.mobile.listener;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import sg.eldaza.mobile.activity.BaseActivity;
import sg.eldaza.mobile.activity.ListingNotesActivity;
import sg.eldaza.mobile.domain.HomeListingPO;

public class ShowListingInfoOnClickListener implements View.OnClickListener{

	private BaseActivity context;
	private HomeListingPO listingPO;
	private String additionalInfo;
    private String fromSearchListing;

	public ShowListingInfoOnClickListener(BaseActivity c, HomeListingPO listingPO, String fromSearchListing){
		this.context = c;
		this.listingPO = listingPO;
        this.fromSearchListing = fromSearchListing;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(context, ListingNotesActivity.class);
		
		/* Tells ListingNotesActivity that it was opened from a listing note. */
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("fromwhere", "listing note");
		// apply writes to disk in the background, but the in-memory preference value changes at
		// once, so the started activity sees it.
		editor.apply();
		
		intent.putExtra("HomeListingPO", listingPO);
        intent.putExtra("fromSearchListing", fromSearchListing);
		// The result comes back to this BaseActivity's onActivityResult with request code 1.
		context.startActivityForResult(intent, 1);
	}
	/** Getters and Setters **/
	public BaseActivity getContext() {
		return context;
	}
	public void setContext(BaseActivity context) {
		this.context = context;
	}
	public String getAdditinalInfo() {
		return additionalInfo;
	}
	public void setAdditinalInfo(String additionalInfo) {
		this.additionalInfo = additionalInfo;
	}
}
