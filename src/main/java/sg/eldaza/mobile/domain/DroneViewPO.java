/*
 * One serializable drone view item: an integer type code, a URL and a thumbnail URL. The type
 * reads 0 when it has not been set.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class DroneViewPO implements Serializable {

	private int type;
	private String url;
	private String thumbnailUrl;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
}
