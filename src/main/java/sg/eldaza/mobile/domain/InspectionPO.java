/*
 * Groups the data of one inspection: remark and item lists, photos, the owning shortlist id, unit
 * floor and number, an update time kept as a string, and a read flag. Every accessor stores or
 * returns the reference it is given, so a list passed to a setter is shared with the caller, not
 * copied. All list fields stay null until they are set.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;
import java.util.List;

public class InspectionPO  implements Serializable{


	private List<InspectionRemarkPO> inspectionRemarks;
	private List<InspectionItemPO> inspectionItems;
	/**
	 * An Integer, so it is null until set; unboxing it into an int while it is null throws
	 * NullPointerException.
	 */
	private Integer shortlistId;
	private String dateUpd;
	
	private String unitFloor;
	private String unitNo;
	
	/**
	 * A primitive boolean, so it defaults to false, while the object-typed fields here default to
	 * null.
	 */
	private boolean inspectionLastUpdateClientReadInd;
	private List<PhotoPO> photos;

	public List<InspectionRemarkPO> getInspectionRemarks() {
		return inspectionRemarks;
	}
	
	public void setInspectionRemarks(List<InspectionRemarkPO> inspectionRemarks) {
		this.inspectionRemarks = inspectionRemarks;
	}
	
	public List<InspectionItemPO> getInspectionItems() {
		return inspectionItems;
	}
	
	public void setInspectionItems(List<InspectionItemPO> inspectionItems) {
		this.inspectionItems = inspectionItems;
	}

	public String getUnitFloor() {
		return unitFloor;
	}
	
	public void setUnitFloor(String unitFloor) {
		this.unitFloor = unitFloor;
	}
	
	public String getUnitNo() {
		return unitNo;
	}
	
	public void setUnitNo(String unitNo) {
		this.unitNo = unitNo;
	}
	
	public Integer getShortlistId() {
		return shortlistId;
	}
	
	public void setShortlistId(Integer shortlistId) {
		this.shortlistId = shortlistId;
	}
	
	public String getDateUpd() {
		return dateUpd;
	}
	
	public void setDateUpd(String dateUpd) {
		this.dateUpd = dateUpd;
	}

	public boolean isInspectionLastUpdateClientReadInd() {
		return inspectionLastUpdateClientReadInd;
	}

	public void setInspectionLastUpdateClientReadInd(boolean inspectionLastUpdateClientReadInd) {
		this.inspectionLastUpdateClientReadInd = inspectionLastUpdateClientReadInd;
	}

	public List<PhotoPO> getPhotos() {
		return photos;
	}

	public void setPhotos(List<PhotoPO> photos) {
		this.photos = photos;
	}
	

	
}
