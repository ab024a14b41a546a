/*
 * Runs a property-tracking flow as pages in a ViewPager with swiping turned off, so only code
 * moves between pages. The pages are a form to sign up or edit a tracked property, an intro page,
 * a prompt to invite now or later, and an invite page. Each page's root view holds a
 * PageDataViewHandler under a view tag, and the adapter's finishUpdate calls its loadPage and
 * overrideTitle when the current page changes. Form listeners write into the shared request
 * object, which validation, the project lookup and signUp all read. The FOR_TYPE extra selects
 * edit, first-time, invite-only or plain sign-up behaviour.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.adapter.SimplePagerAdapter;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.domain.PropertyTrackerPO;
import sg.eldaza.mobile.domain.ValuationProjectPo;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask.SimpleRequestResponseTaskInterface;

public class PropertyTrackerActivity extends BaseActivity {

	/**
	 * Reuses the pager's resource id as the key for View.setTag(int, Object). Each page's root
	 * view stores its handler under this key, and getPageDataViewHandler reads it back by page
	 * index.
	 */
	private static final int KEY_PAGE_DATA_VIEW_HANDLER = R.id.viewPager_pages;

	/**
	 * Per-page callbacks. loadPage runs when a page becomes current and wires its listeners.
	 * refreshPage re-syncs field visibility and values from request or the edit record.
	 * overrideTitle sets the header text. Every handler in this class leaves setTopRightAction
	 * empty and returns null from validateData.
	 */
	private interface PageDataViewHandler {
		public void loadPage();
		public void refreshPage();
		public void overrideTitle();
		public void setTopRightAction(TextView textViewSubmit);
		public String validateData();
	}

	/**
	 * Display labels for the build-year picker, filled by generateBuildYear; null until the
	 * sign-up page's loadPage runs.
	 */
	private List<String> buildYears;
	/**
	 * Keys parallel to buildYears: the label at index i is sent or matched using the key at the
	 * same index i.
	 */
	private List<String> buildYearsKeys;

	/**
	 * Pairs a property subtype key from valuationPropertyTypeKey with its display name from
	 * valuationPropertyTypeValue. The spinner is built from these in list order, so a spinner
	 * position is also an index into propertyTypesAll.
	 */
	private class PropertyType {
		private String name;
		private String propertySubType;
	}

	private final List<PropertyType> propertyTypesAll = new ArrayList<PropertyType>();

	/**
	 * Form state collected across many listeners into the single request instance, then read by
	 * the validators, findProperty and signUp.
	 */
	private class PropertyTrackerPostPO {
		private String postal;
		private String buildingNum;
		/**
		 * Build-year key (for example a four-digit year, or "0" for the Select entry), set by the
		 * picker result or by a project lookup.
		 */
		private String builtYear;
		private String type;
		private String unit;
		private String floor;
		private String tenure;
		/**
		 * The type string is a numeric subtype key; several methods pass it to Integer.parseInt,
		 * so it must hold digits when non-empty.
		 */
		private String goodWill;
		private String size;
		private boolean includePes;
		private String pesSize;
		private String askingPrice;
		/**
		 * Street id copied from the first project of a lookup and sent as streetId on sign-up;
		 * cleared on each lookup.
		 */
		private String crunchStreetId;
		/**
		 * Either the upper-cased area spinner text (for example "LAND") or the typeOfArea returned
		 * by the postal-code lookup.
		 */
		private String typeOfArea;
		/**
		 * Picker label shown in the build-year field; refreshPage writes it back into the field
		 * after the picker returns.
		 */
		private String buildYearString;

		public void setDefaultValue() {
		}

	}

	private CustomViewPager viewPagerPages;
	private TextView textViewTitle;
	private ImageView imageViewBack;

	/**
	 * Request code passed to startActivityForResult for the build-year picker and matched in
	 * onActivityResult.
	 */
	private int REQUEST_PICKER_BUILD_YEAR = 23;
	/**
	 * Indexes into the four-page list built by initializeViewPager. In invite-only mode the list
	 * holds a single page, and these indexes do not apply.
	 */
	private static final int PAGE_SIGN_UP_PROPERTY_TRACKER = 0;
	private static final int PAGE_MARKETING = 1;
	private static final int PAGE_SHARE_REMAINDER = 2;
	private static final int PAGE_INVITE_CLIENT = 3;

	/**
	 * Mode taken from the FOR_TYPE extra; 0 when absent. Code compares it with FOR_TYPE_EDIT,
	 * FOR_TYPE_FIRST_TIME and PropertyTrackerTotalActivity.INVITE_FRIENDS, and every other value
	 * follows the sign-up branches.
	 */
	private int FOR_TYPE_KEY = 0;

	public static int FOR_TYPE_EDIT = 10;
	public static int FOR_TYPE_FIRST_TIME = 7;
	public static int FOR_TYPE_REGISTER = 13;
	public static String FOR_TYPE = "FOR_TYPE";

	/**
	 * Last page index seen by finishUpdate, or -1 before the first pass. It lets loadPage run once
	 * per arrival on a page rather than on every adapter update.
	 */
	private int currentPage = -1;
	private final List<View> pages = new ArrayList<View>();

	// My Listing Page
	ListView myClientListView;
	private TextView myOwnPropertyListing;
	private TextView myClientListing;
	private ViewGroup clientListingLayout;
	MyClientRowAdapter myClientRowAdapter;

	// Step 1 Signup Basic Info
	private final List<AddressResult> searchResult = new ArrayList<AddressResult>();
	/**
	 * Starts as an empty object so the validators can read possiblyNoUnit before any address is
	 * picked; null there is treated as false.
	 */
	private AddressResult selectedAddressResult = new AddressResult();

	private AutoCompleteTextView autoCompleteTextViewSearch;
	private RelativeLayout layoutPropertyURL;
	private TextView textViewPropertyTypeUrl;
	private RelativeLayout layoutPropertyPostalCode;
	private TextView textViewPostalCode;
	private RelativeLayout layoutPropertyType;
	private TextView textViewPropertyType;
	private RelativeLayout layoutTypeOfArea;
	private TextView textViewTypeOfArea;
	private RelativeLayout layoutTenure;
	private TextView textViewTenure;
	private TextView textViewTenureText;
	private TextView textViewBuildYear;
	private TextView editTextBuildYear;
	private EditText editTextUnit;
	private EditText editTextFloor;
	private EditText editTextSize;
	private TextView textViewUnitText;
	private TextView textViewSize;
	private Button btnSignUp;
	private ImageView imgTrash;
	private Spinner spinnerTypeOfArea;
	private RelativeLayout layoutBuildYear;
	private Button btnGetSize;
	private TextView textViewTrackProperty;
	private TextView textViewLabelPropertyUrl;
	private RelativeLayout layoutUnit;
	private RelativeLayout layoutSize;
	private Spinner spinnerPropertyType;
	private TextView textViewSeparateBar;
	private TextView textViewBuildYearText;
	private TextView textViewUnit;
	private TextView textViewCheckAddress;
	private Spinner spinnerTenure;
	private ImageView imgInformation;
	private ValuationProjectPo projectSelected;

	private final PropertyTrackerPostPO request = new PropertyTrackerPostPO();

	/**
	 * Created once on the first loadPage and reused on later loads of the sign-up page.
	 */
	private OnItemClickListener onItemClickListenerSearch;

	private TextWatcher textWatcherSearch;
	// Step 2 Marketing
	Button btnStartNow;

	// Step 3 Remainder
	Button btnInviteNow;
	Button btnInviteLater;

	// Step 4 Invite Clients
	private ImageView imgWhatsapp;
	private ImageView imgTwitter;
	private ImageView imgFacebook;
	private ImageView imgEmail;
	private ImageView imgSms;
	private ImageView imgQRCode;
	private EditText editTextShareMessage;
	private TextView textViewShareURL;
	private TextView textViewCopyToClipBoard;
	private TextView textViewPersonalURL;
	private TextView textViewRestoreDefaultTemplate;
	private Button btnDoneInviting;

	/**
	 * Per-channel share URLs, filled on first use by getShareUrlForDifferentSource. While one is
	 * empty, tapping that channel fetches it before sharing.
	 */
	private String emailShareUrl;
	private String smsShareUrl;
	private String fbShareUrl;
	private String shareBitUrl;
	/**
	 * The URL currently embedded in the message text. Each share method swaps it for that
	 * channel's URL before sending, and getInviteUrls and getShareUrlForDifferentSource set it to
	 * shareBitUrl.
	 */
	private String contentURL;
	private String twitterShareUrl;
	private String whatsappShareUrl;

	private ShareDialog shareDialog;
	/**
	 * QR content received as inviteUrlQrCode; generateQRCode turns it into qrCodeBitmap.
	 */
	private String shareSRXUrl;
	/**
	 * Bitmap drawn by generateQRCode; it stays null if encoding failed or no QR URL has arrived,
	 * and showQRCode then leaves the image empty.
	 */
	private Bitmap qrCodeBitmap;
	private CallbackManager callbackManager;
	private String qrCodeFilePath;
	private String qrCodeShareUrl;

	/**
	 * Record passed under the PROPERTY_INFO extra. Edit mode reads it in several places without a
	 * null check (size focus, trash icon, signUp), so that mode expects the extra to be present.
	 */
	PropertyTrackerPO propertyTrackerPOToEdit;

	@Override
	void getParametersFromIntent() {

		// Missing extra gives 0, which selects the plain sign-up path.
		FOR_TYPE_KEY = getIntent().getIntExtra(FOR_TYPE, 0);

		if (getIntent().hasExtra("PROPERTY_INFO")) {
			this.propertyTrackerPOToEdit = (PropertyTrackerPO) getIntent().getSerializableExtra("PROPERTY_INFO");
		}

	}

	@Override
	int getRootLayout() {
		return R.layout.main_property_tracker;
	}

	@Override
	void setViews() {
		setupInitializeViews();
	}

	/**
	 * Binds the header views, builds the pages, and in first-time mode starts on the intro page
	 * instead of page 0. It then creates the Facebook callback manager, which the invite page's
	 * loadPage later reuses when it registers its own ShareDialog.
	 */
	void setupInitializeViews() {

		viewPagerPages = (CustomViewPager) findViewById(R.id.viewPager_pages);
		textViewTitle = (TextView) findViewById(R.id.textView_title);
		imageViewBack = (ImageView) findViewById(R.id.imageView_back);
		imgTrash = (ImageView) findViewById(R.id.imageViewTrash);

		imageViewBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		initializeViewPager();

		// Only the first-time mode jumps ahead; every other mode opens on index 0, which is the
		// sign-up form or, in invite-only mode, the invite page.
		if (FOR_TYPE_KEY == FOR_TYPE_FIRST_TIME) {
			showMarketingPage();
		}

		// Facebook
		callbackManager = CallbackManager.Factory.create();

		// The SDK is initialised before the ShareDialog is constructed, because the dialog depends
		// on it.
		FacebookSdk.sdkInitialize(getApplicationContext());

		shareDialog = new ShareDialog(this);

		// Share results are not acted on; the success, cancel and error callbacks are all empty.
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {

			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onError(FacebookException error) {

			}
		});

	}

	/**
	 * Builds the page list. Invite-only mode gets just the invite page at index 0; every other
	 * mode gets four pages in the order the PAGE_ constants expect. The list is cleared first, so
	 * a second call cannot append duplicate pages.
	 */
	private void initializeViewPager() {

		if (this.FOR_TYPE_KEY == PropertyTrackerTotalActivity.INVITE_FRIENDS) {
			pages.clear();
			// Step 4
			pages.add(initializeInvitePeople());
		}

		else {
			pages.clear();
			// Step 1
			pages.add(initializeSignUpPage());

			// Step 2
			pages.add(initializeMarketingPage());

			// Step 3
			pages.add(initializeShareRemainder());

			// Step 4
			pages.add(initializeInvitePeople());

		}

		// Swiping is off, so pages change only through setCurrentItem calls from buttons, signUp
		// and showMarketingPage.
		viewPagerPages.setPagingEnabled(false);

		viewPagerPages.setAdapter(new SimplePagerAdapter(pages) {
			@Override
			public void finishUpdate(ViewGroup container) {
				super.finishUpdate(container);

				// This local shadows the field of the same name; the field is reached through
				// PropertyTrackerActivity.this.
				int currentPage = viewPagerPages.getCurrentItem();

				// Reload only when the page changes
				if (PropertyTrackerActivity.this.currentPage == -1 || PropertyTrackerActivity.this.currentPage != currentPage) {

					getPageDataViewHandler(currentPage).loadPage();
					getPageDataViewHandler(currentPage).overrideTitle();
				}

				PropertyTrackerActivity.this.currentPage = currentPage;
			}
		});
	}

	/**
	 * Sign up for property information
	 */
	private View initializeSignUpPage() {

		// Inflates the form and binds its widgets only; listeners and list data are attached later
		// in loadPage, when the page first becomes current.
		View view = View.inflate(this, R.layout.activity_property_tracker, null);

		layoutPropertyURL = (RelativeLayout) view.findViewById(R.id.layoutPropertyURL);
		layoutPropertyPostalCode = (RelativeLayout) view.findViewById(R.id.layoutPropertyPostalCode);
		layoutPropertyType = (RelativeLayout) view.findViewById(R.id.layoutPropertyType);
		layoutTypeOfArea = (RelativeLayout) view.findViewById(R.id.layoutTypeOfArea);
		layoutTenure = (RelativeLayout) view.findViewById(R.id.layoutTenure);
		layoutBuildYear = (RelativeLayout) view.findViewById(R.id.layoutBuildYear);
		layoutUnit = (RelativeLayout) view.findViewById(R.id.layoutUnit);
		layoutSize = (RelativeLayout) view.findViewById(R.id.layoutSize);

		btnSignUp = (Button) view.findViewById(R.id.buttonSignUp);
		btnGetSize = (Button) view.findViewById(R.id.btnGetSize);
		textViewTrackProperty = (TextView) view.findViewById(R.id.textViewTrackOwnProperty);
		textViewLabelPropertyUrl = (TextView) view.findViewById(R.id.textViewLabelPropertyUrl);
		textViewPropertyTypeUrl = (TextView) view.findViewById(R.id.textViewPropertyUrl);
		textViewPostalCode = (TextView) view.findViewById(R.id.textViewPostalCode);
		autoCompleteTextViewSearch = (AutoCompleteTextView) view.findViewById(R.id.editTextPostalCode);
		textViewPropertyType = (TextView) view.findViewById(R.id.editTextPropertyType);
		spinnerPropertyType = (Spinner) view.findViewById(R.id.spinner_propertyType);
		textViewTypeOfArea = (TextView) view.findViewById(R.id.textViewTypeOfArea);
		spinnerTypeOfArea = (Spinner) view.findViewById(R.id.spinnerTypeOfArea);
		textViewTenure = (TextView) view.findViewById(R.id.textViewTenure);
		spinnerTenure = (Spinner) view.findViewById(R.id.spinnerTenure);
		textViewTenureText = (TextView) view.findViewById(R.id.textViewTenureText);
		textViewBuildYearText = (TextView) view.findViewById(R.id.textViewBuildYearText);
		textViewBuildYear = (TextView) view.findViewById(R.id.textViewBuildYear);
		editTextBuildYear = (TextView) view.findViewById(R.id.editTextBuildYear);
		textViewUnit = (TextView) view.findViewById(R.id.textViewUnit);
		textViewSeparateBar = (TextView) view.findViewById(R.id.textViewUnitSeparator);
		editTextUnit = (EditText) view.findViewById(R.id.editTextUnit);
		editTextFloor = (EditText) view.findViewById(R.id.editTextFloor);
		editTextSize = (EditText) view.findViewById(R.id.editTextSize);
		textViewUnitText = (TextView) view.findViewById(R.id.textViewUnitText);
		textViewSize = (TextView) view.findViewById(R.id.textViewSize);
		imgInformation = (ImageView) view.findViewById(R.id.img_icon_information);
		textViewCheckAddress = (TextView) view.findViewById(R.id.textViewCheckAddress);

		view.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {

			@Override
			public void loadPage() {

				populatePropertyInformation();

				editTextFloor.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						// Keeps request.floor equal to the field text after every edit, so the
						// validators and signUp see the typed value without reading the view.
						request.floor = editTextFloor.getText().toString();
					}
				});

				editTextUnit.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						request.unit = editTextUnit.getText().toString();
					}
				});

				imgInformation.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						UIUtil.getAlertDialog(PropertyTrackerActivity.this, "Agent Connect ", getString(R.string.disclaimer_info)).show();

					}
				});

				// When the size field gains focus, a hint toast is shown. Edit mode only copies
				// the record's subtype. Other modes capture type, unit and floor, then run a
				// project lookup, which may overwrite the size field with the project's size.
				editTextSize.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {

						if (hasFocus) {

							Toast toast = Toast.makeText(PropertyTrackerActivity.this, "Check size before you sign up", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();

							if (FOR_TYPE_KEY == FOR_TYPE_EDIT) {
								request.type = propertyTrackerPOToEdit.cdResearchSubtype;
							}

							else {
								// The spinner position indexes propertyTypesAll directly, because
								// the spinner adapter was built from that list in the same order.
								int selectedItemPosition = spinnerPropertyType.getSelectedItemPosition();

								request.type = propertyTypesAll.get(selectedItemPosition).propertySubType;
								request.unit = editTextUnit.getText().toString();
								request.floor = editTextFloor.getText().toString();
								// findProperty builds its query from request's fields, so passing
								// unit before floor here does not change what is sent.
								findProperty(request.type, request.postal, request.unit, request.floor, request.typeOfArea);

							}
						}

					}
				});

				// Edit mode is detected here by the record having a subtype; the record's subtype
				// and postal code are then used. Otherwise the spinner's subtype is used, and the
				// lookup runs with the current unit and floor text.
				btnGetSize.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						if (propertyTrackerPOToEdit != null && !StringUtil.isNullOrEmpty(propertyTrackerPOToEdit.cdResearchSubtype)) {

							request.type = propertyTrackerPOToEdit.cdResearchSubtype;
							request.postal = propertyTrackerPOToEdit.postalCode;

						}

						else {
							int selectedItemPosition = spinnerPropertyType.getSelectedItemPosition();

							// A position of -1 (nothing selected) or one beyond the list leaves
							// request.type as it was rather than throwing.
							if (propertyTypesAll != null && propertyTypesAll.size() > selectedItemPosition && selectedItemPosition >= 0) {
								request.type = propertyTypesAll.get(selectedItemPosition).propertySubType;
							}
						}

						request.unit = editTextUnit.getText().toString();
						request.floor = editTextFloor.getText().toString();
						findProperty(request.type, request.postal, request.unit, request.floor, request.typeOfArea);

					}
				});

				btnSignUp.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						signUp();
					}
				});

				if (textWatcherSearch == null) {
					textWatcherSearch = new SearchTextWatcher();
				}

				// Maps the tapped suggestion back to searchResult by comparing address text,
				// because a filtered dropdown can show items at positions that differ from
				// searchResult. The first equal address wins, and a tap with no match does
				// nothing.
				if (onItemClickListenerSearch == null) {
					onItemClickListenerSearch = new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							UIUtil.removeKeyboard(PropertyTrackerActivity.this, autoCompleteTextViewSearch);
							Object item = autoCompleteTextViewSearch.getAdapter().getItem(position);
							for (int i = 0; i < searchResult.size(); i++) {
								if (item != null && item.equals(searchResult.get(i).address)) {
									clickSearchSuggestion(i);
									return;
								}
							}
						}
					};
					autoCompleteTextViewSearch.setOnItemClickListener(onItemClickListenerSearch);
				}

				autoCompleteTextViewSearch.addTextChangedListener(textWatcherSearch);
				autoCompleteTextViewSearch.setOnItemClickListener(onItemClickListenerSearch);

				// Starts with an empty adapter; SearchTextWatcher swaps in a new adapter when
				// results arrive.
				List<String> resultList = new ArrayList<String>();

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(PropertyTrackerActivity.this, R.layout.autocomplete_result_row_small_font, R.id.textView_row, resultList);
				autoCompleteTextViewSearch.setAdapter(adapter);
				adapter.notifyDataSetChanged();

				editTextSize.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						request.size = editTextSize.getText().toString();
					}
				});

				// Names come from propertyTypesAll in order, which keeps spinner positions aligned
				// with that list's indexes.
				List<String> propertyTypeNames = getPropertyTypeList();

				ArrayAdapter<String> adapterType = new ArrayAdapter<String>(PropertyTrackerActivity.this, android.R.layout.simple_spinner_item, propertyTypeNames);
				adapterType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerPropertyType.setAdapter(adapterType);

				spinnerPropertyType.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

						// Stores the subtype key for the chosen entry. HDB subtypes switch the
						// size unit label to sqm and the rest to sqft; the key must parse as an
						// int.
						int selectedItemPosition = spinnerPropertyType.getSelectedItemPosition();

						request.type = propertyTypesAll.get(selectedItemPosition).propertySubType;

						request.unit = editTextUnit.getText().toString();
						request.floor = editTextFloor.getText().toString();

						if (CommonUtil.isHDB(Integer.parseInt(request.type))) {
							textViewUnitText.setText("sqm");
						}

						else {
							textViewUnitText.setText("sqft");
						}

						// Updates visibility for landed or non-landed types; for a landed type it
						// also starts a project lookup.
						refreshForLanded();

						if (validateTopWithoutAlert()) {
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

				// Opens the picker only once the build-year lists exist. It passes keys and labels
				// as parallel arrays, and the choice returns through onActivityResult under
				// REQUEST_PICKER_BUILD_YEAR.
				editTextBuildYear.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {

						String builtYearStringList[];

						if (buildYears != null && buildYears.size() > 0) {

							builtYearStringList = new String[buildYears.size()];
							String[] items = buildYears.toArray(builtYearStringList);

							String[] buildYearListKeysList = new String[buildYearsKeys.size()];

							String[] items2 = buildYearsKeys.toArray(buildYearListKeysList);

							goToSinglePickerActivity(items2, items, "Agent Connect ", REQUEST_PICKER_BUILD_YEAR);
						}
					}
				});

				refreshPage();
			}

			@Override
			public void overrideTitle() {

				if (FOR_TYPE_KEY == FOR_TYPE_EDIT) {
					textViewTitle.setText("Edit Property Information");
					textViewTrackProperty.setVisibility(View.GONE);
				}

				else {
					textViewTitle.setText("Sign Up For mySG Home");
					textViewTrackProperty.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void refreshPage() {
				// Hide everything and show values for prefilled fields

				if (FOR_TYPE_KEY == FOR_TYPE_EDIT) {

					btnGetSize.setVisibility(View.VISIBLE);
					imgTrash.setVisibility(View.VISIBLE);
					imgTrash.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Deletes the tracked property by its ptUserId; on success the
							// activity finishes with RESULT_OK.
							removePropertyTracker(propertyTrackerPOToEdit.ptUserId);
						}
					});

					layoutPropertyURL.setVisibility(View.VISIBLE);
					textViewPropertyTypeUrl.setVisibility(View.VISIBLE);
					textViewLabelPropertyUrl.setVisibility(View.VISIBLE);

					if (propertyTrackerPOToEdit != null && !StringUtil.isNullOrEmpty(propertyTrackerPOToEdit.postalCode)) {
						textViewPropertyTypeUrl.setText("www.homes.example/" + propertyTrackerPOToEdit.postalCode);
					}

					textViewPropertyType.setVisibility(View.VISIBLE);
					spinnerPropertyType.setVisibility(View.GONE);
					textViewPostalCode.setVisibility(View.VISIBLE);
					autoCompleteTextViewSearch.setVisibility(View.GONE);

					// Key and value arrays are parallel; the subtype's index among the keys
					// selects its display name, and an unknown key leaves the text unchanged.
					String[] propertyTypeKeys = getResources().getStringArray(R.array.valuationPropertyTypeKey);

					String propertyTypeValues[] = getResources().getStringArray(R.array.valuationPropertyTypeValue);

					if (propertyTrackerPOToEdit != null && !StringUtil.isNullOrEmpty(propertyTrackerPOToEdit.cdResearchSubtype)) {

						List<String> keyList = new ArrayList<>(Arrays.asList(propertyTypeKeys));
						List<String> valueList = new ArrayList<>(Arrays.asList(propertyTypeValues));
						int currentIndexFromKey = keyList.indexOf(propertyTrackerPOToEdit.cdResearchSubtype);

						if (currentIndexFromKey >= 0 && currentIndexFromKey < valueList.size()) {
							String displayText = valueList.get(currentIndexFromKey);
							textViewPropertyType.setText(displayText);
						}

						if (CommonUtil.isHDB(Integer.parseInt(propertyTrackerPOToEdit.cdResearchSubtype))) {
							textViewUnitText.setText("sqm");
						}

						else {
							textViewUnitText.setText("sqft");
						}

						if (!CommonUtil.isLanded(Integer.parseInt(propertyTrackerPOToEdit.cdResearchSubtype))) {

						} else {

							refreshForLanded();

						}

						if (!StringUtil.isNullOrEmpty(propertyTrackerPOToEdit.landType)) {

							// Case-insensitive "L" selects position 2 and a land-size label; any
							// other non-empty value selects position 1. This relies on the area
							// spinner listing its land entry at 2 and the other entry at 1.
							if (propertyTrackerPOToEdit.landType.toUpperCase().equals("L")) {
								spinnerTypeOfArea.setSelection(2);
								textViewSize.setText("Land Size");
							}

							else {
								spinnerTypeOfArea.setSelection(1);

								textViewSize.setText("Build Size");
							}
						}

						editTextUnit.setText(propertyTrackerPOToEdit.unitNo);
						editTextFloor.setText(propertyTrackerPOToEdit.unitFloor);
						editTextSize.setText(propertyTrackerPOToEdit.size);
						textViewPostalCode.setText(propertyTrackerPOToEdit.postalCode);
						// The same button now triggers the update branch of signUp, because
						// FOR_TYPE_KEY is the edit value.
						btnSignUp.setText("Update");
					}

				}

				else {

					layoutPropertyURL.setVisibility(View.GONE);
					textViewPropertyTypeUrl.setVisibility(View.GONE);
					textViewLabelPropertyUrl.setVisibility(View.GONE);
					textViewPropertyType.setVisibility(View.GONE);

					spinnerPropertyType.setVisibility(View.VISIBLE);
					textViewPostalCode.setVisibility(View.GONE);
					autoCompleteTextViewSearch.setVisibility(View.VISIBLE);

					// Restores the build-year label after the picker returns, since
					// onActivityResult calls this method again.
					if (request != null && !StringUtil.isNullOrEmpty(request.buildYearString)) {
						editTextBuildYear.setText(request.buildYearString);
					}

					spinnerTenure.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

							int selectedItemPosition = spinnerTenure.getSelectedItemPosition();
							// Stores a 1-based position as text. Example: the first entry
							// (position 0) is stored as "1"; signUp subtracts 1 to read that
							// entry's label again.
							request.tenure = String.valueOf(selectedItemPosition + 1);

						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});

				}

				spinnerTypeOfArea.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

						// Position 0 is skipped, so choosing it leaves the previous typeOfArea in
						// place. Other entries are stored upper-cased, for example "Land" becomes
						// "LAND", which refreshForLanded and signUp compare against.
						if (spinnerTypeOfArea.getSelectedItemPosition() > 0) {
							request.typeOfArea = spinnerTypeOfArea.getSelectedItem().toString().toUpperCase();
						}

						refreshForLanded();

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

				// Restores a size typed earlier or filled by a project lookup when the page is
				// refreshed.
				if (request != null && !StringUtil.isNullOrEmpty(request.size)) {
					editTextSize.setText(request.size);
				}

			}

			// In edit mode, landed records hide the unit and floor fields, and a known tenure or
			// build year replaces its input with read-only text. In other modes, visibility
			// follows request.type: a landed type shows area, tenure and build-year rows, toggles
			// the unit row by LAND or not, and runs a project lookup; a non-landed or missing type
			// hides the landed rows and shows the unit row.
			private void refreshForLanded() {

				if (FOR_TYPE_KEY == FOR_TYPE_EDIT) {

					textViewTypeOfArea.setVisibility(View.VISIBLE);
					spinnerTypeOfArea.setVisibility(View.VISIBLE);

					if (propertyTrackerPOToEdit != null && !StringUtil.isNullOrEmpty(propertyTrackerPOToEdit.cdResearchSubtype)) {

						if (CommonUtil.isLanded(Integer.parseInt(propertyTrackerPOToEdit.cdResearchSubtype))) {
							textViewSeparateBar.setVisibility(View.GONE);
							textViewUnit.setVisibility(View.GONE);
							editTextUnit.setVisibility(View.GONE);
							editTextFloor.setVisibility(View.GONE);
						}

						if (!StringUtil.isNullOrEmpty(propertyTrackerPOToEdit.tenureDescription)) {
							textViewTenureText.setText(propertyTrackerPOToEdit.tenureDescription);
							textViewTenure.setVisibility(View.VISIBLE);
							textViewTenureText.setVisibility(View.VISIBLE);
							spinnerTenure.setVisibility(View.GONE);

						}

						// A built year of "0" counts as unknown, matching the "0" key used for the
						// Select entry in the build-year list.
						if (!StringUtil.isNullOrEmpty(propertyTrackerPOToEdit.builtYear) && !propertyTrackerPOToEdit.builtYear.equals("0")) {
							textViewBuildYearText.setText(propertyTrackerPOToEdit.builtYear);
							textViewBuildYear.setVisibility(View.VISIBLE);
							editTextBuildYear.setVisibility(View.GONE);
							textViewBuildYearText.setVisibility(View.VISIBLE);

						}
					}

				}

				else {
					// Has Property type
					if (!StringUtil.isNullOrEmpty(request.type)) {

						if (CommonUtil.isLanded(Integer.parseInt(request.type))) {

							layoutTypeOfArea.setVisibility(View.VISIBLE);
							textViewTypeOfArea.setVisibility(View.VISIBLE);
							spinnerTypeOfArea.setVisibility(View.VISIBLE);

							layoutTenure.setVisibility(View.VISIBLE);
							textViewTenure.setVisibility(View.VISIBLE);
							spinnerTenure.setVisibility(View.VISIBLE);

							layoutBuildYear.setVisibility(View.VISIBLE);
							textViewBuildYear.setVisibility(View.VISIBLE);
							editTextBuildYear.setVisibility(View.VISIBLE);

							// Re-selects the area spinner from request.typeOfArea, so a typeOfArea
							// set by the address lookup shows in the spinner. LAND hides the unit
							// fields because land plots have no unit.
							if (!StringUtil.isNullOrEmpty(request.typeOfArea)) {
								if (request.typeOfArea.equals("LAND")) {
									spinnerTypeOfArea.setSelection(2);
									textViewSize.setText("Land Size");
									layoutUnit.setVisibility(View.GONE);
									textViewSeparateBar.setVisibility(View.GONE);
									textViewUnit.setVisibility(View.GONE);
									editTextUnit.setVisibility(View.GONE);
									editTextFloor.setVisibility(View.GONE);

								}

								else {
									spinnerTypeOfArea.setSelection(1);
									textViewSize.setText("Built Size");
									layoutUnit.setVisibility(View.VISIBLE);
									textViewSeparateBar.setVisibility(View.VISIBLE);
									textViewUnit.setVisibility(View.VISIBLE);
									editTextUnit.setVisibility(View.VISIBLE);
									editTextFloor.setVisibility(View.VISIBLE);
								}
							}

							if (request != null) {
								// Each refresh with a landed type starts a lookup. findProperty
								// validates first, so alerts can appear here too.
								findProperty(request.type, request.postal, request.floor, request.unit, request.typeOfArea);
							}
						}

						else {
							layoutTypeOfArea.setVisibility(View.GONE);
							textViewTypeOfArea.setVisibility(View.GONE);
							spinnerTypeOfArea.setVisibility(View.GONE);

							layoutTenure.setVisibility(View.GONE);
							textViewTenure.setVisibility(View.GONE);
							spinnerTenure.setVisibility(View.GONE);

							layoutBuildYear.setVisibility(View.GONE);
							textViewBuildYear.setVisibility(View.GONE);
							editTextBuildYear.setVisibility(View.GONE);

							layoutUnit.setVisibility(View.VISIBLE);
							textViewSeparateBar.setVisibility(View.VISIBLE);
							textViewUnit.setVisibility(View.VISIBLE);
							editTextUnit.setVisibility(View.VISIBLE);
							editTextFloor.setVisibility(View.VISIBLE);

							textViewSize.setText(" Size");

						}
					}

					// No Property type
					else {
						layoutTypeOfArea.setVisibility(View.GONE);
						textViewTypeOfArea.setVisibility(View.GONE);
						spinnerTypeOfArea.setVisibility(View.GONE);

						layoutTenure.setVisibility(View.GONE);
						textViewTenure.setVisibility(View.GONE);
						spinnerTenure.setVisibility(View.GONE);

						layoutBuildYear.setVisibility(View.GONE);
						textViewBuildYear.setVisibility(View.GONE);
						editTextBuildYear.setVisibility(View.GONE);

						layoutUnit.setVisibility(View.VISIBLE);
						textViewSeparateBar.setVisibility(View.VISIBLE);
						textViewUnit.setVisibility(View.VISIBLE);
						editTextUnit.setVisibility(View.VISIBLE);
						editTextFloor.setVisibility(View.VISIBLE);

						textViewSize.setText(" Size");
					}

				}

			}

			// Aborts when validateTop fails or the type is empty. It then queries with request's
			// postal and type, adding floor and unit only for non-landed types, with limit 50. The
			// first project returned sets the build year and the size field, and request's street
			// id and size are then set from it or cleared.
			private void findProperty(String type, String postal, String floor, String unit, String typeOfArea) {

				if (!validateTop()) {
					return;
				}

				// Only the type argument is checked here; the query below reads request.type, and
				// the other arguments are not used.
				if (StringUtil.isNullOrEmpty(type)) {
					UIUtil.getAlertDialog(PropertyTrackerActivity.this, "Agent Connect", "Please Property Type").show();
					return;
				}

				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("postal", request.postal);
				parameters.put("type", request.type);
				if (!CommonUtil.isLanded(Integer.parseInt(request.type))) {
					parameters.put("floor", request.floor);
					parameters.put("unit", request.unit);
				}
				parameters.put("limit", "50");

				new SimpleRequestResponseTask(PropertyTrackerActivity.this, PackageUtil.getBaseUrl(PropertyTrackerActivity.this) + "/common/sveMobile.agent?action=getProject", parameters, "result", new SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject response) throws Exception {

						if (response != null) {
							try {

								// The data field holds a JSON array that Gson turns into project
								// objects; the first element is taken as the match.
								List<ValuationProjectPo> projectList = new Gson().fromJson(response.getString("data"), new TypeToken<List<ValuationProjectPo>>() {
								}.getType());
								if (projectList.size() == 0) {
									UIUtil.getAlertDialog(PropertyTrackerActivity.this, getString(R.string.app_name), getString(R.string.newIndicativeValuation_noProjectFound)).show();
									projectSelected = null;
								} else {

									projectSelected = projectList.get(0);

									if (!TextUtils.isEmpty(projectSelected.lastConstructed)) {
										// Reduces lastConstructed to its year to match the
										// build-year keys. Example: "2004-06-30" parses and
										// formats to "2004"; if "2004" is a key, its label fills
										// the field and request.builtYear becomes "2004". A year
										// outside the key list leaves both unchanged.
										SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
										SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
										Date date = dateformat.parse(projectSelected.lastConstructed);
										String lastConstructed = formatter.format(date);
										// Keys are unique, so at most one entry matches even
										// though the loop has no break.
										for (int i = 0; i < buildYearsKeys.size(); i++) {
											if (lastConstructed.equalsIgnoreCase(buildYearsKeys.get(i))) {
												editTextBuildYear.setText(buildYears.get(i));
												request.builtYear = buildYearsKeys.get(i);

											}
										}
									}
									editTextSize.setText(projectSelected.getSize());
								}
								// Runs for both outcomes, so an empty result clears the street id
								// and size copied from any earlier project.
								setRequestValuesAfterProjectIsSelected();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}

				}).setCloseWhenError(false).setResponseCheckingSituation(SimpleRequestResponseTask.RESPONSE_CHECKING_SVE).execute();

			}

			@Override
			public void setTopRightAction(TextView textViewSubmit) {

			}

			@Override
			public String validateData() {
				return null;
			}
		});

		return view;
	}

	/**
	 * Marketing Page
	 */
	private View initializeMarketingPage() {
		// Its loadPage only wires Start Now, which jumps to the sign-up form at index 0 without
		// animation.
		View view = View.inflate(this, R.layout.property_tracker_marketing, null);

		btnStartNow = (Button) view.findViewById(R.id.btnStartNow);

		view.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {

			@Override
			public void loadPage() {
				btnStartNow.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewPagerPages.setCurrentItem(PAGE_SIGN_UP_PROPERTY_TRACKER, false);
					}
				});
			}

			@Override
			public void refreshPage() {

			}

			@Override
			public void overrideTitle() {
				textViewTitle.setText("mySG Home");
			}

			@Override
			public void setTopRightAction(TextView textViewSubmit) {

			}

			@Override
			public String validateData() {
				return null;
			}
		});

		return view;
	}

	/**
	 * Share reminder page
	 */
	private View initializeShareRemainder() {
		// Inviting later opens PropertyTrackerTotalActivity and finishes this one; inviting now
		// jumps to the invite page at index 3.
		View view = View.inflate(this, R.layout.property_tracker_share_remainder, null);

		btnInviteLater = (Button) view.findViewById(R.id.btnInviteLater);
		btnInviteNow = (Button) view.findViewById(R.id.btnInviteNow);

		view.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {

			@Override
			public void loadPage() {

				btnInviteLater.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(PropertyTrackerActivity.this, PropertyTrackerTotalActivity.class);
						startActivity(intent);
						finish();
					}
				});

				btnInviteNow.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewPagerPages.setCurrentItem(PAGE_INVITE_CLIENT, false);
					}
				});
			}

			@Override
			public void refreshPage() {

			}

			@Override
			public void overrideTitle() {
				textViewTitle.setText(getString(R.string.propertyTrackerSignUp));
			}

			@Override
			public void setTopRightAction(TextView textViewSubmit) {

			}

			@Override
			public String validateData() {
				return null;
			}
		});

		return view;
	}

	/**
	 * Invite Clients
	 */
	private View initializeInvitePeople() {
		// Binds the share icons, message field and URL labels; URLs are fetched, and handlers
		// attached, in loadPage.
		View view = View.inflate(this, R.layout.layout_invite_propertytracker, null);

		imgWhatsapp = (ImageView) view.findViewById(R.id.imageViewWhatsapp);
		imgTwitter = (ImageView) view.findViewById(R.id.imageViewTwitter);
		imgFacebook = (ImageView) view.findViewById(R.id.imageViewFacebook);
		imgEmail = (ImageView) view.findViewById(R.id.imageViewMail);
		imgSms = (ImageView) view.findViewById(R.id.imageViewSMS);
		imgQRCode = (ImageView) view.findViewById(R.id.imageViewQRCode);

		editTextShareMessage = (EditText) view.findViewById(R.id.editText_inviteMessage);
		btnDoneInviting = (Button) view.findViewById(R.id.buttonDoneInviting);
		textViewShareURL = (TextView) view.findViewById(R.id.textViewURL);
		textViewCopyToClipBoard = (TextView) view.findViewById(R.id.textViewCopyLink);
		textViewPersonalURL = (TextView) view.findViewById(R.id.textViewPersonalLink);
		textViewRestoreDefaultTemplate = (TextView) view.findViewById(R.id.textViewRestoreDefaultTemplate);

		view.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {

			@Override
			public void loadPage() {

				getInviteUrls();

				textViewRestoreDefaultTemplate.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// Restores the last message saved in preferences; an empty result means
						// none was saved, and the field is left untouched.
						String savedText = readFromSharePrefernce();

						if (!StringUtil.isNullOrEmpty(savedText)) {
							editTextShareMessage.setText(savedText);
						}

					}
				});

				btnDoneInviting.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The message is saved so it can be restored later; an empty message is
						// not saved.
						String shareMessage = editTextShareMessage.getText().toString();
						savedInSharePreference(shareMessage);

						UIUtil.getAlertDialogAndClose(PropertyTrackerActivity.this, "Done Inviting", getResources().getString(R.string.property_tracker_invitation_info)).show();

					}
				});

				imgWhatsapp.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						if (!StringUtil.isNullOrEmpty(whatsappShareUrl)) {
							shareByWhatsApp();
						}

						else {
							getShareUrlForDifferentSource(5);
						}
					}
				});

				textViewPersonalURL.setMovementMethod(LinkMovementMethod.getInstance());

				textViewPersonalURL.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// Opens the URL currently embedded in the message in whatever app handles
						// web links.
						if (!StringUtil.isNullOrEmpty(contentURL)) {
							Intent openLink = new Intent(Intent.ACTION_VIEW);
							openLink.setData(Uri.parse(contentURL));
							startActivity(openLink);
						}
					}
				});

				imgTwitter.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						if (!StringUtil.isNullOrEmpty(twitterShareUrl)) {
							shareByTwitter();
						}

						else {
							getShareUrlForDifferentSource(4);
						}

					}
				});

				// A new ShareDialog replaces the one made in setupInitializeViews, registered with
				// the same callback manager.
				FacebookSdk.sdkInitialize(PropertyTrackerActivity.this.getApplicationContext());
				shareDialog = new ShareDialog(PropertyTrackerActivity.this);
				shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
					@Override
					public void onSuccess(Sharer.Result result) {

					}

					@Override
					public void onCancel() {

					}

					@Override
					public void onError(FacebookException error) {

					}
				});

				imgFacebook.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						if (!StringUtil.isNullOrEmpty(fbShareUrl)) {
							shareByFacebook();
						}

						else {
							getShareUrlForDifferentSource(3);
						}

					}
				});

				imgEmail.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						if (!StringUtil.isNullOrEmpty(emailShareUrl)) {
							shareByEmail();
						}

						else {
							getShareUrlForDifferentSource(2);
						}

					}
				});

				imgSms.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						if (!StringUtil.isNullOrEmpty(smsShareUrl)) {
							shareBySms();
						}

						else {
							getShareUrlForDifferentSource(1);
						}

					}
				});

				imgQRCode.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showQRCode();

					}
				});

				textViewCopyToClipBoard.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Copies the embedded URL, not the channel-specific URLs, to the
						// clipboard.
						ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("Test", contentURL);

						clipboard.setPrimaryClip(clip);
						Toast.makeText(PropertyTrackerActivity.this, "Copy to clipboard", Toast.LENGTH_SHORT).show();

					}
				});

			}

			// Saves the message before swapping URLs, so the stored template keeps the generic
			// URL. Every occurrence of contentURL is replaced by the WhatsApp URL, and an empty
			// message falls back to the default string. The intent targets the WhatsApp package,
			// and any failure, such as the app missing, is caught and reported with a toast.
			public void shareByWhatsApp() {
				try {

					String shareMessage = editTextShareMessage.getText().toString();
					savedInSharePreference(shareMessage);

					// Example: with contentURL set to X and the WhatsApp URL set to W, the message
					// "See X now" becomes "See W now"; text without X is sent unchanged.
					if (shareMessage.contains(contentURL)) {
						shareMessage = shareMessage.replace(contentURL, whatsappShareUrl);
					}

					if (StringUtil.isNullOrEmpty(shareMessage)) {
						shareMessage = getString(R.string.shareMessage);
					}

					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
					shareIntent.setType("text/plain");
					shareIntent.setPackage("com.whatsapp");
					startActivity(shareIntent);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(PropertyTrackerActivity.this, R.string.error_whats_app_not_available, Toast.LENGTH_SHORT).show();

				}

			}

			// Looks for an installed ACTION_SEND handler whose package starts with
			// com.twitter.android and targets it directly. With none found, it opens a fixed web
			// intent URL instead and shows a toast. Unlike the other channels, an empty message is
			// sent as it is.
			public void shareByTwitter() {

				Intent intent = new Intent(Intent.ACTION_SEND);
				String shareMessage = editTextShareMessage.getText().toString();
				savedInSharePreference(shareMessage);

				if (shareMessage.contains(contentURL)) {
					Log.d("replace", "replaced");
					shareMessage = shareMessage.replace(contentURL, twitterShareUrl);
				}

				intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
				intent.setType("text/plain");
				final PackageManager pm = getPackageManager();
				final List<ResolveInfo> matches = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				boolean found = false;
				for (final ResolveInfo info : matches) {
					if (info.activityInfo.packageName.startsWith("com.twitter.android")) {
						intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
						found = true;
						break;
					}
				}
				if (!found) {
					Intent sharingIntent = new Intent();
					sharingIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
					sharingIntent.setAction(Intent.ACTION_VIEW);
					sharingIntent.setData(Uri.parse("https://twitter.com/intent/tweet?text=message&via=profileName"));
					startActivity(sharingIntent);
					Toast.makeText(PropertyTrackerActivity.this, "Twitter app isn't found", Toast.LENGTH_LONG).show();
				}

				else {
					startActivity(intent);
				}

			}

			// Does nothing, not even saving the message, when the share dialog reports that it
			// cannot show link content. Otherwise the message goes in as the quote and the
			// Facebook URL as the link.
			public void shareByFacebook() {

				if (ShareDialog.canShow(ShareLinkContent.class)) {
					String shareMessage = editTextShareMessage.getText().toString();
					savedInSharePreference(shareMessage);

					if (shareMessage.contains(contentURL)) {
						Log.d("replace", "replaced");
						shareMessage = shareMessage.replace(contentURL, fbShareUrl);
					}

					if (StringUtil.isNullOrEmpty(shareMessage)) {
						shareMessage = getString(R.string.shareMessage);
					}

					ShareLinkContent linkContent = new ShareLinkContent.Builder().setQuote(shareMessage).setContentUrl(Uri.parse(fbShareUrl))
							.build();

					shareDialog.show(linkContent);
				}
			}

			// Sends a message/rfc822 intent through a chooser, so only mail apps are offered. With
			// no mail app installed, the ActivityNotFoundException is caught and a toast is shown.
			public void shareByEmail() {

				String shareMessage = editTextShareMessage.getText().toString();
				savedInSharePreference(shareMessage);

				if (shareMessage.contains(contentURL)) {
					Log.d("replace", "replaced");
					shareMessage = shareMessage.replace(contentURL, emailShareUrl);
				}

				if (StringUtil.isNullOrEmpty(shareMessage)) {
					shareMessage = getString(R.string.shareMessage);
				}

				Intent email = new Intent(Intent.ACTION_SEND);
				email.setType("message/rfc822");
				email.putExtra(Intent.EXTRA_EMAIL, new String[] { "recipient@example.com" });
				email.putExtra(Intent.EXTRA_SUBJECT, "my Property Tracker");
				email.putExtra(Intent.EXTRA_TEXT, shareMessage + "");

				try {
					startActivity(Intent.createChooser(email, "Send mail..."));
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(PropertyTrackerActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
				}
			}

			public void shareBySms() {

				// Here the URL swap happens before saving, so the stored template keeps the SMS
				// URL rather than the generic one. The body is put in both EXTRA_TEXT and sms_body
				// for messaging apps that read either.
				if (!StringUtil.isNullOrEmpty(smsShareUrl)) {

					String shareMessage = editTextShareMessage.getText().toString();
					if (shareMessage.contains(contentURL)) {
						Log.d("replace", "replaced");
						shareMessage = shareMessage.replace(contentURL, smsShareUrl);
					}

					savedInSharePreference(shareMessage);

					if (StringUtil.isNullOrEmpty(shareMessage)) {
						shareMessage = getString(R.string.shareMessage);
					}

					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
					intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
					intent.putExtra("sms_body", shareMessage);
					startActivity(intent);
				}

			}

			@Override
			public void refreshPage() {

			}

			// Requests a share URL for one source code and, on a result, stores it in that
			// channel's field and shares right away. Afterwards it resets contentURL to
			// shareBitUrl and rewrites the message field with the default text, so edits made
			// before the tap are replaced once the share has started.
			private void getShareUrlForDifferentSource(final int source) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("source", String.valueOf(source));

				new SimpleRequestResponseTask(PropertyTrackerActivity.this, PackageUtil.getBaseUrl(PropertyTrackerActivity.this) + "/srx/tracker/getInviteUrl/propertyTracker.srx", params, "result",
						new SimpleRequestResponseTaskInterface() {
							@Override
							public void handleResponse(JSONObject response) throws Exception {

								// A response without a result field leaves every field and the
								// message unchanged.
								if (response.has("result")) {
									String shareUrl = response.getString("result");

									System.out.print("result " + contentURL + "  Vs " + shareUrl);

									switch (source) {

									case 1:

										smsShareUrl = shareUrl;
										shareBySms();
										break;

									case 2:
										emailShareUrl = shareUrl;
										shareByEmail();
										break;

									case 3:
										fbShareUrl = shareUrl;
										shareByFacebook();
										break;

									case 4:
										twitterShareUrl = shareUrl;
										shareByTwitter();
										break;
									case 5:
										whatsappShareUrl = shareUrl;
										shareByWhatsApp();
										break;

									// An unknown source stores nothing and shares nothing; only
									// the reset below runs.
									default:
										break;

									}

									contentURL = shareBitUrl;
									String shareMessage = getResources().getString(R.string.shareMessage);

									editTextShareMessage.setText(shareMessage + " " + contentURL);

									if (!StringUtil.isNullOrEmpty(shareBitUrl)) {
										textViewShareURL.setText(shareBitUrl);
									}

								}

							}

						}).setCloseWhenError(false).setCheckResponse(true).execute();

			}

			public void overrideTitle() {
				textViewTitle.setText(getString(R.string.brandMyName));
			}

			public void setTopRightAction(TextView textViewSubmit) {

			}

			public String validateData() {
				return null;
			}

			// Fetches the invite URLs. A QR URL is turned into a bitmap right away, and the invite
			// URL becomes shareBitUrl. contentURL is set to shareBitUrl even when this response
			// lacked one, and the message field is reset to the default text followed by two
			// spaces and that URL.
			private void getInviteUrls() {
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("action", "getInviteUrls");
				new SimpleRequestResponseTask(PropertyTrackerActivity.this, PackageUtil.getBaseUrl(PropertyTrackerActivity.this) + "/mobile/iphone/propertyTracker.mobile3", parameters,
						"result", new SimpleRequestResponseTaskInterface() {
							@Override
							public void handleResponse(JSONObject response) throws Exception {

								JSONObject responseData = response.getJSONObject("result");

								if (responseData.has("inviteUrlQrCode") && !responseData.isNull("inviteUrlQrCode")) {
									shareSRXUrl = responseData.getString("inviteUrlQrCode");
									generateQRCode(shareSRXUrl);
								}

								if (responseData.has("inviteUrl") && !responseData.isNull("inviteUrl")) {
									shareBitUrl = responseData.getString("inviteUrl");
								}

								contentURL = shareBitUrl;

								String shareMessage = getResources().getString(R.string.shareMessage);

								editTextShareMessage.setText(shareMessage + "  " + contentURL);

								if (!StringUtil.isNullOrEmpty(shareBitUrl)) {
									textViewShareURL.setText(shareBitUrl);
								}

							}
						}).setCloseWhenError(false).setCheckResponse(true).execute();
			}

			// Builds a full-screen dialog from the QR template and fills in the bitmap and URL. It
			// renders the template to a bitmap, saves that to the device's image store and then
			// shows the dialog, so each tap saves another copy. Any exception is printed and the
			// dialog is not shown.
			private void showQRCode() {

				try {

					final Dialog dialog = new Dialog(PropertyTrackerActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.property_tracker_qr_code);

					WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
					layoutParams.copyFrom(dialog.getWindow().getAttributes());
					layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
					layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
					dialog.getWindow().setAttributes(layoutParams);

					final RelativeLayout layoutQR = (RelativeLayout) dialog.findViewById(R.id.layout_QRCodeTemplate);
					TextView textViewQRTitle = (TextView) dialog.findViewById(R.id.textViewQRCodeTitle);
					ImageView qrCodeImage = (ImageView) dialog.findViewById(R.id.imageViewQRCode);
					TextView textViewByteURL = (TextView) dialog.findViewById(R.id.textViewByteURL);
					ImageView imgCancel = (ImageView) dialog.findViewById(R.id.imageViewCancel);

					textViewQRTitle.setText("Scan QR Code to know the current value of your property");

					if (qrCodeBitmap != null) {
						qrCodeImage.setImageBitmap(qrCodeBitmap);
					}

					if (!StringUtil.isNullOrEmpty(shareBitUrl)) {
						textViewByteURL.setText(shareBitUrl);
						textViewByteURL.setMovementMethod(LinkMovementMethod.getInstance());
					}

					layoutQR.setDrawingCacheEnabled(true);
					layoutQR.buildDrawingCache();

					// The dialog is not shown yet, so its views have no size; an UNSPECIFIED
					// measure and a layout at the origin give the template its natural size before
					// it is drawn.
					int measureSpec = View.MeasureSpec.makeMeasureSpec(0 /* any */, View.MeasureSpec.UNSPECIFIED);
					layoutQR.measure(measureSpec, measureSpec);

					layoutQR.layout(0, 0, layoutQR.getMeasuredWidth(), layoutQR.getMeasuredHeight());

					// The drawing cache holds the measured template, including the QR image and
					// URL text, as one bitmap.
					Bitmap bitmapToShare = layoutQR.getDrawingCache();

					MediaStore.Images.Media.insertImage(PropertyTrackerActivity.this.getApplicationContext().getContentResolver(), bitmapToShare, null, null);
					Toast.makeText(PropertyTrackerActivity.this, "Saved in your gallery!", Toast.LENGTH_LONG).show();
					// The cache is released only after the image store has received the bitmap.
					layoutQR.setDrawingCacheEnabled(false);

					textViewByteURL.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							// Tapping the URL under the code opens it in a browser.
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(shareBitUrl));
							startActivity(browserIntent);

						}
					});

					imgCancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();

						}
					});

					dialog.show();

				} catch (Exception e) {

					e.printStackTrace();
				}

			}

			// Asks QRCodeWriter for a 150 by 150 matrix with low error correction. Each cell is
			// copied into an ARGB bitmap, black where the module is set and white elsewhere, and
			// the result goes to qrCodeBitmap. A WriterException is printed and leaves
			// qrCodeBitmap at its previous value.
			private void generateQRCode(String content) {
				try {
					Bitmap bitPlagiarCheck = null;

					final int WIDTH = 150;
					final int HEIGHT = 150;

					Hashtable hints = new Hashtable();
					hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
					QRCodeWriter writer = new QRCodeWriter();

					BitMatrix bm = writer.encode(content, BarcodeFormat.QR_CODE, WIDTH, HEIGHT, hints);

					Bitmap clipboardBitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);

					for (int i = 0; i < WIDTH; i++) {// width
						for (int j = 0; j < HEIGHT; j++) {// height
							// BitMatrix.get takes x then y, so i walks columns and j walks rows,
							// matching setPixel's order.
							clipboardBitmap.setPixel(i, j, bm.get(i, j) ? Color.BLACK : Color.WHITE);

						}
					}
					if (clipboardBitmap != null) {
						bitPlagiarCheck = clipboardBitmap;
						qrCodeBitmap = bitPlagiarCheck;
					} else {

						Toast.makeText(getApplicationContext(), "Cannot generate to qr code. String is wrong", Toast.LENGTH_SHORT).show();

					}

				} catch (WriterException e) {
					e.printStackTrace();
				}
			}

		});

		return view;
	}

	/**
	 * Edit mode sends updateCurrentAddress with ptUserId, size and either trimmed floor and unit
	 * (non-landed) or landType (landed), then finishes with RESULT_OK. Sign-up sends postal,
	 * building number, type, size, street id, land type and either floor and unit or build year
	 * and tenure. On success it sets RESULT_OK and moves to the reminder page without finishing.
	 */
	private void signUp() {

		if (FOR_TYPE_KEY == FOR_TYPE_EDIT) {
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("ptUserId", propertyTrackerPOToEdit.ptUserId);

			if (!CommonUtil.isLanded(Integer.parseInt(propertyTrackerPOToEdit.cdResearchSubtype))) {
				// Missing floor or unit is sent as an empty string rather than omitted; present
				// values are trimmed.
				parameters.put("unitFloor", (StringUtil.isNullOrEmpty(request.floor)) ? "" : request.floor.trim());
				parameters.put("unitNo", (StringUtil.isNullOrEmpty(request.unit)) ? "" : request.unit.trim());
			}

			else {
				if (!StringUtil.isNullOrEmpty(request.typeOfArea)) {
					// LAND maps to L, and every other non-empty area maps to S; an empty area
					// sends no landType.
					parameters.put("landType", (!request.typeOfArea.toUpperCase().equals("LAND") ? "S" : "L"));
				}
			}

			parameters.put("size", request.size);
			parameters.put("action", "updateCurrentAddress");

			new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/iphone/propertyTracker.mobile3", parameters, "result", new SimpleRequestResponseTaskInterface() {

				@Override
				public void handleResponse(JSONObject response) throws Exception {
					System.out.println("PROPERTY_TRACKER_REQUEST " + response.toString());
					setResult(Activity.RESULT_OK);
					finish();
				}
			}).setCloseWhenError(false).setCheckResponse(true).execute();
		}

		else {

			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("postalCode", request.postal);
			// The building number comes from the postal-code lookup; when it is missing, an empty
			// string is sent.
			parameters.put("buildingNumber", (!StringUtil.isNullOrEmpty(request.buildingNum)) ? request.buildingNum : "");

			if (!CommonUtil.isLanded(Integer.parseInt(request.type))) {
				parameters.put("unitFloor", request.floor);
				parameters.put("unitNo", request.unit);
			}

			else {

				Log.d("buildYear", String.valueOf(request.builtYear));
				parameters.put("builtYear", request.builtYear);

				System.out.println("request tenure" + request.tenure);
				if (!StringUtil.isNullOrEmpty(request.tenure)) {
					// request.tenure is 1-based, so subtracting 1 gives the spinner item. Example:
					// "2" reads item 1; a label containing LEASE in any case sends tenure "2", and
					// any other label sends "1".
					if (spinnerTenure.getItemAtPosition(Integer.parseInt(request.tenure) - 1).toString().toUpperCase().contains("LEASE")) {
						parameters.put("tenure", "2");
					}

					else {
						parameters.put("tenure", "1");
					}
				}
			}

			if (!StringUtil.isNullOrEmpty(request.typeOfArea)) {

				// STRATA maps to S and LAND to L regardless of case; any other value is sent as it
				// is.
				if (request.typeOfArea.toUpperCase().equalsIgnoreCase("STRATA")) {
					parameters.put("landType", "S");
				}

				else if (request.typeOfArea.toUpperCase().equalsIgnoreCase("LAND")) {
					parameters.put("landType", "L");

				}

				else {

					parameters.put("landType", request.typeOfArea);

				}

			} else {

				// With no stored area, the spinner's current text is used, which can be its
				// position-0 entry, and is stored into request.typeOfArea.
				if (spinnerTypeOfArea != null) {

					request.typeOfArea = spinnerTypeOfArea.getSelectedItem().toString();

					if (!StringUtil.isNullOrEmpty(request.typeOfArea)) {

						if (request.typeOfArea.toUpperCase().equalsIgnoreCase("STRATA")) {
							parameters.put("landType", "S");
						}

						else if (request.typeOfArea.toUpperCase().equalsIgnoreCase("LAND")) {
							parameters.put("landType", "L");

						}

						else {

							parameters.put("landType", request.typeOfArea);

						}

					} else {

						// An empty spinner text is sent as the empty land type.
						parameters.put("landType", request.typeOfArea);

					}

				}
			}

			parameters.put("cdResearchSubtype", request.type);
			parameters.put("size", request.size);
			parameters.put("streetId", request.crunchStreetId);
			parameters.put("action", "signup");

			new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/iphone/propertyTracker.mobile3", parameters, "result", new SimpleRequestResponseTaskInterface() {

				@Override
				public void handleResponse(JSONObject response) {
					setResult(Activity.RESULT_OK);
					viewPagerPages.setCurrentItem(PAGE_SHARE_REMAINDER, false);
				}
			}).setCloseWhenError(false).setCheckResponse(true).execute();

		}

	}

	/**
	 * Deletes the tracked property by ptUserId; on success the activity finishes with RESULT_OK so
	 * the caller can reload.
	 */
	private void removePropertyTracker(String ptUserId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("ptUserId", ptUserId);
		params.put("action", "removeMyPropertyTracker");

		System.out.println("parameters string " + params.toString());

		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/iphone/propertyTracker.mobile3", params, "result", new SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject response) throws Exception {
				System.out.println("PROPERTY_TRACKER_REQUEST " + response.toString());
				setResult(Activity.RESULT_OK);
				finish();
			}
		}).setCloseWhenError(false).setCheckResponse(true).execute();

	}

	/** Sets values of request after user has selected a project **/
	private void setRequestValuesAfterProjectIsSelected() {
		// Clearing first means a lookup that finds no project leaves no street id or size from an
		// earlier one; the PES fields are reset as well.
		request.crunchStreetId = null;
		request.size = null;
		request.includePes = false;
		request.pesSize = null;

		if (projectSelected != null) {
			request.crunchStreetId = projectSelected.getStreetId();
			request.size = projectSelected.getSize();
		}

	}

	/**
	 * Returns false with an alert when the PES size is not an integer, or, unless the address may
	 * lack a unit, when a non-landed type has a bad floor or an empty unit. A missing type shows
	 * an alert but still returns true; findProperty's own empty-type check then stops the lookup.
	 */
	private boolean validateTop() {

		if (request.includePes && !StringUtil.isInteger(request.pesSize)) {
			showAlertDialog(getString(R.string.app_name), getString(R.string.newIndicativeValuation_pesSizeNotValid));
			return false;
		}

		boolean possiblyNoUnit = (selectedAddressResult.possiblyNoUnit != null && selectedAddressResult.possiblyNoUnit);
		if (!possiblyNoUnit) {

			if (!StringUtil.isNullOrEmpty(request.type)) {

				if (!CommonUtil.isLanded(Integer.parseInt(request.type))) {

					// The floor must be digits with an optional leading b or B, matched against
					// the whole string. Examples: "12", "B1" and "b" pass, while "1B" and "-1"
					// fail; an empty floor is already rejected by the first test.
					if (StringUtil.isNullOrEmpty(request.floor) || !request.floor.matches("((b|B)?[0-9]*)")) {
						showAlertDialog(getString(R.string.app_name), getString(R.string.newIndicativeValuation_floorNotValid));
						return false;
					}

					if (StringUtil.isNullOrEmpty(request.unit)) {
						showAlertDialog(getString(R.string.app_name), getString(R.string.newIndicativeValuation_unitNotValid));
						return false;
					}
				}
			} else {

				UIUtil.getAlertDialog(PropertyTrackerActivity.this, "Agent Connect", "Please Choose Property Type").show();

			}

		}

		return true;
	}

	/**
	 * Runs the same checks as validateTop without alerts, and also fails when no postal code is
	 * set or when the type is missing.
	 */
	private boolean validateTopWithoutAlert() {

		if (StringUtil.isNullOrEmpty(request.postal)) {
			return false;
		}

		if (request.includePes && !StringUtil.isInteger(request.pesSize)) {
			return false;
		}

		boolean possiblyNoUnit = (selectedAddressResult.possiblyNoUnit != null && selectedAddressResult.possiblyNoUnit);
		if (!possiblyNoUnit) {

			if (StringUtil.isNullOrEmpty(request.type)) {
				return false;
			}

			if (!CommonUtil.isLanded(Integer.parseInt(request.type))) {
				if (StringUtil.isNullOrEmpty(request.floor) || !request.floor.matches("((b|B)?[0-9]*)")) {
					return false;
				}

				if (StringUtil.isNullOrEmpty(request.unit)) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Property Information
	 */
	private void populatePropertyInformation() {
		// Both lists are rebuilt from scratch on every sign-up page load.
		generatePropertyTypeLists();
		generateBuildYear();

	}

	private void generatePropertyTypeLists() {
		// Clears first so repeated loads do not duplicate entries. It fills from two parallel
		// resource arrays and expects the value array to be at least as long as the key array.
		propertyTypesAll.clear();

		String propertyTypeKeys[] = getResources().getStringArray(R.array.valuationPropertyTypeKey);

		String propertyTypeValues[] = getResources().getStringArray(R.array.valuationPropertyTypeValue);

		for (int i = 0; i < propertyTypeKeys.length; i++) {
			PropertyType pType = new PropertyType();
			pType.propertySubType = propertyTypeKeys[i];
			pType.name = propertyTypeValues[i];
			propertyTypesAll.add(pType);
		}

		System.out.println("Property Type lists are");

	}

	/**
	 * With Y as the current year, index 0 is "Select" with key "0". Indexes 1 to 36 hold years Y
	 * down to Y-35, with matching keys. The last entry is labelled "Before Y-35" but keyed Y-36,
	 * so the lists have 38 entries and every key is unique.
	 */
	private void generateBuildYear() {

		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		buildYears = new ArrayList<String>();
		buildYearsKeys = new ArrayList<String>();

		buildYears.add("Select");
		buildYearsKeys.add("0");

		for (int i = 0; i < 37; i++) {

			if (i == 36) {
				buildYears.add("Before " + (year - (i - 1)));
				buildYearsKeys.add(String.valueOf(year - (i)));
			} else {
				buildYears.add(String.valueOf(year - i));
				buildYearsKeys.add(String.valueOf(year - i));
			}

		}

	}

	private void clickSearchSuggestion(int position) {
		// position indexes searchResult. The click listener maps the tapped, possibly filtered,
		// suggestion back to that index by its address.
		AddressResult addressSelected = searchResult.get(position);
		// The postal code is taken from the suggestion itself; building, subtype, area and unit
		// details come from the postal-code lookup below.
		request.postal = addressSelected.postalCode;

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("skipCommercial", "Y");
		parameters.put("postalCode", request.postal);
		parameters.put("subType", "0");

		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/srx/listing/getAddressByPostalCode/redefinedSearch.srx", parameters, "data", new SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject response) throws Exception {

				if (response != null) {
					try {
						if (response.has("data")) {

							JSONObject responseData = response.getJSONObject("data");

							// A fresh result replaces the old one, so possiblyNoUnit and the other
							// fields reflect only this address; keys missing or null in the
							// response stay null.
							selectedAddressResult = new AddressResult();

							if (responseData.has("buildingKey") && !responseData.isNull("buildingKey")) {
								selectedAddressResult.buildingKey = responseData.getString("buildingKey");
							}

							if (responseData.has("propertySubType") && !responseData.isNull("propertySubType")) {
								selectedAddressResult.propertySubType = responseData.getString("propertySubType");
							}

							if (responseData.has("propertyType") && !responseData.isNull("propertyType")) {
								selectedAddressResult.propertyType = responseData.getString("propertyType");
							}

							if (responseData.has("buildingNum") && !responseData.isNull("buildingNum")) {
								selectedAddressResult.buildingNum = responseData.getString("buildingNum");
							}

							if (responseData.has("possiblyNoUnit") && !responseData.isNull("possiblyNoUnit")) {
								selectedAddressResult.possiblyNoUnit = responseData.getBoolean("possiblyNoUnit");
							}

							if (responseData.has("typeOfArea") && !responseData.isNull("typeOfArea")) {
								selectedAddressResult.typeOfArea = responseData.getString("typeOfArea");

							}

							if (responseData.has("possiblyNoUnit") && !responseData.isNull("possiblyNoUnit")) {
								Boolean possiblyNoUnit = responseData.getBoolean("possiblyNoUnit");

								// An address that may lack a unit relabels the unit field as
								// optional, and validateTop then skips the floor and unit checks.
								if (possiblyNoUnit) {
									textViewUnit.setText("Unit#\n(Optional)");
								}
							}

						}

						// Area and building number are copied only when non-empty, so an earlier
						// value is kept when this lookup has none.
						if (selectedAddressResult != null && !StringUtil.isNullOrEmpty(selectedAddressResult.typeOfArea)) {
							request.typeOfArea = selectedAddressResult.typeOfArea;
						}

						if (selectedAddressResult != null && !StringUtil.isNullOrEmpty(selectedAddressResult.buildingNum)) {
							request.buildingNum = selectedAddressResult.buildingNum;
						}

						for (int i = 0; i < propertyTypesAll.size(); i++) {

							PropertyType temp = propertyTypesAll.get(i);

							// Selects the spinner entry whose key matches the returned subtype,
							// ignoring case; no match, or a missing subtype, leaves the spinner
							// and request.type unchanged.
							if (temp != null && temp.propertySubType.equalsIgnoreCase(selectedAddressResult.propertySubType)) {
								spinnerPropertyType.setSelection(i);
								request.type = selectedAddressResult.propertySubType;
								break;
							}

						}

						// Re-runs refreshPage on the current page so visibility follows the new
						// type and area.
						getPageDataViewHandler(viewPagerPages.getCurrentItem()).refreshPage();

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

			}
		}).setCloseWhenError(false).execute();

	}

	/**
	 * Display names in propertyTypesAll order, which keeps spinner positions aligned with that
	 * list.
	 */
	private List<String> getPropertyTypeList() {
		List<String> list = new ArrayList<String>();

		for (PropertyType temp : propertyTypesAll) {
			list.add(temp.name);
		}

		return list;
	}

	/**
	 * Looks up addresses after each edit once the trimmed text has at least four characters,
	 * without a progress bar. Results replace searchResult and the dropdown adapter only when
	 * non-empty, so an empty reply keeps the previous suggestions.
	 */
	private class SearchTextWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String value = s.toString().trim();

			// Example: "1234" starts a lookup, while "123" and " 12 " (trimmed to "12") do not.
			if (value.length() < 4) {
				return;
			}

			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("query", value);
			parameters.put("limit", "50");

			new SimpleRequestResponseTask(PropertyTrackerActivity.this, PackageUtil.getBaseUrl(PropertyTrackerActivity.this) + "/common/sveMobile.agent?action=searchWithWalkup", parameters, "data",
					new SimpleRequestResponseTaskInterface() {
						@Override
						public void handleResponse(JSONObject response) throws Exception {
							Type listType = new TypeToken<List<AddressResult>>() {
							}.getType();
							List<AddressResult> queryResult = new Gson().fromJson(response.getString("data"), listType);

							if (!queryResult.isEmpty()) {
								searchResult.clear();

								List<String> resultList = new ArrayList<String>();
								for (AddressResult temp : queryResult) {
									searchResult.add(temp);
									resultList.add(temp.address);
								}

								ArrayAdapter<String> adapter = new ArrayAdapter<String>(PropertyTrackerActivity.this, R.layout.autocomplete_result_row_small_font, R.id.textView_row, resultList);
								autoCompleteTextViewSearch.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}
						}
					}).setCloseWhenError(false).setShowProgressBar(false).execute();
		}
	}

	/**
	 * Filled by Gson from search results (address and postal code are used) and by hand in
	 * clickSearchSuggestion. possiblyNoUnit is boxed so that an absent value stays null, which the
	 * validators treat as false.
	 */
	private class AddressResult {
		private String address;
		private String postalCode;
		private String buildingNum;
		private String buildingKey;
		private String propertySubType;
		private String propertyType;
		private Boolean possiblyNoUnit;
		private String typeOfArea;
	}

	/**
	 * adapter for My Listing
	 */
	private class MyClientRowAdapter extends SimpleBaseAdapter {
		private Context context;

		public MyClientRowAdapter(Context context) {
			this.context = context;
		}

		/**
		 * Inflates the row layout only when there is no view to recycle, and binds no data to it;
		 * getCount reports a fixed three rows.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = View.inflate(context, R.layout.my_clients_detail, null);

			}

			return convertView;
		}

		@Override
		public int getCount() {
			return 3;
		}
	}

	/**
	 * Returns the last saved invite message from default preferences, or an empty string when
	 * nothing has been saved.
	 */
	public String readFromSharePrefernce() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PropertyTrackerActivity.this);
		String inivtePreference = prefs.getString("InviteTemplate", "");
		return inivtePreference;
	}

	public void savedInSharePreference(String saveValue) {

		// Null or empty text is not written, so an earlier saved message survives an empty share.
		if (!StringUtil.isNullOrEmpty(saveValue)) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PropertyTrackerActivity.this);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("InviteTemplate", saveValue);
			editor.apply();
		}

	}

	// My Listing Page
	private View initializeMyProperty() {

		View view = View.inflate(this, R.layout.property_tracker_listing, null);
		myClientListView = (ListView) view.findViewById(R.id.listViewMyClients);
		myOwnPropertyListing = (TextView) view.findViewById(R.id.textViewMyOwnListing);
		myClientListing = (TextView) view.findViewById(R.id.textViewMyClients);
		clientListingLayout = (ViewGroup) view.findViewById(R.id.myclientListLayout);

		view.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {

			@Override
			public void loadPage() {

				myClientRowAdapter = new MyClientRowAdapter(PropertyTrackerActivity.this);
				myClientListView.setAdapter(myClientRowAdapter);
				myClientRowAdapter.notifyDataSetChanged();
				myClientListing.setBackgroundResource(0);
				myOwnPropertyListing.setBackgroundResource(R.drawable.textunderline);

				myOwnPropertyListing.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						myClientListing.setBackgroundResource(0);
						myOwnPropertyListing.setBackgroundResource(R.drawable.textunderline);
					}
				});
				myClientListing.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						myOwnPropertyListing.setBackgroundResource(0);
						myClientListing.setBackgroundResource(R.drawable.textunderline);

					}
				});

			}

			@Override
			public void refreshPage() {

			}

			@Override
			public void overrideTitle() {
				textViewTitle.setText(getString(R.string.myPropertyTracker));
			}

			@Override
			public void setTopRightAction(TextView textViewSubmit) {

			}

			@Override
			public String validateData() {
				return null;
			}
		});

		return view;
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();

	}

	@SuppressWarnings("unused")
	private void setPropertyTypeModel(String type, String size) {
	}

	/**
	 * Keys and values go to the picker as parallel arrays, with an empty selectedKey; the picker's
	 * result is read in onActivityResult from the key and value extras.
	 */
	private void goToSinglePickerActivity(String[] key, String[] values, String title, int requestCode) {

		Intent intent = new Intent(PropertyTrackerActivity.this, SinglePickerActivity.class);
		intent.putExtra("pickerKey", key);
		intent.putExtra("pickerValue", values);
		intent.putExtra("title", title);
		intent.putExtra("selectedKey", "");
		startActivityForResult(intent, requestCode);

	}

	private void showMarketingPage() {
		// Unlike the button-driven moves, this page change is animated.
		viewPagerPages.setCurrentItem(PAGE_MARKETING, true);
	}

	private PageDataViewHandler getPageDataViewHandler(int index) {
		// The index must be valid for pages; in invite-only mode only index 0 exists.
		return (PageDataViewHandler) pages.get(index).getTag(KEY_PAGE_DATA_VIEW_HANDLER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A build-year result stores both the label and the key, then refreshes the current page
		// so refreshPage writes the label into the field. A canceled picker or missing data
		// changes nothing.
		if (requestCode == REQUEST_PICKER_BUILD_YEAR) {

			if (resultCode == Activity.RESULT_OK && data != null) {
				String selectedKey = data.getStringExtra("key");
				String selectedValue = data.getStringExtra("value");
				request.buildYearString = selectedValue;
				request.builtYear = selectedKey;

				getPageDataViewHandler(viewPagerPages.getCurrentItem()).refreshPage();

			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
