/*
 * getView inflates the given layout only when no recycled cell is offered, sizes that new cell,
 * then picks the photo's URL and loads it into the cell's imageView_photo view, which the layout
 * must contain. Photos are stored and looked up by the ArrayAdapter itself.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.PhotoPO;
import sg.eldaza.mobile.image.ImageLoader;

/**
 * Square thumbnails for a photo grid, each cell columnWidth pixels wide and high. The thumbnail
 * URL is used when present, otherwise the photo URL.
 */
public class SSMPhotoGalleryAdapter extends ArrayAdapter<PhotoPO> {
	private int layoutResourceId;
	private int columnWidth;
	private ImageLoader imageLoader;

	public SSMPhotoGalleryAdapter(Context context, int layoutResourceId, List<PhotoPO> photos, int columnWidth) {
		super(context, layoutResourceId, photos);
		this.layoutResourceId = layoutResourceId;
		this.columnWidth = columnWidth;
		this.imageLoader = new ImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
			// The size is set only on newly inflated cells; recycled cells keep it, so every cell
			// uses the columnWidth given to the constructor.
			convertView.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnWidth));
		}
		PhotoPO photo = getItem(position);
		// A thumbnail URL that is null or empty falls back to the full photo URL; for example an
		// empty thumbnail loads getUrl().
		String url = StringUtil.isNullOrEmpty(photo.getThumbnailUrl()) ? photo.getUrl() : photo.getThumbnailUrl();
		imageLoader.DisplayImage(url, (ImageView) convertView.findViewById(R.id.imageView_photo));
		return convertView;
	}
}
