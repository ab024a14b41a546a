/*
 * Looks up addresses for the text in an AutoCompleteTextView and shows them as dropdown entries
 * keyed by postal code. doInBackground posts the text as "query" to the search action. It decodes
 * the "data" string with Gson into a map from postal code to address and turns each entry into an
 * AddressResult in searchResult. onPostExecute then builds a new ArrayAdapter over that list on
 * the UI thread and attaches it to the view. searchResult is the state shared between the two
 * steps.
 */
package sg.eldaza.mobile.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.infra.JSONHTTPPoster;

public class AutoCompleteLocationAsyncTask2 extends AsyncTask<Void, Void, Void> {

	private Context context;
	private AutoCompleteTextView keywordTextView;
	private ArrayAdapter<String> adapter;
	private ArrayAdapter<AddressResult> adrAdapter;
	
	private String[] results;
	/**
	 * One dropdown row. toString returns only the address, which is what ArrayAdapter renders,
	 * while postalCode travels with the item for whoever reads the selection.
	 */
	public class AddressResult {
		public String postalCode;
		public String address;
		public String toString() {
			return address;
		}
	}
	private List<AddressResult> searchResult = new ArrayList<AddressResult>();

	public AutoCompleteLocationAsyncTask2(Context context, AutoCompleteTextView autoCompleteTextView, ArrayAdapter<AddressResult> adapter) {
		this.context = context;
		this.keywordTextView = autoCompleteTextView;
		this.adrAdapter = adapter;
	}

	protected void onPostExecute(Void result) {
		try{
			adrAdapter = new ArrayAdapter<AddressResult>(context,
					R.layout.autocomplete_result_row_small_font,R.id.textView_row,searchResult);

			keywordTextView.setAdapter(adrAdapter);
			// notify the adapter that new data has arrived.
			adrAdapter.notifyDataSetChanged();
		}catch(Exception e){

		}
	}

	@Override
	protected Void doInBackground(Void... arg0) {

		try {
			String keyword = keywordTextView.getText().toString();

			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("query", keyword);

			JSONObject resultJson = JSONHTTPPoster.doPost(context, PackageUtil.getBaseUrl(context) + "/common/sveMobile.agent?action=search", parameters);
	    	Type keywordObjectsListType = new TypeToken<Map<String, String>>(){}.getType();
	    	Gson gson = new Gson();
	    	// The "data" field holds a JSON object encoded as a string, so it is parsed a second
	    	// time; for example {"123456":"1 Main Rd"} becomes one entry whose key is 123456.
	    	Map<String, String> addressMap = gson.fromJson(resultJson.getString("data"),keywordObjectsListType);
	    	
        	// When the map is empty the list is not cleared, so results already in this task's
        	// list stay shown. Rows are added in the map's key iteration order.
        	if (!addressMap.isEmpty()) {
        		searchResult.clear();
        		List<String> addList = new ArrayList<String>();
	        	for(String key : addressMap.keySet()) {
	        		AddressResult adr = new AddressResult();
	        		adr.postalCode = key;
	        		adr.address = addressMap.get(key);
	        		searchResult.add(adr);
	        		addList.add(addressMap.get(key));
	        	}
        	}
		} catch (Exception e) {
		}

		return null;
	}
	

}
