package sg.com.evnefen.xvaluewidget.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * The "projectAmenities" node of the X-Value payload: where the project is and the amenities
 * around it. The coordinates are text, as sent.
 */
public class ListingDetailsPO {

	private String latitude;
	private String longitude;
	private List<AmenitiesGroupPO> primaryAmenitiesGroups = new ArrayList<AmenitiesGroupPO>();

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public List<AmenitiesGroupPO> getPrimaryAmenitiesGroups() {
		return primaryAmenitiesGroups;
	}

	public void setPrimaryAmenitiesGroups(List<AmenitiesGroupPO> primaryAmenitiesGroups) {
		this.primaryAmenitiesGroups = primaryAmenitiesGroups;
	}
}
