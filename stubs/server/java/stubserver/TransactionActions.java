package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The agent's own transactions (the listings in the "Transaction" group) on
 * /mobile/cobroke/postCobrokeListing2.cobroke: loadTransactionsByProject and
 * loadTransactionsByTransactionKeys.
 */
class TransactionActions {
	static final String C2 = LoginActions.C2;

	static void register(PortalServer server) {
		server.on(C2, "loadTransactionsByProject", TransactionActions::loadTransactionsByProject);
		server.on(C2, "loadTransactionsByTransactionKeys", TransactionActions::loadTransactionsByTransactionKeys);
	}

	static List<JsonObject> transactionsOf(Store store, String userId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject listing : store.where("listings", "ownerUserId", userId)) {
			if ("Transaction".equals(Store.str(listing, "group"))) {
				list.add(listing);
			}
		}
		Store.sortBy(list, "dateSold", false, true);
		return list;
	}

	/**
	 * {"transactions": [{propertyType, projects: [ProjectPO with transactionKeyVOs [{id}] and
	 * transactionKeyVOsDescription]}]}: the user's transactions grouped by property type and project.
	 */
	static JsonObject loadTransactionsByProject(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		Map<String, Map<String, JsonObject>> byType = new LinkedHashMap<String, Map<String, JsonObject>>();
		for (JsonObject t : transactionsOf(store, Store.str(user, "userId"))) {
			JsonObject project = ListingActions.projectOf(store, t);
			String type = project == null ? Store.str(t, "propertyType", "Others") : Store.str(project, "projectType");
			Map<String, JsonObject> projects = byType.get(type);
			if (projects == null) {
				projects = new LinkedHashMap<String, JsonObject>();
				byType.put(type, projects);
			}
			String name = Store.str(t, "projectName", "");
			JsonObject view = projects.get(name);
			if (view == null) {
				view = project != null ? ListingActions.projectView(store, project) : new JsonObject();
				if (project == null) {
					view.addProperty("id", "");
					view.addProperty("name", name);
				}
				view.add("transactionKeyVOs", new JsonArray());
				projects.put(name, view);
			}
			JsonObject key = new JsonObject();
			key.addProperty("id", Store.str(t, "id"));
			key.addProperty("proprietary", true);
			key.addProperty("unread", false);
			key.addProperty("privateType", !"HDB".equals(Store.str(t, "subtype")));
			view.getAsJsonArray("transactionKeyVOs").add(key);
			int count = view.getAsJsonArray("transactionKeyVOs").size();
			view.addProperty("transactionKeyVOsDescription", count + (count == 1 ? " transaction" : " transactions"));
		}
		JsonArray groups = new JsonArray();
		for (Map.Entry<String, Map<String, JsonObject>> e : byType.entrySet()) {
			JsonObject group = new JsonObject();
			group.addProperty("propertyType", e.getKey());
			JsonArray projects = new JsonArray();
			for (JsonObject p : e.getValue().values()) {
				projects.add(p);
			}
			group.add("projects", projects);
			groups.add(group);
		}
		JsonObject reply = new JsonObject();
		reply.add("transactions", groups);
		return reply;
	}

	/**
	 * {"transactionPO": {transactionInfo [{key, value}], transactionList [TransactionPO]}} for the
	 * user's transactions named in "transactionKeys" (a JSON array of {id}).
	 */
	static JsonObject loadTransactionsByTransactionKeys(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		List<String> ids = new ArrayList<String>();
		String keys = request.get("transactionKeys");
		if (keys != null) {
			for (JsonElement e : JsonParser.parseString(keys).getAsJsonArray()) {
				ids.add(e.isJsonObject() ? Store.str(e.getAsJsonObject(), "id") : e.getAsString());
			}
		}
		JsonArray list = new JsonArray();
		double total = 0;
		for (JsonObject t : transactionsOf(store, Store.str(user, "userId"))) {
			if (!ids.contains(Store.str(t, "id"))) {
				continue;
			}
			boolean sale = !"R".equalsIgnoreCase(Store.str(t, "type"));
			JsonObject po = new JsonObject();
			po.addProperty("projectName", Store.str(t, "projectName"));
			po.addProperty("address", Store.str(t, "address") + " #" + Store.str(t, "unitFloor", "") + "-" + Store.str(t, "unitNumber", ""));
			po.addProperty("postalCode", Store.str(t, "postalCode"));
			po.addProperty("propertyType", Store.str(t, "propertyType"));
			po.addProperty("sale", sale);
			po.addProperty("type", sale ? "S" : "R");
			po.addProperty("size", Store.str(t, "size"));
			po.addProperty("psf", Store.str(t, "psf"));
			po.addProperty("price", Store.str(t, "askingPrice"));
			po.addProperty("dateSold", Store.str(t, "dateSold", ""));
			po.addProperty("tenure", Store.str(t, "tenure", ""));
			po.addProperty("latitude", Store.str(t, "latitude", ""));
			po.addProperty("longitude", Store.str(t, "longitude", ""));
			po.addProperty("source", "Own transaction");
			po.addProperty("unRead", "");
			list.add(po);
			total += Store.num(t, "askingPrice");
		}
		JsonArray info = new JsonArray();
		info.add(AccountActions.keyValue("Transactions", list.size()));
		info.add(AccountActions.keyValue("Total value", String.format(java.util.Locale.ENGLISH, "%,.0f", total)));
		JsonObject holder = new JsonObject();
		holder.add("transactionInfo", info);
		holder.add("transactionList", list);
		JsonObject reply = new JsonObject();
		reply.add("transactionPO", holder);
		return reply;
	}
}
