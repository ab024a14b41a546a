package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Market research on the portal: project and transaction search (/mobile/android/search.mobile3),
 * locations (searchLocation), a project's blocks and units (loadBlockFloorUnit.mobile3), the home
 * report (/mobile/android/loadHomeReport.mobile3: sale and rental caveats, sale listings, general information),
 * the HDB MOP list and the property trackers. Caveats are the "caveats" collection: sale ("S") and
 * rental ("R") records of a project's units; projects are "projects" plus "researchProjects".
 */
class ResearchActions {
	static final String C2 = LoginActions.C2;
	static final String SEARCH = "/mobile/android/search.mobile3";
	static final String HOME_REPORT = "/mobile/android/loadHomeReport.mobile3";
	static final String BLOCK_FLOOR_UNIT = "/mobile/android/loadBlockFloorUnit.mobile3";
	static final String TRACKER = "/mobile/iphone/propertyTracker.mobile3";
	static final String SVE = "/common/sveMobile.agent";
	static final String FLOOR_PLAN = "/mobile/floorplan.mobile3";
	static final String DOM = "/mobile/cobroke/domListings.cobroke";
	static final String SITE_MAP = "/mobile/sitemap.mobile3";
	static final String PROJECT_PHOTOS = "/srx/project/loadProjectPhotos/redefinedSearch.srx";
	static final String HDB_PHOTOS = "/srx/project/loadHdbBlkPhotos/redefinedSearch.srx";
	static final String LAT_LNG = "/mobile/android/latlng.mobile3";

	static void register(PortalServer server) {
		server.on(SEARCH, "searchProjectsByType", ResearchActions::searchProjectsByType);
		server.on(C2, "searchLocation", ResearchActions::searchLocation);
		server.on(BLOCK_FLOOR_UNIT, "loadBlockFloorUnits", ResearchActions::loadBlockFloorUnits);
		server.on(HOME_REPORT, "loadHomeReportSaleTransactionRevised", ResearchActions::loadSaleTransactions);
		server.on(HOME_REPORT, "loadHomeReportRentalInformationRevised", ResearchActions::loadRentalInformation);
		server.on(HOME_REPORT, "loadHomeReportSaleListings", ResearchActions::loadSaleListings);
		server.on(C2, "loadAllHdbMop", ResearchActions::loadAllHdbMop);
		server.on(TRACKER, "loadMyPropertyTrackers", ResearchActions::loadMyPropertyTrackers);
		server.on(SVE, "getXValues", ResearchActions::getXValues);
		server.on(SVE, "loadSrxValuationRequests", ResearchActions::loadSrxValuationRequests);
		server.on(SVE, "getRequests", ResearchActions::getRequests);
		server.on(SVE, "getAvailableValuationBookingTimes", ResearchActions::getAvailableValuationBookingTimes);
		server.on(SVE, "getEasy2PayUrlForSrxValuation", ResearchActions::getEasy2PayUrlForSrxValuation);
		server.on(HOME_REPORT, "loadHomeReportGeneralInformation", ResearchActions::loadGeneralInformation);
		server.on(HOME_REPORT, "loadExportOptions", ResearchActions::loadExportOptions);
		server.on(HOME_REPORT, "exportTransactions", ResearchActions::exportTransactions);
		server.on(FLOOR_PLAN, "searchFloorPlans", ResearchActions::searchFloorPlans);
		server.on(FLOOR_PLAN, "loadRecentSearches", ResearchActions::loadRecentFloorPlanSearches);
		server.on(DOM, "findActiveListingsWithDom", ResearchActions::findActiveListingsWithDom);
		server.on(SEARCH, "loadProjectTransactions", ResearchActions::loadProjectTransactions);
		server.on(FLOOR_PLAN, "getFloorplanByProjectOrPostalCode", ResearchActions::getFloorplanByProjectOrPostalCode);
		server.onFiles(SITE_MAP, ResearchActions::siteMapPage);
		server.on(PROJECT_PHOTOS, "loadProjectPhotos", ResearchActions::loadProjectPhotos);
		server.on(HDB_PHOTOS, null, ResearchActions::loadProjectPhotos);
		server.on(HDB_PHOTOS, "loadProjectPhotos", ResearchActions::loadProjectPhotos);
		server.on(LAT_LNG, "findLatLng", ResearchActions::findLatLng);
		ValuationActions.register(server);
	}

	// ---- projects

	static List<JsonObject> projects(Store store) {
		List<JsonObject> all = store.all("projects");
		all.addAll(store.all("researchProjects"));
		return all;
	}

	static JsonObject project(Store store, String id) {
		for (JsonObject p : projects(store)) {
			if (p.get("id").getAsString().equals(id)) {
				return p;
			}
		}
		return null;
	}

	/** The project's research subtype code (6 condominium, 2 HDB 4-room, or its own). */
	static int subtype(JsonObject project) {
		String own = Store.str(project, "cdResearchSubtype");
		if (own != null) {
			return Integer.parseInt(own);
		}
		return "HDB".equals(Store.str(project, "projectType")) ? 2 : 6;
	}

	static boolean commercial(JsonObject project) {
		return Arrays.asList(11, 12, 13, 14, 15, 20, 21, 82).contains(subtype(project));
	}

	static boolean hdb(JsonObject project) {
		int t = subtype(project);
		return t < 5 || t == 16 || t == 17;
	}

	static List<JsonObject> caveats(Store store, String projectId, String type) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject c : store.where("caveats", "projectId", projectId)) {
			if (type == null || type.equals(Store.str(c, "type"))) {
				list.add(c);
			}
		}
		Store.sortBy(list, "dateSold", false, true);
		return list;
	}

	/** The project as ProjectPO reads it, with the count of its sale caveats. */
	static JsonObject projectView(Store store, JsonObject p) {
		JsonObject v = new JsonObject();
		for (String f : new String[] {"id", "name", "districtDescription", "postalCode", "tenure", "completed", "latitude", "longitude"}) {
			v.addProperty(f, Store.str(p, f, ""));
		}
		v.addProperty("propertyType", Store.str(p, "projectType"));
		v.addProperty("cdResearchSubtype", String.valueOf(subtype(p)));
		v.addProperty("streetKey", Store.str(p, "id"));
		v.addProperty("crunchResearchStreetId", Store.str(p, "id"));
		v.addProperty("completedDescription", "Completed " + Store.str(p, "completed", "Unknown"));
		int sales = caveats(store, Store.str(p, "id"), "S").size();
		v.addProperty("transactionKeyVOsDescription", sales + (sales == 1 ? " transaction" : " transactions"));
		List<Double> psfs = new ArrayList<Double>();
		for (JsonObject c : caveats(store, Store.str(p, "id"), "S")) {
			psfs.add(psf(p, c));
		}
		v.addProperty("psfRange", NetworkActions.range(psfs));
		return v;
	}

	static double psf(JsonObject project, JsonObject caveat) {
		double size = Store.num(caveat, "size") * (hdb(project) ? 10.7639 : 1);
		return size == 0 ? 0 : Store.num(caveat, "price") / size;
	}

	static boolean inList(String list, String value) {
		if (list == null) {
			return true;
		}
		for (String item : list.split("[,\\s]+")) {
			if (!item.isEmpty() && item.equalsIgnoreCase(value)) {
				return true;
			}
		}
		return false;
	}

	/** Distance in km between two lat/long points. */
	static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/**
	 * {"Projects": [ProjectPO]}: projects of "projectType" (2 residential, 3 commercial) matching
	 * "searchText" (name, address, postal code), "districts" (D01,...), "hdbTowns", the research
	 * subtypes "cdResearchSubtypes", or within "searchRadius" (m) of "postalCode".
	 */
	static JsonObject searchProjectsByType(Request request, Store store) {
		boolean wantCommercial = "3".equals(request.get("projectType"));
		String text = request.get("searchText");
		String origin = request.get("postalCode");
		JsonObject centre = null;
		if (origin != null) {
			for (JsonObject p : projects(store)) {
				if (origin.equals(Store.str(p, "postalCode"))) {
					centre = p;
				}
			}
		}
		double radiusKm = request.getInt("searchRadius", 1000) / 1000.0;
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject p : projects(store)) {
			if (commercial(p) != wantCommercial || !Store.matches(p, text, "name", "address", "postalCode", "districtDescription")) {
				continue;
			}
			String district = Store.str(p, "districtDescription", "").split(" ")[0];
			if (request.get("districts") != null && !inList(request.get("districts"), district)) {
				continue;
			}
			if (request.get("hdbTowns") != null && (!hdb(p) || !inTowns(store, p, request.get("hdbTowns")))) {
				continue;
			}
			if (request.get("cdResearchSubtypes") != null && !inList(request.get("cdResearchSubtypes"), String.valueOf(subtype(p)))) {
				continue;
			}
			if (origin != null && (centre == null || km(Store.num(centre, "latitude"), Store.num(centre, "longitude"),
					Store.num(p, "latitude"), Store.num(p, "longitude")) > radiusKm)) {
				continue;
			}
			found.add(p);
		}
		Store.sortBy(found, "name", false, false);
		JsonArray list = new JsonArray();
		for (JsonObject p : found) {
			list.add(projectView(store, p));
		}
		JsonObject reply = new JsonObject();
		reply.add("Projects", list);
		return reply;
	}

	/** True when the project's name or address holds the name of one of the HDB towns whose keys ("hdbTowns" of the seed) are listed. */
	static boolean inTowns(Store store, JsonObject p, String keys) {
		for (String key : keys.split("[,\\s]+")) {
			JsonObject town = store.find("hdbTowns", "key", key);
			if (town != null && Store.matches(p, Store.str(town, "name"), "name", "address")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * {"locations": [{key, value: [LocationResultPO]}]}: project and street locations whose name,
	 * address or postal code contains "searchString" (or searchText).
	 */
	static JsonObject searchLocation(Request request, Store store) {
		String text = request.first("searchString", "searchText");
		if (text == null) {
			return Store.error("Please enter a location.");
		}
		JsonArray projectsFound = new JsonArray();
		JsonArray streets = new JsonArray();
		List<String> seenStreets = new ArrayList<String>();
		for (JsonObject p : projects(store)) {
			if (!Store.matches(p, text, "name", "address", "postalCode")) {
				continue;
			}
			JsonObject loc = new JsonObject();
			loc.addProperty("location", Store.str(p, "name"));
			loc.addProperty("locationType", 1);
			loc.addProperty("postalCode", Store.str(p, "postalCode"));
			loc.addProperty("projectName", Store.str(p, "name"));
			loc.addProperty("isProject", "Y");
			projectsFound.add(loc);
			if (!seenStreets.contains(Store.str(p, "address"))) {
				seenStreets.add(Store.str(p, "address"));
				JsonObject street = new JsonObject();
				street.addProperty("location", Store.str(p, "address"));
				street.addProperty("locationType", 2);
				street.addProperty("postalCode", Store.str(p, "postalCode"));
				street.addProperty("projectName", "");
				street.addProperty("isProject", "N");
				streets.add(street);
			}
		}
		JsonArray locations = new JsonArray();
		for (Object[] group : new Object[][] {{"Projects", projectsFound}, {"Streets", streets}}) {
			if (((JsonArray) group[1]).size() > 0) {
				JsonObject g = new JsonObject();
				g.addProperty("key", (String) group[0]);
				g.add("value", (JsonArray) group[1]);
				locations.add(g);
			}
		}
		JsonObject reply = new JsonObject();
		reply.add("locations", locations);
		return reply;
	}

	// ---- units and caveats

	/** {"blockFloorUnit": [UnitPO]}: the project's distinct units that have sale caveats. */
	static JsonObject loadBlockFloorUnits(Request request, Store store) {
		JsonObject p = project(store, request.get("id"));
		if (p == null) {
			return Store.error("No such project.");
		}
		Map<String, JsonObject> units = new LinkedHashMap<String, JsonObject>();
		for (JsonObject c : caveats(store, Store.str(p, "id"), "S")) {
			JsonObject u = new JsonObject();
			u.addProperty("projectID", Store.str(p, "id"));
			u.addProperty("block", Store.str(c, "block"));
			u.addProperty("size", (int) Store.num(c, "size"));
			u.addProperty("crunchResearchStreetId", Integer.parseInt(Store.str(p, "id")));
			if (hdb(p)) {
				u.addProperty("floorFr", Integer.parseInt(Store.str(c, "floorFr")));
				u.addProperty("floorTo", Integer.parseInt(Store.str(c, "floorTo")));
			} else {
				u.addProperty("floor", Store.str(c, "floor"));
				u.addProperty("unit", Store.str(c, "unit"));
			}
			units.put(unitLabel(p, c), u);
		}
		List<String> keys = new ArrayList<String>(units.keySet());
		java.util.Collections.sort(keys);
		JsonArray list = new JsonArray();
		for (String k : keys) {
			list.add(units.get(k));
		}
		JsonObject reply = new JsonObject();
		reply.add("blockFloorUnit", list);
		return reply;
	}

	/** The unit as the app names it in the "unit" field: "#08-21", or " Flr 10 to 12 (92 sqm)" for HDB. */
	static String unitLabel(JsonObject project, JsonObject c) {
		if (hdb(project)) {
			return " Flr " + Integer.parseInt(Store.str(c, "floorFr")) + " to " + Integer.parseInt(Store.str(c, "floorTo"))
					+ " (" + (int) Store.num(c, "size") + " sqm)";
		}
		return "#" + Store.str(c, "floor") + "-" + Store.str(c, "unit");
	}

	static String money(double v) {
		return String.format(Locale.ENGLISH, "$%,.0f", v);
	}

	/** A caveat as TransactionPO reads it. */
	static JsonObject transaction(JsonObject project, JsonObject c) {
		boolean sale = "S".equals(Store.str(c, "type"));
		JsonObject t = new JsonObject();
		t.addProperty("projectName", Store.str(project, "name"));
		t.addProperty("address", "Blk " + Store.str(c, "block") + " " + Store.str(project, "address") + unitLabel(project, c));
		t.addProperty("postalCode", Store.str(project, "postalCode"));
		t.addProperty("propertyType", Store.str(project, "projectType"));
		t.addProperty("sale", sale);
		t.addProperty("type", sale ? "S" : "R");
		t.addProperty("size", Store.str(c, "size") + (hdb(project) ? " sqm" : " sqft"));
		t.addProperty("psf", String.format(Locale.ENGLISH, "%,.0f", psf(project, c)));
		t.addProperty("price", money(Store.num(c, "price")));
		t.addProperty("dateSold", Store.str(c, "dateSold"));
		t.addProperty("tenure", Store.str(project, "tenure", ""));
		t.addProperty("leaseCommence", Store.str(c, "leaseCommence", ""));
		t.addProperty("typeOfSale", Store.str(c, "typeOfSale", ""));
		t.addProperty("latitude", Store.str(project, "latitude"));
		t.addProperty("longitude", Store.str(project, "longitude"));
		t.addProperty("source", "Caveat");
		return t;
	}

	static JsonObject holder(String title, JsonObject project, List<JsonObject> caveats) {
		JsonArray list = new JsonArray();
		List<Double> prices = new ArrayList<Double>();
		for (JsonObject c : caveats) {
			list.add(transaction(project, c));
			prices.add(Store.num(c, "price"));
		}
		JsonArray info = new JsonArray();
		info.add(AccountActions.keyValue(title, caveats.size()));
		info.add(AccountActions.keyValue("Price range", NetworkActions.range(prices)));
		JsonObject h = new JsonObject();
		h.add("transactionInfo", info);
		h.add("transactionList", list);
		return h;
	}

	/** The caveats of the unit named by "block" and "unit" in the project "id" (all when none is named). */
	static List<JsonObject> unitCaveats(Store store, JsonObject p, Request request, String type) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject c : caveats(store, Store.str(p, "id"), type)) {
			if (request.get("block") == null || request.get("block").equals(Store.str(c, "block"))
					&& (request.get("unit") == null || unitLabel(p, c).trim().equals(request.get("unit").trim()))) {
				list.add(c);
			}
		}
		return list;
	}

	/**
	 * {"SaleTransactionData": SaleTransactionHolder}: the unit's last sale and its sale history
	 * (unitTransactions), comparable units (same project, sizes within 25%), the project's recent
	 * sales and comparable projects (same kind, same district).
	 */
	static JsonObject loadSaleTransactions(Request request, Store store) {
		JsonObject p = project(store, request.get("id"));
		if (p == null) {
			return Store.error("No such project.");
		}
		List<JsonObject> unit = unitCaveats(store, p, request, "S");
		if (unit.isEmpty()) {
			return Store.error("No sale transactions were found for this unit.");
		}
		JsonObject last = unit.get(0);
		JsonObject data = new JsonObject();
		data.add("lastSold", transaction(p, last));
		JsonArray history = new JsonArray();
		for (JsonObject c : unit) {
			history.add(transaction(p, c));
		}
		data.add("unitTransactions", history);
		List<JsonObject> comparable = new ArrayList<JsonObject>();
		for (JsonObject c : caveats(store, Store.str(p, "id"), "S")) {
			if (c != last && !unit.contains(c) && Math.abs(Store.num(c, "size") - Store.num(last, "size")) <= 0.25 * Store.num(last, "size")) {
				comparable.add(c);
			}
		}
		data.add("comparableTransactionPO", holder("Comparable units", p, comparable));
		data.add("recentTransactionPO", holder("Recent sales", p, caveats(store, Store.str(p, "id"), "S")));
		JsonArray projectsNear = new JsonArray();
		String district = Store.str(p, "districtDescription");
		for (JsonObject other : projects(store)) {
			if (other != p && hdb(other) == hdb(p) && commercial(other) == commercial(p) && district.equals(Store.str(other, "districtDescription"))) {
				projectsNear.add(projectView(store, other));
			}
		}
		data.add("comparableProjects", projectsNear);
		JsonObject reply = new JsonObject();
		reply.add("SaleTransactionData", data);
		return reply;
	}

	/**
	 * {"GeneralInfo": GeneralInfoHolder, "directToFloorPlan": false}: the project's ("id") facts as
	 * key/value rows (the facilities list as nested data) and its amenities, one group per category,
	 * nearest first.
	 */
	static JsonObject loadGeneralInformation(Request request, Store store) {
		JsonObject p = project(store, request.get("id"));
		if (p == null) {
			return Store.error("No such project.");
		}
		JsonArray basic = new JsonArray();
		String[][] rows = {{"Project Name", "name"}, {"Address", "address"}, {"Postal Code", "postalCode"},
				{"District", "districtDescription"}, {"Tenure", "tenure"}, {"Completion", "completed"}, {"Developer", "developer"}};
		for (String[] row : rows) {
			if (Store.str(p, row[1]) != null) {
				JsonObject kv = new JsonObject();
				kv.addProperty("key", row[0]);
				kv.addProperty("value", Store.str(p, row[1]));
				basic.add(kv);
			}
		}
		if (store.find("floorPlans", "projectId", Store.str(p, "id")) != null) {
			JsonObject kv = new JsonObject();
			kv.addProperty("key", "Site Map");
			kv.addProperty("value", Integer.parseInt(Store.str(p, "id")));
			basic.add(kv);
		}
		if (p.has("facilities")) {
			JsonObject kv = new JsonObject();
			kv.addProperty("key", "Facilities");
			// rows of the extra-info screen: {key, value}, no label
			JsonArray facilities = new JsonArray();
			for (com.google.gson.JsonElement f : p.getAsJsonArray("facilities")) {
				JsonObject row = new JsonObject();
				row.addProperty("key", "");
				row.add("value", f);
				facilities.add(row);
			}
			kv.add("value", facilities);
			basic.add(kv);
		}
		JsonArray amenities = new JsonArray();
		if (p.has("amenities")) {
			for (com.google.gson.JsonElement g : p.getAsJsonArray("amenities")) {
				List<JsonObject> items = new ArrayList<JsonObject>();
				for (com.google.gson.JsonElement e : g.getAsJsonObject().getAsJsonArray("items")) {
					JsonObject a = new JsonObject();
					a.addProperty("name", Store.str(e.getAsJsonObject(), "name"));
					a.addProperty("distance", Store.str(e.getAsJsonObject(), "distance").replace("km", "").trim());
					a.addProperty("cdAmenitiesDescription", Store.str(g.getAsJsonObject(), "category"));
					a.addProperty("virtualInd", "0");
					items.add(a);
				}
				Store.sortBy(items, "distance", true, false);
				amenities.add(Store.toArray(items));
			}
		}
		JsonObject info = new JsonObject();
		info.add("basicInfo", basic);
		info.add("amenities", amenities);
		JsonObject reply = new JsonObject();
		reply.add("GeneralInfo", info);
		reply.addProperty("directToFloorPlan", false);
		return reply;
	}

	/** The project's active listings of the type ("S" sale, "R" rent). */
	static List<JsonObject> activeListings(Store store, JsonObject p, String type) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject l : store.all("listings")) {
			if ("Active".equals(Store.str(l, "group")) && type.equals(Store.str(l, "type")) && Store.str(p, "name").equals(Store.str(l, "projectName"))) {
				list.add(l);
			}
		}
		return list;
	}

	/**
	 * {"exportOptions": {"A", "S", "SL", "R", "RL"}}: the reports the project's ("id") data allows:
	 * sale / rental transactions where it has such caveats ("YES"), "+ listings" where it also has
	 * active listings of that kind, the full report ("A") where it has any caveat.
	 */
	static JsonObject loadExportOptions(Request request, Store store) {
		JsonObject p = project(store, request.get("id"));
		if (p == null) {
			return Store.error("No such project.");
		}
		JsonObject options = new JsonObject();
		boolean any = false;
		for (String type : new String[] {"S", "R"}) {
			boolean caveats = !caveats(store, Store.str(p, "id"), type).isEmpty();
			any |= caveats;
			options.addProperty(type, caveats ? "YES" : "NO");
			options.addProperty(type + "L", caveats && !activeListings(store, p, type).isEmpty() ? "YES" : "NO");
		}
		options.addProperty("A", any ? "A" : "NO");
		JsonObject reply = new JsonObject();
		reply.add("exportOptions", options);
		return reply;
	}

	/**
	 * {"message"}: records the report of "exportType" (A, S, SL, R, RL) of the project ("id") for
	 * the client ("clientName") in "transactionExports" and tells what it holds and where it went.
	 */
	static JsonObject exportTransactions(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		JsonObject p = project(store, request.get("id"));
		String type = request.get("exportType", "");
		if (user == null) {
			return Store.error("Please log in.");
		}
		if (p == null || !Arrays.asList("A", "S", "SL", "R", "RL").contains(type)) {
			return Store.error("This report is not available.");
		}
		int sales = type.equals("A") || type.startsWith("S") ? caveats(store, Store.str(p, "id"), "S").size() : 0;
		int rentals = type.equals("A") || type.startsWith("R") ? caveats(store, Store.str(p, "id"), "R").size() : 0;
		int listings = (type.equals("A") || type.equals("SL") ? activeListings(store, p, "S").size() : 0)
				+ (type.equals("A") || type.equals("RL") ? activeListings(store, p, "R").size() : 0);
		JsonObject export = new JsonObject();
		export.addProperty("ownerUserId", Store.str(user, "userId"));
		export.addProperty("projectId", Store.str(p, "id"));
		export.addProperty("exportType", type);
		export.addProperty("clientName", request.get("clientName", ""));
		store.add("transactionExports", export, "id");
		String client = request.get("clientName", "").trim();
		JsonObject reply = new JsonObject();
		reply.addProperty("message", "The report of " + Store.str(p, "name") + (client.isEmpty() ? "" : " for " + client) + " (" + sales
				+ " sale and " + rentals + " rental transactions, " + listings + " listings) has been sent to " + Store.str(user, "email") + ".");
		return reply;
	}

	/**
	 * {"RentalTransactionData": RentalInfoHolder}: the project's rental caveats, newest first
	 * (rentalTransactionPO, rentalOfficialTransactionPO) and the quartiles of their monthly rent
	 * per sqft (rentalYield).
	 */
	static JsonObject loadRentalInformation(Request request, Store store) {
		JsonObject p = project(store, request.get("id"));
		if (p == null) {
			return Store.error("No such project.");
		}
		List<JsonObject> rentals = caveats(store, Store.str(p, "id"), "R");
		List<Double> psfs = new ArrayList<Double>();
		for (JsonObject c : rentals) {
			psfs.add(psf(p, c));
		}
		java.util.Collections.sort(psfs);
		JsonObject yield = new JsonObject();
		yield.addProperty("projectName", Store.str(p, "name"));
		yield.addProperty("psfQuarter", quantile(psfs, 0.25));
		yield.addProperty("psfMedian", quantile(psfs, 0.5));
		yield.addProperty("psf75", quantile(psfs, 0.75));
		JsonObject data = new JsonObject();
		data.add("rentalYield", yield);
		data.add("rentalTransactionPO", holder("Rental transactions", p, rentals));
		data.add("rentalOfficialTransactionPO", holder("Rental transactions", p, rentals));
		JsonObject reply = new JsonObject();
		reply.add("RentalTransactionData", data);
		return reply;
	}

	/**
	 * {"SaleListings": {"basicInfo": {"Listings", "Median Price"}, "listings": [HomeListingPO]}}: the
	 * active sale listings of the project ("id"), their count and median asking price.
	 */
	static JsonObject loadSaleListings(Request request, Store store) {
		JsonObject p = project(store, request.get("id"));
		if (p == null) {
			return Store.error("No such project.");
		}
		List<JsonObject> sale = new ArrayList<JsonObject>();
		List<Double> prices = new ArrayList<Double>();
		for (JsonObject listing : store.all("listings")) {
			if ("Active".equals(Store.str(listing, "group")) && "S".equalsIgnoreCase(Store.str(listing, "type")) && Store.str(p, "name").equals(Store.str(listing, "projectName"))) {
				sale.add(listing);
				prices.add(Store.num(listing, "askingPrice"));
			}
		}
		java.util.Collections.sort(prices);
		JsonObject basicInfo = new JsonObject();
		basicInfo.addProperty("Listings", String.valueOf(sale.size()));
		basicInfo.addProperty("Median Price", quantile(prices, 0.5));
		JsonObject data = new JsonObject();
		data.add("basicInfo", basicInfo);
		data.add("listings", ListingActions.listingPage(store, request, sale, 0, sale.size()).get("listingPOs"));
		JsonObject reply = new JsonObject();
		reply.add("SaleListings", data);
		return reply;
	}

	static String quantile(List<Double> sorted, double q) {
		if (sorted.isEmpty()) {
			return "-";
		}
		return String.format(Locale.ENGLISH, "$%.2f", sorted.get((int) Math.min(sorted.size() - 1, Math.floor(q * sorted.size()))));
	}

	// ---- HDB MOP and property trackers

	/**
	 * {"result": "[MopPo]"} (JSON text): HDB blocks by the date their five-year minimum occupation
	 * period ends, soonest first.
	 */
	static JsonObject loadAllHdbMop(Request request, Store store) {
		List<JsonObject> blocks = store.all("hdbMop");
		Store.sortBy(blocks, "leaseCommencementDate", false, false);
		JsonObject reply = new JsonObject();
		reply.addProperty("result", Store.toArray(blocks).toString());
		return reply;
	}

	/** {"result": "[PropertyTrackerPO]"} (JSON text): the user's property trackers. */
	static JsonObject loadMyPropertyTrackers(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		List<JsonObject> trackers = store.where("propertyTrackers", "ownerUserId", Store.str(user, "userId"));
		JsonArray list = new JsonArray();
		for (JsonObject t : trackers) {
			JsonObject v = t.deepCopy();
			v.remove("ownerUserId");
			list.add(v);
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("result", list.toString());
		return reply;
	}

	// ---- floor plans

	/** A project as a floor-plan search entry (FloorPlanPO). */
	static JsonObject floorPlanEntry(Store store, JsonObject p) {
		JsonObject e = new JsonObject();
		e.addProperty("crunchResearchStreetId", Store.str(p, "id"));
		e.addProperty("projectName", Store.str(p, "name"));
		e.addProperty("streetName", Store.str(p, "address"));
		e.addProperty("postalCode", Store.str(p, "postalCode"));
		e.addProperty("district", Store.str(p, "districtDescription"));
		e.addProperty("builtYear", Store.str(p, "completed"));
		e.addProperty("cdResearchSubtype", String.valueOf(subtype(p)));
		return e;
	}

	/**
	 * {"entries": [FloorPlanPO]}: the projects whose name, address or postal code contain "query",
	 * "numResults" from "firstResultIndex"; a logged-in user's search is kept (newest first) for
	 * loadRecentSearches.
	 */
	static JsonObject searchFloorPlans(Request request, Store store) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject p : projects(store)) {
			if (Store.matches(p, request.get("query"), "name", "address", "postalCode")) {
				found.add(p);
			}
		}
		JsonObject user = store.currentUser(request);
		if (user != null && !found.isEmpty()) {
			JsonObject search = new JsonObject();
			search.addProperty("ownerUserId", Store.str(user, "userId"));
			search.addProperty("query", request.get("query"));
			store.add("floorPlanSearches", search, "id");
		}
		int start = request.getInt("firstResultIndex", 0);
		JsonArray entries = new JsonArray();
		for (int i = start; i < Math.min(found.size(), start + request.getInt("numResults", 50)); i++) {
			entries.add(floorPlanEntry(store, found.get(i)));
		}
		JsonObject reply = new JsonObject();
		reply.add("entries", entries);
		return reply;
	}

	/** {"result": [FloorPlanPO]}: the projects the user's floor-plan searches found, latest search first. */
	static JsonObject loadRecentFloorPlanSearches(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		List<JsonObject> searches = store.where("floorPlanSearches", "ownerUserId", user == null ? null : Store.str(user, "userId"));
		Store.sortBy(searches, "id", true, true);
		List<JsonObject> seen = new ArrayList<JsonObject>();
		for (JsonObject search : searches) {
			for (JsonObject p : projects(store)) {
				if (!seen.contains(p) && Store.matches(p, Store.str(search, "query"), "name", "address", "postalCode")) {
					seen.add(p);
				}
			}
		}
		JsonArray result = new JsonArray();
		for (JsonObject p : seen) {
			result.add(floorPlanEntry(store, p));
		}
		JsonObject reply = new JsonObject();
		reply.add("result", result);
		return reply;
	}

	// ---- days on market

	/** Whole days from the listing's posting date to today. */
	static long daysOnMarket(JsonObject listing) {
		java.util.Date posted = ListingActions.date(listing, "datePosted");
		if (posted == null) {
			return 0;
		}
		return Math.max(0, java.time.temporal.ChronoUnit.DAYS.between(posted.toInstant().atZone(java.time.ZoneId.systemDefault()).toLocalDate(), java.time.LocalDate.now()));
	}

	/** hdb, landed or privateNonLanded, by the listing's research subtype. */
	static String domCategory(JsonObject listing) {
		int t = (int) Store.num(listing, "subtype");
		return t < 5 || t == 16 || t == 17 ? "hdb" : t == 5 || t >= 7 && t <= 10 ? "landed" : "privateNonLanded";
	}

	/**
	 * {"averageDom": {hdb, privateNonLanded, landed}, "qualityListings": {listingPOs, total},
	 * "nonQualityListings": {...}}: the user's active listings with their days on market ("dom"),
	 * longest first, split at listing quality 80 (when "isQualityListings" / "isNonQualityListings"),
	 * up to "maxResults" each; the averages are the whole market's active listings' days on market.
	 */
	static JsonObject findActiveListingsWithDom(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		Map<String, long[]> sums = new LinkedHashMap<String, long[]>();
		for (String c : new String[] {"hdb", "privateNonLanded", "landed"}) {
			sums.put(c, new long[2]);
		}
		List<JsonObject> quality = new ArrayList<JsonObject>();
		List<JsonObject> others = new ArrayList<JsonObject>();
		for (JsonObject l : store.all("listings")) {
			if (!"Active".equals(Store.str(l, "group"))) {
				continue;
			}
			long[] sum = sums.get(domCategory(l));
			sum[0] += daysOnMarket(l);
			sum[1]++;
			if (Store.str(user, "userId").equals(Store.str(l, "ownerUserId"))) {
				JsonObject v = ListingActions.view(l);
				v.addProperty("dom", String.valueOf(daysOnMarket(l)));
				v.addProperty("cdResearchSubtype", Store.str(l, "subtype", ""));
				v.addProperty("model", Store.str(l, "model", ""));
				v.addProperty("size2", Store.str(l, "size", "") + " sqft");
				v.addProperty("xlistingInd", String.valueOf("Yes".equals(Store.str(l, "xListing"))));
				v.addProperty("dateDomAuditInitiated", Store.str(l, "dateDomAuditInitiated", ""));
				(Store.num(l, "quality") >= 80 ? quality : others).add(v);
			}
		}
		JsonObject average = new JsonObject();
		for (Map.Entry<String, long[]> e : sums.entrySet()) {
			average.addProperty(e.getKey(), String.valueOf(e.getValue()[1] == 0 ? 0 : Math.round((double) e.getValue()[0] / e.getValue()[1])));
		}
		JsonObject reply = new JsonObject();
		reply.add("averageDom", average);
		reply.add("qualityListings", domGroup("true".equals(request.get("isQualityListings")) ? quality : new ArrayList<JsonObject>(), request));
		reply.add("nonQualityListings", domGroup("true".equals(request.get("isNonQualityListings")) ? others : new ArrayList<JsonObject>(), request));
		return reply;
	}

	static JsonObject domGroup(List<JsonObject> listings, Request request) {
		Store.sortBy(listings, "dom", true, true);
		JsonObject group = new JsonObject();
		group.add("listingPOs", Store.toArray(Store.page(listings, 1, request.getInt("maxResults", 50))));
		group.addProperty("total", listings.size());
		return group;
	}

	// ---- valuations

	/** The user's items of the collection, newest first by the date field. */
	static List<JsonObject> own(Store store, Request request, String collection, String dateField) {
		JsonObject user = store.currentUser(request);
		List<JsonObject> list = store.where(collection, "ownerUserId", user == null ? null : Store.str(user, "userId"));
		Store.sortBy(list, dateField, false, true);
		return list;
	}

	static JsonObject pageOf(List<JsonObject> list, Request request) {
		JsonArray results = new JsonArray();
		for (JsonObject o : Store.page(list, request.getInt("page", 1), request.getInt("perPage", 10))) {
			JsonObject v = o.deepCopy();
			v.remove("ownerUserId");
			results.add(v);
		}
		JsonObject block = new JsonObject();
		block.addProperty("total", String.valueOf(list.size()));
		block.addProperty("results", results.toString());
		return block;
	}

	/**
	 * {"sale": {total, results}, "rental": {total, results}}: the user's X-Value requests whose
	 * address or project contains "search", newest first by the date requested (the newer id
	 * first on one day), each with its valuation report request, both kinds counted, a page
	 * ("page", "perPage") of each.
	 */
	static JsonObject getXValues(Request request, Store store) {
		if (store.currentUser(request) == null) {
			return Store.error("Please log in.");
		}
		List<JsonObject> sale = new ArrayList<JsonObject>();
		List<JsonObject> rent = new ArrayList<JsonObject>();
		List<JsonObject> own = own(store, request, "xValueRequests", "id");
		own.sort(java.util.Comparator.comparing(ResearchActions::requested).reversed());
		for (JsonObject r : own) {
			ValuationActions.withValuation(store, r);
			if (Store.matches(r, request.get("search"), "fullAddress", "projectName", "postalCode")) {
				("R".equals(Store.str(r, "saleOrRental")) ? rent : sale).add(r);
			}
		}
		JsonObject reply = new JsonObject();
		reply.add("sale", pageOf(sale, request));
		reply.add("rental", pageOf(rent, request));
		return reply;
	}

	/**
	 * The user's valuation report requests of "type": B awaiting payment ("awaitingPayment"), P
	 * paid and awaiting valuation ("awaitingValuation"), C completed ("completedValuations").
	 */
	static JsonObject loadSrxValuationRequests(Request request, Store store) {
		if (store.currentUser(request) == null) {
			return Store.error("Please log in.");
		}
		String type = request.get("type", "B");
		List<JsonObject> list = new ArrayList<JsonObject>();
		List<JsonObject> own = own(store, request, "srxValuationRequests", "id");
		// dateCreate is held as listings hold their dates (dd-MMM-yyyy, as the request list reads it)
		own.sort(java.util.Comparator.comparing((JsonObject r) -> ListingActions.date(r, "dateCreate"),
				java.util.Comparator.nullsFirst(java.util.Comparator.naturalOrder())).reversed());
		for (JsonObject r : own) {
			boolean completed = "C".equals(Store.str(r, "status"));
			boolean paid = Store.bool(r, "paymentStatus");
			if ("B".equals(type) && !paid || "P".equals(type) && paid && !completed || "C".equals(type) && completed) {
				list.add(r);
			}
		}
		JsonObject reply = new JsonObject();
		reply.add("B".equals(type) ? "awaitingPayment" : "P".equals(type) ? "awaitingValuation" : "completedValuations", pageOf(list, request));
		return reply;
	}

	/** The X-Value request's dateRequestedReadable (dd MMM yyyy, as the list shows it); the epoch when it has none. */
	static java.util.Date requested(JsonObject r) {
		try {
			return new java.text.SimpleDateFormat("dd MMM yyyy", java.util.Locale.ENGLISH).parse(Store.str(r, "dateRequestedReadable", ""));
		} catch (java.text.ParseException e) {
			return new java.util.Date(0);
		}
	}

	/**
	 * {"timings": ["yyyy-MM-dd HH:mm"]}: the inspection slots (10:00 and 14:00 on each of the next
	 * five weekdays) no valuation request has booked ("inspectionDate").
	 */
	static JsonObject getAvailableValuationBookingTimes(Request request, Store store) {
		List<String> booked = new ArrayList<String>();
		for (JsonObject r : store.all("srxValuationRequests")) {
			booked.add(Store.str(r, "inspectionDate", ""));
		}
		JsonArray timings = new JsonArray();
		java.time.LocalDate day = java.time.LocalDate.now();
		for (int days = 0; days < 5;) {
			day = day.plusDays(1);
			if (day.getDayOfWeek().getValue() >= 6) {
				continue;
			}
			days++;
			for (String time : new String[] {"10:00", "14:00"}) {
				if (!booked.contains(day + " " + time)) {
					timings.add(day + " " + time);
				}
			}
		}
		JsonObject reply = new JsonObject();
		reply.add("timings", timings);
		return reply;
	}

	/**
	 * {"result": "ok", "url": payment page}: opens an unpaid Easy2Pay payment ("payments") for the
	 * user's valuation request ("requestId") awaiting payment, at its price, for the chosen
	 * inspection slot; the page's address carries the payment's "refCode".
	 */
	static JsonObject getEasy2PayUrlForSrxValuation(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return sveError("Please log in.");
		}
		JsonObject valuation = null;
		for (JsonObject r : own(store, request, "srxValuationRequests", "id")) {
			if (Store.str(r, "id").equals(request.get("requestId")) && !Store.bool(r, "paymentStatus")) {
				valuation = r;
			}
		}
		if (valuation == null) {
			return sveError("This valuation request is not awaiting payment.");
		}
		JsonObject payment = new JsonObject();
		payment.addProperty("userId", Store.str(user, "userId"));
		payment.addProperty("kind", "srxValuation");
		payment.addProperty("requestId", Store.str(valuation, "id"));
		payment.addProperty("amount", Store.num(valuation, "price"));
		payment.addProperty("referralCode", request.get("referralCode", ""));
		payment.addProperty("inspectionDate", request.get("inspectionDate", ""));
		payment.addProperty("paid", "NO");
		store.add("payments", payment, "id");
		payment.addProperty("easypayRef", "EP" + Store.str(payment, "id"));
		JsonObject reply = new JsonObject();
		reply.addProperty("result", "ok");
		reply.addProperty("url", store.baseUrl() + "/easypay/pay?refCode=" + Store.str(payment, "easypayRef"));
		return reply;
	}

	/** The valuation service's error reply: {"result": "error", "error": message}. */
	static JsonObject sveError(String message) {
		JsonObject reply = Store.error(message);
		reply.addProperty("result", "error");
		return reply;
	}

	/**
	 * {"result": "ok", "data": [ValuationRequestPo]}: the user's indicative valuations, newest
	 * (highest id) first, "limit" from "startIdx".
	 */
	static JsonObject getRequests(Request request, Store store) {
		if (store.currentUser(request) == null) {
			return sveError("Please log in.");
		}
		List<JsonObject> list = own(store, request, "indicativeValuations", "id");
		int start = request.getInt("startIdx", 0);
		JsonArray data = new JsonArray();
		for (int i = start; i < Math.min(list.size(), start + request.getInt("limit", 5)); i++) {
			JsonObject v = list.get(i).deepCopy();
			v.remove("ownerUserId");
			data.add(v);
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("result", "ok");
		reply.add("data", data);
		return reply;
	}

	// ---- a project's transactions, floor plans, site map and photos

	/** {"transactionPO": {transactionInfo, transactionList}}: the project's ("id") sale caveats, newest first. */
	static JsonObject loadProjectTransactions(Request request, Store store) {
		JsonObject p = project(store, request.get("id"));
		if (p == null) {
			return Store.error("No such project.");
		}
		JsonObject reply = new JsonObject();
		reply.add("transactionPO", holder("Sale transactions", p, caveats(store, Store.str(p, "id"), "S")));
		return reply;
	}

	/** The project named by "crunchResearchStreetId", else the one at "postalCode". */
	static JsonObject projectOf(Store store, Request request) {
		JsonObject p = project(store, request.get("crunchResearchStreetId", ""));
		return p != null ? p : ValuationActions.projectAt(store, request.get("postalCode"));
	}

	/** {siteMaps, elevationCharts, floorPlanPhotos}: the project's floor-plan set ("floorPlans"), empty when it has none. */
	static JsonObject getFloorplanByProjectOrPostalCode(Request request, Store store) {
		JsonObject p = projectOf(store, request);
		JsonObject plans = p == null ? null : store.find("floorPlans", "projectId", Store.str(p, "id"));
		JsonObject result = new JsonObject();
		if (plans != null) {
			for (String f : new String[] {"siteMaps", "elevationCharts", "floorPlanPhotos"}) {
				// the seed's paths, given as addresses on this server
				result.add(f, com.google.gson.JsonParser.parseString(plans.get(f).toString().replace("\"/photos/", "\"" + store.baseUrl() + "/photos/")));
			}
		}
		return result;
	}

	/** GET ?action=loadSiteMap&siteMapId=<project id>: a page showing the project's site maps. */
	static PortalServer.File siteMapPage(Request request, Store store) {
		JsonObject plans = store.find("floorPlans", "projectId", request.get("siteMapId"));
		JsonObject p = project(store, request.get("siteMapId", ""));
		if (plans == null || p == null) {
			return null;
		}
		StringBuilder html = new StringBuilder("<html><body><h3>Site map of " + Store.str(p, "name") + "</h3>");
		for (com.google.gson.JsonElement map : plans.getAsJsonArray("siteMaps")) {
			html.append("<img src=\"").append(store.baseUrl()).append(map.getAsString()).append("\" width=\"100%\"/>");
		}
		return new PortalServer.File(html.append("</body></html>").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8), "text/html; charset=utf-8");
	}

	/** {"result": [PhotoPO]}: the photos ("projectPhotos") of the project "projectId", of the block "blk" when one is named. */
	static JsonObject loadProjectPhotos(Request request, Store store) {
		JsonArray result = new JsonArray();
		for (JsonObject photo : store.where("projectPhotos", "projectId", request.get("projectId"))) {
			if (request.get("blk") == null || request.get("blk").equals(Store.str(photo, "blk"))) {
				JsonObject v = Store.pick(photo, "id", "type", "caption", "url", "thumbnailUrl");
				v.addProperty("url", store.baseUrl() + Store.str(photo, "url"));
				v.addProperty("thumbnailUrl", store.baseUrl() + Store.str(photo, "thumbnailUrl"));
				result.add(v);
			}
			if ("Yes".equals(request.get("oneImageOnly")) && result.size() > 0) {
				break;
			}
		}
		JsonObject reply = new JsonObject();
		reply.add("result", result);
		return reply;
	}

	/** {"latlng": {latitude, longitude}}: where the project at the "postalCode" stands. */
	static JsonObject findLatLng(Request request, Store store) {
		JsonObject p = ValuationActions.projectAt(store, request.get("postalCode"));
		if (p == null || Store.str(p, "latitude") == null) {
			return Store.error("No such postal code.");
		}
		JsonObject reply = new JsonObject();
		reply.add("latlng", Store.pick(p, "latitude", "longitude"));
		return reply;
	}
}
