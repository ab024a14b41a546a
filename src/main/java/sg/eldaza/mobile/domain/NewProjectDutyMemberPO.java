/*
 * Records one member's duty and attendance as text, keyed by the member id.
 */
package sg.eldaza.mobile.domain;

public class NewProjectDutyMemberPO {

	private String id;
	private String duty;
	private String attendance;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDuty() {
		return duty;
	}

	public void setDuty(String duty) {
		this.duty = duty;
	}

	public String getAttendance() {
		return attendance;
	}

	public void setAttendance(String attendance) {
		this.attendance = attendance;
	}
}
