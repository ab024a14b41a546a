/*
 * Names one unit type and lists its floor-plan images, each a photo entry with a URL and an update
 * date.
 */
package sg.eldaza.mobile.domain;

import java.util.ArrayList;
import java.util.List;

public class NewProjectElevationPlanUnitTypePO {

	private String name;
	/**
	 * Starts empty and is returned live by getFloorPlans.
	 */
	private List<NewProjectPhotoPO> floorPlans = new ArrayList<NewProjectPhotoPO>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<NewProjectPhotoPO> getFloorPlans() {
		return floorPlans;
	}

	public void setFloorPlans(List<NewProjectPhotoPO> floorPlans) {
		this.floorPlans = floorPlans;
	}
}
