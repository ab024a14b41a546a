/*
 * Runs the exclusive-details form's row adapter. A conflict-of-interest toggle shows or hides the
 * disclosure row, and a renewal-liable toggle shows or hides the three renewal commission rows
 * together. Commission and renewal commission can each be given as a price or a rate: entering one
 * side makes it required, clears the other and drops that side's requirement. Price fields switch
 * between an integer string while focused and currency text after focus leaves. The property price
 * is copied into the list price when the list price is empty, and every refresh calls the listener
 * 50 ms later.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ToggleButton;

import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.CeaFormRowPO;

public class MyExclusivesCeaFormExclusiveDetailsAdapter extends MyExclusivesCeaFormBaseAdapter {
	
	private OnNotifyDataChangeListener callback;

	private static String KEY_VALUE_ESTATE_AGENT_DISCLOSURE = "estateAgentDisclosure";
	private static String KEY_VALUE_CONFLICT_OF_INTEREST = "conflictOfInterest";
	private static String KEY_VALUE_PRICE_RENEWAL_COMMISSION = "priceRenewalCommission";
	private static String KEY_VALUE_RATE_RENEWAL_COMMISSION = "rateRenewalCommission";
	private static String KEY_VALUE_PRICE_COMMISSION = "priceCommission";
	private static String KEY_VALUE_RATE_COMMISSION = "rateCommission";
	private static String KEY_VALUE_RENEWAL_COMMISSION_TIME = "renewalCommissionTime";
	private static String KEY_VALUE_LIST_PRICE = "listPrice";
	private static String KEY_VALUE_PRICE = "price";
	private static String KEY_VALUE_RENEWAL_COMISSION_LIABLE = "renewalCommissionLiable";
	
	public MyExclusivesCeaFormExclusiveDetailsAdapter(Context context, OnNotifyDataChangeListener callback){
		super(context);
		this.context = context;
		this.callback = callback;
	}
	
	// disable or enable
	public void triggerRenewalCommissionRowsToggle(){
		for(CeaFormRowPO row : rows){
			if(row.getKeyValue().equalsIgnoreCase(KEY_VALUE_RENEWAL_COMISSION_LIABLE)){
				String renewalCommissionLiable = row.getRowValue();
				
				if(!StringUtil.isNullOrEmpty(renewalCommissionLiable)
						&& renewalCommissionLiable.equalsIgnoreCase("true")){
					updateRenewalCommissionDetailsRows(true);
				}else if(!StringUtil.isNullOrEmpty(renewalCommissionLiable)
						&& renewalCommissionLiable.equalsIgnoreCase("false")){
					updateRenewalCommissionDetailsRows(false);
				}
			}
		}
	}
	
	// disable or enable
	public void updateRenewalCommissionDetailsRows(boolean flag){
		setRowIsRequired(KEY_VALUE_RENEWAL_COMMISSION_TIME, flag);
		toggleHiddenRow(KEY_VALUE_RENEWAL_COMMISSION_TIME, flag);
		setRowIsRequired(KEY_VALUE_RATE_RENEWAL_COMMISSION, flag);
		toggleHiddenRow(KEY_VALUE_RATE_RENEWAL_COMMISSION, flag);
		setRowIsRequired(KEY_VALUE_PRICE_RENEWAL_COMMISSION, flag);
		toggleHiddenRow(KEY_VALUE_PRICE_RENEWAL_COMMISSION, flag);
	}
	
	@Override
	protected void customiseToggleButtonOnClick(ToggleButton tb) {
		
		boolean isChecked = tb.isChecked();
		
		String keyValue = tb.getTag().toString();

		// Only the conflict and renewal-liable toggles change rows, but every click refreshes the
		// adapter.
		if(isChecked){
			if(keyValue.equalsIgnoreCase(KEY_VALUE_CONFLICT_OF_INTEREST)){
				setRowIsRequired(KEY_VALUE_ESTATE_AGENT_DISCLOSURE, true);
				toggleHiddenRow(KEY_VALUE_ESTATE_AGENT_DISCLOSURE, true); // show
			}else if(keyValue.equalsIgnoreCase(KEY_VALUE_RENEWAL_COMISSION_LIABLE)){
				updateRenewalCommissionDetailsRows(true); // enable
			}
		}else{
			if(keyValue.equalsIgnoreCase(KEY_VALUE_CONFLICT_OF_INTEREST)){
				setRowIsRequired(KEY_VALUE_ESTATE_AGENT_DISCLOSURE, false);
				toggleHiddenRow(KEY_VALUE_ESTATE_AGENT_DISCLOSURE, false); // hide
			}else if(keyValue.equalsIgnoreCase(KEY_VALUE_RENEWAL_COMISSION_LIABLE)){
				updateRenewalCommissionDetailsRows(false); // disable
			}
		}
		
		notifyDataSetChanged();
	}

	@Override
	protected void handleEditTextOnFocus(EditText et, boolean hasFocus) {
		String inputValue = et.getText().toString().trim();
		String keyValue = et.getTag().toString();
		
		if(hasFocus){
			this.editTextWithFocus = keyValue;
			
			// On focus, an empty price field is prefilled from the list price. For example, an
			// empty property price with a stored list price starts with that list price as an
			// integer string.
			if(keyValue.equalsIgnoreCase(KEY_VALUE_PRICE)
					|| keyValue.equalsIgnoreCase(KEY_VALUE_LIST_PRICE)){
				String listPrice = getRowValueOfKeyValue(KEY_VALUE_LIST_PRICE);
				
				if(!StringUtil.isNullOrEmpty(listPrice)
						&& StringUtil.isNullOrEmpty(inputValue)){
					inputValue = listPrice;
				}
				
				if(!StringUtil.isNullOrEmpty(inputValue)){
					inputValue = CommonUtil.convertPriceStringToIntegerString(inputValue);
					setRowValueWithDelayedAdapterNotify(keyValue, inputValue);
					et.setText(inputValue);
					
					updateEdittextDisplayOnLoseFocus(et);
				}
			}
			
			// Focusing the renewal price field makes it the required side, clears the renewal rate
			// at once before anything is typed, and sets the keyboard action to Done. This key is
			// matched with case, unlike the rate branch.
			if(keyValue.equals(KEY_VALUE_PRICE_RENEWAL_COMMISSION)){
				if(!StringUtil.isNullOrEmpty(inputValue)){
					inputValue = CommonUtil.convertPriceStringToIntegerString(inputValue);
				}
				
				setRowValueWithDelayedAdapterNotify(keyValue, inputValue);
				setRowIsRequired(KEY_VALUE_PRICE_RENEWAL_COMMISSION, true);
				setRowIsRequired(KEY_VALUE_RATE_RENEWAL_COMMISSION, false);
				et.setImeOptions(EditorInfo.IME_ACTION_DONE);
				clearRowValue(KEY_VALUE_RATE_RENEWAL_COMMISSION);
				notifyDataSetChanged();
			}else if(keyValue.equalsIgnoreCase(KEY_VALUE_RATE_RENEWAL_COMMISSION)){
				setRowIsRequired(KEY_VALUE_RATE_RENEWAL_COMMISSION, true);
				setRowIsRequired(KEY_VALUE_PRICE_RENEWAL_COMMISSION, false);
				clearRowValue(KEY_VALUE_PRICE_RENEWAL_COMMISSION);
				notifyDataSetChanged();
			}
			
		}else{
			// Leaving the commission price with a number makes price the required side, stores its
			// integer form and clears the rate. Text that is not a number changes neither side,
			// but the adapter still refreshes.
			if(keyValue.equals(KEY_VALUE_PRICE_COMMISSION)){
				if(!StringUtil.isNullOrEmpty(inputValue)
						&& StringUtil.isDouble(inputValue)){
					// convert to integer string
					inputValue = CommonUtil.convertPriceStringToIntegerString(inputValue);
					setRowValueWithDelayedAdapterNotify(keyValue, inputValue);
					clearRowValue(KEY_VALUE_RATE_COMMISSION);
					et.setText(inputValue);
					et.setImeOptions(EditorInfo.IME_ACTION_DONE);
					setRowIsRequired(KEY_VALUE_PRICE_COMMISSION, true);
					setRowIsRequired(KEY_VALUE_RATE_COMMISSION, false);
				}
				notifyDataSetChanged();
			}else if(keyValue.equalsIgnoreCase(KEY_VALUE_RATE_COMMISSION)){
				if(!StringUtil.isNullOrEmpty(inputValue)
						&& StringUtil.isDouble(inputValue)){
					setRowIsRequired(KEY_VALUE_RATE_COMMISSION, true);
					setRowIsRequired(KEY_VALUE_PRICE_COMMISSION, false);
					clearRowValue(KEY_VALUE_PRICE_COMMISSION);
					notifyDataSetChanged();
				}
			}
			
			// Price fields are stored and shown in currency form. Text that cannot be parsed is
			// stored as typed.
			if(keyValue.equalsIgnoreCase(KEY_VALUE_PRICE)
					|| keyValue.equalsIgnoreCase(KEY_VALUE_LIST_PRICE)
					|| keyValue.equalsIgnoreCase(KEY_VALUE_PRICE_RENEWAL_COMMISSION)
					|| keyValue.equalsIgnoreCase(KEY_VALUE_PRICE_COMMISSION)){
				if(!StringUtil.isNullOrEmpty(inputValue)){
					try {
						double value = Double.parseDouble(inputValue);
						inputValue = CommonUtil.formatToCurrency(value);
					} catch (NumberFormatException nfe) {
						
					}
					
					setRowValueWithDelayedAdapterNotify(keyValue, inputValue);
					et.setText(inputValue);
					
					// Fills an empty list price with the formatted property price; an existing
					// list price is kept.
					if(keyValue.equalsIgnoreCase(KEY_VALUE_PRICE)){
						// sync Property Price to List Price if List Price is empty
						String listPrice = getRowValueOfKeyValue(KEY_VALUE_LIST_PRICE);
						if(StringUtil.isNullOrEmpty(listPrice)){
							setRowValueWithDelayedAdapterNotify(KEY_VALUE_LIST_PRICE, inputValue);
						}
					}
				}
				
				updateEdittextDisplayOnLoseFocus(et);
			}else{
				// Every other key stores its trimmed text as typed.
				setRowValueWithDelayedAdapterNotify(keyValue, inputValue);
				updateEdittextDisplayOnLoseFocus(et);
			}
		}
	}
	
	/**
	 * Clears a row by storing an empty string through the same delayed-notify path.
	 */
	private void clearRowValue(String keyValue){
		setRowValueWithDelayedAdapterNotify(keyValue, "");
	}

	@Override
	protected String formatToPriceString(String keyValue, String inputValue) {
		if (keyValue.equalsIgnoreCase(KEY_VALUE_PRICE)
				|| keyValue.equalsIgnoreCase(KEY_VALUE_LIST_PRICE)
				|| keyValue.equalsIgnoreCase(KEY_VALUE_PRICE_RENEWAL_COMMISSION)
				|| keyValue.equalsIgnoreCase(KEY_VALUE_PRICE_COMMISSION)) {
			if (!StringUtil.isNullOrEmpty(inputValue)) {
				try {
					double value = Double.parseDouble(inputValue);
					inputValue = CommonUtil.formatToCurrency(value);
				} catch (NumberFormatException nfe) {

				}
			}
		}
		
		return inputValue;
	}
	
	/**
	 * Refreshes the adapter and notifies the listener shortly afterwards.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// The Handler binds to the calling thread's looper, so the listener runs on that thread
		// after 50 ms.
		Handler handler = new Handler(); 
	    handler.postDelayed(new Runnable() { 
	         public void run() { 
	              callback.notifyChange(); 
	         } 
	    }, 50); 
	}
	
	public interface OnNotifyDataChangeListener{
		public void notifyChange();
	}
}
