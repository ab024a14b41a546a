package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import com.google.gson.JsonObject;

/**
 * The files the app loads from the server by GET: listings' photos (/photos/..., the bytes
 * PhotosActions.uploadSRXPhoto stored), shortlist notes' photos (/mobile/notes/photo/<note id>),
 * SSM photo messages' pictures (/mobile/ssm/photo/<message id>, as SsmActions.send stored them),
 * agents' photos (/mobile/iphone/photo.mobile3?type=A&userid=N) and listing reports
 * (/reports/Listing_Report_<id>.pdf, made by listingReport when exported). Seeded items without
 * bytes are served the placeholder files seed-media.json names ("mediaFiles" by path,
 * "agentPhotos" by user id).
 */
class MediaActions {
	/** The picture a listing without photos shows (ListingActions.view gives it). */
	static final String NO_PHOTO = "/photos/no-photo.png";

	static void register(PortalServer server) {
		server.onFiles("/photos/", (request, store) -> {
			for (JsonObject photo : store.all("listingPhotos")) {
				for (String field : new String[] {"url", "urlBig", "thumbnailUrl"}) {
					if (request.path().equals(Store.str(photo, field)) && photo.has("image")) {
						return stored(photo, "image");
					}
				}
			}
			return seeded(store.find("mediaFiles", "path", request.path()));
		});
		server.onFiles("/mobile/notes/photo/", (request, store) -> {
			JsonObject note = store.find("shortlistNotes", "id", request.path().substring("/mobile/notes/photo/".length()));
			return note != null && note.has("image") ? stored(note, "image") : seeded(store.find("mediaFiles", "path", request.path()));
		});
		server.onFiles("/mobile/ssm/photo/", (request, store) -> {
			JsonObject message = store.find("messages", "messageId", request.path().substring("/mobile/ssm/photo/".length()));
			return message != null && message.has("image") ? stored(message, "image") : null;
		});
		server.onFiles("/mobile/iphone/photo.mobile3", (request, store) -> seeded(store.find("agentPhotos", "userId", request.get("userid"))));
		server.onFiles("/reports/Listing_Report_", (request, store) -> {
			String name = request.path().substring("/reports/Listing_Report_".length());
			JsonObject report = store.find("listingReports", "id", name.replaceFirst("\\.pdf$", ""));
			return report != null && report.has("pdf") ? stored(report, "pdf") : null;
		});
	}

	/** A PDF listing the listings' names, addresses, prices and (when asked) their agents' contacts: one page of text lines. */
	static byte[] listingReport(List<JsonObject> listings, boolean displayContacts) {
		List<String> lines = new ArrayList<String>();
		lines.add("Listing Report (" + Store.format(new java.util.Date(), "dd MMM yyyy") + ")");
		for (JsonObject l : listings) {
			lines.add(Store.str(l, "name", "") + " - " + Store.str(l, "address", "") + ", " + Store.str(l, "propertyType", "") + ", "
					+ Store.str(l, "rooms", "-") + " rooms, " + Store.str(l, "size", "-") + " sqft, $" + Store.str(l, "askingPrice", "-"));
			if (displayContacts) {
				lines.add("  " + Store.str(l, "sellerName", "") + " " + Store.str(l, "sellerContact", ""));
			}
		}
		return MortgageActions.pdf(lines);
	}

	private static PortalServer.File stored(JsonObject item, String field) {
		return file(Base64.getDecoder().decode(Store.str(item, field)));
	}

	/** The placeholder file the seed entry names, or null. */
	private static PortalServer.File seeded(JsonObject entry) throws IOException {
		InputStream in = entry == null ? null : MediaActions.class.getResourceAsStream("/stubserver/" + Store.str(entry, "file"));
		if (in == null) {
			return null;
		}
		try (InputStream file = in) {
			return file(file.readAllBytes());
		}
	}

	private static PortalServer.File file(byte[] bytes) {
		String type = "application/octet-stream";
		if (bytes.length > 3 && bytes[0] == (byte) 0x89 && bytes[1] == 'P') {
			type = "image/png";
		} else if (bytes.length > 3 && bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8) {
			type = "image/jpeg";
		} else if (bytes.length > 3 && bytes[0] == '%' && bytes[1] == 'P') {
			type = "application/pdf";
		}
		return new PortalServer.File(bytes, type);
	}
}
