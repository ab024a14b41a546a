/*
 * Holds one string value, exposed through getxValue and setxValue.
 */
package sg.eldaza.mobile.domain;

public class LocateXValuePO {
	private String xValue;

	public String getxValue() {
		return xValue;
	}

	public void setxValue(String xValue) {
		this.xValue = xValue;
	}

}
