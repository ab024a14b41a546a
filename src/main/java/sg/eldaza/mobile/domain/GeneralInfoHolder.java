/*
 * Collects basic key-value entries and amenities grouped into nested lists.
 */
package sg.eldaza.mobile.domain;

import java.util.ArrayList;
import java.util.List;

public class GeneralInfoHolder
{
    /**
     * Both lists start empty rather than null, but a setter can replace either with null; getters
     * return the live list, so adding to it changes this holder.
     */
    private List<KeyValueMap> basicInfo = new ArrayList<KeyValueMap>();

    private List<List<AmenitiesPO>> amenities = new ArrayList<List<AmenitiesPO>>();

    public List<KeyValueMap> getBasicInfo()
    {
        return basicInfo;
    }

    public void setBasicInfo(List<KeyValueMap> basicInfo)
    {
        this.basicInfo = basicInfo;
    }

    public List<List<AmenitiesPO>> getAmenities()
    {
        return amenities;
    }

    public void setAmenities(List<List<AmenitiesPO>> amenities)
    {
        this.amenities = amenities;
    }
}
