/*
 * Names one price type and its default-display indicator, both as text; the indicator is not
 * interpreted here.
 */
package sg.eldaza.mobile.domain;

public class NewProjectElevationPlanUnitPriceTypesPO {

	private String priceType;
	private String defaultDisplayInd;

	public String getPriceType() {
		return priceType;
	}

	public void setPriceType(String priceType) {
		this.priceType = priceType;
	}

	public String getDefaultDisplayInd() {
		return defaultDisplayInd;
	}

	public void setDefaultDisplayInd(String defaultDisplayInd) {
		this.defaultDisplayInd = defaultDisplayInd;
	}
}
