/*
 * Holds one location result with coordinates and two extra info strings. postalCode is the only
 * field with a getter; the others have setters only.
 */
package sg.eldaza.mobile.domain;

public class LocationResultPO2 {

	private String location;
	/**
	 * locationType, latitude and longitude are primitives, so when unset they read as 0 and 0.0
	 * rather than null, unlike the Integer locationType in LocationResultPO.
	 */
	private int locationType;
	private String postalCode;
	private String additionalInfo;
	private String additionalInfo2;
	private double latitude;
	private double longitude;

	public void setLocation(String location) {
		this.location = location;
	}

	public void setLocationType(int locationType) {
		this.locationType = locationType;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public void setAdditionalInfo(String additionalInfo) {
		this.additionalInfo = additionalInfo;
	}

	public void setAdditionalInfo2(String additionalInfo2) {
		this.additionalInfo2 = additionalInfo2;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
