/*
 * Serializable tag record with id, type, url and submitter fields. Only url has a getter, so the
 * other values cannot be read back through any method.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class ExtraSalesTagPO implements Serializable {

	private String id;
	private String type;
	private String url;
	private String userSubmitted;

	public void setId(String id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUserSubmitted(String userSubmitted) {
		this.userSubmitted = userSubmitted;
	}
}
