/*
 * Holds one title deed request as public fields, with its owners in a list of TitleDeedOwnerPO.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;
import java.util.List;

public class TitleDeedPO implements Serializable {

	public int id;
	/**
	 * May be null or empty, since nothing here sets it.
	 */
	public List<TitleDeedOwnerPO> owners;
	public String status;
	public String projectName;
	public String blk;
	public String address;
	public String postalCode;
	public String unitNo;
	public String unitFloor;
	public String size;
	public String sizeFormatted;
	public String dateRequested;
	public String statusDescription;
	public String lastUpdatedInfo;
	public String url;
	
}
