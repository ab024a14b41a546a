/*
 * Holds the postal code and name given at construction and starts GoogleMapActivity with both as
 * extras on each click; a null value is put as a null extra.
 */
package sg.eldaza.mobile.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import sg.eldaza.mobile.activity.GoogleMapActivity;

/**
 * Opens the map at a postal code, with the marker titled with the name.
 */
public class GoogleMapOnClickListener implements View.OnClickListener {

	private Context context;
	private String postalCode;
	private String name;

	public GoogleMapOnClickListener(Context context, String postalCode, String name) {
		this.context = context;
		this.postalCode = postalCode;
		this.name = name;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(context, GoogleMapActivity.class);
		intent.putExtra(GoogleMapActivity.PARAM_POSTAL_CODE, postalCode);
		intent.putExtra("projectName", name);
		context.startActivity(intent);
	}
}
