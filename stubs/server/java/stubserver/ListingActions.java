package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Listings: the agent's own (/mobile/cobroke/postCobrokeListing3.cobroke findAllListingsByUserId,
 * for the "my listings" tabs, the quick-menu counts and the listing pickers), one listing's details
 * and photos (postCobrokeListing2.cobroke loadFullListingDetails, loadListingPhotos) and the listing
 * search (/srx/project/findCrunchResearchStreets/redefinedSearch.srx).
 */
class ListingActions {
	static final String C3 = "/mobile/cobroke/postCobrokeListing3.cobroke";
	static final String C2 = LoginActions.C2;
	static final String SEARCH = "/srx/project/findCrunchResearchStreets/redefinedSearch.srx";

	/** The listing groups in the order the app shows them. */
	static final List<String> GROUPS = Arrays.asList("Active", "Drafts", "TakenOff", "Expired", "Transaction");

	/** Server-side bookkeeping fields that are not part of a listing as the app reads it. */
	static final List<String> INTERNAL = Arrays.asList("ownerUserId", "group", "category", "callCount", "smsCount");

	/** How a listing holds its dates (datePosted, actualDatePosted, dateExp), as the app's rows parse them. */
	static final String DATE = "dd-MMM-yyyy";

	static void register(PortalServer server) {
		server.on(C3, "findAllListingsByUserId", ListingActions::findAllListingsByUserId);
		server.on(C2, "loadFullListingDetails", ListingActions::loadFullListingDetails);
		server.on(C2, "loadListingPhotos", ListingActions::loadListingPhotos);
		server.on(SEARCH, null, ListingActions::search);
	}

	/** A listing by its id (with or without the leading "A"), encrypted id or property id. */
	static JsonObject findListing(Store store, String id) {
		if (id == null) {
			return null;
		}
		String plain = id.startsWith("A") ? id.substring(1) : id;
		JsonObject listing = store.find("listings", "id", plain);
		if (listing == null) {
			listing = store.find("listings", "encryptedId", id);
		}
		if (listing == null) {
			listing = store.find("listings", "agentConnectListingPropertyId", plain);
		}
		return listing;
	}

	static JsonObject projectOf(Store store, JsonObject listing) {
		return store.find("projects", "name", Store.str(listing, "projectName"));
	}

	static JsonArray photos(Store store, JsonObject listing) {
		JsonArray photos = new JsonArray();
		if (listing.has("photos")) {
			for (JsonElement e : listing.getAsJsonArray("photos")) {
				photos.add(e.deepCopy());
			}
		}
		for (JsonObject p : PhotosActions.photosOf(store, listing)) {
			photos.add(PhotosActions.view(p));
		}
		return photos;
	}

	/**
	 * {"listing": {listingDetailPO {listingPO, fullAddress, fuzzyLatitude, fuzzyLongitude,
	 * developer, facilities [{name}], primaryAmenitiesGroups [{category, amenities}], eligibility},
	 * agentPO, listingPhotoPO {listingImageLinks}, latitude, longitude}} for "encryptedListingRefId"
	 * (or listingPropertyId). Each view counts on the owner's listing views.
	 */
	static JsonObject loadFullListingDetails(Request request, Store store) {
		JsonObject listing = findListing(store, request.first("encryptedListingRefId", "listingPropertyId", "encryptedId", "listingId"));
		if (listing == null || "Drafts".equals(Store.str(listing, "group"))
				&& !Store.str(listing, "ownerUserId").equals(request.first("userId", "userid"))) {
			return Store.error("This listing is no longer available.");
		}
		JsonObject owner = store.userById(Store.str(listing, "ownerUserId"));
		if (owner != null && !Store.str(owner, "userId").equals(request.first("userId", "userid"))) {
			owner.addProperty("listingViews", (int) Store.num(owner, "listingViews") + 1);
		}
		JsonObject project = projectOf(store, listing);
		JsonObject detail = new JsonObject();
		detail.add("listingPO", view(listing));
		String unit = Store.str(listing, "unitFloor", "").isEmpty() ? "" : " #" + Store.str(listing, "unitFloor") + "-" + Store.str(listing, "unitNumber", "");
		detail.addProperty("fullAddress", Store.str(listing, "address", "") + unit + ", Singapore " + Store.str(listing, "postalCode", ""));
		detail.addProperty("fuzzyLatitude", Store.str(listing, "latitude", ""));
		detail.addProperty("fuzzyLongitude", Store.str(listing, "longitude", ""));
		detail.addProperty("developer", project == null ? "" : Store.str(project, "developer", ""));
		JsonArray facilities = new JsonArray();
		JsonArray groups = new JsonArray();
		if (project != null) {
			for (String name : SsmActions.strings(project, "facilities")) {
				JsonObject f = new JsonObject();
				f.addProperty("name", name);
				facilities.add(f);
			}
			if (project.has("amenities")) {
				for (JsonElement e : project.getAsJsonArray("amenities")) {
					JsonObject g = e.getAsJsonObject();
					JsonObject amenityGroup = new JsonObject();
					amenityGroup.addProperty("category", Store.str(g, "category"));
					JsonArray amenities = new JsonArray();
					for (JsonElement a : g.getAsJsonArray("items")) {
						JsonObject amenity = a.getAsJsonObject().deepCopy();
						amenity.addProperty("cdAmenitiesDescription", Store.str(g, "category"));
						amenity.addProperty("virtualInd", "N");
						amenities.add(amenity);
					}
					amenityGroup.add("amenities", amenities);
					groups.add(amenityGroup);
				}
			}
		}
		detail.add("facilities", facilities);
		detail.add("primaryAmenitiesGroups", groups);
		detail.add("eligibility", com.google.gson.JsonNull.INSTANCE);
		JsonObject photo = new JsonObject();
		photo.add("listingImageLinks", photos(store, listing));
		JsonObject result = new JsonObject();
		result.add("listingDetailPO", detail);
		JsonObject agent = owner == null ? new JsonObject() : AccountActions.agentView(store, owner, store.currentUser(request));
		agent.addProperty("agencyLogo", "");
		result.add("agentPO", agent);
		result.add("listingPhotoPO", photo);
		result.addProperty("latitude", Store.str(listing, "latitude", ""));
		result.addProperty("longitude", Store.str(listing, "longitude", ""));
		JsonObject reply = new JsonObject();
		reply.add("listing", result);
		return reply;
	}

	/**
	 * {"data": {listingImageLinks, floorplanPhotos, watermarkOption}, "defaultWatermark"} (the agent's default);
	 * floorplanPhotos, when "isIncludeFloorPlan", are the floors and units of the project's floor plans.
	 */
	static JsonObject loadListingPhotos(Request request, Store store) {
		JsonObject listing = findListing(store, request.first("listingPropertyId", "encryptedIdFrom", "encryptedId"));
		if (listing == null) {
			return Store.error("This listing is no longer available.");
		}
		JsonObject data = new JsonObject();
		data.add("listingImageLinks", photos(store, listing));
		JsonArray plans = new JsonArray();
		for (JsonObject plan : store.where("projectFloorPlans", "projectName", Store.str(listing, "projectName", ""))) {
			plans.add(Store.pick(plan, "floorNo", "unitNo", "caption", "crunchResearchHdbFloorPlansId", "crunchResearchProjectPhotosUnitFloorplanId"));
		}
		data.add("floorplanPhotos", "true".equals(request.get("isIncludeFloorPlan")) ? plans : new JsonArray());
		data.addProperty("watermarkOption", Store.str(listing, "watermarkOption", ""));
		JsonObject reply = new JsonObject();
		reply.add("data", data);
		reply.addProperty("defaultWatermark", Store.str(store.currentUser(request), "defaultWatermark", ""));
		return reply;
	}

	static boolean between(JsonObject listing, String field, String min, String max) {
		double v = Store.num(listing, field);
		try {
			return (min == null || v >= Double.parseDouble(min)) && (max == null || v <= Double.parseDouble(max));
		} catch (NumberFormatException e) {
			return true;
		}
	}

	/**
	 * Active listings matching the search criteria (HomeSearchCriteriaPO names: searchText, isSale,
	 * min/maxBedrooms, min/maxSalePrice or min/maxRentPrice, min/maxBuiltSize, min/maxPSF,
	 * selectedDistrictIds, selectedHdbTownIds, selectedAmenitiesIds, radiusInKm,
	 * wantedListingGroups, filterUserId, cdResearchSubTypes, posterType (see matching),
	 * orderCriteria, startResultIndex from 0 and maxResults). resultGrouping
	 * "byCrunchResearchStreet" gives {"result": {srxProjectDetailsPOs, total}} (the projects of the
	 * matches); otherwise {"listingResult": {srxStpListings {listingPOs, total},
	 * listingPropertyListings {listingPOs, total}}}: exclusive listings, then the others.
	 */
	/**
	 * The active listings that meet the criteria: "isSale" (empty for both), "filterUserId" (one
	 * agent's), "cdResearchSubTypes", posterType "owner" (owners' own listings only), the keyword
	 * (with radiusInKm above 0, also the listings within that many km of the ones it names),
	 * districts, HDB towns (by the town's name in the address), amenities (MRT stations, schools,
	 * lifestyle places: listings within radiusInKm of one), wantedListingGroups ("srxstp" the
	 * exclusive listings, "tableLP" the others) and the ranges.
	 */
	static List<JsonObject> matching(Request request, Store store) {
		String isSale = request.get("isSale");
		boolean sale = !"false".equalsIgnoreCase(isSale);
		String owner = request.get("filterUserId");
		String districts = request.get("selectedDistrictIds");
		String subtypes = request.get("cdResearchSubTypes");
		boolean ownersOnly = "owner".equals(request.get("posterType"));
		String keyword = request.get("searchText");
		double radius = number(request.get("radiusInKm"), 0);
		List<String> groups = ids(request.get("wantedListingGroups"));
		List<String> towns = new ArrayList<String>();
		for (String id : ids(request.get("selectedHdbTownIds"))) {
			JsonObject town = store.find("hdbTowns", "id", id);
			towns.add(town == null ? "\u0000" : Store.str(town, "name").toLowerCase(java.util.Locale.ROOT));
		}
		List<JsonObject> amenities = new ArrayList<JsonObject>();
		for (String id : ids(request.get("selectedAmenitiesIds"))) {
			JsonObject amenity = amenity(store, id);
			if (amenity != null) {
				amenities.add(amenity);
			}
		}
		List<JsonObject> named = new ArrayList<JsonObject>();
		if (keyword != null && radius > 0) {
			for (JsonObject listing : store.all("listings")) {
				if ("Active".equals(Store.str(listing, "group")) && (Store.matches(listing, keyword, "projectName", "address", "postalCode") || inDistrict(listing, keyword))) {
					named.add(listing);
				}
			}
		}
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject listing : store.all("listings")) {
			if (!"Active".equals(Store.str(listing, "group")) || isSale != null && sale == "R".equalsIgnoreCase(Store.str(listing, "type"))) {
				continue;
			}
			if (owner != null && !owner.equals(Store.str(listing, "ownerUserId"))
					|| subtypes != null && !Arrays.asList(subtypes.split("[,\\s]+")).contains(Store.str(listing, "subtype", ""))
					|| ownersOnly != "owner".equals(Store.str(listing, "posterType"))
					|| !groups.isEmpty() && !groups.contains("Yes".equalsIgnoreCase(Store.str(listing, "exclusive")) ? "srxstp" : "tableLP")) {
				continue;
			}
			if (!Store.matches(listing, keyword, "projectName", "address", "postalCode") && !inDistrict(listing, keyword) && !near(listing, named, radius)) {
				continue;
			}
			if (districts != null && !districtNos(districts).contains(districtNo(Store.str(listing, "district", "")))) {
				continue;
			}
			boolean inTown = towns.isEmpty();
			for (String town : towns) {
				inTown |= Store.str(listing, "address", "").toLowerCase(java.util.Locale.ROOT).contains(town);
			}
			if (!inTown || request.get("selectedAmenitiesIds") != null && !near(listing, amenities, radius > 0 ? radius : 2)) {
				continue;
			}
			if (!between(listing, "rooms", request.get("minBedrooms"), request.get("maxBedrooms"))
					|| !between(listing, "askingPrice", request.get(sale ? "minSalePrice" : "minRentPrice"), request.get(sale ? "maxSalePrice" : "maxRentPrice"))
					|| !between(listing, "built", request.get("minBuiltSize"), request.get("maxBuiltSize"))
					|| !between(listing, "psf", request.get("minPSF"), request.get("maxPSF"))) {
				continue;
			}
			found.add(listing);
		}
		return found;
	}

	/** The comma-separated values of a field, empty ones left out. */
	static List<String> ids(String value) {
		List<String> ids = new ArrayList<String>();
		for (String id : value == null ? new String[0] : value.split("[,\\s]+")) {
			if (!id.isEmpty()) {
				ids.add(id);
			}
		}
		return ids;
	}

	/** A district code as its number: "D05", "05" and "5" give "5"; other text stays as it is. */
	static String districtNo(String code) {
		String digits = code.trim().replaceFirst("^[Dd]", "");
		return digits.matches("\\d+") ? digits.replaceFirst("^0+(?=\\d)", "") : code;
	}

	/** The district codes of a comma-separated field (or JSON array of them), as numbers. */
	static List<String> districtNos(String codes) {
		List<String> nos = new ArrayList<String>();
		for (String code : ids(codes.replaceAll("[\\[\\]\"]", ""))) {
			nos.add(districtNo(code));
		}
		return nos;
	}

	/** Whether the keyword is a district code ("D20", "d5", "20") naming the listing's district. */
	static boolean inDistrict(JsonObject listing, String keyword) {
		String district = Store.str(listing, "district", "");
		return keyword != null && !district.isEmpty() && districtNo(keyword).equals(districtNo(district)) && districtNo(keyword).matches("\\d+");
	}

	static double number(String value, double fallback) {
		try {
			return value == null ? fallback : Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/** An MRT station (mrtStations) or a school or lifestyle place (amenityGroups) by its id. */
	static JsonObject amenity(Store store, String id) {
		JsonObject station = store.find("mrtStations", "id", id);
		if (station != null) {
			return station;
		}
		for (JsonObject group : store.all("amenityGroups")) {
			for (JsonElement element : group.getAsJsonArray("elements")) {
				for (JsonElement a : element.getAsJsonObject().getAsJsonArray("amenities")) {
					if (id.equals(Store.str(a.getAsJsonObject(), "id"))) {
						return a.getAsJsonObject();
					}
				}
			}
		}
		return null;
	}

	/** Whether the item lies within km of one of the places (each with latitude and longitude). */
	static boolean near(JsonObject item, List<JsonObject> places, double km) {
		for (JsonObject place : places) {
			if (km > 0 && distanceKm(item, place) <= km) {
				return true;
			}
		}
		return false;
	}

	/** The great-circle distance between two items' latitude/longitude, in km (infinite without them). */
	static double distanceKm(JsonObject a, JsonObject b) {
		double lat1 = number(Store.str(a, "latitude"), Double.NaN), lng1 = number(Store.str(a, "longitude"), Double.NaN);
		double lat2 = number(Store.str(b, "latitude"), Double.NaN), lng2 = number(Store.str(b, "longitude"), Double.NaN);
		if (Double.isNaN(lat1 + lng1 + lat2 + lng2)) {
			return Double.POSITIVE_INFINITY;
		}
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}

	static JsonObject search(Request request, Store store) {
		List<JsonObject> found = matching(request, store);
		sort(found, request.get("orderCriteria", "datePostedDesc").equals("default") ? "datePostedDesc" : request.get("orderCriteria", "datePostedDesc"));
		int start = request.getInt("startResultIndex", 0);
		int max = request.getInt("maxResults", 10);
		JsonObject reply = new JsonObject();
		if ("byCrunchResearchStreet".equals(request.get("resultGrouping"))) {
			List<JsonObject> projects = new ArrayList<JsonObject>();
			for (JsonObject listing : found) {
				JsonObject project = projectOf(store, listing);
				if (project != null && !projects.contains(project)) {
					projects.add(project);
				}
			}
			JsonArray page = new JsonArray();
			for (int i = start; i < Math.min(projects.size(), start + max); i++) {
				page.add(projectView(store, projects.get(i)));
			}
			JsonObject result = new JsonObject();
			result.add("srxProjectDetailsPOs", page);
			result.addProperty("total", projects.size());
			reply.add("result", result);
			return reply;
		}
		List<JsonObject> exclusive = new ArrayList<JsonObject>();
		List<JsonObject> others = new ArrayList<JsonObject>();
		for (JsonObject listing : found) {
			("Yes".equalsIgnoreCase(Store.str(listing, "exclusive")) ? exclusive : others).add(listing);
		}
		JsonObject result = new JsonObject();
		result.add("srxStpListings", listingPage(store, request, exclusive, start, max));
		result.add("listingPropertyListings", listingPage(store, request, others, start, max));
		reply.add("listingResult", result);
		return reply;
	}

	/** A page of the listings, each with its agent ("agentPO", and "agent" "true" when an agent posted it). */
	static JsonObject listingPage(Store store, Request request, List<JsonObject> listings, int start, int max) {
		JsonArray array = new JsonArray();
		for (int i = start; i < Math.min(listings.size(), start + max); i++) {
			JsonObject view = view(listings.get(i));
			JsonObject owner = store.userById(Store.str(listings.get(i), "ownerUserId"));
			boolean agent = owner != null && Store.bool(owner, "isAgentUser") && !"owner".equals(Store.str(listings.get(i), "posterType"));
			if (agent) {
				view.add("agentPO", AccountActions.agentView(store, owner, store.currentUser(request)));
			}
			view.addProperty("agent", String.valueOf(agent));
			array.add(view);
		}
		JsonObject group = new JsonObject();
		group.add("listingPOs", array);
		group.addProperty("total", listings.size());
		return group;
	}

	/** A project as the app's ProjectPO reads it. */
	static JsonObject projectView(Store store, JsonObject project) {
		JsonObject view = Store.pick(project, "id", "name", "projectType", "districtDescription", "address", "postalCode", "tenure",
				"completed", "latitude", "longitude");
		view.addProperty("encryptedId", "P" + Store.str(project, "id"));
		view.addProperty("completedDescription", "Completed " + Store.str(project, "completed", ""));
		view.addProperty("estateDistanceDescription", "");
		view.addProperty("photoUrl", "");
		return view;
	}

	/** The listing as the app reads it (ListingPO keys). */
	static JsonObject view(JsonObject listing) {
		JsonObject copy = listing.deepCopy();
		for (String field : INTERNAL) {
			copy.remove(field);
		}
		if (!copy.has("droneViews")) {
			copy.add("droneViews", new JsonArray());
		}
		if (!copy.has("virtualTour") || copy.get("virtualTour").isJsonNull()) {
			JsonObject noTour = new JsonObject();
			noTour.addProperty("url", ""); // no virtual tour: the picker compares its url when the listing has drone views
			copy.add("virtualTour", noTour);
		}
		if (Store.str(copy, "listingPhoto", "").isEmpty()) {
			copy.addProperty("listingPhoto", MediaActions.NO_PHOTO); // the portal's picture for a listing without photos
		}
		if (!copy.has("accurateInd")) {
			copy.addProperty("accurateInd", !Store.str(listing, "postalCode", "").isEmpty()); // an address found by its postal code
		}
		if (!copy.has("almsUniqueListing")) {
			copy.addProperty("almsUniqueListing", "No");
		}
		if (!copy.has("cdResearchSubType")) {
			copy.addProperty("cdResearchSubType", Store.str(listing, "subtype", ""));
		}
		if (!copy.has("xValueDisplayInd")) {
			copy.addProperty("xValueDisplayInd", "0");
		}
		if (!copy.has("dateAvailableFrom")) {
			copy.add("dateAvailableFrom", com.google.gson.JsonNull.INSTANCE);
		}
		if (!copy.has("propertyClassification")) {
			// The classification of the research subtype, as the app's CommonUtil groups them: 1 HDB, 3 commercial, 2 private.
			int subtype = (int) Store.num(listing, "subtype");
			copy.addProperty("propertyClassification", (subtype > 0 && subtype < 5) || subtype == 16 || subtype == 17 ? "1"
					: subtype >= 11 && subtype <= 15 || subtype == 20 || subtype == 21 || subtype == 82 ? "3" : "2");
		}
		if (!copy.has("almsUniqueListing")) {
			copy.addProperty("almsUniqueListing", "No");
		}
		if (!copy.has("cdResearchSubType")) {
			copy.addProperty("cdResearchSubType", Store.str(listing, "subtype", ""));
		}
		if (!copy.has("features")) {
			copy.add("features", new JsonArray()); // none picked: the commercial detail counts them
		}
		if (!copy.has("xValueCache")) {
			copy.addProperty("xValueCache", ""); // no X-Value cached for the listing yet
		}
		return copy;
	}

	/**
	 * Every group the app knows, each as [{type: "sale"|"rent", category, total, listingPOs}]. The
	 * groups named in "group" (a JSON array) get the page of listings ("index" from 1,
	 * "maxResults"), filtered by "address"/"project" and sorted by "orderCriteria"; "isSale" picks
	 * which side is paged. The other groups carry only their totals. The Drafts group of category
	 * "X" holds the unsubmitted exclusive-agreement forms as "formData".
	 */
	static JsonObject findAllListingsByUserId(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		List<String> requested = new ArrayList<String>();
		String group = request.get("group");
		if (group != null) {
			try {
				JsonElement parsed = JsonParser.parseString(group);
				if (parsed.isJsonArray()) {
					for (JsonElement e : parsed.getAsJsonArray()) {
						requested.add(e.getAsString());
					}
				}
			} catch (RuntimeException e) {
				requested.add(group);
			}
		}
		String category = request.get("category", "V");
		String sale = request.get("isSale");
		String keyword = request.first("address", "project");
		int index = request.getInt("index", 1);
		int maxResults = request.getInt("maxResults", 25);
		String order = request.get("orderCriteria", "datePostedDesc");
		String userId = Store.str(user, "userId");

		JsonObject reply = new JsonObject();
		for (String name : GROUPS) {
			JsonArray entries = new JsonArray();
			for (String side : new String[] {"sale", "rent"}) {
				List<JsonObject> found = new ArrayList<JsonObject>();
				for (JsonObject listing : store.where("listings", "ownerUserId", userId)) {
					if (name.equals(Store.str(listing, "group"))
							&& side.equals("R".equalsIgnoreCase(Store.str(listing, "type")) ? "rent" : "sale")
							&& Store.matches(listing, keyword, "address", "projectName", "name", "postalCode")) {
						found.add(listing);
					}
				}
				JsonObject entry = new JsonObject();
				entry.addProperty("type", side);
				entry.addProperty("category", category);
				boolean paged = requested.contains(name)
						&& (sale == null || ("true".equalsIgnoreCase(sale) == "sale".equals(side)));
				if ("Drafts".equals(name) && "X".equals(category)) {
					JsonArray forms = new JsonArray();
					for (JsonObject form : store.where("ceaForms", "ownerUserId", userId)) {
						if (!Store.bool(form, "submitted") && side.equals(Store.str(form, "type"))) {
							forms.add(form.deepCopy());
						}
					}
					entry.addProperty("total", forms.size());
					if (paged) {
						entry.add("formData", forms);
					}
				} else {
					entry.addProperty("total", found.size());
					if (paged) {
						sort(found, order);
						JsonArray page = new JsonArray();
						for (JsonObject listing : Store.page(found, index, maxResults)) {
							page.add(view(listing));
						}
						entry.add("listingPOs", page);
					} else if (requested.contains(name)) {
						entry.add("listingPOs", new JsonArray()); // the side not asked for: an empty page
					}
				}
				entries.add(entry);
			}
			reply.add(name, entries);
		}
		return reply;
	}

	static void sort(List<JsonObject> listings, String order) {
		boolean desc = order.endsWith("Desc");
		String key = desc ? order.substring(0, order.length() - 4) : order.endsWith("Asc") ? order.substring(0, order.length() - 3) : order;
		if ("price".equals(key)) {
			Store.sortBy(listings, "askingPrice", true, desc);
		} else if ("project".equals(key)) {
			Store.sortBy(listings, "projectName", false, desc);
		} else if ("expireDate".equals(key)) {
			sortByDate(listings, "dateExp", desc);
		} else if ("listingQuality".equals(key)) {
			Store.sortBy(listings, "quality", true, desc);
		} else if ("psf".equals(key)) {
			Store.sortBy(listings, "psf", true, desc);
		} else {
			sortByDate(listings, "actualDatePosted", desc || !order.endsWith("Asc"));
		}
	}

	/** A listing's date (DATE), null when it has none or none readable. */
	static java.util.Date date(JsonObject listing, String field) {
		try {
			return new java.text.SimpleDateFormat(DATE, java.util.Locale.ENGLISH).parse(Store.str(listing, field, ""));
		} catch (java.text.ParseException e) {
			return null;
		}
	}

	/** By the date (then the time posted), a listing without one first. */
	static void sortByDate(List<JsonObject> listings, final String field, boolean desc) {
		java.util.Comparator<JsonObject> c = java.util.Comparator.comparing((JsonObject l) -> date(l, field), java.util.Comparator.nullsFirst(java.util.Comparator.naturalOrder()))
				.thenComparing(l -> Store.str(l, "timePosted", ""));
		listings.sort(desc ? c.reversed() : c);
	}
}
