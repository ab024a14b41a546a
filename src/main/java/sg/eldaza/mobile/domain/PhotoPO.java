/*
 * Holds one photo's id, type and subtype, image URLs, caption, position and display flags. It
 * implements Serializable.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class PhotoPO implements Serializable {

	private String id;
	private String type;
	private String subType;
	private String url;
	private String thumbnailUrl;
	private String virtualUrl;
	private String caption;
	/**
	 * Integer, so an unset position is null rather than 0.
	 */
	private Integer position;
	private boolean fullScreen;
	/**
	 * These four fields are public with no accessors, so code reads and writes them directly. The
	 * booleans start false and urlBig starts null.
	 */
	public boolean projectPhoto;
	public String urlBig;
	public boolean coverPhoto;
	public boolean hidden;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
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

	public String getVirtualUrl() {
		return virtualUrl;
	}

	public void setVirtualUrl(String virtualUrl) {
		this.virtualUrl = virtualUrl;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public Integer getPosition() {
		return position;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

	/**
	 * fullScreen is private behind is/set accessors, unlike the public flags above, and it also
	 * starts false.
	 */
	public boolean isFullScreen() {
		return fullScreen;
	}

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}
}
