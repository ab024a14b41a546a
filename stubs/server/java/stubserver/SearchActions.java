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
 * Listing search area: the amenity list the search menu keeps, the agents behind the matching
 * listings, and what the result screens do with listings (PDF export, SSM tracking, the public
 * listing setting).
 */
class SearchActions {
	static final String C2 = LoginActions.C2;
	static final String CV = "/srx/agent/loadUserAgentWithCv/redefinedSearch.srx";
	static final String CV_SAVE = "/srx/agent/saveUpdateUserAgentCv/redefinedSearch.srx";
	static final String CV_LISTINGS = "/srx/listing/findActiveAndTransactedListingsByUserId/redefinedSearch.srx";
	static final String XV = "/srx/listing/loadXValues/redefinedSearch.srx";
	static final String AUTO = "/common/autolocation.suggestions";
	static final String SMS = "/mobile/cobroke/sms.cobroke";
	static final String AMENITIES = "/srx/project/getAmenitiesForProjectSearch/redefinedSearch.srx";

	static void register(PortalServer server) {
		server.on(AMENITIES, null, SearchActions::amenities);
		server.on(AUTO, null, SearchActions::suggestions);
		server.on(SMS, "getIncludePublicListingIndicator", SearchActions::includePublicListing);
		server.on(C2, "findCobrokeOpportunitiesByContacts", SearchActions::findCobrokeOpportunitiesByContacts);
		server.on(CV, null, SearchActions::loadUserAgentWithCv);
		server.on(CV_SAVE, null, SearchActions::saveUpdateUserAgentCv);
		server.on(CV_LISTINGS, null, SearchActions::findActiveAndTransactedListingsByUserId);
		server.on(C2, "loadTransactionsAsListingPO", SearchActions::loadTransactionsAsListingPO);
		server.on(XV, null, SearchActions::loadXValues);
		server.on(C2, "exportListingAsPDF", SearchActions::exportListingAsPDF);
		server.on(C2, "sendBulkSSMTracking", SearchActions::sendBulkSSMTracking);
		server.on(C2, "findUserListingsByUserId", (r, s) -> findUserListings(r, s, s.userById(r.get("userId"))));
		server.on(C2, "findUserListingsByMobile", (r, s) -> findUserListings(r, s, s.find("users", "mobile", r.get("mobile"))));
		server.on(SMS, "retrieveCobrokeListingsByUserId", SearchActions::retrieveCobrokeListingsByUserId);
		server.on(C2, "loadListingsByKeys", SearchActions::loadListingsByKeys);
		server.on(C2, "findGeneralInformationByCrunchResearchStreet", SearchActions::findGeneralInformationByCrunchResearchStreet);
		server.on(C2, "saveAdditionalListingInfo", (r, s) -> saveAdditionalListingInfo(r, s, null));
		server.on(C2, "addListingToFolderWithListingPropertyInfo", (r, s) -> saveAdditionalListingInfo(r, s, r.get("clientName")));
		server.on(C2, "findPostalCodeForCurrentLocation", SearchActions::findPostalCodeForCurrentLocation);
		server.on(C2, "exportProjectListingAsPDF", SearchActions::exportProjectListingAsPDF);
		server.on(C2, "removeListingFromFolder", SearchActions::removeListingFromFolder);
		server.on(C2, "sendBulkSMS", SearchActions::sendBulkSMS);
		server.on(C2, "loadListingsByAgents", SearchActions::loadListingsByAgents);
		server.on(SMS, "sendSmsLimitEmail", SearchActions::sendSmsLimitEmail);
		server.on(LATLNG, "findLatLng", SearchActions::findLatLng);
		server.on(ResearchActions.SVE, "search", SearchActions::searchAddresses);
	}

	static final String LATLNG = "/mobile/android/latlng.mobile3";

	/**
	 * The address nearest to "latitude"/"longitude" among the projects (at most 5 km away):
	 * {"postalCode", "po": {address (the street), buildingNo (from the address register)}}.
	 */
	static JsonObject findPostalCodeForCurrentLocation(Request request, Store store) {
		JsonObject here = new JsonObject();
		here.addProperty("latitude", request.get("latitude"));
		here.addProperty("longitude", request.get("longitude"));
		JsonObject nearest = null;
		for (JsonObject project : store.all("projects")) {
			double km = ListingActions.distanceKm(here, project);
			if (km <= 5 && (nearest == null || km < ListingActions.distanceKm(here, nearest))) {
				nearest = project;
			}
		}
		if (nearest == null) {
			return Store.error("No address was found near your location.");
		}
		JsonObject registered = store.find("addressRegister", "postalCode", Store.str(nearest, "postalCode"));
		JsonObject po = new JsonObject();
		po.addProperty("address", Store.str(nearest, "address", ""));
		po.addProperty("buildingNo", registered == null ? "" : Store.str(registered, "buildingNum", ""));
		JsonObject reply = new JsonObject();
		reply.addProperty("postalCode", Store.str(nearest, "postalCode", ""));
		reply.add("po", po);
		return reply;
	}

	/** {"latlng": {latitude, longitude}} of the place with the "postalCode" (a project or a listing). */
	static JsonObject findLatLng(Request request, Store store) {
		String postalCode = request.get("postalCode");
		JsonObject place = store.find("projects", "postalCode", postalCode);
		if (place == null || Store.str(place, "latitude") == null) {
			place = store.find("listings", "postalCode", postalCode);
		}
		if (place == null || Store.str(place, "latitude") == null) {
			return Store.error("No location is known for postal code " + postalCode + ".");
		}
		JsonObject latlng = Store.pick(place, "latitude", "longitude");
		JsonObject reply = new JsonObject();
		reply.add("latlng", latlng);
		return reply;
	}

	/**
	 * E-mails the signed-in agent a PDF of the active listings of the projects named in
	 * "crunchResearchStreetIds" that meet the search criteria sent with them (kept in the outbox
	 * with the report). {"result": "success", "mailId"}.
	 */
	static JsonObject exportProjectListingAsPDF(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		List<String> projectIds = ListingActions.ids(request.get("crunchResearchStreetIds"));
		List<JsonObject> listings = new ArrayList<JsonObject>();
		for (JsonObject listing : ListingActions.matching(request, store)) {
			JsonObject project = ListingActions.projectOf(store, listing);
			if (project != null && projectIds.contains(Store.str(project, "id"))) {
				listings.add(listing);
			}
		}
		if (listings.isEmpty()) {
			return Store.error("The selected projects have no listings to export.");
		}
		JsonObject report = new JsonObject();
		report.addProperty("userId", Store.str(user, "userId"));
		report.addProperty("dateCreate", Store.now());
		report.addProperty("pdf", java.util.Base64.getEncoder().encodeToString(MediaActions.listingReport(listings, true)));
		store.add("listingReports", report, "id");
		JsonObject mail = new JsonObject();
		mail.addProperty("to", Store.str(user, "email"));
		mail.addProperty("subject", "Listing report of " + projectIds.size() + " project(s), " + listings.size() + " listing(s)");
		mail.addProperty("attachment", "Listing_Report_" + Store.str(report, "id") + ".pdf");
		mail.addProperty("dateSent", Store.now());
		store.add("outbox", mail, "mailId");
		JsonObject reply = new JsonObject();
		reply.addProperty("result", "success");
		reply.addProperty("mailId", Store.str(mail, "mailId"));
		return reply;
	}

	/**
	 * Takes the listings given ("listingPropertyId" = [{id, exclusive}]) out of the signed-in
	 * agent's folder named by "clientName" (the folder's id or client name): {"successMessage"}.
	 */
	static JsonObject removeListingFromFolder(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		String name = request.get("clientName");
		JsonObject folder = null;
		for (JsonObject f : store.where("clientFolders", "ownerUserId", Store.str(user, "userId"))) {
			if (name != null && (name.equals(Store.str(f, "id")) || name.equalsIgnoreCase(Store.str(f, "clientName")))) {
				folder = f;
			}
		}
		if (folder == null) {
			return Store.error("No such folder.");
		}
		int removed = 0;
		for (JsonObject listing : listedIn(store, request.get("listingPropertyId"))) {
			JsonArray shortlist = folder.getAsJsonArray("shortlist");
			for (int i = shortlist.size() - 1; i >= 0; i--) {
				if (Store.str(listing, "id").equals(Store.str(shortlist.get(i).getAsJsonObject(), "listingId"))) {
					shortlist.remove(i);
					removed++;
				}
			}
		}
		if (removed == 0) {
			return Store.error("This listing is not in the folder.");
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("successMessage", "The listing has been removed from " + Store.str(folder, "clientName") + "'s folder.");
		return reply;
	}

	/**
	 * Records that the signed-in agent sent an SMS about the listing "listingPropertyId" to each
	 * agent in "userIds" (comma-separated). {"result": "success"}.
	 */
	static JsonObject sendBulkSMS(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		JsonObject listing = ListingActions.findListing(store, request.get("listingPropertyId"));
		if (user == null || listing == null) {
			return Store.error(user == null ? "Please log in." : "This listing could not be found.");
		}
		for (String userId : ListingActions.ids(request.get("userIds"))) {
			JsonObject track = new JsonObject();
			track.addProperty("listingId", Store.str(listing, "id"));
			track.addProperty("fromUserId", Store.str(user, "userId"));
			track.addProperty("toUserId", userId);
			track.addProperty("dateCreate", Store.now());
			store.add("smsTracking", track, "id");
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("result", "success");
		return reply;
	}

	/** One agent's ("agentUserId") listings that meet the search criteria, as the listing search answers. */
	static JsonObject loadListingsByAgents(Request request, Store store) {
		if (store.userById(request.get("agentUserId")) == null) {
			return Store.error("This agent could not be found.");
		}
		request.fields().put("filterUserId", request.get("agentUserId"));
		return ListingActions.search(request, store);
	}

	/**
	 * Asks the portal for more free SMS for the agent ("sourceUserId" or the signed-in one): a mail
	 * to the portal's support, one a day. {"result": the message shown}.
	 */
	static JsonObject sendSmsLimitEmail(Request request, Store store) {
		JsonObject user = store.userById(request.get("sourceUserId"));
		if (user == null) {
			user = store.currentUser(request);
		}
		if (user == null) {
			return Store.error("Please log in.");
		}
		String today = Store.now().substring(0, 10);
		for (JsonObject mail : store.where("outbox", "fromUserId", Store.str(user, "userId"))) {
			if ("Free SMS limit".equals(Store.str(mail, "subject")) && Store.str(mail, "dateSent").startsWith(today)) {
				return Store.error("Your request for more free SMS was already sent today.");
			}
		}
		JsonObject mail = new JsonObject();
		mail.addProperty("to", Store.str(store.settings(), "supportEmail", "support@portal.example"));
		mail.addProperty("fromUserId", Store.str(user, "userId"));
		mail.addProperty("subject", "Free SMS limit");
		mail.addProperty("body", Store.str(user, "name") + " asks for more free SMS a day.");
		mail.addProperty("dateSent", Store.now());
		store.add("outbox", mail, "mailId");
		JsonObject reply = new JsonObject();
		reply.addProperty("result", "Your request for more free SMS has been sent. We will get back to you soon.");
		return reply;
	}

	/**
	 * Addresses (the address register and the projects) whose postal code, street or building
	 * has the "query" in it: {"data": {postalCode: "address"}}.
	 */
	static JsonObject searchAddresses(Request request, Store store) {
		JsonObject data = new JsonObject();
		for (JsonObject a : store.all("addressRegister")) {
			String address = (Store.str(a, "buildingNum", "") + " " + Store.str(a, "streetName", "")).trim()
					+ (Store.str(a, "buildingName", "").isEmpty() ? "" : " (" + Store.str(a, "buildingName") + ")");
			if (Store.matches(a, request.get("query"), "postalCode", "streetName", "buildingName")) {
				data.addProperty(Store.str(a, "postalCode"), address);
			}
		}
		for (JsonObject p : store.all("projects")) {
			if (!data.has(Store.str(p, "postalCode", "")) && Store.matches(p, request.get("query"), "postalCode", "address", "name")) {
				data.addProperty(Store.str(p, "postalCode", ""), Store.str(p, "address", "") + " (" + Store.str(p, "name") + ")");
			}
		}
		JsonObject reply = new JsonObject();
		reply.add("data", data);
		return reply;
	}

	/** The general information of the project "crunchResearchStreetId" (as the research screens get it by "id"). */
	static JsonObject findGeneralInformationByCrunchResearchStreet(Request request, Store store) {
		request.fields().put("id", request.get("crunchResearchStreetId", ""));
		return ResearchActions.loadGeneralInformation(request, store);
	}

	/** Note fields as the app sends them, and the ListingAdditionaInfoPO keys they are kept under. */
	static final String[][] NOTE_FIELDS = {{"remarks", "remarks"}, {"valuation", "valuation"}, {"block", "blk"}, {"floor", "floor"},
			{"unit", "unit"}, {"unitDescr", "unitType"}, {"floorDescr", "floorDescr"}, {"orientation", "orientation"},
			{"furnishing", "furnishing"}, {"model", "model"}};

	/**
	 * Keeps the signed-in agent's notes on the listing ("listingPropertyId" = [{id, exclusive}]);
	 * an own listing ("ownListing" YES) also takes the asking price "askingMin". With a folder
	 * ("clientName") the listing is also added to that client's folder. {"listing": the listing
	 * with its "additionalInfo"}.
	 */
	static JsonObject saveAdditionalListingInfo(Request request, Store store, String folderName) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		List<JsonObject> listings = listedIn(store, request.get("listingPropertyId"));
		if (listings.isEmpty()) {
			return Store.error("This listing could not be found.");
		}
		JsonObject listing = listings.get(0);
		String userId = Store.str(user, "userId");
		if (folderName != null) {
			JsonObject folder = null;
			for (JsonObject f : store.where("clientFolders", "ownerUserId", userId)) {
				if (folderName.equalsIgnoreCase(Store.str(f, "clientName"))) {
					folder = f;
				}
			}
			if (folder == null) {
				return Store.error("No such folder.");
			}
			boolean present = false;
			for (JsonObject item : NetworkActions.itemsOf(folder)) {
				present |= Store.str(listing, "id").equals(Store.str(item, "listingId"));
			}
			if (!present) {
				JsonObject item = new JsonObject();
				item.addProperty("listingId", Store.str(listing, "id"));
				item.addProperty("notesLastUpdated", Store.now());
				folder.getAsJsonArray("shortlist").add(item);
			}
		}
		JsonObject notes = null;
		for (JsonObject n : store.where("listingNotes", "listingId", Store.str(listing, "id"))) {
			if (userId.equals(Store.str(n, "userId"))) {
				notes = n;
			}
		}
		if (notes == null) {
			notes = new JsonObject();
			notes.addProperty("userId", userId);
			notes.addProperty("listingId", Store.str(listing, "id"));
			store.add("listingNotes", notes, "id");
		}
		for (String[] field : NOTE_FIELDS) {
			notes.addProperty(field[1], request.get(field[0], ""));
		}
		notes.addProperty("dateUpd", Store.now());
		if ("YES".equalsIgnoreCase(request.get("ownListing")) && userId.equals(Store.str(listing, "ownerUserId")) && request.get("askingMin") != null) {
			listing.addProperty("askingPrice", request.get("askingMin").replace(",", ""));
		}
		JsonObject view = ListingActions.view(listing);
		view.addProperty("agentConnectListingPropertyId", Store.str(listing, "id"));
		JsonObject info = notes.deepCopy();
		info.remove("userId");
		info.remove("listingId");
		view.add("additionalInfo", info);
		JsonObject reply = new JsonObject();
		reply.add("listing", view);
		return reply;
	}

	/** The listings named in a JSON array of objects with an "id" (as the result screens send them). */
	static List<JsonObject> listedIn(Store store, String json) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		if (json != null && json.trim().startsWith("[")) {
			for (JsonElement e : com.google.gson.JsonParser.parseString(json).getAsJsonArray()) {
				JsonObject listing = e.isJsonObject() ? ListingActions.findListing(store, Store.str(e.getAsJsonObject(), "id")) : null;
				if (listing != null && !found.contains(listing)) {
					found.add(listing);
				}
			}
		}
		return found;
	}

	/**
	 * Files a PDF report of the selected listings ("listingPropertyId" = [{id, exclusive}],
	 * isSummaryReport, displayContacts) for the signed-in agent: {"url": where the report is kept}.
	 */
	static JsonObject exportListingAsPDF(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		List<JsonObject> listings = listedIn(store, request.get("listingPropertyId"));
		if (listings.isEmpty()) {
			return Store.error("Please select at least one listing.");
		}
		JsonObject report = new JsonObject();
		report.addProperty("userId", Store.str(user, "userId"));
		JsonArray ids = new JsonArray();
		for (JsonObject listing : listings) {
			ids.add(Store.str(listing, "id"));
		}
		report.add("listingIds", ids);
		report.addProperty("isSummaryReport", "true".equals(request.get("isSummaryReport")));
		report.addProperty("displayContacts", "true".equals(request.get("displayContacts")));
		report.addProperty("dateCreate", Store.now());
		report.addProperty("pdf", java.util.Base64.getEncoder().encodeToString(MediaActions.listingReport(listings, Store.bool(report, "displayContacts"))));
		store.add("listingReports", report, "id");
		JsonObject reply = new JsonObject();
		reply.addProperty("url", store.baseUrl() + "/reports/Listing_Report_" + Store.str(report, "id") + ".pdf");
		return reply;
	}

	/** Records that the signed-in agent sent an SSM about each listing given (HomeListingPO JSON array). */
	static JsonObject sendBulkSSMTracking(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		List<JsonObject> listings = listedIn(store, request.get("listingPropertyId"));
		if (listings.isEmpty()) {
			return Store.error("No listing to track.");
		}
		for (JsonObject listing : listings) {
			JsonObject track = new JsonObject();
			track.addProperty("listingId", Store.str(listing, "id"));
			track.addProperty("fromUserId", Store.str(user, "userId"));
			track.addProperty("dateCreate", Store.now());
			store.add("ssmTracking", track, "id");
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("result", "success");
		return reply;
	}

	/** The agent's active listings, exclusive ones only when "includeExclusiveListings" is true. */
	static List<JsonObject> activeListingsOf(Store store, JsonObject agent, boolean exclusives) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject listing : MyListingsActions.listingsOf(store, Store.str(agent, "userId"), "Active")) {
			if (exclusives || !"Yes".equalsIgnoreCase(Store.str(listing, "exclusive", ""))) {
				found.add(listing);
			}
		}
		return found;
	}

	/** {"matchingProjectStreetListings2": [{propertyType, projects}]}: one agent's active listings by project. */
	static JsonObject findUserListings(Request request, Store store, JsonObject agent) {
		if (agent == null || !Store.bool(agent, "isAgentUser")) {
			return Store.error("This agent could not be found.");
		}
		JsonObject reply = new JsonObject();
		reply.add("matchingProjectStreetListings2",
				MyListingsActions.byProject(store, activeListingsOf(store, agent, "true".equals(request.get("includeExclusiveListings")))));
		return reply;
	}

	/** {"result": "<JSON text of the agent's active listings>"} ("cobrokeAgentUserId"). */
	static JsonObject retrieveCobrokeListingsByUserId(Request request, Store store) {
		JsonObject agent = store.userById(request.get("cobrokeAgentUserId"));
		if (agent == null) {
			return Store.error("This agent could not be found.");
		}
		JsonArray listings = new JsonArray();
		for (JsonObject listing : activeListingsOf(store, agent, true)) {
			listings.add(ListingActions.view(listing));
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("result", listings.toString());
		return reply;
	}

	/**
	 * A project's active listings: the sale ones named in "listingPropertyId" and the rental ones in
	 * "listingPropertyId2" (comma-separated ids); without keys, all of the project
	 * "crunchResearchStreetId". {"projectStreetListingPO": {"listings": {"S": [...], "R": [...]}}}.
	 */
	static JsonObject loadListingsByKeys(Request request, Store store) {
		String saleKeys = request.get("listingPropertyId", "");
		String rentKeys = request.get("listingPropertyId2", "");
		List<JsonObject> listings = new ArrayList<JsonObject>();
		if (saleKeys.trim().isEmpty() && rentKeys.trim().isEmpty()) {
			JsonObject project = store.find("projects", "id", request.get("crunchResearchStreetId"));
			if (project == null) {
				return Store.error("This project could not be found.");
			}
			listings.addAll(store.where("listings", "projectName", Store.str(project, "name")));
		} else {
			for (String key : (saleKeys + "," + rentKeys).split(",")) {
				JsonObject listing = ListingActions.findListing(store, key.trim().isEmpty() ? null : key.trim());
				if (listing != null && !listings.contains(listing)) {
					listings.add(listing);
				}
			}
		}
		JsonArray sale = new JsonArray();
		JsonArray rent = new JsonArray();
		for (JsonObject listing : listings) {
			if ("Active".equals(Store.str(listing, "group"))) {
				("R".equalsIgnoreCase(Store.str(listing, "type")) ? rent : sale).add(ListingActions.view(listing));
			}
		}
		JsonObject byType = new JsonObject();
		byType.add("S", sale);
		byType.add("R", rent);
		JsonObject po = new JsonObject();
		po.add("listings", byType);
		JsonObject reply = new JsonObject();
		reply.add("projectStreetListingPO", po);
		return reply;
	}

	/** {"result": {"groups": [{name, elements [{name, amenities [{id, name, latitude, longitude}]}]}]}}. */
	static JsonObject amenities(Request request, Store store) {
		JsonObject result = new JsonObject();
		result.add("groups", Store.toArray(store.all("amenityGroups")));
		JsonObject reply = new JsonObject();
		reply.add("result", result);
		return reply;
	}

	/**
	 * The agents whose active listings meet the search criteria, each with how many of them:
	 * {"matchedContacts": {numContacts, contacts [{contactInformation}]}}, paged by
	 * startResultIndex/maxResults. Owners' own listings have no agent to contact.
	 */
	static JsonObject findCobrokeOpportunitiesByContacts(Request request, Store store) {
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (JsonObject listing : ListingActions.matching(request, store)) {
			JsonObject owner = store.userById(Store.str(listing, "ownerUserId"));
			if (owner != null && Store.bool(owner, "isAgentUser")) {
				counts.merge(Store.str(owner, "userId"), 1, Integer::sum);
			}
		}
		List<JsonObject> agents = new ArrayList<JsonObject>();
		JsonObject viewer = store.currentUser(request);
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			JsonObject info = AccountActions.agentView(store, store.userById(e.getKey()), viewer);
			info.addProperty("listingPropertiesCount", String.valueOf(e.getValue()));
			info.addProperty("totalTraining", Store.str(info, "trainingAttended"));
			JsonObject contact = new JsonObject();
			contact.add("contactInformation", info);
			agents.add(contact);
		}
		int start = request.getInt("startResultIndex", 0);
		int max = request.getInt("maxResults", 100);
		JsonArray page = new JsonArray();
		for (int i = start; i < Math.min(agents.size(), start + max); i++) {
			page.add(agents.get(i));
		}
		JsonObject matched = new JsonObject();
		matched.addProperty("numContacts", agents.size());
		matched.add("contacts", page);
		JsonObject reply = new JsonObject();
		reply.add("matchedContacts", matched);
		return reply;
	}

	/**
	 * The signed-in agent with the districts of their listings and their CV:
	 * {"result": {name, photo, userId, agency, email, mobile, ceaRegNo, agencyName, appointment,
	 * trainingString, listingDistrictsCovered, agentCvPO}}; agentCvPO is null until a CV is saved.
	 */
	static JsonObject loadUserAgentWithCv(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonObject agent = AccountActions.agentView(store, user, user);
		JsonObject result = Store.pick(agent, "name", "photo", "agency", "email", "mobile", "ceaRegNo", "agencyName");
		result.addProperty("userId", Integer.parseInt(Store.str(user, "userId")));
		JsonObject cv = user.has("agentCv") ? user.getAsJsonObject("agentCv") : null;
		result.addProperty("appointment", cv == null ? "" : Store.str(cv, "appointment", ""));
		result.addProperty("trainingString", Store.str(user, "trainingAttended", "0") + " trainings attended");
		JsonArray districts = new JsonArray();
		for (JsonObject listing : store.where("listings", "ownerUserId", Store.str(user, "userId"))) {
			JsonElement d = listing.get("district");
			if (("Active".equals(Store.str(listing, "group")) || "Transaction".equals(Store.str(listing, "group"))) && d != null && !districts.contains(d)) {
				districts.add(d);
			}
		}
		result.add("listingDistrictsCovered", districts);
		result.add("agentCvPO", cv == null ? com.google.gson.JsonNull.INSTANCE : cv.deepCopy());
		JsonObject reply = new JsonObject();
		reply.add("result", result);
		return reply;
	}

	/** Stores the fields sent (the CV editor's "data" as JSON, or each field by name) into the user's CV. */
	static JsonObject saveUpdateUserAgentCv(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonObject cv = user.has("agentCv") ? user.getAsJsonObject("agentCv") : new JsonObject();
		if (request.get("data") != null) {
			JsonObject sent = JsonParser.parseString(request.get("data")).getAsJsonObject();
			for (String key : sent.keySet()) {
				cv.add(key, sent.get(key));
			}
		}
		for (Map.Entry<String, String> field : request.fields().entrySet()) {
			if (CV_FIELDS.contains(field.getKey())) {
				cv.addProperty(field.getKey(), field.getValue());
			}
		}
		if (cv.has("publicProfileUrl") && Store.str(cv, "publicProfileUrl").trim().isEmpty()) {
			return Store.error("Please enter your public profile URL.");
		}
		if (Store.str(cv, "encryptedId", "").isEmpty()) {
			cv.addProperty("encryptedId", "CV" + Store.str(user, "userId"));
		}
		if (cv.has("testimonials") && cv.get("testimonials").isJsonArray()) {
			ListingServicesActions.placeTestimonyPhotos(cv.getAsJsonArray("testimonials"), user, store);
		}
		user.add("agentCv", cv);
		JsonObject reply = new JsonObject();
		reply.addProperty("result", "success");
		reply.add("data", cv.deepCopy());
		return reply;
	}

	static final List<String> CV_FIELDS = java.util.Arrays.asList("appointment", "publicProfileUrl", "showProfile", "showListings",
			"showTransactions", "aboutMe", "credentialAwards");

	/** The signed-in agent's listings of one group, as [{type: "sale"|"rent", listingPOs}], filtered by district. */
	static JsonArray bySide(Store store, JsonObject user, String group, String district) {
		JsonArray groups = new JsonArray();
		for (String side : new String[] {"sale", "rent"}) {
			JsonArray listings = new JsonArray();
			for (JsonObject listing : store.where("listings", "ownerUserId", Store.str(user, "userId"))) {
				if (group.equals(Store.str(listing, "group")) && side.equals("R".equalsIgnoreCase(Store.str(listing, "type")) ? "rent" : "sale")
						&& (district == null || district.equals(Store.str(listing, "district")))) {
					listings.add(ListingActions.view(listing));
				}
			}
			JsonObject entry = new JsonObject();
			entry.addProperty("type", side);
			entry.addProperty("total", listings.size());
			entry.add("listingPOs", listings);
			groups.add(entry);
		}
		return groups;
	}

	/** {"activeListings": [{type, listingPOs}]} of the signed-in agent ("district" narrows). */
	static JsonObject findActiveAndTransactedListingsByUserId(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonObject reply = new JsonObject();
		reply.add("activeListings", bySide(store, user, "Active", request.get("district")));
		return reply;
	}

	/** {"listings": [{type, listingPOs}]}: the signed-in agent's transacted listings ("districtId" narrows). */
	static JsonObject loadTransactionsAsListingPO(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonObject reply = new JsonObject();
		reply.add("listings", bySide(store, user, "Transaction", request.get("districtId")));
		return reply;
	}

	/**
	 * X-Values of listings ("entries" = [{listingType, ids ["A<id>"]}]): the average asking price of
	 * the other listings of the same project and side. {"result": {"V": "<JSON text of
	 * [{lisingId, xValue}]>", "P": "[]", "R": "[]"}}.
	 */
	static JsonObject loadXValues(Request request, Store store) {
		JsonArray values = new JsonArray();
		String entries = request.get("entries");
		if (entries != null) {
			for (JsonElement entry : com.google.gson.JsonParser.parseString(entries).getAsJsonArray()) {
				for (JsonElement id : entry.getAsJsonObject().getAsJsonArray("ids")) {
					JsonObject listing = ListingActions.findListing(store, id.getAsString());
					if (listing == null) {
						continue;
					}
					double sum = 0;
					int n = 0;
					for (JsonObject other : store.where("listings", "projectName", Store.str(listing, "projectName"))) {
						if (other != listing && Store.str(other, "type", "").equals(Store.str(listing, "type", ""))) {
							sum += Store.num(other, "askingPrice");
							n++;
						}
					}
					if (n > 0) {
						JsonObject value = new JsonObject();
						value.addProperty("lisingId", id.getAsString());
						value.addProperty("xValue", String.valueOf(Math.round(sum / n)));
						values.add(value);
					}
				}
			}
		}
		JsonObject result = new JsonObject();
		result.addProperty("V", values.toString());
		result.addProperty("P", "[]");
		result.addProperty("R", "[]");
		JsonObject reply = new JsonObject();
		reply.add("result", result);
		return reply;
	}

	/**
	 * Places whose name or district has the "query" in it: projects (typed CONDO, HDB_ESTATE or
	 * COMMERCIAL by their kind) and their districts (DISTRICT, id the district number), at most
	 * "limit". {"entries": [{id, type, displayText, propertyType}], "results": same, "total"}.
	 */
	static JsonObject suggestions(Request request, Store store) {
		String query = request.get("query", "");
		JsonArray entries = new JsonArray();
		List<String> districts = new ArrayList<String>();
		for (JsonObject project : store.all("projects")) {
			String kind = Store.str(project, "projectType", "");
			String district = Store.str(project, "districtDescription", "");
			if (Store.matches(project, query, "name", "address", "postalCode")) {
				JsonObject entry = new JsonObject();
				entry.addProperty("id", Store.str(project, "id"));
				entry.addProperty("type", "HDB".equals(kind) ? "HDB_ESTATE" : "Condominium".equals(kind) ? "CONDO" : "COMMERCIAL");
				entry.addProperty("displayText", Store.str(project, "name"));
				entry.addProperty("propertyType", kind);
				entries.add(entry);
			}
			if (Store.matches(project, query, "districtDescription") && !district.isEmpty() && !districts.contains(district)) {
				districts.add(district);
				JsonObject entry = new JsonObject();
				entry.addProperty("id", district.split(" ")[0].replace("D", ""));
				entry.addProperty("type", "DISTRICT");
				entry.addProperty("displayText", district);
				entry.addProperty("propertyType", "");
				entries.add(entry);
			}
		}
		int limit = request.getInt("limit", 20);
		JsonArray page = new JsonArray();
		for (int i = 0; i < Math.min(limit, entries.size()); i++) {
			page.add(entries.get(i));
		}
		JsonObject reply = new JsonObject();
		reply.add("entries", page);
		reply.add("results", page.deepCopy());
		reply.addProperty("total", entries.size());
		return reply;
	}

	/** Whether the signed-in agent's messages include public listings: {"result": "1"|"0"}. */
	static JsonObject includePublicListing(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("result", "false".equals(Store.str(user, "includePublicListing", "true")) ? "0" : "1");
		return reply;
	}
}
