/*
 * Mutable holder for one breakdown row: an x label, a y label and a count, all as text.
 */
package sg.eldaza.mobile.domain;

public class SummaryBreakdownPO {

	private String xLabel;
	private String yLabel;
	private String count;

	/**
	 * The accessor names keep the lowercase letter after get and set.
	 */
	public String getxLabel() {
		return xLabel;
	}

	public void setxLabel(String xLabel) {
		this.xLabel = xLabel;
	}

	public String getyLabel() {
		return yLabel;
	}

	public void setyLabel(String yLabel) {
		this.yLabel = yLabel;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
