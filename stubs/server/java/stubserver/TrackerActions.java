package stubserver;

import com.google.gson.JsonObject;

/**
 * The agent's mySG Home property tracker on /mobile/iphone/propertyTracker.mobile3 (signup,
 * updateCurrentAddress, removeMyPropertyTracker, getInviteUrls) and the per-channel invitation
 * link (/srx/tracker/getInviteUrl/propertyTracker.srx). Trackers live in "propertyTrackers" (the
 * list loadMyPropertyTrackers gives), each agent's invitation in "trackerInvites" with the number
 * of links handed out per channel. Addresses are those the postal-code lookup knows.
 */
class TrackerActions {
	static final String TRACKER = ResearchActions.TRACKER;
	static final String INVITE_URL = "/srx/tracker/getInviteUrl/propertyTracker.srx";

	static void register(PortalServer server) {
		server.on(TRACKER, "signup", TrackerActions::signup);
		server.on(TRACKER, "updateCurrentAddress", TrackerActions::updateCurrentAddress);
		server.on(TRACKER, "removeMyPropertyTracker", TrackerActions::removeMyPropertyTracker);
		server.on(TRACKER, "getInviteUrls", TrackerActions::getInviteUrls);
		server.on(INVITE_URL, null, TrackerActions::getInviteUrl);
	}

	static JsonObject result(JsonObject value) {
		JsonObject reply = new JsonObject();
		reply.add("result", value);
		return reply;
	}

	/** The user's tracker "ptUserId". */
	static JsonObject own(Store store, JsonObject user, String ptUserId) {
		JsonObject tracker = store.find("propertyTrackers", "ptUserId", ptUserId);
		return tracker != null && Store.str(user, "userId").equals(Store.str(tracker, "ownerUserId")) ? tracker : null;
	}

	/** Floor, unit and size as sent; landed homes ("landType" L or S) need no floor and unit. */
	static String checkUnit(Request request, boolean landed) {
		if (!landed && (request.get("unitFloor") == null || request.get("unitNo") == null)) {
			return "Please enter the floor and unit number.";
		}
		if (request.getInt("size", 0) <= 0) {
			return "Please enter the size of the home.";
		}
		return null;
	}

	/**
	 * Tracks the user's home at "postalCode" ("buildingNumber", "unitFloor", "unitNo",
	 * "cdResearchSubtype", "size", "landType", "builtYear", "tenure", "streetId").
	 */
	static JsonObject signup(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonObject address = ValuationActions.address(store, request.get("postalCode"));
		if (address == null) {
			return Store.error("Please choose the address of the home.");
		}
		int subtype = request.getInt("cdResearchSubtype", Integer.parseInt(Store.str(address, "propertySubType")));
		String wrong = checkUnit(request, ValuationActions.landed(subtype));
		if (wrong != null) {
			return Store.error(wrong);
		}
		for (JsonObject t : store.where("propertyTrackers", "ownerUserId", Store.str(user, "userId"))) {
			if (request.get("postalCode").equals(Store.str(t, "postalCode")) && request.get("unitFloor", "").equals(Store.str(t, "unitFloor", ""))
					&& request.get("unitNo", "").equals(Store.str(t, "unitNo", ""))) {
				return Store.error("You are tracking this home already.");
			}
		}
		JsonObject tracker = new JsonObject();
		tracker.addProperty("ownerUserId", Store.str(user, "userId"));
		tracker.addProperty("userId", Store.str(user, "userId"));
		tracker.addProperty("name", Store.str(user, "name"));
		tracker.addProperty("projectName", Store.str(address, "buildingName", ""));
		tracker.addProperty("address", Store.str(address, "address"));
		tracker.addProperty("postalCode", request.get("postalCode"));
		tracker.addProperty("buildingNumber", request.get("buildingNumber", Store.str(address, "buildingNum")));
		tracker.addProperty("cdResearchSubtype", String.valueOf(subtype));
		for (String field : new String[] {"unitFloor", "unitNo", "size", "landType", "builtYear", "tenure", "streetId"}) {
			tracker.addProperty(field, request.get(field, ""));
		}
		tracker.addProperty("numPtViews", "0");
		tracker.addProperty("dateCreated", Store.now());
		store.add("propertyTrackers", tracker, "ptUserId");
		return result(tracker.deepCopy());
	}

	/** Changes the floor, unit, size or land type of the user's tracker "ptUserId". */
	static JsonObject updateCurrentAddress(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonObject tracker = own(store, user, request.get("ptUserId"));
		if (tracker == null) {
			return Store.error("No such property tracker.");
		}
		String wrong = checkUnit(request, ValuationActions.landed(Integer.parseInt(Store.str(tracker, "cdResearchSubtype", "0"))));
		if (wrong != null) {
			return Store.error(wrong);
		}
		for (String field : new String[] {"unitFloor", "unitNo", "size", "landType"}) {
			if (request.get(field) != null) {
				tracker.addProperty(field, request.get(field));
			}
		}
		return result(tracker.deepCopy());
	}

	static JsonObject removeMyPropertyTracker(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonObject tracker = own(store, user, request.get("ptUserId"));
		if (tracker == null) {
			return Store.error("No such property tracker.");
		}
		store.remove("propertyTrackers", tracker);
		JsonObject reply = new JsonObject();
		reply.addProperty("result", "Property tracker removed.");
		return reply;
	}

	/** The user's invitation (made on first use), once the user tracks a home. */
	static JsonObject invite(Store store, JsonObject user) {
		if (store.where("propertyTrackers", "ownerUserId", Store.str(user, "userId")).isEmpty()) {
			return null;
		}
		JsonObject invite = store.find("trackerInvites", "userId", Store.str(user, "userId"));
		if (invite == null) {
			invite = new JsonObject();
			invite.addProperty("userId", Store.str(user, "userId"));
			invite.addProperty("code", Store.str(user, "encryptedUserId", "u" + Store.str(user, "userId")));
			invite.add("shares", new JsonObject());
			store.add("trackerInvites", invite, null);
		}
		return invite;
	}

	static String link(Store store, JsonObject invite) {
		return store.baseUrl() + "/mysghome/invite/" + Store.str(invite, "code");
	}

	/** {"result": {inviteUrl, inviteUrlQrCode}}: the user's invitation link for clients. */
	static JsonObject getInviteUrls(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonObject invite = invite(store, user);
		if (invite == null) {
			return Store.error("Please sign up for mySG Home first.");
		}
		JsonObject urls = new JsonObject();
		urls.addProperty("inviteUrl", link(store, invite));
		urls.addProperty("inviteUrlQrCode", link(store, invite) + "?source=qr");
		return result(urls);
	}

	/** {"result": the invitation link for channel "source" (1 SMS, 2 e-mail, 3 Facebook, 4 Twitter, 5 WhatsApp)}. */
	static JsonObject getInviteUrl(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonObject invite = invite(store, user);
		int source = request.getInt("source", 0);
		if (invite == null) {
			return Store.error("Please sign up for mySG Home first.");
		}
		if (source < 1 || source > 5) {
			return Store.error("Unknown sharing channel.");
		}
		JsonObject shares = invite.getAsJsonObject("shares");
		shares.addProperty(String.valueOf(source), (int) Store.num(shares, String.valueOf(source)) + 1);
		JsonObject reply = new JsonObject();
		reply.addProperty("result", link(store, invite) + "?source=" + source);
		return reply;
	}
}
