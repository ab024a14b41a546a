/*
 * Lists queued project members, each row showing name, mobile, email and queue number, with a
 * sub-detail panel that a tap opens or closes. Whether the panel is open is stored on each member
 * object, so getView can restore it when a row is recycled or the list is filtered. A tap flips
 * that flag and animates the background with a transition drawable, while a bind sets the matching
 * static background. The filter searches a full copy made in the constructor and rewrites
 * memberList, the list passed in, with the matches.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.NewProjectMemberPO;

public class NPMQueueAgentsAdapter extends BaseAdapter implements Filterable {
    private List<NewProjectMemberPO> memberList;
    private List<NewProjectMemberPO> originalMemberList;
    private Context context;
    /**
     * When true, the remove label is hidden in every row; the flag is fixed for the adapter's
     * life, so all rows get the same treatment.
     */
    private boolean fromStatusView = false;

    public NPMQueueAgentsAdapter(Context context,List<NewProjectMemberPO> memberList,boolean fromStatusView) {
        super();
        this.context = context;
        this.memberList = memberList;
        // Every filter pass searches this full copy, and nothing else in this adapter changes it.
        this.originalMemberList = new ArrayList<NewProjectMemberPO>();
        this.originalMemberList.addAll(memberList);
        this.fromStatusView = fromStatusView;
    }

    @Override
    public int getCount() {
        return memberList.size();
    }

    @Override
    public Object getItem(int position) {
        return memberList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.npm_queue_agents_row, parent, false);

        }
        NewProjectMemberPO apptPO = memberList.get(position);

        TextView textView_name = (TextView) convertView.findViewById(R.id.textView_name);
        textView_name.setText(apptPO.getName());

        TextView textView_mobile = (TextView) convertView.findViewById(R.id.textView_mobile);
        textView_mobile.setText(apptPO.getMobile());

        TextView textView_email = (TextView) convertView.findViewById(R.id.textView_email);
        textView_email.setText(apptPO.getEmail());

        TextView textView_queueNo = (TextView) convertView.findViewById(R.id.textView_queueNo);
        // A member with no queue number shows the text Serving Invite instead.
        if(StringUtil.isNullOrEmpty(apptPO.getQueueNumber())){
            textView_queueNo.setText("Serving Invite");
        }else{
            textView_queueNo.setText(apptPO.getQueueNumber());
        }

        LinearLayout mainLinearLayout  = (LinearLayout)convertView.findViewById(R.id.linearlayout_clientDetails);
        LinearLayout registerSrvc_subDetailsll  = (LinearLayout)convertView.findViewById(R.id.linearlayout_clientSubDetails);
        // Visibility and a plain background come from the stored flag, so a recycled row shows the
        // state of the member it now holds, not the one it showed before.
        registerSrvc_subDetailsll.setVisibility(apptPO.isClientSubDetailShowed() ? View.VISIBLE : View.GONE);
        mainLinearLayout.setBackgroundResource(apptPO.isClientSubDetailShowed() ? R.drawable.cmselectedcell :R.drawable.cmgreycell);

        TextView textView_remove = (TextView) convertView.findViewById(R.id.textView_remove);

        // The label is only ever hidden here; when the flag is false, its visibility stays as the
        // layout sets it.
        if(fromStatusView){
            textView_remove.setVisibility(View.INVISIBLE);
        }

        // This runs after the background is set, so the padding it applies is not lost to that
        // background change.
        handleClientDetailsLayer(apptPO, position, convertView);

        return convertView;
    }

    protected void handleClientDetailsLayer(NewProjectMemberPO apptPO, int position, View convertView) {
        final LinearLayout mainLinearLayout  = (LinearLayout)convertView.findViewById(R.id.linearlayout_clientDetails);
        final LinearLayout registerSrvc_subDetailsll  = (LinearLayout)convertView.findViewById(R.id.linearlayout_clientSubDetails);

        // Setting a background resource can replace a view's padding with the drawable's own, so
        // this dimension is reapplied to both panels after each background change.
        int padding = (int) context.getResources().getDimension(R.dimen.npm_allAgentsPadding);
        mainLinearLayout.setPadding(padding, padding, padding, padding);
        registerSrvc_subDetailsll.setPadding(padding, padding, padding, padding);

        // A new listener per bind captures this row's member and panels, so a recycled row toggles
        // the member it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float padding = context.getResources().getDimension(R.dimen.npm_allAgentsPadding);
                // The stored flag decides the direction: an open panel is hidden with the reverse
                // transition and a closed one shown with the forward transition, then the flag is
                // flipped to match.
                if(apptPO.isClientSubDetailShowed()){
                    registerSrvc_subDetailsll.setVisibility(View.GONE);
                    changeBackground(mainLinearLayout, true);
                    apptPO.setClientSubDetailShowed(false);
                }else{
                    registerSrvc_subDetailsll.setVisibility(View.VISIBLE);
                    changeBackground(mainLinearLayout, false);
                    apptPO.setClientSubDetailShowed(true);
                }
                mainLinearLayout.setPadding((int)padding, (int)padding, (int)padding, (int)padding);
                registerSrvc_subDetailsll.setPadding((int)padding, (int)padding, (int)padding, (int)padding);
            }
        });
    }
    /**
     * Both drawables must be TransitionDrawable resources, or the cast throws ClassCastException.
     * The fade runs for 500 ms, and reverse is used when collapsing.
     */
    private void changeBackground(LinearLayout mainLinearLayout, boolean reverse) {
        if (reverse) {
            mainLinearLayout.setBackgroundResource(R.drawable.client_bg_transition_reverse);
        } else {
            mainLinearLayout.setBackgroundResource(R.drawable.client_bg_transition);
        }
        TransitionDrawable frame = (TransitionDrawable) mainLinearLayout.getBackground();
        frame.startTransition(500);
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                ArrayList<NewProjectMemberPO> FilteredArrList = new ArrayList<NewProjectMemberPO>();

                String searchString = constraint.toString();
                // match against name, mobile or email

                for (NewProjectMemberPO npcp : originalMemberList) {
                    // No null check is made, so each member's name, mobile and email must be
                    // non-null or the filter throws. An empty search keeps every member, since
                    // indexOf of an empty string is 0.
                    String namePrev = npcp.getName();
                    String mobilePrev = npcp.getMobile();
                    String emailPrev = npcp.getEmail();
                    if (namePrev.toLowerCase().indexOf(searchString.toLowerCase()) > -1 ||
                            mobilePrev.toLowerCase().indexOf(searchString.toLowerCase())> -1 ||
                            emailPrev.toLowerCase().indexOf(searchString.toLowerCase())> -1) {
                        FilteredArrList.add(npcp);
                    }else{
                        continue;
                    }
                }
                // The shown list is rewritten in publishResults, on the UI thread.
                filterResults.values = FilteredArrList;
                filterResults.count = FilteredArrList.size();
                return filterResults;
            }
            @Override
            protected void publishResults(CharSequence constraint,FilterResults results) {
                // results.values is never null here, because performFiltering always sets a list.
                // memberList is cleared and refilled in place, so it must be a mutable list.
                memberList.clear();
                memberList.addAll((List<NewProjectMemberPO>) results.values);
                notifyDataSetChanged();
            }
        };
    }

}
