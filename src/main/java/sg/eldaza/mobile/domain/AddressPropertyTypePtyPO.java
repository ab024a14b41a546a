package sg.eldaza.mobile.domain;

import java.util.List;

/**
 * Use as param passing
 */
public class AddressPropertyTypePtyPO {
	
	private String typeOfArea;
	
	/**
	 * These are primitives, so a type never set reads as 0 and cannot be told apart from a real 0.
	 */
	private int propertyType;
	private int propertySubType;
	/**
	 * Stays null until set. The getter returns the stored list itself, so changes made through it
	 * alter this object.
	 */
	private List<Integer> propertySubTypeList;
	
	/**
	 * As an int, a postal code keeps no leading zeros, and one never set reads as 0.
	 */
	private int postalCode;
	private String buildingNum;
	private String buildingName;
	private String streetName;
	private String buildingKey;
	private String streetKey;
	
	/**
	 * Both default to 0 when never set. Nothing here checks that a value is in any range.
	 */
	private int district;
	private int hdbTownId;
	
	/**
	 * Starts false, so building-key lookup has to be switched on explicitly with the setter.
	 */
	private boolean byBuildingKey = false;
	
	/**
	 * A Boolean rather than a boolean, so it has three states: null when never set, true or false.
	 * Unboxing it while it is null throws NullPointerException.
	 */
	private Boolean possiblyNoUnit;
	
	/**
	 * @return the possiblyNoUnit
	 */
	public Boolean getPossiblyNoUnit() {
		return possiblyNoUnit;
	}
	/**
	 * @param possiblyNoUnit the possiblyNoUnit to set
	 */
	public void setPossiblyNoUnit(Boolean possiblyNoUnit) {
		this.possiblyNoUnit = possiblyNoUnit;
	}
	/**
	 * @return the propertySubType
	 */
	public int getPropertySubType() {
		return propertySubType;
	}
	/**
	 * @param propertySubType the propertySubType to set
	 */
	public void setPropertySubType(int propertySubType) {
		this.propertySubType = propertySubType;
	}
	/**
	 * @return the propertySubTypeList
	 */
	public List<Integer> getPropertySubTypeList() {
		return propertySubTypeList;
	}
	/**
	 * @param propertySubTypeList the propertySubTypeList to set
	 */
	public void setPropertySubTypeList(List<Integer> propertySubTypeList) {
		this.propertySubTypeList = propertySubTypeList;
	}
	/**
	 * @return the buildingKey
	 */
	public String getBuildingKey() {
		return buildingKey;
	}
	/**
	 * @param buildingKey the buildingKey to set
	 */
	public void setBuildingKey(String buildingKey) {
		this.buildingKey = buildingKey;
	}
	/**
	 * @return the streetKey
	 */
	public String getStreetKey() {
		return streetKey;
	}
	/**
	 * @param streetKey the streetKey to set
	 */
	public void setStreetKey(String streetKey) {
		this.streetKey = streetKey;
	}
	/**
	 * @return the postalCode
	 */
	public int getPostalCode() {
		return postalCode;
	}
	/**
	 * @param postalCode the postalCode to set
	 */
	public void setPostalCode(int postalCode) {
		this.postalCode = postalCode;
	}
	/**
	 * @return the buildingNum
	 */
	public String getBuildingNum() {
		return buildingNum;
	}
	/**
	 * @param buildingNum the buildingNum to set
	 */
	public void setBuildingNum(String buildingNum) {
		this.buildingNum = buildingNum;
	}
	/**
	 * @return the buildingName
	 */
	public String getBuildingName() {
		return buildingName;
	}
	/**
	 * @param buildingName the buildingName to set
	 */
	public void setBuildingName(String buildingName) {
		this.buildingName = buildingName;
	}
	/**
	 * @return the streetName
	 */
	public String getStreetName() {
		return streetName;
	}
	/**
	 * @param streetName the streetName to set
	 */
	public void setStreetName(String streetName) {
		this.streetName = streetName;
	}
	/**
	 * @return the propertyType
	 */
	public int getPropertyType() {
		return propertyType;
	}
	/**
	 * @param propertyType the propertyType to set
	 */
	public void setPropertyType(int propertyType) {
		this.propertyType = propertyType;
	}
	/**
	 * @return the district
	 */
	public int getDistrict() {
		return district;
	}
	/**
	 * @param district the district to set
	 */
	public void setDistrict(int district) {
		this.district = district;
	}
	/**
	 * @return the hdbTownId
	 */
	public int getHdbTownId() {
		return hdbTownId;
	}
	/**
	 * @param hdbTownId the hdbTownId to set
	 */
	public void setHdbTownId(int hdbTownId) {
		this.hdbTownId = hdbTownId;
	}

	/**
	 * @return the typeOfArea
	 */
	public String getTypeOfArea() {
		return typeOfArea;
	}

	/**
	 * @param typeOfArea to set
	 */
	public void setTypeOfArea(String typeOfArea) {
		this.typeOfArea = typeOfArea;
	}

	public boolean isByBuildingKey() {
		return byBuildingKey;
	}

	public void setByBuildingKey(boolean byBuildingKey) {
		this.byBuildingKey = byBuildingKey;
	}
	
}
