/*
 * Base for screens that post form parameters to a URL off the main thread and then act on the JSON
 * reply. onPreExecute shows an optional progress dialog and calls beforeExecute.
 * JSONHTTPPoster.doPost runs in the background and fills json. afterExecute runs before the dialog
 * is dismissed, and subclasses supply both hooks.
 */
package sg.eldaza.mobile.infra;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.StringUtil;

public abstract class DJJSONAsyncTask extends AsyncTask<Void, Void, Void> implements DJJobs {
	public Context context;
	private String url;
	public Map<String, String> parameters;
	public JSONObject json;
	private ProgressDialog progressDialog;

	public DJJSONAsyncTask(Context context,
			String url,
			Map<String, String> parameters) {
		this(context, url, parameters, "", "");
	}

	public DJJSONAsyncTask(Context context,
			String url,
			Map<String, String> parameters,
			String progressDialogTitle,
			String progressDialogMessage) {
		this.context = context;
		this.url = url;
		this.parameters = parameters;
		// The dialog is only built when a message is given, so the three-argument constructor,
		// which passes empty strings, runs with no dialog.
		if (StringUtil.isNullOrEmpty(progressDialogMessage)) {} else {
			this.progressDialog = new ProgressDialog(this.context);

			progressDialog.setTitle(progressDialogTitle);
			progressDialog.setMessage(progressDialogMessage);
		}
	}

	@Override
	protected void onPreExecute() {
		showProgressDialog();
		beforeExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			json = JSONHTTPPoster.doPost(context, url, parameters);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void response) {
		afterExecute();
		
		hideProgressDialog();
	}

	private void showProgressDialog() {
		if (progressDialog == null) {} else {
			progressDialog.show();
		}
	}
	
	private void hideProgressDialog() {
		if (progressDialog == null) {} else {
			progressDialog.dismiss();
		}
	}
}
