/*
 * Binds each schedule entry, a list of strings read by position, to a row showing date and time,
 * venue, places left and registration status, and wires up the map and register controls. Index 0
 * is the date and time, 1 and 2 are joined for the venue, 3 is the place count, 4 goes to the
 * registration listener, 5 to the map listener and 6 is the registered text, so each entry needs
 * at least seven strings. The training title used for registration comes from the one schedule
 * object given to the constructor.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.MobileTrainingSchedulePO;
import sg.eldaza.mobile.listener.GoogleMapOnClickListener;
import sg.eldaza.mobile.listener.RegisterTrainingListener;

public class TrainingsDetailsScheduleAdapter extends BaseAdapter {
	private Context context;
	private List<List<String>> schedules;
	private MobileTrainingSchedulePO trainingSchedulePO;
	
	public TrainingsDetailsScheduleAdapter(Context context, List<List<String>> schedules, MobileTrainingSchedulePO trainingSchedulePO) {
		super();
		this.context = context;
		this.schedules = schedules;
		this.trainingSchedulePO = trainingSchedulePO;
	}

	@Override
	public int getCount() {
		return schedules.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, so each view below has its text, visibility and listener
		// set on every call, or it would keep the previous row's state.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.trainings_details_schedule_row, parent, false);
		}
		List<String> schedule = schedules.get(position);

		TextView tTitle = (TextView) convertView.findViewById(R.id.TextViewDateTime);
		tTitle.setText(schedule.get(0));
		
		TextView tLocation = (TextView) convertView.findViewById(R.id.TextViewVenue);
		tLocation.setText(schedule.get(1)+schedule.get(2));
		
		// places left
		TextView tPlacesLeft = (TextView) convertView.findViewById(R.id.TextViewPlacesLeft);
		tPlacesLeft.setText(schedule.get(3)+" places left.");
		
		// registered
		TextView tRegistered = (TextView) convertView.findViewById(R.id.TextViewRegistered);
		// Both branches set visibility because a reused row may still hold the other state.
		if(!StringUtil.isNullOrEmpty(schedule.get(6))) {
			tRegistered.setVisibility(View.VISIBLE);
			tRegistered.setText(schedule.get(6));
		}
		else tRegistered.setVisibility(View.GONE);
		
		ImageView tImageViewGoogleMap = (ImageView) convertView.findViewById(R.id.ImageViewGoogleMap);
		tImageViewGoogleMap.setOnClickListener(new GoogleMapOnClickListener(context, schedule.get(5), ""));
		
		// A count that does not parse as an integer, such as "N/A", leaves this at 0, which shows
		// Full and hides Register.
		int placesleft=0;
		try {
			placesleft = Integer.parseInt(schedule.get(3));
		} catch(Exception e) { }
		
		Button btnRegister = (Button) convertView.findViewById(R.id.ButtonRegister);
		Button btnFull = (Button) convertView.findViewById(R.id.ButtonFull);
		// Register shows only for an unregistered entry with places left: with "3" places and an
		// empty index 6 it is visible, and with "0" Full shows instead. A registered entry with
		// places left shows neither button.
		btnRegister.setVisibility(StringUtil.isNullOrEmpty(schedule.get(6)) && placesleft > 0 ? View.VISIBLE : View.GONE);
		btnFull.setVisibility(placesleft <= 0 ? View.VISIBLE : View.GONE);
		btnRegister.setOnClickListener(new RegisterTrainingListener(context, schedule.get(4),trainingSchedulePO.getTitle(),schedule.get(0)));
		
		return convertView;
	}
}
