/*
 * Holds a project's encrypted id and name together with its list of audiences.
 */
package sg.eldaza.mobile.domain;

import java.util.ArrayList;
import java.util.List;

public class ProjectBroadcastablePO {

	private String encryptedId;
	private String name;
	/**
	 * Starts empty. getAudiences returns it live, and setAudiences stores the given list without
	 * copying.
	 */
	private List<AudiencesPO> audiences = new ArrayList<AudiencesPO>();

	public String getEncryptedId() {
		return encryptedId;
	}

	public void setEncryptedId(String encryptedId) {
		this.encryptedId = encryptedId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<AudiencesPO> getAudiences() {
		return audiences;
	}

	public void setAudiences(List<AudiencesPO> audiences) {
		this.audiences = audiences;
	}
}
