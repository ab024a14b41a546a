/*
 * Holds the sale listings for a property with a key-value info map. getSaleBasicInfoPO builds a
 * summary object from that map on its first call and then returns the same object each time.
 */
package sg.eldaza.mobile.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SaleListingHolder {
    private List<HomeListingPO> listings = new ArrayList<HomeListingPO>();
    /**
     * Filled by callers with label keys such as 'Avg PSF'; a missing key gives null.
     */
    private Map<String, String> basicInfo = new HashMap<String, String>();
    /**
     * This holder has no setter for this field, so it changes only when getSaleBasicInfoPO first
     * builds it.
     */
    private BasicInfoPO basicInfoPO;

    public List<HomeListingPO> getListings() {
        return listings;
    }

    public void setListings(List<HomeListingPO> listings) {
        this.listings = listings;
    }

    public Map<String, String> getBasicInfo() {
        return basicInfo;
    }

    public void setBasicInfo(Map<String, String> basicInfo) {
        this.basicInfo = basicInfo;
    }

    /**
     * Reads seven keys once, so the map must be filled before the first call; a new map set
     * afterwards is not picked up.
     */
    public BasicInfoPO getSaleBasicInfoPO() {
        if (basicInfoPO == null) {
            basicInfoPO = new BasicInfoPO();
            basicInfoPO.setAvgPSF(basicInfo.get("Avg PSF"));
            basicInfoPO.setPsfRange(basicInfo.get("PSF Range"));
            basicInfoPO.setPriceRange(basicInfo.get("Price Range"));
            basicInfoPO.setAvgPrice(basicInfo.get("Avg Price"));
            basicInfoPO.setListingSize(basicInfo.get("Listings"));
            basicInfoPO.setMedianPrice(basicInfo.get("Median Price"));
            // This holder fills median PSF, where the rental holder fills asking price instead.
            basicInfoPO.setMedianPSF(basicInfo.get("Median PSF"));
        }
        return basicInfoPO;
    }
}
