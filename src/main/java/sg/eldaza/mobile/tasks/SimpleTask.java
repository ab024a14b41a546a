/*
 * Template for background work: a subclass does its work in inTask on a worker thread and its UI
 * update in afterTask, with an optional progress dialog shown around both. An exception from
 * inTask is stored and cancels the task, so onCancelled reports it and afterTask never runs.
 */
package sg.eldaza.mobile.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;

public abstract class SimpleTask extends AsyncTask<Void, Void, Void> {
	private boolean showProgressBar = true;
	private Context context;

	protected ProgressDialog progressDialog;
	private String loadingTitle, loadingMsg;

	private boolean suppressException = false;

	private Exception e;

	public SimpleTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		try {
			if (showProgressBar) {
				// Uses the default dialog only when both title and message are empty; setting
				// either one selects the titled variant.
				if (StringUtil.isNullOrEmpty(loadingMsg) && StringUtil.isNullOrEmpty(loadingTitle)) {
					progressDialog = UIUtil.getProgressDialog(context);
				} else {
					progressDialog = UIUtil.getProgressDialog(context, loadingTitle, loadingMsg);
				}
				progressDialog.show();
			}
		} catch (Exception e) {
			this.e = e;
			cancel(true);
		}
	}

	@Override
	protected Void doInBackground(Void... voids) {
		try {
			inTask();
		} catch (Exception e) {
			this.e = e;
			cancel(true);
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		try {
			// Exceptions from afterTask are reported unless suppressed.
			afterTask();
		} catch (Exception e) {
			if (!suppressException) new ExceptionHandler(context, e).run();
		}
	}

	@Override
	protected void onCancelled(Void result) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if (e != null && !suppressException) new ExceptionHandler(context, e).run();
	}

	/**
	 * Runs on the UI thread, only after inTask finished without throwing.
	 */
	protected abstract void afterTask() throws Exception;

	protected abstract void inTask() throws Exception;

	/**
	 * Setters return this for chaining and must be called before execute, because onPreExecute
	 * reads them.
	 */
	public SimpleTask setShowProgressBar(boolean showProgressBar) {
		this.showProgressBar = showProgressBar;
		return this;
	}

	public SimpleTask setLoadingTitleMessage(String loadingTitle, String loadingMsg) {
		this.loadingTitle = loadingTitle;
		this.loadingMsg = loadingMsg;
		return this;
	}

	public SimpleTask setSuppressException(boolean suppressException) {
		this.suppressException = suppressException;
		return this;
	}
}
