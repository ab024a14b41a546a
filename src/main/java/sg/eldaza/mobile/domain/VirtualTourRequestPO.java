/*
 * Serializable record of a virtual-tour request: the property's address, estate, floor and unit,
 * the listing id, a contact mobile number, remarks and a nested VirtualTourPO. The booked-on and
 * assignment dates are kept as plain strings, so this class does no date parsing or formatting.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class VirtualTourRequestPO implements Serializable {

	private String id;

	private String unit;

	private String floor;

	private String address;

	/**
	 * Stored as free text, with no format check.
	 */
	private String contactMobileNumber;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContactMobileNumber() {
		return contactMobileNumber;
	}

	public void setContactMobileNumber(String contactMobileNumber) {
		this.contactMobileNumber = contactMobileNumber;
	}

	private String listingId;

	private String estate;

	/**
	 * Serializing this request also serializes this object. Its class must then implement
	 * Serializable, or writeObject throws NotSerializableException.
	 */
	private VirtualTourPO virtualTour;

	private String bookedOnDateString;

	private String assignmentDateString;

	private String remarks;

	public String getListingId() {
		return listingId;
	}

	public void setListingId(String listingId) {
		this.listingId = listingId;
	}

	public String getEstate() {
		return estate;
	}

	public void setEstate(String estate) {
		this.estate = estate;
	}

	public VirtualTourPO getVirtualTour() {
		return virtualTour;
	}

	public void setVirtualTour(VirtualTourPO virtualTour) {
		this.virtualTour = virtualTour;
	}

	public String getBookedOnDateString() {
		return bookedOnDateString;
	}

	public void setBookedOnDateString(String bookedOnDateString) {
		this.bookedOnDateString = bookedOnDateString;
	}

	public String getAssignmentDateString() {
		return assignmentDateString;
	}

	public void setAssignmentDateString(String assignmentDateString) {
		this.assignmentDateString = assignmentDateString;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
}
