/*
 * Serializable pair of a status and a count, both as text, so the count must be parsed before any
 * arithmetic.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class SummarySummaryPO implements Serializable {

	private String status;
	private String count;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
