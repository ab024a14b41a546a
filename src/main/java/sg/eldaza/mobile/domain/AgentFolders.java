/*
 * Plain holder for one client folder record of an agent: the owner's id and code, the client's
 * name, email and mobile number, a shared status string and a disabled flag. Each field is read
 * and written through a getter and setter pair that does no checking.
 */
package sg.eldaza.mobile.domain;

public class AgentFolders {

	private String id;
	private String userId;
	private String userCode;
	private String clientName;
	private String clientEmail;
	private String clientMobile;
	/**
	 * Kept as free text; this class places no limits on its values.
	 */
	private String sharedStatus;
	/**
	 * Primitive, so it reads false when never set, while the String fields read null.
	 */
	private boolean disabledInd;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public String getClientEmail() {
		return clientEmail;
	}

	public void setClientEmail(String clientEmail) {
		this.clientEmail = clientEmail;
	}

	public String getClientMobile() {
		return clientMobile;
	}

	public void setClientMobile(String clientMobile) {
		this.clientMobile = clientMobile;
	}

	public String getSharedStatus() {
		return sharedStatus;
	}

	public void setSharedStatus(String sharedStatus) {
		this.sharedStatus = sharedStatus;
	}

	public boolean isDisabledInd() {
		return disabledInd;
	}

	public void setDisabledInd(boolean disabledInd) {
		this.disabledInd = disabledInd;
	}
}
