/*
 * Each page is a new ImageView created for its position and filled through the app's ImageLoader.
 * That view is returned as the page key, which is why isViewFromObject compares by identity and
 * destroyItem removes the same view.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import sg.eldaza.mobile.domain.PhotoPO;
import sg.eldaza.mobile.image.ImageLoader;

/**
 * One full-size page per photo, each image fitted inside its page.
 */
public class SSMPhotoBigViewPagerAdapter extends PagerAdapter {
	private Context context;
	private List<PhotoPO> photos;
	private ImageLoader imageLoader;

	public SSMPhotoBigViewPagerAdapter(Context context, List<PhotoPO> photos) {
		this.context = context;
		this.photos = photos;
		// Each adapter creates its own loader, which serves all pages of this pager.
		this.imageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages, so no page is ever requested.
		return photos == null ? 0 : photos.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageLoader.DisplayImage(photos.get(position).getUrl(), imageView);
		// The view is added to fill the page, so fitting scales the image to the whole page area.
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
