/*
 * Lists training schedules, showing each one's title, cost and either a Registered or an Attended
 * note. Tapping a row opens TrainingsDetailsActivity with that row's MobileTrainingSchedulePO
 * attached. Views are recycled through the convert view and looked up again on each bind.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.TrainingsDetailsActivity;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.MobileTrainingSchedulePO;

public class TrainingsAdapter extends BaseAdapter {

	private Context context;
	private List<MobileTrainingSchedulePO> trainings;
    
    public TrainingsAdapter(Context context, List<MobileTrainingSchedulePO> trainings) {
    	this.context = context;
    	this.trainings = trainings;
	}
	
	@Override
	public int getCount() {
		return trainings.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null, so callers cannot get items through the adapter; getView reads the list
		// directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View orginalView, ViewGroup parent) {
		View view = orginalView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.trainings_row, parent, false);
		}
		// Final so the click listener set below keeps this row's item even after the view is
		// rebound.
		final MobileTrainingSchedulePO po = trainings.get(position);
		TextView textView = (TextView) view.findViewById(R.id.TextView_TrainingTitle);
		textView.setText(po.getTitle());
		
		TextView textView3 = (TextView) view.findViewById(R.id.TextView_TrainingPrice);
		textView3.setText(po.getCost());
		
		TextView textView4 = (TextView) view.findViewById(R.id.TextView_Registered);
		// Visibility is set in both branches because a recycled row may still show the previous
		// item's state.
		if (!StringUtil.isNullOrEmpty(po.getRegistered())) {
			textView4.setVisibility(View.VISIBLE);
			textView4.setText(po.getRegistered());
		} else {
			textView4.setVisibility(View.GONE);
		}
		
		TextView textView6 = (TextView) view.findViewById(R.id.TextView_Attended);
		// Attended appears only when Registered is empty and Attended is not; when both have
		// values only Registered is shown.
		if (StringUtil.isNullOrEmpty(po.getRegistered()) && !StringUtil.isNullOrEmpty(po.getAttended())) {
			textView6.setVisibility(View.VISIBLE);
			textView6.setText(po.getAttended());
		} else {
			textView6.setVisibility(View.GONE);
		}
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent trainingDetailsActivity = new Intent(context, TrainingsDetailsActivity.class);
				// Stored under the key "MobileTrainingSchedulePO", so the details screen must read
				// that same key; putExtra needs the type to be Serializable or Parcelable.
				trainingDetailsActivity.putExtra("MobileTrainingSchedulePO", po);
				context.startActivity(trainingDetailsActivity);
			}
		});
		
		return view;
	}
}
