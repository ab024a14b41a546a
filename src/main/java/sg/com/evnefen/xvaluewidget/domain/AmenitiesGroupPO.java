package sg.com.evnefen.xvaluewidget.domain;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.domain.AmenitiesPO;

/**
 * One category of amenities near a listing, such as trains or schools.
 */
public class AmenitiesGroupPO {

	private String category;
	private List<AmenitiesPO> amenities = new ArrayList<AmenitiesPO>();

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public List<AmenitiesPO> getAmenities() {
		return amenities;
	}

	public void setAmenities(List<AmenitiesPO> amenities) {
		this.amenities = amenities;
	}
}
