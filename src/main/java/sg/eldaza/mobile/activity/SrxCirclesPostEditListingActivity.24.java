package sg.eldaza.mobile.activity;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.ToggleButton;
import com.google.gson.Gson;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.MultiSectionsAdapter;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.dialog.PhotoPickerDialog;
import sg.eldaza.mobile.domain.AddressPropertyTypePO;
import sg.eldaza.mobile.domain.CirclePO;
import sg.eldaza.mobile.domain.ImageItem;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SrxCirclesPostEditListingActivity extends BaseActivity implements PhotoPickerDialog.ActionsListener {

    private ToggleButton switchCobroke;
    private String fromType = "";
    private ListingPO listingPoSource;
    private boolean isFromTypeHandled;
    private CustomViewPager viewPager;
    private String passedInEncryptedId;
    private String encryptedId;
    private boolean isSale;
    private String listingHeader;
    private String streetName, projectName, postalCode, floor, unit, blockHouse, floorLocation, tenure, model, propertyClassification, propertyType, builtAreaSqm, builtAreaSqft, landAreaSqm, landAreaSqft, furnished, noOfBathrooms, listingDescriptionConsumers, listingDescriptionAgent, askingPriceConsumers, askingPriceOptionConsumers, askingPriceOptionConsumersOthers, tenantedAmount, takeOverAmount, leaseTerm, utilitiesCost, availableFrom, roomType;
    private Spinner spinnerFloorLocation, spinnerBedrooms, spinnerTenure, spinnerNoOfBathrooms, spinnerModel, spinnerPropertyType, spinnerFurnished;
    private JSONObject jsonPreview;
    private boolean isPostToSrxCircles, isLocateSelected, isAgentConnectSelected, isHomeReportSelected, isFacebookSelected, isTmsSelected, isCirclesSelected;
    private boolean isUnique;
    private final List<ImageItem> imageItems;
    private final List<CirclePO> circlePosSelected;
    private boolean isDisplayUnitNoPrivateCircles, isLanded, isRoomRental;

    private boolean isNewVersionOrNot;

    /**
     * One row of the preview list. Detail rows set a label and description. Notes set only
     * content.
     */
    private class ListingDetailItem {
        private String label;
        private String description;
        private String content;

        public ListingDetailItem(String label, String description, String content) {
            this.label = label;
            this.description = description;
            this.content = content;
        }

    }

    private BaseAdapter generateListingDetailAdapter() {
        final MultiSectionsAdapter adapter = new MultiSectionsAdapter(this, 10);

        List<ListingDetailItem> details = new ArrayList<>();

        //Common
        details.add(new ListingDetailItem(getString(R.string.listingType), isSale ? getString(R.string.sale) : getString(R.string.rent), null));
        // Builds the address from the parts that are present, then trims it. For example, "Tower
        // A" + " Main Rd" + " #05-12" + " S123456" gives "Tower A Main Rd #05-12 S123456". Without
        // a project name, trim() removes the leading space. Floor and unit appear only for unique
        // listings.
        details.add(new ListingDetailItem(getString(R.string.address), ((StringUtil.isNullOrEmpty(projectName) ? "" : projectName) + (StringUtil.isNullOrEmpty(streetName) ? "" : " " + streetName) + (isUnique ? " #" + floor + "-" + unit : "") + " S" + postalCode).trim(), null));
        details.add(new ListingDetailItem(getString(R.string.propertyType), spinnerPropertyType.getSelectedItem().toString() + " - " + spinnerModel.getSelectedItem().toString(), null));
        details.add(new ListingDetailItem(getString(R.string.tenure), spinnerTenure.getSelectedItem().toString(), null));

        //Listing header
        if (!StringUtil.isNullOrEmpty(listingHeader)) {
            details.add(new ListingDetailItem(getString(R.string.srxCirclesPostEditListing_listingHeader), listingHeader, null));
        }

        //Tenanted
        if (!StringUtil.isNullOrEmpty(tenantedAmount)) {
            // "$###,###" drops decimals and groups thousands, so "2500.6" shows as "$2,501". The
            // amount must be a numeric string, because Double.parseDouble is not guarded here.
            details.add(new ListingDetailItem(getString(R.string.tenancy), new DecimalFormat("$###,###").format(Double.parseDouble(tenantedAmount)), null));
        }

        //Take over amount
        if (!StringUtil.isNullOrEmpty(takeOverAmount)) {
            details.add(new ListingDetailItem(getString(R.string.srxCirclesPostEditListing_takeOverAmount), new DecimalFormat("$###,###").format(Double.parseDouble(takeOverAmount)), null));
        }

        //Room rental
        if(isRoomRental) {
            details.add(new ListingDetailItem(getString(R.string.srxCirclesPostEditListing_roomRental), getString(R.string.yes), null));
        }
        if (!isSale && isRoomRental) {
            if (!StringUtil.isNullOrEmpty(roomType)) {
                // A room type of "0" shows as master, and any other value shows as common. The "*"
                // is stripped from the form labels reused here.
                details.add(new ListingDetailItem(getString(R.string.srxCirclesPostEditListing_roomType).replace("*", ""), getString(roomType.equals("0") ? R.string.master : R.string.common), null));
            }

            if (!StringUtil.isNullOrEmpty(availableFrom)) {
                details.add(new ListingDetailItem(getString(R.string.srxCirclesPostEditListing_availableFrom).replace("*", ""), availableFrom, null));
            }

            if (!StringUtil.isNullOrEmpty(leaseTerm)) {
                String[] leaseTermKeys = getResources().getStringArray(R.array.srxCirclesPostEditListing_leaseTermKey);
                List<String> leaseTermKeysList = Arrays.asList(leaseTermKeys);

                String[] leaseTermValues = getResources().getStringArray(R.array.srxCirclesPostEditListing_leaseTermValue);

                int index = StringUtil.getIndexFromList(leaseTermKeysList, leaseTerm);

                // The lease term key and value arrays are parallel: the value shown is the one at
                // the same index as the stored key. The two arrays must keep the same length and
                // order.
                details.add(new ListingDetailItem(getString(R.string.srxCirclesPostEditListing_leaseTerm).replace("*", ""), leaseTermValues[index], null));
            }

            if (!StringUtil.isNullOrEmpty(utilitiesCost)) {
                details.add(new ListingDetailItem(getString(R.string.srxCirclesPostEditListing_utilitiesCost), new DecimalFormat("$###,###").format(Double.parseDouble(utilitiesCost)), null));
            }
        }

        //Consumers
        String temp = askingPriceOptionConsumers;
        // When the asking price option is "Others", the free-text value replaces the option in the
        // brackets after the price.
        if (!StringUtil.isNullOrEmpty(askingPriceOptionConsumers) && askingPriceOptionConsumers.equals("Others")) {
            temp = askingPriceOptionConsumersOthers;
        }
        if (StringUtil.whetherHasPrice(askingPriceConsumers)) {
            // Same whole-dollar format as the other amounts, with the option appended only when it
            // is non-empty, e.g. "$1,200,000(Negotiable)".
            details.add(new ListingDetailItem(getString(R.string.askingPrice), new DecimalFormat("$###,###").format(Double.parseDouble(askingPriceConsumers)) + (StringUtil.isNullOrEmpty(temp) ? "" : "(" + temp + ")"), null));
        }

        //Bedrooms and areas
        details.add(new ListingDetailItem(getString(R.string.bedrooms), spinnerBedrooms.getSelectedItem().toString(), null));
        if(isHdbByPropertyClassification()) {
            // HDB listings show built area in sqm and others in sqft. The label becomes bedroom
            // area only for room rentals.
            details.add(new ListingDetailItem(getString(isSale || !isRoomRental ? R.string.builtArea : R.string.bedroomArea), builtAreaSqm + " " + getString(R.string.sqm), null));
        } else {
            details.add(new ListingDetailItem(getString(isSale || !isRoomRental ? R.string.builtArea : R.string.bedroomArea), builtAreaSqft + " " + getString(R.string.sqft), null));
        }
        if (!StringUtil.isNullOrEmpty(landAreaSqft)) {
            details.add(new ListingDetailItem(getString(R.string.landArea), landAreaSqft + " " + getString(R.string.sqft), null));
        }
        if (!StringUtil.isNullOrEmpty(furnished)) {
            details.add(new ListingDetailItem(getString(R.string.furnished), spinnerFurnished.getSelectedItem().toString(), null));
        }

        //Optionals
        if (!StringUtil.isNullOrEmpty(floorLocation)) {
            details.add(new ListingDetailItem(getString(R.string.floorLocation), spinnerFloorLocation.getSelectedItem().toString(), null));
        }
        if (!StringUtil.isNullOrEmpty(noOfBathrooms)) {
            details.add(new ListingDetailItem(getString(R.string.numberOfBathrooms), spinnerNoOfBathrooms.getSelectedItem().toString(), null));
        }
        if (!StringUtil.isNullOrEmpty(generateFeaturesSelectedLabel(FeatureSection.SPECIAL_FEATURES))) {
            details.add(new ListingDetailItem(getString(R.string.srxCirclesPostEditListing_specialFeatures), generateFeaturesSelectedLabel(FeatureSection.SPECIAL_FEATURES).toString(), null));
        }
        if (!StringUtil.isNullOrEmpty(generateFeaturesSelectedLabel(FeatureSection.FIXTURES_FITTINGS))) {
            details.add(new ListingDetailItem(getString(R.string.srxCirclesPostEditListing_fixturesFittings), generateFeaturesSelectedLabel(FeatureSection.FIXTURES_FITTINGS).toString(), null));
        }
        if (!StringUtil.isNullOrEmpty(generateFeaturesSelectedLabel(FeatureSection.OUTDOOR_INDOOR_AREAS))) {
            details.add(new ListingDetailItem(getString(R.string.srxCirclesPostEditListing_outdoorIndoorAreas), generateFeaturesSelectedLabel(FeatureSection.OUTDOOR_INDOOR_AREAS).toString(), null));
        }

        //Photos
        details.add(new ListingDetailItem(getString(R.string.photos), String.valueOf(imageItems.size() - 1), null));

        //Remarks
        if (!StringUtil.isNullOrEmpty(listingDescriptionConsumers)) {
            details.add(new ListingDetailItem(getString(R.string.srxCirclesPostEditListing_listingDescription) + " " + getString(R.string.forConsumers), listingDescriptionConsumers, null));
        }
        if (!StringUtil.isNullOrEmpty(listingDescriptionAgent)) {
            details.add(new ListingDetailItem(getString(R.string.srxCirclesPostEditListing_listingDescription) + " " + getString(R.string.forAgents), listingDescriptionAgent, null));
        }

        //Uniqueness
        try {
            if(jsonPreview.getBoolean("uniqueListing")) {
                // Notes are content-only items, with a null label and description.
                details.add(new ListingDetailItem(null, null, getString(R.string.srxCirclesPostEditListing_listingVerifiedUnique)));
                if(isDisplayUnitNoPrivateCircles) {
                    details.add(new ListingDetailItem(null, null, getString(R.string.srxCirclesPostEditListing_unitNumberBeShown)));
                }
                details.add(new ListingDetailItem(null, null, getString(R.string.srxCirclesPostEditListing_uniqueListingsSortedOnTop)));
            } else {
                details.add(new ListingDetailItem(null, null, getString(R.string.srxCirclesPostEditListing_listingNotVerifiedUnique)));
            }
        } catch (Exception e) {
        }

        //Add
        adapter.updateOrAddSection("propertyDetails", new SimpleSectionTitleAdapter(this, getString(R.string.srxCirclesPostEditListing_propertyDetails)), false, new ListingDetailAdapter(details));

        //Channels
        List<ListingDetailItem> detailItemsChannels = new ArrayList<>();
        List<String> selectedChannels = new ArrayList<>();

        // In the new version the channel list depends only on the cobroke switch, and the
        // individual channel flags are ignored. Turning cobroke on adds Agent Connect and Circles.
        if (isNewVersionOrNot) {
            if(!switchCobroke.isChecked()) {
                selectedChannels.add(getString(R.string.locate));
                selectedChannels.add(getString(R.string.stProperty));
                selectedChannels.add(getString(R.string.homeReport));
            } else {
                selectedChannels.add(getString(R.string.locate));
                selectedChannels.add(getString(R.string.stProperty));
                selectedChannels.add(getString(R.string.agentConnect));
                selectedChannels.add(getString(R.string.homeReport));
                selectedChannels.add(getString(R.string.circles));
            }
        } else {
            if (isLocateSelected) {
                selectedChannels.add(getString(R.string.locate));
            }
            if (isCirclesSelected) {
                selectedChannels.add(getString(R.string.circles));
            }
            if (isAgentConnectSelected) {
                selectedChannels.add(getString(R.string.agentConnect));
            }
            if (isHomeReportSelected) {
                selectedChannels.add(getString(R.string.homeReport));
            }
            if (isFacebookSelected) {
                selectedChannels.add(getString(R.string.yourFacebook));
            }
            if (isTmsSelected) {
                selectedChannels.add(getString(R.string.teamMarketingSystem));
            }
        }

        detailItemsChannels.add(new ListingDetailItem(getString(R.string.srxCirclesPostEditListing_selectedChannels), StringUtil.listStringToString(selectedChannels, ", "), null));
        // The circle row is added only when at least one circle is selected.
        if (circlePosSelected.size() != 0) {
            detailItemsChannels.add(new ListingDetailItem(getString(R.string.srxCirclesPostEditListing_selectedCircle), StringUtil.listToString(circlePosSelected, ", ", "name"), null));
        }
        try {
            if (isPostToSrxCircles) {
                String theSrxCircle = jsonPreview.getString("numOfInterestedParties");
                // An empty or "0" count is not shown. A missing key is swallowed, like the
                // uniqueness notes.
                if (!StringUtil.isNullOrEmpty(theSrxCircle) && !"0".equals(theSrxCircle)) {
                    detailItemsChannels.add(new ListingDetailItem(getString(R.string.srxCirclesPostEditListing_theSrxCircle), getString(R.string.srxCirclesPostEditListing_yourListingPostedToSrx, theSrxCircle), null));
                }
            }
        } catch (Exception e) {
        }
        try {
            // The leads row does not depend on isPostToSrxCircles. It has its own try, so a
            // missing key here does not drop the Circles row.
            String numOfBuyRentLeads = jsonPreview.getString("numOfBuyRentLeads");
            if (!StringUtil.isNullOrEmpty(numOfBuyRentLeads) && !"0".equals(numOfBuyRentLeads)) {
                detailItemsChannels.add(new ListingDetailItem(getString(R.string.leads), getString(R.string.srxCirclesPostEditListing_usersMatchingReceiveSsm, numOfBuyRentLeads), null));
            }
        } catch (Exception e) {
        }
        adapter.updateOrAddSection("Channels", new SimpleSectionTitleAdapter(this, getString(R.string.channels)), false, new ListingDetailAdapter(detailItemsChannels));

        return adapter;
    }

    private enum FeatureSection {
        SPECIAL_FEATURES, FIXTURES_FITTINGS, OUTDOOR_INDOOR_AREAS
    }

    private interface ActionsOnFindProperty {
        public void afterFindProperty();
    }

    /**
     * Looks up the address for a postal code and overwrites the address fields, then runs the
     * callback. The callback runs only when the response handler gets through without an
     * exception.
     */
    private void findProperty(final String postalCodeSelected, final ActionsOnFindProperty actionsOnFindProperty) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "getAddressByPostalCode");
        params.put("postalCode", postalCodeSelected);
        SimpleRequestResponseTask requestResponseTask = new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postAlmsServices.cobroke", params, "Success", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject jsonResponse) throws Exception {
                AddressPropertyTypePO pro = new Gson().fromJson(jsonResponse.getString("Success"), AddressPropertyTypePO.class);
                postalCode = postalCodeSelected;
                projectName = pro.getBuildingName();
                streetName = pro.getStreetName();
                blockHouse = pro.getBuildingNum();

                propertyClassification = String.valueOf(pro.getPropertyType());
                propertyType = String.valueOf(pro.getPropertySubType());

                // Model and tenure are cleared because a new address can change the property type
                // they belong to.
                model = null;
                tenure = null;

                // Land area is kept only for landed property sub-types.
                if(StringUtil.isNullOrEmpty(propertyType) || !CommonUtil.isLanded(Integer.parseInt(propertyType))) {
                    landAreaSqft = null;
                    landAreaSqm = null;
                }

                // Uniqueness is evaluated only after the new address fields are stored. Floor and
                // unit are dropped when the listing is not unique.
                isUnique = generateIsUnique();
                if(!isUnique) {
                    floor = null;
                    unit = null;
                }
                isDisplayUnitNoPrivateCircles = generateIsDisplayUnitNoPrivateCircles();

                actionsOnFindProperty.afterFindProperty();
            }
        });
        requestResponseTask.setCloseWhenError(false);
        requestResponseTask.execute();
    }

    /**
     * Does nothing when fromType is empty or isFromTypeHandled is already set.
     */
    private void handleDataAccordingToFromType() {
        if (!isFromTypeHandled && !StringUtil.isNullOrEmpty(fromType)) {
            if (fromType.equals("update") || fromType.equals("draft") || fromType.equals("MEDIA_EDIT") || fromType.equals("V360_BOOK")) {
                // A source listing without an encrypted id cannot be edited, so an error dialog is
                // shown instead.
                if (listingPoSource == null || StringUtil.isNullOrEmpty(listingPoSource.getEncryptedId())) {
                    UIUtil.getAlertDialogAndClose(this, null, getString(R.string.srxCirclesPostEditListing_errorLoadingYourListing), Boolean.FALSE).show();
                } else {
                    encryptedId = listingPoSource.getEncryptedId();
                    handlePassedInData2(listingPoSource, false);
                }

            } else if (fromType.equals("transaction")) {
                if (listingPoSource == null || StringUtil.isNullOrEmpty(listingPoSource.getEncryptedId())) {
                    UIUtil.getAlertDialogAndClose(this, null, getString(R.string.srxCirclesPostEditListing_errorLoadingYourListing), Boolean.FALSE).show();
                } else {
                    encryptedId = listingPoSource.getEncryptedId();
                    // Same as the edit types above, but "transaction" passes true as the second
                    // argument of handlePassedInData2.
                    handlePassedInData2(listingPoSource, true);
                }
            } else if (fromType.equals("publicTransfer")) {
                // For public transfers, the postal code lookup fills the address first. The
                // listing is then applied and the current page refreshed. Without a postal code,
                // the listing is applied and refreshed immediately.
                final ListingPO listing = new Gson().fromJson(getIntent().getStringExtra("ListingPo"), ListingPO.class);
                if (!StringUtil.isNullOrEmpty(listing.getPostalCode())) {
                    findProperty(listing.getPostalCode(), new ActionsOnFindProperty() {
                        @Override
                        public void afterFindProperty() {
                            handlePassInPublicListing(listing);
                            getPageDataViewHandler(viewPager.getCurrentItem()).refreshPage();
                        }
                    });
                } else {
                    handlePassInPublicListing(listing);
                    getPageDataViewHandler(viewPager.getCurrentItem()).refreshPage();
                }

            } else if (fromType.equals("createPrintClassifieds")) {

            } else if(fromType.equals("COPY")){
                Map<String, String> params = new HashMap<>();
                params.put("action", "loadListingDetailsFromCopy");
                // Copy loads by passedInEncryptedId, and encryptedId is left unchanged here.
                params.put("encryptedId", passedInEncryptedId);
                SimpleRequestResponseTask  simpleRequestResponseTask = new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + "/mobile/cobroke/postAlmsServices.cobroke", params, null, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject jsonResponse) throws Exception {
                        JSONObject jsonListing = jsonResponse.getJSONObject("listing");
                        ListingPO listing = new Gson().fromJson(jsonListing.getJSONObject("listingDetailPO").getString("listingPO"), ListingPO.class);
                        handlePassedInData2(listing, true);
                    }
                });
                simpleRequestResponseTask.setCloseWhenError(false);
                simpleRequestResponseTask.execute();
            }
        }
    }


    /**
     * Sales and non-room rentals send an empty room type. Room rentals default to "0", which the
     * preview shows as master.
     */
    private String generateRoomType() {
        if (isSale || !isRoomRental) {
            return "";
        }
        if (StringUtil.isNullOrEmpty(roomType)) {
            return "0";
        }
        return roomType;
    }

    /**
     * Rentals default to today's date in dd/MM/yyyy. Sales send an empty value.
     */
    private String generateAvailableFrom() {
        if (isSale) {
            return "";
        }
        if (StringUtil.isNullOrEmpty(availableFrom)) {
            return DateUtil.convert(new Date(), "dd/MM/yyyy");
        }
        return availableFrom;
    }

    private String generateLeaseTerm() {
        if (isSale) {
            return "";
        }
        if (StringUtil.isNullOrEmpty(leaseTerm)) {
            String[] leaseTermKeys = getResources().getStringArray(R.array.srxCirclesPostEditListing_leaseTermKey);
            // The default lease term is the 13th key, so the key array must hold at least 13
            // entries. Changing its order changes the default.
            return leaseTermKeys[12];
        }
        return leaseTerm;
    }

    /**
     * Utilities cost is sent only for room rentals and may be null when unset.
     */
    private String generateUtilitiesCost() {
        if (isSale || !isRoomRental) {
            return "";
        }
        return utilitiesCost;
    }

}
