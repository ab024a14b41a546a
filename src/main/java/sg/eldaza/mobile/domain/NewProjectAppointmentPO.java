/*
 * Holds one appointment: a status code with its display name, three dates kept as text, remarks,
 * the client it concerns and the status choices offered for it.
 */
package sg.eldaza.mobile.domain;

import java.util.ArrayList;
import java.util.List;

public class NewProjectAppointmentPO {

	private String status;
	/**
	 * statusName is stored separately from status; nothing here keeps the two in step when either
	 * one is set.
	 */
	private String statusName;
	/**
	 * Dates are raw strings; no parsing, and no ordering between start, appointment and reminder,
	 * is checked here.
	 */
	private String dateStart;
	private String dateAppointment;
	private String dateReminder;
	private String remarks;
	/**
	 * Null until setClient is called.
	 */
	private NewProjectClientPO client;
	/**
	 * Starts empty. getAvailableStates returns this live list, and setAvailableStates replaces the
	 * reference without copying.
	 */
	private List<NewProjectAppointmentStatusPO> availableStates = new ArrayList<NewProjectAppointmentStatusPO>();

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public String getDateStart() {
		return dateStart;
	}

	public void setDateStart(String dateStart) {
		this.dateStart = dateStart;
	}

	public String getDateAppointment() {
		return dateAppointment;
	}

	public void setDateAppointment(String dateAppointment) {
		this.dateAppointment = dateAppointment;
	}

	public String getDateReminder() {
		return dateReminder;
	}

	public void setDateReminder(String dateReminder) {
		this.dateReminder = dateReminder;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public NewProjectClientPO getClient() {
		return client;
	}

	public void setClient(NewProjectClientPO client) {
		this.client = client;
	}

	public List<NewProjectAppointmentStatusPO> getAvailableStates() {
		return availableStates;
	}

	public void setAvailableStates(List<NewProjectAppointmentStatusPO> availableStates) {
		this.availableStates = availableStates;
	}
}
