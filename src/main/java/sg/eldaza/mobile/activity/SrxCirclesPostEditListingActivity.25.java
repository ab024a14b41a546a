package sg.eldaza.mobile.activity;
import java.text.DecimalFormat;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.dialog.PhotoPickerDialog;
import sg.eldaza.mobile.domain.ListingAdditionaInfoPO;
import sg.eldaza.mobile.domain.ListingPO;

public class SrxCirclesPostEditListingActivity extends BaseActivity implements PhotoPickerDialog.ActionsListener {
	
	private String propertyType;
	private String unit;
	private String floor;
	private String askingPriceConsumers;	
	private boolean post;
	private String builtAreaSqft;
	private String builtAreaSqm;
	private String landAreaSqft;
	private String landAreaSqm;	
	private String listingDescriptionAgent;
	private String listingDescriptionConsumers;
	private boolean isRoomRental;
	private String publicListingId;
	private boolean isSale;
	
	/**
	 * Copies the fields of a public listing into the form state, converting the asking price
	 * and the built and land areas into display strings.
	 */
	private void handlePassInPublicListing(ListingPO passInPublicListing) {
		post = false;
		publicListingId = passInPublicListing.getId();
		// Only type "S", in any case, counts as a sale.
		isSale = !StringUtil.isNullOrEmpty(passInPublicListing.getType()) && passInPublicListing.getType().equalsIgnoreCase("S") ? true : false;
		final String subType = passInPublicListing.getSubtype();
		if (!StringUtil.isNullOrEmpty(subType)) {
			propertyType = subType;
		}
		final ListingAdditionaInfoPO additionalInfo = passInPublicListing.getAdditionalInfo();
		if (additionalInfo != null) {
			floor = additionalInfo.getFloor();
			unit = additionalInfo.getUnit();
		}
		final String askingPrice = passInPublicListing.getAskingPrice();
		if (!StringUtil.isNullOrEmpty(askingPrice)) {
			final String temp = StringUtil.extractNumberFromString(askingPrice);
			// Reformatted only when the extracted number isn't "0" and the text holds a run of two
			// or more digits or commas; otherwise askingPriceConsumers keeps its earlier value.
			if (!temp.equals("0") && askingPrice.matches(".*[0-9,]{2,}.*")) {
				final Number number = StringUtil.parseSimpleMoneyString(passInPublicListing.getAskingPrice());
				// No decimal or grouping in the pattern, so the price prints as a whole number
				// without commas, e.g. 1250000.0 gives "1250000".
				askingPriceConsumers = new DecimalFormat("##########").format(number);
			}
		}
		
		// Only "true" or "yes", in any case, mark a room rental.
		isRoomRental = !StringUtil.isNullOrEmpty(passInPublicListing.getRoomRental()) && (passInPublicListing.getRoomRental().equalsIgnoreCase("true") || passInPublicListing.getRoomRental().equalsIgnoreCase("yes")) ? true : false;
		listingDescriptionAgent = passInPublicListing.getRemarks();
		listingDescriptionConsumers = passInPublicListing.getRemarks();
		if (!StringUtil.isNullOrEmpty(passInPublicListing.getBuilt())) {
			builtAreaSqft = passInPublicListing.getBuilt();
			if (StringUtil.isNullOrEmpty(builtAreaSqft)) {
				builtAreaSqm = "";
			} else {
				// Throws NumberFormatException if the built value isn't plain numeric; "###"
				// rounds the square metres to a whole number.
				builtAreaSqm = new DecimalFormat("###").format(StringUtil.sqftToSqm(Double.parseDouble(builtAreaSqft)));
			}
		}
		if (!StringUtil.isNullOrEmpty(passInPublicListing.getLand())) {
			landAreaSqft = passInPublicListing.getLand();
			if (StringUtil.isNullOrEmpty(landAreaSqft)) {
				landAreaSqm = "";
			} else {
				landAreaSqm = new DecimalFormat("###").format(StringUtil.sqftToSqm(Double.parseDouble(landAreaSqft)));
			}
		}
	}
}
