/*
 * Wraps a single Integer inspection-item code, which starts null; the accessors store and return
 * it unchanged.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class InspectionItemPO implements Serializable {

	private Integer cdBuyerInspectionItem;
	
	public Integer getCdBuyerInspectionItem() {
		return cdBuyerInspectionItem;
	}
	
	public void setCdBuyerInspectionItem(Integer cdBuyerInspectionItem) {
		this.cdBuyerInspectionItem = cdBuyerInspectionItem;
	}
	
	
	
}
