package sg.eldaza.mobile.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * One checklist category with its items, in the order they were added.
 */
public class HomeInspectionCategoryPO {

	private String id;
	private String name;
	private List<HomeInspectionItemPO> items = new ArrayList<HomeInspectionItemPO>();

	public HomeInspectionCategoryPO(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<HomeInspectionItemPO> getItems() {
		return items;
	}

	public void addItem(HomeInspectionItemPO item) {
		items.add(item);
	}
}
