/*
 * Loads one training's syllabus and schedule list from the server and shows them in two ListViews,
 * with an inner adapter building one sign-up row per schedule. Confirming a registration posts to
 * the server on a worker thread, which writes errorMsg, successMsg and paypalURL.
 * finishRegisterTrainingRun then runs on the UI thread to refresh both adapters and report the
 * outcome. The three string fields are the only state shared between the worker thread and the UI
 * thread, and they are reset before each response is read.
 */
package sg.eldaza.mobile.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.MobileTrainingSchedulePO;
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.listener.RegisterTrainingListener;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SignUpSrxVipProgramActivity extends BaseActivity {
	private SimpleAdapter projectInfoAdapter;
	private VIPMortgageRegisterAdapter scheduleAdapter;
	private String errorMsg, successMsg, paypalURL;

	/**
	 * Runs on the UI thread after a registration response. The error text wins over the status
	 * text, which wins over the URL: if Error is "" and Status is "Done", only the status dialog
	 * appears. If all three are empty, only the progress dialog is hidden.
	 */
	private Runnable finishRegisterTrainingRun = new Runnable() {
		public void run() {
			if (scheduleAdapter != null) {
				scheduleAdapter.notifyDataSetChanged();
			}

			if (projectInfoAdapter != null) {
				projectInfoAdapter.notifyDataSetChanged();
			}

			// Closes the dialog opened by showProgressDialog in startRegisterTraining.
			hideProgressDialog();

			//show register status
			if (!StringUtil.isNullOrEmpty(errorMsg)) {
				UIUtil.getAlertDialog(SignUpSrxVipProgramActivity.this, getString(R.string.app_name), errorMsg).show();
			} else if (!StringUtil.isNullOrEmpty(successMsg)) {
				UIUtil.getAlertDialog(SignUpSrxVipProgramActivity.this, getString(R.string.app_name), successMsg).show();
			} else if (!StringUtil.isNullOrEmpty(paypalURL)) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse(paypalURL));
				startActivity(browserIntent);
			}
		}
	};

	@Override
	int getRootLayout() {
		return R.layout.activity_sign_up_srx_vip_program;
	}

	@Override
	void getParametersFromIntent() {

	}

	@Override
	void setViews() {
		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		// The schedule request always sends the same action and training id, whatever started the
		// activity.
		Map<String, String> requestParam = new HashMap<>();
		requestParam.put("action", "loadTrainingSchedule");
		requestParam.put("trainingId", "342");
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/iphone/loadTrainingInfoSrx.mobile3", requestParam, "trainingInfo", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject response) throws Exception {

				// syllabus and schedules sit inside trainingInfo. getString yields their JSON
				// array text, which Gson then decodes.
				JSONObject trainingInfoJson = response.getJSONObject("trainingInfo");

				if (trainingInfoJson != null) {
					Type listType = new TypeToken<List<String>>() {}.getType();
					List<String> syll = new Gson().fromJson(trainingInfoJson.getString("syllabus"), listType);

					populateTrainingSyllabus(syll);


					listType = new TypeToken<MobileTrainingSchedulePO>() {}.getType();

					// The whole trainingInfo object is also decoded as a MobileTrainingSchedulePO,
					// but the adapter uses only its title.
					MobileTrainingSchedulePO MobileTrainingSchedulePO = new Gson().fromJson(response.getString("trainingInfo"), listType);
					Type listType2 = new TypeToken<List<List<String>>>() {}.getType();
					// Each schedule is a positional string list. Index 0 holds the date-time text,
					// 3 the remaining slot count, 4 the value given to the sign-up listener, and 6
					// the registration status.
					List<List<String>> schedules = new Gson().fromJson(trainingInfoJson.getString("schedules"), listType2);

					scheduleAdapter = new VIPMortgageRegisterAdapter(SignUpSrxVipProgramActivity.this, schedules, MobileTrainingSchedulePO);
					populateTrainingSchedule(scheduleAdapter);

				}

			}
		}).execute();

	}

	/**
	 * Builds one row map per syllabus line under the key "description", bound to TextViewSyllabus.
	 * An empty list gives an empty ListView.
	 */
	private void populateTrainingSyllabus(List<String> syllabus) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		Map<String, Object> itemMap;

		for (String slotStatus : syllabus) {
			itemMap = new HashMap<String, Object>();
			itemMap.put("description", slotStatus);

			items.add(itemMap);
		}

		String keys[] = {"description"};
		int ids[] = {R.id.TextViewSyllabus};

		projectInfoAdapter = new SimpleAdapter(this, items, R.layout.trainings_details_syllabus_row, keys, ids);

		ListView listViewSyllabus = (ListView) findViewById(R.id.listViewSyllabus);
		listViewSyllabus.setAdapter(projectInfoAdapter);
		projectInfoAdapter.notifyDataSetChanged();
	}

	/**
	 * A null adapter leaves the schedule list untouched.
	 */
	private void populateTrainingSchedule(VIPMortgageRegisterAdapter adapter) {
		if (adapter != null) {
			ListView listViewSchedule = (ListView) findViewById(R.id.listViewSchedule);
			listViewSchedule.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds the prompt as the prompt string, then ' plus the title plus ' on, then the schedule
	 * text. For title A and schedule B this gives "<prompt> 'A' on B".
	 */
	public void registerTraining(String trainingTitle, String trainingSchedule, String mobileTrainingScheduleId) {
		String message = getString(R.string.trainings_registerPromptMsg) + " '" + trainingTitle + "' on " + trainingSchedule;
		showRegisterConfirmbox(getString(R.string.app_name), message, mobileTrainingScheduleId);
	}

	/**
	 * Rows are addressed only by position. getItem returns null and getItemId returns 0, so any
	 * ListView code that relies on items or ids gets no data.
	 */
	private class VIPMortgageRegisterAdapter extends BaseAdapter {

		private Context context;
		private List<List<String>> schedules;
		private MobileTrainingSchedulePO trainingSchedulePO;

		public VIPMortgageRegisterAdapter(Context context, List<List<String>> schedules, MobileTrainingSchedulePO mobileTrainingSchedulePO) {
			this.context = context;
			this.schedules = schedules;
			trainingSchedulePO = mobileTrainingSchedulePO;
		}

		public int getCount() {
			return this.schedules.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is passed in and inflates a new one only when none
			// is.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.mortgage_training_time_slot, parent, false);
			}


			List<String> schedule = schedules.get(position);

			// Get reference to the TextViewDateTime
			TextView textViewDateTime = (TextView) convertView.findViewById(R.id.TextViewDateTime);
			textViewDateTime.setText(schedule.get(0));

			TextView textViewDayOfWeek = (TextView) convertView.findViewById(R.id.textViewDayofWeek);

			// The date-time text is parsed with the default locale to fill in the weekday name. If
			// parsing fails, the exception is only printed, and a recycled row keeps its previous
			// weekday text.
			@SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm aa");
			try {

				Date date = dateFormat.parse(schedule.get(0));

				@SuppressLint("SimpleDateFormat") DateFormat dayOfWeek = new SimpleDateFormat("EEEE");

				textViewDayOfWeek.setText(dayOfWeek.format(date));

			} catch (ParseException e) {
				e.printStackTrace();
			}

			Button btnSignUpNow = (Button) convertView.findViewById(R.id.btnSignUpNow);


			btnSignUpNow.setOnClickListener(new RegisterTrainingListener(context, schedule.get(4), trainingSchedulePO.getTitle(), schedule.get(0)));

			TextView textViewTrainingStatus = (TextView) convertView.findViewById(R.id.textViewTrainingStatus);

			// A non-numeric count throws NumberFormatException out of getView.
			int remainingSlot = Integer.parseInt(schedule.get(3));

			// Registered is checked before the slot count, so a registered schedule with 0 slots
			// still shows "Registered". Any count other than 0, including negative ones, shows the
			// sign-up button.
			if ("Registered".equalsIgnoreCase(schedule.get(6))) {
				textViewTrainingStatus.setVisibility(View.VISIBLE);
				textViewTrainingStatus.setText("Registered");
				btnSignUpNow.setVisibility(View.GONE);
			} else if (remainingSlot == 0) {
				textViewTrainingStatus.setVisibility(View.VISIBLE);
				textViewTrainingStatus.setText("Full");
				btnSignUpNow.setVisibility(View.GONE);
			} else {
				textViewTrainingStatus.setVisibility(View.GONE);
				btnSignUpNow.setVisibility(View.VISIBLE);
			}

			return convertView;
		}
	}

	/**
	 * The dialog cannot be dismissed by back or an outside tap. Cancel just closes it, and Confirm
	 * starts the registration request.
	 */
	private void showRegisterConfirmbox(String title, String msg, final String scheduleId) {
		new AlertDialog.Builder(this).setMessage(msg).setTitle(title).setCancelable(false).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				startRegisterTraining(scheduleId);
			}
		}).show();
	}

	private Map<String, String> populateRequestParameterMap(String scheduleId) {
		Map<String, String> param = new HashMap<String, String>();
		// Reuses the action constant of TrainingsDetailsActivity, so both screens send the same
		// action value.
		param.put("action", TrainingsDetailsActivity.ACTION_REGISTER_TRAINING);
		param.put("trainingScheduleId", scheduleId);
		return param;
	}

	/**
	 * The POST runs off the UI thread. The progress dialog is shown right after the thread starts,
	 * and results come back only through runOnUiThread.
	 */
	private void startRegisterTraining(final String scheduleId) {
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					String url = PackageUtil.getBaseUrl(SignUpSrxVipProgramActivity.this) + "/mobile/android/loadSubscriptionPackages.mobile3";

					Map<String, String> param = populateRequestParameterMap(scheduleId);
					JSONObject jsonObj = JSONHTTPPoster.doPost(SignUpSrxVipProgramActivity.this, url, param);

					// Clears the previous outcome so that keys missing from this response read as
					// empty rather than as stale values.
					errorMsg = "";
					successMsg = "";
					paypalURL = "";
					try {
						errorMsg = jsonObj.getString("Error");
					} catch (JSONException e) {

					}

					try {
						successMsg = jsonObj.getString("Status");
					} catch (JSONException e) {

					}

					try {
						paypalURL = jsonObj.getString("url");
					} catch (JSONException e) {

					}

					runOnUiThread(finishRegisterTrainingRun);
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							hideProgressDialog();
						}
					});
					runOnUiThread(new ExceptionHandler(SignUpSrxVipProgramActivity.this, e));
				}
			}
		};
		final Thread thread = new Thread(null, runnable, "MagentoBackground");
		thread.start();
		showProgressDialog();
	}


}
