/*
 * Answers the app's mortgage calls by registering one handler per path and action name on the
 * PortalServer; each handler reads request parameters, reads or changes JSON records in the
 * Store's named collections (new records get ids from nextId), and returns a JsonObject reply.
 * Ownership is checked by comparing a record's agentUserId with the userId of the request's
 * current user, and a failed lookup or check returns Store.error instead of the record. The
 * registerTraining action wraps whatever handler was registered for it before: VIP schedules, or
 * every schedule when no earlier handler exists, get the payment-link reply, and all other
 * schedules go to the earlier handler, so this registration has to run after that one. Generated
 * PDFs, consent signatures and uploaded documents are kept as Base64 records in mortgageFiles by
 * keepFile and served from there by the onFiles handler under FILES.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * Mortgage calls: /common/invitation.smap.services (referral link and invitations), the VIP
 * programme's training schedule (/mobile/iphone/loadTrainingInfoSrx.mobile3) and its sign-up
 * (pkg registerTraining, a paid programme: it answers with the payment link and registers nobody),
 * the client folders (/mobile/cobroke/client.cobroke), the mortgage applications
 * (/mobile/cobroke/mortgage.cobroke), bank rates (Constants.MORTGAGE_RATE, MORTGAGE_RATE_2) and
 * Mortgage Connect (/mobile/cobroke/mortgageConnect.cobroke). Reports (PDFs made from the stored
 * data), consent signatures and uploaded documents are served as files under /mortgage/files/.
 * Data: seed-mortgage.json.
 */
class MortgageActions {
	static final String SMAP = "/common/invitation.smap.services";
	static final String TRAINING = "/mobile/iphone/loadTrainingInfoSrx.mobile3";
	static final String CLI = "/mobile/cobroke/client.cobroke";
	static final String MTG = "/mobile/cobroke/mortgage.cobroke";
	static final String RATE = "/mobile/cobroke/mortgageRate.cobroke";
	static final String RATE2 = "/mobile/cobroke/mortgageRate2.cobroke";
	static final String MC = "/mobile/cobroke/mortgageConnect.cobroke";
	static final String FILES = "/mortgage/files/";

	/** Stress-test interest rate and limits used for an indicative loan eligibility. */
	static final double STRESS_RATE = 0.04;
	static final double TDSR_MAX = 0.55;
	static final double MSR_MAX = 0.30;

	static void register(PortalServer server) {
		server.on(SMAP, "getSMAPInviteLink", MortgageActions::getSMAPInviteLink);
		server.on(SMAP, "loadSMAPInviteList", MortgageActions::loadSMAPInviteList);
		server.on(TRAINING, "loadTrainingSchedule", MortgageActions::loadTrainingSchedule);
		final Action otherTrainings = server.route(AccountActions.PKG, "registerTraining");
		server.on(AccountActions.PKG, "registerTraining", (r, s) -> {
			if (vipSchedule(s, r.get("trainingScheduleId")) != null || otherTrainings == null) {
				return registerVipTraining(r, s);
			}
			return otherTrainings.handle(r, s);
		});
		server.on(CLI, "findClientPortfolios", MortgageActions::findClientPortfolios);
		server.on(CLI, "deleteClientPortfolio", MortgageActions::deleteClientPortfolio);
		server.on(CLI, "addClientPortfolioItem", MortgageActions::addClientPortfolioItem);
		server.on(CLI, "loadClientPortfolioMappings", MortgageActions::loadClientPortfolioMappings);
		server.on(CLI, "loadClientPortfolioItemsAndConsents", MortgageActions::loadClientPortfolioItemsAndConsents);
		server.on(CLI, "loadClientPortfolioItem", MortgageActions::loadClientPortfolioItem);
		server.on(CLI, "addUpdateClientPortfolioConsent", MortgageActions::addUpdateClientPortfolioConsent);
		server.on(CLI, "skipUnskipPortfolioSubitem", MortgageActions::skipUnskipPortfolioSubitem);
		server.on(MTG, "addUpdateMortgageApplication", MortgageActions::addUpdateMortgageApplication);
		server.on(MTG, "loadMortgageApplication", MortgageActions::loadMortgageApplication);
		server.on(MTG, "loadMortgageApplicationCopy", MortgageActions::loadMortgageApplicationCopy);
		server.on(MTG, "loadIndicativeIpa", MortgageActions::loadIndicativeIpa);
		server.on(MTG, "requestTitleDeed", MortgageActions::requestTitleDeed);
		server.on(MTG, "loadMortgageMappings", MortgageActions::loadMortgageMappings);
		server.on(MTG, "requestTitleDeedCommon", MortgageActions::requestTitleDeedCommon);
		server.on(MTG, "findRelevantBankers", MortgageActions::findRelevantBankers);
		server.on(MTG, "addUpdateApplicantSignature", MortgageActions::addUpdateApplicantSignature);
		server.on(MTG, "getApplicationRemoteSigningUrl", MortgageActions::getApplicationRemoteSigningUrl);
		server.on(MTG, "addUpdateDocumentsList", MortgageActions::addUpdateDocumentsList);
		server.on(MTG, "addUpdatePropertyDetails", MortgageActions::addUpdatePropertyDetails);
		server.on(RATE, "findBankMortgageRates", MortgageActions::findBankMortgageRates);
		server.on(RATE2, "getAllActiveBanks", MortgageActions::getAllActiveBanks);
		server.on(MC, "loadMortgageApplications", MortgageActions::loadMcApplications);
		server.on(MC, "saveMortgageApplication", MortgageActions::saveMcApplication);
		server.on(MTG, "downloadReport", MortgageActions::downloadReport);
		server.on(MTG, "downloadProgressReport", MortgageActions::downloadReport);
		server.on(MTG, "loadMortgageApplicationClosing", MortgageActions::loadMortgageApplicationClosing);
		server.on(MTG, "addUpdateMortgageApplicationClosing", MortgageActions::addUpdateMortgageApplicationClosing);
		server.on(MTG, "loadDocuments", MortgageActions::loadDocuments);
		server.on(RATE, "submitMortgageApplication", MortgageActions::submitMortgageApplication);
		server.on(RATE, "retrieveMortgageApplicationByRequestor", MortgageActions::retrieveMortgageApplicationByRequestor);
		server.on(MC, "uploadMcDocument", MortgageActions::uploadMcDocument);
		server.on(MC, "generateMortgageApplicationPDF", MortgageActions::generateMcPdf);
		server.on(MC, "deleteMcDocument", MortgageActions::deleteMcDocument);
		server.onFiles(FILES, (request, store) -> {
			JsonObject file = store.find("mortgageFiles", "name", request.path().substring(FILES.length()));
			return file == null ? null : new PortalServer.File(Base64.getDecoder().decode(Store.str(file, "bytes")), Store.str(file, "type"));
		});
	}

	static String agentId(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		return user == null ? null : Store.str(user, "userId");
	}

	static JsonObject reply(String key, JsonElement value) {
		JsonObject reply = new JsonObject();
		reply.add(key, value);
		return reply;
	}

	// ---- referral invitations

	/** The agent's referral link (carrying the agent's encrypted id) and the default invite text. */
	static JsonObject getSMAPInviteLink(Request request, Store store) {
		JsonObject agent = store.userById(request.get("agentid"));
		JsonObject reply = new JsonObject();
		if (agent == null) {
			reply.addProperty("result", "failed");
			return reply;
		}
		reply.addProperty("result", "success");
		reply.addProperty("message", "For simple and easy loan applications, visit this link for the best rates and quick processing:");
		reply.addProperty("link", store.baseUrl() + "/mortgages?ref=" + Store.str(agent, "encryptedUserId"));
		return reply;
	}

	/**
	 * The agent's invitations of one tab (category 0 open, 1 pending, 2 completed: invite states
	 * 0, 1 and 2 to 4), searched by client name, mobile or address, from offset "page".
	 */
	static JsonObject loadSMAPInviteList(Request request, Store store) {
		int category = request.getInt("category", 0);
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject invite : store.where("smapInvites", "agentUserId", request.get("agentid"))) {
			int state = (int) Store.num(invite, "inviteState");
			if (Math.min(state, 2) == category && Store.matches(invite, request.get("search"), "clientName", "clientMobile", "ptAddress")) {
				found.add(invite);
			}
		}
		Store.sortBy(found, "smapInviteId", true, true);
		int offset = request.getInt("page", 0);
		int limit = request.getInt("limit", 20);
		List<JsonObject> page = found.subList(Math.min(offset, found.size()), Math.min(offset + limit, found.size()));
		JsonObject list = new JsonObject();
		list.addProperty("total", String.valueOf(found.size()));
		list.add("results", Store.toArray(page));
		JsonObject reply = new JsonObject();
		reply.addProperty("result", "success");
		reply.add("SMAPInviteList", list);
		return reply;
	}

	// ---- VIP programme

	static JsonObject vipSchedule(Store store, String scheduleId) {
		for (JsonObject training : store.all("vipTrainings")) {
			for (JsonElement e : training.getAsJsonArray("schedules")) {
				if (Store.str(e.getAsJsonObject(), "scheduleId").equals(scheduleId)) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/**
	 * The training with its syllabus and schedules, each schedule as the app's positional list:
	 * date, venue, capacity, remaining slots, schedule id, cost, and "Registered" for the user.
	 */
	static JsonObject loadTrainingSchedule(Request request, Store store) {
		JsonObject training = store.find("vipTrainings", "trainingId", request.get("trainingId"));
		if (training == null) {
			return Store.error("No such training.");
		}
		String userId = agentId(request, store);
		JsonObject info = Store.pick(training, "title", "cost", "syllabus");
		JsonArray schedules = new JsonArray();
		for (JsonElement e : training.getAsJsonArray("schedules")) {
			JsonObject s = e.getAsJsonObject();
			JsonArray registered = s.getAsJsonArray("registered");
			int remaining = (int) Store.num(s, "capacity") - registered.size();
			JsonArray row = new JsonArray();
			row.add(Store.str(s, "date"));
			row.add(Store.str(s, "venue"));
			row.add(Store.str(s, "capacity"));
			row.add(String.valueOf(Math.max(remaining, 0)));
			row.add(Store.str(s, "scheduleId"));
			row.add(Store.str(training, "cost"));
			row.add(userId != null && registered.contains(new JsonPrimitive(userId)) ? "Registered" : "");
			schedules.add(row);
		}
		info.add("schedules", schedules);
		return reply("trainingInfo", info);
	}

	/** The VIP programme is paid: the answer is the payment link; nobody is registered unpaid. */
	static JsonObject registerVipTraining(Request request, Store store) {
		JsonObject schedule = vipSchedule(store, request.get("trainingScheduleId"));
		if (schedule == null) {
			JsonObject reply = new JsonObject();
			reply.addProperty("Error", "No such training schedule.");
			return reply;
		}
		int remaining = (int) Store.num(schedule, "capacity") - schedule.getAsJsonArray("registered").size();
		JsonObject reply = new JsonObject();
		if (remaining <= 0) {
			reply.addProperty("Error", "This session is full.");
		} else {
			reply.addProperty("url", store.baseUrl() + "/payment/vip?schedule=" + Store.str(schedule, "scheduleId"));
		}
		return reply;
	}

	// ---- client folders

	static JsonObject ownPortfolio(Request request, Store store, String id) {
		JsonObject portfolio = store.find("clientPortfolios", "id", id);
		if (portfolio == null || !Store.str(portfolio, "agentUserId", "").equals(agentId(request, store))) {
			return null;
		}
		return portfolio;
	}

	static JsonObject findClientPortfolios(Request request, Store store) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject p : store.where("clientPortfolios", "agentUserId", agentId(request, store))) {
			if (Store.matches(p, request.get("searchText"), "name", "email", "phoneNum")) {
				found.add(p);
			}
		}
		Store.sortBy(found, "name", false, false);
		int start = request.getInt("startIndex", 0);
		int max = request.getInt("maxResults", 50);
		JsonObject result = new JsonObject();
		result.addProperty("total", found.size());
		result.add("results", Store.toArray(found.subList(Math.min(start, found.size()), Math.min(start + max, found.size()))));
		return reply("result", result);
	}

	/** Removes the folder with its items, their applications and its consents. */
	static JsonObject deleteClientPortfolio(Request request, Store store) {
		JsonObject portfolio = ownPortfolio(request, store, request.get("portfolioId"));
		if (portfolio == null) {
			return Store.error("Client folder not found.");
		}
		String id = Store.str(portfolio, "id");
		for (JsonObject item : store.where("portfolioItems", "clientPortfolioId", id)) {
			for (JsonObject app : store.where("mortgageApplications", "clientPortfolioItemId", Store.str(item, "id"))) {
				store.remove("mortgageApplications", app);
			}
			store.remove("portfolioItems", item);
		}
		for (JsonObject consent : store.where("portfolioConsents", "clientPortfolioId", id)) {
			store.remove("portfolioConsents", consent);
		}
		store.remove("clientPortfolios", portfolio);
		JsonObject reply = new JsonObject();
		reply.addProperty("result", "success");
		return reply;
	}

	/** An item as the app's ClientPortfolioItemPO reads it: its applications as subitems. */
	static JsonObject itemView(Store store, JsonObject item) {
		JsonObject view = item.deepCopy();
		JsonArray subitems = new JsonArray();
		JsonArray skipped = new JsonArray();
		JsonArray skippedTypes = item.has("skipped") ? item.getAsJsonArray("skipped") : new JsonArray();
		for (JsonObject app : store.where("mortgageApplications", "clientPortfolioItemId", Store.str(item, "id"))) {
			(skippedTypes.contains(app.get("applicationType")) ? skipped : subitems).add(app.deepCopy());
		}
		view.remove("skipped");
		view.add("subitems", subitems);
		view.add("skippedSubitems", skipped);
		return view;
	}

	static JsonObject addClientPortfolioItem(Request request, Store store) {
		JsonObject sent = JsonParser.parseString(request.get("clientPortfolioItem", "{}")).getAsJsonObject();
		String portfolioId = Store.str(sent, "clientPortfolioId");
		if (ownPortfolio(request, store, portfolioId) == null) {
			return Store.error("Client folder not found.");
		}
		JsonObject item = new JsonObject();
		item.addProperty("version", 2);
		item.addProperty("clientPortfolioId", (int) Store.num(sent, "clientPortfolioId"));
		item.addProperty("category", (int) Store.num(sent, "category"));
		item.addProperty("type", (int) Store.num(sent, "type"));
		item.addProperty("name", Store.str(sent, "name"));
		item.addProperty("dateUpd", Store.now());
		item.addProperty("id", (int) store.nextId("portfolioItems", "id"));
		store.add("portfolioItems", item, "id");
		return reply("result", itemView(store, item));
	}

	static JsonObject loadClientPortfolioMappings(Request request, Store store) {
		JsonObject reply = new JsonObject();
		reply.add("itemCategories", Store.toArray(store.all("portfolioCategories")));
		reply.add("salutations", Store.toArray(store.all("portfolioSalutations")));
		return reply;
	}

	/** The folder's consents and its items grouped by category ("1" new loan, "6" refinancing). */
	static JsonObject loadClientPortfolioItemsAndConsents(Request request, Store store) {
		JsonObject portfolio = ownPortfolio(request, store, request.get("portfolioId"));
		if (portfolio == null) {
			return Store.error("Client folder not found.");
		}
		String id = Store.str(portfolio, "id");
		JsonObject reply = new JsonObject();
		reply.add("portfolioConsents", Store.toArray(store.where("portfolioConsents", "clientPortfolioId", id)));
		JsonObject items = new JsonObject();
		for (JsonObject item : store.where("portfolioItems", "clientPortfolioId", id)) {
			String category = Store.str(item, "category");
			if (!items.has(category)) {
				items.add(category, new JsonArray());
			}
			items.getAsJsonArray(category).add(itemView(store, item));
		}
		reply.add("portfolioItems", items);
		return reply;
	}

	static JsonObject loadClientPortfolioItem(Request request, Store store) {
		JsonObject item = store.find("portfolioItems", "id", request.first("clientPortfolioItemId", "portfolioItemId", "id"));
		if (item == null || ownPortfolio(request, store, Store.str(item, "clientPortfolioId")) == null) {
			return Store.error("Item not found.");
		}
		return reply("result", itemView(store, item));
	}

	/** Adds or updates a consent; one signed with a signature is complete. */
	static JsonObject addUpdateClientPortfolioConsent(Request request, Store store) {
		JsonObject sent = JsonParser.parseString(request.first("clientPortfolioConsent", "consent", "portfolioConsent") == null
				? "{}" : request.first("clientPortfolioConsent", "consent", "portfolioConsent")).getAsJsonObject();
		String name = Store.str(sent, "name");
		if (name == null || name.trim().isEmpty()) {
			return Store.error("Please enter the client's name.");
		}
		JsonObject consent = Store.num(sent, "id") > 0 ? store.find("portfolioConsents", "id", Store.str(sent, "id")) : null;
		if (consent == null) {
			JsonObject portfolio = Store.num(sent, "clientPortfolioId") > 0
					? ownPortfolio(request, store, Store.str(sent, "clientPortfolioId")) : null;
			if (portfolio == null) {
				portfolio = new JsonObject();
				portfolio.addProperty("agentUserId", agentId(request, store));
				portfolio.addProperty("id", (int) store.nextId("clientPortfolios", "id"));
				store.add("clientPortfolios", portfolio, "id");
			}
			for (String f : new String[] {"name", "salutation", "phoneNum", "email", "nric", "passportNum", "phoneCountryCode"}) {
				if (sent.has(f)) {
					portfolio.add(f, sent.get(f));
				}
			}
			consent = new JsonObject();
			consent.addProperty("id", (int) store.nextId("portfolioConsents", "id"));
			store.add("portfolioConsents", consent, "id");
			consent.addProperty("clientPortfolioId", (int) Store.num(portfolio, "id"));
		}
		for (String f : sent.keySet()) {
			if (!f.equals("id") && !f.equals("clientPortfolioId")) {
				consent.add(f, sent.get(f));
			}
		}
		String signature = request.get("signatureEncoded");
		if (request.isTrue("isSignatureIncluded") && signature != null) {
			String file = "consent-" + Store.str(consent, "id") + ".png";
			keepFile(store, file, Base64.getMimeDecoder().decode(signature.trim()), "image/png");
			consent.addProperty("signatureUrl", store.baseUrl() + FILES + file);
			consent.addProperty("dateSigned", Store.now());
		}
		return reply("result", consent.deepCopy());
	}

	static JsonObject skipUnskipPortfolioSubitem(Request request, Store store) {
		JsonObject item = store.find("portfolioItems", "id", request.first("portfolioItemId", "clientPortfolioItemId"));
		if (item == null) {
			return Store.error("Item not found.");
		}
		JsonArray skipped = item.has("skipped") ? item.getAsJsonArray("skipped") : new JsonArray();
		JsonElement type = JsonParser.parseString(request.get("itemType", "0"));
		skipped.remove(type);
		if (request.isTrue("isToSkip")) {
			skipped.add(type);
		}
		item.add("skipped", skipped);
		return reply("result", itemView(store, item));
	}

	// ---- applications

	/** Stores the application (new id on first save) under the agent; a submission is stamped. */
	static JsonObject addUpdateMortgageApplication(Request request, Store store) {
		String text = request.get("application");
		if (text == null) {
			return Store.error("No application sent.");
		}
		JsonObject sent = JsonParser.parseString(text).getAsJsonObject();
		JsonObject app = Store.num(sent, "id") > 0 ? store.find("mortgageApplications", "id", Store.str(sent, "id")) : null;
		if (app == null) {
			app = new JsonObject();
			app.addProperty("id", (int) store.nextId("mortgageApplications", "id"));
			store.add("mortgageApplications", app, "id");
		}
		for (String f : sent.keySet()) {
			if (!f.equals("id")) {
				app.add(f, sent.get(f));
			}
		}
		app.addProperty("agentUserId", agentId(request, store));
		numberApplicants(app, store);
		if (request.isTrue("isSubmission")) {
			app.addProperty("submitted", true);
			app.addProperty("dateSubmission", Store.now());
		}
		JsonObject item = store.find("portfolioItems", "id", Store.str(app, "clientPortfolioItemId"));
		if (item != null) {
			item.addProperty("dateUpd", Store.now());
		}
		return reply("result", app.deepCopy());
	}

	/** Applicants saved for the first time get the next applicant id (signatures are stored against it). */
	static void numberApplicants(JsonObject app, Store store) {
		if (!app.has("applicants") || !app.get("applicants").isJsonArray()) {
			return;
		}
		int last = 0;
		for (JsonObject other : store.all("mortgageApplications")) {
			if (other.has("applicants") && other.get("applicants").isJsonArray()) {
				for (JsonElement a : other.getAsJsonArray("applicants")) {
					last = Math.max(last, (int) Store.num(a.getAsJsonObject(), "id"));
				}
			}
		}
		for (JsonElement a : app.getAsJsonArray("applicants")) {
			if (Store.num(a.getAsJsonObject(), "id") == 0) {
				a.getAsJsonObject().addProperty("id", ++last);
			}
		}
	}

	static JsonObject applicant(JsonObject app, String id) {
		if (app != null && app.has("applicants") && app.get("applicants").isJsonArray()) {
			for (JsonElement a : app.getAsJsonArray("applicants")) {
				if (Store.str(a.getAsJsonObject(), "id", "").equals(id)) {
					return a.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/**
	 * Keeps an applicant's drawn signature (Base64 PNG) for the application and answers with the
	 * applicant carrying the address it is shown from; signaturesComplete once every applicant has signed.
	 */
	static JsonObject addUpdateApplicantSignature(Request request, Store store) {
		JsonObject app = store.find("mortgageApplications", "id", request.get("applicationId"));
		JsonObject applicant = applicant(app, request.get("id"));
		if (applicant == null) {
			return Store.error("Applicant not found.");
		}
		String signature = request.get("signatureEncoded");
		if (signature == null || signature.trim().isEmpty()) {
			return Store.error("No signature sent.");
		}
		JsonObject kept = null;
		for (JsonObject k : store.where("applicantSignatures", "applicantId", Store.str(applicant, "id"))) {
			kept = k;
		}
		if (kept == null) {
			kept = new JsonObject();
			kept.addProperty("applicationId", Store.str(app, "id"));
			kept.addProperty("applicantId", Store.str(applicant, "id"));
			store.add("applicantSignatures", kept, "id");
		}
		kept.addProperty("signature", signature.trim());
		kept.addProperty("dateSigned", Store.now());
		applicant.addProperty("signatureUrl", store.baseUrl() + "/mortgage/signature?applicationId="
				+ Store.str(app, "id") + "&applicantId=" + Store.str(applicant, "id"));
		boolean complete = true;
		for (JsonElement a : app.getAsJsonArray("applicants")) {
			complete &= a.getAsJsonObject().has("signatureUrl");
		}
		app.addProperty("signaturesComplete", complete);
		return reply("result", applicant.deepCopy());
	}

	/** The page where the client signs the application on his own device. */
	static JsonObject getApplicationRemoteSigningUrl(Request request, Store store) {
		JsonObject app = store.find("mortgageApplications", "id", request.get("id"));
		if (app == null) {
			return Store.error("Application not found.");
		}
		if (!app.has("remoteSigningToken")) {
			app.addProperty("remoteSigningToken", Long.toHexString(Double.doubleToLongBits(Math.random())));
		}
		return reply("result", new JsonPrimitive(store.baseUrl() + "/mortgages/sign?token=" + Store.str(app, "remoteSigningToken")));
	}

	/** Pending documents added to a submitted application: only its list of document types changes. */
	static JsonObject addUpdateDocumentsList(Request request, Store store) {
		String text = request.get("application");
		JsonObject sent = text == null ? null : JsonParser.parseString(text).getAsJsonObject();
		JsonObject app = sent == null ? null : store.find("mortgageApplications", "id", Store.str(sent, "id"));
		if (app == null) {
			return Store.error("Application not found.");
		}
		app.add("documents", sent.has("documents") ? sent.get("documents") : new JsonArray());
		return reply("result", app.deepCopy());
	}

	/**
	 * The property of a client's portfolio item, as entered on the address screen: kept on the
	 * item's applications not yet submitted; answers with the latest of them.
	 */
	static JsonObject addUpdatePropertyDetails(Request request, Store store) {
		String text = request.get("propertyDetails");
		if (text == null) {
			return Store.error("No property details sent.");
		}
		JsonObject sent = JsonParser.parseString(text).getAsJsonObject();
		JsonObject latest = null;
		for (JsonObject app : store.where("mortgageApplications", "clientPortfolioItemId", Store.str(sent, "clientPortfolioItemId"))) {
			if (Store.bool(app, "submitted")) {
				continue;
			}
			for (String f : sent.keySet()) {
				app.add(f, sent.get(f));
			}
			if (latest == null || Store.num(app, "id") > Store.num(latest, "id")) {
				latest = app;
			}
		}
		if (latest == null) {
			return Store.error("No open application for this property.");
		}
		return reply("result", latest.deepCopy());
	}

	/** The option lists of the application form, one array of {key, value} per group, in key order. */
	static JsonObject loadMortgageMappings(Request request, Store store) {
		JsonObject reply = new JsonObject();
		List<JsonObject> all = new ArrayList<JsonObject>(store.all("mortgageMappings"));
		Store.sortBy(all, "key", true, false);
		for (JsonObject m : all) {
			String group = Store.str(m, "group");
			if (!reply.has(group)) {
				reply.add(group, new JsonArray());
			}
			reply.getAsJsonArray(group).add(Store.pick(m, "key", "value"));
		}
		return reply;
	}

	static JsonObject loadMortgageApplication(Request request, Store store) {
		JsonObject app = store.find("mortgageApplications", "id", request.first("applicationId", "id"));
		if (app == null) {
			return Store.error("Application not found.");
		}
		return reply("result", app.deepCopy());
	}

	/** The application's fields to start another from: without its id, so saving the copy makes a new application. */
	static JsonObject loadMortgageApplicationCopy(Request request, Store store) {
		JsonObject reply = loadMortgageApplication(request, store);
		if (reply.has("result")) {
			reply.getAsJsonObject("result").remove("id");
		}
		return reply;
	}

	/**
	 * Monthly income and debts of the applicants: incomes types 1, 2, 3 (monthly) and 19 (annual),
	 * of which each applicant's higher of monthly salary (type 1) and annual income / 12 counts; debts 6, 7, 8.
	 */
	static double[] incomeAndDebt(JsonObject app) {
		double income = 0;
		double debt = 0;
		if (app.has("applicants") && app.get("applicants").isJsonArray()) {
			for (JsonElement a : app.getAsJsonArray("applicants")) {
				JsonObject applicant = a.getAsJsonObject();
				if (!applicant.has("financialInfo") || !applicant.get("financialInfo").isJsonArray()) {
					continue;
				}
				double salary = 0;
				double annual = 0;
				for (JsonElement f : applicant.getAsJsonArray("financialInfo")) {
					int type = (int) Store.num(f.getAsJsonObject(), "type");
					double amount = Store.num(f.getAsJsonObject(), "amount");
					if (type == 1) {
						salary += amount;
					} else if (type == 2) {
						income += amount;
					} else if (type == 3) {
						income += amount * 0.7 / 12;
					} else if (type == 19) {
						annual += amount / 12;
					} else if (type == 6 || type == 7 || type == 8) {
						debt += amount;
					}
				}
				income += Math.max(salary, annual);
			}
		}
		return new double[] {income, debt};
	}

	/** Youngest age of the applicants from their "dd/MM/yyyy" birthdays, or 35 when none is given. */
	static int youngestAge(JsonObject app) {
		int age = 0;
		if (app.has("applicants") && app.get("applicants").isJsonArray()) {
			for (JsonElement a : app.getAsJsonArray("applicants")) {
				String dob = Store.str(a.getAsJsonObject(), "dob");
				if (dob != null && dob.matches(".*\\d{4}$")) {
					int years = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(dob.substring(dob.length() - 4));
					age = age == 0 ? years : Math.min(age, years);
				}
			}
		}
		return age == 0 ? 35 : age;
	}

	static double installment(double loan, double rate, int years) {
		double r = rate / 12;
		int n = years * 12;
		return loan * r / (1 - Math.pow(1 + r, -n));
	}

	/**
	 * Indicative eligibility: tenure up to 30 years and the youngest applicant's age 65; the largest loan whose
	 * installment at the stress rate keeps total debt within 55% of income (30% for HDB flats).
	 */
	static JsonObject loadIndicativeIpa(Request request, Store store) {
		JsonObject app = store.find("mortgageApplications", "id", request.first("id", "applicationId"));
		if (app == null) {
			return Store.error("Application not found.");
		}
		double[] id = incomeAndDebt(app);
		int tenure = Math.max(5, Math.min(30, 65 - youngestAge(app)));
		boolean hdb = Store.num(app, "purchasePropertyType") == 2;
		double ratioMax = hdb ? MSR_MAX : TDSR_MAX;
		double room = Math.max(0, id[0] * ratioMax - (hdb ? 0 : id[1]));
		double perDollar = installment(1, STRESS_RATE, tenure);
		long maxLoan = Math.round(room / perDollar / 1000) * 1000;
		double loan = Store.num(app, "loanAmount") > 0 ? Math.min(Store.num(app, "loanAmount"), maxLoan) : maxLoan;
		double monthly = installment(loan, STRESS_RATE, tenure);
		JsonObject ipa = new JsonObject();
		ipa.addProperty("loanAmount", String.valueOf(Math.round(loan)));
		ipa.addProperty("maximumLoanAmount", String.valueOf(maxLoan));
		ipa.addProperty("monthlyInstallment", String.valueOf(Math.round(monthly)));
		ipa.addProperty("tenure", String.valueOf(tenure));
		double tdsr = id[0] > 0 ? (monthly + id[1]) / id[0] * 100 : 0;
		double msr = id[0] > 0 ? monthly / id[0] * 100 : 0;
		ipa.addProperty("totalDebtServicingRatioUtilisationRate", String.valueOf(Math.round(tdsr)));
		ipa.addProperty("totalDebtServicingRatioUtilisationRateMax", String.valueOf(TDSR_MAX));
		ipa.addProperty("mortgageServicingRatioUtilisationRate", String.valueOf(Math.round(msr)));
		ipa.addProperty("mortgageServicingRatioUtilisationRateMax", String.valueOf(MSR_MAX));
		return reply("result", ipa);
	}

	static JsonArray progress(String key, int value) {
		JsonArray items = new JsonArray();
		JsonObject p = new JsonObject();
		p.addProperty("key", key);
		p.addProperty("value", value);
		items.add(p);
		return items;
	}

	/** Orders a title search for the property; status 1 (requested) until the registry answers. */
	static JsonObject titleDeed(Store store, String address, JsonObject owner) {
		JsonObject deed = new JsonObject();
		deed.addProperty("id", (int) store.nextId("titleDeeds", "id"));
		deed.addProperty("address", address);
		deed.addProperty("status", "Requested");
		deed.addProperty("statusDescription", "Title search requested");
		deed.addProperty("dateRequested", Store.now());
		store.add("titleDeeds", deed, "id");
		owner.addProperty("titleDeedId", (int) Store.num(deed, "id"));
		owner.addProperty("titleDeedStatus", 1);
		owner.add("titleDeed", deed.deepCopy());
		JsonObject reply = new JsonObject();
		reply.addProperty("titleDeedId", (int) Store.num(deed, "id"));
		reply.addProperty("titleDeedStatus", 1);
		reply.add("progressItems", progress("titleDeed", 1));
		owner.add("progressItems", progress("titleDeed", 1));
		return reply;
	}

	static JsonObject requestTitleDeed(Request request, Store store) {
		JsonObject app = store.find("mortgageApplications", "id", request.get("applicationId"));
		if (app == null) {
			return Store.error("Application not found.");
		}
		if (Store.str(app, "address", "").isEmpty()) {
			return Store.error("Please key in property address first");
		}
		return titleDeed(store, Store.str(app, "address"), app);
	}

	static JsonObject requestTitleDeedCommon(Request request, Store store) {
		JsonObject item = store.find("portfolioItems", "id", request.get("clientPortfolioItemId"));
		if (item == null) {
			return Store.error("Item not found.");
		}
		JsonObject common = item.has("mortgageCommon") ? item.getAsJsonObject("mortgageCommon") : new JsonObject();
		String address = Store.str(common, "address", "");
		if (address.isEmpty()) {
			return Store.error("Please key in property address first");
		}
		return titleDeed(store, address, common);
	}

	// ---- banks, rates, bankers

	static JsonObject bank(Store store, String bankId) {
		return store.find("banks", "id", bankId);
	}

	/** Active bankers of the banks whose packages fit the property type; bankers on leave last. */
	static JsonObject findRelevantBankers(Request request, Store store) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject banker : store.all("bankers")) {
			if ("Y".equals(Store.str(banker, "activeInd")) && (request.get("bankId") == null || request.get("bankId").equals(Store.str(banker, "bankId")))) {
				JsonObject b = banker.deepCopy();
				JsonObject bank = bank(store, Store.str(banker, "bankId"));
				b.addProperty("bankPhotoUrl", Store.str(bank, "logo", ""));
				found.add(b);
			}
		}
		Store.sortBy(found, "leaveStatus", false, false);
		JsonObject reply = new JsonObject();
		reply.add("result", Store.toArray(found));
		return reply;
	}

	/** Packages for the property type (and built status when given), lowest first-year rate first. */
	static JsonObject findBankMortgageRates(Request request, Store store) {
		String type = request.first("propertyType", "propertyTypes");
		String built = request.get("builts");
		String rateType = request.get("rateType");
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject rate : store.all("mortgageRates")) {
			List<String> types = Arrays.asList(Store.str(rate, "propertyTypes", "").split(","));
			List<String> builts = Arrays.asList(Store.str(rate, "builts", "").split(","));
			if ((type == null || types.contains(type)) && (built == null || builts.contains(built))
					&& (rateType == null || rateType.equals(Store.str(rate, "rateType")))) {
				JsonObject r = rate.deepCopy();
				r.add("bankPO", bank(store, Store.str(rate, "bankId")).deepCopy());
				r.add("propertyTypesAsList", new Gson().toJsonTree(types));
				r.add("builtTypesAsList", new Gson().toJsonTree(builts));
				List<JsonObject> bankers = store.where("bankers", "bankId", Store.str(rate, "bankId"));
				bankers.removeIf(b -> !"Y".equals(Store.str(b, "activeInd")));
				r.add("bankers", Store.toArray(bankers));
				found.add(r);
			}
		}
		found.sort((a, b) -> Double.compare(firstRate(a), firstRate(b)));
		JsonObject reply = new JsonObject();
		reply.add("result", Store.toArray(found));
		return reply;
	}

	static double firstRate(JsonObject rate) {
		JsonArray years = rate.getAsJsonArray("yearlyRates");
		return years == null || years.size() == 0 ? 0 : Store.num(years.get(0).getAsJsonObject(), "rate");
	}

	static JsonObject getAllActiveBanks(Request request, Store store) {
		List<JsonObject> banks = new ArrayList<JsonObject>();
		for (JsonObject b : store.all("banks")) {
			if (!"N".equals(Store.str(b, "activeInd"))) {
				banks.add(b);
			}
		}
		Store.sortBy(banks, "name", false, false);
		return reply("banks", Store.toArray(banks));
	}

	// ---- Mortgage Connect (loan support documents)

	static JsonObject loadMcApplications(Request request, Store store) {
		List<JsonObject> own = store.where("mcApplications", "agentUserId", agentId(request, store));
		String search = request.get("search");
		if (search != null && !search.isEmpty()) {
			own.removeIf(a -> !Store.matches(a, search, "applicantName", "applicantEmail", "address"));
		}
		Store.sortBy(own, "dateCreate", false, !"dateCreateAsc".equals(request.get("orderCriteria")));
		int start = Math.min(Integer.parseInt(request.get("startIdx", "0")), own.size());
		own = own.subList(start, Math.min(start + Integer.parseInt(request.get("limit", "50")), own.size()));
		List<JsonObject> drafts = new ArrayList<>();
		List<JsonObject> completed = new ArrayList<>();
		for (JsonObject a : own) {
			(Store.bool(a, "isCollate") ? completed : drafts).add(a);
		}
		JsonObject reply = new JsonObject();
		reply.add("draftApplications", reply("results", new JsonPrimitive(Store.toArray(drafts).toString())));
		reply.add("completedApplications", reply("results", new JsonPrimitive(Store.toArray(completed).toString())));
		return reply;
	}

	static JsonObject saveMcApplication(Request request, Store store) {
		JsonObject sent = JsonParser.parseString(request.get("mortgageApplication", "{}")).getAsJsonObject();
		if (Store.str(sent, "applicantName", "").isEmpty()) {
			return Store.error("Please provide client's name");
		}
		JsonObject app = store.find("mcApplications", "id", Store.str(sent, "id"));
		if (app == null) {
			app = new JsonObject();
			app.addProperty("id", String.valueOf(store.nextId("mcApplications", "id")));
			app.addProperty("agentUserId", agentId(request, store));
			store.add("mcApplications", app, "id");
		}
		for (String f : sent.keySet()) {
			if (!f.equals("id")) {
				app.add(f, sent.get(f));
			}
		}
		app.addProperty("dateCreate", Store.now());
		JsonObject reply = new JsonObject();
		reply.addProperty("Success", true);
		reply.add("application", app.deepCopy());
		return reply;
	}

	// ---- files, reports, home closing, documents, rate requests

	/** Keeps a file's bytes under a name; it is served at FILES + name. */
	static void keepFile(Store store, String name, byte[] bytes, String type) {
		JsonObject file = store.find("mortgageFiles", "name", name);
		if (file == null) {
			file = new JsonObject();
			file.addProperty("name", name);
			store.add("mortgageFiles", file, "id");
		}
		file.addProperty("bytes", Base64.getEncoder().encodeToString(bytes));
		file.addProperty("type", type);
	}

	/** A one-page PDF of the text lines. */
	static byte[] pdf(List<String> lines) {
		StringBuilder text = new StringBuilder("BT /F1 11 Tf 16 TL 40 810 Td");
		for (String line : lines) {
			text.append("\n(").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
		}
		text.append("\nET");
		String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
				"<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
		StringBuilder out = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++) {
			xref.append(String.format("%010d 00000 n \n", out.length()));
			out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int start = out.length();
		out.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
		return out.toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	static final String[][] REPORTS = {{"4", "IPA Certificate"}, {"6", "Indicative Pre-Qualification Certificate"},
			{"9", "Home Closing Report"}, {null, "Mortgage Progress Report"}};

	/**
	 * The application's report of the type asked (4 IPA certificate, 6 indicative pre-qualification,
	 * 9 home closing; none: progress report), made as a PDF from its stored data; answers its address.
	 */
	static JsonObject downloadReport(Request request, Store store) throws Exception {
		JsonObject app = store.find("mortgageApplications", "id", request.get("applicationId"));
		if (app == null || !Store.str(app, "agentUserId", "").equals(agentId(request, store))) {
			return Store.error("Application not found.");
		}
		String type = request.get("reportType");
		String title = null;
		for (String[] r : REPORTS) {
			title = title == null && (r[0] == null ? type == null : r[0].equals(type)) ? r[1] : title;
		}
		if (title == null) {
			return Store.error("No such report.");
		}
		List<String> lines = new ArrayList<String>();
		lines.add(title + " (" + Store.format(new java.util.Date(), "dd MMM yyyy") + ")");
		JsonArray applicants = app.has("applicants") && app.get("applicants").isJsonArray() ? app.getAsJsonArray("applicants") : new JsonArray();
		JsonObject main = applicants.size() > 0 ? applicants.get(0).getAsJsonObject() : new JsonObject();
		lines.add("Client: " + Store.str(main, "givenName", "") + " " + Store.str(main, "surname", ""));
		lines.add("Property: " + Store.str(app, "address", "-"));
		if ("6".equals(type) || "4".equals(type)) {
			JsonObject ipa = loadIndicativeIpa(request, store).getAsJsonObject("result");
			lines.add("Maximum loan: $" + Store.str(ipa, "maximumLoanAmount") + " over " + Store.str(ipa, "tenure") + " years");
			lines.add("Monthly installment: $" + Store.str(ipa, "monthlyInstallment") + ", TDSR " + Store.str(ipa, "totalDebtServicingRatioUtilisationRate") + "%");
		} else if ("9".equals(type)) {
			lines.add("Purchase price: $" + Store.str(app, "purchasePrice", "0"));
			lines.add("Balance due from purchaser: $" + Store.str(app, "balancePurchaser", "0"));
			lines.add("Balance to vendor: $" + Store.str(app, "balanceVendor", "0"));
		}
		lines.add("Progress: " + Store.str(app, "progress", "0") + "% completed" + (Store.bool(app, "submitted") ? ", submitted " + Store.str(app, "dateSubmission", "") : ""));
		String name = "report-" + Store.str(app, "id") + "-" + (type == null ? "progress" : type) + ".pdf";
		keepFile(store, name, pdf(lines), "application/pdf");
		return reply("result", new JsonPrimitive(store.baseUrl() + FILES + name));
	}

	static final String[] CLOSING_FIELDS = {"purchasePrice", "optionMoney", "optionExerciseMoney", "cpfRefund", "redemptionMoney",
			"propertyTax", "maintenanceFee", "groundRent", "rental", "vendorSolicitorInvoiceAmount", "mortgageSolicitorInvoiceAmount",
			"cpfSolicitorInvoiceAmount", "agentCommissionAmount"};

	/** A home closing is the property's application of type 4. */
	static JsonObject loadMortgageApplicationClosing(Request request, Store store) {
		JsonObject closing = store.find("mortgageApplications", "id", request.get("id"));
		if (closing == null || Store.num(closing, "applicationType") != 4
				|| !Store.str(closing, "agentUserId", "").equals(agentId(request, store))) {
			return Store.error("Home closing not found.");
		}
		return reply("result", closing.deepCopy());
	}

	/**
	 * Keeps the completion account of the client's property (one per portfolio item) and works out,
	 * as the form's own sums do, the balance the purchaser pays (price less the option and exercise
	 * monies, with the apportioned charges) and what the vendor gets (that less the CPF refund,
	 * redemption and the solicitors' and agent's bills); progress is the share of amounts filled in.
	 */
	static JsonObject addUpdateMortgageApplicationClosing(Request request, Store store) {
		String text = request.get("applicationClosing");
		if (text == null) {
			return Store.error("No home closing sent.");
		}
		JsonObject sent = JsonParser.parseString(text).getAsJsonObject();
		JsonObject item = store.find("portfolioItems", "id", Store.str(sent, "clientPortfolioItemId"));
		if (item == null || ownPortfolio(request, store, Store.str(item, "clientPortfolioId")) == null) {
			return Store.error("Item not found.");
		}
		JsonObject closing = null;
		for (JsonObject app : store.where("mortgageApplications", "clientPortfolioItemId", Store.str(item, "id"))) {
			closing = Store.num(app, "applicationType") == 4 ? app : closing;
		}
		if (closing == null) {
			closing = new JsonObject();
			closing.addProperty("id", (int) store.nextId("mortgageApplications", "id"));
			closing.addProperty("agentUserId", agentId(request, store));
			closing.addProperty("dateCreate", Store.now());
			store.add("mortgageApplications", closing, "id");
		}
		for (String f : sent.keySet()) {
			if (!f.equals("id") && !f.equals("balanceVendor") && !f.equals("balancePurchaser") && !f.equals("progress")) {
				closing.add(f, sent.get(f));
			}
		}
		closing.addProperty("applicationType", 4);
		double purchaser = Store.num(sent, "purchasePrice") - Store.num(sent, "optionMoney") - Store.num(sent, "optionExerciseMoney")
				+ Store.num(sent, "propertyTax") + Store.num(sent, "maintenanceFee") + Store.num(sent, "groundRent") + Store.num(sent, "rental");
		double vendor = purchaser - Store.num(sent, "cpfRefund") - Store.num(sent, "redemptionMoney") - Store.num(sent, "vendorSolicitorInvoiceAmount")
				- Store.num(sent, "mortgageSolicitorInvoiceAmount") - Store.num(sent, "cpfSolicitorInvoiceAmount") - Store.num(sent, "agentCommissionAmount");
		int filled = 0;
		for (String f : CLOSING_FIELDS) {
			filled += Store.num(sent, f) != 0 ? 1 : 0;
		}
		closing.addProperty("balancePurchaser", Math.round(purchaser));
		closing.addProperty("balanceVendor", Math.round(vendor));
		closing.addProperty("progress", filled * 100 / CLOSING_FIELDS.length);
		if (request.isTrue("isSubmission")) {
			closing.addProperty("submitted", true);
			closing.addProperty("dateSubmission", Store.now());
		}
		item.addProperty("dateUpd", Store.now());
		return reply("result", closing.deepCopy());
	}

	/** The documents kept for the client's property and the kind of application it is for. */
	static JsonObject loadDocuments(Request request, Store store) {
		JsonObject item = store.find("portfolioItems", "id", request.get("clientPortfolioItemId"));
		if (item == null || ownPortfolio(request, store, Store.str(item, "clientPortfolioId")) == null) {
			return Store.error("Item not found.");
		}
		String type = request.get("clientPortfolioItemType");
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject doc : store.where("mortgageDocuments", "portfolioItemId", Store.str(item, "id"))) {
			JsonObject app = store.find("mortgageApplications", "id", Store.str(doc, "applicationId"));
			if (type == null || app != null && type.equals(Store.str(app, "applicationType"))) {
				found.add(doc);
			}
		}
		Store.sortBy(found, "id", true, false);
		return reply("result", Store.toArray(found));
	}

	/** Sends the client's details and the chosen package to its bank's banker: kept as the agent's rate request. */
	static JsonObject submitMortgageApplication(Request request, Store store) {
		JsonObject sent = JsonParser.parseString(request.get("applicationForm", "{}")).getAsJsonObject();
		if (Store.str(sent, "name", "").trim().isEmpty()) {
			return Store.error("Please provide client's name");
		}
		JsonObject rate = store.find("mortgageRates", "id", Store.str(sent, "bankPackageId"));
		if (rate == null) {
			return Store.error("Please choose a package.");
		}
		JsonObject banker = store.find("bankers", "id", Store.str(sent, "bankerId"));
		if (banker == null || !Store.str(banker, "bankId").equals(Store.str(rate, "bankId"))) {
			banker = null;
			for (JsonObject b : store.where("bankers", "bankId", Store.str(rate, "bankId"))) {
				banker = banker == null && "Y".equals(Store.str(b, "activeInd")) && Store.str(b, "leaveStatus", "").isEmpty() ? b : banker;
			}
		}
		JsonObject kept = sent.deepCopy();
		kept.addProperty("requestorUserId", agentId(request, store));
		kept.addProperty("bankerId", banker == null ? null : Store.str(banker, "id"));
		kept.addProperty("dateCreate", Store.now());
		kept.addProperty("bankerStatus", "Sent");
		store.add("rateRequests", kept, "id");
		JsonObject bank = bank(store, Store.str(rate, "bankId"));
		return reply("result", new JsonPrimitive("Your client's details have been sent to "
				+ (banker == null ? Store.str(bank, "name") : Store.str(banker, "name") + " of " + Store.str(bank, "name")) + "."));
	}

	/** The agent's rate requests, newest first, each with its banker, package and bank. */
	static JsonObject retrieveMortgageApplicationByRequestor(Request request, Store store) {
		List<JsonObject> found = store.where("rateRequests", "requestorUserId", agentId(request, store));
		Store.sortBy(found, "id", true, true);
		JsonArray result = new JsonArray();
		for (JsonObject r : found) {
			JsonObject view = r.deepCopy();
			JsonObject rate = store.find("mortgageRates", "id", Store.str(r, "bankPackageId"));
			JsonObject banker = store.find("bankers", "id", Store.str(r, "bankerId"));
			if (rate != null) {
				view.add("ratePO", rate.deepCopy());
				view.add("bankPO", bank(store, Store.str(rate, "bankId")).deepCopy());
			}
			if (banker != null) {
				view.add("bankerPO", banker.deepCopy());
			}
			result.add(view);
		}
		return reply("result", result);
	}

	static JsonObject ownMcApplication(Request request, Store store) {
		JsonObject app = store.find("mcApplications", "id", request.get("mortgageApplicationId"));
		return app == null || !Store.str(app, "agentUserId", "").equals(agentId(request, store)) ? null : app;
	}

	/** Keeps the uploaded file ("file" part) as a document of the Mortgage Connect application. */
	static JsonObject uploadMcDocument(Request request, Store store) {
		JsonObject app = ownMcApplication(request, store);
		byte[] bytes = request.file("file");
		if (app == null || bytes == null || request.get("docType") == null) {
			return Store.error(app == null ? "Application not found." : "No document sent.");
		}
		JsonObject doc = new JsonObject();
		doc.addProperty("id", (int) store.nextId("mcDocuments", "id"));
		doc.addProperty("applicationId", Store.str(app, "id"));
		doc.addProperty("agentID", agentId(request, store));
		doc.addProperty("documentType", request.get("docType"));
		doc.addProperty("selectedInd", true);
		doc.addProperty("createdDate", Store.now());
		String name = "mc-" + Store.str(doc, "id") + "-" + request.get("file").replaceAll("[^A-Za-z0-9._-]", "_");
		keepFile(store, name, bytes, bytes.length > 1 && bytes[0] == (byte) 0xFF ? "image/jpeg" : "image/png");
		doc.addProperty("url", store.baseUrl() + FILES + name);
		store.add("mcDocuments", doc, "id");
		return reply("document", doc.deepCopy());
	}

	/** Removes one document of the application; answers with the ones left. */
	static JsonObject deleteMcDocument(Request request, Store store) {
		JsonObject app = ownMcApplication(request, store);
		JsonObject doc = store.find("mcDocuments", "id", request.get("docId"));
		if (app == null || doc == null || !Store.str(doc, "applicationId").equals(Store.str(app, "id"))) {
			return Store.error("Document not found.");
		}
		store.remove("mcDocuments", doc);
		store.remove("mortgageFiles", store.find("mortgageFiles", "name", Store.str(doc, "url").substring(Store.str(doc, "url").lastIndexOf('/') + 1)));
		return reply("photos", Store.toArray(store.where("mcDocuments", "applicationId", Store.str(app, "id"))));
	}

	/** Collates the application: a PDF of its details and documents; the application is then complete. */
	static JsonObject generateMcPdf(Request request, Store store) {
		JsonObject app = ownMcApplication(request, store);
		if (app == null) {
			return Store.error("Application not found.");
		}
		List<JsonObject> docs = store.where("mcDocuments", "applicationId", Store.str(app, "id"));
		if (docs.isEmpty()) {
			return Store.error("Please upload at least one document.");
		}
		List<String> lines = new ArrayList<String>();
		lines.add("Loan Support Documents: " + Store.str(app, "applicationType", ""));
		lines.add(Store.str(app, "salutation", "") + " " + Store.str(app, "applicantName", "") + ", " + Store.str(app, "applicantEmail", "")
				+ ", " + Store.str(app, "applicantMobileNum", ""));
		lines.add("Loan amount: $" + Store.str(app, "loanAmount", "-") + ", property: " + Store.str(app, "address", "-"));
		for (JsonObject d : docs) {
			lines.add(Store.str(d, "documentType") + ": " + Store.str(d, "url"));
		}
		String name = "collated-" + Store.str(app, "id") + ".pdf";
		keepFile(store, name, pdf(lines), "application/pdf");
		app.addProperty("isCollate", true);
		JsonObject reply = new JsonObject();
		reply.addProperty("url", store.baseUrl() + FILES + name);
		return reply;
	}
}
