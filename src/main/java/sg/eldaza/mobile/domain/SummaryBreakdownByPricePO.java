/*
 * Serializable holder for one price row: a label, a min and a max price and avgPSF, all as text.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class SummaryBreakdownByPricePO implements Serializable {

	private String yLabel;
	private String minPrice;
	private String maxPrice;
	private String avgPSF;

	/**
	 * The accessors keep the lowercase y of the field name, getyLabel and setyLabel, so callers
	 * must use that spelling.
	 */
	public String getyLabel() {
		return yLabel;
	}

	public void setyLabel(String yLabel) {
		this.yLabel = yLabel;
	}

	public String getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(String minPrice) {
		this.minPrice = minPrice;
	}

	public String getMaxPrice() {
		return maxPrice;
	}

	public void setMaxPrice(String maxPrice) {
		this.maxPrice = maxPrice;
	}

	public String getAvgPSF() {
		return avgPSF;
	}

	public void setAvgPSF(String avgPSF) {
		this.avgPSF = avgPSF;
	}
}
