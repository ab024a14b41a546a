/*
 * Forwards a tap to the hosting screen's registerTraining method, passing this schedule's title,
 * date-time and id.
 */
package sg.eldaza.mobile.listener;

import android.content.Context;
import android.view.View;

import sg.eldaza.mobile.activity.SignUpSrxVipProgramActivity;
import sg.eldaza.mobile.activity.TrainingsDetailsActivity;

public class RegisterTrainingListener implements View.OnClickListener{

	private String scheduleId;
	private String trainingTitle;
	private String trainingDateTime;
	private Context context;

	/**
	 * The context is kept so that onClick can tell which activity hosts the button.
	 */
	public RegisterTrainingListener(Context c, String scheduleId, String trainingTitle, String trainingDateTime){
		this.context = c;
		this.scheduleId = scheduleId;
		this.trainingTitle = trainingTitle;
		this.trainingDateTime = trainingDateTime;

	}

	@Override
	public void onClick(View v) {
		// Only the two activity types below handle registration; with any other context the tap
		// does nothing.
		if(context instanceof TrainingsDetailsActivity){
			 TrainingsDetailsActivity activity = (TrainingsDetailsActivity) context;
			 activity.registerTraining(trainingTitle, trainingDateTime, scheduleId);
		}else if(context instanceof SignUpSrxVipProgramActivity){
			 SignUpSrxVipProgramActivity activity = (SignUpSrxVipProgramActivity) context;
			 activity.registerTraining(trainingTitle, trainingDateTime, scheduleId);
		}
	}

}
