/*
 * Wraps the subscription rows in a single list.
 */
package sg.eldaza.mobile.domain;

import java.util.ArrayList;
import java.util.List;

public class MobileHomeReportSubscriptionPO {

	/**
	 * Starts as an empty list, so getItems returns a non-null list until setItems is given null;
	 * setItems keeps the given list without copying it.
	 */
	private List<MobileHomeReportSubscriptionItemPO> items = new ArrayList<MobileHomeReportSubscriptionItemPO>();

	public List<MobileHomeReportSubscriptionItemPO> getItems() {
		return items;
	}

	public void setItems(List<MobileHomeReportSubscriptionItemPO> items) {
		this.items = items;
	}
}
