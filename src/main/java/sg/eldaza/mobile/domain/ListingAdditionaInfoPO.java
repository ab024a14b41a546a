/*
 * Carries extra details of one listing as strings: unit location (blk, floor, unit, floor
 * description, building number, orientation), unit type, model, furnishing, owner race, valuation,
 * remarks, an id and an update time. The accessors read and write the values with no conversion,
 * so fields such as valuation and floor keep whatever text format their source used.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class ListingAdditionaInfoPO implements Serializable{
	
	/**
	 * The id is text, not a number, so compare ids with equals.
	 */
	private String id;
	private String floorDescr;
	private String remarks;
	private String ownerRace;
	private String furnishing;
	private String unitType;
	private String valuation;
	private String blk;
	private String floor;
	private String unit;
	private String dateUpd;
	/**
	 * The only public field here and the only one without accessors, so code reads and writes it
	 * directly.
	 */
	public String buildingNum;
	private String orientation;
	private String model;
	
	
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getFloorDescr() {
		return floorDescr;
	}
	public void setFloorDescr(String floorDescr) {
		this.floorDescr = floorDescr;
	}

	public String getRemarks() {
		return remarks;
	}
	
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	
	public String getOwnerRace() {
		return ownerRace;
	}
	
	public void setOwnerRace(String ownerRace) {
		this.ownerRace = ownerRace;
	}
	
	public String getFurnishing() {
		return furnishing;
	}
	
	public void setFurnishing(String furnishing) {
		this.furnishing = furnishing;
	}
	public String getUnitType() {
		return unitType;
	}
	
	public void setUnitType(String unitType) {
		this.unitType = unitType;
	}
				
	public String getValuation() {
		return valuation;
	}
	public void setValuation(String valuation) {
		this.valuation = valuation;
	}

	public String getBlk() {
		return blk;
	}
	
	public void setBlk(String blk) {
		this.blk = blk;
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

	public String getDateUpd() {
		return dateUpd;
	}
	
	public void setDateUpd(String dateUpd) {
		this.dateUpd = dateUpd;
	}

	public String getOrientation() {
		return orientation;
	}
	
	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	
	public String getModel() {
		return model;
	}

	
	public void setModel(String model) {
		this.model = model;
	}
	
	
	

	
}
