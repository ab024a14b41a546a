/*
 * Posts form parameters to a backend and turns the reply into a JSONObject. doPost merges default
 * device and user fields with the caller's map, sends them as a multipart form through OkHttp, and
 * then parses the body. Every failure along the way surfaces as a GeneralException with a numeric
 * code. Callers then pass the resulting object to checkResponse or checkResponseSve, which decide
 * success and show an error dialog otherwise.
 */
package sg.eldaza.mobile.infra;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.GeneralException;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.dao.UserDao;

public class JSONHTTPPoster {
	public static JSONObject doPost(
			Context context,
			String url,
			Map<String, String> parametersFromOutside) throws Exception {
		// Parameters are built before the request, so a failure there, such as a context that is
		// not an Activity, throws before any network call.
		List<NameValuePair> parameters = generateParameters(context, parametersFromOutside);
		JSONObject jsonObject;
		try {
			jsonObject = parseToJson(context, performPost(url, parameters));
		} catch (Exception e) {
			throw e;
		}
		return jsonObject;
	}
	
	private static JSONObject parseToJson(Context context, Response response) throws Exception {
		BufferedReader reader;
		
		// Any status other than 200 is rejected before the body is read, including redirects or
		// 204 replies.
		if (response == null
				|| response.code() != HttpStatus.SC_OK) {
			throw new GeneralException(context, 2);
		}
		
		String returnString = null;
		try {
			reader = new BufferedReader( new InputStreamReader(response.body().byteStream(), "UTF-8") );
			StringBuilder sb = new StringBuilder();
			String line;
			// Lines are rejoined with a newline each, so a one-line body "{}" becomes "{}\n",
			// which still parses.
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}
			returnString  = sb.toString();
			Log.d("Response from server", returnString);
		} catch (InterruptedIOException ioException) {
			System.out.println("InterruptedIOException");
		} catch (Exception e) {
			e.printStackTrace();
			throw new GeneralException(context, 3, e);
		}

		// A 200 reply with an empty body is rejected here rather than handed to the JSON parser.
		if (StringUtil.isNullOrEmpty(returnString)) {
			throw new GeneralException(context, 5);
		}

		JSONObject returnedJSON;
		try {
			// The body is closed only once its text has been fully read. The reply must be a JSON
			// object; a top-level array such as "[1]" fails here with code 4.
			response.body().close();
			returnedJSON = new JSONObject(new JSONTokener(returnString));
		} catch (Exception e) {
			e.printStackTrace();
			throw new GeneralException(context, 4, e);
		}
		return returnedJSON;
	}

	private static Response performPost(String url, List<NameValuePair> parameters) throws Exception {
		RequestBody requestBody = getRequestBodyToPost(parameters);
		Request okHttpRequest = new Request.Builder().addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
                .url(url)
                .post(requestBody)
                .build();

		// A new client is built per call. Units are milliseconds: 100 s to connect, 300 s to write
		// and read.
		OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.connectTimeout(100000, TimeUnit.MILLISECONDS)
				.writeTimeout(300000, TimeUnit.MILLISECONDS)
				.readTimeout(300000, TimeUnit.MILLISECONDS)
				.build();
		return okHttpClient.newCall(okHttpRequest).execute();
	}
	
	private static RequestBody getRequestBodyToPost(List<NameValuePair> parameters) {
		// Every parameter becomes a multipart form field, whatever the Content-Type header above
		// says.
		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		String name, value;
		for (NameValuePair parameter : parameters) {
			// A null name or value is sent as the literal text "null", so a missing userId arrives
			// as userid=null rather than being dropped.
			name = parameter.getName() == null ? "null" : parameter.getName();
			value = parameter.getValue() == null ? "null" : parameter.getValue();
			builder.addFormDataPart(name, value);
		}
		return builder.build();
	}
	
	private static List<NameValuePair> generateParameters(
			Context context,
			Map<String, String> parametersFromOutside) throws Exception {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		
		// A null map is treated as empty, so only the default fields are sent.
		if (parametersFromOutside == null) {
			parametersFromOutside = new HashMap<String, String>();
		} else {}
		
		//XXX Standard parameters for all
		String userEmail = UserDao.getUserEmail(context);
		String userId = UserDao.getUserId(context);
		
		// Each default is added only when the caller's map lacks that exact key. For example,
		// passing appVersion "2" suppresses the default appVersion, while version is still filled
		// from the package. Keys are case-sensitive, so userId and userid are checked and filled
		// separately.
		if (parametersFromOutside.containsKey("appName")) {}
		else {
			parameters.add(new BasicNameValuePair("appName", PackageUtil.getAppName()));
		}
		
		if (parametersFromOutside.containsKey("appVersion")) {}
		else {
			parameters.add(new BasicNameValuePair("appVersion", PackageUtil.getAppVersionName(context)));
		}
		
		if (parametersFromOutside.containsKey("version")) {}
		else {
			parameters.add(new BasicNameValuePair("version", PackageUtil.getAppVersionName(context)));
		}
		
		if (parametersFromOutside.containsKey("deviceModel")) {}
		else {
			parameters.add(new BasicNameValuePair("deviceModel", PackageUtil.getDeviceModel(context)));
		}
		
		if (parametersFromOutside.containsKey("deviceType")) {}
		else {
			// The context is cast to Activity, so a non-Activity context throws ClassCastException
			// unless the caller supplies deviceType.
			parameters.add(new BasicNameValuePair("deviceType", PackageUtil.getMobileDeviceType((Activity) context)));
		}
		
		if (parametersFromOutside.containsKey("osversion")) {}
		else {
			parameters.add(new BasicNameValuePair("osversion", PackageUtil.getOsVersion()));
		}
		
		//XXX "uid" carries the user e-mail.
		if (parametersFromOutside.containsKey("uid")) {}
		else {
			parameters.add(new BasicNameValuePair("uid", userEmail));
		}
		if (parametersFromOutside.containsKey("username")) {}
		else {
			parameters.add(new BasicNameValuePair("username", userEmail));
		}
		
		if (parametersFromOutside.containsKey("userId")) {}
		else {
			parameters.add(new BasicNameValuePair("userId", userId));
		}

		if (parametersFromOutside.containsKey("userid")) {}
		else {
			parameters.add(new BasicNameValuePair("userid", userId));
		}
		
		if (parametersFromOutside.containsKey("enterprise")) {} else {}
		
		//XXX Add all parameters from outside.
		for (String key : parametersFromOutside.keySet()) {
			parameters.add(new BasicNameValuePair(key, parametersFromOutside.get(key)));
		}
		
		Log.i("Parameters to backend", parameters.toString());
		
		return parameters;
	}
	
	//XXX To be called after call doPost.
	public static boolean checkResponse(
			Context context,
			JSONObject json,
			String returnedKey) throws Exception {
		return checkResponse(context, json, returnedKey, true);
	}
	
	public static boolean checkResponse(
			Context context,
			JSONObject json,
			String returnedKey,
			boolean dialogToActivity) throws Exception {
		AlertDialog alertDialog;
		// Both variants build an error-titled dialog; the first uses UIUtil's closing variant, the
		// second its plain one.
		if (dialogToActivity) {
			alertDialog = UIUtil.getAlertDialogAndClose(
					context,
					context.getString(R.string.error),
					null);
		} else {
			alertDialog = UIUtil.getAlertDialog(
					context,
					context.getString(R.string.error),
					null);
		}

		boolean returnFlag = false;
		// A null reply, as left by a failed background post, shows the generic server error and
		// returns false.
		if (json == null) {
			alertDialog.setMessage(context.getString(sg.com.evnefen.xvaluewidget.R.string.serverError));
			alertDialog.show();
		} else if (json.has("error") || containIgnoreCaseKeys(json, "error")) {
            String error = getValueByIgnoreCaseKeys(json, "error");
			alertDialog.setMessage(error);
			alertDialog.show();
		} else if (StringUtil.isNullOrEmpty(returnedKey)) {
			returnFlag = true;
		} else if (json.has(returnedKey)) {
			// The expected key is matched exactly, unlike the error key.
			returnFlag = true;
		} else {
			alertDialog.setMessage(context.getString(sg.com.evnefen.xvaluewidget.R.string.serverError));
			alertDialog.show();
		}
		return returnFlag;
	}

    public static boolean checkResponseSve(
            Context context,
            JSONObject json,
            String returnedKey,
            boolean dialogToActivity) throws Exception {
        AlertDialog alertDialog;
        if (dialogToActivity) {
            alertDialog = UIUtil.getAlertDialogAndClose(
                    context,
                    null,
                    null);
        } else {
            alertDialog = UIUtil.getAlertDialog(
                    context,
                    null,
                    null);
        }

        boolean returnFlag = false;
        // Unlike checkResponse, this variant judges success by the "result" field rather than by
        // the presence of an "error" key.
        if (json == null) {
            alertDialog.setMessage(context.getString(sg.com.evnefen.xvaluewidget.R.string.serverError));
            alertDialog.show();
        } else if (!StringUtil.isNullOrEmpty(returnedKey) && !json.has(returnedKey)) {
            alertDialog.setMessage(context.getString(sg.com.evnefen.xvaluewidget.R.string.errorEncountered));
            alertDialog.show();
        } else {
            // getString throws JSONException when "result" is absent, so the reply must carry it
            // once it gets past the key check.
            String result = json.getString("result");

            if(result.equalsIgnoreCase("ok")){
                returnFlag = true;
            } else if(result.equalsIgnoreCase("error")){
                // getString throws if an "error" result arrives without an "error" field; an empty
                // message falls back to the generic text.
                String errMsg = json.getString("error");

                errMsg = StringUtil.isNullOrEmpty(errMsg) ? context.getString(sg.com.evnefen.xvaluewidget.R.string.errorEncountered) : errMsg;
                alertDialog.setMessage(errMsg);
                alertDialog.show();
            } else if(result.equalsIgnoreCase("fatal")) {
                alertDialog.setMessage(context.getString(sg.com.evnefen.xvaluewidget.R.string.errorEncountered));
                alertDialog.show();
            } else {
                // Any result other than ok, error or fatal, such as "pending", is treated as
                // success.
                returnFlag = true;
            }
        }
        return returnFlag;
    }

    /**
     * Linear scan of the top-level keys; "error" matches "ERROR" or "Error", and an empty object
     * returns false.
     */
    public static boolean containIgnoreCaseKeys(JSONObject json, String correctKey) {
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (correctKey.equalsIgnoreCase(key)) {
                return true;
            }
        }
        return false;
    }

    public static String getValueByIgnoreCaseKeys(JSONObject json, String correctKey) throws Exception {
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (correctKey.equalsIgnoreCase(key)) {
                // The first key matching in any case wins, and its value is returned through
                // toString, so a numeric error 42 comes back as "42".
                return json.get(key).toString();
            }
        }
        return null;
    }
}
