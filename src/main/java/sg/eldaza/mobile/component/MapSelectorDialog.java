package sg.eldaza.mobile.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import sg.eldaza.mobile.activity.GoogleMapActivity;
import sg.eldaza.mobile.activity.OneMapActivity;

/**
 * Lets the user switch to another map of the same place. The options are map names; "Google Map"
 * and "OneMap" open those screens with the postal code and project name. No screen of the app
 * shows any other map name (such as "Lithosheet"), so choosing one only closes the list.
 */
public class MapSelectorDialog {

	public static void show(final Activity activity, final String[] options, final String postalCode, final String projectName) {
		new AlertDialog.Builder(activity).setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Class<?> mapActivity = null;
				if ("Google Map".equals(options[which])) {
					mapActivity = GoogleMapActivity.class;
				} else if ("OneMap".equals(options[which])) {
					mapActivity = OneMapActivity.class;
				}
				if (mapActivity != null) {
					Intent intent = new Intent(activity, mapActivity);
					intent.putExtra("postalCode", postalCode);
					intent.putExtra("projectName", projectName);
					activity.startActivity(intent);
					activity.finish();
				}
			}
		}).show();
	}
}
