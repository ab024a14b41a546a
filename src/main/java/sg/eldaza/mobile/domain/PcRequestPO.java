/*
 * Collects the fields of one request keyed by pcCode: property and transaction details, text and
 * remarks, a sales rep, a sales tag, publication dates and extra sales tags. It implements
 * Serializable. Several fields have getters but no setters in this class.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PcRequestPO implements Serializable {

	private String pcCode;
	/**
	 * These ids are Integer rather than int, so an unset id reads back as null, and unboxing it
	 * into an int throws NullPointerException.
	 */
	private Integer marketingCircleListingPropertyId;
	private String propertyType;
	private String detailedPropertyType;
	private String transactionType;
	private String classification;
	private String detailedClassification;
	private String text;
	private String remarks;
	private String salesRep;
	private String colorScreeningInd;
	private Integer salesTagId;
	private String salesTagUrl;
	private String finalizedImageUrl;
	private String xValue;
	private String publication;
	private List<String> selectedDates = new ArrayList<String>();
	private List<ExtraSalesTagPO> extraSalesTagPOs = new ArrayList<ExtraSalesTagPO>();

	public String getPcCode() {
		return pcCode;
	}

	public void setPcCode(String pcCode) {
		this.pcCode = pcCode;
	}

	public Integer getMarketingCircleListingPropertyId() {
		return marketingCircleListingPropertyId;
	}

	public void setMarketingCircleListingPropertyId(Integer marketingCircleListingPropertyId) {
		this.marketingCircleListingPropertyId = marketingCircleListingPropertyId;
	}

	public String getPropertyType() {
		return propertyType;
	}

	public void setPropertyType(String propertyType) {
		this.propertyType = propertyType;
	}

	/**
	 * No method here sets detailedPropertyType, so through this class it reads as null. The same
	 * holds for detailedClassification, salesTagUrl, finalizedImageUrl, xValue and publication.
	 */
	public String getDetailedPropertyType() {
		return detailedPropertyType;
	}

	public String getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}

	public String getClassification() {
		return classification;
	}

	public void setClassification(String classification) {
		this.classification = classification;
	}

	public String getDetailedClassification() {
		return detailedClassification;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getSalesRep() {
		return salesRep;
	}

	public void setSalesRep(String salesRep) {
		this.salesRep = salesRep;
	}

	public String getColorScreeningInd() {
		return colorScreeningInd;
	}

	public void setColorScreeningInd(String colorScreeningInd) {
		this.colorScreeningInd = colorScreeningInd;
	}

	public Integer getSalesTagId() {
		return salesTagId;
	}

	public void setSalesTagId(Integer salesTagId) {
		this.salesTagId = salesTagId;
	}

	public String getSalesTagUrl() {
		return salesTagUrl;
	}

	public String getFinalizedImageUrl() {
		return finalizedImageUrl;
	}

	/**
	 * The getter name keeps a lowercase x after get, matching the field xValue as written.
	 */
	public String getxValue() {
		return xValue;
	}

	public String getPublication() {
		return publication;
	}

	/**
	 * selectedDates has no setter. The list starts empty and this getter returns it live, so
	 * adding to the returned list is how dates reach this object through these methods.
	 */
	public List<String> getSelectedDates() {
		return selectedDates;
	}

	public List<ExtraSalesTagPO> getExtraSalesTagPOs() {
		return extraSalesTagPOs;
	}

	/**
	 * Replaces the list reference without copying; passing null makes getExtraSalesTagPOs return
	 * null.
	 */
	public void setExtraSalesTagPOs(List<ExtraSalesTagPO> extraSalesTagPOs) {
		this.extraSalesTagPOs = extraSalesTagPOs;
	}
}
