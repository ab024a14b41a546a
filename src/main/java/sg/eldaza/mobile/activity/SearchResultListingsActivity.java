/*
 * Shows search-result listings in a sectioned list and lets the user tick listings and act on
 * them. The actions are free SMS, phone SMS, SSM, adding to a client folder, or exporting a PDF.
 * Subclasses load the data through getListingsResult and fill the project section through
 * setUpProjectDetailsSection; setUpListingDetailsSection then rebuilds the listings section from a
 * list. An action button puts the screen into a selection mode, stored in CURRENT_MESSAGE_MODE,
 * which shows the checkboxes and decides what the Send button does. The selection is read back
 * from the details adapter's checkbox array, and network calls run on background threads or
 * SimpleRequestResponseTask, with UI updates posted back to the UI thread.
 */
package sg.eldaza.mobile.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.MultiSectionsAdapter;
import sg.eldaza.mobile.adapter.SearchResultListingDetailsAdapter;
import sg.eldaza.mobile.adapter.SearchResultListingSectionTitleAdapter;
import sg.eldaza.mobile.adapter.SmsChoiceAdapter;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.DomainObjectsToJsonUtil;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.PdfUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.comparator.ListingPOSortByDateComparator;
import sg.eldaza.mobile.comparator.ListingPOSortByPSFComparator;
import sg.eldaza.mobile.comparator.ListingPOSortByPriceComparator;
import sg.eldaza.mobile.comparator.ListingPOSortBySizeComparator;
import sg.eldaza.mobile.component.TitleBar2;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.SimpleRowsDialog;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.domain.BasicInfoPO;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.domain.HomeSearchCriteriaPO;
import sg.eldaza.mobile.fragment.ViewByListingsFragment;
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.tasks.LeadGenerationTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Abstract base for the listing screens. setViews calls getListingsResult before it looks up
 * actionLayout, sendMessageLayout and the action buttons, so an implementation must not use those
 * fields synchronously from inside getListingsResult.
 */
public abstract class SearchResultListingsActivity extends BaseActivity{
	
	/* Actions */
	protected static String ACTION_AGENT_CONNECT_DELETE_LISTINGS = "deleteListing";
	/**
	 * Each action constant is sent as the value of the "action" request parameter to the cobroke
	 * endpoints.
	 */
	protected static String ACTION_AGENT_CONNECT_REMOVE_LISTING_FROM_FOLDER = "removeListingFromFolder";
	protected static String ACTION_AGENT_CONNECT_ADD_LISTING_TO_FOLDER = "addListingToFolder";
	/**
	 * Sent by populateUpdateSSMParamters when updateRemark posts the SSM tracking request.
	 */
	protected static String ACTION_AGENT_CONNECT_TRACK_BULK_SSM = "sendBulkSSMTracking";
	/**
	 * Sent by populateExportPDFParameterMap. The server answers with either an error or a "url"
	 * that handleResponse opens.
	 */
	protected static final String ACTION_EXPORT_LISTINGS_AS_PDF = "exportListingAsPDF";
	/* Parameters */
	protected static final String PARAM_APP_NAME = "appName";
	protected static final String PARAM_CLIENT_NAME = "clientName";
	/**
	 * Export sends a JSON array of id/exclusive objects under this key. Delete-from-market sends
	 * one raw listing id under the same key.
	 */
	protected static final String PARAM_LISTING_PROPERTY_ID = "listingPropertyId";
	/**
	 * Delete-from-market sends the listing's agent connect listing property id under this key.
	 */
	protected static final String PARAM_TAGGED_LISTING_PROPERTY_ID = "taggedListingPropertyId";
	protected static final String PARAM_EXCLUSIVE_IND = "exclusive";

	protected static final String PARAM_REMARKS = "remarks";
	
	
	/**
	 * Both adapters are replaced on every setUpListingDetailsSection call and stay null until the
	 * first call. reinitializeActionState, showCheckbox, handleCheckAll and checkHeaderCheckedBox
	 * all depend on that call having happened.
	 */
	protected SearchResultListingSectionTitleAdapter titleAdapter;
	protected SearchResultListingDetailsAdapter detailsAdapter;
	protected ListView listView;
	protected ViewFlipper flipper;
	/**
	 * Holds every section shown in listView. The listings section is replaced in place under
	 * PROJECT_DETAILS_TAG rather than added again.
	 */
	protected MultiSectionsAdapter adapter;
	
	protected int position;
	protected int previousPosition = -1;

	/**
	 * Sort keys per sortRunnable are 0 price, 1 PSF, 2 size and 3 date. The defaults give
	 * newest-first by date.
	 */
	protected int currentSortOption = 3;
	protected boolean sortDesc = true;
	/**
	 * Passed to each new title adapter so the header can tell a first load from a re-sort.
	 */
	protected boolean initialLoad = true;
	

	protected String callerClassName, folderId;
	
	/**
	 * Master list for the screen. sortRunnable reorders this same list object in place, and lead
	 * tracking reports each listing's index in it as its position.
	 */
	protected List<HomeListingPO> salesListingPOList = new ArrayList<HomeListingPO>();
	protected List<HomeListingPO> rentListingPOList = new ArrayList<HomeListingPO>();
	
	/**
	 * Fed into every newly built adapter, so a rebuilt section keeps the current checkbox
	 * visibility.
	 */
	protected boolean showCheckBox = false;
	
	/**
	 * Lets anonymous listeners and runnables pass the activity without qualifying this.
	 */
	protected final SearchResultListingsActivity activity = this;
	
	/**
	 * Mode values held in CURRENT_MESSAGE_MODE. The four PDF modes come from
	 * ViewByListingsFragment, and the Send handler tests FREE_SMS, ADD_TO_CLIENT_FOLDER, PHONE_SMS
	 * and SSM first. A PDF constant equal to 1, 7, 2 or 3 would therefore be handled as that
	 * earlier mode.
	 */
	private int FREE_SMS = 1;
	private int PHONE_SMS = 2;
	private int SSM = 3;
	
	/**
	 * Section ids inside MultiSectionsAdapter. scrollListViewToSelectedItem uses them to work out
	 * how many rows sit above a listing.
	 */
	protected static final String PROJECT_DETAILS_TAG = "Details";
	protected static final String PROJECT_INFO_TAG = "Info";
	
	/**
	 * Running selection kept by handleCheckAll and removeSelectedListingPO. getSelectedListing
	 * returns it only while detailsAdapter is still null.
	 */
	protected List<HomeListingPO> selectedList = new ArrayList<HomeListingPO>();
	protected HomeSearchCriteriaPO searchCriteria = null;
	
	/**
	 * Forwarded to the details adapter only when it is non-empty.
	 */
	protected String fromSearchListing;
	/**
	 * Read from the default preferences key "fromwhere", which addToClientFolder writes before it
	 * opens the folder screen.
	 */
	public String gotoThisPageFrom;
	public boolean gotoFolderFromBottomButton;
	public boolean isLoadFolderAfterAdded;
	/**
	 * Stays null until getIncludePublicListingIndicator gets a non-null "result". Until then the
	 * free SMS button fetches it before entering FREE_SMS mode.
	 */
	private String includePublicListing;
	@Override
	void getParametersFromIntent() {
		folderId = getIntent().getStringExtra("folderId");
		fromSearchListing = getIntent().getStringExtra("fromSearchListing");
		callerClassName = getIntent().getStringExtra("caller");
		searchCriteria= (HomeSearchCriteriaPO) getIntent().getSerializableExtra("SearchCriteria");
	}

	protected TitleBar2 t2;

	@Override
	void setViews() {
		t2 = (TitleBar2) findViewById(R.id.titlebar2);
		t2.setTitle("Listings");
		
		// Missing preference gives "" rather than null.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		gotoThisPageFrom = sp.getString("fromwhere", "");
		
		flipper = (ViewFlipper) findViewById(R.id.flipper_listing);
		listView = (ListView)findViewById(R.id.listview_listings);
		
		// Attached before getListingsResult runs, so a subclass can add its sections straight into
		// adapter.
		adapter = new MultiSectionsAdapter(this, 100);
		listView.setAdapter(adapter);
		
		actionButton = (Button) findViewById(R.id.button_action);
		
		getListingsResult();
		actionLayout = (LinearLayout) findViewById(R.id.linearlayout_action);
		sendMessageLayout = (LinearLayout) findViewById(R.id.sendMessageLayout);
		btnFreeSMS = (Button) findViewById(R.id.btnFreeSMS);
		btnFreeSMS.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Free SMS needs permissionGranded. On the first click includePublicListing is
				// still empty, so the indicator is fetched and its callback enters FREE_SMS mode.
				// Later clicks enter the mode at once.
				boolean authorise = permissionGranded();
				if(authorise){
					if(StringUtil.isNullOrEmpty(includePublicListing))
					{
						getIncludePublicListingIndicator(true);
					}else
					{
						prepareToSendMessage(FREE_SMS);
					}
					
				}else
				{
					UIUtil.getAlertDialog(activity, "AgentConnect", getString(R.string.packageHREOnly)).show();
				}
				
			}
		});
		
		// Uses the same view id as actionButton, so both fields point to one button, and that
		// button opens showMoreDialog.
		btnMore = (Button) findViewById(R.id.button_action);
		btnMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showMoreDialog();
				
			}
		});
		
		
		
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel leaves selection mode, hides the checkboxes and clears every tick.
				reinitializeActionState();
			}
		});

		btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Send acts on whatever mode prepareToSendMessage last set. Mode 0, which is the
				// state after cancel, matches no branch and does nothing.
				if(CURRENT_MESSAGE_MODE == FREE_SMS){
					
					sendFreeSMSByManualSelect();
					
				}else if(CURRENT_MESSAGE_MODE == ADD_TO_CLIENT_FOLDER){
					addToClientFolder();
					
				}else if(CURRENT_MESSAGE_MODE == PHONE_SMS){
					
					sendMassSMS();
				}else if(CURRENT_MESSAGE_MODE == SSM){
					
					massSSM();
				}else if(CURRENT_MESSAGE_MODE == ViewByListingsFragment.GENERATE_PDF_PHOTO_WITHOUT_CONTACT_INFO ||
						CURRENT_MESSAGE_MODE == ViewByListingsFragment.GENERATE_PDF_PHOTO_WITH_CONTACT_INFO ||
						CURRENT_MESSAGE_MODE == ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITHOUT_CONTACT || 
						CURRENT_MESSAGE_MODE == ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITH_CONTACT){
					
					
					// A null type becomes "" and then fails the emptiness test. Export therefore
					// runs only for a non-empty type that is not exactly "LTE"; the comparison is
					// case-sensitive.
					String subscriptionType = UserDao.getSubscriptionType(SearchResultListingsActivity.this);
					if (StringUtil.isNullOrEmpty(subscriptionType)){
						subscriptionType = "";
					}
					
					// LTE
					if(!StringUtil.isNullOrEmpty(subscriptionType) && !subscriptionType.equals("LTE")){
						exporToPDF();
					}else{
						UIUtil.getAlertDialog(activity, "AgentConnect", getString(R.string.packagewarning)).show();
					}
					
				}
			}
		});
		btnPhoneSMS = (Button) findViewById(R.id.button_massSMS);
		btnPhoneSMS.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same subscription gate as PDF export. The empty if-branch means "allowed", and
				// any other case shows the warning and returns before the mode is entered.
				String subscriptionType = UserDao.getSubscriptionType(SearchResultListingsActivity.this);
				if (StringUtil.isNullOrEmpty(subscriptionType)){
					subscriptionType = "";
				}
				
				// LTE
				if(!StringUtil.isNullOrEmpty(subscriptionType) && !subscriptionType.equals("LTE")){
					
				}else{
					UIUtil.getAlertDialog(activity, "AgentConnect", getString(R.string.packagewarning)).show();
					return;
				}
				prepareToSendMessage(PHONE_SMS);
			}
		});

	}

	/**
	 * Posts the indicator request to the SMS endpoint and stores the returned "result" string.
	 * When goToShowDialog is true it then enters FREE_SMS mode. A missing or null "result" changes
	 * nothing, so the next free SMS click fetches again.
	 */
	public void getIncludePublicListingIndicator(final boolean goToShowDialog)
	{
	
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "getIncludePublicListingIndicator");
		String jsonUrl = PackageUtil.getBaseUrl(this)+"/mobile/cobroke/sms.cobroke";
		SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, jsonUrl, params, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject jsonResponse)
					throws Exception {
				if(jsonResponse.has("result") && !jsonResponse.isNull("result")){
					includePublicListing = jsonResponse.getString("result");
					if(goToShowDialog){
						prepareToSendMessage(FREE_SMS);
					}
				}
				
			}
			
		});
		// Runs asynchronously, so includePublicListing is still empty when this method returns.
		task.execute();
	}
	
	/* Action bar */
	protected Button actionButton;

	/**
	 * actionLayout shows in the normal state and sendMessageLayout shows in selection mode.
	 * prepareToSendMessage and reinitializeActionState swap their visibility.
	 */
	LinearLayout actionLayout;
	
	/* Send Message states */
	LinearLayout sendMessageLayout;

	Button btnFreeSMS, btnPhoneSMS, btnSend, btnCancel, btnMore;
	protected boolean checkAll = false;
	
	/* Send Message Modes */
	private int GENERATE_PDF = 5;
	/**
	 * Client-folder selection mode, chosen from the second item of showMoreDialog.
	 */
	private int ADD_TO_CLIENT_FOLDER = 7;
	
	/**
	 * 0 means no selection mode is active.
	 */
	private int CURRENT_MESSAGE_MODE = 0;
	
	/**
	 * Returns the screen to its normal state: clears the mode, swaps the bars back, unticks the
	 * header and hides the checkboxes in both adapters.
	 */
	private void reinitializeActionState() {
		CURRENT_MESSAGE_MODE = 0;
		actionLayout.setVisibility(View.VISIBLE);
		sendMessageLayout.setVisibility(View.GONE);
		
		
		showCheckBox = false;
		
		titleAdapter.setCheckedCheckBox(false);
		titleAdapter.notifyDataSetChanged();
		titleAdapter.setShowCheckBox(false);
		
		
		// A fresh array sized to the current listings is all false, which clears every row's tick.
		boolean[] checkBoxState = new boolean[detailsAdapter.getListings().size()];
		detailsAdapter.setCheckBoxState(checkBoxState);
		detailsAdapter.setShowCheckBox(false);
		detailsAdapter.notifyDataSetChanged();
		

		
		adapter.notifyDataSetChanged();
	}

	/**
	 * Turns each ticked listing into a SelectedListing and hands the result to
	 * SendFreeSMSActivity. The seller id is the assigned agent's user id, or the listing's seller
	 * user id when there is no agent or that id is empty, and "N.A." becomes "". The listing id
	 * has every "A" removed, so "A123" is sent as "123".
	 */
	private void sendFreeSMSByManualSelect() {
		
		List<HomeListingPO> selectedListing = getSelectedListing();
		
		// An empty selection shows an error and opens nothing.
		if (selectedListing == null || selectedListing.size() == 0) {
			UIUtil.getAlertDialog(this, getString(R.string.error), getString(R.string.searchListingProjectListings_smsNoRecipientError))
					.show();
		} else {
			List<String> listingPoStrList = new ArrayList<String>();
			for(HomeListingPO selectedHomeListingPO: selectedListing){
				
				
				AgentPO assignedAgent = selectedHomeListingPO.getAgentPO();
				String assignedAgentUserId;

				if (assignedAgent != null) {
					assignedAgentUserId = assignedAgent.getUserId();
				} else {
					assignedAgentUserId = "";
				}

				if (StringUtil.isNullOrEmpty(assignedAgentUserId)) {
					assignedAgentUserId = selectedHomeListingPO.getSellerUserId();
				}

				if ("N.A.".equalsIgnoreCase(assignedAgentUserId)) {
					assignedAgentUserId = "";
				}
				
				SelectedListing selectedListing2 = new SelectedListing();
				selectedListing2.listingId = selectedHomeListingPO.getId().replace("A", "");
				

				// Sets ListingType on the selected listing object itself. It ends as "SRX" when
				// exclusive, ALMS-unique or ALMS is "Yes", and "P" otherwise. equals is called on
				// each getter's result, so those getters must not return null here.
				if (selectedHomeListingPO.getExclusive().equalsIgnoreCase("Yes")) {
					selectedHomeListingPO.ListingType = "SRX";
				} else {
					if (selectedHomeListingPO.getAlmsUniqueListing().equals("Yes")) {
						selectedHomeListingPO.ListingType = "SRX";
					} else {
						if (selectedHomeListingPO.getAlmsListing().equals("Yes")) {
							selectedHomeListingPO.ListingType = "SRX";
						} else {
							if (!selectedHomeListingPO.getSource().equals("P") && !selectedHomeListingPO.getSource().equals("X")) {
								selectedHomeListingPO.ListingType = "P";
							} else {
								selectedHomeListingPO.ListingType = "P";
							}
						}
					}
				}
				System.out.println("Listing Type Public "+ selectedHomeListingPO.ListingType);
					
				// isMclp is "0" for a "P" listing and "1" for an "SRX" listing.
				if (selectedHomeListingPO.ListingType.equalsIgnoreCase("P")) {
					selectedListing2.isMclp = "0";
				}else{
					selectedListing2.isMclp = "1";
				}
				selectedListing2.sellerUserId = assignedAgentUserId;
				// Gson writes the inner class's public fields with their own names as JSON keys.
				listingPoStrList.add(new Gson().toJson(selectedListing2));
				
			}
			
			HomeListingPO listingPO = null;
			// With exactly one selection the whole listing object goes to the next screen instead
			// of the JSON list.
			if (selectedListing.size() == 1) {
				 listingPO = selectedListing.get(0);
				if (listingPO.getExclusive().equalsIgnoreCase("Yes")) {
					listingPO.ListingType = "SRX";
				} else {
					if (listingPO.getAlmsUniqueListing().equals("Yes")) {
						listingPO.ListingType = "SRX";
					} else {
						if (listingPO.getAlmsListing().equals("Yes")) {
							listingPO.ListingType = "SRX";
						} else {
							if (!listingPO.getSource().equals("P") && !listingPO.getSource().equals("X")) {
								listingPO.ListingType = "P";
							} else {
								listingPO.ListingType = "P";
							}
						}
					}
				}
			}
			
			
			

			Intent intent = new Intent(this, SendFreeSMSActivity.class);
			String sourceUserId = UserDao.getUserId(this);
			
			intent.putExtra("sourceUserId", sourceUserId);
			if (listingPO != null) {
				intent.putExtra("individual", listingPO);
			} else {
				// ArrayList.toString joins the JSON strings inside brackets with ", ". For example
				// two entries give "[{...}, {...}]", which reads as a JSON array.
				intent.putExtra("listingPos", listingPoStrList.toString());
			}
			startActivity(intent);
		}
		
	}

	/**
	 * Returns true only for "HRD", "HRC" or "HRB", ignoring case. Any other value, including null
	 * and "HRE", gives false.
	 */
	private boolean permissionGranded(){
		
		boolean result = false;
		
		String subscriptionType = UserDao.getSubscriptionType(this);
	
		if ("HRD".equalsIgnoreCase(subscriptionType)){
			result = true;
		}else if("HRC".equalsIgnoreCase(subscriptionType)){
			result = true;
		}else if("HRB".equalsIgnoreCase(subscriptionType)){
			result = true;
		}else if("HRE".equalsIgnoreCase(subscriptionType)){
		}
		
		return result;
		
	}

	/**
	 * Builds new title and details adapters for the given list. The header reads "Listings (n)",
	 * so a three-item list shows "Listings (3)". Sort state and checkbox visibility are carried
	 * over from the fields.
	 */
	protected void setUpListingDetailsSection(List<HomeListingPO> listingPOList) {
		titleAdapter = new SearchResultListingSectionTitleAdapter(this, "Listings ("+listingPOList.size()+")", sortDesc, currentSortOption,
				initialLoad, showCheckBox);
		
		detailsAdapter = new SearchResultListingDetailsAdapter(this, listingPOList ,showCheckBox);
		detailsAdapter.setCallerClass(callerClassName);
		
		if(!StringUtil.isNullOrEmpty(fromSearchListing)){
			detailsAdapter.setFromSearchListing(fromSearchListing);
		}
		
		
		// Replaces the existing listings section, so repeated sorts or filters do not stack
		// sections.
		adapter.updateOrAddSection(PROJECT_DETAILS_TAG, titleAdapter, false, detailsAdapter);
		
		// Reapplies the select-all flag to the fresh adapter. This rebuilds both the checkbox
		// array and selectedList, so select-all survives a sort.
		handleCheckAll(checkAll, null);
	}
	/**
	 * Keeps only sales listings whose seller-has-token value is "true" in any case;
	 * Boolean.valueOf treats null and any other text as false. It then resets select-all and shows
	 * the checkboxes.
	 */
	protected void setUpListingDetailsWithSSM(){
		List<HomeListingPO> listingPOList = new ArrayList<HomeListingPO>();
		for (HomeListingPO listingPO : salesListingPOList) {
			if (Boolean.valueOf(listingPO.getSellerHasToken())) {
				listingPOList.add(listingPO);
			}
		}

		checkAll = false;

		setUpListingDetailsSection(listingPOList);

		showCheckbox();
	}
	
	protected void showAllListing(){
		// Rebuilds the section from the full master list, undoing the token filter.
		setUpListingDetailsSection(salesListingPOList);
	}
	
	abstract void setUpProjectDetailsSection(BasicInfoPO projectDetails);
	
	public void viewNearbyProjects(View v) {
		}

	public void sendMassSSM(View v) {
		massSSM();
	}
	
	/**
	 * Requires a professional-or-above subscription and at least one selected seller. It records
	 * one lead covering all ticked listings and then calls updateRemark, which opens the SSM
	 * compose screen.
	 */
	private void massSSM() {
		ArrayList<AgentPO> selectedAgentList = getSelectedAgentList();
		boolean authorise = CommonUtil.isProfessionalAndAbove(UserDao.getSubscriptionType(this));

		if(!authorise){
			showAlertDialog(getString(R.string.error), getString(R.string.featurelimited));

			return;
		} else{

			if (selectedAgentList == null || selectedAgentList.size() == 0) {
				showAlertDialog(getString(R.string.error),
						getString(R.string.ssm_noRecipientSelected));
			}else{
				String toUserIds="";
				String position="";
				String listingIds="";
				String circleListingIds="";
				// Builds parallel comma lists from the checked listings with one slot per listing. Plain
				// listings fill listingIds and leave circleListingIds empty; exclusive or ALMS
				// listings do the reverse. For example, plain "a" then exclusive "b" gives
				// listingIds "a," and circleListingIds ",b". A listing missing from
				// salesListingPOList gets position -1.
				List<HomeListingPO> checkedList = getSelectedListing();
				for(int i=0;i<checkedList.size();i++){
					HomeListingPO tmp=checkedList.get(i);
					toUserIds = toUserIds +(i==0?"":",") + tmp.getSellerUserId();
					position = position +(i==0?"":",") + salesListingPOList.indexOf(tmp);
					boolean isExclusive = "Yes".equals(tmp.getExclusive());
					boolean isAlms = "Yes".equals(tmp.getAlmsUniqueListing()) || "Yes".equals(tmp.getAlmsListing()) ;
					if(! isExclusive && ! isAlms){
						listingIds = listingIds +(i==0?"":",") + tmp.getEncryptedId();
						circleListingIds = circleListingIds +(i==0?"":",") + "";
					}else{
						listingIds = listingIds +(i==0?"":",") + "";
						circleListingIds = circleListingIds +(i==0?"":",") + tmp.getEncryptedId();
					}
				}
				// Medium "4" is used for SSM leads. showSMSChoiceDialog sends the same feature
				// with medium "1".
				LeadGenerationTask leadGenerationTask = new LeadGenerationTask(this);
				leadGenerationTask.setFeature("1").setFromUserId(UserDao.getUserId(this)).setMedium("4").setToUserId(toUserIds).setPosition(position).setListingId(listingIds).setCircleListingId(circleListingIds).run();
				updateRemark();
			}
		}
	}
	/**
	 * Passes the de-duplicated seller list, rebuilt from the current ticks, to the compose screen.
	 */
	private void goToComposeSSM(){
		Intent intent = new Intent(this, SSMMessageActivity.class);
		intent.putExtra("AgentPOList", getSelectedAgentList());
		startActivity(intent);		
	}
	/**
	 * Remarks are marked on the UI thread before the post starts. The compose screen opens once
	 * the post returns or fails; a failure is also passed to ExceptionHandler on the UI thread.
	 */
	private void updateRemark() {
		// Marks each ticked listing object in memory before the post begins.
		for (HomeListingPO listingPO : getSelectedListing()) {
			addRemarksToPO(listingPO);
		}

		showProgressDialog();

		// The post runs off the UI thread. Both outcomes hide the progress dialog and open the
		// compose screen, so a failed post never blocks composing.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					String url = PackageUtil.getBaseUrl(SearchResultListingsActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke";

					Map<String, String> paramsMap = populateUpdateSSMParamters();

					jsonResponse = JSONHTTPPoster.doPost(activity, url, paramsMap);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							hideProgressDialog();
							goToComposeSSM();
						}
					});

				} catch (Exception e) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							hideProgressDialog();
							goToComposeSSM();
						}
					});
					// Queued after the compose runnable, so the compose screen opens first and the
					// error is reported after it.
					runOnUiThread(new ExceptionHandler(activity, e));
				}

			}

		}).start();
	}
	
	/**
	 * Sends the ticked listings as a JSON array built by DomainObjectsToJsonUtil, under the SSM
	 * tracking action.
	 */
	private Map<String, String> populateUpdateSSMParamters() throws Exception {
		Map<String, String> paramsMap = new HashMap<String, String>();

		paramsMap.put("action", ACTION_AGENT_CONNECT_TRACK_BULK_SSM);
		paramsMap.put("listingPropertyId", DomainObjectsToJsonUtil.convertHomeListingListToJsonArray(getSelectedListing()).toString());
		paramsMap.put("appName", "Cobroke");

		return paramsMap;
	}
	
	/**
	 * A null remark becomes the marker alone. Otherwise the marker is appended only when the
	 * remark does not already contain "SSM", so sending twice does not stack it. The same test
	 * also skips any remark whose own text contains "SSM".
	 */
	private void addRemarksToPO(HomeListingPO listingPO) {
		String remarks = listingPO.getRemarks();
		if(remarks == null){
			listingPO.setRemarks(" \ufffdSSMed.");
			return;
		}else{		
			boolean sameRemarkExist = remarks.contains("SSM");
			
			if (!sameRemarkExist) {
				listingPO.setRemarks(listingPO.getRemarks() +" \ufffdSSMed.");
			}	
		}
	}
	
	/**
	 * Builds one AgentPO per ticked listing from its seller fields and keeps only the first per
	 * user id. Sellers u1, u2, u1 give [u1, u2] in first-seen order.
	 */
	private ArrayList<AgentPO> getSelectedAgentList() {
		List<HomeListingPO> listingList = getSelectedListing();
		if (listingList != null) {
			ArrayList<AgentPO> selectedAgentList = new ArrayList<AgentPO>();
			for (HomeListingPO homeListingPO : listingList) {
				AgentPO tmpAgentPO = new AgentPO();
				tmpAgentPO.setName(homeListingPO.getSellerName());
				tmpAgentPO.setContactNumber(homeListingPO.getSellerContact());
				tmpAgentPO.setUserId(homeListingPO.getSellerUserId());
				if (!existsSameAgentInSelectedAgentList(tmpAgentPO, selectedAgentList)) {
					selectedAgentList.add(tmpAgentPO);
				}
			}
			return selectedAgentList;
		}
		return null;
	}

	/**
	 * Compares user ids with equals on the entries already kept, so those ids must be non-null.
	 */
	private boolean existsSameAgentInSelectedAgentList(AgentPO tmpAgentPO, ArrayList<AgentPO> selectedAgentList) {
		for (AgentPO tmpSelectedAgentPO : selectedAgentList) {
			if (tmpSelectedAgentPO.getUserId().equals(tmpAgentPO.getUserId())) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Runs on the background thread started by sort. Options 0 to 3 choose price, PSF, size or
	 * date, ordered by sortDesc. The list is copied into an array, sorted, and written back into
	 * the same list object, so anything else holding that list sees the new order.
	 */
	protected void sortRunnable(final int sortOption, final boolean sortDesc, final String type) {
		
		currentSortOption = sortOption;
		this.sortDesc = sortDesc;
		Comparator<? super HomeListingPO> comparator = null;
		if (sortOption == 0) {
			comparator = new ListingPOSortByPriceComparator(sortDesc);
		} else if (sortOption == 1) {
			comparator = new ListingPOSortByPSFComparator(sortDesc);
		} else if (sortOption == 2) {
			comparator = new ListingPOSortBySizeComparator(sortDesc);
		} else if (sortOption == 3) {
			comparator = new ListingPOSortByDateComparator(sortDesc);
		}
		HomeListingPO listingPOArray[] = new HomeListingPO[salesListingPOList.size()];
		listingPOArray = salesListingPOList.toArray(listingPOArray);
		Arrays.sort(listingPOArray, comparator);
		salesListingPOList.clear();
		salesListingPOList.addAll(Arrays.asList(listingPOArray));

		// The adapters must be rebuilt on the UI thread, so the rebuild is posted there.
		runOnUiThread(finishSorting);
	}
	
	/**
	 * Rebuilds the listings section from the freshly sorted list, refreshes the list view and
	 * hides the progress dialog that sort opened.
	 */
	protected Runnable finishSorting = new Runnable() {
		public void run() {
			setUpListingDetailsSection(salesListingPOList);

			adapter.notifyDataSetChanged();

			hideProgressDialog();
		}
	};
	
	protected Runnable sortListingRunnable;
	/**
	 * Shows progress and records the option and initial-load flag, then runs the sort on a new
	 * thread. sortDesc itself is stored later by sortRunnable.
	 */
	public void sort(final int sortOption, final boolean sortDesc, final boolean initialLoad, final String type) {
		showProgressDialog();
		this.currentSortOption = sortOption;
		this.initialLoad = initialLoad;
		sortListingRunnable = new Runnable() {
			public void run() {
				sortRunnable(sortOption, sortDesc, type);
			}
		};
		Thread thread = new Thread(null, sortListingRunnable, "MagentoBackground");
		thread.start();
	}
	
	abstract void getListingsResult();
	
	@Override
	int getRootLayout() {
		return R.layout.search_result_by_listings_flipper;
	}

 

	/**
	 * Item 0 is SSM, item 1 is Add To Client Folder and item 2 is PDF. SSM is blocked only for an
	 * empty type or "LTE". The other two also block "TRI", matched ignoring case, while "LTE" is
	 * matched exactly.
	 */
	private void showMoreDialog(){
		String[] items = new String[] {"SSM","Add To Client Folder","PDF Listing"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("")
		       .setItems(items, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {
		        	   String subscriptionType = UserDao.getSubscriptionType(SearchResultListingsActivity.this);
		   				if (StringUtil.isNullOrEmpty(subscriptionType)){
		   					subscriptionType = "";
		   				}
		               if(which == 0){
		            	   // LTE
			   				if(!StringUtil.isNullOrEmpty(subscriptionType) && !subscriptionType.equals("LTE")){
			   					
			   				}else{
			   					UIUtil.getAlertDialog(SearchResultListingsActivity.this, "AgentConnect", getString(R.string.packagewarning)).show();
			   					return;
			   				}
			   				
			   				prepareToSendMessage(SSM);
			   				
		               }else if(which == 1){
		            	// LTE & TRI
			   				if(!StringUtil.isNullOrEmpty(subscriptionType) && !subscriptionType.equals("LTE") && !subscriptionType.equalsIgnoreCase("TRI")){
			   					
			   					prepareToSendMessage(ADD_TO_CLIENT_FOLDER);
			   				}else{
			   					UIUtil.getAlertDialog(SearchResultListingsActivity.this, "AgentConnect", getString(R.string.packagewarning)).show();
			   					return;
			   					
			   				}
		            
		               }else{
		            	   
		            	   if(!StringUtil.isNullOrEmpty(subscriptionType) && !subscriptionType.equals("LTE") && !subscriptionType.equalsIgnoreCase("TRI")){
		            		   showPdfListing();
			   				}else{
			   					UIUtil.getAlertDialog(SearchResultListingsActivity.this, "AgentConnect", getString(R.string.packagewarning)).show();
			   					return;
			   				}
		            	   
		               }
		               
		              
		           }
		       }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   dialog.dismiss();
	               }
	           });
		Dialog dialog = builder.create();
		// Hides the window title after the builder has made the dialog and before it is shown.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
	}
	
	/**
	 * Maps each of the four entries to a PDF mode and enters selection mode. The export itself
	 * starts later from Send, through exporToPDF.
	 */
	private void showPdfListing(){
		String[] items = new String[] {"PDF Listing Summary with Contact","PDF Listing Summary without Contact","PDF Listing with Photo with Contact","PDF Listing with Photo without Contact"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("")
		       .setItems(items, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {
		        	  if(which == 0){
		            	   prepareToSendMessage(ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITH_CONTACT);
		              }else if(which == 1){
		            	   prepareToSendMessage(ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITHOUT_CONTACT);
		            	   
		               }else if(which == 2){
		            	   prepareToSendMessage(ViewByListingsFragment.GENERATE_PDF_PHOTO_WITH_CONTACT_INFO);
			    			
		    		   }else if(which == 3){
		    			   prepareToSendMessage(ViewByListingsFragment.GENERATE_PDF_PHOTO_WITHOUT_CONTACT_INFO);
		    		   }
		           }
		       }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   dialog.dismiss();
	               }
	           });
		Dialog dialog = builder.create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
	}
	
	/**
	 * Stores the mode, swaps the action bar for the send bar, labels Send for the mode and shows
	 * the checkboxes. A mode not listed keeps the previous label.
	 */
	private void prepareToSendMessage(final int mode) {
		CURRENT_MESSAGE_MODE = mode;
		actionLayout.setVisibility(View.GONE);
		sendMessageLayout.setVisibility(View.VISIBLE);

		if(CURRENT_MESSAGE_MODE == SSM){
			btnSend.setText("Send SSM"); 
			
		}else if(CURRENT_MESSAGE_MODE == PHONE_SMS ){
           btnSend.setText("Send SMS"); 
			
		}else if(CURRENT_MESSAGE_MODE == ViewByListingsFragment.GENERATE_PDF_PHOTO_WITHOUT_CONTACT_INFO ||
				CURRENT_MESSAGE_MODE == ViewByListingsFragment.GENERATE_PDF_PHOTO_WITH_CONTACT_INFO ||
				CURRENT_MESSAGE_MODE == ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITHOUT_CONTACT || 
				CURRENT_MESSAGE_MODE == ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITH_CONTACT){
			btnSend.setText("PDF Listing"); 
			
		}else if(CURRENT_MESSAGE_MODE == ADD_TO_CLIENT_FOLDER){
			btnSend.setText("Add To Client Folder"); 
			
		}else if(CURRENT_MESSAGE_MODE == FREE_SMS){
			btnSend.setText("Send"); 
		}
		
		showCheckbox();
	}
	
	/**
	 * Only flips flags on the existing adapters, so setUpListingDetailsSection must have run
	 * first.
	 */
	protected void showCheckbox(){
		
		showCheckBox = true;
		titleAdapter.setShowCheckBox(true);
		detailsAdapter.setShowCheckBox(true);
		
		adapter.notifyDataSetChanged();
	}

	public void massSMS(View v) {

		sendMassSMS();
	}

	/**
	 * With one listing ticked the contact chooser opens at once. With more, a dialog offers either
	 * only the listings whose seller has no token or all of them, showing each count. In both
	 * cases the warning dialog is shown last, so it appears on top.
	 */
	private void sendMassSMS() {
		final List<HomeListingPO> selectedListing = getSelectedListing();
		if (selectedListing == null || selectedListing.size() == 0) {
			showAlertDialog(getString(R.string.error), getString(R.string.searchListingProjectListings_smsNoRecipientError));
		}
		else {
			if (selectedListing.size() == 1) {
				showSMSChoiceDialog("", selectedListing);
				
				Dialog alertDialog2 = UIUtil.getAlertDialog(this, "Warning", getString(R.string.searchAgentSendSMSWarning));
				alertDialog2.setCancelable(true);
				alertDialog2.setCanceledOnTouchOutside(true);
				alertDialog2.show();
			} else {
	
				// A listing counts as having no token when its value is anything but "true",
				// ignoring case, including null.
				final List<HomeListingPO> listingsWithoutSSM = new ArrayList<HomeListingPO>();
				
				for (HomeListingPO listingPO : selectedListing) {
					boolean hasSSMToken = Boolean.valueOf(listingPO.getSellerHasToken());
					if (!hasSSMToken) {
						listingsWithoutSSM.add(listingPO);
					}
				}
	
				final Dialog dialog = new Dialog(this);
				dialog.setContentView(R.layout.sms_dialog_row);
				dialog.setTitle(getResources().getString(R.string.searchResultListings_smsTitle));
	
				Button textViewWithoutSSM = (Button) dialog.findViewById(R.id.textView_withoutSSM);
				textViewWithoutSSM.setText(getResources().getString(R.string.searchResultListings_smsWithoutSSM, listingsWithoutSSM.size()));
				textViewWithoutSSM.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						String emptyMessage = "";
						showSMSChoiceDialog(emptyMessage, listingsWithoutSSM);
					}
	
				});
	
				Button textViewAll = (Button) dialog.findViewById(R.id.textView_all);
				textViewAll.setText(getResources().getString(R.string.searchResultListings_smsAll, selectedListing.size()));
				textViewAll.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						
						showSMSChoiceDialog("", selectedListing);
					}
	
				});
	
				Button textViewCancel = (Button) dialog.findViewById(R.id.textView_cancel);
				textViewCancel.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	
				dialog.show();
				
				System.out.println("All inheir me");
				
				Dialog alertDialog2 = UIUtil.getAlertDialog(this, "Warning", getString(R.string.searchAgentSendSMSWarning));
				alertDialog2.setCancelable(true);
				alertDialog2.setCanceledOnTouchOutside(true);
				alertDialog2.show();
			}
		}
	}

	

	/**
	 * Joins the seller contacts with a trailing ";", so two sellers give "c1;c2;", and shows them
	 * in the chooser. A listing whose Jackson or JSON conversion fails is skipped without error.
	 */
	private void showSMSChoiceDialog(String message, List<HomeListingPO> listingList) {
		String contactsString = "";
		JSONArray redirectJsonArray = new JSONArray();
		for(HomeListingPO listingPO: listingList){
			contactsString += listingPO.getSellerContact()+";";
			try {
				redirectJsonArray.put(new JSONObject(getJacksonObjMapper().writeValueAsString(listingPO)));
			} catch (JSONException e) {
			} catch (IOException e) {
			}
		}
		SimpleRowsDialog contactDialog = new SimpleRowsDialog(this, null, new SmsChoiceAdapter(this, contactsString));
		contactDialog.show();

        String toUserIds="";
        String position="";
        String listingIds="";
        String circleListingIds="";
        // Builds the same parallel comma lists as massSSM, one slot per listing, with positions
        // taken from salesListingPOList.
        for(int i=0;i<listingList.size();i++){
            HomeListingPO tmp=listingList.get(i);
            toUserIds = toUserIds +(i==0?"":",") + tmp.getSellerUserId();
            position = position +(i==0?"":",") + salesListingPOList.indexOf(tmp);
            boolean isExclusive = "Yes".equals(tmp.getExclusive());
            boolean isAlms = "Yes".equals(tmp.getAlmsUniqueListing()) || "Yes".equals(tmp.getAlmsListing()) ;
            if(! isExclusive && ! isAlms){
                listingIds = listingIds +(i==0?"":",") + tmp.getEncryptedId();
                circleListingIds = circleListingIds +(i==0?"":",") + "";
            }else{
            	listingIds = listingIds +(i==0?"":",") + "";
                circleListingIds = circleListingIds +(i==0?"":",") + tmp.getEncryptedId();
            }
        }
        // With an empty list the chooser still opens, but no lead is recorded.
        if(listingList==null || listingList.size()==0){
        	return;
        }
        LeadGenerationTask leadGenerationTask = new LeadGenerationTask(this);
        leadGenerationTask.setFeature("1").setFromUserId(UserDao.getUserId(this)).setMedium("1").setToUserId(toUserIds).setPosition(position).setListingId(listingIds).setCircleListingId(circleListingIds).run();
	}
	
	
	public void exportPDF(View v){
		
		exporToPDF();
	}
	
	/**
	 * Accepts 1 to 50 ticked listings, asks for confirmation, then exports. The mode picks the
	 * flags; for example summary without contact calls startExporting(false, true).
	 */
	private void exporToPDF() {
		
		List<HomeListingPO> selectedListing = getSelectedListing();
		if(selectedListing.size() == 0) {
			UIUtil.getAlertDialog(this, getString(R.string.error), getString(R.string.searchListingProjectListings_smsNoRecipientError))
			.show();
			return;
		}
		
		if(selectedListing.size() > 50){
			UIUtil.getAlertDialog(this, getString(R.string.error), getString(R.string.searchResultListings_exportPDFLimits))
			.show();
			return;
		}
		
		// pop up confirm dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.searchResultListings_exportPDFPrompt2));
		builder.setCancelable(false);
		builder.setNegativeButton(R.string.cancel, null);
		builder.setPositiveButton(R.string.export, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				
				
				if(CURRENT_MESSAGE_MODE ==  ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITH_CONTACT){
		        	
					startExporting(true, true);
					
		        }else if(CURRENT_MESSAGE_MODE ==  ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITHOUT_CONTACT){
		        	  
		        	  startExporting(false, true);
		        	  
		        }else if(CURRENT_MESSAGE_MODE == ViewByListingsFragment.GENERATE_PDF_PHOTO_WITH_CONTACT_INFO){
		        	
		        	  startExporting(true, false);
		        	
		    	}else if(CURRENT_MESSAGE_MODE == ViewByListingsFragment.GENERATE_PDF_PHOTO_WITHOUT_CONTACT_INFO){
		    		  
		    		  startExporting(false, false);
		    	 }
				
			}
			
		});
		
		AlertDialog dialog = builder.create();
		dialog.show();
		
	}

	/**
	 * Posts the export request off the UI thread. On success handleResponse runs on the UI thread,
	 * and on failure the progress dialog is hidden and ExceptionHandler reports the error.
	 */
	private void startExporting(final boolean displayContacts,final boolean isSummaryReport){
		
		showProgressDialog();
		
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						String url =PackageUtil.getBaseUrl(SearchResultListingsActivity.this)
								+ "/mobile/cobroke/postCobrokeListing2.cobroke";
						
						
						Map<String, String> parameterMap = populateExportPDFParameterMap(displayContacts,isSummaryReport);
						jsonResponse = JSONHTTPPoster.doPost(SearchResultListingsActivity.this, url, parameterMap);
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								handleResponse();
								hideProgressDialog();
							}
						});
						
					} catch (Exception e) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								hideProgressDialog();
							}
						});
						runOnUiThread(new ExceptionHandler(SearchResultListingsActivity.this, e));
					}
					
				}
				
			}).start();
	}
	
	/**
	 * An "error" key, matched exactly or ignoring case, shows its value in an alert. Otherwise a
	 * "url" key is downloaded and opened as a PDF. A response with neither does nothing.
	 */
	private void handleResponse() {
		try {
			if (jsonResponse.has("error")
					|| JSONHTTPPoster.containIgnoreCaseKeys(jsonResponse,
							"error")) {
				String errorMessage = JSONHTTPPoster.getValueByIgnoreCaseKeys(
						jsonResponse, "error");
				UIUtil.getAlertDialog(
						this,
						getString(R.string.error),
						errorMessage).show();
			} else if(jsonResponse.has("url")){
				
				String pdf = jsonResponse.getString("url");
				
				PdfUtil.DownloadFileFromUrlAndShow(pdf,this);
				
			}
		} catch (Exception e) {
			new ExceptionHandler(this, e).run();
		}
	}
	
	
	/**
	 * The two flags are sent as the text "true" or "false".
	 */
	private Map<String, String> populateExportPDFParameterMap(final boolean displayContacts,final boolean isSummaryReport){
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", ACTION_EXPORT_LISTINGS_AS_PDF);
		params.put(PARAM_LISTING_PROPERTY_ID, convertListingListToString());
		params.put(PARAM_APP_NAME, "Cobroke");
		params.put("isSummaryReport", String.valueOf(isSummaryReport));
		params.put("displayContacts", String.valueOf(displayContacts));
		return params;
	}
	
	/**
	 * Checkbox index i is read against the adapter's own list, so the checkbox array must follow
	 * that list's order. With no details adapter yet, the running
	 * selectedList is returned instead.
	 */
	public List<HomeListingPO> getSelectedListing() {
		
		if (detailsAdapter!=null) {
			boolean[] checkBoxState = detailsAdapter.getCheckBoxState();
			List<HomeListingPO> homeListingPOList = new ArrayList<HomeListingPO>();
			// Walks the checkbox array by index into the adapter's own list, so the array must not
			// be longer than that list.
			for (int i=0; i<checkBoxState.length; i++) {
				if (checkBoxState[i]) {
					homeListingPOList.add(detailsAdapter.getListings().get(i));
				}
			}
			return homeListingPOList;
		}
		
		return selectedList;
	} 

	/**
	 * Serialises the ticked listings as a JSON array of {"id","exclusive"} objects, such as
	 * [{"id":"123","exclusive":"Yes"}]. Any exception is logged and "" is returned. org.json drops
	 * a key whose value is null.
	 */
	private String convertListingListToString(){
		
		List<HomeListingPO> tmpList = getSelectedListing();
		String jsonResult = "";
		JSONArray list = new JSONArray();
		
		if (tmpList != null) {

			try {
				for (HomeListingPO po : tmpList) {
					JSONObject listing = new JSONObject();
					listing.put("id", po.getId());
					listing.put("exclusive", po.getExclusive());
					list.put(listing);
				}
				
				jsonResult = list.toString();
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
			}
		}
		
		return jsonResult;
	}
	
	/**
	 * For every listing in the adapter, removes its entry from selectedList by id, then ticks it
	 * to match checkAll. A blacklisted listing is always left unticked and is not added. For
	 * example, three listings with the second blacklisted and checkAll true give [true, false,
	 * true], and the first and third are added to selectedList.
	 */
	public void handleCheckAll(boolean checkAll, String sectionId) {
		System.out.println("checkAll " + checkAll);
		this.checkAll  = checkAll;
		boolean[] checkBoxState = detailsAdapter.getCheckBoxState();
		List<HomeListingPO> listingPOList = detailsAdapter.getListings();
		HomeListingPO hlPO;
		for (int i=0; i<listingPOList.size(); i++) {
			 hlPO = listingPOList.get(i);
			 removeSelectedListingPO(hlPO);
		
			// The same listing is re-added only when checkAll is true and it is not blacklisted,
			// so selectedList never holds duplicates from this loop.
			if ( !hlPO.listingIsBlacklisted() ) {
				checkBoxState[i] = checkAll;
				if (checkAll) {
					selectedList.add(listingPOList.get(i));
				} 
			} else {
				checkBoxState[i] = false;
			}
		}
		
		
		detailsAdapter.setCheckBoxState(checkBoxState);
			
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Updates only the header checkbox. Row ticks are left alone.
	 */
	public void checkHeaderCheckedBox(boolean checkAll) {
		titleAdapter.setCheckedCheckBox(checkAll);
		titleAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Appends one row map with keys description, data and showGeneralInfo; the last is "YES" or
	 * "NO".
	 */
	protected void createRow(BasicInfoPO projectDetails,
			List<HashMap<String, String>> menuItems, String description, String data, boolean showGeneralInfo) {
		HashMap<String, String> map = new HashMap<String,String>();

			map.put("description", description );
			map.put("data", data );
			map.put("showGeneralInfo", showGeneralInfo ? "YES" : "NO");
			menuItems.add(map);
	}

	/**
	 * Gson writes these fields as keys of the same names. isMclp holds "0" or "1" as text.
	 */
	public class SelectedListing {
		public String listingId;
		public String sellerUserId;
		public String isMclp ;
		
	}

	/**
	 * From the client-folder screen the listing is removed from the folder named by folderId. From
	 * the own, circle or exclusive listing screens it is removed from the market after
	 * confirmation. Any other caller does nothing.
	 */
	public void deleteListing(HomeListingPO homeListingPO){
		
		if(callerClassName.equals(MyClientProjectListingsActivity.class.getSimpleName())){
			
			deleteListingFromFolder(homeListingPO);
			
		}else if(callerClassName.equals(MyListingProjectListingsActivity.class.getSimpleName()) || callerClassName.equals(MyCircleListingsProjectListingsActivity.class.getSimpleName()) 
				 || callerClassName.equals(MyExclusivesListActivity.class.getSimpleName())){
			
			showDeleteListingFromMarketConfirmbox(getString(R.string.app_name),
					getString(R.string.mylistings_removeListingConfirmation),
					homeListingPO);
		
		}
	}
	
	protected void showDeleteListingFromMarketConfirmbox(String title,
			String message, final HomeListingPO homeListingPO) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// OK sits on the neutral button, and cancel just closes the dialog.
		AlertDialog dialog = builder.setMessage(message).setTitle(title)
				.setNegativeButton(R.string.cancel, null)
				.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								deleteListingFromMarket(homeListingPO);
							}
						}).show();
	}

	/**
	 * Posts the delete with the listing id, its tagged property id and its exclusive flag. On
	 * reply it shows the "Success" message, removes the first master-list entry with the same id
	 * and refreshes the list.
	 */
	private void deleteListingFromMarket(final HomeListingPO homeListingPO) {

		String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";

		Map<String, String> params = new HashMap<String, String>();
		params.put("action", ACTION_AGENT_CONNECT_DELETE_LISTINGS);
		params.put(PARAM_LISTING_PROPERTY_ID, homeListingPO.getId());
		params.put(PARAM_TAGGED_LISTING_PROPERTY_ID,
				homeListingPO.getAgentConnectListingPropertyId());
		params.put(PARAM_EXCLUSIVE_IND, homeListingPO.getExclusive());

		SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, url, params, "Success", getString(R.string.pleaseWait), getString(R.string.removing),
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject jsonResponse) throws Exception {

						String message = jsonResponse.getString("Success");
						showAlertDialog(getString(R.string.app_name), message);

						for (HomeListingPO listingPO : salesListingPOList) {
							if (listingPO.getId().equals(homeListingPO.getId())) {

								// Removing inside a for-each loop is only allowed because the
								// break follows at once. Another iteration would throw
								// ConcurrentModificationException.
								salesListingPOList.remove(listingPO);
								break;
							}
						}

						adapter.notifyDataSetChanged();
					}

				});

		task.execute();
		
	}

	/**
	 * Removes the first entry with a matching id. The break is required, as in
	 * deleteListingFromMarket.
	 */
	public void removeSelectedListingPO(HomeListingPO hlPO) {
       
		for (HomeListingPO listingPO : selectedList) {
			if (listingPO.getId().equals(hlPO.getId())) {

				selectedList.remove(listingPO);
				break;
			}
		}
		
	}
		
	/**
	 * Sends the listing as a one-element id/exclusive array along with folderId as clientName. On
	 * reply it shows a fixed removal message and drops the listing from the master list.
	 */
	private void deleteListingFromFolder(final HomeListingPO homeListingPO){
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", ACTION_AGENT_CONNECT_REMOVE_LISTING_FROM_FOLDER);
		params.put("listingPropertyId", convertListingToString(homeListingPO));
		params.put("appName", "Cobroke");
		params.put("clientName", folderId);

		String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";

		SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, url, params, "successMessage", getString(R.string.pleaseWait), 
				getString(R.string.removing), new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject jsonResponse) throws Exception {

						String message = jsonResponse.getString("successMessage");
						showAlertDialog(getString(R.string.app_name), getString(R.string.myoffice_listingRemoved));
						handleDeleteResponse(homeListingPO);
						adapter.notifyDataSetChanged();
					}
				});

		task.execute();
	}
	
	/**
	 * Removes only the first listing with the same id, with the same break rule as
	 * deleteListingFromMarket.
	 */
	protected void handleDeleteResponse(HomeListingPO hlPO){
		
		
		for(HomeListingPO temp:salesListingPOList){
			
			if(temp.getId().equals(hlPO.getId())){
				
				salesListingPOList.remove(temp);
				
				break;
			}
		}
		
	}
	
	/**
	 * Same JSON shape as convertListingListToString, but for one listing, for example
	 * [{"id":"123","exclusive":"No"}]. An exception is logged and "" is returned.
	 */
	private String convertListingToString(HomeListingPO tmp) {
		String result = "";
		JSONArray list = new JSONArray();

		try {
			JSONObject listing = new JSONObject();
			listing.put("id", tmp.getId());
			listing.put("exclusive", tmp.getExclusive());
			list.put(listing);
			result = list.toString();
		} catch (Exception e) {
			Log.e("Error", e.getMessage());
		}

		return result;
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		getListingsResult();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode == 1){
			
			Log.d("HIT HERE","BOOM");
			
			HomeListingPO tempListing = (HomeListingPO) data.getSerializableExtra("HomeListingPO");
			
			if(tempListing != null){
				for(HomeListingPO listing:salesListingPOList){
					if(listing.getId().equals(tempListing.getId())){
						listing.setAdditionalInfo(tempListing.getAdditionalInfo());
						listing.setAgentConnectListingPropertyId(tempListing.getAgentConnectListingPropertyId());
						listing.setAskingPrice(tempListing.getAskingPrice());
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Needs at least one tick. It sends the ticked listings as an id/exclusive JSON array to the
	 * folder screen. If building the JSON fails the string stays empty and nothing opens.
	 */
	private void addToClientFolder(){
		
		List<HomeListingPO> selectedListing = getSelectedListing();
		if(selectedListing.size() == 0) {
			UIUtil.getAlertDialog(this, getString(R.string.error), getString(R.string.searchListingProjectListings_smsNoRecipientError))
			.show();
			return;
		}
		
		Intent intent = new Intent(this,AddToClientFolderActivity.class);
		JSONArray list = new JSONArray();
		String result = "";
		
		try {
			for (HomeListingPO listingPO : selectedListing) {
				JSONObject listing = new JSONObject();
				listing.put("id", listingPO.getId());
				listing.put("exclusive", listingPO.getExclusive());
				list.put(listing);
				
			}
			result = list.toString();
		} catch (Exception e) {
			Log.e("Error", e.getMessage());
		}
		
		if(!StringUtil.isNullOrEmpty(result)){
			intent.putExtra("listingIds", result);
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
			editor.putString("fromwhere", "view by listings fragment");
			// commit writes synchronously, so the "fromwhere" value is stored before the next
			// screen can read it.
			editor.commit();
			startActivity(intent);
		}
		
		
	}
	
	/**
	 * Returns the given visibility unchanged, except for the own, circle and exclusive listing
	 * callers, which get View.GONE. A null caller keeps the given value.
	 */
	protected int toShowSSM(int v_ssmFunction){
		int result = v_ssmFunction;
		
		if(callerClassName != null) {
			if(callerClassName.equals(MyListingProjectListingsActivity.class.getSimpleName()) || callerClassName.equals(MyCircleListingsProjectListingsActivity.class.getSimpleName())
					 || callerClassName.equals(MyExclusivesListActivity.class.getSimpleName())) {
				result = View.GONE;
			}
		}
		return result;
	}
	
	/**
	 * Follows the same caller rule as toShowSSM.
	 */
	protected int toShowMassSMS(int v_ssmFunction){
		int result = v_ssmFunction;
		
		if(callerClassName != null) {
			if(callerClassName.equals(MyListingProjectListingsActivity.class.getSimpleName()) || callerClassName.equals(MyCircleListingsProjectListingsActivity.class.getSimpleName())
					 || callerClassName.equals(MyExclusivesListActivity.class.getSimpleName())) {
				result = View.GONE;
			}
		}
		return result;
	}
	
	
	/**
	 * Adds the info section's title and content row counts plus the listings section's title rows
	 * to the listing index. For example, info 1 + 4 and a details title of 1 make sectionPos 2
	 * scroll to row 8. The info rows are added wherever that section sits.
	 */
	public void scrollListViewToSelectedItem(int sectionPos) {
		int diff = 0;
		for (MultiSectionsAdapter.Section section : adapter.getSections()) {
			
			if(PROJECT_INFO_TAG.equals(section.getSectionId())){
				
					diff += section.getContentAdapter().getCount();
					diff += section.getTitleAdapter().getCount();
			}
			
			if (PROJECT_DETAILS_TAG.equals(section.getSectionId()) ){
					diff += section.getTitleAdapter().getCount();
			}
		}
		final int actualPos = diff + sectionPos;
		
		// Waits 600 ms before scrolling, which gives the list time to lay out new rows.
		listView.postDelayed(new Runnable() {
			public void run() {
				listView.smoothScrollToPosition(actualPos);
				
			}
		}, 600);
		
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	

	
	
}
