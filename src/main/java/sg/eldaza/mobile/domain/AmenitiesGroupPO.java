/*
 * Bundles a category label with its AmenityPO entries. The list starts empty, and the setter
 * stores the caller's list itself, so later changes to that list show through here.
 */
package sg.eldaza.mobile.domain;

import java.util.ArrayList;
import java.util.List;

public class AmenitiesGroupPO {

	private String category;
	private List<AmenityPO> amenities = new ArrayList<AmenityPO>();

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public List<AmenityPO> getAmenities() {
		return amenities;
	}

	public void setAmenities(List<AmenityPO> amenities) {
		this.amenities = amenities;
	}
}
