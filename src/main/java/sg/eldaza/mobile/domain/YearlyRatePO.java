/*
 * Serializable row of four public string fields: a year, its rate, a description and an id.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class YearlyRatePO implements Serializable {

	public String year;
	public String rate;
	public String description;
	public String id;
}
