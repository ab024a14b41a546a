/*
 * A numeric field that rewrites its own text after every edit as a whole number with thousands
 * separators, optionally prefixed with "$". It keeps the cursor in step and rejects values above a
 * settable cap by restoring the last accepted text. The inner watcher shares previousText,
 * previousSelection, showCurrencySymbol and maxValue with the outer field.
 */
package sg.eldaza.mobile.component;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.text.DecimalFormat;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;

public class CurrencyEditText extends EditText {
	private static double MAX_VALUE_DEFAULT = 9.99999995904E11;
	private String previousText = "";
	private int previousSelection = 0;
	private boolean showCurrencySymbol = false;
	private double maxValue = MAX_VALUE_DEFAULT;
	private CurrencyTextWatcher currencyTextWatcher;
	
	public CurrencyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputType(InputType.TYPE_CLASS_NUMBER);
		currencyTextWatcher = new CurrencyTextWatcher(this.getContext(), this);
		addTextChangedListener(currencyTextWatcher);
	}
	
	public String getNumberString(){
		String text = this.getText().toString();
		
		// Text without any digit, such as "$" alone, returns "" rather than going to
		// extractNumberFromString.
		if(text.matches(".*[0-9].*")){
			return StringUtil.extractNumberFromString(this.getText().toString());
		}else{
			return "";
		}
	}
	
	public CurrencyEditText setShowCurrencySymbol(boolean showCurrencySymbol){
		this.showCurrencySymbol = showCurrencySymbol;
		return this;
	}
	
	public CurrencyEditText setMaxValue(double maxValue){
		// Out-of-range caps fall back to the default instead of failing, so 0 or -5 both give
		// MAX_VALUE_DEFAULT.
		if(maxValue <= 0 || maxValue > MAX_VALUE_DEFAULT){
			maxValue = MAX_VALUE_DEFAULT;
		}
		this.maxValue = maxValue;
		return this;
	}
	
	private class CurrencyTextWatcher implements TextWatcher{
		private Context context;
		private EditText editText;
		
		public CurrencyTextWatcher(Context context, EditText editText){
			this.context = context;
			this.editText = editText;
		}
		
        @Override
        public void afterTextChanged(Editable s) {
        	// The watcher detaches while it rewrites the text, because setText would otherwise
        	// call afterTextChanged again and recurse. It reattaches at the end.
        	editText.removeTextChangedListener(this);
        	
        	String text = s.toString();
        	if(text.matches(".*[0-9].*")){
        		//cursor position
        		int oldTextLength = text.length();
    			int cursorPosition = editText.getSelectionStart();
        		
	        	text = StringUtil.extractNumberFromString(text);
	        	double amount = Double.parseDouble(text);
	        	
	        	//filter maximum value
	        	if(amount <= maxValue){
	            	// The "######" pattern prints no fraction digits, so a fractional amount is
	            	// rounded to a whole number before commas are added.
	            	text = new DecimalFormat("######").format(amount);
	        		editText.setText((showCurrencySymbol ? "$" : "") + StringUtil.addCommasToNumber(text));
	        		
	        		//cursor position
	    			int newTextLength = editText.getText().length();
	    			// The cursor shifts by however much the rewrite changed the length. A cursor
	    			// at 4 in a 4-character text that becomes 5 characters moves to 5. Positions
	    			// outside the new text fall back to the end.
	    			int newCursorPosition = cursorPosition + (newTextLength - oldTextLength);
	    			if(newCursorPosition >= 0 && newCursorPosition <= newTextLength){
	    				editText.setSelection(newCursorPosition);
	    			}else{
	    				editText.setSelection(editText.getText().length());
	    			}
	        	}else{
	        		// previousText starts as "", so a first entry over the cap empties the field.
	        		editText.setText(previousText);
	        		editText.setSelection(previousSelection);
	        		UIUtil.showToast(getContext(), getContext().getString(R.string.exceedMaximumValue) + ": " + (showCurrencySymbol ? "$" : "") +  StringUtil.addCommasToNumber(new DecimalFormat("######").format(maxValue)));
	        	}
        	}else{
        		editText.setText("");
        	}
        	
        	// Recorded after every pass, so the next over-cap edit restores the last accepted text
        	// and cursor.
        	previousText = editText.getText().toString();
        	previousSelection = editText.getSelectionStart();
        	editText.addTextChangedListener(this);
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        	
        }
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        	
        }
    }
}
