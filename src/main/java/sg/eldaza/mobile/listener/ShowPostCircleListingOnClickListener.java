/*
 * Opens the circle post/edit listing screen on click, passing a fixed origin marker and the held
 * listing as Gson JSON; the stored activity is both the Intent's context and the caller of
 * startActivity.
 */
package sg.eldaza.mobile.listener;

import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;

import sg.eldaza.mobile.activity.BaseActivity;
import sg.eldaza.mobile.activity.SrxCirclesPostEditListingActivity;
import sg.eldaza.mobile.domain.HomeListingPO;

@Deprecated
public class ShowPostCircleListingOnClickListener implements View.OnClickListener {

	private BaseActivity context;
	private HomeListingPO listingPO;
	
	public ShowPostCircleListingOnClickListener(BaseActivity context,
			HomeListingPO HomeListingPO) {
		this.context = context;
		this.listingPO = HomeListingPO;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this.context, SrxCirclesPostEditListingActivity.class);
		intent.putExtra("postCircleListingFromType", "publicTransfer");
		// Serialized at click time, so changes made to the held listing after construction are
		// included.
		intent.putExtra("HomeListingPO", new Gson().toJson(listingPO));
		this.context.startActivity(intent);
	}

	public BaseActivity getContext() {
		return context;
	}

	public void setContext(BaseActivity context) {
		this.context = context;
	}

}
