/*
 * Supplies 200×200 pixel thumbnails for a Gallery from a list of image path strings, creating or
 * reusing a bare ImageView per item. Each bind resolves the path, adding the base URL when it
 * starts with "/" and encoding spaces, and passes it with the view to the app's own ImageLoader,
 * which the constructor creates once per adapter.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.image.ImageLoader;

public class GalleryProjectImageAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> sImageURL;
	private ImageLoader imageLoader;  
	public  GalleryProjectImageAdapter(Context context,List<String> strImageURL)
	{
		mContext = context;
		sImageURL=strImageURL;
		imageLoader =  new ImageLoader(mContext,"projectlist");
	}
	@Override
	public int getCount() {
		return sImageURL.size();
	}

	@Override
	public Object getItem(int position) {
		// Item and id are both simply the position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,final ViewGroup parent) {

		ImageView imageView;
		if(convertView==null){
			imageView = new ImageView(mContext);
		}else{
			// A recycled view is always an ImageView, because getView only ever returns one.
			imageView = (ImageView)convertView;
		}
		if(sImageURL!=null){
			// relative paths are resolved against the server base URL
			if (sImageURL.get(position).substring(0, 1).equals("/")) {
				imageLoader.DisplayImage(PackageUtil.getBaseUrl(mContext)+ sImageURL.get(position).toString().replaceAll(" ", "%20"), imageView);
			} else {
				imageLoader.DisplayImage(sImageURL.get(position).toString().replaceAll(" ", "%20"), imageView);
			}
			// Gallery.LayoutParams, since the parent is a Gallery; FIT_XY stretches the image to
			// fill the 200×200 box without keeping its aspect ratio.
			imageView.setLayoutParams(new Gallery.LayoutParams(200, 200));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setPadding(5, 5, 5, 5);
		}
		
		return imageView;
	}

}
