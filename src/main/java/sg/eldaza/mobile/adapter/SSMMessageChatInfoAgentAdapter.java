/*
 * Rows come from an agent list, and checkBoxState is a parallel array indexed by row position that
 * holds each row's tick. getView binds the photo, texts and admin marker, then restores the
 * checkbox from the array. A click writes the array, updates the activity's selected agents, and
 * finally has the activity recompute its check-all state. The array is sized from the list in the
 * constructor, so the list must not grow afterwards, or later positions have no slot.
 */
package sg.eldaza.mobile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.SSMMessageChatInfoGroupActivity;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.image.ImageLoader;

/**
 * Member rows of a group chat: photo, name, number and agency, with the group admin marked. In
 * edit mode each row has a checkbox whose state is kept per position and mirrored into the
 * activity's selection.
 */
public class SSMMessageChatInfoAgentAdapter extends BaseAdapter {
	private SSMMessageChatInfoGroupActivity activity;
	private List<AgentPO> agents;
	private boolean showCheckBox;
	private String adminId;
	/**
	 * Its length is fixed at construction to the number of agents at that time.
	 */
	private boolean[] checkBoxState;
	private ImageLoader imageLoader;

	public SSMMessageChatInfoAgentAdapter(SSMMessageChatInfoGroupActivity activity, List<AgentPO> agents, boolean showCheckBox, String adminId) {
		this.activity = activity;
		this.agents = agents;
		this.showCheckBox = showCheckBox;
		this.adminId = adminId;
		this.checkBoxState = new boolean[agents.size()];
		this.imageLoader = new ImageLoader(activity, "agent");
	}

	public void setShowCheckBox(boolean showCheckBox) {
		// Visibility is applied in getView, so the change shows only on rows bound afterwards.
		this.showCheckBox = showCheckBox;
	}

	/**
	 * Returns the live array, so changes made by the caller affect the rows.
	 */
	public boolean[] getCheckBoxState() {
		return checkBoxState;
	}

	/**
	 * Clears the per-row state only; the view is not refreshed here.
	 */
	public void clearAllCheckbox() {
		// The activity's selected agents are left as they are; only the ticks shown on rows are
		// reset.
		for (int i = 0; i < checkBoxState.length; i++) {
			checkBoxState[i] = false;
		}
	}

	@Override
	public int getCount() {
		return agents.size();
	}

	@Override
	public Object getItem(int position) {
		return agents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.ssm_message_chat_info_agent_row, parent, false);
		}
		final AgentPO agent = agents.get(position);

		// For example a user id of 123 requests the base URL plus
		// "/mobile/iphone/photo.mobile3?type=A&userid=123".
		imageLoader.DisplayImage(PackageUtil.getBaseUrl(activity) + "/mobile/iphone/photo.mobile3?type=A&userid=" + agent.getUserId(),
				(ImageView) convertView.findViewById(R.id.imageView_agentPhoto));
		((TextView) convertView.findViewById(R.id.textview_agentName)).setText(agent.getName());
		((TextView) convertView.findViewById(R.id.textview_agentTel)).setText(agent.getContactNumber());
		((TextView) convertView.findViewById(R.id.textview_agencyName)).setText(agent.getAgencyName());
		// With a null adminId no row shows the admin marker.
		boolean isAdmin = adminId != null && adminId.equals(agent.getUserId());
		convertView.findViewById(R.id.textView_admin).setVisibility(isAdmin ? View.VISIBLE : View.GONE);

		final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox_check);
		checkBox.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
		// A recycled row still carries the previous row's tick, so it is reset from the array
		// before the new listener is set.
		checkBox.setChecked(checkBoxState[position]);
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The array is written first, then the selection changes, and determineCheckAll
				// runs last, after the selection reflects this click.
				checkBoxState[position] = checkBox.isChecked();
				if (checkBox.isChecked()) {
					activity.addSelectedAgent(agent);
				} else {
					activity.removeSelectedAgent(agent);
				}
				activity.determineCheckAll();
			}
		});
		return convertView;
	}
}
