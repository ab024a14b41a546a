/*
 * Video record built from an id, with the other fields set afterwards. Only id has a getter, so
 * title, url and the rest can be written but not read back through this class.
 */
package sg.eldaza.mobile.domain;

public class YouTubeVideoPO {

	private String id;
	private String title;
	private String url;
	private String sqDefault;
	private String uploader;
	private String duration;
	private String viewCount;

	/**
	 * No no-argument constructor is declared.
	 */
	public YouTubeVideoPO(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSqDefault(String sqDefault) {
		this.sqDefault = sqDefault;
	}

	public void setUploader(String uploader) {
		this.uploader = uploader;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setViewCount(String viewCount) {
		this.viewCount = viewCount;
	}
}
