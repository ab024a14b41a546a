/*
 * Read-only valuation request record with only getters and no setters or constructor, so its
 * fields are filled reflectively or keep their defaults. Every field is text except hdb and date.
 */
package sg.eldaza.mobile.domain;

public class ValuationRequestPo {

	private String id;
	private String type;
	private String address;
	private String block;
	private String size;
	private String streetId;
	private String encryptedProjectId;
	private String photoUrl;
	/**
	 * Amounts are text, so parse them before any arithmetic and expect null when absent.
	 */
	private String autoPrice;
	private String autoRent;
	private String rentId;
	private String pesSize;
	/**
	 * A String, not a boolean, so callers compare its text.
	 */
	private String includePES;
	private String leaseCommence;
	/**
	 * Primitive, so it reads false when the source had no value.
	 */
	private boolean hdb;
	private ListingPO.CustomDate date;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getAddress() {
		return address;
	}

	public String getBlock() {
		return block;
	}

	public String getSize() {
		return size;
	}

	public String getStreetId() {
		return streetId;
	}

	public String getEncryptedProjectId() {
		return encryptedProjectId;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getAutoPrice() {
		return autoPrice;
	}

	public String getAutoRent() {
		return autoRent;
	}

	public String getRentId() {
		return rentId;
	}

	public String getPesSize() {
		return pesSize;
	}

	public String getIncludePES() {
		return includePES;
	}

	public String getLeaseCommence() {
		return leaseCommence;
	}

	public boolean isHdb() {
		return hdb;
	}

	/**
	 * The request date as sent by the server: getTime() holds epoch milliseconds as text.
	 */
	public ListingPO.CustomDate getDate() {
		return date;
	}
}
