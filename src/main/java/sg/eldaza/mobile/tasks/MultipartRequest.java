/*
 * Builds the whole multipart body once, with OkHttp, in the constructor, and then serves it to
 * Volley. getBodyContentType and getBody both come from that one body, so the boundary in the
 * header matches the bytes sent. The reply is parsed on Volley's worker thread and then handed to
 * the listener.
 */
package sg.eldaza.mobile.tasks;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.net.URLConnection;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;

import org.json.JSONObject;

/**
 * Uploads one file, as the "file" part, with form fields, as a multipart/form-data POST. The
 * reply is read as a JSON object.
 */
public class MultipartRequest extends Request<JSONObject> {

	private static final String FILE_PART_NAME = "file";

	private final Response.Listener<JSONObject> listener;
	private final MultipartBody body;

	public MultipartRequest(Context context, String url, Response.ErrorListener errorListener,
			Response.Listener<JSONObject> listener, File file, Map<String, String> parameters) {
		super(Method.POST, url, errorListener);
		this.listener = listener;
		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		for (Map.Entry<String, String> parameter : parameters.entrySet()) {
			// A null value is sent as an empty field.
			builder.addFormDataPart(parameter.getKey(), parameter.getValue() == null ? "" : parameter.getValue());
		}
		// The fields come before the file part; the file is read when the body is written, and its
		// type is guessed from its name, e.g. photo.jpg gives image/jpeg.
		builder.addFormDataPart(FILE_PART_NAME, file.getName(), RequestBody.create(file, MediaType.parse(contentType(file))));
		body = builder.build();
	}

	private static String contentType(File file) {
		String type = URLConnection.guessContentTypeFromName(file.getName());
		return type == null ? "application/octet-stream" : type;
	}

	@Override
	public String getBodyContentType() {
		// This carries the boundary that separates the parts.
		return body.contentType().toString();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		try {
			Buffer buffer = new Buffer();
			body.writeTo(buffer);
			return buffer.readByteArray();
		} catch (Exception e) {
			// getBody may only throw AuthFailureError, so a failure while reading the file is
			// wrapped in one.
			throw new AuthFailureError("Cannot read the upload", e);
		}
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header, with UTF-8 when it names none; a
			// reply that is not a JSON object becomes a ParseError for the error listener.
			String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			return Response.success(new JSONObject(text), HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		listener.onResponse(response);
	}
}
