package stubserver;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Services an agent books for their own listings: V360 virtual-tour shoots and show-flat tours
 * (postCobrokeListing3.cobroke, /static/v360/virtualTour.srx), print classified ads
 * (postCobrokeListing2.cobroke), the listing's own photos in the old photo manager and project
 * floor plans, and the agent CV's testimonial photos. A V360 shoot or tour uses one of the
 * agent's V360 credits (complimentary first), which are never bought here; classified bookings
 * wait for verification and stay unpaid.
 */
class ListingServicesActions {
	static final String C2 = ListingActions.C2;
	static final String C3 = ListingActions.C3;
	static final String V360 = "/static/v360/virtualTour.srx";
	static final String CV_PHOTO = "/srx/agent/uploadTestimonyClientPhotoForMobile/redefinedSearch.srx";
	static final String CV_PHOTO_FILE = "/srx/agent/testimonyClientPhoto/";
	/** The slot text the booking page shows and sends back. */
	static final String SLOT_FORMAT = "EEE, dd MMM yy, HH:mm";

	static void register(PortalServer server) {
		server.on(C3, "getVirtualTourBookingSlots", ListingServicesActions::getVirtualTourBookingSlots);
		server.on(C3, "submitVirtualTourBooking", ListingServicesActions::submitVirtualTourBooking);
		server.on(C3, "removeVirtualTour", ListingServicesActions::removeVirtualTour);
		server.on(V360, "getVirtualTourNewProjects", ListingServicesActions::getVirtualTourNewProjects);
		server.on(V360, "tagVirtualTourNewProjectToListing", ListingServicesActions::tagVirtualTourNewProjectToListing);
		server.on(C2, "getPcCode", ListingServicesActions::getPcCode);
		server.on(C2, "getPcSalesTags", ListingServicesActions::getPcSalesTags);
		server.on(C2, "submitPcRequest", ListingServicesActions::submitPcRequest);
		server.on(C2, "getPastPcRequestsByUserId", ListingServicesActions::getPastPcRequestsByUserId);
		server.on(C2, "loadSRXPhotos", ListingServicesActions::loadSRXPhotos);
		server.on(C2, "deleteSRXPhoto", ListingServicesActions::deleteSRXPhoto);
		server.on(C2, "saveProjectFloorPlanPhoto", ListingServicesActions::saveProjectFloorPlanPhoto);
		server.on(CV_PHOTO, null, ListingServicesActions::uploadTestimonyClientPhoto);
		server.onFiles(CV_PHOTO_FILE, (request, store) -> {
			JsonObject photo = store.find("cvTestimonyPhotos", "id", request.path().substring(CV_PHOTO_FILE.length()));
			return photo == null ? null : new PortalServer.File(Base64.getDecoder().decode(Store.str(photo, "image")), "image/jpeg");
		});
	}

	static JsonObject success(String key, String message) {
		JsonObject reply = new JsonObject();
		reply.addProperty(key, message);
		return reply;
	}

	static JsonObject ownListing(Store store, Request request, String field) {
		JsonObject user = store.currentUser(request);
		return user == null ? null : MyListingsActions.ownListing(store, user, request.get(field));
	}

	// ---- V360 virtual tours

	/**
	 * The shoot slots open from tomorrow for the seed's number of days at its times of day, less
	 * those already booked by any agent.
	 */
	static List<String> openSlots(Store store) {
		JsonObject schedule = store.settings().getAsJsonObject("v360Schedule");
		List<String> booked = new ArrayList<String>();
		for (JsonObject l : store.all("listings")) {
			if (l.has("virtualTourRequest")) {
				booked.add(Store.str(l.getAsJsonObject("virtualTourRequest"), "assignmentDateString"));
			}
		}
		List<String> slots = new ArrayList<String>();
		Calendar day = Calendar.getInstance();
		for (int d = 1; d <= (int) Store.num(schedule, "days"); d++) {
			day.add(Calendar.DATE, 1);
			if (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
				continue; // no shoots on Sundays
			}
			for (JsonElement time : schedule.getAsJsonArray("times")) {
				String[] hm = time.getAsString().split(":");
				day.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
				day.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
				String slot = Store.format(day.getTime(), SLOT_FORMAT);
				if (!booked.contains(slot)) {
					slots.add(slot);
				}
			}
		}
		return slots;
	}

	/** {slots: ["EEE, dd MMM yy, HH:mm"]}: the open shoot slots for the agent's own listing. */
	static JsonObject getVirtualTourBookingSlots(Request request, Store store) {
		if (ownListing(store, request, "listingId") == null) {
			return Store.error("This listing is no longer available.");
		}
		JsonArray slots = new JsonArray();
		for (String slot : openSlots(store)) {
			slots.add(slot);
		}
		return MyListingsActions.ok("slots", slots);
	}

	/** Takes one V360 credit, complimentary first; false when the agent has none. */
	static boolean useCredit(JsonObject user) {
		for (String field : new String[] {"v360ComplimentaryCredits", "v360PaidCredits"}) {
			int credits = (int) Store.num(user, field);
			if (credits > 0) {
				user.addProperty(field, credits - 1);
				return true;
			}
		}
		return false;
	}

	/**
	 * Books a V360 shoot of the own listing at an open slot, for one credit: {Success}. The
	 * listing then holds the booking (getListingVirtualTourDetails' "request").
	 */
	static JsonObject submitVirtualTourBooking(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		JsonObject listing = ownListing(store, request, "listingId");
		if (listing == null) {
			return Store.error("This listing is no longer available.");
		}
		if (listing.has("virtualTourRequest")) {
			return Store.error("A V360 shoot is already booked for this listing.");
		}
		String slot = request.get("appointmentTime");
		if (!openSlots(store).contains(slot)) {
			return Store.error("This time slot is not available. Please pick another.");
		}
		String mobile = request.get("mobileNumber", "").trim();
		if (!mobile.matches("[689]\\d{7}")) {
			return Store.error("Please enter a valid contact number.");
		}
		if (!useCredit(user)) {
			return Store.error("You have no V360 credits left. Please buy a V360 package.");
		}
		JsonObject booking = new JsonObject();
		booking.addProperty("id", String.valueOf(store.nextId("v360Bookings", "id")));
		booking.addProperty("listingId", Store.str(listing, "id"));
		booking.addProperty("address", Store.str(listing, "address"));
		booking.addProperty("floor", request.get("unitFloor", ""));
		booking.addProperty("unit", request.get("unitNumber", ""));
		booking.addProperty("contactMobileNumber", mobile);
		booking.addProperty("remarks", request.get("remarks", ""));
		booking.addProperty("assignmentDateString", slot);
		booking.addProperty("bookedOnDateString", Store.format(new Date(), SLOT_FORMAT));
		store.add("v360Bookings", booking.deepCopy(), null);
		listing.add("virtualTourRequest", booking);
		return success("Success", "Your V360 shoot is booked for " + slot + ".");
	}

	/** Takes the own listing's virtual tour off it (defunct): {Success}. */
	static JsonObject removeVirtualTour(Request request, Store store) {
		JsonObject listing = ownListing(store, request, "listingId");
		if (listing == null || !listing.has("virtualTour") || !listing.get("virtualTour").isJsonObject()) {
			return Store.error("This listing has no virtual tour.");
		}
		listing.remove("virtualTour");
		listing.remove("virtualTourRequest");
		return success("Success", "The virtual tour has been removed from your listing.");
	}

	/** {virtualTourNewProjects: {results: [{id, projectName, roomType, url}]}}: the show-flat tours of the listing's project. */
	static JsonObject getVirtualTourNewProjects(Request request, Store store) {
		JsonObject listing = ownListing(store, request, "listingId");
		if (listing == null) {
			return Store.error("This listing is no longer available.");
		}
		JsonArray results = new JsonArray();
		for (JsonObject tour : store.where("v360NewProjectTours", "projectName", Store.str(listing, "projectName"))) {
			results.add(Store.pick(tour, "id", "projectName", "roomType", "url"));
		}
		return MyListingsActions.ok("virtualTourNewProjects", MyListingsActions.ok("results", results));
	}

	/** Puts a show-flat tour of the listing's own project on it, for one credit: {Success}. */
	static JsonObject tagVirtualTourNewProjectToListing(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		JsonObject listing = ownListing(store, request, "listingId");
		if (listing == null) {
			return Store.error("This listing is no longer available.");
		}
		JsonObject tour = store.find("v360NewProjectTours", "id", request.get("virtualTourNewProjectId"));
		if (tour == null || !Store.str(tour, "projectName").equals(Store.str(listing, "projectName"))) {
			return Store.error("Please pick a show flat of this listing's project.");
		}
		if (!useCredit(user)) {
			return Store.error("You have no V360 credits left. Please buy a V360 package.");
		}
		JsonObject virtualTour = new JsonObject();
		virtualTour.addProperty("id", Store.str(tour, "id"));
		virtualTour.addProperty("url", Store.str(tour, "url"));
		virtualTour.addProperty("thumbnailUrl", store.baseUrl() + MediaActions.NO_PHOTO);
		virtualTour.addProperty("caption", Store.str(tour, "roomType"));
		virtualTour.addProperty("defunctInd", "false");
		listing.add("virtualTour", virtualTour);
		return success("Success", "The show flat tour is now on your listing.");
	}

	// ---- print classifieds

	/**
	 * {code: {code, listingPropertyId}, template}: the listing's classified code (made once, then
	 * kept) and a starting ad text from its details.
	 */
	static JsonObject getPcCode(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		JsonObject listing = ownListing(store, request, "listingPropertyId");
		if (listing == null) {
			return Store.error("This listing is no longer available.");
		}
		if (!listing.has("pcCode")) {
			int next = 1;
			for (JsonObject l : store.all("listings")) {
				next += l.has("pcCode") ? 1 : 0;
			}
			listing.addProperty("pcCode", "PC" + Store.format(new Date(), "yyMM") + String.format("%02d", next + store.all("pcRequests").size()));
		}
		JsonObject code = new JsonObject();
		code.addProperty("code", Store.str(listing, "pcCode"));
		code.addProperty("listingPropertyId", Store.str(listing, "id"));
		JsonObject reply = MyListingsActions.ok("code", code);
		String rooms = Store.str(listing, "bedrooms", Store.str(listing, "rooms", ""));
		reply.addProperty("template", (Store.str(listing, "projectName", Store.str(listing, "address")) + (rooms.isEmpty() ? "" : " " + rooms + "-bdrm")
				+ ", $" + Store.str(listing, "askingPrice", Store.str(listing, "price", "")) + ". Call " + Store.str(user, "mobile")).trim());
		return reply;
	}

	/** {tags: [{id, url}], tagSources: [{name, desc}], extraSaleTag: [{id, type, url, userSubmitted}]}; "source" narrows the tags. */
	static JsonObject getPcSalesTags(Request request, Store store) {
		String source = request.get("source");
		JsonArray tags = new JsonArray();
		for (JsonObject tag : store.all("pcSalesTags")) {
			if (source == null || source.equals(Store.str(tag, "source"))) {
				JsonObject view = Store.pick(tag, "id", "url");
				view.addProperty("url", store.baseUrl() + Store.str(tag, "url"));
				tags.add(view);
			}
		}
		JsonObject reply = MyListingsActions.ok("tags", tags);
		reply.add("tagSources", Store.toArray(store.all("pcSalesTagSources")));
		reply.add("extraSaleTag", Store.toArray(store.all("pcExtraSaleTags")));
		return reply;
	}

	/**
	 * Books the classified ad ("request" a PcRequestPO, "publications" [{publication,
	 * selectedDates ["yyyy-MM-dd"]}]) of the agent's own listing under its code: one booking per
	 * publication, pending verification and unpaid. {result}.
	 */
	static JsonObject submitPcRequest(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null || request.get("request") == null) {
			return Store.error("Please log in.");
		}
		JsonObject pc = JsonParser.parseString(request.get("request")).getAsJsonObject();
		JsonObject listing = MyListingsActions.ownListing(store, user, Store.str(pc, "marketingCircleListingPropertyId"));
		if (listing == null) {
			return Store.error("This listing is no longer available.");
		}
		if (!Store.str(pc, "pcCode", "").equals(Store.str(listing, "pcCode"))) {
			return Store.error("The classified code does not belong to this listing.");
		}
		if (Store.str(pc, "text", "").trim().isEmpty()) {
			return Store.error("Please enter the ad text.");
		}
		JsonArray publications = JsonParser.parseString(request.get("publications", "[]")).getAsJsonArray();
		String tomorrow = Store.format(new Date(System.currentTimeMillis() + 86400000L), "yyyy-MM-dd");
		List<JsonObject> bookings = new ArrayList<JsonObject>();
		for (JsonElement e : publications) {
			JsonArray dates = new JsonArray();
			for (JsonElement date : e.getAsJsonObject().getAsJsonArray("selectedDates")) {
				if (date.getAsString().compareTo(tomorrow) < 0) {
					return Store.error("Publication dates must be from tomorrow on.");
				}
				String[] ymd = date.getAsString().split("-");
				dates.add(ymd[2] + "-" + ymd[1] + "-" + ymd[0]);
			}
			JsonObject booking = pc.deepCopy();
			booking.addProperty("ownerUserId", Store.str(user, "userId"));
			booking.addProperty("status", "S");
			booking.addProperty("paid", "NO");
			booking.addProperty("publication", Store.str(e.getAsJsonObject(), "publication"));
			booking.add("selectedDates", dates);
			booking.addProperty("detailedPropertyType", Store.str(pc, "propertyType"));
			booking.addProperty("detailedClassification", Store.str(pc, "classification"));
			booking.addProperty("photo", request.get("photo") == null ? "" : "uploaded");
			bookings.add(booking);
		}
		if (bookings.isEmpty()) {
			return Store.error("Please select a publication date.");
		}
		for (JsonObject booking : bookings) {
			store.add("pcRequests", booking, "id");
		}
		return success("result", "success");
	}

	/**
	 * {requests: {A: [...]}, extraSaleTag}: the agent's past classifieds to rebook, newest id first,
	 * of transacted listings with transacted=Y, else of the others; "start"/"itemsPerPage" page them.
	 */
	static JsonObject getPastPcRequestsByUserId(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		boolean transacted = "Y".equals(request.get("transacted"));
		List<JsonObject> past = new ArrayList<JsonObject>();
		for (JsonObject pc : store.where("pcRequests", "ownerUserId", Store.str(user, "userId"))) {
			JsonObject listing = ListingActions.findListing(store, Store.str(pc, "marketingCircleListingPropertyId"));
			if ("P".equals(Store.str(pc, "status")) && listing != null && transacted == "Transaction".equals(Store.str(listing, "group"))) {
				JsonObject view = pc.deepCopy();
				view.remove("ownerUserId");
				view.remove("status");
				view.remove("paid");
				past.add(view);
			}
		}
		Store.sortBy(past, "id", true, true);
		int start = Math.max(0, request.getInt("start", 0));
		int size = request.getInt("itemsPerPage", 10);
		JsonObject requests = MyListingsActions.ok("A", Store.toArray(past.subList(Math.min(start, past.size()), Math.min(start + size, past.size()))));
		JsonObject reply = MyListingsActions.ok("requests", requests);
		reply.add("extraSaleTag", Store.toArray(store.all("pcExtraSaleTags")));
		return reply;
	}

	// ---- listing photos (old photo manager) and project floor plans

	/** {photoPOs}: the own listing's photos, by position. */
	static JsonObject loadSRXPhotos(Request request, Store store) {
		JsonObject listing = ownListing(store, request, "listingId");
		if (listing == null) {
			return Store.error("This listing is not available for editing.");
		}
		JsonArray photos = new JsonArray();
		for (JsonObject p : PhotosActions.photosOf(store, listing)) {
			photos.add(PhotosActions.view(p));
		}
		return MyListingsActions.ok("photoPOs", photos);
	}

	/** Deletes an uploaded photo ("photoId", its id or type and id) of the own listing; the rest close up. {result}. */
	static JsonObject deleteSRXPhoto(Request request, Store store) {
		JsonObject listing = ownListing(store, request, "listingId");
		if (listing == null) {
			return Store.error("This listing is not available for editing.");
		}
		String id = request.get("photoId", "");
		JsonObject photo = null;
		for (JsonObject p : PhotosActions.photosOf(store, listing)) {
			if (!Store.bool(p, "projectPhoto") && (id.equals(Store.str(p, "id")) || id.equals(Store.str(p, "type") + Store.str(p, "id")))) {
				photo = p;
			}
		}
		if (photo == null) {
			return success("Error", "No such photo.");
		}
		store.remove("listingPhotos", photo);
		int position = 1;
		for (JsonObject p : PhotosActions.photosOf(store, listing)) {
			if (Store.str(p, "type", "").equals(Store.str(photo, "type"))) {
				p.addProperty("position", position++);
			}
		}
		if (Store.bool(photo, "coverPhoto")) {
			listing.addProperty("listingPhoto", "");
		}
		return success("result", "success");
	}

	/**
	 * {photoPOs: PhotoPO}: makes the project's floor plan (by its HDB or unit floor-plan id) the
	 * own listing's floor plan, in place of the one chosen before.
	 */
	static JsonObject saveProjectFloorPlanPhoto(Request request, Store store) {
		JsonObject listing = ownListing(store, request, "listingId");
		if (listing == null) {
			return Store.error("This listing is not available for editing.");
		}
		JsonObject plan = store.find("projectFloorPlans", "crunchResearchHdbFloorPlansId", request.get("crunchResearchHdbFloorPlansId"));
		if (plan == null) {
			plan = store.find("projectFloorPlans", "crunchResearchProjectPhotosUnitFloorplanId", request.get("crunchResearchProjectPhotosUnitFloorplanId"));
		}
		if (plan == null || !Store.str(plan, "projectName").equals(Store.str(listing, "projectName"))) {
			return Store.error("This floor plan is not of the listing's project.");
		}
		for (JsonObject p : PhotosActions.photosOf(store, listing)) {
			if ("PF".equals(Store.str(p, "type"))) {
				store.remove("listingPhotos", p);
			}
		}
		JsonObject photo = new JsonObject();
		photo.addProperty("id", String.valueOf(store.nextId("listingPhotos", "id")));
		photo.addProperty("listingId", Store.str(listing, "id"));
		photo.addProperty("type", "PF");
		photo.addProperty("caption", Store.str(plan, "caption"));
		photo.addProperty("position", 1);
		photo.addProperty("projectPhoto", true);
		for (String size : new String[] {"url", "urlBig", "thumbnailUrl"}) {
			photo.addProperty(size, store.baseUrl() + Store.str(plan, "url"));
		}
		store.add("listingPhotos", photo, null);
		return MyListingsActions.ok("photoPOs", PhotosActions.view(photo));
	}

	// ---- agent CV

	/** Keeps a testimonial client's photo ("clientPhoto", Base64) for the agent's CV: {id}, which the CV's testimonial then names. */
	static JsonObject uploadTestimonyClientPhoto(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		byte[] image;
		try {
			image = Base64.getMimeDecoder().decode(request.get("clientPhoto", ""));
		} catch (IllegalArgumentException e) {
			image = new byte[0];
		}
		if (image.length == 0) {
			return Store.error("The photo could not be read.");
		}
		JsonObject photo = new JsonObject();
		photo.addProperty("userId", Store.str(user, "userId"));
		photo.addProperty("fileName", request.get("fileName", ""));
		photo.addProperty("image", Base64.getEncoder().encodeToString(image));
		store.add("cvTestimonyPhotos", photo, "id");
		JsonObject reply = new JsonObject();
		reply.addProperty("id", Integer.parseInt(Store.str(photo, "id")));
		return reply;
	}

	/** On a CV save: a testimonial's uploaded photo ("tempPhotoId", the user's own) becomes its "photoUrl"; "photoDeleted" drops it. */
	static void placeTestimonyPhotos(JsonArray testimonials, JsonObject user, Store store) {
		for (JsonElement element : testimonials) {
			JsonObject testimonial = element.getAsJsonObject();
			JsonObject photo = store.find("cvTestimonyPhotos", "id", Store.str(testimonial, "tempPhotoId", "0"));
			if (photo != null && Store.str(user, "userId").equals(Store.str(photo, "userId"))) {
				testimonial.addProperty("photoUrl", store.baseUrl() + CV_PHOTO_FILE + Store.str(photo, "id"));
			} else if ("true".equals(Store.str(testimonial, "photoDeleted", ""))) {
				testimonial.remove("photoUrl");
			}
			testimonial.addProperty("tempPhotoId", 0);
			testimonial.addProperty("photoDeleted", false);
		}
	}
}
