package sg.eldaza.mobile.helper;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Plain HTTP call returning the body text. Blocks, so run it off the main thread.
 */
public class ServiceHandler {

	public static final int GET = 1;
	public static final int POST = 2;

	/**
	 * The response body, or null when the call fails.
	 */
	public String makeServiceCall(String url, int method) {
		Request.Builder builder = new Request.Builder().url(url);
		if (method == POST) {
			builder.post(new FormBody.Builder().build());
		}
		OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();
		try (Response response = client.newCall(builder.build()).execute()) {
			return response.body() == null ? null : response.body().string();
		} catch (Exception e) {
			Log.e("ServiceHandler", "Call failed: " + url, e);
			return null;
		}
	}
}
