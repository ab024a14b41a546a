/*
 * Checklist item whose id and name are set once in the constructor and are only read after that.
 */
package sg.eldaza.mobile.domain;

public class HomeInspectionItemPO {

	private String id;
	private String name;

	public HomeInspectionItemPO(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
