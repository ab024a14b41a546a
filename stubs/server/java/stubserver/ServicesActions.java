package stubserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * App services: the home badges (unread chats, alert matches, client notes, enquiries), feedback,
 * trainings, crash reports, property news / xTV and the new-project (NPM) calls of
 * /mobile/ipad/loadNewProject.mobile4. A paid training is not registered here: its reply is the
 * payment page, and payments stay unpaid.
 */
class ServicesActions {
	static final String NEWS = "/mobile/iphone/loadPropertyNews.mobile3";
	static final String EXCEPTIONS = "/mobile/iphone/exceptions.mobile3";
	static final String NPM = "/mobile/ipad/loadNewProject.mobile4";

	static void register(PortalServer server) {
		server.on(ListingActions.C3, "getSsmUnreadCount", ServicesActions::getSsmUnreadCount);
		server.on(LoginActions.C2, "getAlertUnreadCount", ServicesActions::getAlertUnreadCount);
		server.on(LoginActions.C2, "getMyClientUnreadCount", ServicesActions::getMyClientUnreadCount);
		server.on(AccountActions.ISEARCH, "getAgentEnquiryUnreadCount", ServicesActions::getAgentEnquiryUnreadCount);
		server.on(AccountActions.PKG, "loadFeedback", ServicesActions::loadFeedback);
		server.on(AccountActions.PKG, "loadTrainingInfo", ServicesActions::loadTrainingInfo);
		server.on(AccountActions.PKG, "registerTraining", ServicesActions::registerTraining);
		server.on(EXCEPTIONS, "emailException", ServicesActions::emailException);
		server.on(NEWS, "loadOnlineCommunicationsWithOptionalSearch", ServicesActions::loadNews);
		server.on(NPM, "loadNewProjectsByUser", ServicesActions::loadNewProjectsByUser);
		server.on(NPM, "loadBroadcastedMessagesByUser", ServicesActions::loadBroadcastedMessagesByUser);
		server.on(NPM, "broadcastProjectAnnouncementToTeamMembers", ServicesActions::broadcastAnnouncement);
		server.on(NPM, "loadNewProjectsDetailsById", ServicesActions::loadNewProjectsDetailsById);
		server.on(NPM, "loadClients", ServicesActions::loadClients);
		server.on(NPM, "getFullRoster", ServicesActions::getFullRoster);
		server.on(NPM, "getAllCoreTeam", ServicesActions::getAllCoreTeam);
		server.on(NPM, "loadNewProjectsById", ServicesActions::loadNewProjectsById);
		server.on(NPM, "getConversionRate", ServicesActions::getConversionRate);
		server.on(NPM, "updateUnitInformation", ServicesActions::updateUnitInformation);
		server.on(NPM, "loadUnitRemarks", ServicesActions::loadUnitRemarks);
		server.on(NPM, "updateClientAppointment", ServicesActions::updateClientAppointment);
		server.on(NPM, "updateClientInformation", ServicesActions::updateClientInformation);
		server.on(NPM, "getAddressByPostalCode", MyListingsActions::getAddressByPostalCode);
		server.on(NPM, "addClientRemarks", ServicesActions::addClientRemarks);
		server.on(NPM, "loadClientRemarks", ServicesActions::loadClientRemarks);
		server.on(NPM, "loadStatusView", ServicesActions::loadStatusView);
		server.on(NPM, "serveClient", ServicesActions::serveClient);
	}

	static JsonObject count(int n) {
		JsonObject reply = new JsonObject();
		reply.addProperty("unreadCount", n);
		return reply;
	}

	/** Conversations of the kinds asked ("types", "oneToOneOtherUserType") with unread messages. */
	static JsonObject getSsmUnreadCount(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		String userId = Store.str(user, "userId");
		Set<String> types = new HashSet<String>();
		for (String t : request.get("types", "").split("[^0-9A-Za-z]+")) {
			if (!t.isEmpty()) {
				types.add(t);
			}
		}
		String otherType = request.get("oneToOneOtherUserType");
		int unread = 0;
		for (JsonObject c : store.all("conversations")) {
			String type = Store.str(c, "type");
			if (!SsmActions.strings(c, "participants").contains(userId) || !types.isEmpty() && !types.contains(type)
					|| otherType != null && "2".equals(type) && !otherType.equals(Store.str(c, "oneToOneType"))) {
				continue;
			}
			if (SsmActions.unreadCount(store, c, userId) > 0) {
				unread++;
			}
		}
		return count(unread);
	}

	/** True when the active listing meets the alert's criteria (empty criteria match all). */
	static boolean matchesAlert(JsonObject alert, JsonObject listing) {
		String type = Store.str(alert, "type", "");
		boolean rent = "R".equalsIgnoreCase(Store.str(listing, "type"));
		if (type.equalsIgnoreCase("Sale") && rent || type.equalsIgnoreCase("Rent") && !rent) {
			return false;
		}
		return Store.matches(listing, Store.str(alert, "keyword"), "name", "projectName", "address")
				&& within(Store.num(listing, "askingPrice"), alert, "asking", "askingMax")
				&& within(Store.num(listing, "rooms"), alert, "bedrooms", "bedroomsMax");
	}

	static boolean within(double value, JsonObject alert, String min, String max) {
		return (Store.str(alert, min, "").isEmpty() || value >= Store.num(alert, min))
				&& (Store.str(alert, max, "").isEmpty() || value <= Store.num(alert, max));
	}

	/** Active listings of other agents that match one of the user's alerts and are not yet seen. */
	static JsonObject getAlertUnreadCount(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		String userId = Store.str(user, "userId");
		int unread = 0;
		for (JsonObject alert : store.where("alerts", "ownerUserId", userId)) {
			List<String> seen = SsmActions.strings(alert, "seenListingIds");
			for (JsonObject listing : store.where("listings", "group", "Active")) {
				if (!userId.equals(Store.str(listing, "ownerUserId")) && !seen.contains(Store.str(listing, "id"))
						&& matchesAlert(alert, listing)) {
					unread++;
				}
			}
		}
		return count(unread);
	}

	/** Shortlisted homes whose client notes changed after the agent last opened the folder. */
	static JsonObject getMyClientUnreadCount(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		int unread = 0;
		for (JsonObject folder : store.where("clientFolders", "ownerUserId", Store.str(user, "userId"))) {
			String lastRead = Store.str(folder, "agentLastRead", "");
			if (!folder.has("shortlist")) {
				continue;
			}
			for (JsonElement e : folder.getAsJsonArray("shortlist")) {
				String updated = Store.str(e.getAsJsonObject(), "notesLastUpdated", "");
				if (!updated.isEmpty() && updated.compareTo(lastRead) > 0) {
					unread++;
				}
			}
		}
		return count(unread);
	}

	static JsonObject getAgentEnquiryUnreadCount(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		int unread = 0;
		for (JsonObject e : store.where("enquiries", "agentUserId", Store.str(user, "userId"))) {
			if ("1".equals(Store.str(e, "unReadInd"))) {
				unread++;
			}
		}
		return count(unread);
	}

	/** {"display": "Yes"|"No"}: whether the portal takes e-mail feedback (the seed's setting). */
	static JsonObject loadFeedback(Request request, Store store) {
		JsonObject reply = new JsonObject();
		reply.addProperty("display", Store.bool(store.settings(), "feedbackByEmail") ? "Yes" : "No");
		return reply;
	}

	static int placesLeft(Store store, JsonObject schedule) {
		return (int) Store.num(schedule, "capacity") - store.where("trainingRegistrations", "scheduleId", Store.str(schedule, "id")).size();
	}

	static boolean registered(Store store, String scheduleId, String userId) {
		for (JsonObject r : store.where("trainingRegistrations", "scheduleId", scheduleId)) {
			if (userId.equals(Store.str(r, "userId"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * {"TrainingInfo": [{title, cost, registered, attended, syllabus, schedules}]}; each schedule is
	 * [date and time, venue, room, places left, schedule id, map address, registered text].
	 */
	static JsonObject loadTrainingInfo(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		String userId = Store.str(user, "userId");
		JsonArray list = new JsonArray();
		for (JsonObject training : store.all("trainings")) {
			JsonObject view = Store.pick(training, "title", "cost", "syllabus");
			JsonArray schedules = new JsonArray();
			String registeredOn = "";
			for (JsonElement e : training.getAsJsonArray("schedules")) {
				JsonObject s = e.getAsJsonObject();
				boolean mine = registered(store, Store.str(s, "id"), userId);
				if (mine) {
					registeredOn = "Registered for " + Store.str(s, "dateTime");
				}
				JsonArray row = new JsonArray();
				row.add(Store.str(s, "dateTime"));
				row.add(Store.str(s, "venue"));
				row.add(Store.str(s, "room", ""));
				row.add(String.valueOf(placesLeft(store, s)));
				row.add(Store.str(s, "id"));
				row.add(Store.str(s, "mapAddress", ""));
				row.add(mine ? "You are registered." : "");
				schedules.add(row);
			}
			view.add("schedules", schedules);
			view.addProperty("registered", registeredOn);
			view.addProperty("attended", SsmActions.strings(training, "attendedBy").contains(userId) ? "Attended" : "");
			list.add(view);
		}
		JsonObject reply = new JsonObject();
		reply.add("TrainingInfo", list);
		return reply;
	}

	/** Registers the user for "trainingScheduleId": "Status" on success, "Error" if full or taken, "url" to pay. */
	static JsonObject registerTraining(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		String scheduleId = request.get("trainingScheduleId");
		JsonObject training = null;
		JsonObject schedule = null;
		for (JsonObject t : store.all("trainings")) {
			for (JsonElement e : t.getAsJsonArray("schedules")) {
				if (Store.str(e.getAsJsonObject(), "id").equals(scheduleId)) {
					training = t;
					schedule = e.getAsJsonObject();
				}
			}
		}
		JsonObject reply = new JsonObject();
		String userId = Store.str(user, "userId");
		if (schedule == null) {
			reply.addProperty("Error", "No such training schedule.");
		} else if (registered(store, scheduleId, userId)) {
			reply.addProperty("Error", "You are already registered for this schedule.");
		} else if (placesLeft(store, schedule) <= 0) {
			reply.addProperty("Error", "This schedule is full.");
		} else if (Store.num(training, "price") > 0) {
			reply.addProperty("url", store.baseUrl() + "/pay-training?schedule=" + scheduleId);
		} else {
			JsonObject registration = new JsonObject();
			registration.addProperty("scheduleId", scheduleId);
			registration.addProperty("userId", userId);
			registration.addProperty("date", Store.now());
			store.add("trainingRegistrations", registration, null);
			reply.addProperty("Status", "You are registered for " + Store.str(training, "title") + " on " + Store.str(schedule, "dateTime") + ".");
		}
		return reply;
	}

	/** Keeps the app's crash report ("stackTrace") for the user. */
	static JsonObject emailException(Request request, Store store) {
		String trace = request.get("stackTrace");
		if (trace == null) {
			return Store.error("No stack trace was sent.");
		}
		JsonObject report = new JsonObject();
		report.addProperty("userId", request.get("userId"));
		report.addProperty("stackTrace", trace);
		report.addProperty("date", Store.now());
		store.add("exceptionReports", report, "reportId");
		JsonObject reply = new JsonObject();
		reply.addProperty("result", Store.str(report, "reportId"));
		return reply;
	}

	/**
	 * {"result": [news items]} newest first: of "channel" (MCR news, XTV videos), of any category
	 * in "id" (comma list), with "title" in the title; page "page" (from 0) of "limit" items.
	 */
	static JsonObject loadNews(Request request, Store store) {
		String channel = request.get("channel");
		Set<String> categories = new HashSet<String>();
		for (String c : request.get("id", "").split(",")) {
			if (!c.trim().isEmpty()) {
				categories.add(c.trim());
			}
		}
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject item : store.all("news")) {
			if (channel != null && !channel.equals(Store.str(item, "channel"))
					|| !Store.matches(item, request.get("title"), "title")) {
				continue;
			}
			if (!categories.isEmpty()) {
				boolean any = false;
				for (JsonElement c : item.getAsJsonArray("categories")) {
					any |= categories.contains(c.getAsString());
				}
				if (!any) {
					continue;
				}
			}
			found.add(item);
		}
		Store.sortBy(found, "datePosted", false, true);
		JsonObject reply = new JsonObject();
		reply.add("result", Store.toArray(Store.page(found, request.getInt("page", 0) + 1, request.getInt("limit", 10))));
		return reply;
	}

	// ---- new projects (NPM)

	static String agencyOf(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		return request.get("cdAgencyId", user == null ? null : Store.str(user, "agency"));
	}

	/** {"newProjectPOs": [the projects the user's agency markets]}. */
	static JsonObject loadNewProjectsByUser(Request request, Store store) {
		if (store.currentUser(request) == null) {
			return Store.error("Please log in.");
		}
		List<JsonObject> projects = store.where("newProjects", "agencyId", agencyOf(request, store));
		Store.sortBy(projects, "projectName", false, false);
		JsonObject reply = new JsonObject();
		reply.add("newProjectPOs", Store.toArray(projects));
		return reply;
	}

	/**
	 * The agency's announcements and notifications sent after "dateLastLoad" (all when empty), the
	 * projects the user may broadcast to (with their audiences) and the new "dateLastLoad".
	 */
	static JsonObject loadBroadcastedMessagesByUser(Request request, Store store) {
		if (store.currentUser(request) == null) {
			return Store.error("Please log in.");
		}
		String agency = agencyOf(request, store);
		String since = request.get("dateLastLoad", "");
		JsonObject reply = new JsonObject();
		for (String kind : new String[] {"Announcement", "Notification"}) {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject m : store.all("npm" + kind + "s")) {
				JsonObject project = store.find("newProjects", "encryptedId", Store.str(m, "encryptedProjectId"));
				if (project != null && agency != null && agency.equals(Store.str(project, "agencyId"))
						&& Store.str(m, "dateSent", "").compareTo(since) > 0) {
					JsonObject view = m.deepCopy();
					view.addProperty("projectName", Store.str(project, "projectName"));
					view.addProperty("agencyName", Store.str(project, "agency"));
					list.add(view);
				}
			}
			Store.sortBy(list, "dateSent", false, true);
			reply.add("newProject" + kind + "POs", Store.toArray(list));
		}
		JsonArray broadcastable = new JsonArray();
		for (JsonObject project : store.where("newProjects", "agencyId", agency)) {
			JsonObject p = new JsonObject();
			p.addProperty("encryptedId", Store.str(project, "encryptedId"));
			p.addProperty("name", Store.str(project, "projectName"));
			p.add("audiences", store.settings().getAsJsonArray("npmAudiences").deepCopy());
			broadcastable.add(p);
		}
		reply.add("broadcastableProjectPos", broadcastable);
		reply.addProperty("dateLastLoad", Store.now());
		return reply;
	}

	/** Stores an announcement from the user to the project's team ("type" is the audience). */
	static JsonObject broadcastAnnouncement(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonObject project = store.find("newProjects", "encryptedId", request.get("newProjectId"));
		String message = request.get("message");
		String audience = request.get("type");
		if (project == null || message == null || audience == null) {
			return Store.error("Project, audience and message are required.");
		}
		JsonObject announcement = new JsonObject();
		announcement.addProperty("encryptedProjectId", Store.str(project, "encryptedId"));
		announcement.addProperty("sender", Store.str(user, "name"));
		announcement.addProperty("audience", audience);
		announcement.addProperty("message", message);
		announcement.addProperty("dateSent", Store.now());
		store.add("npmAnnouncements", announcement, null);
		int members = 0;
		for (JsonElement e : project.getAsJsonArray("agentManagement")) {
			if ("ALL".equals(audience) || audience.equals(Store.str(e.getAsJsonObject(), "role"))) {
				members++;
			}
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("success", "Announcement sent to " + members + " team members of " + Store.str(project, "projectName") + ".");
		return reply;
	}

	/** {"newProjectPO": the project, "numUnattendedClients": its clients with no agent yet}. */
	static JsonObject loadNewProjectsDetailsById(Request request, Store store) {
		JsonObject project = store.find("newProjects", "encryptedId", request.get("newProjectId"));
		if (project == null) {
			return Store.error("No such project.");
		}
		int unattended = 0;
		for (JsonObject c : store.where("npmClients", "encryptedProjectId", Store.str(project, "encryptedId"))) {
			if (Store.str(c, "agentUserId", "").isEmpty()) {
				unattended++;
			}
		}
		JsonObject reply = new JsonObject();
		reply.add("newProjectPO", project.deepCopy());
		reply.addProperty("numUnattendedClients", unattended);
		return reply;
	}

	/**
	 * {"clients": [the project's registered clients], "pendingAppts": the user's open appointments
	 * in the project, "numUnattendedClients"}.
	 */
	static JsonObject loadClients(Request request, Store store) {
		JsonObject project = store.find("newProjects", "encryptedId", request.get("newProjectId"));
		if (project == null) {
			return Store.error("No such project.");
		}
		JsonArray clients = new JsonArray();
		for (JsonObject c : store.where("npmClients", "encryptedProjectId", Store.str(project, "encryptedId"))) {
			clients.add(clientView(c, store));
		}
		JsonObject reply = pendingAppts(request, store);
		reply.add("clients", clients);
		return reply;
	}

	/** A client as the app reads it: no project or agent, remarks with their author's name and colour. */
	static JsonObject clientView(JsonObject client, Store store) {
		JsonObject view = client.deepCopy();
		view.remove("encryptedProjectId");
		view.remove("agentUserId");
		JsonArray remarks = new JsonArray();
		for (JsonObject r : remarksOf(client, store)) {
			remarks.add(r);
		}
		view.add("remarks", remarks);
		return view;
	}

	/** The client's remarks, newest first, each {name, remark, datePosted, color} (colour by the author's role). */
	static List<JsonObject> remarksOf(JsonObject client, Store store) {
		JsonObject project = store.find("newProjects", "encryptedId", Store.str(client, "encryptedProjectId"));
		List<JsonObject> remarks = new ArrayList<JsonObject>();
		for (JsonElement e : client.getAsJsonArray("remarks")) {
			String userId = Store.str(e.getAsJsonObject(), "userId");
			String role = "MEMBER";
			for (JsonElement m : project.getAsJsonArray("agentManagement")) {
				if (userId.equals(Store.str(m.getAsJsonObject(), "userId"))) {
					role = Store.str(m.getAsJsonObject(), "role");
				}
			}
			JsonObject r = new JsonObject();
			r.addProperty("name", Store.str(store.userById(userId), "name", ""));
			r.addProperty("remark", Store.str(e.getAsJsonObject(), "remark"));
			r.addProperty("datePosted", Store.str(e.getAsJsonObject(), "datePosted"));
			r.addProperty("color", Store.str(store.settings().getAsJsonObject("npmRemarkColours"), role));
			remarks.add(r);
		}
		Store.sortBy(remarks, "datePosted", false, true);
		return remarks;
	}

	/**
	 * {"pendingAppts": the user's appointments in the project still open (a state marked open),
	 * each with its client, state name and the states it may take, "numUnattendedClients"}.
	 */
	static JsonObject pendingAppts(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		String projectId = request.get("newProjectId");
		JsonArray states = store.settings().getAsJsonArray("npmAppointmentStates");
		JsonArray appts = new JsonArray();
		for (JsonObject a : store.where("npmAppointments", "encryptedProjectId", projectId)) {
			JsonObject state = null;
			for (JsonElement e : states) {
				if (Store.str(e.getAsJsonObject(), "id").equals(Store.str(a, "status", ""))) {
					state = e.getAsJsonObject();
				}
			}
			if (user == null || !Store.str(user, "userId").equals(Store.str(a, "agentUserId")) || state == null || !Store.bool(state, "open")) {
				continue;
			}
			JsonObject view = Store.pick(a, "status", "dateStart", "dateAppointment", "dateReminder", "remarks");
			view.addProperty("statusName", Store.str(state, "desc"));
			view.add("client", clientView(store.find("npmClients", "id", Store.str(a, "clientId")), store));
			JsonArray available = new JsonArray();
			for (JsonElement e : states) {
				available.add(Store.pick(e.getAsJsonObject(), "id", "desc"));
			}
			view.add("availableStates", available);
			appts.add(view);
		}
		JsonObject reply = new JsonObject();
		reply.add("pendingAppts", appts);
		reply.addProperty("numUnattendedClients", unattendedClients(projectId, store).size());
		return reply;
	}

	static List<JsonObject> unattendedClients(String projectId, Store store) {
		List<JsonObject> clients = new ArrayList<JsonObject>();
		for (JsonObject c : store.where("npmClients", "encryptedProjectId", projectId)) {
			if (Store.str(c, "agentUserId", "").isEmpty()) {
				clients.add(c);
			}
		}
		return clients;
	}

	/** An app date "dd MMM yy HH:mm" (or with a four-digit year) as "dd MMM yyyy HH:mm"; "" stays "". */
	static String apptDate(String text) {
		if (text == null || text.isEmpty()) {
			return "";
		}
		try {
			java.text.SimpleDateFormat in = new java.text.SimpleDateFormat("dd MMM yy HH:mm", java.util.Locale.ENGLISH);
			return Store.format(in.parse(text), "dd MMM yyyy HH:mm");
		} catch (java.text.ParseException e) {
			return text;
		}
	}

	/**
	 * Stores the state, dates and remark of the user's appointment with the client of "appt";
	 * a follow-up date ("followupApptDate") becomes the appointment date. Replies as loadClients.
	 */
	static JsonObject updateClientAppointment(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		JsonObject appt = com.google.gson.JsonParser.parseString(request.get("appt", "{}")).getAsJsonObject();
		String clientId = appt.has("client") ? Store.str(appt.getAsJsonObject("client"), "id") : null;
		JsonObject stored = null;
		for (JsonObject a : store.where("npmAppointments", "encryptedProjectId", request.get("newProjectId"))) {
			if (user != null && Store.str(a, "clientId").equals(clientId) && Store.str(user, "userId").equals(Store.str(a, "agentUserId"))) {
				stored = a;
			}
		}
		if (stored == null) {
			return Store.error(user == null ? "Please log in." : "No such appointment.");
		}
		stored.addProperty("status", Store.str(appt, "status", ""));
		stored.addProperty("dateAppointment", apptDate(Store.str(appt, "dateAppointment", "")));
		stored.addProperty("dateReminder", apptDate(Store.str(appt, "dateReminder", "")));
		stored.addProperty("remarks", request.get("remarks", ""));
		if (!request.get("followupApptDate", "").isEmpty()) {
			stored.addProperty("dateAppointment", apptDate(request.get("followupApptDate")));
		}
		return pendingAppts(request, store);
	}

	/** Stores the details of "client" on the project's client (an empty mobile keeps the stored one). */
	static JsonObject updateClientInformation(Request request, Store store) {
		JsonObject sent = com.google.gson.JsonParser.parseString(request.get("client", "{}")).getAsJsonObject();
		JsonObject client = null;
		for (JsonObject c : store.where("npmClients", "encryptedProjectId", request.get("newProjectId"))) {
			if (Store.str(c, "id").equals(Store.str(sent, "id"))) {
				client = c;
			}
		}
		if (store.currentUser(request) == null || client == null) {
			return Store.error(client == null ? "No such client." : "Please log in.");
		}
		for (String field : new String[] {"name", "mobile", "email", "preferredContact", "nationalityType", "postalCode", "unit"}) {
			if (sent.has(field) && !("mobile".equals(field) && Store.str(sent, field).isEmpty())) {
				client.addProperty(field, Store.str(sent, field));
			}
		}
		return pendingAppts(request, store);
	}

	/** Adds the user's remark ("remarks") to the client; replies with the project's clients. */
	static JsonObject addClientRemarks(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		JsonObject client = store.find("npmClients", "id", request.get("clientId"));
		if (user == null || client == null || !Store.str(client, "encryptedProjectId").equals(request.get("newProjectId"))) {
			return Store.error(user == null ? "Please log in." : "No such client.");
		}
		JsonObject remark = new JsonObject();
		remark.addProperty("userId", Store.str(user, "userId"));
		remark.addProperty("remark", request.get("remarks", ""));
		remark.addProperty("datePosted", Store.now());
		client.getAsJsonArray("remarks").add(remark);
		return loadClients(request, store);
	}

	/** {"remarks": the client's remarks, newest first}. */
	static JsonObject loadClientRemarks(Request request, Store store) {
		JsonObject client = store.find("npmClients", "id", request.get("clientId"));
		if (client == null || !Store.str(client, "encryptedProjectId").equals(request.get("newProjectId"))) {
			return Store.error("No such client.");
		}
		JsonObject reply = new JsonObject();
		reply.add("remarks", Store.toArray(remarksOf(client, store)));
		return reply;
	}

	/**
	 * The showroom: "queueAgents", the team in queue order (fewest clients served first, queue
	 * numbers from 1), "unattendedClients" (by name) and "numUnattendedClients".
	 */
	static JsonObject loadStatusView(Request request, Store store) {
		JsonObject project = store.find("newProjects", "encryptedId", request.get("newProjectId"));
		if (project == null) {
			return Store.error("No such project.");
		}
		List<JsonObject> queue = new ArrayList<JsonObject>();
		for (JsonElement e : teamOf(project, store)) {
			JsonObject m = e.getAsJsonObject();
			m.addProperty("clientsServed", store.where("npmClients", "agentUserId", Store.str(m, "id")).size());
			queue.add(m);
		}
		Store.sortBy(queue, "clientsServed", true, false);
		for (int i = 0; i < queue.size(); i++) {
			queue.get(i).addProperty("queueNumber", String.valueOf(i + 1));
		}
		List<JsonObject> unattended = new ArrayList<JsonObject>();
		for (JsonObject c : unattendedClients(Store.str(project, "encryptedId"), store)) {
			unattended.add(clientView(c, store));
		}
		Store.sortBy(unattended, "name", false, false);
		JsonObject reply = new JsonObject();
		reply.add("queueAgents", Store.toArray(queue));
		reply.add("unattendedClients", Store.toArray(unattended));
		reply.addProperty("numUnattendedClients", unattended.size());
		return reply;
	}

	/** The user takes an unattended client: a pending appointment from now. Replies as loadStatusView. */
	static JsonObject serveClient(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		JsonObject client = store.find("npmClients", "id", request.get("clientId"));
		if (user == null || client == null || !Store.str(client, "encryptedProjectId").equals(request.get("newProjectId"))) {
			return Store.error(user == null ? "Please log in." : "No such client.");
		}
		if (!Store.str(client, "agentUserId", "").isEmpty()) {
			return Store.error(Store.str(client, "name") + " is already served.");
		}
		client.addProperty("agentUserId", Store.str(user, "userId"));
		JsonObject appt = new JsonObject();
		appt.addProperty("encryptedProjectId", Store.str(client, "encryptedProjectId"));
		appt.addProperty("clientId", Store.str(client, "id"));
		appt.addProperty("agentUserId", Store.str(user, "userId"));
		appt.addProperty("status", "");
		String now = Store.format(new java.util.Date(), "dd MMM yyyy HH:mm");
		appt.addProperty("dateStart", now);
		appt.addProperty("dateAppointment", now);
		appt.addProperty("dateReminder", "");
		appt.addProperty("remarks", "");
		store.add("npmAppointments", appt, null);
		return loadStatusView(request, store);
	}

	/** The project's team members as the app's member rows (user details, role, on duty today). */
	static JsonArray teamOf(JsonObject project, Store store) {
		String today = Store.now().substring(0, 10);
		JsonArray members = new JsonArray();
		for (JsonElement e : project.getAsJsonArray("agentManagement")) {
			String userId = Store.str(e.getAsJsonObject(), "userId");
			JsonObject user = store.userById(userId);
			if (user == null) {
				continue;
			}
			JsonObject m = new JsonObject();
			m.addProperty("id", userId);
			m.addProperty("name", Store.str(user, "name"));
			m.addProperty("email", Store.str(user, "email"));
			m.addProperty("mobile", Store.str(user, "mobile"));
			m.addProperty("ceaRegNo", Store.str(user, "ceaRegNo", ""));
			m.addProperty("encryptedUserId", Store.str(user, "encryptedUserId"));
			String role = Store.str(e.getAsJsonObject(), "role");
			m.addProperty("role", role);
			m.addProperty("roleDesc", Store.str(store.settings().getAsJsonObject("npmRoles"), role, role));
			m.addProperty("groupLeaderName", "");
			m.addProperty("groupLeaderDesc", "");
			boolean onDuty = false;
			for (JsonObject d : store.where("npmDuties", "encryptedProjectId", Store.str(project, "encryptedId"))) {
				onDuty |= today.equals(Store.str(d, "date")) && SsmActions.strings(d, "onDuty").contains(userId);
			}
			m.addProperty("onDutyToday", onDuty);
			members.add(m);
		}
		return members;
	}

	/**
	 * {"allDutyMembers": the team, "dutyDays": the project's duty days by date, each
	 * {date: "dd (EEE)", month, year, peak, dutyMembers: [{id, duty, attendance}]}}.
	 */
	static JsonObject getFullRoster(Request request, Store store) {
		JsonObject project = store.find("newProjects", "encryptedId", request.get("newProjectId"));
		if (project == null) {
			return Store.error("No such project.");
		}
		List<JsonObject> duties = store.where("npmDuties", "encryptedProjectId", Store.str(project, "encryptedId"));
		Store.sortBy(duties, "date", false, false);
		JsonArray days = new JsonArray();
		for (JsonObject d : duties) {
			java.util.Date date = Store.parse(Store.str(d, "date") + " 00:00:00");
			JsonObject day = new JsonObject();
			day.addProperty("date", Store.format(date, "dd (EEE)"));
			day.addProperty("month", Store.format(date, "MMMM"));
			day.addProperty("year", Store.format(date, "yyyy"));
			day.addProperty("peak", Store.bool(d, "peak") ? "Yes" : "No");
			JsonArray members = new JsonArray();
			List<String> attended = SsmActions.strings(d, "attended");
			for (String userId : SsmActions.strings(d, "onDuty")) {
				JsonObject m = new JsonObject();
				m.addProperty("id", userId);
				m.addProperty("duty", "Yes");
				m.addProperty("attendance", attended.contains(userId) ? "Yes" : "No");
				members.add(m);
			}
			day.add("dutyMembers", members);
			days.add(day);
		}
		JsonObject reply = new JsonObject();
		reply.add("allDutyMembers", teamOf(project, store));
		reply.add("dutyDays", days);
		return reply;
	}

	/** {"allDutyMembers": the project's core team}. */
	static JsonObject getAllCoreTeam(Request request, Store store) {
		JsonObject project = store.find("newProjects", "encryptedId", request.get("newProjectId"));
		if (project == null) {
			return Store.error("No such project.");
		}
		JsonObject reply = new JsonObject();
		reply.add("allDutyMembers", teamOf(project, store));
		return reply;
	}

	/**
	 * The project as loadNewProjectsDetailsById gives it, with its elevation plan: "epBlocks", one
	 * {id, name, projectId, units} per block (by name), each unit as stored less its remarks.
	 */
	static JsonObject loadNewProjectsById(Request request, Store store) {
		JsonObject reply = loadNewProjectsDetailsById(request, store);
		if (!reply.has("newProjectPO")) {
			return reply;
		}
		String projectId = request.get("newProjectId");
		List<JsonObject> units = store.where("npmUnits", "encryptedProjectId", projectId);
		Store.sortBy(units, "block", false, false);
		JsonArray blocks = new JsonArray();
		JsonObject block = null;
		for (JsonObject u : units) {
			if (block == null || !Store.str(block, "name").equals(Store.str(u, "block"))) {
				block = new JsonObject();
				block.addProperty("id", Store.str(u, "blockId"));
				block.addProperty("name", Store.str(u, "block"));
				block.addProperty("projectId", projectId);
				block.add("units", new JsonArray());
				blocks.add(block);
			}
			JsonObject view = u.deepCopy();
			view.remove("encryptedProjectId");
			view.remove("remarks");
			view.addProperty("projectId", projectId);
			view.addProperty("priceUpdFormatted", sqlDate(Store.str(u, "priceUpd", "")));
			block.getAsJsonArray("units").add(view);
		}
		reply.getAsJsonObject("newProjectPO").add("epBlocks", blocks);
		return reply;
	}

	/** A unit's "dd-MM-yy HH:mm:ss" time as "yyyy-MM-dd HH:mm:ss", the form SQLite's datetime() reads ("" if unreadable). */
	static String sqlDate(String text) {
		try {
			return Store.format(new java.text.SimpleDateFormat("dd-MM-yy HH:mm:ss", java.util.Locale.ENGLISH).parse(text));
		} catch (java.text.ParseException e) {
			return "";
		}
	}

	/** {"rate": units of "to" for one unit of "from"}, from the settings' SGD rates. */
	static JsonObject getConversionRate(Request request, Store store) {
		JsonObject rates = store.settings().getAsJsonObject("conversionRates");
		String from = request.get("from", "");
		String to = request.get("to", "");
		if (!rates.has(from) || !rates.has(to)) {
			return Store.error("No rate for " + from + " to " + to + ".");
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("rate", Store.num(rates, to) / Store.num(rates, from));
		return reply;
	}

	/**
	 * Changes one unit of the project: its availability ("unitAvailability"), its price of a price
	 * type ("priceTypeId", "price"), a client's interest ("clientId") or a remark ("remarks"),
	 * whichever is sent. Replies with the project as loadNewProjectsById.
	 */
	static JsonObject updateUnitInformation(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		JsonObject unit = null;
		for (JsonObject u : store.where("npmUnits", "encryptedProjectId", request.get("newProjectId"))) {
			if (Store.str(u, "id").equals(request.get("unitId"))) {
				unit = u;
			}
		}
		if (user == null || unit == null) {
			return Store.error(user == null ? "Please log in." : "No such unit.");
		}
		String now = Store.format(new java.util.Date(), "dd-MM-yy HH:mm:ss");
		if (request.get("unitAvailability") != null) {
			unit.addProperty("availability", request.get("unitAvailability"));
		}
		if (request.get("price") != null) {
			for (JsonElement e : unit.getAsJsonArray("prices")) {
				if (Store.str(e.getAsJsonObject(), "priceTypeId").equals(request.get("priceTypeId"))) {
					e.getAsJsonObject().addProperty("price", request.get("price"));
					e.getAsJsonObject().addProperty("priceUpdDte", now);
					unit.addProperty("priceUpd", now);
				}
			}
		}
		if (request.get("clientId") != null) {
			unit.addProperty("numInterested", String.valueOf((int) Store.num(unit, "numInterested") + 1));
		}
		if (request.get("remarks") != null) {
			JsonObject remark = new JsonObject();
			remark.addProperty("name", Store.str(user, "name"));
			remark.addProperty("remark", request.get("remarks"));
			remark.addProperty("datePosted", Store.now());
			unit.getAsJsonArray("remarks").add(remark);
		}
		return loadNewProjectsById(request, store);
	}

	/** {"remarks": the unit's remarks, newest first}. */
	static JsonObject loadUnitRemarks(Request request, Store store) {
		for (JsonObject u : store.where("npmUnits", "encryptedProjectId", request.get("newProjectId"))) {
			if (Store.str(u, "id").equals(request.get("unitId"))) {
				List<JsonObject> remarks = new ArrayList<JsonObject>();
				for (JsonElement e : u.getAsJsonArray("remarks")) {
					remarks.add(e.getAsJsonObject());
				}
				Store.sortBy(remarks, "datePosted", false, true);
				JsonObject reply = new JsonObject();
				reply.add("remarks", Store.toArray(remarks));
				return reply;
			}
		}
		return Store.error("No such unit.");
	}
}
