/*
 * Shows a swipeable pager of property news items that arrive as a JSON array in the launching
 * intent, starting at a requested page. A page counter label fades in while the user drags and
 * fades out once scrolling stops. The share button sends the item on screen, re-encoded as JSON,
 * to ShareActivity. setViews hands newsList and startPage to the pager, so it relies on
 * getParametersFromIntent having filled them first.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.PropertyNewsPagerAdapter;
import sg.eldaza.mobile.component.AutoChangeBackgroundButton;
import sg.eldaza.mobile.domain.PropertyNewsPO;

public class PropertyNewsPagerActivity extends BaseActivity {

	ViewPager mViewPager;
	PropertyNewsPagerAdapter pagerAdapter;

	ArrayList<PropertyNewsPO> newsList;
	int startPage;

	private TextView pageLabel;

	@Override
	int getRootLayout() {
		return R.layout.activity_property_news_pager;
	}

	@Override
	void getParametersFromIntent() {
		
		Intent intent = getIntent();
		
		// The extra is expected to hold a JSON array of PropertyNewsPO; Gson returns null for a
		// null string, so a missing extra leaves newsList null.
		String newsItemListString = intent.getStringExtra("newsItemList");
		// Without a "startPage" extra the pager opens on the first item.
		startPage = intent.getIntExtra("startPage", 0);
		
		// The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
		// builds PropertyNewsPO objects rather than generic maps.
		Type listType = new TypeToken<ArrayList<PropertyNewsPO>>() {}.getType();
		
		Gson gson = new Gson();
		
		newsList = gson.fromJson(newsItemListString, listType);
	}
	
	@Override
	void setViews() {
		
		AutoChangeBackgroundButton backButton = (AutoChangeBackgroundButton) findViewById(R.id.backButton);
		AutoChangeBackgroundButton imgBtnShare = (AutoChangeBackgroundButton) findViewById(R.id.imgBtnShare);
		
		pageLabel = ((TextView) findViewById(R.id.textView_pageLabel));
		
		// Fading from the label's current alpha avoids a jump, and setFillAfter keeps it hidden
		// after the one-second fade ends.
		Animation fadeOut = new AlphaAnimation(pageLabel.getAlpha(), 0.0f);
		fadeOut.setInterpolator(new AccelerateInterpolator());
		fadeOut.setDuration(1000);
		fadeOut.setFillAfter(true);
		pageLabel.startAnimation(fadeOut);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		imgBtnShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The pager index doubles as the list index because the adapter was built from the
				// same newsList.
				int currentPage = mViewPager.getCurrentItem();
				PropertyNewsPO item = newsList.get(currentPage);
				
				Gson gson = new Gson();
				String newsItemString = gson.toJson(item);
				Intent intent = new Intent(PropertyNewsPagerActivity.this, ShareActivity.class);
				intent.putExtra("newsSharing", newsItemString);
				startActivity(intent);
			}
		});

		mViewPager = (ViewPager) findViewById(R.id.pager);
		pagerAdapter = new PropertyNewsPagerAdapter(getSupportFragmentManager(), newsList);
		mViewPager.setAdapter(pagerAdapter);
		// The start page is set only after the adapter is attached, so the pager has items to move
		// to.
		mViewPager.setCurrentItem(startPage);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				
				pageLabel = ((TextView) findViewById(R.id.textView_pageLabel));
				Animation fadeOut = new AlphaAnimation(pageLabel.getAlpha(), 0.0f);
				fadeOut.setInterpolator(new AccelerateInterpolator());
				fadeOut.setDuration(1000);
				fadeOut.setFillAfter(true);
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
				// The label shows a 1-based position, e.g. position 0 of 5 items reads "1/5", and
				// it refreshes continuously while a scroll is in progress.
				pageLabel.setText((position + 1) + "/" + newsList.size());	
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				 
				// Dragging brings the label back to full opacity and going idle fades it out
				// again; the settling state changes nothing.
				if(state == ViewPager.SCROLL_STATE_IDLE)
				{
					Animation fadeOut = new AlphaAnimation(pageLabel.getAlpha(), 0.0f);
					fadeOut.setInterpolator(new AccelerateInterpolator());
					fadeOut.setDuration(1000);
					fadeOut.setFillAfter(true);
					pageLabel.startAnimation(fadeOut);
				}
				else if(state == ViewPager.SCROLL_STATE_DRAGGING)
				{
					Animation fadeIn = new AlphaAnimation(pageLabel.getAlpha(), 1.0f);
					fadeIn.setInterpolator(new AccelerateInterpolator());
					fadeIn.setDuration(1000);
					fadeIn.setFillAfter(true);
					pageLabel.startAnimation(fadeIn);	
				}
				
			}
		});
	}

	/**
	 * Scroll to the next page. Do nothing if we're at the end.
	 */
	public void scrollToNextPage() {
		int nextPage = mViewPager.getCurrentItem() + 1;
		scrollToPage(nextPage, true);
	}

	/**
	 * When smoothScroll is true the move is animated rather than an instant jump.
	 */
	public void scrollToPage(int pageNumber, boolean smoothScroll) {
		mViewPager.setCurrentItem(pageNumber, smoothScroll);
	}

	
}
