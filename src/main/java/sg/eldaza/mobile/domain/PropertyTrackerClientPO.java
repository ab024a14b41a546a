/*
 * Holds one tracked client property as public fields, mixing data values with display state such
 * as a map marker, a selection flag, an icon and a text color. It has no methods, so callers read
 * and write the fields directly, and it can be written with Java serialization.
 */
package sg.eldaza.mobile.domain;

import com.google.android.gms.maps.model.Marker;

import java.io.Serializable;

import sg.eldaza.mobile.activity.R;

public class PropertyTrackerClientPO implements Serializable {
    public String ptUserId;
    public String userId;
    public AgentPO agentPO;
    /**
     * These string fields start as empty strings, while the other strings start as null.
     */
    public String address = "";
    public String mobileNum = "";
    public String name = "";
    public String buildingNumber;
    public String propertyTypeString = "";
    public String size;
    public String capitalGainRentXValue;
    public String capitalGainQuantum;
    public String latitude;
    public String longitude;
    public String distance;
    public String imageCacheUrl;
    public String numPtViews;
    public String lastPtViewDate;
    public String capitalGainPercent;
    public String capitalGainRentalYield;
    public String capitalGainDate;
    public String capitalGainText = "";
    public String capitalGainLastTransactedDate;
    public String capitalGainLastTransactedPrice;
    public String capitalGainXValue;
    public String cdResearchType;
    public String cdResearchSubtype;
    public String streetName = "";
    /**
     * Boxed; it starts as false, but a caller can set it to null.
     */
    public Boolean selected = false;
    /**
     * Holds a live Google Maps marker for this client; it stays null until a caller assigns one.
     */
    public Marker googleMarker;
    public String formattedAddress;
    public String projectName;
    public String postalCode;
    public String unitFloor;
    public String unitNo;
    public String formattedLastTransactedDate = "";
    public String formattedSize = "";
    public String formattedUnit = "";
    public String dateOtpVerifiedFormatted;
    public String socialId;
    /**
     * Holds a drawable resource ID, not an image, so it must be resolved through the app resources
     * before use.
     */
    public int drawableSource = R.drawable.icon_friend_blue;
    public String acceptedInviteSource;
    public boolean showMobileNo = true;
    /**
     * A color resource ID, not an ARGB value; it has to be resolved through Resources before it is
     * applied to text.
     */
    public int mapTextColor = R.color.seawater;
    public String urlForSharing;
    public String distanceInKmFormat;
    public String email;
}
