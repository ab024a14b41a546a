/*
 * Serializable key record for a listing: a string id, an Integer info id that may be null, and
 * three boolean flags. The flags default to false unless a constructor or setter sets them.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class ListingPropertyKeyPO implements Serializable{
	private String id;
	private boolean exclusive;
	private Integer listingPropertyInfoId;
	private boolean unread;
	private boolean clientListings;
	
	public ListingPropertyKeyPO() {
	}
	
	/**
	 * Leaves unread and clientListings false, so a key built here reads as not unread and not a
	 * client listing.
	 */
	public ListingPropertyKeyPO(String id, boolean exclusive, Integer listingPropertyInfoId) {
		this.id = id;
		this.exclusive = exclusive;
		this.listingPropertyInfoId = listingPropertyInfoId;
	}
	
	/**
	 * The argument order differs from the three-argument form: unread comes before
	 * listingPropertyInfoId and clientListings is last, so positional calls must follow that
	 * order.
	 */
	public ListingPropertyKeyPO(String id, boolean exclusive, boolean unread, Integer listingPropertyInfoId, boolean clientListings) {
		this.id = id;
		this.exclusive = exclusive;
		this.unread = unread;
		this.clientListings = clientListings;
		this.listingPropertyInfoId = listingPropertyInfoId;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public boolean isExclusive() {
		return exclusive;
	}
	public void setExclusive(boolean exclusive) {
		this.exclusive = exclusive;
	}
	public boolean isUnread() {
		return unread;
	}
	public void setUnread(boolean unread) {
		this.unread = unread;
	}
	public Integer getListingPropertyInfoId() {
		return listingPropertyInfoId;
	}
	public void setListingPropertyInfoId(Integer listingPropertyInfoId) {
		this.listingPropertyInfoId = listingPropertyInfoId;
	}

	public boolean isClientListings() {
		return clientListings;
	}

	public void setClientListings(boolean clientListings) {
		this.clientListings = clientListings;
	}

}
