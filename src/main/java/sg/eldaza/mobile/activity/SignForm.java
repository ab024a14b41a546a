/*
 * Captures a signature drawn on a SignatureCaptureView. Done returns RESULT_OK with the encoded
 * image under "encodedImageInString" and "isSigned" true, or RESULT_CANCELED when the view gives
 * nothing back; Clear wipes the drawing and keeps the screen open.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.view.SignatureCaptureView;

public class SignForm extends BaseActivity{
	
	SignatureCaptureView signatureView;
	
	@Override
	void setViews() {
		signatureView = (SignatureCaptureView) findViewById(R.id.SignatureCaptureView);
		Button doneButton = (Button) findViewById(R.id.buttonDone);
		Button clearButton = (Button) findViewById(R.id.buttonClear);
		
		doneButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String encodedImage = signatureView.saveSignature();
				// A null or empty string from saveSignature is treated as no signature.
				if (!StringUtil.isNullOrEmpty(encodedImage)) {
					Intent intent = new Intent();
					intent.putExtra("encodedImageInString", encodedImage);
					intent.putExtra("isSigned", true);
					setResult(RESULT_OK, intent);
					finish();
				}else {
					setResult(RESULT_CANCELED);
					finish();
				}
			}
		});
		
		clearButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				signatureView.clearSignature();
			}
			
		});
		
	}
	
	/**
	 * No extras are read; the screen needs no input from its caller.
	 */
	@Override
	void getParametersFromIntent() {
		
	}
	
	@Override
	int getRootLayout() {
		return R.layout.activity_sign_form;
	}
	
}
