/*
 * Serializable container for the listings that share one street or project: a flat HomeListingPO
 * list, string-keyed maps of listing lists and listing key lists, a string map of project details,
 * and an id and a count. Each collection is exposed directly through its getter and replaced
 * wholesale by its setter.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class to contain Listings for each distinct Project/Street value.
 */
public class AgentConnectProjectStreetListingsHolder implements Serializable {

    private static final String UNREAD = "NEW!";
    private static final String OTHERS = "Others";

    private String crunchResearchStreetId;
    /**
     * Set on its own, not computed from the collections, so it only matches their sizes if callers
     * keep it in step.
     */
    private int totalCount;

    private List<HomeListingPO> listingProperties = new ArrayList<HomeListingPO>();
    /**
     * Created with initial capacity 0 so an unused map stays small; like the other collections it
     * starts non-null, and only a setter given null can make its getter return null.
     */
    private Map<String, List<HomeListingPO>> listings = new HashMap<String, List<HomeListingPO>>(0);
    private Map<String, List<ListingPropertyKeyPO>> listingKeys = new HashMap<String, List<ListingPropertyKeyPO>>(0);
    private Map<String, String> projectInformation = new HashMap<String, String>();

    public List<HomeListingPO> getListingProperties() {
        return listingProperties;
    }

    public void setListingProperties(List<HomeListingPO> listingProperties) {
        this.listingProperties = listingProperties;
    }

    public Map<String, List<HomeListingPO>> getListings() {
        return listings;
    }

    public void setListings(Map<String, List<HomeListingPO>> listings) {
        this.listings = listings;
    }

    public String getCrunchResearchStreetId() {
        return crunchResearchStreetId;
    }

    public void setCrunchResearchStreetId(String crunchResearchStreetId) {
        this.crunchResearchStreetId = crunchResearchStreetId;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public Map<String, List<ListingPropertyKeyPO>> getListingKeys() {
        return listingKeys;
    }

    public void setListingKeys(Map<String, List<ListingPropertyKeyPO>> listingKeys) {
        this.listingKeys = listingKeys;
    }

    public Map<String, String> getProjectInformation() {
        return projectInformation;
    }

    public void setProjectInformation(Map<String, String> projectInformation) {
        this.projectInformation = projectInformation;
    }

}
