/*
 * Pairs a property type string with a list of ProjectPO entries, and implements Serializable.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AgentConnectPropertyTypeProjectPO implements Serializable {

	private String propertyType;
	/**
	 * Starts as an empty list, so getProjects returns non-null until setProjects is given null;
	 * the setter keeps the list it is passed.
	 */
	private List<ProjectPO> projects = new ArrayList<ProjectPO>();

	public String getPropertyType() {
		return propertyType;
	}

	public void setPropertyType(String propertyType) {
		this.propertyType = propertyType;
	}

	public List<ProjectPO> getProjects() {
		return projects;
	}

	public void setProjects(List<ProjectPO> projects) {
		this.projects = projects;
	}
}
