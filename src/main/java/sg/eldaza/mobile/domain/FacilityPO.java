/*
 * Holds one facility name with a getter only, so it can be set only by reflection.
 */
package sg.eldaza.mobile.domain;

public class FacilityPO {

	private String name;

	public String getName() {
		return name;
	}
}
