/*
 * Holds the available, sold and reserved counts for one labelled row, plus a total derived from
 * them.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class SummaryBreakdownByStatusPO implements Serializable {
	
	private static final long serialVersionUID = -2081512703791385398L;

	private int availableCount;

	private int soldCount;
	
	private int reservedCount;
	
	private String yLabel;
	
	public String getyLabel() {
		return yLabel;
	}

	public void setyLabel(String yLabel) {
		this.yLabel = yLabel;
	}

	public int getReservedCount() {
		return reservedCount;
	}

	public void setReservedCount(int reservedCount) {
		this.reservedCount = reservedCount;
	}

	public int getSoldCount() {
		return soldCount;
	}

	public void setSoldCount(int soldCount) {
		this.soldCount = soldCount;
	}

	public int getAvailableCount() {
		return availableCount;
	}

	public void setAvailableCount(int availableCount) {
		this.availableCount = availableCount;
	}
	
	/**
	 * Computed on each call, so it always matches the three counts; for 5 available, 3 sold and 2
	 * reserved it returns 10, and int overflow wraps silently.
	 */
	public int getTotalCount() {
		return availableCount+soldCount+reservedCount;
	}	
	
}
