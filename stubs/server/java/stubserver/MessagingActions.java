/*
 * Serves a mock backend for client folders, shortlists, viewings, offers, inspections,
 * comparisons, notes, a chat bot and free SMS by registering handlers on a PortalServer that read
 * and change JSON collections in a shared Store. Shortlisted homes live as items in each client
 * folder's "shortlist" array, and ensureIds lazily numbers items that lack an id, starting at
 * 91001 or one past the highest id already present. Most handlers resolve a home through
 * shortlistItem, which accepts folders the user owns or is the client of, while the agent-only
 * actions also check folder ownership. Offers, appointments, notes, inspections and photos are
 * kept in their own collections and linked back by shortlist id. Apart from the bot, every handler
 * first needs a user from the request (the notes calls also accept "encryptedUserId") and replies
 * either with Store.error or with a JSON object whose ids are turned into numbers.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/**
 * Client folders and the client's shortlist (on /mobile/cobroke/postCobrokeListing2.cobroke),
 * the consumer services around a shortlisted home (viewings, offers, inspection, comparisons,
 * custom homes on /mobile/cobroke/consumerServicing.cobroke) and the notes agent and client
 * write on a shortlisted home (/mobile/iphone/consumer.mobile3, /mobile/android/consumer.mobile3).
 * A folder's shortlist items are {id, listingId, notesLastUpdated, ...}; an item without an id
 * gets the next one when first read.
 */
class MessagingActions {
	static final String C2 = LoginActions.C2;
	static final String CS = "/mobile/cobroke/consumerServicing.cobroke";
	static final String CA = "/mobile/iphone/consumer.mobile3";
	static final String CA2 = "/mobile/android/consumer.mobile3";
	static final String BOT = "/mobile/cobroke/bot.cobroke";
	/** How the app shows offer dates and parses appointment dates. */
	static final String OFFER_DATE = "dd-MMM-yyyy HH:mm";
	static final String APPOINTMENT_DATE = "dd-MMM-yyyy hh:mm a";

	static void register(PortalServer server) {
		server.on(C2, "validateClientCode", MessagingActions::validateClientCode);
		server.on(C2, "addClientWithUserCode", MessagingActions::addClientWithUserCode);
		server.on(C2, "removeTagWithUserCode", MessagingActions::removeTagWithUserCode);
		server.on(C2, "shortlistItemsToFolder", MessagingActions::shortlistItemsToFolder);
		server.on(C2, "loadShortlistByFolder", MessagingActions::loadShortlistByFolder);
		server.on(C2, "removeShortlistsFromFolder", MessagingActions::removeShortlistsFromFolder);
		server.on(C2, "inviteClientViaUserCode", MessagingActions::inviteClientViaUserCode);
		server.on(CS, "loadClientAppointmentsAndAvailability", MessagingActions::loadClientAppointmentsAndAvailability);
		server.on(CS, "loadOffers", MessagingActions::loadOffers);
		server.on(CS, "acceptBuyerLastOffer", MessagingActions::acceptBuyerLastOffer);
		server.on(CS, "scheduleAppointment", MessagingActions::scheduleAppointment);
		server.on(CS, "cancelAppointment", MessagingActions::cancelAppointment);
		server.on(BOT, null, MessagingActions::bot);
		server.on(CS, "loadHomeInspection", MessagingActions::loadHomeInspection);
		server.on(CS, "addUpdateCustomListing", MessagingActions::addUpdateCustomListing);
		server.on(CS, "addUpdateShortlistComparison", MessagingActions::addUpdateShortlistComparison);
		server.on(CS, "loadShortlistComparisons", MessagingActions::loadShortlistComparisons);
		server.on(CS, "addUpdateHomeInspection", MessagingActions::addUpdateHomeInspection);
		server.on(SearchActions.SMS, "getSmsTemplates", MessagingActions::getSmsTemplates);
		server.on(SearchActions.SMS, "sendSMS", MessagingActions::sendSMS);
		server.on(SearchActions.SMS, "findCobrokeAgents", MessagingActions::findCobrokeAgents);
		server.on(CA, "addNotesByShortlistId", MessagingActions::addNotes);
		server.on(CA, "getNotesByShortlistIdBeforeTime", (r, s) -> notes(r, s, true));
		server.on(CA, "getNotesByShortlistIdAfterTime", (r, s) -> notes(r, s, false));
		server.on(CA2, "getNotesByShortlistIdBeforeTime", (r, s) -> notes(r, s, true));
		server.on(CA2, "getNotesByShortlistIdAfterTime", (r, s) -> notes(r, s, false));
		server.on(CS, "makeOfferForSeller", MessagingActions::makeOfferForSeller);
		server.on(CS, "addHomeInspectionPhoto", MessagingActions::addHomeInspectionPhoto);
		server.on(CS, "removeHomeInspectionPhotos", MessagingActions::removeHomeInspectionPhotos);
		server.onFiles(INSPECTION_PHOTO, (request, store) -> {
			JsonObject photo = store.find("inspectionPhotos", "id", request.path().substring(INSPECTION_PHOTO.length()));
			return photo == null ? null : new PortalServer.File(java.util.Base64.getDecoder().decode(Store.str(photo, "image")), "image/jpeg");
		});
		server.on(CS, "saveShortlistComparisonPdf", MessagingActions::saveShortlistComparisonPdf);
		server.on(ListingActions.C3, "exportClientFolders", MessagingActions::exportClientFolders);
		server.on(C2, "getNotesInfo", MessagingActions::getNotesInfo);
		server.on(CA2, "getProject", MyListingsActions::getProject);
		TrackerActions.register(server);
	}

	static final String INSPECTION_PHOTO = "/mobile/inspection/photo/";

	static JsonObject success(String key, String message) {
		JsonObject reply = new JsonObject();
		reply.addProperty(key, message);
		return reply;
	}

	// ---- folders

	/** Gives every shortlist item of every folder an id (the shortlist id the app sends back). */
	static void ensureIds(Store store) {
		long next = 91001;
		for (JsonObject folder : store.all("clientFolders")) {
			for (JsonObject item : NetworkActions.itemsOf(folder)) {
				if (item.has("id")) {
					next = Math.max(next, Long.parseLong(Store.str(item, "id")) + 1);
				}
			}
		}
		for (JsonObject folder : store.all("clientFolders")) {
			for (JsonObject item : NetworkActions.itemsOf(folder)) {
				if (!item.has("id")) {
					item.addProperty("id", String.valueOf(next++));
				}
			}
		}
	}

	static JsonObject ownFolder(Store store, JsonObject user, String folderId) {
		JsonObject folder = store.find("clientFolders", "id", folderId);
		if (folder == null || !Store.str(user, "userId").equals(Store.str(folder, "ownerUserId"))) {
			return null;
		}
		return folder;
	}

	/** The shortlist item with this id in one of the user's folders (the user may be the folder's client). */
	static JsonObject[] shortlistItem(Store store, JsonObject user, String shortlistId) {
		ensureIds(store);
		String userId = Store.str(user, "userId");
		for (JsonObject folder : store.all("clientFolders")) {
			if (!userId.equals(Store.str(folder, "ownerUserId")) && !userId.equals(Store.str(folder, "userId"))) {
				continue;
			}
			for (JsonObject item : NetworkActions.itemsOf(folder)) {
				if (Store.str(item, "id").equals(shortlistId)) {
					return new JsonObject[] {folder, item};
				}
			}
		}
		return null;
	}

	static JsonObject clientByCode(Store store, String code) {
		if (code == null) {
			return null;
		}
		for (JsonObject u : store.all("users")) {
			if (!Store.bool(u, "isAgentUser") && code.trim().equalsIgnoreCase(Store.str(u, "clientCode"))) {
				return u;
			}
		}
		return null;
	}

	static JsonObject validateClientCode(Request request, Store store) {
		if (store.currentUser(request) == null) {
			return Store.error("Please log in.");
		}
		JsonObject client = clientByCode(store, request.get("userCode"));
		if (client == null) {
			return Store.error("Please check your client code!");
		}
		return success("successMessage", "Client code of " + Store.str(client, "name") + " is valid.");
	}

	/** A folder for the client whose code is "userCode", shared with that client. */
	static JsonObject addClientWithUserCode(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonObject client = clientByCode(store, request.get("userCode"));
		if (client == null) {
			return Store.error("Please check your client code!");
		}
		for (JsonObject f : store.where("clientFolders", "ownerUserId", Store.str(user, "userId"))) {
			if (Store.str(client, "userId").equals(Store.str(f, "userId"))) {
				return Store.error(Store.str(client, "name") + " is already in your clients.");
			}
		}
		JsonObject folder = new JsonObject();
		folder.addProperty("ownerUserId", Store.str(user, "userId"));
		folder.addProperty("clientName", Store.str(client, "name"));
		folder.addProperty("clientEmail", Store.str(client, "email", ""));
		folder.addProperty("clientMobile", Store.str(client, "mobile", ""));
		folder.addProperty("userId", Store.str(client, "userId"));
		folder.addProperty("userCode", Store.str(client, "clientCode"));
		folder.addProperty("sharedStatus", "ACCEPTED");
		folder.addProperty("disabledInd", false);
		folder.addProperty("dateCreated", Store.now());
		folder.add("shortlist", new JsonArray());
		store.add("clientFolders", folder, "id");
		return success("successMessage", Store.str(client, "name") + " added to your clients.");
	}

	static JsonObject removeTagWithUserCode(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonObject folder = ownFolder(store, user, request.get("agentConnectTagId"));
		if (folder == null) {
			return Store.error("No such folder.");
		}
		store.remove("clientFolders", folder);
		return success("successMessage", "Folder " + Store.str(folder, "clientName") + " removed.");
	}

	/** Adds the listings in "listingPropertyId" (comma separated or a JSON array) to the folder. */
	static JsonObject shortlistItemsToFolder(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonObject folder = ownFolder(store, user, request.get("agentConnectTagId"));
		if (folder == null) {
			return Store.error("No such folder.");
		}
		ensureIds(store);
		List<String> present = new ArrayList<String>();
		for (JsonObject item : NetworkActions.itemsOf(folder)) {
			present.add(Store.str(item, "listingId"));
		}
		int added = 0;
		for (String id : listingIds(request.get("listingPropertyId"))) {
			if (store.find("listings", "id", id) == null || present.contains(id)) {
				continue;
			}
			JsonObject item = new JsonObject();
			item.addProperty("listingId", id);
			item.addProperty("notesLastUpdated", "");
			folder.getAsJsonArray("shortlist").add(item);
			present.add(id);
			added++;
		}
		if (added == 0) {
			return Store.error("These listings are already in " + Store.str(folder, "clientName") + "'s folder.");
		}
		ensureIds(store);
		return success("successMessage", added + " listing(s) added to " + Store.str(folder, "clientName") + ".");
	}

	/**
	 * Listing ids sent as a JSON array of ids or of {"id", "exclusive"} objects (portal listings
	 * carry an "A" before the id), or comma separated.
	 */
	static List<String> listingIds(String sent) {
		List<String> ids = new ArrayList<String>();
		try {
			com.google.gson.JsonElement parsed = com.google.gson.JsonParser.parseString(sent);
			if (parsed.isJsonArray()) {
				for (com.google.gson.JsonElement e : parsed.getAsJsonArray()) {
					String id = e.isJsonObject() ? Store.str(e.getAsJsonObject(), "id", "") : e.getAsString();
					ids.add(id.startsWith("A") ? id.substring(1) : id);
				}
				return ids;
			}
		} catch (RuntimeException e) {
			// comma separated
		}
		return SsmActions.idList(sent);
	}

	/** The item as ShopcartItemPO reads it, with the listing as refListing. */
	static JsonObject itemView(Store store, JsonObject folder, JsonObject item) {
		JsonObject listing = store.find("listings", "id", Store.str(item, "listingId"));
		JsonObject view = new JsonObject();
		view.addProperty("id", Long.parseLong(Store.str(item, "id")));
		view.addProperty("refId", Long.parseLong(Store.str(item, "listingId")));
		view.addProperty("encryptedRefId", listing == null ? "" : Store.str(listing, "encryptedId", ""));
		view.addProperty("refType", 1);
		view.add("refListing", listing == null ? JsonNull.INSTANCE : refListing(listing));
		view.addProperty("agentConnectTagId", Long.parseLong(Store.str(folder, "id")));
		view.addProperty("notesLastUpdated", Store.str(item, "notesLastUpdated", ""));
		JsonObject appointment = store.find("appointments", "shortlistId", Store.str(item, "id"));
		JsonObject shown = appointment == null ? new JsonObject() : appointment.deepCopy();
		shown.addProperty("shortlistId", Long.parseLong(Store.str(item, "id")));
		if (appointment == null) {
			shown.addProperty("appointmentStatus", 1);
		}
		view.add("appointment", shown);
		boolean hasNotes = !store.where("shortlistNotes", "shortlistId", Store.str(item, "id")).isEmpty();
		boolean hasOffers = !store.where("shortlistOffers", "shortlistId", Store.str(item, "id")).isEmpty();
		view.addProperty("messagingState", hasNotes ? 1 : 0);
		view.addProperty("sharingState", "ACCEPTED".equals(Store.str(folder, "sharedStatus")) ? 1 : 0);
		view.addProperty("appointmentState", appointment == null ? 0 : 1);
		view.addProperty("inspectionState", store.find("inspections", "shortlistId", Store.str(item, "id")) == null ? 0 : 1);
		view.addProperty("offerState", hasOffers ? 1 : 0);
		return view;
	}

	/** The listing as a shortlist row reads it (ProjectPO and HomeListingPO keys, none missing). */
	static JsonObject refListing(JsonObject listing) {
		JsonObject view = ListingActions.view(listing);
		view.addProperty("size2", Store.str(listing, "size", ""));
		view.addProperty("liveInd", String.valueOf("Active".equals(Store.str(listing, "group"))));
		for (String key : new String[] {"exclusive", "almsListing", "almsUniqueListing", "source", "quality", "listingPhoto", "built", "askingPrice"}) {
			if (!view.has(key)) {
				view.addProperty(key, "");
			}
		}
		return view;
	}

	/** {"listings": [ShopcartItemPO]} of the folder "agentConnectTagId", paged by startIndex and numOfResults. */
	static JsonObject loadShortlistByFolder(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonObject folder = ownFolder(store, user, request.get("agentConnectTagId"));
		if (folder == null) {
			return Store.error("No such folder.");
		}
		ensureIds(store);
		List<JsonObject> items = NetworkActions.itemsOf(folder);
		int start = request.getInt("startIndex", 0);
		int size = request.getInt("numOfResults", 50);
		JsonArray list = new JsonArray();
		for (int i = start; i < Math.min(items.size(), start + size); i++) {
			list.add(itemView(store, folder, items.get(i)));
		}
		JsonObject reply = new JsonObject();
		reply.add("listings", list);
		return reply;
	}

	/** Removes the shortlist items "shortlistIds" (JSON array or comma separated) from the user's folders. */
	static JsonObject removeShortlistsFromFolder(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		int removed = 0;
		for (String id : SsmActions.idList(request.first("shortlistIds", "shortlistId", "ids"))) {
			JsonObject[] found = shortlistItem(store, user, id);
			if (found != null && Store.str(user, "userId").equals(Store.str(found[0], "ownerUserId"))) {
				found[0].getAsJsonArray("shortlist").remove(found[1]);
				removed++;
			}
		}
		if (removed == 0) {
			return Store.error("No listing was removed.");
		}
		return success("successMessage", removed + " listing(s) removed.");
	}

	/** Sends the folder's invitation code to the client's e-mail or mobile; the folder is then PENDING. */
	static JsonObject inviteClientViaUserCode(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonObject folder = ownFolder(store, user, request.first("agentConnectTagId", "tagId"));
		if (folder == null) {
			return Store.error("No such folder.");
		}
		String email = request.get("email", Store.str(folder, "clientEmail", ""));
		String mobile = request.get("mobile", Store.str(folder, "clientMobile", ""));
		if (email.isEmpty() && mobile.isEmpty()) {
			return Store.error("Please enter the client's e-mail or mobile number.");
		}
		folder.addProperty("clientEmail", email);
		folder.addProperty("clientMobile", mobile);
		if (!"ACCEPTED".equals(Store.str(folder, "sharedStatus"))) {
			folder.addProperty("sharedStatus", "PENDING");
		}
		return success("successMessage", "Invitation sent to " + Store.str(folder, "clientName") + ".");
	}

	// ---- consumer services

	static JsonObject loadClientAppointmentsAndAvailability(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		ensureIds(store);
		String clientUserId = request.get("clientUserId");
		JsonArray appointments = new JsonArray();
		for (JsonObject folder : store.where("clientFolders", "ownerUserId", Store.str(user, "userId"))) {
			if (clientUserId == null || !clientUserId.equals(Store.str(folder, "userId"))) {
				continue;
			}
			for (JsonObject item : NetworkActions.itemsOf(folder)) {
				appointments.add(itemView(store, folder, item));
			}
		}
		JsonObject availability = store.find("clientAvailability", "clientUserId", clientUserId);
		JsonObject reply = new JsonObject();
		reply.add("clientAvailability", availability == null ? JsonNull.INSTANCE : Store.pick(availability,
				"availableDateFrom", "availableDateTo", "availableTimeFrom", "availableTimeTo"));
		reply.add("appointments", appointments);
		return reply;
	}

	static JsonObject loadOffers(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		if (shortlistItem(store, user, request.get("shortlistId")) == null) {
			return Store.error("No such shortlisted home.");
		}
		List<JsonObject> offers = store.where("shortlistOffers", "shortlistId", request.get("shortlistId"));
		Store.sortBy(offers, "offerDate", false, false);
		JsonArray list = new JsonArray();
		for (JsonObject o : offers) {
			list.add(offerView(o));
		}
		JsonObject reply = new JsonObject();
		reply.add("offers", list);
		// the make-offer screen reads the same list under this name
		reply.add("buyerOffers", list);
		return reply;
	}

	/** The offer as ShopcartItemOfferPO reads it, dates as the app shows them. */
	static JsonObject offerView(JsonObject o) {
		JsonObject view = o.deepCopy();
		view.addProperty("id", Long.parseLong(Store.str(o, "id")));
		view.addProperty("shortlistId", Long.parseLong(Store.str(o, "shortlistId")));
		for (String date : new String[] {"offerDate", "dateCreate", "offerAcceptedDate"}) {
			if (Store.str(o, date) != null) {
				view.addProperty(date, Store.format(Store.parse(Store.str(o, date)), OFFER_DATE));
			}
		}
		return view;
	}

	/**
	 * The agent puts the seller's offer "offerPrice" to the buyer of the shortlisted home
	 * "shortlistId" (a counter to the buyer's last offer); {"result": the offer}.
	 */
	static JsonObject makeOfferForSeller(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonObject[] found = shortlistItem(store, user, request.get("shortlistId"));
		if (found == null || !Store.str(user, "userId").equals(Store.str(found[0], "ownerUserId"))) {
			return Store.error("No such shortlisted home.");
		}
		if (request.getInt("offerPrice", 0) <= 0) {
			return Store.error("Please enter the offer price.");
		}
		for (JsonObject o : store.where("shortlistOffers", "shortlistId", Store.str(found[1], "id"))) {
			if (Store.str(o, "offerAcceptedDate") != null) {
				return Store.error("An offer for this home was accepted already.");
			}
		}
		JsonObject offer = new JsonObject();
		offer.addProperty("shortlistId", Store.str(found[1], "id"));
		offer.addProperty("buyerInd", false);
		offer.addProperty("offer", request.getInt("offerPrice", 0));
		offer.addProperty("offerDate", Store.now());
		offer.addProperty("readInd", false);
		offer.addProperty("dateCreate", Store.now());
		store.add("shortlistOffers", offer, "id");
		JsonObject reply = new JsonObject();
		reply.add("result", offerView(offer));
		return reply;
	}

	/** The seller accepts the buyer's latest offer on "shortlistId" (once). */
	static JsonObject acceptBuyerLastOffer(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		if (shortlistItem(store, user, request.get("shortlistId")) == null) {
			return Store.error("No such shortlisted home.");
		}
		JsonObject last = null;
		for (JsonObject o : store.where("shortlistOffers", "shortlistId", request.get("shortlistId"))) {
			if (Store.bool(o, "buyerInd") && (last == null || Store.parse(Store.str(o, "dateCreate")).after(Store.parse(Store.str(last, "dateCreate"))))) {
				last = o;
			}
		}
		if (last == null) {
			return Store.error("The buyer has made no offer yet.");
		}
		if (Store.str(last, "offerAcceptedDate") != null) {
			return Store.error("This offer was accepted already.");
		}
		last.addProperty("offerAcceptedDate", Store.now());
		return success("result", "Offer accepted.");
	}

	// ---- custom (off-portal) homes

	/**
	 * Adds the home in "customListing" (AlmsValidatedListingPtyPO JSON) as an off-portal listing
	 * to the folder of client "clientUserId"; it needs a name or address and a price.
	 */
	static JsonObject addUpdateCustomListing(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonObject folder = null;
		for (JsonObject f : store.where("clientFolders", "ownerUserId", Store.str(user, "userId"))) {
			if (!request.get("clientUserId", "").isEmpty() && request.get("clientUserId").equals(Store.str(f, "userId"))) {
				folder = f;
			}
		}
		if (folder == null) {
			return Store.error("No such client.");
		}
		JsonObject sent;
		try {
			sent = com.google.gson.JsonParser.parseString(request.get("customListing", "")).getAsJsonObject();
		} catch (RuntimeException e) {
			return Store.error("No home was sent.");
		}
		String name = Store.str(sent, "buildingName", "").trim();
		String address = Store.str(sent, "address", "").trim();
		if (name.isEmpty() && address.isEmpty()) {
			return Store.error("Please enter the project name or location of the home.");
		}
		if (Store.num(sent, "listedPrice") <= 0) {
			return Store.error("Please enter the asking price.");
		}
		JsonObject listing = new JsonObject();
		listing.addProperty("ownerUserId", Store.str(user, "userId"));
		listing.addProperty("group", "Custom");
		listing.addProperty("type", Store.str(sent, "type", "S"));
		listing.addProperty("name", name.isEmpty() ? address : name);
		listing.addProperty("projectName", name);
		listing.addProperty("address", address);
		listing.addProperty("block", Store.str(sent, "blk", ""));
		listing.addProperty("postalCode", Store.str(sent, "postalCode", ""));
		listing.addProperty("subtype", Store.str(sent, "propertyType", "0"));
		listing.addProperty("askingPrice", String.valueOf((long) Store.num(sent, "listedPrice")));
		listing.addProperty("size", String.valueOf((long) Store.num(sent, "builtArea")));
		listing.addProperty("built", String.valueOf((long) Store.num(sent, "builtArea")));
		listing.addProperty("land", Store.num(sent, "landArea") > 0 ? String.valueOf((long) Store.num(sent, "landArea")) : "");
		listing.addProperty("remarks", Store.str(sent, "remarks", ""));
		for (String blank : new String[] {"rooms", "bathroom", "district", "propertyType", "tenure", "psf", "unitFloor", "unitNumber", "datePosted", "listingPhoto", "sellerName", "sellerContact", "agencyName"}) {
			listing.addProperty(blank, "");
		}
		listing.addProperty("sellerUserId", "");
		listing.addProperty("exclusive", "No");
		listing.addProperty("almsListing", "No");
		listing.addProperty("source", "C");
		listing.addProperty("listingType", "C");
		listing.addProperty("dateCreate", Store.now());
		store.add("listings", listing, "id");
		listing.addProperty("encryptedId", "L" + Store.str(listing, "id") + "x");
		JsonObject item = new JsonObject();
		item.addProperty("listingId", Store.str(listing, "id"));
		item.addProperty("notesLastUpdated", "");
		folder.getAsJsonArray("shortlist").add(item);
		ensureIds(store);
		return success("result", "success");
	}

	// ---- comparisons

	/** The comparison as ShopcartComparisonPO reads it, its items as the shortlist shows them. */
	static JsonObject comparisonView(Store store, JsonObject user, JsonObject comparison) {
		JsonObject view = new JsonObject();
		view.addProperty("id", Long.parseLong(Store.str(comparison, "id")));
		view.addProperty("dateCreate", Store.format(Store.parse(Store.str(comparison, "dateCreate")), "dd-MMM-yyyy HH:mm"));
		view.addProperty("dateUpd", Store.str(comparison, "dateUpd"));
		view.addProperty("pdfUrl", Store.str(comparison, "pdfUrl", ""));
		JsonArray items = new JsonArray();
		for (String id : SsmActions.idList(Store.str(comparison, "shortlistIds", ""))) {
			JsonObject[] found = shortlistItem(store, user, id);
			if (found != null) {
				items.add(itemView(store, found[0], found[1]));
			}
		}
		view.add("items", items);
		return view;
	}

	/**
	 * Adds "itemsToAdd" and drops "itemsToRemove" (shortlist ids, comma separated) in comparison
	 * "shortlistComparisonId" of the client, a new one when it has none; at most five homes.
	 */
	static JsonObject addUpdateShortlistComparison(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonObject comparison = store.find("shortlistComparisons", "id", request.get("shortlistComparisonId"));
		if (comparison != null && !Store.str(user, "userId").equals(Store.str(comparison, "ownerUserId"))) {
			comparison = null;
		}
		List<String> ids = comparison == null ? new ArrayList<String>() : SsmActions.idList(Store.str(comparison, "shortlistIds", ""));
		ids.removeAll(SsmActions.idList(request.get("itemsToRemove")));
		for (String id : SsmActions.idList(request.get("itemsToAdd"))) {
			if (shortlistItem(store, user, id) == null) {
				return Store.error("No such shortlisted home.");
			}
			if (!ids.contains(id)) {
				ids.add(id);
			}
		}
		if (ids.size() < 2) {
			return Store.error("Please select at least 2 homes to compare.");
		}
		if (ids.size() > 5) {
			return Store.error("You can only compare maximum 5 properties at a time.");
		}
		if (comparison == null) {
			comparison = new JsonObject();
			comparison.addProperty("ownerUserId", Store.str(user, "userId"));
			comparison.addProperty("clientUserId", request.get("clientUserId", ""));
			comparison.addProperty("dateCreate", Store.now());
			store.add("shortlistComparisons", comparison, "id");
		}
		comparison.addProperty("shortlistIds", String.join(",", ids));
		comparison.addProperty("dateUpd", Store.now());
		JsonObject reply = new JsonObject();
		reply.add("result", comparisonView(store, user, comparison));
		return reply;
	}

	/** {"result": [comparisons]}: those in "shortlistComparisonIds", else all of the client's, newest first. */
	static JsonObject loadShortlistComparisons(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		List<String> wanted = SsmActions.idList(request.get("shortlistComparisonIds"));
		List<JsonObject> comparisons = new ArrayList<JsonObject>();
		for (JsonObject c : store.where("shortlistComparisons", "ownerUserId", Store.str(user, "userId"))) {
			if (wanted.isEmpty() ? request.get("clientUserId", "").equals(Store.str(c, "clientUserId")) : wanted.contains(Store.str(c, "id"))) {
				comparisons.add(c);
			}
		}
		Store.sortBy(comparisons, "dateUpd", false, true);
		JsonArray list = new JsonArray();
		for (JsonObject c : comparisons) {
			list.add(comparisonView(store, user, c));
		}
		JsonObject reply = new JsonObject();
		reply.add("result", list);
		return reply;
	}

	// ---- home inspection

	/** {"result": InspectionPO} of "shortlistId": checked items, remarks per category, unit, photos. */
	static JsonObject loadHomeInspection(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonObject[] found = shortlistItem(store, user, request.get("shortlistId"));
		if (found == null) {
			return Store.error("No such shortlisted home.");
		}
		JsonObject inspection = store.find("inspections", "shortlistId", Store.str(found[1], "id"));
		JsonObject view = inspection == null ? new JsonObject() : inspection.deepCopy();
		view.remove("id");
		view.addProperty("shortlistId", Long.parseLong(Store.str(found[1], "id")));
		for (String list : new String[] {"inspectionItems", "inspectionRemarks", "photos"}) {
			if (!view.has(list)) {
				view.add(list, new JsonArray());
			}
		}
		JsonObject reply = new JsonObject();
		reply.add("result", view);
		return reply;
	}

	/** Replaces the inspection of the shortlisted home named in "inspection" (InspectionPO JSON); photos stay. */
	static JsonObject addUpdateHomeInspection(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonObject sent;
		try {
			sent = com.google.gson.JsonParser.parseString(request.get("inspection", "")).getAsJsonObject();
		} catch (RuntimeException e) {
			return Store.error("No inspection was sent.");
		}
		JsonObject[] found = shortlistItem(store, user, Store.str(sent, "shortlistId", ""));
		if (found == null) {
			return Store.error("No such shortlisted home.");
		}
		JsonObject inspection = inspectionOf(store, found[1]);
		inspection.add("inspectionItems", sent.has("inspectionItems") ? sent.get("inspectionItems") : new JsonArray());
		inspection.add("inspectionRemarks", sent.has("inspectionRemarks") ? sent.get("inspectionRemarks") : new JsonArray());
		inspection.addProperty("unitFloor", Store.str(sent, "unitFloor", ""));
		inspection.addProperty("unitNo", Store.str(sent, "unitNo", ""));
		inspection.addProperty("dateUpd", Store.now());
		return success("result", "Checklist saved.");
	}

	// ---- viewing appointments

	/**
	 * Sets the viewing of "shortlistId": "setAsUnavailable" (status 2), "setAsAvailable" (status 1),
	 * else an appointment at "appointmentDatetime" ("d-MMM-yyyy h:mm a", status 3) with "remarks".
	 */
	static JsonObject scheduleAppointment(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonObject[] found = shortlistItem(store, user, request.get("shortlistId"));
		if (found == null || !Store.str(user, "userId").equals(Store.str(found[0], "ownerUserId"))) {
			return Store.error("No such shortlisted home.");
		}
		JsonObject appointment = store.find("appointments", "shortlistId", Store.str(found[1], "id"));
		if (appointment == null) {
			appointment = new JsonObject();
			appointment.addProperty("shortlistId", Store.str(found[1], "id"));
			store.add("appointments", appointment, "id");
		}
		String result;
		if (request.isTrue("setAsUnavailable")) {
			appointment.addProperty("appointmentStatus", 2);
			appointment.remove("appointmentDatetime");
			result = "The home is marked unavailable for viewing.";
		} else if (request.isTrue("setAsAvailable")) {
			appointment.addProperty("appointmentStatus", 1);
			result = "The home is available for viewing.";
		} else {
			java.util.Date when;
			try {
				java.text.SimpleDateFormat in = new java.text.SimpleDateFormat("d-MMM-yyyy h:mm a", java.util.Locale.ENGLISH);
				in.setLenient(false);
				when = in.parse(request.get("appointmentDatetime", "").trim());
			} catch (java.text.ParseException e) {
				return Store.error("Please select the viewing date and time.");
			}
			String shown = new java.text.SimpleDateFormat(APPOINTMENT_DATE, java.util.Locale.ENGLISH).format(when);
			appointment.addProperty("appointmentStatus", 3);
			appointment.addProperty("appointmentDatetime", shown);
			appointment.addProperty("remarks", request.get("remarks", ""));
			result = "Viewing set for " + shown + ".";
		}
		appointment.addProperty("appointmentLastUpdate", Store.now());
		return success("result", result);
	}

	static JsonObject cancelAppointment(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonObject[] found = shortlistItem(store, user, request.get("shortlistId"));
		JsonObject appointment = found == null ? null : store.find("appointments", "shortlistId", Store.str(found[1], "id"));
		if (appointment == null || Store.num(appointment, "appointmentStatus") != 3) {
			return Store.error("There is no viewing to cancel.");
		}
		appointment.addProperty("appointmentStatus", 4);
		appointment.remove("appointmentDatetime");
		appointment.addProperty("appointmentLastUpdate", Store.now());
		return success("result", "Viewing cancelled.");
	}

	// ---- chat bot

	/**
	 * {"result": ChatbotPo}: the seeded intro ("defaultIntro"), else the listings whose name,
	 * address or district holds a word of "message" (each a secondary reply), else the first
	 * seeded answer whose keyword the message holds, else a plea to rephrase.
	 */
	static JsonObject bot(Request request, Store store) {
		JsonObject answer = new JsonObject();
		if (request.isTrue("defaultIntro")) {
			answer.addProperty("response", Store.str(store.settings(), "botIntro", ""));
		} else {
			String message = request.get("message", "").toLowerCase(java.util.Locale.ENGLISH);
			JsonArray found = new JsonArray();
			for (JsonObject listing : store.all("listings")) {
				if (!"Active".equals(Store.str(listing, "group"))) {
					continue;
				}
				for (String word : message.split("[^a-z0-9]+")) {
					if (word.length() >= 3 && (Store.matches(listing, word, "name", "address") || ListingActions.inDistrict(listing, word))) {
						JsonObject line = new JsonObject();
						line.addProperty("response", Store.str(listing, "name") + ", " + Store.str(listing, "address") + " - $" + Store.str(listing, "askingPrice"));
						found.add(line);
						break;
					}
				}
			}
			if (found.size() > 0) {
				answer.addProperty("response", "I found " + found.size() + " listing(s) for \"" + request.get("message").trim() + "\":");
				answer.add("secondaryPos", found);
			} else {
				for (JsonObject faq : store.all("botAnswers")) {
					if (answer.has("response")) {
						break;
					}
					for (com.google.gson.JsonElement keyword : faq.getAsJsonArray("keywords")) {
						if (message.contains(keyword.getAsString())) {
							answer.addProperty("response", Store.str(faq, "response"));
							answer.addProperty("responseUrl", Store.str(faq, "responseUrl", ""));
							break;
						}
					}
				}
			}
			if (!answer.has("response")) {
				answer.addProperty("response", "Sorry, I did not understand that. Try a project or street name.");
			}
		}
		JsonObject reply = new JsonObject();
		reply.add("result", answer);
		return reply;
	}

	// ---- notes

	/** The note as SsmMessagesPO reads it. */
	static JsonObject noteView(Store store, JsonObject note, String userId) {
		JsonObject view = new JsonObject();
		view.addProperty("messageId", Store.str(note, "id"));
		view.addProperty("message", Store.str(note, "message", ""));
		view.addProperty("dateSent", Store.str(note, "dateSent"));
		String sourceId = Store.str(note, "sourceUserId");
		JsonObject source = store.userById(sourceId);
		view.addProperty("sourceUserId", sourceId);
		view.addProperty("sourceUserName", source == null ? "" : Store.str(source, "name"));
		view.addProperty("sourceUserEncryptedId", source == null ? "" : Store.str(source, "encryptedUserId", "u" + sourceId));
		view.addProperty("isFromOtherUser", String.valueOf(!sourceId.equals(userId)));
		String photoUrl = Store.str(note, "photoUrl");
		if (photoUrl != null) {
			// seeded photos hold the path only: this server's address is known at run time
			photoUrl = photoUrl.startsWith("/") ? store.baseUrl() + photoUrl : photoUrl;
			view.addProperty("photoUrl", photoUrl);
			view.addProperty("thumbUrl", photoUrl);
		}
		return view;
	}

	/** The user a notes call speaks for: the poster's user fields, else its "encryptedUserId" (the chat's photo upload sends only that). */
	static JsonObject notesUser(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		return user != null ? user : store.find("users", "encryptedUserId", request.get("encryptedUserId"));
	}

	/**
	 * Adds the user's note ("message", or a photo part) to the shortlisted home "shortlistId"; the
	 * reply is {"data": the notes after "timestamp", oldest first}.
	 */
	static JsonObject addNotes(Request request, Store store) {
		JsonObject user = notesUser(request, store);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonObject[] found = shortlistItem(store, user, request.get("shortlistId"));
		if (found == null) {
			return Store.error("No such shortlisted home.");
		}
		String text = request.get("message");
		boolean photo = request.file("file") != null || request.file("photo") != null || request.file("image") != null || request.file("filename") != null;
		if (!photo && (text == null || text.trim().isEmpty())) {
			return Store.error("Please type a note.");
		}
		JsonObject note = new JsonObject();
		note.addProperty("shortlistId", Store.str(found[1], "id"));
		note.addProperty("sourceUserId", Store.str(user, "userId"));
		note.addProperty("message", text == null ? "" : text);
		note.addProperty("dateSent", Store.now());
		store.add("shortlistNotes", note, "id");
		if (photo) {
			byte[] image = request.file("file") != null ? request.file("file") : request.file("photo") != null ? request.file("photo") : request.file("image") != null ? request.file("image") : request.file("filename");
			note.addProperty("image", java.util.Base64.getEncoder().encodeToString(image));
			note.addProperty("photoUrl", store.baseUrl() + "/mobile/notes/photo/" + Store.str(note, "id"));
		}
		found[1].addProperty("notesLastUpdated", Store.str(note, "dateSent"));
		return notes(request, store, false);
	}

	/**
	 * {"data": notes of "shortlistId"}: before "timestamp" (all without one) newest first, at most
	 * "limit"; or after it, oldest first.
	 */
	static JsonObject notes(Request request, Store store, boolean before) {
		JsonObject user = notesUser(request, store);
		if (user == null) {
			return Store.error("Please log in.");
		}
		if (shortlistItem(store, user, request.get("shortlistId")) == null) {
			return Store.error("No such shortlisted home.");
		}
		java.util.Date time = SsmActions.parseAppDate(request.get("timestamp"));
		List<JsonObject> notes = store.where("shortlistNotes", "shortlistId", request.get("shortlistId"));
		Store.sortBy(notes, "dateSent", false, before);
		JsonArray list = new JsonArray();
		int limit = request.getInt("limit", 50);
		for (JsonObject n : notes) {
			java.util.Date sent = Store.parse(Store.str(n, "dateSent"));
			if (time == null || (before ? sent.before(time) : !sent.before(time))) {
				if (list.size() < limit) {
					list.add(noteView(store, n, Store.str(user, "userId")));
				}
			}
		}
		JsonObject reply = new JsonObject();
		reply.add("data", list);
		return reply;
	}

	// ---- free SMS to the agents of listings

	/** The other agents selling the listings in "listingPos" ([{listingId, sellerUserId, isMclp}]). */
	static List<JsonObject> smsRecipients(Store store, JsonObject user, String listingPos) {
		List<JsonObject> agents = new ArrayList<JsonObject>();
		com.google.gson.JsonArray selected;
		try {
			selected = com.google.gson.JsonParser.parseString(listingPos == null ? "[]" : listingPos).getAsJsonArray();
		} catch (RuntimeException e) {
			return agents;
		}
		for (com.google.gson.JsonElement e : selected) {
			JsonObject pick = e.isJsonObject() ? e.getAsJsonObject() : com.google.gson.JsonParser.parseString(e.getAsString()).getAsJsonObject();
			JsonObject listing = store.find("listings", "id", Store.str(pick, "listingId"));
			String sellerId = listing == null ? Store.str(pick, "sellerUserId", "") : Store.str(listing, "sellerUserId", "");
			JsonObject agent = store.userById(sellerId);
			if (agent != null && Store.bool(agent, "isAgentUser") && !sellerId.equals(Store.str(user, "userId")) && !agents.contains(agent)) {
				agents.add(agent);
			}
		}
		return agents;
	}

	/** The free SMS the user sent today, against the daily limit (settings "freeSmsDailyLimit"). */
	static JsonObject smsLimitError(Store store, JsonObject user, int more) {
		String today = Store.now().substring(0, 10);
		int sent = 0;
		for (JsonObject sms : store.where("sentSms", "sourceUserId", Store.str(user, "userId"))) {
			if (Store.str(sms, "dateSent").startsWith(today)) {
				sent++;
			}
		}
		int limit = (int) Store.num(store.settings(), "freeSmsDailyLimit");
		if (sent + more <= limit) {
			return null;
		}
		JsonObject error = Store.error("You have used " + sent + " of your " + limit + " free SMS today.");
		error.addProperty("errorTitle", "Free SMS limit");
		error.addProperty("limitHit", 1);
		return error;
	}

	/** {"templates": [{seq, templateId, title, message}]} in seq order, when the selection has an agent to reach. */
	static JsonObject getSmsTemplates(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		if (smsRecipients(store, user, request.get("listingPos")).isEmpty()) {
			return Store.error("The selected listings have no other agent to send an SMS to.");
		}
		JsonObject limit = smsLimitError(store, user, 1);
		if (limit != null) {
			return limit;
		}
		List<JsonObject> templates = store.all("smsTemplates");
		Store.sortBy(templates, "seq", true, false);
		JsonObject reply = new JsonObject();
		reply.add("templates", Store.toArray(templates));
		return reply;
	}

	/** Sends template "smsTemplateId" (at "smsDateTimeValue" for a dated one) to each listing's agent. */
	static JsonObject sendSMS(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonObject template = store.find("smsTemplates", "templateId", request.get("smsTemplateId"));
		if (template == null) {
			return Store.error("Please choose an SMS template.");
		}
		List<JsonObject> agents = smsRecipients(store, user, request.get("listingPos"));
		if (agents.isEmpty()) {
			return Store.error("The selected listings have no other agent to send an SMS to.");
		}
		JsonObject limit = smsLimitError(store, user, agents.size());
		if (limit != null) {
			return limit;
		}
		String message = Store.str(template, "message").replace("[datetime]", request.get("smsDateTimeValue", ""));
		StringBuilder names = new StringBuilder();
		for (JsonObject agent : agents) {
			JsonObject sms = new JsonObject();
			sms.addProperty("sourceUserId", Store.str(user, "userId"));
			sms.addProperty("targetUserId", Store.str(agent, "userId"));
			sms.addProperty("mobile", Store.str(agent, "mobile", ""));
			sms.addProperty("message", message);
			sms.addProperty("dateSent", Store.now());
			store.add("sentSms", sms, "id");
			names.append(names.length() == 0 ? "" : ", ").append(Store.str(agent, "name"));
		}
		return success("result", "Free SMS sent to " + agents.size() + " agent(s): " + names + ".");
	}

	/**
	 * {"data": {contacts, numContacts}}: the agents the user exchanged free cobroke SMS with (either
	 * way), latest first, paged by startIndex/limit.
	 */
	static JsonObject findCobrokeAgents(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		String userId = Store.str(user, "userId");
		List<JsonObject> sms = new ArrayList<JsonObject>(store.all("sentSms"));
		Store.sortBy(sms, "dateSent", false, true);
		List<JsonObject> agents = new ArrayList<JsonObject>();
		for (JsonObject one : sms) {
			String source = Store.str(one, "sourceUserId");
			String other = userId.equals(source) ? Store.str(one, "targetUserId") : userId.equals(Store.str(one, "targetUserId")) ? source : null;
			JsonObject agent = other == null ? null : store.userById(other);
			if (agent != null && Store.bool(agent, "isAgentUser") && !agents.contains(agent)) {
				agents.add(agent);
			}
		}
		return NetworkActions.contacts(store, agents, user, request.getInt("startIndex", 0), request.getInt("limit", 50));
	}

	// ---- inspection photos, comparison and folder reports, note info

	/** The inspection of the shortlisted home, made when it has none. */
	static JsonObject inspectionOf(Store store, JsonObject item) {
		JsonObject inspection = store.find("inspections", "shortlistId", Store.str(item, "id"));
		if (inspection == null) {
			inspection = new JsonObject();
			inspection.addProperty("shortlistId", Store.str(item, "id"));
			store.add("inspections", inspection, "id");
		}
		if (!inspection.has("photos")) {
			inspection.add("photos", new JsonArray());
		}
		return inspection;
	}

	/** Adds "photo" (a base64 data URI) to the inspection photos of "shortlistId". */
	static JsonObject addHomeInspectionPhoto(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonObject[] found = shortlistItem(store, user, request.get("shortlistId"));
		if (found == null) {
			return Store.error("No such shortlisted home.");
		}
		String sent = request.get("photo", "");
		byte[] image;
		try {
			image = java.util.Base64.getDecoder().decode(sent.substring(sent.indexOf(',') + 1).replaceAll("\\s", ""));
		} catch (IllegalArgumentException e) {
			image = new byte[0];
		}
		if (image.length == 0) {
			return Store.error("Please choose a photo.");
		}
		JsonObject stored = new JsonObject();
		stored.addProperty("shortlistId", Store.str(found[1], "id"));
		stored.addProperty("image", java.util.Base64.getEncoder().encodeToString(image));
		store.add("inspectionPhotos", stored, "id");
		JsonObject photo = new JsonObject();
		String url = store.baseUrl() + INSPECTION_PHOTO + Store.str(stored, "id");
		photo.addProperty("id", Store.str(stored, "id"));
		photo.addProperty("url", url);
		photo.addProperty("thumbnailUrl", url);
		inspectionOf(store, found[1]).getAsJsonArray("photos").add(photo);
		return success("result", "Photo added.");
	}

	/** Removes the inspection photos "photoIds" (comma separated) of "shortlistId". */
	static JsonObject removeHomeInspectionPhotos(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonObject[] found = shortlistItem(store, user, request.get("shortlistId"));
		if (found == null) {
			return Store.error("No such shortlisted home.");
		}
		List<String> ids = SsmActions.idList(request.get("photoIds"));
		JsonArray kept = new JsonArray();
		JsonObject inspection = inspectionOf(store, found[1]);
		for (com.google.gson.JsonElement e : inspection.getAsJsonArray("photos")) {
			if (ids.contains(Store.str(e.getAsJsonObject(), "id"))) {
				store.remove("inspectionPhotos", store.find("inspectionPhotos", "id", Store.str(e.getAsJsonObject(), "id")));
			} else {
				kept.add(e);
			}
		}
		if (kept.size() == inspection.getAsJsonArray("photos").size()) {
			return Store.error("Select photo to remove.");
		}
		inspection.add("photos", kept);
		return success("result", "Photos removed.");
	}

	/** Files a PDF report of the listings and answers its address. */
	static String report(Store store, List<JsonObject> listings, String ownerUserId) {
		JsonObject report = new JsonObject();
		report.addProperty("ownerUserId", ownerUserId);
		report.addProperty("pdf", java.util.Base64.getEncoder().encodeToString(MediaActions.listingReport(listings, false)));
		store.add("listingReports", report, "id");
		return store.baseUrl() + "/reports/Listing_Report_" + Store.str(report, "id") + ".pdf";
	}

	/** {"result": the address of a PDF of comparison "shortlistComparisonId"'s homes}. */
	static JsonObject saveShortlistComparisonPdf(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonObject comparison = store.find("shortlistComparisons", "id", request.get("shortlistComparisonId"));
		if (comparison == null || !Store.str(user, "userId").equals(Store.str(comparison, "ownerUserId"))) {
			return Store.error("No such comparison.");
		}
		List<JsonObject> listings = new ArrayList<JsonObject>();
		for (String id : SsmActions.idList(Store.str(comparison, "shortlistIds", ""))) {
			JsonObject[] found = shortlistItem(store, user, id);
			JsonObject listing = found == null ? null : store.find("listings", "id", Store.str(found[1], "listingId"));
			if (listing != null) {
				listings.add(listing);
			}
		}
		comparison.addProperty("pdfUrl", report(store, listings, Store.str(user, "userId")));
		return success("result", Store.str(comparison, "pdfUrl"));
	}

	/** A PDF of the folder "agentConnectTagIds"'s listings, e-mailed to the user (kept in "sentEmails"). */
	static JsonObject exportClientFolders(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonObject folder = ownFolder(store, user, request.get("agentConnectTagIds"));
		if (folder == null) {
			return Store.error("No such folder.");
		}
		List<JsonObject> listings = new ArrayList<JsonObject>();
		for (JsonObject item : NetworkActions.itemsOf(folder)) {
			JsonObject listing = store.find("listings", "id", Store.str(item, "listingId"));
			if (listing != null) {
				listings.add(listing);
			}
		}
		if (listings.isEmpty()) {
			return Store.error("This folder has no listings to export.");
		}
		JsonObject email = new JsonObject();
		email.addProperty("to", Store.str(user, "email"));
		email.addProperty("subject", "Listings of " + Store.str(folder, "clientName"));
		email.addProperty("attachment", report(store, listings, Store.str(user, "userId")));
		email.addProperty("dateSent", Store.now());
		store.add("sentEmails", email, "id");
		return success("result", listings.size() + " listing(s) of " + Store.str(folder, "clientName") + " sent to " + Store.str(user, "email") + ".");
	}

	/** Who started the shortlisted home's notes and when, and the client it is shared with. */
	static JsonObject getNotesInfo(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonObject[] found = shortlistItem(store, user, request.get("shortlistId"));
		if (found == null) {
			return Store.error("No such shortlisted home.");
		}
		JsonObject owner = store.userById(Store.str(found[0], "ownerUserId"));
		JsonObject reply = new JsonObject();
		reply.addProperty("owner", Store.str(owner, "name", ""));
		reply.addProperty("dateCreated", Store.str(found[0], "dateCreated", ""));
		reply.addProperty("dateModified", Store.str(found[1], "notesLastUpdated", ""));
		JsonArray friends = new JsonArray();
		if (!Store.str(found[0], "clientName", "").isEmpty()) {
			JsonObject friend = new JsonObject();
			friend.addProperty("name", Store.str(found[0], "clientName"));
			friend.addProperty("shortlistShared", String.valueOf("ACCEPTED".equals(Store.str(found[0], "sharedStatus"))));
			friends.add(friend);
		}
		reply.add("nonAgentFriends", friends);
		return reply;
	}
}
