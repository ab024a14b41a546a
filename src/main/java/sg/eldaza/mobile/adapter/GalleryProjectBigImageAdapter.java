/*
 * Shows a list of image URL strings as full-size rows, each an image with a progress spinner,
 * loaded asynchronously through the library's shared ImageLoader. getView reuses a recycled row's
 * holder from its view tag, resolves the URL and gives the loader a listener that switches that
 * row's spinner and shows a toast for the failure type. The constructor initialises the loader, so
 * it is ready before the first getView call.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.PackageUtil;

public class GalleryProjectBigImageAdapter extends BaseAdapter {
	private Context mContext;
	private List<Bitmap> listBitmap;
	/**
	 * Image paths, one per row; getCount reads the size of this list directly.
	 */
	private List<String> bImageURL;
	/**
	 * Process-wide singleton from the image library, shared with any other code that calls
	 * getInstance.
	 */
	private ImageLoader imageLoader; 
	/**
	 * A single holder field reused across calls, not per row: the load listeners capture the
	 * holder of the row being bound, so each acts on its own cell.
	 */
	private ListItemView  listItemView = null;
	/**
	 * Inflater for the row layout, created from the constructor's context.
	 */
	private LayoutInflater listContainer;
	public  GalleryProjectBigImageAdapter(Context context,List<String> strImageURL)
	{
		mContext = context;
		bImageURL = strImageURL;
		listContainer = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance(); 
		// Default configuration built from the context; displayImage needs the loader to be
		// initialised first.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}
	@Override
	public int getCount() {
		return bImageURL.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// No recycled row: inflate a new one and store its image and spinner in a holder set as
		// the view's tag, so reuse skips findViewById.
		if(convertView==null){
			listItemView = new ListItemView();
			convertView = listContainer.inflate(
                    R.layout.my_client_bigimage_item, parent, false);
			listItemView.imageView=(ImageView) convertView.findViewById(R.id.image);
			listItemView.spinner=(ProgressBar) convertView.findViewById(R.id.loading);
			convertView.setTag(listItemView);
		}else{
			listItemView =(ListItemView) convertView.getTag();
		}
		// Final local copy, since the anonymous listeners can only capture effectively final
		// locals and the field changes on the next getView call.
		final ListItemView holder = listItemView;
		if(bImageURL!=null){
			// relative paths are resolved against the server base URL
			if (bImageURL.get(position).substring(0, 1).equals("/")) {
				// Example: "/img/a b.jpg" becomes the base URL followed by "/img/a%20b.jpg";
				// spaces are the only characters encoded.
				imageLoader.displayImage(PackageUtil.getBaseUrl(mContext)+bImageURL.get(position).toString().replaceAll(" ", "%20"),listItemView.imageView, Constants.options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// The spinner shows while the download or decode runs.
						holder.spinner.setVisibility(View.VISIBLE);
					}
	
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						String message = null;
						// Maps the library's failure type to a short message for the toast.
						switch (failReason.getType()) {
							case IO_ERROR:
								message = "Input/Output error";
							break;
							case DECODING_ERROR:
								message = "Image can't be decoded";
							break;
							case NETWORK_DENIED:
								message = "Downloads are denied";
							break;
							case OUT_OF_MEMORY:
								message = "Out Of Memory error";
							break;
							case UNKNOWN:
								message = "Unknown error";
							break;
						}
						Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	
						// The spinner is also hidden on failure, so it does not keep spinning over
						// the cell.
						holder.spinner.setVisibility(View.GONE);
					}
	
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						holder.spinner.setVisibility(View.GONE);
					}
				});
			} else {
				// Paths not starting with "/" are used as full URLs, with only spaces encoded.
				imageLoader.displayImage(bImageURL.get(position).toString().replaceAll(" ", "%20"),listItemView.imageView, Constants.options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						holder.spinner.setVisibility(View.VISIBLE);
					}
	
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						String message = null;
						switch (failReason.getType()) {
							case IO_ERROR:
								message = "Input/Output error";
							break;
							case DECODING_ERROR:
								message = "Image can't be decoded";
							break;
							case NETWORK_DENIED:
								message = "Downloads are denied";
							break;
							case OUT_OF_MEMORY:
								message = "Out Of Memory error";
							break;
							case UNKNOWN:
								message = "Unknown error";
							break;	
						}
						Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	
						holder.spinner.setVisibility(View.GONE);
					}
	
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						holder.spinner.setVisibility(View.GONE);
					}
				});
			}
			
			// Set on every bind, so recycled rows also get the 80-pixel side padding and black
			// background.
			listItemView.imageView.setPadding(80, 0, 80, 0);
			listItemView.imageView.setBackgroundColor(mContext.getResources().getColor(R.color.black));
		}
		return convertView;
	}
	
	/**
	 * Holds one row's child views; stored as the row's tag.
	 */
	public final class ListItemView{
		public ImageView imageView;
		public ProgressBar spinner;
	}
	
}
