/*
 * Shows new-project appointments as rows, one per appointment, each with the client's name, mobile
 * and email plus the appointment's start date and status name. Once the text is filled, the row
 * and its position go to the inherited handleElements. Every item reports id 0, so rows are only
 * told apart by position.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.domain.NewProjectAppointmentPO;
import sg.eldaza.mobile.fragment.NPMClientManagementFragment;

public class NPMClientManagementPendingFollowUpAdapter  extends NPMClientManagementApptsBaseAdapter{
    /**
     * This is the same list object handed to the base class, and count, items and row text are all
     * read through it, so changes the caller makes to that list show once the adapter is
     * refreshed.
     */
    private List<NewProjectAppointmentPO> appts;
    private Context context;
    private NPMClientManagementFragment fragment;

    public NPMClientManagementPendingFollowUpAdapter(List<NewProjectAppointmentPO> appts, Context context,NPMClientManagementFragment fragment) {
        super(appts,context,fragment);
        this.appts = appts;
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return appts.size();
    }

    @Override
    public Object getItem(int position) {
        return appts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell appointments apart; look rows up by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, and all five text fields are overwritten below, so
        // nothing from the earlier appointment stays visible.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.npm_client_management_pa_row, parent, false);

        }
        NewProjectAppointmentPO apptPO = appts.get(position);

        TextView textView_name = (TextView) convertView.findViewById(R.id.textView_name);
        // getClient() must be non-null for every appointment, since name, mobile and email are all
        // read from it.
        textView_name.setText(apptPO.getClient().getName());

        TextView textView_apptDate = (TextView) convertView.findViewById(R.id.textView_apptDate);
        textView_apptDate.setText(apptPO.getDateStart());

        TextView textView_mobile = (TextView) convertView.findViewById(R.id.textView_mobile);
        textView_mobile.setText(apptPO.getClient().getMobile());

        TextView textView_email = (TextView) convertView.findViewById(R.id.textView_email);
        textView_email.setText(apptPO.getClient().getEmail());

        TextView textView_status = (TextView) convertView.findViewById(R.id.textView_status);
        textView_status.setText(apptPO.getStatusName());

        // This runs only after the five texts are set, and it gets the same position and row view.
        handleElements(position,convertView);

        return convertView;
    }

}
