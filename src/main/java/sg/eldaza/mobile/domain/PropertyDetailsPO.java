package sg.eldaza.mobile.domain;

/**
 * Property details sent as JSON (Gson) under "propertyDetails". Field names are the JSON keys;
 * numbers read 0 when not entered.
 */
public class PropertyDetailsPO {
	public int clientPortfolioItemId;
	public int sveValuationRequestId;
	public String address;
	public int postalCode;
	public String blk;
	public String unitFloor;
	public String unitNo;
	public int cdResearchSubtype;
	public int crunchResearchStreetId;
	public String model;
	public int size;
	public int landSize;
	public String topDate;
	public String dateComplete;
	public String dateLease;
	public int tenure;
	public int tenureYears;
	public int purchaseFrom;
	public int purchasePrice;
	public int cashDownpayment;
	public int cpfDownpayment;
	public int xValue;
	public int country;
}
