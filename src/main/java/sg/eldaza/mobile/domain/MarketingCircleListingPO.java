/*
 * Extends ListingPO with marketing-circle details: circle name and circle list, admin and
 * exclusivity markers, a priority and per-channel status entries. Flags such as exclusiveListing
 * and isListingAdmin are held as strings, not booleans.
 */
package sg.eldaza.mobile.domain;

import java.util.List;

public class MarketingCircleListingPO extends ListingPO{
	
	private String exclusiveListing;
	private String isListingAdmin;
	private String marketingCircleName;
	private List<CirclePO> marketingCirclePOs;
	/**
	 * These four fields are public and have no accessors, so callers read and write them directly,
	 * unlike the private fields below.
	 */
	public String unitNo;
	public String listedPrice;
    public String cdResearchType;
    public String cdResearchSubType;
    /**
     * Boxed, so it stays null until set, as do both list fields, which have no initial value.
     */
    private Integer priorityInd;
    private List<MarketingCircleListingPropertyChannelPO> listingChannels;
	
	public String getExclusiveListing() {
		return exclusiveListing;
	}
	public void setExclusiveListing(String exclusiveListing) {
		this.exclusiveListing = exclusiveListing;
	}
	
	public String getIsListingAdmin() {
		return isListingAdmin;
	}
	public void setIsListingAdmin(String isListingAdmin) {
		this.isListingAdmin = isListingAdmin;
	}
	public String getMarketingCircleName() {
		return marketingCircleName;
	}
	public void setMarketingCircleName(String marketingCircleName) {
		this.marketingCircleName = marketingCircleName;
	}
	public List<CirclePO> getMarketingCirclePOs() {
		return marketingCirclePOs;
	}
	public void setMarketingCirclePOs(List<CirclePO> marketingCirclePOs) {
		this.marketingCirclePOs = marketingCirclePOs;
	}
	public Integer getPriorityInd() {
		return priorityInd;
	}
	public void setPriorityInd(Integer priorityInd) {
		this.priorityInd = priorityInd;
	}
	public List<MarketingCircleListingPropertyChannelPO> getListingChannels() {
		return listingChannels;
	}
	public void setListingChannels(
			List<MarketingCircleListingPropertyChannelPO> listingChannels) {
		this.listingChannels = listingChannels;
	}
}
