/*
 * Runs one HTTP post to a configured URL as an AsyncTask: onPreExecute checks the network and
 * shows one progress indicator, doInBackground runs a subclass hook and posts the parameters, and
 * onPostExecute hides the indicator and hands the JSON to doResponse. doResponse validates it and
 * then invokes the callback. Any failure is stored in the shared field e and followed by
 * cancel(true), so AsyncTask calls onCancelled instead. onCancelled restores the UI, reports e
 * through ExceptionHandler and calls actionOnFailure. Setters return this for chaining and must be
 * called before execute, because the lifecycle methods read those fields.
 */
package sg.eldaza.mobile.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import sg.eldaza.mobile.activity.BaseActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.GeneralException;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.infra.JSONHTTPPoster;

public class SimpleRequestResponseTask extends AsyncTask<Void, Void, Void> {
    /**
     * Called on the UI thread with the posted response only after validation passes; anything it
     * throws is reported through ExceptionHandler unless suppressed, and then actionOnFailure
     * runs.
     */
    public interface SimpleRequestResponseTaskInterface {
        void handleResponse(JSONObject json) throws Exception;
    }

    /**
     * Values for responseCheckingSituation that pick which JSONHTTPPoster check doResponse
     * applies; any other number skips validation entirely.
     */
    public static final int RESPONSE_CHECKING_DEFAULT = 0;
    public static final int RESPONSE_CHECKING_SVE = 1;

    private Context context;

    private ProgressDialog progressDialog;
    protected ProgressBar progressBar;
    protected TextView textviewLoadingTitle;
    protected LinearLayout originalTitle;
    protected RelativeLayout displayProgress;

    /**
     * These flags are tested in onPreExecute as an if/else-if chain in this order: showProgressBar
     * (default true) wins, so showChatingProgessBar and showProgressDialog only take effect once
     * it is false.
     */
    private boolean showProgressBar = true;
    private boolean showChatingProgessBar = false;
    /**
     * Compared against the Constants progress-mode strings in onPreExecute, onPostExecute and
     * onCancelled; originalTitle and displayProgress are only toggled when it matches one of them.
     */
    private String showProgressDialog = "0";
    private boolean closeWhenError = true;
    private int responseCheckingSituation = RESPONSE_CHECKING_DEFAULT;
    private boolean suppressException = false;
    private boolean checkResponse = true;
    private boolean progressDialogCancallable = true;

    private String loadingTitle;
    private String loadingMsg;
    private String url;
    private Map<String, String> parameters;
    private String dataKey;
    private SimpleRequestResponseTaskInterface callback;

    private JSONObject json;
    /**
     * Holds the exception from whichever step failed before cancel(true); onCancelled hands it to
     * ExceptionHandler. A user cancel from the dialog leaves it null, so only the toast appears.
     */
    private Exception e;
    private static Executor priorityExecutor;


    /**
     * Leaves url, parameters and callback null, so setRequiredFields has to be called before
     * execute.
     */
    public SimpleRequestResponseTask(Context context) {
        this.context = context;
    }

    public SimpleRequestResponseTask(Context context, String url, Map<String, String> parameters, String dataKey,
                                              SimpleRequestResponseTaskInterface callback) {
        super();
        this.context = context;
        this.url = url;
        this.parameters = parameters;
        this.dataKey = dataKey;
        this.callback = callback;

    }

    public SimpleRequestResponseTask(Context context, String url, Map<String, String> parameters, String dataKey,
                                     String loadingTitle, String loadingMsg, SimpleRequestResponseTaskInterface callback) {
        super();
        this.context = context;
        this.url = url;
        this.parameters = parameters;
        this.dataKey = dataKey;
        this.callback = callback;
        this.loadingTitle = loadingTitle;
        this.loadingMsg = loadingMsg;

    }
    public SimpleRequestResponseTask(Context context, String url, Map<String, String> parameters, String dataKey,
                                     boolean showProgressBar, SimpleRequestResponseTaskInterface callback) {
        super();
        this.context = context;
        this.url = url;
        this.showProgressBar = showProgressBar;
        this.parameters = parameters;
        this.dataKey = dataKey;
        this.callback = callback;
    }

    /**
     * showProgressDialog selects a panel mode, and the three view arguments are the title, the
     * progress area and its label; showProgressBar must be false for the panel mode to be reached
     * in onPreExecute.
     */
    public SimpleRequestResponseTask(Context context, String url, Map<String, String> parameters, String dataKey, boolean showProgressBar,
                             String showProgressDialog, String loadingTitle,
                             LinearLayout originalTitle, RelativeLayout displayProgress, TextView textviewLoadingTitle,
                             SimpleRequestResponseTaskInterface callback) {
        super();
        this.context = context;
        this.url = url;
        this.showProgressBar = showProgressBar;
        this.showProgressDialog = showProgressDialog;
        this.loadingTitle = loadingTitle;
        this.parameters = parameters;
        this.dataKey = dataKey;
        this.callback = callback;
        this.originalTitle = originalTitle;
        this.displayProgress = displayProgress;
        this.textviewLoadingTitle = textviewLoadingTitle;
    }



    @Override
    protected void onPreExecute() {
        // Lack of network or any exception here is stored in e and cancels the task, so
        // onCancelled runs rather than onPostExecute.
        try {
            if (!PackageUtil.isNetworkAvailable(context)) {
                this.e = new GeneralException("No Network Connection.");
                cancel(true);
            } else if (showProgressBar) {
                // An empty message falls back to the pleaseWait string.
                if (StringUtil.isNullOrEmpty(loadingMsg)) loadingMsg = context.getString(R.string.pleaseWait);
                progressDialog = UIUtil.getProgressDialog(context, loadingTitle, loadingMsg, progressDialogCancallable);
                // Cancelling the dialog cancels the task; onCancelled then runs with e null, so no
                // error is reported but actionOnFailure still runs.
                if (progressDialogCancallable) {
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            SimpleRequestResponseTask.this.cancel(true);
                            UIUtil.showToast(context, context.getString(R.string.cancelled));
                        }
                    });
                }

                progressDialog.show();
            } else if(showChatingProgessBar){
            	 // Requires context to be a BaseActivity whose layout has R.id.loading; a failed
            	 // cast or lookup is caught below and cancels the task.
            	 progressBar = (ProgressBar)((BaseActivity)context).findViewById(R.id.loading);
            	 progressBar.setVisibility(View.VISIBLE);
            }else if(showProgressDialog.equals(Constants.SSM_MESSAGE_PROGRESS) || showProgressDialog.equals(Constants.CUSTOMER_ENQUIRY_PROGRESS)
            		|| showProgressDialog.equals(Constants.MY_DASHBOARD_PROGRESS)
            		|| showProgressDialog.equals(Constants.SSM_CONVERSATION_PROGRESS) || showProgressDialog.equals(Constants.SSM_SEARCH_AGENT_PROGRESS)) {

            	// Swaps the normal title for the progress area labelled with loadingTitle; each
            	// view is null-checked, so absent views are skipped.
            	if (originalTitle != null) originalTitle.setVisibility(View.GONE);
            	if (displayProgress != null) displayProgress.setVisibility(View.VISIBLE);
            	if (textviewLoadingTitle != null) textviewLoadingTitle.setText(loadingTitle);

            }else if(showProgressDialog.equals(Constants.PROGRESS_WITHOUT_SHOWING_STATUS)) {

            	// This mode only puts the title back and hides the progress area.
            	originalTitle.setVisibility(View.VISIBLE);
				displayProgress.setVisibility(View.GONE);

			} 
        } catch (Exception e) {
            this.e = e;
            cancel(true);
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The hook may add entries to parameters before they are posted; json is read later on the
        // UI thread by doResponse.
        try {
            doInBackgroundBeforePost(context, parameters);
            json = JSONHTTPPoster.doPost(context, url, parameters);
        } catch (Exception e) {
            this.e = e;
            cancel(true);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // If dismissing throws, the reference is dropped and processing continues so the response
        // is still handled.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            progressDialog = null;
        }
        // Undoes the swap made in onPreExecute for the panel modes, putting the title back.
        if(showProgressDialog.equals(Constants.SSM_MESSAGE_PROGRESS) || showProgressDialog.equals(Constants.SSM_CONVERSATION_PROGRESS)
        		|| showProgressDialog.equals(Constants.CUSTOMER_ENQUIRY_PROGRESS)|| showProgressDialog.equals(Constants.MY_DASHBOARD_PROGRESS)  
        		|| showProgressDialog.equals(Constants.SSM_SEARCH_AGENT_PROGRESS)){

        	originalTitle.setVisibility(View.VISIBLE);
			displayProgress.setVisibility(View.GONE);

        }
         
        if(showProgressDialog.equals(Constants.PROGRESS_WITHOUT_SHOWING_STATUS)) {
        	
        	originalTitle.setVisibility(View.VISIBLE);
			displayProgress.setVisibility(View.GONE);
        	
        }

        doResponse();
    }

    @Override
    protected void onCancelled(Void result) {
        // Reached on any cancel: no network, a failure in onPreExecute or the post, or the user
        // cancelling the dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                progressDialog = null;
            }
        }
        if(showProgressDialog.equals(Constants.SSM_MESSAGE_PROGRESS) || showProgressDialog.equals(Constants.SSM_CONVERSATION_PROGRESS)
        		|| showProgressDialog.equals(Constants.CUSTOMER_ENQUIRY_PROGRESS)|| showProgressDialog.equals(Constants.MY_DASHBOARD_PROGRESS)
        		|| showProgressDialog.equals(Constants.SSM_SEARCH_AGENT_PROGRESS)){
        	if(originalTitle != null && displayProgress != null){
	        	originalTitle.setVisibility(View.VISIBLE);
				displayProgress.setVisibility(View.GONE);
        	}
        }
        
        if(showProgressDialog.equals(Constants.PROGRESS_WITHOUT_SHOWING_STATUS)) {
        	
        	if(originalTitle != null && displayProgress != null){
	        	originalTitle.setVisibility(View.VISIBLE);
				displayProgress.setVisibility(View.GONE);
        	}
        }
        
        // The error is reported first, then the subclass hook runs.
        if (e != null && !suppressException) new ExceptionHandler(context, e).run();
        actionOnFailure();
    }

    private void doResponse() {
        try {
            // valid starts true, so with checkResponse false or, for example,
            // responseCheckingSituation set to 2, the raw json goes straight to the callback;
            // closeWhenError is passed through to the check.
            boolean valid = true;
            if (checkResponse) {
                if (responseCheckingSituation == RESPONSE_CHECKING_DEFAULT) {
                    valid = JSONHTTPPoster.checkResponse(context, json, dataKey, closeWhenError);
                } else if (responseCheckingSituation == RESPONSE_CHECKING_SVE) {
                    valid = JSONHTTPPoster.checkResponseSve(context, json, dataKey, closeWhenError);
                }
            }
            if (valid) {
                if (callback != null) callback.handleResponse(json);
            } else {
                // An invalid response skips the callback and runs the failure hook instead.
                actionOnFailure();
            }
        } catch (Exception e) {
            if (!suppressException) new ExceptionHandler(context, e).run();
            actionOnFailure();
        }
    }

    /**
     * Each setter returns this so calls can be chained before execute.
     */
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
    
    public SimpleRequestResponseTask setShowChatingProgressBar(boolean showChatingProgessBar) {
        this.showChatingProgessBar = showChatingProgessBar;
        return this;
    }

    /**
     * Also turns showProgressBar on, which overrides the chat bar and panel modes.
     */
    public SimpleRequestResponseTask setLoadingTitleMessage(String loadingTitle, String loadingMsg) {
        this.loadingTitle = loadingTitle;
        this.loadingMsg = loadingMsg;
        this.showProgressBar = true;
        return this;
    }

    public SimpleRequestResponseTask setSuppressException(boolean suppressException) {
        this.suppressException = suppressException;
        return this;
    }

    public SimpleRequestResponseTask setCheckResponse(boolean checkResponse) {
        this.checkResponse = checkResponse;
        return this;
    }
    
    public SimpleRequestResponseTask setRequiredFields(String url, Map<String, String> parameters, String dataKey,
            SimpleRequestResponseTaskInterface callback) {
		this.url = url;
		this.parameters = parameters;
		this.dataKey = dataKey;
		this.callback = callback;
		return this;
    }
    public SimpleRequestResponseTask setProgressDialogCancallable(boolean progressDialogCancallable) {
        this.progressDialogCancallable = progressDialogCancallable;
        return this;
    }

    /**
     * Lazily creates one five-thread pool shared by all instances; synchronized so concurrent
     * first calls create only one. Callers can pass it to executeOnExecutor.
     */
    public static synchronized Executor getPriorityExecutor(){
        if(priorityExecutor == null){
            priorityExecutor = Executors.newFixedThreadPool(5);
        }
        return priorityExecutor;
    }

    /**
     * Runs on the UI thread when validation fails, the callback throws, or the task is cancelled;
     * the default does nothing.
     */
    protected void actionOnFailure() {
    }

    /**
     * Runs on the worker thread just before the post; an exception here cancels the task and skips
     * the post.
     */
    protected void doInBackgroundBeforePost(Context context, Map<String, String> parameters) {
    }
}
