/*
 * An availability window held as four strings: a date range and a time range, each with a from
 * value and a to value. Nothing here parses or orders them, so their format, and whether from
 * comes before to, are left to the code that fills them.
 */
package sg.eldaza.mobile.domain;

public class AvailabilityPO {

	private String availableDateFrom;
	private String availableDateTo;
	private String availableTimeFrom;
	private String availableTimeTo;

	public String getAvailableDateFrom() {
		return availableDateFrom;
	}

	public void setAvailableDateFrom(String availableDateFrom) {
		this.availableDateFrom = availableDateFrom;
	}

	public String getAvailableDateTo() {
		return availableDateTo;
	}

	public void setAvailableDateTo(String availableDateTo) {
		this.availableDateTo = availableDateTo;
	}

	public String getAvailableTimeFrom() {
		return availableTimeFrom;
	}

	public void setAvailableTimeFrom(String availableTimeFrom) {
		this.availableTimeFrom = availableTimeFrom;
	}

	public String getAvailableTimeTo() {
		return availableTimeTo;
	}

	public void setAvailableTimeTo(String availableTimeTo) {
		this.availableTimeTo = availableTimeTo;
	}
}
