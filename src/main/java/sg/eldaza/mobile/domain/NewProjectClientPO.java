/*
 * Holds one client's id, contact details, nationality type, preferred contact, postal code and
 * unit as text, plus a list of remark entries.
 */
package sg.eldaza.mobile.domain;

import java.util.ArrayList;
import java.util.List;

public class NewProjectClientPO {

	private String id;
	private String name;
	private String mobile;
	private String email;
	/**
	 * nationalityType and preferredContact are free text here; no allowed values are checked.
	 */
	private String nationalityType;
	private String preferredContact;
	/**
	 * postalCode and unit are Strings, so leading zeros survive where a numeric type would drop
	 * them.
	 */
	private String postalCode;
	private String unit;
	/**
	 * Starts empty. getRemarks hands out this same list, so adding to it changes the client, and
	 * setRemarks stores the given list without copying, null included.
	 */
	private List<NewProjectRemarksPO> remarks = new ArrayList<NewProjectRemarksPO>();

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

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getNationalityType() {
		return nationalityType;
	}

	public void setNationalityType(String nationalityType) {
		this.nationalityType = nationalityType;
	}

	public String getPreferredContact() {
		return preferredContact;
	}

	public void setPreferredContact(String preferredContact) {
		this.preferredContact = preferredContact;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public List<NewProjectRemarksPO> getRemarks() {
		return remarks;
	}

	public void setRemarks(List<NewProjectRemarksPO> remarks) {
		this.remarks = remarks;
	}
}
