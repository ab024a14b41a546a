package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The agent's network on /mobile/cobroke/postCobrokeListing2.cobroke: finding agents and the
 * blacklist (findAgentsByName, findAgentsByMobile, findBlacklistedAgents, blackListAgent,
 * removeAgentFromBlackList), listing alerts (loadAgentConnectNetworksSummary,
 * loadAgentConnectNetworkDetail, updateNetworkRead, removeAgentConnectNetwork) and client folders
 * (findTagsWithCodesByUser, addNewTagWithCode).
 */
class NetworkActions {
	static final String C2 = LoginActions.C2;

	static void register(PortalServer server) {
		server.on(C2, "findAgentsByName", (r, s) -> findAgents(r, s, "name"));
		server.on(C2, "findAgentsByMobile", (r, s) -> findAgents(r, s, "mobile"));
		server.on(C2, "findBlacklistedAgents", NetworkActions::findBlacklistedAgents);
		server.on(C2, "blackListAgent", (r, s) -> blacklist(r, s, true));
		server.on(C2, "removeAgentFromBlackList", (r, s) -> blacklist(r, s, false));
		server.on(C2, "loadAgentConnectNetworksSummary", NetworkActions::loadAgentConnectNetworksSummary);
		server.on(C2, "loadAgentConnectNetworkDetail", NetworkActions::loadAgentConnectNetworkDetail);
		server.on(C2, "updateNetworkRead", NetworkActions::updateNetworkRead);
		server.on(C2, "removeAgentConnectNetwork", NetworkActions::removeAgentConnectNetwork);
		server.on(C2, "addAgentConnectNetwork", NetworkActions::addAgentConnectNetwork);
		server.on(C2, "findTagsWithCodesByUser", NetworkActions::findTagsWithCodesByUser);
		server.on(C2, "addNewTagWithCode", NetworkActions::addNewTagWithCode);
	}

	// ---- agents

	/** One agent as the search lists it: contactInformation, listings and listingKeys {S, R}. */
	static JsonObject contact(Store store, JsonObject account, JsonObject viewer) {
		JsonObject info = AccountActions.agentView(store, account, viewer);
		JsonArray listings = new JsonArray();
		JsonArray sale = new JsonArray();
		JsonArray rent = new JsonArray();
		List<Double> prices = new ArrayList<Double>();
		List<Double> psfs = new ArrayList<Double>();
		for (JsonObject listing : store.where("listings", "ownerUserId", Store.str(account, "userId"))) {
			if (!"Active".equals(Store.str(listing, "group"))) {
				continue;
			}
			listings.add(ListingActions.view(listing));
			boolean isRent = "R".equalsIgnoreCase(Store.str(listing, "type"));
			(isRent ? rent : sale).add(Store.str(listing, "id"));
			if (!isRent) {
				prices.add(Store.num(listing, "askingPrice"));
				psfs.add(Store.num(listing, "psf"));
			}
		}
		info.addProperty("Price Range", range(prices));
		info.addProperty("PSF Range", range(psfs));
		psfs.sort(null);
		info.addProperty("Median PSF", psfs.isEmpty() ? "-" : String.format(Locale.ENGLISH, "%,.0f", psfs.get(psfs.size() / 2)));
		JsonObject keys = new JsonObject();
		keys.add("S", sale);
		keys.add("R", rent);
		JsonObject contact = new JsonObject();
		contact.add("contactInformation", info);
		contact.add("listings", listings);
		contact.add("listingKeys", keys);
		return contact;
	}

	static String range(List<Double> values) {
		if (values.isEmpty()) {
			return "-";
		}
		double min = Double.MAX_VALUE;
		double max = 0;
		for (double v : values) {
			min = Math.min(min, v);
			max = Math.max(max, v);
		}
		return String.format(Locale.ENGLISH, "%,.0f - %,.0f", min, max);
	}

	static JsonObject contacts(Store store, List<JsonObject> accounts, JsonObject viewer, int start, int limit) {
		JsonArray array = new JsonArray();
		for (int i = start; i < Math.min(accounts.size(), start + limit); i++) {
			array.add(contact(store, accounts.get(i), viewer));
		}
		JsonObject data = new JsonObject();
		data.add("contacts", array);
		data.addProperty("numContacts", String.valueOf(accounts.size()));
		JsonObject reply = new JsonObject();
		reply.add("data", data);
		return reply;
	}

	/** Agents (not the user) whose name contains "name", or whose mobile contains "mobile". */
	static JsonObject findAgents(Request request, Store store, String field) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		String text = request.get(field);
		if (text == null) {
			return Store.error("Please enter a " + field + " to search.");
		}
		boolean ssmOnly = "true".equalsIgnoreCase(request.get("ssmCapable"));
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject account : store.all("users")) {
			if (!Store.bool(account, "isAgentUser") || Store.str(account, "userId").equals(Store.str(user, "userId"))) {
				continue;
			}
			if (ssmOnly && SsmActions.strings(user, "blacklist").contains(Store.str(account, "userId"))) {
				continue;
			}
			if (Store.matches(account, text, field)) {
				found.add(account);
			}
		}
		Store.sortBy(found, "name", false, false);
		return contacts(store, found, user, request.getInt("startIndex", 0), request.getInt("limit", 50));
	}

	/** The user's blacklisted agents, filtered by "searchText" (name or mobile). */
	static JsonObject findBlacklistedAgents(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (String id : SsmActions.strings(user, "blacklist")) {
			JsonObject account = store.userById(id);
			if (account != null && Store.matches(account, request.get("searchText"), "name", "mobile")) {
				found.add(account);
			}
		}
		Store.sortBy(found, "name", false, false);
		return contacts(store, found, user, request.getInt("startIndex", 0), request.getInt("limit", 50));
	}

	/** Adds to (or removes from) the user's blacklist the agents whose mobiles are in "mobile". */
	static JsonObject blacklist(Request request, Store store, boolean add) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		List<String> list = SsmActions.strings(user, "blacklist");
		int changed = 0;
		for (String mobile : request.get("mobile", "").split("[,\\s]+")) {
			if (mobile.isEmpty()) {
				continue;
			}
			JsonObject agent = store.find("users", "mobile", mobile);
			if (agent == null || Store.str(agent, "userId").equals(Store.str(user, "userId"))) {
				continue;
			}
			String id = Store.str(agent, "userId");
			if (add && !list.contains(id)) {
				list.add(id);
				changed++;
			} else if (!add && list.remove(id)) {
				changed++;
			}
		}
		if (changed == 0) {
			return Store.error(add ? "No agent was blacklisted." : "No agent was removed from the blacklist.");
		}
		JsonArray array = new JsonArray();
		for (String id : list) {
			array.add(id);
		}
		user.add("blacklist", array);
		JsonObject reply = new JsonObject();
		reply.addProperty("Success", changed + (add ? " agent(s) blacklisted." : " agent(s) removed from the blacklist."));
		return reply;
	}

	// ---- alerts

	/** Active listings of other agents that meet the alert's criteria. */
	static List<JsonObject> matches(Store store, JsonObject alert) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		boolean rent = "Rent".equalsIgnoreCase(Store.str(alert, "type"));
		for (JsonObject listing : store.all("listings")) {
			if (!"Active".equals(Store.str(listing, "group")) || Store.str(alert, "ownerUserId").equals(Store.str(listing, "ownerUserId"))
					|| rent != "R".equalsIgnoreCase(Store.str(listing, "type"))) {
				continue;
			}
			if (!Store.matches(listing, Store.str(alert, "keyword"), "projectName", "address", "postalCode") && !ListingActions.inDistrict(listing, Store.str(alert, "keyword"))
					|| !Store.matches(listing, Store.str(alert, "cdResearchSubtypes"), "propertyType", "subtype")
					|| !within(Store.num(listing, "askingPrice"), alert, "asking", "askingMax")
					|| !within(Store.num(listing, "rooms"), alert, "bedrooms", "bedroomsMax")
					|| !within(Store.num(listing, "psf"), alert, "psf", "psfMax")
					|| !within(Store.num(listing, "built"), alert, "built", "builtMax")
					|| !(Store.str(alert, "districts", "").isEmpty() || ListingActions.districtNos(Store.str(alert, "districts")).contains(ListingActions.districtNo(Store.str(listing, "district", ""))))) {
				continue;
			}
			found.add(listing);
		}
		return found;
	}

	static boolean within(double value, JsonObject alert, String minField, String maxField) {
		String min = Store.str(alert, minField);
		String max = Store.str(alert, maxField);
		return (min == null || min.isEmpty() || value >= Store.num(alert, minField))
				&& (max == null || max.isEmpty() || value <= Store.num(alert, maxField));
	}

	/**
	 * The alert as AgentConnectUserNetworkPO reads it; "unread" is YES while a matching listing is
	 * unseen. listingNotificationPOsRevised counts the matches per project, the projects grouped by
	 * property type ({propertyType, projects}, as the alert's feed shows them).
	 */
	static JsonObject alertView(Store store, JsonObject alert) {
		JsonObject view = alert.deepCopy();
		view.remove("ownerUserId");
		view.remove("seenListingIds");
		view.remove("keyword");
		List<String> seen = SsmActions.strings(alert, "seenListingIds");
		int unread = 0;
		for (JsonObject listing : matches(store, alert)) {
			if (!seen.contains(Store.str(listing, "id"))) {
				unread++;
			}
		}
		JsonArray revised = MyListingsActions.byProject(store, matches(store, alert));
		view.add("listingNotificationPOsRevised", revised);
		view.addProperty("unread", unread > 0 ? "YES" : "NO");
		view.addProperty("listingUnread", String.valueOf(unread));
		view.addProperty("transactionUnread", "0");
		view.addProperty("unReadNotification", String.valueOf(unread));
		return view;
	}

	/**
	 * Adds an alert criterion from the add-criteria screens' fields: "saleOrRent" S/R, the min/max
	 * of asking, bedroom, built and psf, "districts" (keys such as D20, comma separated) for
	 * locationType 4, "hdbTowns" for 6, "postalCode" for 5 and for 7 (a project's id), "tenure",
	 * "typeOfArea", "roomRental" and "networkName". {"Success": message}.
	 */
	static JsonObject addAgentConnectNetwork(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		String location = request.get("locationType", "");
		JsonObject alert = new JsonObject();
		alert.addProperty("ownerUserId", Store.str(user, "userId"));
		alert.addProperty("type", "R".equals(request.get("saleOrRent")) ? "Rent" : "Sale");
		String keyword = "";
		String searchType;
		if ("4".equals(location) && request.get("districts") != null) {
			searchType = "District";
			alert.addProperty("districts", request.get("districts"));
		} else if ("6".equals(location) && request.get("hdbTowns") != null) {
			searchType = "HDB Town";
			alert.addProperty("hdbTowns", request.get("hdbTowns"));
			alert.addProperty("cdResearchSubtypes", "HDB");
		} else if (("5".equals(location) || "7".equals(location)) && request.get("postalCode") != null) {
			JsonObject project = "7".equals(location) ? store.find("projects", "id", request.get("postalCode")) : null;
			searchType = project == null ? "Location" : "Project";
			keyword = project == null ? request.get("postalCode") : Store.str(project, "name");
		} else {
			return Store.error("Please choose the districts, HDB towns or location of the alert.");
		}
		alert.addProperty("searchType", searchType);
		alert.addProperty("keyword", keyword);
		String[][] ranges = {{"askingMin", "asking"}, {"askingMax", "askingMax"}, {"bedroomMin", "bedrooms"}, {"bedroomMax", "bedroomsMax"},
				{"builtMin", "built"}, {"builtMax", "builtMax"}, {"psfMin", "psf"}, {"psfMax", "psfMax"}, {"tenure", "tenureType"},
				{"typeOfArea", "typeOfArea"}, {"roomRental", "roomRental"}};
		for (String[] r : ranges) {
			alert.addProperty(r[1], request.get(r[0], ""));
		}
		String name = request.get("networkName", searchType + " " + alert.get("type").getAsString().toLowerCase(Locale.ROOT) + " alert");
		alert.addProperty("networkName", name.trim());
		alert.addProperty("dateUpd", Store.now());
		alert.add("seenListingIds", new JsonArray());
		store.add("alerts", alert, "id");
		JsonObject reply = new JsonObject();
		reply.addProperty("Success", "Alert criterion \"" + name.trim() + "\" added.");
		return reply;
	}

	static JsonObject ownAlert(Store store, JsonObject user, String id) {
		JsonObject alert = store.find("alerts", "id", id);
		if (alert == null || !Store.str(user, "userId").equals(Store.str(alert, "ownerUserId"))) {
			return null;
		}
		return alert;
	}

	/** {"userNetworks": [the user's alerts, newest first]}. */
	static JsonObject loadAgentConnectNetworksSummary(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		List<JsonObject> alerts = store.where("alerts", "ownerUserId", Store.str(user, "userId"));
		Store.sortBy(alerts, "dateUpd", false, true);
		JsonArray list = new JsonArray();
		for (JsonObject alert : alerts) {
			list.add(alertView(store, alert));
		}
		JsonObject reply = new JsonObject();
		reply.add("userNetworks", list);
		return reply;
	}

	/** {"userNetwork": the alert "networkId"}. */
	static JsonObject loadAgentConnectNetworkDetail(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonObject alert = ownAlert(store, user, request.get("networkId"));
		if (alert == null) {
			return Store.error("No such alert.");
		}
		JsonObject reply = new JsonObject();
		reply.add("userNetwork", alertView(store, alert));
		return reply;
	}

	/** Marks every listing now matching the alert "networkId" as seen. */
	static JsonObject updateNetworkRead(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonObject alert = ownAlert(store, user, request.get("networkId"));
		if (alert == null) {
			return Store.error("No such alert.");
		}
		JsonArray seen = new JsonArray();
		for (String id : SsmActions.strings(alert, "seenListingIds")) {
			seen.add(id);
		}
		for (JsonObject listing : matches(store, alert)) {
			if (!SsmActions.strings(alert, "seenListingIds").contains(Store.str(listing, "id"))) {
				seen.add(Store.str(listing, "id"));
			}
		}
		alert.add("seenListingIds", seen);
		JsonObject reply = new JsonObject();
		reply.addProperty("Success", "Alert marked as read.");
		return reply;
	}

	static JsonObject removeAgentConnectNetwork(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonObject alert = ownAlert(store, user, request.get("agentConnectNetworkId"));
		if (alert == null) {
			return Store.error("No such alert.");
		}
		store.remove("alerts", alert);
		JsonObject reply = new JsonObject();
		reply.addProperty("Success", "Alert \"" + Store.str(alert, "networkName") + "\" deleted.");
		return reply;
	}

	// ---- client folders

	/**
	 * {"agentFolders": [AgentFolders {id, clientName, clientEmail, clientMobile, userId, userCode,
	 * sharedStatus, disabledInd, shortlist: [ListingPO with notesLastUpdated]}]}, newest first,
	 * paged by startIndex (from 0) and numOfResults.
	 */
	static JsonObject findTagsWithCodesByUser(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		List<JsonObject> folders = store.where("clientFolders", "ownerUserId", Store.str(user, "userId"));
		Store.sortBy(folders, "dateCreated", false, true);
		int start = request.getInt("startIndex", 0);
		int size = request.getInt("numOfResults", 10);
		JsonArray list = new JsonArray();
		for (int i = start; i < Math.min(folders.size(), start + size); i++) {
			JsonObject folder = folders.get(i);
			JsonObject view = folder.deepCopy();
			view.remove("ownerUserId");
			JsonArray shortlist = new JsonArray();
			for (JsonObject item : itemsOf(folder)) {
				JsonObject listing = store.find("listings", "id", Store.str(item, "listingId"));
				if (listing != null) {
					JsonObject l = ListingActions.view(listing);
					l.addProperty("notesLastUpdated", Store.str(item, "notesLastUpdated", ""));
					shortlist.add(l);
				}
			}
			view.add("shortlist", shortlist);
			list.add(view);
		}
		JsonObject reply = new JsonObject();
		reply.add("agentFolders", list);
		return reply;
	}

	static List<JsonObject> itemsOf(JsonObject folder) {
		List<JsonObject> items = new ArrayList<JsonObject>();
		if (folder.has("shortlist")) {
			for (com.google.gson.JsonElement e : folder.getAsJsonArray("shortlist")) {
				items.add(e.getAsJsonObject());
			}
		}
		return items;
	}

	/** A new client folder named "clientName" with a fresh invitation code. */
	static JsonObject addNewTagWithCode(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		String name = request.get("clientName");
		if (name == null || name.trim().isEmpty()) {
			return Store.error("Please enter a folder name.");
		}
		for (JsonObject f : store.where("clientFolders", "ownerUserId", Store.str(user, "userId"))) {
			if (name.trim().equalsIgnoreCase(Store.str(f, "clientName"))) {
				return Store.error("A folder named " + name.trim() + " already exists.");
			}
		}
		JsonObject folder = new JsonObject();
		folder.addProperty("ownerUserId", Store.str(user, "userId"));
		folder.addProperty("clientName", name.trim());
		folder.addProperty("clientEmail", "");
		folder.addProperty("clientMobile", "");
		folder.addProperty("userId", "");
		folder.addProperty("sharedStatus", "NOT SENT");
		folder.addProperty("disabledInd", false);
		folder.addProperty("dateCreated", Store.now());
		folder.add("shortlist", new JsonArray());
		store.add("clientFolders", folder, "id");
		String initials = name.trim().replaceAll("[^A-Za-z]", "").toUpperCase(Locale.ROOT);
		folder.addProperty("userCode", (initials.length() > 2 ? initials.substring(0, 2) : initials) + Store.str(folder, "id"));
		JsonObject reply = new JsonObject();
		reply.addProperty("successMessage", "Folder " + name.trim() + " added.");
		return reply;
	}
}
