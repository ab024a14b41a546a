package sg.eldaza.mobile.activity;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.adapter.ImagePagerAdapter;

/**
 * Full-size pager over the photos of a client notes chat, opened on the tapped photo.
 */
public class MyClientChatShowImageActivity extends BaseActivity {
	private List<String> photosUrl;
	private int currentPos;

	private ViewPager pager;

	public ImagePagerAdapter pagerAdapter;

	/**
	 * "photosUrl" holds every photo URL of the chat. "currentPos" is the tapped photo's index and
	 * is absent when the photo was not found in the list, in which case the first photo shows.
	 */
	@Override
	void getParametersFromIntent() {
		photosUrl = getIntent().getStringArrayListExtra("photosUrl");
		if (photosUrl == null) {
			photosUrl = new ArrayList<String>();
		}
		currentPos = getIntent().getIntExtra("currentPos", 0);
	}

	@Override
	void setViews() {
		textViewTitleGlobal.setText("Gallery");

		pager = (ViewPager) findViewById(R.id.pager);
		pagerAdapter = new ImagePagerAdapter(this, photosUrl, true);
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(currentPos);
	}

	@Override
	public void onStop() {
		super.onStop();
		// The adapter exists only when setViews ran, which it does not while login is pending.
		if (pagerAdapter != null) {
			pagerAdapter.imageLoader.clearMemoryCache();
			pagerAdapter.imageLoader.clearDiscCache();
		}
	}

	@Override
	int getRootLayout() {
		return R.layout.my_client_chat_show_image;
	}
}
