/*
 * Mutable holder for the user's account and subscription details, with a getter and setter per
 * private field and no validation. Flag-like values other than isAgentUser are kept as text, so
 * callers compare strings rather than booleans. currrentVersion is a public field with no
 * accessors and is read and written directly.
 */
package sg.eldaza.mobile.domain;

/**
 * The signed-in user as kept in preferences by UserDao.
 */
public class UserPO {

	private String userId;
	/**
	 * Kept apart from userId, so setting one does not update the other.
	 */
	private String encryptedUserId;
	private String username;
	private String email;
	private String password;
	private String agency;
	private String agencyName;
	private String alsCircleId;
	private String canSubmitExclusive;
	private String isSrxMember;
	/**
	 * Primitive, so it reads false until set. Its accessors are getIsAgentUser and setIsAgentUser
	 * rather than the isX form that JavaBeans introspection expects for booleans.
	 */
	private boolean isAgentUser;
	private String subscriptionType;
	/**
	 * Expiry and its message are independent fields, and nothing here derives the message from the
	 * date.
	 */
	private String subscriptionExpiry;
	private String subscriptionExpiryMessage;
	/**
	 * The date is held as raw, unparsed text.
	 */
	private String lastLoginDate;
	/**
	 * Public and without a getter or setter, so code reads and assigns it directly, and its
	 * spelling must be matched exactly.
	 */
	public String currrentVersion;

	public void setIsAgentUser(boolean isAgentUser) {
		this.isAgentUser = isAgentUser;
	}

	public boolean getIsAgentUser() {
		return isAgentUser;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getEncryptedUserId() {
		return encryptedUserId;
	}

	public void setEncryptedUserId(String encryptedUserId) {
		this.encryptedUserId = encryptedUserId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAgency() {
		return agency;
	}

	public void setAgency(String agency) {
		this.agency = agency;
	}

	public String getAgencyName() {
		return agencyName;
	}

	public void setAgencyName(String agencyName) {
		this.agencyName = agencyName;
	}

	public String getAlsCircleId() {
		return alsCircleId;
	}

	public void setAlsCircleId(String alsCircleId) {
		this.alsCircleId = alsCircleId;
	}

	public String getCanSubmitExclusive() {
		return canSubmitExclusive;
	}

	public void setCanSubmitExclusive(String canSubmitExclusive) {
		this.canSubmitExclusive = canSubmitExclusive;
	}

	public String getIsSrxMember() {
		return isSrxMember;
	}

	public void setIsSrxMember(String isSrxMember) {
		this.isSrxMember = isSrxMember;
	}

	public String getSubscriptionType() {
		return subscriptionType;
	}

	public void setSubscriptionType(String subscriptionType) {
		this.subscriptionType = subscriptionType;
	}

	public String getSubscriptionExpiry() {
		return subscriptionExpiry;
	}

	public void setSubscriptionExpiry(String subscriptionExpiry) {
		this.subscriptionExpiry = subscriptionExpiry;
	}

	public String getSubscriptionExpiryMessage() {
		return subscriptionExpiryMessage;
	}

	public void setSubscriptionExpiryMessage(String subscriptionExpiryMessage) {
		this.subscriptionExpiryMessage = subscriptionExpiryMessage;
	}

	public String getLastLoginDate() {
		return lastLoginDate;
	}

	public void setLastLoginDate(String lastLoginDate) {
		this.lastLoginDate = lastLoginDate;
	}
}
