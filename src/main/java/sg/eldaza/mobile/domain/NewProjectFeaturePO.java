/*
 * Wraps a single feature of a project as text.
 */
package sg.eldaza.mobile.domain;

public class NewProjectFeaturePO {

	private String feature;

	public String getFeature() {
		return feature;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}
}
