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

public class Mortgage_Find_Mortgage_Activity extends BaseActivity
	{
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
		private CurrencyEditText editTextPurchaseAmount;
		private EditText editText_StrataSize, editText_Floor, editText_Unit;

		public Spinner spinnerPropertyType;
		private TextView textViewUnit, textViewStrataSize;
		private AutoCompleteTextView autoCompleteTextViewSearch;
		private List<String> buildYears;
		private List<String> buildYearsKeys;
		private Button btnSubmit;
		private SegmentedGroup sgApplicationType;
		private EditText editText_Pes;
		private CheckBox chkPesIncludes;
		private ValuationProjectPo projectSelected;


		private final List<AddressResult> searchResult = new ArrayList<AddressResult>();
		private final List<PropertyType> propertyTypesAll = new ArrayList<PropertyType>();
		private final List<PropertyType> propertyTypesCurrent = new ArrayList<PropertyType>();
		private AddressPropertyTypePO selectedAddressResult = new AddressPropertyTypePO();
		private SimpleRequestResponseTask taskSearch;
		private MortgageRatePo selectedMortgageRate;
		private SubmitApplicationForm ApplicationForm;
		private BankerPO selectedBankerPO;

		/**
		 * Spinner entry: display name plus numeric subtype code held as a string.
		 */
		private class PropertyType
			{
				private String name;
				private String propertySubType;
			}

		/**
		 * One address suggestion, filled by Gson from the search response by field name.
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
		 * Payload for submitMortgageApplication. Gson uses the field names, including the private
		 * model field, as JSON keys and by default omits null fields.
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
		 * Builds the page for sending client and property details to the banker of the selected
		 * package. The handler tag supplies loading, validation and title for the pager.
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
			constructed.setTag(R.id.viewPager_pages, new PageDataViewHandler()
			{
				@Override
				public void loadPage()
				{
					// Images are reset first so a previously shown banker's photo or logo does not
					// stay when the page reloads with a different banker or none.
					imageViewSelectedBankerPhoto.setImageResource(R.drawable.image_banker_placeholder);
					imageViewSelectedBank.setImageResource(R.drawable.transparent);
					imageViewBankIconOnly.setImageResource(R.drawable.transparent);
					ImageLoader imageLoader = new ImageLoader(Mortgage_Find_Mortgage_Activity.this);
					if (selectedBankerPO != null)
					{
						if (!StringUtil.isNullOrEmpty(selectedBankerPO.revealProfileLevel))
						{
							// Throws NumberFormatException on a non-numeric level. Level 1 shows
							// the full profile, level 2 hides personal details but keeps contact
							// actions, and any other value shows only the bank icon.
							int level=Integer.parseInt(selectedBankerPO.revealProfileLevel);
							if(level ==  1)
							{
								bankerInfoLayout.setVisibility(View.VISIBLE);
							bankIconOnlyLayout.setVisibility(View.GONE);
							if (!StringUtil.isNullOrEmpty(selectedBankerPO.bankerPhotoUrl))
							{
								if (URLUtil.isHttpUrl(selectedBankerPO.bankerPhotoUrl) || URLUtil.isHttpsUrl(selectedBankerPO.bankerPhotoUrl))
								{
									// Spaces are encoded as %20. URLs that are not http or https
									// are treated as relative and prefixed with the app's base
									// URL.
									imageLoader.DisplayImage(selectedBankerPO.bankerPhotoUrl.replace(" ", "%20"), imageViewSelectedBankerPhoto);
								}
								else
								{
									imageLoader.DisplayImage(PackageUtil.getBaseUrl(Mortgage_Find_Mortgage_Activity.this) + selectedBankerPO.bankerPhotoUrl.replace(" ", "%20"), imageViewSelectedBankerPhoto);
								}
							}
							else
							{
								imageLoader.cancelLoadImage(imageViewSelectedBankerPhoto);
								imageViewSelectedBankerPhoto.setBackgroundResource(R.drawable.image_banker_placeholder);
							}
							if (!StringUtil.isNullOrEmpty(selectedBankerPO.name))
							{
								textViewBankerName.setText(selectedBankerPO.name);
								textViewSubmitInfo.setText("Submit these information to " + selectedBankerPO.name + " for faster response ");
							}
							else
							{
								textViewBankerName.setText("-");
							}

							if (!StringUtil.isNullOrEmpty(selectedBankerPO.email))
							{
								textViewBankerEmail.setText(selectedBankerPO.email);
								// mutate() gives this view its own drawable state, so dimming to
								// alpha 70 or restoring 255 does not affect other views sharing
								// the same drawable.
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
								textViewSubmitInfo.setText("Submit these information for faster response.A Banker will contact you shortly ");
								bankerInfoLayout.setVisibility(View.GONE);
								bankIconOnlyLayout.setVisibility(View.VISIBLE);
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

						// The bank logo in the info layout is loaded for every reveal level,
						// independently of the branches above.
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
									// Only a fully revealed banker (level "1") has their name
									// passed to the call helper.
									if("1".equalsIgnoreCase(selectedBankerPO.revealProfileLevel))
									CallUtil.callPhone(Mortgage_Find_Mortgage_Activity.this, selectedBankerPO.contact,selectedBankerPO.name);
									else 	CallUtil.callPhone(Mortgage_Find_Mortgage_Activity.this, selectedBankerPO.contact);
								}
							}
						});

					}
					else
					{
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
							// A non-empty message blocks submission. Otherwise the consent dialog
							// must be accepted first.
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
							// Unchecking clears the PES text. Through the watcher below, this also
							// sets pesSize to "".
							ApplicationForm.includePes = chkPesIncludes.isChecked();
							if (!ApplicationForm.includePes)
							{
								editText_Pes.setText("");
							}
						}
					});
					// setChecked does not fire the click listener, so restoring the box leaves
					// form state unchanged.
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
							// Every change is mirrored into the form, including text set in code
							// after a project lookup.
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
							String value = s.toString().trim();
							// Searches start only at 4 trimmed characters. The previous request is
							// cancelled so an older, slower response cannot replace newer
							// suggestions.
							if (value.length() >= 4)
							{
								Map<String, String> valueMap = new HashMap<String, String>();
								valueMap.put("query", value);
								valueMap.put("limit", "50");
								if (taskSearch != null)
								{
									taskSearch.cancel(true);
								}
								taskSearch = new SimpleRequestResponseTask(Mortgage_Find_Mortgage_Activity.this, PackageUtil.getBaseUrl(Mortgage_Find_Mortgage_Activity.this) + "/common/sveMobile.agent?action=searchWithWalkup", valueMap, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
									@Override
									public void handleResponse(JSONObject jsonObject) throws Exception {
										Type resultType = new TypeToken<List<AddressResult>>() {
										}.getType();
										List<AddressResult> result = (new Gson()).fromJson(jsonObject.getString("data"), resultType);
										// An empty result keeps the previous suggestions.
										// searchResult and the adapter list are filled in the same
										// order, so a dropdown position indexes searchResult
										// directly.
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

							// Any edit to the search text drops the matched project and postal
							// code, even below the 4-character search threshold.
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
							clickSearchSuggestion(position);
						}
					});
					// The dropdown starts with an empty adapter until the first search response
					// replaces it.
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
							// Changing the floor invalidates any matched project.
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
					// Gaining focus on the size field triggers the project lookup, which may
					// prefill size and PES.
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

					refreshPage();
				}

				private void clickSearchSuggestion(int position)
				{
					// position comes from the adapter built alongside searchResult, so both lists
					// must stay parallel.
					ApplicationForm.postalCode = searchResult.get(position).postalCode;
					ApplicationForm.buildingNum = searchResult.get(position).buildingNum;
					if (!StringUtil.isNullOrEmpty(ApplicationForm.postalCode))
					{
						editTextPostalCode.setText(ApplicationForm.postalCode);
					}
					recordCurrentState();
					Map<String, String> nameValuePairs = new HashMap<String, String>();
					nameValuePairs.put("action", "getAddressByPostalCode");
					nameValuePairs.put("postalCode", ApplicationForm.postalCode);
					new SimpleRequestResponseTask(Mortgage_Find_Mortgage_Activity.this, PackageUtil.getBaseUrl(Mortgage_Find_Mortgage_Activity.this) + "/mobile/cobroke/postAlmsServices.cobroke", nameValuePairs, "Success", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface()
					{
						@Override
						public void handleResponse(JSONObject jsonObject) throws Exception
						{
							// The request is asynchronous, so field values are captured again when
							// the response arrives.
							recordCurrentState();
							AddressPropertyTypePO result = new Gson().fromJson(jsonObject.getString("Success"), AddressPropertyTypePO.class);
							selectedAddressResult = result;
							String build = String.valueOf(result.getPropertyType());
							String propertySubTypes = String.valueOf(result.getPropertySubType());
							// getPropertyType is passed through String.valueOf, so build is never
							// null or empty here.
							setPropertyTypeModel(build, propertySubTypes);
							ArrayAdapter propertyTypeAdapter = new ArrayAdapter<String>(Mortgage_Find_Mortgage_Activity.this, android.R.layout.simple_spinner_item, getPropertyTypeList());
							propertyTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spinnerPropertyType.setAdapter(propertyTypeAdapter);
							int propertySubType = result.getPropertySubType();
							allocatePropertyType(propertySubType);
						}
					}).setCloseWhenError(false).execute();
				}

				private void allocatePropertyType(int propertySubType)
				{
					if (propertySubType > 0)
					{
						// If several entries share the subtype, the last match wins. A subtype of
						// zero or less leaves the spinner selection unchanged. parseInt throws if
						// an entry's subtype is not numeric.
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

				private List<String> getPropertyTypeList()
				{
					List<String> propertyTypeList = new ArrayList<String>();
					for (PropertyType pt : propertyTypesCurrent)
					{
						propertyTypeList.add(pt.name);
					}
					return propertyTypeList;
				}

				private void selectPropertyType()
				{
					recordCurrentState();
					int selectedIndex = spinnerPropertyType.getSelectedItemPosition();
					ApplicationForm.cdResearchSubtype = propertyTypesCurrent.get(selectedIndex).propertySubType;
					// Landed types clear floor and unit and look up the project at once. Other
					// types wait until the size field gains focus.
					boolean isPropertyLanded = CommonUtil.isLanded(Integer.parseInt(ApplicationForm.cdResearchSubtype));
					if (isPropertyLanded)
					{
						ApplicationForm.unitNo = null;
						ApplicationForm.unitFloor = null;
						editText_Floor.setText("");
						editText_Unit.setText("");
						findProperty();
					}
					else
					{
						textViewStrataSize.setText(Html.fromHtml("Size (Sqft)"), TextView.BufferType.SPANNABLE);
					}
					refreshForLanded(isPropertyLanded);

					projectSelected = null;
					setRequestValuesAfterProjectIsSelected();
					// The unit labels set here replace the earlier label. HDB and landed use sqm,
					// others use sqft. The PES checkbox label is left unchanged for landed types.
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

				private boolean isPropertyHdb()
				{
					// Returns false when no subtype is chosen, so callers need no parseInt guard.
					return !StringUtil.isNullOrEmpty(ApplicationForm.cdResearchSubtype) ? CommonUtil.isHDB(Integer.parseInt(ApplicationForm.cdResearchSubtype)) : false;
				}

				private void recordCurrentState()
				{
					// Floor and unit are trimmed and stripped of inner spaces. Size is only
					// trimmed.
					ApplicationForm.unitFloor = editText_Floor.getText().toString().trim();
					ApplicationForm.unitFloor = ApplicationForm.unitFloor.replace(" ", "");
					ApplicationForm.unitNo = editText_Unit.getText().toString().trim();
					ApplicationForm.unitNo = ApplicationForm.unitNo.replace(" ", "");
					ApplicationForm.size = editText_StrataSize.getText().toString().trim();
				}

				public void generateBuildYear()
				{
					Calendar now = Calendar.getInstance();
					int year = now.get(Calendar.YEAR);
					buildYears = new ArrayList<String>();
					buildYearsKeys = new ArrayList<String>();
					buildYears.add("Select");
					buildYearsKeys.add("0");
					// For current year Y, this yields labels Y down to Y-35 with matching keys,
					// then "Before Y-35" with key Y-36. "Select"/"0" comes first, giving 38
					// entries.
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

				private void setPropertyTypeModel(String build, String propertySubTypes)
				{
					// Default filter used when build matches none of the cases below.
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
					// The filtered list keeps the order of propertyTypesAll, not the order of the
					// array. If nothing matches, every type is offered so the spinner is never
					// empty.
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

				private void findProperty()
				{
					// Floor and unit are stored with all spaces removed so the lookup and
					// validateTop see compact values.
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
					// Floor and unit are sent only for non-landed types.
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
							if (result.size() == 0)
							{
								UIUtil.getAlertDialog(Mortgage_Find_Mortgage_Activity.this, getString(R.string.app_name), getString(R.string.newIndicativeValuation_noProjectFound)).show();
								projectSelected = null;
							}
							else
							{
								// Only the first returned project is used.
								projectSelected = result.get(0);
							}
							// This call resets includePes and pesSize, so it must run before the
							// project's PES values are applied below. Moving it after them would
							// wipe the values just set.
							setRequestValuesAfterProjectIsSelected();
							if (projectSelected != null)
							{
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
								if (isPropertyHdb())
								{
									if (!StringUtil.isNullOrEmpty(ApplicationForm.pesSize))
									{
										// Integer.parseInt throws if the project PES size has a
										// decimal part.
										ApplicationForm.pesSize = String.valueOf(NumberUtil.convertToSqM(Integer.parseInt(ApplicationForm.pesSize)));
									}
								}
								editText_Pes.setText(ApplicationForm.pesSize);
								editText_StrataSize.setText(ApplicationForm.size);
								// A verified PES size is locked against editing; otherwise the
								// user may change it.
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

				private void DNCDisclaimer()
				{
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							switch (which)
							{
								// Submission happens only on Yes. No just closes the dialog.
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
					// The consent text names the bank's short name, or nothing if the package has
					// no bank.
					String bankShortName = selectedMortgageRate.bankPO != null ? selectedMortgageRate.bankPO.shortName : "";
					builder.setTitle("Personal Data Disclosure Consent").setMessage("All relevant consent have been obtained from your client to allow disclosure of his/her personal data to " + bankShortName + " for the purpose of sending him/her marketing material(s).").setPositiveButton("Yes", listener).setNegativeButton("No", listener).show();
				}

				private void submitApplication()
				{
					// Fields are read again from the views here, and floor and unit are taken as
					// typed, without the space stripping done in recordCurrentState.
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
					if (selectedMortgageRate != null)
					{
						jsonForm.packageVersion = selectedMortgageRate.version;
						// Only the first built type and the first property type of the package are
						// sent.
						if (selectedMortgageRate.builtTypesAsList.size() > 0)
						{
							jsonForm.packageBuilt = selectedMortgageRate.builtTypesAsList.get(0);
						}
						if (selectedMortgageRate.propertyTypesAsList.size() > 0)
						{
							jsonForm.packagePropertyType = selectedMortgageRate.propertyTypesAsList.get(0);
						}
					}
					// Subtype "0" is sent as "6" with a fixed model label. This also rewrites
					// ApplicationForm, so later steps and reloads see "6". validateData applies
					// the same "0" to "6" mapping and must stay in step with this.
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
							// DecimalFormat "######" keeps no decimals and rounds half-even. For
							// example, 100 sqm gives 1076.39, which is sent as "1076".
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
					String jsonString = new Gson().toJson(jsonForm);
					Map<String, String> pair = new HashMap<String, String>();
					pair.put("action", "submitMortgageApplication");
					pair.put("applicationForm", jsonString);
					new SimpleRequestResponseTask(Mortgage_Find_Mortgage_Activity.this, PackageUtil.getBaseUrl(Mortgage_Find_Mortgage_Activity.this) + Constants.MORTGAGE_RATE, pair, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface()
					{
						@Override
						public void handleResponse(JSONObject jsonObject) throws Exception
						{
							// The OK result is set before the dialog so the caller receives it
							// once this activity finishes.
							setResult(RESULT_OK);
							String result = jsonObject.getString("result");
							UIUtil.getAlertDialogAndClose(Mortgage_Find_Mortgage_Activity.this, "Agent Connect", result).show();
						}
					}).setCheckResponse(true).setCloseWhenError(false).execute();
				}

				private void setRequestValuesAfterProjectIsSelected()
				{
					// Runs on every project change or clear, so stale street id and PES values
					// never carry over to another project.
					ApplicationForm.crunchStreetId = null;
					ApplicationForm.includePes = false;
					ApplicationForm.pesSize = null;
					if (projectSelected != null)
					{
						ApplicationForm.crunchStreetId = projectSelected.getStreetId();
						// A size the user already entered is kept. Only an empty or "0" size is
						// filled from the project.
						if (StringUtil.isNullOrEmpty(ApplicationForm.size) || "0".equalsIgnoreCase(ApplicationForm.size))
						{
							ApplicationForm.size = projectSelected.getSize();
						}
					}
				}

				private boolean validateTop()
				{
					// With PES included, a non-integer PES size stops the project lookup before
					// any request is sent.
					if (ApplicationForm.includePes && !StringUtil.isInteger(ApplicationForm.pesSize))
					{
						return false;
					}
					// Passes when the address may have no unit, no subtype is chosen yet, or the
					// property is landed. Otherwise the floor must be non-empty and be an optional
					// b/B followed by digits. For example, "12" and "B2" pass, "12A" fails, and a
					// lone "b" also matches.
					return selectedAddressResult.isPossiblyNoUnit() || StringUtil.isNullOrEmpty(ApplicationForm.cdResearchSubtype) || CommonUtil.isLanded(Integer.parseInt(ApplicationForm.cdResearchSubtype)) || ((!StringUtil.isNullOrEmpty(ApplicationForm.unitFloor) && ApplicationForm.unitFloor.matches("((b|B)?[0-9]*)")) && !StringUtil.isNullOrEmpty(ApplicationForm.unitFloor));
				}

				@Override
				public void refreshPage() {
					if (ApplicationForm != null) {
						if (StringUtil.isNullOrEmpty(ApplicationForm.applicationType)) {
							// RadioGroup.check fires the checked-change listener, so an empty
							// applicationType becomes "1" here. The type check in validateData
							// then passes after a refresh.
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
						// A commercial subtype needs package type "3" and an HDB subtype needs
						// "1". Each mismatch returns the same message.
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
	}
