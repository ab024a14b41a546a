/*
 * Shows video items as rows with a thumbnail, title, post date, view count and a summary overlay.
 * Rows are recycled through a ViewHolder kept in the row's tag. The summary overlay is toggled by
 * fading its alpha. Whether it is shown is stored on the item through setIsShown, so getView can
 * restore the right alpha when a recycled row is bound to that item again.
 */
package sg.eldaza.mobile.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.ScaleImageView;
import sg.eldaza.mobile.domain.PropertyNewsPO;
import sg.eldaza.mobile.image.ImageLoader;

public class XTVListAdapter extends BaseAdapter{
	
	private Context context;
	private ArrayList<PropertyNewsPO> xtvList;
	private ImageLoader imageLoader;
	
	public XTVListAdapter(Context context,  ArrayList<PropertyNewsPO> xtvList) {
		this.context = context;
		this.xtvList = xtvList;
		this.imageLoader = new ImageLoader(context, "listing");
	}
	
	@Override
	public int getCount() {
		return xtvList.size();
	}

	@Override
	public PropertyNewsPO getItem(int position) {
		return xtvList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The item is fetched before the view is set up because the click listener and the alpha
		// restore both depend on it.
		final PropertyNewsPO xtvVideo = getItem(position);

		if(convertView == null) {

			viewHolder = new ViewHolder();

			// Passing parent with attachToRoot false lets the row use the layout parameters the
			// list gives it without adding it to the list.
			convertView = inflater.inflate(R.layout.xtv_list_row, parent, false);
			viewHolder.xtvYoutubeImg = (ScaleImageView) convertView.findViewById(R.id.imageView1);
			viewHolder.xtvTitle = (TextView) convertView.findViewById(R.id.textView_title);
			viewHolder.xtvPostDate = (TextView) convertView.findViewById(R.id.textView_postDate);
			viewHolder.xtvSummary = (TextView) convertView.findViewById(R.id.textView_summary);
			viewHolder.summaryLayout = (RelativeLayout) convertView.findViewById(R.id.rL_SummaryBackground);
			viewHolder.summaryButton = (TextView) convertView.findViewById(R.id.textView_summaryButton);
			
			// The holder is stored in the tag so recycled rows skip the findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.xtvTitle.setText(xtvVideo.getTitle());
		// HTML in the content is rendered and then turned into plain text, so tags are dropped and
		// no styling is kept.
		viewHolder.xtvSummary.setText(Html.fromHtml(xtvVideo.getContent()).toString());
		
		// The view count is added after a separator character only when it is positive; otherwise
		// only the date is shown.
		if (xtvVideo.getViews() > 0) {
			viewHolder.xtvPostDate.setText(xtvVideo.getDatePosted() + " "+ (char) 0x00B7 + " " + StringUtil.addCommasToNumber(String.valueOf(xtvVideo.getViews())) + " views");
		} else {
			viewHolder.xtvPostDate.setText(xtvVideo.getDatePosted());
		}

		final ViewHolder vh  = viewHolder;
		// A new listener is set on every bind, replacing the one left by the row's previous item,
		// and it captures this bind's position.
		vh.summaryButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final PropertyNewsPO xPropertyNewsPO = xtvList.get(position);
				System.out.println("****" + position);
				final View layout = vh.summaryLayout;
				// A null flag counts as hidden, so the first tap on any item fades the summary in.
				if(!Boolean.TRUE.equals(xPropertyNewsPO.getIsShown())){

					xPropertyNewsPO.setIsShown(true);

					layout.setAlpha(0.0f);
					layout.animate()
					.alpha(1.0f)
					.setDuration(300)
					.setListener(new AnimatorListenerAdapter() {

						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							// The end alpha is set again once the 300 ms fade finishes, so the
							// overlay ends fully opaque.
							layout.setAlpha(1.0f);
						}
					});

				}
				else if(xPropertyNewsPO.getIsShown()){
					xPropertyNewsPO.setIsShown(false);

		   	    	layout.setAlpha(1.0f);
		    	    layout.animate()
		    	  	    	.alpha(0.0f)
		    	  	    		.setDuration(300)
		    	  	    			.setListener(new AnimatorListenerAdapter() {
		    	  	    				public void onAnimationEnd(Animator animation) {
		    	  	    					super.onAnimationEnd(animation);
		    	  	    					// The overlay is left fully transparent once the
		    	  	    					// fade-out ends.
		    	  	    					layout.setAlpha(0.0f);
		    	  	    				}
		    	  	    			});

				}
			}
		});


		System.out.println(" xtvVideo " + xtvVideo);

		// The stored flag decides the alpha without animation, so a recycled row shows the state
		// of the item it now holds, not its previous one.
		if(xtvVideo.getIsShown() != null && xtvVideo.getIsShown()){
			vh.summaryLayout.setAlpha(1.0f);
		}
		else{
			vh.summaryLayout.setAlpha(0.0f);
		}

		try {
			// getUrl is placed in the path of the thumbnail URL. A value that cannot form a valid
			// URI is logged, and no image is requested for this bind.
			URI uRI = new URI("http://img.youtube.com/vi/"+xtvVideo.getUrl()+"/mqdefault.jpg");
			imageLoader.DisplayImage(uRI.toString(), viewHolder.xtvYoutubeImg, true);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		return convertView;

	}

	/**
	 * Caches the row's child views so recycled rows can be filled without repeating findViewById
	 * lookups.
	 */
	static class ViewHolder {
		ScaleImageView xtvYoutubeImg;
		TextView xtvTitle;
		TextView xtvPostDate;
		TextView xtvSummary;
		RelativeLayout summaryLayout;
		TextView summaryButton;

	}

}
