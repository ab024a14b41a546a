/*
 * Describes one duty day: date, month and year held as separate strings, a peak value, and the
 * list of members on duty.
 */
package sg.eldaza.mobile.domain;

import java.util.ArrayList;
import java.util.List;

public class NewProjectDutyPO {

	private String date;
	private String month;
	private String year;
	private String peak;
	/**
	 * Starts empty. The getter returns the live list, so changes made through it stay on this day.
	 */
	private List<NewProjectDutyMemberPO> dutyMembers = new ArrayList<NewProjectDutyMemberPO>();

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getPeak() {
		return peak;
	}

	public void setPeak(String peak) {
		this.peak = peak;
	}

	public List<NewProjectDutyMemberPO> getDutyMembers() {
		return dutyMembers;
	}

	public void setDutyMembers(List<NewProjectDutyMemberPO> dutyMembers) {
		this.dutyMembers = dutyMembers;
	}
}
