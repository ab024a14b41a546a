/*
 * Mutable holder for one conversation row, with a plain getter and setter pair per field and no
 * checks, so any value, null included, is stored and returned as given. Every field except
 * checkBoxState is text, so callers must parse counts and dates. Implementing Serializable lets
 * instances pass through Java serialization. No serialVersionUID is declared, so the stream
 * identity is computed from the class shape, and adding or renaming fields stops older streams
 * from being read.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class SsmConversationPO implements Serializable {

	private String conversationId;
	private String type;
	private String title;
	private String message;
	private String dateSent;
	private String otherUser;
	private String otherUserName;
	private String otherUserNumber;
	private String otherUserPhoto;
	private String oneToOneType;
	/**
	 * Held as text, not a number, so parse it before comparing or adding, and expect null when it
	 * was never set.
	 */
	private String unreadCount;
	private String unreadInd;
	private String messageDateLastLoad;
	/**
	 * The only primitive field, so it reads false until set, while the text fields read null.
	 */
	private boolean checkBoxState;

	public String getConversationId() {
		return conversationId;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDateSent() {
		return dateSent;
	}

	public void setDateSent(String dateSent) {
		this.dateSent = dateSent;
	}

	public String getOtherUser() {
		return otherUser;
	}

	public void setOtherUser(String otherUser) {
		this.otherUser = otherUser;
	}

	public String getOtherUserName() {
		return otherUserName;
	}

	public void setOtherUserName(String otherUserName) {
		this.otherUserName = otherUserName;
	}

	public String getOtherUserNumber() {
		return otherUserNumber;
	}

	public void setOtherUserNumber(String otherUserNumber) {
		this.otherUserNumber = otherUserNumber;
	}

	public String getOtherUserPhoto() {
		return otherUserPhoto;
	}

	public void setOtherUserPhoto(String otherUserPhoto) {
		this.otherUserPhoto = otherUserPhoto;
	}

	public String getOneToOneType() {
		return oneToOneType;
	}

	public void setOneToOneType(String oneToOneType) {
		this.oneToOneType = oneToOneType;
	}

	public String getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(String unreadCount) {
		this.unreadCount = unreadCount;
	}

	public String getUnreadInd() {
		return unreadInd;
	}

	public void setUnreadInd(String unreadInd) {
		this.unreadInd = unreadInd;
	}

	public String getMessageDateLastLoad() {
		return messageDateLastLoad;
	}

	public void setMessageDateLastLoad(String messageDateLastLoad) {
		this.messageDateLastLoad = messageDateLastLoad;
	}

	public boolean isCheckBoxState() {
		return checkBoxState;
	}

	public void setCheckBoxState(boolean checkBoxState) {
		this.checkBoxState = checkBoxState;
	}
}
