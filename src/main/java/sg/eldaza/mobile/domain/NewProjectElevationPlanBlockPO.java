/*
 * Groups the elevation-plan units of one block, together with the block's id, its name and the
 * project id.
 */
package sg.eldaza.mobile.domain;

import java.util.ArrayList;
import java.util.List;

public class NewProjectElevationPlanBlockPO {

	private String id;
	private String name;
	private String projectId;
	/**
	 * Starts empty and is handed out live by getUnits; setUnits replaces it without copying.
	 * Nothing checks that each unit's blockId matches id.
	 */
	private List<NewProjectElevationPlanUnitPO> units = new ArrayList<NewProjectElevationPlanUnitPO>();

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

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public List<NewProjectElevationPlanUnitPO> getUnits() {
		return units;
	}

	public void setUnits(List<NewProjectElevationPlanUnitPO> units) {
		this.units = units;
	}
}
