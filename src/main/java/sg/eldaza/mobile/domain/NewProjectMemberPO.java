/*
 * Holds one project team member: contact details, ceaRegNo, role and its description, group
 * leader, duty and queue number, plus two flags. The flags are primitive booleans that are false
 * until set; all other fields are strings that start null.
 */
package sg.eldaza.mobile.domain;

public class NewProjectMemberPO {

	private String id;
	private String name;
	private String email;
	private String mobile;
	private String ceaRegNo;
	/**
	 * Stored exactly as given; this class neither encodes nor decodes it.
	 */
	private String encryptedUserId;
	private String role;
	private String roleDesc;
	private String groupLeaderName;
	private String groupLeaderDesc;
	private String duty;
	/**
	 * queueNumber is text, so ordering members by it needs numeric parsing: as strings, "10" sorts
	 * before "9".
	 */
	private String queueNumber;
	/**
	 * Both flags default to false, so a member never set reads as not on duty today, with
	 * clientSubDetailShowed false.
	 */
	private boolean onDutyToday;
	private boolean clientSubDetailShowed;

	/**
	 * The getter for this flag is getOnDutyToday, further down, not an is-prefixed method.
	 */
	public void setOnDutyToday(boolean onDutyToday) {
		this.onDutyToday = onDutyToday;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getCeaRegNo() {
		return ceaRegNo;
	}

	public void setCeaRegNo(String ceaRegNo) {
		this.ceaRegNo = ceaRegNo;
	}

	public String getEncryptedUserId() {
		return encryptedUserId;
	}

	public void setEncryptedUserId(String encryptedUserId) {
		this.encryptedUserId = encryptedUserId;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getRoleDesc() {
		return roleDesc;
	}

	public void setRoleDesc(String roleDesc) {
		this.roleDesc = roleDesc;
	}

	public String getGroupLeaderName() {
		return groupLeaderName;
	}

	public void setGroupLeaderName(String groupLeaderName) {
		this.groupLeaderName = groupLeaderName;
	}

	public String getGroupLeaderDesc() {
		return groupLeaderDesc;
	}

	public void setGroupLeaderDesc(String groupLeaderDesc) {
		this.groupLeaderDesc = groupLeaderDesc;
	}

	public String getDuty() {
		return duty;
	}

	public void setDuty(String duty) {
		this.duty = duty;
	}

	public String getQueueNumber() {
		return queueNumber;
	}

	public void setQueueNumber(String queueNumber) {
		this.queueNumber = queueNumber;
	}

	public boolean getOnDutyToday() {
		return onDutyToday;
	}

	/**
	 * clientSubDetailShowed uses an is-prefixed getter, unlike onDutyToday.
	 */
	public boolean isClientSubDetailShowed() {
		return clientSubDetailShowed;
	}

	public void setClientSubDetailShowed(boolean clientSubDetailShowed) {
		this.clientSubDetailShowed = clientSubDetailShowed;
	}
}
