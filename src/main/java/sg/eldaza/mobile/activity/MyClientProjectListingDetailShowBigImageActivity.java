/*
 * Shows a swipeable full-screen gallery of the URLs in the "bImageURL" extra, opening at the index
 * in "currentPos". The adapter's image loader caches are cleared whenever the screen stops.
 */
package sg.eldaza.mobile.activity;

import android.util.Log;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

import sg.eldaza.mobile.adapter.ImagePagerAdapter;

public class MyClientProjectListingDetailShowBigImageActivity extends BaseActivity {
	private String currentPos;
	private List<String> bImageURL;
	
	private ViewPager pager;
	
	public ImagePagerAdapter pagerAdapter;

	@Override
	void getParametersFromIntent() {
		this.currentPos = getIntent().getStringExtra("currentPos");
		this.bImageURL = getIntent().getStringArrayListExtra("bImageURL");
	}

	@Override
	void setViews() {
		textViewTitleGlobal.setText("Gallery");
		
		pager = (ViewPager) findViewById(R.id.pager);
		pagerAdapter = new ImagePagerAdapter(this,
				 bImageURL, true);
		pager.setAdapter(pagerAdapter);
		// currentPos arrives as a string; a missing or non-numeric value throws
		// NumberFormatException.
		pager.setCurrentItem(Integer.parseInt(currentPos));
	}

	@Override
	public void onStop() {
		super.onStop();

		Log.v("onStop = ", "true");
		// Both the memory cache and the disk cache are cleared on every stop, so images load again
		// when the gallery is shown next.
		pagerAdapter.imageLoader.clearMemoryCache();
		pagerAdapter.imageLoader.clearDiscCache();
	}

	@Override
	int getRootLayout() {
		return R.layout.my_client_project_listings_detailsimage;
	}
}
