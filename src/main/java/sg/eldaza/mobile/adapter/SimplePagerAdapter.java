/*
 * Pages through a fixed list of prebuilt views in a ViewPager: instantiateItem adds the view at a
 * position and returns that same view as its key, isViewFromObject matches by identity, and
 * destroyItem removes it, so views are reused rather than recreated.
 */
package sg.eldaza.mobile.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class SimplePagerAdapter extends PagerAdapter {
	
	private final List<View> views;
	
	public SimplePagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager)container).removeView((View)object);
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		((ViewPager)container).addView(views.get(position));
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
