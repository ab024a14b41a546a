/*
 * Lists project announcements and narrows them by a search text. The constructor copies the given
 * list into a snapshot, temparraylist, while announcements stays the caller's own list object.
 * filter clears and refills that live list from the snapshot, which changes the caller's list in
 * place, and then notifies the view. getView fills four text views per row through a holder cached
 * in the row's tag.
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
import sg.eldaza.mobile.domain.ProjectAnnouncementPO;

public class AnnouncementAdapter extends BaseAdapter {

	/**
	 * The snapshot is taken once at construction. Entries added to announcements later are dropped
	 * the next time filter runs, because filter rebuilds only from this copy.
	 */
	private ArrayList<ProjectAnnouncementPO> temparraylist = new ArrayList<ProjectAnnouncementPO>();
	private Context context;
	private List<ProjectAnnouncementPO> announcements;

	public AnnouncementAdapter(Context context,
			List<ProjectAnnouncementPO> announcements) {
		this.context = context;
		this.announcements = announcements;
		this.temparraylist.addAll(announcements);
	}

	@Override
	public int getCount() {
		return announcements.size();
	}

	@Override
	public Object getItem(int position) {
		return announcements.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ProjectAnnouncementPO po = announcements.get(position);

		ViewHolder holder;

		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing the parent with false applies the parent's layout params without attaching
			// the row; the list attaches it.
			convertView = inflater.inflate(R.layout.announcement_row, parent,
					false);
			holder = new ViewHolder();

			holder.projectName = (TextView) convertView
					.findViewById(R.id.Prjocetname_textView);
			holder.message = (TextView) convertView
					.findViewById(R.id.Message_textView);
			holder.sender = (TextView) convertView
					.findViewById(R.id.Sender_textView);
			holder.dateSent = (TextView) convertView
					.findViewById(R.id.DateSent_textView);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}
		String agencyName = po.getAgencyName();

		// The agency appears in parentheses only when it is non-null and non-empty. For example,
		// project "Alpha" with agency "Beta" shows "Alpha(Beta)", and with an empty agency it
		// shows "Alpha".
		if (agencyName != null && !agencyName.equals("")) {
			holder.projectName.setText(po.getProjectName() + "("
					+ po.getAgencyName() + ")");
		} else {
			holder.projectName.setText(po.getProjectName());
		}
		holder.message.setText(po.getMessage());
		holder.sender.setText(po.getSender());
		holder.dateSent.setText(po.getDateSent());

		return convertView;
	}

	/**
	 * Case-insensitive substring match, in the default locale, over project, agency, message,
	 * sender and date. An empty text restores every entry. Matches keep the snapshot order.
	 * charText and every field searched except the agency must be non-null.
	 */
	public void filter(String charText) {
		System.out.println("announcement in filter" + announcements.toString());
		System.out.println("templist in filter" + temparraylist.toString());
		charText = charText.toLowerCase(Locale.getDefault());
		// The live list is emptied first; the snapshot is a separate ArrayList, so it keeps every
		// entry for the refill.
		announcements.clear();
		if (charText.length() == 0) {
			announcements.addAll(temparraylist);
			System.out.println("no char in search announcements"
					+ announcements);
		} else {
			for (ProjectAnnouncementPO a : temparraylist) {
				// Any single field containing the text is enough. For example, the text "lee"
				// keeps an announcement whose sender is "Ann Lee" even if no other field matches.
				if (a.getProjectName().toLowerCase(Locale.getDefault())
						.contains(charText)
						|| (a.getAgencyName() != null && a.getAgencyName()
								.toLowerCase(Locale.getDefault())
								.contains(charText))
						|| a.getMessage().toLowerCase(Locale.getDefault())
								.contains(charText)
						|| a.getSender().toLowerCase(Locale.getDefault())
								.contains(charText)
						|| a.getDateSent().toLowerCase(Locale.getDefault())
								.contains(charText)) {
					announcements.add(a);
					System.out.println("in looping" + announcements.toString());
				}
			}
		}
		System.out.println("sorted" + announcements.toString());
		// The view is notified once, after the live list has been fully rebuilt.
		notifyDataSetChanged();
	}

	/**
	 * The holder is created once per inflated row and stored as its tag, so findViewById runs only
	 * on new rows.
	 */
	private static class ViewHolder {
		private TextView projectName;
		private TextView message;
		private TextView sender;
		private TextView dateSent;
		private TextView encryptedProjectId;
		private TextView agencyName;
	}

}
