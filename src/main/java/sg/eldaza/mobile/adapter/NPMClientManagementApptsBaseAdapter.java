package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.List;

import sg.eldaza.mobile.activity.NPMProjectInformationActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.component.OnTouchEffectInterface;
import sg.eldaza.mobile.domain.NewProjectAppointmentPO;
import sg.eldaza.mobile.fragment.NPMClientManagementFragment;
import sg.eldaza.mobile.fragment.NPMUpdateAppointmentStatusHelper;

/**
 * Base for the client-management appointment lists. Subclasses bind the row texts; handleElements
 * makes the row's status open the update-status pop-up over the fragment's screen.
 */
public abstract class NPMClientManagementApptsBaseAdapter extends BaseAdapter {
	private List<NewProjectAppointmentPO> appts;
	private NPMClientManagementFragment fragment;

	public NPMClientManagementApptsBaseAdapter(List<NewProjectAppointmentPO> appts, Context context, NPMClientManagementFragment fragment) {
		this.appts = appts;
		this.fragment = fragment;
	}

	/**
	 * The listener is replaced on every bind, so a recycled row acts on the appointment now at
	 * position.
	 */
	protected void handleElements(int position, View rowView) {
		final NewProjectAppointmentPO apptPO = appts.get(position);
		rowView.findViewById(R.id.textView_status).setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				new NPMUpdateAppointmentStatusHelper(fragment.getView(), fragment,
						(NPMProjectInformationActivity) fragment.getActivity(), apptPO, apptPO.getClient());
			}
		});
	}
}
