package sg.eldaza.mobile.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.fragment.NPMBaseFragment;

/**
 * Full-screen gallery over a fragment's screen: swipeable photos, a description line at the bottom
 * and a close button. It shows the bitmaps in the static photos field as they are when showGallery
 * is called. Closing hides it and returns the fragment to its main screen (inMainScreen) or to the
 * screen the gallery was opened from.
 */
public class PhotoGalleryRelativeLayout extends RelativeLayout {
	public static Bitmap[] photos;

	private NPMBaseFragment fragment;
	private boolean inMainScreen = false;
	private ViewPager pager;
	private TextView descriptionTV;

	public PhotoGalleryRelativeLayout(Context context) {
		this(context, null);
	}

	public PhotoGalleryRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		descriptionTV = new TextView(context);
		descriptionTV.setTextColor(Color.WHITE);
		LayoutParams descriptionParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		descriptionParams.addRule(ALIGN_PARENT_BOTTOM);
		addView(descriptionTV, descriptionParams);

		TextView closeTV = new TextView(context);
		closeTV.setTextColor(Color.WHITE);
		closeTV.setText(R.string.close);
		LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		closeParams.addRule(ALIGN_PARENT_TOP);
		closeParams.addRule(ALIGN_PARENT_RIGHT);
		addView(closeTV, closeParams);
		closeTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View view) {
				show(false);
				fragment.showMainScreen(inMainScreen);
			}
		});
	}

	public void setFragment(NPMBaseFragment fragment) {
		this.fragment = fragment;
	}

	public void setInMainScreen(boolean inMainScreen) {
		this.inMainScreen = inMainScreen;
	}

	public void setDescription(String description) {
		descriptionTV.setText(description);
	}

	public void show(boolean show) {
		setVisibility(show ? VISIBLE : GONE);
	}

	/**
	 * Loads the current photos, starting at the first.
	 */
	public void showGallery() {
		final Bitmap[] shown = photos == null ? new Bitmap[0] : photos;
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return shown.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(getContext());
				imageView.setImageBitmap(shown[position]);
				container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}
}
