package stubserver;

import java.util.UUID;

import com.google.gson.JsonObject;

/**
 * Sign-in and account calls: /mobile/android/login.mobile3 (login, retrievePassword, resetAccount,
 * the lead/call/SMS tracking posts, doCommonEncryption), /mobile/cobroke/misc.cobroke
 * getMobileApiHost, /mobile/iphone/login.mobile3 hasMortgageRateAccess and the push-token upload.
 */
class LoginActions {
	static final String LOGIN = "/mobile/android/login.mobile3";
	static final String MISC = "/mobile/cobroke/misc.cobroke";
	static final String IPHONE_LOGIN = "/mobile/iphone/login.mobile3";
	static final String C2 = "/mobile/cobroke/postCobrokeListing2.cobroke";

	/** Wrong passwords in a row after which the account is locked until resetAccount. */
	static final int MAX_FAILED_LOGINS = 5;

	static void register(PortalServer server) {
		server.on(LOGIN, null, LoginActions::login);
		server.on(LOGIN, "login", LoginActions::login);
		server.on(LOGIN, "retrievePassword", LoginActions::retrievePassword);
		server.on(LOGIN, "resetAccount", LoginActions::resetAccount);
		server.on(LOGIN, "leadTracking", LoginActions::leadTracking);
		server.on(LOGIN, "trackListingPropertyCall", (r, s) -> trackListing(r, s, "call"));
		server.on(LOGIN, "trackListingPropertySMS", (r, s) -> trackListing(r, s, "sms"));
		server.on(LOGIN, "doCommonEncryption", LoginActions::doCommonEncryption);
		server.on(MISC, "getMobileApiHost", LoginActions::getMobileApiHost);
		server.on(IPHONE_LOGIN, "hasMortgageRateAccess", LoginActions::hasMortgageRateAccess);
		server.on(C2, "registerAPNSToken", LoginActions::registerToken);
		server.on(C2, "unRegisterAPNSToken", LoginActions::unregisterToken);
	}

	/**
	 * The e-mail typed at login. Fields the caller names come first: the poster fills "username"
	 * and "uid" with the stored (previous) user's e-mail when the caller leaves them out.
	 */
	static String loginEmail(Request request) {
		return request.first("email", "userName", "loginId", "username", "uid");
	}

	/**
	 * Checks e-mail and password. Success: {"user": {userId, email, name, subscriptionType,
	 * ...}, "advisorUpgrade": false}. Failure: {"user": {"errorMsg", "resetable"}, "advisorUpgrade":
	 * false} with no userId; "resetable" is "true" once the account is locked.
	 */
	static JsonObject login(Request request, Store store) {
		String email = loginEmail(request);
		String password = request.first("password", "pwd");
		JsonObject reply = new JsonObject();
		reply.addProperty("advisorUpgrade", false);
		JsonObject account = store.userByEmail(email);
		JsonObject user = new JsonObject();
		reply.add("user", user);
		if (account == null) {
			user.addProperty("errorMsg", "Invalid e-mail or password.");
			user.addProperty("resetable", "false");
			return reply;
		}
		if (Store.bool(account, "locked")) {
			user.addProperty("errorMsg", "Your account is locked after " + MAX_FAILED_LOGINS
					+ " failed logins. Reset it to log in again.");
			user.addProperty("resetable", "true");
			return reply;
		}
		if (password == null) {
			user.addProperty("errorMsg", "Please enter your password.");
			user.addProperty("resetable", "false");
			return reply;
		}
		if (!password.equals(Store.str(account, "password"))) {
			int failed = (int) Store.num(account, "failedLogins") + 1;
			account.addProperty("failedLogins", failed);
			if (failed >= MAX_FAILED_LOGINS) {
				account.addProperty("locked", true);
				user.addProperty("errorMsg", "Your account is locked after " + MAX_FAILED_LOGINS
						+ " failed logins. Reset it to log in again.");
				user.addProperty("resetable", "true");
			} else {
				user.addProperty("errorMsg", "Invalid e-mail or password.");
				user.addProperty("resetable", "false");
			}
			return reply;
		}
		account.addProperty("failedLogins", 0);
		String previousLogin = Store.str(account, "lastLoginDate");
		account.addProperty("lastLoginDate", Store.now());
		fillUser(user, account, store);
		user.addProperty("FirstTimeLoginMessage", previousLogin == null
				? "Welcome, " + Store.str(account, "name") + ". This is your first login on this account." : "");
		String current = Store.str(store.settings(), "currentVersion");
		String version = request.first("appVersion", "version");
		user.addProperty("upgradeAvailable", version != null && isOlder(version, current)
				? "Version " + current + " is available. Please upgrade." : "");
		return reply;
	}

	/** The signed-in user as the app stores it (UserDao/UserPO names) plus the portal statistics. */
	static void fillUser(JsonObject user, JsonObject account, Store store) {
		user.addProperty("userId", Store.str(account, "userId"));
		user.addProperty("email", Store.str(account, "email"));
		user.addProperty("name", Store.str(account, "name"));
		user.addProperty("encryptedUserId", Store.str(account, "encryptedUserId"));
		user.addProperty("agency", Store.str(account, "agency"));
		user.addProperty("agencyName", Store.str(account, "agencyName"));
		user.addProperty("alsCircleId", Store.str(account, "alsCircleId"));
		user.addProperty("isAgentUser", Store.bool(account, "isAgentUser"));
		user.addProperty("isSrxMember", Store.str(account, "isSrxMember", "false"));
		user.addProperty("canSubmitExclusive", Store.str(account, "canSubmitExclusive", "false"));
		// The subscription code the menu gates on: empty until a paid sign-up (grantSubscription).
		user.addProperty("subscriptionType", Store.str(account, "subscriptionType", ""));
		user.addProperty("subscriptionExpiry", Store.str(account, "subscriptionExpiry", ""));
		user.addProperty("subscriptionExpiryMessage", subscriptionMessage(account));
		user.addProperty("lastLoginDate", Store.str(account, "lastLoginDate"));
		user.addProperty("currentVersion", Store.str(store.settings(), "currentVersion"));
		int activeListings = 0;
		int activeExclusives = 0;
		for (JsonObject listing : store.all("listings")) {
			if ("Active".equals(Store.str(listing, "group"))) {
				activeListings++;
				if ("Yes".equalsIgnoreCase(Store.str(listing, "exclusive"))) {
					activeExclusives++;
				}
			}
		}
		int activeAgents = 0;
		for (JsonObject u : store.all("users")) {
			if (Store.bool(u, "isAgentUser")) {
				activeAgents++;
			}
		}
		user.addProperty("activeListings", String.valueOf(activeListings));
		user.addProperty("activeExclusives", String.valueOf(activeExclusives));
		user.addProperty("activeAgents", String.valueOf(activeAgents));
	}

	/** Compares the numbers in two version names, e.g. "P.6.5.9" is older than "P.6.5.17". */
	static boolean isOlder(String version, String current) {
		if (current == null) {
			return false;
		}
		String[] a = version.replaceAll("[^0-9.]", "").replaceAll("^\\.+", "").split("\\.");
		String[] b = current.replaceAll("[^0-9.]", "").replaceAll("^\\.+", "").split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length && !a[i].isEmpty() ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length && !b[i].isEmpty() ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return x < y;
			}
		}
		return false;
	}

	static String subscriptionMessage(JsonObject account) {
		String type = Store.str(account, "subscriptionType", "");
		if (type.isEmpty()) {
			return "You have no subscription. Subscribe to use the paid features.";
		}
		return "Your subscription expires on " + Store.str(account, "subscriptionExpiry", "") + ".";
	}

	/** Records a password e-mail to the account; the reply text is in "Error" either way. */
	static JsonObject retrievePassword(Request request, Store store) {
		String email = request.first("userName", "email");
		JsonObject reply = new JsonObject();
		JsonObject account = store.userByEmail(email);
		if (account == null) {
			reply.addProperty("Error", "No account is registered with " + (email == null ? "that e-mail" : email) + ".");
			return reply;
		}
		JsonObject mail = new JsonObject();
		mail.addProperty("to", Store.str(account, "email"));
		mail.addProperty("subject", "Your password");
		mail.addProperty("dateSent", Store.now());
		store.add("outbox", mail, "mailId");
		reply.addProperty("Error", "Your password has been sent to " + Store.str(account, "email") + ".");
		return reply;
	}

	/** Unlocks a locked account; the reply text is in "Error" either way. */
	static JsonObject resetAccount(Request request, Store store) {
		String email = request.first("userName", "email");
		JsonObject reply = new JsonObject();
		JsonObject account = store.userByEmail(email);
		if (account == null) {
			reply.addProperty("Error", "No account is registered with " + (email == null ? "that e-mail" : email) + ".");
		} else if (!Store.bool(account, "locked")) {
			reply.addProperty("Error", "Your account is not locked.");
		} else {
			account.addProperty("locked", false);
			account.addProperty("failedLogins", 0);
			reply.addProperty("Error", "Your account has been reset. You may log in again.");
		}
		return reply;
	}

	/** The host the user's app should talk to: this server. */
	static JsonObject getMobileApiHost(Request request, Store store) {
		JsonObject result = new JsonObject();
		result.addProperty("url", store.baseUrl());
		JsonObject reply = new JsonObject();
		reply.add("result", result);
		return reply;
	}

	/** 1 when the user is in the mortgage VIP programme (a paid sign-up), else 0. */
	static JsonObject hasMortgageRateAccess(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("result", Store.bool(user, "mortgageVip") ? 1 : 0);
		return reply;
	}

	static JsonObject leadTracking(Request request, Store store) {
		JsonObject lead = new JsonObject();
		for (String key : new String[] {"leadSource", "platform", "subject", "toUserId", "listingId", "listingType"}) {
			if (request.get(key) != null) {
				lead.addProperty(key, request.get(key));
			}
		}
		lead.addProperty("fromUserId", request.first("userId", "userid"));
		lead.addProperty("date", Store.now());
		store.add("leads", lead, "leadId");
		JsonObject reply = new JsonObject();
		reply.addProperty("result", Store.str(lead, "leadId"));
		return reply;
	}

	static JsonObject trackListing(Request request, Store store, String kind) {
		String id = request.get("listingPropertyId");
		JsonObject listing = store.find("listings", "id", id);
		if (listing == null) {
			return Store.error("No listing " + id + ".");
		}
		String counter = "call".equals(kind) ? "callCount" : "smsCount";
		listing.addProperty(counter, (int) Store.num(listing, counter) + 1);
		JsonObject reply = new JsonObject();
		reply.addProperty("result", "ok");
		return reply;
	}

	/** An opaque token for the value; a user id gets that user's encrypted id. */
	static JsonObject doCommonEncryption(Request request, Store store) {
		String value = request.get("toBeEncrypted");
		if (value == null) {
			return Store.error("Nothing to encrypt.");
		}
		String token;
		JsonObject user = store.userById(value);
		if (user != null) {
			token = Store.str(user, "encryptedUserId");
		} else {
			JsonObject known = store.find("tokens", "value", value);
			if (known == null) {
				known = new JsonObject();
				known.addProperty("value", value);
				known.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
				store.add("tokens", known, null);
			}
			token = Store.str(known, "token");
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("encrypted", token);
		return reply;
	}

	/** Stores the device's push token for the user named in "username". */
	static JsonObject registerToken(Request request, Store store) {
		JsonObject user = store.userByEmail(request.get("username"));
		if (user == null) {
			user = store.currentUser(request);
		}
		if (user == null) {
			return Store.error("Unknown user.");
		}
		String deviceId = request.get("deviceId");
		JsonObject device = null;
		for (JsonObject d : store.where("devices", "deviceId", deviceId)) {
			device = d;
		}
		if (device == null) {
			device = new JsonObject();
			device.addProperty("deviceId", deviceId);
			store.add("devices", device, null);
		}
		device.addProperty("userId", Store.str(user, "userId"));
		device.addProperty("token", request.get("token"));
		device.addProperty("appName", request.get("appName"));
		JsonObject reply = new JsonObject();
		reply.addProperty("result", "ok");
		return reply;
	}

	/** Forgets the push token of device "deviceId" for the signed-in user: no more pushes to it. */
	static JsonObject unregisterToken(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Unknown user.");
		}
		int removed = 0;
		for (JsonObject d : store.where("devices", "deviceId", request.get("deviceId"))) {
			if (Store.str(user, "userId").equals(Store.str(d, "userId"))) {
				store.remove("devices", d);
				removed++;
			}
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("result", removed == 0 ? "No token was registered for this device." : "ok");
		return reply;
	}
}
