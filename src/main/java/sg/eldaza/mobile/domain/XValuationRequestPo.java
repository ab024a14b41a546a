/*
 * Serializable bundle of public fields that describe one valuation request: address, property type
 * and size, listing price, valuation results and status, renovation and PES inputs. Nearly every
 * value is a string. usingPes and usingReno are booleans that default to false, and xListing nests
 * a ListingPO.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class XValuationRequestPo implements Serializable {

	public String fullAddress;
	public String postalCode;
	public String projectName;
	public String typeOfArea;
	public String block;
	public String goodWillPercent;
	public String sizeSqft;
	public String listingPrice;
	public String srxValuationRequestId;
	public String srxValuationPrice;
	public String srxValuationStatus;
	public String renovationYear;
	public String renovationCost;
	public String id;
	public String projectId;
	public String xValue;
	public String xValuePlus;
	public String propertyType;
	public ListingPO xListing;
	public boolean usingPes;
	public boolean usingReno;
	public String requestId;
	public String saleOrRental;
	public String pesSize;
	public String pesAdjustment;
	public String dateRequestedReadable;
	public String leaseCommence;

}
