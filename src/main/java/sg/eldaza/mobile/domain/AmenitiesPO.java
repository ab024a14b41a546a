/*
 * Flat record for one amenity, held entirely as text: its name, a distance string, a description
 * and a virtual indicator. Distance is not parsed here, so its unit and format pass through
 * unchanged.
 */
package sg.eldaza.mobile.domain;

public class AmenitiesPO {

	private String name;
	private String distance;
	private String cdAmenitiesDescription;
	private String virtualInd;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getCdAmenitiesDescription() {
		return cdAmenitiesDescription;
	}

	public void setCdAmenitiesDescription(String cdAmenitiesDescription) {
		this.cdAmenitiesDescription = cdAmenitiesDescription;
	}

	public String getVirtualInd() {
		return virtualInd;
	}

	public void setVirtualInd(String virtualInd) {
		this.virtualInd = virtualInd;
	}
}
