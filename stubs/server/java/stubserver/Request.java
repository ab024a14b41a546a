package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

/**
 * One request as the app sends it, reduced to its fields: the query string, then an url-encoded
 * or multipart body. The app's poster sends a multipart body (form-data parts) under
 * a Content-Type header that may say url-encoded, so a body that opens with a boundary line is
 * read as multipart whatever the header says. A later field of the same name wins; file parts keep
 * their bytes.
 */
public class Request {
	private final String method;
	private final String path;
	private final Map<String, String> fields = new LinkedHashMap<String, String>();
	private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

	Request(String method, String path) {
		this.method = method;
		this.path = path;
	}

	static Request read(HttpExchange exchange) throws IOException {
		Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath());
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			request.readUrlEncoded(query);
		}
		byte[] body = readAll(exchange.getRequestBody());
		if (body.length > 0) {
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			String boundary = boundaryOf(contentType, body);
			if (boundary != null) {
				request.readMultipart(body, boundary);
			} else {
				request.readUrlEncoded(new String(body, StandardCharsets.UTF_8));
			}
		}
		return request;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** The header's boundary, else the one the body's first line names, else null. */
	private static String boundaryOf(String contentType, byte[] body) {
		if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
			for (String piece : contentType.split(";")) {
				piece = piece.trim();
				if (piece.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
					String b = piece.substring("boundary=".length());
					if (b.startsWith("\"") && b.endsWith("\"") && b.length() > 1) {
						b = b.substring(1, b.length() - 1);
					}
					return b;
				}
			}
		}
		if (body.length > 2 && body[0] == '-' && body[1] == '-') {
			int end = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
			if (end > 2) {
				return new String(body, 2, end - 2, StandardCharsets.ISO_8859_1);
			}
		}
		return null;
	}

	private void readUrlEncoded(String text) {
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private void readMultipart(byte[] body, String boundary) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf = "\r\n".getBytes(StandardCharsets.ISO_8859_1);
		byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int partStart = pos + delimiter.length;
			if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
				break; // closing delimiter
			}
			partStart = indexOf(body, crlf, partStart) + crlf.length;
			int next = indexOf(body, delimiter, partStart);
			if (next < 0) {
				break;
			}
			int headersEnd = indexOf(body, headerEnd, partStart);
			if (headersEnd < 0 || headersEnd > next) {
				pos = next;
				continue;
			}
			String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
			int contentStart = headersEnd + headerEnd.length;
			int contentEnd = next - crlf.length; // the CRLF before the delimiter belongs to it
			if (contentEnd < contentStart) {
				contentEnd = contentStart;
			}
			String name = null;
			String filename = null;
			for (String line : headers.split("\r\n")) {
				if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
					name = attribute(line, "name");
					filename = attribute(line, "filename");
				}
			}
			if (name != null) {
				byte[] content = new byte[contentEnd - contentStart];
				System.arraycopy(body, contentStart, content, 0, content.length);
				if (filename != null) {
					files.put(name, content);
					fields.put(name, filename);
				} else {
					fields.put(name, new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String attribute(String header, String attribute) {
		for (String piece : header.split(";")) {
			piece = piece.trim();
			if (piece.startsWith(attribute + "=")) {
				String value = piece.substring(attribute.length() + 1);
				if (value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
					value = value.substring(1, value.length() - 1);
				}
				return value;
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	public String method() {
		return method;
	}

	public String path() {
		return path;
	}

	public Map<String, String> fields() {
		return fields;
	}

	public byte[] file(String name) {
		return files.get(name);
	}

	/**
	 * The field's value, or null when it is absent, empty or the text "null" (the app's poster
	 * sends a missing value as "null").
	 */
	public String get(String name) {
		String value = fields.get(name);
		if (value == null || value.isEmpty() || "null".equals(value)) {
			return null;
		}
		return value;
	}

	/** The first of the names that has a value. */
	public String first(String... names) {
		for (String name : names) {
			String value = get(name);
			if (value != null) {
				return value;
			}
		}
		return null;
	}

	public String get(String name, String fallback) {
		String value = get(name);
		return value == null ? fallback : value;
	}

	public int getInt(String name, int fallback) {
		String value = get(name);
		if (value == null) {
			return fallback;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	public boolean isTrue(String name) {
		String value = get(name);
		return value != null && ("true".equalsIgnoreCase(value) || "Y".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value) || "1".equals(value));
	}

	public String action() {
		return get("action");
	}
}
