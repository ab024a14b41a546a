/*
 * A print-ad preview that inflates one of two layouts on demand. It then fills a photo, bolded ad
 * text, a listing-code line and an optional sale-tag image, hiding the photo and text views when
 * their input is empty. The constructor inflates nothing, so initialize() must run before any
 * setter, since they all use the views it binds. isInitialized() reports whether that has
 * happened.
 */
package sg.eldaza.mobile.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.image.ImageLoader;

public class CreatePrintClassifiedsPrintView extends LinearLayout{
	
	private ImageView imageViewPhoto;
	private TextView textViewAdText, textViewListingCode;
	private LinearLayout mainLinearLayout;
	public ImageView imageUnderXValue ;
	private Context myContext;
	
	
	public CreatePrintClassifiedsPrintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.myContext = context;
	}
	
	public boolean isInitialized(){
		// imageViewPhoto is bound only in initialize(), so null means the layout has not been
		// inflated yet.
		return imageViewPhoto != null;
	}
	
	public void initialize(boolean isFullSize){
		if(isFullSize == true){
			// Both layouts need every id looked up below, or the matching field stays null.
			View.inflate(getContext(), R.layout.create_print_classifieds_print_view, this);
		}
		else{
			View.inflate(getContext(), R.layout.create_print_classifieds_print_view_small, this);
		}
		imageViewPhoto = (ImageView) findViewById(R.id.imageView_photo);
		textViewAdText = (TextView) findViewById(R.id.textView_adText);
		textViewListingCode = (TextView) findViewById(R.id.textView_listingCode);
		mainLinearLayout = (LinearLayout) findViewById(R.id.mainLinearLayout);
		imageUnderXValue =(ImageView) findViewById(R.id.imageView_underXValue);
	}
	
	public void setBitmap(Bitmap bitmap){
		//the image is optional
		if(bitmap == null){
			imageViewPhoto.setVisibility(View.GONE);
		}else{
			imageViewPhoto.setVisibility(View.VISIBLE);
			imageViewPhoto.setImageBitmap(bitmap);
		}
	}
	
	public void setAdText(String adText){
		if(StringUtil.isNullOrEmpty(adText)){
			textViewAdText.setVisibility(View.GONE);
		}else{
			textViewAdText.setVisibility(View.VISIBLE);
			// Html.fromHtml renders the <b> tags that characterInLine adds around the first words.
			textViewAdText.setText(Html.fromHtml(characterInLine(adText,25)));
		}
		
	}
	
	public void setSaleTagImage(String imageUrl){
		imageUnderXValue.setVisibility(View.VISIBLE);
		// A new loader is created on each call, and its cache is cleared before the image is
		// requested for the tag view.
		ImageLoader imgLoader = new ImageLoader(myContext);
		imgLoader.clearCache();
		imgLoader.DisplayImage(imageUrl,imageUnderXValue);
		
	}
	
	/**
	 * Returns the words of text rejoined by single spaces, with the first three wrapped in <b>
	 * tags and a trailing space added. For example, "Big sunny flat near MRT" gives "<b>Big</b>
	 * <b>sunny</b> <b>flat</b> near MRT ". Leading whitespace yields an empty first word, so then
	 * only two real words are bolded.
	 */
	public String characterInLine(String text, int maxCharAllowed){
		String[] eachWords = text.split("\\s+");
		String result="";
		String lines="";
		String lineText="";
		int i=0;
		for(int counter =0; counter< eachWords.length; counter ++){
			String tmp = lineText + eachWords[counter];
			if(tmp.length() < 25){
				lineText += eachWords[counter] + " ";
			}else{
				lines+=lineText;
				lines += "\n"; //next line
				lineText = eachWords[counter] + " "; //start the next line with this word
			}
			
		}
		// the first three words are shown in bold
		while(i<eachWords.length){
			if(i<3){
				result+="<b>"+eachWords[i]+"</b> ";
			}else{
				result+=eachWords[i] + " ";
			}
			i++;
		}
		return result;
	}
	
	public void setListingCode(String listingCode){
		if(StringUtil.isNullOrEmpty(listingCode)){
			textViewListingCode.setVisibility(View.GONE);
		}else{
			textViewListingCode.setVisibility(View.VISIBLE);
		}

		textViewListingCode.setText("Visit SRX.com.sg code " + listingCode);
	}
	
	public ImageView getImageViewPhoto(){
		return imageViewPhoto;
	}
	
	public void hideImageView(){
		imageViewPhoto.setVisibility(View.GONE);
	}
	
	public void showImageView(){
		imageViewPhoto.setVisibility(View.VISIBLE);
	}
	
	public void setClassifiedBackgroundColor(Boolean isClassified){
		// isClassified is unboxed here, so a null argument throws.
		if(isClassified){
			mainLinearLayout.setBackgroundColor(getResources().getColor(R.color.lightBlueClassifiedBackground));
		}else{
			mainLinearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_print_classifieds_ads));
		}
	}
	
}
