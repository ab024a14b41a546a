/*
 * Offers two ways to obtain an SRX valuation report: choosing an existing listing through
 * XValuePlusActivity, or filing a new request through NewSrxValuationRequestActivity. Each child
 * is started for a result under its own request code. The screen reports RESULT_CANCELED by
 * default, and it switches to RESULT_OK and closes only when either child reports success.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SRXValuationRequestActivity extends BaseActivity{
	
	private final List<View> pages = new ArrayList<View>();
	/**
	 * The two request codes let onActivityResult tell which child returned; both outcomes are
	 * handled the same way.
	 */
	static final int REQUEST_CODE_CHOOSE_EXISTING=11;
	static final int REQUEST_CODE_CREATE_NEW=12;
	
	private ViewGroup viewGroup_chooseExisting,viewGroup_createNewOne;
	private ImageView imageViewBack;
	private TextView textViewTitle;
	@Override
	void getParametersFromIntent() {
		// Sets the cancelled result up front, so leaving by back or the back icon reports a cancel
		// to the caller.
		setResult(Activity.RESULT_CANCELED);
	}

	@Override
	void setViews() {
		imageViewBack=(ImageView)findViewById(R.id.imageView_back);
		imageViewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				onBackPressed();
			}
		});
		
		textViewTitle=(TextView)findViewById(R.id.textView_title);
		textViewTitle.setText("SRX Valuation Report");
		
		viewGroup_chooseExisting=(ViewGroup)findViewById(R.id.relativeLayout_existingLayout);
		viewGroup_createNewOne=(ViewGroup)findViewById(R.id.relativeLayoutNewRequest);
		viewGroup_chooseExisting.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent=new Intent(SRXValuationRequestActivity.this, XValuePlusActivity.class);
				// Each child gets its own extra key and value, so a screen it shares with other
				// flows can tell which one opened it.
				intent.putExtra("FROM_TYPE", XValuePlusActivity.FROM_TYPE_REQUEST_SRX_VALUATION);
				startActivityForResult(intent, REQUEST_CODE_CHOOSE_EXISTING);
			}
		});
		
		viewGroup_createNewOne.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent=new Intent(SRXValuationRequestActivity.this,NewSrxValuationRequestActivity.class);
				intent.putExtra("FROM TYPE", "VALUATION_REQUEST");
				startActivityForResult(intent, REQUEST_CODE_CREATE_NEW);
			}
		});
	}

	@Override
	int getRootLayout() {
		return R.layout.activity_srxvaluation_request;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-OK result leaves this screen open, so the user can try the other option.
		if(requestCode==REQUEST_CODE_CHOOSE_EXISTING)
		{
			if(resultCode==Activity.RESULT_OK)
			{
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
		else if(requestCode==REQUEST_CODE_CREATE_NEW)
		{
			if(resultCode==Activity.RESULT_OK)
			{
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
		// The superclass is called for every request code, after success has been handled.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
