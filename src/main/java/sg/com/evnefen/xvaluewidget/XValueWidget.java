package sg.com.evnefen.xvaluewidget;

import android.content.Context;

import sg.com.evnefen.xvaluewidget.view.XValueWidgetView;

/**
 * Entry point of the widget.
 */
public class XValueWidget {

	/**
	 * A widget view that loads and shows the X-Value trend of the unit.
	 *
	 * @param transactionType S: sales, R: rental
	 * @param showAmenities false hides the amenities section
	 */
	public static XValueWidgetView getXValue(Context context, String postalCode, String cdResearchSubtype, String unitFloor,
			String unitNo, Integer size, String transactionType, boolean showAmenities) {
		return getXValue(context, postalCode, cdResearchSubtype, unitFloor, unitNo, size, transactionType, showAmenities, null, null);
	}

	/**
	 * As above, for the unit of a listing.
	 */
	public static XValueWidgetView getXValue(Context context, String postalCode, String cdResearchSubtype, String unitFloor,
			String unitNo, Integer size, String transactionType, boolean showAmenities, String listingId, String listingType) {
		XValueWidgetView view = new XValueWidgetView(context);
		view.setShowAmenitiesSection(showAmenities);
		view.populateData(postalCode, cdResearchSubtype, unitFloor, unitNo, size, transactionType, null, listingId, listingType);
		return view;
	}

	/**
	 * As above; showXTrend false hides the X Trend section.
	 */
	public static XValueWidgetView getXValue(Context context, String postalCode, String cdResearchSubtype, String unitFloor,
			String unitNo, Integer size, String transactionType, boolean showAmenities, String listingId, String listingType,
			boolean showXTrend) {
		XValueWidgetView view = getXValue(context, postalCode, cdResearchSubtype, unitFloor, unitNo, size, transactionType,
				showAmenities, listingId, listingType);
		view.setShowXTrendSection(showXTrend);
		return view;
	}
}
