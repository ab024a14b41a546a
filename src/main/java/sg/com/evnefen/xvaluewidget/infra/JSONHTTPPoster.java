/*
 * Sends a form-encoded POST and reads the whole response body as one JSON object. doPost runs
 * generateParameters, then performPost, then parseToJson, and an exception from any step goes to
 * the caller. The two lookup helpers find a top-level key in a result without regard to letter
 * case.
 */
package sg.com.evnefen.xvaluewidget.infra;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Posts form parameters over HTTP and parses the response as JSON.
 * 
 */
public class JSONHTTPPoster {

	public static final String PARAM_ERROR = "error";

	/**
	 * Blocks the calling thread until the body is read, so callers run it off the main thread, as
	 * SimpleRequestResponseTask does in doInBackground.
	 */
	public static JSONObject doPost(Context context, String url, Map<String, String> params)
			throws ClientProtocolException, IOException, JSONException,
			PackageManager.NameNotFoundException {
		HttpResponse response = performPost(url,
				generateParameters(context, params));
		return parseToJson(response);
	}

	private static JSONObject parseToJson(HttpResponse response)
			throws UnsupportedEncodingException, IOException, JSONException {
		// Decodes the body as UTF-8 whatever the response headers say. The HTTP status is not
		// checked, so a non-JSON error page surfaces as a JSONException.
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				response.getEntity().getContent(), "UTF-8"));
		StringBuilder builder = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			// Rejoining lines with a newline changes only whitespace between tokens, so the parsed
			// JSON is the same as the raw body.
			builder.append(line).append("\n");
		}
		String response_string = builder.toString();
		JSONTokener tokener = new JSONTokener(response_string);
		// The top level must be an object. An empty body or a top-level array throws
		// JSONException.
		return new JSONObject(tokener);
	}

	private static HttpResponse performPost(String url, List<NameValuePair> params)
			throws UnsupportedEncodingException, IOException,
			ClientProtocolException {
		HttpPost httpPost = new HttpPost(url);
		httpPost.addHeader("Content-Type",
				"application/x-www-form-urlencoded; charset=utf-8");
		// Setting timeout
		BasicHttpParams httpParameters = new BasicHttpParams();
		// 100000 ms is 100 seconds to establish the connection, and the same limit applies while
		// waiting for data.
		int timeoutConnection = 100000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 100000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		httpPost.setParams(httpParameters);
		httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		// A new client is created on every call, so no connection or cookie state carries over
		// between posts.
		HttpClient httpClient = new DefaultHttpClient();
		return httpClient.execute(httpPost);
	}

	/**
	 * Converts the map into form parameters; a null map gives an empty list.
	 * 
	 * @param context
	 * @param params
	 * @return
	 * @throws NameNotFoundException
	 */
	private static List<NameValuePair> generateParameters(Context context, Map<String, String> params)
			throws PackageManager.NameNotFoundException {
		List<NameValuePair> generatedParams = new ArrayList<NameValuePair>();
		if (params == null) {
			params = new HashMap<String, String>();
		}

		// Parameters follow the map's iteration order, and a HashMap gives no fixed order.
		for (String key : params.keySet()) {
			generatedParams.add(new BasicNameValuePair(key, params.get(key)));
		}
		return generatedParams;
	}

	public static boolean containIgnoreCaseKeys(JSONObject json, String key) {
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String tmpKey = keys.next();
			// Returns at the first match. If the object holds both "Error" and "error", the one
			// found depends on key iteration order.
			if (key.equalsIgnoreCase(tmpKey)) {
				return true;
			}
		}
		return false;
	}

	public static String getValueByIgnoreCaseKeys(JSONObject json, String key) throws JSONException {
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String tmpKey = keys.next();
			if (key.equalsIgnoreCase(tmpKey)) {
				// Returns the value's text form, so a nested object comes back as JSON text and a
				// JSON null as the string "null". Java null is returned only when no key matches.
				return json.get(tmpKey).toString();
			}
		}
		return null;
	}
}
