/*
 * Serializable bean of summary figures for sale and rent: median, average and asking prices, PSF
 * values, their ranges, and listing size, each held as a String behind a plain getter and setter.
 * Because nothing is numeric, the values arrive already formatted and cannot be compared or summed
 * without parsing. Each setter stores what it is given, including null.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class BasicInfoPO implements Serializable {
  private String medianPrice;
	private String askingPrice;
	private String avgPSF;
	private String listingSize;
	private String medianPSF;
	/**
	 * The three rent fields stand apart from the sale figures, and there is no rent counterpart
	 * for asking, average or median price.
	 */
	private String rentMedianPSF;
	private String rentPriceRange;
	private String rentPSFRange;
	/**
	 * Each range is a single String rather than a min and max pair, so its bounds can only be read
	 * by parsing the text.
	 */
	private String psfRange;
	private String avgPrice;
	private String priceRange;
	
	public String getMedianPrice() {
    return medianPrice;
  }
	public void setMedianPrice(String medianPrice) {
    this.medianPrice = medianPrice;
  }
	public String getAskingPrice() {
		return askingPrice;
	}
	public void setAskingPrice(String askingPrice) {
		this.askingPrice = askingPrice;
	}
	public String getAvgPSF() {
		return avgPSF;
	}
	public void setAvgPSF(String avgPSF) {
		this.avgPSF = avgPSF;
	}
	public String getPsfRange() {
		return psfRange;
	}
	public void setPsfRange(String psfRange) {
		this.psfRange = psfRange;
	}
	public String getPriceRange() {
		return priceRange;
	}
	public void setPriceRange(String priceRange) {
		this.priceRange = priceRange;
	}
	public String getAvgPrice() {
		return avgPrice;
	}
	public void setAvgPrice(String avgPrice) {
		this.avgPrice = avgPrice;
	}
	public String getListingSize() {
		return listingSize;
	}
	public void setListingSize(String listingSize) {
		this.listingSize = listingSize;
	}
	public String getMedianPSF() {
		return medianPSF;
	}
	public void setMedianPSF(String medianPSF) {
		this.medianPSF = medianPSF;
	}
	public String getRentMedianPSF() {
		return rentMedianPSF;
	}
	public void setRentMedianPSF(String rentMedianPSF) {
		this.rentMedianPSF = rentMedianPSF;
	}
	public String getRentPriceRange() {
		return rentPriceRange;
	}
	public void setRentPriceRange(String rentPriceRange) {
		this.rentPriceRange = rentPriceRange;
	}
	public String getRentPSFRange() {
		return rentPSFRange;
	}
	public void setRentPSFRange(String rentPSFRange) {
		this.rentPSFRange = rentPSFRange;
	}
}
