/*
 * Holds one photo's URL and its update date, both as text with plain accessors.
 */
package sg.eldaza.mobile.domain;

public class NewProjectPhotoPO {

	private String url;
	private String dateUpd;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDateUpd() {
		return dateUpd;
	}

	public void setDateUpd(String dateUpd) {
		this.dateUpd = dateUpd;
	}
}
