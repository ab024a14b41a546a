/*
 * Loads the signed-in agent's CV from the server, lets the user edit it across seven pages held in
 * a view pager, and posts the whole CV back when Save is pressed. setViews sends the load request,
 * and its response fills the activity's fields, either defaults for a new CV or values copied from
 * the existing one. Only then are the pages built, so every page reads and writes that shared
 * field state rather than keeping its own copy. Each page view carries a PageDataViewHandler in a
 * view tag. The pager adapter calls afterPageLoaded when the shown page changes, that call
 * refreshes the page, and every refresh ends in onPageRefreshDone, which rewires the title, back
 * button and action bar. Testimonial photos come from the camera or a picker and are uploaded on
 * their own; only the returned temporary id is kept on the testimonial until saveCv serialises
 * everything with Gson.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.com.evnefen.xvaluewidget.infra.DateUtil;
import sg.eldaza.mobile.adapter.MultiSectionsAdapter2;
import sg.eldaza.mobile.adapter.SimplePagerAdapter;
import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.component.AfterTextWatcher;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.component.HashMapStringChain;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.SimpleActionSelectionDialog2;
import sg.eldaza.mobile.domain.SrxAgentCvPO;
import sg.eldaza.mobile.domain.SrxAgentCvTestimonialPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * The base-class hooks overridden here are getRootLayout, getParametersFromIntent and setViews;
 * everything else is driven from the load response and from page refreshes.
 */
public class EditAgentCvActivity extends BaseActivity {

	/**
	 * goToPage compares these values with equals against the "pageId" intent extra, so an extra
	 * must match one of them exactly to open a page other than the first. Their order matches page
	 * indexes 0 to 6.
	 */
	public static final String PAGE_ID_SETTINGS = "settings";
	public static final String PAGE_ID_TESTIMONIAL = "testimonial";
	public static final String PAGE_ID_CREDENTIAL_AND_AWARDS = "credentialAndAwards";
	public static final String PAGE_ID_WHO_AM_I = "whoAmI";
	public static final String PAGE_ID_AREA_OF_SPECIALISATION = "areaOfSpecialisaction";
	public static final String PAGE_ID_REGIONS_COVERED = "regionsConvered";
	public static final String PAGE_ID_HDB_ESTATE_COVERED = "hdbEstateConvered";

	private static final String SRX_WEBSITE_DOMAIN = "www.propertyportal.example";
	/**
	 * The pager's id resource is reused as the tag key, because View.setTag(int, Object) needs a
	 * key that is a resource id. getPageDataViewHandler reads each page's handler back with the
	 * same key.
	 */
	private static final int KEY_PAGE_DATA_VIEW_HANDLER = R.id.viewPager_pages;

	/**
	 * onActivityResult uses these codes to choose how the photo bitmap is obtained: from the
	 * camera's result extras or from the path list the picker leaves behind.
	 */
	private static final int REQUEST_FROM_CAMERA = 1;
	private static final int REQUEST_FROM_PHOTO_GALLERY = 2;

	/**
	 * The live counters compare the untrimmed text length with these limits, while validateData
	 * checks the trimmed stored value. For example, 498 characters plus two trailing spaces show
	 * "500/500" in gray, and 499 characters plus two trailing spaces show "501/500" in red yet
	 * still pass validation.
	 */
	private static final int WHO_AM_I_CHAR_LIMIT = 500;
	private static final int CREDIENTIAL_AWARDS_CHAR_LIMIT = 500;
	private static final int TESTIMONIAL_CHAR_LIMIT = 200;

	private static final String REGION_CCR = "CCR";
	private static final String REGION_RCR = "RCR";
	private static final String REGION_OCR = "OCR";

	private ImageView imageViewBack;
	private TextView textViewTitle;
	private TextView textViewSave;

	private ActionsLinearLayout actionBar;
	private CustomViewPager viewPagerPages;
	/**
	 * -1 means no page has been reported as loaded yet. finishUpdate compares this with the
	 * pager's current item to call afterPageLoaded once per page change.
	 */
	private int currentPage = -1;

	/**
	 * The list order is the page index used by goToPage and getPageDataViewHandler, so pages must
	 * be added in the order those methods assume.
	 */
	private final List<View> pages = new ArrayList<View>();

	// ========================= settings =====================
	private TextView textViewProfileLink;
	private EditText editTextAppointment;
	private ViewGroup viewGroupPublicUrlContainer;
	private TextView textViewUrlPrefix;
	private EditText editTextPublicUrl;
	private CheckBox checkBoxIsShowListing;
	private CheckBox checkBoxIsShowRecord;

	private TextWatcher textWatcherAppointment;
	private TextWatcher textWatcherPublicUrl;

	/**
	 * This is the CV as loaded. A null value or an empty encrypted id marks a new CV. saveCv
	 * copies its encrypted id into the CV it sends, and the settings page reads
	 * isChangedPublicUrlInd from it.
	 */
	private SrxAgentCvPO srxAgentCvPoOld;
	/**
	 * This list stays null until the first testimonial is added for a CV that had none. Entries
	 * that were already saved and then removed stay in the list with the deleted flag set, so
	 * every count ignores flagged entries.
	 */
	private List<SrxAgentCvTestimonialPO> testimonials;

	// ========================= testimonials ==========================
	private ScrollView scrollViewTestimonial;
	private ViewGroup viewGroupTestimonialContainer;
	private TextView textViewAddTestimonial;

	// ========================= credentialAwards ======================
	private EditText editTextCredentialAwards;
	private TextView textViewCharactersLimitCredentialAwards;
	private TextWatcher textWatcherCredentialAwards;

	// ========================= whoAmI ======================
	private EditText editTextWhoAmI;
	private TextView textViewCharactersLimitWhoAmI;
	private TextWatcher textWatcherWhoAmI;
	private ListView listViewAreaSpecialization;
	private BaseAdapter adapterAreaSpecialization;

	private ListView listViewRegionsCovered;
	private MultiSectionsAdapter2 adapterRegionsCovered;

	private ListView listViewHdbCovered;
	private BaseAdapter adapterHdbCovered;

	/**
	 * These fields mirror the widgets through text watchers and click listeners; saveCv reads
	 * them, not the widgets.
	 */
	private boolean showListings;
	private boolean showTransactions;
	private String name;
	private String publicProfileUrl;
	private String appointment;
	private String credentialAwards;
	private String aboutMe;

	private ImageLoader imageLoader = new ImageLoader(this);
	/**
	 * Set as soon as the show-transactions prompt appears, so the repeated refreshes of the
	 * settings page raise it only once for each activity instance.
	 */
	private boolean isForceToShowTransactionsDialogDisplayed = false;

	/**
	 * Recorded just before the camera or picker is launched, so that the result, which arrives
	 * asynchronously, knows which row's testimonial and image view to update. It keeps pointing at
	 * the last row chosen.
	 */
	private TestimonialModelAndView testimonialModelAndViewSelected;

	/**
	 * These lists are final and are only changed in place, because the region adapters keep
	 * references to them. Replacing a list would leave those adapters reading a stale copy.
	 */
	private final List<String> areaSpecializationSelected = new ArrayList<String>();
	private final List<String> ccrSelected = new ArrayList<String>();
	private final List<String> rcrSelected = new ArrayList<String>();
	private final List<String> ocrSelected = new ArrayList<String>();
	private final List<String> hdbSelected = new ArrayList<String>();

	/**
	 * Taken from the intent; when it is null or empty the pager stays on the first page.
	 */
	private String pageIdFromLastActivity;

	// ============================================================================================
	@Override
	int getRootLayout() {
		return R.layout.edit_agent_cv;
	}

	// ============================================================================================
	@Override
	void getParametersFromIntent() {
		// May be null when the caller did not pass an extra; setUpAndInitializeViews checks for
		// that before jumping.
		pageIdFromLastActivity = getIntent().getStringExtra("pageId");
	}

	// ============================================================================================
	@Override
	void setViews() {
		// Views are looked up and pages are built only inside handleResponse, so none of the view
		// fields is set before this request answers.
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/srx/agent/loadUserAgentWithCv/redefinedSearch.srx", null, "result",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject data) throws Exception {
						name = data.getJSONObject("result").getString("name");
						// "agentCvPO" arrives as a JSON string nested inside result and is parsed
						// with Gson separately from the outer JSON object.
						srxAgentCvPoOld = new Gson().fromJson(data.getJSONObject("result").getString("agentCvPO"), SrxAgentCvPO.class);
						// A CV counts as new when nothing was parsed or it has no encrypted id;
						// only an existing CV has its values copied into the editing fields.
						if (srxAgentCvPoOld == null || StringUtil.isNullOrEmpty(srxAgentCvPoOld.getEncryptedId())) {
							// For a new CV only showListings becomes true, and showTransactions
							// stays false; that false value is what makes the settings page raise
							// its prompt.
							initialDefaultValueForNewCv();
						} else {
							extractDataFromExistingCv();
						}

						setUpAndInitializeViews();
					}
				}).execute();
	}

	// ============================================================================================
	private void initialDefaultValueForNewCv() {
		// agentCv is new pojo, which means there is no cv existing yet
		showListings = true;
	}

	// ============================================================================================
	private void extractDataFromExistingCv() {
		// testimonials takes whatever list the getter returns, so the testimonial page edits that
		// same list object.
		publicProfileUrl = srxAgentCvPoOld.getPublicProfileUrl();
		appointment = srxAgentCvPoOld.getAppointment();
		showListings = srxAgentCvPoOld.isShowListings();
		showTransactions = srxAgentCvPoOld.isShowTransactions();
		testimonials = srxAgentCvPoOld.getTestimonials();
		credentialAwards = srxAgentCvPoOld.getCredentialAwards();
		aboutMe = srxAgentCvPoOld.getAboutMe();

		// Each array is optional; a null array leaves its selection list empty. The lists are
		// appended to, not cleared, which holds because this runs once per load response.
		if (srxAgentCvPoOld.getAreaSpecializationsCovered() != null) {
			areaSpecializationSelected.addAll(Arrays.asList(srxAgentCvPoOld.getAreaSpecializationsCovered()));
		}

		if (srxAgentCvPoOld.getDistrictsCovered() != null) {
			// The server's flat district list is split into the three region lists by matching
			// each entry against that region's key array. An entry found in none of the arrays is
			// dropped and is not sent back on save.
			ccrSelected.addAll(groupRegions(Arrays.asList(srxAgentCvPoOld.getDistrictsCovered()), Arrays.asList(getResources().getStringArray(R.array.editAgentCv_ccrKey))));
			rcrSelected.addAll(groupRegions(Arrays.asList(srxAgentCvPoOld.getDistrictsCovered()), Arrays.asList(getResources().getStringArray(R.array.editAgentCv_rcrKey))));
			ocrSelected.addAll(groupRegions(Arrays.asList(srxAgentCvPoOld.getDistrictsCovered()), Arrays.asList(getResources().getStringArray(R.array.editAgentCv_ocrKey))));
		}

		if (srxAgentCvPoOld.getHdbTownsCovered() != null) {
			hdbSelected.addAll(Arrays.asList(srxAgentCvPoOld.getHdbTownsCovered()));
		}
	}

	// ============================================================================================
	public static List<String> groupRegions(List<String> selectedKey, List<String> keysUnderRegion) {
		// Returns the entries of selectedKey that also occur in keysUnderRegion, in selectedKey
		// order. Null or empty entries are skipped, and null or empty inputs return an empty list.
		// For example, selected [A, C, X] with region [C, A] gives [A, C]. A key listed twice in
		// keysUnderRegion would be added twice.
		List<String> listToReturn = new ArrayList<String>();
		if (selectedKey == null || selectedKey.size() == 0) { return listToReturn; }
		if (keysUnderRegion == null || keysUnderRegion.size() == 0) { return listToReturn; }

		for (String i : selectedKey) {
			if (StringUtil.isNullOrEmpty(i)) {
				continue;
			}

			for (String j : keysUnderRegion) {
				if (StringUtil.isNullOrEmpty(j)) {
					continue;
				}
				if (i.equals(j)) {
					listToReturn.add(j);
				}
			}
		}

		return listToReturn;
	}

	// ============================================================================================
	private void setUpAndInitializeViews() {
		// setup top views
		imageViewBack = (ImageView) findViewById(R.id.imageView_back);
		// The top views are looked up here rather than in setViews, because the layout is only
		// used once the load response has arrived.
		textViewTitle = (TextView) findViewById(R.id.textView_title);
		textViewSave = (TextView) findViewById(R.id.textView_save);
		actionBar = (ActionsLinearLayout) findViewById(R.id.viewGroup_actionBar);
		viewPagerPages = (CustomViewPager) findViewById(R.id.viewPager_pages);

		// Building the pager triggers its first update, and finishUpdate then runs afterPageLoaded
		// for page 0 before any jump.
		initializeViewPager();
		// Jumping after the adapter is set lets finishUpdate see the index change and load the
		// requested page.
		if (!StringUtil.isNullOrEmpty(pageIdFromLastActivity)) {
			goToPage(pageIdFromLastActivity);
		}
	}

	// ============================================================================================
	private void initializeViewPager() {
		// clear and create
		pages.clear();
		// The add order fixes the indexes that goToPage hard-codes: settings 0, testimonial 1,
		// credentials 2, who am I 3, specialisation 4, regions 5, HDB 6.
		pages.add(initializePageSettings());
		pages.add(initializePageTestimonial());
		pages.add(initializePageCredentialAwards());
		pages.add(initializePageWhoAmI());
		pages.add(initializePageAreaSpecialization());
		pages.add(initializePageRegionsCovered());
		pages.add(initializePageHdbCovered());

		// add adapter to viewpager
		viewPagerPages.setPagingEnabled(false);
		// finishUpdate runs after every pager update, not only after page changes, so the check
		// below limits afterPageLoaded to a new current item. For example, the first update sees
		// -1 and item 0 and loads settings; later updates with item 0 do nothing; goToPage to 3
		// makes the next update load the who-am-I page.
		viewPagerPages.setAdapter(new SimplePagerAdapter(pages) {
			@Override
			public void finishUpdate(ViewGroup container) {
				super.finishUpdate(container);

				int currentPageFromViewPger = viewPagerPages.getCurrentItem();
				if (currentPage == -1 || currentPage != currentPageFromViewPger) {
					getPageDataViewHandler(currentPageFromViewPger).afterPageLoaded();
				}

				// Recorded after the call, so a refresh that triggers another pager update does
				// not load the same page twice.
				currentPage = currentPageFromViewPger;
			}
		});

		viewPagerPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageSelected(int arg0) {
				// Hides the keyboard when the page changes, so a text field from the page just
				// left does not keep it open.
				UIUtil.hideKeyboard(EditAgentCvActivity.this);
			}
		});
	}

	// ============================================================================================
	private View initializePageHdbCovered() {
		// The HDB estate page lists every key in the estate resource arrays with a checkbox;
		// hdbSelected holds the checked keys.
		View pageHdbCovered = View.inflate(this, R.layout.edit_agent_cv_page_hdb_estate_covered, null);
		listViewHdbCovered = (ListView) pageHdbCovered.findViewById(R.id.listView_hdbEstateCovered);

		// setTag
		pageHdbCovered.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {

			@Override
			public void refreshPage() {

				// The adapter is created on the first refresh and reused afterwards; later
				// refreshes only notify it so that rows rebind from hdbSelected.
				if (adapterHdbCovered == null) {
					adapterHdbCovered = new SimpleBaseAdapter() {

						@Override
						public View getView(final int position, View convertView, ViewGroup parent) {
							if (convertView == null) {
								convertView = View.inflate(EditAgentCvActivity.this, R.layout.edit_agent_cv_page_hdb_estate_covered_row, null);
							}

							// The key and label arrays are read by position and must be the same
							// length and in the same order; getCount uses the label array's
							// length.
							final String key = getResources().getStringArray(R.array.editAgentCv_hdbEstateKey)[position];
							final String label = getResources().getStringArray(R.array.editAgentCv_hdbEstateLabel)[position];

							CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox_select);
							checkBox.setChecked(StringUtil.findIndexFromList(hdbSelected, key) == -1 ? false : true);
							// The listener is set again on every bind because rows are recycled;
							// each listener captures the key of the position just bound.
							checkBox.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The checkbox toggles the key: it is added when absent and
									// removed by index when present, so the list never holds a key
									// twice.
									if (StringUtil.findIndexFromList(hdbSelected, key) == -1) {
										hdbSelected.add(key);
									} else {
										hdbSelected.remove(StringUtil.findIndexFromList(hdbSelected, key));
									}

									// Refreshing after each toggle rebinds every row and reruns
									// onPageRefreshDone, which redraws the action bar.
									refreshPage();
								}
							});
							((TextView) convertView.findViewById(R.id.textView_label)).setText(label);

							return convertView;
						}

						@Override
						public int getCount() {
							return getResources().getStringArray(R.array.editAgentCv_hdbEstateLabel).length;
						}
					};

					listViewHdbCovered.setAdapter(adapterHdbCovered);
				}

				adapterHdbCovered.notifyDataSetChanged();
				onPageRefreshDone();
			}

			@Override
			public void handleActionBar(ActionsLinearLayout actionBar) {
				// This page's validateData always returns null, so Save calls saveCv directly.
				actionBar.clear().addActionItem(new ActionsLinearLayout.ActionItem(null, getString(R.string.save), true, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						saveCv();
					}
				})).setBarColor(getResources().getColor(R.color.theVeryMainBlueColor)).drawActionBar();

			}

			@Override
			public void afterPageLoaded() {
				refreshPage();
			}

			@Override
			public String validateData() {
				return null;
			}

			@Override
			public String overrideTitle() {
				return null;
			}
		});

		return pageHdbCovered;
	}

	// ============================================================================================
	private View initializePageRegionsCovered() {
		View pageRegionsCovered = View.inflate(this, R.layout.edit_agent_cv_page_regions_covered, null);
		listViewRegionsCovered = (ListView) pageRegionsCovered.findViewById(R.id.listView_regionsCovered);

		// setTag
		pageRegionsCovered.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {

			@Override
			public void refreshPage() {
				// One adapter with three sections, ccr, rcr and ocr. Each section pairs a one-row
				// header, whose checkbox selects or clears the whole region, with a list of that
				// region's districts. Each section shares one selection list between its header
				// and its list.
				if (adapterRegionsCovered == null) {
					adapterRegionsCovered = new MultiSectionsAdapter2(EditAgentCvActivity.this);

					// ccr
					adapterRegionsCovered.updateOrAddSection("ccr", new RegionSectionTitleAdapter(EditAgentCvActivity.this, ccrSelected,
							Arrays.asList(getResources().getStringArray(R.array.editAgentCv_ccrKey)), getString(R.string.coreCentralRegion)) {
						@Override
						protected void refreshThisPage() {
							// Both adapters call back into this page's refreshPage, so a district
							// toggle also updates the header checkbox, and a header toggle updates
							// every district row.
							refreshPage();
						}
					}, true, new RegionSectionListAdapter(EditAgentCvActivity.this, ccrSelected,
							Arrays.asList(getResources().getStringArray(R.array.editAgentCv_ccrKey)), Arrays.asList(getResources().getStringArray(R.array.editAgentCv_ccrLabel))) {
						@Override
						protected void refreshThisPage() {
							refreshPage();
						}
					});

					// rcr
					adapterRegionsCovered.updateOrAddSection("rcr", new RegionSectionTitleAdapter(EditAgentCvActivity.this, rcrSelected,
							Arrays.asList(getResources().getStringArray(R.array.editAgentCv_rcrKey)), getString(R.string.restOfCentralRegion)) {
						@Override
						protected void refreshThisPage() {
							refreshPage();
						}
					}, true, new RegionSectionListAdapter(EditAgentCvActivity.this, rcrSelected,
							Arrays.asList(getResources().getStringArray(R.array.editAgentCv_rcrKey)), Arrays.asList(getResources().getStringArray(R.array.editAgentCv_rcrLabel))) {
						@Override
						protected void refreshThisPage() {
							refreshPage();
						}
					});

					// ocr
					adapterRegionsCovered.updateOrAddSection("ocr", new RegionSectionTitleAdapter(EditAgentCvActivity.this, ocrSelected,
							Arrays.asList(getResources().getStringArray(R.array.editAgentCv_ocrKey)), getString(R.string.outsideCentralRegion)) {
						@Override
						protected void refreshThisPage() {
							refreshPage();
						}
					}, true, new RegionSectionListAdapter(EditAgentCvActivity.this, ocrSelected,
							Arrays.asList(getResources().getStringArray(R.array.editAgentCv_ocrKey)), Arrays.asList(getResources().getStringArray(R.array.editAgentCv_ocrLabel))) {
						@Override
						protected void refreshThisPage() {
							refreshPage();
						}
					});

					// As on the HDB page, the sectioned adapter is built once and only notified on
					// later refreshes.
					listViewRegionsCovered.setAdapter(adapterRegionsCovered);
				}

				adapterRegionsCovered.notifyDataSetChanged();
				onPageRefreshDone();
			}

			@Override
			public void handleActionBar(ActionsLinearLayout actionBar) {
				// Regions have no validation, so Save goes straight to saveCv.
				actionBar.clear().addActionItem(new ActionsLinearLayout.ActionItem(null, getString(R.string.save), true, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						saveCv();
					}
				})).setBarColor(getResources().getColor(R.color.theVeryMainBlueColor)).drawActionBar();

			}

			@Override
			public void afterPageLoaded() {
				refreshPage();
			}

			@Override
			public String validateData() {
				return null;
			}

			@Override
			public String overrideTitle() {
				return null;
			}
		});

		return pageRegionsCovered;
	}

	// ============================================================================================
	private View initializePageAreaSpecialization() {
		// Works like the HDB page, but over the area-of-specialisation key and label arrays and
		// the areaSpecializationSelected list.
		View pageAreaOfSpecialization = View.inflate(this, R.layout.edit_agent_cv_page_area_of_specialization, null);
		listViewAreaSpecialization = (ListView) pageAreaOfSpecialization.findViewById(R.id.listView_areaOfSpecialization);

		// setTag
		pageAreaOfSpecialization.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {
			@Override
			public void refreshPage() {
				if (adapterAreaSpecialization == null) {
					// The adapter is created once; toggles below change areaSpecializationSelected
					// in place and refresh the page to rebind the rows.
					adapterAreaSpecialization = new SimpleBaseAdapter() {

						@Override
						public View getView(final int position, View convertView, ViewGroup parent) {
							if (convertView == null) {
								convertView = View.inflate(EditAgentCvActivity.this, R.layout.edit_agent_cv_page_area_of_specialization_row, null);
							}

							final String key = getResources().getStringArray(R.array.editAgentCv_areaOfSpecializationKey)[position];
							final String label = getResources().getStringArray(R.array.editAgentCv_areaOfSpecializationLabel)[position];

							CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox_select);
							checkBox.setChecked(StringUtil.findIndexFromList(areaSpecializationSelected, key) == -1 ? false : true);
							checkBox.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The checkbox toggles the key: it is added when absent and
									// removed by its index when present.
									if (StringUtil.findIndexFromList(areaSpecializationSelected, key) == -1) {
										areaSpecializationSelected.add(key);
									} else {
										areaSpecializationSelected.remove(StringUtil.findIndexFromList(areaSpecializationSelected, key));
									}

									refreshPage();
								}
							});
							((TextView) convertView.findViewById(R.id.textView_label)).setText(label);

							return convertView;
						}

						@Override
						public int getCount() {
							return getResources().getStringArray(R.array.editAgentCv_areaOfSpecializationLabel).length;
						}
					};

					listViewAreaSpecialization.setAdapter(adapterAreaSpecialization);
				}

				adapterAreaSpecialization.notifyDataSetChanged();
				onPageRefreshDone();
			}

			@Override
			public void handleActionBar(ActionsLinearLayout actionBar) {
				// Specialisations are not validated, so Save calls saveCv directly.
				actionBar.clear().addActionItem(new ActionsLinearLayout.ActionItem(null, getString(R.string.save), true, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						saveCv();
					}
				})).setBarColor(getResources().getColor(R.color.theVeryMainBlueColor)).drawActionBar();
			}

			@Override
			public void afterPageLoaded() {
				refreshPage();
			}

			@Override
			public String validateData() {
				return null;
			}

			@Override
			public String overrideTitle() {
				return null;
			}
		});

		return pageAreaOfSpecialization;
	}

	// ============================================================================================
	private View initializePageWhoAmI() {
		View pageWhoAmI = View.inflate(this, R.layout.edit_agent_cv_page_who_am_i, null);
		editTextWhoAmI = (EditText) pageWhoAmI.findViewById(R.id.editText_whoAmI);
		textViewCharactersLimitWhoAmI = (TextView) pageWhoAmI.findViewById(R.id.textView_characterLimitWhoAmI);

		// setTag
		pageWhoAmI.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {

			@Override
			public String validateData() {
				// Checks the stored, trimmed text, so a value of 501 characters fails with the
				// who-am-I limit message, and null or empty passes.
				if (!StringUtil.isNullOrEmpty(aboutMe) && aboutMe.length() > WHO_AM_I_CHAR_LIMIT) { return getString(R.string.editAgentCv_hitWhoAmICharLimit); }
				return null;
			}

			@Override
			public void refreshPage() {
				// The watcher is created and attached on the first refresh only; afterwards the
				// same instance is detached and reattached around setText.
				if (textWatcherWhoAmI == null) {
					textWatcherWhoAmI = new AfterTextWatcher() {

						@Override
						public void afterTextChanged(Editable s) {
							// The field keeps the trimmed text, while the counter shows the raw
							// length including spaces.
							aboutMe = s.toString().trim();
							int count = s.toString().length();
							textViewCharactersLimitWhoAmI.setText(String.valueOf(count) + "/" + WHO_AM_I_CHAR_LIMIT);
							if (count > WHO_AM_I_CHAR_LIMIT) {
								textViewCharactersLimitWhoAmI.setTextColor(getResources().getColor(R.color.red));
							} else {
								textViewCharactersLimitWhoAmI.setTextColor(getResources().getColor(R.color.gray));
							}

						}
					};
					editTextWhoAmI.addTextChangedListener(textWatcherWhoAmI);
				}

				// Detaching the watcher stops setText from firing it, so loading the stored value
				// does not run the watcher's trim-and-count code a second time.
				editTextWhoAmI.removeTextChangedListener(textWatcherWhoAmI);
				editTextWhoAmI.setText(aboutMe);
				editTextWhoAmI.addTextChangedListener(textWatcherWhoAmI);

				// After a reload the counter shows the stored length, which may be shorter than
				// the raw count the watcher showed earlier.
				int count = StringUtil.isNullOrEmpty(aboutMe) ? 0 : aboutMe.length();
				textViewCharactersLimitWhoAmI.setText(String.valueOf(count) + "/" + WHO_AM_I_CHAR_LIMIT);
				if (count > WHO_AM_I_CHAR_LIMIT) {
					textViewCharactersLimitWhoAmI.setTextColor(getResources().getColor(R.color.red));
				} else {
					textViewCharactersLimitWhoAmI.setTextColor(getResources().getColor(R.color.gray));
				}

				onPageRefreshDone();
			}

			@Override
			public void handleActionBar(ActionsLinearLayout actionBar) {
				actionBar.clear().addActionItem(new ActionsLinearLayout.ActionItem(null, getString(R.string.save), true, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Save validates only this page; an error message is shown in a dialog and
						// nothing is sent.
						String error = validateData();
						if (StringUtil.isNullOrEmpty(error)) {
							saveCv();
						} else {
							UIUtil.getAlertDialogWithoutTitle(EditAgentCvActivity.this, error).show();
						}
					}
				})).setBarColor(getResources().getColor(R.color.theVeryMainBlueColor)).drawActionBar();
			}

			@Override
			public void afterPageLoaded() {
				refreshPage();
			}

			@Override
			public String overrideTitle() {
				return null;
			}

		});

		return pageWhoAmI;
	}

	// ============================================================================================
	private View initializePageCredentialAwards() {
		View pageCredentialAwards = View.inflate(this, R.layout.edit_agent_cv_page_credential_and_awards, null);
		// Same pattern as the who-am-I page: one watcher, a character counter, and validation of
		// the trimmed credentialAwards value against its own limit.
		editTextCredentialAwards = (EditText) pageCredentialAwards.findViewById(R.id.editText_credentialAwards);
		textViewCharactersLimitCredentialAwards = (TextView) pageCredentialAwards.findViewById(R.id.textView_characterLimitCredentialAwards);

		// setTag
		pageCredentialAwards.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {

			@Override
			public String validateData() {
				// Null or empty text passes; trimmed text over 500 characters returns the
				// credentials limit message.
				if (!StringUtil.isNullOrEmpty(credentialAwards) && credentialAwards.length() > CREDIENTIAL_AWARDS_CHAR_LIMIT) { return getString(R.string.editAgentCv_hitCredentialAwardsCharLimit); }
				return null;
			}

			@Override
			public void refreshPage() {
				// Created once; later refreshes reuse the same watcher so that it can be detached
				// around setText.
				if (textWatcherCredentialAwards == null) {
					textWatcherCredentialAwards = new AfterTextWatcher() {

						@Override
						public void afterTextChanged(Editable s) {
							// The field keeps the trimmed text, and the counter uses the raw
							// length.
							credentialAwards = s.toString().trim();
							int count = s.toString().length();
							textViewCharactersLimitCredentialAwards.setText(String.valueOf(count) + "/" + CREDIENTIAL_AWARDS_CHAR_LIMIT);
							if (count > CREDIENTIAL_AWARDS_CHAR_LIMIT) {
								textViewCharactersLimitCredentialAwards.setTextColor(getResources().getColor(R.color.red));
							} else {
								textViewCharactersLimitCredentialAwards.setTextColor(getResources().getColor(R.color.gray));
							}
						}
					};
					editTextCredentialAwards.addTextChangedListener(textWatcherCredentialAwards);
				}

				// Detaching the watcher around setText keeps the programmatic load from being
				// handled as user input.
				editTextCredentialAwards.removeTextChangedListener(textWatcherCredentialAwards);
				editTextCredentialAwards.setText(credentialAwards);
				editTextCredentialAwards.addTextChangedListener(textWatcherCredentialAwards);

				int count = StringUtil.isNullOrEmpty(credentialAwards) ? 0 : credentialAwards.length();
				textViewCharactersLimitCredentialAwards.setText(String.valueOf(count) + "/" + CREDIENTIAL_AWARDS_CHAR_LIMIT);
				if (count > CREDIENTIAL_AWARDS_CHAR_LIMIT) {
					textViewCharactersLimitCredentialAwards.setTextColor(getResources().getColor(R.color.red));
				} else {
					textViewCharactersLimitCredentialAwards.setTextColor(getResources().getColor(R.color.gray));
				}

				onPageRefreshDone();
			}

			@Override
			public void handleActionBar(ActionsLinearLayout actionBar) {
				actionBar.clear().addActionItem(new ActionsLinearLayout.ActionItem(null, getString(R.string.save), true, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only this page's data is checked before saveCv runs.
						String error = validateData();
						if (StringUtil.isNullOrEmpty(error)) {
							saveCv();
						} else {
							UIUtil.getAlertDialogWithoutTitle(EditAgentCvActivity.this, error).show();
						}
					}
				})).setBarColor(getResources().getColor(R.color.theVeryMainBlueColor)).drawActionBar();
			}

			@Override
			public void afterPageLoaded() {
				refreshPage();
			}

			@Override
			public String overrideTitle() {
				return null;
			}
		});
		return pageCredentialAwards;
	}

	// ============================================================================================
	private View initializePageTestimonial() {
		// The testimonial page shows one inflated row per testimonial in a scrolling container.
		// Each row edits its SrxAgentCvTestimonialPO directly, and the add button appends a new
		// entry and row.
		View pageTestimonial = View.inflate(this, R.layout.edit_agent_cv_page_testimonial, null);
		scrollViewTestimonial = (ScrollView) pageTestimonial.findViewById(R.id.scrollView_testimonial);
		viewGroupTestimonialContainer = (ViewGroup) pageTestimonial.findViewById(R.id.viewGroup_testimonialContainer);
		textViewAddTestimonial = (TextView) pageTestimonial.findViewById(R.id.textView_addTestimonial);

		// setTag
		pageTestimonial.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {

			@Override
			public String validateData() {
				// More than 5 live entries fails first. Then, for each live entry in list order,
				// the first empty name, empty testimonial or testimonial over 200 characters
				// decides the message. An empty name and an empty testimonial share the same
				// message.
				if (testimonials != null && liveTestimonialsMoreThanNumber(testimonials, 5)) { return getString(R.string.editAgentCv_maxTestimonialsAreAllowed); }
				if (testimonials != null) {
					for (SrxAgentCvTestimonialPO i : testimonials) {
						if (i.getDeleted()) {
							continue;
						} else if (StringUtil.isNullOrEmpty(i.getClientName())) {
							return getString(R.string.editAgentCv_nameTestimonialCanNotBeEmpty);
						} else if (StringUtil.isNullOrEmpty(i.getTestimonial())) {
							return getString(R.string.editAgentCv_nameTestimonialCanNotBeEmpty);
						} else if (i.getTestimonial().length() > TESTIMONIAL_CHAR_LIMIT) {
							return getString(R.string.editAgentCv_hitTestimonialCharLimit);
						}
					}
				}

				return null;
			}

			@Override
			public void refreshPage() {
				// Rows are inflated only while the container is empty, so repeated refreshes do
				// not duplicate them; rows added later through the button or removed through
				// remove change the container directly.
				if (testimonials != null && testimonials.size() > 0 && viewGroupTestimonialContainer.getChildCount() == 0) {
					for (SrxAgentCvTestimonialPO i : testimonials) {
						View rowTestimonial = View.inflate(EditAgentCvActivity.this, R.layout.edit_agent_cv_page_testimonial_row, null);
						viewGroupTestimonialContainer.addView(rowTestimonial);
						bindTestimonialToView(i, rowTestimonial);
					}
				}

				textViewAddTestimonial.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Adding is refused once more than 4 live entries exist, which keeps the
						// total at 5 or fewer. For example, 5 live entries make the check true and
						// show the alert; 4 allow a fifth.
						if (liveTestimonialsMoreThanNumber(testimonials, 4)) {
							UIUtil.getAlertDialogWithoutTitle(EditAgentCvActivity.this, getString(R.string.editAgentCv_maxTestimonialsAreAllowed)).show();
						} else {
							SrxAgentCvTestimonialPO testimonial = new SrxAgentCvTestimonialPO();
							if (testimonials == null) {
								// Created lazily for a CV that had no testimonials, so saveCv
								// sends the new list.
								testimonials = new ArrayList<SrxAgentCvTestimonialPO>();
							}
							testimonials.add(testimonial);

							View rowTestimonial = View.inflate(EditAgentCvActivity.this, R.layout.edit_agent_cv_page_testimonial_row, null);
							viewGroupTestimonialContainer.addView(rowTestimonial);
							bindTestimonialToView(testimonial, rowTestimonial);

							// The scroll is posted 500 ms later so that the new row has been laid
							// out before the view scrolls to the bottom.
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									scrollViewTestimonial.fullScroll(ScrollView.FOCUS_DOWN);
								}
							}, 500);
						}
					}
				});

				onPageRefreshDone();
			}

			// Wires one row to one testimonial. Every listener writes into that testimonial
			// object, and the returned pairing of image view and testimonial lets a photo result
			// find its row.
			private void bindTestimonialToView(final SrxAgentCvTestimonialPO testimonial, final View rowTestimonial) {
				final TestimonialModelAndView testimonialModelAndView = new TestimonialModelAndView();

				final ImageView imageViewPhoto = (ImageView) rowTestimonial.findViewById(R.id.imageView_photo);
				// Without a photo URL the row keeps whatever image its layout supplies.
				if (!StringUtil.isNullOrEmpty(testimonial.getPhotoUrl())) {
					imageLoader.DisplayImage(testimonial.getPhotoUrl(), imageViewPhoto);
				}
				rowTestimonial.findViewById(R.id.textView_actionEdit).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SimpleActionSelectionDialog2 addressDialog = new SimpleActionSelectionDialog2(EditAgentCvActivity.this, getString(R.string.photo),
								Arrays.asList(new SimpleActionSelectionDialog2.TextAndAction[]{new SimpleActionSelectionDialog2.TextAndAction() {

									@Override
									public String getText() {
										return getString(R.string.camera);
									}

									@Override
									public void doAction() {
										// The row is recorded before the camera starts, because
										// the photo comes back later through onActivityResult.
										testimonialModelAndViewSelected = testimonialModelAndView;
										// This action string is the standard image-capture action;
										// with no output location given, the camera returns a
										// small bitmap under the "data" extra, which
										// onActivityResult reads.
										Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
										startActivityForResult(intent, REQUEST_FROM_CAMERA);
									}
								}, new SimpleActionSelectionDialog2.TextAndAction() {

									@Override
									public String getText() {
										return getString(R.string.photoLibrary);
									}

									@Override
									public void doAction() {
										testimonialModelAndViewSelected = testimonialModelAndView;
										Intent intent = new Intent(EditAgentCvActivity.this, ExternalPhotoPickerActivity.class);
										// The picker is asked for one photo, and onActivityResult
										// uses the first path it stores.
										intent.putExtra("singleSelection", true);
										startActivityForResult(intent, REQUEST_FROM_PHOTO_GALLERY);
									}
								}}));
						addressDialog.show();
					}
				});

				final TextView textViewActionRemove = (TextView) rowTestimonial.findViewById(R.id.textView_actionRemove);
				// Remove is offered only when the testimonial already has a photo URL.
				textViewActionRemove.setVisibility(StringUtil.isNullOrEmpty(testimonial.getPhotoUrl()) ? View.GONE : View.VISIBLE);
				textViewActionRemove.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UIUtil.getAlertDialogBuilder(EditAgentCvActivity.this)
								.setMessage(R.string.editAgentCv_removePhoto).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Clears any uploaded temporary id and flags the photo as deleted,
								// so saveCv sends that state; the row falls back to the
								// placeholder image.
								testimonial.setTempPhotoId(0);
								testimonial.setPhotoDeleted(true);
								imageViewPhoto.setImageResource(R.drawable.photo_plackholder);
								textViewActionRemove.setVisibility(View.GONE);
							}
						}).setNegativeButton(R.string.cancel, null).create().show();

					}
				});

				EditText editTestTextViewName = (EditText) rowTestimonial.findViewById(R.id.editText_name);
				editTestTextViewName.setText(testimonial.getClientName());
				// The watcher is attached after setText, so loading the initial name does not fire
				// it; every later edit stores the trimmed text on the testimonial.
				editTestTextViewName.addTextChangedListener(new AfterTextWatcher() {

					@Override
					public void afterTextChanged(Editable s) {
						testimonial.setClientName(s.toString().trim());
					}
				});

				EditText editTestTextViewTestimonial = (EditText) rowTestimonial.findViewById(R.id.editText_testimonial);
				editTestTextViewTestimonial.setText(testimonial.getTestimonial());
				editTestTextViewTestimonial.addTextChangedListener(new AfterTextWatcher() {

					@Override
					public void afterTextChanged(Editable s) {
						testimonial.setTestimonial(s.toString().trim());

						// The counter uses the raw text length, while the stored testimonial is
						// trimmed.
						int count = s.toString().length();
						TextView textViewCharacterLimit = (TextView) rowTestimonial.findViewById(R.id.textView_characterLimit);
						textViewCharacterLimit.setText(String.valueOf(count) + "/" + TESTIMONIAL_CHAR_LIMIT);
						if (count > TESTIMONIAL_CHAR_LIMIT) {
							textViewCharacterLimit.setTextColor(getResources().getColor(R.color.red));
						} else {
							textViewCharacterLimit.setTextColor(getResources().getColor(R.color.gray));
						}
					}
				});
				// The counter is first filled from the stored text; a null testimonial counts as
				// 0.
				int count = 0;
				if (testimonial.getTestimonial() != null) {
					count = testimonial.getTestimonial().length();
				}
				TextView textViewCharacterLimit = (TextView) rowTestimonial.findViewById(R.id.textView_characterLimit);
				textViewCharacterLimit.setText(String.valueOf(count) + "/" + TESTIMONIAL_CHAR_LIMIT);
				if (count > TESTIMONIAL_CHAR_LIMIT) {
					textViewCharacterLimit.setTextColor(getResources().getColor(R.color.red));
				} else {
					textViewCharacterLimit.setTextColor(getResources().getColor(R.color.gray));
				}

				TextView textViewRemove = (TextView) rowTestimonial.findViewById(R.id.textView_remove);
				textViewRemove.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A testimonial with a positive id is flagged deleted so the save still
						// includes it; an unsaved one is removed from the list. The row leaves the
						// screen in both cases.
						if (testimonial.getId() > 0) {
							testimonial.setDeleted(true);
						} else {
							testimonials.remove(testimonial);
						}
						viewGroupTestimonialContainer.removeView(rowTestimonial);
					}
				});

				// The pairing is filled last, which is enough because the photo actions only read
				// it when they are clicked.
				testimonialModelAndView.imageViewPhoto = imageViewPhoto;
				testimonialModelAndView.testimonial = testimonial;
			}

			@Override
			public void handleActionBar(ActionsLinearLayout actionBar) {
				// Save validates testimonials before saveCv is called; the first error found is
				// shown instead.
				actionBar.clear().addActionItem(new ActionsLinearLayout.ActionItem(null, getString(R.string.save), true, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String error = validateData();
						if (StringUtil.isNullOrEmpty(error)) {
							saveCv();
						} else {
							UIUtil.getAlertDialogWithoutTitle(EditAgentCvActivity.this, error).show();
						}
					}
				})).setBarColor(getResources().getColor(R.color.theVeryMainBlueColor)).drawActionBar();
			}

			@Override
			public void afterPageLoaded() {
				refreshPage();
			}

			@Override
			public String overrideTitle() {
				return null;
			}
		});

		return pageTestimonial;
	}

	// ============================================================================================
	private View initializePageSettings() {
		// The settings page edits the profile link, appointment, optional custom public URL and
		// the two visibility flags.
		View pageSettings = View.inflate(this, R.layout.edit_agent_cv_page_settings, null);
		textViewProfileLink = (TextView) pageSettings.findViewById(R.id.textView_profileLink);
		editTextAppointment = (EditText) pageSettings.findViewById(R.id.editText_appointment);

		viewGroupPublicUrlContainer = (ViewGroup) pageSettings.findViewById(R.id.viewGroup_publicUrlContainer);
		textViewUrlPrefix = (TextView) pageSettings.findViewById(R.id.textView_urlPrefix);
		editTextPublicUrl = (EditText) pageSettings.findViewById(R.id.editText_publicUrl);

		checkBoxIsShowListing = (CheckBox) pageSettings.findViewById(R.id.checkBox_isShowListing);
		checkBoxIsShowRecord = (CheckBox) pageSettings.findViewById(R.id.checkBox_isShowRecord);

		// setTag
		pageSettings.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {

			@Override
			public String validateData() {
				return null;
			}

			@Override
			public void refreshPage() {
				// Until a custom URL has been set, the link is built as base URL, "agent", user
				// id, then the name lowercased with every character outside a to z and 0 to 9
				// removed; for example "Ab Cd-1" becomes "abcd1". name comes from the load
				// response and must be non-null here.
				if (srxAgentCvPoOld == null || !srxAgentCvPoOld.isChangedPublicUrlInd()) {
					textViewProfileLink.setText(PackageUtil.getBaseUrl(EditAgentCvActivity.this) + "/" + "agent" + "/" + UserDao.getUserId(EditAgentCvActivity.this) + "/"
							+ name.toLowerCase().replaceAll("[^a-z0-9]", ""));
				} else {
					textViewProfileLink.setText(PackageUtil.getBaseUrl(EditAgentCvActivity.this) + "/" + publicProfileUrl);
				}

				// Same create-once, detach, set, reattach pattern as the text pages, so loading
				// appointment does not fire its watcher.
				if (textWatcherAppointment == null) {
					textWatcherAppointment = new AfterTextWatcher() {

						@Override
						public void afterTextChanged(Editable s) {
							appointment = s.toString().trim();
						}
					};
					editTextAppointment.addTextChangedListener(textWatcherAppointment);
				}

				editTextAppointment.removeTextChangedListener(textWatcherAppointment);
				editTextAppointment.setText(appointment);
				editTextAppointment.addTextChangedListener(textWatcherAppointment);

				// The URL editor is shown only while no custom public URL has been set; afterwards
				// the link above shows the stored URL.
				viewGroupPublicUrlContainer.setVisibility(srxAgentCvPoOld == null || !srxAgentCvPoOld.isChangedPublicUrlInd() ? View.VISIBLE : View.GONE);
				textViewUrlPrefix.setText(PackageUtil.getBaseUrl(EditAgentCvActivity.this) + "/");
				if (textWatcherPublicUrl == null) {
					textWatcherPublicUrl = new AfterTextWatcher() {

						@Override
						public void afterTextChanged(Editable s) {
							publicProfileUrl = s.toString().trim();
						}
					};
					editTextPublicUrl.addTextChangedListener(textWatcherPublicUrl);
				}

				editTextPublicUrl.removeTextChangedListener(textWatcherPublicUrl);
				editTextPublicUrl.setText(publicProfileUrl);
				editTextPublicUrl.addTextChangedListener(textWatcherPublicUrl);

				// The click listeners read isChecked after the click has toggled the box, so each
				// flag follows the checkbox.
				checkBoxIsShowListing.setChecked(showListings);
				checkBoxIsShowListing.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showListings = checkBoxIsShowListing.isChecked();
					}
				});

				checkBoxIsShowRecord.setChecked(showTransactions);
				checkBoxIsShowRecord.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showTransactions = checkBoxIsShowRecord.isChecked();
					}
				});

				// When track records are hidden, the user is prompted once. Pressing OK turns them
				// on and refreshes, which rechecks the box. The flag is set right after show, so
				// that nested refresh does not prompt again.
				if (!isForceToShowTransactionsDialogDisplayed && !showTransactions) {
					UIUtil.getAlertDialogBuilder(EditAgentCvActivity.this)
							.setMessage(R.string.editAgentCv_pleaseCheckToShowTrackRecords).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							showTransactions = true;
							refreshPage();
						}
					}).create().show();

					isForceToShowTransactionsDialogDisplayed = true;
				}

				onPageRefreshDone();
			}

			@Override
			public void handleActionBar(ActionsLinearLayout actionBar) {
				actionBar.clear().addActionItem(new ActionsLinearLayout.ActionItem(null, getString(R.string.save), true, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// validateData always returns null here, so Save always calls saveCv.
						String error = validateData();
						if (StringUtil.isNullOrEmpty(error)) {
							saveCv();
						} else {
							UIUtil.getAlertDialogWithoutTitle(EditAgentCvActivity.this, error).show();
						}
					}
				})).setBarColor(getResources().getColor(R.color.theVeryMainBlueColor)).drawActionBar();
			}

			@Override
			public void afterPageLoaded() {
				refreshPage();
			}

			@Override
			public String overrideTitle() {
				return null;
			}
		});

		return pageSettings;
	}

	// ============================================================================================
	private void onPageRefreshDone() {
		// The back image is rewired on every refresh and routes through onBackPressed, so it also
		// asks before leaving.
		imageViewBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Every handler here returns null from overrideTitle, so the default title is used on all
		// pages.
		String overriddenTitle = getPageDataViewHandler(viewPagerPages.getCurrentItem()).overrideTitle();
		String title = StringUtil.isNullOrEmpty(overriddenTitle) ? getString(R.string.editAgentCv_title) : overriddenTitle;
		textViewTitle.setText(title);

		textViewSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text Save button validates only the current page, but it is hidden just
				// below; the action bar drawn afterwards provides the visible Save.
				String error = getPageDataViewHandler(viewPagerPages.getCurrentItem()).validateData();
				if (StringUtil.isNullOrEmpty(error)) {
					saveCv();
				} else {
					UIUtil.getAlertDialogWithoutTitle(EditAgentCvActivity.this, error).show();
				}
			}
		});
		textViewSave.setVisibility(View.GONE);

		// The action bar is drawn 50 ms later, after this refresh returns, and for whichever page
		// is current when the delay ends.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				getPageDataViewHandler(viewPagerPages.getCurrentItem()).handleActionBar(actionBar);
			}
		}, 50);
	}

	// ============================================================================================
	@Override
	public void onBackPressed() {
		// Leaving the activity needs confirmation; only OK reaches the default back behaviour, and
		// Cancel just closes the dialog.
		UIUtil.getAlertDialogBuilder(this)
				.setMessage(R.string.exitWithoutSaving).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				EditAgentCvActivity.super.onBackPressed();
			}
		}).setNegativeButton(R.string.cancel, null).create().show();
	}

	// ============================================================================================
	// ================================== Tools ===================================================
	// ============================================================================================
	private void goToPage(String pageId) {
		// An unknown or unmatched id leaves index 0, the settings page.
		int index = 0;
		if (PAGE_ID_SETTINGS.equals(pageId)) {
			index = 0;
		} else if (PAGE_ID_TESTIMONIAL.equals(pageId)) {
			index = 1;
		} else if (PAGE_ID_CREDENTIAL_AND_AWARDS.equals(pageId)) {
			index = 2;
		} else if (PAGE_ID_WHO_AM_I.equals(pageId)) {
			index = 3;
		} else if (PAGE_ID_AREA_OF_SPECIALISATION.equals(pageId)) {
			index = 4;
		} else if (PAGE_ID_REGIONS_COVERED.equals(pageId)) {
			index = 5;
		} else if (PAGE_ID_HDB_ESTATE_COVERED.equals(pageId)) {
			index = 6;
		}

		// The pager moves only when the index differs, with a smooth scroll; the finishUpdate that
		// follows then loads the new page.
		if (viewPagerPages.getCurrentItem() != index) {
			viewPagerPages.setCurrentItem(index, true);
		}
	}

	private PageDataViewHandler getPageDataViewHandler(int index) {
		// Every page sets this tag before it is added to pages, so the cast holds for indexes 0 to
		// 6; any other index throws from List.get.
		return (PageDataViewHandler) pages.get(index).getTag(KEY_PAGE_DATA_VIEW_HANDLER);
	}

	// ============================================================================================
	private void saveCv() {
		// A fresh CV object is built from the editing fields, and only the encrypted id is taken
		// from the loaded CV. showProfile is always sent as true.
		SrxAgentCvPO newAgentCv = new SrxAgentCvPO();
		newAgentCv.setEncryptedId(srxAgentCvPoOld == null ? null : srxAgentCvPoOld.getEncryptedId());
		newAgentCv.setShowProfile(true);
		newAgentCv.setShowListings(showListings);
		newAgentCv.setShowTransactions(showTransactions);

		newAgentCv.setPublicProfileUrl(publicProfileUrl);
		newAgentCv.setAppointment(appointment);
		// The list still holds entries flagged as deleted, so those deletions are sent along with
		// live entries.
		newAgentCv.setTestimonials(testimonials);
		newAgentCv.setCredentialAwards(credentialAwards);
		newAgentCv.setAboutMe(aboutMe);
		newAgentCv.setAreaSpecializationsCovered(areaSpecializationSelected.toArray(new String[]{}));
		// district
		List<String> districts = new ArrayList<String>();
		districts.addAll(ccrSelected);
		districts.addAll(rcrSelected);
		districts.addAll(ocrSelected);
		// Districts are ordered numerically, so each key must parse as an int, or parseInt throws
		// NumberFormatException. For example, "10", "9", "2" sort to 2, 9, 10, where string order
		// would give 10, 2, 9.
		Collections.sort(districts, new Comparator<String>() {

			@Override
			public int compare(String lhs, String rhs) { return Integer.parseInt(lhs) - Integer.parseInt(rhs); }
		});
		newAgentCv.setDistrictsCovered(districts.toArray(new String[]{}));
		// dgpRegionsCovered
		List<String> dgpRegionsCovered = new ArrayList<String>();
		// A region code is sent for each region with at least one selected district, in the fixed
		// order CCR, RCR, OCR.
		if (ccrSelected.size() > 0) {
			dgpRegionsCovered.add(REGION_CCR);
		}
		if (rcrSelected.size() > 0) {
			dgpRegionsCovered.add(REGION_RCR);
		}
		if (ocrSelected.size() > 0) {
			dgpRegionsCovered.add(REGION_OCR);
		}
		newAgentCv.setDgpRegionsCovered(dgpRegionsCovered.toArray(new String[]{}));

		// hdbEstate
		Collections.sort(hdbSelected, new Comparator<String>() {

			@Override
			public int compare(String lhs, String rhs) { return Integer.parseInt(lhs) - Integer.parseInt(rhs); }
		});
		newAgentCv.setHdbTownsCovered(hdbSelected.toArray(new String[]{}));

		Map<String, String> data = new HashMap<String, String>();
		// The whole CV is sent as one JSON string under the "data" form key.
		data.put("data", new Gson().toJson(newAgentCv));
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(EditAgentCvActivity.this) + "/srx/agent/saveUpdateUserAgentCv/redefinedSearch.srx", data, "result",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject data) throws Exception {
						// On success the result dialog comes from getAlertDialogAndClose with the
						// success message.
						UIUtil.getAlertDialogAndClose(EditAgentCvActivity.this, null, getString(R.string.editAgentCv_agentCvSavedSuccessfully), false).show();
					}
				}).setCloseWhenError(false).execute();
	}

	// ============================================================================================
	private boolean liveTestimonialsMoreThanNumber(List<SrxAgentCvTestimonialPO> testimonials, int number) {
		// Counts entries not flagged deleted and reports true only when the count is strictly
		// greater than number. For example, 5 live entries with number 5 give false and 6 give
		// true; a null list gives false.
		boolean isMoreThanNumber = false;
		if (testimonials == null) { return isMoreThanNumber; }

		int count = 0;
		for (SrxAgentCvTestimonialPO i : testimonials) {
			if (i.getDeleted()) {
				continue;
			}

			count++;
		}

		if (count > number) {
			isMoreThanNumber = true;
		}

		return isMoreThanNumber;
	}

	// ============================================================================================
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, and the selected row stays unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_FROM_CAMERA) {
				// The camera path takes the bitmap straight from the result extras.
				handleTestimonialPhotoAndUpdateView((Bitmap) data.getExtras().get("data"));
			} else if (requestCode == REQUEST_FROM_PHOTO_GALLERY) {
				// the photo picker stores the selected paths as a json list in shared preference
				String tempData = PackageUtil.getValueByKeyFromSharedPreference(this, null, "tempData", null);
				// The stored value is parsed as a list of paths, and only the first one is used,
				// since the picker was asked for one photo.
				List<String> photoPaths = new Gson().fromJson(tempData, new TypeToken<List<String>>() {}.getType());
				String photoPath = photoPaths.get(0);
				// ImageUtil supplies a rotation angle for the file; when it returns null, 0 is
				// used so the bitmap is not rotated.
				Integer angle = ImageUtil.getAngleForImage(photoPath);
				if (angle == null) {
					angle = 0;
				}
				// The file is decoded through ImageUtil.decodeFile with 300 and 300, then rotated
				// by the angle before upload.
				handleTestimonialPhotoAndUpdateView(ImageUtil.RotateBitmap(ImageUtil.decodeFile(new File(photoPath), this, 300, 300), angle));
			}
		}
	}

	// ============================================================================================
	private void handleTestimonialPhotoAndUpdateView(final Bitmap bitmap) {
		// A null bitmap is ignored, so nothing is uploaded and the row keeps its current image.
		if (bitmap != null) {
			// The file name is a 14-digit timestamp in the pattern ddMMyyyyHHmmss followed by a
			// fixed suffix, and the image is sent encoded by ImageUtil.encodeImage.
			HashMapStringChain params = new HashMapStringChain().fill("identifier", "TestimonyClientPhoto")
					.fill("fileName", DateUtil.convert(new Date(), "ddMMyyyyHHmmss") + "androidagentconnecttestimonialphoto")
					.fill("documentType", "Photo").fill("clientPhoto", ImageUtil.encodeImage(bitmap));
			// The upload returns an "id", which is a temporary photo id: it is kept on the
			// testimonial and sent with the next saveCv.
			new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/srx/agent/uploadTestimonyClientPhotoForMobile/redefinedSearch.srx", params, "id",
					new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

						@Override
						public void handleResponse(JSONObject data) throws Exception {
							int tempPhotoId = data.getInt("id");
							// The row's image changes only after a successful upload, and
							// photoDeleted is reset in case remove had been pressed earlier.
							if (testimonialModelAndViewSelected != null) {
								testimonialModelAndViewSelected.testimonial.setTempPhotoId(tempPhotoId);
								testimonialModelAndViewSelected.testimonial.setPhotoDeleted(false);
								testimonialModelAndViewSelected.imageViewPhoto.setImageBitmap(bitmap);
							}
						}
					}).setCloseWhenError(false).execute();
		}
	}

	// ============================================================================================
	private interface PageDataViewHandler {
		/**
		 * Rebinds the page's widgets from the shared fields and must end by calling
		 * onPageRefreshDone.
		 */
		public void refreshPage();

		/**
		 * Draws the page's action bar, with a Save item that runs validation as the page requires.
		 */
		public void handleActionBar(ActionsLinearLayout actionBar);

		/**
		 * Called from finishUpdate when the page becomes current; every page simply refreshes.
		 */
		public void afterPageLoaded();

		/**
		 * Returns null or an empty string when the page's data may be saved, otherwise the message
		 * to show.
		 */
		public String validateData();

		/**
		 * Null or empty means the default title is used.
		 */
		public String overrideTitle();
	}

	// ============================================================================================
	private class TestimonialModelAndView {
		/**
		 * The image view of the row that receives the uploaded photo, paired with the testimonial
		 * that receives its temporary id.
		 */
		ImageView imageViewPhoto;
		SrxAgentCvTestimonialPO testimonial;
	}

	// ============================================================================================
	private abstract class RegionSectionTitleAdapter extends SimpleBaseAdapter {
		/**
		 * The header row for one region. It shares regionKeysSelected with that region's list
		 * adapter and shows one checkbox meaning "all districts".
		 */
		private Context context;
		private List<String> regionKeysSelected;
		private List<String> regionKeys;
		private String label;

		public RegionSectionTitleAdapter(Context context, List<String> regionKeysSelected, List<String> regionKeys, String label) {
			this.context = context;
			this.regionKeysSelected = regionKeysSelected;
			this.regionKeys = regionKeys;
			this.label = label;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.edit_agent_cv_page_regions_covered_row_title, null);
			}

			// for CheckBox
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox_select);
			// Comparing sizes stands in for set equality; this relies on the selected list holding
			// only distinct keys of this region, which the add-if-absent toggles keep.
			checkBox.setChecked(regionKeys.size() == regionKeysSelected.size() ? true : false);
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With everything selected the region is cleared; otherwise the list is
					// cleared and refilled with every key. For example, 1 of 3 selected becomes
					// all 3, with no duplicates.
					if (regionKeys.size() == regionKeysSelected.size()) {
						regionKeysSelected.clear();
					} else {
						regionKeysSelected.clear();
						regionKeysSelected.addAll(regionKeys);
					}

					// The page refresh updates both the header and the district rows from the
					// shared list.
					refreshThisPage();
				}
			});
			// for label
			((TextView) convertView.findViewById(R.id.textView_label)).setText(label);

			return convertView;
		}

		@Override
		public int getCount() {
			// A header section has exactly one row.
			return 1;
		}

		protected abstract void refreshThisPage();
	}

	// ============================================================================================
	private abstract class RegionSectionListAdapter extends SimpleBaseAdapter {
		/**
		 * The district rows for one region. Keys and labels are matched by position, and toggles
		 * change the selection list shared with the header.
		 */
		private Context context;
		private List<String> regionKeysSelected;
		private List<String> regionKeys;
		private List<String> regionLabels;

		public RegionSectionListAdapter(Context context, List<String> regionKeysSelected, List<String> regionKeys, List<String> regionLabels) {
			this.context = context;
			this.regionKeysSelected = regionKeysSelected;
			this.regionKeys = regionKeys;
			this.regionLabels = regionLabels;
		}

		@Override
		public int getCount() {
			// The row count follows the labels, so the key list must be at least as long.
			return regionLabels.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.edit_agent_cv_page_regions_covered_row_list, null);
			}
			final String key = regionKeys.get(position);
			final String label = regionLabels.get(position);

			// for CheckBox
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox_select);
			// A key counts as selected when findIndexFromList does not return -1.
			checkBox.setChecked(StringUtil.findIndexFromList(regionKeysSelected, key) == -1 ? false : true);
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The checkbox toggles the key: it is added when absent and removed by its
					// index when present.
					if (StringUtil.findIndexFromList(regionKeysSelected, key) == -1) {
						regionKeysSelected.add(key);
					} else {
						regionKeysSelected.remove(StringUtil.findIndexFromList(regionKeysSelected, key));
					}
					// Refreshing the page redraws this region's header, whose all-selected state
					// may have changed.
					refreshThisPage();
				}
			});
			// for label
			((TextView) convertView.findViewById(R.id.textView_label)).setText(label);

			return convertView;
		}

		protected abstract void refreshThisPage();
	}
}
