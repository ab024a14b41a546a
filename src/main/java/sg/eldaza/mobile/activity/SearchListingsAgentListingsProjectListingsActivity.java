/*
 * Shows one agent's listings in two tabs. The first is a checkable list of the agent's co-broke
 * listings, fetched from the server into a SearchResultListingDetailsAdapter. The second is a
 * project-grouped view that ProjectListingsLayout builds and manages. setViews wires every button
 * and loads the co-broke tab at once; if that first load comes back empty, it switches to the
 * project tab. Bulk actions take two steps: prepareToSendMessage stores a mode in
 * CURRENT_MESSAGE_MODE and shows checkboxes, then the Send button dispatches on that mode to free
 * SMS, phone SMS, SSM, client folder or PDF export. All of these paths share the adapter and its
 * checkbox-state array, and network results come back to the UI thread through
 * SimpleRequestResponseTask or runOnUiThread.
 */
package sg.eldaza.mobile.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.SearchResultListingDetailsAdapter;
import sg.eldaza.mobile.adapter.SmsChoiceAdapter;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.DomainObjectsToJsonUtil;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.PdfUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.SimpleRowsDialog;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.fragment.ViewByListingsFragment;
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.tasks.LeadGenerationTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Activity for one agent's listings; the ProjectListingsInterface callbacks near the end all
 * forward to listingLayout, which owns the project tab's state.
 */
public class SearchListingsAgentListingsProjectListingsActivity extends BaseActivity implements AdapterView.OnItemClickListener, ProjectListingsInterface {

	/**
	 * Self reference so anonymous listeners can pass this activity as a Context without the
	 * qualified this syntax.
	 */
	final SearchListingsAgentListingsProjectListingsActivity activity = this;

	LinearLayout sendMessageLayout;
	private TextView textViewCobrokeListing;// On off tab for cobroke listings
	private TextView textViewProjectByAgent;
	private ProjectListingsLayout listingLayout;
	private ViewGroup agentCobrokeListingLayout;
	/**
	 * Backing list of the co-broke adapter; loadCobrokeListing replaces it together with a new
	 * adapter, so response handlers always append to the list the current adapter wraps.
	 */
	private List<HomeListingPO> agentCobrokeListing;
	private SearchResultListingDetailsAdapter agentCobrokeListingsAdapter;
	private ListView agentCobrokeListView;
	private TextView textViewListingCount;
	/**
	 * Read from the intent extra "agentUserID"; sent as cobrokeAgentUserId for co-broke listings
	 * and as userId for the project request.
	 */
	private String agentUserId;
	/**
	 * When null or empty, the project tab is requested by user id, otherwise by agentMobile.
	 */
	private String fromSearchAgent;
	private String agentMobile;
	private String agentName;
	private CheckBox checkAll;
	/**
	 * Server indicator cached by getIncludePublicListingIndicator; stays null until a response
	 * with a non-null result arrives, so each free SMS tap fetches it until then.
	 */
	private String includePublicListing;

	protected static final String PARAM_USER_ID = "userId";
	protected static final String PARAM_NAME = "name";
	protected static final String PARAM_MOBILE = "mobile";
	protected static final String PARAM_GROUP_BY_PROJECT_STREET = "groupByProjectStreet";
	protected static final String PARAM_INCLUDE_CIRCLE_LISTINGS = "includeCircleListings";
	protected static final String PARAM_INCLUDE_EXCLUSIVE_LISTINGS = "includeExclusiveListings";
	protected static String ACTION_AGENT_CONNECT_FIND_USER_LISTING = "findUserListingsByUserId";
	protected static String ACTION_AGENT_CONNECT_FIND_USER_LISTINGS_BY_MOBILE = "findUserListingsByMobile";

	/**
	 * Mode codes stored in CURRENT_MESSAGE_MODE, with 0 meaning no pending action. The Send
	 * handler checks these and the ViewByListingsFragment PDF constants in one if-chain, so the
	 * values must stay distinct from those constants or a PDF mode would be routed to the wrong
	 * branch.
	 */
	private int FREE_SMS = 1;
	private int PHONE_SMS = 2;
	private int SSM = 3;
	private int GENERATE_PDF = 5;
	private int ADD_TO_CLIENT_FOLDER = 7;
	private int CURRENT_MESSAGE_MODE = 0;

	LinearLayout actionLayout;
	Button btnCancel;
	Button btnSend;
	Button btnFreeSMS;
	Button btnPhoneSMS;

	Button btnMore;

	ViewGroup viewGroupSelectAll;

	private FrameLayout frameLayoutFreeSMS;

	private TextView textView_title;

	private ImageView imageView_back;

	@Override
	void setViews() {

		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(5);
				onBackPressed();
			}
		});
		this.textViewCobrokeListing = (TextView) this.findViewById(R.id.textViewCobrokeListing);
		this.textViewProjectByAgent = (TextView) this.findViewById(R.id.textViewAllProjectListings);
		this.listingLayout = (ProjectListingsLayout) this.findViewById(R.id.relativeLayout_data);
		this.agentCobrokeListingLayout = (ViewGroup) this.findViewById(R.id.agentCobrokeListingLayout);
		this.agentCobrokeListView = (ListView) findViewById(R.id.cobroke_listview);
		this.textViewListingCount = (TextView) this.findViewById(R.id.textview_total_listing_count);

		this.actionLayout = (LinearLayout) findViewById(R.id.actionLayout);
		this.sendMessageLayout = (LinearLayout) findViewById(R.id.sendMessageLayout);
		this.viewGroupSelectAll = (ViewGroup) findViewById(R.id.selectAllLayout);
		this.btnFreeSMS = (Button) findViewById(R.id.btnFreeSMS);
		this.btnMore = (Button) findViewById(R.id.btnMore);
		this.frameLayoutFreeSMS = (FrameLayout) findViewById(R.id.frame_layout_free_sms);

		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreDialog();
			}
		});

		this.imageView_back = (ImageView) findViewById(R.id.imageView_back);
		this.textView_title = (TextView) findViewById(R.id.textView_title);

		imageView_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// agentName comes from getParametersFromIntent, which falls back to "Cobroke Agent" when
		// the intent has no agentName extra.
		textView_title.setText(agentName);

		this.btnCancel = (Button) findViewById(R.id.btnCancel);
		this.btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reinitializeActionState();
			}
		});

		this.btnFreeSMS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The subscription is checked first. On the first allowed tap the public-listing
				// indicator is fetched and the free SMS picker opens from its response; later taps
				// open the picker directly.
				if (permissionGranded()) {

					if (StringUtil.isNullOrEmpty(includePublicListing)) {
						getIncludePublicListingIndicator(true);
					} else {
						showFreeSMSBuilder();
					}

				} else {

					Dialog alertDialog = UIUtil.getAlertDialog(SearchListingsAgentListingsProjectListingsActivity.this, "AgentConnect", getString(R.string.packageHREOnly));

					alertDialog.show();

				}

			}
		});

		this.btnSend = (Button) findViewById(R.id.btnSend);
		this.btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String packageName = "";

				// Dispatches on the mode that prepareToSendMessage stored. After Cancel the mode
				// is 0, which matches no branch, so Send then does nothing.
				if (CURRENT_MESSAGE_MODE == FREE_SMS) {
					sendFreeSMSByManualSelect();
				} else if (CURRENT_MESSAGE_MODE == ADD_TO_CLIENT_FOLDER) {
					addToClientFolder();
				} else if (CURRENT_MESSAGE_MODE == PHONE_SMS) {

					massSMS();

				} else if (CURRENT_MESSAGE_MODE == SSM) {

					sendMassSSM();
				} else if (CURRENT_MESSAGE_MODE == ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITH_CONTACT || CURRENT_MESSAGE_MODE == ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITHOUT_CONTACT
						|| CURRENT_MESSAGE_MODE == ViewByListingsFragment.GENERATE_PDF_PHOTO_WITH_CONTACT_INFO || CURRENT_MESSAGE_MODE == ViewByListingsFragment.GENERATE_PDF_PHOTO_WITHOUT_CONTACT_INFO) {

					// A null or empty subscription is turned into "" so the equals calls below
					// cannot throw; the match is case-sensitive, unlike permissionGranded, so only
					// exactly "HRD" or "HRB" can export.
					packageName = UserDao.getSubscriptionType(SearchListingsAgentListingsProjectListingsActivity.this);

					if (StringUtil.isNullOrEmpty(packageName)) {

						packageName = "";
					}

					if (packageName.equals("HRD") || packageName.equals("HRB")) {
						exportToPDF();
					} else {

						Dialog alertDialog = UIUtil.getAlertDialog(SearchListingsAgentListingsProjectListingsActivity.this, "AgentConnect", getString(R.string.packagewarning));
						alertDialog.show();

					}

				}

			}
		});

		this.btnPhoneSMS = (Button) findViewById(R.id.btnPhoneSMS);
		this.btnPhoneSMS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prepareToSendMessage(PHONE_SMS);
			}
		});

		// listings_checkAll
		this.checkAll = (CheckBox) findViewById(R.id.listings_checkAll);
		checkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// Select-all builds a state array as long as the adapter's listings, all true,
				// then refreshes the count text and redraws the rows.
				if (isChecked) {// select all
					boolean[] checked = new boolean[agentCobrokeListingsAdapter.getListings().size()];

					Arrays.fill(checked, true);

					agentCobrokeListingsAdapter.setCheckBoxState(checked);

					changeSelectedListing();
					agentCobrokeListView.invalidateViews();
				}
				else {
					// Unchecking clears every flag but keeps checkboxes visible (true), because
					// selection mode is still active until Cancel.
					clearCheckBoxes(true);

					changeSelectedListing();
				}

			}

		});

		textViewCobrokeListing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Passing false means an empty result stays on this tab instead of jumping to the
				// project tab; each tap rebuilds the adapter and refetches.
				loadCobrokeListing(false);

			}

		});

		textViewProjectByAgent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				loadProjectByAgentListng();

			}
		});

		// Initial load; true allows the switch to the project tab when the agent has no co-broke
		// listings.
		loadCobrokeListing(true);

	}

	/**
	 * Updates the count text from the adapter, e.g. 12 listings with 3 checked shows "12 Listings
	 * - 3 selected", and with none checked just "12 Listings".
	 */
	public void changeSelectedListing() {
		int size = agentCobrokeListingsAdapter.getCount();

		int selectedSize = agentCobrokeListingsAdapter.getSelectedListings().size();

		if (selectedSize > 0) {
			textViewListingCount.setText(size + " Listings - " + selectedSize + " selected");
		} else {
			textViewListingCount.setText(size + " Listings");
		}
	}

	/**
	 * Fetches a value per listing and writes it into the matching adapter listing. The response's
	 * result object must hold arrays P and R; only R is matched here, by comparing each row's
	 * "lisingId" with the listing id after letters are stripped, e.g. listing "A123" becomes
	 * "123". The inner loop stops at the first matching row, and a row that fails to parse is
	 * skipped. The list is redrawn even when result is absent.
	 */
	private void loadXValues(Map<String, String> paramMap) {
		new SimpleRequestResponseTask(SearchListingsAgentListingsProjectListingsActivity.this, PackageUtil.getBaseUrl(this) + "/srx/listing/loadXValues/redefinedSearch.srx", paramMap, "result", false, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject jsonObject) throws Exception {

				if (jsonObject.has("result") && !(jsonObject.isNull("result"))) {

					JSONArray pArray = null;

					JSONArray rArray = null;

					pArray = jsonObject.getJSONObject("result").getJSONArray("P");

					rArray = jsonObject.getJSONObject("result").getJSONArray("R");

					int xValue = 0;

					for (HomeListingPO homeListingPO : agentCobrokeListingsAdapter.getListings()) {
						for (int i = 0; i < rArray.length(); i++) {
							try {
								JSONObject rObj = rArray.getJSONObject(i);
								xValue = rObj.getInt("xValue");
								String listingId = rObj.getString("lisingId");
								if (listingId.equalsIgnoreCase(homeListingPO.getId().replaceAll("[A-z]", ""))) {
									homeListingPO.setxValue("" + xValue);
									break;
								}
							} catch (JSONException jex) {
							}
						}
					}
				}
				SearchListingsAgentListingsProjectListingsActivity.this.agentCobrokeListView.invalidateViews();
				agentCobrokeListingsAdapter.notifyDataSetChanged();
			}

		}).setCheckResponse(false).execute();

	}

	/**
	 * Stores the server's include-public-listing result and, when goToShowDailog is true, opens
	 * the free SMS picker. If the result is missing or null, nothing is stored and no picker
	 * opens.
	 */
	public void getIncludePublicListingIndicator(final boolean goToShowDailog) {
		Map<String, String> paramMap = new HashMap<String, String>();

		paramMap.put("action", "getIncludePublicListingIndicator");
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/sms.cobroke", paramMap, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject jsonObject) throws Exception {

				if (jsonObject.has("result") && !(jsonObject.isNull("result"))) {

					includePublicListing = jsonObject.getString("result");

					if (goToShowDailog) {
						showFreeSMSBuilder();
					}

				}
			}

		}).execute();

	}

	private void showFreeSMSBuilder() {

		// Only switches into FREE_SMS selection mode; the free SMS screen itself opens from the
		// Send button.
		this.prepareToSendMessage(FREE_SMS);

	}

	/**
	 * Returns true only for HRD, HRC or HRB, compared ignoring case; every other value, HRE and
	 * null included, returns false.
	 */
	private boolean permissionGranded() {

		String packageName = UserDao.getSubscriptionType(this);

		if ("HRD".equalsIgnoreCase(packageName)) { // HRD
			return true;
		} else if ("HRC".equalsIgnoreCase(packageName)) {
			return true;
		} else if ("HRB".equalsIgnoreCase(packageName)) { // HRB
			return true;
		} else if ("HRE".equalsIgnoreCase(packageName)) { // HRE
		}

		return false;
	}

	private void showMoreDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("").setItems(new String[] { "SSM", "Add To Client Folder", "PDF Listing" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int option) {

				String subscriptionType = UserDao.getSubscriptionType(activity);

				StringUtil.isNullOrEmpty(subscriptionType);

				// Item 0 enters SSM mode, item 1 client-folder mode, and any other item opens the
				// PDF submenu.
				if (option == 0) {
					prepareToSendMessage(SSM);
				} else if (option == 1) {
					prepareToSendMessage(ADD_TO_CLIENT_FOLDER);
				} else {
					showPdfListing();

				}

			}

		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		Dialog dialog = builder.create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();

	}

	/**
	 * Export works on the checked listings: it rejects none selected and more than 50 (50 passes,
	 * 51 fails), then asks for confirmation in a dialog that cannot be dismissed by back or
	 * outside touch.
	 */
	private void exportToPDF() {

		List<HomeListingPO> listingList = agentCobrokeListingsAdapter.getSelectedListings();

		if (listingList.size() == 0) {
			Dialog alertDialog = UIUtil.getAlertDialog(this, getString(R.string.error), getString(R.string.searchListingProjectListings_smsNoRecipientError));
			alertDialog.show();
			return;
		}
		if (listingList.size() > 50) {
			Dialog alertDialog = UIUtil.getAlertDialog(this, getString(R.string.error), getString(R.string.searchResultListings_exportPDFLimits));
			alertDialog.show();
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(getString(R.string.searchResultListings_exportPDFPrompt));

		builder.setCancelable(false);

		builder.setNegativeButton(R.string.cancel, null);

		builder.setPositiveButton(R.string.export, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Maps the PDF mode to (displayContact, summaryReport): with-contact summary is
				// (true, true), summary without contact is (false, true), photo with contact is
				// (true, false), photo without contact is (false, false).
				if (CURRENT_MESSAGE_MODE == ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITH_CONTACT) {
					startExporting(true, true);
				} else if (CURRENT_MESSAGE_MODE == ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITHOUT_CONTACT) {
					startExporting(false, true);
				} else if (CURRENT_MESSAGE_MODE == ViewByListingsFragment.GENERATE_PDF_PHOTO_WITH_CONTACT_INFO) {
					startExporting(true, false);
				} else if (CURRENT_MESSAGE_MODE == ViewByListingsFragment.GENERATE_PDF_PHOTO_WITHOUT_CONTACT_INFO) {
					startExporting(false, false);
				}
			}
		});

		builder.create().show();
	}

	private void showPdfListing() {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The four items map in order to the four PDF modes; choosing one only starts selection
		// mode, and the export happens when Send is pressed.
		builder.setTitle("").setItems(new String[] { "PDF Listing Summary with Contact", "PDF Listing Summary without Contact", "PDF Listing with Photo with Contact", "PDF Listing with Photo without Contact" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int option) {

						if (option == 0) {
							prepareToSendMessage(ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITH_CONTACT);
						} else if (option == 1) {
							prepareToSendMessage(ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITHOUT_CONTACT);
						} else if (option == 2) {
							prepareToSendMessage(ViewByListingsFragment.GENERATE_PDF_PHOTO_WITH_CONTACT_INFO);
						} else if (option == 3) {
							prepareToSendMessage(ViewByListingsFragment.GENERATE_PDF_PHOTO_WITHOUT_CONTACT_INFO);

						}
					}

				});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		Dialog dialog = builder.create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();

	}

	/**
	 * Posts the export request on a background thread while a progress dialog shows. The response
	 * is handled on the UI thread before the dialog closes. On failure, the dismiss is posted
	 * before the ExceptionHandler, so the dialog is gone when the error appears.
	 */
	private void startExporting(final boolean displayContact, final boolean summaryReport) {

		final ProgressDialog progressDialog = UIUtil.getProgressDialog(this);

		progressDialog.show();

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {

				try {

					final String url = PackageUtil.getBaseUrl(SearchListingsAgentListingsProjectListingsActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke";

					Map<String, String> maps = populateExportPDFParameterMap(displayContact, summaryReport);

					final JSONObject response = JSONHTTPPoster.doPost(SearchListingsAgentListingsProjectListingsActivity.this, url, maps);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							handleResponse(response);
							progressDialog.dismiss();
						}
					});

				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
						}
					});
					runOnUiThread(new ExceptionHandler(SearchListingsAgentListingsProjectListingsActivity.this, e));
				}
			}
		});
		t.start();
	}

	/**
	 * Builds the export request: the selected listings as a JSON string plus the two flags as
	 * "true" or "false".
	 */
	private Map<String, String> populateExportPDFParameterMap(boolean displayContact, boolean summaryReport) {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("action", "exportListingAsPDF");

		paramMap.put("listingPropertyId", convertListingListToString());
		paramMap.put("appName", "Cobroke");
		paramMap.put("isSummaryReport", String.valueOf(summaryReport));
		paramMap.put("displayContacts", String.valueOf(displayContact));

		return paramMap;
	}

	/**
	 * Serialises the checked listings as a JSON array of {id, exclusive} objects, e.g. two
	 * listings give [{"id":...,"exclusive":...},{...}]. It returns "" if any put fails, because
	 * the string is only assigned after the whole loop.
	 */
	private String convertListingListToString() {
		List<HomeListingPO> listingList = agentCobrokeListingsAdapter.getSelectedListings();

		JSONArray jsonArray = new JSONArray();

		String listingPropertyId = "";
		if (listingList != null) {
			try {
				for (HomeListingPO po : listingList) {
					JSONObject obj = new JSONObject();
					obj.put("id", po.getId());
					obj.put("exclusive", po.getExclusive());
					jsonArray.put(obj);
				}
				listingPropertyId = jsonArray.toString();
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
			}
		}
		return listingPropertyId;
	}

	/**
	 * An "error" key, matched ignoring case, is shown as an alert. Otherwise a "url" key is
	 * downloaded and opened as a PDF. A response with neither key is ignored.
	 */
	private void handleResponse(JSONObject response) {
		try {

			if (response.has("error") || JSONHTTPPoster.containIgnoreCaseKeys(response, "error")) {
				String error = JSONHTTPPoster.getValueByIgnoreCaseKeys(response, "error");
				Dialog alertDialog = UIUtil.getAlertDialog(this, getString(R.string.error), error);
				alertDialog.show();
			} else if (response.has("url")) {
				String url = response.getString("url");

				PdfUtil.DownloadFileFromUrlAndShow(url, this);
			}

		} catch (Exception e) {
			// Runs the handler directly since this method is already called on the UI thread.
			new ExceptionHandler(this, e).run();
		}
	}

	/**
	 * Enters selection mode for the given action: it stores the mode, swaps the action bar for the
	 * send bar, labels Send, and resets all checkboxes.
	 */
	private void prepareToSendMessage(int messageModal) {
		CURRENT_MESSAGE_MODE = messageModal;

		actionLayout.setVisibility(View.GONE);
		sendMessageLayout.setVisibility(View.VISIBLE);
		viewGroupSelectAll.setVisibility(View.VISIBLE);

		if (CURRENT_MESSAGE_MODE == SSM) {

			this.btnSend.setText("Send SSM");

		} else if (CURRENT_MESSAGE_MODE == PHONE_SMS) {

			this.btnSend.setText("Send SMS");

			// For both SMS modes the adapter's blacklist exclusion runs before clearCheckBoxes, so
			// the fresh state array is sized from the listings as they stand after it.
			this.agentCobrokeListingsAdapter.excludeBlackListListings();
		} else if (CURRENT_MESSAGE_MODE == ViewByListingsFragment.GENERATE_PDF_PHOTO_WITHOUT_CONTACT_INFO || CURRENT_MESSAGE_MODE == ViewByListingsFragment.GENERATE_PDF_PHOTO_WITH_CONTACT_INFO || CURRENT_MESSAGE_MODE == ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITHOUT_CONTACT
				|| CURRENT_MESSAGE_MODE == ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITH_CONTACT) {
			this.btnSend.setText("PDF Listing");
		} else if (CURRENT_MESSAGE_MODE == ADD_TO_CLIENT_FOLDER) {
			this.btnSend.setText("Add To Client Folder");
		} else if (CURRENT_MESSAGE_MODE == FREE_SMS) {

			this.btnSend.setText("Send");
			this.agentCobrokeListingsAdapter.excludeBlackListListings();
		}

		clearCheckBoxes(true);
	}

	/**
	 * The new boolean array starts all false, so every selection is dropped; showCheckbox only
	 * controls whether the boxes are drawn.
	 */
	private void clearCheckBoxes(final boolean showCheckbox) {
		this.agentCobrokeListingsAdapter.setShowCheckBox(showCheckbox);
		// Reset selected flags
		this.agentCobrokeListingsAdapter.setCheckBoxState(new boolean[this.agentCobrokeListingsAdapter.getListings().size()]);
		this.agentCobrokeListView.invalidateViews();
	}

	/**
	 * Opens the free SMS screen for the agents of the selected listings.
	 */
	private void sendFreeSMSByManualSelect() {

		List<HomeListingPO> selectedListings = agentCobrokeListingsAdapter.getSelectedListings();

		if (null != selectedListings && selectedListings.size() != 0) {

			List<String> selectedList = new ArrayList<String>();

			// Each checked listing becomes one SelectedListing serialised with Gson.
			for (HomeListingPO homeListingPO : selectedListings) {

				AgentPO agentPO = homeListingPO.getAgentPO();

				// Seller id fallback: the agent's user id, else the listing's seller user id, and
				// the placeholder "N.A." becomes "".
				String agentId = "";

				if (agentPO != null) {
					agentId = agentPO.getUserId();
				}

				if (StringUtil.isNullOrEmpty(agentId)) {
					agentId = homeListingPO.getSellerUserId();
				}

				if ("N.A.".equalsIgnoreCase(agentId)) {

					agentId = "";
				}

				SelectedListing selectedListing = new SelectedListing();

				// replace removes every literal "A", e.g. "A456" becomes "456".
				selectedListing.listingId = homeListingPO.getId().replace("A", "");

				// Listings marked exclusive or ALMS-unique or ALMS with "Yes" are typed SRX and
				// everything else P; isMclp is then "0" for P and "1" otherwise.
				if (homeListingPO.getExclusive().equalsIgnoreCase("Yes")) {

					homeListingPO.ListingType = "SRX";
				} else if (homeListingPO.getAlmsUniqueListing().equals("Yes")) {

					homeListingPO.ListingType = "SRX";
				} else if (homeListingPO.getAlmsListing().equals("Yes")) {

					homeListingPO.ListingType = "SRX";

				} else {

					if (homeListingPO.getSource().equals("P") || homeListingPO.getSource().equals("X")) {

						homeListingPO.ListingType = "P";
					} else {
						homeListingPO.ListingType = "P";
					}

				}

				if (homeListingPO.ListingType.equalsIgnoreCase("P")) {
					selectedListing.isMclp = "0";
				} else {
					selectedListing.isMclp = "1";
				}

				selectedListing.sellerUserId = agentId;

				selectedList.add(new Gson().toJson(selectedListing));
			}

			HomeListingPO homeListingPO = null;

			// With exactly one selection, that listing is sent whole as the "individual" extra
			// instead of the JSON list; its type is derived by the same rules as in the loop.
			if (selectedListings.size() == 1) {

				homeListingPO = selectedListings.get(0);

				if (homeListingPO.getExclusive().equalsIgnoreCase("Yes")) {

					homeListingPO.ListingType = "SRX";
				} else if (homeListingPO.getAlmsUniqueListing().equals("Yes")) {

					homeListingPO.ListingType = "SRX";
				} else if (homeListingPO.getAlmsListing().equals("Yes")) {

					homeListingPO.ListingType = "SRX";

				} else {

					if (homeListingPO.getSource().equals("P") || homeListingPO.getSource().equals("X")) {

						homeListingPO.ListingType = "P";
					} else {
						homeListingPO.ListingType = "P";
					}

				}
			}

			// List.toString joins the JSON strings in brackets with ", ", e.g.
			// [{"listingId":"456",...}, {...}].
			String userSreeners = selectedList.toString();

			Intent intent = new Intent(this, SendFreeSMSActivity.class);

			intent.putExtra("sourceUserId", UserDao.getUserId(this));

			if (null != homeListingPO) {

				intent.putExtra("individual", homeListingPO);

			} else {

				intent.putExtra("listingPos", userSreeners);
			}

			startActivity(intent);

		} else {
			Dialog alertDialog = UIUtil.getAlertDialog(this, getString(R.string.error), getString(R.string.searchListingProjectListings_smsNoRecipientError));
			alertDialog.show();

		}

	}

	/**
	 * Sends the checked listings, as the same {id, exclusive} JSON array used for export, to the
	 * client folder screen.
	 */
	private void addToClientFolder() {
		List<HomeListingPO> selectedListings = agentCobrokeListingsAdapter.getSelectedListings();

		if (selectedListings.size() == 0) {
			Dialog alertDialog = UIUtil.getAlertDialog(this, getString(R.string.error), getString(R.string.searchListingProjectListings_smsNoRecipientError));
			alertDialog.show();

			return;
		}

		Intent intent = new Intent(this, AddToClientFolderActivity.class);

		JSONArray jsonArray = new JSONArray();

		String listingPropertyId = "";

		try {
			for (HomeListingPO po : agentCobrokeListingsAdapter.getSelectedListings()) {
				JSONObject obj = new JSONObject();
				obj.put("id", po.getId());
				obj.put("exclusive", po.getExclusive());
				jsonArray.put(obj);
			}
			listingPropertyId = jsonArray.toString();
		} catch (Exception e) {
			Log.e("Error", e.getMessage());
		}
		// An empty string means serialisation failed, and then no screen opens.
		if (!StringUtil.isNullOrEmpty(listingPropertyId)) {

			intent.putExtra("listingIds", listingPropertyId);
			// Records the entry point in default preferences; commit writes synchronously, so the
			// value is stored before the next activity starts.
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("fromwhere", "view by listings fragment");
			editor.commit();

			startActivity(intent);

		}
	}

	/**
	 * Shows the SMS choice dialog for the given listings and logs a lead event for them. Each
	 * seller contact is appended with a trailing ";", e.g. "" plus contacts C1 and C2 gives
	 * "C1;C2;".
	 */
	private void showSMSChoiceDialog(String numbers, List<HomeListingPO> listing) {

		final String MEDIUM_SMS = "1";
		JSONArray jsonArray = new JSONArray();
		for (HomeListingPO homeListingPO : listing) {
			numbers += homeListingPO.getSellerContact() + ";";
			try {
				jsonArray.put(new JSONObject(getJacksonObjMapper().writeValueAsString(homeListingPO)));

			} catch (JSONException e) {
			} catch (IOException e) {
			}

		}

		SmsChoiceAdapter adapter = new SmsChoiceAdapter(this, numbers);

		SimpleRowsDialog dialog = new SimpleRowsDialog(SearchListingsAgentListingsProjectListingsActivity.this, null, adapter);

		dialog.show();

		String toUserId = "";
		String positions = "";
		String listingIds = "";
		String circleListingIds = "";

		// Builds parallel comma lists with one slot per listing. positions holds each listing's
		// index in the adapter (-1 if absent). Exclusive or ALMS listings put their encrypted id
		// in circleListingIds and leave the listingIds slot empty, and the other listings do the
		// reverse. E.g. [exclusive X, plain Y] gives listingIds ",encY" and circleListingIds
		// "encX,".
		for (int i = 0; i < listing.size(); i++) {
			HomeListingPO homeListingPO = listing.get(i);

			toUserId += (i == 0 ? "" : ",") + homeListingPO.getSellerUserId();

			int index = this.agentCobrokeListingsAdapter.getListings().indexOf(homeListingPO);
			positions += (i == 0 ? "" : ",") + index;

			boolean exclusive = "Yes".equals(homeListingPO.getExclusive());
			boolean alms = "Yes".equals(homeListingPO.getAlmsUniqueListing()) || "Yes".equals(homeListingPO.getAlmsListing());
			if (exclusive || alms) {
				listingIds += (i == 0 ? "" : ",") + "";
				circleListingIds += (i == 0 ? "" : ",") + homeListingPO.getEncryptedId();
			} else {
				listingIds += (i == 0 ? "" : ",") + homeListingPO.getEncryptedId();
				circleListingIds += (i == 0 ? "" : ",") + "";
			}
		}

		if (listing != null && listing.size() != 0) {
			// event log
			LeadGenerationTask leadGenerationTask = new LeadGenerationTask(SearchListingsAgentListingsProjectListingsActivity.this);

			leadGenerationTask.setFeature("1")
					.setFromUserId(UserDao.getUserId(SearchListingsAgentListingsProjectListingsActivity.this))
					.setMedium(MEDIUM_SMS)
					.setToUserId(toUserId)
					.setPosition(positions)
					.setListingId(listingIds)
					.setCircleListingId(circleListingIds);

			leadGenerationTask.run();
		}
	}

	/**
	 * Phone SMS for the checked listings. A single selection opens the choice dialog directly.
	 * Several selections first offer "all" or only those without a token, and the SMS warning
	 * alert is shown on top in both cases.
	 */
	private void massSMS() {
		List<HomeListingPO> listing = agentCobrokeListingsAdapter.getSelectedListings();

		if (null != listing && 0 != listing.size()) {

			String numbers = "";

			if (listing.size() == 1) {

				showSMSChoiceDialog(numbers, listing);

				Dialog alertDialog = UIUtil.getAlertDialog(SearchListingsAgentListingsProjectListingsActivity.this, "Warning", this.getString(R.string.searchAgentSendSMSWarning));
				alertDialog.setCancelable(true); // dismis on back key press
				alertDialog.setCanceledOnTouchOutside(true); // dismis on touch
																// outside the
																// dialog

				alertDialog.show();

			} else {

				// Collects listings whose seller token flag is not "true" (Boolean.valueOf ignores
				// case and treats null as false); the button label shows their count.
				final List<HomeListingPO> SSM = new ArrayList<HomeListingPO>();

				for (HomeListingPO homeListingPO : listing) {

					if (!Boolean.valueOf(homeListingPO.getSellerHasToken()).booleanValue()) {
						SSM.add(homeListingPO);
					}
				}

				final Dialog dialog = new Dialog(SearchListingsAgentListingsProjectListingsActivity.this);
				dialog.setContentView(R.layout.sms_dialog_row);

				dialog.setTitle(getString(R.string.searchResultListings_smsTitle));

				Button buttonWithoutToken = (Button) dialog.findViewById(R.id.textView_withoutSSM);

				buttonWithoutToken.setText(getString(R.string.searchResultListings_smsWithoutSSM, SSM.size()));

				buttonWithoutToken.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						showSMSChoiceDialog(numbers, SSM);

					}
				});

				Button buttonAll = (Button) dialog.findViewById(R.id.textView_all);

				buttonAll.setText(getString(R.string.searchResultListings_smsAll, listing.size()));

				buttonAll.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						showSMSChoiceDialog(numbers, listing);
					}
				});

				Button buttonCancel = (Button) dialog.findViewById(R.id.textView_cancel);

				buttonCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						dialog.dismiss();
					}
				});

				dialog.show();

				Dialog alertDialog = UIUtil.getAlertDialog(SearchListingsAgentListingsProjectListingsActivity.this, "Warning", this.getString(R.string.searchAgentSendSMSWarning));
				alertDialog.setCancelable(true); // dismis on back key press
				alertDialog.setCanceledOnTouchOutside(true); // dismis on touch
																// outside the
																// dialog

				alertDialog.show();

			}

		} else {
			Dialog alertDialog = UIUtil.getAlertDialog(this, getString(R.string.error), getString(R.string.searchListingProjectListings_smsNoRecipientError));
			alertDialog.show();
		}
	}

	/**
	 * Leaves selection mode. Mode 0 makes Send inert. Unchecking checkAll fires its listener when
	 * it was checked, and clearCheckBoxes(false) then hides the boxes.
	 */
	private void reinitializeActionState() {
		this.CURRENT_MESSAGE_MODE = 0;
		actionLayout.setVisibility(View.VISIBLE);
		sendMessageLayout.setVisibility(View.GONE);
		viewGroupSelectAll.setVisibility(View.GONE);

		this.checkAll.setChecked(false);

		clearCheckBoxes(false);
	}

	/* Sends SSM to the agents of the selected listings */
	private void sendMassSSM() {

		List<HomeListingPO> listings = agentCobrokeListingsAdapter.getSelectedListings();
		// Only listings whose agent has an agency and a CEA registration number are counted, keyed
		// by user id, so an empty map means no eligible recipient.
		Map<String, AgentPO> selectedAgentMap = getSelectedAgentMap(listings);

		String packageName = UserDao.getSubscriptionType(SearchListingsAgentListingsProjectListingsActivity.this);

		boolean permissionGranted = CommonUtil.isProfessionalAndAbove(packageName);

		if (!permissionGranted) {
			Dialog alertDialog = UIUtil.getAlertDialog(this, getString(R.string.error),getString(R.string.featurelimited));
			alertDialog.show();
		} else if (selectedAgentMap.size() == 0) {
			Dialog alertDialog = UIUtil.getAlertDialog(this, getString(R.string.error), getString(R.string.ssm_noRecipientSelected));
			alertDialog.show();
		} else {

			String toUserId = "";
			String positions = "";
			String listingIds = "";
			String circleListingIds = "";

			// Same parallel comma lists as in showSMSChoiceDialog, but built over every checked
			// listing, not only those in the agent map, and logged with medium "4".
			for (int i = 0; i < listings.size(); i++) {
				HomeListingPO po = listings.get(i);

				toUserId += (i == 0 ? "" : ",") + po.getSellerUserId();

				int index = this.agentCobrokeListingsAdapter.getListings().indexOf(po);
				positions += (i == 0 ? "" : ",") + index;

				boolean exclusive = "Yes".equals(po.getExclusive());
				boolean alms = "Yes".equals(po.getAlmsUniqueListing()) || "Yes".equals(po.getAlmsListing());
				if (exclusive || alms) {
					listingIds += (i == 0 ? "" : ",") + "";
					circleListingIds += (i == 0 ? "" : ",") + po.getEncryptedId();
				} else {
					listingIds += (i == 0 ? "" : ",") + po.getEncryptedId();
					circleListingIds += (i == 0 ? "" : ",") + "";
				}
			}
			LeadGenerationTask leadGenerationTask = new LeadGenerationTask(SearchListingsAgentListingsProjectListingsActivity.this);

			leadGenerationTask.setFeature("1")
					.setFromUserId(UserDao.getUserId(SearchListingsAgentListingsProjectListingsActivity.this))
					.setMedium("4")
					.setToUserId(toUserId)
					.setPosition(positions)
					.setListingId(listingIds)
					.setCircleListingId(circleListingIds);

			leadGenerationTask.run();

			// Marks the listings and reports the SSM to the server; composing starts only after
			// that request finishes.
			updateRemark();

		}

	}

	/**
	 * Adds the SSM marker to the remarks once: null remarks get the marker alone, and remarks
	 * already containing "SSM" are left unchanged, so repeated sends do not stack it.
	 */
	private void addRemarksToPO(HomeListingPO homeListingPO) {
		String remarks = homeListingPO.getRemarks();

		if (null == remarks) {
			homeListingPO.setRemarks(" \ufffdSSMed.");

		} else if (!remarks.contains("SSM")) {
			homeListingPO.setRemarks(homeListingPO.getRemarks() + " \ufffdSSMed.");
		}
	}

	/**
	 * Map parameters, to send update SSM request to server.
	 */
	private Map<String, String> populateUpdateSSMParamters() throws Exception {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("action", "sendBulkSSMTracking");
		paramMap.put("listingPropertyId", DomainObjectsToJsonUtil.convertHomeListingListToJsonArray(agentCobrokeListingsAdapter.getSelectedListings()).toString());

		paramMap.put("appName", "Cobroke");

		return paramMap;
	}

	/**
	 * Remarks are changed locally before the post. Success and failure both open the SSM composer,
	 * and the response body is not read.
	 */
	private void updateRemark() {

		for (HomeListingPO homeListingPO : agentCobrokeListingsAdapter.getSelectedListings()) {
			addRemarksToPO(homeListingPO);
		}

		final ProgressDialog progressDialog = UIUtil.getProgressDialog(SearchListingsAgentListingsProjectListingsActivity.this);

		progressDialog.show();

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String url = PackageUtil.getBaseUrl(SearchListingsAgentListingsProjectListingsActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
					Map<String, String> paramMap = populateUpdateSSMParamters();

					JSONObject response = JSONHTTPPoster.doPost(SearchListingsAgentListingsProjectListingsActivity.this, url, paramMap);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();

							goToComposeSSM();
						}
					});
				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							goToComposeSSM();
						}
					});
					runOnUiThread(new ExceptionHandler(SearchListingsAgentListingsProjectListingsActivity.this, e));
				}
			}

		});
		t.start();
	}

	/**
	 * Recomputes the eligible agent map from the current selection and passes its values as an
	 * ArrayList, one AgentPO per distinct user id.
	 */
	private void goToComposeSSM() {

		Intent i = new Intent(this, SSMMessageActivity.class);
		List<HomeListingPO> listings = agentCobrokeListingsAdapter.getSelectedListings();

		Map<String, AgentPO> selectedAgentMap = getSelectedAgentMap(listings);

		ArrayList<AgentPO> selectedAgents = new ArrayList<AgentPO>();

		for (AgentPO agentPO : selectedAgentMap.values()) {
			selectedAgents.add(agentPO);
		}
		i.putExtra("AgentPOList", selectedAgents);

		startActivity(i);
	}

	/**
	 * Builds one AgentPO per checked listing, keyed by user id, so several listings from one
	 * seller collapse into one entry and the last listing wins.
	 */
	private Map<String, AgentPO> getSelectedAgentMap(List<HomeListingPO> listings) {
		Map<String, AgentPO> selectedAgentMap = new HashMap<String, AgentPO>();

		if (listings.size() > 0) {

			for (HomeListingPO homeListingPO : listings) {

				AgentPO ph = new AgentPO();
				String sellerID = "";

				// For a "N.A." seller id, the agent's encrypted id is used with everything except
				// digits and dots removed, e.g. "ab12.3x" becomes "12.3".
				if (homeListingPO.getSellerUserId().equals("N.A.")) {

					sellerID = homeListingPO.getAgentPO().getEncryptedUserId();

					ph.setUserId(sellerID.replaceAll("[^\\d.]", ""));

				} else {

					sellerID = homeListingPO.getSellerUserId();

					ph.setUserId(sellerID);
				}

				String sellerName = "";

				// Name and contact fall back to the embedded agent when the listing's value is
				// "N.A." or empty.
				if (homeListingPO.getSellerName().equals("N.A.") || StringUtil.isNullOrEmpty(homeListingPO.getSellerName())) {

					sellerName = homeListingPO.getAgentPO().getName();

					ph.setName(sellerName);
				} else {
					sellerName = homeListingPO.getSellerName();
					ph.setName(sellerName);
				}

				String sellerContact = "";

				if (homeListingPO.getSellerContact().equals("N.A.") || StringUtil.isNullOrEmpty(homeListingPO.getSellerContact())) {

					sellerContact = homeListingPO.getAgentPO().getMobile();
					ph.setContactNumber(sellerContact);
				} else {
					sellerContact = homeListingPO.getSellerContact();
					ph.setContactNumber(sellerContact);
				}

				String cea = homeListingPO.getAgencyName();

				// only agents registered under an estate agency with a CEA number
				if (!StringUtil.isNullOrEmpty(cea) && cea.length() > 0 && !cea.equals("NIL(Not registered under any estate agent)") && !StringUtil.isNullOrEmpty(homeListingPO.getCeaRegNo()) && homeListingPO.getCeaRegNo().length() > 0) {
					selectedAgentMap.put(ph.getUserId(), ph);

				}
			}
		}

		return selectedAgentMap;
	}

	/**
	 * Shows the co-broke tab and swaps in a new empty list and adapter, which drops any earlier
	 * selection and mode rows, then fetches the data.
	 */
	private void loadCobrokeListing(Boolean fromOnCreate) {

		this.textViewProjectByAgent.setBackgroundResource(0);
		this.textViewCobrokeListing.setBackgroundResource(R.drawable.textunderline);

		this.agentCobrokeListingLayout.setVisibility(View.VISIBLE);
		this.listingLayout.setVisibility(View.GONE);

		agentCobrokeListing = new ArrayList<HomeListingPO>();
		agentCobrokeListingsAdapter = new SearchResultListingDetailsAdapter(SearchListingsAgentListingsProjectListingsActivity.this, agentCobrokeListing, false, this);

		agentCobrokeListView.setAdapter(agentCobrokeListingsAdapter);

		agentCobrokeListingsAdapter.notifyDataSetChanged();

		loadCobrokeListingData(fromOnCreate);
	}

	/**
	 * Fetches the agent's co-broke listings and appends them to the current adapter. It resets the
	 * checkbox array to the new size, so the array and the list stay the same length. On the first
	 * load an empty result switches to the project tab.
	 */
	private void loadCobrokeListingData(final boolean fromOnCreate) {

		Map<String, String> paramMap = new HashMap<String, String>();

		paramMap.put("action", "retrieveCobrokeListingsByUserId");
		paramMap.put("cobrokeAgentUserId", agentUserId);

		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/sms.cobroke", paramMap, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject jsonObject) throws Exception {

				if (jsonObject.has("result") && !(jsonObject.isNull("result"))) {

					Type listType = new TypeToken<List<HomeListingPO>>() {
					}.getType();
					List<HomeListingPO> listings = new Gson().fromJson(jsonObject.getString("result"), listType);

					// ids used to refresh the X-values afterwards
					List<String> srxIdList = new ArrayList<String>();
					List<String> projectIdList = new ArrayList<String>();

					agentCobrokeListing.addAll(listings);
					agentCobrokeListingsAdapter.notifyDataSetChanged();
					agentCobrokeListingsAdapter.setCheckBoxState(new boolean[agentCobrokeListingsAdapter.getListings().size()]);

					if (listings.size() <= 0 && fromOnCreate) {
						loadProjectByAgentListng();
						return;
					}

					if (listings != null && listings.size() > 0) {

						for (HomeListingPO homeListingPO : listings) {

							// This classification differs from the free SMS one: here source "P"
							// or "X" is also typed SRX, and only the remaining listings are P.
							if (homeListingPO.getExclusive().equalsIgnoreCase("Yes")) {

								homeListingPO.ListingType = "SRX";
							} else if (homeListingPO.getAlmsUniqueListing().equals("Yes")) {

								homeListingPO.ListingType = "SRX";
							} else if (homeListingPO.getAlmsListing().equals("Yes")) {

								homeListingPO.ListingType = "SRX";

							} else {

								if (homeListingPO.getSource().equals("P") || homeListingPO.getSource().equals("X")) {

									homeListingPO.ListingType = "SRX";
								} else {
									homeListingPO.ListingType = "P";
								}

							}

							// Ids are split by type with letters stripped, matching the stripping
							// used when the values are written back in loadXValues.
							if ("SRX".equalsIgnoreCase(homeListingPO.ListingType)) {
								srxIdList.add(homeListingPO.getId().replaceAll("[A-z]",""));
							}else{
								projectIdList.add(homeListingPO.getId().replaceAll("[A-z]",""));
							}
						}

					}
					
					// The request body is "entries", a JSON array of two maps, each holding
					// listingType ("R" for the SRX ids, "P" for the others) and its id list; an
					// empty id list is still sent.
					Map<String,Object> srxParma = new HashMap<String,Object>();
					Map<String,Object> projParam = new HashMap<String,Object>();
					
					srxParma.put("listingType", "R");
					srxParma.put("ids", srxIdList);
					
					projParam.put("listingType", "P");
					projParam.put("ids", projectIdList);
					
					Gson gson  =new Gson();
					Map<String,String> entriesMap = new HashMap<String,String>();
					entriesMap.put("entries", gson.toJson(new Map[] {srxParma,projParam}));
					
					loadXValues(entriesMap);

				}

			}
		}).execute();
	}

	/**
	 * Shows the project tab and refetches its data on every switch.
	 */
	private void loadProjectByAgentListng() {

		this.textViewCobrokeListing.setBackgroundResource(0);
		this.textViewProjectByAgent.setBackgroundResource(R.drawable.textunderline);

		this.agentCobrokeListingLayout.setVisibility(View.GONE);
		this.listingLayout.setVisibility(View.VISIBLE);

		loadAgentListings();

	}

	@Override
	void getParametersFromIntent() {
		this.agentUserId = getIntent().getStringExtra("agentUserID");
		this.fromSearchAgent = getIntent().getStringExtra("fromSearchAgent");
		this.agentMobile = getIntent().getStringExtra("agentMobile");

		// The fallback title is used when the extra is absent; a present but null extra still
		// yields null.
		if (getIntent().hasExtra("agentName")) {
			agentName = getIntent().getStringExtra("agentName");
		} else {
			agentName =  "Cobroke Agent";
		}

	}

	/**
	 * Requests the project-grouped listings. The layout is cleared before the new array is handed
	 * over, so repeated tab switches do not pile up sections.
	 */
	private void loadAgentListings() {

		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke", populateRequestParameterMap(), "matchingProjectStreetListings2", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject jsonObject) throws Exception {

				// The response key must hold a JSON array; any other type fails this cast inside
				// the handler.
				JSONArray result = (JSONArray) jsonObject.get("matchingProjectStreetListings2");
				listingLayout.clearData();
				listingLayout.handleProjectsDisplay(result);

			}

		}).execute();

	}

	/**
	 * This and the other interface callbacks below forward unchanged to listingLayout, which keeps
	 * the project selection state.
	 */
	@Override
	public void checkAllSectionsProjects(boolean check) {
		listingLayout.checkAllSectionsProjects(check);

	}

	@Override
	public void checkAllProjectsInSection(int sectionIndex, boolean check) {
		listingLayout.checkAllProjectsInSection(sectionIndex, check);

	}

	/**
	 * Map parameters, to send request to server.
	 */
	private Map<String, String> populateRequestParameterMap() {
		Map<String, String> paramMap = new HashMap<String, String>();

		// Without fromSearchAgent the listings are requested by user id, with circle and exclusive
		// listings included. Otherwise they are requested by mobile number, without those two
		// flags.
		if (StringUtil.isNullOrEmpty(fromSearchAgent)) {
			paramMap.put("action", ACTION_AGENT_CONNECT_FIND_USER_LISTING);
			paramMap.put(PARAM_USER_ID, this.agentUserId);

			paramMap.put(PARAM_GROUP_BY_PROJECT_STREET, "YES");

			paramMap.put(PARAM_INCLUDE_CIRCLE_LISTINGS, "true");

			paramMap.put(PARAM_INCLUDE_EXCLUSIVE_LISTINGS, "true");
		} else {

			paramMap.put("action", ACTION_AGENT_CONNECT_FIND_USER_LISTINGS_BY_MOBILE);

			paramMap.put(PARAM_MOBILE, agentMobile);

			paramMap.put(PARAM_GROUP_BY_PROJECT_STREET, "YES");
		}

		return paramMap;
	}

	/**
	 * The view argument is ignored; these public methods take a View parameter and only forward to
	 * listingLayout.
	 */
	public void showActionBar(View view) {
		listingLayout.showActionBar(true);
	}

	public void hideActionBar(View view) {
		hideActionButtons();
	}

	private void hideActionButtons() {
		listingLayout.showActionBar(false);
	}

	public void exportPDF(View view) {
		listingLayout.exportPDF(null);
	}

	@Override
	public void addSelectedProject(ProjectPO projectPO) {
		this.listingLayout.addSelectedProject(projectPO);

	}

	@Override
	public void removeSelectedProject(ProjectPO projectPO) {
		this.listingLayout.removeSelectedProject(projectPO);
	}

	@Override
	public void checkSectionHeaderCheckBox(boolean check, int position) {
		this.listingLayout.checkSectionHeaderCheckBox(check, position);

	}

	// Listing entry passed to the free SMS screen.
	public class SelectedListing {

		/**
		 * Gson writes these field names as JSON keys for the free SMS screen, so renaming a field
		 * changes that payload.
		 */
		public String listingId;
		public String sellerUserId;
		public String isMclp;

	}

	/**
	 * Row taps do nothing here.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	int getRootLayout() {

		// Layout used for the whole screen.
		return R.layout.search_listings_agent_listings_by_project;
	}

	/**
	 * Sorting applies to the project tab only; the co-broke list keeps the server order.
	 */
	@Override
	public void sort(int selectedPosition) {

		this.listingLayout.sort(selectedPosition);

	}

}
