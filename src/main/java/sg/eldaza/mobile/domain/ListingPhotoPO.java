/*
 * Holds a postal code together with a list of photo entries. The list starts empty rather than
 * null, but the setter stores whatever reference it is given, including null.
 */
package sg.eldaza.mobile.domain;

import java.util.ArrayList;
import java.util.List;

public class ListingPhotoPO {
	private List<PhotoPO> listingImageLinks = new ArrayList<PhotoPO>();
	private String postalCode;

	public List<PhotoPO> getListingImageLinks() {
		return listingImageLinks;
	}

	public void setListingImageLinks(List<PhotoPO> listingImageLinks) {
		this.listingImageLinks = listingImageLinks;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

}
