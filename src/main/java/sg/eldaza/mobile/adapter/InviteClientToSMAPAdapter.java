/*
 * Shows each SMAP invitation as a row with the client's name, address and mobile number, plus a
 * status badge. The badge's background colour follows the numeric invite state, and the badge is
 * hidden when the status text is empty. The list is taken in the constructor and read directly by
 * each call.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.domain.SMAPInvitePO;

public class InviteClientToSMAPAdapter extends BaseAdapter {
	/**
	 * Static, so it is shared by every instance and replaced whenever a new adapter is
	 * constructed.
	 */
	private static LayoutInflater inflater = null;
	private List<SMAPInvitePO> smapInvitePOList = new ArrayList<>();
	private Context context;

	public InviteClientToSMAPAdapter(Context context, List<SMAPInvitePO> smapInvitePOList) {
		this.context = context;
		this.smapInvitePOList = smapInvitePOList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return smapInvitePOList.size();
	}

	@Override
	public Object getItem(int index) {
		return smapInvitePOList.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A recycled row is reused as is; only a missing row is inflated.
		if (vi == null) {
			vi = inflater.inflate(R.layout.each_smap_invitations, null);
		}

		SMAPInvitePO smapInvitePO = smapInvitePOList.get(index);
		// A fresh holder is filled on every bind and not stored as the view's tag, so the views
		// are looked up each time.
		ViewHolder holder = new ViewHolder();
		holder.textViewClientName = (TextView) vi.findViewById(R.id.textViewClientName);
		holder.textViewSMapStatus = (TextView) vi.findViewById(R.id.textViewSMapStatus);
		holder.textViewClientAddress = (TextView) vi.findViewById(R.id.textViewClientAddress);
		holder.textViewClientPhoneNumber = (TextView) vi.findViewById(R.id.textViewClientPhoneNumber);
		holder.relativeLayoutSMAPStatus = (RelativeLayout) vi.findViewById(R.id.relativeLayoutSMAPStatus);

		holder.textViewClientName.setText(smapInvitePO.getClientName());
		holder.textViewClientAddress.setText(smapInvitePO.getPtAddress());
		holder.textViewClientPhoneNumber.setText(smapInvitePO.getClientMobile());

		// status background colour depends on the invite state
		if (smapInvitePO.getInviteState() == 0) {
			// State 0 is yellow, 1 the main blue, 2 green and 3 or 4 red; any other value leaves
			// the background as it was.
			holder.relativeLayoutSMAPStatus.setBackgroundColor(ContextCompat.getColor(context,R.color.yellow1));
		} else if (smapInvitePO.getInviteState() == 1) {
			holder.relativeLayoutSMAPStatus.setBackgroundColor(ContextCompat.getColor(context,R.color.theVeryMainBlueColor));
		} else if (smapInvitePO.getInviteState() == 2) {
			// Green and red come from the Dropbox chooser library's colour resources, not from the
			// app's own.
			holder.relativeLayoutSMAPStatus.setBackgroundColor(ContextCompat.getColor(context,com.dropbox.chooser.android.R.color.green));
		} else if (smapInvitePO.getInviteState() == 3 || smapInvitePO.getInviteState() == 4) {
			holder.relativeLayoutSMAPStatus.setBackgroundColor(ContextCompat.getColor(context,com.dropbox.chooser.android.R.color.red));
		}

		// getSmapStatus must not return null, since equalsIgnoreCase is called on it; an empty
		// string hides the whole badge, including its background colour.
		if (!smapInvitePO.getSmapStatus().equalsIgnoreCase("")) {
			holder.textViewSMapStatus.setText(smapInvitePO.getSmapStatus());
			holder.relativeLayoutSMAPStatus.setVisibility(View.VISIBLE);
		} else {
			holder.relativeLayoutSMAPStatus.setVisibility(View.GONE);
		}
		return vi;
	}

	/**
	 * Groups the row's views for a single bind.
	 */
	public class ViewHolder {
		private TextView textViewClientName;
		private TextView textViewClientAddress;
		private TextView textViewClientPhoneNumber;
		private TextView textViewSMapStatus;
		private TextView textViewRedeem;
		private RelativeLayout relativeLayoutSMAPStatus;
		private RelativeLayout relativeLayoutRedeem;
	}

}
