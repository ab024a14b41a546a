/*
 * Binds agent search results to rows showing a round photo, name, phone, agency, an optional CEA
 * registration line, a blacklist highlight and a checkbox whose visibility comes from the
 * constructor flag. Rows reuse their child views through ViewHolder tags. Each photo URL is built
 * from the agent's user id and looked up in a cache owned by this adapter, and on a miss
 * ImageLoader fetches it. AsyncDrawable and DownloadImageTask tie an ImageView to its pending
 * download, so a finished download paints only a view that still points at it.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sg.eldaza.mobile.activity.FindAgentBaseActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.image.MemoryCache;
import sg.eldaza.mobile.image.RoundedImageView;

public class SSMFindAgentAdapter extends BaseAdapter{
	private FindAgentBaseActivity context;
	private List<AgentPO> agents;	
	private Bitmap bmp;
	private RoundedImageView imageRnd;
	private ImageLoader imageLoader;
	/**
	 * Boxed, so a null value throws when getView unboxes it to pick the checkbox visibility.
	 */
	private Boolean showCheckbox;
	/**
	 * Created per adapter, so photos cached here are not shared with other adapters.
	 */
	private MemoryCache memoryCache = new MemoryCache();
		
	public SSMFindAgentAdapter(FindAgentBaseActivity context, List<AgentPO> agents, Boolean showCheckbox) {
		this.context = context;
		this.agents = agents;
		this.imageLoader = new ImageLoader(context,"agent");
		this.showCheckbox = showCheckbox;
	}
	
	public int getCount() {
		return agents.size();
	}

	public Object getItem(int position) {
		return agents.get(position);
	}

	public long getItemId(int position) {
		// Every row reports the same id.
		return 0;
	}

	public View getView(int position, View rowView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		// Inflates only when there is no recycled row; otherwise the holder is read back from the
		// row's tag.
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.search_result_by_agent_ssm_row , parent, false);
			
			viewHolder = new ViewHolder();
			viewHolder.textViewAgentName = (TextView) rowView.findViewById(R.id.textview_agentName);
			viewHolder.textViewAgentTel = (TextView) rowView.findViewById(R.id.textview_agentTel);
			viewHolder.textViewAgencyName = (TextView) rowView.findViewById(R.id.textview_agencyName);
			viewHolder.textViewAgentCea = (TextView) rowView.findViewById(R.id.textview_agentCea);
			viewHolder.imageViewAgentPhoto = (ImageView) rowView.findViewById(R.id.imageView_agentPhoto);
			viewHolder.linearlayoutAgentListing = (LinearLayout) rowView.findViewById(R.id.linearLayout_agentListing);
			viewHolder.checkboxAgent = (CheckBox) rowView.findViewById(R.id.checkbox_ssmAgent);
			
			rowView.setTag(viewHolder);
		}
		else { 
			viewHolder = (ViewHolder) rowView.getTag(); 
		}
		
		AgentPO agent = agents.get(position);
	
		// Always uses the photo endpoint by user id, whatever other photo data the agent record
		// holds.
		StringBuilder photoUrl = new StringBuilder();
		photoUrl.append(PackageUtil.getBaseUrl(context)).append("/mobile/iphone/photo.mobile3?type=A&userid=")
				.append(agent.getUserId());

		imageRnd = new RoundedImageView(rowView.getContext());
		// Sets the stub first, so a recycled row does not show the previous agent's photo while
		// this one loads.
		viewHolder.imageViewAgentPhoto.setImageResource(R.drawable.agent_stub2);		
		Bitmap bitmap = memoryCache.get(photoUrl.toString());		
		if (bitmap == null) {			
			// The earlier load on this recycled view is cancelled only when a new one must start;
			// a cache hit skips both calls.
			imageLoader.cancelLoadImage(viewHolder.imageViewAgentPhoto);
			imageLoader.DisplayRoundImage(photoUrl.toString().replaceAll(" ", "%20"), viewHolder.imageViewAgentPhoto, context);
		} else {
			viewHolder.imageViewAgentPhoto.setImageBitmap(bitmap);
		}
	
		viewHolder.textViewAgentName.setText(agent.getName());
		viewHolder.textViewAgentTel.setText(agent.getContactNumber());

		viewHolder.textViewAgencyName.setText(agent.getAgencyName());

		String formattedCeaRegNo = "";
		// A registration number X becomes "CEA X"; a null or empty number leaves the text empty.
		final String ceaRegNo = !StringUtil.isNullOrEmpty(agent.getCeaRegNo()) ? "CEA " + agent.getCeaRegNo() : "";
		if (!StringUtil.isNullOrEmpty(ceaRegNo)) {
			formattedCeaRegNo = ceaRegNo;
		}

		// Visibility is set in both branches, because a recycled row may have hidden the view for
		// an earlier agent.
		if (StringUtil.isNullOrEmpty(formattedCeaRegNo)) {
			viewHolder.textViewAgentCea.setVisibility(View.GONE);
		} else {
			viewHolder.textViewAgentCea.setVisibility(View.VISIBLE);
			viewHolder.textViewAgentCea.setText(formattedCeaRegNo);
		}

		// highlight the row if agent is blacklisted
		if (!StringUtil.isNullOrEmpty(agent.getBlacklisted()) && "YES".equalsIgnoreCase(agent.getBlacklisted())) {
			viewHolder.linearlayoutAgentListing.setBackgroundResource(R.drawable.blacklisted_bg);
		} else {
			viewHolder.linearlayoutAgentListing.setBackgroundDrawable(null);
			
		}
		// Only visibility is bound; the checkbox's checked state is not set from the agent.
		viewHolder.checkboxAgent.setVisibility(showCheckbox?View.VISIBLE:View.GONE);
		
		return rowView;
	}
	
	
	private static class ViewHolder {
		private TextView textViewAgentName;
		private TextView textViewAgentTel;
		private TextView textViewAgencyName;
		private TextView textViewAgentCea;
		private ImageView imageViewAgentPhoto;
		private LinearLayout linearlayoutAgentListing;
		private CheckBox checkboxAgent;		
	}
	
	
	public List<AgentPO> getAgents() {
		return agents;
	}

	/**
	 * Swaps in the new list without calling notifyDataSetChanged, so the caller must do that to
	 * redraw.
	 */
	public void setAgents(List<AgentPO> agents) {
		this.agents = agents;
	}
	
	
	/**
	 * Returns null unless the view's current drawable is an AsyncDrawable that still holds its
	 * task.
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
	
	static class AsyncDrawable extends BitmapDrawable {
		/**
		 * A weak reference, so the drawable does not keep its download task alive.
		 */
		private final WeakReference<DownloadImageTask> downloadImageTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap, DownloadImageTask downloadImageTask) {
			super(res, bitmap);
			downloadImageTaskReference = new WeakReference<DownloadImageTask>(downloadImageTask);
		}

		public DownloadImageTask getDownloadImageTask() {
			return downloadImageTaskReference.get();
		}
	}
	
	private class DownloadImageTask extends AsyncTask<String, Void, HashMap<String, Bitmap>> {
		/**
		 * Refers to its ImageView weakly, so a pending download does not keep a discarded row
		 * alive.
		 */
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
			for (Map.Entry<String, Bitmap> entry: result.entrySet()) {	
				if(entry.getValue()!=null && imageViewReference!= null){
					ImageView imageView = imageViewReference.get();
					 DownloadImageTask downloadImageTask = getDownloadImageTask(imageView);
					// Paints only if the view's drawable still points at this task, then caches
					// the 80-pixel cropped bitmap under the URL in this adapter's cache.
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
