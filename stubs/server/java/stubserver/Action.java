package stubserver;

import com.google.gson.JsonObject;

/** One server action: reads the request, works on the store, returns the JSON reply. */
public interface Action {
	JsonObject handle(Request request, Store store) throws Exception;
}
