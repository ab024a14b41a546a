/*
 * Names a project and holds its drone views in two forms: a list, and a map keyed by string. Both
 * start empty, and each setter stores the caller's collection as given.
 */
package sg.eldaza.mobile.domain;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DroneViewProjectPO {

	private String name;
	private List<DroneViewPO> droneViews = new ArrayList<DroneViewPO>();
	/**
	 * LinkedHashMap keeps keys in the order they were added, so iteration follows insertion order.
	 */
	private Map<String,DroneViewPO> droneViewListings = new LinkedHashMap<String,DroneViewPO>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<DroneViewPO> getDroneViews() {
		return droneViews;
	}

	public void setDroneViews(List<DroneViewPO> droneViews) {
		this.droneViews = droneViews;
	}

	public Map<String,DroneViewPO> getDroneViewListings() {
		return droneViewListings;
	}

	public void setDroneViewListings(Map<String,DroneViewPO> droneViewListings) {
		this.droneViewListings = droneViewListings;
	}
}
