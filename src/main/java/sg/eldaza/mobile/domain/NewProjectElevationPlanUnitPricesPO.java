/*
 * Holds one price of a unit under one price type: the type's id and name, the amount and its
 * update date, all as text.
 */
package sg.eldaza.mobile.domain;

public class NewProjectElevationPlanUnitPricesPO {

	private String priceTypeId;
	/**
	 * priceType is stored next to priceTypeId; nothing keeps the name matching the id.
	 */
	private String priceType;
	private String price;
	private String priceUpdDte;

	public String getPriceTypeId() {
		return priceTypeId;
	}

	public void setPriceTypeId(String priceTypeId) {
		this.priceTypeId = priceTypeId;
	}

	public String getPriceType() {
		return priceType;
	}

	public void setPriceType(String priceType) {
		this.priceType = priceType;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPriceUpdDte() {
		return priceUpdDte;
	}

	public void setPriceUpdDte(String priceUpdDte) {
		this.priceUpdDte = priceUpdDte;
	}
}
