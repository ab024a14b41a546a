/*
 * Shows a list of photos one at a time in a pager, and moves through them with left and right
 * arrow buttons. The photo list arrives as a JSON string in the "photos" extra, and an optional
 * string "position" picks the starting page. setViews wires the pager, the buttons and a
 * page-change listener around the shared currentPage field. Caption and "n of m" index text are
 * refreshed through the static setTextViews, which works only after setViews has looked up the
 * text views.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import sg.eldaza.mobile.adapter.SSMPhotoBigViewPagerAdapter;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.PhotoPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.image.NonSwipeableViewPager;

public class SSMPhotoBigActivity extends BaseActivity {
	private String name;
	private String position;
	private List<PhotoPO> photos;
	private Gallery galleryPhotos;
    
    private Context context = this; 
    private Activity activity = this;   
    private ImageLoader imageLoader;


    private TextView textViewName;
    private static TextView textViewDate;
    private static TextView textViewDescription;
    private int currentPage;

    private BaseAdapter adapter;
    private NonSwipeableViewPager viewPager;
    private SSMPhotoBigViewPagerAdapter pagerAdapter;
    
    private static TextView textViewIndex;

	/**
	 * The image loader is created here, in the constructor, rather than in a lifecycle callback.
	 */
	public SSMPhotoBigActivity()
	{
		super();
		imageLoader=new ImageLoader(this);
	}

	@Override
	void getParametersFromIntent() {
		this.position = getIntent().getStringExtra("position");
		this.name = getIntent().getStringExtra("name");
		// Gson needs the TypeToken to rebuild a List<PhotoPO> rather than a list of untyped maps;
		// the pager and both buttons index into this list.
		this.photos = new Gson().fromJson(getIntent().getStringExtra("photos"),new TypeToken<List<PhotoPO>>(){}.getType());
	};

	@Override
	void setViews() {
		textViewDescription = (TextView) findViewById(R.id.textView_ssmPhotoBigDescription);
		textViewDescription.setText(null);
		
		textViewIndex = (TextView) findViewById(R.id.textView_index);
		textViewIndex.setText(null);
		
		textViewName = (TextView) findViewById(R.id.textView_ssmPhotoBigName);
		textViewName.setText(null);
		
		textViewDate = (TextView) findViewById(R.id.textView_ssmPhotoBigDate);
		textViewDate.setText(null);
		
		Button buttonArrowRight = (Button) findViewById(R.id.button_ssmPhotoArrowRight);
		Button buttonArrowLeft = (Button) findViewById(R.id.button_ssmPhotoArrowLeft);
		
		viewPager = (NonSwipeableViewPager) findViewById(R.id.viewpager_ssmPhotoGallery);
		pagerAdapter = new SSMPhotoBigViewPagerAdapter(context, photos);
		viewPager.setAdapter(pagerAdapter);
		
		// A start page is applied only when "position" is non-empty; a non-numeric value makes
		// parseInt throw.
		if(!StringUtil.isNullOrEmpty(position))
		{
			viewPager.setCurrentItem(Integer.parseInt(position), true);
			// The listener below is attached after this jump, so the starting page's texts are set
			// here directly. With position "2" and 5 photos, the index reads "3 of 5".
			setTextViews(photos.get(Integer.parseInt(position)).getCaption(),	Integer.parseInt(position)+1+" of "+photos.size(), "");
		}
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Keeps currentPage in step with the pager, so the arrow buttons move relative to
				// the page actually shown.
				setTextViews(photos.get(position).getCaption(),	position+1+" of "+photos.size(), "");
	        	currentPage = position;
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		// Seeds currentPage to match the page chosen above, or the first page when no position was
		// given.
		currentPage = StringUtil.isNullOrEmpty(position) ? 0 : Integer.parseInt(position);
		buttonArrowRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With 5 photos, right moves while currentPage is 0 to 3; at 4 it shows the
				// end-of-gallery toast instead.
				if(currentPage<photos.size()-1){
		        	viewPager.setCurrentItem(currentPage+1, true);
					// The texts are built from currentPage, which onPageSelected updates when the
					// pager reports the new page.
					setTextViews(photos.get(currentPage).getCaption(), currentPage + 1 + " of "
							+ photos.size(), ((currentPage + 1) % 31 + 1) + "-" + "Dec" + "-"	+ "2014");
		       }
		       else{
		            Toast.makeText(context,R.string.endOfGallery, Toast.LENGTH_SHORT).show();
		        }
			}
		});
		
		buttonArrowLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Left moves only above page 0; on the first page it shows the start-of-gallery
				// toast.
				if(currentPage>0)
				{
					viewPager.setCurrentItem(currentPage-1, true);
					setTextViews(photos.get(currentPage).getCaption(),	currentPage+1+" of "+photos.size(), ((currentPage+1)%31+1)+"-"+"Dec"+"-"+"2014");
				}
				else
				{
		            Toast.makeText(context,R.string.startOfGallery, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * The fields are static so this static method can reach them. Only the description and index
	 * views are written.
	 */
	private static void setTextViews(String description, String index, String date)
	{
		textViewDescription.setText(description);
		textViewIndex.setText(index);
	}
	
	@Override
	int getRootLayout() {
		return R.layout.ssm_photo_big;
	}	
	
}
