/*
 * Holds one search result: a list of listings plus a map from summary labels to values, from which
 * getBasicInfoPO builds a BasicInfoPO the first time it is asked for.
 */
package sg.eldaza.mobile.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sg.eldaza.mobile.common.StringUtil;

public class ListingHolder {

	private Map<String, String> listingInfo = new HashMap<String, String>();
	private List<HomeListingPO> listings = new ArrayList<HomeListingPO>();
	private BasicInfoPO basicInfoPO;

	public Map<String, String> getListingInfo() {
		return listingInfo;
	}

	public void setListingInfo(Map<String, String> listingInfo) {
		this.listingInfo = listingInfo;
	}

	public List<HomeListingPO> getListings() {
		return listings;
	}

	public void setListings(List<HomeListingPO> listings) {
		this.listings = listings;
	}

	public BasicInfoPO getBasicInfoPO() {
		// The object is built once on the first call and then cached, so later changes to the map,
		// or a later setListingInfo, do not update it. For median PSF and PSF range, the
		// upper-case "PSF" key is tried first and the "Psf" key is used when the first lookup is
		// empty. For example, a map holding only "Median Psf" still fills medianPSF. If
		// listingInfo was set to null before the first call, the first lookup throws
		// NullPointerException.
		if (basicInfoPO == null) {
			basicInfoPO = new BasicInfoPO();
			basicInfoPO.setMedianPSF(listingInfo.get("Median PSF"));
			if (StringUtil.isNullOrEmpty(basicInfoPO.getMedianPSF()))
				basicInfoPO.setMedianPSF(listingInfo.get("Median Psf"));
			basicInfoPO.setAvgPrice(listingInfo.get("Avg Price"));
			basicInfoPO.setPriceRange(listingInfo.get("Price Range"));
			basicInfoPO.setPsfRange(listingInfo.get("PSF Range"));
			if (StringUtil.isNullOrEmpty(basicInfoPO.getPsfRange()))
				basicInfoPO.setPsfRange(listingInfo.get("Psf Range"));
			basicInfoPO.setMedianPrice(listingInfo.get("Median Price"));
			basicInfoPO.setListingSize(listingInfo.get("Listings"));
		}
		return basicInfoPO;
	}

}
