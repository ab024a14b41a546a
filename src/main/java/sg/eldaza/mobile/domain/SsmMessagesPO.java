/*
 * Mutable holder for one message, with a plain getter and setter pair per field and no validation
 * or defaults, so unset fields read null. Unlike the conversation holder it does not implement
 * Serializable, so it cannot be written with Java serialization. Every field is text, including
 * flag-like values, dates and identifiers.
 */
package sg.eldaza.mobile.domain;

public class SsmMessagesPO {

	private String messageId;
	private String conversationId;
	private String message;
	/**
	 * The date is kept as the raw text it was set with, and nothing here parses it or checks its
	 * format.
	 */
	private String dateSent;
	/**
	 * A String despite the flag-like name, so callers compare its text rather than test a boolean,
	 * and null means it was never set.
	 */
	private String isFromOtherUser;
	private String otherUser;
	private String otherUserName;
	private String otherUserNumber;
	/**
	 * photoUrl and thumbUrl are independent, and setting one leaves the other untouched.
	 */
	private String photoUrl;
	private String thumbUrl;
	private String sourceUserId;
	/**
	 * Kept apart from sourceUserId, and nothing here keeps the two in step.
	 */
	private String sourceUserEncryptedId;
	private String sourceUserName;
	private String sourceUserMobileNumber;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getConversationId() {
		return conversationId;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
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

	public String getIsFromOtherUser() {
		return isFromOtherUser;
	}

	public void setIsFromOtherUser(String isFromOtherUser) {
		this.isFromOtherUser = isFromOtherUser;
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

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getSourceUserId() {
		return sourceUserId;
	}

	public void setSourceUserId(String sourceUserId) {
		this.sourceUserId = sourceUserId;
	}

	public String getSourceUserEncryptedId() {
		return sourceUserEncryptedId;
	}

	public void setSourceUserEncryptedId(String sourceUserEncryptedId) {
		this.sourceUserEncryptedId = sourceUserEncryptedId;
	}

	public String getSourceUserName() {
		return sourceUserName;
	}

	public void setSourceUserName(String sourceUserName) {
		this.sourceUserName = sourceUserName;
	}

	public String getSourceUserMobileNumber() {
		return sourceUserMobileNumber;
	}

	public void setSourceUserMobileNumber(String sourceUserMobileNumber) {
		this.sourceUserMobileNumber = sourceUserMobileNumber;
	}
}
