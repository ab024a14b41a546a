/*
 * Holds one location search result as plain fields with a getter and setter for each. Nothing is
 * validated or derived, so every value reads back exactly as last set and starts null.
 */
package sg.eldaza.mobile.domain;

public class LocationResultPO {

	private String location;
	/**
	 * Integer rather than int, so an unset type reads back as null instead of 0.
	 */
	private Integer locationType;
	private String postalCode;
	private String projectName;
	private String isProject;

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public Integer getLocationType() {
		return locationType;
	}

	public void setLocationType(Integer locationType) {
		this.locationType = locationType;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getIsProject() {
		return isProject;
	}

	public void setIsProject(String isProject) {
		this.isProject = isProject;
	}
}
