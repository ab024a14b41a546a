/*
 * Wraps a list of ListingPO results that starts empty and has no setter.
 */
package sg.eldaza.mobile.domain;

import java.util.ArrayList;
import java.util.List;

public class ListingResultPO {

	private List<ListingPO> listingPOs = new ArrayList<ListingPO>();

	public List<ListingPO> getListingPOs() {
		return listingPOs;
	}
}
