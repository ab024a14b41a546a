/*
 * Runs the agreement form's row adapter. It turns toggle clicks, text focus changes and spinner
 * picks into show, hide and required changes on the base adapter's rows, and it formats the
 * valuation and tenanted amount fields. Picking a property subtype sets the visible rows for one
 * of three property groups. It then posts in the background for the matching models, which replace
 * the options of the model picker row. Leaving the postal code field starts a lookup task only
 * when the text differs from the last value sent. Each refresh also calls the listener 50 ms
 * later.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.MyExclusivesAgreementActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.CeaFormRowPO;
import sg.eldaza.mobile.infra.JSONHTTPPoster;

public class MyExclusivesCeaFormAgreementAdapter extends MyExclusivesCeaFormBaseAdapter {
	
	/**
	 * Receives notifyChange 50 ms after every notifyDataSetChanged call; the constructor stores it
	 * exactly as passed.
	 */
	private OnNotifyDataChangeListener callback;

	private Context context;
	/**
	 * Subtypes in this group hide tenure, land size and storey count, require floor and unit, and
	 * label built size in square metres; matching is exact and case-sensitive via contains.
	 */
	ArrayList<String> propertyType1 = new ArrayList<String>(Arrays.asList("HDB 2 Rooms", "HDB 3 Rooms", 
			"HDB 4 Rooms", "HDB 5 Rooms", "HDB Executive", "Multi-Generation"));
	/**
	 * Subtypes in this group show and require tenure, floor and unit, hide land size and storey
	 * count, and label built size in square feet.
	 */
	ArrayList<String> propertyType2 = new ArrayList<String>(Arrays.asList("Apartment", "Condominium"));
	/**
	 * Any subtype found in neither of the first two lists takes the landed branch, the empty
	 * string included.
	 */
	ArrayList<String> propertyType3 = new ArrayList<String>(Arrays.asList("Terrace House", "Semi-Detached House",
			"Detached House"));
	
	/**
	 * Each key equals both a view's tag and a row's keyValue; every comparison below ignores case.
	 */
	private static String KEY_VALUE_TENANTED_AMOUNT = "tenantedAmount";
	private static String KEY_VALUE_TENANTED = "tenanted";
	private static String KEY_VALUE_VALUATION = "valuation";
	private static String KEY_VAL_POSTAL_CODE = "postalCode";
	private static String KEY_VAL_BLOCK_NO = "blockNo";
	private static String KEY_VAL_ADDRESS = "address";
	private static String KEY_VAL_CD_RESEARCH_SUBTYPE = "cdResearchSubtype";
	private static String KEY_VALUE_MODEL = "model";
	private static String KEY_VALUE_TENURE = "tenure";
	private static String KEY_VALUE_NUM_OF_STOREY = "numOfStorey";
	private static String KEY_VALUE_LAND_MIN = "landMin";
	private static String KEY_VALUE_BUILT_MIN = "builtMin";
	private static String KEY_VALUE_UNIT = "unit";
	private static String KEY_VALUE_FLOOR = "floor";	
	
	private static final String PARAM_CD_RESEARCH_SUBTYPE = "cdResearchSubtype";
	
	private static String ACTION_AGENT_CONNECT_GET_MODELS = "getModels";
	
	/**
	 * The postal code for which a lookup was last started; it starts empty, so the first non-blank
	 * value always triggers one, and the same value is not looked up again even if that lookup
	 * failed.
	 */
	private String lastRetrievedPostalCode = "";
	
	/**
	 * Besides storing its arguments, the constructor creates the inherited spinner selection map.
	 */
	public MyExclusivesCeaFormAgreementAdapter(Context context, OnNotifyDataChangeListener callback){
		super(context);
		this.context = context;
		this.callback = callback;
		
		// to track which of the spinner value is previously selected
		spinnerLastSelectedItemMapping = new HashMap<String, String>();
	}
	
	
	/**
	 * Refreshes the adapter and notifies the listener shortly afterwards.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// A Handler built with no looper argument binds to the calling thread, so notifyChange
		// runs on that thread once the 50 ms delay passes.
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
	
	/**
	 * Fetches the model list for one subtype. The result map holds exactly one key: "models" on
	 * success, "serverErrorMsg" when the reply carries "Error", or the local error key on any
	 * exception.
	 */
	private class retrieveModelAsyncTask extends AsyncTask<String, Void, HashMap<String, Object>> {

		@Override
		protected HashMap<String, Object> doInBackground(String... params) {
			
			// params[0] is the server value mapped from the chosen subtype; it is sent under the
			// cdResearchSubtype parameter.
			String paramPostalCode = params[0];
			String error = null;
			String serverErrorMsg = "";
			
			HashMap<String, Object> objMap = new HashMap<String, Object>();
			
    		HashMap<String, String> paramsMap = new HashMap<String, String>();
    		JSONObject jsonResult = null;
    		
    		paramsMap.put("action", ACTION_AGENT_CONNECT_GET_MODELS);
    		paramsMap.put(PARAM_CD_RESEARCH_SUBTYPE, paramPostalCode);
    		
    		String url = PackageUtil.getBaseUrl(context) + "/mobile/cobroke/postCobrokeListing2.cobroke";

    		/* Initiate server post */
    		ObjectMapper mapper = new ObjectMapper();
            ArrayList<HashMap<String, String>> secList = new ArrayList<HashMap<String, String>>();
            
            try {
    			jsonResult = JSONHTTPPoster.doPost(context, url, paramsMap);
    			boolean foundError = false;
    			// getString throws JSONException when "Error" is absent, so an absent key is read
    			// as success and a present one as failure.
    			try{
    				serverErrorMsg = jsonResult.getString("Error"); // tried getting error message string
    				foundError = true;
    			}catch(JSONException jsonEx){
    				foundError = false;
    			}
    			if(!foundError){
	    			// If "models" is missing or is not an array, the exception reaches the outer
	    			// catch and becomes the local error.
	    			JSONArray jsonArr = (JSONArray) jsonResult.get("models");
		            mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		            // readValue with the raw ArrayList class gives each JSON element its natural
		            // Java type; for example ["A","B"] becomes a two-element list of strings.
		            secList = mapper.readValue(jsonArr.toString(), ArrayList.class);
		            objMap.put("models", secList);
		        }else{
		        	objMap.put("serverErrorMsg", serverErrorMsg);
		        }
    		} catch (Exception e) {
				// Any failure, including a null reply or a network error, is stored as the
				// localized generic error text.
				error = context.getString(sg.com.evnefen.xvaluewidget.R.string.errorEncountered);
    			objMap.put("streetsineErrorMsg", error);
    			Log.e("BACKGROUND_PROC", String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
    		return objMap;
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> objMap) {
			String serverErrorMsg = objMap.get("serverErrorMsg")==null ? null : objMap.get("serverErrorMsg").toString();
			String streetsineServerErrorMsg = objMap.get("streetsineErrorMsg")==null ? null : objMap.get("streetsineErrorMsg").toString();
			ArrayList<String> secList = (ArrayList<String>)objMap.get("models"); 
			
			// Models are applied only when both error strings are empty; if both are set, the
			// local error wins the alert.
			if(StringUtil.isNullOrEmpty(serverErrorMsg) && StringUtil.isNullOrEmpty(streetsineServerErrorMsg)){
				// onPostExecute runs on the UI thread, so the rows can be updated and the adapter
				// refreshed here.
				updateSpinner(KEY_VALUE_MODEL, secList);
				notifyDataSetChanged();
			}else{
				if(!StringUtil.isNullOrEmpty(streetsineServerErrorMsg)){
					// alert dialog
					((MyExclusivesAgreementActivity)context).showAlertDialog(context.getString(com.android.widget.R.string.app_name),
							context.getString(sg.com.evnefen.xvaluewidget.R.string.errorEncountered));
				}else if(!StringUtil.isNullOrEmpty(serverErrorMsg)){
					// alert dialog
					((MyExclusivesAgreementActivity)context).showAlertDialog(context.getString(com.android.widget.R.string.app_name), serverErrorMsg);
				}
			}			
		}
	}
	
	@Override
	protected void customiseToggleButtonOnClick(ToggleButton tb) {
		
		boolean isChecked = tb.isChecked();
		
		String keyValue = tb.getTag().toString();

		// Only the tenanted toggle has any effect: checking it requires and shows the tenanted
		// amount row, and unchecking it hides the row and drops the requirement.
		if(isChecked){
			if(keyValue.equalsIgnoreCase(KEY_VALUE_TENANTED)){
				setRowIsRequired(KEY_VALUE_TENANTED_AMOUNT, true);
				toggleHiddenRow(KEY_VALUE_TENANTED_AMOUNT, true); // show
			}
		}else{
			if(keyValue.equalsIgnoreCase(KEY_VALUE_TENANTED)){
				setRowIsRequired(KEY_VALUE_TENANTED_AMOUNT, false);
				toggleHiddenRow(KEY_VALUE_TENANTED_AMOUNT, false); // hide
			}
		}
		
		// The adapter refreshes on every toggle click, even for toggles that change no rows.
		notifyDataSetChanged();
	}

	@Override
	protected void handleEditTextOnFocus(EditText et, boolean hasFocus) {
		String inputValue = et.getText().toString().trim();
		String keyValue = et.getTag().toString();
		
		if(hasFocus){
			// Records which field holds focus, by its row key, for the base adapter.
			this.editTextWithFocus = keyValue;
			
			// On focus, the currency text in a price field is turned back into a plain integer
			// string for editing, and both the row and the view are updated.
			if(keyValue.equalsIgnoreCase(KEY_VALUE_VALUATION)
					|| keyValue.equalsIgnoreCase(KEY_VALUE_TENANTED_AMOUNT)){
				
				if(!StringUtil.isNullOrEmpty(inputValue)){
					inputValue = CommonUtil.convertPriceStringToIntegerString(inputValue);
				}
				
				setRowValueWithDelayedAdapterNotify(keyValue, inputValue);
				et.setText(inputValue);
				// Keeps the cursor at the end of the rewritten text.
				et.setSelection(inputValue.length()); // move cursor to the end
				
				updateEdittextDisplayOnLoseFocus(et);
			}
			
		}else{
			// The postal code is not written to its row here; the task gets the postal code,
			// address and block number row keys. A blank field or an unchanged code starts
			// nothing.
			if(keyValue.equalsIgnoreCase(KEY_VAL_POSTAL_CODE)){
				if(inputValue.length()>0 && !lastRetrievedPostalCode.equalsIgnoreCase(inputValue)){
					lastRetrievedPostalCode = inputValue; // previous postal code
					retrievePostalCodeAsyncTask task = new retrievePostalCodeAsyncTask();
					task.execute(new String[] { inputValue, KEY_VAL_POSTAL_CODE, KEY_VAL_ADDRESS, KEY_VAL_BLOCK_NO});					
				}
			}else{
				setRowValueWithDelayedAdapterNotify(keyValue, inputValue);
				updateEdittextDisplayOnLoseFocus(et);
			}
			
			// The raw value stored above is replaced by the currency form. If parsing fails, for
			// example on "12a", the raw text is stored again unchanged.
			if (keyValue.equalsIgnoreCase(KEY_VALUE_VALUATION) 
					|| keyValue.equalsIgnoreCase(KEY_VALUE_TENANTED_AMOUNT)) {
				if(!StringUtil.isNullOrEmpty(inputValue)){
					try {
						double value = Double.parseDouble(inputValue);
						inputValue = CommonUtil.formatToCurrency(value);
					} catch (NumberFormatException nfe) {
						
					}
					setRowValueWithDelayedAdapterNotify(keyValue, inputValue);
					et.setText(inputValue);
				}
			}
		}
	}

	@Override
	protected void customiseSpinnerOnClick(View children, String itemValue) {
		String keyValue = children.getTag().toString();
		
		// Only the subtype spinner reacts; picks on any other spinner are ignored.
		if(keyValue.equalsIgnoreCase(KEY_VAL_CD_RESEARCH_SUBTYPE)){

			// HDB
			if(propertyType1.contains(itemValue)){
				// Residential	
					setRowTitle(KEY_VALUE_BUILT_MIN, context.getString(R.string.myExclusive_builtinsqm));
				
					setRowIsRequired(KEY_VALUE_TENURE, false);
					toggleHiddenRow(KEY_VALUE_TENURE, false);
					setRowIsRequired(KEY_VALUE_LAND_MIN, false);
					toggleHiddenRow(KEY_VALUE_LAND_MIN, false);
					setRowIsRequired(KEY_VALUE_FLOOR, true);
					toggleHiddenRow(KEY_VALUE_FLOOR, true);
					setRowIsRequired(KEY_VALUE_UNIT, true);
					toggleHiddenRow(KEY_VALUE_UNIT, true);
					setRowIsRequired(KEY_VALUE_NUM_OF_STOREY, false);
					toggleHiddenRow(KEY_VALUE_NUM_OF_STOREY, false);
			}
			// Condo
			else if(propertyType2.contains(itemValue)){
				// Residential
				
					setRowTitle(KEY_VALUE_BUILT_MIN, context.getString(R.string.myExclusive_builtinsqft));
				
					setRowIsRequired(KEY_VALUE_TENURE, true);
					toggleHiddenRow(KEY_VALUE_TENURE, true);
					setRowIsRequired(KEY_VALUE_LAND_MIN, false);
					toggleHiddenRow(KEY_VALUE_LAND_MIN, false);
					setRowIsRequired(KEY_VALUE_FLOOR, true);
					toggleHiddenRow(KEY_VALUE_FLOOR, true);
					setRowIsRequired(KEY_VALUE_UNIT, true);
					toggleHiddenRow(KEY_VALUE_UNIT, true);
					setRowIsRequired(KEY_VALUE_NUM_OF_STOREY, false);
					toggleHiddenRow(KEY_VALUE_NUM_OF_STOREY, false);
			// Landed
			}else{
				// Residential
				
					setRowTitle(KEY_VALUE_BUILT_MIN, context.getString(R.string.myExclusive_builtinsqft));
				
					setRowIsRequired(KEY_VALUE_TENURE, true);
					toggleHiddenRow(KEY_VALUE_TENURE, true);
					setRowIsRequired(KEY_VALUE_LAND_MIN, true);
					toggleHiddenRow(KEY_VALUE_LAND_MIN, true);
					setRowIsRequired(KEY_VALUE_FLOOR, false);
					toggleHiddenRow(KEY_VALUE_FLOOR, false);
					setRowIsRequired(KEY_VALUE_UNIT, false);
					toggleHiddenRow(KEY_VALUE_UNIT, false);
					setRowIsRequired(KEY_VALUE_NUM_OF_STOREY, true);
					toggleHiddenRow(KEY_VALUE_NUM_OF_STOREY, true);
			}
			
			// An empty pick still applies the landed rows above but starts no model fetch.
			if(!StringUtil.isNullOrEmpty(itemValue)){
				// Retrieve Models
				Map<String, String> subTypeObj = getMapperFrRow(keyValue);
				String retrievalParam = subTypeObj.get(itemValue);
				
				retrieveModelAsyncTask task = new retrieveModelAsyncTask();
				task.execute(new String[] { retrievalParam });
			}
		}
	}
	
	/**
	 * Gives the new option list to the first generic picker row whose key matches, ignoring case,
	 * and clears that row's value so no old model stays selected.
	 */
	protected void updateSpinner(String keyValue, List<String> pickerObject){
		
		HashMap<String, String> pickerValueMapping = new HashMap<String, String>();
		pickerValueMapping = convertModelListToModelMap(pickerObject);
		
		for(int i=0; i<rows.size(); i++){
			// row type 2 is a picker row
			if(rows.get(i).getKeyValue().equalsIgnoreCase(keyValue)
					&& rows.get(i).getRowType()==CeaFormRowPO.ROW_TYPE_GENERIC_PICKER){
				rows.get(i).setPickerSelection(pickerObject);
				rows.get(i).setRowValue("");
				break;
			}
		}
	}
	
	/**
	 * Maps each entry to its position as a string, so ["A","B"] gives {A=0, B=1}; for a duplicate
	 * entry, the last index wins.
	 */
	protected HashMap<String, String> convertModelListToModelMap(List<String> pickerValuePairs){
		HashMap<String, String> pickerValueMap = new HashMap<String, String>();
		int index = 0;
		
		for(String pickerValuePair : pickerValuePairs){
			pickerValueMap.put(pickerValuePair, Integer.toString(index));
			index++;
		}
		
		return pickerValueMap;
	}

	@Override
	protected String formatToPriceString(String keyValue, String inputValue) {
		if (keyValue.equalsIgnoreCase(KEY_VALUE_TENANTED_AMOUNT)
				|| keyValue.equalsIgnoreCase(KEY_VALUE_VALUATION)) {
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
}
