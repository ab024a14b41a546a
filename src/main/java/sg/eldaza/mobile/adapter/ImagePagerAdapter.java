/*
 * Each page is inflated from a layout holding an ImageView and a ProgressBar. instantiateItem adds
 * that page to the container and returns it as the page key, so isViewFromObject and destroyItem
 * work on the same object. Loading runs asynchronously through the shared loader, and its listener
 * alone drives the spinner.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.PackageUtil;

/**
 * Pages one image per URL through the shared Universal Image Loader instance, with a spinner while
 * each image loads. Relative URLs (starting with "/") are resolved against the server base URL.
 * With fullScreen the whole image is fitted on a black page; otherwise it is cropped to fill it.
 */
public class ImagePagerAdapter extends PagerAdapter {
	private Context context;
	private List<String> imageUrls;
	private boolean fullScreen;
	public ImageLoader imageLoader;

	public ImagePagerAdapter(Context context, List<String> imageUrls, boolean fullScreen) {
		this.context = context;
		this.imageUrls = imageUrls;
		this.fullScreen = fullScreen;
		// The loader is a process-wide instance, so the configuration passed here applies to the
		// shared loader and not to this adapter alone.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages, so the pager never asks instantiateItem for a
		// position.
		return imageUrls == null ? 0 : imageUrls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison is enough because instantiateItem returns the page view itself as
		// the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The page is inflated without attaching it, so it is added to the container exactly once,
		// further down.
		View page = LayoutInflater.from(context).inflate(R.layout.my_client_bigimage_item, container, false);
		ImageView imageView = (ImageView) page.findViewById(R.id.image);
		final ProgressBar spinner = (ProgressBar) page.findViewById(R.id.loading);
		if (fullScreen) {
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setBackgroundColor(context.getResources().getColor(R.color.black));
		} else {
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		String url = imageUrls.get(position);
		// For example "/img/a.jpg" becomes the base URL followed by "/img/a.jpg"; URLs not
		// starting with "/" are used as given.
		if (url.startsWith("/")) {
			url = PackageUtil.getBaseUrl(context) + url;
		}
		// Only spaces are encoded, so "a b.jpg" is requested as "a%20b.jpg"; other characters pass
		// through unchanged.
		imageLoader.displayImage(url.replaceAll(" ", "%20"), imageView, Constants.options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				spinner.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// The spinner is hidden on failure as well as on success, so it does not stay
				// visible over a page that could not load.
				spinner.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				spinner.setVisibility(View.GONE);
			}
		});
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the page view that instantiateItem returned, so the cast holds.
		container.removeView((View) object);
	}
}
