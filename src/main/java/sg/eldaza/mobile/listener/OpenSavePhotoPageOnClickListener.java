/*
 * Opens ManagePhotoActivity for one listing when a view is tapped, passing the listing id and the
 * property name as extras.
 */
package sg.eldaza.mobile.listener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import sg.eldaza.mobile.activity.BaseActivity;
import sg.eldaza.mobile.activity.ManagePhotoActivity;

public class OpenSavePhotoPageOnClickListener implements View.OnClickListener{

	private BaseActivity context;
	protected String listingId;
	private String propertyName;

	/**
	 * The context must be a BaseActivity, since this cast throws otherwise.
	 */
	public OpenSavePhotoPageOnClickListener(Context c, String listingId, String propertyName){
		this.context = (BaseActivity) c;
		this.listingId = listingId;
		this.propertyName = propertyName;
	}

	@Override
	public void onClick(View v) {

		Intent intent = new Intent(context, ManagePhotoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("listingId", listingId);
		// The property name travels under the key "projectName", which the receiving activity must
		// read.
		bundle.putString("projectName", propertyName);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
}
