/*
 * Pairs a status id with its description, as held in an appointment's list of available states.
 */
package sg.eldaza.mobile.domain;

public class NewProjectAppointmentStatusPO {

	private String id;
	private String desc;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
