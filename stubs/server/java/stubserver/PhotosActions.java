package stubserver;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import com.google.gson.JsonObject;

/**
 * A listing's photos (postCobrokeListing2.cobroke): upload, delete or hide, unhide, reorder, the
 * cover photo and the watermark options. Photos are the "listingPhotos" collection, each with its
 * "listingId"; the listing's uploaded photos ("U", floor plans "UF") are numbered 1..n by
 * position, project photos ("P") are only hidden or shown. Only the listing's owner may change
 * them. Loading them is ListingActions.loadListingPhotos.
 */
class PhotosActions {
	static final String C2 = ListingActions.C2;

	static void register(PortalServer server) {
		server.on(C2, "uploadSRXPhoto", PhotosActions::uploadSRXPhoto);
		server.on(C2, "deleteListingPhotos", PhotosActions::deleteListingPhotos);
		server.on(C2, "unhideListingPhotos", PhotosActions::unhideListingPhotos);
		server.on(C2, "setListingCoverPhoto", PhotosActions::setListingCoverPhoto);
		server.on(C2, "moveListingPhotoToPosition", PhotosActions::moveListingPhotoToPosition);
		server.on(C2, "updateListingPhotosWatermark", PhotosActions::updateListingPhotosWatermark);
		server.on(C2, "setListingPhotosDefaultWatermark", PhotosActions::setListingPhotosDefaultWatermark);
	}

	/** The listing's photos, by position (project photos after the uploaded ones). */
	static List<JsonObject> photosOf(Store store, JsonObject listing) {
		List<JsonObject> photos = new ArrayList<JsonObject>();
		List<JsonObject> project = new ArrayList<JsonObject>();
		for (JsonObject p : store.where("listingPhotos", "listingId", Store.str(listing, "id"))) {
			(Store.bool(p, "projectPhoto") ? project : photos).add(p);
		}
		Store.sortBy(photos, "position", true, false);
		Store.sortBy(project, "position", true, false);
		photos.addAll(project);
		return photos;
	}

	/** The photo as the app's PhotoPO reads it. */
	static JsonObject view(JsonObject photo) {
		return Store.pick(photo, "id", "type", "caption", "position", "coverPhoto", "hidden", "projectPhoto", "url", "urlBig", "thumbnailUrl");
	}

	/** The listing named by the field, when the signed-in user owns it; else null. */
	private static JsonObject ownListing(Request request, Store store, String... fields) {
		JsonObject user = store.currentUser(request);
		JsonObject listing = ListingActions.findListing(store, request.first(fields));
		if (user == null || listing == null || !Store.str(user, "userId").equals(Store.str(listing, "ownerUserId"))) {
			return null;
		}
		return listing;
	}

	/** The listing's photos named in "photoId" (ids joined by commas). */
	private static List<JsonObject> named(Store store, JsonObject listing, String ids) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		if (ids == null) {
			return found;
		}
		for (String id : ids.split(",")) {
			for (JsonObject p : photosOf(store, listing)) {
				if (p.get("id").getAsString().equals(id.trim())) {
					found.add(p);
				}
			}
		}
		return found;
	}

	/** Numbers the uploaded photos of one kind (photos or floor plans) 1..n in the given order. */
	private static void renumber(List<JsonObject> ordered) {
		int position = 1;
		for (JsonObject p : ordered) {
			p.addProperty("position", position++);
		}
	}

	private static List<JsonObject> uploaded(Store store, JsonObject listing, String type) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject p : photosOf(store, listing)) {
			if (type.equals(Store.str(p, "type"))) {
				list.add(p);
			}
		}
		return list;
	}

	/** Makes the photo the listing's only cover; the listing shows its thumbnail. */
	private static void setCover(Store store, JsonObject listing, JsonObject cover) {
		for (JsonObject p : photosOf(store, listing)) {
			p.addProperty("coverPhoto", p == cover);
		}
		listing.addProperty("listingPhoto", Store.str(cover, "thumbnailUrl"));
	}

	private static JsonObject success() {
		JsonObject reply = new JsonObject();
		reply.addProperty("result", "success");
		return reply;
	}

	/**
	 * {"photo": PhotoPO}. Stores "listingPhoto" (a Base64 JPEG) as a new photo of "listingId" at
	 * "position" (floor plans when "floorplan" is true), or, with "listingPhotoId", changes that
	 * photo's caption, position and (when sent) picture. "coverPhoto" true makes it the cover.
	 */
	static JsonObject uploadSRXPhoto(Request request, Store store) {
		JsonObject listing = ownListing(request, store, "listingId");
		if (listing == null) {
			return Store.error("This listing is not available for editing.");
		}
		byte[] image = null;
		String encoded = request.get("listingPhoto");
		if (encoded != null) {
			try {
				image = Base64.getMimeDecoder().decode(encoded);
			} catch (IllegalArgumentException e) {
				image = new byte[0];
			}
			if (image.length == 0) {
				return Store.error("The photo could not be read.");
			}
		}
		JsonObject photo = null;
		String photoId = request.get("listingPhotoId");
		if (photoId != null) {
			List<JsonObject> found = named(store, listing, photoId);
			if (found.isEmpty()) {
				return Store.error("No such photo.");
			}
			photo = found.get(0);
		} else if (image == null) {
			return Store.error("No photo was sent.");
		} else {
			photo = new JsonObject();
			photo.addProperty("listingId", Store.str(listing, "id"));
			photo.addProperty("type", request.isTrue("floorplan") ? "UF" : "U");
			photo.addProperty("coverPhoto", false);
			photo.addProperty("hidden", false);
			photo.addProperty("projectPhoto", false);
			store.add("listingPhotos", photo, "id");
			String id = Store.str(photo, "id");
			photo.addProperty("url", "/photos/" + id + ".jpg");
			photo.addProperty("urlBig", "/photos/" + id + ".jpg");
			photo.addProperty("thumbnailUrl", "/photos/" + id + "-s.jpg");
		}
		if (image != null) {
			photo.addProperty("image", Base64.getEncoder().encodeToString(image));
			photo.addProperty("dateUploaded", Store.now());
		}
		if (request.get("caption") != null || photoId == null) {
			photo.addProperty("caption", request.get("caption", ""));
		}
		List<JsonObject> kind = uploaded(store, listing, Store.str(photo, "type"));
		int kept = photoId != null ? kind.indexOf(photo) : -1;
		kind.remove(photo);
		int position = request.getInt("position", kept >= 0 ? kept + 1 : kind.size() + 1);
		kind.add(Math.max(0, Math.min(position - 1, kind.size())), photo);
		renumber(kind);
		if (request.isTrue("coverPhoto")) {
			setCover(store, listing, photo);
		}
		JsonObject reply = new JsonObject();
		reply.add("photo", view(photo));
		return reply;
	}

	/**
	 * {"result": "success"}: "photoId" (ids joined by commas) of "listingPropertyId"; photoType "P"
	 * hides project photos for this listing, other types delete uploaded photos.
	 */
	static JsonObject deleteListingPhotos(Request request, Store store) {
		JsonObject listing = ownListing(request, store, "listingPropertyId");
		if (listing == null) {
			return Store.error("This listing is not available for editing.");
		}
		List<JsonObject> photos = named(store, listing, request.get("photoId"));
		if (photos.isEmpty()) {
			return Store.error("No such photo.");
		}
		for (JsonObject p : photos) {
			if (Store.bool(p, "projectPhoto")) {
				p.addProperty("hidden", true);
			} else if (!"P".equals(request.get("photoType"))) {
				store.remove("listingPhotos", p);
				if (Store.bool(p, "coverPhoto")) {
					listing.addProperty("listingPhoto", "");
				}
			}
		}
		renumber(uploaded(store, listing, "U"));
		renumber(uploaded(store, listing, "UF"));
		return success();
	}

	/** {"result": "success"}: shows the hidden project photos "photoId" again. */
	static JsonObject unhideListingPhotos(Request request, Store store) {
		JsonObject listing = ownListing(request, store, "listingPropertyId");
		if (listing == null) {
			return Store.error("This listing is not available for editing.");
		}
		List<JsonObject> photos = named(store, listing, request.get("photoId"));
		if (photos.isEmpty()) {
			return Store.error("No such photo.");
		}
		for (JsonObject p : photos) {
			p.addProperty("hidden", false);
		}
		return success();
	}

	/** {"result": "success"}: makes "photoId" the cover photo of "listingPropertyId". */
	static JsonObject setListingCoverPhoto(Request request, Store store) {
		JsonObject listing = ownListing(request, store, "listingPropertyId");
		if (listing == null) {
			return Store.error("This listing is not available for editing.");
		}
		List<JsonObject> photos = named(store, listing, request.get("photoId"));
		if (photos.isEmpty() || Store.bool(photos.get(0), "projectPhoto")) {
			return Store.error("No such photo.");
		}
		setCover(store, listing, photos.get(0));
		return success();
	}

	/** {"result": "success"}: moves the uploaded photo "photoId" to "position" (from 1). */
	static JsonObject moveListingPhotoToPosition(Request request, Store store) {
		JsonObject listing = ownListing(request, store, "listingPropertyId");
		if (listing == null) {
			return Store.error("This listing is not available for editing.");
		}
		List<JsonObject> photos = named(store, listing, request.get("photoId"));
		if (photos.isEmpty() || Store.bool(photos.get(0), "projectPhoto")) {
			return Store.error("No such photo.");
		}
		JsonObject photo = photos.get(0);
		List<JsonObject> kind = uploaded(store, listing, Store.str(photo, "type"));
		kind.remove(photo);
		int position = request.getInt("position", kind.size() + 1);
		kind.add(Math.max(0, Math.min(position - 1, kind.size())), photo);
		renumber(kind);
		return success();
	}

	/** {"result": "success"}: the watermark option (type_color_font_style) of the listing's photos. */
	static JsonObject updateListingPhotosWatermark(Request request, Store store) {
		JsonObject listing = ownListing(request, store, "listingPropertyId");
		if (listing == null) {
			return Store.error("This listing is not available for editing.");
		}
		String option = request.get("watermarkOption");
		if (option == null) {
			return Store.error("No watermark option.");
		}
		listing.addProperty("watermarkOption", option);
		return success();
	}

	/** {"result": "success"}: the agent's default watermark option for new listings' photos. */
	static JsonObject setListingPhotosDefaultWatermark(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		String option = request.get("watermarkOption");
		if (option == null) {
			return Store.error("No watermark option.");
		}
		user.addProperty("defaultWatermark", option);
		return success();
	}
}
