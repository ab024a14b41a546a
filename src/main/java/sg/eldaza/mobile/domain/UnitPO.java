/*
 * Serializable record of one property unit's location and size, with two methods that turn it into
 * a display label. The label depends on the lastSold flag, on whether CommonUtil.isHDB accepts the
 * given property type, and on whether floor is set.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

import sg.eldaza.mobile.common.CommonUtil;

public class UnitPO implements Serializable {

	private String projectID;
	/**
	 * Defaults to false. When true, both description methods return "Last Sold" and ignore every
	 * other field.
	 */
	private boolean lastSold = false;

	private Integer size;
	private String floor;
	private String unit;
	/**
	 * Floor range used only in the HDB label, as "Flr <floorFr> to <floorTo>". Null values print
	 * as the text null.
	 */
	private Short floorFr;
	private Short floorTo;
	private Integer crunchResearchStreetId;
	private String block;

	public String getProjectID() {
		return projectID;
	}

	public void setProjectID(String projectID) {
		this.projectID = projectID;
	}

	public boolean isLastSold() {
		return lastSold;
	}

	public void setLastSold(boolean lastSold) {
		this.lastSold = lastSold;
	}

	public Integer getSize() {
		return size;
	}

	public void setSize(Integer size) {
		this.size = size;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public Short getFloorFr() {
		return floorFr;
	}

	public void setFloorFr(Short floorFr) {
		this.floorFr = floorFr;
	}

	public Short getFloorTo() {
		return floorTo;
	}

	public void setFloorTo(Short floorTo) {
		this.floorTo = floorTo;
	}

	public Integer getCrunchResearchStreetId() {
		return crunchResearchStreetId;
	}

	public void setCrunchResearchStreetId(Integer crunchResearchStreetId) {
		this.crunchResearchStreetId = crunchResearchStreetId;
	}

	public String getBlock() {
		return block;
	}

	public void setBlock(String block) {
		this.block = block;
	}

	/**
	 * Checks in order: lastSold, then HDB type, then whether floor is set. Example: non-HDB, block
	 * 12, floor 05, unit 03, size 1000 gives "Blk 12 #05-03 (1000 sqft)", and with floor null it
	 * gives "No. 12 (1000 sqft)". HDB sizes are labelled sqm, the others sqft.
	 */
	public String getDescription(int propertyType) {
		if (isLastSold()) {
			return "Last Sold";
		} else if (CommonUtil.isHDB(propertyType)) {
			return "Blk " + getBlock() + " Flr " + getFloorFr() + " to " + getFloorTo() + " (" + getSize() + " sqm)";
		} else {
			if (getFloor() != null) {
				return "Blk " + getBlock() + " #" + getFloor() + "-" + getUnit() + " (" + getSize() + " sqft)";
			} else {
				return "No. " + getBlock() + " (" + getSize() + " sqft)";
			}
		}
	}

	/**
	 * Same branches in the same order as getDescription, but without the trailing size in
	 * parentheses, so the two labels stay matched only if both methods are changed together.
	 */
	public String getDescriptionWithoutSize(int propertyType) {
		if (isLastSold()) {
			return "Last Sold";
		} else if (CommonUtil.isHDB(propertyType)) {
			return "Blk " + getBlock() + " Flr " + getFloorFr() + " to " + getFloorTo();
		} else {
			if (getFloor() != null) {
				return "Blk " + getBlock() + " #" + getFloor() + "-" + getUnit();
			} else {
				return "No. " + getBlock();
			}
		}
	}
}
