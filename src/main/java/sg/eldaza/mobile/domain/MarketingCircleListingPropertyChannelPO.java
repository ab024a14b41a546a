/*
 * Serializable status record for one listing channel: an id, a channel type code and two
 * live-request flags. Every field is boxed, so the no-argument constructor leaves all four null.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class MarketingCircleListingPropertyChannelPO implements Serializable{

    private Integer id;
    private Short channelType;
    private Boolean liveRequested;
    private Boolean liveRequestedPending;

    public MarketingCircleListingPropertyChannelPO() {
    }

    public MarketingCircleListingPropertyChannelPO(Integer id, Short channelType, Boolean liveRequested, Boolean liveRequestedPending) {
        this.id = id;
        this.channelType = channelType;
        this.liveRequested = liveRequested;
        this.liveRequestedPending = liveRequestedPending;
    }

    public Integer getId() {
        return id;
    }
    public void setId(Integer id) {
        this.id = id;
    }
    public Short getChannelType() {
        return channelType;
    }
    public void setChannelType(Short channelType) {
        this.channelType = channelType;
    }
    /**
     * Returns a Boolean that may be null, and unboxing a null value into a boolean throws
     * NullPointerException, so callers should test for null first.
     */
    public Boolean getLiveRequested() {
        return liveRequested;
    }
    public void setLiveRequested(Boolean liveRequested) {
        this.liveRequested = liveRequested;
    }
    public Boolean getLiveRequestedPending() {
        return liveRequestedPending;
    }
    public void setLiveRequestedPending(Boolean liveRequestedPending) {
        this.liveRequestedPending = liveRequestedPending;
    }

}
