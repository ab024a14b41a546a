/*
 * Binds conversation records to list rows, setting each row's timestamp text, unread styling, icon
 * and title by conversation kind, and an optional selection checkbox. getView reuses inflated rows
 * through ViewHolder tags, and a checkbox click updates three records together: the row object's
 * flag, selectedConversationsIds and the activity's selection. getFilter reloads rows from
 * SSMConversationDao on the filter's worker thread, marks rows whose ids are in
 * selectedConversationsIds as checked, and then swaps them into conversations on the UI thread.
 * AsyncDrawable and DownloadImageTask tie an ImageView to the download that owns it, so a finished
 * download paints only a view still waiting for it.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.SSMConversationsActivity;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.dao.SSMConversationDao;
import sg.eldaza.mobile.domain.SsmConversationPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.image.MemoryCache;
import sg.eldaza.mobile.image.RoundedImageView;

public class SSMConversationsAdapter extends BaseAdapter implements Filterable{
	
	private SSMConversationsActivity context;
	/**
	 * The constructor keeps the caller's list object itself, so the clear and addAll in
	 * publishResults change the list the caller passed in.
	 */
	private List<SsmConversationPO> conversations;
	/**
	 * A snapshot of the rows given to the constructor, taken before any filtering rewrites
	 * conversations.
	 */
	private List<SsmConversationPO> conversationsForCheckbox;
	private List<String> filteredConversationIds;
	/**
	 * Ids the user has checked; performFiltering uses them to mark the rows it reloads as checked,
	 * because filtering replaces the row objects with those returned by the DAO.
	 */
	private List<String> selectedConversationsIds= new ArrayList<String>();
	private boolean showCheckBox=false;
	private RoundedImageView imageRnd;
	private Bitmap bmp;	
	/**
	 * Taken from the activity's static getter, so this adapter and the activity share the same
	 * cache.
	 */
	private MemoryCache memoryCache=SSMConversationsActivity.getMemoryCache();
	private ImageLoader imageLoader;			
	/**
	 * Passed to both DAO queries in performFiltering to limit which conversations are loaded.
	 */
	private String source="";
		
	public SSMConversationsAdapter(final SSMConversationsActivity context,
			List<SsmConversationPO> ssmConversations,boolean showCheckBox,String source) {
		this.context = context;
		this.conversations = ssmConversations;
		this.showCheckBox=showCheckBox;
		this.conversationsForCheckbox=new ArrayList<SsmConversationPO>();
		this.conversationsForCheckbox.addAll(conversations);
		this.source=source;
		this.imageLoader=new ImageLoader(context);
	}

	public int getCount() {
		return conversations.size();
	}

	public Object getItem(int position) {
		return conversations.get(position);
	}

	public long getItemId(int position) {
		// The id is the position, so it changes whenever filtering reorders or drops rows.
		return position;
	}

	public View getView(int position, View rowView, ViewGroup parent) {
		final ViewHolder viewholder;
		// Inflates only when the list has no recycled row to offer; a recycled row already carries
		// its holder in its tag.
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.ssm_conversations_list_row, parent, false);
		
			viewholder = new ViewHolder();
			viewholder.textViewNamePhone = (TextView) rowView.findViewById(R.id.textview_namePhone);
			viewholder.textViewLastMessage = (TextView) rowView.findViewById(R.id.textview_lastMessage);
			viewholder.textViewDate = (TextView) rowView.findViewById(R.id.textview_date);
			viewholder.checkBoxMessage = (CheckBox) rowView.findViewById(R.id.checkbox_message);
			viewholder.ssmBadgeBlue = (TextView) rowView.findViewById(R.id.textView_ssmBadgeBlue);			
			viewholder.ssmIconStub = (ImageView) rowView.findViewById(R.id.imageView_ssmIconStub);
			viewholder.bgLayout = (LinearLayout) rowView.findViewById(R.id.bgLayout);
						
			rowView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) rowView.getTag();
		}
		
		final SsmConversationPO conversation = conversations.get(position);	
		viewholder.textViewNamePhone.setText(conversation.getOtherUserName());
		viewholder.textViewLastMessage.setText(conversation.getMessage());
		// Any failure while parsing or formatting the date hides the date view instead of breaking
		// the row.
		try {
			final Date dateSent = DateUtil.convert(conversation.getDateSent(), "yyyy-MM-dd HH:mm:ss");
			Calendar calendarSent = new GregorianCalendar();
			calendarSent.setTime(dateSent);
			String dateSentStr = "";		
			// Dates before today's midnight get a relative label chosen by the day gap: a gap of 1
			// gives the "yesterday" string, a gap of 3 gives a short weekday name from "EEE", and
			// a gap of 10 gives day/month/two-digit year.
			if (dateSent.before(DateUtil.getSysdateWithoutTime())) {				
				if (DateUtil.differenceInDays(calendarSent, Calendar.getInstance()) == 1) {
					dateSentStr = context.getResources().getString(R.string.yesterday);
				}
				else if (DateUtil.differenceInDays(calendarSent, Calendar.getInstance()) < 7) {
					dateSentStr = DateUtil.convert(dateSent, "EEE");
				}
				else {
					dateSentStr = DateUtil.convert(dateSent, "dd/MM/yy");
				}				
			}
			else {
				// A message sent today shows only the time, such as "3:07 PM".
				dateSentStr = DateUtil.convert(dateSent, "h:mm a");
			}
			viewholder.textViewDate.setText(dateSentStr);
		}
		catch (Exception e) {
			viewholder.textViewDate.setVisibility(View.GONE);
			e.printStackTrace();
		}
		// Boolean.valueOf on a String is true only for "true" in any letter case, so a null or any
		// other text shows the row as read.
		if (Boolean.valueOf(conversation.getUnreadInd())) {
			viewholder.ssmBadgeBlue.setVisibility(View.VISIBLE);
			viewholder.textViewLastMessage.setTypeface(null, Typeface.BOLD);
			viewholder.textViewDate.setTypeface(null, Typeface.BOLD);
		}
		else {
			viewholder.ssmBadgeBlue.setVisibility(View.GONE);
			viewholder.textViewLastMessage.setTypeface(null, Typeface.NORMAL);
			viewholder.textViewDate.setTypeface(null, Typeface.NORMAL);
		}
		
		//setting background,text for new message, srx, group chat and my circles
		viewholder.setMessageBackgroundTextColor(rowView, rowView.getResources().getColor(com.android.widget.R.color.transparent),
			rowView.getResources().getColor(com.android.widget.R.color.black),rowView.getResources().getColor(com.android.widget.R.color.black));
		
		
		// Replaced on every bind; DownloadImageTask crops with whichever instance was created
		// last.
		imageRnd = new RoundedImageView(rowView.getContext());
		
		// Runs before any new icon is assigned, so the recycled view does not keep loading the
		// previous row's image.
		imageLoader.cancelLoadImage(viewholder.ssmIconStub);		
						
		//setting bg color for srx
		if(Constants.SSM_CONVERSATION_NAME_SRX.equalsIgnoreCase(conversation.getOtherUserName().trim())){
			viewholder.setMessageBackgroundTextColor(rowView, rowView.getResources().getColor(R.color.ssm_bg_light_blue),
					rowView.getResources().getColor(R.color.ssm_blue_text),rowView.getResources().getColor(R.color.ssm_blue_text));
			viewholder.ssmIconStub.setImageResource(R.drawable.ic_srx);
			viewholder.textViewNamePhone.setText(conversation.getOtherUserName()+ " Announcements");			
				
		}else if(Constants.SSM_CONVERSATION_TYPE_GROUP_CHAT.equals(conversation.getType())){
			viewholder.ssmIconStub.setImageResource(R.drawable.ic_ssm_group);			
			// A group chat with a null or empty title falls back to the label "Group Chat".
			String groupChatName = StringUtil.isNullOrEmpty(conversation.getTitle()) ? "Group Chat" : conversation.getTitle();
			viewholder.textViewNamePhone.setText(groupChatName);						
		
		}else if (Constants.SSM_CONVERSATION_NAME_MY_CIRCLES.equalsIgnoreCase(conversation.getOtherUserName().trim())) {
			viewholder.ssmIconStub.setImageResource(R.drawable.ic_ssm_group);
			viewholder.textViewNamePhone.setText(conversation.getOtherUserName());			
		
		}else if(Constants.SSM_CONVERSATION_TYPE_ONE_TO_MANY.equals(conversation.getType())){
			viewholder.ssmIconStub.setImageResource(R.drawable.ic_blast);
			// A one-to-many conversation named X with number N is titled "X (N)".
			viewholder.textViewNamePhone.setText(conversation.getOtherUserName() + " ("
					+ conversation.getOtherUserNumber() + ")");			
						
		}else{
			// The stub stays visible until a cached or loaded photo replaces it.
			viewholder.ssmIconStub.setImageResource(R.drawable.agent_stub2);		
			final String baseURL = PackageUtil.getBaseUrl(context);
			String imageUrl = "";			
							
			// A stored photo path is appended to the base URL; without one, the photo endpoint is
			// queried by the other user's id.
			if (!StringUtil.isEmpty(conversation.getOtherUserPhoto())) {
				imageUrl = baseURL + conversation.getOtherUserPhoto();
			} else {
				StringBuilder query = new StringBuilder();
				query.append(baseURL).append("/mobile/iphone/photo.mobile3?type=A&userid=")
						.append(conversation.getOtherUser());
				imageUrl = query.toString();
				
			}
			
			// A cached bitmap is shown at once; otherwise the loader fetches the URL with its
			// spaces encoded as %20.
			Bitmap bitmap = memoryCache.get(imageUrl);
			if (bitmap == null) {			
				imageLoader.DisplayRoundImage(imageUrl.replaceAll(" ", "%20"), viewholder.ssmIconStub, context);
			} else {
				viewholder.ssmIconStub.setImageBitmap(bitmap);
			}		
		}	
		
		viewholder.checkBoxMessage.setVisibility(showCheckBox ? View.VISIBLE :View.GONE);
		// The check comes from the row object, not the view, so a recycled checkbox shows this
		// row's own state.
		viewholder.checkBoxMessage.setChecked(conversation.isCheckBoxState());		
		// The listener is replaced on each bind, so the captured conversation is always the row
		// now shown.
		viewholder.checkBoxMessage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (viewholder.checkBoxMessage.isChecked()) {
					conversation.setCheckBoxState(true);					
					selectedConversationsIds.add(conversation.getConversationId());
					context.addSelectedConversation(conversation);
				} else {
					conversation.setCheckBoxState(false);
					selectedConversationsIds.remove(conversation.getConversationId());
					context.removeSelectedConversation(conversation);					
				}
			}
		});
		return rowView;
	}
	
	/**
	 * Indexes match the current contents of conversations, so after filtering they refer to the
	 * filtered rows.
	 */
	public boolean[] getCheckBoxState(){
	
		boolean[] checkBoxState= new boolean[conversations.size()];
		for(int i=0;i<conversations.size();i++){
			checkBoxState[i]=conversations.get(i).isCheckBoxState();
		}
		
		return checkBoxState;
		
	}
	
	public boolean isShowCheckBox() {
		return showCheckBox;
	}

	public void setShowCheckBox(boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
	}
	
	/**
	 * Clears the item flags and selectedConversationsIds, so the next filter reload checks
	 * none of them again.
	 */
	public void clearAllCheckbox() {
		selectedConversationsIds.clear();
		// Clears only the flags of the rows now in conversations.
		for(int i=0;i<conversations.size();i++){
			conversations.get(i).setCheckBoxState(false);			
		}		
	}
	
	@Override
	public Filter getFilter() {
		// Rows are rebuilt in performFiltering on the filter's worker thread into a new list, and
		// publishResults copies them into the adapter's list on the UI thread and asks it to
		// redraw.
		return new Filter() {
			@Override
			protected void publishResults(CharSequence filterString, Filter.FilterResults results) {
				conversations.clear();
				// The cast holds because performFiltering always puts a List of conversations in
				// results.values.
				conversations.addAll((List<SsmConversationPO>) results.values);
				notifyDataSetChanged();
			}

			@Override
			protected Filter.FilterResults performFiltering(CharSequence filterString) {
				Filter.FilterResults results = new Filter.FilterResults();
				// Rows load into a new empty list, so a query with no matches leaves no rows.
				List<SsmConversationPO> conversations = new ArrayList<SsmConversationPO>();
				// A DAO is opened for each filter run and closed after both query branches.
				SSMConversationDao ssmConversationDao = new SSMConversationDao(context);
		    	ssmConversationDao.open();
				// An empty query reloads every conversation for source.
				if (StringUtil.isNullOrEmpty(filterString.toString())) {					
					conversations.addAll(ssmConversationDao.getAllSsmConversationsByTypeAndUserType(source));
					//for persistence of checkbox after filtering and searching starts
					for(SsmConversationPO ssmConversationPO :conversations){
						// Skips null entries; a row is marked checked only when its id was
						// selected before, and it is never unmarked here.
						if(ssmConversationPO!=null && selectedConversationsIds.contains(ssmConversationPO.getConversationId())){
							ssmConversationPO.setCheckBoxState(true);
						}
						
					}
					//for persistence of checkbox after filtering and searching ends

				} else {
					List<SsmConversationPO> filteredconversations = ssmConversationDao.getConversationsByKeyword(filterString.toString(),source);
					// A null result from the keyword query is treated as no matches.
					if(filteredconversations != null)
						conversations.addAll(filteredconversations);	
					//for persistence of checkbox after filtering and searching starts
					for(SsmConversationPO ssmConversationPO :conversations){
						if(ssmConversationPO!=null && selectedConversationsIds.contains(ssmConversationPO.getConversationId())){
							ssmConversationPO.setCheckBoxState(true);
						}
						
					}
					//for persistence of checkbox after filtering and searching ends
					
				}
				ssmConversationDao.close();
				results.values = conversations;
				results.count = conversations.size();
				
				return results;
			}
		};
	}
	
    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    private static class ViewHolder {
		private TextView textViewNamePhone;
		private TextView textViewLastMessage;
		private TextView textViewDate;
		private CheckBox checkBoxMessage;
		private TextView ssmBadgeBlue;
		private ImageView ssmIconStub;	
		private LinearLayout bgLayout;
		
		/**
		 * Sets the row background, the name colour and the last-message colour; the date colour is
		 * left unchanged.
		 */
		private void setMessageBackgroundTextColor(View v,int bgColor,int textColor,int messageColor){
			bgLayout.setBackgroundColor(bgColor);
			textViewNamePhone.setTextColor(textColor);
			textViewLastMessage.setTextColor(messageColor);			
		}
		
		
	} 
    
    /**
     * Holds its task weakly, so an image view showing this drawable does not keep a finished task
     * alive.
     */
    static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<DownloadImageTask> downloadImageTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap, DownloadImageTask downloadImageTask) {
			super(res, bitmap);
			downloadImageTaskReference = new WeakReference<DownloadImageTask>(downloadImageTask);
		}

		public DownloadImageTask getDownloadImageTask() {
			return downloadImageTaskReference.get();
		}
	}

	/**
	 * Returns null unless the view's current drawable is an AsyncDrawable.
	 */
	private static DownloadImageTask getDownloadImageTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				AsyncDrawable downloadedDrawable = (AsyncDrawable)drawable;
				return downloadedDrawable.getDownloadImageTask();
			}
		}
		return null;
	}
		
	/**
	 * Refers to its ImageView weakly, so a pending download does not keep a discarded row alive.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, HashMap<String, Bitmap>> {
		private final WeakReference<ImageView> imageViewReference;

		DownloadImageTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected HashMap<String, Bitmap> doInBackground(String... urls) {
			HashMap<String, Bitmap> data = new HashMap<String, Bitmap>();
			Bitmap bmp = ImageUtil.getBitmapFromURL(urls[0]);			
			data.put(urls[0], bmp);
			return data;
		}

		@Override
		protected void onPostExecute(HashMap<String, Bitmap> result) {
			// A cancelled task paints nothing.
			if (!this.isCancelled()) {
				for (Map.Entry<String, Bitmap> entry: result.entrySet()) {	
					if (entry.getValue() != null && imageViewReference != null) {
						ImageView imageView = imageViewReference.get();
					 	DownloadImageTask downloadImageTask = getDownloadImageTask(imageView);
						// Paints only if the view's drawable still points at this task; a recycled
						// view that has started another download ignores this result, and the
						// 80-pixel cropped bitmap is cached under the URL.
						if(this == downloadImageTask) {	
							bmp= imageRnd.getCroppedBitmap(entry.getValue(), 80);						
							imageView.setImageBitmap(bmp);
							memoryCache.put(entry.getKey(), bmp);	
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the most recently cropped bitmap, or null if no download has finished.
	 */
	public Bitmap getBmp() {
		return bmp;
	}
}
