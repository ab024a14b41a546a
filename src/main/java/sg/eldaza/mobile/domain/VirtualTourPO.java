/*
 * Serializable, mutable record for one virtual tour entry, with a getter and setter per field and
 * no checks. Every field is text, position and defunctInd included, so sorting by position needs
 * parsing first, because text order puts "10" before "2".
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class VirtualTourPO implements Serializable {

	private String id;
	private String stpId;
	private String url;
	private String thumbnailUrl;
	private String caption;
	private String position;
	/**
	 * A text flag, so compare it as a string, and it is null when unset.
	 */
	private String defunctInd;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStpId() {
		return stpId;
	}

	public void setStpId(String stpId) {
		this.stpId = stpId;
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

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getDefunctInd() {
		return defunctInd;
	}

	public void setDefunctInd(String defunctInd) {
		this.defunctInd = defunctInd;
	}
}
