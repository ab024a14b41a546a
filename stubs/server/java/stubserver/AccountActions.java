package stubserver;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The agent's account and dashboard: /mobile/android/loadSubscriptionPackages.mobile3
 * loadSubscriptionPackages2 and deleteSRXAgentEnquiry, /mobile/iphone/loadSubscriptionPackages.mobile3
 * getUserAnalyticalStatistic and markAgentEnquiryRead, /mobile/iphone/search.mobile3
 * loadAgentEnquiries, /common/droneView loadDroneViewCreditDetails and the Easy2Pay status poll.
 * Nothing here takes a payment: credits stay as seeded and every payment status is unpaid.
 */
class AccountActions {
	static final String PKG = "/mobile/android/loadSubscriptionPackages.mobile3";
	static final String IPKG = "/mobile/iphone/loadSubscriptionPackages.mobile3";
	static final String ISEARCH = "/mobile/iphone/search.mobile3";
	static final String DRONE = "/common/droneView";

	static void register(PortalServer server) {
		server.on(PKG, "loadSubscriptionPackages2", AccountActions::loadSubscriptionPackages2);
		server.on(PKG, "deleteSRXAgentEnquiry", AccountActions::deleteEnquiries);
		server.on(IPKG, "getUserAnalyticalStatistic", AccountActions::getUserAnalyticalStatistic);
		server.on(IPKG, "markAgentEnquiryRead", AccountActions::markAgentEnquiryRead);
		server.on(ISEARCH, "loadAgentEnquiries", AccountActions::loadAgentEnquiries);
		server.on(DRONE, "loadDroneViewCreditDetails", AccountActions::loadDroneViewCreditDetails);
		server.on(ListingActions.C3, "getEasyPayStatus", AccountActions::getEasyPayStatus);
	}

	/** An account as the app's AgentPO reads it, seen by viewer (for the blacklist flag). */
	static JsonObject agentView(Store store, JsonObject account, JsonObject viewer) {
		JsonObject agent = new JsonObject();
		String userId = Store.str(account, "userId");
		agent.addProperty("userId", userId);
		agent.addProperty("id", userId);
		agent.addProperty("name", Store.str(account, "name"));
		agent.addProperty("mobile", Store.str(account, "mobile", ""));
		agent.addProperty("contactNumber", Store.str(account, "mobile", ""));
		agent.addProperty("email", Store.str(account, "email"));
		agent.addProperty("emailAddress", Store.str(account, "email"));
		agent.addProperty("agency", Store.str(account, "agency", ""));
		agent.addProperty("agencyName", Store.str(account, "agencyName", ""));
		agent.addProperty("ceaRegNo", Store.str(account, "ceaRegNo", ""));
		agent.addProperty("licenseNumber", Store.str(account, "licenseNumber", ""));
		agent.addProperty("encryptedUserId", Store.str(account, "encryptedUserId", ""));
		agent.addProperty("photo", SsmActions.photoUrl(store, userId));
		agent.addProperty("trainingAttended", Store.str(account, "trainingAttended", "0"));
		agent.addProperty("subscriber", Store.str(account, "subscriptionType", "").isEmpty() ? "NO" : "YES");
		agent.addProperty("subscription", Store.str(account, "subscriptionType", ""));
		boolean blacklisted = viewer != null && SsmActions.strings(viewer, "blacklist").contains(userId);
		agent.addProperty("blacklisted", blacklisted ? "YES" : "NO");
		agent.addProperty("hasToken", store.find("devices", "userId", userId) != null ? "YES" : "NO");
		return agent;
	}

	static JsonObject keyValue(String key, Object value) {
		JsonObject o = new JsonObject();
		o.addProperty("key", key);
		o.addProperty("value", value == null ? "" : value.toString());
		return o;
	}

	static String subscriptionName(Store store, String code) {
		if (code == null || code.isEmpty()) {
			return "No subscription";
		}
		JsonObject pkg = store.find("subscriptionPackages", "subscriptionType", code);
		return pkg == null ? code : Store.str(pkg, "subscriptionDesc");
	}

	/**
	 * The dashboard: userInfo and userAgencyInfo (key/value lists), accountManager, Subscriptions
	 * (the codes on offer), SubscriptionInfo {items} (packages with their price and sign-up link),
	 * listingCreditsInfo (balance), buyListingCreditsInfo (credit packages),
	 * virtualTourCreditDetails and latestSRXEnquiryInfoList (the newest enquiries).
	 */
	static JsonObject loadSubscriptionPackages2(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		String code = Store.str(user, "subscriptionType", "");
		JsonObject reply = new JsonObject();
		JsonArray userInfo = new JsonArray();
		userInfo.add(keyValue("Name", Store.str(user, "name")));
		userInfo.add(keyValue("Email", Store.str(user, "email")));
		userInfo.add(keyValue("Mobile.", Store.str(user, "mobile", "")));
		userInfo.add(keyValue("CEA Reg. No.", Store.str(user, "ceaRegNo", "")));
		userInfo.add(keyValue("Subscription", subscriptionName(store, code)));
		userInfo.add(keyValue("Expiry Date", Store.str(user, "subscriptionExpiry", "")));
		reply.add("userInfo", userInfo);

		JsonArray agencyInfo = new JsonArray();
		agencyInfo.add(keyValue("Agency", Store.str(user, "agencyName", "")));
		agencyInfo.add(keyValue("Licence No.", Store.str(user, "agencyLicence", "")));
		reply.add("userAgencyInfo", agencyInfo);

		JsonObject manager = store.settings().has("accountManager") ? store.settings().getAsJsonObject("accountManager") : new JsonObject();
		JsonArray accountManager = new JsonArray();
		accountManager.add(keyValue("Account Manager", Store.str(manager, "name", "")));
		accountManager.add(keyValue("email", Store.str(manager, "email", "")));
		accountManager.add(keyValue("tel", Store.str(manager, "tel", "")));
		reply.add("accountManager", accountManager);

		JsonArray subscriptions = new JsonArray();
		JsonArray items = new JsonArray();
		for (JsonObject pkg : store.all("subscriptionPackages")) {
			subscriptions.add(Store.pick(pkg, "color", "subscriptionType", "subscriptionDesc"));
			JsonObject item = new JsonObject();
			String type = Store.str(pkg, "subscriptionType");
			item.addProperty("subscriptionTypeDescription", Store.str(pkg, "subscriptionDesc"));
			item.addProperty("amount", Store.str(pkg, "amount"));
			item.addProperty("color", Store.str(pkg, "color"));
			item.addProperty("url", store.baseUrl() + "/subscribe?package=" + type);
			item.addProperty("isRenewal", type.equals(code) ? "Y" : "N");
			items.add(item);
		}
		reply.add("Subscriptions", subscriptions);
		JsonObject subscriptionInfo = new JsonObject();
		subscriptionInfo.add("items", items);
		reply.add("SubscriptionInfo", subscriptionInfo);

		JsonArray credits = new JsonArray();
		credits.add(keyValue("Listing Credits", (int) Store.num(user, "listingCredits")));
		reply.add("listingCreditsInfo", credits);
		JsonArray packages = new JsonArray();
		for (JsonObject pkg : store.all("listingCreditPackages")) {
			JsonObject p = Store.pick(pkg, "credit", "amt", "bestValue");
			p.addProperty("url", store.baseUrl() + "/buy-credits?credit=" + Store.str(pkg, "credit"));
			packages.add(p);
		}
		reply.add("buyListingCreditsInfo", packages);

		JsonObject v360 = new JsonObject();
		v360.addProperty("complimentaryCredit", (int) Store.num(user, "v360ComplimentaryCredits"));
		v360.addProperty("paidCredits", (int) Store.num(user, "v360PaidCredits"));
		v360.addProperty("compCreditExpiryString", "");
		v360.addProperty("paidCreditExpiryString", "");
		reply.add("virtualTourCreditDetails", v360);

		List<JsonObject> enquiries = enquiriesOf(store, Store.str(user, "userId"));
		JsonArray latest = new JsonArray();
		for (JsonObject e : Store.page(enquiries, 1, 3)) {
			latest.add(enquiryView(store, e));
		}
		reply.add("latestSRXEnquiryInfoList", latest);
		return reply;
	}

	/** {enquiriesCount, listingViewsCount} of the user ("userid"). */
	static JsonObject getUserAnalyticalStatistic(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("enquiriesCount", enquiriesOf(store, Store.str(user, "userId")).size());
		reply.addProperty("listingViewsCount", (int) Store.num(user, "listingViews"));
		return reply;
	}

	/** The user's enquiries, newest first (dates are "dd-MMM-yy HH:mm"). */
	static List<JsonObject> enquiriesOf(Store store, String userId) {
		List<JsonObject> list = store.where("enquiries", "agentUserId", userId);
		final java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("dd-MMM-yy HH:mm", java.util.Locale.ENGLISH);
		list.sort((a, b) -> {
			try {
				return format.parse(Store.str(b, "date")).compareTo(format.parse(Store.str(a, "date")));
			} catch (Exception e) {
				return 0;
			}
		});
		return list;
	}

	/** An enquiry as the app's CustomerEnquiryPO reads it, with the listing's agent as agentPO. */
	static JsonObject enquiryView(Store store, JsonObject enquiry) {
		JsonObject view = enquiry.deepCopy();
		view.remove("agentUserId");
		JsonObject agent = store.userById(Store.str(enquiry, "agentUserId"));
		if (agent != null) {
			view.add("agentPO", agentView(store, agent, null));
			view.addProperty("primaryAgent", Store.str(agent, "name"));
		}
		return view;
	}

	/** {"srxEnquiryInfoList": [the user's enquiries, newest first]}. */
	static JsonObject loadAgentEnquiries(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonArray list = new JsonArray();
		for (JsonObject e : enquiriesOf(store, Store.str(user, "userId"))) {
			list.add(enquiryView(store, e));
		}
		JsonObject reply = new JsonObject();
		reply.add("srxEnquiryInfoList", list);
		return reply;
	}

	/** Marks "enquiryId" read ("unReadInd" 0). */
	static JsonObject markAgentEnquiryRead(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonObject enquiry = store.find("enquiries", "id", request.get("enquiryId"));
		if (enquiry == null || !Store.str(user, "userId").equals(Store.str(enquiry, "agentUserId"))) {
			return Store.error("No such enquiry.");
		}
		enquiry.addProperty("unReadInd", "0");
		JsonObject reply = new JsonObject();
		reply.addProperty("Success", "Enquiry marked as read.");
		return reply;
	}

	/** Deletes the user's enquiries listed in "enquiryIds" (a JSON array). */
	static JsonObject deleteEnquiries(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		int deleted = 0;
		for (String id : SsmActions.idList(request.get("enquiryIds"))) {
			JsonObject enquiry = store.find("enquiries", "id", id);
			if (enquiry != null && Store.str(user, "userId").equals(Store.str(enquiry, "agentUserId"))) {
				store.remove("enquiries", enquiry);
				deleted++;
			}
		}
		if (deleted == 0) {
			return Store.error("No enquiry was deleted.");
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("Success", deleted + " enquiry(ies) deleted.");
		return reply;
	}

	/** {"result": {balance}, "purchaseBefore": "true"|"false"}: the user's drone-view credits. */
	static JsonObject loadDroneViewCreditDetails(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonObject result = new JsonObject();
		result.addProperty("balance", (int) Store.num(user, "droneCredits"));
		JsonObject reply = new JsonObject();
		reply.add("result", result);
		List<JsonObject> purchases = new ArrayList<JsonObject>();
		for (JsonObject p : store.where("payments", "userId", Store.str(user, "userId"))) {
			if ("YES".equals(Store.str(p, "paid")) && "drone".equals(Store.str(p, "kind"))) {
				purchases.add(p);
			}
		}
		reply.addProperty("purchaseBefore", String.valueOf(!purchases.isEmpty()));
		return reply;
	}

	/**
	 * {"result": "YES"|"NO"}: whether the Easy2Pay payment "easypayRef" went through. This stand-in
	 * takes no payments, so a payment it knows stays unpaid and any other reference is unpaid too.
	 */
	static JsonObject getEasyPayStatus(Request request, Store store) {
		JsonObject payment = store.find("payments", "easypayRef", request.get("easypayRef"));
		JsonObject reply = new JsonObject();
		reply.addProperty("result", payment != null && "YES".equals(Store.str(payment, "paid")) ? "YES" : "NO");
		return reply;
	}
}
