/*
 * Mutable record of a draft form, with a getter and setter per field and no checks. Identifiers,
 * labels, URLs and dates are text. formType and the two prices are boxed Integers, so they read
 * null rather than zero when unset.
 */
package sg.eldaza.mobile.domain;

/**
 * A CEA form saved but not yet submitted, as listed in the drafts.
 */
public class UnsubmittedCeaFormPO {

	private String formId;
	/**
	 * Boxed, so null is possible, and unboxing it into an int, for example in a switch, throws
	 * NullPointerException.
	 */
	private Integer formType;
	private String propertyClassification;
	private String propertyString;
	private String listingPhotoUrl;
	/**
	 * price and listPrice are separate fields, nothing here relates one to the other, and either
	 * may be null.
	 */
	private Integer price;
	private Integer listPrice;
	/**
	 * Commencement and expiry dates are stored as given, with no parsing and no check that expiry
	 * comes after commencement.
	 */
	private String commencementDate;
	private String expiryDate;
	private String firstSubmitted;

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public Integer getFormType() {
		return formType;
	}

	public void setFormType(Integer formType) {
		this.formType = formType;
	}

	public String getPropertyClassification() {
		return propertyClassification;
	}

	public void setPropertyClassification(String propertyClassification) {
		this.propertyClassification = propertyClassification;
	}

	public String getPropertyString() {
		return propertyString;
	}

	public void setPropertyString(String propertyString) {
		this.propertyString = propertyString;
	}

	public String getListingPhotoUrl() {
		return listingPhotoUrl;
	}

	public void setListingPhotoUrl(String listingPhotoUrl) {
		this.listingPhotoUrl = listingPhotoUrl;
	}

	public Integer getPrice() {
		return price;
	}

	public void setPrice(Integer price) {
		this.price = price;
	}

	public Integer getListPrice() {
		return listPrice;
	}

	public void setListPrice(Integer listPrice) {
		this.listPrice = listPrice;
	}

	public String getCommencementDate() {
		return commencementDate;
	}

	public void setCommencementDate(String commencementDate) {
		this.commencementDate = commencementDate;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getFirstSubmitted() {
		return firstSubmitted;
	}

	public void setFirstSubmitted(String firstSubmitted) {
		this.firstSubmitted = firstSubmitted;
	}
}
