// Stand-in for the YouTube Android Player API (com.google.android.youtube.player): why a player could not be set up.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
	/** No YouTube player service on this device. */
	SERVICE_MISSING;

	/** Nothing here can install the player service, so no error can be recovered by the user. */
	public boolean isUserRecoverableError() {
		return false;
	}

	public Dialog getErrorDialog(Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity).setMessage(name()).setPositiveButton(android.R.string.ok, null).create();
	}
}
