package sg.eldaza.mobile.domain;

/**
 * A virtual tour of a new project's room type.
 */
public class VirtualTourNewProjectPO {

	private String id;
	private String projectName;
	private String roomType;
	private String url;

	public String getId() {
		return id;
	}

	public String getProjectName() {
		return projectName;
	}

	public String getRoomType() {
		return roomType;
	}

	public String getUrl() {
		return url;
	}
}
