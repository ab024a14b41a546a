/*
 * Runs one JSONHTTPPoster.doPost call as an AsyncTask. doInBackground stores either the parsed
 * JSON or the exception. On success, onPostExecute passes the JSON to the callback. On failure,
 * the task cancels itself, so onCancelled runs instead and shows an ExceptionHandler dialog unless
 * exceptions are suppressed. A failed request and a throwing callback both end in actionOnFailure.
 * The setters return this for chaining and take effect only if called before execute.
 */
package sg.com.evnefen.xvaluewidget.infra;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.Map;

import org.json.JSONObject;

/**
 * Posts the given parameters to a url in the background and passes the JSON
 * response to the callback.
 */
public class SimpleRequestResponseTask extends AsyncTask<Void, Void, Void> {
	/**
	 * Protected, so a subclass may assign it. Both completion paths dismiss it only when it is
	 * non-null and showing.
	 */
	protected ProgressDialog progressDialog;
	private Context context;
	private JSONObject json;
	private SimpleRequestResponseTaskInterface callback;

	private String url;
	private Map<String, String> params;
	private boolean showProgressBar = true;
	private boolean closeWhenError = true;
	/**
	 * Written on the background thread when doPost fails, and read by onCancelled on the UI
	 * thread.
	 */
	private Exception e;
	public static final int RESPONSE_CHECKING_DEFAULT = 0;
	public static final int RESPONSE_CHECKING_SVE = 1;
	private int responseCheckingSituation = RESPONSE_CHECKING_DEFAULT;
	private String loadingTitle;
	private String loadingMsg;

	private boolean suppressException = false;

	public SimpleRequestResponseTask(Context context, String url, Map<String, String> params,
			String loadingTitle, String loadingMsg,
			SimpleRequestResponseTaskInterface callback) {
		this.context = context;
		this.url = url;
		this.params = params;
		this.callback = callback;
		this.loadingTitle = loadingTitle;
		this.loadingMsg = loadingMsg;
	}

	public SimpleRequestResponseTask(Context context, String url, Map<String, String> params,
			SimpleRequestResponseTaskInterface callback) {
		this.context = context;
		this.url = url;
		this.params = params;
		this.callback = callback;
	}

	public SimpleRequestResponseTask(Context context, String url, Map<String, String> params,
			boolean showProgressBar, SimpleRequestResponseTaskInterface callback) {
		this.context = context;
		this.url = url;
		this.showProgressBar = showProgressBar;
		this.params = params;
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected Void doInBackground(Void... args) {
		try {
			json = JSONHTTPPoster.doPost(context, url, params);
		} catch (Exception e) {
			this.e = e;
			// After doInBackground returns, AsyncTask calls onCancelled instead of onPostExecute,
			// so the callback never receives a null json from a failed request.
			cancel(true);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		doResponse();

	}

	@Override
	protected void onCancelled(Void result) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Null when the task was cancelled from outside rather than by a failed post. No dialog is
		// shown in that case, but actionOnFailure still runs.
		Exception e = this.e;
		if (e != null && !suppressException)
			new ExceptionHandler(context, e).run();
		actionOnFailure();
	}

	/**
	 * Passes the response to the callback. If the callback throws, shows an
	 * error dialog unless exceptions are suppressed, then calls
	 * actionOnFailure.
	 */
	private void doResponse() {
		try {
			// On this path doPost returned normally, so the callback gets the parsed object.
			// Anything it throws, including JSONException, goes to the catch below.
			callback.handleResponse(this.json);

		} catch (Exception e) {
			if (!suppressException)
				new ExceptionHandler(context, e).run();
			actionOnFailure();
		}

	}

	/**
	 * Empty hook run after a failed request, an outside cancel or a callback exception. A subclass
	 * overrides it to react to failure.
	 */
	protected void actionOnFailure() {

	}

	public JSONObject getJsonResponse() {
		return this.json;
	}

	public Context getContext() {
		return this.context;
	}

	public SimpleRequestResponseTask setCloseWhenError(boolean closeWhenError) {
		this.closeWhenError = closeWhenError;
		return this;
	}

	public SimpleRequestResponseTask setResponseCheckingSituation(int responseCheckingSituation) {
		this.responseCheckingSituation = responseCheckingSituation;
		return this;
	}

	public SimpleRequestResponseTask setShowProgressBar(boolean showProgressBar) {
		this.showProgressBar = showProgressBar;
		return this;
	}

	public SimpleRequestResponseTask setLoadingTitleMessage(String loadingTitle, String loadingMsg) {
		this.loadingTitle = loadingTitle;
		this.loadingMsg = loadingMsg;
		return this;
	}

	/**
	 * True hides the error dialog on both failure paths, but actionOnFailure still runs.
	 */
	public SimpleRequestResponseTask setSuppressException(boolean suppressException) {
		this.suppressException = suppressException;
		return this;
	}

	public interface SimpleRequestResponseTaskInterface {
		public void handleResponse(JSONObject jObject) throws Exception;
	}
}
