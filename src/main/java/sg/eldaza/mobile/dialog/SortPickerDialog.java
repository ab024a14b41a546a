/*
 * Turns a caller-chosen array of sort-option keys into a single-choice alert dialog. The
 * constructor maps each key to a string-resource label in the same position, checks the row that
 * matches the current selection, and reports a tap to the caller's Actions with the row index and
 * its key. The dialog is built once, and show() and dismiss() act on it only when its visibility
 * calls for it. Tapping a row does not close it, so the caller decides when to dismiss.
 */
package sg.eldaza.mobile.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.Arrays;

import sg.eldaza.mobile.activity.R;

public class SortPickerDialog {
	
	/**
	 * Option keys are matched against the options array with equals, so a key must be passed
	 * exactly as declared here for its label to appear.
	 */
	public static final String	OPTION_PRICE_LOW_TO_HIGH		= "priceLowToHigh";
	public static final String	OPTION_PRICE_HIGH_TO_LOW		= "priceHighToLow";
	public static final String	OPTION_NAME_A_TO_Z				= "nameAToZ";
	public static final String	OPTION_NAME_Z_TO_A				= "nameZToA";
    public static final String OPTION_DATE_OLD_TO_NEW = "dateOldToNew";
    public static final String OPTION_DATE_NEW_TO_OLD = "dateNewToOld";
	public static final String	OPTION_DATE_EXPIRED_OLD_TO_NEW	= "expireDateAsc";
	public static final String	OPTION_DATE_EXPIRED_NEW_TO_OLD	= "expireDateDesc";
	public static final String	OPTION_LISTING_QUALITY_DESC		= "listingQualityDesc";
	public static final String	OPTION_LISTING_QUALITY_ASC		= "listingQualityAsc";
	public static final String	OPTION_LISTING_PSF_ASC			= "psfAsc";
	public static final String	OPTION_LISTING_PSF_DESC			= "psfDesc";
	
	/**
	 * Property-tracker keys are numeric strings compared as whole text, so "1" and "10" never
	 * match each other; within a high/low pair the values do not follow declaration order, e.g.
	 * percentage high-to-low is "1" and low-to-high is "2".
	 */
	public static final String	OPTION_PROPERTY_TRACKER_CAPITAL_GAIN_PERCENTAGE_LOW_TO_HIGH	= "2";
	public static final String	OPTION_PROPERTY_TRACKER_CAPITAL_GAIN_PERCENTAGE_HIGH_TO_LOW	= "1";
	public static final String	OPTION_PROPERTY_TRACKER_CAPITAL_GAIN_QUANTUM_LOW_TO_HIGH	= "4";
	public static final String	OPTION_PROPERTY_TRACKER_CAPITAL_GAIN_QUANTUM_HIGH_TO_LOW	= "3";
	public static final String	OPTION_PROPERTY_TRACKER_DISTANCE_NEAR_TO_FAR				= "6";	
	public static final String	OPTION_PROPERTY_TRACKER_DISTANCE_FAR_TO_NEAR				= "5";
    public static final String OPTION_PROPERTY_TRACKER_RENTAL_YIELD_HIGH_TO_LOW = "7";
    public static final String OPTION_PROPERTY_TRACKER_RENTAL_YIELD_LOW_TO_HIGH = "8";
	public static final String	OPTION_PROPERTY_TRACKER_LAST_SOLD_DATE_HIGH_TO_LOW			= "10";
	public static final String	OPTION_PROPERTY_TRACKER_LAST_VIEW_HIGH_TO_LOW				= "9";
    public static final String OPTION_PROPERTY_TRACKER_TOTAL_VIEWS_HIGH_TO_LOW = "11";
    public static final String OPTION_PROPERTY_TRACKER_SIGNUP_DATE = "12";
	
	/**
	 * Created in the constructor and reused by show() and dismiss(), so one instance can be shown
	 * again after it closes.
	 */
	private Dialog					dialog;
	
	public static interface Actions {
		/**
		 * sortOptionIndex is the position in the options array given to the constructor, and
		 * sortOption is the key at that position.
		 */
		void onSortOptionSelected(int sortOptionIndex, String sortOption);
	}
	
	public SortPickerDialog(Context context, final String[] options, String selectedOption, final Actions listener) {
		
	    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
		
		builder.setTitle(R.string.sortPicker_title);
		
		// items parallels options index for index, so a tapped row maps back to its key; a key
		// matching none of the branches below leaves its slot null.
		String[] items = new String[options.length];
		for (int i=0;i<options.length;i++) {
			// set the item based on the option
			String option = options[i];
			if (option.equals(OPTION_PRICE_LOW_TO_HIGH)) {
				items[i] = context.getString(R.string.sortPicker_priceLowToHigh);
			} else if (option.equals(OPTION_PRICE_HIGH_TO_LOW)) {
				items[i] = context.getString(R.string.sortPicker_priceHighToLow);
			} else if (option.equals(OPTION_NAME_A_TO_Z)) {
				items[i] = context.getString(R.string.sortPicker_nameAToZ);
			} else if (option.equals(OPTION_NAME_Z_TO_A)) {
				items[i] = context.getString(R.string.sortPicker_nameZToA);
			} else if (option.equals(OPTION_DATE_OLD_TO_NEW)) {
				items[i] = context.getString(R.string.sortPicker_dateOldToNew);
			} else if (option.equals(OPTION_DATE_NEW_TO_OLD)) {
				items[i] = context.getString(R.string.sortPicker_dateNewToOld);
			} else if (option.equals(OPTION_DATE_EXPIRED_NEW_TO_OLD)) {
				items[i] = context.getString(R.string.sortPicker_expiredNewToOld);
			} else if (option.equals(OPTION_DATE_EXPIRED_OLD_TO_NEW)) {
				items[i] = context.getString(R.string.sortPicker_expiredOldToNew);
			} else if (option.equals(OPTION_LISTING_QUALITY_ASC)) {
				items[i] = context.getString(R.string.sortPicker_listingQualityAsc);
			} else if (option.equals(OPTION_LISTING_QUALITY_DESC)) {
				items[i] = context.getString(R.string.sortPicker_listingQualityDesc);
			} else if (option.equals(OPTION_LISTING_PSF_ASC)) {
				items[i] = context.getString(R.string.sortPicker_listingPSFAsc);
			} else if (option.equals(OPTION_LISTING_PSF_DESC)) {
				items[i] = context.getString(R.string.sortPicker_listingPSFDesc);
			} 
			else if(option.equals(OPTION_PROPERTY_TRACKER_CAPITAL_GAIN_PERCENTAGE_HIGH_TO_LOW)){
				items[i] = context.getString(R.string.sortPicker_capitalPercentageHighToLow);
			}else if(option.equals(OPTION_PROPERTY_TRACKER_CAPITAL_GAIN_PERCENTAGE_LOW_TO_HIGH)){
				items[i] = context.getString(R.string.sortPicker_capitalPercentageLowToHigh);
			}else if(option.equals(OPTION_PROPERTY_TRACKER_CAPITAL_GAIN_QUANTUM_HIGH_TO_LOW)){
				items[i] = context.getString(R.string.sortPicker_capitalPriceHighToLow);
			}else if(option.equals(OPTION_PROPERTY_TRACKER_CAPITAL_GAIN_QUANTUM_LOW_TO_HIGH)){
				items[i] = context.getString(R.string.sortPicker_capitalPriceLowToHigh);
			}else if(option.equals(OPTION_PROPERTY_TRACKER_DISTANCE_NEAR_TO_FAR)){
				items[i] = context.getString(R.string.sortPicker_capital_distance_Near_To_Far);
			}else if(option.equals(OPTION_PROPERTY_TRACKER_DISTANCE_FAR_TO_NEAR)){
				items[i] = context.getString(R.string.sortPicker_capital_distance_Far_To_Near);
			}else if (option.equals(OPTION_PROPERTY_TRACKER_RENTAL_YIELD_HIGH_TO_LOW)) {
                items[i] = context.getString(R.string.sortPicker_capital_rental_yeild_High_To_Lowr);
            }else if (option.equals(OPTION_PROPERTY_TRACKER_RENTAL_YIELD_LOW_TO_HIGH)) {
                items[i] = context.getString(R.string.sortPicker_capital_rental_yeild_Low_To_High);
            }else if(option.equals(OPTION_PROPERTY_TRACKER_LAST_SOLD_DATE_HIGH_TO_LOW)){
				items[i] = context.getString(R.string.sortPicker_last_sold_high_to_low);
			}else if(option.equals(OPTION_PROPERTY_TRACKER_LAST_VIEW_HIGH_TO_LOW)){
				items[i] = context.getString(R.string.sortPicker_last_views_high_to_low);
			}else if (option.equals(OPTION_PROPERTY_TRACKER_TOTAL_VIEWS_HIGH_TO_LOW)) {
                items[i] = context.getString(R.string.sortPicker_total_views_high_to_low);
            }else if (option.equals(OPTION_PROPERTY_TRACKER_SIGNUP_DATE)) {
                items[i] = context.getString(R.string.sortPicker_signUp_date);
            }
		}
		
		// indexOf gives the row to pre-check: with options {priceLowToHigh, nameAToZ} and
		// selectedOption nameAToZ it is 1, while a null or absent selection gives -1, which checks
		// no row.
		builder.setSingleChoiceItems(items,
				Arrays.asList(options).indexOf(selectedOption) , 
				new DialogInterface.OnClickListener() {
				    @Override
					public void onClick(DialogInterface dialog, int which) {
				    	// which is the tapped row, equal to its index in options because items was
				    	// filled in the same order; the listener fires on every tap, including a
				    	// tap on the row already checked.
				    	listener.onSortOptionSelected(which, options[which]);
					}
				});
		
		// Cancel passes no listener, so it only closes the dialog and never calls
		// onSortOptionSelected.
		builder.setNeutralButton(R.string.cancel, null);
		
		dialog = builder.create();
	}
	
	public void show() {
		// Skips showing when already visible, so repeated calls do not show the dialog again on
		// top of itself.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	
	public void dismiss() {
		// Dismisses only a visible dialog, so calling this when nothing is shown does nothing.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
