/*
 * Lists a project's team members with a one-based serial number, an on-duty tag, a role line, the
 * mobile number, and call and SMS buttons. getGroupLeader builds the role line: for role c it
 * gives the group leader's description and name, and for other roles the member's role
 * description. Each call or SMS tap also records the contact by running a LeadGenerationTask with
 * the project id, the from and to user ids, the row position and a medium code, 3 for a call and 1
 * for SMS.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.SimpleRowsDialog;
import sg.eldaza.mobile.domain.NewProjectMemberPO;
import sg.eldaza.mobile.tasks.LeadGenerationTask;

public class NPMProjectTeamAdapter extends BaseAdapter {
    private Context context;
    private List<NewProjectMemberPO> memberInfoList;
    private String spValue = null;
    /**
     * Encrypted id of the project whose team is shown; it is only sent along with each lead
     * record.
     */
    private String encryptedProjectId;

    public NPMProjectTeamAdapter(Context context, List<NewProjectMemberPO> memberInfoList,String encryptedProjectId) {
        super();
        this.context = context;
        this.memberInfoList = memberInfoList;
        this.encryptedProjectId = encryptedProjectId;
    }

    @Override
    public int getCount() {
        return memberInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return memberInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.npm_project_team_row, parent, false);
        }

        final NewProjectMemberPO memberInfo = memberInfoList.get(position);


        TextView onDutyView = (TextView) convertView.findViewById(R.id.ondutytag);
        System.out.println("On duty or not " + memberInfo.getOnDutyToday());
        // getOnDutyToday() sets the tag's visibility both ways, so a recycled row never keeps an
        // earlier member's tag.
        if (memberInfo.getOnDutyToday()) {
            onDutyView.setVisibility(View.VISIBLE);
        } else {
            onDutyView.setVisibility(View.GONE);
        }

       Log.e("serial",String.valueOf(position));
        //Set serial number
        TextView serialNumber = (TextView) convertView.findViewById(R.id.npm_projT_Num);
        // Serial numbers are one-based while the lead task gets the zero-based position, e.g. the
        // first row shows 1 and records position 0.
        serialNumber.setText(String.valueOf(position+1));

        TextView teamName = (TextView) convertView.findViewById(R.id.textView_teamName);
        teamName.setText(memberInfo.getName());

        TextView teamPosition = (TextView) convertView.findViewById(R.id.textView_teamPosition);
        // getGroupLeader is called twice per bind, and an empty result hides the line rather than
        // leaving a blank one.
        if(getGroupLeader(memberInfo).equals("")){
            teamPosition.setVisibility(View.GONE);
        }else{
            teamPosition.setVisibility(View.VISIBLE);
            teamPosition.setText(getGroupLeader(memberInfo));
        }

        TextView teamPhone = (TextView) convertView.findViewById(R.id.npm_projT_phone);
        teamPhone.setText(memberInfo.getMobile());
        final String number = memberInfo.getMobile();

        final ImageView phoneView = (ImageView) convertView.findViewById(R.id.projTeam_phone);
        final ImageView smsView = (ImageView) convertView.findViewById(R.id.projTeam_sms);
        // getMobile() must be non-null, or isEmpty throws. With no number the icons become
        // INVISIBLE rather than GONE, so they still take up their space.
        if (!number.isEmpty()) {
            phoneView.setVisibility(View.VISIBLE);
            smsView.setVisibility(View.VISIBLE);
            smsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a SimpleRowsDialog built on an SmsChoiceAdapter for this member's
                    // mobile, then records the lead with medium 1.
                    new SimpleRowsDialog(context,null, new SmsChoiceAdapter(context, memberInfo.getMobile())).show();
                    new LeadGenerationTask(context)
                            .setFromUserId(UserDao.getUserId(context))
                            .setFeature("3")
                            .setMarketingCircleNewProjectId(encryptedProjectId)
                            .setMedium("1")
                            .setPosition(String.valueOf(position))
                            .setToUserId(memberInfo.getEncryptedUserId())
                            .run();
                }

            });
            phoneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_CALL places the call straight away without the dialer asking first,
                    // and it needs the CALL_PHONE permission. The lead is recorded with medium 3
                    // after the call activity is started.
                    Intent phoneIntent = new Intent(Intent.ACTION_CALL);
                    phoneIntent.setData(Uri.parse("tel:" + number));
                    context.startActivity(phoneIntent);
                    new LeadGenerationTask(context)
                            .setFromUserId(UserDao.getUserId(context))
                            .setFeature("3")
                            .setMarketingCircleNewProjectId(encryptedProjectId)
                            .setMedium("3")
                            .setPosition(String.valueOf(position))
                            .setToUserId(memberInfo.getEncryptedUserId())
                            .run();
                }

            });
        } else {
            phoneView.setVisibility(View.INVISIBLE);
            smsView.setVisibility(View.INVISIBLE);
        }


        return convertView;
    }

    /**
     * Role c is matched case-insensitively, e.g. leader description D and name N give D : N. A
     * role-c member with an empty leader name gets an empty string, which hides the line.
     * getRole() and getGroupLeaderName() must be non-null.
     */
    private String getGroupLeader(NewProjectMemberPO po){
        String desc = "";
        if(po.getRole().equalsIgnoreCase("c")){
            if(!po.getGroupLeaderName().isEmpty() && !po.getGroupLeaderName().equals("")){
                desc = po.getGroupLeaderDesc()+" : "+ po.getGroupLeaderName();
            }
        }else{
            // Any role other than c shows its role description as it is.
            desc =  po.getRoleDesc();
        }
        return desc;
    }
}
