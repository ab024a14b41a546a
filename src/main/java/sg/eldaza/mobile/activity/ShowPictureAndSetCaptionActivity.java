/*
 * Shows a picked or captured photo stretched to the screen, lets the user set a caption, and
 * uploads the photo to the co-broke listing service. The bitmap loaded in setPictureSize stays in
 * bitMapTranfer and is redrawn by the two orientation-specific scaling methods at start and on
 * configuration change. Upload hides the buttons, then a background thread shrinks, JPEG-encodes
 * and posts the bitmap with the listing id and caption. It hands back to the UI thread through
 * FinishPhotoUpload, which returns result 10 on success; Cancel returns result 5.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.infra.JSONHTTPPoster;

public class ShowPictureAndSetCaptionActivity extends BaseActivity implements View.OnClickListener {
	TextView textViewTitle;
	LinearLayout linearLayoutThreeButton;
	ProgressBar progressBar;
	TextView buttonUploading;
	Button buttonUpload;
	Button buttonCallSetCaption;
	Button buttonCancel;
	ImageView imageSwitcherPhoto;
	/**
	 * Source photo shared by the display scaling, the upload worker thread and the result bytes;
	 * the scaled copies are locals and never replace it.
	 */
	Bitmap bitMapTranfer;
	private int screenWidth;
	private int screenHeight;
	private WindowManager windowManager;
	private String propertyName;
	private String listingId;
    protected String uploadImageErrorMsg;
    Runnable SendingPhoto;
    /**
     * Lets the FinishPhotoUpload runnable set the result on this activity and finish it.
     */
    private final ShowPictureAndSetCaptionActivity activity = this;
    /**
     * Limit on the decoded pixel buffer as measured by sizeOf, 2,097,152 bytes, not on the size of
     * the uploaded JPEG.
     */
    private static int MAX_UPLOAD_SIZE = 2048 * 1024;
    RelativeLayout relativeLayoutShowPictureAndSetCaption;
    
	@Override
	void getParametersFromIntent() {
		Bundle b = getIntent().getExtras();
		propertyName = b.getString("projectName");
		listingId = b.getString("listingId");
	}

	@Override
	void setViews() {
		textViewTitle = (TextView) findViewById(R.id.TextViewPageTitle);
		linearLayoutThreeButton = (LinearLayout) findViewById(R.id.LinearLayoutThreeButton);
		progressBar = (ProgressBar) findViewById(R.id.ProgressBarUploading);
		buttonUploading = (TextView) findViewById(R.id.ButtonUploading);
		buttonUpload = (Button) findViewById(R.id.ButtonUpload);
		buttonCallSetCaption = (Button)findViewById(R.id.ButtonCallSetCaption);
		buttonCancel = (Button) findViewById(R.id.ButtonCancels);

		imageSwitcherPhoto = (ImageView) findViewById(R.id.ImageSwitcher01);
		buttonUpload.setOnClickListener(this);
		buttonCancel.setOnClickListener(this);
		buttonCallSetCaption.setOnClickListener(this);
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Read here to choose the initial orientation branch; each scaling method reads the
		// dimensions again before using them.
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		setPictureSize();
		
	}
	private void setPictureSize() {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		bitMapTranfer = null;
		// A Bitmap under the "data" extra is used directly; otherwise the photo comes from the
		// intent's data URI, resolved to a file path through the MediaStore DATA column.
		if ((bitMapTranfer = (Bitmap) extras.get("data")) == null) {
			Uri imageUri = intent.getData();
			String[] filePathColumn = {MediaStore.Images.Media.DATA};
			Cursor cursor = getContentResolver().query(imageUri,
					filePathColumn, null, null, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();
			BitmapFactory.Options options = new BitmapFactory.Options(); 
			// Decodes at half width and half height, a quarter of the pixels, so a 4000x3000 file
			// becomes 2000x1500.
			options.inSampleSize = 2;
			bitMapTranfer = BitmapFactory.decodeFile(picturePath,options);
		}
		// The longer display side picks the branch here, while onConfigurationChanged goes by the
		// configuration's orientation value.
		if (screenWidth > screenHeight) {
			setSizeAccordingWidthAndHeightWhenScreenIsLandscape();;
		} else {
			setSizeAccordingWidthAndHeightWhenScreenIsPortrait();
		}
	}
	
	private void setSizeAccordingWidthAndHeightWhenScreenIsPortrait() {

		// Re-read because this is also called from onConfigurationChanged, after the display may
		// have rotated.
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		
		float pictureWidth = bitMapTranfer.getWidth();
		float pictureHeight = bitMapTranfer.getHeight();
		
		Matrix matrix = null;
		Bitmap resizedBitmap = null;
		// A tall picture is stretched on each axis separately to exactly fill the screen, so its
		// aspect ratio is not kept: 960x1280 on a 1080x1920 screen scales by 1.125 and 1.5.
		if (pictureWidth < pictureHeight) {
			float ratioWidth = screenWidth / pictureWidth;
			float ratioHeight = screenHeight / pictureHeight;

			matrix = new Matrix();
			matrix.postScale(ratioWidth, ratioHeight);

			resizedBitmap = Bitmap.createBitmap(bitMapTranfer, 0, 0,
					bitMapTranfer.getWidth(), bitMapTranfer.getHeight(),
					matrix, false);

		} else {

			float ratioWidth = screenWidth / pictureWidth;

			// The width fills the screen; the cast makes the screen ratio a float division. On a
			// 1080x1920 screen a 1600x1200 picture gets ratioWidth 0.675 and ratioHeight 0.5625 x
			// 1.333 x 0.675 ≈ 0.506, giving about 1080x608.
			float ratioHeight = ((float) screenWidth / screenHeight * pictureWidth / pictureHeight)
					* ratioWidth;
			matrix = new Matrix();
			matrix.postScale(ratioWidth, ratioHeight);
			resizedBitmap = Bitmap.createBitmap(bitMapTranfer, 0, 0,
					bitMapTranfer.getWidth(), bitMapTranfer.getHeight(),
					matrix, false);
		}
		
		// The scaled copy is set as the view's background, not as its image content.
		imageSwitcherPhoto.setBackgroundDrawable(new BitmapDrawable(getResources(), resizedBitmap));
	}

    public void onClick(View v) {
    	if (v.getId() == R.id.ButtonCancels) {
    		// Result code 5, returned with the launching intent, marks a cancel.
    		setResult(5,getIntent());
    		finish();
    	}else if(v.getId() == R.id.ButtonCallSetCaption){
    		final EditText editText = new EditText(ShowPictureAndSetCaptionActivity.this);
			new AlertDialog.Builder(ShowPictureAndSetCaptionActivity.this).setTitle("Set Caption").setView(editText).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The caption lives only in the title text; the upload and the result read it
					// back from there, and an empty entry clears it.
					textViewTitle.setText(editText.getText().toString());
				}
			}).setNegativeButton("Cancel", null).show();
    	}else if(v.getId() == R.id.ButtonUpload){
    		// Only the string "false" starts the upload; any other value leaves the screen
    		// unchanged.
    		showActionBar("false");
		} 
    }
    public void showActionBar(String IsPermission){
		if (IsPermission.equals("false")) {
			linearLayoutThreeButton.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);
			progressBar.setProgress(20);
			uploadImage();
		} 
	}

    public void uploadImage() {
      
        SendingPhoto = new Runnable(){
            public void run(){
                startThreadToUploadImage();
            }
        };
        // The post runs off the UI thread because Android forbids network access on the main
        // thread; the outcome returns through runOnUiThread.
        Thread thread =  new Thread(null, SendingPhoto, "MagentToBackground");
        thread.start();
       
        progressBar.setProgress(40);
    }
    
    protected int sizeOf(Bitmap data) {
	    // Size of the pixel buffer as row bytes times height; a 2000x1500 ARGB_8888 bitmap has
	    // 8000-byte rows.
	    return data.getRowBytes() * data.getHeight();
	}
    public void startThreadToUploadImage() {
        
        String coBrokeUrl = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
        Intent intent = getIntent();
        
        Bitmap bitmap = bitMapTranfer;
        int size = sizeOf(bitmap);
        if(size > MAX_UPLOAD_SIZE) {
            // The scale applies to both axes, so it is the square root of the byte ratio. For
            // 12,000,000: scale ≈ 0.418, and 2000x1500 becomes about 836x627.
            Float scale = (float) Math.sqrt(Float.valueOf(""+MAX_UPLOAD_SIZE)/Float.valueOf(""+size));
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            bitmap = Bitmap.createBitmap(
                    bitmap,
                    0, 
                    0, 
                    bitmap.getWidth(), 
                    bitmap.getHeight(), 
                    matrix, 
                    false);
        }
        progressBar.setProgress(50);

        Bundle b = intent.getExtras();
        String listingId = b.getString("listingId");
        String caption = "";
        // The title's placeholder text means no caption was set, so an empty caption is sent.
        if(!textViewTitle.getText().toString().equals("Set Caption For Photo")){
        	caption = textViewTitle.getText().toString();
        }
        progressBar.setProgress(60);
        Map<String, String> formParams = new HashMap<String, String>();
        formParams.put("action", "uploadSRXPhoto");
        formParams.put("listingId", listingId);
        formParams.put("caption", caption);
        
        bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG at quality 50; if compress fails, an empty listingPhoto is sent rather than
        // aborting.
        boolean doBmpCompress = bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
        byte[] byteImage = new byte[0];
        
        if(doBmpCompress) {
        	byteImage = stream.toByteArray();
            // Base64.DEFAULT inserts line breaks into the encoded text.
            String encodedImage = Base64.encodeToString(byteImage, Base64.DEFAULT);
            
            progressBar.setProgress(70);
            formParams.put("listingPhoto", encodedImage);
        }else {
        	progressBar.setProgress(70);
        	formParams.put("listingPhoto","");
        }
        JSONObject message = null;
        try {
            message = JSONHTTPPoster.doPost(this, coBrokeUrl, formParams);
            progressBar.setProgress(80);
            uploadImageErrorMsg = "";
            try {
            	// A response without an "Error" key throws JSONException and leaves the message
            	// empty, which counts as success; a null response throws here and goes to the
            	// outer catch.
            	uploadImageErrorMsg = message.getString("Error");
            } catch (JSONException e) {}
            progressBar.setProgress(90);
        } catch (Exception e) {
            // The exception text becomes the error, so FinishPhotoUpload also shows it in the
            // alert.
            uploadImageErrorMsg = e.toString();
            runOnUiThread(new ExceptionHandler(this, e));
            Log.e("BACKGROUND_PROC", String.valueOf(e.getMessage()));
        } 
        
        // Runs after both success and failure; the error message decides which path it takes.
        runOnUiThread(FinishPhotoUpload);
    }
    public Runnable FinishPhotoUpload = new Runnable() {
        public void run() {
        	progressBar.setProgress(100);
            // A non-empty error message keeps the user on this screen. Otherwise result 10 is
            // returned.
            if(!StringUtil.isNullOrEmpty(uploadImageErrorMsg)){
                progressBar.setProgress(0);
                showAlertDialog(getString(R.string.app_name), uploadImageErrorMsg);   
            }else{
            	Intent intent = new Intent(ShowPictureAndSetCaptionActivity.this,ManagePhotoActivity.class);
        		Bundle b=new Bundle();
        		String caption = "";
            	// Same placeholder check as the upload, so the returned caption matches the posted
            	// one.
            	if(!textViewTitle.getText().toString().equals("Set Caption For Photo")){
            		caption = textViewTitle.getText().toString();
            	}
        		b.putString("listingId", listingId);
        		// These bytes come from the full source bitmap recompressed at quality 50, not
        		// from the possibly downscaled upload copy.
        		b.putByteArray("bytes", Bitmap2Bytes(bitMapTranfer));
                b.putString("caption", caption);
                progressBar.setProgress(0);
        		intent.putExtras(b);
        		activity.setResult(10, intent);
        		activity.finish();
            }
        }
    };
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the scaling for the new orientation; any other orientation value matches
		// neither branch and keeps the old image.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setSizeAccordingWidthAndHeightWhenScreenIsLandscape();
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setSizeAccordingWidthAndHeightWhenScreenIsPortrait();
		}
	}

	private void setSizeAccordingWidthAndHeightWhenScreenIsLandscape() {

		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		
		
		float pictureWidth = bitMapTranfer.getWidth();
		float pictureHeight = bitMapTranfer.getHeight();

		Matrix matrix = null;
		Bitmap resizedBitmap = null;
		// A tall picture fills the screen height; the cast makes the screen ratio a float
		// division. On a 1920x1080 screen a 1200x1600 picture gets ratioHeight 0.675 and
		// ratioWidth 0.5625 x 1.333 x 0.675 ≈ 0.506, giving about 608x1080.
		if (pictureWidth < pictureHeight) {
			
				float ratioHeight = screenHeight / pictureHeight;

				float ratioWidth = ((float) screenHeight / screenWidth * pictureHeight / pictureWidth)
						* ratioHeight;
				matrix = new Matrix();
				matrix.postScale(ratioWidth, ratioHeight);
				resizedBitmap = Bitmap.createBitmap(bitMapTranfer, 0, 0,
						bitMapTranfer.getWidth(), bitMapTranfer.getHeight(),
						matrix, false);
			

		} else {

			// A wide or square picture is stretched on each axis separately to fill the screen,
			// without keeping its aspect ratio.
			float ratioWidth = screenWidth / pictureWidth;

			matrix = new Matrix();
			float ratioHeight = screenHeight / pictureHeight;
			matrix.postScale(ratioWidth, ratioHeight);
			resizedBitmap = Bitmap.createBitmap(bitMapTranfer, 0, 0,
					bitMapTranfer.getWidth(), bitMapTranfer.getHeight(),
					matrix, false);
		}
		imageSwitcherPhoto.setBackgroundDrawable(new BitmapDrawable(getResources(), resizedBitmap));
	}
	private byte[] Bitmap2Bytes(Bitmap bm) { 
		ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		// Quality 50 JPEG, the same setting as the upload encoding.
		bm.compress(Bitmap.CompressFormat.JPEG , 50, baos); 
		return baos.toByteArray(); 
	}

	@Override
	int getRootLayout() {
		return R.layout.show_picture_and_set_caption_layout;
	}
}
