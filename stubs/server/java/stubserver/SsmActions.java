package stubserver;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * SSM chats between agents and with customers, on /mobile/cobroke/postCobrokeListing3.cobroke:
 * loadSsmConversations, loadSsmMessages, sendSsm, createSsmConversation,
 * createSendToSsmConversation, getSsmConversationInfo, removeAgentsFromConversation and
 * deleteLeaveSSM. Conversation types: "2" one-to-one (oneToOneType "1" agent, "2" customer),
 * "1" one-to-many blast, "4" group chat. Read state is kept per message and user.
 */
class SsmActions {
	static final String C3 = ListingActions.C3;

	static void register(PortalServer server) {
		server.on(C3, "loadSsmConversations", SsmActions::loadSsmConversations);
		server.on(C3, "loadSsmMessages", SsmActions::loadSsmMessages);
		server.on(C3, "sendSsm", SsmActions::sendSsm);
		server.on(C3, "createSsmConversation", SsmActions::createSsmConversation);
		server.on(C3, "createSendToSsmConversation", SsmActions::createSendToSsmConversation);
		server.on(C3, "getSsmConversationInfo", SsmActions::getSsmConversationInfo);
		server.on(C3, "removeAgentsFromConversation", SsmActions::removeAgentsFromConversation);
		server.on(C3, "deleteLeaveSSM", SsmActions::deleteLeaveSSM);
		server.on(C3, "addAgentsToConversation", SsmActions::addAgentsToConversation);
	}

	static List<String> strings(JsonObject o, String field) {
		List<String> list = new ArrayList<String>();
		if (o.has(field) && o.get(field).isJsonArray()) {
			for (JsonElement e : o.getAsJsonArray(field)) {
				list.add(e.getAsString());
			}
		}
		return list;
	}

	/** A JSON array of ids as the app sends them (["1002","1003"] or [1002,1003]). */
	static List<String> idList(String json) {
		List<String> ids = new ArrayList<String>();
		if (json == null) {
			return ids;
		}
		try {
			JsonElement parsed = JsonParser.parseString(json);
			if (parsed.isJsonArray()) {
				for (JsonElement e : parsed.getAsJsonArray()) {
					ids.add(e.getAsString());
				}
				return ids;
			}
		} catch (RuntimeException e) {
			// a plain comma-separated list
		}
		for (String id : json.split("[,\\s]+")) {
			if (!id.isEmpty()) {
				ids.add(id);
			}
		}
		return ids;
	}

	static List<JsonObject> messagesOf(Store store, String conversationId) {
		List<JsonObject> messages = store.where("messages", "conversationId", conversationId);
		Store.sortBy(messages, "dateSent", false, false);
		return messages;
	}

	/**
	 * The messages of the conversation this user sees: in a blast ("1") a recipient sees the
	 * sender's messages and the own replies, which only the sender sees besides.
	 */
	static List<JsonObject> messagesFor(Store store, JsonObject conversation, String userId) {
		List<JsonObject> messages = messagesOf(store, Store.str(conversation, "conversationId"));
		List<String> admins = strings(conversation, "admins");
		if ("1".equals(Store.str(conversation, "type")) && !admins.contains(userId)) {
			messages.removeIf(m -> !userId.equals(Store.str(m, "sourceUserId")) && !admins.contains(Store.str(m, "sourceUserId")));
		}
		return messages;
	}

	/** The conversation if the user takes part in it. */
	static JsonObject conversationFor(Store store, String conversationId, String userId) {
		JsonObject conversation = store.find("conversations", "conversationId", conversationId);
		if (conversation == null || !strings(conversation, "participants").contains(userId)) {
			return null;
		}
		return conversation;
	}

	static int unreadCount(Store store, JsonObject conversation, String userId) {
		int unread = 0;
		for (JsonObject m : messagesFor(store, conversation, userId)) {
			if (!strings(m, "readBy").contains(userId)) {
				unread++;
			}
		}
		return unread;
	}

	static void markRead(Store store, String conversationId, String userId) {
		for (JsonObject m : store.where("messages", "conversationId", conversationId)) {
			JsonArray readBy = m.has("readBy") ? m.getAsJsonArray("readBy") : new JsonArray();
			if (!strings(m, "readBy").contains(userId)) {
				readBy.add(userId);
			}
			m.add("readBy", readBy);
		}
	}

	static String otherUserId(JsonObject conversation, String userId) {
		for (String id : strings(conversation, "participants")) {
			if (!id.equals(userId)) {
				return id;
			}
		}
		return null;
	}

	/** The conversation as the list shows it to this user (SsmConversationPO keys). */
	static JsonObject conversationView(Store store, JsonObject conversation, String userId) {
		JsonObject view = new JsonObject();
		String id = Store.str(conversation, "conversationId");
		view.addProperty("conversationId", id);
		view.addProperty("type", Store.str(conversation, "type"));
		view.addProperty("oneToOneType", Store.str(conversation, "oneToOneType", ""));
		JsonObject other = store.userById(otherUserId(conversation, userId));
		boolean oneToOne = "2".equals(Store.str(conversation, "type"));
		String title = Store.str(conversation, "title", "");
		if (oneToOne && other != null) {
			title = Store.str(other, "name");
		}
		view.addProperty("title", title);
		view.addProperty("otherUser", other == null ? "" : Store.str(other, "userId"));
		view.addProperty("otherUserName", other == null ? "" : (oneToOne ? Store.str(other, "name") : title));
		view.addProperty("otherUserNumber", other == null ? "" : Store.str(other, "mobile", ""));
		view.addProperty("otherUserPhoto", other == null ? "" : photoUrl(store, Store.str(other, "userId")));
		List<JsonObject> messages = messagesFor(store, conversation, userId);
		JsonObject last = messages.isEmpty() ? null : messages.get(messages.size() - 1);
		view.addProperty("message", last == null ? "" : Store.str(last, "message", ""));
		view.addProperty("dateSent", last == null ? Store.str(conversation, "dateCreated", "") : Store.str(last, "dateSent"));
		int unread = unreadCount(store, conversation, userId);
		view.addProperty("unreadCount", String.valueOf(unread));
		view.addProperty("unreadInd", String.valueOf(unread > 0));
		return view;
	}

	static String photoUrl(Store store, String userId) {
		return store.baseUrl() + "/mobile/iphone/photo.mobile3?type=A&userid=" + userId;
	}

	/** The message as the chat shows it to this user (SsmMessagesPO keys). */
	static JsonObject messageView(Store store, JsonObject message, JsonObject conversation, String userId) {
		JsonObject view = new JsonObject();
		view.addProperty("messageId", Store.str(message, "messageId"));
		view.addProperty("conversationId", Store.str(message, "conversationId"));
		view.addProperty("message", Store.str(message, "message", ""));
		view.addProperty("dateSent", Store.str(message, "dateSent"));
		String sourceId = Store.str(message, "sourceUserId");
		JsonObject source = store.userById(sourceId);
		view.addProperty("sourceUserId", sourceId);
		view.addProperty("sourceUserName", source == null ? "" : Store.str(source, "name"));
		view.addProperty("sourceUserMobileNumber", source == null ? "" : Store.str(source, "mobile", ""));
		view.addProperty("sourceUserEncryptedId", source == null ? "" : Store.str(source, "encryptedUserId", ""));
		view.addProperty("isFromOtherUser", String.valueOf(!userId.equals(sourceId)));
		JsonObject other = store.userById(otherUserId(conversation, userId));
		boolean oneToOne = "2".equals(Store.str(conversation, "type"));
		view.addProperty("otherUser", other == null ? "" : Store.str(other, "userId"));
		view.addProperty("otherUserName", oneToOne && other != null ? Store.str(other, "name") : Store.str(conversation, "title", ""));
		view.addProperty("otherUserNumber", other == null ? "" : Store.str(other, "mobile", ""));
		view.addProperty("photoUrl", Store.str(message, "photoUrl", ""));
		view.addProperty("thumbUrl", Store.str(message, "thumbUrl", ""));
		return view;
	}

	/**
	 * {"Success": [conversations]}, newest first, paged by startIndex (from 0) and numOfResults.
	 * "types" (codes, any separator) keeps those conversation types; "oneToOneOtherUserType" keeps
	 * the one-to-one chats with that kind of user ("1" agents, "2" customers).
	 */
	static JsonObject loadSsmConversations(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		String userId = Store.str(user, "userId");
		Set<String> types = new HashSet<String>();
		String typesParam = request.get("types");
		if (typesParam != null) {
			for (String t : typesParam.split("[^0-9A-Za-z]+")) {
				if (!t.isEmpty()) {
					types.add(t);
				}
			}
		}
		String otherType = request.get("oneToOneOtherUserType");
		List<JsonObject> views = new ArrayList<JsonObject>();
		for (JsonObject conversation : store.all("conversations")) {
			if (!strings(conversation, "participants").contains(userId)) {
				continue;
			}
			String type = Store.str(conversation, "type");
			if (!types.isEmpty() && !types.contains(type)) {
				continue;
			}
			if (otherType != null && "2".equals(type) && !otherType.equals(Store.str(conversation, "oneToOneType"))) {
				continue;
			}
			views.add(conversationView(store, conversation, userId));
		}
		Store.sortBy(views, "dateSent", false, true);
		int start = request.getInt("startIndex", 0);
		int size = request.getInt("numOfResults", 50);
		JsonArray page = new JsonArray();
		for (int i = start; i < Math.min(views.size(), start + size); i++) {
			page.add(views.get(i));
		}
		JsonObject reply = new JsonObject();
		reply.add("Success", page);
		return reply;
	}

	/**
	 * {"messages": {"results": [...], "total": n}}: with startIndex, the older page counted back
	 * from the newest; else the messages sent at or after dateLastLoad (all when it is absent).
	 * Loading marks the conversation read for the user.
	 */
	static JsonObject loadSsmMessages(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		String userId = Store.str(user, "userId");
		JsonObject conversation = conversationFor(store, request.get("conversationId"), userId);
		if (conversation == null) {
			return Store.error("This conversation is not available.");
		}
		String conversationId = Store.str(conversation, "conversationId");
		List<JsonObject> messages = messagesFor(store, conversation, userId);
		List<JsonObject> selected;
		if (request.get("startIndex") != null) {
			int start = request.getInt("startIndex", 0);
			int size = request.getInt("numOfResults", 50);
			int to = Math.max(messages.size() - start, 0);
			selected = new ArrayList<JsonObject>(messages.subList(Math.max(to - size, 0), to));
		} else {
			selected = since(messages, request.get("dateLastLoad"));
		}
		markRead(store, conversationId, userId);
		JsonObject reply = new JsonObject();
		reply.add("messages", results(store, selected, messages.size(), conversation, userId));
		return reply;
	}

	static List<JsonObject> since(List<JsonObject> messages, String dateLastLoad) {
		Date from = parseAppDate(dateLastLoad);
		List<JsonObject> selected = new ArrayList<JsonObject>();
		for (JsonObject m : messages) {
			Date sent = Store.parse(Store.str(m, "dateSent"));
			if (from == null || (sent != null && !sent.before(from))) {
				selected.add(m);
			}
		}
		return selected;
	}

	/** The app sends dates as its store holds them ("yyyy-MM-dd HH:mm:ss") or "dd-MM-yy HH:mm:ss". */
	static Date parseAppDate(String text) {
		if (text == null) {
			return null;
		}
		if (text.matches("\\d{4}-.*")) {
			return Store.parse(text);
		}
		try {
			return new java.text.SimpleDateFormat("dd-MM-yy HH:mm:ss", java.util.Locale.ENGLISH).parse(text);
		} catch (Exception e) {
			return null;
		}
	}

	static JsonObject results(Store store, List<JsonObject> selected, int total, JsonObject conversation, String userId) {
		JsonArray array = new JsonArray();
		for (JsonObject m : selected) {
			array.add(messageView(store, m, conversation, userId));
		}
		JsonObject results = new JsonObject();
		results.add("results", array);
		results.addProperty("total", total);
		return results;
	}

	/**
	 * Adds the user's message (field "message"; a photo part "file"/"photo" makes a photo message)
	 * to "conversationId", or, without one, to a new conversation with "userIds". Reply:
	 * {"Success": {"results": messages since dateLastLoad, "total": n}}.
	 */
	static JsonObject sendSsm(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		String userId = Store.str(user, "userId");
		JsonObject conversation;
		if (request.get("conversationId") != null) {
			conversation = conversationFor(store, request.get("conversationId"), userId);
			if (conversation == null) {
				return Store.error("This conversation is not available.");
			}
		} else {
			conversation = newConversation(request, store, userId);
			if (conversation.has("error")) {
				return conversation;
			}
		}
		return send(request, store, conversation, userId);
	}

	static JsonObject send(Request request, Store store, JsonObject conversation, String userId) {
		String conversationId = Store.str(conversation, "conversationId");
		String text = request.get("message");
		boolean photo = "Yes".equalsIgnoreCase(request.get("sendingPhoto"));
		if (!photo && (text == null || text.trim().isEmpty())) {
			return Store.error("Please type a message.");
		}
		for (String id : "2".equals(Store.str(conversation, "type")) ? strings(conversation, "participants") : new ArrayList<String>()) {
			JsonObject other = store.userById(id);
			if (other != null && !id.equals(userId) && strings(other, "blacklist").contains(userId)) {
				return Store.error("You cannot send messages to " + Store.str(other, "name") + ".");
			}
		}
		JsonObject message = new JsonObject();
		message.addProperty("conversationId", conversationId);
		message.addProperty("sourceUserId", userId);
		message.addProperty("dateSent", Store.now());
		message.addProperty("message", text == null ? "" : text);
		JsonArray readBy = new JsonArray();
		readBy.add(userId);
		message.add("readBy", readBy);
		store.add("messages", message, "messageId");
		if (photo) {
			String url = store.baseUrl() + "/mobile/ssm/photo/" + Store.str(message, "messageId");
			message.addProperty("photoUrl", url);
			message.addProperty("thumbUrl", url + "?thumb=Y");
			if (request.file("filename") != null) {
				message.addProperty("image", java.util.Base64.getEncoder().encodeToString(request.file("filename")));
			}
		}
		List<JsonObject> messages = messagesFor(store, conversation, userId);
		List<JsonObject> selected = since(messages, request.get("dateLastLoad"));
		if (!selected.contains(message)) {
			selected.add(message);
		}
		markRead(store, conversationId, userId);
		JsonObject reply = new JsonObject();
		reply.add("Success", results(store, selected, messages.size(), conversation, userId));
		return reply;
	}

	/**
	 * A conversation between the user and "userIds": one-to-one for one other user (the existing one
	 * is reused), a blast for isBlast "Yes", else a group titled "conversationTitle".
	 */
	static JsonObject newConversation(Request request, Store store, String userId) {
		List<String> others = idList(request.get("userIds"));
		others.remove(userId);
		if (others.isEmpty()) {
			return Store.error("There should be target user to send ssm");
		}
		for (String id : others) {
			if (store.userById(id) == null) {
				return Store.error("No user " + id + ".");
			}
		}
		boolean blast = "Yes".equalsIgnoreCase(request.get("isBlast"));
		String type = blast ? "1" : others.size() == 1 && request.get("conversationTitle") == null ? "2" : "4";
		if ("2".equals(type)) {
			for (JsonObject c : store.where("conversations", "type", "2")) {
				List<String> participants = strings(c, "participants");
				if (participants.size() == 2 && participants.contains(userId) && participants.contains(others.get(0))) {
					return c;
				}
			}
		}
		JsonObject conversation = new JsonObject();
		conversation.addProperty("type", type);
		JsonObject other = store.userById(others.get(0));
		conversation.addProperty("oneToOneType", "2".equals(type) ? (Store.bool(other, "isAgentUser") ? "1" : "2") : "");
		conversation.addProperty("title", request.get("conversationTitle", blast ? "SSM Blast" : "2".equals(type) ? "" : "Group Chat"));
		JsonArray participants = new JsonArray();
		participants.add(userId);
		for (String id : others) {
			participants.add(id);
		}
		conversation.add("participants", participants);
		JsonArray admins = new JsonArray();
		admins.add(userId);
		conversation.add("admins", admins);
		conversation.addProperty("dateCreated", Store.now());
		store.add("conversations", conversation, "conversationId");
		return conversation;
	}

	/** {"Success": new conversation id (a number)}. */
	static JsonObject createSsmConversation(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonObject conversation = newConversation(request, store, Store.str(user, "userId"));
		if (conversation.has("error")) {
			return conversation;
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("Success", Long.parseLong(Store.str(conversation, "conversationId")));
		return reply;
	}

	/** A new conversation with "userIds" and its first message; the reply is sendSsm's. */
	static JsonObject createSendToSsmConversation(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		String userId = Store.str(user, "userId");
		JsonObject conversation = newConversation(request, store, userId);
		if (conversation.has("error")) {
			return conversation;
		}
		return send(request, store, conversation, userId);
	}

	/** {"groupMembers": [AgentPO with admin], "photos": [[thumbnail, url], ...]}. */
	static JsonObject getSsmConversationInfo(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonObject conversation = conversationFor(store, request.get("conversationId"), Store.str(user, "userId"));
		if (conversation == null) {
			return Store.error("This conversation is not available.");
		}
		JsonArray members = new JsonArray();
		List<String> admins = strings(conversation, "admins");
		for (String id : strings(conversation, "participants")) {
			JsonObject member = store.userById(id);
			if (member != null) {
				JsonObject agent = AccountActions.agentView(store, member, user);
				agent.addProperty("admin", admins.contains(id));
				members.add(agent);
			}
		}
		JsonArray photos = new JsonArray();
		for (JsonObject m : messagesOf(store, Store.str(conversation, "conversationId"))) {
			if (Store.str(m, "photoUrl") != null) {
				JsonArray pair = new JsonArray();
				pair.add(Store.str(m, "thumbUrl"));
				pair.add(Store.str(m, "photoUrl"));
				photos.add(pair);
			}
		}
		JsonObject reply = new JsonObject();
		reply.add("groupMembers", members);
		reply.add("photos", photos);
		return reply;
	}

	/** An admin removes "userIds" from the group; the reply is the remaining members. */
	static JsonObject removeAgentsFromConversation(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		String userId = Store.str(user, "userId");
		JsonObject conversation = conversationFor(store, request.get("conversationId"), userId);
		if (conversation == null) {
			return Store.error("This conversation is not available.");
		}
		if (!strings(conversation, "admins").contains(userId)) {
			return Store.error("Only the group admin can remove members.");
		}
		List<String> removed = idList(request.get("userIds"));
		JsonArray participants = new JsonArray();
		for (String id : strings(conversation, "participants")) {
			if (!removed.contains(id) || id.equals(userId)) {
				participants.add(id);
			}
		}
		conversation.add("participants", participants);
		return getSsmConversationInfo(request, store);
	}

	/** A member adds the agents "userIds" to the group chat; the reply is the members after. */
	static JsonObject addAgentsToConversation(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		JsonObject conversation = conversationFor(store, request.get("conversationId"), Store.str(user, "userId"));
		if (conversation == null || !"4".equals(Store.str(conversation, "type"))) {
			return Store.error("Members can only be added to a group chat.");
		}
		JsonArray participants = conversation.getAsJsonArray("participants");
		for (String id : idList(request.get("userIds"))) {
			JsonObject agent = store.userById(id);
			if (agent == null || !Store.bool(agent, "isAgentUser")) {
				return Store.error("No agent " + id + ".");
			}
			if (!strings(conversation, "participants").contains(id)) {
				participants.add(id);
			}
		}
		return getSsmConversationInfo(request, store);
	}

	/** The user leaves each conversation in "conversationIds"; one left empty is deleted. */
	static JsonObject deleteLeaveSSM(Request request, Store store) {
		JsonObject user = store.currentUser(request);
		if (user == null) {
			return Store.error("Please log in.");
		}
		String userId = Store.str(user, "userId");
		int left = 0;
		for (String id : idList(request.get("conversationIds"))) {
			JsonObject conversation = conversationFor(store, id, userId);
			if (conversation == null) {
				continue;
			}
			JsonArray participants = new JsonArray();
			for (String p : strings(conversation, "participants")) {
				if (!p.equals(userId)) {
					participants.add(p);
				}
			}
			conversation.add("participants", participants);
			if (participants.size() == 0) {
				store.remove("conversations", conversation);
				for (JsonObject m : store.where("messages", "conversationId", id)) {
					store.remove("messages", m);
				}
			}
			left++;
		}
		if (left == 0) {
			return Store.error("No conversation to delete.");
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("Success", left + " conversation(s) deleted.");
		return reply;
	}
}
