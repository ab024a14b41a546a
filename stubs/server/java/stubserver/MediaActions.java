package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import com.google.gson.JsonObject;

/**
 * The files the app loads from the server by GET: listings' photos (/photos/..., the bytes
 * PhotosActions.uploadSRXPhoto stored), shortlist notes' photos (/mobile/notes/photo/<note id>),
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
		StringBuilder text = new StringBuilder("BT /F1 11 Tf 16 TL 40 810 Td");
		for (String line : lines) {
			text.append("\n(").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
		}
		text.append("\nET");
		String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
				"<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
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
