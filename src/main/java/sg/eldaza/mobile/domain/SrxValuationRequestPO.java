/*
 * Carries one valuation request as public fields with no accessors, so callers read and write them
 * directly. Sizes, prices and dates are Strings, while paymentStatus, fromSPV and encryptedId are
 * booleans, and xListing links a ListingPO.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class SrxValuationRequestPO implements Serializable {
	
	public String 	id;
	
	public String 	projectName;
	
	public String 	propertyType;
	
	public String 	sourceXValueId;
	
	public String 	postalCode;
	
	public String 	unitFloor;
	
	public String 	dateCreate;
	
	public String 	status;
	
	public ListingPO xListing;
	
	public String 	sizeSqft;
	
	public String 	sizeSqm;
	
	public String 	listingPrice;
	
	public String 	srxValuationPrice;
	
	public String 	fullAddress;
	
	public String 	renovationYear;
	
	public String	pesSize;
	
	public String 	renovationCost;
	
	public String 	preparedFor;
	
	public boolean 	paymentStatus;
	
	public boolean 	fromSPV;
	
	public boolean 	encryptedId;
	
	public String 	price;
	
	public String   goodWillPercent;

	public String 	reportPdfUrl;

}
