/*
 * An autocomplete text field with a clear icon at its right edge. A tap that ends over the icon
 * empties the text, and setShowDD lets the suggestion list filter whatever the typed length.
 */
package sg.eldaza.mobile.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import sg.eldaza.mobile.activity.R;

public class ClearableAutoCompleteTextView extends AutoCompleteTextView{
	/**
	 * Field initializers run after the super constructor, so getResources() already works here,
	 * before each constructor calls setupClearableImage().
	 */
	private Drawable imageClearable = getResources().getDrawable(R.drawable.action_remove_dark);
	private boolean showDD = false;
	
	public ClearableAutoCompleteTextView(Context context) {
		super(context);
		setupClearableImage();
	}
	
	public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupClearableImage();
	}
	
	public ClearableAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		setupClearableImage();
	}

	@Override
	public boolean enoughToFilter(){
		// With showDD set, filtering is allowed even for empty text, so suggestions can appear
		// without typing.
		if(showDD) return true;
		else return super.enoughToFilter();
	}
	
	public void setShowDD(boolean showDD){
		this.showDD = showDD;
	}
	
	private void setupClearableImage(){
		// The icon goes in the right-hand slot, which is index 2 of getCompoundDrawables() as read
		// by the touch check.
		setCompoundDrawablesWithIntrinsicBounds(null, null, imageClearable, null);
		
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (getCompoundDrawables()[2] == null) {
					 return false;
				} if (event.getAction() != MotionEvent.ACTION_UP) {
					 return false;
				} if (event.getX() > getWidth() - getPaddingRight() - imageClearable.getIntrinsicWidth()) {
					setText("");
				}
				return false;
			}
		});		
	}
	
	public void setImageClearable(Drawable imageClearable){
		this.imageClearable = imageClearable;
		// Re-running setup swaps in the new icon and replaces the earlier touch listener, because
		// a view holds only one.
		setupClearableImage();
	}
}
