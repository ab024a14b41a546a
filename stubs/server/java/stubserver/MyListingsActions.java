package stubserver;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The agent's own listings work: drone-view credits (/common/droneView), the external portal
 * import (/mobile/cobroke/external.cobroke), print classified bookings, CEA exclusive forms and
 * their photos, exclusive alerts, taking off / deleting / reposting listings and listing credits
 * (postCobrokeListing2.cobroke, postAlmsServices.cobroke). Credits come from the seed and are
 * never bought here: reposting without enough credits is refused.
 */
class MyListingsActions {
	static final String C2 = ListingActions.C2;
	static final String DRONE = "/common/droneView";
	static final String EXTERNAL = "/mobile/cobroke/external.cobroke";
	static final String ALMS = "/mobile/cobroke/postAlmsServices.cobroke";
	static final String SVE = "/common/sveMobile.agent";
	static final String LISTING = "/common/listing";
	static final String XVALUE = "/mobile/cobroke/xValue.cobroke";

	/** Listing credits one repost costs. */
	static final int REPOST_COST = 1;

	static void register(PortalServer server) {
		server.on(DRONE, "loadDroneViewCreditDetails", MyListingsActions::loadDroneViewCreditDetails);
		server.on(DRONE, "checkDroneViewRequestApplicability", MyListingsActions::checkDroneViewRequestApplicability);
		server.on(DRONE, "addUpdateDroneViewRequest", MyListingsActions::addUpdateDroneViewRequest);
		server.on(DRONE, "loadDroneViewPackages", MyListingsActions::loadDroneViewPackages);
		server.on(DRONE, "getEasy2PayUrlForDroneViewPackage", MyListingsActions::getEasy2PayUrlForDroneViewPackage);
		server.on(DRONE, "findDroneViewProjects", MyListingsActions::findDroneViewProjects);
		server.on(EXTERNAL, "login", MyListingsActions::externalLogin);
		server.on(EXTERNAL, "getActiveListings", MyListingsActions::externalListings);
		server.on(EXTERNAL, "importListing", MyListingsActions::externalImport);
		server.on(EXTERNAL, "logout", MyListingsActions::externalLogout);
		server.on(C2, "getPcRequestsByUserId", MyListingsActions::getPcRequestsByUserId);
		server.on(C2, "getCeaFormViewController", MyListingsActions::getCeaFormViewController);
		server.on(C2, "getCeaFormListingPhotos", MyListingsActions::getCeaFormListingPhotos);
		server.on(C2, "findLocationForPostalCode", MyListingsActions::findLocationForPostalCode);
		server.on(C2, "getModels", MyListingsActions::getModels);
		server.on(C2, "getCeaFormExclusiveDetailsViewController", MyListingsActions::getCeaFormExclusiveDetailsViewController);
		server.on(C2, "getAdditionalTerms", MyListingsActions::getAdditionalTerms);
		server.on(C2, "getCeaFormPartiesInfo", MyListingsActions::getCeaFormPartiesInfo);
		server.on(C2, "getCeaFormEstateAgentPartyViewController", MyListingsActions::getCeaFormEstateAgentPartyViewController);
		server.on(C2, "getCeaFormPartyViewController", MyListingsActions::getCeaFormPartyViewController);
		server.on(C2, "submitPartiesInfo", MyListingsActions::submitPartiesInfo);
		server.on(C2, "deleteCeaFormParty", MyListingsActions::deleteCeaFormParty);
		server.on(C2, "getTermsAndConditionsText", MyListingsActions::getTermsAndConditionsText);
		server.on(C2, "getCeaFormAdditionalPage", MyListingsActions::getCeaFormAdditionalPage);
		server.on(C2, "getCeaFormConfirmationPage", MyListingsActions::getCeaFormConfirmationPage);
		server.on(C2, "getCeaFormConfirmationPageThroughAdditionalPage", MyListingsActions::getCeaFormConfirmationPageThroughAdditionalPage);
		server.on(C2, "submitSignaturesForCeaForm", MyListingsActions::submitSignaturesForCeaForm);
		server.on(C2, "renewExclusive", MyListingsActions::renewExclusive);
		server.on(C2, "uploadCeaFormAgreementListingPhoto", MyListingsActions::uploadCeaFormAgreementListingPhoto);
		server.on(C2, "changeCeaFormListingPhotos", MyListingsActions::changeCeaFormListingPhotos);
		server.on(C2, "notifyExclusiveListing", MyListingsActions::notifyExclusiveListing);
		server.on(C2, "deleteListing", MyListingsActions::deleteListing);
		server.on(ALMS, "takeOffMultipleListings", MyListingsActions::takeOffMultipleListings);
		server.on(C2, "loadCreditsAndCost", MyListingsActions::loadCreditsAndCost);
		server.on(ALMS, "loadCreditsAndCost", MyListingsActions::loadCreditsAndCost);
		server.on(ALMS, "repostMultipleListings", MyListingsActions::repostMultipleListings);
		server.on(ALMS, "findListingIdsOfRepostableListings", MyListingsActions::findListingIdsOfRepostableListings);
		server.on(ListingActions.C3, "loadVirtualTourViewPackages", MyListingsActions::loadVirtualTourViewPackages);
		server.on(ListingActions.C3, "getEasy2PayUrlForVirtualTourPackages", MyListingsActions::getEasy2PayUrlForVirtualTourPackages);
		server.on(ListingActions.C3, "getListingVirtualTourDetails", MyListingsActions::getListingVirtualTourDetails);
		server.on(C2, "findCircleListingsByUserId", MyListingsActions::findCircleListingsByUserId);
		server.on(C2, "findUserListingsByUserId", MyListingsActions::findUserListingsByUserId);
		server.on(C2, "searchCircleListingsForTeam", MyListingsActions::searchCircleListingsForTeam);
		server.on(C2, "findProjectBasedExclusiveListingsByUserId", MyListingsActions::findProjectBasedExclusiveListingsByUserId);
		server.on(C2, "removeUnsubmittedExclusive", MyListingsActions::removeUnsubmittedExclusive);
		server.on(ALMS, "loadTenures", MyListingsActions::loadTenures);
		server.on(ALMS, "loadUserInfo", MyListingsActions::loadUserInfo);
		server.on(ALMS, "loadCircleOptions", MyListingsActions::loadCircleOptions);
		server.on(ALMS, "loadModels", MyListingsActions::loadModels);
		server.on(ALMS, "estimatePropertyData", MyListingsActions::estimatePropertyData);
		server.on(ALMS, "getAddressByPostalCode", MyListingsActions::getAddressByPostalCode);
		server.on(SVE, "searchWithWalkup", MyListingsActions::searchWithWalkup);
		server.on(ALMS, "createUpdateALMSListing", MyListingsActions::createUpdateALMSListing);
		server.on(ALMS, "finaliseListingChanges", MyListingsActions::finaliseListingChanges);
		server.on(ALMS, "loadChannelData", MyListingsActions::loadChannelData);
		server.on(SVE, "getProject", MyListingsActions::getProject);
		server.on(LISTING, "isStrataType", MyListingsActions::isStrataType);
		server.on(ALMS, "getHdbEipEligibilityData", MyListingsActions::getHdbEipEligibilityData);
		server.on(ALMS, "loadListingDetailsFromCopy", MyListingsActions::loadListingDetailsFromCopy);
		server.on(ALMS, "copyListingAssets", MyListingsActions::copyListingAssets);
		server.on(XVALUE, "loadXValue", MyListingsActions::loadXValue);
	}

	// ---- creating a listing

	/** {"tenures": [{key, value}]}: the tenures a listing may take, in the seed's order. */
	static JsonObject loadTenures(Request request, Store store) {
		JsonArray tenures = new JsonArray();
		for (JsonObject t : store.all("tenures")) {
			tenures.add(Store.pick(t, "key", "value"));
		}
		return ok("tenures", tenures);
	}

	/** {Name, Mobile, Credits}: the agent shown on the listing, as strings. */
	static JsonObject loadUserInfo(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("Name", Store.str(user, "name"));
		reply.addProperty("Mobile", Store.str(user, "mobile"));
		reply.addProperty("Credits", String.valueOf(listingCredits(store, user)));
		return reply;
	}

	/** {"Success": [{encryptedId, value, name}]}: the circles the agent may post to. */
	static JsonObject loadCircleOptions(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonArray circles = new JsonArray();
		for (JsonObject c : store.all("listingCircles")) {
			if (c.has("memberUserIds") && c.getAsJsonArray("memberUserIds").contains(user.get("userId"))) {
				circles.add(Store.pick(c, "encryptedId", "value", "name"));
			}
		}
		return ok("Success", circles);
	}

	/** {"Success": [model names]}: the models of the property sub-type. */
	static JsonObject loadModels(Request request, Store store) {
		JsonArray models = new JsonArray();
		for (JsonObject m : store.where("propertyModels", "subType", request.get("subType"))) {
			models.add(Store.str(m, "name"));
		}
		return ok("Success", models);
	}

	/** {"result": {tenureCode, builtYear}}: from the address register, null for an unknown postal code. */
	static JsonObject estimatePropertyData(Request request, Store store) {
		JsonObject found = store.find("addressRegister", "postalCode", request.get("postalCode"));
		JsonObject reply = new JsonObject();
		if (found == null) {
			reply.add("result", com.google.gson.JsonNull.INSTANCE);
		} else {
			JsonObject result = new JsonObject();
			result.addProperty("tenureCode", Store.str(found, "tenureCode"));
			result.addProperty("builtYear", Store.str(found, "builtYear"));
			reply.add("result", result);
		}
		return reply;
	}

	/** {"Success": {postalCode, buildingNum, streetName, buildingName, propertyType, propertySubType, district}}. */
	static JsonObject getAddressByPostalCode(Request request, Store store) {
		JsonObject found = store.find("addressRegister", "postalCode", request.get("postalCode"));
		if (found == null) {
			return Store.error("No address found for this postal code.");
		}
		return ok("Success", Store.pick(found, "postalCode", "buildingNum", "streetName", "buildingName", "propertyType", "propertySubType", "district"));
	}

	/** {"data": [{address, postalCode}]}: register addresses whose text holds the query. */
	static JsonObject searchWithWalkup(Request request, Store store) {
		String query = request.get("query", "");
		JsonArray data = new JsonArray();
		for (JsonObject a : store.all("addressRegister")) {
			String address = (Store.str(a, "buildingNum") + " " + Store.str(a, "streetName") + " " + Store.str(a, "buildingName", "")).trim()
					+ " (" + Store.str(a, "postalCode") + ")";
			if (address.toLowerCase().contains(query.toLowerCase()) && data.size() < request.getInt("limit", 100)) {
				JsonObject row = new JsonObject();
				row.addProperty("address", address);
				row.addProperty("postalCode", Store.str(a, "postalCode"));
				data.add(row);
			}
		}
		return ok("data", data);
	}

	/**
	 * {"data": [{name, type, block, street, size, tenure, lastConstructed (yyyy-MM-dd), streetId}], "result": "ok"}:
	 * the register's project at the postal code (streetId: the researched project's id, which a
	 * valuation request needs); size is that of the listed unit at the floor and unit given when
	 * one is on record, else the block's usual unit size. Empty for an unknown postal code.
	 */
	static JsonObject getProject(Request request, Store store) {
		String postal = request.get("postal");
		JsonObject found = store.find("addressRegister", "postalCode", postal);
		JsonArray data = new JsonArray();
		if (found != null) {
			String size = Store.str(found, "size", "");
			for (JsonObject l : store.where("listings", "postalCode", postal)) {
				if (request.get("floor", "").equals(Store.str(l, "unitFloor")) && request.get("unit", "").equals(Store.str(l, "unitNumber"))
						&& !Store.str(l, "size", "").isEmpty()) {
					size = Store.str(l, "size");
				}
			}
			JsonObject project = new JsonObject();
			project.addProperty("name", Store.str(found, "buildingName", ""));
			project.addProperty("type", request.get("type", ""));
			project.addProperty("block", Store.str(found, "buildingNum"));
			project.addProperty("street", Store.str(found, "streetName"));
			project.addProperty("size", size);
			project.addProperty("tenure", Store.str(found, "tenureCode"));
			String built = Store.str(found, "builtYear", "");
			project.addProperty("lastConstructed", built.matches("\\d{4}") ? built + "-01-01" : built);
			JsonObject researched = ValuationActions.projectAt(store, postal);
			project.addProperty("streetId", researched == null ? "" : Store.str(researched, "id"));
			data.add(project);
		}
		JsonObject reply = ok("data", data);
		reply.addProperty("result", "ok");
		return reply;
	}

	/** {"result": "Yes"|"No"}: whether the register holds the address as strata-titled landed; null when unknown. */
	static JsonObject isStrataType(Request request, Store store) {
		JsonObject found = store.find("addressRegister", "postalCode", request.get("postalCode"));
		JsonObject reply = new JsonObject();
		if (found == null) {
			reply.add("result", com.google.gson.JsonNull.INSTANCE);
		} else {
			reply.addProperty("result", Store.bool(found, "strata") ? "Yes" : "No");
		}
		return reply;
	}

	/**
	 * {"data": {...}}: the reach of a listing at this address, counted from the data: active
	 * listings of the same type competing at the postal code, the agents of the poster's circles
	 * and of the network, the poster's live listings, other agents' alerts that match the address,
	 * and the listings and valuation requests on record for it.
	 */
	static JsonObject loadChannelData(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		String userId = Store.str(user, "userId");
		String postalCode = request.get("postalCode", "");
		String type = request.get("type", "S");
		String encryptedId = request.get("encryptedId", "");
		int competing = 0;
		int onRecord = 0;
		long totalValue = 0;
		for (JsonObject l : store.where("listings", "postalCode", postalCode)) {
			onRecord++;
			if ("Active".equals(Store.str(l, "group")) && type.equals(Store.str(l, "type")) && !encryptedId.equals(Store.str(l, "encryptedId"))) {
				competing++;
				totalValue += (long) Store.num(l, "askingPrice");
			}
		}
		java.util.Set<String> circleAgents = new java.util.HashSet<String>();
		for (JsonObject c : store.all("listingCircles")) {
			JsonArray members = c.has("memberUserIds") ? c.getAsJsonArray("memberUserIds") : new JsonArray();
			if (members.contains(user.get("userId"))) {
				for (JsonElement m : members) {
					if (!userId.equals(m.getAsString())) {
						circleAgents.add(m.getAsString());
					}
				}
			}
		}
		int agents = 0;
		for (JsonObject u : store.all("users")) {
			if (Store.bool(u, "isAgentUser") && !userId.equals(Store.str(u, "userId"))) {
				agents++;
			}
		}
		int live = 0;
		for (JsonObject l : store.where("listings", "ownerUserId", userId)) {
			if ("Active".equals(Store.str(l, "group"))) {
				live++;
			}
		}
		String place = request.get("buildingName", "") + " " + request.get("streetName", "");
		int interested = 0;
		int searches = 0;
		for (JsonObject a : store.all("alerts")) {
			if (!userId.equals(Store.str(a, "ownerUserId")) && ("S".equals(type) ? "Sale" : "Rent").equals(Store.str(a, "type"))) {
				searches++;
				if (!Store.str(a, "keyword", "").isEmpty() && place.toLowerCase().contains(Store.str(a, "keyword").toLowerCase())) {
					interested++;
				}
			}
		}
		JsonObject data = new JsonObject();
		data.addProperty("totalValue", String.valueOf(totalValue));
		data.addProperty("rptHomeContained", String.valueOf(onRecord));
		data.addProperty("rptHomeDownloaded", String.valueOf(store.where("xValueRequests", "postalCode", postalCode).size()));
		data.addProperty("srxCompetingListings", String.valueOf(competing));
		data.addProperty("agentsPrivateCircle", String.valueOf(circleAgents.size()));
		data.addProperty("srxCircleNetwork", String.valueOf(agents));
		data.addProperty("FBListings", String.valueOf(live));
		data.addProperty("agentsInNetwork", String.valueOf(agents + 1));
		data.addProperty("interestedAgents", String.valueOf(interested));
		data.addProperty("ACSearch", String.valueOf(searches));
		return ok("data", data);
	}

	/** Seller and buyer profiles: ethnic group (1 Chinese, 2 Malay, 3 Indian and others) then 1 citizen or 2 SPR. */
	static final String[] EIP_PROFILES = {"11", "12", "21", "22", "31", "32"};

	/**
	 * {"success", "eligibility": {"sellerBuyerEligibility": [[...]]}}: for each seller profile, which
	 * buyer profiles may buy a flat in the block ("1") under the block's quotas in the register: a
	 * buyer of a group whose ethnic quota is reached, or an SPR buyer when the SPR quota is reached,
	 * may buy only from a seller of the same group (or an SPR seller). Success null for an
	 * address not in the register.
	 */
	static JsonObject getHdbEipEligibilityData(Request request, Store store) {
		JsonObject found = store.find("addressRegister", "postalCode", request.get("postalCode"));
		JsonObject reply = new JsonObject();
		if (found == null) {
			reply.add("success", com.google.gson.JsonNull.INSTANCE);
			return reply;
		}
		JsonArray reached = found.has("eipQuotaReached") ? found.getAsJsonArray("eipQuotaReached") : new JsonArray();
		boolean sprReached = Store.bool(found, "sprQuotaReached");
		JsonArray rows = new JsonArray();
		for (String seller : EIP_PROFILES) {
			JsonArray row = new JsonArray();
			for (String buyer : EIP_PROFILES) {
				boolean ethnicOk = !reached.contains(new com.google.gson.JsonPrimitive(buyer.substring(0, 1))) || buyer.charAt(0) == seller.charAt(0);
				boolean sprOk = !sprReached || buyer.charAt(1) == '1' || seller.charAt(1) == '2';
				row.add(ethnicOk && sprOk ? "1" : "0");
			}
			rows.add(row);
		}
		JsonObject eligibility = new JsonObject();
		eligibility.add("sellerBuyerEligibility", rows);
		reply.addProperty("success", true);
		reply.add("eligibility", eligibility);
		return reply;
	}

	/**
	 * {"listing": {"listingDetailPO": {"listingPO"}}}: the agent's own listing "encryptedId" as a
	 * copy starts from it, with its research type and subtype (cdResearchType, cdResearchSubType);
	 * the copy is not posted, so the source's live state and expiry are left out.
	 */
	static JsonObject loadListingDetailsFromCopy(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonObject source = ownListing(store, user, request.get("encryptedId"));
		if (source == null) {
			return Store.error("This listing is no longer available.");
		}
		JsonObject copy = ListingActions.view(source);
		copy.remove("liveInd");
		copy.remove("dateExp");
		copy.addProperty("cdResearchType", Store.str(copy, "propertyClassification"));
		return ok("listing", ok("listingDetailPO", ok("listingPO", copy)));
	}

	/**
	 * Copies the photos of the agent's listing "encryptedIdFrom" to the agent's listing
	 * "encryptedIdTo" (new ids, same order, captions and cover).
	 * {"result": "success", "copied": count}.
	 */
	static JsonObject copyListingAssets(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonObject from = ownListing(store, user, request.get("encryptedIdFrom"));
		JsonObject to = ownListing(store, user, request.get("encryptedIdTo"));
		if (from == null || to == null) {
			return Store.error("This listing is no longer available.");
		}
		List<JsonObject> photos = PhotosActions.photosOf(store, from);
		for (JsonObject photo : photos) {
			JsonObject copy = photo.deepCopy();
			copy.remove("id");
			copy.addProperty("listingId", Store.str(to, "id"));
			store.add("listingPhotos", copy, "id");
			if (Store.bool(copy, "coverPhoto")) {
				to.addProperty("listingPhoto", Store.str(copy, "thumbnailUrl"));
			}
		}
		JsonObject reply = ok("result", new com.google.gson.JsonPrimitive("success"));
		reply.addProperty("copied", photos.size());
		return reply;
	}

	/**
	 * {"xValue"}: the estimated price (saleOrRent "S") or rent ("R") of a unit of "size" sqm at
	 * "postalCode": the average price per sqm of the block's transactions of that kind times the
	 * size, rounded; null when the block has none on record.
	 */
	static JsonObject loadXValue(Request request, Store store) {
		JsonObject project = null;
		for (JsonObject p : ResearchActions.projects(store)) {
			if (Store.str(p, "postalCode", "").equals(request.get("postalCode"))) {
				project = p;
			}
		}
		double size = 0;
		try {
			size = Double.parseDouble(request.get("size", ""));
		} catch (NumberFormatException e) {
			// no size: no value
		}
		double sum = 0;
		int n = 0;
		if (project != null) {
			// HDB transactions are recorded in sqm, the others in sqft.
			double toSqm = ResearchActions.hdb(project) ? 1 : 10.7639;
			for (JsonObject c : ResearchActions.caveats(store, Store.str(project, "id"), "R".equals(request.get("saleOrRent")) ? "R" : "S")) {
				if (Store.num(c, "size") > 0) {
					sum += Store.num(c, "price") / (Store.num(c, "size") / toSqm);
					n++;
				}
			}
		}
		JsonObject reply = new JsonObject();
		if (n == 0 || size <= 0) {
			reply.add("xValue", com.google.gson.JsonNull.INSTANCE);
		} else {
			reply.addProperty("xValue", String.valueOf(Math.round(sum / n * size)));
		}
		return reply;
	}

	static JsonObject ok(String key, JsonElement value) {
		JsonObject reply = new JsonObject();
		reply.add(key, value);
		return reply;
	}

	static JsonObject ownListing(Store store, JsonObject user, String id) {
		JsonObject listing = ListingActions.findListing(store, id);
		return listing != null && Store.str(user, "userId").equals(Store.str(listing, "ownerUserId")) ? listing : null;
	}

	/** The ids in a field sent as a JSON array ("[30001, 30002]") or as one id. */
	static List<String> ids(String value) {
		List<String> ids = new ArrayList<String>();
		if (value == null) {
			return ids;
		}
		try {
			JsonElement parsed = JsonParser.parseString(value);
			if (parsed.isJsonArray()) {
				for (JsonElement e : parsed.getAsJsonArray()) {
					ids.add(e.isJsonObject() ? Store.str(e.getAsJsonObject(), "id") : e.getAsString());
				}
				return ids;
			}
		} catch (RuntimeException e) {
			// a plain id
		}
		ids.add(value);
		return ids;
	}

	/**
	 * Saves the agent's listing from the editor's fields: a new one when encryptedId is empty,
	 * else the agent's own listing of that id. "post" publishes it (Active) for one listing
	 * credit, refused without enough credits, as "repostListing" reposts a live one; otherwise it
	 * stays a draft. Replies {encryptedId} and the listing id, under the key the editor reads it from.
	 */
	static JsonObject createUpdateALMSListing(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		String postalCode = request.get("postalCode");
		String street = request.get("streetName");
		String encryptedId = request.get("encryptedId");
		// A change of one field (the price dialog sends just encryptedId and listedPrice) keeps the rest.
		boolean partial = encryptedId != null && !request.fields().containsKey("postalCode");
		if (!partial && (postalCode == null || street == null)) {
			return Store.error("Please enter the listing's address.");
		}
		JsonObject listing = null;
		if (encryptedId != null && !encryptedId.isEmpty() && !"null".equals(encryptedId)) {
			listing = store.find("listings", "encryptedId", encryptedId);
			if (listing == null || !Store.str(user, "userId").equals(Store.str(listing, "ownerUserId"))) {
				return Store.error("This listing is no longer available.");
			}
		}
		boolean post = "true".equals(request.get("post"));
		boolean publish = post && (listing == null || !"Active".equals(Store.str(listing, "group")) || "true".equals(request.get("repostListing")));
		int credits = listingCredits(store, user);
		if (publish && credits < REPOST_COST) {
			return Store.error("Insufficient credits: posting costs " + REPOST_COST + " credit and you have " + credits + ".");
		}
		if (listing == null) {
			listing = new JsonObject();
			listing.addProperty("ownerUserId", Store.str(user, "userId"));
			listing.addProperty("group", "Drafts");
			listing.addProperty("category", "V");
			listing.addProperty("listingType", "V");
			listing.addProperty("almsListing", "Yes");
			listing.addProperty("source", "X");
			listing.addProperty("exclusive", "No");
			listing.addProperty("almsUniqueListing", "No");
			listing.addProperty("xValueDisplayInd", "0");
			listing.addProperty("quality", "0");
			listing.addProperty("listingPhoto", "");
			listing.addProperty("dateCreate", Store.now());
			listing.addProperty("sellerName", Store.str(user, "name"));
			listing.addProperty("sellerContact", Store.str(user, "mobile"));
			listing.addProperty("sellerUserId", Store.str(user, "userId"));
			listing.addProperty("agencyName", Store.str(user, "agencyName"));
			listing.add("droneViews", new JsonArray());
			store.add("listings", listing, "id");
			listing.addProperty("encryptedId", "L" + Store.str(listing, "id") + "x");
			listing.addProperty("agentConnectListingPropertyId", Store.str(listing, "id"));
		}
		if (partial) {
			if (request.get("listedPrice") != null) {
				listing.addProperty("askingPrice", request.get("listedPrice"));
			}
		} else {
			saveFields(request, store, listing, postalCode, street);
		}
		if (publish) {
			setListingCredits(store, user, credits - REPOST_COST);
			listing.addProperty("group", "Active");
			listing.addProperty("liveInd", true);
			postNow(listing);
		}
		JsonObject reply = ok("encryptedId", new com.google.gson.JsonPrimitive(Store.str(listing, "encryptedId")));
		reply.addProperty("listingPropertyId", Store.str(listing, "id"));
		// The editor reads the new listing's id under an empty key.
		reply.addProperty("", Store.str(listing, "id"));
		return reply;
	}

	/** The editor's fields onto the listing (a whole save: fields not sent are emptied). */
	static void saveFields(Request request, Store store, JsonObject listing, String postalCode, String street) {
		String block = request.get("block", "");
		String building = request.get("buildingName", "");
		listing.addProperty("type", "R".equals(request.get("type")) ? "R" : "S");
		listing.addProperty("name", building.isEmpty() ? street : building);
		listing.addProperty("projectName", building);
		listing.addProperty("address", (block + " " + street).trim());
		listing.addProperty("block", block);
		listing.addProperty("postalCode", postalCode);
		JsonObject place = store.find("addressRegister", "postalCode", postalCode);
		if (place != null && place.has("latitude")) {
			// the map and district of the detail screen: those of the postal code
			listing.addProperty("latitude", Store.str(place, "latitude"));
			listing.addProperty("longitude", Store.str(place, "longitude"));
			listing.addProperty("district", Store.str(place, "district"));
		}
		listing.addProperty("subtype", request.get("propertyType", ""));
		JsonObject subType = store.find("propertySubTypes", "subType", request.get("propertyType"));
		listing.addProperty("propertyType", subType == null ? "" : Store.str(subType, "name"));
		listing.addProperty("propertyClassification", request.get("category", ""));
		listing.addProperty("tenureCode", request.get("tenure", ""));
		// Sent as dd-MM-yyyy; kept as the date object the app reads back ({time: epoch ms}), null when none.
		JsonElement available = com.google.gson.JsonNull.INSTANCE;
		try {
			java.util.Date from = new java.text.SimpleDateFormat("dd-MM-yyyy", java.util.Locale.ENGLISH).parse(request.get("dateAvailableFrom", ""));
			available = new JsonObject();
			available.getAsJsonObject().addProperty("time", String.valueOf(from.getTime()));
		} catch (java.text.ParseException e) {
			// no date given
		}
		listing.add("dateAvailableFrom", available);
		listing.addProperty("unitFloor", request.get("unitFloor", ""));
		listing.addProperty("unitNumber", request.get("unitNo", ""));
		listing.addProperty("rooms", request.get("bedrooms", ""));
		listing.addProperty("bathroom", request.get("noOfBathrooms", ""));
		// HDB listings (category 1) send the area in sqm; it is kept in sqft like the others.
		String built = request.get("builtArea", "");
		if ("1".equals(request.get("category")) && built.matches("\\d+(\\.\\d+)?")) {
			built = String.valueOf(Math.round(Double.parseDouble(built) * 10.7639));
		}
		listing.addProperty("size", built);
		listing.addProperty("built", built);
		listing.addProperty("land", request.get("landArea", ""));
		listing.addProperty("askingPrice", request.get("listedPrice", ""));
		listing.addProperty("tenure", request.get("tenure", ""));
		listing.addProperty("builtYear", request.get("builtYear", ""));
		listing.addProperty("listingHeader", request.get("listingHeader", ""));
		listing.addProperty("remarks", request.get("remarks", ""));
		// The picked features, fixtures and areas (sent joined by commas), as the lists the app reads back.
		for (String picked : new String[] {"features", "fixtures", "area"}) {
			JsonArray values = new JsonArray();
			for (String value : request.get(picked, "").split(",")) {
				if (!value.isEmpty()) {
					values.add(value);
				}
			}
			listing.add(picked, values);
		}
	}

	/** Marks the listing's changes (photos and captions) as final: {Success}. */
	static JsonObject finaliseListingChanges(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		JsonObject listing = user == null ? null : store.find("listings", "encryptedId", request.get("encryptedId"));
		if (listing == null || !Store.str(user, "userId").equals(Store.str(listing, "ownerUserId"))) {
			return Store.error("This listing is no longer available.");
		}
		listing.addProperty("dateUpdate", Store.now());
		JsonObject reply = new JsonObject();
		reply.addProperty("Success", "Your listing has been updated.");
		return reply;
	}

	// ---- drone views

	static JsonObject droneAccount(Store store, JsonObject user) {
		JsonObject account = store.find("droneCredits", "userId", Store.str(user, "userId"));
		if (account == null) {
			account = new JsonObject();
			account.addProperty("userId", Store.str(user, "userId"));
			account.addProperty("balance", (int) Store.num(user, "droneCredits"));
			account.addProperty("purchaseBefore", "false");
			store.add("droneCredits", account, null);
		}
		return account;
	}

	/** {"result": {balance}, "purchaseBefore"}: the agent's drone-view credits. */
	static JsonObject loadDroneViewCreditDetails(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonObject account = droneAccount(store, user);
		JsonObject result = new JsonObject();
		result.addProperty("balance", (int) Store.num(account, "balance"));
		JsonObject reply = ok("result", result);
		reply.addProperty("purchaseBefore", Store.str(account, "purchaseBefore", "false"));
		return reply;
	}

	/**
	 * {"result": {status, projectDroneViewId}}: 3 when the listing has its drone view already, 4
	 * when its project's view is being shot, 1 when its project has a drone view to tag (its id
	 * given), 2 when none has been shot (the agent may ask for one by e-mail).
	 */
	static JsonObject checkDroneViewRequestApplicability(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		JsonObject listing = user == null ? null : ownListing(store, user, request.first("listingId", "listingPropertyId", "id"));
		if (listing == null) {
			return Store.error("This listing is no longer available.");
		}
		JsonObject result = new JsonObject();
		JsonObject project = droneProjectOf(store, listing);
		JsonArray views = listing.has("droneViews") ? listing.getAsJsonArray("droneViews") : new JsonArray();
		int status = views.size() > 0 ? 3 : project == null ? 2 : Store.bool(project, "shooting") ? 4 : 1;
		result.addProperty("status", status);
		result.addProperty("projectDroneViewId", project == null ? "" : Store.str(project, "id"));
		return ok("result", result);
	}

	/** The drone-view project shot over the listing's project, or null. */
	static JsonObject droneProjectOf(Store store, JsonObject listing) {
		JsonObject project = store.find("droneViewProjects", "name", Store.str(listing, "projectName", Store.str(listing, "name", "")));
		return project != null ? project : store.find("droneViewProjects", "postalCode", Store.str(listing, "postalCode"));
	}

	/**
	 * Uses one drone credit to tag the project's drone view to the agent's listing (its floor and
	 * unit): {"result": {id, listingId, projectDroneViewId, floorNo, unitNo}}. Refused without a
	 * credit, or when the project has no drone view.
	 */
	static JsonObject addUpdateDroneViewRequest(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		JsonObject listing = user == null ? null : ownListing(store, user, request.get("listingId"));
		if (listing == null) {
			return Store.error("This listing is no longer available.");
		}
		JsonObject project = store.find("droneViewProjects", "id", request.get("projectDroneViewId"));
		if (project == null || project != droneProjectOf(store, listing)) {
			return Store.error("No drone view has been shot for this listing's project.");
		}
		JsonObject account = droneAccount(store, user);
		int balance = (int) Store.num(account, "balance");
		if (balance < 1) {
			return Store.error("Insufficient X-Drone credits.");
		}
		account.addProperty("balance", balance - 1);
		JsonObject view = new JsonObject();
		view.addProperty("id", String.valueOf(store.nextId("droneViewRequests", "id")));
		view.addProperty("listingId", Store.str(listing, "id"));
		view.addProperty("projectDroneViewId", Store.str(project, "id"));
		view.addProperty("floorNo", request.get("floorNo", ""));
		view.addProperty("unitNo", request.get("unitNo", ""));
		view.addProperty("type", 1);
		view.addProperty("url", Store.str(project, "url", ""));
		view.addProperty("thumbnailUrl", Store.str(project, "thumbnailUrl", ""));
		view.addProperty("dateCreate", Store.now());
		store.add("droneViewRequests", view, null);
		if (!listing.has("droneViews")) {
			listing.add("droneViews", new JsonArray());
		}
		listing.getAsJsonArray("droneViews").add(Store.pick(view, "type", "url", "thumbnailUrl"));
		return ok("result", view.deepCopy());
	}

	/** {"result": [DroneViewPackagePO]}: the drone credit packages, cheapest first. */
	static JsonObject loadDroneViewPackages(Request request, Store store) {
		if (store.currentUser(request) == null) {
			return Store.error("Please log in.");
		}
		List<JsonObject> packages = new ArrayList<JsonObject>(store.all("droneViewPackages"));
		Store.sortBy(packages, "amount", true, false);
		return ok("result", Store.toArray(packages));
	}

	/** {"result": payment page URL}: an unpaid Easy2Pay payment for the drone package; the credits come only once it is paid. */
	static JsonObject getEasy2PayUrlForDroneViewPackage(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		JsonObject pack = store.find("droneViewPackages", "packageId", request.get("package"));
		if (user == null || pack == null) {
			return Store.error("This package is no longer available.");
		}
		String referral = request.get("referralCode", "");
		if (!referral.isEmpty() && !referral.matches("\\d{4}")) {
			return Store.error("Referral Code must be a 4-digit number!");
		}
		JsonObject payment = new JsonObject();
		payment.addProperty("userId", Store.str(user, "userId"));
		payment.addProperty("kind", "drone");
		payment.addProperty("packageId", Store.str(pack, "packageId"));
		payment.addProperty("amount", Store.num(pack, "amount"));
		payment.addProperty("bankId", "true".equals(request.get("inInstallments")) ? request.get("bank", "0") : "0");
		payment.addProperty("referralCode", referral);
		payment.addProperty("paid", "NO");
		payment.addProperty("dateCreate", Store.now());
		store.add("payments", payment, "id");
		payment.addProperty("easypayRef", "EP" + Store.str(payment, "id"));
		return ok("result", new com.google.gson.JsonPrimitive(store.baseUrl() + "/easypay/pay?easypayRef=" + Store.str(payment, "easypayRef")));
	}

	/**
	 * {"result": {total, results: [{id, name, droneViews, droneViewListings}]}}: the projects with
	 * drone views whose name holds the query, by name, one page (startIndex, maxResults); with
	 * loadListingViewsRequested only those the agent has tagged a listing to.
	 */
	static JsonObject findDroneViewProjects(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		boolean requested = request.isTrue("loadListingViewsRequested");
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject project : store.all("droneViewProjects")) {
			JsonObject view = Store.pick(project, "id", "name");
			JsonArray views = new JsonArray();
			JsonObject own = Store.pick(project, "type", "url", "thumbnailUrl");
			own.addProperty("type", 1);
			views.add(own);
			view.add("droneViews", views);
			JsonObject listings = new JsonObject();
			for (JsonObject r : store.where("droneViewRequests", "projectDroneViewId", Store.str(project, "id"))) {
				JsonObject listing = ownListing(store, user, Store.str(r, "listingId"));
				if (listing != null) {
					listings.add(Store.str(listing, "name", "") + " #" + Store.str(r, "floorNo") + "-" + Store.str(r, "unitNo"), Store.pick(r, "type", "url", "thumbnailUrl"));
				}
			}
			view.add("droneViewListings", listings);
			if (Store.matches(project, request.get("query"), "name") && (!requested || listings.size() > 0)) {
				found.add(view);
			}
		}
		Store.sortBy(found, "name", false, false);
		int start = Math.max(0, request.getInt("startIndex", 0));
		int max = request.getInt("maxResults", 20);
		JsonObject result = new JsonObject();
		result.addProperty("total", String.valueOf(found.size()));
		result.add("results", Store.toArray(found.subList(Math.min(start, found.size()), Math.min(start + Math.max(max, 0), found.size()))));
		return ok("result", result);
	}

	// ---- external portal import

	static JsonObject externalAccount(Store store, Request request) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return null;
		}
		for (JsonObject account : store.where("externalPortalAccounts", "ownerUserId", Store.str(user, "userId"))) {
			if (request.get("portalType", "1").equals(Store.str(account, "portalType"))) {
				return account;
			}
		}
		return null;
	}

	static JsonObject externalListingsReply(JsonObject account) {
		JsonObject result = new JsonObject();
		result.add("listings", account.getAsJsonArray("listings").deepCopy());
		result.addProperty("username", Store.str(account, "portalUsername"));
		return ok("result", result);
	}

	static JsonObject externalLogin(Request request, Store store) {
		JsonObject account = externalAccount(store, request);
		if (account == null || !Store.str(account, "portalUsername", "").equalsIgnoreCase(request.get("portalUsername", ""))
				|| !Store.str(account, "portalPassword", "").equals(request.get("portalPassword"))) {
			return Store.error("Invalid portal e-mail or password.");
		}
		account.addProperty("connected", true);
		return externalListingsReply(account);
	}

	static JsonObject externalListings(Request request, Store store) {
		JsonObject account = externalAccount(store, request);
		if (account == null || !Store.bool(account, "connected")) {
			return Store.error("Please connect your portal account.");
		}
		return externalListingsReply(account);
	}

	/** Copies the portal listing into the agent's drafts and marks it imported. */
	static JsonObject externalImport(Request request, Store store) {
		JsonObject account = externalAccount(store, request);
		if (account == null || !Store.bool(account, "connected")) {
			return Store.error("Please connect your portal account.");
		}
		for (JsonElement e : account.getAsJsonArray("listings")) {
			JsonObject external = e.getAsJsonObject();
			if (!Store.str(external, "listing_id", "").equals(request.get("listingId"))) {
				continue;
			}
			if ("true".equals(Store.str(external, "imported"))) {
				return Store.error("This listing has already been imported.");
			}
			JsonObject listing = new JsonObject();
			listing.addProperty("ownerUserId", Store.str(account, "ownerUserId"));
			listing.addProperty("group", "Drafts");
			listing.addProperty("category", "V");
			listing.addProperty("type", "RENT".equalsIgnoreCase(Store.str(external, "type_code")) ? "R" : "S");
			listing.addProperty("listingType", "V");
			listing.addProperty("name", Store.str(external, "property_name"));
			listing.addProperty("projectName", Store.str(external, "property_name"));
			listing.addProperty("address", Store.str(external, "street_name"));
			// The register's place of the building (else of the street), as the editor's drafts have it.
			JsonObject place = store.find("addressRegister", "buildingName", Store.str(external, "property_name"));
			place = place != null ? place : store.find("addressRegister", "streetName", Store.str(external, "street_name"));
			placeOnto(store, listing, place);
			listing.addProperty("postalCode", place == null ? "" : Store.str(place, "postalCode"));
			listing.addProperty("block", place == null ? "" : Store.str(place, "buildingNum"));
			listing.addProperty("askingPrice", Store.str(external, "price"));
			listing.addProperty("rooms", Store.str(external, "bedrooms"));
			listing.addProperty("exclusive", "No");
			listing.addProperty("almsListing", "Yes");
			listing.addProperty("source", "X");
			listing.addProperty("quality", "0");
			listing.addProperty("dateCreate", Store.now());
			listing.add("droneViews", new JsonArray());
			store.add("listings", listing, "id");
			listing.addProperty("encryptedId", "L" + Store.str(listing, "id") + "x");
			listing.addProperty("agentConnectListingPropertyId", Store.str(listing, "id"));
			external.addProperty("imported", "true");
			return ok("result", new com.google.gson.JsonPrimitive("success"));
		}
		return Store.error("No such portal listing.");
	}

	static JsonObject externalLogout(Request request, Store store) {
		JsonObject account = externalAccount(store, request);
		if (account != null) {
			account.addProperty("connected", false);
		}
		return ok("result", new com.google.gson.JsonPrimitive("success"));
	}

	// ---- print classifieds

	/**
	 * {"requests": {"S": [...], "A": [...], "P": [...]}}: the agent's classified bookings by status
	 * (pending verification, awaiting publication, past); the past ones only with loadPast=yes.
	 */
	static JsonObject getPcRequestsByUserId(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		boolean past = "yes".equalsIgnoreCase(request.get("loadPast"));
		JsonObject requests = new JsonObject();
		for (String status : past ? new String[] {"S", "A", "P"} : new String[] {"S", "A"}) {
			requests.add(status, new JsonArray());
		}
		for (JsonObject pc : store.where("pcRequests", "ownerUserId", Store.str(user, "userId"))) {
			String status = Store.str(pc, "status");
			if (requests.has(status)) {
				JsonObject view = pc.deepCopy();
				view.remove("ownerUserId");
				view.remove("status");
				requests.getAsJsonArray(status).add(view);
			}
		}
		return ok("requests", requests);
	}

	// ---- CEA exclusive agreements

	static JsonObject ownForm(Store store, Request request) {
		JsonObject user = store.currentUser(request);
		JsonObject form = store.find("ceaForms", "formId", request.get("formId"));
		return user != null && form != null && Store.str(user, "userId").equals(Store.str(form, "ownerUserId")) ? form : null;
	}

	/**
	 * {"dataArray": [{sectionTitle, sectionSubtitle, rowArray [{rowTitle, rowValue, keyValue,
	 * placeHolder, rowType, required, visible, pickerSelection}]}], formType, formId}: the agreement
	 * form of the type, with the values of the agent's saved form when formId names one.
	 */
	static JsonObject getCeaFormViewController(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonObject form = request.get("formId") == null ? null : ownForm(store, request);
		String formType = form != null ? Store.str(form, "formType") : request.get("formType");
		JsonObject template = store.find("ceaFormTemplates", "formType", formType);
		if (template == null) {
			return Store.error("Unknown agreement form.");
		}
		JsonArray sections = template.getAsJsonArray("sections").deepCopy();
		JsonObject values = form != null && form.has("values") ? form.getAsJsonObject("values") : new JsonObject();
		for (JsonElement s : sections) {
			for (JsonElement r : s.getAsJsonObject().getAsJsonArray("rowArray")) {
				JsonObject row = r.getAsJsonObject();
				row.addProperty("rowValue", Store.str(values, Store.str(row, "keyValue"), ""));
			}
		}
		JsonObject reply = ok("dataArray", sections);
		reply.addProperty("formType", formType);
		reply.addProperty("formId", form == null ? "" : Store.str(form, "formId"));
		return reply;
	}

	/** {"photos": [PhotoPO]}: the photos of the agent's exclusive form, by position (paths on this server: the screen puts the base URL before them). */
	static JsonObject getCeaFormListingPhotos(Request request, Store store) {
		JsonObject form = ownForm(store, request);
		if (form == null) {
			return Store.error("This agreement is no longer available.");
		}
		List<JsonObject> photos = new ArrayList<JsonObject>();
		for (JsonObject photo : formPhotos(form)) {
			photos.add(Store.pick(photo, "id", "caption", "position", "url", "thumbnailUrl"));
		}
		return ok("photos", Store.toArray(photos));
	}

	// ---- CEA agreement pages after the first

	/** An {"Error": message} reply: the form screens read their errors under that key. */
	static JsonObject formError(String message) {
		JsonObject reply = new JsonObject();
		reply.addProperty("Error", message);
		return reply;
	}

	/** The JSON object a dataDictionary field holds, empty when none. */
	static JsonObject dictionary(Request request) {
		try {
			JsonElement parsed = JsonParser.parseString(request.get("dataDictionary", "{}"));
			return parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
		} catch (RuntimeException e) {
			return new JsonObject();
		}
	}

	/** The agent's form the request (or its dataDictionary) names; a new unsubmitted one when it names none. */
	static JsonObject formOf(Request request, Store store, JsonObject dictionary) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return null;
		}
		String formId = request.get("formId") != null ? request.get("formId") : Store.str(dictionary, "formId", "");
		if (!formId.isEmpty() && !"null".equals(formId)) {
			JsonObject form = store.find("ceaForms", "formId", formId);
			return form != null && Store.str(user, "userId").equals(Store.str(form, "ownerUserId")) ? form : null;
		}
		String formType = request.get("formType") != null ? request.get("formType") : Store.str(dictionary, "formType");
		if (store.find("ceaFormTemplates", "formType", formType) == null) {
			return null;
		}
		JsonObject form = new JsonObject();
		form.addProperty("ownerUserId", Store.str(user, "userId"));
		form.addProperty("formType", formType);
		form.addProperty("type", "7".equals(formType) || "8".equals(formType) ? "rent" : "sale");
		form.addProperty("submitted", false);
		form.addProperty("dateCreate", Store.now());
		form.add("values", new JsonObject());
		form.add("photos", new JsonArray());
		store.add("ceaForms", form, "formId");
		return form;
	}

	/** Keeps the dictionary's values on the form (the list's summary fields too). */
	static void keepValues(JsonObject form, JsonObject dictionary) {
		if (!form.has("values")) {
			form.add("values", new JsonObject());
		}
		JsonObject values = form.getAsJsonObject("values");
		for (String key : dictionary.keySet()) {
			if (!"formId".equals(key) && dictionary.get(key).isJsonPrimitive()) {
				values.add(key, dictionary.get(key));
			}
		}
		String address = (Store.str(values, "blockNo", "") + " " + Store.str(values, "address", "")).trim();
		if (!address.isEmpty()) {
			form.addProperty("propertyString", address + (!Store.str(values, "floor", "").isEmpty() ? " #" + Store.str(values, "floor") + "-" + Store.str(values, "unit", "") : ""));
		}
		if (values.has("listPrice")) {
			form.addProperty("listPrice", Store.str(values, "listPrice"));
		}
		if (values.has("cdResearchSubtype")) {
			form.addProperty("propertyClassification", Store.str(values, "cdResearchSubtype"));
		}
	}

	/** The template's sections of one page with the form's values filled in. */
	static JsonArray page(Store store, JsonObject form, String page) {
		JsonObject template = store.find("ceaFormTemplates", "formType", Store.str(form, "formType"));
		JsonArray sections = template != null && template.has(page) ? template.getAsJsonArray(page).deepCopy() : new JsonArray();
		JsonObject values = form.has("values") ? form.getAsJsonObject("values") : new JsonObject();
		for (JsonElement s : sections) {
			for (JsonElement r : s.getAsJsonObject().getAsJsonArray("rowArray")) {
				JsonObject row = r.getAsJsonObject();
				if (!row.has("rowValue")) {
					row.addProperty("rowValue", Store.str(values, Store.str(row, "keyValue"), ""));
				}
			}
		}
		return sections;
	}

	static JsonObject pageReply(Store store, JsonObject form, String page) {
		JsonObject reply = ok("dataArray", page(store, form, page));
		reply.addProperty("formId", Store.str(form, "formId"));
		reply.addProperty("formType", Store.str(form, "formType"));
		return reply;
	}

	/** {location: {address, buildingNo}}: the address of the postal code from the register. */
	static JsonObject findLocationForPostalCode(Request request, Store store) {
		JsonObject found = store.find("addressRegister", "postalCode", request.get("postalCode"));
		if (found == null) {
			return formError("No address found for this postal code.");
		}
		JsonObject location = new JsonObject();
		location.addProperty("address", Store.str(found, "streetName"));
		location.addProperty("buildingNo", Store.str(found, "buildingNum"));
		return ok("location", location);
	}

	/** {models: [names]}: the models of the sub-type the form's picker maps to. */
	static JsonObject getModels(Request request, Store store) {
		JsonArray models = new JsonArray();
		for (JsonObject m : store.where("propertyModels", "subType", request.get("cdResearchSubtype"))) {
			models.add(Store.str(m, "name"));
		}
		return ok("models", models);
	}

	/** Saves the agreement page (a new form when it has no id yet) and answers the exclusive details page. */
	static JsonObject getCeaFormExclusiveDetailsViewController(Request request, Store store) {
		JsonObject dictionary = dictionary(request);
		JsonObject form = formOf(request, store, dictionary);
		if (form == null) {
			return formError("This agreement is no longer available.");
		}
		keepValues(form, dictionary);
		return pageReply(store, form, "detailSections");
	}

	/** Saves the details page: {agencyTerms, terms, dataArray}, the agency's terms marked as the form chose them. */
	static JsonObject getAdditionalTerms(Request request, Store store) {
		JsonObject dictionary = dictionary(request);
		JsonObject form = formOf(request, store, dictionary);
		if (form == null) {
			return formError("This agreement is no longer available.");
		}
		keepValues(form, dictionary);
		JsonObject template = store.find("ceaFormTemplates", "formType", Store.str(form, "formType"));
		JsonArray chosen = form.has("selectedAgencyTerms") ? form.getAsJsonArray("selectedAgencyTerms") : new JsonArray();
		JsonArray agencyTerms = new JsonArray();
		for (JsonElement e : template.has("agencyTerms") ? template.getAsJsonArray("agencyTerms") : new JsonArray()) {
			JsonObject term = e.getAsJsonObject().deepCopy();
			term.addProperty("selected", chosen.contains(term.get("id")));
			agencyTerms.add(term);
		}
		JsonObject reply = pageReply(store, form, "termSections");
		reply.add("agencyTerms", agencyTerms);
		reply.add("terms", form.has("terms") ? form.getAsJsonArray("terms").deepCopy() : new JsonArray());
		return reply;
	}

	/** The estate agent's party: the signed-in agent's own details. */
	static JsonObject agentParty(JsonObject user) {
		JsonObject agent = new JsonObject();
		agent.addProperty("partyType", "estateAgent");
		agent.addProperty("name", Store.str(user, "name"));
		agent.addProperty("ceaRegNo", Store.str(user, "ceaRegNo"));
		agent.addProperty("agencyName", Store.str(user, "agencyName"));
		agent.addProperty("agencyLicence", Store.str(user, "agencyLicence", ""));
		agent.addProperty("mobile", Store.str(user, "mobile", ""));
		agent.addProperty("partySignature", "");
		return agent;
	}

	/** Saves the chosen terms: {partiesInfo: [estate agent, clients...]}. */
	static JsonObject getCeaFormPartiesInfo(Request request, Store store) {
		JsonObject dictionary = dictionary(request);
		JsonObject form = formOf(request, store, dictionary);
		if (form == null) {
			return formError("This agreement is no longer available.");
		}
		for (String key : new String[] {"selectedAgencyTerms", "termsArray"}) {
			if (dictionary.has(key) && dictionary.get(key).isJsonArray()) {
				form.add("termsArray".equals(key) ? "terms" : key, dictionary.get(key));
			}
		}
		JsonArray parties = new JsonArray();
		parties.add(agentParty(store.currentUser(request)));
		if (form.has("parties")) {
			parties.addAll(form.getAsJsonArray("parties").deepCopy());
		}
		return ok("partiesInfo", parties);
	}

	static JsonObject getCeaFormEstateAgentPartyViewController(Request request, Store store) {
		JsonObject form = formOf(request, store, new JsonObject());
		return form == null ? formError("This agreement is no longer available.") : pageReply(store, form, "agentSections");
	}

	static JsonObject getCeaFormPartyViewController(Request request, Store store) {
		JsonObject form = formOf(request, store, new JsonObject());
		return form == null ? formError("This agreement is no longer available.") : pageReply(store, form, "partySections");
	}

	/** The clients of the dictionary's partiesInfo: the parties after the first, the estate agent (the app sends it first and keeps no party type). */
	static JsonArray clients(JsonObject dictionary) {
		JsonArray clients = new JsonArray();
		JsonArray parties = dictionary.get("partiesInfo") instanceof JsonArray ? dictionary.getAsJsonArray("partiesInfo") : new JsonArray();
		for (int i = 1; i < parties.size(); i++) {
			clients.add(parties.get(i));
		}
		return clients;
	}

	/** Keeps the clients of the form (the estate agent, first, is the signed-in agent): {Success}. */
	static JsonObject submitPartiesInfo(Request request, Store store) {
		JsonObject dictionary = dictionary(request);
		JsonObject form = formOf(request, store, dictionary);
		if (form == null) {
			return formError("This agreement is no longer available.");
		}
		JsonArray clients = clients(dictionary);
		if (clients.size() == 0) {
			return formError("Please add at least one client.");
		}
		form.add("parties", clients);
		form.addProperty("clientName", Store.str(clients.get(0).getAsJsonObject(), "name", ""));
		JsonObject reply = new JsonObject();
		reply.addProperty("Success", "The parties have been saved.");
		return reply;
	}

	/** Removes the client at the order given (1 is the first client; 0 is the estate agent): {Success}. */
	static JsonObject deleteCeaFormParty(Request request, Store store) {
		JsonObject form = formOf(request, store, new JsonObject());
		int order = request.getInt("partyOrder", -1);
		JsonArray clients = form == null || !form.has("parties") ? new JsonArray() : form.getAsJsonArray("parties");
		if (order < 1 || order > clients.size()) {
			return formError("No such party.");
		}
		clients.remove(order - 1);
		JsonObject reply = new JsonObject();
		reply.addProperty("Success", "The party has been removed.");
		return reply;
	}

	/** {Success: {formId, sections}}: the terms and conditions the party acknowledges before signing. */
	static JsonObject getTermsAndConditionsText(Request request, Store store) {
		JsonObject form = formOf(request, store, dictionary(request));
		if (form == null) {
			return formError("This agreement is no longer available.");
		}
		JsonObject success = new JsonObject();
		success.addProperty("formId", Integer.parseInt(Store.str(form, "formId")));
		success.add("sections", page(store, form, "conditionSections"));
		return ok("Success", success);
	}

	/** The confirmation page: the form's values, parties and terms as read-only rows. */
	static JsonObject confirmation(Store store, JsonObject form, JsonObject dictionary) {
		if (dictionary.has("partiesInfo") && dictionary.get("partiesInfo").isJsonArray()) {
			form.add("parties", clients(dictionary));
		} else {
			keepValues(form, dictionary);
		}
		JsonArray sections = new JsonArray();
		for (String page : new String[] {"sections", "detailSections"}) {
			for (JsonElement s : page(store, form, page)) {
				for (JsonElement r : s.getAsJsonObject().getAsJsonArray("rowArray")) {
					r.getAsJsonObject().addProperty("rowType", 5);
					r.getAsJsonObject().addProperty("required", false);
				}
				sections.add(s);
			}
		}
		JsonObject parties = new JsonObject();
		parties.addProperty("sectionTitle", "Parties");
		parties.addProperty("sectionSubtitle", "");
		JsonArray rows = new JsonArray();
		JsonArray clients = form.has("parties") ? form.getAsJsonArray("parties") : new JsonArray();
		for (int i = 0; i < clients.size(); i++) {
			JsonObject row = new JsonObject();
			row.addProperty("rowTitle", "Client " + (i + 1));
			row.addProperty("rowValue", Store.str(clients.get(i).getAsJsonObject(), "name", ""));
			row.addProperty("keyValue", "client" + (i + 1));
			row.addProperty("placeHolder", "");
			row.addProperty("rowType", 5);
			row.addProperty("required", false);
			row.addProperty("visible", true);
			row.add("pickerSelection", new JsonArray());
			rows.add(row);
		}
		parties.add("rowArray", rows);
		sections.add(parties);
		JsonObject reply = ok("dataArray", sections);
		reply.addProperty("needAdditionalPage", page(store, form, "additionalSections").size() > 0);
		if (reply.get("needAdditionalPage").getAsBoolean()) {
			reply.add("dataArray", page(store, form, "additionalSections"));
		}
		reply.addProperty("formId", Store.str(form, "formId"));
		return reply;
	}

	static JsonObject getCeaFormAdditionalPage(Request request, Store store) {
		JsonObject dictionary = dictionary(request);
		JsonObject form = formOf(request, store, dictionary);
		return form == null ? formError("This agreement is no longer available.") : confirmation(store, form, dictionary);
	}

	static JsonObject getCeaFormConfirmationPage(Request request, Store store) {
		JsonObject dictionary = dictionary(request);
		JsonObject form = formOf(request, store, dictionary);
		if (form == null) {
			return formError("This agreement is no longer available.");
		}
		JsonObject reply = confirmation(store, form, dictionary);
		if (reply.get("needAdditionalPage").getAsBoolean()) {
			reply.add("dataArray", confirmation(store, form, new JsonObject()).get("dataArray"));
		}
		return reply;
	}

	static JsonObject getCeaFormConfirmationPageThroughAdditionalPage(Request request, Store store) {
		JsonObject dictionary = dictionary(request);
		JsonObject form = formOf(request, store, dictionary);
		if (form == null) {
			return formError("This agreement is no longer available.");
		}
		keepValues(form, dictionary);
		JsonObject reply = confirmation(store, form, new JsonObject());
		reply.add("dataArray", getCeaFormConfirmationPage(request, store).get("dataArray"));
		return reply;
	}

	/** The subtype, its property type, the district and the coordinates of the register's place onto the listing ("" without one). */
	static void placeOnto(Store store, JsonObject listing, JsonObject place) {
		JsonObject subType = place == null ? null : store.find("propertySubTypes", "subType", Store.str(place, "propertySubType"));
		listing.addProperty("subtype", place == null ? "" : Store.str(place, "propertySubType"));
		listing.addProperty("propertyType", subType == null ? "" : Store.str(subType, "name"));
		for (String field : new String[] {"district", "latitude", "longitude"}) {
			listing.addProperty(field, place == null ? "" : Store.str(place, field));
		}
	}

	/**
	 * Submits the signed agreement: every party (estate agent first) must have signed. The form
	 * becomes the agent's active exclusive listing; the agents who would be told of it are counted
	 * as notifyExclusiveListing counts them. {Success, numAgentsNotified, notificationMsg, exclusiveListingId}.
	 */
	static JsonObject submitSignaturesForCeaForm(Request request, Store store) {
		JsonObject form = formOf(request, store, new JsonObject());
		if (form == null || Store.bool(form, "submitted")) {
			return formError("This agreement is no longer available.");
		}
		JsonObject signatures = dictionary(request);
		int parties = 1 + (form.has("parties") ? form.getAsJsonArray("parties").size() : 0);
		for (int i = 0; i < parties; i++) {
			if (Store.str(signatures, String.valueOf(i), "").isEmpty()) {
				return formError("Every party must sign the agreement.");
			}
		}
		JsonObject user = store.currentUser(request);
		JsonObject values = form.getAsJsonObject("values");
		JsonObject listing = new JsonObject();
		listing.addProperty("ownerUserId", Store.str(user, "userId"));
		listing.addProperty("group", "Active");
		listing.addProperty("category", "V");
		listing.addProperty("listingType", "V");
		listing.addProperty("type", "rent".equals(Store.str(form, "type")) ? "R" : "S");
		listing.addProperty("exclusive", "Yes");
		listing.addProperty("name", Store.str(form, "propertyString", ""));
		listing.addProperty("projectName", Store.str(form, "propertyString", ""));
		listing.addProperty("address", Store.str(form, "propertyString", ""));
		listing.addProperty("postalCode", Store.str(values, "postalCode", ""));
		placeOnto(store, listing, store.find("addressRegister", "postalCode", Store.str(values, "postalCode", "")));
		listing.addProperty("block", Store.str(values, "blockNo", ""));
		listing.addProperty("unitFloor", Store.str(values, "floor", ""));
		listing.addProperty("unitNumber", Store.str(values, "unit", ""));
		listing.addProperty("askingPrice", Store.str(values, "listPrice", Store.str(values, "price", "")));
		listing.addProperty("almsListing", "Yes");
		listing.addProperty("almsUniqueListing", "No");
		listing.addProperty("source", "X");
		listing.addProperty("quality", "0");
		listing.addProperty("xValueDisplayInd", "0");
		listing.addProperty("listingPhoto", "");
		listing.addProperty("dateCreate", Store.now());
		postNow(listing);
		listing.addProperty("sellerName", Store.str(user, "name"));
		listing.addProperty("sellerContact", Store.str(user, "mobile"));
		listing.addProperty("sellerUserId", Store.str(user, "userId"));
		listing.addProperty("agencyName", Store.str(user, "agencyName"));
		listing.add("droneViews", new JsonArray());
		store.add("listings", listing, "id");
		listing.addProperty("encryptedId", "L" + Store.str(listing, "id") + "x");
		listing.addProperty("agentConnectListingPropertyId", Store.str(listing, "id"));
		form.addProperty("submitted", true);
		form.addProperty("firstSubmitted", Store.now());
		form.addProperty("listingId", Store.str(listing, "id"));
		form.add("signatures", signatures);
		int notified = 0;
		List<String> blacklist = SsmActions.strings(user, "blacklist");
		for (JsonObject agent : store.all("users")) {
			if (Store.bool(agent, "isAgentUser") && !Store.str(agent, "userId").equals(Store.str(user, "userId"))
					&& !blacklist.contains(Store.str(agent, "userId"))) {
				notified++;
			}
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("Success", "Your exclusive agreement has been submitted.");
		reply.addProperty("numAgentsNotified", String.valueOf(notified));
		reply.addProperty("notificationMsg", "Your exclusive at " + Store.str(form, "propertyString", "") + " is live. Notify " + notified + " agents now?");
		reply.addProperty("exclusiveListingId", Store.str(listing, "id"));
		return reply;
	}

	/** A new unsubmitted form from the exclusive listing's signed one, to renew it: {formType, formId}. */
	static JsonObject renewExclusive(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return formError("Please log in.");
		}
		for (JsonObject signed : store.where("ceaForms", "listingId", request.get("listingPropertyId"))) {
			if (Store.str(user, "userId").equals(Store.str(signed, "ownerUserId"))) {
				JsonObject form = signed.deepCopy();
				form.remove("formId");
				form.remove("listingId");
				form.remove("signatures");
				form.addProperty("submitted", false);
				form.addProperty("firstSubmitted", "");
				form.addProperty("dateCreate", Store.now());
				store.add("ceaForms", form, "formId");
				JsonObject reply = new JsonObject();
				reply.addProperty("formType", Store.str(form, "formType"));
				reply.addProperty("formId", Store.str(form, "formId"));
				return reply;
			}
		}
		return formError("No signed agreement found for this listing.");
	}

	/** Adds the uploaded picture ("photoData", Base64) to the agent's form at "position": {photo}. */
	static JsonObject uploadCeaFormAgreementListingPhoto(Request request, Store store) {
		JsonObject form = ownForm(store, request);
		if (form == null) {
			return Store.error("This agreement is no longer available.");
		}
		byte[] image;
		try {
			image = java.util.Base64.getMimeDecoder().decode(request.get("photoData", ""));
		} catch (IllegalArgumentException e) {
			image = new byte[0];
		}
		if (image.length == 0) {
			return Store.error("The photo could not be read.");
		}
		if (!form.has("photos")) {
			form.add("photos", new JsonArray());
		}
		List<JsonObject> photos = formPhotos(form);
		JsonObject photo = new JsonObject();
		photo.addProperty("id", String.valueOf(store.nextId("ceaFormPhotoIds", "id")));
		store.add("ceaFormPhotoIds", Store.pick(photo, "id"), null);
		photo.addProperty("caption", request.get("caption", ""));
		photo.addProperty("url", "/photos/cea-" + Store.str(photo, "id") + ".jpg");
		photo.addProperty("thumbnailUrl", "/photos/cea-" + Store.str(photo, "id") + "-s.jpg");
		photo.addProperty("image", java.util.Base64.getEncoder().encodeToString(image));
		photos.add(Math.max(0, Math.min(request.getInt("position", photos.size() + 1) - 1, photos.size())), photo);
		keepPhotos(form, photos);
		return ok("photo", Store.pick(photo, "id", "caption", "position", "url", "thumbnailUrl"));
	}

	/** Deletes the form's photos in "deletePhotoIds" and moves / re-captions those in "updatePhotos": {Success}. */
	static JsonObject changeCeaFormListingPhotos(Request request, Store store) {
		JsonObject form = ownForm(store, request);
		if (form == null) {
			return Store.error("This agreement is no longer available.");
		}
		List<JsonObject> photos = formPhotos(form);
		for (String id : ids(request.get("deletePhotoIds"))) {
			photos.removeIf(p -> id.equals(Store.str(p, "id")));
		}
		JsonArray updates = request.get("updatePhotos") == null ? new JsonArray() : JsonParser.parseString(request.get("updatePhotos")).getAsJsonArray();
		for (JsonElement e : updates) {
			JsonObject update = e.getAsJsonObject();
			for (JsonObject photo : new ArrayList<JsonObject>(photos)) {
				if (Store.str(photo, "id").equals(Store.str(update, "id"))) {
					photo.addProperty("caption", Store.str(update, "caption", ""));
					photos.remove(photo);
					photos.add(Math.max(0, Math.min((int) Store.num(update, "position") - 1, photos.size())), photo);
				}
			}
		}
		keepPhotos(form, photos);
		JsonObject reply = new JsonObject();
		reply.addProperty("Success", "The photos have been saved.");
		return reply;
	}

	static List<JsonObject> formPhotos(JsonObject form) {
		List<JsonObject> photos = new ArrayList<JsonObject>();
		for (JsonElement e : form.has("photos") ? form.getAsJsonArray("photos") : new JsonArray()) {
			photos.add(e.getAsJsonObject());
		}
		Store.sortBy(photos, "position", true, false);
		return photos;
	}

	static void keepPhotos(JsonObject form, List<JsonObject> photos) {
		JsonArray kept = new JsonArray();
		for (int i = 0; i < photos.size(); i++) {
			photos.get(i).addProperty("position", i + 1);
			kept.add(photos.get(i));
		}
		form.add("photos", kept);
	}

	/**
	 * Tells the agents who look for such a property about the agent's exclusive listing:
	 * {numAgentsNotified, Success, SuccessSMS}. The agents are the other agents of the seed, less
	 * those the owner has blacklisted.
	 */
	static JsonObject notifyExclusiveListing(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		JsonObject listing = user == null ? null : ownListing(store, user, request.get("listingPropertyId"));
		if (listing == null) {
			return Store.error("This listing is no longer available.");
		}
		List<String> blacklist = SsmActions.strings(user, "blacklist");
		int notified = 0;
		for (JsonObject agent : store.all("users")) {
			if (Store.bool(agent, "isAgentUser") && !Store.str(agent, "userId").equals(Store.str(user, "userId"))
					&& !blacklist.contains(Store.str(agent, "userId"))) {
				notified++;
			}
		}
		listing.addProperty("agentsNotified", notified);
		String where = Store.str(listing, "projectName", Store.str(listing, "address", ""));
		JsonObject reply = new JsonObject();
		reply.addProperty("numAgentsNotified", String.valueOf(notified));
		reply.addProperty("Success", notified + " agents have been notified of your exclusive listing at " + where + ".");
		reply.addProperty("SuccessSMS", "New exclusive listing at " + where + ", " + Store.str(listing, "askingPrice", "") + ". Call "
				+ Store.str(user, "name", "") + " " + Store.str(user, "mobile", ""));
		return reply;
	}

	// ---- maintaining listings

	static JsonObject deleteListing(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		JsonObject listing = user == null ? null
				: ownListing(store, user, request.first("listingPropertyId", "encryptedId", "listingId", "id"));
		if (listing == null) {
			return Store.error("This listing is no longer available.");
		}
		store.remove("listings", listing);
		JsonObject reply = ok("result", new com.google.gson.JsonPrimitive("success"));
		reply.addProperty("Success", "Your listing at " + Store.str(listing, "name", Store.str(listing, "address", "")) + " has been deleted.");
		return reply;
	}

	static JsonObject takeOffMultipleListings(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		int count = 0;
		for (String id : ids(request.first("listingIds", "listingId", "ids"))) {
			JsonObject listing = ownListing(store, user, id);
			if (listing != null && "Active".equals(Store.str(listing, "group"))) {
				listing.addProperty("group", "TakenOff");
				count++;
			}
		}
		if (count == 0) {
			return Store.error("No active listing to take off.");
		}
		return ok("result", new com.google.gson.JsonPrimitive("success"));
	}

	/** {postingCost, credits}: what reposting the number of listings costs, and the agent's balance. */
	static JsonObject loadCreditsAndCost(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		int listings = Math.max(1, request.getInt("numOfListings", ids(request.get("listingIds")).size()));
		JsonObject reply = new JsonObject();
		reply.addProperty("postingCost", String.valueOf(listings * REPOST_COST));
		reply.addProperty("credits", String.valueOf(listingCredits(store, user)));
		return reply;
	}

	/** The agent's listing-credit balance: the seeded "listingCreditAccounts" entry, else the account's own field. */
	static int listingCredits(Store store, JsonObject user) {
		JsonObject account = store.find("listingCreditAccounts", "userId", Store.str(user, "userId"));
		return (int) Store.num(account != null ? account : user, account != null ? "balance" : "listingCredits");
	}

	/** Posts (or reposts) the listing now, for 30 days, as the editor tells the agent (ends today + 29). */
	static void postNow(JsonObject listing) {
		java.util.Date now = new java.util.Date();
		listing.addProperty("actualDatePosted", Store.format(now, ListingActions.DATE));
		listing.addProperty("datePosted", Store.format(now, ListingActions.DATE));
		listing.addProperty("timePosted", Store.format(now, "HH:mm:ss"));
		listing.addProperty("dateExp", Store.format(new java.util.Date(now.getTime() + 29L * 24 * 3600 * 1000), ListingActions.DATE));
	}

	static void setListingCredits(Store store, JsonObject user, int balance) {
		JsonObject account = store.find("listingCreditAccounts", "userId", Store.str(user, "userId"));
		if (account == null) {
			user.addProperty("listingCredits", balance);
		} else {
			account.addProperty("balance", balance);
		}
	}

	/** {ids}: the agent's live (active) listings, which "repost all" reposts. */
	static JsonObject findListingIdsOfRepostableListings(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonArray ids = new JsonArray();
		for (JsonObject listing : listingsOf(store, Store.str(user, "userId"), "Active")) {
			ids.add(Integer.parseInt(Store.str(listing, "id")));
		}
		return ok("ids", ids);
	}

	/** Reposts the listings for credits; refused when the balance does not cover them. */
	static JsonObject repostMultipleListings(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		List<JsonObject> listings = new ArrayList<JsonObject>();
		for (String id : ids(request.first("listingIds", "listingId"))) {
			JsonObject listing = ownListing(store, user, id);
			if (listing != null) {
				listings.add(listing);
			}
		}
		if (listings.isEmpty()) {
			return Store.error("No listing to repost.");
		}
		int cost = listings.size() * REPOST_COST;
		int credits = listingCredits(store, user);
		if (credits < cost) {
			return Store.error("Insufficient credits: reposting costs " + cost + " credits and you have " + credits + ".");
		}
		setListingCredits(store, user, credits - cost);
		for (JsonObject listing : listings) {
			listing.addProperty("group", "Active");
			postNow(listing);
		}
		JsonObject reply = ok("result", new com.google.gson.JsonPrimitive("success"));
		reply.addProperty("credits", String.valueOf(credits - cost));
		return reply;
	}

	// ---- listings by project (circle, team, own, exclusives)

	/** The listings of the user in the groups given, newest first. */
	static List<JsonObject> listingsOf(Store store, String userId, String... groups) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject listing : store.where("listings", "ownerUserId", userId)) {
			if (java.util.Arrays.asList(groups).contains(Store.str(listing, "group"))) {
				found.add(listing);
			}
		}
		Store.sortBy(found, "dateCreate", false, true);
		return found;
	}

	/** "1" HDB, "3" commercial, "2" private (the rest): the research type of a listing's property type. */
	static String researchType(JsonObject listing) {
		String type = Store.str(listing, "propertyType", "");
		if (type.startsWith("HDB")) {
			return "1";
		}
		return type.matches("(?i).*(office|shop|retail|industrial|warehouse|commercial).*") ? "3" : "2";
	}

	/**
	 * [{propertyType, projects: [{id, name, districtDescription, totalListings}]}]: the listings
	 * counted per project, the projects grouped by property type and sorted by name.
	 */
	static JsonArray byProject(Store store, List<JsonObject> listings) {
		java.util.Map<String, java.util.Map<String, JsonObject>> types = new java.util.TreeMap<String, java.util.Map<String, JsonObject>>();
		for (JsonObject listing : listings) {
			String name = Store.str(listing, "projectName", Store.str(listing, "address", ""));
			java.util.Map<String, JsonObject> projects = types.computeIfAbsent(Store.str(listing, "propertyType", ""),
					t -> new java.util.TreeMap<String, JsonObject>());
			JsonObject project = projects.get(name);
			if (project == null) {
				JsonObject known = store.find("projects", "name", name);
				project = new JsonObject();
				project.addProperty("id", known == null ? Store.str(listing, "id") : Store.str(known, "id"));
				project.addProperty("name", name);
				project.addProperty("districtDescription", known != null ? Store.str(known, "districtDescription") : listing.has("district") ? "D" + Store.str(listing, "district") : "");
				project.addProperty("totalListings", "0");
				projects.put(name, project);
			}
			project.addProperty("totalListings", String.valueOf(Integer.parseInt(Store.str(project, "totalListings")) + 1));
		}
		JsonArray reply = new JsonArray();
		for (java.util.Map.Entry<String, java.util.Map<String, JsonObject>> type : types.entrySet()) {
			JsonObject group = new JsonObject();
			group.addProperty("propertyType", type.getKey());
			JsonArray projects = new JsonArray();
			for (JsonObject project : type.getValue().values()) {
				projects.add(project);
			}
			group.add("projects", projects);
			reply.add(group);
		}
		return reply;
	}

	/** {draftListings: {total, listingPOs}, matchingProjectStreetListings2}: the agent's circle drafts and active circle listings. */
	static JsonObject findCircleListingsByUserId(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		List<JsonObject> drafts = listingsOf(store, Store.str(user, "userId"), "Drafts");
		JsonObject draftListings = new JsonObject();
		draftListings.addProperty("total", drafts.size());
		JsonArray draftViews = new JsonArray();
		for (JsonObject draft : drafts) {
			draftViews.add(ListingActions.view(draft));
		}
		draftListings.add("listingPOs", draftViews);
		JsonObject reply = ok("draftListings", draftListings);
		reply.add("matchingProjectStreetListings2", byProject(store, listingsOf(store, Store.str(user, "userId"), "Active")));
		return reply;
	}

	/** {matchingProjectStreetListings2}: the agent's active, taken-off and expired listings by project. */
	static JsonObject findUserListingsByUserId(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		return ok("matchingProjectStreetListings2", byProject(store, listingsOf(store, Store.str(user, "userId"), "Active", "TakenOff", "Expired")));
	}

	/** {result}: the active listings of the agent's team (the other agents of the agency) of one research type, by project. */
	static JsonObject searchCircleListingsForTeam(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		String type = request.get("cdResearchType", "2");
		List<JsonObject> listings = new ArrayList<JsonObject>();
		for (JsonObject agent : store.where("users", "agencyName", Store.str(user, "agencyName"))) {
			if (Store.str(agent, "userId").equals(Store.str(user, "userId"))) {
				continue;
			}
			for (JsonObject listing : listingsOf(store, Store.str(agent, "userId"), "Active")) {
				if (type.equals(researchType(listing))) {
					listings.add(listing);
				}
			}
		}
		return ok("result", byProject(store, listings));
	}

	/** {unsubmittedExclusives, matchingProjectStreetListings2}: the agent's unsubmitted CEA forms and active exclusive listings. */
	static JsonObject findProjectBasedExclusiveListingsByUserId(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonArray forms = new JsonArray();
		for (JsonObject form : store.where("ceaForms", "ownerUserId", Store.str(user, "userId"))) {
			if (!Store.bool(form, "submitted")) {
				forms.add(Store.pick(form, "formId", "formType", "propertyClassification", "propertyString", "listingPhotoUrl", "price",
						"listPrice", "commencementDate", "expiryDate", "firstSubmitted"));
			}
		}
		List<JsonObject> exclusives = new ArrayList<JsonObject>();
		for (JsonObject listing : listingsOf(store, Store.str(user, "userId"), "Active")) {
			if ("yes".equalsIgnoreCase(Store.str(listing, "exclusive"))) {
				exclusives.add(listing);
			}
		}
		JsonObject reply = ok("unsubmittedExclusives", forms);
		reply.add("matchingProjectStreetListings2", byProject(store, exclusives));
		return reply;
	}

	/** Removes the agent's unsubmitted CEA form: {Success}. */
	static JsonObject removeUnsubmittedExclusive(Request request, Store store) {
		JsonObject form = ownForm(store, request);
		if (form == null || Store.bool(form, "submitted")) {
			return Store.error("This agreement is no longer available.");
		}
		store.remove("ceaForms", form);
		JsonObject reply = new JsonObject();
		reply.addProperty("Success", "The unsubmitted exclusive has been removed.");
		return reply;
	}

	// ---- V360 virtual tour packages

	/** {result: [{packageId, name, amount, credits, installmentMonths, installmentApplicable, validFor, paymentOptions}]}, cheapest first. */
	static JsonObject loadVirtualTourViewPackages(Request request, Store store) {
		if (store.currentUser(request) == null) {
			return Store.error("Please log in.");
		}
		List<JsonObject> packages = new ArrayList<JsonObject>(store.all("v360Packages"));
		Store.sortBy(packages, "amount", true, false);
		return ok("result", Store.toArray(packages));
	}

	/**
	 * {Success: payment page URL}: opens an unpaid Easy2Pay payment for the package (in
	 * installments through the bank when asked). A referral code, when given, has 4 digits.
	 */
	static JsonObject getEasy2PayUrlForVirtualTourPackages(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonObject pack = store.find("v360Packages", "packageId", request.get("package"));
		if (pack == null) {
			return Store.error("This package is no longer available.");
		}
		String referral = request.get("referralCode", "");
		if (!referral.isEmpty() && !referral.matches("\\d{4}")) {
			return Store.error("Referral Code must be a 4-digit number!");
		}
		String bank = "Yes".equals(request.get("inInstallments")) ? request.get("bank", "") : "0";
		boolean offered = false;
		for (JsonElement option : pack.getAsJsonArray("paymentOptions")) {
			offered |= bank.equals(Store.str(option.getAsJsonObject(), "bankId"));
		}
		if (!offered) {
			return Store.error("This payment option is not offered for the package.");
		}
		JsonObject payment = new JsonObject();
		payment.addProperty("userId", Store.str(user, "userId"));
		payment.addProperty("kind", "v360");
		payment.addProperty("packageId", Store.str(pack, "packageId"));
		payment.addProperty("amount", Store.num(pack, "amount"));
		payment.addProperty("bankId", bank);
		payment.addProperty("referralCode", referral);
		payment.addProperty("paid", "NO");
		payment.addProperty("dateCreate", Store.now());
		store.add("payments", payment, "id");
		payment.addProperty("easypayRef", "EP" + Store.str(payment, "id"));
		JsonObject reply = new JsonObject();
		reply.addProperty("Success", store.baseUrl() + "/easypay/pay?easypayRef=" + Store.str(payment, "easypayRef"));
		return reply;
	}

	/**
	 * {virtualTour, creditDetails, credits[, request]}: the own listing's stored tour ("virtualTour",
	 * JSON null when it has none), its pending booking when one is stored, and the agent's V360
	 * credits (complimentary + paid).
	 */
	static JsonObject getListingVirtualTourDetails(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		JsonObject listing = user == null ? null : ownListing(store, user, request.get("listingId"));
		if (listing == null) {
			return Store.error("This listing is no longer available.");
		}
		JsonObject reply = new JsonObject();
		reply.add("virtualTour", listing.has("virtualTour") ? listing.get("virtualTour") : com.google.gson.JsonNull.INSTANCE);
		if (listing.has("virtualTourRequest")) {
			reply.add("request", listing.get("virtualTourRequest"));
		}
		int complimentary = (int) Store.num(user, "v360ComplimentaryCredits");
		int paid = (int) Store.num(user, "v360PaidCredits");
		JsonObject credits = new JsonObject();
		credits.addProperty("complimentaryCredit", complimentary);
		credits.addProperty("paidCredits", paid);
		credits.addProperty("compCreditExpiryString", "");
		credits.addProperty("paidCreditExpiryString", "");
		reply.add("creditDetails", credits);
		reply.addProperty("credits", String.valueOf(complimentary + paid));
		return reply;
	}
}
