/*
 * Holds a batch of ListingPO entries together with type and category strings and a total count.
 * The list starts empty, and its setter keeps the list passed in.
 */
package sg.eldaza.mobile.domain;

import java.util.ArrayList;
import java.util.List;

public class ListingResultPO2 {

	private String type;
	private String category;
	/**
	 * Set on its own and never derived from listingPOs, so nothing here keeps it equal to the list
	 * size.
	 */
	private int total;
	private List<ListingPO> listingPOs = new ArrayList<ListingPO>();

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<ListingPO> getListingPOs() {
		return listingPOs;
	}

	public void setListingPOs(List<ListingPO> listingPOs) {
		this.listingPOs = listingPOs;
	}
}
