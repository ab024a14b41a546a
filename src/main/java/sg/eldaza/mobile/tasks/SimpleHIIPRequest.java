/*
 * Performs a GET request for a URL in the background and delivers the parsed JSON object to a
 * callback on the UI thread. doInBackground fetches the body through ServiceHandler and parses it
 * into the json field. onPostExecute passes that field to the callback if one was given.
 */
package sg.eldaza.mobile.tasks;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.helper.ServiceHandler;

public class SimpleHIIPRequest extends AsyncTask<Void, Void, Void> {
	private String url;
	private JSONObject json;
	private SimpleHIIPRequestTaskInterface callback;
	
	public SimpleHIIPRequest(String url, SimpleHIIPRequestTaskInterface callback) {
		System.out.println("SimpleHIIPRequest");
		this.url = url;
		this.callback = callback;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		// Creating service handler class instance
		ServiceHandler sh = new ServiceHandler();
 
		// Making a request to url and getting response
		String jsonStr = sh.makeServiceCall(this.url, ServiceHandler.GET);
 
		// When the body is not a JSON object or parsing fails, json stays null and the callback
		// receives null.
		try {
			json = new JSONObject(jsonStr);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (callback != null) {
			try {
				// Exceptions thrown by the callback are printed rather than propagated, so they do
				// not escape onPostExecute on the UI thread.
				callback.handleResponse(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static interface SimpleHIIPRequestTaskInterface {
		public void handleResponse(JSONObject response) throws Exception;
	}
}
