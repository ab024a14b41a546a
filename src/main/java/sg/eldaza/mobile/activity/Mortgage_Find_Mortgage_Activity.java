/*
 * Runs a mortgage flow in one activity: a non-swipeable pager holds a rate search list, a rate
 * detail page with a repayment table, and a banker picker, and its adapter calls each page's
 * PageDataViewHandler loadPage and overrideTitle when the current page changes. Server calls go
 * through SimpleRequestResponseTask with Gson parsing. The chosen rate, the draft form, the banker
 * list with its chosen index and the application object are fields shared by all pages and
 * listeners. Step indicators and convert prompts start this activity or other screens with
 * portfolio, consent and application extras, and another builder assembles a send-to-banker form.
 */
package sg.eldaza.mobile.activity;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import info.hoang8f.android.segmented.SegmentedGroup;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import sg.eldaza.mobile.common.CallUtil;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.EmailUtil;
import sg.eldaza.mobile.common.NumberUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.CurrencyEditText;
import sg.eldaza.mobile.custom_interface.PageDataViewHandler;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.AddressPropertyTypePO;
import sg.eldaza.mobile.domain.BankerPO;
import sg.eldaza.mobile.domain.MortgageRatePo;
import sg.eldaza.mobile.domain.ValuationProjectPo;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import android.content.Intent;
import com.costum.android.widget.LoadMoreListView;
import java.io.Serializable;
import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.StorageUtil;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;
import sg.eldaza.mobile.domain.ClientPortfolioPO;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.view.Window;
import android.widget.Toast;
import android.widget.TableLayout;
import android.widget.TableRow;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import sg.eldaza.mobile.common.MortgageRateCalculator;
import sg.eldaza.mobile.domain.BankPackagePO;
import sg.eldaza.mobile.domain.FeaturePO;
import sg.eldaza.mobile.domain.RatePo;
import sg.eldaza.mobile.domain.YearlyRatePO;
import android.view.ViewGroup;
import sg.eldaza.mobile.comparator.MortgageComparators;
import sg.eldaza.mobile.common.MortageReportUtil;
import sg.eldaza.mobile.domain.BankPO;
import android.view.View.OnClickListener;
import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.adapter.SimplePagerAdapter;

/**
 * Find Mortgage page
 */
public class Mortgage_Find_Mortgage_Activity extends BaseActivity
	{
		/**
		 * Title view of the whole screen, bound in setViews. Every page's overrideTitle writes
		 * into it, so it has to be bound before the pager adapter loads the first page.
		 */
		private TextView textViewTitle;
		private TextView textViewSubmitInfo;
		private LinearLayout bankerInfoLayout;
		private RelativeLayout bankIconOnlyLayout;
		private ImageView imageViewBankIconOnly;
		private ImageView imageViewSelectedBankerPhoto;
		private ImageView imageViewSelectedBank;
		private TextView textViewBankerName;
		private TextView textViewBankerEmail;
		private TextView textViewBankerPhoneNo;
		private ImageView imageViewCallSelectedBanker;
		private ImageView imageViewSMSSelectedBanker;
		private ImageView imageViewEmailSelectedBanker;
		private EditText editTextClientName;
		private EditText editTextClientEmail;
		private EditText editTextClientContact;
		private EditText editTextPostalCode;
		/**
		 * Bound by initializeRateDetailPage, where its watcher copies the price into
		 * ApplicationForm.purchasePrice and derives the loan amount; submitApplication on the
		 * send-info form reads it again through getNumberString at submit time.
		 */
		private CurrencyEditText editTextPurchaseAmount;
		private EditText editText_StrataSize, editText_Floor, editText_Unit;

		/**
		 * Its entries are built from propertyTypesCurrent in the same order, so a spinner position
		 * is also an index into that list; selectPropertyType and allocatePropertyType both rely
		 * on this pairing.
		 */
		public Spinner spinnerPropertyType;
		private TextView textViewUnit, textViewStrataSize;
		private AutoCompleteTextView autoCompleteTextViewSearch;
		/**
		 * Display labels and a parallel key list filled together by generateBuildYear, so index i
		 * of one always belongs to index i of the other.
		 */
		private List<String> buildYears;
		private List<String> buildYearsKeys;
		private Button btnSubmit;
		private SegmentedGroup sgApplicationType;
		private EditText editText_Pes;
		private CheckBox chkPesIncludes;
		/**
		 * Project returned by the last getProject lookup, always the first result. It becomes null
		 * when the lookup finds nothing, and again whenever the address text, floor or property
		 * type changes, each time followed by a reset of the project-derived request values.
		 */
		private ValuationProjectPo projectSelected;


		/**
		 * Latest non-empty address search reply, stored in the same order as the strings of the
		 * suggestion adapter built from it, so suggestions can be matched back to their full
		 * record.
		 */
		private final List<AddressResult> searchResult = new ArrayList<AddressResult>();
		/**
		 * Every property type read from the resource arrays by initialPropertyTypes;
		 * setPropertyTypeModel narrows it into propertyTypesCurrent and falls back to it when
		 * nothing matches.
		 */
		private final List<PropertyType> propertyTypesAll = new ArrayList<PropertyType>();
		/**
		 * Property types allowed for the address currently looked up; this list backs the property
		 * type spinner, entry for entry.
		 */
		private final List<PropertyType> propertyTypesCurrent = new ArrayList<PropertyType>();
		/**
		 * Starts as an empty object rather than null, so validateTop can call isPossiblyNoUnit
		 * before any postal code lookup has replied.
		 */
		private AddressPropertyTypePO selectedAddressResult = new AddressPropertyTypePO();
		/**
		 * Most recent address search task, kept so the next keystroke can cancel it before
		 * starting another.
		 */
		private SimpleRequestResponseTask taskSearch;
		/**
		 * Rate package chosen in the search list, or restored from StorageUtil in
		 * getParametersFromIntent. The detail page, the banker search, the consent dialog and the
		 * send-info form all read it.
		 */
		private MortgageRatePo selectedMortgageRate;
		/**
		 * Draft form values shared across the pages. It stays null until the detail page's loan
		 * amount watcher creates it; the send-info form's listeners dereference it directly, so it
		 * has to exist before that form is loaded.
		 */
		private SubmitApplicationForm ApplicationForm;
		/**
		 * Banker shown on the send-info form; when it is null the form shows only the logo of the
		 * selected rate's bank.
		 */
		private BankerPO selectedBankerPO;

		/**
		 * One spinner entry: the display name and the subtype key string, paired by index from the
		 * two resource arrays.
		 */
		private class PropertyType
			{
				private String name;
				private String propertySubType;
			}

		/**
		 * Filled by Gson from the address search reply, so the field names have to match the JSON
		 * keys; this class reads only address, postalCode and buildingNum from it.
		 */
		private class AddressResult
		{
			private String address;
			private String buildingNum;
			private String postalCode;
			private String propertyType;
			private String propertySubType;
			private String buildingKey;
			private Boolean possiblyNoUnit;
		}

		/**
		 * Request body for submitMortgageApplication, serialized by Gson. Gson leaves null fields
		 * out by default, so any value never assigned is absent from the JSON rather than sent as
		 * null.
		 */
		private class JsonTemplateApplicationForm
		{
			public String name;
			public String email;
			public String contact;
			public String unitNo;
			public String unitFloor;
			public String postalCode;
			public String cdResearchSubtype;
			public String size;
			public String landSize;
			public String bankerId;
			public String bankPackageId;
			public String applicationType;
			public String amount;
			public String purchasePrice;
			public String packageVersion;
			public String packageBuilt;
			private String model;
			public String packagePropertyType;
			public String requestorUserId;
		}

		/**
		 * Inflates the send-info-to-banker form, binds its views to fields and attaches a
		 * PageDataViewHandler as the view's tag. Every listener is set inside loadPage, so the
		 * form stays inert until that runs. editTextPostalCode is bound to the view with id
		 * editTextLandArea and editText_Floor to the one with id editTextBuiltIn.
		 */
		private View initializeSendInfoToBanker()
		{
			View constructed = View.inflate(this, R.layout.mortgage_send_info_to_banker_page, null);
			imageViewSelectedBankerPhoto = (ImageView) constructed.findViewById(R.id.imageViewAgentPhoto);
			imageViewSelectedBank = (ImageView) constructed.findViewById(R.id.imageViewBankIconLogo);
			imageViewBankIconOnly = (ImageView) constructed.findViewById(R.id.imageViewBankIcon);
			bankIconOnlyLayout=(RelativeLayout)constructed.findViewById(R.id.bankIconOnly);
			textViewBankerName = (TextView) constructed.findViewById(R.id.textViewBankerName);
			textViewBankerEmail = (TextView) constructed.findViewById(R.id.textViewBankerEmail);
			textViewBankerPhoneNo = (TextView) constructed.findViewById(R.id.textViewBankerPhoneNo);
			textViewSubmitInfo = (TextView) constructed.findViewById(R.id.textViewSubmitInfo);
			bankerInfoLayout=(LinearLayout)constructed.findViewById(R.id.layout_banker_info);
			imageViewCallSelectedBanker = (ImageView) constructed.findViewById(R.id.imageViewCallBanker);
			imageViewEmailSelectedBanker = (ImageView) constructed.findViewById(R.id.imageViewSendEmailToBanker);
			imageViewSMSSelectedBanker = (ImageView) constructed.findViewById(R.id.imageViewSMS);
			sgApplicationType = (SegmentedGroup) constructed.findViewById(R.id.segmentedGroupApplicationType);
			editTextClientName = (EditText) constructed.findViewById(R.id.editTextClientName);
			editTextClientEmail = (EditText) constructed.findViewById(R.id.editTextClientEmail);
			editTextClientContact = (EditText) constructed.findViewById(R.id.editTextClientContactNo);
			editTextPostalCode = (EditText) constructed.findViewById(R.id.editTextLandArea);
			btnSubmit = (Button) constructed.findViewById(R.id.btnSubmitApplication);
			editText_StrataSize = (EditText) constructed.findViewById(R.id.editTextStrataSize);
			editText_Pes = (EditText) constructed.findViewById(R.id.editText_pes);
			chkPesIncludes = (CheckBox) constructed.findViewById(R.id.chkPes);
			textViewUnit = (TextView) constructed.findViewById(R.id.textViewUnit);
			textViewStrataSize = (TextView) constructed.findViewById(R.id.textViewStrataSize);
			spinnerPropertyType = (Spinner) constructed.findViewById(R.id.spinner_propertyType);
			autoCompleteTextViewSearch = (AutoCompleteTextView) constructed.findViewById(R.id.autoCompleteTextView_search);
			editText_Floor = (EditText) constructed.findViewById(R.id.editTextBuiltIn);
			editText_Unit = (EditText) constructed.findViewById(R.id.editTextUnit);
			// The handler is stored under the viewPager_pages id, the same id
			// getPageDataViewHandler reads to drive page loading.
			constructed.setTag(R.id.viewPager_pages, new PageDataViewHandler()
			{
				@Override
				public void loadPage()
				{
					// All three images are reset first, so a banker without a photo or logo
					// doesn't keep images left from the previous load.
					imageViewSelectedBankerPhoto.setImageResource(R.drawable.image_banker_placeholder);
					imageViewSelectedBank.setImageResource(R.drawable.transparent);
					imageViewBankIconOnly.setImageResource(R.drawable.transparent);
					ImageLoader imageLoader = new ImageLoader(Mortgage_Find_Mortgage_Activity.this);
					if (selectedBankerPO != null)
					{
						// An empty or missing revealProfileLevel skips all three layouts below;
						// only the bank logo and the contact listeners are then set. A non-numeric
						// level throws NumberFormatException from parseInt.
						if (!StringUtil.isNullOrEmpty(selectedBankerPO.revealProfileLevel))
						{
							int level=Integer.parseInt(selectedBankerPO.revealProfileLevel);
							// Level 1 shows the banker's photo, name, email and phone; level 2
							// shows the banker block with a fixed notice in place of the name; any
							// other level hides the banker block and shows the bank logo alone.
							if(level ==  1)
							{
								bankerInfoLayout.setVisibility(View.VISIBLE);
							bankIconOnlyLayout.setVisibility(View.GONE);
							if (!StringUtil.isNullOrEmpty(selectedBankerPO.bankerPhotoUrl))
							{
								// Absolute http or https URLs load as they are; anything else is
								// treated as a path on the server base URL. Spaces become %20 in
								// both cases, so '/photos/a b.jpg' loads from the base URL plus
								// '/photos/a%20b.jpg'.
								if (URLUtil.isHttpUrl(selectedBankerPO.bankerPhotoUrl) || URLUtil.isHttpsUrl(selectedBankerPO.bankerPhotoUrl))
								{
									imageLoader.DisplayImage(selectedBankerPO.bankerPhotoUrl.replace(" ", "%20"), imageViewSelectedBankerPhoto);
								}
								else
								{
									imageLoader.DisplayImage(PackageUtil.getBaseUrl(Mortgage_Find_Mortgage_Activity.this) + selectedBankerPO.bankerPhotoUrl.replace(" ", "%20"), imageViewSelectedBankerPhoto);
								}
							}
							else
							{
								// Cancelling stops a load still in flight for an earlier banker
								// from landing in this view after the placeholder is set.
								imageLoader.cancelLoadImage(imageViewSelectedBankerPhoto);
								imageViewSelectedBankerPhoto.setBackgroundResource(R.drawable.image_banker_placeholder);
							}
							if (!StringUtil.isNullOrEmpty(selectedBankerPO.name))
							{
								textViewBankerName.setText(selectedBankerPO.name);
								// The hint names the banker only when a name exists; with an empty
								// name it keeps whatever text it had before.
								textViewSubmitInfo.setText("Submit these information to " + selectedBankerPO.name + " for faster response ");
							}
							else
							{
								textViewBankerName.setText("-");
							}

							if (!StringUtil.isNullOrEmpty(selectedBankerPO.email))
							{
								textViewBankerEmail.setText(selectedBankerPO.email);
								// mutate() gives this view its own copy of the drawable state, so
								// changing the alpha doesn't reach other views sharing the
								// drawable. 255 draws the icon fully, 70 dims it to show the value
								// is missing.
								imageViewEmailSelectedBanker.getDrawable().mutate().setAlpha(255);
								imageViewEmailSelectedBanker.invalidate();
							}
							else
							{
								textViewBankerEmail.setText("-");
								imageViewEmailSelectedBanker.getDrawable().mutate().setAlpha(70);
								imageViewEmailSelectedBanker.invalidate();
							}
							if (!StringUtil.isNullOrEmpty(selectedBankerPO.contact))
							{
								textViewBankerPhoneNo.setText(selectedBankerPO.contact);
								imageViewCallSelectedBanker.getDrawable().mutate().setAlpha(255);
								imageViewCallSelectedBanker.invalidate();
								imageViewSMSSelectedBanker.getDrawable().mutate().setAlpha(255);
								imageViewSMSSelectedBanker.invalidate();
							}
							else
							{
								textViewBankerPhoneNo.setText("-");
								imageViewCallSelectedBanker.getDrawable().mutate().setAlpha(70);
								imageViewCallSelectedBanker.invalidate();
								imageViewSMSSelectedBanker.getDrawable().mutate().setAlpha(70);
								imageViewSMSSelectedBanker.invalidate();
							}
						
							}else if(level==2)
							{
								bankerInfoLayout.setVisibility(View.VISIBLE);
								bankIconOnlyLayout.setVisibility(View.GONE);
								imageLoader.cancelLoadImage(imageViewSelectedBankerPhoto);
								imageViewSelectedBankerPhoto.setBackgroundResource(R.drawable.image_banker_placeholder);
								textViewBankerName.setText("Banker choose not to reveal profile");
								textViewBankerEmail.setText("");
								textViewBankerPhoneNo.setText("");
								textViewSubmitInfo.setText("Submit these information for faster response ");
								// At this level the phone and email texts are blanked, but the
								// call, SMS and email icons are still dimmed or lit by whether the
								// banker has those values, and their tap listeners below still use
								// them.
								if(StringUtil.isNullOrEmpty(selectedBankerPO.contact)){
									imageViewCallSelectedBanker.getDrawable().mutate().setAlpha(70);
									imageViewCallSelectedBanker.invalidate();
									imageViewSMSSelectedBanker.getDrawable().mutate().setAlpha(70);
									imageViewSMSSelectedBanker.invalidate();
								}else{
									imageViewCallSelectedBanker.getDrawable().mutate().setAlpha(255);
									imageViewCallSelectedBanker.invalidate();
									imageViewSMSSelectedBanker.getDrawable().mutate().setAlpha(255);
									imageViewSMSSelectedBanker.invalidate();
								}
								if(StringUtil.isNullOrEmpty(selectedBankerPO.email)){
									
									imageViewEmailSelectedBanker.getDrawable().mutate().setAlpha(70);
									imageViewEmailSelectedBanker.invalidate();
								}else{
									imageViewEmailSelectedBanker.getDrawable().mutate().setAlpha(255);
									imageViewEmailSelectedBanker.invalidate();
								}
							}else
							{
								// Any level other than 1 or 2 lands here: the banker block is
								// hidden and only the bank logo is shown in the icon-only layout.
								textViewSubmitInfo.setText("Submit these information for faster response.A Banker will contact you shortly ");
								bankerInfoLayout.setVisibility(View.GONE);
								bankIconOnlyLayout.setVisibility(View.VISIBLE);
								// Here the bank logo goes into the icon-only image; the block
								// after this if-chain loads the same logo into
								// imageViewSelectedBank at every level.
								if(!StringUtil.isNullOrEmpty(selectedBankerPO.bankPhotoUrl)){
								if (URLUtil.isHttpUrl(selectedBankerPO.bankPhotoUrl) || URLUtil.isHttpsUrl(selectedBankerPO.bankPhotoUrl))
								{
									imageLoader.DisplayImage(selectedBankerPO.bankPhotoUrl.replace(" ", "%20"), imageViewBankIconOnly);
								}
								else
								{
									imageLoader.DisplayImage(PackageUtil.getBaseUrl(Mortgage_Find_Mortgage_Activity.this) + selectedBankerPO.bankPhotoUrl.replace(" ", "%20"), imageViewBankIconOnly);
								}
								}else{
									imageLoader.cancelLoadImage(imageViewSelectedBank);
								}
							}
							
						}

						// Runs for every banker, whatever the reveal level, including an empty
						// one.
						if (!StringUtil.isNullOrEmpty(selectedBankerPO.bankPhotoUrl))
						{
							if (URLUtil.isHttpUrl(selectedBankerPO.bankPhotoUrl) || URLUtil.isHttpsUrl(selectedBankerPO.bankPhotoUrl))
							{
								imageLoader.DisplayImage(selectedBankerPO.bankPhotoUrl.replace(" ", "%20"), imageViewSelectedBank);
							}
							else
							{
								imageLoader.DisplayImage(PackageUtil.getBaseUrl(Mortgage_Find_Mortgage_Activity.this) + selectedBankerPO.bankPhotoUrl.replace(" ", "%20"), imageViewSelectedBank);
							}
						}
						else
						{
							imageLoader.cancelLoadImage(imageViewSelectedBank);
						}

						// These listeners read selectedBankerPO when tapped, not when set, and do
						// nothing if the value is empty at that moment, so a dimmed icon is also
						// inert.
						imageViewEmailSelectedBanker.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								if (!StringUtil.isNullOrEmpty(selectedBankerPO.email))
								{
									EmailUtil.sendTextEmail(Mortgage_Find_Mortgage_Activity.this, selectedBankerPO.email, "", "");
								}
							}
						});
						imageViewSMSSelectedBanker.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								if (!StringUtil.isNullOrEmpty(selectedBankerPO.contact))
								{
									CallUtil.SendSMS(Mortgage_Find_Mortgage_Activity.this, selectedBankerPO.contact, "");
								}
							}
						});
						imageViewCallSelectedBanker.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								if (!StringUtil.isNullOrEmpty(selectedBankerPO.contact))
								{
									// At level 1 the banker's name goes to callPhone along with
									// the number; every other level passes the number alone.
									if("1".equalsIgnoreCase(selectedBankerPO.revealProfileLevel))
									CallUtil.callPhone(Mortgage_Find_Mortgage_Activity.this, selectedBankerPO.contact,selectedBankerPO.name);
									else 	CallUtil.callPhone(Mortgage_Find_Mortgage_Activity.this, selectedBankerPO.contact);
								}
							}
						});

					}
					else
					{
						// With no banker, the logo comes from the selected rate's bank; with no
						// rate or no bank either, the icon keeps the transparent image set at the
						// start of loadPage.
						bankerInfoLayout.setVisibility(View.GONE);
						bankIconOnlyLayout.setVisibility(View.VISIBLE);
						if ((selectedMortgageRate != null && selectedMortgageRate.bankPO != null))
						{
							String bankUrl = selectedMortgageRate.bankPO.logoUrl;
							if (!StringUtil.isNullOrEmpty(bankUrl))
							{
								if (URLUtil.isHttpUrl(bankUrl) || URLUtil.isHttpsUrl(bankUrl))
								{
									imageLoader.DisplayImage(bankUrl.replace(" ", "%20"), imageViewBankIconOnly);
								}
								else
								{
									imageLoader.DisplayImage(PackageUtil.getBaseUrl(Mortgage_Find_Mortgage_Activity.this) + bankUrl.replace(" ", "%20"), imageViewBankIconOnly);
								}
							}
							else
							{
								imageLoader.cancelLoadImage(imageViewBankIconOnly);
							}
						}
					}

					btnSubmit.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// validateData returns null or empty text when every check passes;
							// only then does the consent dialog appear, and submission happens
							// only on its Yes button.
							String validateMessage = validateData();
							if (!StringUtil.isNullOrEmpty(validateMessage))
							{
								UIUtil.getAlertDialogWithoutTitle(Mortgage_Find_Mortgage_Activity.this, validateMessage).show();
							}
							else
							{
								DNCDisclaimer();
							}
						}
					});
					// Maps the two segments to application type codes '1' and '2'. refreshPage's
					// check() at the end of loadPage fires this listener, which is how the default
					// type first reaches ApplicationForm.
					sgApplicationType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
					{
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId)
						{
							if (checkedId == R.id.rdoInPrincipalApproval)
							{
								ApplicationForm.applicationType = "1";
							}
							else if (checkedId == R.id.rdoLetterOfOffer)
							{
								ApplicationForm.applicationType = "2";
							}
						}
					});

					chkPesIncludes.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Unticking clears the PES text; the text watcher below then writes
							// that empty text into ApplicationForm.pesSize.
							ApplicationForm.includePes = chkPesIncludes.isChecked();
							if (!ApplicationForm.includePes)
							{
								editText_Pes.setText("");
							}
						}
					});
					// Restores the tick from the form; setChecked doesn't fire the click listener,
					// so pesSize is left as it is.
					chkPesIncludes.setChecked(ApplicationForm.includePes);
					editText_Pes.addTextChangedListener(new TextWatcher()
					{
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after)
						{

						}

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count)
						{

						}

						@Override
						public void afterTextChanged(Editable s)
						{
							ApplicationForm.pesSize = editText_Pes.getText().toString();
						}
					});
					autoCompleteTextViewSearch.addTextChangedListener(new TextWatcher()
					{

						@Override
						public void onTextChanged(final CharSequence s, int start, int before, int count)
						{
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after)
						{
						}

						@Override
						public void afterTextChanged(final Editable s)
						{
							// A search starts only at four or more characters after trimming, so
							// '12 a' searches while ' 12 ' does not; the request asks for at most
							// 50 results through the limit parameter.
							String value = s.toString().trim();
							if (value.length() >= 4)
							{
								Map<String, String> valueMap = new HashMap<String, String>();
								valueMap.put("query", value);
								valueMap.put("limit", "50");
								// Cancelling the previous task keeps an older, slower reply from
								// replacing the suggestions for newer text.
								if (taskSearch != null)
								{
									taskSearch.cancel(true);
								}
								// The reply's 'data' field holds a JSON array parsed into
								// AddressResult objects.
								taskSearch = new SimpleRequestResponseTask(Mortgage_Find_Mortgage_Activity.this, PackageUtil.getBaseUrl(Mortgage_Find_Mortgage_Activity.this) + "/common/sveMobile.agent?action=searchWithWalkup", valueMap, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
									@Override
									public void handleResponse(JSONObject jsonObject) throws Exception {
										Type resultType = new TypeToken<List<AddressResult>>() {
										}.getType();
										List<AddressResult> result = (new Gson()).fromJson(jsonObject.getString("data"), resultType);
										// An empty result keeps the previous suggestions.
										// searchResult and the adapter list are filled in the same
										// order; a picked suggestion is matched back by its address.
										if (!result.isEmpty()) {
											searchResult.clear();
											List<String> addresses = new ArrayList<String>();
											for (AddressResult address : result) {
												searchResult.add(address);
												addresses.add(address.address);
											}
											ArrayAdapter<String> adapter = new ArrayAdapter<String>(Mortgage_Find_Mortgage_Activity.this, R.layout.autocomplete_result_row_small_font, R.id.textView_row, addresses);
											autoCompleteTextViewSearch.setAdapter(adapter);
											adapter.notifyDataSetChanged();
										}
									}
								}).setCloseWhenError(false).setShowProgressBar(false).setSuppressException(true);
								taskSearch.execute();
							}

							// Any edit after a project was found invalidates it: the current
							// floor, unit and size are saved, the postal code is cleared and the
							// project-derived values are reset.
							if (projectSelected != null)
							{
								recordCurrentState();
								ApplicationForm.postalCode = null;
								projectSelected = null;
								setRequestValuesAfterProjectIsSelected();
							}
						}
					});
					autoCompleteTextViewSearch.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id)
						{
							// When two results share the same address text the loop stops at the
							// first one, so its postal code and building number are used.
							Object item = autoCompleteTextViewSearch.getAdapter().getItem(position);
							for (int i = 0; i < searchResult.size(); i++)
							{
								if (item != null && item.equals(searchResult.get(i).address))
								{
									clickSearchSuggestion(i);
									return;
								}
							}
						}
					});
					// Starts with an empty suggestion list; each non-empty search reply installs
					// its own new adapter.
					final ArrayAdapter<String> adapter = new ArrayAdapter<String>(Mortgage_Find_Mortgage_Activity.this, R.layout.autocomplete_result_row_small_font, R.id.textView_row, new ArrayList<String>());
					autoCompleteTextViewSearch.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					spinnerPropertyType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
					{
						@Override
						public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
						{
							selectPropertyType();
						}

						@Override
						public void onNothingSelected(AdapterView<?> adapterView)
						{
						}
					});
					// Editing the floor drops a found project the same way as editing the address,
					// but keeps the postal code.
					editText_Floor.addTextChangedListener(new TextWatcher()
					{
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after)
						{
						}

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count)
						{
						}

						@Override
						public void afterTextChanged(Editable s)
						{
							if (projectSelected != null)
							{
								recordCurrentState();
								projectSelected = null;
								setRequestValuesAfterProjectIsSelected();
							}
						}
					});
					editText_Unit.addTextChangedListener(new TextWatcher()
					{
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after)
						{
						}

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count)
						{
						}

						@Override
						public void afterTextChanged(Editable s)
						{
						}
					});
					// Gaining focus on the size field starts a project lookup, so a project's
					// stored size can fill the field before the user types, as long as it is still
					// empty or '0'.
					editText_StrataSize.setOnFocusChangeListener(new View.OnFocusChangeListener()
					{
						@Override
						public void onFocusChange(View v, boolean hasFocus)
						{
							if (hasFocus)
							{
								findProperty();
							}
						}
					});

					// Has to stay after the segment listener is registered: refreshPage checks a
					// segment, and that listener is what writes the type into ApplicationForm.
					refreshPage();
				}

				// Fills the postal code and building number from the chosen suggestion, then asks
				// the server for the full address record. The reply narrows the property types,
				// rebuilds the spinner over the narrowed list and preselects the returned subtype.
				private void clickSearchSuggestion(int position)
				{
					// position indexes searchResult. The click listener maps the tapped, possibly
					// filtered, suggestion back to that index by its address.
					ApplicationForm.postalCode = searchResult.get(position).postalCode;
					ApplicationForm.buildingNum = searchResult.get(position).buildingNum;
					if (!StringUtil.isNullOrEmpty(ApplicationForm.postalCode))
					{
						editTextPostalCode.setText(ApplicationForm.postalCode);
					}
					// Saves floor, unit and size before the request, because the reply rebuilds
					// the spinner and may move its selection, which runs selectPropertyType and
					// can clear floor and unit for landed types.
					recordCurrentState();
					Map<String, String> nameValuePairs = new HashMap<String, String>();
					nameValuePairs.put("action", "getAddressByPostalCode");
					nameValuePairs.put("postalCode", ApplicationForm.postalCode);
					// The reply's 'Success' field carries the address record as JSON.
					new SimpleRequestResponseTask(Mortgage_Find_Mortgage_Activity.this, PackageUtil.getBaseUrl(Mortgage_Find_Mortgage_Activity.this) + "/mobile/cobroke/postAlmsServices.cobroke", nameValuePairs, "Success", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface()
					{
						@Override
						public void handleResponse(JSONObject jsonObject) throws Exception
						{
							recordCurrentState();
							AddressPropertyTypePO result = new Gson().fromJson(jsonObject.getString("Success"), AddressPropertyTypePO.class);
							// Kept so validateTop can read isPossiblyNoUnit for this address.
							selectedAddressResult = result;
							// String.valueOf turns the returned type values into the text keys
							// that setPropertyTypeModel compares against.
							String build = String.valueOf(result.getPropertyType());
							String propertySubTypes = String.valueOf(result.getPropertySubType());
							setPropertyTypeModel(build, propertySubTypes);
							// The new adapter replaces the spinner's items, so from here on
							// spinner positions follow the narrowed propertyTypesCurrent.
							ArrayAdapter propertyTypeAdapter = new ArrayAdapter<String>(Mortgage_Find_Mortgage_Activity.this, android.R.layout.simple_spinner_item, getPropertyTypeList());
							propertyTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spinnerPropertyType.setAdapter(propertyTypeAdapter);
							int propertySubType = result.getPropertySubType();
							allocatePropertyType(propertySubType);
						}
					}).setCloseWhenError(false).execute();
				}

				// Selects the spinner entry whose subtype key equals propertySubType. Zero or a
				// negative value leaves the selection alone. When several entries match, the index
				// of the last match is used, and an index beyond the adapter's count is ignored.
				// With current keys '1', '2', '3', '4' and subtype 3, the spinner moves to
				// position 2.
				private void allocatePropertyType(int propertySubType)
				{
					if (propertySubType > 0)
					{
						int index = -1;
						for (PropertyType pt : propertyTypesCurrent)
						{
							if (propertySubType == Integer.parseInt(pt.propertySubType))
							{
								index = propertyTypesCurrent.indexOf(pt);
							}
						}
						if (index != -1 && index < spinnerPropertyType.getAdapter().getCount())
						{
							spinnerPropertyType.setSelection(index);
						}
					}
				}

				// Returns names in propertyTypesCurrent order, which keeps spinner positions
				// aligned with that list.
				private List<String> getPropertyTypeList()
				{
					List<String> propertyTypeList = new ArrayList<String>();
					for (PropertyType pt : propertyTypesCurrent)
					{
						propertyTypeList.add(pt.name);
					}
					return propertyTypeList;
				}

				// Reads the chosen subtype into ApplicationForm; for landed subtypes clears floor
				// and unit and looks up the project at once; then drops any found project and
				// relabels the size and extension fields. The final size label reads sqm for HDB
				// and landed subtypes and sqft otherwise; the extension label reads sqm for HDB,
				// sqft for other non-landed subtypes, and stays unchanged for landed ones.
				private void selectPropertyType()
				{
					recordCurrentState();
					int selectedIndex = spinnerPropertyType.getSelectedItemPosition();
					// The position indexes propertyTypesCurrent directly, which is valid while the
					// spinner adapter is built from that same list.
					ApplicationForm.cdResearchSubtype = propertyTypesCurrent.get(selectedIndex).propertySubType;
					boolean isPropertyLanded = CommonUtil.isLanded(Integer.parseInt(ApplicationForm.cdResearchSubtype));
					if (isPropertyLanded)
					{
						ApplicationForm.unitNo = null;
						ApplicationForm.unitFloor = null;
						editText_Floor.setText("");
						editText_Unit.setText("");
						// findProperty is asynchronous, so its reply arrives after projectSelected
						// is cleared below and then sets the new project.
						findProperty();
					}
					else
					{
						textViewStrataSize.setText(Html.fromHtml("Size (Sqft)"), TextView.BufferType.SPANNABLE);
					}
					refreshForLanded(isPropertyLanded);

					projectSelected = null;
					setRequestValuesAfterProjectIsSelected();
					if (isPropertyHdb())
					{
						textViewStrataSize.setText(Html.fromHtml("Size(sqm)"), TextView.BufferType.SPANNABLE);
						chkPesIncludes.setText("Ext Area (sqm)");
					}
					else
					{
						if (isPropertyLanded)
						{
							textViewStrataSize.setText(Html.fromHtml("Size (sqm) "), TextView.BufferType.SPANNABLE);
						}
						else
						{
							textViewStrataSize.setText(Html.fromHtml("Size (sqft)"), TextView.BufferType.SPANNABLE);
							chkPesIncludes.setText("Ext Area (sqft)");
						}
					}
				}

				// False when no subtype is chosen; otherwise CommonUtil.isHDB decides from the
				// numeric subtype.
				private boolean isPropertyHdb()
				{
					return !StringUtil.isNullOrEmpty(ApplicationForm.cdResearchSubtype) ? CommonUtil.isHDB(Integer.parseInt(ApplicationForm.cdResearchSubtype)) : false;
				}

				// Copies floor, unit and size from their fields into ApplicationForm. Floor and
				// unit lose every space, not just the ends, so ' 0 5 ' becomes '05'; size is only
				// trimmed. Callers run it before any step that reads or resets these values.
				private void recordCurrentState()
				{
					ApplicationForm.unitFloor = editText_Floor.getText().toString().trim();
					ApplicationForm.unitFloor = ApplicationForm.unitFloor.replace(" ", "");
					ApplicationForm.unitNo = editText_Unit.getText().toString().trim();
					ApplicationForm.unitNo = ApplicationForm.unitNo.replace(" ", "");
					ApplicationForm.size = editText_StrataSize.getText().toString().trim();
				}

				// Builds the year choices: 'Select' with key '0', then the current year and the 35
				// years before it, each keyed by itself, and last a 'Before' entry labelled with
				// the oldest listed year but keyed one year earlier, 38 entries in all. With
				// current year Y the last two entries are Y-35 and 'Before Y-35' with key Y-36.
				public void generateBuildYear()
				{
					Calendar now = Calendar.getInstance();
					int year = now.get(Calendar.YEAR);
					buildYears = new ArrayList<String>();
					buildYearsKeys = new ArrayList<String>();
					buildYears.add("Select");
					buildYearsKeys.add("0");
					for (int i = 0; i < 37; i++)
					{
						if (i == 36)
						{
							buildYears.add("Before "+(year - (i-1)));
							buildYearsKeys.add(String.valueOf(year - (i)));
						}
						else
						{
							buildYears.add(String.valueOf(year - i));
							buildYearsKeys.add(String.valueOf(year - i));
						}
					}
				}

				// Limits propertyTypesCurrent to the subtype keys allowed for the build code: '1',
				// '2' and '3' each pick their own key set, and any other or empty code keeps the
				// full default set. Kept entries follow the order of propertyTypesAll, not of the
				// key array. If nothing matches, the full list is restored so the spinner never
				// ends up empty.
				private void setPropertyTypeModel(String build, String propertySubTypes)
				{
					String[] propertySubTypeArray = new String[]{"6", "7", "5", "8", "10", "1", "2", "3", "4", "11", "12", "13", "20", "14", "15", "21", "0"};
					if (!StringUtil.isNullOrEmpty(build))
					{
						if (build.equals("1"))
						{
							propertySubTypeArray = new String[]{"1", "2", "3", "4"};
						}
						else if (build.equals("2"))
						{
							propertySubTypeArray = new String[]{"6", "7", "5", "8", "10","0"};
						}
						else if (build.equalsIgnoreCase("3"))
						{
							propertySubTypeArray = new String[]{"11", "12", "13", "20", "14", "15", "21"};
						}
					}
					propertyTypesCurrent.clear();
					for (PropertyType propertyType : propertyTypesAll)
					{
						if (Arrays.asList(propertySubTypeArray).contains(propertyType.propertySubType))
						{
							propertyTypesCurrent.add(propertyType);
						}
					}
					if (propertyTypesCurrent.size() == 0)
					{
						propertyTypesCurrent.addAll(propertyTypesAll);
					}
				}

				// Looks up the project for the postal code and subtype, adding floor and unit for
				// non-landed subtypes. It returns without a request when validateTop fails or no
				// subtype is chosen. The reply keeps only the first project, fills size and PES
				// from it, and locks the PES inputs when the project's PES size is verified.
				private void findProperty()
				{
					recordCurrentState();
					if (!validateTop())
					{
						return;
					}
					if (StringUtil.isNullOrEmpty(ApplicationForm.cdResearchSubtype))
					{
						return;
					}
					Map<String, String> nameValuePairs = new HashMap<String, String>();
					nameValuePairs.put("postal", ApplicationForm.postalCode);
					nameValuePairs.put("type", ApplicationForm.cdResearchSubtype);
					// Landed subtypes are looked up by postal code and type alone; floor and unit
					// go only with non-landed ones.
					if (!CommonUtil.isLanded(Integer.parseInt(ApplicationForm.cdResearchSubtype)))
					{
						nameValuePairs.put("floor", ApplicationForm.unitFloor);
						nameValuePairs.put("unit", ApplicationForm.unitNo);
					}
					nameValuePairs.put("limit", "50");
					new SimpleRequestResponseTask(Mortgage_Find_Mortgage_Activity.this, PackageUtil.getBaseUrl(Mortgage_Find_Mortgage_Activity.this) + "/common/sveMobile.agent?action=getProject", nameValuePairs, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface()
					{
						@Override
						public void handleResponse(JSONObject jsonObject) throws Exception
						{
							System.out.println("request json + " + "VALUATION_NEW_REQUEST_GET_PROJECT" + jsonObject.toString());
							recordCurrentState();
							Type resultType = new TypeToken<List<ValuationProjectPo>>()
							{
							}.getType();
							List<ValuationProjectPo> result = (new Gson()).fromJson(jsonObject.getString("data"), resultType);
							// An empty list shows the no-project alert; the derived values are
							// still reset just after.
							if (result.size() == 0)
							{
								UIUtil.getAlertDialog(Mortgage_Find_Mortgage_Activity.this, getString(R.string.app_name), getString(R.string.newIndicativeValuation_noProjectFound)).show();
								projectSelected = null;
							}
							else
							{
								projectSelected = result.get(0);
							}
							// Runs before the PES lines because it resets includePes and pesSize;
							// placed after them it would wipe the PES values just taken from the
							// project.
							setRequestValuesAfterProjectIsSelected();
							if (projectSelected != null)
							{
								// A PES size of '0' counts as none, the same as an empty one.
								if (!StringUtil.isNullOrEmpty(projectSelected.pesSize) && !projectSelected.pesSize.equals("0"))
								{
									ApplicationForm.includePes = true;
									ApplicationForm.pesSize = projectSelected.pesSize;
								}
								else
								{
									ApplicationForm.includePes = false;
									ApplicationForm.pesSize = "";
								}
								chkPesIncludes.setChecked(ApplicationForm.includePes);
								// For HDB subtypes the project's PES figure goes through
								// NumberUtil.convertToSqM before display, and has to parse as an
								// integer first.
								if (isPropertyHdb())
								{
									if (!StringUtil.isNullOrEmpty(ApplicationForm.pesSize))
									{
										ApplicationForm.pesSize = String.valueOf(NumberUtil.convertToSqM(Integer.parseInt(ApplicationForm.pesSize)));
									}
								}
								editText_Pes.setText(ApplicationForm.pesSize);
								// Writes back the size, which
								// setRequestValuesAfterProjectIsSelected may have filled from the
								// project when the field was empty or '0'.
								editText_StrataSize.setText(ApplicationForm.size);
								// A verified PES size can be neither edited nor unticked; an
								// unverified one stays editable.
								if (projectSelected.pesSizeVerified)
								{
									chkPesIncludes.setEnabled(false);
									editText_Pes.setEnabled(false);
								}
								else
								{
									chkPesIncludes.setEnabled(true);
									editText_Pes.setEnabled(true);
								}
							}
						}
					}).setCloseWhenError(false).setResponseCheckingSituation(1).execute();
				}

				// Shows the personal-data consent prompt; Yes submits the application and No
				// dismisses the dialog. It reads selectedMortgageRate.bankPO directly, so a rate
				// has to be selected; the bank name in the message is empty text when the rate has
				// no bank.
				private void DNCDisclaimer()
				{
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							switch (which)
							{
								case DialogInterface.BUTTON_POSITIVE:
									submitApplication();
									break;

								case DialogInterface.BUTTON_NEGATIVE:

									dialog.dismiss();
									break;
							}
						}
					};
					AlertDialog.Builder builder = new AlertDialog.Builder(Mortgage_Find_Mortgage_Activity.this);
					String bankShortName = selectedMortgageRate.bankPO != null ? selectedMortgageRate.bankPO.shortName : "";
					builder.setTitle("Personal Data Disclosure Consent").setMessage("All relevant consent have been obtained from your client to allow disclosure of his/her personal data to " + bankShortName + " for the purpose of sending him/her marketing material(s).").setPositiveButton("Yes", listener).setNegativeButton("No", listener).show();
				}

				// Reads every input again, copies the values into a JsonTemplateApplicationForm
				// and posts it as JSON under 'applicationForm' with action
				// submitMortgageApplication. Package version, built type and property type come
				// from the first entries of the selected rate's lists.
				private void submitApplication()
				{
					// Inputs are read afresh at submit time; floor and unit are taken here without
					// the space stripping that recordCurrentState applies.
					ApplicationForm.name = editTextClientName.getText().toString();
					ApplicationForm.email = editTextClientEmail.getText().toString();
					ApplicationForm.contact = editTextClientContact.getText().toString();
					ApplicationForm.unitFloor = editText_Floor.getText().toString();
					ApplicationForm.unitNo = editText_Unit.getText().toString();
					ApplicationForm.postalCode = editTextPostalCode.getText().toString();
					ApplicationForm.size = editText_StrataSize.getText().toString();
					ApplicationForm.purchasePrice = editTextPurchaseAmount.getNumberString();
					JsonTemplateApplicationForm jsonForm = new JsonTemplateApplicationForm();

					jsonForm.name = ApplicationForm.name;
					jsonForm.email = ApplicationForm.email;
					jsonForm.contact = ApplicationForm.contact;
					jsonForm.unitFloor = ApplicationForm.unitFloor;
					jsonForm.unitNo = ApplicationForm.unitNo;
					jsonForm.postalCode = ApplicationForm.postalCode;
					jsonForm.bankerId = ApplicationForm.bankerId;
					jsonForm.bankPackageId = ApplicationForm.bankPackageId;
					jsonForm.purchasePrice = ApplicationForm.purchasePrice;
					// Without a selected rate the package fields stay null and, by Gson's default,
					// are left out of the JSON.
					if (selectedMortgageRate != null)
					{
						jsonForm.packageVersion = selectedMortgageRate.version;
						if (selectedMortgageRate.builtTypesAsList.size() > 0)
						{
							jsonForm.packageBuilt = selectedMortgageRate.builtTypesAsList.get(0);
						}
						if (selectedMortgageRate.propertyTypesAsList.size() > 0)
						{
							jsonForm.packagePropertyType = selectedMortgageRate.propertyTypesAsList.get(0);
						}
					}
					// Subtype '0' is sent as '6' together with the model text; ApplicationForm
					// keeps '6' afterwards, so later checks see '6' as well.
					if ("0".equalsIgnoreCase(ApplicationForm.cdResearchSubtype))
					{
						ApplicationForm.cdResearchSubtype = "6";
						jsonForm.model = "EXECUTIVE CONDOMINIUM";
					}
					jsonForm.cdResearchSubtype = ApplicationForm.cdResearchSubtype;
					if (!StringUtil.isNullOrEmpty(jsonForm.cdResearchSubtype) && CommonUtil.isHDB(Integer.parseInt(jsonForm.cdResearchSubtype)))
					{
						// HDB sizes are entered in sqm and sent in sqft
						if (!StringUtil.isNullOrEmpty(ApplicationForm.size))
						{
							// The pattern has no decimal places, so DecimalFormat's default
							// half-even rounding applies: 90 sqm gives 968.751 and is sent as
							// '969'. A non-numeric size throws from parseDouble.
							jsonForm.size = new DecimalFormat("######").format(Double.parseDouble(ApplicationForm.size) * 10.7639);
						}
					}
					else
					{
						jsonForm.size = ApplicationForm.size;
					}
					jsonForm.applicationType = ApplicationForm.applicationType;
					jsonForm.amount = ApplicationForm.amount;
					jsonForm.requestorUserId = UserDao.getUserId(Mortgage_Find_Mortgage_Activity.this);
					// The whole form travels as one JSON string parameter beside the action name.
					String jsonString = new Gson().toJson(jsonForm);
					Map<String, String> pair = new HashMap<String, String>();
					pair.put("action", "submitMortgageApplication");
					pair.put("applicationForm", jsonString);
					new SimpleRequestResponseTask(Mortgage_Find_Mortgage_Activity.this, PackageUtil.getBaseUrl(Mortgage_Find_Mortgage_Activity.this) + Constants.MORTGAGE_RATE, pair, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface()
					{
						@Override
						public void handleResponse(JSONObject jsonObject) throws Exception
						{
							setResult(RESULT_OK);
							String result = jsonObject.getString("result");
							UIUtil.getAlertDialogAndClose(Mortgage_Find_Mortgage_Activity.this, "Agent Connect", result).show();
						}
					}).setCheckResponse(true).setCloseWhenError(false).execute();
				}

				// Clears the street id and PES values, then, when a project is selected, takes its
				// street id and fills the size only if the user left it empty or '0'; a size the
				// user typed is kept.
				private void setRequestValuesAfterProjectIsSelected()
				{
					ApplicationForm.crunchStreetId = null;
					ApplicationForm.includePes = false;
					ApplicationForm.pesSize = null;
					if (projectSelected != null)
					{
						ApplicationForm.crunchStreetId = projectSelected.getStreetId();
						if (StringUtil.isNullOrEmpty(ApplicationForm.size) || "0".equalsIgnoreCase(ApplicationForm.size))
						{
							ApplicationForm.size = projectSelected.getSize();
						}
					}
				}

				// Returns false when PES is ticked but its size is not an integer. Otherwise it
				// passes when the address may have no unit, no subtype is chosen, the subtype is
				// landed, or the floor is non-empty and is an optional 'b' or 'B' followed by
				// digits. '12', 'B1' and 'b' pass; 'G1', '1A' and an empty floor fail.
				private boolean validateTop()
				{
					if (ApplicationForm.includePes && !StringUtil.isInteger(ApplicationForm.pesSize))
					{
						return false;
					}
					return selectedAddressResult.isPossiblyNoUnit() || StringUtil.isNullOrEmpty(ApplicationForm.cdResearchSubtype) || CommonUtil.isLanded(Integer.parseInt(ApplicationForm.cdResearchSubtype)) || ((!StringUtil.isNullOrEmpty(ApplicationForm.unitFloor) && ApplicationForm.unitFloor.matches("((b|B)?[0-9]*)")) && !StringUtil.isNullOrEmpty(ApplicationForm.unitFloor));
				}

				// An empty application type defaults to the first segment; codes other than '1'
				// and '2' leave the segments unchanged.
				@Override
				public void refreshPage() {
					if (ApplicationForm != null) {
						if (StringUtil.isNullOrEmpty(ApplicationForm.applicationType)) {
							sgApplicationType.check(R.id.rdoInPrincipalApproval);
						} else {
							if ("1".equalsIgnoreCase(ApplicationForm.applicationType)) {
								sgApplicationType.check(R.id.rdoInPrincipalApproval);
							} else if ("2".equalsIgnoreCase(ApplicationForm.applicationType)) {
								sgApplicationType.check(R.id.rdoLetterOfOffer);
							}
						}
					}
				}

				private void refreshForLanded(boolean isLanded)
				{
				}

				// Checks, in order, the application type, the client name, then that the research
				// subtype agrees with the first property type of the selected package; with no
				// package or no subtype that last check is skipped. Subtype '0' is checked as '6',
				// as in submitApplication. Commercial subtypes need package type '3', HDB ones
				// '1', and the third branch, true for condo or apartment subtypes or when
				// CommonUtil.isLanded accepts the package type, needs '2'.
				@Override
				public String validateData()
				{
					String message;
					if (StringUtil.isNullOrEmpty(ApplicationForm.applicationType))
					{
						message = "Please Choose Application Type";
						return message;
					}
					else if (StringUtil.isNullOrEmpty(editTextClientName.getText().toString()))
					{
						message = "Please provide client's name";
						return message;
					}
					else if ((selectedMortgageRate == null || StringUtil.isNullOrEmpty(ApplicationForm.cdResearchSubtype)))
					{
						return null;
					}
					else
					{
						String packagePropertyType = "";
						if (selectedMortgageRate.propertyTypesAsList != null && selectedMortgageRate.propertyTypesAsList.size() > 0)
						{
							packagePropertyType = selectedMortgageRate.propertyTypesAsList.get(0);
						}
						String cdResearchSubType = ApplicationForm.cdResearchSubtype;
						if ("0".equalsIgnoreCase(ApplicationForm.cdResearchSubtype))
						{
							cdResearchSubType = "6";
						}
						if (CommonUtil.isCommercial(Integer.parseInt(cdResearchSubType)) && !"3".equalsIgnoreCase(packagePropertyType))
						{
							return "There is a mismatch of property type. Please select another package to match the property type. ";
						}
						else if (CommonUtil.isHDB(Integer.parseInt(cdResearchSubType)) && !"1".equalsIgnoreCase(packagePropertyType))
						{
							return "There is a mismatch of property type. Please select another package to match the property type. ";
						}
						else if ((CommonUtil.isCondoAndApartment(Integer.parseInt(cdResearchSubType)) || CommonUtil.isLanded(Integer.parseInt(packagePropertyType))) && !"2".equalsIgnoreCase(packagePropertyType))
						{
							return "There is a mismatch of property type. Please select another package to match the property type. ";
						}
					}
					return null;
				}

				@Override
				public void overrideTitle() {
					textViewTitle.setText("Send Info To Banker");
				}

				@Override
				public void setTopRightAction(TextView textViewTopRightButton) {

				}
			});
			return constructed;
		}

	/**
	 * Intent key that opens this screen on the banker page. Its value is the same text as the
	 * 'SELECT_BANKER' key some callers also put, so whichever of the two puts comes last decides
	 * the value read in setViews.
	 */
	public static String SELECT_BANKER_REQUEST = "SELECT_BANKER";
    private RelativeLayout layoutNoRateSelectedLayout;
    private RelativeLayout layoutBankerMainLayout;
    private LoadMoreListView listViewBankers;
    /**
     * Rebuilt after every banker reply; it reads bankersPO straight from the activity rather than
     * keeping its own copy.
     */
    private BankerAdapter bankerAdapter;
    private Button btnInvite;
    private EditText editTextSearchBanker;
    private ImageView search_button;
    private Button btnSBNext;
    private Button btnSaveAndClose;
    private boolean isFinalButton;

    /**
     * Convert icons and the two confirm overlays are bound once from the activity layout in
     * setViews, so every page shares them. Each tap on a convert icon registers the Yes, No and
     * close listeners again, and only the latest registration runs.
     */
    ImageView btnConvertExpress;
    ImageView btnConvertFull;
    ImageView crossExpress;
    ImageView crossFull;
    LinearLayout expressToFull;
    LinearLayout fullToExpress;

    Button expNo;
    Button expYes;
    Button fullNo;
    Button fullYes;

    /**
     * Step indicators exist in each page layout. These fields are reassigned by each page's
     * initializer and again by bindStepViews in loadPage, so they point at the views of whichever
     * page bound them last.
     */
    private TextView Step1BL;
    private TextView Step2BL;
    private TextView Step3BL;
    private TextView Step4BL;
    private TextView Step5BL;
    private TextView Step6BL;
    private TextView Step7BL;
    private TextView Step8BL;
    private TextView Step9BL;

    /**
     * Express step views bound only in initializeSelectBanker; stepsNavigationLO uses them in
     * express mode from whichever page calls it.
     */
    TextView textViewStep1ExpressBL;
    TextView textViewStep2ExpressBL;
    TextView textViewStep3ExpressBL;
    TextView textViewStep4ExpressBL;

    RelativeLayout relativeStep1ExpressBL;
    RelativeLayout relativeStep2ExpressBL;
    RelativeLayout relativeStep3ExpressBL;
    RelativeLayout relativeStep4ExpressBL;

    private TextView textViewStep1Express;
    private TextView textViewStep2Express;
    private RelativeLayout layoutStep1Express;
    private RelativeLayout layoutStep2Express;

    private TextView textViewStep1LO;
    private TextView textViewStep2LO;
    private TextView textViewStep3LO;
    private TextView textViewStep4LO;
    private TextView textViewStep5LO;
    private TextView textViewStep6LO;
    private RelativeLayout layoutStep1LO;
    private RelativeLayout layoutStep2LO;
    private RelativeLayout layoutStep3LO;
    private RelativeLayout layoutStep4LO;
    private RelativeLayout layoutStep5LO;
    private RelativeLayout layoutStep6LO;

    /**
     * Step layouts shared by name across pages. The initializers use them right after binding
     * their own views, while later listeners see the views of the page built last.
     */
    private LinearLayout loan_step_layout;
    private LinearLayout bank_loan_step_layout;
    private LinearLayout express_step_layout;
    private LinearLayout express_bank_loan_step_layout;
    /**
     * Application type from the APP_TYPE extra, 0 when absent. The code handles 1, titled as a
     * pre-approval loan, and 2 and 5, titled as a loan application; 5 also sends isNewLoan false
     * to the next screens. Page initializers read it while building, so it has to be set before
     * setViews.
     */
    private int CURRENT_APPLICATION_TYPE = 0;
	/**
	 * Defaults to true. False switches pages to the commercial step layouts, hides the property
	 * type filter, changes the banker specialization code and alters the submission flag.
	 */
	private boolean isResidential = true;

    /**
     * Defaults to true; chooses between the express and full step layouts, the convert icon shown,
     * and applicationMode on every update.
     */
    private boolean isExpress = true;

    private LinearLayout commercial_step_layout;
    private LinearLayout commercial_step_layout_full;

    private TextView textViewGoToSelectMortgageRatePage;

    /**
     * Portfolio, item, consents and application received by intent and handed on in the intents
     * this screen starts.
     */
    private ClientPortfolioPO clientPortfolioPO;
    private ClientPortfolioItemPO portfolioItemPO;
    private List<ClientPortfolioConsentPO> portfolioConsentsList;
    private ApplicationPO applicationPO;
    /**
     * Confirmation overlay shown by the Next button for residential applications in mode 2; its
     * Yes button then performs Next's banker assignment.
     */
    private LinearLayout bgSC;
    private ImageView crossImageSC;
    private Button btnSCNo;
    private Button btnSCYes;
    /**
     * Derived from applicationMode before each update, true for mode 1, and passed on to the form
     * screen.
     */
    private boolean isBanker;
    /**
     * From the isNewLoan extra, default false; with type 5 and false, bankers are searched with
     * specialization code '3'.
     */
    private boolean isNewLoan;

    /**
     * Banker list shown by BankerAdapter; replaced by each server reply and by the local filter's
     * output.
     */
    List<BankerPO> bankersPO;
    /**
     * This is the index of the chosen banker in bankersPO, or -1 when none is chosen. It is public
     * and both submit paths check it before reading.
     */
    public int bankerPosition = -1;
    /**
     * Last text of the banker search box, kept by its watcher and sent with the search button.
     */
    String searchText = "";

    /**
     * Builds the banker page. Views are bound now, but the step layout choice, every listener and
     * the first banker request are set up in loadPage, which the pager adapter calls each time
     * this page becomes current.
     */
    private View initializeSelectBanker() {
        final View view = View.inflate(this, R.layout.mortgage_select_banker_page, null);

        layoutNoRateSelectedLayout = (RelativeLayout) view.findViewById(R.id.layoutNoRateSelectedLayout);
        layoutBankerMainLayout = (RelativeLayout) view.findViewById(R.id.layoutBankerMainLayout);
        textViewGoToSelectMortgageRatePage = (TextView) view.findViewById(R.id.textViewGoToSelectMortgageRatePage);
        listViewBankers = (LoadMoreListView) view.findViewById(R.id.listViewBankers);
        btnInvite = (Button) view.findViewById(R.id.buttonInvite);
        editTextSearchBanker = (EditText) view.findViewById(R.id.editTextSearch);
        search_button = (ImageView) view.findViewById(R.id.search_button);
        btnSBNext = (Button) view.findViewById(R.id.btnSBNext);
        btnSaveAndClose = (Button) view.findViewById(R.id.btnSaveAndClose);

        loan_step_layout = (LinearLayout) view.findViewById(R.id.loan_step_layout);
        bank_loan_step_layout = (LinearLayout) view.findViewById(R.id.bank_loan_step_layout);
        express_step_layout = (LinearLayout) view.findViewById(R.id.express_step_layout);
        express_bank_loan_step_layout = (LinearLayout) view.findViewById(R.id.express_bank_loan_step_layout);

        bgSC = (LinearLayout)view.findViewById(R.id.bgSC);
        crossImageSC = (ImageView)view.findViewById(R.id.crossImageSC);
        btnSCNo = (Button)view.findViewById(R.id.btnSCNo);
        btnSCYes = (Button)view.findViewById(R.id.btnSCYes);

        commercial_step_layout = (LinearLayout) view.findViewById(R.id.commercial_step_layout);
        commercial_step_layout_full = (LinearLayout) view.findViewById(R.id.commercial_step_layout_full);

        textViewStep1Express = (TextView)view.findViewById(R.id.textViewStep1Express);
        textViewStep2Express = (TextView)view.findViewById(R.id.textViewStep2Express);
        layoutStep1Express = (RelativeLayout)view.findViewById(R.id.layoutStep1Express);
        layoutStep2Express = (RelativeLayout)view.findViewById(R.id.layoutStep2Express);

        textViewStep1LO = (TextView)view.findViewById(R.id.textViewStep1LO);
        textViewStep2LO = (TextView)view.findViewById(R.id.textViewStep2LO);
        textViewStep3LO = (TextView)view.findViewById(R.id.textViewStep3LO);
        textViewStep4LO = (TextView)view.findViewById(R.id.textViewStep4LO);
        textViewStep5LO = (TextView)view.findViewById(R.id.textViewStep5LO);
        textViewStep6LO = (TextView)view.findViewById(R.id.textViewStep6LO);
        layoutStep1LO = (RelativeLayout)view.findViewById(R.id.layoutStep1LO);
        layoutStep2LO = (RelativeLayout)view.findViewById(R.id.layoutStep2LO);
        layoutStep3LO = (RelativeLayout)view.findViewById(R.id.layoutStep3LO);
        layoutStep4LO = (RelativeLayout)view.findViewById(R.id.layoutStep4LO);
        layoutStep5LO = (RelativeLayout)view.findViewById(R.id.layoutStep5LO);
        layoutStep6LO = (RelativeLayout)view.findViewById(R.id.layoutStep6LO);

        Step1BL = (TextView)view.findViewById(R.id.Step1BL);
        Step2BL = (TextView)view.findViewById(R.id.Step2BL);
        Step3BL = (TextView)view.findViewById(R.id.Step3BL);
        Step4BL = (TextView)view.findViewById(R.id.Step4BL);
        Step5BL = (TextView)view.findViewById(R.id.Step5BL);
        Step6BL = (TextView)view.findViewById(R.id.Step6BL);
        Step7BL = (TextView)view.findViewById(R.id.Step7BL);
        Step8BL = (TextView)view.findViewById(R.id.Step8BL);
        Step9BL = (TextView)view.findViewById(R.id.Step9BL);

        textViewStep1ExpressBL = (TextView)view.findViewById(R.id.textViewStep1ExpressBL);
        textViewStep2ExpressBL = (TextView)view.findViewById(R.id.textViewStep2ExpressBL);
        textViewStep3ExpressBL = (TextView)view.findViewById(R.id.textViewStep3ExpressBL);
        textViewStep4ExpressBL = (TextView)view.findViewById(R.id.textViewStep4ExpressBL);
        relativeStep1ExpressBL = (RelativeLayout)view.findViewById(R.id.relativeStep1ExpressBL);
        relativeStep2ExpressBL = (RelativeLayout)view.findViewById(R.id.relativeStep2ExpressBL);
        relativeStep3ExpressBL = (RelativeLayout)view.findViewById(R.id.relativeStep3ExpressBL);
        relativeStep4ExpressBL = (RelativeLayout)view.findViewById(R.id.relativeStep4ExpressBL);

        view.setTag(R.id.viewPager_pages,new PageDataViewHandler() {

            @Override
            public String validateData() {
                return null;
            }

            @Override
            public void refreshPage() {

            }

            @Override
            public void loadPage() {

                // Points the shared step fields at this page's views before stepsNavigationLO
                // attaches listeners to them.
                bindStepViews(view);

                // Commercial pages pick the short or full commercial step layout by express mode
                // and show the matching convert icon; residential pages choose one of four layouts
                // by express mode and application type.
                if(!isResidential){
                    if(isExpress) {
                        loan_step_layout.setVisibility(View.GONE);
                        bank_loan_step_layout.setVisibility(View.GONE);
                        express_bank_loan_step_layout.setVisibility(View.GONE);
                        express_step_layout.setVisibility(View.GONE);
                        commercial_step_layout_full.setVisibility(View.GONE);
                        commercial_step_layout.setVisibility(View.VISIBLE);
                        btnConvertFull.setVisibility(View.VISIBLE);
                    }else{
                        loan_step_layout.setVisibility(View.GONE);
                        bank_loan_step_layout.setVisibility(View.GONE);
                        express_bank_loan_step_layout.setVisibility(View.GONE);
                        express_step_layout.setVisibility(View.GONE);
                        commercial_step_layout.setVisibility(View.GONE);
                        commercial_step_layout_full.setVisibility(View.VISIBLE);
                        btnConvertExpress.setVisibility(View.VISIBLE);

                    }
                }else {
                    if (isExpress) {

                        // Express
                        btnSBNext.setText("Submit");

                        // In express mode the Next button reads 'Submit' and the convert icon
                        // offers a switch to the full form.
                        btnConvertFull.setVisibility(View.VISIBLE);
                        isFinalButton = true;
                        // Type 1 uses the express step layout; every other type uses the express
                        // bank-loan layout with its step 4 circle drawn blue.
                        if (CURRENT_APPLICATION_TYPE == 1) {
                            loan_step_layout.setVisibility(View.GONE);
                            bank_loan_step_layout.setVisibility(View.GONE);
                            express_bank_loan_step_layout.setVisibility(View.GONE);
                            express_step_layout.setVisibility(View.VISIBLE);
                        } else {
                            loan_step_layout.setVisibility(View.GONE);
                            bank_loan_step_layout.setVisibility(View.GONE);
                            express_step_layout.setVisibility(View.GONE);
                            express_bank_loan_step_layout.setVisibility(View.VISIBLE);
                            textViewStep4ExpressBL.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_blue));
                        }

                        btnConvertFull.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Both stored flags are written as soon as the icon is tapped,
                                // before the prompt appears, so choosing No still leaves them at
                                // the full-form values.
                                StorageUtil.setIsExpress(Mortgage_Find_Mortgage_Activity.this,false);
                                StorageUtil.setConvertToEx(Mortgage_Find_Mortgage_Activity.this,false);

                                // Types other than 1, 2 and 5 show no prompt. For those three, Yes
                                // opens a new instance of this screen with isExpress false and
                                // request code 10.
                                if(CURRENT_APPLICATION_TYPE == 1)
                                {
                                    // Convert to Full Application
                                    expressToFull.setVisibility(View.VISIBLE);

                                    expNo.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            expressToFull.setVisibility(View.GONE);
                                        }
                                    });

                                    crossExpress.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            expressToFull.setVisibility(View.GONE);
                                        }
                                    });

                                    expYes.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            System.out.println("Convert to Full - IPA");

                                            Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, Mortgage_Find_Mortgage_Activity.class);
                                            // With SELECT_BANKER_REQUEST false, setViews of the
                                            // new instance keeps it on page 0, the rate search.
                                            intent.putExtra(SELECT_BANKER_REQUEST, false);
                                            intent.putExtra("APPLICATION_PO", applicationPO);
                                            intent.putExtra("APP_TYPE", 1);

                                            intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                                            intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                                            intent.putExtra("portfolioItems", portfolioItemPO);
                                            intent.putExtra("isExpress",false);

                                            startActivityForResult(intent, 10);
                                        }
                                    });

                                }else if(CURRENT_APPLICATION_TYPE == 2 || CURRENT_APPLICATION_TYPE == 5)
                                {
                                    // Convert to Full Application
                                    System.out.println("Convert to Full - LO");
                                    expressToFull.setVisibility(View.VISIBLE);

                                    expNo.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            expressToFull.setVisibility(View.GONE);
                                        }
                                    });

                                    crossExpress.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            expressToFull.setVisibility(View.GONE);
                                        }
                                    });

                                    expYes.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, Mortgage_Find_Mortgage_Activity.class);
                                            intent.putExtra(SELECT_BANKER_REQUEST, false);
                                            intent.putExtra("APPLICATION_PO", applicationPO);
                                            if(CURRENT_APPLICATION_TYPE == 2){
                                                intent.putExtra("APP_TYPE", 2);
                                            }else{
                                                intent.putExtra("APP_TYPE", 5);
                                            }

                                            intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                                            intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                                            intent.putExtra("portfolioItems", portfolioItemPO);
                                            intent.putExtra("isExpress",false);
                                            startActivityForResult(intent, 10);
                                        }
                                    });
                                }
                            }
                        });

                    } else {

                        // Full mode: types 2 and 5 show the bank-loan layout with step 8 drawn
                        // blue; other types show the loan layout with step 5 drawn blue.
                        express_step_layout.setVisibility(View.GONE);
                        btnConvertExpress.setVisibility(View.VISIBLE);
                        if(CURRENT_APPLICATION_TYPE == 2 || CURRENT_APPLICATION_TYPE == 5){
                            loan_step_layout.setVisibility(View.GONE);
                            bank_loan_step_layout.setVisibility(View.VISIBLE);
                            Step8BL.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_blue));
                        }else{
                            bank_loan_step_layout.setVisibility(View.GONE);

                            loan_step_layout.setVisibility(View.VISIBLE);
                            textViewStep5LO.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_blue));
                        }



                        btnConvertExpress.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Flags are stored on tap, before the prompt, as in the full
                                // conversion above.
                                StorageUtil.setIsExpress(Mortgage_Find_Mortgage_Activity.this,true);
                                StorageUtil.setConvertToEx(Mortgage_Find_Mortgage_Activity.this,true);

                                if (CURRENT_APPLICATION_TYPE == 1) {

                                    fullToExpress.setVisibility(View.VISIBLE);

                                    fullNo.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            fullToExpress.setVisibility(View.GONE);
                                        }
                                    });

                                    crossFull.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            fullToExpress.setVisibility(View.GONE);
                                        }
                                    });

                                    fullYes.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            System.out.println("Convert to Express - IPA");
                                            // Yes opens the application form screen in express
                                            // mode for type 1, with isBanker false and request
                                            // code 7.
                                            Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                                            intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                                            intent.putExtra("portfolioItems", portfolioItemPO);
                                            intent.putExtra("APP_TYPE", 1);
                                            intent.putExtra("APPLICATION_PO", applicationPO);
                                            intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                                            intent.putExtra("isExpress", true);
                                            intent.putExtra("isBanker", false);
                                            startActivityForResult(intent, 7);
                                        }
                                    });

                                } else if (CURRENT_APPLICATION_TYPE == 2 || CURRENT_APPLICATION_TYPE == 5) {

                                    System.out.println("Convert to Express - LO");
                                    fullToExpress.setVisibility(View.VISIBLE);

                                    fullNo.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            fullToExpress.setVisibility(View.GONE);
                                        }
                                    });

                                    crossFull.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            fullToExpress.setVisibility(View.GONE);
                                        }
                                    });

                                    fullYes.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                                            intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                                            intent.putExtra("portfolioItems", portfolioItemPO);
                                            if (CURRENT_APPLICATION_TYPE == 2) {
                                                intent.putExtra("APP_TYPE", 2);
                                            } else {
                                                intent.putExtra("APP_TYPE", 5);
                                            }
                                            intent.putExtra("APPLICATION_PO", applicationPO);
                                            intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                                            intent.putExtra("isExpress", true);
                                            intent.putExtra("isBanker", false);
                                            startActivityForResult(intent, 7);
                                        }
                                    });
                                }
                            }
                        });
                    }
                }

                editTextSearchBanker.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Only an emptied box reloads from the server and resets the local filter;
                        // non-empty text waits for the search button.
                        if (bankerAdapter != null) {
                            searchText = String.valueOf(editTextSearchBanker.getText());
                            // Reload the full banker list once the search box is cleared
                            if (StringUtil.isNullOrEmpty(searchText)) {
                                findRelevantBankers(searchText);
                                bankerAdapter.getFilter().filter(editTextSearchBanker.getText().toString());
                            }
                        }
                    }
                });

                search_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println(searchText);
                        // The server search starts first but replies later: the filter call acts
                        // on the list shown now, and the reply then replaces that list and its
                        // adapter.
                        findRelevantBankers(searchText);
                        if (bankerAdapter != null) {
                            bankerAdapter.getFilter().filter(editTextSearchBanker.getText().toString());
                        }
                    }
                });

                btnInvite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showInvitationChooserDialog();
                    }
                });

                // Attaches listeners to the step views just bound. The listeners below cover this
                // page's own express step views, which stepsNavigationLO does not touch.
                stepsNavigationLO();

                // Express step 1
                textViewStep1Express.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("Step 1");
                        // Express steps open the application form screen at that step with
                        // goToStep true and request code 11; type 5 sends isNewLoan false and
                        // every other type true.
                        Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                        intent.putExtra("CLIENT_PORTFOLIO",clientPortfolioPO);
                        intent.putExtra("portfolioItems", portfolioItemPO);
                        intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                        intent.putExtra("APPLICATION_PO", applicationPO);
                        intent.putExtra("APP_TYPE",CURRENT_APPLICATION_TYPE);
                        intent.putExtra("isResidential",isResidential);
                        if(CURRENT_APPLICATION_TYPE == 5){
                            intent.putExtra("isNewLoan",false);
                        }
                        else{
                            intent.putExtra("isNewLoan",true);
                        }
                        intent.putExtra("isExpress",true);
                        intent.putExtra("goToStep", true);
                        intent.putExtra("stepNum", "1");
                        startActivityForResult(intent, 11);
                    }
                });

                layoutStep1Express.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("Step 1");
                        Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                        intent.putExtra("CLIENT_PORTFOLIO",clientPortfolioPO);
                        intent.putExtra("portfolioItems", portfolioItemPO);
                        intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                        intent.putExtra("APPLICATION_PO", applicationPO);
                        intent.putExtra("APP_TYPE",CURRENT_APPLICATION_TYPE);
                        intent.putExtra("isResidential",isResidential);
                        if(CURRENT_APPLICATION_TYPE == 5){
                            intent.putExtra("isNewLoan",false);
                        }
                        else{
                            intent.putExtra("isNewLoan",true);
                        }
                        intent.putExtra("isExpress",true);
                        intent.putExtra("goToStep", true);
                        intent.putExtra("stepNum", "1");
                        startActivityForResult(intent, 11);
                    }
                });

                // Express step 2
                textViewStep2Express.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("Step 2");
                        Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                        intent.putExtra("CLIENT_PORTFOLIO",clientPortfolioPO);
                        intent.putExtra("portfolioItems", portfolioItemPO);
                        intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                        intent.putExtra("APPLICATION_PO", applicationPO);
                        intent.putExtra("APP_TYPE",CURRENT_APPLICATION_TYPE);
                        intent.putExtra("isResidential",isResidential);
                        if(CURRENT_APPLICATION_TYPE == 5){
                            intent.putExtra("isNewLoan",false);
                        }
                        else{
                            intent.putExtra("isNewLoan",true);
                        }
                        intent.putExtra("isExpress",true);
                        intent.putExtra("goToStep", true);
                        intent.putExtra("stepNum", "2");
                        startActivityForResult(intent, 11);
                    }
                });

                layoutStep2Express.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("Step 2");
                        Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                        intent.putExtra("CLIENT_PORTFOLIO",clientPortfolioPO);
                        intent.putExtra("portfolioItems", portfolioItemPO);
                        intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                        intent.putExtra("APPLICATION_PO", applicationPO);
                        intent.putExtra("APP_TYPE",CURRENT_APPLICATION_TYPE);
                        intent.putExtra("isResidential",isResidential);
                        if(CURRENT_APPLICATION_TYPE == 5){
                            intent.putExtra("isNewLoan",false);
                        }
                        else{
                            intent.putExtra("isNewLoan",true);
                        }
                        intent.putExtra("isExpress",true);
                        intent.putExtra("goToStep", true);
                        intent.putExtra("stepNum", "2");
                        startActivityForResult(intent, 11);
                    }
                });

                // Select banker
                btnSBNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Without an application object the Next button does nothing.
                        if(applicationPO != null){

                            if (bankersPO == null || bankerPosition < 0 || bankerPosition >= bankersPO.size()) {
                                UIUtil.getAlertDialogWithoutTitle(Mortgage_Find_Mortgage_Activity.this, "Please select a banker").show();
                                return;
                            }

                            // Residential applications in mode 2 ask for confirmation first
                            // through the overlay; its Yes button then does the assignment in the
                            // else branch.
                            if(isResidential && applicationPO.applicationMode == 2){
                                bgSC.setVisibility(View.VISIBLE);
                            }else{

                                // bankerPosition indexes into the current bankersPO. It is cleared
                                // each time the list is replaced, so a position picked from an
                                // older list is never used.
                                BankerPO bankerPO = bankersPO.get(bankerPosition);
                                // An application with a server id is updated: submitted follows
                                // mode 2, isBanker follows mode 1, and it is sent with exist true.
                                // Otherwise a new local ApplicationPO is built, linked to the
                                // first consent and the portfolio item, and kept in applicationPO.
                                if (applicationPO != null && applicationPO.id != 0) {
                                    if(applicationPO.applicationMode == 2)
                                    {
                                        applicationPO.submitted = true;
                                    }else {
                                        applicationPO.submitted = false;
                                    }
                                    applicationPO.mortgageBanker = bankerPO;
                                    applicationPO.applicationType = CURRENT_APPLICATION_TYPE;

                                    if(applicationPO.applicationMode == 1){
                                        isBanker = true;
                                    }else {
                                        isBanker = false;
                                    }
                                    addUpdateMortgageApplication(true, applicationPO,isBanker);
                                }else {
                                    applicationPO = new ApplicationPO();
                                    if (portfolioConsentsList != null && portfolioConsentsList.size() > 0) {
                                        ClientPortfolioConsentPO clientPortfolioConsentPO = portfolioConsentsList.get(0);
                                        applicationPO.clientPortfolioConsentId = clientPortfolioConsentPO.id;
                                        // portfolioItemPO is read whenever a consent exists, so it
                                        // has to be non-null in that case.
                                        applicationPO.clientPortfolioItemId = portfolioItemPO.id;
                                    }
                                    applicationPO.mortgageBanker = bankerPO;
                                    applicationPO.applicationType = CURRENT_APPLICATION_TYPE;
                                }
                            }
                        }

                    }
                });

                btnSaveAndClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        System.out.println("Save Draft");
                        // Draft save: exist is false, so after the reply
                        // addUpdateMortgageApplication opens the financing screen instead of the
                        // form.
                        addUpdateMortgageApplication(false,applicationPO,isBanker);

                    }
                });

                crossImageSC.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bgSC.setVisibility(View.GONE);
                    }
                });

                btnSCNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bgSC.setVisibility(View.GONE);
                    }
                });

                btnSCYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Same rule as the Next button: a banker from the current bankersPO
                        // must be chosen.
                        if (bankersPO == null || bankerPosition < 0 || bankerPosition >= bankersPO.size()) {
                            UIUtil.getAlertDialogWithoutTitle(Mortgage_Find_Mortgage_Activity.this, "Please select a banker").show();
                            return;
                        }
                        BankerPO bankerPO = bankersPO.get(bankerPosition);
                        // Same update and new-object rules as the Next button above.
                        if (applicationPO != null && applicationPO.id != 0) {

                            if(applicationPO.applicationMode == 2){
                                applicationPO.submitted = true;
                            }else {
                                applicationPO.submitted = false;
                            }

                            applicationPO.mortgageBanker = bankerPO;
                            applicationPO.applicationType = CURRENT_APPLICATION_TYPE;

                            if(applicationPO.applicationMode == 1){
                                isBanker = true;
                            }else {
                                isBanker = false;
                            }
                            addUpdateMortgageApplication(true,applicationPO,isBanker);
                        }else {
                            applicationPO = new ApplicationPO();
                            if (portfolioConsentsList != null && portfolioConsentsList.size() > 0) {
                                ClientPortfolioConsentPO clientPortfolioConsentPO = portfolioConsentsList.get(0);
                                applicationPO.clientPortfolioConsentId = clientPortfolioConsentPO.id;
                                applicationPO.clientPortfolioItemId = portfolioItemPO.id;
                            }
                            applicationPO.mortgageBanker = bankerPO;
                            applicationPO.applicationType = CURRENT_APPLICATION_TYPE;
                        }
                    }
                });

                // Shows the rate's own banker list at once; findRelevantBankers then replaces it
                // with the server's list for this rate's bank.
                if(selectedMortgageRate!=null) {
                    bankersPO = selectedMortgageRate.bankers;
                    bankerPosition = -1;
                    bankerAdapter = new BankerAdapter(Mortgage_Find_Mortgage_Activity.this);
                    listViewBankers.setAdapter(bankerAdapter);
                    bankerAdapter.notifyDataSetChanged();
                }
                findRelevantBankers(searchText);

                // With the stored express flag off and no rate selected, the page shows the prompt
                // to pick a rate instead of the banker list; with the flag on, the list always
                // shows.
                if(!StorageUtil.getIsExpress(Mortgage_Find_Mortgage_Activity.this)){
                    if (selectedMortgageRate == null) {
                        layoutNoRateSelectedLayout.setVisibility(View.VISIBLE);
                        layoutBankerMainLayout.setVisibility(View.GONE);
                    } else {
                        layoutNoRateSelectedLayout.setVisibility(View.GONE);
                        layoutBankerMainLayout.setVisibility(View.VISIBLE);
                    }
                }else{
                    layoutNoRateSelectedLayout.setVisibility(View.GONE);
                    layoutBankerMainLayout.setVisibility(View.VISIBLE);
                }

                textViewGoToSelectMortgageRatePage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // SELECT_BANKER_REQUEST is put as true and then overwritten by the later
                        // 'SELECT_BANKER' false under the same key, so the new instance opens on
                        // the rate search page, with request code 10.
                        Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, Mortgage_Find_Mortgage_Activity.class);
                        intent.putExtra(SELECT_BANKER_REQUEST, true);
                        intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                        intent.putExtra("APPLICATION_PO", applicationPO);
                        intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
                        intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                        intent.putExtra("portfolioItems", portfolioItemPO);
                        intent.putExtra("SELECT_BANKER",false);
                        intent.putExtra("isExpress",isExpress);
                        intent.putExtra("isBl",true);
                        intent.putExtra("isResidential",isResidential);
                        if(CURRENT_APPLICATION_TYPE == 5){
                            intent.putExtra("isNewLoan",false);
                        }
                        else{
                            intent.putExtra("isNewLoan",true);
                        }
                        intent.putExtra("stepNum", "1");
                        startActivityForResult(intent, 10);

                    }
                });
            }

            @Override
            public void setTopRightAction(TextView textView) {

            }

            @Override
            public void overrideTitle() {
                // Types 1, 2 and 5 get form titles; any other type shows 'Select Banker'.
                if(CURRENT_APPLICATION_TYPE==1) {
                    textViewTitle.setText("Pre-Approval Loan \n Application Form");
                } else if (CURRENT_APPLICATION_TYPE==2||CURRENT_APPLICATION_TYPE == 5) {
                    textViewTitle.setText("Loan Application Form");
                } else {
                    textViewTitle.setText("Select Banker");
                }
            }

            // Requests bankers for the selected rate's bank, without bankId when no rate is
            // selected, and with a specialization code: '3' for type 5 when not a new loan,
            // otherwise '1' for residential and '2' for commercial. searchText is sent only when
            // non-empty. A fresh adapter is installed on each reply, so its filter snapshot starts
            // from the list of that reply.
            public void findRelevantBankers(String searchText){
                final HashMap<String, String> findRelevantBankers = new HashMap<String, String>();
                findRelevantBankers.put("action","findRelevantBankers");
                if(!(selectedMortgageRate==null)) {
                    findRelevantBankers.put("bankId", selectedMortgageRate.bankId);
                }
                if(!isNewLoan && CURRENT_APPLICATION_TYPE == 5){
                    findRelevantBankers.put("specializations", "3");
                }
                else if(isResidential) {
                    findRelevantBankers.put("specializations", "1");
                }else {
                    findRelevantBankers.put("specializations", "2");
                }

                if(!StringUtil.isNullOrEmpty(searchText)){
                    findRelevantBankers.put("searchText",searchText);
                }

                new SimpleRequestResponseTask(Mortgage_Find_Mortgage_Activity.this,
                        PackageUtil.getBaseUrl(Mortgage_Find_Mortgage_Activity.this) + "/mobile/cobroke/mortgage.cobroke",
                        findRelevantBankers, "result",new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject json) throws Exception {

                        Type type = new TypeToken<List<BankerPO>>() {}.getType();
                        // The "result" field must be a JSON array string. Each response resets the
                        // list and clears bankerPosition.
                        bankersPO =  (List<BankerPO>) new Gson().fromJson(json.getString("result"), type);
                        bankerPosition = -1;
                        bankerAdapter = new BankerAdapter(Mortgage_Find_Mortgage_Activity.this);
                        listViewBankers.setAdapter(bankerAdapter);
                        bankerAdapter.notifyDataSetChanged();
                    }

                }).setCheckResponse(true).setCloseWhenError(true).execute();

            }
        });
        return view;
    }


    /**
     * Lists three channels in the order WhatsApp, SMS, email; the tapped index 0, 1 or 2 picks the
     * sender, and a missing user name becomes empty text inside the message.
     */
    private void showInvitationChooserDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Invite Banker \nInvite banker via the following channels")
                .setItems(new String[]{"Whatsapp", "SMS", "Email"}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        String agentName = UserDao.getUserName(Mortgage_Find_Mortgage_Activity.this);
                        agentName = StringUtil.isNullOrEmpty(agentName) ? "" : agentName;

                        if (item == 0) {
                            sendMessageFromWhatsapp(agentName);
                        } else if (item == 1) {
                            sendMessageFromSMS(agentName);
                        } else if (item == 2) {
                            sendMessageFromEmail(agentName);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        Dialog dialog = builder.create();
        // requestWindowFeature has to run before the dialog shows, which is why the dialog is
        // created first and shown only after.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    /**
     * The message/rfc822 type narrows the chooser to apps that handle email; with none installed,
     * the ActivityNotFoundException becomes a toast.
     */
    private void sendMessageFromEmail(String userName) {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{"recipient@example.com"});
        email.putExtra(Intent.EXTRA_SUBJECT, "Acme Mortgage Invitation");
        email.putExtra(Intent.EXTRA_TEXT, "You have been invited by Agent " + userName +
                " to join Acme Mortgage Connect. Mortgage Connect allows you to publish mortgage packages with your name " +
                "and contacts to Acme pool of 10,000+ agents. \nCall Acme Customer Service at 6000 0000 or email customerservice@acme.example");

        try {
            startActivity(Intent.createChooser(email, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(Mortgage_Find_Mortgage_Activity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The text goes under both EXTRA_TEXT and the 'sms_body' key, so messaging apps that read
     * either one get it prefilled.
     */
    private void sendMessageFromSMS(String userName) {
        Intent sms_intent = new Intent(Intent.ACTION_VIEW);
        sms_intent.setData(Uri.parse("sms:"));
        sms_intent.putExtra(Intent.EXTRA_TEXT, "You have been invited by Agent " + userName +
                " to join Acme Mortgage Connect. Mortgage Connect allows you to publish mortgage packages with your name " +
                "and contacts to Acme pool of 10,000+ agents. \nCall Acme Customer Service at 6000 0000 or email customerservice@acme.example");
        sms_intent.putExtra("sms_body", "You have been invited by Agent " + userName +
                "  to join Acme Mortgage Connect. Mortgage Connect allows you to publish mortgage packages with your name " +
                "and contacts to Acme pool of 10,000+ agents. \nCall Acme Customer Service at 6000 0000 or email customerservice@acme.example");
        startActivity(sms_intent);
    }

    /**
     * setPackage limits the send intent to the WhatsApp app; any failure, including the app not
     * being installed, shows a toast instead.
     */
    private void sendMessageFromWhatsapp(String userName) {
        try {
            String message = "You have been invited by agent " + userName +
                    " to join Acme Mortgage Connect. Mortgage Connect allows you to publish mortgage packages with your name " +
                    "and contacts to Acme pool of 10,000+ agents. \nCall Acme Customer Service at 6000 0000 or email customerservice@acme.example";

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            sendIntent.setType("text/plain");
            sendIntent.setPackage("com.whatsapp");
            startActivity(sendIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(Mortgage_Find_Mortgage_Activity.this, R.string.error_whats_app_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loan amount field on the detail page; its watcher stores the amount in ApplicationForm and
     * recomputes the repayment table.
     */
    private CurrencyEditText editTextMonthlyAmount;

    private Spinner spinnerTenureYear;
    private TextView textViewBuildType,textViewRateType,textViewRateValue;
    private TableLayout yearlyRateTable;

    private TextView textViewSubHeader;
    private TextView textViewFeatureTitle, textViewFeaturesList;
    private TextView textViewPropertyTypeRateDetail;
    private View viewRateAndPayment;
    private Button btnSelectBanker;
    private LinearLayout bgSelectMortgage, subheaderPreApproval;
    private Button btnMRNo, btnMRYes;
    private TextView textViewLockInPeriod, textViewAverageRateText;

    /**
     * From the viewRateOnly extra. When true, the pages hide the application step header, convert
     * icon and banker button so they only show rates; it is read while the pages are built.
     */
    boolean viewRateOnly = false;
    private RelativeLayout layout_select_banker;

    /**
     * Orders yearly rates by numeric year, with empty years first and year '0' last. Years '2',
     * '0', '', '1' sort to '', '1', '2', '0'. A non-numeric year throws from parseInt.
     */
    public class YearComparator implements Comparator<YearlyRatePO> {
        @Override
        public int compare(YearlyRatePO lhs, YearlyRatePO rhs) {

            if (StringUtil.isNullOrEmpty(lhs.year)) {
                if (StringUtil.isNullOrEmpty(rhs.year))
                    return 0;
                else
                    return -1;
            }

            if (StringUtil.isNullOrEmpty(rhs.year))
                return 1;

            Integer last = Integer.parseInt(lhs.year);
            Integer next = Integer.parseInt(rhs.year);

            // Year "0" (thereafter) always sorts last
            if (last == 0)
                return 1;
            else if (next == 0)
                return -1;
            else
                return last.compareTo(next);
        }
    }

    /**
     * Draft values shared by the pages; defaults are loan amount '0', tenure '30' years and no
     * PES.
     */
    private class SubmitApplicationForm {
        public String requestorUserId, name, size, pesSize, landTypeString;
        public String amount = "0";
        public String contact, email, purchasePrice;
        public String postalCode, crunchStreetId, buildingNum, unitFloor, unitNo;
        public String landType, tenure, lastConstructed, builtArea, applicationType, cdResearchSubtype;
        public boolean includePes = false;
        public String bankPackageId, bankerId;

        /**
         * Used while the tenure spinner hasn't been touched; calculateByYear also falls back to 30
         * when the value is empty.
         */
        public String tenureYear = "30";
    }

    /**
     * Builds the rate detail page. The step layout choice and convert handler are set now from
     * isResidential and CURRENT_APPLICATION_TYPE, while rate fields, the repayment table and the
     * loan inputs are filled in loadPage each time the page becomes current.
     */
    private View initializeRateDetailPage() {
        final View mortgageRateDetailPage = View.inflate(this, R.layout.mortgage_rate_detial_page, null);
        btnSelectBanker = (Button) mortgageRateDetailPage.findViewById(R.id.buttonSelectBanker);
        textViewFeatureTitle = (TextView) mortgageRateDetailPage.findViewById(R.id.textViewFeatureTitle);
        textViewFeaturesList = (TextView) mortgageRateDetailPage.findViewById(R.id.textViewFeatureLists);

        textViewBuildType = (TextView) mortgageRateDetailPage.findViewById(R.id.textViewBuiltType);
        textViewRateType = (TextView) mortgageRateDetailPage.findViewById(R.id.textViewRateType);
        textViewLockInPeriod = (TextView) mortgageRateDetailPage.findViewById(R.id.textViewLockInPeriod);

        textViewRateValue = (TextView) mortgageRateDetailPage.findViewById(R.id.textViewRate);
        textViewAverageRateText = (TextView) mortgageRateDetailPage.findViewById(R.id.textViewAgerageRateDesp);

        editTextMonthlyAmount = (CurrencyEditText) mortgageRateDetailPage.findViewById(R.id.textViewMonthlyLoanAmount);
        editTextPurchaseAmount = (CurrencyEditText) mortgageRateDetailPage.findViewById(R.id.editTextPurchaseAmount);
        textViewPropertyTypeRateDetail = (TextView) mortgageRateDetailPage.findViewById(R.id.textViewPropertyType);
        textViewSubHeader = (TextView) mortgageRateDetailPage.findViewById(R.id.textViewPackageName);

        spinnerTenureYear = (Spinner) mortgageRateDetailPage.findViewById(R.id.spinner_tenure);
        yearlyRateTable = (TableLayout) mortgageRateDetailPage.findViewById(R.id.tableLayout);
        viewRateAndPayment = mortgageRateDetailPage.findViewById(R.id.layout_rate_and_payment);

        bgSelectMortgage = (LinearLayout) mortgageRateDetailPage.findViewById(R.id.bgSelectMortgage);
        btnMRYes = (Button) mortgageRateDetailPage.findViewById(R.id.btnMRYes);
        btnMRNo = (Button) mortgageRateDetailPage.findViewById(R.id.btnMRNo);

        // These layout and step fields are shared with the other pages; binding them here makes
        // the visibility choice below act on this page's views.
        ipa_loan_step_layout = (LinearLayout) mortgageRateDetailPage.findViewById(R.id.ipa_loan_step_layout);
        bank_loan_step_layout = (LinearLayout) mortgageRateDetailPage.findViewById(R.id.bank_loan_step_layout);
        subheaderPreApproval = (LinearLayout) mortgageRateDetailPage.findViewById(R.id.subheaderPreApproval);
        layout_select_banker = (RelativeLayout) mortgageRateDetailPage.findViewById(R.id.layout_select_banker);

        commercial_step_layout = (LinearLayout) mortgageRateDetailPage.findViewById(R.id.commercial_step_layout);

        textViewStep1LO = (TextView) mortgageRateDetailPage.findViewById(R.id.textViewStep1LO);
        textViewStep2LO = (TextView) mortgageRateDetailPage.findViewById(R.id.textViewStep2LO);
        textViewStep3LO = (TextView) mortgageRateDetailPage.findViewById(R.id.textViewStep3LO);
        textViewStep4LO = (TextView) mortgageRateDetailPage.findViewById(R.id.textViewStep4LO);
        textViewStep5LO = (TextView) mortgageRateDetailPage.findViewById(R.id.textViewStep5LO);
        textViewStep6LO = (TextView) mortgageRateDetailPage.findViewById(R.id.textViewStep6LO);

        layoutStep1LO = (RelativeLayout) mortgageRateDetailPage.findViewById(R.id.layoutStep1LO);
        layoutStep2LO = (RelativeLayout) mortgageRateDetailPage.findViewById(R.id.layoutStep2LO);
        layoutStep3LO = (RelativeLayout) mortgageRateDetailPage.findViewById(R.id.layoutStep3LO);
        layoutStep4LO = (RelativeLayout) mortgageRateDetailPage.findViewById(R.id.layoutStep4LO);
        layoutStep5LO = (RelativeLayout) mortgageRateDetailPage.findViewById(R.id.layoutStep5LO);
        layoutStep6LO = (RelativeLayout) mortgageRateDetailPage.findViewById(R.id.layoutStep6LO);

        Step1BL = (TextView) mortgageRateDetailPage.findViewById(R.id.Step1BL);
        Step2BL = (TextView) mortgageRateDetailPage.findViewById(R.id.Step2BL);
        Step3BL = (TextView) mortgageRateDetailPage.findViewById(R.id.Step3BL);
        Step4BL = (TextView) mortgageRateDetailPage.findViewById(R.id.Step4BL);
        Step5BL = (TextView) mortgageRateDetailPage.findViewById(R.id.Step5BL);
        Step6BL = (TextView) mortgageRateDetailPage.findViewById(R.id.Step6BL);
        Step7BL = (TextView) mortgageRateDetailPage.findViewById(R.id.Step7BL);
        Step8BL = (TextView) mortgageRateDetailPage.findViewById(R.id.Step8BL);
        Step9BL = (TextView) mortgageRateDetailPage.findViewById(R.id.Step9BL);

        // Commercial shows the commercial steps; residential shows the bank-loan steps for types 2
        // and 5 or the pre-approval steps for type 1, each with its step 1 drawn blue, and neither
        // for other types.
        if (!isResidential) {
            ipa_loan_step_layout.setVisibility(View.GONE);
            bank_loan_step_layout.setVisibility(View.GONE);
            commercial_step_layout.setVisibility(View.VISIBLE);

        } else {
            btnConvertExpress.setVisibility(View.VISIBLE);

            commercial_step_layout.setVisibility(View.GONE);

            if (CURRENT_APPLICATION_TYPE == 2 || CURRENT_APPLICATION_TYPE == 5) {
                ipa_loan_step_layout.setVisibility(View.GONE);
                bank_loan_step_layout.setVisibility(View.VISIBLE);

                Step1BL.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_blue));

            } else if (CURRENT_APPLICATION_TYPE == 1) {
                bank_loan_step_layout.setVisibility(View.GONE);
                ipa_loan_step_layout.setVisibility(View.VISIBLE);

                textViewStep1LO.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_blue));
            }

            // Same conversion prompt as on the banker page: flags are stored at once, and Yes
            // opens the application form screen in express mode with request code 7 for types 1, 2
            // and 5.
            btnConvertExpress.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    StorageUtil.setIsExpress(Mortgage_Find_Mortgage_Activity.this, true);
                    StorageUtil.setConvertToEx(Mortgage_Find_Mortgage_Activity.this, true);

                    if (CURRENT_APPLICATION_TYPE == 1) {
                        fullToExpress.setVisibility(View.VISIBLE);
                        fullNo.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                fullToExpress.setVisibility(View.GONE);
                            }
                        });

                        crossFull.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                fullToExpress.setVisibility(View.GONE);
                            }
                        });
                        fullYes.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                System.out.println("Convert to Express - IPA");
                                Intent i = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                                i.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                                i.putExtra("portfolioItems", portfolioItemPO);
                                i.putExtra("APP_TYPE", 1);
                                i.putExtra("APPLICATION_PO", applicationPO);
                                i.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                                i.putExtra("isExpress", true);
                                i.putExtra("isBanker", false);

                                startActivityForResult(i, 7);

                            }
                        });

                    } else if (CURRENT_APPLICATION_TYPE == 2 || CURRENT_APPLICATION_TYPE == 5) {

                        System.out.println("Convert to Express - LO");
                        fullToExpress.setVisibility(View.VISIBLE);
                        fullNo.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                fullToExpress.setVisibility(View.GONE);
                            }
                        });

                        crossFull.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                fullToExpress.setVisibility(View.GONE);
                            }
                        });
                        fullYes.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {

                                Intent i = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                                i.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                                i.putExtra("portfolioItems", portfolioItemPO);
                                if (CURRENT_APPLICATION_TYPE == 2)
                                    i.putExtra("APP_TYPE", 2);
                                else
                                    i.putExtra("APP_TYPE", 5);
                                i.putExtra("APPLICATION_PO", applicationPO);
                                i.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                                i.putExtra("isExpress", true);
                                i.putExtra("isBanker", false);
                                startActivityForResult(i, 7);

                            }
                        });
                    }

                }
            });

        }

        // Rate-only mode hides the application header and the banker button on this page.
        if (viewRateOnly) {
            subheaderPreApproval.setVisibility(View.GONE);
            layout_select_banker.setVisibility(View.GONE);
        }

        mortgageRateDetailPage.setTag(R.id.viewPager_pages, new PageDataViewHandler() {

            @Override
            public void overrideTitle() {
                if (viewRateOnly)
                    textViewTitle.setText(getString(R.string.mortgage_find));
                else {

                    if (CURRENT_APPLICATION_TYPE == 1)
                        textViewTitle.setText("Pre-Approval Loan \n Application Form");
                    else if (CURRENT_APPLICATION_TYPE == 2 || CURRENT_APPLICATION_TYPE == 5)
                        textViewTitle.setText("Loan Application Form");
                }
            }

            @Override
            public void refreshPage() {
            }

            @Override
            public void loadPage() {

                // Reclaims the shared step fields for this page before stepsNavigationLO attaches
                // its listeners.
                bindStepViews(mortgageRateDetailPage);
                stepsNavigationLO();

                btnMRNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bgSelectMortgage.setVisibility(View.GONE);
                    }
                });
                btnMRYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Without a saved application (null or id 0) a new one is built from the
                        // first consent and the item with the selected rate, mode 1 and the
                        // current type; an existing one only gets the rate. Both are sent with
                        // exist true, and addUpdateMortgageApplication resets applicationMode from
                        // isExpress before sending.
                        if (applicationPO == null || applicationPO.id == 0) {
                            applicationPO = new ApplicationPO();
                            if (portfolioConsentsList != null && portfolioConsentsList.size() > 0) {
                                ClientPortfolioConsentPO temp = portfolioConsentsList.get(0);

                                applicationPO.clientPortfolioConsentId = temp.id;
                                applicationPO.clientPortfolioItemId = portfolioItemPO.id;
                            }

                            applicationPO.mortgageRateBankPackage = selectedMortgageRate;
                            applicationPO.applicationMode = 1;
                            applicationPO.applicationType = CURRENT_APPLICATION_TYPE;

                            addUpdateMortgageApplication(true, applicationPO, false);
                        } else {
                            applicationPO.mortgageRateBankPackage = selectedMortgageRate;
                            addUpdateMortgageApplication(true, applicationPO, false);
                        }

                    }
                });
                btnSelectBanker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Apart from the Yes path above, this button stores the rate in
                        // StorageUtil, where getParametersFromIntent of a later instance picks it
                        // up as selectedMortgageRate. The rate id has to parse as an integer.
                        BankPackagePO bankPackagePo = new BankPackagePO();
                        bankPackagePo.id = Integer.parseInt(selectedMortgageRate.id);
                        StorageUtil.setMortgageRate(Mortgage_Find_Mortgage_Activity.this, selectedMortgageRate);

                        if (applicationPO == null || applicationPO.id == 0) {
                            applicationPO = new ApplicationPO();
                            if (portfolioConsentsList != null && portfolioConsentsList.size() > 0) {
                                ClientPortfolioConsentPO temp = portfolioConsentsList.get(0);

                                applicationPO.clientPortfolioConsentId = temp.id;
                                applicationPO.clientPortfolioItemId = portfolioItemPO.id;
                            }

                            applicationPO.mortgageRateBankPackage = selectedMortgageRate;
                            applicationPO.applicationMode = 1;
                            applicationPO.applicationType = CURRENT_APPLICATION_TYPE;

                            addUpdateMortgageApplication(true, applicationPO, false);
                        } else {
                            applicationPO.mortgageRateBankPackage = selectedMortgageRate;
                            addUpdateMortgageApplication(true, applicationPO, false);
                        }

                    }
                });

                if (selectedMortgageRate != null) {
                    if (selectedMortgageRate.builtTypesAsList != null
                            && selectedMortgageRate.builtTypesAsList.size() > 0) {
                        String buildType = selectedMortgageRate.builtTypesAsList.get(0);

                        // Built type '1' hides the rate and payment section and '2' shows it;
                        // other values leave it as it was.
                        if ("1".equalsIgnoreCase(buildType)) {
                            textViewBuildType.setText("BUC");
                            viewRateAndPayment.setVisibility(View.GONE);
                        } else if ("2".equalsIgnoreCase(buildType)) {
                            textViewBuildType.setText("Completed");
                            viewRateAndPayment.setVisibility(View.VISIBLE);
                        }

                    }
                    if (!StringUtil.isNullOrEmpty(selectedMortgageRate.packageName)) {
                        textViewSubHeader.setText(selectedMortgageRate.packageName);
                    } else {
                        textViewSubHeader.setText("");
                    }
                    // '1' shows Fixed, '2' Floating, and anything else or an empty value '-'.
                    if (!StringUtil.isNullOrEmpty(selectedMortgageRate.rateType)) {
                        if ("1".equalsIgnoreCase(selectedMortgageRate.rateType))
                            textViewRateType.setText("Fixed");
                        else if ("2".equalsIgnoreCase(selectedMortgageRate.rateType))
                            textViewRateType.setText("Floating");
                        else
                            textViewRateType.setText("-");
                    } else
                        textViewRateType.setText("-");

                    if (!StringUtil.isNullOrEmpty(selectedMortgageRate.lockInPeriod))
                        textViewLockInPeriod.setText(selectedMortgageRate.lockInPeriod + " Yrs");
                    else
                        textViewLockInPeriod.setText("-");

                    // The first package property type maps '1' to HDB, '2' to Private, '3' to
                    // Commercial and anything else to blank.
                    if (selectedMortgageRate.propertyTypesAsList != null
                            && selectedMortgageRate.propertyTypesAsList.size() > 0) {
                        String mType = selectedMortgageRate.propertyTypesAsList.get(0);
                        if (!StringUtil.isNullOrEmpty(mType)) {
                            if ("1".equalsIgnoreCase(mType))
                                textViewPropertyTypeRateDetail.setText("HDB");
                            else if ("2".equalsIgnoreCase(mType))
                                textViewPropertyTypeRateDetail.setText("Private");
                            else if ("3".equalsIgnoreCase(mType))
                                textViewPropertyTypeRateDetail.setText("Commercial");
                            else
                                textViewPropertyTypeRateDetail.setText("");

                        } else {
                            textViewPropertyTypeRateDetail.setText("");
                        }
                    } else {
                        textViewPropertyTypeRateDetail.setText("");
                    }
                    String featuresListString = "";
                    // Each non-empty feature becomes an HTML bullet line; when none remain the
                    // feature title is hidden. The loop expects features to be non-null.
                    for (FeaturePO fPO : selectedMortgageRate.features) {
                        if (!StringUtil.isNullOrEmpty(fPO.feature)) {
                            featuresListString += "<big> \u2022 </big>" + fPO.feature + " <br><br>";
                        }
                    }
                    if (!StringUtil.isNullOrEmpty(featuresListString)) {
                        textViewFeaturesList.setText(Html.fromHtml(featuresListString));
                        textViewFeatureTitle.setVisibility(View.VISIBLE);
                    } else {
                        textViewFeatureTitle.setVisibility(View.GONE);
                        textViewFeaturesList.setText("");
                    }

                    // Rebuild the yearly rate rows, keeping the first (header) row
                    while (yearlyRateTable.getChildCount() > 1)
                        yearlyRateTable.removeView(yearlyRateTable.getChildAt(yearlyRateTable.getChildCount() - 1));

                    List<YearlyRatePO> yearlyRates = selectedMortgageRate.yearlyRates;

                    if (yearlyRates != null) {

                        // Sorts the rate's own list in place, so selectedMortgageRate.yearlyRates
                        // keeps this order for calculateMonthlyPayment.
                        Collections.sort(yearlyRates, new YearComparator());

                        Double lockInPeriod = 0.0;
                        for (YearlyRatePO yRate : yearlyRates) {

                            String tabDesp = "";
                            if (!StringUtil.isNullOrEmpty(yRate.description))
                                tabDesp = yRate.description;

                            if (!StringUtil.isNullOrEmpty(yRate.rate))
                                tabDesp += " = " + yRate.rate + " %";

                            TableRow yearlyRateRow = (TableRow) getLayoutInflater().inflate(R.layout.yearly_rate_row, null);
                            TextView textViewYear = (TextView) yearlyRateRow.findViewById(R.id.textViewYear);
                            TextView textViewYearRate = (TextView) yearlyRateRow.findViewById(R.id.textViewYearRate);
                            TextView textViewYearOnePayment = (TextView) yearlyRateRow.findViewById(R.id.textViewYearOnePayment);
                            // The payment cell is tagged with the year text, and calculateByYear
                            // finds it by that tag; with two rates of the same year,
                            // findViewWithTag returns the first cell.
                            textViewYearOnePayment.setTag(yRate.year);
                            textViewYear.setText("Year " + yRate.year);

                            // Year '0' is shown as 'Thereafter' on a blue row background.
                            if ("0".equalsIgnoreCase(yRate.year))
                                textViewYear.setText("Thereafter ");

                            if ("0".equalsIgnoreCase(yRate.year))
                                yearlyRateRow.setBackgroundColor(getResources().getColor(R.color.blue));

                            textViewYearRate.setText(tabDesp);

                            yearlyRateTable.addView(yearlyRateRow);
                        }
                        if (yearlyRates != null) {
                            // Headline rate from MortgageRateCalculator; the rate text stays
                            // unchanged when the result covers no years.
                            RatePo avgRate = MortgageRateCalculator.calculateAverageRate(selectedMortgageRate);
                            if (avgRate.numberOfYears > 0) {
                                textViewRateValue.setText(avgRate.totalRate + " %");
                            }
                            if (avgRate.numberOfYears == 1) {
                                textViewAverageRateText.setText("Interest Rate \n (1st year)");
                            } else
                                textViewAverageRateText.setText("Interest Rate \n (1st year)");
                        }
                    }
                }

                editTextPurchaseAmount.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // getNumberString gives the bare digits. The loan amount is set to 75% of
                        // a positive price, truncated: 800000 gives 600000 and 333333 gives
                        // 249999. Setting it fires the loan amount watcher, which recomputes the
                        // table.
                        String purchaseAmt = editTextPurchaseAmount.getNumberString();
                        ApplicationForm.purchasePrice = purchaseAmt;
                        if (!StringUtil.isNullOrEmpty(purchaseAmt)) {
                            Double pAmt = Double.parseDouble(purchaseAmt);
                            if (pAmt > 0) {
                                Double ratio75 = pAmt * 0.75;
                                Integer iRatio75 = ratio75.intValue();

                                editTextMonthlyAmount.setText(String.valueOf(iRatio75));
                            }
                        }
                    }
                });
                editTextMonthlyAmount.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s != null) {

                            // Creates the shared form when no earlier step has, so the loan amount
                            // always has a place to go.
                            if (ApplicationForm == null)
                                ApplicationForm = new SubmitApplicationForm();

                            ApplicationForm.amount = editTextMonthlyAmount.getNumberString();

                            if (!StringUtil.isNullOrEmpty(ApplicationForm.amount)) {
                                Double pAmt = Double.parseDouble(ApplicationForm.amount);
                                // An empty amount is treated as 0, which recomputes every row with
                                // a zero balance.
                                calculateMonthlyPayment(pAmt);
                            } else {
                                Double pAmt = 0.0;
                                calculateMonthlyPayment(pAmt);
                            }

                        }
                    }
                });

                spinnerTenureYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // Spinner positions index the mortgage_tenure_key array, so the tenure
                        // entries and the key array have to list tenures in the same order.
                        List<String> keyArray = Arrays.asList(getResources().getStringArray(R.array.mortgage_tenure_key));

                        ApplicationForm.tenureYear = keyArray.get(position);

                        if (!StringUtil.isNullOrEmpty(ApplicationForm.amount)) {
                            Double pAmt = Double.parseDouble(ApplicationForm.amount);
                            calculateMonthlyPayment(pAmt);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // Redraws payments for an amount kept from an earlier visit, since the table rows
                // were just rebuilt.
                if (ApplicationForm != null && !StringUtil.isNullOrEmpty(ApplicationForm.amount)) {
                    calculateMonthlyPayment(Double.parseDouble(ApplicationForm.amount));
                }

                if (ApplicationForm != null && !StringUtil.isNullOrEmpty(ApplicationForm.tenureYear)) {
                    List<String> keyArray = Arrays.asList(getResources().getStringArray(R.array.mortgage_tenure_key));
                    // Only positions above 0 are restored; position 0 or a key not in the array
                    // leaves the spinner where it is.
                    if (keyArray.indexOf(ApplicationForm.tenureYear) > 0) {
                        int position = keyArray.indexOf(ApplicationForm.tenureYear);
                        spinnerTenureYear.setSelection(position);
                    }
                }

                // An empty field is set to '0'; the watcher registered above runs on this,
                // creating ApplicationForm if needed, so validateData has a form to read.
                if (StringUtil.isNullOrEmpty(editTextMonthlyAmount.getNumberString()))
                    editTextMonthlyAmount.setText("0");
            }

            // Shows the monthly payment for one rate period and returns the balance left after its first 12 months
            private long calculateByYear(YearlyRatePO yRate, long previousBalance, int preYear) {
                // Months are counted from the start of this period to the end of the tenure: with
                // 30 years, preYear 1 gives 360 months and preYear 2 gives 348. The yearly
                // percentage becomes a monthly fraction, so 1.8 becomes 0.0015.
                double balance = Double.parseDouble(String.valueOf(previousBalance));
                int tenureYear = !StringUtil.isNullOrEmpty(ApplicationForm.tenureYear) ? Integer.parseInt(ApplicationForm.tenureYear) : 30;
                double periodMonthPerYear = Double.parseDouble(String.valueOf(tenureYear - (preYear - 1))) * 12;
                double rate = Double.parseDouble(yRate.rate) / 12 / 100;

                // A zero or non-positive rate repays evenly: 600000 over 360 months shows 1666/mth
                // and leaves 580000 after twelve payments.
                if (!(rate > 0)) {
                    double avgMonthPayAmt = balance / periodMonthPerYear;
                    BigDecimal monthPay = new BigDecimal(avgMonthPayAmt);
                    monthPay.setScale(5, BigDecimal.ROUND_DOWN);
                    ((TextView) yearlyRateTable.findViewWithTag(yRate.year)).setText(CommonUtil.formatToCurrency(monthPay.intValue()) + "/mth");
                    long bal = (long) (balance - (avgMonthPayAmt * 12));
                    return bal;
                } else {
                    // Annuity payment r·B·(1+r)^n / ((1+r)^n − 1). With B 600000, r 0.0015 and n
                    // 360, (1+r)^n is about 1.715 and the payment about 2158/mth; the row shows
                    // the whole-number part.
                    double rateStep1 = Math.pow(1 + rate, periodMonthPerYear);
                    double avgMonthPayAmt = rate * balance * rateStep1 / (rateStep1 - 1);
                    BigDecimal monthPay = new BigDecimal(avgMonthPayAmt);
                    monthPay.setScale(5, BigDecimal.ROUND_DOWN);
                    ((TextView) yearlyRateTable.findViewWithTag(yRate.year)).setText(CommonUtil.formatToCurrency(monthPay.intValue()) + "/mth");

                    long bal = 0;
                    // The loop stops after i = 11, so it returns the balance left after twelve
                    // payments, B·(1 − ((1+r)^12 − 1)/((1+r)^n − 1)), about 584800 in the example
                    // above; earlier iterations are overwritten.
                    for (int i = 0; i < periodMonthPerYear; i++) {
                        bal = (long) ((1 - (Math.pow(1 + rate, i + 1) - 1) / (Math.pow(1 + rate, periodMonthPerYear) - 1)) * balance);
                        if (i == 11) {
                            break;
                        }
                    }
                    return bal;
                }

            }

            // Walks the yearly rates in sorted order, passing each period's ending balance into
            // the next. Empty years become '0' on the shared objects. preYear tracks each period's
            // start: years 1, 2, 3 use themselves, and a following '0' row takes one more than the
            // last, here 4, so with 30 years its payment spreads over 324 months.
            private void calculateMonthlyPayment(Double pAmt) {
                long previousBalance = Math.round(pAmt);

                List<YearlyRatePO> yearlyRates = selectedMortgageRate.yearlyRates;
                if (yearlyRates == null)
                    return;
                Collections.sort(yearlyRates, new YearComparator());

                int preYear = 0;
                for (int i = 0; i < yearlyRates.size(); i++) {

                    YearlyRatePO yRate = yearlyRates.get(i);
                    if (StringUtil.isNullOrEmpty(yRate.year))
                        yRate.year = "0";

                    int year = Integer.parseInt(yRate.year);

                    if (year > preYear)
                        preYear = year;
                    else if (year == 0)
                        preYear++;

                    previousBalance = calculateByYear(yRate, previousBalance, preYear);

                }
            }

            // Requires a loan amount above zero; the amount has to be an integer string, since it
            // goes through Integer.parseInt.
            @Override
            public String validateData() {
                int purAmount = 0;
                if (!StringUtil.isNullOrEmpty(ApplicationForm.amount)) {
                    purAmount = Integer.parseInt(ApplicationForm.amount);
                }

                if (purAmount <= 0)
                    return "Please provide loan amount";

                return null;
            }

            @Override
            public void setTopRightAction(TextView tvTopRight) {
            }

        });
        return mortgageRateDetailPage;
    }

    /**
     * Filter segments on the rate search page; their listeners write codes into searchCriteriaPO
     * and run the query again.
     */
    private SegmentedGroup sgPropertyType;
    private SegmentedGroup sgBuildType;
    private SegmentedGroup sgRateType;

    private ViewGroup viewGroupSortByPeriod;

    private ViewGroup viewGroupSortByRate;

    private ViewGroup viewGroupSortByType;
    private ImageView imgSortByPeriodUp;
    private ImageView imgSortByPeriodDown;
    private ImageView imgSortByRateUp;
    private ImageView imgSortByRateDown;

    private LoadMoreListView listViewSearchRateResult;
    /**
     * Rates in the server's order from the last query. The adapter gets a copy, so sorting never
     * reorders this list and it can restore the original order.
     */
    List<MortgageRatePo> allBankRates = new ArrayList<MortgageRatePo>();

    /**
     * Created in setViews before the pages are built; the search page's loadPage reads and fills
     * it.
     */
    SearchCriteriaPO searchCriteriaPO;

    private SearchRateAdapter searchRateAdapter;

    // Sort states: 0 = unsorted, 1 = ascending, 2 = descending
    int bankeNameSortAsc = 0;

    int rateTypeSortAsc = 0;
    int periodSortAsc = 0;
    int rateSortAsc = 0;

    private LinearLayout ipa_loan_step_layout;

    private boolean isGoToFirstStep = false;


    /**
     * Builds the rate search page. Step layouts and their click listeners are set now; the filter
     * segments, sorting and the rate query are set up in loadPage.
     */
    private View initializeRateSearchResult() {
        View view = View.inflate(this, R.layout.mortgage_rate_search_result,
                null);

        listViewSearchRateResult = (LoadMoreListView) view
                .findViewById(R.id.listViewMortgageRates);

        viewGroupSortByType = (ViewGroup) view
                .findViewById(R.id.layout_type_storing);
        viewGroupSortByPeriod = (ViewGroup) view
                .findViewById(R.id.layout_period_sorting);
        viewGroupSortByRate = (ViewGroup) view
                .findViewById(R.id.layout_rate_sorting);

        imgSortByPeriodDown = (ImageView) view
                .findViewById(R.id.imageViewPeriodSortDown);
        imgSortByPeriodUp = (ImageView) view
                .findViewById(R.id.imageViewPeriodSortUp);
        imgSortByRateDown = (ImageView) view
                .findViewById(R.id.imageViewRateSortDown);
        imgSortByRateUp = (ImageView) view
                .findViewById(R.id.imageViewRateSortUp);

        sgPropertyType = (SegmentedGroup) view.findViewById(R.id.sgPropertyType);
        sgBuildType = (SegmentedGroup) view.findViewById(R.id.sgBuild);
        sgRateType = (SegmentedGroup) view.findViewById(R.id.sgRateType);

        bank_loan_step_layout = (LinearLayout) view.findViewById(R.id.bank_loan_step_layout);
        ipa_loan_step_layout = (LinearLayout) view.findViewById(R.id.ipa_loan_step_layout);

        subheaderPreApproval = (LinearLayout) view.findViewById(R.id.subheaderPreApproval);

        commercial_step_layout = (LinearLayout) view.findViewById(R.id.commercial_step_layout);
        TextView textViewCommercial = (TextView) view.findViewById(R.id.rdoCommercial);

        textViewStep1LO = (TextView) view.findViewById(R.id.textViewStep1LO);
        textViewStep2LO = (TextView) view.findViewById(R.id.textViewStep2LO);
        textViewStep3LO = (TextView) view.findViewById(R.id.textViewStep3LO);
        textViewStep4LO = (TextView) view.findViewById(R.id.textViewStep4LO);
        textViewStep5LO = (TextView) view.findViewById(R.id.textViewStep5LO);
        textViewStep6LO = (TextView) view.findViewById(R.id.textViewStep6LO);


        layoutStep1LO = (RelativeLayout) view.findViewById(R.id.layoutStep1LO);
        layoutStep2LO = (RelativeLayout) view.findViewById(R.id.layoutStep2LO);
        layoutStep3LO = (RelativeLayout) view.findViewById(R.id.layoutStep3LO);
        layoutStep4LO = (RelativeLayout) view.findViewById(R.id.layoutStep4LO);
        layoutStep5LO = (RelativeLayout) view.findViewById(R.id.layoutStep5LO);
        layoutStep6LO = (RelativeLayout) view.findViewById(R.id.layoutStep6LO);


        Step1BL = (TextView) view.findViewById(R.id.Step1BL);
        Step2BL = (TextView) view.findViewById(R.id.Step2BL);
        Step3BL = (TextView) view.findViewById(R.id.Step3BL);
        Step4BL = (TextView) view.findViewById(R.id.Step4BL);
        Step5BL = (TextView) view.findViewById(R.id.Step5BL);
        Step6BL = (TextView) view.findViewById(R.id.Step6BL);
        Step7BL = (TextView) view.findViewById(R.id.Step7BL);
        Step8BL = (TextView) view.findViewById(R.id.Step8BL);
        Step9BL = (TextView) view.findViewById(R.id.Step9BL);

        // Same step layout choice and conversion prompt as the detail page.
        if (!isResidential) {
            ipa_loan_step_layout.setVisibility(View.GONE);
            bank_loan_step_layout.setVisibility(View.GONE);
            commercial_step_layout.setVisibility(View.VISIBLE);
        } else {
            btnConvertExpress.setVisibility(View.VISIBLE);
            commercial_step_layout.setVisibility(View.GONE);
            if (CURRENT_APPLICATION_TYPE == 2 || CURRENT_APPLICATION_TYPE == 5) {
                ipa_loan_step_layout.setVisibility(View.GONE);
                bank_loan_step_layout.setVisibility(View.VISIBLE);
                Step1BL.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_blue));
            } else if (CURRENT_APPLICATION_TYPE == 1) {
                bank_loan_step_layout.setVisibility(View.GONE);
                ipa_loan_step_layout.setVisibility(View.VISIBLE);
                textViewStep1LO.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_blue));
            }

            btnConvertExpress.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    StorageUtil.setIsExpress(Mortgage_Find_Mortgage_Activity.this, true);
                    StorageUtil.setConvertToEx(Mortgage_Find_Mortgage_Activity.this, true);

                    if (CURRENT_APPLICATION_TYPE == 1) {
                        //IPA

                        fullToExpress.setVisibility(View.VISIBLE);

                        fullNo.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                fullToExpress.setVisibility(View.GONE);
                            }
                        });

                        crossFull.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                fullToExpress.setVisibility(View.GONE);
                            }
                        });

                        fullYes.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                System.out.println("Convert to Express - IPA");

                                Intent intentIPAExpress = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                                intentIPAExpress.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                                intentIPAExpress.putExtra("portfolioItems", portfolioItemPO);
                                intentIPAExpress.putExtra("APP_TYPE", 1);
                                intentIPAExpress.putExtra("APPLICATION_PO", applicationPO);
                                intentIPAExpress.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                                intentIPAExpress.putExtra("isExpress", true);
                                intentIPAExpress.putExtra("isBanker", false);
                                startActivityForResult(intentIPAExpress, 7);
                            }
                        });
                    } else if (CURRENT_APPLICATION_TYPE == 2 || CURRENT_APPLICATION_TYPE == 5) {
                        //LOAN
                        System.out.println("Convert to Express - LO");

                        fullToExpress.setVisibility(View.VISIBLE);

                        fullNo.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                fullToExpress.setVisibility(View.GONE);
                            }
                        });

                        crossFull.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                fullToExpress.setVisibility(View.GONE);
                            }
                        });

                        fullYes.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intentLOExpress = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                                intentLOExpress.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                                intentLOExpress.putExtra("portfolioItems", portfolioItemPO);
                                if (CURRENT_APPLICATION_TYPE == 2) {
                                    intentLOExpress.putExtra("APP_TYPE", 2);
                                } else {
                                    intentLOExpress.putExtra("APP_TYPE", 5);
                                }
                                intentLOExpress.putExtra("APPLICATION_PO", applicationPO);
                                intentLOExpress.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                                intentLOExpress.putExtra("isExpress", true);
                                intentLOExpress.putExtra("isBanker", false);
                                startActivityForResult(intentLOExpress, 7);
                            }
                        });
                    }
                }
            });
        }

        // Step 1 puts SELECT_BANKER_REQUEST true and then 'SELECT_BANKER' false under the same
        // key, so the new instance starts on the rate search page, with request code 10.
        textViewStep1LO.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                isGoToFirstStep = true;

                Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, Mortgage_Find_Mortgage_Activity.class);
                intent.putExtra(SELECT_BANKER_REQUEST, true);
                intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intent.putExtra("APPLICATION_PO", applicationPO);
                intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
                intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intent.putExtra("portfolioItems", portfolioItemPO);
                intent.putExtra("SELECT_BANKER", false);
                intent.putExtra("isExpress", isExpress);
                intent.putExtra("isResidential", isResidential);
                startActivityForResult(intent, 10);
            }
        });


        textViewStep2LO.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                System.out.println("Step 2");

                // Steps 2, 3, 4 and 6 open the application form screen at that step with goToStep
                // true, isExpress false and request code 11; type 5 sends isNewLoan false.
                Intent intentLO = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                intentLO.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intentLO.putExtra("portfolioItems", portfolioItemPO);
                intentLO.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intentLO.putExtra("APPLICATION_PO", applicationPO);
                intentLO.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
                intentLO.putExtra("isResidential", isResidential);

                // use for pre approval loan special case
                if (CURRENT_APPLICATION_TYPE == 5) {
                    intentLO.putExtra("isNewLoan", false);
                } else {
                    intentLO.putExtra("isNewLoan", true);
                }
                intentLO.putExtra("isExpress", false);
                intentLO.putExtra("goToStep", true);
                intentLO.putExtra("stepNum", "2");
                startActivityForResult(intentLO, 11);

            }

        });
        textViewStep3LO.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                System.out.println("Step 3");

                Intent intentLO = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                intentLO.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intentLO.putExtra("portfolioItems", portfolioItemPO);
                intentLO.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intentLO.putExtra("APPLICATION_PO", applicationPO);
                intentLO.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
                intentLO.putExtra("isResidential", isResidential);

                // use for pre approval loan special case
                if (CURRENT_APPLICATION_TYPE == 5) {
                    intentLO.putExtra("isNewLoan", false);
                } else {
                    intentLO.putExtra("isNewLoan", true);
                }
                intentLO.putExtra("isExpress", false);
                intentLO.putExtra("goToStep", true);
                intentLO.putExtra("stepNum", "3");
                startActivityForResult(intentLO, 11);

            }

        });
        textViewStep4LO.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                System.out.println("Step 4");

                Intent intentLO = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                intentLO.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intentLO.putExtra("portfolioItems", portfolioItemPO);
                intentLO.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intentLO.putExtra("APPLICATION_PO", applicationPO);
                intentLO.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
                intentLO.putExtra("isResidential", isResidential);

                // use for pre approval loan special case
                if (CURRENT_APPLICATION_TYPE == 5) {
                    intentLO.putExtra("isNewLoan", false);
                } else {
                    intentLO.putExtra("isNewLoan", true);
                }
                intentLO.putExtra("isExpress", false);
                intentLO.putExtra("goToStep", true);
                intentLO.putExtra("stepNum", "4");
                startActivityForResult(intentLO, 11);


            }

        });
        textViewStep5LO.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Step 5 puts only SELECT_BANKER_REQUEST true, so the new instance opens on the
                // banker page.
                Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, Mortgage_Find_Mortgage_Activity.class);
                intent.putExtra(SELECT_BANKER_REQUEST, true);
                intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intent.putExtra("APPLICATION_PO", applicationPO);
                intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
                intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intent.putExtra("portfolioItems", portfolioItemPO);
                intent.putExtra("isExpress", isExpress);
                intent.putExtra("isResidential", isResidential);
                startActivityForResult(intent, 10);
            }

        });
        textViewStep6LO.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                System.out.println("Step 6");

                Intent intentLO = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                intentLO.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intentLO.putExtra("portfolioItems", portfolioItemPO);
                intentLO.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intentLO.putExtra("APPLICATION_PO", applicationPO);
                intentLO.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
                intentLO.putExtra("isResidential", isResidential);

                // use for pre approval loan special case
                if (CURRENT_APPLICATION_TYPE == 5) {
                    intentLO.putExtra("isNewLoan", false);
                } else {
                    intentLO.putExtra("isNewLoan", true);
                }
                intentLO.putExtra("isExpress", false);
                intentLO.putExtra("goToStep", true);
                intentLO.putExtra("stepNum", "6");
                startActivityForResult(intentLO, 11);

            }

        });


        // The step layouts repeat the handlers of the matching step texts.
        layoutStep1LO.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, Mortgage_Find_Mortgage_Activity.class);
                intent.putExtra(SELECT_BANKER_REQUEST, true);
                intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intent.putExtra("APPLICATION_PO", applicationPO);
                intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
                intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intent.putExtra("portfolioItems", portfolioItemPO);
                intent.putExtra("SELECT_BANKER", false);
                intent.putExtra("isExpress", isExpress);
                intent.putExtra("isResidential", isResidential);
                startActivityForResult(intent, 10);
            }
        });


        layoutStep2LO.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                System.out.println("Step 2");

                Intent intentLO = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                intentLO.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intentLO.putExtra("portfolioItems", portfolioItemPO);
                intentLO.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intentLO.putExtra("APPLICATION_PO", applicationPO);
                intentLO.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
                intentLO.putExtra("isResidential", isResidential);

                // use for pre approval loan special case
                if (CURRENT_APPLICATION_TYPE == 5) {
                    intentLO.putExtra("isNewLoan", false);
                } else {
                    intentLO.putExtra("isNewLoan", true);
                }
                intentLO.putExtra("isExpress", false);
                intentLO.putExtra("goToStep", true);
                intentLO.putExtra("stepNum", "2");
                startActivityForResult(intentLO, 11);

            }

        });
        layoutStep3LO.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                System.out.println("Step 3");

                Intent intentLO = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                intentLO.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intentLO.putExtra("portfolioItems", portfolioItemPO);
                intentLO.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intentLO.putExtra("APPLICATION_PO", applicationPO);
                intentLO.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
                intentLO.putExtra("isResidential", isResidential);

                // use for pre approval loan special case
                if (CURRENT_APPLICATION_TYPE == 5) {
                    intentLO.putExtra("isNewLoan", false);
                } else {
                    intentLO.putExtra("isNewLoan", true);
                }
                intentLO.putExtra("isExpress", false);
                intentLO.putExtra("goToStep", true);
                intentLO.putExtra("stepNum", "3");
                startActivityForResult(intentLO, 11);

            }

        });
        layoutStep4LO.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                System.out.println("Step 4");

                Intent intentLO = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                intentLO.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intentLO.putExtra("portfolioItems", portfolioItemPO);
                intentLO.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intentLO.putExtra("APPLICATION_PO", applicationPO);
                intentLO.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
                intentLO.putExtra("isResidential", isResidential);

                // use for pre approval loan special case
                if (CURRENT_APPLICATION_TYPE == 5) {
                    intentLO.putExtra("isNewLoan", false);
                } else {
                    intentLO.putExtra("isNewLoan", true);
                }
                intentLO.putExtra("isExpress", false);
                intentLO.putExtra("goToStep", true);
                intentLO.putExtra("stepNum", "4");
                startActivityForResult(intentLO, 11);


            }

        });
        layoutStep5LO.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, Mortgage_Find_Mortgage_Activity.class);
                intent.putExtra(SELECT_BANKER_REQUEST, true);
                intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intent.putExtra("APPLICATION_PO", applicationPO);
                intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
                intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intent.putExtra("portfolioItems", portfolioItemPO);
                intent.putExtra("isExpress", isExpress);
                intent.putExtra("isResidential", isResidential);
                startActivityForResult(intent, 10);
            }

        });
        layoutStep6LO.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                System.out.println("Step 6");

                Intent intentLO = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                intentLO.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intentLO.putExtra("portfolioItems", portfolioItemPO);
                intentLO.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intentLO.putExtra("APPLICATION_PO", applicationPO);
                intentLO.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
                intentLO.putExtra("isResidential", isResidential);

                // use for pre approval loan special case
                if (CURRENT_APPLICATION_TYPE == 5) {
                    intentLO.putExtra("isNewLoan", false);
                } else {
                    intentLO.putExtra("isNewLoan", true);
                }
                intentLO.putExtra("isExpress", false);
                intentLO.putExtra("goToStep", true);
                intentLO.putExtra("stepNum", "6");
                startActivityForResult(intentLO, 11);

            }

        });






        // Bank-loan step 1 also reopens this screen on the rate search page, for the same key
        // reason as loan step 1, and adds isBl true.
        Step1BL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                isGoToFirstStep = true;

                Intent intentRate = new Intent(Mortgage_Find_Mortgage_Activity.this, Mortgage_Find_Mortgage_Activity.class);
                intentRate.putExtra(SELECT_BANKER_REQUEST, true);
                intentRate.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intentRate.putExtra("APPLICATION_PO", applicationPO);
                intentRate.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
                intentRate.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intentRate.putExtra("portfolioItems", portfolioItemPO);
                intentRate.putExtra("SELECT_BANKER", false);
                intentRate.putExtra("isExpress", isExpress);
                intentRate.putExtra("isBl", true); // check which step 1 bl taken from

                intentRate.putExtra("isResidential", isResidential);// check whether it is residential or commercial
                // check whether it is New Loan or Pre-Approval
                if (CURRENT_APPLICATION_TYPE == 5) {
                    intentRate.putExtra("isNewLoan", false);
                } else {
                    intentRate.putExtra("isNewLoan", true);
                }
                intentRate.putExtra("stepNum", "1");
                startActivityForResult(intentRate, 10);
            }

        });

        Step2BL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Bank-loan steps 2, 3, 5, 6, 7 and 9 open the application form screen with isBl
                // true and request code 10; the stepNum extra names the step.
                Intent intentLO = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                intentLO.putExtra(SELECT_BANKER_REQUEST, true);
                intentLO.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intentLO.putExtra("APPLICATION_PO", applicationPO);
                intentLO.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
                intentLO.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intentLO.putExtra("portfolioItems", portfolioItemPO);
                intentLO.putExtra("SELECT_BANKER", false);
                intentLO.putExtra("isExpress", isExpress);
                intentLO.putExtra("isBl", true);


                intentLO.putExtra("isResidential", isResidential);// check whether it is residential or commercial
                // check whether it is New Loan or Pre-Approval
                if (CURRENT_APPLICATION_TYPE == 5) {
                    intentLO.putExtra("isNewLoan", false);
                } else {
                    intentLO.putExtra("isNewLoan", true);
                }
                intentLO.putExtra("stepNum", "2");
                startActivityForResult(intentLO, 10);
            }

        });

        Step3BL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intentLO = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                intentLO.putExtra(SELECT_BANKER_REQUEST, true);
                intentLO.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intentLO.putExtra("APPLICATION_PO", applicationPO);
                intentLO.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
                intentLO.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intentLO.putExtra("portfolioItems", portfolioItemPO);
                intentLO.putExtra("SELECT_BANKER", false);
                intentLO.putExtra("isExpress", isExpress);
                intentLO.putExtra("isBl", true);


                intentLO.putExtra("isResidential", isResidential);// check whether it is residential or commercial
                // check whether it is New Loan or Pre-Approval
                if (CURRENT_APPLICATION_TYPE == 5) {
                    intentLO.putExtra("isNewLoan", false);
                } else {
                    intentLO.putExtra("isNewLoan", true);
                }
                intentLO.putExtra("stepNum", "3");
                startActivityForResult(intentLO, 10);

            }

        });


        Step4BL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Step 4 opens the property address screen, without stepNum or isResidential.
                Intent intentLO = new Intent(Mortgage_Find_Mortgage_Activity.this, EnterPropertyAddressActivity.class);
                intentLO.putExtra(SELECT_BANKER_REQUEST, true);
                intentLO.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intentLO.putExtra("APPLICATION_PO", applicationPO);
                intentLO.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
                intentLO.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intentLO.putExtra("portfolioItems", portfolioItemPO);
                intentLO.putExtra("isExpress", isExpress);

                startActivityForResult(intentLO, 10);
            }

        });


        Step5BL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intentLO = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                intentLO.putExtra(SELECT_BANKER_REQUEST, true);
                intentLO.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intentLO.putExtra("APPLICATION_PO", applicationPO);
                intentLO.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
                intentLO.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intentLO.putExtra("portfolioItems", portfolioItemPO);
                intentLO.putExtra("SELECT_BANKER", false);
                intentLO.putExtra("isExpress", isExpress);
                intentLO.putExtra("isBl", true);


                intentLO.putExtra("isResidential", isResidential);// check whether it is residential or commercial
                // check whether it is New Loan or Pre-Approval
                if (CURRENT_APPLICATION_TYPE == 5) {
                    intentLO.putExtra("isNewLoan", false);
                } else {
                    intentLO.putExtra("isNewLoan", true);
                }
                intentLO.putExtra("stepNum", "5");
                startActivityForResult(intentLO, 10);
            }

        });


        Step6BL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intentLO = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                intentLO.putExtra(SELECT_BANKER_REQUEST, true);
                intentLO.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intentLO.putExtra("APPLICATION_PO", applicationPO);
                intentLO.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
                intentLO.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intentLO.putExtra("portfolioItems", portfolioItemPO);
                intentLO.putExtra("SELECT_BANKER", false);
                intentLO.putExtra("isExpress", isExpress);
                intentLO.putExtra("isBl", true);


                intentLO.putExtra("isResidential", isResidential);// check whether it is residential or commercial
                // check whether it is New Loan or Pre-Approval
                if (CURRENT_APPLICATION_TYPE == 5) {
                    intentLO.putExtra("isNewLoan", false);
                } else {
                    intentLO.putExtra("isNewLoan", true);
                }
                intentLO.putExtra("stepNum", "6");
                startActivityForResult(intentLO, 10);

            }

        });



        Step7BL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intentLO = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                intentLO.putExtra(SELECT_BANKER_REQUEST, true);
                intentLO.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intentLO.putExtra("APPLICATION_PO", applicationPO);
                intentLO.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
                intentLO.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intentLO.putExtra("portfolioItems", portfolioItemPO);
                intentLO.putExtra("SELECT_BANKER", false);
                intentLO.putExtra("isExpress", isExpress);
                intentLO.putExtra("isBl", true);


                intentLO.putExtra("isResidential", isResidential);// check whether it is residential or commercial
                // check whether it is New Loan or Pre-Approval
                if (CURRENT_APPLICATION_TYPE == 5) {
                    intentLO.putExtra("isNewLoan", false);
                } else {
                    intentLO.putExtra("isNewLoan", true);
                }
                intentLO.putExtra("stepNum", "7");
                startActivityForResult(intentLO, 10);
            }

        });

        Step8BL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Step 8 puts both keys true, so the new instance opens on the banker page.
                Intent intentLO = new Intent(Mortgage_Find_Mortgage_Activity.this, Mortgage_Find_Mortgage_Activity.class);
                intentLO.putExtra(SELECT_BANKER_REQUEST, true);
                intentLO.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intentLO.putExtra("APPLICATION_PO", applicationPO);
                intentLO.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
                intentLO.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intentLO.putExtra("portfolioItems", portfolioItemPO);
                intentLO.putExtra("SELECT_BANKER", true);
                intentLO.putExtra("isExpress", isExpress);
                intentLO.putExtra("isBl", true);


                intentLO.putExtra("isResidential", isResidential);// check whether it is residential or commercial
                // check whether it is New Loan or Pre-Approval
                if (CURRENT_APPLICATION_TYPE == 5) {
                    intentLO.putExtra("isNewLoan", false);
                } else {
                    intentLO.putExtra("isNewLoan", true);
                }
                startActivityForResult(intentLO, 10);
            }

        });
        Step9BL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intentLO = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                intentLO.putExtra(SELECT_BANKER_REQUEST, true);
                intentLO.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intentLO.putExtra("APPLICATION_PO", applicationPO);
                intentLO.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
                intentLO.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intentLO.putExtra("portfolioItems", portfolioItemPO);
                intentLO.putExtra("SELECT_BANKER", false);
                intentLO.putExtra("isExpress", isExpress);
                intentLO.putExtra("isBl", true);


                intentLO.putExtra("isResidential", isResidential);// check whether it is residential or commercial
                // check whether it is New Loan or Pre-Approval
                if (CURRENT_APPLICATION_TYPE == 5) {
                    intentLO.putExtra("isNewLoan", false);
                } else {
                    intentLO.putExtra("isNewLoan", true);
                }
                intentLO.putExtra("stepNum", "9");
                startActivityForResult(intentLO, 10);
            }

        });


        // In rate-only mode the step header and convert icon are hidden; otherwise the list's own
        // layout params are set again, which requests a new layout pass.
        if (viewRateOnly) {
            subheaderPreApproval.setVisibility(View.GONE);
            btnConvertExpress.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams params = listViewSearchRateResult.getLayoutParams();
            listViewSearchRateResult.setLayoutParams(params);
            listViewSearchRateResult.requestLayout();
        }

        view.setTag(R.id.viewPager_pages, new PageDataViewHandler() {
            @Override
            public void loadPage() {

                //Hiding Property type for commercial
                if (!isResidential) {
                    sgPropertyType.setVisibility(View.GONE);
                }

                // Each segment change writes its code and runs the query again with all current
                // criteria.
                sgPropertyType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == R.id.rdoHDB) {
                            searchCriteriaPO.propertyType = "1";
                        } else if (checkedId == R.id.rdoPrivate) {
                            searchCriteriaPO.propertyType = "2";
                        }
                        else if (checkedId == R.id.rdoCommercial) {
                            searchCriteriaPO.propertyType = "3";
                        }

                        String propertyType = searchCriteriaPO.propertyType;
                        String build = searchCriteriaPO.built;
                        String rateType = searchCriteriaPO.rateType;
                        String bankId = searchCriteriaPO.bankId;
                        findBankMortgageRates(propertyType, build, rateType, bankId);
                    }
                });

                sgBuildType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == R.id.rdoBuild_BUC) {
                            searchCriteriaPO.built = "1";
                        } else if (checkedId == R.id.rdoBuild_Completed) {
                            searchCriteriaPO.built = "2";
                        }

                        String propertyType = searchCriteriaPO.propertyType;
                        String build = searchCriteriaPO.built;
                        String rateType = searchCriteriaPO.rateType;
                        String bankId = searchCriteriaPO.bankId;
                        findBankMortgageRates(propertyType, build, rateType, bankId);
                    }
                });

                sgRateType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == R.id.rdoFixed) {
                            searchCriteriaPO.rateType = "1";
                        } else if (checkedId == R.id.rdoFloating) {
                            searchCriteriaPO.rateType = "2";
                        }

                        String propertyType = searchCriteriaPO.propertyType;
                        String build = searchCriteriaPO.built;
                        String rateType = searchCriteriaPO.rateType;
                        String bankId = searchCriteriaPO.bankId;
                        findBankMortgageRates(propertyType, build, rateType, bankId);
                    }
                });

                // A saved criterion checks its segment; since the listeners are already
                // registered, a check that changes the selection also starts a query. Empty
                // criteria default to '2' without checking any segment, and the explicit query
                // below runs once more with the final values.
                if (!StringUtil.isNullOrEmpty(searchCriteriaPO.rateType)) {
                    if (searchCriteriaPO.rateType.equalsIgnoreCase("1")) {
                        sgRateType.check(R.id.rdoFixed);
                    } else if (searchCriteriaPO.rateType.equalsIgnoreCase("2")) {
                        sgRateType.check(R.id.rdoFloating);
                    }
                } else {
                    searchCriteriaPO.rateType = "2";
                }

                if (!StringUtil.isNullOrEmpty(searchCriteriaPO.built)) {
                    if (searchCriteriaPO.built.equalsIgnoreCase("1")) {
                        sgBuildType.check(R.id.rdoBuild_BUC);
                    } else if (searchCriteriaPO.built.equalsIgnoreCase("2")) {
                        sgBuildType.check(R.id.rdoBuild_Completed);
                    }
                } else {
                    searchCriteriaPO.built = "2";
                }

                if (!StringUtil.isNullOrEmpty(searchCriteriaPO.propertyType)) {
                    if (searchCriteriaPO.propertyType.equalsIgnoreCase("1")) {
                        sgPropertyType.check(R.id.rdoHDB);
                    } else if (searchCriteriaPO.propertyType.equalsIgnoreCase("2")) {
                        sgPropertyType.check(R.id.rdoPrivate);
                    } else if (searchCriteriaPO.propertyType.equalsIgnoreCase("3")) {
                        sgPropertyType.check(R.id.rdoCommercial);
                    }
                } else {
                    searchCriteriaPO.propertyType = "2";
                }

                // sort by Mortgage Type
                viewGroupSortByType.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {


                        // Clicks cycle the state from 0 to 1 to 2 and back to 0. Back at 0 the
                        // server order is restored from allBankRates when bankeNameSortAsc is 0.
                        if (rateTypeSortAsc == 2) {
                            rateTypeSortAsc = 0;
                        } else {
                            rateTypeSortAsc++;
                        }

                        if (rateTypeSortAsc == 1) {
                            Collections.sort(searchRateAdapter.mortgageRatePoList,
                                    new MortgageComparators.RateTypeComparator(true));
                        } else if (rateTypeSortAsc == 2) {
                            Collections.sort(searchRateAdapter.mortgageRatePoList,
                                    new MortgageComparators.RateTypeComparator(false));
                        } else {
                            if (bankeNameSortAsc == 0) {
                                searchRateAdapter.mortgageRatePoList.clear();
                                searchRateAdapter.mortgageRatePoList.addAll(allBankRates);
                            }
                        }

                        // refreshSortView resets the other columns' states, so only one column's
                        // order is tracked at a time.
                        refreshSortView("T");
                        searchRateAdapter.notifyDataSetChanged();
                    }
                });

                // Sort By Period
                viewGroupSortByPeriod.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Same three-state cycle as the type column, using the period comparator.
                        if (periodSortAsc == 2) {
                            periodSortAsc = 0;
                        } else {
                            periodSortAsc++;
                        }
                        if (periodSortAsc == 1) {
                            Collections.sort(searchRateAdapter.mortgageRatePoList,
                                    new MortgageComparators.PeriodComparator(true));
                        } else if (periodSortAsc == 2) {
                            Collections.sort(searchRateAdapter.mortgageRatePoList,
                                    new MortgageComparators.PeriodComparator(false));
                        } else {
                            if (bankeNameSortAsc == 0) {
                                searchRateAdapter.mortgageRatePoList.clear();
                                searchRateAdapter.mortgageRatePoList.addAll(allBankRates);
                            }
                        }

                        refreshSortView("P");
                        searchRateAdapter.notifyDataSetChanged();
                    }
                });


                // Sort By Rate
                viewGroupSortByRate.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Same three-state cycle, using the rate comparator.
                        if (rateSortAsc == 2) {
                            rateSortAsc = 0;
                        } else {
                            rateSortAsc++;
                        }
                        if (rateSortAsc == 1) {
                            Collections.sort(searchRateAdapter.mortgageRatePoList,
                                    new MortgageComparators.RateComparator(true));
                        } else if (rateSortAsc == 2) {
                            Collections.sort(searchRateAdapter.mortgageRatePoList,
                                    new MortgageComparators.RateComparator(false));
                        } else {
                            if (bankeNameSortAsc == 0) {
                                searchRateAdapter.mortgageRatePoList.clear();
                                searchRateAdapter.mortgageRatePoList.addAll(allBankRates);
                            }
                        }

                        refreshSortView("R");
                        searchRateAdapter.notifyDataSetChanged();
                    }
                });

                findBankMortgageRates(searchCriteriaPO.propertyType,
                        searchCriteriaPO.built, searchCriteriaPO.rateType,
                        searchCriteriaPO.bankId);

                // Clears every sort state and shows all arrows before the first list is drawn.
                refreshSortView("");
                refreshPage();

            }

            @Override
            public String validateData() {
                return null;
            }

            // The adapter always gets a fresh list: a copy of allBankRates when there are rates,
            // an empty list otherwise.
            @Override
            public void refreshPage() {

                // Initialize mortgage rate adapter, with a blank list when there are no rates
                if (allBankRates != null && allBankRates.size() > 0) {
                    List<MortgageRatePo> tmpBankRates = new ArrayList<MortgageRatePo>();
                    tmpBankRates.addAll(allBankRates);
                    searchRateAdapter = new SearchRateAdapter(
                            Mortgage_Find_Mortgage_Activity.this,
                            tmpBankRates);
                    listViewSearchRateResult.setAdapter(searchRateAdapter);
                    searchRateAdapter.notifyDataSetChanged();
                } else {
                    List<MortgageRatePo> tmpBankRates = new ArrayList<MortgageRatePo>();
                    searchRateAdapter = new SearchRateAdapter(
                            Mortgage_Find_Mortgage_Activity.this,
                            tmpBankRates);
                    listViewSearchRateResult.setAdapter(searchRateAdapter);
                    searchRateAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void setTopRightAction(TextView topRightBtn) {

            }

            // Sets the arrows and resets sort states after a click on column 'T', 'P' or 'R', with
            // 'B' also handled; any other text resets everything. For period and rate, state 1
            // hides the up arrow, state 2 hides the down arrow and state 0 shows both. 'T' resets
            // the period and bank-name states but leaves the rate state.
            public void refreshSortView(String type) {

                if ("B".equalsIgnoreCase(type)) {
                    imgSortByPeriodDown.setVisibility(View.VISIBLE);
                    imgSortByPeriodUp.setVisibility(View.VISIBLE);

                    imgSortByRateDown.setVisibility(View.VISIBLE);
                    imgSortByRateUp.setVisibility(View.VISIBLE);
                    periodSortAsc = 0;
                    rateTypeSortAsc = 0;
                    rateSortAsc = 0;
                } else if ("T".equalsIgnoreCase(type)) {
                    imgSortByPeriodDown.setVisibility(View.VISIBLE);
                    imgSortByPeriodUp.setVisibility(View.VISIBLE);

                    imgSortByRateDown.setVisibility(View.VISIBLE);
                    imgSortByRateUp.setVisibility(View.VISIBLE);
                    periodSortAsc = 0;
                    bankeNameSortAsc = 0;
                } else if ("P".equalsIgnoreCase(type)) {
                    if (periodSortAsc == 0) {
                        imgSortByPeriodDown.setVisibility(View.VISIBLE);
                        imgSortByPeriodUp.setVisibility(View.VISIBLE);
                    } else if (periodSortAsc == 1) {
                        imgSortByPeriodDown.setVisibility(View.VISIBLE);
                        imgSortByPeriodUp.setVisibility(View.INVISIBLE);
                    } else if (periodSortAsc == 2) {
                        imgSortByPeriodDown.setVisibility(View.INVISIBLE);
                        imgSortByPeriodUp.setVisibility(View.VISIBLE);
                    }

                    imgSortByRateDown.setVisibility(View.VISIBLE);
                    imgSortByRateUp.setVisibility(View.VISIBLE);
                    rateTypeSortAsc = 0;
                    bankeNameSortAsc = 0;
                    rateSortAsc = 0;
                } else if ("R".equalsIgnoreCase(type)) {
                    if (rateSortAsc == 0) {
                        imgSortByRateDown.setVisibility(View.VISIBLE);
                        imgSortByRateUp.setVisibility(View.VISIBLE);
                    } else if (rateSortAsc == 1) {
                        imgSortByRateDown.setVisibility(View.VISIBLE);
                        imgSortByRateUp.setVisibility(View.INVISIBLE);
                    } else if (rateSortAsc == 2) {
                        imgSortByRateDown.setVisibility(View.INVISIBLE);
                        imgSortByRateUp.setVisibility(View.VISIBLE);
                    }
                    imgSortByPeriodDown.setVisibility(View.VISIBLE);
                    imgSortByPeriodUp.setVisibility(View.VISIBLE);
                    rateTypeSortAsc = 0;
                    bankeNameSortAsc = 0;
                    periodSortAsc = 0;
                } else {
                    imgSortByPeriodDown.setVisibility(View.VISIBLE);
                    imgSortByPeriodUp.setVisibility(View.VISIBLE);

                    imgSortByRateDown.setVisibility(View.VISIBLE);
                    imgSortByRateUp.setVisibility(View.VISIBLE);
                    rateTypeSortAsc = 0;
                    bankeNameSortAsc = 0;
                    periodSortAsc = 0;
                    rateSortAsc = 0;
                }
            }


            // Posts the property type, built and rate type codes to the rate endpoint; the reply
            // replaces allBankRates. An empty reply removes the adapter, so the list shows
            // nothing; otherwise refreshPage rebuilds it. Sort states are not reset here.
            public void findBankMortgageRates(String propertyTypes,
                                              String builts, String rateTypes, String bankIds) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "findBankMortgageRates");
                params.put("propertyTypes", propertyTypes);// Hdb/Private
                params.put("builts", builts);
                params.put("rateType", rateTypes); // fixed/floating

                SimpleRequestResponseTask requestResponseTask = new SimpleRequestResponseTask(
                        Mortgage_Find_Mortgage_Activity.this,
                        PackageUtil.getBaseUrl(Mortgage_Find_Mortgage_Activity.this) + Constants.MORTGAGE_RATE,
                        params, "result",
                        new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                            @Override
                            public void handleResponse(JSONObject resultJson)
                                    throws Exception {
                                Type typePropertyType = new TypeToken<List<MortgageRatePo>>() {
                                }.getType();
                                List<MortgageRatePo> responseList = new Gson().fromJson(
                                        resultJson.getString("result"),
                                        typePropertyType);

                                allBankRates.clear();
                                allBankRates.addAll(responseList);

                                if (allBankRates.size() > 0) {
                                    refreshPage();
                                } else {
                                    listViewSearchRateResult.setAdapter(null);
                                }
                            }

                        });

                requestResponseTask.setCheckResponse(true);
                requestResponseTask.setCloseWhenError(true);
                requestResponseTask.execute();

            }

            // Types 2 and 5 get the loan title unless in rate-only mode; type 1 gets the
            // pre-approval title even in rate-only mode; every other case gets the find-mortgage
            // title.
            @Override
            public void overrideTitle() {
                // Layout show title for loan
                if ((CURRENT_APPLICATION_TYPE == 5 ||
                        CURRENT_APPLICATION_TYPE == 2) && !viewRateOnly) {
                    textViewTitle.setText("Loan Application Form");
                } else if (CURRENT_APPLICATION_TYPE == 1) {
                    textViewTitle.setText("Pre-Approval Loan \n Application Form");
                } else {
                    textViewTitle.setText(getString(R.string.mortgage_find));
                }
            }
        });

        return view;
    }


    private Spinner spinnerBank;

    private Button btnNext;

    /**
     * Page views in pager order, each carrying its PageDataViewHandler as the viewPager_pages tag.
     */
    private final List<View> pages = new ArrayList<>();
    private List<BankPO> activeBanks = new ArrayList<>();

    /**
     * Becomes true once a residential application marked submitted is sent, and nothing in this
     * class sets it back; residential requests send it as isSubmission.
     */
    boolean isSubmitted = false;

    /**
     * get all bankers
     */
    private void getAllBankers() {
        // Requests the active banks and fills spinnerBank with their short names.
        Map<String, String> map = new HashMap<>();
        map.put("action", "getAllActiveBanks");
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + Constants.MORTGAGE_RATE_2, map, "banks",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject response) throws Exception {
                        Type type = new TypeToken<List<BankPO>>() {
                        }.getType();
                        List<BankPO> activeBanks = new Gson().fromJson(response.getString("banks"), type);
                        Mortgage_Find_Mortgage_Activity.this.activeBanks = new ArrayList<>();
                        Mortgage_Find_Mortgage_Activity.this.activeBanks.addAll(activeBanks);
                        // banks
                        List<String> bankNames = new ArrayList<>();
                        // With more than one bank, a placeholder BankPO built from 'Select' is put
                        // first in activeBanks and 'SELECT ALL' first in the names, followed by
                        // one name per entry of activeBanks, placeholder included. A single bank
                        // gets no placeholder.
                        if (Mortgage_Find_Mortgage_Activity.this.activeBanks.size() > 1) {
                            Mortgage_Find_Mortgage_Activity.this.activeBanks.add(0, new BankPO("Select"));
                            bankNames.add("SELECT ALL");
                        }
                        for (BankPO bankPO : Mortgage_Find_Mortgage_Activity.this.activeBanks) {
                            bankNames.add(bankPO.shortName);
                        }
                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(Mortgage_Find_Mortgage_Activity.this, android.R.layout.simple_spinner_item, bankNames);
                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerBank.setAdapter(dataAdapter);
                    }
                }).setCheckResponse(true).setCloseWhenError(false).execute();
    }

    /**
     * open the dialer with the given number
     *
     * @param mobile phone number
     */
    private void callFunction(String mobile) {
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + mobile));
        startActivity(callIntent);
    }

    /**
     * get page data view handler
     *
     * @param index page index
     * @return PageDataViewHandler
     */
    private PageDataViewHandler getPageDataViewHandler(int index) {
        // Casts back the handler each page stored as its tag in its initializer.
        return (PageDataViewHandler) pages.get(index).getTag(R.id.viewPager_pages);
    }

    /**
     * initial property types
     */
    private void initialPropertyTypes() {
        // Pairs the key and value resource arrays by index, so both have to list the types in the
        // same order and the value array must be at least as long; then resets the current list to
        // all types.
        propertyTypesAll.clear();
        String[] propertyTypeKeys = getResources().getStringArray(R.array.mortgagePropertyTypeKey);
        String[] propertyTypeValues = getResources().getStringArray(R.array.mortgagePropertyTypeValue);
        for (int i = 0; i < propertyTypeKeys.length; i++) {
            PropertyType propertyType = new PropertyType();
            propertyType.propertySubType = propertyTypeKeys[i];
            propertyType.name = propertyTypeValues[i];
            propertyTypesAll.add(propertyType);
        }
        propertyTypesCurrent.clear();
        propertyTypesCurrent.addAll(propertyTypesAll);
    }

    /**
     * submit the mortgage application to the server.
     */
    private void addUpdateMortgageApplication(final boolean exist, ApplicationPO applicationPO, final boolean isBanker) {
        // Sends the application with action addUpdateMortgageApplication. exist chooses what
        // follows the reply: the success dialog or the form screen when true, the financing screen
        // when false.
        if (applicationPO == null) {
            return;
        }
        // express applications of type 2 or 5 set the MAS 632 option
        if ((CURRENT_APPLICATION_TYPE == 2 || CURRENT_APPLICATION_TYPE == 5) && isExpress) {
            applicationPO.mas632Ind = true;
            applicationPO.mas632Option = 2;
        }
        // The submitted flag only counts for residential applications; commercial express ones are
        // forced to submitted just below.
        if (applicationPO != null && applicationPO.submitted && isResidential) {
            isSubmitted = true;
        }
        if (!isResidential && isExpress) {
            applicationPO.submitted = true;
        }

        Map<String, String> map = new HashMap<>();
        map.put("action", "addUpdateMortgageApplication");
        // applicationMode is always overwritten from isExpress here, 2 for express and 1 for full,
        // whatever the caller set.
        if (isExpress){
            applicationPO.applicationMode = 2;
        }else {
            applicationPO.applicationMode = 1;
        }
        map.put("application", new Gson().toJson(applicationPO));
        // isSubmission by case: residential sends isSubmitted, commercial full sends false,
        // commercial express sends true.
        if (isResidential || !isExpress) {
            if (!isResidential && !isExpress) {
                map.put("isSubmission", String.valueOf(false));
            } else {
                map.put("isSubmission", String.valueOf(isSubmitted));
            }
        } else {
            if (!isResidential && isExpress) {
                map.put("isSubmission", String.valueOf(true));
            } else {
                map.put("isSubmission", String.valueOf(isSubmitted));
            }
        }
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/mortgage.cobroke", map, "result",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject response) throws Exception {
                        if (response.has("result")) {
                            Type type = new TypeToken<ApplicationPO>() {
                            }.getType();
                            // Inside this handler applicationPO is the method argument, which
                            // shadows the field of the same name.
                            ApplicationPO applicationResponse = new Gson().fromJson(response.getString("result"), type); //updated application po
                            if (exist) {
                                if (isExpress) {
                                    showSuccessDialog(applicationResponse, false);
                                } else {
                                    Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                                    intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                                    intent.putExtra("portfolioItems", portfolioItemPO);
                                    // APP_TYPE is 1 or 5 when the sent application had that type,
                                    // and 2 for any other type.
                                    if (applicationPO.applicationType == 1) {
                                        intent.putExtra("APP_TYPE", 1);
                                    } else if (applicationPO.applicationType == 5) {
                                        intent.putExtra("APP_TYPE", 5);
                                    } else {
                                        intent.putExtra("APP_TYPE", 2);
                                    }
                                    if (!isResidential) {
                                        intent.putExtra("isResidential", false);
                                    }
                                    // With CURRENT_APPLICATION_TYPE 2 the form opens with
                                    // isExpress true; otherwise with isExpress false and the
                                    // response's mode set to 1.
                                    if (CURRENT_APPLICATION_TYPE == 2) {
                                        applicationPO.applicationMode = 2;
                                        intent.putExtra("isExpress", true);
                                        intent.putExtra("APPLICATION_PO", applicationResponse);
                                    } else {
                                        applicationResponse.applicationMode = 1;
                                        intent.putExtra("isExpress", false);
                                        intent.putExtra("APPLICATION_PO", applicationResponse);
                                    }
                                    intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                                    intent.putExtra("isBanker", isBanker);
                                    startActivityForResult(intent, 7);
                                }
                            } else {
                                // A draft save returns to the financing screen; type 5 is passed
                                // on as isNewLoan false.
                                Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, Mortgage_Financing_Activity.class);
                                intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                                intent.putExtra("portfolioItems", portfolioItemPO);
                                intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                                intent.putExtra("isResidential", isResidential);
                                if (applicationPO.applicationType == 5) {
                                    intent.putExtra("isNewLoan", false); //ref
                                } else {
                                    intent.putExtra("isNewLoan", true); //default is new
                                }
                                startActivityForResult(intent, 11);
                            }
                        }
                    }
                }).execute();
    }

    /**
     * Kept as a field so the Next button can check it is still showing.
     */
    private Dialog dialog;

    /**
     * Shows a full-screen confirmation for a submitted application, or for a title-deed request
     * when isTitleDeed is true. Back and Next both open the financing screen with the application,
     * taking isResidential from commercialInd and isNewLoan from type 5; both report buttons
     * download the progress report, the second also passing the application and true.
     */
    private void showSuccessDialog(final ApplicationPO applicationPO, boolean isTitleDeed) {
        dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.fragment_application_submitted);
        ((ImageView) dialog.findViewById(R.id.imageView_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, Mortgage_Financing_Activity.class);
                intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intent.putExtra("portfolioItems", portfolioItemPO);
                intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intent.putExtra("APPLICATION_PO", applicationPO);
                if (applicationPO.commercialInd) {
                    intent.putExtra("isResidential", false);
                } else {
                    intent.putExtra("isResidential", true);
                }
                if (applicationPO.applicationType == 5) {
                    intent.putExtra("isNewLoan", false);
                } else {
                    intent.putExtra("isNewLoan", true);
                }
                startActivityForResult(intent, 11);
            }
        });
        ((Button) dialog.findViewById(R.id.btnViewReport)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MortageReportUtil.downloadProgressReport(applicationPO.id, Mortgage_Find_Mortgage_Activity.this, null, false);
            }
        });
        ((Button) dialog.findViewById(R.id.btnSendToClient)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MortageReportUtil.downloadProgressReport(applicationPO.id, Mortgage_Find_Mortgage_Activity.this, applicationPO, true);
            }
        });
        TextView textViewClientFolderName = (TextView) dialog.findViewById(R.id.textViewClientFolderName);
        TextView textViewSubmissionTitle = (TextView) dialog.findViewById(R.id.textViewSubmissionTitle);
        TextView textViewStatusDetail = (TextView) dialog.findViewById(R.id.textViewStatusDetail);
        if (isTitleDeed) {
            textViewSubmissionTitle.setText(getString(R.string.title_deed_success_message));
            textViewStatusDetail.setText(getString(R.string.title_deed_success_desp));
            textViewClientFolderName.setText(getString(R.string.title_search_and_bankruptcy_check));
            ((TextView) dialog.findViewById(R.id.textViewSubmittedTime)).setText(applicationPO.titleDeed.dateRequested);
        } else {
            // Types 2, 1 and 5 get their own titles; other types keep the layout's text but still
            // get the status and time.
            if (applicationPO.applicationType == 2) { //lo
                textViewSubmissionTitle.setText(getString(R.string.lo_application_submitted));
                textViewClientFolderName.setText("LO Application Submitted");
            } else if (applicationPO.applicationType == 1) { //ipa
                textViewSubmissionTitle.setText(getString(R.string.ipa_application_submitted));
                textViewClientFolderName.setText("IPA Application Submitted");
            } else if (applicationPO.applicationType == 5) {//ref
                textViewSubmissionTitle.setText(getString(R.string.refinancing_application_submitted));
                textViewClientFolderName.setText("Refinancing Application Submitted");
            }
            textViewStatusDetail.setText(getString(R.string.ipa_submitted_notice));
            ((TextView) dialog.findViewById(R.id.textViewSubmittedTime)).setText(applicationPO.dateSubmission);
        }
        if (applicationPO.applicationType == 2) { //lo
            ((Button) dialog.findViewById(R.id.btnNext)).setText("Go to Client Folder");
        } else if (applicationPO.applicationType == 1) { //ipa
            ((Button) dialog.findViewById(R.id.btnNext)).setText("Go to Client Folder");
        } else if (applicationPO.applicationType == 5) {
            ((Button) dialog.findViewById(R.id.btnNext)).setText("Go to Client Folder");
        }
        // click view documents
        dialog.findViewById(R.id.btnArchive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, ArchiveActivity.class);
                // The item id comes from the portfolio item when there is one, else from the
                // application.
                if (portfolioItemPO != null) {
                    intent.putExtra("clientPortfolioItemId", portfolioItemPO.id);
                } else if (applicationPO != null) {
                    intent.putExtra("clientPortfolioItemId", applicationPO.clientPortfolioItemId);
                }
                intent.putExtra("APPLICATION_PO", applicationPO);
                startActivity(intent);
            }
        });
        // click next button, go to client portfolio
        dialog.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    final Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, Mortgage_Financing_Activity.class);
                    intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                    intent.putExtra("portfolioItems", portfolioItemPO);
                    intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                    intent.putExtra("APPLICATION_PO", applicationPO);
                    if (applicationPO.commercialInd) {
                        intent.putExtra("isResidential", false);
                    } else {
                        intent.putExtra("isResidential", true);
                    }
                    if (applicationPO.applicationType == 5) {
                        intent.putExtra("isNewLoan", false);
                    } else {
                        intent.putExtra("isNewLoan", true);
                    }
                    startActivityForResult(intent, 11);
                }
            }
        });
        dialog.show();
    }

	/**
	 * Finds every LO and BL step view inside the given page again and stores them in the shared
	 * fields; views absent from that layout become null.
	 */
	private void bindStepViews(View page) {
		textViewStep1LO = (TextView) page.findViewById(R.id.textViewStep1LO);
		textViewStep2LO = (TextView) page.findViewById(R.id.textViewStep2LO);
		textViewStep3LO = (TextView) page.findViewById(R.id.textViewStep3LO);
		textViewStep4LO = (TextView) page.findViewById(R.id.textViewStep4LO);
		textViewStep5LO = (TextView) page.findViewById(R.id.textViewStep5LO);
		textViewStep6LO = (TextView) page.findViewById(R.id.textViewStep6LO);
		layoutStep1LO = (RelativeLayout) page.findViewById(R.id.layoutStep1LO);
		layoutStep2LO = (RelativeLayout) page.findViewById(R.id.layoutStep2LO);
		layoutStep3LO = (RelativeLayout) page.findViewById(R.id.layoutStep3LO);
		layoutStep4LO = (RelativeLayout) page.findViewById(R.id.layoutStep4LO);
		layoutStep5LO = (RelativeLayout) page.findViewById(R.id.layoutStep5LO);
		layoutStep6LO = (RelativeLayout) page.findViewById(R.id.layoutStep6LO);
		Step1BL = (TextView) page.findViewById(R.id.Step1BL);
		Step2BL = (TextView) page.findViewById(R.id.Step2BL);
		Step3BL = (TextView) page.findViewById(R.id.Step3BL);
		Step4BL = (TextView) page.findViewById(R.id.Step4BL);
		Step5BL = (TextView) page.findViewById(R.id.Step5BL);
		Step6BL = (TextView) page.findViewById(R.id.Step6BL);
		Step7BL = (TextView) page.findViewById(R.id.Step7BL);
		Step8BL = (TextView) page.findViewById(R.id.Step8BL);
		Step9BL = (TextView) page.findViewById(R.id.Step9BL);
	}

	/**
	 * Sets the click handling for the step views: depending on whether the express flow is active,
	 * each step or step layout launches an application form or property address screen,
	 * or the mortgage screen itself, passing along the portfolio and application data.
	 */
	private void stepsNavigationLO() {
		
		// Express mode wires the four express step views, which only initializeSelectBanker binds;
		// full mode wires the LO and BL step views last bound by bindStepViews or a page
		// initializer.
		if (isExpress) { 
			
			textViewStep1ExpressBL.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("portfolioItems", portfolioItemPO);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("isResidential", isResidential);
					if (CURRENT_APPLICATION_TYPE == 5)
						intent.putExtra("isNewLoan", false);
					else
						intent.putExtra("isNewLoan", true);
					
					intent.putExtra("isExpress", isExpress);
					// goToStep is false here, while the page-level express step handlers pass
					// true.
					intent.putExtra("goToStep", false);
					intent.putExtra("stepNum", "1");
					
					startActivityForResult(intent, 11);
				}
			});
			
			textViewStep2ExpressBL.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, EnterPropertyAddressActivity.class);
					intent.putExtra(SELECT_BANKER_REQUEST, true);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("portfolioItems", portfolioItemPO);
					
					intent.putExtra("isExpress", isExpress);
					
					startActivityForResult(intent, 10);
				}
			});
			
			textViewStep3ExpressBL.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("portfolioItems", portfolioItemPO);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("isResidential", isResidential);
					if (CURRENT_APPLICATION_TYPE == 5)
						intent.putExtra("isNewLoan", false);
					else
						intent.putExtra("isNewLoan", true);
					
					intent.putExtra("isExpress", isExpress);
					intent.putExtra("goToStep", false);
					intent.putExtra("stepNum", "3");
					
					startActivityForResult(intent, 11);
				}
			});
			
			textViewStep4ExpressBL.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, Mortgage_Find_Mortgage_Activity.class);
					intent.putExtra(SELECT_BANKER_REQUEST, true);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("portfolioItems", portfolioItemPO);
					// Both keys end up true, so this opens on the banker page.
					intent.putExtra("SELECT_BANKER", true);
					
					intent.putExtra("isExpress", isExpress);
					startActivityForResult(intent, 10);
				}
			});
			
		} else {
			
			textViewStep1LO.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, Mortgage_Find_Mortgage_Activity.class);
					intent.putExtra(SELECT_BANKER_REQUEST, true);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("portfolioItems", portfolioItemPO);
					// The later 'SELECT_BANKER' false overwrites SELECT_BANKER_REQUEST under the
					// same key, so this opens on the rate search page.
					intent.putExtra("SELECT_BANKER", false);
					
					intent.putExtra("isExpress", isExpress);
					intent.putExtra("isResidential", isResidential);
					if (CURRENT_APPLICATION_TYPE == 5)
						intent.putExtra("isNewLoan", false);
					else
						intent.putExtra("isNewLoan", true);
					
					startActivityForResult(intent, 10);
				}
			});
			
			// LO steps 2, 3, 4 and 6 open the form at that step with goToStep true and request
			// code 11.
			textViewStep2LO.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("Step 2");
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("portfolioItems", portfolioItemPO);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("isResidential", isResidential);
					if (CURRENT_APPLICATION_TYPE == 5)
						intent.putExtra("isNewLoan", false);
					else
						intent.putExtra("isNewLoan", true);
					
					intent.putExtra("isExpress", false);
					intent.putExtra("goToStep", true);
					intent.putExtra("stepNum", "2");
					
					startActivityForResult(intent, 11);

				}
			});

			textViewStep3LO.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("Step 3");
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("portfolioItems", portfolioItemPO);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("isResidential", isResidential);
					if (CURRENT_APPLICATION_TYPE == 5)
						intent.putExtra("isNewLoan", false);
					else
						intent.putExtra("isNewLoan", true);
					
					intent.putExtra("isExpress", false);
					intent.putExtra("goToStep", true);
					intent.putExtra("stepNum", "3");
					
					startActivityForResult(intent, 11);

				}
			});
			
			textViewStep4LO.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("Step 4");
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("portfolioItems", portfolioItemPO);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("isResidential", isResidential);
					if (CURRENT_APPLICATION_TYPE == 5)
						intent.putExtra("isNewLoan", false);
					else
						intent.putExtra("isNewLoan", true);
					
					intent.putExtra("isExpress", false);
					intent.putExtra("goToStep", true);
					intent.putExtra("stepNum", "4");
					
					startActivityForResult(intent, 11);

				}
			});
			
			textViewStep5LO.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, Mortgage_Find_Mortgage_Activity.class);
					intent.putExtra(SELECT_BANKER_REQUEST, true);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("portfolioItems", portfolioItemPO);
					
					intent.putExtra("isExpress", isExpress);
					
					intent.putExtra("isResidential", isResidential);
					if (CURRENT_APPLICATION_TYPE == 5)
						intent.putExtra("isNewLoan", false);
					else
						intent.putExtra("isNewLoan", true);
					
					startActivityForResult(intent, 10);
				}
			});
			
			textViewStep6LO.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("Step 6");
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("portfolioItems", portfolioItemPO);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("isResidential", isResidential);
					if (CURRENT_APPLICATION_TYPE == 5)
						intent.putExtra("isNewLoan", false);
					else
						intent.putExtra("isNewLoan", true);
					
					intent.putExtra("isExpress", false);
					intent.putExtra("goToStep", true);
					intent.putExtra("stepNum", "6");
					
					startActivityForResult(intent, 11);

				}
			});
			
			layoutStep1LO.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, Mortgage_Find_Mortgage_Activity.class);
					intent.putExtra(SELECT_BANKER_REQUEST, true);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("portfolioItems", portfolioItemPO);
					intent.putExtra("SELECT_BANKER", false);
					
					intent.putExtra("isExpress", isExpress);
					intent.putExtra("isResidential", isResidential);
					
					startActivityForResult(intent, 10);
				}
			});
			
			layoutStep2LO.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("Step 2");
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("portfolioItems", portfolioItemPO);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("isResidential", isResidential);
					if (CURRENT_APPLICATION_TYPE == 5)
						intent.putExtra("isNewLoan", false);
					else
						intent.putExtra("isNewLoan", true);
					
					intent.putExtra("isExpress", false);
					intent.putExtra("goToStep", true);
					intent.putExtra("stepNum", "2");
					
					startActivityForResult(intent, 11);

				}
			});
			
			layoutStep3LO.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("Step 3");
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("portfolioItems", portfolioItemPO);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("isResidential", isResidential);
					if (CURRENT_APPLICATION_TYPE == 5)
						intent.putExtra("isNewLoan", false);
					else
						intent.putExtra("isNewLoan", true);
					
					intent.putExtra("isExpress", false);
					intent.putExtra("goToStep", true);
					intent.putExtra("stepNum", "3");
					
					startActivityForResult(intent, 11);

				}
			});
			
			layoutStep4LO.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("Step 4");
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("portfolioItems", portfolioItemPO);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("isResidential", isResidential);
					if (CURRENT_APPLICATION_TYPE == 5)
						intent.putExtra("isNewLoan", false);
					else
						intent.putExtra("isNewLoan", true);
					
					intent.putExtra("isExpress", false);
					intent.putExtra("goToStep", true);
					intent.putExtra("stepNum", "4");
					
					startActivityForResult(intent, 11);

				}
			});
			
			layoutStep5LO.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, Mortgage_Find_Mortgage_Activity.class);
					intent.putExtra(SELECT_BANKER_REQUEST, true);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("portfolioItems", portfolioItemPO);
					
					intent.putExtra("isExpress", isExpress);
					
					intent.putExtra("isResidential", isResidential);
					if (CURRENT_APPLICATION_TYPE == 5)
						intent.putExtra("isNewLoan", false);
					else
						intent.putExtra("isNewLoan", true);
					
					startActivityForResult(intent, 10);
				}
			});
			
			layoutStep6LO.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("Step 6");
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("portfolioItems", portfolioItemPO);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("isResidential", isResidential);
					if (CURRENT_APPLICATION_TYPE == 5)
						intent.putExtra("isNewLoan", false);
					else
						intent.putExtra("isNewLoan", true);
					
					intent.putExtra("isExpress", false);
					intent.putExtra("goToStep", true);
					intent.putExtra("stepNum", "6");
					
					startActivityForResult(intent, 11);

				}
			});
			
			// BL step 1 returns to this screen's rate search page with isBl true; steps 2, 3, 5,
			// 6, 7 and 9 open the form, step 4 the address screen and step 8 the banker page.
			Step1BL.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, Mortgage_Find_Mortgage_Activity.class);
					intent.putExtra(SELECT_BANKER_REQUEST, true);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("portfolioItems", portfolioItemPO);
					intent.putExtra("SELECT_BANKER", false);
					
					intent.putExtra("isExpress", isExpress);
					intent.putExtra("isBl", true);
					intent.putExtra("isResidential", isResidential);
					if (CURRENT_APPLICATION_TYPE == 5)
						intent.putExtra("isNewLoan", false);
					else
						intent.putExtra("isNewLoan", true);
					intent.putExtra("stepNum", "1");
					startActivityForResult(intent, 10);
				}
			});
			
			Step2BL.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
					intent.putExtra(SELECT_BANKER_REQUEST, true);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("portfolioItems", portfolioItemPO);
					intent.putExtra("SELECT_BANKER", false);
					
					intent.putExtra("isExpress", isExpress);
					intent.putExtra("isBl", true);
					intent.putExtra("isResidential", isResidential);
					if (CURRENT_APPLICATION_TYPE == 5)
						intent.putExtra("isNewLoan", false);
					else
						intent.putExtra("isNewLoan", true);
					intent.putExtra("stepNum", "2");
					startActivityForResult(intent, 10);
				}
			});
			
			Step3BL.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
					intent.putExtra(SELECT_BANKER_REQUEST, true);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("portfolioItems", portfolioItemPO);
					intent.putExtra("SELECT_BANKER", false);
					
					intent.putExtra("isExpress", isExpress);
					intent.putExtra("isBl", true);
					intent.putExtra("isResidential", isResidential);
					if (CURRENT_APPLICATION_TYPE == 5)
						intent.putExtra("isNewLoan", false);
					else
						intent.putExtra("isNewLoan", true);
					intent.putExtra("stepNum", "3");
					startActivityForResult(intent, 10);
				}
			});
			
			Step4BL.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, EnterPropertyAddressActivity.class);
					intent.putExtra(SELECT_BANKER_REQUEST, true);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("portfolioItems", portfolioItemPO);
					
					intent.putExtra("isExpress", isExpress);
					
					startActivityForResult(intent, 10);
				}
			});
			
			Step5BL.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
					intent.putExtra(SELECT_BANKER_REQUEST, true);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("portfolioItems", portfolioItemPO);
					intent.putExtra("SELECT_BANKER", false);
					
					intent.putExtra("isExpress", isExpress);
					intent.putExtra("isBl", true);
					intent.putExtra("isResidential", isResidential);
					if (CURRENT_APPLICATION_TYPE == 5)
						intent.putExtra("isNewLoan", false);
					else
						intent.putExtra("isNewLoan", true);
					intent.putExtra("stepNum", "5");
					startActivityForResult(intent, 10);
				}
			});
			
			Step6BL.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
					intent.putExtra(SELECT_BANKER_REQUEST, true);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("portfolioItems", portfolioItemPO);
					intent.putExtra("SELECT_BANKER", false);
					
					intent.putExtra("isExpress", isExpress);
					intent.putExtra("isBl", true);
					intent.putExtra("isResidential", isResidential);
					if (CURRENT_APPLICATION_TYPE == 5)
						intent.putExtra("isNewLoan", false);
					else
						intent.putExtra("isNewLoan", true);
					intent.putExtra("stepNum", "6");
					startActivityForResult(intent, 10);
				}
			});
			
			Step7BL.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
					intent.putExtra(SELECT_BANKER_REQUEST, true);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("portfolioItems", portfolioItemPO);
					intent.putExtra("SELECT_BANKER", false);
					
					intent.putExtra("isExpress", isExpress);
					intent.putExtra("isBl", true);
					intent.putExtra("isResidential", isResidential);
					if (CURRENT_APPLICATION_TYPE == 5)
						intent.putExtra("isNewLoan", false);
					else
						intent.putExtra("isNewLoan", true);
					intent.putExtra("stepNum", "7");
					startActivityForResult(intent, 10);
				}
			});
			
			Step8BL.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, Mortgage_Find_Mortgage_Activity.class);
					intent.putExtra(SELECT_BANKER_REQUEST, true);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("portfolioItems", portfolioItemPO);
					intent.putExtra("SELECT_BANKER", true);
					
					intent.putExtra("isExpress", isExpress);
					intent.putExtra("isBl", true);
					intent.putExtra("isResidential", isResidential);
					if (CURRENT_APPLICATION_TYPE == 5)
						intent.putExtra("isNewLoan", false);
					else
						intent.putExtra("isNewLoan", true);
					
					startActivityForResult(intent, 10);
				}
			});
			
			Step9BL.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
					intent.putExtra(SELECT_BANKER_REQUEST, true);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("portfolioItems", portfolioItemPO);
					intent.putExtra("SELECT_BANKER", false);
					
					intent.putExtra("isExpress", isExpress);
					intent.putExtra("isBl", true);
					intent.putExtra("isResidential", isResidential);
					if (CURRENT_APPLICATION_TYPE == 5)
						intent.putExtra("isNewLoan", false);
					else
						intent.putExtra("isNewLoan", true);
					intent.putExtra("stepNum", "9");
					startActivityForResult(intent, 10);
				}
			});
			
		}
	}
    private ImageView imageViewSelectBanker;
    private TextView textViewBankerId;
    private CustomViewPager viewPagerPages;
    /**
     * 1000 marks that no banker row has been ticked yet; afterwards it holds the position last
     * ticked, and it is not reset when the list changes.
     */
    int prevPosition = 1000;
    
    @Override
    int getRootLayout() {
        return R.layout.activity_mortgage__find__mortgage;
    }

    /**
     * Starts at -1, below every page index, so the first adapter update loads the shown page.
     */
    private int currentPage = -1;

    /**
     * Missing extras keep the field defaults: APP_TYPE 0, residential, express, not a new loan,
     * not rate-only, and no application, portfolio, item or consents.
     */
    @Override
    void getParametersFromIntent() {
        CURRENT_APPLICATION_TYPE = getIntent().getIntExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
        if (getIntent().hasExtra("APPLICATION_PO")) {
            applicationPO = (ApplicationPO) getIntent().getSerializableExtra("APPLICATION_PO");
        }
        clientPortfolioPO = (ClientPortfolioPO) getIntent().getSerializableExtra("CLIENT_PORTFOLIO");
        portfolioItemPO = (ClientPortfolioItemPO) getIntent().getSerializableExtra("portfolioItems");
        // The unchecked cast expects the extra to be a Serializable list of consents, as the
        // intents in this class put it.
        portfolioConsentsList = (List<ClientPortfolioConsentPO>) getIntent().getSerializableExtra("portfolioConsentsList");
        isExpress = getIntent().getBooleanExtra("isExpress", isExpress);
        isResidential = getIntent().getBooleanExtra("isResidential", isResidential);
        isNewLoan = getIntent().getBooleanExtra("isNewLoan", isNewLoan);
        viewRateOnly = getIntent().getBooleanExtra("viewRateOnly", viewRateOnly);
        // The rate kept by the Select Banker button of an earlier visit; callers clear it to
        // start a fresh selection.
        selectedMortgageRate = StorageUtil.getMortgageRate(this);
    }

    /**
     * The convert prompts and title belong to the screen and are shared by every page, so they
     * are bound before the pages are built. Page order: 0 rate search, 1 rate detail (a tapped
     * rate moves one page on), 2 select banker, where SELECT_BANKER_REQUEST opens the screen.
     */
    @Override
    void setViews() {
        textViewTitle = (TextView) findViewById(R.id.textView_title);
        viewPagerPages = (CustomViewPager) findViewById(R.id.viewPager_pages);
        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnConvertExpress = (ImageView) findViewById(R.id.btnConvertExpress);
        btnConvertFull = (ImageView) findViewById(R.id.btnConvertFull);
        crossExpress = (ImageView) findViewById(R.id.crossExpress);
        crossFull = (ImageView) findViewById(R.id.crossFull);
        expressToFull = (LinearLayout) findViewById(R.id.expressToFull);
        fullToExpress = (LinearLayout) findViewById(R.id.fullToExpress);
        expNo = (Button) findViewById(R.id.expNo);
        expYes = (Button) findViewById(R.id.expYes);
        fullNo = (Button) findViewById(R.id.fullNo);
        fullYes = (Button) findViewById(R.id.fullYes);

        // Created before the pages, since the rate search page's loadPage reads and fills it.
        searchCriteriaPO = new SearchCriteriaPO();

        pages.clear();
        pages.add(initializeRateSearchResult());
        pages.add(initializeRateDetailPage());
        pages.add(initializeSelectBanker());
        viewPagerPages.setPagingEnabled(false);
        viewPagerPages.setAdapter(new SimplePagerAdapter(pages) {
            @Override
            public void finishUpdate(ViewGroup container) {
                super.finishUpdate(container);
                int currentPageIndex = viewPagerPages.getCurrentItem();
                // Loads and retitles a page only when the index differs from the last one seen, so
                // repeated adapter updates on the same page don't run loadPage and register its
                // listeners again.
                if (currentPage == -1 || currentPage != currentPageIndex) {
                    getPageDataViewHandler(currentPageIndex).loadPage();
                    getPageDataViewHandler(currentPageIndex).overrideTitle();
                }
                currentPage = currentPageIndex;
            }
        });
        // Reads the final value under the 'SELECT_BANKER' key, so callers that also put
        // 'SELECT_BANKER' false start on page 0.
        if (getIntent().getBooleanExtra(SELECT_BANKER_REQUEST, false)) {
            viewPagerPages.setCurrentItem(2, false);
        }
    }

    /**
     * Caches one rate row's views in the row's tag, so recycled rows skip the view lookups.
     */
    private static class RateViewHolder {
        public ImageView imageViewBankLogo;
        public TextView textViewRateType;
        public TextView textViewLockInPeriod;

        public TextView textViewRate;
        private TextView textViewRateDescription;
        public TextView textViewApplicationTitle;
        private TextView textViewPropertyType;
        private TextView textViewBuiltType;
    }

    /**
     * Filter codes sent with each rate query; the search page's loadPage fills empty ones with
     * '2'.
     */
    private class SearchCriteriaPO {
        public String rateType;
        public String bankId;
        public String propertyType;
        public String built;
    }



    /**
     * Shows the list it was given; the sort handlers reorder mortgageRatePoList in place and then
     * notify.
     */
    private class SearchRateAdapter extends BaseAdapter {

        private Context applicationContext;
        private List<MortgageRatePo> mortgageRatePoList;
        private ImageLoader imageLoader;

        public SearchRateAdapter(Context applicationContext, List<MortgageRatePo> mortgageRatePoList) {
            this.mortgageRatePoList = mortgageRatePoList;
            this.applicationContext = applicationContext;
            imageLoader = new ImageLoader(this.applicationContext);
        }

        @Override
        public int getCount() {
            return mortgageRatePoList.size();
        }

        @Override
        public Object getItem(int position) {
            return mortgageRatePoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RateViewHolder holder;

            View view = convertView;
            if (view == null) {

                holder = new RateViewHolder();
                view = View.inflate(Mortgage_Find_Mortgage_Activity.this, R.layout.mortgage_find_rate_row, null);

                holder.textViewApplicationTitle = (TextView) view.findViewById(R.id.textViewSubHeader);
                holder.imageViewBankLogo = (ImageView) view.findViewById(R.id.imageViewBankLogo);
                holder.textViewRateType = (TextView) view.findViewById(R.id.textViewRateType);
                holder.textViewLockInPeriod = (TextView) view.findViewById(R.id.textViewLockInPeriod);
                holder.textViewRate = (TextView) view.findViewById(R.id.textViewRate);
                holder.textViewRateDescription = (TextView) view.findViewById(R.id.textViewRateDesp);
                holder.textViewPropertyType = (TextView) view.findViewById(R.id.textViewPropertyType);
                holder.textViewBuiltType = (TextView) view.findViewById(R.id.textViewBuiltType);

                view.setTag(holder);
            } else {
                holder = (RateViewHolder) view.getTag();
            }

            final MortgageRatePo po = mortgageRatePoList.get(position);
            BankPO bankPO = po.bankPO;

            // Cleared first so a recycled row doesn't show the previous bank's logo while the new
            // one loads.
            holder.imageViewBankLogo.setImageResource(R.drawable.transparent);
            if (bankPO != null) {
                if (!StringUtil.isNullOrEmpty(bankPO.logoUrl)) {
                    if (URLUtil.isHttpUrl(bankPO.logoUrl) || URLUtil.isHttpsUrl(bankPO.logoUrl)) {
                        imageLoader.DisplayImage(bankPO.logoUrl.replace(" ", "%20"), holder.imageViewBankLogo);
                    } else {
                        imageLoader.DisplayImage(PackageUtil.getBaseUrl(applicationContext) + bankPO.logoUrl.replace(" ", "%20"), holder.imageViewBankLogo);
                    }
                }
            } else {
                holder.imageViewBankLogo.setImageResource(R.drawable.transparent);
            }

            if (!StringUtil.isNullOrEmpty(po.rateType)) {
                if ("1".equalsIgnoreCase(po.rateType)) {
                    holder.textViewRateType.setText("Fixed");
                } else if ("2".equalsIgnoreCase(po.rateType)) {
                    holder.textViewRateType.setText("Floating");
                } else {
                    holder.textViewRateType.setText("-");
                }
            } else {
                holder.textViewRateType.setText("-");
            }

            if (!StringUtil.isNullOrEmpty(po.lockInPeriod)) {
                // One year reads 'Yr' and more reads 'Yrs'; the value has to be an integer string.
                if (Integer.parseInt(po.lockInPeriod) > 1) {
                    holder.textViewLockInPeriod.setText(po.lockInPeriod + " Yrs");
                } else {
                    holder.textViewLockInPeriod.setText(po.lockInPeriod + " Yr");
                }
            } else {
                holder.textViewLockInPeriod.setText("-");
            }

            if (!StringUtil.isNullOrEmpty(po.packageName)) {
                holder.textViewApplicationTitle.setText(po.packageName);
            } else {
                holder.textViewApplicationTitle.setText("");
            }

            if (po.propertyTypesAsList != null && po.propertyTypesAsList.size() > 0) {
                String propertyType = po.propertyTypesAsList.get(0);
                if (!StringUtil.isNullOrEmpty(propertyType)) {
                    if ("1".equalsIgnoreCase(propertyType)) {
                        holder.textViewPropertyType.setText("HDB");
                    } else if ("2".equalsIgnoreCase(propertyType)) {
                        holder.textViewPropertyType.setText("Private");
                    } else if ("3".equalsIgnoreCase(propertyType)) {
                        holder.textViewPropertyType.setText(
                                "Commercial");
                    } else {
                        holder.textViewPropertyType.setText(
                                "");
                    }
                } else {
                    holder.textViewPropertyType.setText("");
                }
            }

            if (po.builtTypesAsList != null && po.builtTypesAsList.size() > 0) {
                String builtType = po.builtTypesAsList.get(0);
                if ("1".equalsIgnoreCase(builtType)) {
                    holder.textViewBuiltType.setText("BUC");
                } else if ("2".equalsIgnoreCase(builtType)) {
                    holder.textViewBuiltType.setText("Completed");
                }
            }
            if (po.yearlyRates != null) {
                RatePo ratePo = MortgageRateCalculator.calculateAverageRate(po);
                if (ratePo.numberOfYears > 0) {
                    holder.textViewRate.setText(ratePo.totalRate + " %");
                }

                if (ratePo.numberOfYears == 1) {
                    holder.textViewRateDescription.setText("Interest Rate \n(1st year)");
                } else {
                    holder.textViewRateDescription.setText("Interest Rate \n(1st year)");
                }
            }

            // Tapping a row selects its rate, copies its id into the form when the form exists,
            // and moves to the next page, which from page 0 is the rate detail page.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedMortgageRate = po;
                    if(ApplicationForm!=null) {
                        ApplicationForm.bankPackageId = selectedMortgageRate.id;
                    }
                    viewPagerPages.setCurrentItem(viewPagerPages.getCurrentItem() + 1, true);

                }
            });
            return view;
        }
    }

    private static class BankViewHolder {
        public TextView textViewBankerName;
        public TextView textViewBankerId;
        public TextView textViewEmail;
        public ImageView imageViewRoundedImageAgentPhoto;
        public ImageView imageViewBankerBankLogo;
        public ImageView imageViewSelectBanker;
        public TextView textViewOnLeave;

    }
    /**
     * Lists bankersPO straight from the activity, so replacing that field and notifying is enough
     * to show a new list; getFilter narrows it locally by name or email prefix.
     */
    public class BankerAdapter extends BaseAdapter implements Filterable {
        Context applicationContext;
        ImageLoader srxImageLoader;
        ImageLoader logoLoader;
        private List<BankerPO> mOriginalValues; // Original Values

        public BankerAdapter(Context applicationContext) {
            this.applicationContext = applicationContext;
            srxImageLoader = new ImageLoader(applicationContext);
            // Bank logos use a second loader created with 'listing', separate from the photo
            // loader.
            logoLoader = new ImageLoader(Mortgage_Find_Mortgage_Activity.this.getApplicationContext(), "listing");
        }

        @Override
        public int getCount() {
            return (Mortgage_Find_Mortgage_Activity.this.bankersPO == null) ? 0
                    : Mortgage_Find_Mortgage_Activity.this.bankersPO.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            BankViewHolder holder;

            View view = convertView;
            if (view == null) {
                holder = new BankViewHolder();
                view = View.inflate(Mortgage_Find_Mortgage_Activity.this, R.layout.mortgage_select_banker_row, null);

                holder.textViewBankerName = (TextView) view.findViewById(R.id.textViewBankerName);
                holder.textViewBankerId = (TextView) view.findViewById(R.id.textViewBankerId);
                holder.textViewEmail = (TextView) view.findViewById(R.id.textViewEmail);
                holder.imageViewRoundedImageAgentPhoto = (ImageView) view.findViewById(R.id.imageViewRoundedImageAgentPhoto);
                holder.imageViewBankerBankLogo = (ImageView) view.findViewById(R.id.imageViewBankerBankLogo);
                holder.textViewOnLeave = (TextView) view.findViewById(R.id.textViewOnLeave);
                holder.imageViewSelectBanker=(ImageView) view.findViewById(R.id.imageViewSelectBanker);
                view.setTag(holder);
            } else {
                holder = (BankViewHolder) view.getTag();
            }

            final BankerPO banker = Mortgage_Find_Mortgage_Activity.this.bankersPO.get(position);
            final BankViewHolder finalholder = holder;
            String revealProfileLevel = banker.revealProfileLevel;
            int revealProfileLevelInt = 0;
            // A missing level counts as 0. Level 1 shows photo, name, id, contact and any leave
            // period; level 2 shows only the contact; other levels show just the placeholder.
            if (!StringUtil.isNullOrEmpty(revealProfileLevel)) revealProfileLevelInt = Integer.parseInt(revealProfileLevel);
            holder.textViewOnLeave.setVisibility(View.GONE);
            if (revealProfileLevelInt == 1) {
                if (!StringUtil.isNullOrEmpty(banker.bankerPhotoUrl)) {
                    if (URLUtil.isHttpsUrl(banker.bankerPhotoUrl) || URLUtil.isHttpUrl(banker.bankerPhotoUrl))
                        srxImageLoader.DisplayRoundImage(banker.bankerPhotoUrl.replaceAll(" ", "%20"), holder.imageViewRoundedImageAgentPhoto, Mortgage_Find_Mortgage_Activity.this);
                    else {
                        String url = PackageUtil.getBaseUrl(applicationContext) + banker.bankerPhotoUrl.replaceAll(" ", "%20");
                        srxImageLoader.DisplayRoundImage(url, holder.imageViewRoundedImageAgentPhoto, Mortgage_Find_Mortgage_Activity.this);
                    }
                } else {
                    holder.imageViewRoundedImageAgentPhoto.setImageResource(R.drawable.image_banker_placeholder);
                }

                if (!StringUtil.isNullOrEmpty(banker.name)) {
                    holder.textViewBankerName.setText(banker.name);
                    holder.textViewBankerId.setText(banker.id);
                } else {
                    holder.textViewBankerName.setText("-");
                }
                holder.textViewBankerName.setVisibility(View.VISIBLE);
                if (!StringUtil.isNullOrEmpty(banker.contact)) {
                    holder.textViewEmail.setText(banker.contact);
                } else {
                    holder.textViewEmail.setText("-");
                }

                if(!StringUtil.isNullOrEmpty(banker.leaveStatus)){
                    holder.textViewOnLeave.setVisibility(View.VISIBLE);
                    holder.textViewOnLeave.setText("On Leave "+banker.leaveFrom +" - "+banker.leaveTo);
                }

            } else if (revealProfileLevelInt == 2) {
                if (!StringUtil.isNullOrEmpty(banker.contact)) {
                    holder.textViewEmail.setText(banker.contact);
                } else {
                    holder.textViewEmail.setText("-");
                }
                holder.textViewBankerName.setVisibility(View.GONE);
                holder.imageViewRoundedImageAgentPhoto.setBackgroundResource(R.drawable.image_banker_placeholder);
            } else {
                holder.imageViewRoundedImageAgentPhoto.setBackgroundResource(R.drawable.image_banker_placeholder);
            }
            if (!StringUtil.isNullOrEmpty(banker.bankPhotoUrl)) {
                if (URLUtil.isHttpsUrl(banker.bankPhotoUrl) || URLUtil.isHttpUrl(banker.bankPhotoUrl)) {
                    // Cancels any photo-loader request on the logo view before the logo loader
                    // takes it over.
                    srxImageLoader.cancelLoadImage(holder.imageViewBankerBankLogo);
                    logoLoader.DisplayImage(banker.bankPhotoUrl.replaceAll(" ", "%20"), holder.imageViewBankerBankLogo);
                } else {
                    String url = PackageUtil.getBaseUrl(applicationContext) + banker.bankPhotoUrl.replaceAll(" ", "%20");
                    logoLoader.DisplayImage(url, holder.imageViewBankerBankLogo);
                }
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("Select Banker");
                    // Records the tapped position in the current list; the Next and Yes buttons
                    // check it against the size of bankersPO.
                    Mortgage_Find_Mortgage_Activity.this.bankerPosition = position ;

                    // Once any row has been ticked, each tap first sets the tapped row's own icon
                    // to grey.
                    if(prevPosition!=1000){
                        finalholder.imageViewSelectBanker.setImageResource(R.drawable.icon_circle_grey);
                    }
                  if(finalholder.textViewBankerId.getText()==banker.id){
                      if(prevPosition!=position){
                          finalholder.imageViewSelectBanker.setImageResource(R.drawable.icon_success_payment);
                          prevPosition=position;
                      }
                  }

                }
            });


            holder.textViewEmail.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Tapping the contact text dials the banker's contact number.
                            callFunction(banker.contact);
                        }
                    });


            return view;
        }
        public Filter getFilter() {
            return new Filter() {

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // publishResults runs on the UI thread after performFiltering has finished on
                    // a worker thread.
                    bankerPosition = -1;
                    bankersPO = (ArrayList<BankerPO>) results.values; // has the
                    // filtered
                    // values
                    notifyDataSetChanged(); // notifies the data with new
                    // filtered values
                    listViewBankers.invalidateViews();

                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults(); // Holds the
                    // results of a
                    // filtering
                    // operation in
                    // values
                    ArrayList<BankerPO> FilteredArrList = new ArrayList<BankerPO>();

                    // The first filtering snapshots the list this adapter was created over. Each
                    // server reply builds a new adapter, so the snapshot is of the latest reply,
                    // and every later filter starts from it rather than from earlier filtered
                    // results.
                    if (mOriginalValues == null) {
                        mOriginalValues = new ArrayList<BankerPO>(
                                bankersPO); // saves the original data in
                        // mOriginalValues
                    }

					/********
                     *
					 * If constraint(CharSequence that is received) is null
					 * returns the mOriginalValues(Original) values else
					 * does the Filtering and returns FilteredArrList(Filtered)
					 *
					 ********/
                    if (constraint == null || constraint.length() == 0) {

                        // set the Original result to return
                        results.count = mOriginalValues.size();
                        results.values = mOriginalValues;
                    } else {
                        // Case-insensitive prefix match: 'AB' keeps bankers whose name or email
                        // starts with 'ab', and a banker matching both is added only once.
                        constraint = constraint.toString().toLowerCase();
                        for (int i = 0; i < mOriginalValues.size(); i++) {
                            String data = mOriginalValues.get(i).name;
                            String address = mOriginalValues.get(i).email;

                            // match on name first, then on email
                            if (!StringUtil.isNullOrEmpty(data)
                                    && data.toLowerCase().startsWith(constraint.toString()))

                            {
                                FilteredArrList.add(mOriginalValues.get(i));
                            } else if (!StringUtil.isNullOrEmpty(address)
                                    && address.toLowerCase().startsWith(constraint.toString()))

                            {
                                FilteredArrList.add(mOriginalValues.get(i));
                            }
                        }
                        // set the Filtered result to return
                        results.count = FilteredArrList.size();
                        results.values = FilteredArrList;
                    }
                    return results;
                }
            };
        }
    }
	}
