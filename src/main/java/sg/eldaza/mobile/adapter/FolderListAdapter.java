/*
 * Binds AgentFolders to folder list rows, showing each folder's client name and user code, a
 * status line chosen from its disabled flag and shared status, and either a delete button or a
 * badge count. The delete button passes the folder id to the context, which has to implement
 * FolderListInterface. setShowDelete switches rows between the delete layout and the status line.
 * Badges are drawn only when showNextArrow is set, and each row's count comes from the map at the
 * same index in listingIdMapBadgeNum.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import sg.eldaza.mobile.activity.FolderListInterface;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.domain.AgentFolders;

public class FolderListAdapter extends BaseAdapter {
	private List<AgentFolders> folderList;
	private Context context;
	private boolean showNextArrow = false;
	private boolean showDelete = false;
	/**
	 * Holds the holder for the row being bound; it is reassigned on every getView call and is only
	 * meaningful within that call.
	 */
	private ListItemView listItemView = null;
	/**
	 * One map per row, matched by list index; the three-argument constructor leaves it as an empty
	 * list, so the badge loop finds no entries.
	 */
	private List<Map<String, Integer>> listingIdMapBadgeNum = new ArrayList<Map<String, Integer>>();
	
	public FolderListAdapter(Context context, List<AgentFolders> folders, boolean showNextArrow){
		this.context = context;
		this.folderList = folders;
		this.showNextArrow = showNextArrow;
	}
	
	public FolderListAdapter(Context context, List<AgentFolders> folders, boolean showNextArrow, 
			List<Map<String, Integer>> listingIdMapBadgeNum){
		this.context = context;
		this.folderList = folders;
		this.showNextArrow = showNextArrow;
		this.listingIdMapBadgeNum = listingIdMapBadgeNum;
	}
	
	@Override
	public int getCount() {
		return folderList.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns null for every position; callers get folders from their own list.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null convertView gets a newly inflated row whose child views are cached in a
		// ListItemView tag; a recycled row reuses that tag.
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.folder_list_row, parent, false);
			listItemView = new ListItemView();
			listItemView.folderNameTV = (TextView)convertView.findViewById(R.id.TextViewFolderName);
			listItemView.badgeLayout = (RelativeLayout)convertView.findViewById(R.id.relativeLayout_Badge);
			listItemView.badgeTV = (TextView)convertView.findViewById(R.id.textViewBadge);
			listItemView.agentCodeTV = (TextView)convertView.findViewById(R.id.textview_AgentCodeNo);
			listItemView.statusTV = (TextView)convertView.findViewById(R.id.TextView_Status);
			listItemView.deleteLayout = (RelativeLayout)convertView.findViewById(R.id.relativeLayout_delete);
			listItemView.agentCodeLayout = (RelativeLayout)convertView.findViewById(R.id.relativeLayout_AgentCode);
			listItemView.deleteButton = (Button)convertView.findViewById(R.id.button_delete);
			
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView)convertView.getTag();
		}
		
		final AgentFolders valueMap = folderList.get(position);
		// toString is called on the client name and user code, so both getters must return
		// non-null values.
		listItemView.folderNameTV.setText(valueMap.getClientName().toString());
		listItemView.agentCodeTV.setText(valueMap.getUserCode().toString());
		// The listener is rebuilt on each bind so it deletes the folder now at this position; the
		// cast needs the context to implement FolderListInterface.
		listItemView.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				((FolderListInterface) context).deleteFolder(valueMap.getId().toString());
				
			}
		});
		
		//status
		if (valueMap.isDisabledInd()) {
			// A disabled folder takes precedence over the shared status and hides the agent code
			// row. Otherwise, "NOT SENT" shows Uninvited in red with the agent code row, "PENDING"
			// shows Waiting for Connect in blue, and any other value counts as Active in green.
			// getSharedStatus must be non-null whenever the folder is not disabled.
			listItemView.statusTV.setText("Client has selected another agent");
			listItemView.statusTV.setTextColor(context.getResources().getColor(R.color.gray));
			listItemView.agentCodeLayout.setVisibility(View.GONE);
		}else if (valueMap.getSharedStatus().equals("NOT SENT")) {
			listItemView.statusTV.setText("Uninvited");
			listItemView.statusTV.setTextColor(context.getResources().getColor(com.dropbox.chooser.android.R.color.red));
			listItemView.agentCodeLayout.setVisibility(View.VISIBLE);
		}else if(valueMap.getSharedStatus().equals("PENDING")) {
			listItemView.statusTV.setText("Waiting for Connect");
			listItemView.statusTV.setTextColor(context.getResources().getColor(sg.com.evnefen.xvaluewidget.R.color.blue));
			listItemView.agentCodeLayout.setVisibility(View.GONE);
		}else {
			listItemView.statusTV.setText("Active");
			listItemView.statusTV.setTextColor(context.getResources().getColor(com.dropbox.chooser.android.R.color.green));
			listItemView.agentCodeLayout.setVisibility(View.GONE);
		}
		
		// Delete mode swaps the status line for the delete layout and does not touch the badge
		// layout.
		if (showDelete){
			listItemView.deleteLayout.setVisibility(View.VISIBLE);
			listItemView.statusTV.setVisibility(View.GONE);
		}
		else {
			listItemView.deleteLayout.setVisibility(View.GONE);
			listItemView.statusTV.setVisibility(View.VISIBLE);
			
			if (showNextArrow){
				// Only the map at this row's index is used, and every entry in it rewrites the
				// badge, so with several entries the last one iterated decides. For example,
				// {"f1"=3} shows "3" and {"f1"=0} hides the badge. A row past the end of the list
				// leaves the badge as the recycled view had it.
				for (int i=0; i<listingIdMapBadgeNum.size(); i++) {
					Map<String, Integer> temp = listingIdMapBadgeNum.get(i);
					Iterator it = temp.entrySet().iterator();
					while (it.hasNext()) {
				        Map.Entry pairs = (Map.Entry)it.next();
				        String folderId = (String) pairs.getKey();
				        if (i == position){
			        	 if ((Integer) pairs.getValue() > 0) {
				        	 
				        	 listItemView.badgeLayout.setVisibility(View.VISIBLE);
				        	 listItemView.badgeTV.setText(((Integer) pairs.getValue()).toString());
			        	 }else {
			        		 listItemView.badgeLayout.setVisibility(View.GONE);
			        	 }
				        }
				    }
				}
			}else {
				// Without the next-arrow mode no badge is shown.
				listItemView.badgeLayout.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}

	public final class ListItemView{
		TextView folderNameTV;
		TextView badgeTV;
		TextView agentCodeTV;
		RelativeLayout agentCodeLayout;
		TextView statusTV;
		Button deleteButton;
		RelativeLayout deleteLayout;
		RelativeLayout badgeLayout;
	}
	
	public boolean isShowDelete() {
		return showDelete;
	}

	/**
	 * The flag is read in getView, so it takes effect on rows as they are next bound.
	 */
	public void setShowDelete(boolean showDelete) {
		this.showDelete = showDelete;
	}
}
