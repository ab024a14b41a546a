/*
 * Holds one training entry: title, cost, registered and attended as text, a syllabus as a list of
 * strings and schedules as a list of string lists. It implements Serializable.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MobileTrainingSchedulePO implements Serializable {

	private String title;
	private String cost;
	private String registered;
	private String attended;
	private List<String> syllabus = new ArrayList<String>();
	/**
	 * Nothing here fixes the length or order of the inner lists. Both lists start empty and the
	 * getters return them live, so adding through a getter changes this object.
	 */
	private List<List<String>> schedules = new ArrayList<List<String>>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public String getRegistered() {
		return registered;
	}

	public void setRegistered(String registered) {
		this.registered = registered;
	}

	public String getAttended() {
		return attended;
	}

	public void setAttended(String attended) {
		this.attended = attended;
	}

	public List<String> getSyllabus() {
		return syllabus;
	}

	public void setSyllabus(List<String> syllabus) {
		this.syllabus = syllabus;
	}

	public List<List<String>> getSchedules() {
		return schedules;
	}

	public void setSchedules(List<List<String>> schedules) {
		this.schedules = schedules;
	}
}
