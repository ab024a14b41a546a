/*
 * Lists project notifications; each row shows the project name, with the agency in brackets when
 * one is set, plus the message and the date sent. temparraylist is a snapshot of every
 * notification taken at construction, and filter rebuilds the shown notifications list from it, so
 * the caller's list object shrinks and grows with the search. The message color follows the
 * notification's type code.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.domain.ProjectNotificationPO;

public class NotificationAdapter extends BaseAdapter {

    private Context context;
    private List<ProjectNotificationPO> notifications;
    /**
     * Copy of the full list; filter reads only from it, never from notifications, so rows removed
     * by one search come back on the next.
     */
    private ArrayList<ProjectNotificationPO> temparraylist = new ArrayList<ProjectNotificationPO>();

    public NotificationAdapter(Context context, List<ProjectNotificationPO> notifications) {
        super();
        this.context = context;
        this.notifications = notifications;
        temparraylist.addAll(notifications);
    }

    @Override
    public int getCount() {        return notifications.size();
    }

    @Override
    public Object getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // holder pattern
        ViewHolder holder = null;
        ProjectNotificationPO notificationPO = notifications.get(position);

        // Only a fresh view is inflated and given a holder; a recycled view brings its holder in
        // the tag.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.notification_row, viewGroup, false);
            holder = new ViewHolder();
            holder.projectName = (TextView) view.findViewById(R.id.Prjocetname_textView);
            holder.message = (TextView) view.findViewById(R.id.Message_textView);
            holder.dateSent = (TextView) view.findViewById(R.id.DateSent_textView);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        String strAgencyName = notificationPO.getAgencyName();
        holder.projectName.setText(notificationPO.getProjectName() + "(" + notificationPO.getAgencyName()+")");
        // A null or empty agency name gives just the project name; otherwise the text reads like
        // "Tower A(Agency B)", with no space before the bracket.
        if (strAgencyName == null || strAgencyName.equals("") || strAgencyName.equals(null)) {
            holder.projectName.setText(notificationPO.getProjectName());
        }else{
            holder.projectName.setText(notificationPO.getProjectName() + "(" + notificationPO.getAgencyName()+")");
        }

        holder.message.setText(notificationPO.getMessage());

        String state = notificationPO.getType();
        System.out.println("state"+state);
        // Type codes map to colors: null or empty gives black, R orange, S red and A green; any
        // other code leaves the color the reused view had before.
        if (state == null || state.equals("") || state.equals(null)) {
            holder.message.setTextColor(context.getResources().getColor(com.android.widget.R.color.black));

        }else {
            if (state.equals("R")) {
                holder.message.setTextColor(context.getResources().getColor(R.color.notiOrange));
            } else if (state.equals("S")){
                holder.message.setTextColor(context.getResources().getColor(com.dropbox.chooser.android.R.color.red));
            } else if (state.equals("A")){
                holder.message.setTextColor(context.getResources().getColor(R.color.notiGreen));
            }
        }

        holder.dateSent.setText(notificationPO.getDateSent());
        return view;
    }

    public void filter(String charText) {
        // Lowercases with the default locale, the same locale used for each field below, so
        // matching ignores case.
        charText = charText.toLowerCase(Locale.getDefault());
        notifications.clear();
        // Empty text restores every notification from the snapshot.
        if (charText.length() == 0) {
            notifications.addAll(temparraylist);
        }
        else
        {
            for (ProjectNotificationPO notification : temparraylist)
            {
                // A notification matches when the text appears in its project name, agency name,
                // message or date; only the agency name is checked for null first.
                if (notification.getProjectName().toLowerCase(Locale.getDefault()).contains(charText) ||
                        (notification.getAgencyName() != null && notification.getAgencyName().toLowerCase(Locale.getDefault()).contains(charText)) ||
                        notification.getMessage().toLowerCase(Locale.getDefault()).contains(charText) ||
                        notification.getDateSent().toLowerCase(Locale.getDefault()).contains(charText))
                {
                    notifications.add(notification);
                }
            }
        }
        // Redraws the list with the new contents of notifications.
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        private TextView projectName;
        private TextView agencyName;
        private TextView message;
        private TextView encryptedProjectId;
        private TextView dateSent;
    }

}
