/*
 * Shows one training passed in the intent as a title, a syllabus section and a schedules section
 * in a MultiSectionsAdapter, and handles registration for a schedule. registerTraining builds a
 * prompt, and showRegisterConfirmbox asks the user to confirm. startRegisterTraining then posts on
 * a background thread and stores the Error, Status and url values in fields.
 * finishRegisterTrainingRun reads them on the UI thread, hides the progress dialog and shows the
 * error, else the status, else opens the url.
 */
package sg.eldaza.mobile.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.MultiSectionsAdapter;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.adapter.TrainingsDetailsScheduleAdapter;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.MobileTrainingSchedulePO;
import sg.eldaza.mobile.infra.JSONHTTPPoster;

public class TrainingsDetailsActivity extends BaseActivity {

	private ListView listView;
	private MultiSectionsAdapter adapter;
	private TextView trainingTitleTV;
	private MobileTrainingSchedulePO trainingSchedulePO;
	private String errorMsg;
	private String successMsg;
	private String paypalURL;
	
	
	public final static String PARAM_TRAINING_SCHEDULE_ID = "trainingScheduleId";
    
	public static String ACTION_REGISTER_TRAINING = "registerTraining";

	
	@Override
	int getRootLayout() {
		return R.layout.trainings_details;
	}

	@Override
	void getParametersFromIntent() {
		// setViews dereferences this without a check, so the intent must carry the schedule under
		// this key.
		trainingSchedulePO = (MobileTrainingSchedulePO) getIntent().getSerializableExtra("MobileTrainingSchedulePO");
	}

	@Override
	void setViews() {
		listView = (ListView) findViewById(R.id.listview_trainingsDetails);
		adapter = new MultiSectionsAdapter(TrainingsDetailsActivity.this, 100);
		listView.setAdapter(adapter);
		trainingTitleTV = (TextView) findViewById(R.id.textView_trainingTitle);
		trainingTitleTV.setText(trainingSchedulePO.getTitle());
		
		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// The adapter is notified once, after both sections are set.
		populateTrainingSyllabus();
		populateTrainingSchedules();
		adapter.notifyDataSetChanged();		
	}
	
	private void populateTrainingSyllabus() {
		List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
		// Each syllabus element is cast to String and put under "description", which the
		// SimpleAdapter maps to TextViewSyllabus in each row.
		Iterator<?> it = trainingSchedulePO.getSyllabus().iterator();
		while (it.hasNext()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("description", (String) it.next());
			fillMaps.add((HashMap<String, String>) map);
		}
		String[] from = new String[] { "description" };
		int[] to = new int[] { R.id.TextViewSyllabus };
		SimpleAdapter adapter1 = new SimpleAdapter(this, fillMaps, R.layout.trainings_details_syllabus_row, from, to);
		adapter.updateOrAddSection("Syllabus", new SimpleSectionTitleAdapter(this, "Syllabus"), false, adapter1);
	}

	private void populateTrainingSchedules() {
		// The section key is "Schedules" while the shown title is "Schedule"; updateOrAddSection
		// is passed the key.
		adapter.updateOrAddSection("Schedules", new SimpleSectionTitleAdapter(this, "Schedule"), false, new TrainingsDetailsScheduleAdapter(
				this, trainingSchedulePO.getSchedules(), trainingSchedulePO));
	}
	
    public void registerTraining(String title, String schedule, final String trainingSchedulePOId) {
    	// With title T and schedule S, the prompt reads the trainings_registerPromptMsg string
    	// followed by 'T' on S.
    	String registerPromptMsg = getString(R.string.trainings_registerPromptMsg) + " '" + title + "' " + "on" + " " + schedule;
        showRegisterConfirmbox(getString(R.string.app_name), registerPromptMsg, trainingSchedulePOId);
    }
	
	/**
	 * The POST runs off the UI thread, and the progress dialog is shown right after the thread
	 * starts. Results go back through the three fields, which are reset to empty before each
	 * response is read.
	 */
	public void startRegisterTraining(final String trainingSchedulePOId) {
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					String serverUrl = PackageUtil.getBaseUrl(TrainingsDetailsActivity.this) + "/mobile/android/loadSubscriptionPackages.mobile3";
					Map<String, String> paramsMap = populateRequestParameterMap(trainingSchedulePOId);
					
					JSONObject response = JSONHTTPPoster.doPost(TrainingsDetailsActivity.this, serverUrl, paramsMap);
					errorMsg = "";
					successMsg = "";
					paypalURL = "";
					
					// Each key is read on its own; a missing key throws JSONException, which is
					// ignored and leaves that field empty, so any one of the three may be present.
					try {
						errorMsg = response.getString("Error");
					} catch (JSONException e) {
					}
					try {
						successMsg = response.getString("Status");
					} catch (JSONException e) {
					}
					try {
						paypalURL = response.getString("url");
					} catch (JSONException e) {
					}
					
					runOnUiThread(finishRegisterTrainingRun);
				} catch (Exception e) {
					// On any other exception, finishRegisterTrainingRun is not posted and the
					// ExceptionHandler runs instead.
					new ExceptionHandler(TrainingsDetailsActivity.this, e).run();
				}
			}
		};
		Thread thread = new Thread(null, runnable, "MagentoBackground");
		thread.start();
		showProgressDialog();
	}

	private Map<String, String> populateRequestParameterMap(String trainingSchedulePOId) {
		Map<String, String> requestParameterMap = new HashMap<String, String>();
		requestParameterMap.put("action", ACTION_REGISTER_TRAINING);
		requestParameterMap.put(PARAM_TRAINING_SCHEDULE_ID, trainingSchedulePOId);

		return requestParameterMap;
	}
	
	protected void showRegisterConfirmbox(String title, String message, final String trainingSchedulePOId) {
		// Not cancelable, so only the two buttons close it; the null Cancel listener just
		// dismisses the dialog.
		new AlertDialog.Builder(this).setMessage(message).setTitle(title).setCancelable(false)
			.setNegativeButton(R.string.cancel, null)
			.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					startRegisterTraining(trainingSchedulePOId);
				}
			}).show();
	}
	
	/**
	 * Order of precedence is error, then status, then url: a response carrying both Status and url
	 * shows only the status message.
	 */
	private Runnable finishRegisterTrainingRun = new Runnable() {
		public void run() {
			adapter.notifyDataSetChanged();
			hideProgressDialog();
			if(!StringUtil.isNullOrEmpty(errorMsg)) {
				showAlertDialog(getString(R.string.app_name), errorMsg);
			} else if(!StringUtil.isNullOrEmpty(successMsg)) {
				showAlertDialog(getString(R.string.app_name), successMsg);
			} else if(!StringUtil.isNullOrEmpty(paypalURL)) {
				Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(paypalURL));
                startActivity(i);
			}
		}
	};
}
