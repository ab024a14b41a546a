package stubserver;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The server's data, held in memory: the seed file's collections (arrays of JSON objects), loaded
 * once at start. Actions find, add, change and remove items here; nothing is written back.
 */
public class Store {
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private final JsonObject data;
	private String baseUrl;

	Store(JsonObject data) {
		this.data = data;
	}

	static Store loadSeed() throws Exception {
		InputStream in = Store.class.getResourceAsStream("/stubserver/seed.json");
		if (in == null) {
			throw new IllegalStateException("stubserver/seed.json is not on the class path");
		}
		JsonObject data;
		try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(reader).getAsJsonObject();
		}
		// Each app area may ship its own seed beside the main one; its collections are appended.
		for (String area : PortalServer.AREAS) {
			InputStream part = Store.class.getResourceAsStream("/stubserver/seed-" + area.toLowerCase() + ".json");
			if (part == null) {
				continue;
			}
			try (InputStreamReader reader = new InputStreamReader(part, StandardCharsets.UTF_8)) {
				JsonObject more = JsonParser.parseReader(reader).getAsJsonObject();
				for (String key : more.keySet()) {
					if (more.get(key).isJsonArray() && data.has(key) && data.get(key).isJsonArray()) {
						data.getAsJsonArray(key).addAll(more.getAsJsonArray(key));
					} else if (more.get(key).isJsonObject() && data.has(key) && data.get(key).isJsonObject()) {
						for (String inner : more.getAsJsonObject(key).keySet()) {
							data.getAsJsonObject(key).add(inner, more.getAsJsonObject(key).get(inner));
						}
					} else {
						data.add(key, more.get(key));
					}
				}
			}
		}
		return new Store(data);
	}

	public String baseUrl() {
		return baseUrl;
	}

	void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/** The seed's "settings" object (server-wide values such as the current app version). */
	public JsonObject settings() {
		if (!data.has("settings")) {
			data.add("settings", new JsonObject());
		}
		return data.getAsJsonObject("settings");
	}

	private JsonArray array(String collection) {
		if (!data.has(collection)) {
			data.add(collection, new JsonArray());
		}
		return data.getAsJsonArray(collection);
	}

	/** A copy of the collection's list; the items themselves are the stored ones. */
	public List<JsonObject> all(String collection) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : array(collection)) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	public List<JsonObject> where(String collection, String field, String value) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject o : all(collection)) {
			if (value != null && value.equals(str(o, field))) {
				list.add(o);
			}
		}
		return list;
	}

	public JsonObject find(String collection, String field, String value) {
		List<JsonObject> found = where(collection, field, value);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Adds the item, giving it the next number in idField when it has none. */
	public JsonObject add(String collection, JsonObject item, String idField) {
		if (idField != null && str(item, idField) == null) {
			item.addProperty(idField, String.valueOf(nextId(collection, idField)));
		}
		array(collection).add(item);
		return item;
	}

	public boolean remove(String collection, JsonObject item) {
		return array(collection).remove(item);
	}

	public long nextId(String collection, String idField) {
		long max = 0;
		for (JsonObject o : all(collection)) {
			String id = str(o, idField);
			if (id != null) {
				try {
					max = Math.max(max, Long.parseLong(id));
				} catch (NumberFormatException e) {
					// ids that are not numbers do not count
				}
			}
		}
		return max + 1;
	}

	// ---- users

	public JsonObject userById(String userId) {
		return find("users", "userId", userId);
	}

	public JsonObject userByEmail(String email) {
		if (email == null) {
			return null;
		}
		for (JsonObject u : all("users")) {
			if (email.trim().equalsIgnoreCase(str(u, "email"))) {
				return u;
			}
		}
		return null;
	}

	/**
	 * The signed-in user a request speaks for: the standard userId/userid fields the app's poster
	 * adds (the stored user id), else its uid/username fields (the stored e-mail). Null when the
	 * app has no stored user.
	 */
	public JsonObject currentUser(Request request) {
		JsonObject user = userById(request.first("userId", "userid"));
		if (user == null) {
			user = userByEmail(request.first("uid", "username"));
		}
		return user;
	}

	// ---- values

	public static String str(JsonObject o, String field) {
		if (o == null || !o.has(field) || o.get(field).isJsonNull()) {
			return null;
		}
		JsonElement e = o.get(field);
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	public static String str(JsonObject o, String field, String fallback) {
		String value = str(o, field);
		return value == null ? fallback : value;
	}

	public static double num(JsonObject o, String field) {
		String value = str(o, field);
		if (value == null) {
			return 0;
		}
		try {
			return Double.parseDouble(value.replace(",", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static boolean bool(JsonObject o, String field) {
		String value = str(o, field);
		return value != null && ("true".equalsIgnoreCase(value) || "Y".equalsIgnoreCase(value) || "1".equals(value));
	}

	public static String now() {
		return format(new Date());
	}

	public static String format(Date date) {
		return new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).format(date);
	}

	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
	}

	public static Date parse(String text) {
		if (text == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).parse(text);
		} catch (Exception e) {
			return null;
		}
	}

	/** True when the keyword is empty or found (any case) in one of the item's fields. */
	public static boolean matches(JsonObject o, String keyword, String... fields) {
		if (keyword == null || keyword.trim().isEmpty()) {
			return true;
		}
		String k = keyword.trim().toLowerCase(Locale.ROOT);
		for (String f : fields) {
			String v = str(o, f);
			if (v != null && v.toLowerCase(Locale.ROOT).contains(k)) {
				return true;
			}
		}
		return false;
	}

	public static void sortBy(List<JsonObject> list, final String field, final boolean numeric, boolean descending) {
		Comparator<JsonObject> c = new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				if (numeric) {
					return Double.compare(num(a, field), num(b, field));
				}
				return str(a, field, "").compareToIgnoreCase(str(b, field, ""));
			}
		};
		Collections.sort(list, descending ? c.reversed() : c);
	}

	/** Items of one 1-based page. */
	public static List<JsonObject> page(List<JsonObject> list, int index, int size) {
		if (size <= 0) {
			return list;
		}
		int from = Math.max(index - 1, 0) * size;
		if (from >= list.size()) {
			return new ArrayList<JsonObject>();
		}
		return new ArrayList<JsonObject>(list.subList(from, Math.min(from + size, list.size())));
	}

	public static JsonArray toArray(List<JsonObject> list) {
		JsonArray array = new JsonArray();
		for (JsonObject o : list) {
			array.add(o.deepCopy());
		}
		return array;
	}

	/** A copy of the item with only the named fields (the ones a reply shows). */
	public static JsonObject pick(JsonObject o, String... fields) {
		JsonObject copy = new JsonObject();
		for (String f : fields) {
			if (o.has(f)) {
				copy.add(f, o.get(f).deepCopy());
			}
		}
		return copy;
	}

	public static JsonObject error(String message) {
		JsonObject reply = new JsonObject();
		reply.addProperty("error", message);
		return reply;
	}
}
