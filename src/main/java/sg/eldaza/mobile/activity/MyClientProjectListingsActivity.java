/*
 * Shows the listings saved in one client folder and lets the agent export, remove or message them.
 * retrieveListings loads the folder from the server in pages of 50. For each listing it appends
 * values to many parallel lists, then getListItems joins them by index into the row maps that
 * ProjectListViewAdapter shows. After each page, receiveXVlaue asks the server for xValues of the
 * listings just added and refreshes the adapter. Checkbox modes (PDF export, removal) and
 * circle-checkbox modes (SSM, free SMS) change the selection held in the adapter, which the
 * export, delete and send methods then read. setViews reads tagId, sharedStatus and clientName,
 * which getParametersFromIntent must store first.
 */
package sg.eldaza.mobile.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.costum.android.widget.LoadMoreListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.ProjectListViewAdapter;
import sg.eldaza.mobile.adapter.SmsChoiceAdapter;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.DomainObjectsToJsonUtil;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.ListUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.PdfUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.AutoChangeBackgroundButton;
import sg.eldaza.mobile.component.AutoChangeBackgroundImageView;
import sg.eldaza.mobile.dao.NotesDao;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.SimpleRowsDialog;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.domain.AppointmentPO;
import sg.eldaza.mobile.domain.DroneViewPO;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.domain.ShopcartItemPO;
import sg.eldaza.mobile.domain.SsmMessagesPO;
import sg.eldaza.mobile.fragment.HomeViewingFragment;
import sg.eldaza.mobile.fragment.ViewByListingsFragment;
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.tasks.LeadGenerationTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class MyClientProjectListingsActivity extends BaseActivity implements ProjectListingsInterface {
    /**
     * Request key under which populateRequestParameterMap sends the folder tag id.
     */
    protected final static String PARAM_AGENT_TAGID = "agentConnectTagId";
    protected static String ACTION_AGENT_CONNECT_LOAD_TAG_LISTINGS_BY_PROJECT = "loadTagListingsByProject";

    private ListView listView;
    /**
     * The one list the adapter displays; searching and paging clear and refill this same instance,
     * so the adapter keeps seeing the current rows without being rebuilt.
     */
    private List<Map<String, Object>> listItems;
    /**
     * imageURLs through agentPOs, plus the state lists further down, are parallel lists that
     * retrieveListings fills in the same loop pass, so index i in each is read together by
     * getListItems to build row i.
     */
    private List<String> imageURLs;
    private List<String> projectNames;
    private List<String> projectIds;
    private List<String> listingIds;
    private List<String> sizes;
    private List<String> buildSizes;
    private List<String> bedrooms;
    private List<String> prices;
    private List<String> refIds;
    private List<String> encryptedIds;
    private List<String> refTypes;
    private List<String> projectForSaleOrRent;
    private List<String> hasLatestNote;
    private List<String> liveInd;
    private List<String> agentConnectTagIds;
    /**
     * One single-entry map per loaded listing, from listing type to project id, e.g. {"P": id};
     * receiveXVlaue reads it from xValueIndex onward to split ids by type.
     */
    private List<Map<String, String>> listTypeMapId;
    /**
     * Receives the listing id to xValue entries from receiveXVlaue and is handed to the adapter,
     * which gets the same list reference on every rebuild.
     */
    private List<Map<String, String>> listingIdMapXValue;
    private List<HomeListingPO> homeListingPOs;
    private List<AgentPO> agentPOs;
    /**
     * Ids of type P sent in the latest xValue request, in request order; a null P result at
     * position i is keyed by the i-th entry here.
     */
    private List<String> listPXValue;
    /**
     * Ids of every non-P type sent in the latest xValue request, in request order; used the same
     * way for null R results.
     */
    private List<String> listRXValue;
    /**
     * Position in listTypeMapId where the next xValue request starts, so later pages only ask for
     * the listings they added.
     */
    private int xValueIndex = 0;
    private List<String> builts;
    private List<String> cdResearchType;
    private List<String> address;
    private List<String> postalCode;
    private List<String> block;
    private List<String> quality;
    private List<String> exclusive;
    private List<String> almsUniqueListing;
    private List<String> almsListing;
    private List<String> source;
    private List<String> listingType;
    private RelativeLayout layover, relativeInviteClient, relativeInviteViaSMS, relativeInviteViaEmail;
    private List<String> sellerUserIds;
    private List<String> encryptedUserIds;
    private List<String> names;
    private NotesDao notesDao;
    /**
     * Read from shared preferences; "NOT SENT" and "PENDING" pick the status label and decide
     * whether the send agent code button returns after a cancel.
     */
    private String sharedStatus;
    /**
     * Folder id read from shared preferences; sent as the agent connect tag id when loading,
     * exporting and inviting.
     */
    public String tagId;
    private ProjectListingsLayoutForClient listingLayout;
    private TextView textViewClientName, textViewClientStatus, textViewTotalListingCount;
    private TextView addHomeListing, compareListing, createCustomListing;
    private LinearLayout homeViewingTab;
    public LinearLayout nextStepContainer;
    public RelativeLayout contactClient;
    private TextView textViewListingToExport, textViewAgentCode;
    public ImageView contactImage, chatImg, checklistImg, makeOfferImg, shortlistImage, imageViewTopRightArrow;
    private ImageView imgViewDownload;
    public Button buttonDownloadPDF, buttonCancelDownload;
    private RelativeLayout relativeLMainDetailsContainer, linearlayout_action;
    public LinearLayout mainTab;
    public LinearLayout subTab;
    public LinearLayout exportTab;
    private LinearLayout reminderLayout;
    private EditText editTextSearch;
    public CheckBox checkBoxDownloadProject;
    private List<String> messagingState;
    private List<String> appointmentState, appointmentStatus;
    private List<String> inspectionState;
    private List<String> offerState;
    /**
     * Filled asynchronously by getAgentName and read by getSMSContent, so it stays null until that
     * response has arrived.
     */
    private String agentName;//agent name who is currently using the application
    public ProjectListViewAdapter listViewAdapter;
    private String agentCode;
    /**
     * Task of the most recent xValue request, kept so its options are set before execute.
     */
    private SimpleRequestResponseTask xValueRequest;
    public boolean isStartLoadXValue = false;
    /**
     * Offset of the next page; 0 marks the first page, which shows a progress bar and creates a
     * new adapter, and load-more raises it by 50.
     */
    private int startIndex = 0;
    /**
     * Shared pattern for both the server's notesLastUpdated and the locally stored message send
     * time, so the two parse the same way before being compared.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * 1 while a checkbox mode (PDF export or removal) is shown, 0 otherwise; load-more is skipped
     * while it is 1 so new rows don't disturb the selection.
     */
    private int inEditMode = 0;
    private Button btnSSM, btnFreeSMS, btnSend, btnCancel;
    private int FREE_SMS = 1;
    private int PHONE_SMS = 2;
    private int SSM = 3;
    private int GENERATE_PDF = 5;
    private int ADD_TO_CLIENT_FOLDER = 7;
    /**
     * Holds FREE_SMS or SSM after prepareToSendMessage and 0 after reinitializeActionState;
     * btnSend decides what to send from it.
     */
    private int CURRENT_MESSAGE_MODE = 0;
    public AutoChangeBackgroundImageView buttonAddListing, buttonPDF, buttonRemoveListing;
    public AutoChangeBackgroundButton buttonSendAgentCode, buttonRemove;
    private AutoChangeBackgroundButton btnSelectAll;
    private AutoChangeBackgroundButton btnUnSelectAll;
    private AutoChangeBackgroundButton btnExportAll;
    /**
     * Empty until getIncludePublicListingIndicator stores the server result; while empty, the free
     * SMS button fetches it before opening the send mode.
     */
    private String includePublicListing;
    public CheckBox checkAll;
    /**
     * Client user id from the intent; passed on to the shortlist, compare, custom shortlist and
     * SSM screens.
     */
    public String userId;
    private LinearLayout actionLayout, sendMessageLayout;
    public String clientMobile, clientEmail;
    private RelativeLayout selectAllLayout;
    public String clientName;
    private HomeViewingFragment homeViewingFragment;
    private FragmentTransaction fragmentTransaction;

    public ShopcartItemPO appointments;

    public List<ShopcartItemPO> shortListPO;

    /**
     * Shopcart items parsed from the most recent page response only, since retrieveListings
     * replaces the list on each response; the compare screen receives it.
     */
    private List<ShopcartItemPO> shortListPOList;

    /**
     * Same object as this; lets the anonymous listeners call getString without qualifying the
     * outer class.
     */
    private BaseActivity baseActivity;


    /**
     * includePublicListing starts empty so the first free SMS tap fetches the indicator from the
     * server.
     */
    public MyClientProjectListingsActivity() {
        includePublicListing = "";
    }

    @Override
    int getRootLayout() {
        return R.layout.my_client_project_listings;
    }

    /**
     * Returns the live list of "true"/"false" strings, indexed like the other parallel lists,
     * marking listings with notes newer than the local message.
     */
    public List<String> getHasLatestNote() {
        return hasLatestNote;
    }

    /**
     * sharedStatus and tagId come from default shared preferences rather than the intent; the ""
     * defaults keep the equals checks in setViews from failing when a key is absent.
     */
    @Override
    void getParametersFromIntent() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        sharedStatus = sharedPreferences.getString("sharedStatus", "");
        tagId = sharedPreferences.getString("tagId", "");
        clientName = getIntent().getStringExtra("clientName");
        agentCode = getIntent().getStringExtra("agentCode");
        clientEmail = getIntent().getStringExtra("clientEmail");
        clientMobile = getIntent().getStringExtra("clientMobile");
        if (getIntent().hasExtra("userId")) {
            userId = getIntent().getStringExtra("userId");
        }

        // Checked after userId, so when both extras are present clientUserId wins.
        if (getIntent().hasExtra("clientUserId")) {
            userId = getIntent().getStringExtra("clientUserId");
        }

    }

    @Override
    void setViews() {
        /* Initialize variables */
        baseActivity = this;
        notesDao = new NotesDao(this);
        imageURLs = new ArrayList<String>();
        projectNames = new ArrayList<String>();
        projectIds = new ArrayList<String>();
        listingIds = new ArrayList<String>();
        refIds = new ArrayList<String>();
        encryptedIds = new ArrayList<String>();
        refTypes = new ArrayList<String>();
        projectForSaleOrRent = new ArrayList<String>();
        prices = new ArrayList<String>();
        sizes = new ArrayList<String>();
        buildSizes = new ArrayList<String>();
        bedrooms = new ArrayList<String>();
        listItems = new ArrayList<Map<String, Object>>();
        listTypeMapId = new ArrayList<Map<String, String>>();
        listingIdMapXValue = new ArrayList<Map<String, String>>();
        listRXValue = new ArrayList<String>();
        listPXValue = new ArrayList<String>();
        hasLatestNote = new ArrayList<String>();
        liveInd = new ArrayList<String>();
        agentConnectTagIds = new ArrayList<String>();
        builts = new ArrayList<String>();
        cdResearchType = new ArrayList<String>();
        address = new ArrayList<String>();
        postalCode = new ArrayList<String>();
        block = new ArrayList<String>();
        quality = new ArrayList<String>();
        exclusive = new ArrayList<String>();
        almsUniqueListing = new ArrayList<String>();
        almsListing = new ArrayList<String>();
        source = new ArrayList<String>();
        sellerUserIds = new ArrayList<String>();
        encryptedUserIds = new ArrayList<String>();
        names = new ArrayList<String>();
        agentPOs = new ArrayList<AgentPO>();
        homeListingPOs = new ArrayList<HomeListingPO>();
        messagingState = new ArrayList<String>();
        appointmentState = new ArrayList<String>();
        appointmentStatus = new ArrayList<String>();
        inspectionState = new ArrayList<String>();
        offerState = new ArrayList<String>();
        listView = (ListView) findViewById(R.id.listView_result);
        textViewClientName = (TextView) findViewById(R.id.textView_ClientName);
        textViewClientStatus = (TextView) findViewById(R.id.textView_ClientStatus);
        contactImage = (ImageView) findViewById(R.id.contactImage);
        contactClient = (RelativeLayout) findViewById(R.id.contactClient);
        textViewListingToExport = (TextView) findViewById(R.id.textView_ListingToExport);
        linearlayout_action = (RelativeLayout) findViewById(R.id.linearlayout_action);
        imgViewDownload = (ImageView) findViewById(R.id.imgViewDownload);
        editTextSearch = (EditText) findViewById(R.id.editText_SearchProject);



        relativeLMainDetailsContainer = (RelativeLayout) findViewById(R.id.relativeLMainDetailsContainer);
        mainTab = (LinearLayout) findViewById(R.id.mainTab);
        subTab = (LinearLayout) findViewById(R.id.subTab);
        exportTab = (LinearLayout) findViewById(R.id.exportTab);
        buttonDownloadPDF = (Button) findViewById(R.id.button_DownloadPDF);
        buttonCancelDownload = (Button) findViewById(R.id.button_CancelDownload);
        checkBoxDownloadProject = (CheckBox) findViewById(R.id.checkBox_DownloadProject);
        nextStepContainer = (LinearLayout) findViewById(R.id.nextStepContainer);
        chatImg = (ImageView) findViewById(R.id.chatImg);
        checklistImg = (ImageView) findViewById(R.id.checklistImg);
        makeOfferImg = (ImageView) findViewById(R.id.makeOfferImg);
        shortlistImage = (ImageView) findViewById(R.id.shortlistImage);

        imageViewTopRightArrow = (ImageView) findViewById(R.id.imageViewTopRightArrow);
        homeViewingTab = (LinearLayout) findViewById(R.id.homeViewingTab);
        addHomeListing = (TextView) findViewById(R.id.addHomeListing);
        compareListing = (TextView) findViewById(R.id.compareListing);
        createCustomListing = (TextView) findViewById(R.id.createCustomListing);


        layover = (RelativeLayout) findViewById(R.id.rl_layover);
        relativeInviteClient = (RelativeLayout) findViewById(R.id.rl_invite_list_options);
        relativeInviteViaSMS = (RelativeLayout) findViewById(R.id.rl_invite_via_sms);
        relativeInviteViaEmail = (RelativeLayout) findViewById(R.id.rl_invite_via_email);
        textViewAgentCode = (TextView) findViewById(R.id.textview_AgentCodeNo);
        listingLayout = (ProjectListingsLayoutForClient) findViewById(R.id.relativeLayout_ClientListing);
        reminderLayout = (LinearLayout) findViewById(R.id.linearLayout_Reminder);
        // tagId must already be read from preferences here, since the layout keeps the folder id
        // it gets now.
        listingLayout.setShowDeleteListing(true);
        listingLayout.setFolderId(tagId);
        btnSelectAll = (AutoChangeBackgroundButton) findViewById(R.id.button_selectAll);
        btnUnSelectAll = (AutoChangeBackgroundButton) findViewById(R.id.button_unselectAll);
        btnExportAll = (AutoChangeBackgroundButton) findViewById(R.id.button_exportAll);
        buttonPDF = (AutoChangeBackgroundImageView) findViewById(R.id.button_pdf);
        buttonDownloadPDF = (AutoChangeBackgroundButton) findViewById(R.id.button_DownloadPDF);
        buttonCancelDownload = (AutoChangeBackgroundButton) findViewById(R.id.button_CancelDownload);
        buttonAddListing = (AutoChangeBackgroundImageView) findViewById(R.id.button_addListing);
        buttonSendAgentCode = (AutoChangeBackgroundButton) findViewById(R.id.button_sendAgentCode);
        buttonRemoveListing = (AutoChangeBackgroundImageView) findViewById(R.id.button_removeListing);
        buttonRemove = (AutoChangeBackgroundButton) findViewById(R.id.button_removeme);
        btnSSM = (Button) findViewById(R.id.btnSSM);
        btnFreeSMS = (Button) findViewById(R.id.btnFreeSMS);
        btnSend = (Button) findViewById(R.id.btnSend);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        checkAll = (CheckBox) findViewById(R.id.listings_checkAll);
        actionLayout = (LinearLayout) findViewById(R.id.actionLayout);
        sendMessageLayout = (LinearLayout) findViewById(R.id.sendMessageLayout);
        selectAllLayout = (RelativeLayout) findViewById(R.id.selectAllLayout);
        textViewTotalListingCount = (TextView) findViewById(R.id.textview_total_listing_count);
        //*** Set page name and client name ***

        textViewClientName.setText(clientName);
        // With both email and mobile known, the label reads "Contact" and tapping opens
        // showMoreDialog; otherwise sharedStatus picks the label: "NOT SENT" gives red
        // "Uninvited", "PENDING" gives blue "Waiting for Connect", and any other value, including
        // "", gives green "Active".
        if (!StringUtil.isNullOrEmpty(clientEmail) && !StringUtil.isNullOrEmpty(clientMobile)) {
            textViewClientStatus.setText("Contact");
            textViewClientStatus.setVisibility(View.VISIBLE);
            contactImage.setVisibility(View.VISIBLE);
            contactClient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMoreDialog();
                }
            });
        } else if (sharedStatus.equals("NOT SENT")) {
            textViewClientStatus.setText("Uninvited");
            textViewClientStatus.setTextColor(getResources().getColor(R.color.red));
        } else if (sharedStatus.equals("PENDING")) {
            textViewClientStatus.setText("Waiting for Connect");
            textViewClientStatus.setTextColor(getResources().getColor(R.color.blue));
        } else {
            textViewClientStatus.setText("Active");
            textViewClientStatus.setTextColor(getResources().getColor(R.color.green));
        }


        imgViewDownload.setVisibility(View.VISIBLE);
        // Enters PDF selection mode like exportPDF, minus the export-all button; it sets a flag on
        // listViewAdapter, which exists only once the first page has loaded.
        imgViewDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("Download PDF format");
                linearlayout_action.setVisibility(View.VISIBLE);
                buttonDownloadPDF.setVisibility(View.VISIBLE);
                buttonCancelDownload.setVisibility(View.VISIBLE);
                inEditMode = 1;
                btnSelectAll.setVisibility(View.VISIBLE);
                btnUnSelectAll.setVisibility(View.VISIBLE);
                buttonPDF.setVisibility(View.GONE);
                buttonAddListing.setVisibility(View.GONE);
                buttonRemoveListing.setVisibility(View.GONE);
                buttonSendAgentCode.setVisibility(View.GONE);
                buttonRemove.setVisibility(View.GONE);


                listViewAdapter.isShowCheckBox = true;
            }
        });


        // Go to homeviewing
        homeViewingTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent intent = new Intent(MyClientProjectListingsActivity.this, ShortListMainActivity.class);
                intent.putExtra("clientUserId", userId);
                intent.putExtra("clientName", clientName);
                intent.putExtra("agentCode", agentCode);
                intent.putExtra("sharedStatus", sharedStatus);
                intent.putExtra("clientEmail", clientEmail);
                intent.putExtra("clientMobile", clientMobile);


                startActivity(intent);
                finish();

            }

        });


        //For add listing from client folder
        addHomeListing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addListings(view);
            }
        });

        //To compare
        compareListing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyClientProjectListingsActivity.this, SelectHomeForCompareActivity.class);

                // The list is attached only when the latest page produced shopcart items.
                if (!ListUtil.isNullOrEmpty(shortListPOList)) {
                    intent.putExtra("shortListPOList", (Serializable) shortListPOList);
                }

                intent.putExtra("clientUserId", userId);
                startActivity(intent);
            }
        });

        //For create custom shortlist
        createCustomListing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("Go to custom shortlist");
                Intent intent = new Intent(MyClientProjectListingsActivity.this, CreateCustomShortlist.class);
                intent.putExtra("clientUserId", userId);
                startActivity(intent);
            }
        });


        findViewById(R.id.imageView_back).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

        // Each keystroke rebuilds the shown rows from all loaded listings, keeping those whose
        // project name contains the lowercased query; e.g. "park" matches "Park View", and an
        // empty query matches every row.
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String searchQuery = s.toString().toLowerCase();
                listItems.clear();
                listItems.addAll(getListItemsByName(searchQuery));
                if (listViewAdapter != null) {
                    listViewAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Both requests run asynchronously; the list is filled when the listings response arrives
        // and agentName when the user info response arrives.
        retrieveListings();
        getAgentName();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long ID) {

                // A row tap first hides the invite panel if it is open, so the panel is not left
                // showing behind the detail screen.
                if (relativeInviteClient.getVisibility() == View.VISIBLE) {
                    UIUtil.collapse(relativeInviteClient);
                }

                /* switch to individual page */
                Bundle bundle = new Bundle();
                // The row's listing id gives its index in the parallel lists, while the displayed
                // texts are read from the row's view holder.
                int index = listingIds.indexOf(listItems.get(position).get("listingId"));
                // The ids come from the parallel lists at the matched index, so they stay correct
                // when a search filter has shifted row positions.
                bundle.putString("encryptedId", encryptedIds.get(index));
                bundle.putString("refType", refTypes.get(index));
                bundle.putString("projectSaleOrRent", projectForSaleOrRent.get(index));
                bundle.putString("shortListId", listingIds.get(index));
                // Displayed values such as the xValue are taken from the row's view holder, so the
                // detail screen gets exactly what the row shows.
                ProjectListViewAdapter.ListItemView listItem = (ProjectListViewAdapter.ListItemView) arg1.getTag();
                bundle.putString("name", listItem.projectName.getText().toString());
                bundle.putString("price", listItem.askingPrice.getText().toString());
                bundle.putString("xvalue", listItem.xValue.getText().toString());
                bundle.putString("size", listItem.size.getText().toString());
                bundle.putString("bedroom", listItem.bedroom.getText().toString());

                Intent intent = new Intent(MyClientProjectListingsActivity.this, MyClientProjectListingDetailActivity.class);
                intent.putExtras(bundle);
                intent.putExtra("homeListingObj", (Serializable) homeListingPOs.get(index));
                startActivity(intent);

            }
        });
        // Tapping the dim overlay hides it and closes the invite panel.
        layover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layover.setVisibility(View.GONE);
                if (relativeInviteClient.getVisibility() == View.VISIBLE) {
                    UIUtil.collapse(relativeInviteClient);
                }
            }
        });
        // Registers the invitation with the server and, without waiting for its response, offers
        // the invite text with the agent code through the SMS choice dialog.
        relativeInviteViaSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteClient();
                String smsContent = getSMSContent(agentCode);
                SmsChoiceAdapter smsChoiceAdapter = new SmsChoiceAdapter(MyClientProjectListingsActivity.this, "", smsContent);
                SimpleRowsDialog dialog = new SimpleRowsDialog(MyClientProjectListingsActivity.this, null, smsChoiceAdapter);
                dialog.show();
            }
        });
        // Same server invitation, then an email chooser; ACTION_SENDTO with a mailto URI limits
        // targets to email apps, and the body is URI-encoded so spaces and punctuation survive in
        // the query string.
        relativeInviteViaEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteClient();
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                String subject = Uri.encode("");
                String smsContent = Uri.encode(getSMSContent(agentCode));
                emailIntent.setData(Uri.parse("mailto:?subject=" + subject +
                        "&body=" + smsContent));
                startActivity(Intent.createChooser(emailIntent, "Send Email"));


            }
        });
        // Shows the overlay when both the empty-folder reminder and the invite panel are visible
        // at setup.
        if (reminderLayout.getVisibility() == View.VISIBLE && relativeInviteClient.getVisibility() == View.VISIBLE) {
            layover.setVisibility(View.VISIBLE);
        }

        ((LoadMoreListView) listView).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // If in edit mode, skip the load more logic
                if (inEditMode == 1) {
                    ((LoadMoreListView) listView).onLoadMoreComplete();
                    return;
                }
                // Pages follow numOfResults of 50: offsets go 0, 50, 100 and so on.
                startIndex += 50;

                // Retrieve listings with new start index
                retrieveListings();
            }
        });
        // The empty text view appears automatically when the adapter has no rows.
        TextView emptyTextView = (TextView) findViewById(R.id.txtEmpty);
        listView.setEmptyView(emptyTextView);
        // SSM mode switches the bottom bar to sending and shows circle checkboxes.
        btnSSM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareToSendMessage(SSM);
            }
        });
        // Free SMS is allowed only for subscription types accepted by permissionGranded; on the
        // first tap the indicator is fetched and its callback opens the send mode, later taps open
        // it directly.
        btnFreeSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyClientProjectListingsActivity.this.permissionGranded()) {
                    // getIncludePublicListingIndicator and prepare To Send free SMS
                    if (StringUtil.isNullOrEmpty(includePublicListing)) {
                        MyClientProjectListingsActivity.this.getIncludePublicListingIndicator(true);
                    } else {
                        prepareToSendMessage(FREE_SMS);
                    }

                } else {
                    UIUtil.getAlertDialog(MyClientProjectListingsActivity.this, "AgentConnect", getString(R.string.packageHREOnly)).show();
                }

            }
        });
        // Leaves the message mode and clears the circle selections.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reinitializeActionState();


            }
        });
        // Checking selects every row; unchecking clears the selection only when every row is
        // currently selected, so unticking from a partial selection keeps it.
        checkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkAllCircleCheckBoxes();
                } else if (checkAllorNot()) {
                    uncheckAllCircleCheckBoxes();

                }
            }
        });
        // Sends according to the mode set by prepareToSendMessage; errors from the SSM path are
        // printed and not shown to the user.
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CURRENT_MESSAGE_MODE == SSM) {
                    try {
                        sendMassSSM();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (CURRENT_MESSAGE_MODE == FREE_SMS) {
                    sendFreeSMSByManualSelect();
                }
            }
        });

    }

    /**
     * Redraws the rows from the current lists when the user returns to this screen.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (listViewAdapter != null) {
            listViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Releases the images cached by the adapter's loader when the screen is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listViewAdapter != null) {
            listViewAdapter.imageLoader.clearCache();
        }
    }

    /**
     * Posts the folder request for the current startIndex and appends the returned listings to the
     * parallel lists; the progress dialog appears only for the first page.
     */
    private void retrieveListings() {
        String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
        boolean showProgressBar = true;
        if (startIndex != 0) {
            showProgressBar = false;
        }

        Map<String, String> parameterMap = populateRequestParameterMap();
        new SimpleRequestResponseTask(this, url, parameterMap, "listings"
                , new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject jsonObject) throws Exception {


                JSONArray listings = (JSONArray) jsonObject.get("listings");
                // The empty-folder reminder replaces the list only when the first page is empty
                // and nothing was loaded before.
                if (listings.length() == 0 && startIndex == 0 && listingIds.size() == 0) {
                    reminderLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    reminderLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
                shortListPOList = new ArrayList<ShopcartItemPO>();
                for (int i = 0; i < listings.length(); i++) {
                    JSONObject object = listings.getJSONObject(i);
                    // Entries whose refListing reads "null" are skipped and add nothing to any
                    // list, so every parallel list holds only listings with listing data.
                    if (!object.getString("refListing").equalsIgnoreCase("null")) {
                        // Use GSON to parse as a Shortlist PO
                        Type projectPOType = new TypeToken<ShopcartItemPO>() {
                        }.getType();
                        // The whole entry, not just refListing, is parsed as a shopcart item for
                        // the compare screen.
                        ShopcartItemPO shopcartItemPO = new Gson().fromJson(listings.getString(i), projectPOType);

                        if(shopcartItemPO != null){
                            shortListPOList.add(shopcartItemPO);
                        }

                        encryptedIds.add(object.getString("encryptedRefId"));
                        listingIds.add(object.getString("id"));
                        refIds.add(object.getString("refId"));
                        agentConnectTagIds.add(object.getString("agentConnectTagId"));
                        Type type = new TypeToken<ProjectPO>() {
                        }.getType();
                        // refListing is parsed twice: as a ProjectPO for the row fields and as a
                        // HomeListingPO for the detail and messaging screens, with its drone views
                        // parsed from their own string and attached afterwards.
                        ProjectPO projectPO = new Gson().fromJson(object.getString("refListing"), type);


                        /* Get DroneView List from serialize json string */
                        JSONObject jobjDroneViewPOList = object.getJSONObject("refListing");
                        Type droneViewPOListtype = new TypeToken<List<DroneViewPO>>() {
                        }.getType();

                        List<DroneViewPO> droneViewPOList = new Gson().fromJson(jobjDroneViewPOList.getString("droneViews"), droneViewPOListtype);
                        HomeListingPO homeListingPO = new Gson().fromJson(object.getString("refListing"), new TypeToken<HomeListingPO>() {
                        }.getType());

                        /* Set DroneViewPO list */
                        homeListingPO.setDroneViewPOList(droneViewPOList);

                        /* Parse appointment */
                        if (!object.isNull("appointment")) {

                            Type appointmentPOListtype = new TypeToken<AppointmentPO>() {
                            }.getType();
                            AppointmentPO appointmentPO = new Gson().fromJson(object.getString("appointment"), appointmentPOListtype);

                            if (appointmentPO != null && !StringUtil.isNullOrEmpty(String.valueOf(appointmentPO.getAppointmentStatus()))) {
                                appointmentStatus.add(String.valueOf(appointmentPO.getAppointmentStatus()));
                            }
                        } else {
                            appointmentStatus.add("4");
                        }

                        // The local notes database is opened only around the lookup of the latest
                        // stored message for this listing id.
                        notesDao.open();
                        SsmMessagesPO ssmMessagesPO = notesDao.getLatestMessageFromDB(object.getString("id"));
                        notesDao.close();
                        // The listing gets "true" when the server has a notes time and
                        // compareShopCartItemPODates finds it later than the local message or
                        // finds no usable local time.
                        if (!StringUtil.isNullOrEmpty(object.getString("notesLastUpdated")) &&
                                compareShopCartItemPODates(ssmMessagesPO, format.parse(object.getString("notesLastUpdated")))) {

                            hasLatestNote.add("true");

                        } else {

                            hasLatestNote.add("false");

                        }
                        // The listing type becomes the key, which receiveXVlaue uses to sort ids
                        // into the P and R groups.
                        Map<String, String> map = new HashMap<String, String>();
                        map.put(projectPO.getListingType(), projectPO.getId());
                        listTypeMapId.add(map);

                        projectForSaleOrRent.add(projectPO.getType());
                        imageURLs.add(projectPO.getListingPhoto());
                        projectNames.add(projectPO.getName());
                        projectIds.add(projectPO.getId());
                        prices.add(projectPO.getAskingPrice());
                        sizes.add(projectPO.getSize2());
                        buildSizes.add(projectPO.getBuilt());
                        bedrooms.add(projectPO.getRooms());
                        liveInd.add(projectPO.getLiveInd());
                        cdResearchType.add(String.valueOf(projectPO.getCdResearchSubtype()));
                        address.add(projectPO.getCdResearchSubtype());
                        postalCode.add(projectPO.getPostalCode());
                        block.add(projectPO.getBlkNo());
                        quality.add(projectPO.getQuality());
                        exclusive.add(projectPO.getExclusive());
                        almsUniqueListing.add(projectPO.getAlmsUniqueListing());
                        almsListing.add(projectPO.getAlmsListing());
                        source.add(projectPO.getSource());
                        refTypes.add(projectPO.getListingType());
                        sellerUserIds.add(projectPO.getSellerUserId());
                        encryptedUserIds.add(projectPO.getEncryptedUserId());
                        names.add(projectPO.getBuildingName());
                        agentPOs.add(projectPO.getAgentPO());
                        homeListingPOs.add(homeListingPO);

                        // Empty states are stored as "" so each state list still gets a value for
                        // this listing.
                        if (!StringUtil.isNullOrEmpty(object.getString("messagingState"))) {
                            messagingState.add(object.getString("messagingState"));
                        } else {
                            messagingState.add("");
                        }
                        if (!StringUtil.isNullOrEmpty(String.valueOf(object.getString("appointmentState")))) {
                            appointmentState.add(String.valueOf(object.getString("appointmentState")));

                        } else {
                            appointmentState.add("");
                        }
                        if (!StringUtil.isNullOrEmpty(object.getString("inspectionState"))) {
                            inspectionState.add(object.getString("inspectionState"));
                        } else {
                            inspectionState.add("");
                        }
                        if (!StringUtil.isNullOrEmpty(object.getString("offerState"))) {
                            offerState.add(object.getString("offerState"));
                        } else {
                            offerState.add("");
                        }
                    }

                }
                isStartLoadXValue = false;

                // Rows are rebuilt from the full lists, so a new page shows all loaded listings
                // and discards any search filter.
                listItems.clear();
                listItems.addAll(getListItems());
                if (startIndex == 0) {
                    // The first page gets a fresh adapter; later pages reuse it.
                    listViewAdapter = new ProjectListViewAdapter(MyClientProjectListingsActivity.this, listItems, listingIdMapXValue);

                    listView.setAdapter(listViewAdapter);

                } else {
                    // The checkbox array is resized to the new row count; the fresh array starts
                    // unchecked, so earlier ticks are dropped.
                    listViewAdapter.checkBoxState = new boolean[listItems.size()];
                    listViewAdapter.notifyDataSetChanged();

                    ((LoadMoreListView) listView).onLoadMoreComplete();
                }

                // Load xValue
                receiveXVlaue();

            }
        }).setShowProgressBar(showProgressBar)
                .setProgressDialogCancallable(false)
                .setSuppressException(false)
                .execute();

    }

    /**
     * Returns true when there is no local message, when its send time can't be parsed, or when
     * date is after it; e.g. a server time of 10:05 against a local send time of 10:00 gives true,
     * and equal times give false.
     */
    private boolean compareShopCartItemPODates(SsmMessagesPO ssmMessagesPO, Date date) {

        if (ssmMessagesPO != null) {
            boolean compare;//true=ssmMessagesPO older than date else not older than date
            try {
                compare = date.after(format.parse(ssmMessagesPO.getDateSent()));
            } catch (ParseException e) {
                e.printStackTrace();
                return true;
            }
            if (compare) {
                return true;
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * Fetches the signed-in user's info and keeps its "Name" value for the invite text.
     */
    private void getAgentName() {

        String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postAlmsServices.cobroke";
        Map<String, String> parameter = new HashMap<String, String>();

        parameter.put("action", "loadUserInfo");

        new SimpleRequestResponseTask(this, url, parameter, "Name"
                , new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            public void handleResponse(JSONObject jsonObject) throws Exception {
                agentName = (String) jsonObject.get("Name");
                Log.v("agentName = ", agentName);
            }


        }).execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Requests xValues for the listings added since the last call; the entries array holds the R
     * group first, then the P group, each as {"listingType", "ids"}.
     */
    private void receiveXVlaue() throws JSONException {

        final JSONArray jsonArray = new JSONArray();
        JSONArray pjsonArray = new JSONArray();
        JSONArray rjsonArray = new JSONArray();
        listPXValue.clear();
        listRXValue.clear();
        // Only entries from xValueIndex onward are sent, so each page asks for xValues of the
        // listings it just added. Ids are appended in order, so for entries P, R, P at 0..2 the
        // P ids become [id0, id2] and the R ids become [id1].
        for (int i = xValueIndex; i < listTypeMapId.size(); i++) {
            for (Map.Entry<String, String> entry : listTypeMapId.get(i).entrySet()) {
                if (entry.getKey().equals("P")) {
                    listPXValue.add(entry.getValue());
                    pjsonArray.put(entry.getValue());
                } else {
                    listRXValue.add(entry.getValue());
                    rjsonArray.put(entry.getValue());
                }
            }
        }
        JSONObject pjsonObject = new JSONObject();
        pjsonObject.put("listingType", "P");
        pjsonObject.put("ids", pjsonArray);
        JSONObject rjsonObject = new JSONObject();
        rjsonObject.put("listingType", "R");
        rjsonObject.put("ids", rjsonArray);
        jsonArray.put(rjsonObject);
        jsonArray.put(pjsonObject);
        Log.v("jsonArray = ", String.valueOf(jsonArray));

        String url = PackageUtil.getBaseUrl(this) + "/srx/listing/loadXValues/redefinedSearch.srx";
        Map<String, String> parameterMap = new HashMap<String, String>();

        parameterMap.put("entries", jsonArray.toString());

        xValueRequest = new SimpleRequestResponseTask(this, url, parameterMap, "result"
                , new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            public void handleResponse(JSONObject jsonObject) throws Exception {
                JSONObject jobj = jsonObject.getJSONObject("result");

                // For "P" listings
                Type type_P = new TypeToken<List<ListingPO>>() {
                }.getType();
                List<ListingPO> plistingPOs = new Gson().fromJson(jobj.getString("P"), type_P);

                // For "R" listings
                Type type_R = new TypeToken<List<ListingPO>>() {
                }.getType();
                List<ListingPO> rlistingPOs = new Gson().fromJson(jobj.getString("R"), type_R);

                // A single map collects every result of this response and is appended to
                // listingIdMapXValue once per result, so the list holds repeated references to the
                // same map.
                Map<String, String> map = new HashMap<String, String>();
                for (int i = 0; i < plistingPOs.size(); i++) {
                    // A null result is keyed by the id requested at the same position with an
                    // empty xValue, which relies on the server returning results in request order.
                    if (plistingPOs.get(i) == null) {
                        map.put(listPXValue.get(i).toString(), "");
                    } else {
                        map.put(plistingPOs.get(i).getListingId(), plistingPOs.get(i).getxValue());
                    }

                    listingIdMapXValue.add(map);
                }
                for (int i = 0; i < rlistingPOs.size(); i++) {
                    if (rlistingPOs.get(i) == null) {
                        map.put(listRXValue.get(i).toString(), "");
                    } else {
                        map.put(rlistingPOs.get(i).getListingId(), rlistingPOs.get(i).getxValue());
                    }

                    listingIdMapXValue.add(map);
                }
                // The next call to receiveXVlaue starts after the results returned so far.
                xValueIndex += plistingPOs.size() + rlistingPOs.size();
                // The adapter is rebuilt on the first page so rows pick up the xValues; on later
                // pages a refresh is enough.
                if (startIndex == 0) {
                    listViewAdapter = new ProjectListViewAdapter(MyClientProjectListingsActivity.this, listItems, listingIdMapXValue);
                    listView.setAdapter(listViewAdapter);

                } else {
                    listViewAdapter.notifyDataSetChanged();

                }

            }
        }).setShowProgressBar(false)
                .setSuppressException(true);// Avoid crash when got invalid response
        xValueRequest.execute();

    }

    /**
     * Builds one row map per index of encryptedIds, reading every parallel list at that index
     * under the keys the adapter and the send methods use.
     */
    private List<Map<String, Object>> getListItems() {

        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < encryptedIds.size(); i++) {
            Map<String, Object> listItem = new HashMap<String, Object>();
            listItem.put("projectSaleOrRent", projectForSaleOrRent.get(i));
            listItem.put("imageURL", imageURLs.get(i));
            listItem.put("projectName", projectNames.get(i));
            listItem.put("projectId", projectIds.get(i));
            listItem.put("listingId", listingIds.get(i));
            listItem.put("refId", refIds.get(i));
            listItem.put("encryptedId", encryptedIds.get(i));
            listItem.put("size", sizes.get(i));
            listItem.put("buildSize", buildSizes.get(i));
            listItem.put("room", bedrooms.get(i));
            listItem.put("askingPrice", prices.get(i));
            listItem.put("hasLatestNote", hasLatestNote.get(i));
            listItem.put("liveInd", liveInd.get(i));
            listItem.put("cdResearchType", cdResearchType.get(i));
            listItem.put("address", address.get(i));
            listItem.put("postalCode", postalCode.get(i));
            listItem.put("block", block.get(i));
            listItem.put("quality", quality.get(i));
            listItem.put("exclusive", exclusive.get(i));
            listItem.put("almsUniqueListing", almsUniqueListing.get(i));
            listItem.put("almsListing", almsListing.get(i));
            listItem.put("source", source.get(i));
            listItem.put("messagingState", messagingState.get(i));
            listItem.put("appointmentState", appointmentState.get(i));
            listItem.put("appointmentStatus", appointmentStatus.get(i));
            listItem.put("inspectionState", inspectionState.get(i));
            listItem.put("offerState", offerState.get(i));
            listItem.put("sellerUserId", sellerUserIds.get(i));
            listItem.put("encryptedUserId", encryptedUserIds.get(i));
            listItem.put("name", names.get(i));
            listItem.put("agentPO", agentPOs.get(i));
            listItem.put("homeListingObj", homeListingPOs.get(i));
            listItems.add(listItem);
        }
        return listItems;
    }

    /**
     * Filters the full row set by a lowercased substring of projectName; callers pass a lowercased
     * query.
     */
    private List<Map<String, Object>> getListItemsByName(String searchQuery) {

        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> listItem : getListItems()) {
            if (((String) listItem.get("projectName")).toLowerCase().contains(searchQuery)) {
                listItems.add(listItem);
            }
        }

        return listItems;
    }

    /*
    Populate required parameters for posting to server.
     */
    public Map<String, String> populateRequestParameterMap() {
        Map<String, String> map = new HashMap<String, String>();

        map.put("action", "loadShortlistByFolder");

        map.put(PARAM_AGENT_TAGID, tagId);
        map.put("startIndex", String.valueOf(startIndex));
        map.put("numOfResults", "50");
        Log.v("tagId = ", String.valueOf(tagId));
        return map;
    }

    /**
     * These interface methods forward to the folder layout, which owns its section and selection
     * state.
     */
    @Override
    public void checkAllSectionsProjects(boolean isChecked) {
        listingLayout.checkAllSectionsProjects(isChecked);
    }

    @Override
    public void checkAllProjectsInSection(int sectionIndex, boolean isChecked) {
        listingLayout.checkAllProjectsInSection(sectionIndex, isChecked);

    }

    @Override
    public void addSelectedProject(ProjectPO projectPO) {
        listingLayout.addSelectedProject(projectPO);

    }

    @Override
    public void removeSelectedProject(ProjectPO projectPO) {
        listingLayout.removeSelectedProject(projectPO);

    }

    @Override
    public void checkSectionHeaderCheckBox(boolean isChecked, int positionInAdapter) {
        listingLayout.checkSectionHeaderCheckBox(isChecked, positionInAdapter);
    }

    /**
     * Enters PDF selection mode: checkboxes, select/unselect/export-all and download/cancel
     * buttons shown, other actions hidden, and load-more paused by inEditMode.
     */
    public void exportPDF(View v){
        linearlayout_action.setVisibility(View.VISIBLE);
        buttonDownloadPDF.setVisibility(View.VISIBLE);
        buttonCancelDownload.setVisibility(View.VISIBLE);
        inEditMode = 1;
        btnSelectAll.setVisibility(View.VISIBLE);
        btnUnSelectAll.setVisibility(View.VISIBLE);
        btnExportAll.setVisibility(View.VISIBLE);
        buttonPDF.setVisibility(View.GONE);
        buttonAddListing.setVisibility(View.GONE);
        buttonRemoveListing.setVisibility(View.GONE);
        buttonSendAgentCode.setVisibility(View.GONE);
        buttonRemove.setVisibility(View.GONE);


        listViewAdapter.isShowCheckBox = true;

    }

    /**
     * Leaves the checkbox modes; the send agent code button returns only when sharedStatus is "NOT
     * SENT" or "PENDING", and both action buttons get their plain labels back.
     */
    public void cancelDownload(View v) {
        System.out.println("cancel Download");
        linearlayout_action.setVisibility(View.GONE);
        buttonDownloadPDF.setVisibility(View.GONE);
        buttonCancelDownload.setVisibility(View.GONE);

        buttonRemove.setVisibility(View.GONE);

        inEditMode = 0;
        btnSelectAll.setVisibility(View.GONE);
        btnUnSelectAll.setVisibility(View.GONE);
        btnExportAll.setVisibility(View.GONE);
        buttonPDF.setVisibility(View.GONE);
        buttonAddListing.setVisibility(View.GONE);
        buttonRemoveListing.setVisibility(View.GONE);
        if (sharedStatus.equals("NOT SENT")) {

            buttonSendAgentCode.setVisibility(View.VISIBLE);

        } else if (sharedStatus.equals("PENDING")) {

            buttonSendAgentCode.setVisibility(View.VISIBLE);

        } else {

            buttonSendAgentCode.setVisibility(View.GONE);


        }
        listViewAdapter.isShowCheckBox = false;
        buttonDownloadPDF.setText(getString(R.string.download_PDF));
        buttonRemove.setText(getString(R.string.remove));
    }

    /**
     * Needs at least one selected id and at most 50; e.g. 51 selections show the export limit
     * alert and 0 show the selection alert.
     */
    public void downloadPDF(View v) {

        if (listViewAdapter.projectIds.size() == 0) {

            Dialog alertDialog = UIUtil.getAlertDialog(this, baseActivity.getString(R.string.app_name), "You must select at least on listing");
            alertDialog.show();

        } else {
            if (listViewAdapter.projectIds.size() > 50) {
                UIUtil.getAlertDialog(MyClientProjectListingsActivity.this, getString(R.string.error),
                        getString(R.string.searchResultListings_exportPDFLimits)).show();
            } else {
                // Alert for different formats of PDF
                this.showPdfListing();

            }


        }

    }

    /**
     * The four choices map to two flags passed to startExporting: 0 gives contacts with summary, 1
     * summary only, 2 contacts with photos, 3 photos only; a second dialog confirms before
     * anything is sent.
     */
    private void showPdfListing() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setTitle("")
                .setItems(new String[]{"PDF Listing Summary with Contact", "PDF Listing Summary without Contact",
                        "PDF Listing with Photo with Contact", "PDF Listing with Photo without Contact"}, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        int exportPdfOption = 0;
                        if (which == 0) {
                            exportPdfOption = ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITH_CONTACT;
                        } else if (which == 1) {
                            exportPdfOption = ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITHOUT_CONTACT;
                        } else if (which == 2) {
                            exportPdfOption = ViewByListingsFragment.GENERATE_PDF_PHOTO_WITH_CONTACT_INFO;
                        } else if (which == 3) {
                            exportPdfOption = ViewByListingsFragment.GENERATE_PDF_PHOTO_WITHOUT_CONTACT_INFO;
                        }
                        final int selectedPdfMode = exportPdfOption;

                        AlertDialog.Builder builder = new AlertDialog.Builder(MyClientProjectListingsActivity.this, R.style.AlertDialogTheme);
                        builder.setMessage(baseActivity.getString(R.string.searchResultListings_exportPDFPrompt2));
                        builder.setCancelable(false);
                        builder.setNegativeButton(R.string.cancel, null);

                        builder.setPositiveButton(R.string.export,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            if (selectedPdfMode == ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITH_CONTACT) {
                                                startExporting(tagId, true , true);
                                            } else if (selectedPdfMode == ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITHOUT_CONTACT) {
                                                startExporting(tagId, false , true);
                                            } else if (selectedPdfMode == ViewByListingsFragment.GENERATE_PDF_PHOTO_WITH_CONTACT_INFO) {
                                                startExporting(tagId, true , false);
                                            } else if (selectedPdfMode == ViewByListingsFragment.GENERATE_PDF_PHOTO_WITHOUT_CONTACT_INFO) {
                                                startExporting(tagId, false , false);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                        builder.create().show();

                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        // create and show the alert dialog
        Dialog dialog = builder.create();
        // Requested before show, since window features can't be added once the dialog's content is
        // set up.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();


    }

    /**
     * Marks every row checked, then rebuilds the adapter's selected ids from those states and puts
     * the count on the download button.
     */
    public void goToSelectAll(View v) {

        boolean[] isChecked = new boolean[listViewAdapter.getListItems().size()];
        Arrays.fill(isChecked, true);
        listViewAdapter.setCheckBoxState(isChecked);
        listViewAdapter.removeProjectIDs();
        listViewAdapter.setProjectIDs();
        listView.invalidateViews();
        int selCountInt = listViewAdapter.projectIds.size();
        String title =  getString(R.string.download_PDF) + " " + selCountInt + "selected ";
        buttonDownloadPDF.setText(title);

    }

    /**
     * Clears both the checkbox states and the selected ids, and resets the download label.
     */
    public void goToUnSelectAll(View v) {
        clearCheckBoxes();
        listViewAdapter.removeProjectIDs();
        listView.invalidateViews();
        buttonDownloadPDF.setText(getString(R.string.download_PDF));

    }

    /**
     * A new boolean array starts all false, so every row shows unchecked after the redraw.
     */
    private void clearCheckBoxes() {
        listViewAdapter.setCheckBoxState(new boolean[listViewAdapter.getListItems().size()]);
        listView.invalidateViews();
    }

    /**
     * Asks the server to export the folder using the tag id of the first loaded listing, so at
     * least one listing must be loaded; an "error" key in any letter case is shown as an error.
     */
    private void exportAll() {
        final JSONArray jsonArray = new JSONArray();

        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "exportClientFolders");
        map.put("agentConnectTagIds", agentConnectTagIds.get(0).toString());
        System.out.println("tagIDArray " + jsonArray.toString());
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing3.cobroke", map, null, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject jsonObject) throws Exception {
                if (jsonObject.has("error") || JSONHTTPPoster.containIgnoreCaseKeys(jsonObject, "error")) {
                    final String errorMessage = JSONHTTPPoster.getValueByIgnoreCaseKeys(jsonObject, "error");
                    UIUtil.getAlertDialog(MyClientProjectListingsActivity.this, baseActivity.getString(R.string.error), errorMessage).show();
                } else {
                    UIUtil.getAlertDialog(MyClientProjectListingsActivity.this, baseActivity.getString(R.string.app_name), baseActivity.getString(R.string.searchResultListings_exportSuccess)).show();
                }

            }
        }).setCloseWhenError(false)
                .execute();
    }

    /**
     * Sends one {id, exclusive, clientListings} object per selected id; the folder id is added
     * only when non-empty, and a returned "url" is downloaded and opened as a PDF.
     */
    private void startExporting(String selectedAgentConnectTagId, boolean displayContacts, boolean isSummaryReport) throws JSONException {


        JSONObject jsonObject = null;
        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < listViewAdapter.projectIds.size(); i++) {
            jsonObject = new JSONObject();
            jsonObject.put("id", listViewAdapter.projectIds.get(i));
            jsonObject.put("exclusive", "");
            jsonObject.put("clientListings", "true");

            jsonArray.put(jsonObject);
        }


        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "exportListingAsPDF");
        map.put("displayContacts", String.valueOf(displayContacts));
        map.put("isSummaryReport", String.valueOf(isSummaryReport));

        map.put("listingPropertyId", jsonArray.toString());
        if (!StringUtil.isNullOrEmpty(selectedAgentConnectTagId)) {
            map.put("agentConnectTagId", selectedAgentConnectTagId);
        }

        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke", map, null, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject jsonObject) throws Exception {
                if (jsonObject.has("error") || JSONHTTPPoster.containIgnoreCaseKeys(jsonObject, "error")) {
                    final String errorMessage = JSONHTTPPoster.getValueByIgnoreCaseKeys(jsonObject, "error");
                    UIUtil.getAlertDialog(MyClientProjectListingsActivity.this, baseActivity.getString(R.string.error), errorMessage).show();
                } else {
                    if (jsonObject.has("url")) {

                        PdfUtil.DownloadFileFromUrlAndShow(jsonObject.getString("url"), MyClientProjectListingsActivity.this);
                    }
                }
            }
        }).setCloseWhenError(false)
                .execute();


    }

    /**
     * Needs at least one selected listing; after confirmation the adapter deletes the selected
     * listings from the folder.
     */
    public void readyToRemove(View v) {
        if (listViewAdapter.projectIds.size() == 0) {

            Dialog alertDialog = UIUtil.getAlertDialog(this, baseActivity.getString(R.string.app_name), "You must select at least on listing");
            alertDialog.show();

        } else {


            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(baseActivity.getString(R.string.searchResultListings_removePrompt));
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.no, null);

            builder.setPositiveButton(R.string.yes,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                listViewAdapter.deleteAllListingFromFolder();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
            builder.create().show();


        }


    }

    /**
     * Clears the selection after a change and shows the remaining row count after the client name,
     * e.g. the name followed by "(7)" for seven rows.
     */
    public void upldatelistingCount() {

        clearCheckBoxes();
        listViewAdapter.removeProjectIDs();
        listView.invalidateViews();
        System.out.println("listview count after change delete" + listViewAdapter.getCount());
        textViewClientName.setText(clientName + "(" + listViewAdapter.getCount() + ")");
        if (buttonRemove.isShown()) {

            buttonRemove.setText(getString(R.string.remove));
        }


    }

    /**
     * Only users with home report access may add listings; the preference flag is written before
     * the search screen starts, together with the folder id and client name.
     */
    public void addListings(View v) {
        if (UserDao.hasHomeReportAccess(MyClientProjectListingsActivity.this)) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("fromwhere", "myclient");
            editor.apply();
            Intent intent = new Intent(this, SearchListingsActivity.class);
            intent.putExtra("tagId", tagId);
            intent.putExtra("clientName", clientName);
            startActivity(intent);
        } else {
            showNoHomeReportAccessAlert();
        }
    }

    /*
       Remove listing from folder
     */
    public void removeListings(View v) {
        buttonCancelDownload.setVisibility(View.VISIBLE);
        inEditMode = 1;
        btnSelectAll.setVisibility(View.VISIBLE);
        btnUnSelectAll.setVisibility(View.VISIBLE);
        btnExportAll.setVisibility(View.GONE);
        buttonPDF.setVisibility(View.GONE);
        buttonAddListing.setVisibility(View.GONE);
        buttonRemoveListing.setVisibility(View.GONE);
        buttonSendAgentCode.setVisibility(View.GONE);
        buttonDownloadPDF.setVisibility(View.GONE);
        buttonRemove.setVisibility(View.VISIBLE);
        listViewAdapter.isShowCheckBox = true;
    }

    /**
     * Method to just update 'Download PDF' text to display number of listings
     * selected to download
     */
    public void updateSelectedList() {

        // The count is appended to the download label only when positive; with none selected the
        // plain label returns.
        int selCountInt = listViewAdapter.projectIds.size();
        if (selCountInt > 0) {
            String title = getString(R.string.download_PDF) + " " + selCountInt + " selected ";
            buttonDownloadPDF.setText(title);
        } else {
            buttonDownloadPDF.setText(getString(R.string.download_PDF));
        }

    }

    /**
     * Confirms before exporting the whole folder through exportAll.
     */
    public void goToExportAll(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(baseActivity.getString(R.string.searchResultListings_exportAllPDFPrompt));
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.cancel, null);

        builder.setPositiveButton(R.string.export,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            exportAll();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * Toggles the invite panel and fills in the agent code when opening it; the overlay is shown
     * in both branches and hidden by tapping it.
     */
    public void sendAgentCode(View v) {
        layover.setVisibility(View.VISIBLE);
        if (relativeInviteClient.getVisibility() == View.GONE) {
            UIUtil.expand(relativeInviteClient);
            textViewAgentCode.setText(agentCode);

        } else {
            UIUtil.collapse(relativeInviteClient);
        }

    }

    //make invitation for agent connect
    private void inviteClient() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "inviteClientViaUserCode");
        map.put("agentConnectTagId", tagId);

        // The response is ignored, so the invite dialogs open regardless of the server's reply.
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke", map, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject jsonObject) throws Exception {
            }


        }).execute();


    }

    /**
     * Builds the invitation text from agentName and the given agent code.
     */
    private String getSMSContent(String agentCode) {
        return "Agent " + agentName + " would like to share listings, notes, pictures and live chats with you. "
                + "Please download Acme Property Finder mobile app from  www.acme-property.example/property-finder."
                + " Simply go to My Friends in the app and enter the Agent Code: " + agentCode;
    }

    @Override
    public void sort(int sortMode) {
        listingLayout.sort(sortMode);
    }

    private void showNoHomeReportAccessAlert() {
        showAlertDialog(null, "You need to be an Acme Home Report Subscriber to use this function.");
    }

    /**
     * Offers three ways to reach the client: SMS through the choice dialog with a warning shown on
     * top, a phone call to clientMobile, or the SSM screen with the client's details.
     */
    private void showMoreDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("")
                .setItems(new String[]{"SMS", "Phone Call", "SSM"}, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            String smsContent = MyClientProjectListingsActivity.this.clientMobile;
                            SmsChoiceAdapter smsChoiceAdapter = new SmsChoiceAdapter(MyClientProjectListingsActivity.this, smsContent);
                            SimpleRowsDialog d = new SimpleRowsDialog(MyClientProjectListingsActivity.this, null, smsChoiceAdapter);
                            d.show();
                            final Dialog dialog2 = UIUtil.getAlertDialog(MyClientProjectListingsActivity.this, "Warning", getString(R.string.searchAgentSendSMSWarning));
                            dialog2.setCancelable(true);
                            dialog2.setCanceledOnTouchOutside(true);
                            dialog2.show();

                        } else if (which == 1) {

                            System.out.println("Phone Call");
                            MyClientProjectListingsActivity.this.makeACall(MyClientProjectListingsActivity.this.clientMobile);

                        } else if (which == 2) {
                            System.out.println("SSM");
                            Intent intent = new Intent(MyClientProjectListingsActivity.this, SSMMessageActivity.class);
                            intent.putExtra("isMyClients", true);
                            intent.putExtra("userId", userId);
                            intent.putExtra("clientName", clientName);
                            intent.putExtra("clientMobile", clientMobile);

                            MyClientProjectListingsActivity.this.startActivity(intent);

                        }

                    }
                }).setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        // create and show the alert dialog
        Dialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();


    }

    /**
     * Swaps the action bar for the send bar, labels the send button for the mode and shows cleared
     * circle checkboxes.
     */
    private void prepareToSendMessage(int messageMode) {
        CURRENT_MESSAGE_MODE = messageMode;

        actionLayout.setVisibility(View.GONE);
        sendMessageLayout.setVisibility(View.VISIBLE);
        selectAllLayout.setVisibility(View.VISIBLE);

        if (CURRENT_MESSAGE_MODE == SSM) {
            btnSend.setText("Send SSM");
        } else if (CURRENT_MESSAGE_MODE == FREE_SMS) {
            btnSend.setText("Send FREE SMS");
        }

        clearCircleCheckBox(true);
    }

    /**
     * Three subscription types give true; the fourth listed, any other value and null give false.
     */
    private boolean permissionGranded() {
        boolean granded = false;
        String type = UserDao.getSubscriptionType(MyClientProjectListingsActivity.this);

        if ("HRD".equalsIgnoreCase(type)) {
            granded = true;
        } else if ("HRC".equalsIgnoreCase(type)) {
            granded = true;
        } else if ("HRB".equalsIgnoreCase(type)) {
            granded = true;

        } else if ("HRE".equalsIgnoreCase(type)) {
            granded = false;
        }

        return granded;
    }

    /**
     * Stores the server's indicator only when "result" is present and non-null; otherwise
     * includePublicListing stays empty, the send mode doesn't open and the next tap asks again.
     */
    public void getIncludePublicListingIndicator(final boolean goToShowDialog) {
        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("action", "getIncludePublicListingIndicator");

        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/sms.cobroke", parameterMap, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject jsonObject) throws Exception {
                if (jsonObject.has("result") && (!jsonObject.isNull("result"))) {
                    includePublicListing = jsonObject.getString("result");
                    System.out.println("********* Include Public Listing ***********" + includePublicListing);
                    if (goToShowDialog) {
                        prepareToSendMessage(FREE_SMS);
                    }

                }
            }
        }).execute();
    }

    /**
     * Restores the action bar, clears the select-all box and count text, and hides the circle
     * checkboxes.
     */
    private void reinitializeActionState() {
        CURRENT_MESSAGE_MODE = 0;
        // toggle Layout
        actionLayout.setVisibility(View.VISIBLE);
        sendMessageLayout.setVisibility(View.GONE);
        selectAllLayout.setVisibility(View.GONE);
        checkAll.setChecked(false);
        textViewTotalListingCount.setText("");

        clearCircleCheckBox(false);

    }

    /**
     * Sets circle checkbox visibility and a fresh unchecked state array; does nothing until the
     * adapter exists.
     */
    private void clearCircleCheckBox(boolean showCircleCheckBox) {
        if (listViewAdapter != null) {
            listViewAdapter.setShowCircleCheckBox(showCircleCheckBox);
            listViewAdapter.setIsCircleCheckBoxState(new boolean[listViewAdapter.getListItems().size()]);
            listView.invalidateViews();
        }
    }

    private boolean checkAllorNot() {
        if (listViewAdapter.isAllChecked()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Marks every circle checked, rebuilds the selected ids and updates the count text.
     */
    private void checkAllCircleCheckBoxes() {
        if (listViewAdapter != null) {
            boolean[] isChecked = new boolean[listViewAdapter.getListItems().size()];
            Arrays.fill(isChecked, true);
            listViewAdapter.setIsCircleCheckBoxState(isChecked);
            listViewAdapter.removeProjectIDs();
            listViewAdapter.setProjectIDs();
            changeSelectedListing();
            listView.invalidateViews();
        }
    }

    private void uncheckAllCircleCheckBoxes() {
        clearCircleCheckBox(true);

        listViewAdapter.removeProjectIDs();
        changeSelectedListing();
        listView.invalidateViews();

    }

    /**
     * Example: 20 rows with 3 selected shows "20 Listings - 3 selected"; with none selected only
     * "20 Listings".
     */
    public void changeSelectedListing() {
        int listingSize = listViewAdapter.getCount();
        int selectedSize = listViewAdapter.getSelectedListings().size();

        if (selectedSize > 0) {
            textViewTotalListingCount.setText(listingSize + " Listings" + " - " + selectedSize + " selected");

        } else {
            textViewTotalListingCount.setText(listingSize + " Listings");
        }
    }

    /**
     * Order matters: recipients are collected first, then the subscription tier is checked, then
     * at least one qualifying agent is required before lead tracking and updateRemark run.
     */
    private void sendMassSSM() throws Exception {


        List<Map<String, Object>> selectedListings = listViewAdapter.getSelectedListings();

        Map<String, AgentPO> SelectedAgentPOMap = getSelectedAgentMap(selectedListings);

        // Check for feature limitation
        if (!CommonUtil.isProfessionalAndAbove(UserDao.getSubscriptionType(this))) {
            UIUtil.getAlertDialog(this, this.getString(R.string.error), this.getString(R.string.featurelimited)).show();

        } else {
            if (SelectedAgentPOMap.size() == 0) {
                UIUtil.getAlertDialog(this, this.getString(R.string.error), this.getString(R.string.ssm_noRecipientSelected)).show();
            } else {

                String toUserId = "";
                String position = "";
                String listingId = "";
                String circleListingId = "";
                // Builds comma-joined strings across the selected listings; position is each
                // listing's index in the adapter's list, or -1 if not found.
                for (int i = 0; i < selectedListings.size(); i++) {
                    String listingEncryptedId = selectedListings.get(i).get("encryptedId").toString();
                    String sellerUserId = selectedListings.get(i).get("sellerUserId").toString();
                    selectedListings.get(i).get("listingId").toString();
                    String isExc = selectedListings.get(i).get("exclusive").toString();
                    String isAlmsUnq = selectedListings.get(i).get("almsUniqueListing").toString();
                    String isAlmsHR = selectedListings.get(i).get("almsListing").toString();


                    toUserId = toUserId + (i == 0 ? "" : ",") + sellerUserId;
                    int p = listViewAdapter.getListings().indexOf(selectedListings.get(i));
                    position = position + (i == 0 ? "" : ",") + p;


                    boolean isExclusive = "Yes".equals(isExc);
                    boolean isAlmsAgentConnect = ("Yes".equals(isAlmsUnq) || "Yes".equals(isAlmsHR));
                    // Exclusive or flagged listings put the encrypted id in circleListingId and an
                    // empty slot in listingId, others the reverse; e.g. exclusive "a1" then
                    // ordinary "b2" give listingId ",b2" and circleListingId "a1,".
                    if (isExclusive || isAlmsAgentConnect) {

                        listingId = listingId + (i == 0 ? "" : ",") + ("");
                        circleListingId = circleListingId + (i == 0 ? "" : ",") + listingEncryptedId;
                    } else {

                        listingId = listingId + (i == 0 ? "" : ",") + listingEncryptedId;
                        circleListingId = circleListingId + (i == 0 ? "" : ",") + ("");
                    }


                }
                new LeadGenerationTask(this)
                        .setFeature("1")
                        .setFromUserId(UserDao.getUserId(this))
                        .setMedium("4")
                        .setToUserId(toUserId)
                        .setPosition(position)
                        .setListingId(listingId)
                        .setCircleListingId(circleListingId)
                        .run();


                updateRemark();


            }

        }

    }

    /**
     * Builds one AgentPO per selected listing and keys it by user id, so two listings from the
     * same seller give one entry.
     */
    private Map<String, AgentPO> getSelectedAgentMap(List<Map<String, Object>> selectedListings) throws Exception {
        Map<String, AgentPO> selectedAgentMap = new HashMap<String, AgentPO>();

        if (selectedListings.size() > 0) {
            for (Map<String, Object> listingData : selectedListings) {
                HomeListingPO homeListingPO = (HomeListingPO) listingData.get("homeListingObj");

                // Add agent to selected agent map
                AgentPO selectedAgent = new AgentPO();

                // A seller id of "N.A." falls back to the agent's encrypted user id with every
                // character but digits and dots removed.
                selectedAgent.setUserId(homeListingPO.getSellerUserId().equals("N.A.") ? (homeListingPO.getAgentPO().getEncryptedUserId().replaceAll("[^\\d.]", "")) : homeListingPO.getSellerUserId());

                // Name and contact number fall back to the listing's agent when the seller value
                // is "N.A." or empty.
                if (homeListingPO.getSellerName().equals("N.A.") || StringUtil.isNullOrEmpty(homeListingPO.getSellerName())) {
                    selectedAgent.setName(homeListingPO.getAgentPO().getName());

                } else {
                    selectedAgent.setName(homeListingPO.getSellerName());

                }
                if (homeListingPO.getSellerContact().equals("N.A.") || StringUtil.isNullOrEmpty(homeListingPO.getSellerContact())) {
                    selectedAgent.setContactNumber(homeListingPO.getAgentPO().getMobile());
                } else {

                    selectedAgent.setContactNumber(homeListingPO.getSellerContact());

                }
                String agencyName = homeListingPO.getAgencyName();
                // Only agents with a non-empty agency name other than the unregistered text and a
                // non-empty registration number are added, so listings without one don't become
                // recipients.
                if (!StringUtil.isNullOrEmpty(agencyName) && agencyName.length() > 0 && !agencyName.equals("NIL(Not registered under any estate agent)") && !StringUtil.isNullOrEmpty(homeListingPO.getCeaRegNo()) && homeListingPO.getCeaRegNo().length() > 0) {
                    selectedAgentMap.put(selectedAgent.getUserId(), selectedAgent);
                }


            }

        }

        return selectedAgentMap;

    }

    /**
     * Marks the selected listings as SSMed locally, reports the bulk SSM to
     * the server and then opens the compose SSM page.
     */
    private void updateRemark() {

        // Remarks are updated on the calling thread before the background post starts.
        for (Map<String, Object> listingData : listViewAdapter.getSelectedListings()) {


            HomeListingPO homeListingPO = (HomeListingPO) listingData.get("homeListingObj");

            addRemarksToPO(homeListingPO);
        }

        // Operate in background
        final ProgressDialog progressDialog = UIUtil.getProgressDialog(this);
        progressDialog.show();

        final Activity activity = this;
        // The blocking post runs on a worker thread; the UI work afterward is posted back with
        // runOnUiThread, and the compose screen opens only after the post returns without an
        // exception.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    String url = PackageUtil.getBaseUrl(activity) + "/mobile/cobroke/postCobrokeListing2.cobroke";
                    Map<String, String> map = populateUpdateSSMParamters();
                    JSONHTTPPoster.doPost(activity, url, map);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                progressDialog.dismiss();
                                goToComposeSSM();

                            } catch (Exception e1) {
                                e1.printStackTrace();

                            }

                        }
                    });
                } catch (Exception e) {
                    // On failure the progress dialog is dismissed and the exception is passed to
                    // ExceptionHandler on the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                        }
                    });
                    activity.runOnUiThread(new ExceptionHandler(activity, e));
                }

            }
        }).start();

    }

    /**
     * Recomputes the recipient map from the current selection and passes its agents as a
     * serializable list.
     */
    private void goToComposeSSM() throws Exception {
        Intent intent = new Intent(this, SSMMessageActivity.class);
        Map<String, AgentPO> mapAgentPO = getSelectedAgentMap(listViewAdapter.getSelectedListings());
        List<AgentPO> listAgentPO = new ArrayList<>();

        for (AgentPO agentPO : mapAgentPO.values()) {
            listAgentPO.add(agentPO);
        }

        intent.putExtra("AgentPOList", (Serializable) listAgentPO);
        startActivity(intent);

    }

    /**
     * The selected row maps are converted to a JSON array for the server's bulk SSM tracking.
     */
    private Map<String, String> populateUpdateSSMParamters() throws Exception {
        Map<String, String> map = new HashMap<String, String>();

        map.put("action", "sendBulkSSMTracking");

        String listingPropertyId = DomainObjectsToJsonUtil.convertListMapToJsonArray(listViewAdapter.getSelectedListings()).toString();
        map.put("listingPropertyId", listingPropertyId);

        map.put("appName", "Cobroke");

        return map;
    }

    /**
     * Appends the SSM marker only when remarks are null or don't yet contain "SSM", so repeated
     * sends don't stack markers.
     */
    private void addRemarksToPO(HomeListingPO homeListingPO) {

        String remarks = homeListingPO.getRemarks();
        if (remarks == null) {
            homeListingPO.setRemarks(" \ufffdSSMed.");
        } else if (!remarks.contains("SSM")) {
            homeListingPO.setRemarks(homeListingPO.getRemarks() + " \ufffdSSMed.");
        }


    }

    private void sendFreeSMSByManualSelect() {

        List<Map<String, Object>> selectedListings = listViewAdapter.getSelectedListings();

        // Requires at least one circle-selected listing before opening the SMS screen.
        if (selectedListings == null || selectedListings.size() == 0) {
            UIUtil.getAlertDialog(this, getString(R.string.error), getString(R.string.searchListingProjectListings_smsNoRecipientError)).show();
            return;
        }

        List<Map<String, Object>> selectedMapListings = listViewAdapter.getSelectedListings();
        List<String> selectedList = new ArrayList<String>();

        for (Map<String, Object> listingData : selectedMapListings) {

            HomeListingPO homeListingPO = (HomeListingPO) listingData.get("homeListingObj");
            AgentPO agentPo = homeListingPO.getAgentPO();
            // The recipient is the listing agent's user id, else the listing's seller id, with
            // "N.A." treated as no recipient.
            String agentUserId = null;
            if (agentPo != null) {
                agentUserId = agentPo.getUserId();
            } else {
                agentUserId = "";
            }
            if (StringUtil.isNullOrEmpty(agentUserId)) {
                agentUserId = homeListingPO.getSellerUserId();

            }
            if ("N.A.".equalsIgnoreCase(agentUserId)) {
                agentUserId = "";
            }
            SelectedListing selectedListing = new SelectedListing();
            // Every "A" character is removed from the id, e.g. "A123" becomes "123".
            selectedListing.listingId = homeListingPO.getId().replace("A", "");
            selectedListing.isMclp = "1";
            selectedListing.sellerUserId = agentUserId;
            Gson gson = new Gson();

            String jsonSelectedListing = gson.toJson(selectedListing);

            selectedList.add(jsonSelectedListing);
        }

        HomeListingPO homeListingPO = null;
        // With exactly one selection the listing object itself is passed, after its ListingType is
        // set: any of the exclusive or two flagged values give one type, everything else gives
        // "P".
        if (selectedListings.size() == 1) {
            homeListingPO = (HomeListingPO) selectedListings.get(0).get("homeListingObj");
            if (homeListingPO.getExclusive().equalsIgnoreCase("Yes")) {
                homeListingPO.ListingType = "SRX";
            } else if (homeListingPO.getAlmsUniqueListing().equals("Yes")) {
                homeListingPO.ListingType = "SRX";
            } else if (homeListingPO.getAlmsListing().equals("Yes")) {
                homeListingPO.ListingType = "SRX";
            } else if (homeListingPO.getSource().equals("P") || homeListingPO.getSource().equals("X")) {
                homeListingPO.ListingType = "P";
            } else {
                homeListingPO.ListingType = "P";
            }
        }

        // The list's toString joins the JSON strings inside brackets with ", ", which yields a
        // JSON array text for multiple selections.
        String jsonString = selectedList.toString();
        Intent intent = new Intent(this, SendFreeSMSActivity.class);
        if (homeListingPO != null) {
            intent.putExtra("individual", homeListingPO);
        } else {
            intent.putExtra("listingPos", jsonString);
        }
        startActivity(intent);


    }

    /**
     * ACTION_CALL needs the CALL_PHONE permission; without it this requests the permission with
     * code 15000 instead of calling.
     */
    private void makeACall(String number) {

        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + number));
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 15000);

        } else {
            startActivity(intent);
        }

    }

    /**
     * Serialized by Gson in sendFreeSMSByManualSelect, so its public field names become the JSON
     * keys the SMS screen receives.
     */
    public class SelectedListing {
        public String isMclp;
        public String listingId;

        public String sellerUserId;

    }


}
