/*
 * Pairs an Integer inspection category code with free-text remarks. Both start null, and the
 * accessors store and return them without checks.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class InspectionRemarkPO implements Serializable{

	private Integer cdBuyerInspectionCategory;
	private String remarks;
	
	public Integer getCdBuyerInspectionCategory() {
		return cdBuyerInspectionCategory;
	}
	
	public void setCdBuyerInspectionCategory(Integer cdBuyerInspectionCategory) {
		this.cdBuyerInspectionCategory = cdBuyerInspectionCategory;
	}
	
	public String getRemarks() {
		return remarks;
	}
	
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	
	

	
}
