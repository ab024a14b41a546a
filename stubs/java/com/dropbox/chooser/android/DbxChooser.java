// Stand-in for the Dropbox Chooser (com.dropbox.chooser.android): there is no Dropbox app here, so
// launch() starts nothing and the caller gets no result.
package com.dropbox.chooser.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

public class DbxChooser {

	public enum ResultType {
		PREVIEW_LINK, DIRECT_LINK, FILE_CONTENT
	}

	private final String appKey;
	private ResultType resultType = ResultType.PREVIEW_LINK;

	public DbxChooser(String appKey) {
		this.appKey = appKey;
	}

	public DbxChooser forResultType(ResultType resultType) {
		this.resultType = resultType;
		return this;
	}

	public void launch(Activity activity, int requestCode) {
		logNotStarted(requestCode);
	}

	public void launch(Fragment fragment, int requestCode) {
		logNotStarted(requestCode);
	}

	public void launch(android.app.Fragment fragment, int requestCode) {
		logNotStarted(requestCode);
	}

	private void logNotStarted(int requestCode) {
		Log.w("DbxChooser", "no Dropbox app: chooser for " + resultType + " (request " + requestCode + ") not started");
	}

	/** The file the user chose, read from the result Intent: its link (the Intent's data). */
	public static class Result {

		private final Uri link;
		private final Map<String, Uri> thumbnails = new HashMap<String, Uri>();

		public Result(Intent intent) {
			link = intent != null ? intent.getData() : null;
		}

		public Uri getLink() {
			return link;
		}

		/** Thumbnail links by size ("64x64", "200x200", ...); none without the Dropbox app. */
		public Map<String, Uri> getThumbnails() {
			return thumbnails;
		}
	}
}
