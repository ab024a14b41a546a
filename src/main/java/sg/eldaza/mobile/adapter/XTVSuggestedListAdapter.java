/*
 * Shows suggested video rows with a thumbnail, title, post date and view count, reading each item
 * by position from the given list. Each row's child views are found once and kept in a ViewHolder
 * in the row's tag, so recycled rows are refilled directly.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.PropertyNewsPO;
import sg.eldaza.mobile.image.ImageLoader;

public class XTVSuggestedListAdapter extends BaseAdapter{
	
	private Context context;
	private ArrayList<PropertyNewsPO> xtvList;
	private ImageLoader imageLoader;
	
	public XTVSuggestedListAdapter(Context context,  ArrayList<PropertyNewsPO> xtvList) {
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

		final PropertyNewsPO xtvVideo = getItem(position);

		if(convertView == null) {

			viewHolder = new ViewHolder();

			// Passing parent with attachToRoot false gives the row the list's layout parameters
			// without adding it to the list.
			convertView = inflater.inflate(R.layout.xtv_suggested_list_row, parent, false);
			viewHolder.xtvYoutubeImg = (ImageView) convertView.findViewById(R.id.imageView1);
			viewHolder.xtvTitle = (TextView) convertView.findViewById(R.id.textView_title);
			viewHolder.xtvPostDate = (TextView) convertView.findViewById(R.id.textView_postDate);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.xtvTitle.setText(xtvVideo.getTitle());
		
		// The view count follows the date after a separator only when it is above zero; otherwise
		// only the date is shown.
		if (xtvVideo.getViews() > 0) {
			viewHolder.xtvPostDate.setText(xtvVideo.getDatePosted() + " "+ (char) 0x00B7 + " " + StringUtil.addCommasToNumber(String.valueOf(xtvVideo.getViews())) + " views");
		} else {
			viewHolder.xtvPostDate.setText(xtvVideo.getDatePosted());
		}

		try {
			// The item's getUrl value is placed in the path of the thumbnail URL. If it cannot
			// form a valid URI, the error is printed and no image is requested.
			URI uRI = new URI("http://img.youtube.com/vi/"+xtvVideo.getUrl()+"/mqdefault.jpg");
			imageLoader.DisplayImage(uRI.toString(), viewHolder.xtvYoutubeImg, true);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		return convertView;

	}

	/**
	 * Holds the three child views found when a row is first inflated.
	 */
	static class ViewHolder {
		ImageView xtvYoutubeImg;
		TextView xtvTitle;
		TextView xtvPostDate;
	}

}
