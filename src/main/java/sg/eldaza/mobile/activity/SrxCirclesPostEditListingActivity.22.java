package sg.eldaza.mobile.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.google.gson.Gson;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.PhotoPickerDialog;
import sg.eldaza.mobile.domain.MarketingCircleListingPropertyChannelPO;
import sg.eldaza.mobile.domain.videoPO;

public class SrxCirclesPostEditListingActivity extends BaseActivity implements PhotoPickerDialog.ActionsListener {

	private interface SaveListingInterface {
		void onSaveSuccessfully();
	}

	private final List<YouTubeVideo> youtubeVideos = new ArrayList<>();
	private ToggleButton shareOnFacebook;

	private enum FeatureSection {
		SPECIAL_FEATURES,
		FIXTURES_FITTINGS,
		OUTDOOR_INDOOR_AREAS
	}


	private String encryptedId;
	private String listingHeader;
	private String projectName;
	private String blockHouse;
	private String streetName;
	private String floor;
	private String unit;
	private String postalCode;
	private String builtAreaSqm;
	private String builtAreaSqft;
	private String landAreaSqft;
	private String askingPriceConsumers;
	private String bedrooms;
	private String noOfBathrooms;
	private String tenure;
	private String age;
	private String developer;
	private String availableFrom;
	private String listingDescriptionConsumers;
	private String listingDescriptionAgent;

	private CustomViewPager viewPager;

	private String agentCredits;

	private String fromType = "";
	private String selectedCitizen;
	private String selectedRace;

	private boolean
			isLocateSelected,
			isStPropertySelected,
			isAgentConnectSelected,
			isHomeReportSelected,
			isCirclesSelected,
			isTmsSelected,
			isFacebookSelected;

	private String publicListingId;

	private String condition;
	private String furnished;

	private String xValueString;

	private boolean isXvalueShow;
	private boolean isXvaluationShow;

	private boolean isDisplayUnitNoPrivateCircles;   // show unit number on private circles


	private ToggleButton switchCobroke;

	private CheckBox chkOtherOptions;

	private EditText textViewVideoUrl;

	private String listingPropertyId;
	private String propertyClassification;
	private String propertyType;
	private boolean isSale;
	private boolean isUnique;
	private String model, customModel;
	private String askingPriceOptionConsumers;
	private String askingPriceOptionConsumersOthers;
	private boolean isRoomRental;
	private String roomType;
	private String leaseTerm;
	private String utilitiesCost;
	private String floorLocation;
	private String ownerType;
	private boolean tenanted;
	private String tenantedAmount;
	private boolean isTakeOver;
	private String takeOverAmount;
	private String district;
	private String noOfParkingLots;
	private String parkingFees;
	private String noOfPassengerLifts;
	private String noOfCargoLifts;
	private String maxLiftCapacity;
	private String mLiftCapacity;
	private String airConditioning;
	private String airConRental;
	private String airConditioningOperationHr;
	private String floorLoading;
	private String ceilingHeight;
	private String electricitySupply;
	private String eSupply;
	private String ePhase;
	private boolean isFacebookToggle;
	private Boolean accurateIndAddressUpdate, isUpdated;

	private boolean isNewVersionOrNot;

	private videoPO video;


	/**
	 * Builds the form fields for saving a listing. This has side effects: it strips emoji from the
	 * header and both descriptions in place, and it may rewrite the channel flags. The post
	 * argument sets the "post" field and, possibly changed below, the post flag of each channel.
	 */
	private Map<String, String> generateCommonListingParameters(boolean post) {
		Map<String, String> params = new HashMap<>();

		params.put("encryptedId",encryptedId);
		if (post) params.put("post", "true");

		try {
			// If encoding fails partway, the fields already stripped keep their new value and the
			// rest stay unchanged.
			listingHeader = removeEmoji(listingHeader);
			listingDescriptionConsumers = removeEmoji(listingDescriptionConsumers);
			listingDescriptionAgent = removeEmoji(listingDescriptionAgent);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		params.put("srcListingPropertyId", publicListingId);

		params.put("bedrooms", bedrooms);

		params.put("block", blockHouse);

		params.put("buildingName", projectName);

		// HDB listings send the area in sqm; every other classification sends sqft.
		params.put("builtArea", isHdbByPropertyClassification() ? builtAreaSqm : builtAreaSqft);

		params.put("category", propertyClassification);

		params.put("landArea", landAreaSqft);

		params.put("listedPrice", askingPriceConsumers);

		params.put("message", generateMessageBlast());

		// A custom model is sent as "modelOthers" only when "Others" is picked and custom text
		// exists. Otherwise the raw model is sent, even if it is "Others" with blank custom text.
		if (!StringUtil.isNullOrEmpty(model) && model.equals(getString(R.string.others)) && !StringUtil.isNullOrEmpty(customModel))
			params.put("modelOthers", customModel);
		else
			params.put("model", model);

		// The field is a Boolean, so a null value is sent as the text "null".
		params.put("accurateIndAddressUpdate", String.valueOf(accurateIndAddressUpdate));

		params.put("postalCode", postalCode);

		params.put("remarks", listingDescriptionConsumers);

		params.put("remarksAgent", listingDescriptionAgent);

		params.put("propertyType", propertyType);

		params.put("roomRental", isRoomRental ? "true" : "false");

		params.put("streetName", streetName);

		params.put("takeover", isTakeOver ? "true" : "false");

		params.put("takeoverAmount", takeOverAmount);

		params.put("tenanted", tenanted ? "true" : "false");

		params.put("tenantedAmount", tenantedAmount);

		params.put("tenure", tenure);

		params.put("type", isSale ? "S" : "R");

		// Landed types always count as unique. propertyType must be an integer string, or parseInt
		// throws NumberFormatException.
		params.put("uniqueListing", CommonUtil.isLanded(Integer.parseInt(propertyType)) || isUnique ? "true" : "false");

		params.put("unitFloor", floor);

		params.put("unitNo", unit);

		params.put("features", generateFeaturesSelectedValue(FeatureSection.SPECIAL_FEATURES));

		params.put("fixtures", generateFeaturesSelectedValue(FeatureSection.FIXTURES_FITTINGS));

		params.put("area", generateFeaturesSelectedValue(FeatureSection.OUTDOOR_INDOOR_AREAS));

		// This compares against the literal "Others", whereas the model check uses the localised
		// R.string.others.
		params.put("listedPriceModel", !StringUtil.isNullOrEmpty(askingPriceOptionConsumers) && askingPriceOptionConsumers.equals("Others") ? askingPriceOptionConsumersOthers : askingPriceOptionConsumers);

		params.put("furnish", furnished);

		params.put("floorLocation", floorLocation);

		params.put("noOfBathrooms", noOfBathrooms);

		params.put("listingHeader", listingHeader);

		params.put("roomType", roomType);

		// Every "/" in the date becomes "-"; an empty or null date is sent as "".
		params.put("dateAvailableFrom", StringUtil.isNullOrEmpty(availableFrom) ? "" : availableFrom.replaceAll("/", "-"));

		params.put("leaseTerm", leaseTerm);

		params.put("monthlyUtilitiesCost", utilitiesCost);

		params.put("builtYear", age);

		params.put("xValueDisplayInd", isXvalueShow ? "1" : "0");

		params.put("xListingValueDisplayInd", isXvaluationShow ? "1" : "0");

		params.put("postToFacebook", "");

		params.put("postalHdbTownId", district);

		params.put("developer", developer);

		params.put("ownerType", ownerType);

		params.put("furnishLevel", condition);

		params.put("electricalSupplyValue", electricitySupply);

		params.put("electricalSupplyUnit", eSupply);

		params.put("electricalSupplyPhase", ePhase);

		params.put("ceilingHeight", ceilingHeight);

		params.put("floorLoading", floorLoading);

		params.put("numParkingLot", noOfParkingLots);

		params.put("parkingFees", parkingFees);

		params.put("numPassengerLifts", noOfPassengerLifts);

		params.put("numCargoLifts", noOfCargoLifts);

		params.put("cargoLiftCapacityUnit", mLiftCapacity);

		params.put("cargoLiftCapacity", maxLiftCapacity);

		params.put("airconOperatingHours", airConditioningOperationHr);

		params.put("airconType", airConditioning);

		params.put("airconIncludedInRental", airConRental);


		params.put("hdbSellerRaceId", selectedRace);
		params.put("hdbSellerCitizenshipId", selectedCitizen);

		// When fromType is "update", channels are marked as posted. The "post" field above has
		// already been written from the original argument and does not change.
		if (!StringUtil.isNullOrEmpty(fromType)) {
			if (fromType.equals("update")) {
				post = true;
			}
		}

		// This must run before the channels are built. Cobroke on sets Locate, ST Property and
		// Home Report but leaves Agent Connect and Circles as they were. Cobroke off clears all
		// five. Facebook and TMS are never touched here.
		if(isNewVersionOrNot) {
			if (switchCobroke.isChecked()) {
				this.isLocateSelected = true;
				this.isStPropertySelected = true;
				this.isHomeReportSelected = true;
			} else {
				this.isLocateSelected = false;
				this.isStPropertySelected = false;
				this.isAgentConnectSelected = false;
				this.isHomeReportSelected = false;
				this.isCirclesSelected = false;
			}
		}

		params.put("channels", new Gson().toJson(generateSelectedChannelPos(post)));

		params.put("circles", generateSelectedCirclesId());

		// In the new flow the Circles toggle decides this field. In the old flow it is true
		// whenever the user has any subscription type.
		if (isNewVersionOrNot) {
			if (isCirclesSelected) {
				params.put("isSrxCircleSelected", "true");
			} else {
				params.put("isSrxCircleSelected", "false");
			}
		} else {
			if (StringUtil.isNullOrEmpty(UserDao.getSubscriptionType(this)))
				params.put("isSrxCircleSelected", "false");
            else
				params.put("isSrxCircleSelected", "true");
		}

		params.put("showUnit", isDisplayUnitNoPrivateCircles ? "true" : "false");

		params.put("ssmMessage", "true");

		params.put("wallMessage", "true");

		params.put("noFeaturesFixturesAreasInd", chkOtherOptions.isChecked() ? "1" : "0");

		// Each YouTubeVideo entry gives one JSON object, and every object gets the id of
		// this.video. The URL is taken from the entry itself, then the text field, then
		// this.video. "videos" is always sent, as "[]" when there are no videos.
		JSONArray videoArray = new JSONArray();
		if (youtubeVideos.size() > 0) {
			for (int i = 0; i < youtubeVideos.size(); i++) {
				YouTubeVideo video = youtubeVideos.get(i);
				String url = textViewVideoUrl.getText().toString().trim();
				try {
					JSONObject videoObject = new JSONObject();
					if (this.video != null) {
						videoObject.put("id", this.video.getId());
					}if (!StringUtil.isNullOrEmpty(video.getUrl())) {
						videoObject.put("url", video.getUrl());
					} else if (!StringUtil.isNullOrEmpty(url)) {
						videoObject.put("url", url);
					} else if (this.video != null && !StringUtil.isNullOrEmpty(this.video.getUrl())) {
						videoObject.put("url", this.video.getUrl());
					}
					videoArray.put(videoObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		if(videoArray.length()>0) {
			params.put("videos", videoArray.toString());
		}else{
			params.put("videos", videoArray.toString());
		}

		return params;
	}

	/**
	 * Turns each selected flag into a channel entry carrying its numeric channel id: Agent Connect
	 * 1, Home Report 2, Circles 3, Locate 4, Facebook 5, TMS 6. The ST Property flag adds no entry
	 * here.
	 */
	private List<MarketingCircleListingPropertyChannelPO> generateSelectedChannelPos(boolean post) {
		List<MarketingCircleListingPropertyChannelPO> marketingCircleListingPropertyChannelPOs = new ArrayList<>();
		if (isLocateSelected)
			marketingCircleListingPropertyChannelPOs.add(new MarketingCircleListingPropertyChannelPO(null, Short.valueOf(Short.parseShort("4")), post, isLocateSelected));
		if (isCirclesSelected)
			marketingCircleListingPropertyChannelPOs.add(new MarketingCircleListingPropertyChannelPO(null, Short.valueOf(Short.parseShort("3")), post, isCirclesSelected));
		if (isAgentConnectSelected)
			marketingCircleListingPropertyChannelPOs.add(new MarketingCircleListingPropertyChannelPO(null, Short.valueOf(Short.parseShort("1")), post, isAgentConnectSelected));
		if (isHomeReportSelected)
			marketingCircleListingPropertyChannelPOs.add(new MarketingCircleListingPropertyChannelPO(null, Short.valueOf(Short.parseShort("2")), post, isHomeReportSelected));
		if (isFacebookSelected)
			marketingCircleListingPropertyChannelPOs.add(new MarketingCircleListingPropertyChannelPO(null, Short.valueOf(Short.parseShort("5")), post, isFacebookSelected));
		if (isTmsSelected)
			marketingCircleListingPropertyChannelPOs.add(new MarketingCircleListingPropertyChannelPO(null, Short.valueOf(Short.parseShort("6")), post, isTmsSelected));

		return marketingCircleListingPropertyChannelPOs;
	}

	/**
	 * The unit number may be shown on private circles only for unique listings.
	 */
	private boolean generateIsDisplayUnitNoPrivateCircles() {
		if (!isUnique) {
			return false;
		}
		return isDisplayUnitNoPrivateCircles;
	}

	/**
	 * Runs only if every page up to the current one validates. The user must first confirm
	 * spending one credit, with the current balance shown.
	 */
	private void createListing() {
		if (validateAllPreviousePages(viewPager.getCurrentItem())) {
				UIUtil.getAlertDialogBuilder(this)
						.setMessage(getString(R.string.srxCirclesPostEditListing_confirmCreditsBeforeSubmit, agentCredits,
								"1"))
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								saveListing(true, true, false, new SaveListingInterface() {
									@Override
									public void onSaveSuccessfully() {

										// In the new flow, a Facebook share replaces the
										// classified share. The classified share runs only when
										// the Facebook toggle is off.
										if (isNewVersionOrNot) {

											if (shareOnFacebook.isChecked()) {
												isFacebookToggle = true;
												shareOnFacebook();
											} else {
												isFacebookToggle = false;
											}

											if (!isFacebookToggle){

												createListingShareOnClassified();

											}

										} else if (!isNewVersionOrNot) {

											if(!StringUtil.isNullOrEmpty(fromType)) {


													// In the old create flow, the user is asked about
													// print classifieds before the activity closes.
													// "Yes" returns result 1 with the listing id, and
													// "No" returns result 5.
													if (fromType.equals("createPrintClassifieds") || fromType.equals("CREATE")) {
														// Ask whether the listing should also go to print classifieds
														final Dialog dialog = new Dialog(SrxCirclesPostEditListingActivity.this);
														dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
														dialog.setContentView(R.layout.classified_dialog);
														WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
														wmlp.copyFrom(dialog.getWindow().getAttributes());
														wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
														wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
														// The dialog can't be cancelled, so the user must
														// press Yes or No, and both close the activity.
														dialog.setCancelable(false);

														dialog.show();
														dialog.getWindow().setAttributes(wmlp);

														TextView headerTxt = (TextView) dialog.findViewById(R.id.txtHeader);
														headerTxt.setText("Post On");
														TextView contentTxt = (TextView) dialog.findViewById(R.id.txtDetial);
														contentTxt.setText("Your listing has been posted successfully online.Do you want to post it on Print Classified?");
														TextView moreLead = (TextView) dialog.findViewById(R.id.textViewMoreLead);
														moreLead.setText(getString(R.string.more_lead_info));
														Button yesBtn = (Button) dialog.findViewById(R.id.btnYES);

														yesBtn.setOnClickListener(new View.OnClickListener() {

															@Override
															public void onClick(View v) {
																isUpdated = true;
																Intent i4 = new Intent();
																i4.putExtra("encryptedId", encryptedId);
																// An empty x-value is returned as "0".
																i4.putExtra("xValue", (StringUtil.isNullOrEmpty(xValueString)) ? "0" : xValueString);
																i4.putExtra("isUpdated", isUpdated);
																i4.putExtra("listingID", listingPropertyId);
																setResult(1, i4);
																dialog.dismiss();
																finish();
															}
														});

														Button noBtn = (Button) dialog.findViewById(R.id.btnNO);
														noBtn.setOnClickListener(new View.OnClickListener() {

															@Override
															public void onClick(View v) {
																isUpdated = true;
																Intent i4 = new Intent();
																i4.putExtra("encryptedId", encryptedId);
																i4.putExtra("xValue", (StringUtil.isNullOrEmpty(xValueString)) ? "0" : xValueString);
																i4.putExtra("isUpdated", isUpdated);
																i4.putExtra("listingID", listingPropertyId);
																setResult(5, i4);
																dialog.dismiss();
																finish();
															}
														});


														// Skips the generic success path below, so this flow
														// shows no second dialog and sets no second result.
														return;
													}

											}
												// Every other case returns result 5 without a
												// listing id and shows a success message. The
												// activity is not finished here.
												isUpdated = true;
												Intent i = new Intent();
												i.putExtra("encryptedId", encryptedId);
												i.putExtra("xValue", (!StringUtil.isNullOrEmpty(xValueString)) ? xValueString : "0");
												i.putExtra("isUpdated", isUpdated);
												setResult(5, i);
												Dialog d = UIUtil.getAlertDialogAndClose(SrxCirclesPostEditListingActivity.this, null, getString(R.string.srxCirclesPostEditListing_successfullyUpdateCreatListing));
												d.setCancelable(false);
												d.setCanceledOnTouchOutside(false);
												d.show();


										}


									}


								});
							}
						})
						.setNegativeButton(R.string.cancel, null)
						.create()
						.show();
		}
	}

}
