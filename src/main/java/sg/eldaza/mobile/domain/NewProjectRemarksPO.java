/*
 * Holds one remark: a name, the remark text, the posting date and a colour value, all as strings.
 */
package sg.eldaza.mobile.domain;

public class NewProjectRemarksPO {

	private String name;
	private String remark;
	private String datePosted;
	/**
	 * color is plain text; no format is checked here.
	 */
	private String color;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getDatePosted() {
		return datePosted;
	}

	public void setDatePosted(String datePosted) {
		this.datePosted = datePosted;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}
}
