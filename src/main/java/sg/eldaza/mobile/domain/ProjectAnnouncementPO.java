/*
 * Holds one project announcement: the project and agency names, the project's encrypted id, the
 * sender, the message and the sent date, all as strings.
 */
package sg.eldaza.mobile.domain;

public class ProjectAnnouncementPO {

	private String projectName;
	private String agencyName;
	private String encryptedProjectId;
	private String sender;
	private String message;
	/**
	 * dateSent is text, so sorting announcements by it orders them by characters, not by time,
	 * unless the format makes the two agree.
	 */
	private String dateSent;

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getAgencyName() {
		return agencyName;
	}

	public void setAgencyName(String agencyName) {
		this.agencyName = agencyName;
	}

	public String getEncryptedProjectId() {
		return encryptedProjectId;
	}

	public void setEncryptedProjectId(String encryptedProjectId) {
		this.encryptedProjectId = encryptedProjectId;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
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
}
