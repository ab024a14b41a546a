/*
 * Pairs an integer status, which reads 0 when unset, with a project drone view id string; the
 * status codes are not defined here.
 */
package sg.eldaza.mobile.domain;

public class DroneViewRequestApplicabilityPO {

	private int status;
	private String projectDroneViewId;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getProjectDroneViewId() {
		return projectDroneViewId;
	}

	public void setProjectDroneViewId(String projectDroneViewId) {
		this.projectDroneViewId = projectDroneViewId;
	}
}
