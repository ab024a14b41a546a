/*
 * Shows a project's elevation plan: a grid of units for one block, laid out by stack (columns) and
 * floor (rows), and a second list view that groups the same units by floor, unit type or room
 * type. loadProject fetches the project, fills the price-type and currency spinners, then calls
 * populateBlocksInformation, which starts a PopulateElevationPlanTask for the current block; that
 * task's onPostExecute builds the grid, the stack and level rulers and the grouped list. Tapping a
 * unit opens an update popup (showUpdatePopup), and its actions post changes through
 * updateUnitInformation, which reloads the project and redraws both the block and the popup.
 * Fields such as currentBlk, priceTypeSeq, rate, sign, globalUnitsList and globalGrpType carry
 * state between these paths. The plan, price-list and floor-plan tasks cancel themselves while
 * isLoading is set.
 */
package sg.eldaza.mobile.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.adapter.ElevationPlanEmailClientAdapter;
import sg.eldaza.mobile.adapter.EmptySpaceAdapter;
import sg.eldaza.mobile.adapter.MultiSectionsAdapter;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.adapter.UnitListsAdapter;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.CurrencyConverterUtil;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.EmailUtil;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.NumberUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.AutoChangeBackgroundButton;
import sg.eldaza.mobile.component.CustomScrollView;
import sg.eldaza.mobile.component.MyEditText;
import sg.eldaza.mobile.component.OnTouchEffectInterface;
import sg.eldaza.mobile.component.PhotoGalleryRelativeLayout;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.KeyValue;
import sg.eldaza.mobile.domain.MarketingCircleNewProjectProfilePO;
import sg.eldaza.mobile.domain.NewProjectAppointmentPO;
import sg.eldaza.mobile.domain.NewProjectClientPO;
import sg.eldaza.mobile.domain.NewProjectElevationPlanBlockPO;
import sg.eldaza.mobile.domain.NewProjectElevationPlanUnitPO;
import sg.eldaza.mobile.domain.NewProjectElevationPlanUnitPriceTypesPO;
import sg.eldaza.mobile.domain.NewProjectElevationPlanUnitPricesPO;
import sg.eldaza.mobile.domain.NewProjectElevationPlanUnitTypePO;
import sg.eldaza.mobile.domain.NewProjectPhotoPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Implements CustomScrollViewDelegate so that the grid's scroll view reports its offsets to
 * scrollPositionChanged, which keeps the stack and level rulers aligned with the grid.
 */
public class NPMElevationPlanFragment extends NPMBaseFragment implements CustomScrollView.CustomScrollViewDelegate {

    private Spinner spinner_currencytype;
    private Spinner spinner_pricetype;
    /**
     * Visibility of updatePriceTV saved when price-edit mode opens, so that the cancel action can
     * restore it exactly.
     */
    private int updatePriceTVVisibility;
    private AutoChangeBackgroundButton advanceMenuBtn;
    private RelativeLayout levelContainer;
    private int emailButtonMarginBottom;
    private ListView groupByUnitListView;
    private TextView unitGroupBy;
    private RelativeLayout capturePriceContainer;
    private ImageView updateStatusAvailabliltyImageView;
    /**
     * Height of one grid cell and width of one stack column, both measured in populateDataTable.
     * The level and stack rulers use them, so the rulers must be built after the grid.
     */
    private int levelHeight = 0;
    private int stackWidth = 0;
    private TextView updateStatusAvailabliltyTextView;
    private RelativeLayout stackContainer;
    private View elevationPlanView;
    private TextView blockTitleTV;
    private TextView listBlockTV;
    /**
     * Backs spinner_pricetype with priceTypeList. loadProject changes that list in place, so the
     * adapter has to be notified afterwards.
     */
    private ArrayAdapter<String> adapter_priceTypes;

    /**
     * Label for the list/grid toggle. It names the view that the next tap will show.
     */
    private static final String GRIDVIEW = "Grid View";
    private static final String LISTVIEW = "List View";
    /**
     * Group-by options. Their positions 0, 1 and 2 in the group-by popup map to grpType 1, 2 and 3
     * in groupBlkByUnitType.
     */
    private static final String FLOOR = "Floor";
    private static final String UNIT = "Unit";
    private static final String ROOM = "Room";
    private static final int ROOM_TYPE = 1;
    private static final int UNIT_TYPE = 2;

    /**
     * Full-screen, focusable popup that holds the currency and price-type spinners and the
     * conversion rate. Nothing it selects is applied to the grid until its Done button is pressed.
     */
    private PopupWindow advanceMenuPopup;

    private RelativeLayout unitsContainer;
    private RelativeLayout relativelayout_content;
    /**
     * Every cell view built by populateDataTable, in stack-then-level order. It is cleared before
     * each rebuild and scanned by changeCellBackgroundForFilterOption.
     */
    private List<View> cellLayoutList;
    private TextView availableTV;
    private TextView interestedTV;
    private TextView soldTV;
    private ListView filterBlockListView;
    private LinearLayout filterBlockPopup;
    private LinearLayout groupByUnitPopup;
    private RelativeLayout updateContainer;

    private PhotoGalleryRelativeLayout galleryLayout;

    /**
     * Separator inside the cell tags. changeCellBackgroundForFilterOption reads the availability
     * code as the text before its first occurrence.
     */
    private static String UNIT_CELL_TAG_DIVIDER = "{}";
    /**
     * Tag values on the Available, Reserved and Sold filter buttons. getListByStatus compares them
     * by reference, which works because the same constant objects are assigned everywhere.
     */
    private static final String STATUS_PRESSED = "1";
    private static final String STATUS_UNPRESSED = "0";
    private ImageView npmBgIV;
    private PullToRefreshListView unitListView;
    private TextView updateBlockTV;
    private TextView updateUnitTextView;
    private TextView updateBaseCurrencyTypeTV;
    private MyEditText updatePriceEt;
    private TextView updateSizeTextView;
    private TextView updatePriceTV;
    private TextView updateViewPromt;
    private TextView updateViewPriceListTV;
    private TextView updateUnitTypeTV;
    private TextView updateLastUpdateDteTV;
    private TextView updateUpdatePriceTV;
    private RelativeLayout updateUpdatePriceButtonRL;
    private RelativeLayout updateContentContainer;
    private MyEditText searchClientET;
    private ElevationPlanEmailClientAdapter emailClientAdapter;
    private TextView updateViewFloorPlanTV;
    private TextView updateViewRemarksTV;
    private TextView showInterestSpace;
    private TextView updateConfirmSaleTV;
    private TextView markSoldTV;
    private TextView markReservedTV;
    private TextView makeAvailableTV;
    private RelativeLayout chooseClientRelativeLayout;
    private TextView updatePriceTypeTV;
    private TextView updateViewPriceListDummyTV;
    /**
     * Section adapter for the grouped list. It is replaced with a new instance on every
     * fillUpBlockListView call.
     */
    protected MultiSectionsAdapter adapter;


    private TextView rateTV;
    private TextView priceTypeTV;
    private TextView currencyTypeTV;


    /**
     * Decoded price-list images. They are loaded on the first open and reused on later opens,
     * because the task decodes only when this array is null or empty.
     */
    private Bitmap[] priceListBitmapsArray;
    private TextView siteMapTV;
    private Bitmap[] siteMapBitmapsArray;

    private ImageView refreshIV;
    private NewProjectAppointmentPO currentAppt;
    /**
     * Unit currently shown in the update popup. Price, status, interest, floor-plan, remark and
     * email actions all act on this unit.
     */
    private NewProjectElevationPlanUnitPO selectedUnitPO;
    private TextView showInterestTV;
    private TextView updateBaseCurrencyTV;

    /**
     * Groups built by the latest groupBlkByUnitType call, keyed by floor label, unit type or room
     * type.
     */
    protected HashMap<String, List<NewProjectElevationPlanUnitPO>> blockList;
    private TextView updateEmailFloorPlanTV;
    /**
     * Update date of the first price-list photo, in raw and parsed form. The grid blanks any unit
     * price that was last updated before this date.
     */
    private String priceListDateUpd;
    private Date priceListDateUpdDate;

    /**
     * Empty string means no status filter; otherwise "A", "R" or "S". It decides which cells keep
     * the strong background.
     */
    private String selectedFilterStatus = "";
    private List<NewProjectElevationPlanBlockPO> epBlocks;
    /**
     * Name of the block on screen. When empty, populateBlocksInformation picks the first block. It
     * may carry a leading space when set from the block dropdown.
     */
    private String currentBlk;
    /**
     * Shared busy flag for the plan, price-list and floor-plan tasks. A task that starts while it
     * is set cancels itself instead of running.
     */
    private boolean isLoading = false;
    private String versionName;
    private TextView updateCancelUpdatePriceTV;
    private TextView updateSubmitUpdatePriceTV;
    private LinearLayout textView_lastUpdated_layout;
    /**
     * True while the update popup is open. refreshPopUp uses it to decide whether to reopen the
     * popup with fresh data after a server update.
     */
    private boolean popUpIsShowed = false;
    private NPMElevationPlanFragment fragment = this;
    /**
     * List and group type last sent to the grouped list view. The advance menu's Done button uses
     * them to regroup with a newly chosen price type.
     */
    private List<NewProjectElevationPlanUnitPO> globalUnitsList;
    private TextView updateCapturedPriceTV;
    private ListView emailClientListView;
    private List<NewProjectElevationPlanUnitPriceTypesPO> pricesType;
    private List<String> priceTypeList = new ArrayList<String>();
    /**
     * Index of the chosen price type. It indexes both the spinner and each unit's prices list, so
     * the two orders must agree.
     */
    private int priceTypeSeq = 0;
    private int globalGrpType = 0;
    /**
     * Currency choices. Their order defines the spinner positions that currencyHashMap must
     * reproduce.
     */
    private List<CurrencyConverterUtil> currencyConverterList = new ArrayList<CurrencyConverterUtil>();

    private int updateViewPriceListTVVisibility;
    /**
     * True while the popup is in price-edit mode. It stops a second tap from overwriting the saved
     * visibilities.
     */
    private boolean isUpdatePriceShow = false;

    private String currencyTypeName = "";
    private String priceTypeName = "";
    /**
     * Price-type id taken from the selected unit's price at priceTypeSeq. updateUnitInformation
     * sends it with any new price.
     */
    private String pricetypeId = "";
    /**
     * Project currency code. It is the "from" side of the rate request and the code whose sign is
     * used before any other currency is chosen.
     */
    private String baseCurrency = "";
    private String indicatorpricetype;
    /**
     * Multiplier from the base currency to the chosen one. It starts at 1.0, so prices show
     * unconverted until a rate arrives.
     */
    private Double rate = 1.0;
    /**
     * Chosen in doShowUpdatePopup by comparing the project's latest price-list date with a unit
     * price's update date. It decides between showing a typed price and pointing to the price-list
     * images.
     */
    private boolean showPrice = false;
    private Boolean showPhoto = false;
    private HashMap<String, Integer> currencyHashMap = new HashMap<String, Integer>();
    /**
     * Currency symbol placed in front of formatted prices. It is set from the base currency on
     * load and from the spinner when the user picks a currency.
     */
    private String sign = "";
    private boolean showChooseClient = false;
    private int emailButtonHeight;
    /**
     * List/grid toggle state. When false, the next tap shows the grid; when true, it shows the
     * list.
     */
    private boolean blkToggle = false;
    /**
     * Text shown by the price-list link when showPrice is true. It holds one block per price type,
     * rebuilt each time the popup opens.
     */
    private String showPriceAlert = "";
    private int calLen = 0;
    private int loopCount = 0;
    private int totalLen = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Inflates the layout, builds the advance menu, wires every listener, then resets the status
     * filters and starts the first load. The listeners read fields that are assigned later in this
     * method, which works only because no callback runs before it returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        try {
            // The app version name goes to the server with each project load. If the package
            // lookup fails, the value stays null.
            versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            System.out.println(versionName+"!!!!");
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        elevationPlanView = inflater.inflate(R.layout.npm_elevation_plan, container, false);
        populatePageTitle(elevationPlanView, getString(R.string.menu_elevationPlan));
        relativelayout_content = (RelativeLayout) elevationPlanView.findViewById(R.id.relativelayout_content);

        advanceMenuBtn=(AutoChangeBackgroundButton) elevationPlanView.findViewById(R.id.advance_Btn);
        // The advance menu is inflated on its own and shown later as a popup, so its spinners and
        // rate label are looked up in this view rather than in elevationPlanView.
        View view=inflater.inflate(R.layout.elevationplan_advance_menu, null);
        AutoChangeBackgroundButton button=(AutoChangeBackgroundButton)view.findViewById(R.id.DoneBtn);
        rateTV=(TextView)view.findViewById(R.id.textView_Rate);
        advanceMenuPopup=new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Applies the chosen price type. It rebuilds the current block's grid and regroups
                // the last list with priceTypeSeq; the spinner callback only records the index.
                advanceMenuPopup.dismiss();
                populateBlocksInformation(epBlocks, true, priceTypeSeq);
                groupBlkByUnitType(globalUnitsList, globalGrpType, priceTypeSeq);
                priceTypeTV.setText(priceTypeName);
            }
        });
        advanceMenuBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Re-selects the index in use so that the spinner matches priceTypeSeq when the
                // menu opens.
                spinner_pricetype.setSelection(priceTypeSeq);
                advanceMenuPopup.showAsDropDown(advanceMenuBtn    , 0, 0);
            }
        });



        // The display order here fixes the spinner positions. For example, CAD is the sixth entry
        // (position 5) and CNY the seventh (position 6), which is why currencyHashMap maps them to
        // 5 and 6.
        currencyConverterList.add(new CurrencyConverterUtil("Singapore (SGD)","S$ ","SGD"));
        currencyConverterList.add(new CurrencyConverterUtil("Australian Dollar (AUD)","A$ ","AUD"));
        currencyConverterList.add(new CurrencyConverterUtil("Brazilian Real (BRL)","R$ ","BRL"));
        currencyConverterList.add(new CurrencyConverterUtil("Burmese Kyat (MMK)","Ks ","MMK"));
        currencyConverterList.add(new CurrencyConverterUtil("Cambodian Riel (KHR)","៛ ","KHR"));
        currencyConverterList.add(new CurrencyConverterUtil("Canadian Dollar (CAD)","CA$ ","CAD"));
        currencyConverterList.add(new CurrencyConverterUtil("China (CNY)","¥ ","CNY"));
        currencyConverterList.add(new CurrencyConverterUtil("Europe (EUR)","€ ","EUR"));
        currencyConverterList.add(new CurrencyConverterUtil("Hong Kong (HKD)","HK$ ","HKD"));
        currencyConverterList.add(new CurrencyConverterUtil("Indian Rupee (INR)","₹ ","INR"));
        currencyConverterList.add(new CurrencyConverterUtil("Indonesia (IDR)","Rp ","IDR"));
        currencyConverterList.add(new CurrencyConverterUtil("Japan (JPY)","¥ ","JPY"));
        currencyConverterList.add(new CurrencyConverterUtil("Malaysia (MYR)","RM ","MYR"));
        currencyConverterList.add(new CurrencyConverterUtil("New Taiwan Dollar (TWD)","NT$ ","TWD"));
        currencyConverterList.add(new CurrencyConverterUtil("New Zealand Dollar (NZ$)","NZ$ ","NZD"));
        currencyConverterList.add(new CurrencyConverterUtil("Philipines (PHP)","₱ ","PHP"));
        currencyConverterList.add(new CurrencyConverterUtil("Russian Ruble (RUB)","руб ","RUB"));
        currencyConverterList.add(new CurrencyConverterUtil("Swiss Franc (CHF)","CHF ","CHF"));
        currencyConverterList.add(new CurrencyConverterUtil("Thai Baht (THB)","฿ ","THB"));
        currencyConverterList.add(new CurrencyConverterUtil("United Arab Emirates Dirham (AED)","د.إ ","AED"));
        currencyConverterList.add(new CurrencyConverterUtil("U.K. (GBP)","£ ","GBP"));
        currencyConverterList.add(new CurrencyConverterUtil("U.S (USD)","$ ","USD"));
        currencyConverterList.add(new CurrencyConverterUtil("Vietnamese Dong (VND)","₫ ","VND"));


        priceTypeTV=(TextView)elevationPlanView.findViewById(R.id.textView_priceType);
        currencyTypeTV=(TextView)elevationPlanView.findViewById(R.id.textView_currencyType);
        spinner_currencytype = ((Spinner) view.findViewById(R.id.spinnerCurrency));
        spinner_pricetype = ((Spinner) view.findViewById(R.id.spinnerPrice));
        List<String> list = new ArrayList<String>();
        // The spinner shows the long names, and selection maps back to an entry by position.
        for(int a=0;a<currencyConverterList.size();a++)
        {
            list.add(currencyConverterList.get(a).getName());
        }
        // Currency code to its position in the currency spinner
        currencyHashMap.put("SGD", 0);
        currencyHashMap.put("AUD", 1);
        currencyHashMap.put("BRL", 2);
        currencyHashMap.put("MMK", 3);
        currencyHashMap.put("KHR", 4);
        currencyHashMap.put("CNY", 6);
        currencyHashMap.put("CAD", 5);
        currencyHashMap.put("EUR", 7);
        currencyHashMap.put("HKD", 8);
        currencyHashMap.put("INR", 9);
        currencyHashMap.put("IDR", 10);
        currencyHashMap.put("JPY", 11);
        currencyHashMap.put("MYR", 12);
        currencyHashMap.put("TWD", 13);
        currencyHashMap.put("NZD", 14);
        currencyHashMap.put("PHP", 15);
        currencyHashMap.put("RUB", 16);
        currencyHashMap.put("CHF", 17);
        currencyHashMap.put("THB", 18);
        currencyHashMap.put("GBP", 20);
        currencyHashMap.put("AED", 19);
        currencyHashMap.put("USD", 21);
        currencyHashMap.put("VND", 22);


        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.custom_spinner_layout, list);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner_currencytype.setAdapter(dataAdapter);
        spinner_currencytype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1,
                                       int pos, long arg3) {

                System.out.println(pos);
                // Changing currency updates the code label and the sign at once and starts a rate
                // request. getCurrencyRate returns the value held before that request finishes,
                // and its response handler overwrites rate later. The grid is not redrawn until
                // Done is pressed.
                CurrencyConverterUtil item=currencyConverterList.get(pos);
                currencyTypeName=item.getCode();
                currencyTypeTV.setText(currencyTypeName);
                sign=item.getSign();
                rate=getCurrencyRate();





            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        // Placeholder so the spinner has an item before the project arrives. loadProject clears
        // the list and refills it with the project's price types.
        priceTypeList.add("list 1");
        adapter_priceTypes = new ArrayAdapter<String>(getActivity(),
                R.layout.custom_spinner_layout, priceTypeList);
        adapter_priceTypes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner_pricetype.setAdapter(adapter_priceTypes);
        spinner_pricetype.setSelection(priceTypeSeq);
        spinner_pricetype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1,
                                       int pos, long arg3) {

                // Only records the choice. The Done button in the advance menu applies it to the
                // grid and the list.
                priceTypeSeq=pos;
                priceTypeName=(String) parent.getItemAtPosition(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });



        blockTitleTV= (TextView) elevationPlanView.findViewById(R.id.textView_blkTitle);
        // Opens or closes the block dropdown and always hides the group-by dropdown, so the two
        // never show together.
        blockTitleTV.setOnTouchListener(new OnTouchEffectInterface() {

            @Override
            public void doAction(View view) {
                showFilterBlockPopup((filterBlockPopup.getVisibility() != View.VISIBLE));
                groupByUnitPopup.setVisibility(View.GONE);
            }
        });
        unitGroupBy=(TextView)elevationPlanView.findViewById(R.id.textView_groupBy);
        unitGroupBy.setVisibility(View.VISIBLE);
        unitGroupBy.setText(FLOOR);
        // The tag holds the group-by position (0 means Floor). Several methods add one to it to
        // get the grpType for groupBlkByUnitType.
        unitGroupBy.setTag(0);
        unitGroupBy.setOnTouchListener(new OnTouchEffectInterface() {

            @Override
            public void doAction(View view) {
                showFilterGroupByPopup((groupByUnitPopup.getVisibility() != View.VISIBLE));
                filterBlockPopup.setVisibility(View.GONE);
            }
        });

        refreshIV=(ImageView) elevationPlanView.findViewById(R.id.imageView_refresh);
        refreshIV.setOnTouchListener(new OnTouchEffectInterface() {

            @Override
            public void doAction(View view) {
                // Reloads the project, with a progress dialog, from the grid's refresh icon.
                loadProject(true);
            }
        });

        siteMapTV=(TextView)elevationPlanView.findViewById(R.id.textView_siteMap);
        siteMapTV.setOnTouchListener(new OnTouchEffectInterface() {

            @Override
            public void doAction(View view) {
                // Closes both dropdowns before leaving for the site-map gallery.
                elevationPlanView.findViewById(R.id.linearlayout_filterBlockPopup).setVisibility(View.GONE);
                elevationPlanView.findViewById(R.id.linearlayout_groupByList).setVisibility(View.GONE);
                viewSiteMapAction();
            }
        });
        listBlockTV=(TextView)elevationPlanView.findViewById(R.id.textView_list);
        listBlockTV.setOnTouchListener(new OnTouchEffectInterface() {

            @Override
            public void doAction(View view) {
                LinearLayout blockViewLayout = (LinearLayout) elevationPlanView.findViewById(R.id.blockViewLayout);
                LinearLayout listBlockLayout = (LinearLayout) elevationPlanView.findViewById(R.id.listBlockLayout);
                elevationPlanView.findViewById(R.id.linearlayout_filterBlockPopup).setVisibility(View.GONE);
                elevationPlanView.findViewById(R.id.linearlayout_groupByList).setVisibility(View.GONE);
                // In list mode the group-by control is visible and the refresh icon is hidden,
                // since the list has pull-to-refresh. In grid mode it is the other way round.
                if(blkToggle)
                {
                    listBlockLayout.setVisibility(View.VISIBLE);
                    blockViewLayout.setVisibility(View.GONE);
                    unitGroupBy.setVisibility(View.VISIBLE);
                    listBlockTV.setText(GRIDVIEW);
                    refreshIV.setVisibility(View.GONE);
                }else
                {
                    blockViewLayout.setVisibility(View.VISIBLE);
                    listBlockLayout.setVisibility(View.GONE);
                    unitGroupBy.setVisibility(View.GONE);
                    listBlockTV.setText(LISTVIEW);
                    refreshIV.setVisibility(View.VISIBLE);
                    refreshIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    refreshIV.setAdjustViewBounds(true);
                }
                // Flips the state so that the next tap shows the other view.
                blkToggle=!blkToggle;

            }
        });


        stackContainer = (RelativeLayout) elevationPlanView.findViewById(R.id.relativeLayout_stacks);
        levelContainer = (RelativeLayout) elevationPlanView.findViewById(R.id.relativeLayout_level);
        unitsContainer = (RelativeLayout) elevationPlanView.findViewById(R.id.relativeLayout_units);
        cellLayoutList = new ArrayList<View>();
        galleryLayout = (PhotoGalleryRelativeLayout) elevationPlanView.findViewById(R.id.relativeLayout_photoGallery);

        galleryLayout.setFragment(this);

        availableTV = (TextView) elevationPlanView.findViewById(R.id.textView_available);
        interestedTV = (TextView) elevationPlanView.findViewById(R.id.textView_interested);
        soldTV = (TextView) elevationPlanView.findViewById(R.id.textView_sold);
        CustomScrollView scrollview = ((CustomScrollView) elevationPlanView.findViewById(R.id.datascrollview));
        // Registers this fragment to receive the grid's scroll offsets.
        scrollview.delegate = this;
        filterBlockListView = (ListView) elevationPlanView.findViewById(R.id.listview_filterBlock);
        filterBlockPopup = (LinearLayout) elevationPlanView.findViewById(R.id.linearlayout_filterBlockPopup);
        groupByUnitListView= (ListView) elevationPlanView.findViewById(R.id.listview_groupBy);
        groupByUnitPopup= (LinearLayout) elevationPlanView.findViewById(R.id.linearlayout_groupByList);
        updateContainer = (RelativeLayout) elevationPlanView.findViewById(R.id.relativeLayout_updatePopup);
        unitListView = (PullToRefreshListView) elevationPlanView.findViewById(R.id.blockListView);
        // Pull-to-refresh reloads the project. loadProject calls onRefreshComplete on both success
        // and failure, so the spinner stops either way.
        unitListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadProject(true);
            }
        });
        // Tapping the title bar or the logo only dismisses any open dropdown.
        elevationPlanView.findViewById(R.id.linearLayout_titleBar_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                elevationPlanView.findViewById(R.id.linearlayout_filterBlockPopup).setVisibility(View.GONE);
                elevationPlanView.findViewById(R.id.linearlayout_groupByList).setVisibility(View.GONE);
            }
        });
        elevationPlanView.findViewById(R.id.imageView_agencyLogo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                elevationPlanView.findViewById(R.id.linearlayout_filterBlockPopup).setVisibility(View.GONE);
                elevationPlanView.findViewById(R.id.linearlayout_groupByList).setVisibility(View.GONE);
            }
        });

        unitListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When a dropdown is open, a row tap only closes it and does not open the unit
                // popup.
                if (elevationPlanView.findViewById(R.id.linearlayout_filterBlockPopup).isShown() || elevationPlanView.findViewById(R.id.linearlayout_groupByList).isShown()) {
                    elevationPlanView.findViewById(R.id.linearlayout_filterBlockPopup).setVisibility(View.GONE);
                    elevationPlanView.findViewById(R.id.linearlayout_groupByList).setVisibility(View.GONE);
                    return;
                } else {
                    // Position 1 is skipped. Other non-unit rows, such as section titles, fail the
                    // instanceof check below and are ignored.
                    if (position == 1) {
                        return;
                    }
                    Object item = parent.getItemAtPosition(position);
                    if (item instanceof NewProjectElevationPlanUnitPO) {
                        NewProjectElevationPlanUnitPO unitPO = (NewProjectElevationPlanUnitPO) item;
                        // Units marked "U" never open the popup, which matches the grid, where "U"
                        // cells get no touch listener.
                        if (!(unitPO.getAvailability().equals("U"))) {
                            showUpdatePopup(unitPO);
                        }
                    }
                }


            }
        });

        textView_lastUpdated_layout=(LinearLayout) updateContainer.findViewById(R.id.textView_lastUpdated_layout);

        updateContentContainer = (RelativeLayout) updateContainer.findViewById(R.id.relativeLayout_updateContent);
        updateStatusAvailabliltyImageView = (ImageView) updateContainer.findViewById(R.id.imageView_statusAvailability);
        updateStatusAvailabliltyTextView = (TextView) updateContainer.findViewById(R.id.textView_statusAvailability);
        updateUnitTextView = (TextView) updateContainer.findViewById(R.id.textView_unit);
        updateSizeTextView = (TextView) updateContainer.findViewById(R.id.textView_size);
        updatePriceTV = (TextView) updateContainer.findViewById(R.id.textView_price);
        updateBaseCurrencyTypeTV=(TextView) updateContainer.findViewById(R.id.textView_viewBaseCurrencySign);
        updateViewPromt=(TextView) updateContainer.findViewById(R.id.textView_viewPromt);
        updateBaseCurrencyTV=(TextView) updateContainer.findViewById(R.id.textView_baseCurrency);
        updatePriceTypeTV = (TextView) updateContainer.findViewById(R.id.textView_priceType);
        updateViewPriceListTV = (TextView) updateContainer.findViewById(R.id.textView_viewPriceList);
        updateBlockTV=(TextView) updateContainer.findViewById(R.id.textView_block);
        updateUnitTypeTV=(TextView) updateContainer.findViewById(R.id.textView_type);
        updateLastUpdateDteTV=(TextView) updateContainer.findViewById(R.id.textView_lastUpdated);
        updateUpdatePriceTV= (TextView)updateContainer.findViewById(R.id.textView_updatePrice);
        updatePriceEt= (MyEditText)updateContainer.findViewById(R.id.editText_updatePrice);

        updateUpdatePriceButtonRL=(RelativeLayout) updateContainer.findViewById(R.id.relativelayout_updatePrice);
        updateCancelUpdatePriceTV= (TextView)updateContainer.findViewById(R.id.textView_cancelUpdatePrice);
        updateSubmitUpdatePriceTV=(TextView) updateContainer.findViewById(R.id.textView_submitUpdatePrice);
        updateViewFloorPlanTV= (TextView) updateContainer.findViewById(R.id.textView_viewFloorPlan);
        updateEmailFloorPlanTV=(TextView) updateContainer.findViewById(R.id.textView_emailFloorPlan);
        showInterestSpace=(TextView) updateContainer.findViewById(R.id.space_interest);



        updateUpdatePriceTV.setOnTouchListener(new OnTouchEffectInterface() {

            @Override
            public void doAction(View view) {

                // Enters price-edit mode. It saves the visibility of the price text and the
                // price-list link, then shows the edit field with Submit and hides Confirm Sale.
                // The guard keeps those saved values from being overwritten with GONE by a second
                // tap.
                if(!isUpdatePriceShow)
                {
                    isUpdatePriceShow=true;
                    updatePriceTVVisibility=updatePriceTV.getVisibility();
                    updateViewPriceListTVVisibility=updateViewPriceListTV.getVisibility();
                    updatePriceEt.setVisibility(View.VISIBLE);
                    updateBaseCurrencyTypeTV.setVisibility(View.VISIBLE);
                    updateViewPromt.setVisibility(View.VISIBLE);
                    updatePriceTV.setVisibility(View.GONE);
                    updateViewPriceListTV.setVisibility(View.GONE);
                    updateUpdatePriceButtonRL.setVisibility(View.VISIBLE);
                    updateSubmitUpdatePriceTV.setVisibility(View.VISIBLE);
                    updateConfirmSaleTV.setVisibility(View.GONE);

                }
            }
        });

        updateCancelUpdatePriceTV.setOnTouchListener(new OnTouchEffectInterface() {

            @Override
            public void doAction(View view) {

                // Leaves edit mode and restores the two saved visibilities. Hiding the button row
                // with INVISIBLE keeps its space in the layout.
                isUpdatePriceShow=false;
                updatePriceTV.setVisibility(updatePriceTVVisibility);
                updateViewPriceListTV.setVisibility(updateViewPriceListTVVisibility);
                updatePriceEt.setVisibility(View.GONE);
                updateBaseCurrencyTypeTV.setVisibility(View.GONE);
                updateViewPromt.setVisibility(View.GONE);
                updateUpdatePriceButtonRL.setVisibility(View.INVISIBLE);

            }
        });
        updateViewFloorPlanTV.setClickable(true);
        updateViewFloorPlanTV.setOnTouchListener(new OnTouchEffectInterface() {

            @Override
            public void doAction(View view) {
                // Loads the floor plans for the unit open in the popup and shows them in the
                // gallery.
                new PopulateFloorPlanBitmapTask(selectedUnitPO).execute();
            }
        });

        updateViewRemarksTV= (TextView) updateContainer.findViewById(R.id.textView_viewRemarks);
        updateViewRemarksTV.setOnTouchListener(new OnTouchEffectInterface() {

            @Override
            public void doAction(View v) {
                // Constructs the remark helper for the selected unit; the instance is not kept.
                new NPMUpdateUnitRemarkHelper(elevationPlanView, activity, selectedUnitPO);
            }
        });
        chooseClientRelativeLayout= (RelativeLayout) updateContainer.findViewById(R.id.relativeLayout_chooseClient);
        updateEmailFloorPlanTV.setOnTouchListener(new OnTouchEffectInterface() {
            @Override
            public void doAction(View view) {
                // Toggles the client chooser under the email button. showUpdatePopup resets it to
                // hidden each time a unit is opened.
                showChooseClient=!showChooseClient;
                showChooseClientPopup(showChooseClient);
            }
        });


        updateViewPriceListTV.setClickable(true);

        updateViewPriceListTV.setOnTouchListener(new OnTouchEffectInterface() {

            @Override
            public void doAction(View v) {

                // When showPrice is true, this shows a dialog listing every price type with its
                // converted price and update date. Otherwise it opens the price-list images.
                if(showPrice)
                {
                    UIUtil.getAlertDialog(activity, "Info", showPriceAlert).show();

                }else
                {
                    new PopulatePriceListBitmapTask(false).execute();
                }

            }
        });

        updateSubmitUpdatePriceTV.setOnTouchListener(new OnTouchEffectInterface(){

            @Override
            public void doAction(View view) {
                UIUtil.hideKeyboard(activity);
                // Thousands separators are stripped, so "1,250,000" is sent as "1250000". Passing
                // a price also makes updateUnitInformation send pricetypeId.
                String unitPrice= updatePriceEt.getText().toString().replace(",","");
                updateUnitInformation(null, unitPrice,null);
            }
        });
        updateContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the dimmed backdrop closes the popup. The content container below
                // consumes its own touches so they do not reach this handler.
                closeUpdatePopUp();
                return true;
            }
        });
        updateContentContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });
        emailClientListView= (ListView) elevationPlanView.findViewById(R.id.listview_emailClient);

        searchClientET= (MyEditText) elevationPlanView.findViewById(R.id.editText_searchClient);
        searchClientET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters the client list by the trimmed search text on every change.
                String searchString = searchClientET.getText().toString();
                emailClientAdapter.getFilter().filter(searchString.trim());
            }
        });
        updateConfirmSaleTV= (TextView) updateContainer.findViewById(R.id.textView_confirmSale);
        updateConfirmSaleTV.setOnTouchListener(new OnTouchEffectInterface() {

            @Override
            public void doAction(View view) {
                UIUtil.getAlertDialogBuilder(activity).setMessage(R.string.npm_elevationPlan_confirmSoldPrompt)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // After the user confirms, one request sends both status "S" and
                                // the price typed in the edit field.
                                String unitPrice= updatePriceEt.getText().toString().replace(",","");
                                updateUnitInformation("S", unitPrice,null);
                            }
                        })
                        .setNeutralButton(getString(R.string.cancel), null)
                        .create().show();
            }
        });

        markSoldTV= (TextView) updateContainer.findViewById(R.id.textView_markSold);
        markSoldTV.setOnTouchListener(new OnTouchEffectInterface() {

            @Override
            public void doAction(View view) {
                // Opens the same edit mode as Update Price, but with Confirm Sale instead of
                // Submit. The sale is sent only when Confirm Sale is pressed.
                if(!isUpdatePriceShow)
                {
                    isUpdatePriceShow=true;
                    updatePriceTVVisibility=updatePriceTV.getVisibility();
                    updateViewPriceListTVVisibility=updateViewPriceListTV.getVisibility();
                    updatePriceEt.setVisibility(View.VISIBLE);
                    updateBaseCurrencyTypeTV.setVisibility(View.VISIBLE);
                    updateViewPromt.setVisibility(View.VISIBLE);
                    updatePriceTV.setVisibility(View.GONE);
                    updateViewPriceListTV.setVisibility(View.GONE);
                    updateSubmitUpdatePriceTV.setVisibility(View.GONE);
                    updateConfirmSaleTV.setVisibility(View.VISIBLE);
                    updateUpdatePriceButtonRL.setVisibility(View.VISIBLE);

                }

            }
        });

        showInterestTV= (TextView) updateContainer.findViewById(R.id.textView_showInterest);
        showInterestTV.setOnTouchListener(new OnTouchEffectInterface() {

            @Override
            public void doAction(View view) {
                // Registers interest for the current appointment's client. No status or price is
                // sent.
                updateUnitInformation(null, null, currentAppt.getClient().getId());
            }
        });
        markReservedTV= (TextView) updateContainer.findViewById(R.id.textView_markReserved);
        markReservedTV.setOnTouchListener(new OnTouchEffectInterface() {

            @Override
            public void doAction(View view) {
                UIUtil.getAlertDialogBuilder(activity).setMessage(R.string.npm_elevationPlan_confirmReservedPrompt)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // After confirmation, sends status "R" only.
                                updateUnitInformation("R", null,null);
                            }
                        })
                        .setNeutralButton(getString(R.string.cancel), null)
                        .create().show();



            }
        });
        makeAvailableTV= (TextView) updateContainer.findViewById(R.id.textView_makeAvailable);
        makeAvailableTV.setOnTouchListener(new OnTouchEffectInterface() {

            @Override
            public void doAction(View view) {
                UIUtil.getAlertDialogBuilder(activity).setMessage(R.string.npm_elevationPlan_confirmAvailablePrompt)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // After confirmation, sends status "A" only.
                                updateUnitInformation("A", null,null);
                            }
                        })
                        .setNeutralButton(getString(R.string.cancel), null)
                        .create().show();

            }
        });


        npmBgIV = (ImageView) elevationPlanView.findViewById(R.id.imageView_npmBg);

        // Must run before loadProject, because populateElevationPlan and the list handlers call
        // getTag().equals(...) on the three status buttons, and their tags are null until set
        // here.
        resetFilters();
        loadProject(true);
        return elevationPlanView;
    }
    /**
     * Opens the site-map gallery only when the project has a site map; otherwise it shows an info
     * dialog.
     */
    private void viewSiteMapAction(){
        if(projectPO.getSiteMap() != null){
            new PopulateSiteMapBitmapTask().execute();
        }else{
            UIUtil.getAlertDialog(activity, "Info", "No Site Map Available").show();
        }
    }

    @Override
    public void showMainScreen(boolean mainScreen){
        if(mainScreen){
            elevationPlanView.findViewById(R.id.relativelayout_content).setVisibility(View.VISIBLE);
            npmBgIV.setVisibility(View.VISIBLE);
        }else{
            elevationPlanView.findViewById(R.id.relativelayout_content).setVisibility(View.VISIBLE);
            npmBgIV.setVisibility(View.VISIBLE);
            updateContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the background and shows the gallery, which displays whatever a bitmap task last put
     * in PhotoGalleryRelativeLayout.photos.
     */
    private void loadPhotoGallery(){
        npmBgIV.setVisibility(View.GONE);
        galleryLayout.show(true);
        galleryLayout.showGallery();
    }

    /**
     * True only when the project grants full access to the elevation plan. doShowUpdatePopup uses
     * it to hide the status, remark and price-update actions.
     */
    private boolean hasAccess(){
        KeyValue access = projectPO.getAccess(MarketingCircleNewProjectProfilePO.ACCESS_ELEVATION_PLAN);
        return MarketingCircleNewProjectProfilePO.ACCESS_FULL_ACCESS.equals(access.getValue());
    }

    /**
     * Asks the server for the conversion rate from baseCurrency to currencyTypeName. The request
     * is asynchronous: the response handler updates rate and the rate label later, while this
     * method returns the field's value as it is when called.
     */
    private Double getCurrencyRate(){



        String url = PackageUtil.getBaseUrl(getActivity()) + "/mobile/ipad"+"/loadNewProject.mobile4";
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "getConversionRate");
        params.put("from",baseCurrency);
        params.put("to", currencyTypeName);

        SimpleRequestResponseTask task = new SimpleRequestResponseTask(activity,
                url, params, "rate", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject jsonResp) throws Exception {
                // A whole-number rate comes back as an Integer and fails the Double cast. The
                // fallback reads it as Integer and widens it, so 2 becomes 2.0.
                try{
                    rate=(Double) jsonResp.get("rate");
                }catch(Exception e){
                    e.printStackTrace();
                    int store=(Integer)jsonResp.get("rate");
                    rate= (double) store;
                }


                rateTV.setText(Double.toString(rate));

                System.out.println("Rate in getCurrencyRate"+String.valueOf(rate));



            }
        });
        task.execute();



        return rate;
    }

    /**
     * Loads the whole project and rebuilds everything that depends on it. The steps are: currency
     * sign, price types and default index, spinners, appointment, price-list date, block dropdown,
     * then the current block's plan. showProgressbar controls both the request's progress bar and
     * the plan task's dialog.
     */
    private void loadProject(final boolean showProgressbar) {
        String url = PackageUtil.getBaseUrl(getActivity()) + "/mobile/ipad"+"/loadNewProject.mobile4";
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "loadNewProjectsById");
        params.put("newProjectId", projectPO.getEncryptedId());
        params.put("username",UserDao.getUserEmail(activity));
        params.put("version", versionName);
        Log.e("url",url);

        SimpleRequestResponseTask task = new SimpleRequestResponseTask(activity,
                url, params, "newProjectPO", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject jsonResp) throws Exception {
                // Refreshes the unattended-client count from the same response before the project
                // is parsed.
                updateUnattendedClientNumber(jsonResp);
                JSONObject jsonObj = (JSONObject) jsonResp.get("newProjectPO");

                projectPO = activity.getJacksonObjMapper().readValue(jsonObj.toString(), MarketingCircleNewProjectProfilePO.class);



                baseCurrency=projectPO.getBaseCurrency();


                // Sets the sign for the project's currency. If no entry matches the code, sign
                // keeps its previous value.
                for(int a=0;a<currencyConverterList.size();a++)
                {
                    if(baseCurrency.equalsIgnoreCase(currencyConverterList.get(a).getCode()))
                    {
                        sign=currencyConverterList.get(a).getSign();
                        System.out.println("FIRST TIME SIGN"+sign);

                    }
                }




                pricesType=projectPO.getPriceTypes();
                priceTypeList.clear();
                // Rebuilds the price-type names in server order. The last type flagged "1" becomes
                // the default.
                for(int a=0;a<pricesType.size();a++)
                {
                    priceTypeList.add(pricesType.get(a).getPriceType());

                    if(pricesType.get(a).getDefaultDisplayInd().equals("1"))
                    {
                        indicatorpricetype=pricesType.get(a).getPriceType();
                    }
                }

                // Turns the default name into a spinner index, ignoring case. For types [A, B, C]
                // with B flagged, priceTypeSeq becomes 1. With no flagged type,
                // equalsIgnoreCase(null) is false and priceTypeSeq keeps its old value.
                for(int a=0;a<priceTypeList.size();a++)
                {
                    if(priceTypeList.get(a).equalsIgnoreCase(indicatorpricetype))
                    {
                        priceTypeSeq=a;
                    }
                }
                spinner_pricetype.setSelection(priceTypeSeq);
                // Uses the spinner position of the base currency from currencyHashMap. Selecting
                // it fires the currency listener, which records the code and sign and requests a
                // rate.
                int seq=currencyHashMap.get(baseCurrency);
                currencyTypeTV.setText(baseCurrency);
                spinner_currencytype.setSelection(seq);

                priceTypeName=(String) spinner_pricetype.getSelectedItem();
                priceTypeTV.setText(priceTypeName);


                // The list was changed in place, so the adapter is notified and re-attached, and
                // the selection is applied again.
                adapter_priceTypes.notifyDataSetChanged();
                spinner_pricetype.setAdapter(adapter_priceTypes);
                spinner_pricetype.setSelection(priceTypeSeq);
                // The appointment is optional. If the key is absent or parsing fails, the
                // exception is ignored and currentAppt keeps its previous value.
                try {
                    JSONObject apptJsonObj = (JSONObject) jsonResp.get("appt");
                    currentAppt = activity.getJacksonObjMapper().readValue(apptJsonObj.toString(), NewProjectAppointmentPO.class);
                } catch (Exception e) {
                }

                epBlocks = projectPO.getEpBlocks();

                // The first price list's date, parsed with "dd MMM yy HH:mm", becomes the cutoff
                // for grid prices. An empty or missing list leaves the previous cutoff in place.
                List<NewProjectPhotoPO> pricelists = projectPO.getPricelists();
                if(pricelists != null && !pricelists.isEmpty()){

                    NewProjectPhotoPO highestPriceString=pricelists.get(0);
                    priceListDateUpd=highestPriceString.getDateUpd();
                    priceListDateUpdDate= DateUtil.convert(priceListDateUpd, "dd MMM yy HH:mm");
                }
                // The dropdowns must exist before the plan task runs, because the group-by handler
                // reads the block title that the plan sets.
                populateBlockFilterDropDown(epBlocks);
                populateBlocksInformation(epBlocks, showProgressbar, priceTypeSeq);
                unitListView.onRefreshComplete();
            }
        }) {
            @Override
            protected void actionOnFailure() {
                // On failure, still stops the pull-to-refresh animation so the list is not left
                // spinning.
                super.actionOnFailure();
                unitListView.onRefreshComplete();
            }
        };
        task.setCloseWhenError(false).setShowProgressBar(showProgressbar);
        task.execute();
    }

    /**
     * Chooses the block to draw. An empty currentBlk takes the first block's name, and only the
     * block equal to the trimmed currentBlk gets a PopulateElevationPlanTask. A block label is
     * also inflated and colored for each block.
     */
    private void populateBlocksInformation(List<NewProjectElevationPlanBlockPO> epBlocks, boolean showProgressBar, int priceTypeIndex ) {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (NewProjectElevationPlanBlockPO blockPO: epBlocks) {
            if (StringUtil.isNullOrEmpty(currentBlk)) {
                currentBlk = blockPO.getName();
            }
            // Trimming matters because the block dropdown stores names with a leading space, as
            // traced in populateBlockFilterDropDown.
            if (blockPO.getName().equals(currentBlk.trim())) {
                new PopulateElevationPlanTask(blockPO, showProgressBar).execute();
            }
            View v = layoutInflater.inflate(R.layout.npm_elevation_plan_block_label, null);
            TextView blockLabel = (TextView) v.findViewById(R.id.textView_blk);
            blockLabel.setText(blockPO.getName());
            populateBlockColor(blockLabel, blockPO);
        }

    }

    /**
     * Builds the two dropdowns. The block list has one "Block <name>" row per block and, when
     * picked, redraws that block. The group-by list (Floor, Unit, Room) regroups the list view for
     * the block named in the title.
     */
    private void populateBlockFilterDropDown(final List<NewProjectElevationPlanBlockPO> epBlocks) {

        final List<Map<String, ?>> groupByValue = new LinkedList<Map<String,?>>();
        Map item1=new HashMap<String, Object>();
        item1.put("groupBy", FLOOR);
        Map item2 = new HashMap<String, Object>();
        item2.put("groupBy", UNIT);
        Map item3 = new HashMap<String, Object>();
        item3.put("groupBy", ROOM);

        if(epBlocks != null && !epBlocks.isEmpty()){
            final List<Map<String, ?>> blocksList = new LinkedList<Map<String, ?>>();

            for(int i = 0; i < epBlocks.size(); ++i){
                blocksList.add(createBlockItem("Block "+ epBlocks.get(i).getName()));
            }
            final SimpleAdapter blockAdapter = new SimpleAdapter(activity, blocksList, R.layout.npm_elevation_plan_block_filter_row,
                    new String[] {"blockName"}, new int[] {R.id.textView_block});
            filterBlockListView.setAdapter(blockAdapter);
            filterBlockListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.e("IN,.,,,,", "On item click");
                    String text = (String) ((Map<String, ?>) blocksList.get(position))
                            .get("blockName");
                    blockTitleTV.setText(text);
                    // Cutting five characters from "Block A" leaves " A" with a leading space.
                    // populateBlocksInformation trims it before comparing, so block A is still
                    // found.
                    text = text.substring(5, text.length());
                    Log.e("block,.,,,,", text);
                    currentBlk = text;
                    populateBlocksInformation(epBlocks, true, priceTypeSeq);
                    showFilterBlockPopup(false);
                }
            });

        }
        groupByValue.add(item1);
        groupByValue.add(item2);
        groupByValue.add(item3);
        SimpleAdapter adapter = new SimpleAdapter(activity, groupByValue, R.layout.npm_elevation_plan_block_filter_row,
                new String[] {"groupBy"}, new int[] {R.id.textView_block});
        groupByUnitListView.setAdapter(adapter);
        groupByUnitListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String text = (String) ((Map<String, ?>) groupByValue.get(position))
                        .get("groupBy");
                String currentDisplayText=blockTitleTV.getText().toString();
                // Cutting six characters from the title "Block A" gives exactly "A". This is
                // compared untrimmed with each block name.
                String currentDisplayBlock=currentDisplayText.substring(6);
                unitGroupBy.setText(text);
                // The tag stores the chosen position. Adding one below turns Floor, Unit and Room
                // into grpType 1, 2 and 3.
                unitGroupBy.setTag(position);

                for(int i = 0; i < epBlocks.size(); ++i) {
                    Log.e("UnitName", epBlocks.get(i).getName());
                    Log.e("len1",String.valueOf(epBlocks.get(i).getName().length()));
                    Log.e("len2",String.valueOf(currentDisplayBlock.length()));

                    String tmpBlockName= epBlocks.get(i).getName();
                    String blockName = new String(tmpBlockName);


                    if (blockName.equals(currentDisplayBlock)) {
                        List<NewProjectElevationPlanUnitPO> selectedt= epBlocks.get(i).getUnits();
                        // When any status button is pressed, only units with that status are
                        // grouped, and the filtered list is remembered for the advance menu.
                        if(availableTV.getTag().equals(STATUS_PRESSED)||soldTV.getTag().equals(STATUS_PRESSED)||interestedTV.getTag().equals(STATUS_PRESSED))
                        {
                            groupBlkByUnitType(getListByStatus(selectedt), position + 1, priceTypeSeq);
                            globalUnitsList = getListByStatus(selectedt);
                            globalGrpType = position + 1;
                        }else
                        {
                            groupBlkByUnitType(selectedt, position + 1, priceTypeSeq);
                            globalUnitsList = selectedt;
                            globalGrpType = position + 1;
                        }
                        Log.e("inside", "in");
                    }
                }
                showFilterGroupByPopup(false);
            }
        });
    }

    /**
     * SimpleAdapter row map whose "blockName" key feeds the row's text view.
     */
    private Map<String, ?> createBlockItem(String blockTitle) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("blockName", blockTitle);
        return map;
    }

    private void showFilterGroupByPopup(boolean show){
        groupByUnitPopup.setVisibility(show? View.VISIBLE : View.GONE);
    }

    private void showFilterBlockPopup(boolean show){
        filterBlockPopup.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Highlights the label of the block being shown. The comparison is exact, without trimming.
     */
    private void populateBlockColor(TextView blockLabel, NewProjectElevationPlanBlockPO blockPO) {
        if (blockPO.getName().equals(currentBlk)) {
            blockLabel.setBackgroundResource(R.drawable.toggled);
        }else{
            blockLabel.setBackgroundResource(R.drawable.toggle);
        }
    }

    /**
     * Redraws one block. The order matters: sorted stacks and levels come first, then the grouped
     * list, then the grid, which measures levelHeight and stackWidth. The rulers that use those
     * sizes come next, and finally the status highlight, which needs the new cellLayoutList.
     */
    private void populateElevationPlan(NewProjectElevationPlanBlockPO blockPO, int priceTypeSeq) {
        List<NewProjectElevationPlanUnitPO> unitPOs = blockPO.getUnits();
        blockTitleTV.setText("Block " + blockPO.getName());
        String[] sortedStack = getSortedStack(unitPOs);
        String[] sortedLevel = getSortedLevel(unitPOs);
        cellLayoutList.clear();
        if(availableTV.getTag().equals(STATUS_PRESSED)||soldTV.getTag().equals(STATUS_PRESSED)||interestedTV.getTag().equals(STATUS_PRESSED))
        {
            // The group-by tag plus one is the grpType; the default tag 0 gives grouping by floor.
            groupBlkByUnitType(getListByStatus(unitPOs), Integer.parseInt(unitGroupBy.getTag().toString()) + 1, priceTypeSeq);
            globalUnitsList=getListByStatus(unitPOs);
            globalGrpType=Integer.parseInt(unitGroupBy.getTag().toString()) + 1;
        }else
        {
            groupBlkByUnitType(unitPOs, Integer.parseInt(unitGroupBy.getTag().toString()) + 1, priceTypeSeq);
            globalUnitsList=unitPOs;
            globalGrpType=Integer.parseInt(unitGroupBy.getTag().toString()) + 1;
        }

        populateDataTable(unitPOs, sortedStack, sortedLevel, priceTypeSeq);
        populateStackScrollView(sortedStack);
        populateLevelScrollView(sortedLevel);
        changeCellBackgroundForFilterOption();
    }

    /**
     * Splits floors into numeric, basement ("B" followed by an integer) and other, then sorts each
     * set as text. The result lists other floors first, then basements, then numeric floors, and
     * the grid draws from the end, so numeric floors end up at the top. For example,
     * {"2","10","B1","PH"} gives ["PH","B1","10","2"].
     */
    private String[] getSortedLevel(List<NewProjectElevationPlanUnitPO> unitPOs) {
        Set<String> notNumberFloors = new HashSet<String>();
        Set<String> numberFloors = new HashSet<String>();
        Set<String> basement = new HashSet<String>();
        for (NewProjectElevationPlanUnitPO unitPO: unitPOs) {
            String floor = unitPO.getFloor();
            if (StringUtil.isInteger(floor)) {
                numberFloors.add(floor);
            }else if( floor.startsWith("B") && StringUtil.isInteger(floor.substring(1, floor.length()))) {
                basement.add(floor);
            }else {
                notNumberFloors.add(floor);
            }
        }
        String[] sortedNumberFloors = sortLevel(numberFloors);
        String[] sortedNotNumberFloors = sortLevel(notNumberFloors);
        String[] sortedBasement = sortLevel(basement);

        String[] sortedLevels = new String[sortedNumberFloors.length+ sortedNotNumberFloors.length+ sortedBasement.length];
        System.arraycopy(sortedNotNumberFloors, 0, sortedLevels, 0, sortedNotNumberFloors.length);
        System.arraycopy(sortedBasement, 0, sortedLevels, sortedNotNumberFloors.length, sortedBasement.length);
        System.arraycopy(sortedNumberFloors, 0, sortedLevels, sortedNotNumberFloors.length+ sortedBasement.length, sortedNumberFloors.length);
        return sortedLevels;
    }

    /**
     * Sorts in natural String order, so numeric text compares character by character and "10"
     * sorts before "2".
     */
    private String[] sortLevel(Set<String> set) {
        String[] array = new String[set.size()];
        set.toArray(array);
        Arrays.sort(array);
        return array;
    }

    /**
     * Distinct stack names sorted as text. These become the grid's columns from left to right.
     */
    private String[] getSortedStack(List<NewProjectElevationPlanUnitPO> unitPOs) {
        Set<String> set = new HashSet<String>();
        for (NewProjectElevationPlanUnitPO unitPO: unitPOs) {
            set.add(unitPO.getStack());
        }
        return sortLevel(set);
    }

    /**
     * Builds the grid. Each stack becomes a vertical column placed at the running x offset, and
     * each column gets one cell per level, from the last sorted level down to the first. A cell
     * shows the first unit whose stack and floor match, ignoring case; cells with no match are
     * emptied and greyed. The same pass counts available, reserved and sold units and rewires the
     * three status buttons.
     */
    private void populateDataTable(List<NewProjectElevationPlanUnitPO> units, String[] sortedStack, String[] sortedLevel, int priceTypeSeq) {
        unitsContainer.removeAllViews();
        LinearLayout stackLayout = null;
        View v = null;
        int startOfPlan;
        startOfPlan = 0;
        int soldCount = 0;
        int availableCount = 0;
        int reservedCount = 0;
        int tag = 0;
        Log.i("sortedStack length",String.valueOf(sortedStack.length));
        Log.i("sortedLevel",String.valueOf(sortedLevel.length));
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (String stack: sortedStack) {
            stackLayout = new LinearLayout(getActivity());
            stackLayout.setOrientation(LinearLayout.VERTICAL);
            // Column tags are numbered from "1" in stack order.
            stackLayout.setTag("" + (++tag));
            unitsContainer.addView(stackLayout);
            stackLayout.setX(startOfPlan);
            for (int i = sortedLevel.length - 1; i >= 0; i--) {
                v = inflater.inflate(R.layout.npm_elevation_plan_cell_view, unitsContainer, false);
                String level = sortedLevel[i];
                boolean containCurrentCell = false;
                TextView priceTV = (TextView) v.findViewById(R.id.textView_price);
                TextView sizeTV = (TextView) v.findViewById(R.id.textView_size);
                TextView interestedCountTV = (TextView) v.findViewById(R.id.textView_interestCount);
                ImageView unitStatusImage = (ImageView) v.findViewById(R.id.imageView_unitStatus);
                LinearLayout unitInfoLayout = (LinearLayout) v.findViewById(R.id.linearLayout_unitInfo);
                for (final NewProjectElevationPlanUnitPO unitPO: units) {
                    if (stack.equalsIgnoreCase(unitPO.getStack()) && level.equalsIgnoreCase(unitPO.getFloor())) {
                        containCurrentCell = true;
                        sizeTV.setText(unitPO.getSize() + " sqft");

                        List<NewProjectElevationPlanUnitPricesPO>  pricePO = unitPO.getPrices();
                        String price ="";
                        int storePrice;
                        try{
                            if(pricePO.size()>0)
                            {
                                // Price for the chosen price type, converted and truncated to a
                                // whole number. For example, "1250000" at rate 0.74 gives 925000.
                                // An out-of-range priceTypeSeq or an unparseable price is caught
                                // and leaves the price blank.
                                storePrice=(int) (Double.parseDouble((pricePO.get(priceTypeSeq).getPrice()))*rate);
                                price= Integer.toString(storePrice);
                            }

                        }
                        catch(Exception e){
                            e.printStackTrace();
                            price="";
                        }


                        // If the project's price list was updated after this unit's price, the
                        // cell shows no price. When there is no price-list date, or the unit's
                        // date cannot be parsed, the converted price is shown.
                        Date parsePriceListDate= DateUtil.convert(unitPO.getPriceUpd(), "dd-MM-yy HH:mm:ss" );

                        if(priceListDateUpdDate==null){
                            priceTV.setText(StringUtil.isNullOrEmpty(price)?"":NumberUtil.formatPriceCommaWithCurrencyKformat(price,sign));
                        }else if(parsePriceListDate!=null && priceListDateUpdDate.after(parsePriceListDate)){
                            price="";
                            priceTV.setText(StringUtil.isNullOrEmpty(price)?"":NumberUtil.formatPriceCommaWithCurrencyKformat(price,sign));
                        }else{
                            priceTV.setText(StringUtil.isNullOrEmpty(price)?"":NumberUtil.formatPriceCommaWithCurrencyKformat(price,sign));
                        }


                        interestedCountTV.setText("(" + unitPO.getNumInterested() + ")");
                        unitInfoLayout.setBackgroundColor(getResources().getColor(R.color.npm_ep_bg));
                        int resourceId = 0;
                        int colorId = R.color.white;
                        // A null, empty or "A" availability counts as available. "R" is counted as
                        // reserved and "S" as sold. "U" is greyed and disabled. Any other code is
                        // not counted and keeps white text with image resource 0.
                        if (!StringUtil.isNullOrEmpty(unitPO.getAvailability()) && !"A".equals(unitPO.getAvailability())) {
                            if ("R".equals(unitPO.getAvailability())) {
                                resourceId = R.drawable.interested;
                                colorId = R.color.yellow;
                                reservedCount++;
                                interestedCountTV.setVisibility(View.GONE);
                            }else if ("S".equals(unitPO.getAvailability())) {
                                resourceId = R.drawable.sold;
                                colorId = R.color.npm_ep_sold_red;
                                soldCount++;
                                interestedCountTV.setVisibility(View.GONE);
                            }else if("U".equals(unitPO.getAvailability())){
                                unitInfoLayout.setBackgroundColor(getResources().getColor(R.color.blackTransparent20));
                                unitInfoLayout.setEnabled(false);
                                interestedCountTV.setVisibility(View.GONE);
                                colorId = R.color.gray;
                            }
                        } else {
                            resourceId = R.drawable.available;
                            availableCount++;
                        }
                        unitStatusImage.setImageResource(resourceId);
                        sizeTV.setTextColor(getResources().getColor(colorId));
                        priceTV.setTextColor(getResources().getColor(colorId));
                        // Cell tag: availability{}unitType{}price
                        v.setTag(unitPO.getAvailability() + UNIT_CELL_TAG_DIVIDER  + unitPO.getUnitType() + UNIT_CELL_TAG_DIVIDER + price);
                        // "U" cells get no touch handler, so they cannot open the update popup.
                        if (!"U".equals(unitPO.getAvailability())) {
                            unitInfoLayout.setClickable(true);
                            unitInfoLayout.setOnTouchListener(new OnTouchEffectInterface() {

                                @Override
                                public void doAction(View view) {
                                    showUpdatePopup(unitPO);
                                }
                            });
                        }

                        // Stops at the first matching unit, so a second unit with the same stack
                        // and floor is never drawn.
                        break;
                    }
                }
                if (!containCurrentCell) {
                    unitInfoLayout.removeAllViews();
                    unitInfoLayout.setBackgroundColor(getResources().getColor(R.color.grey));

                }
                stackLayout.addView(v);
                cellLayoutList.add(v);
                stackLayout.measure(unitsContainer.getWidth(), unitsContainer.getHeight());
                int stackHeight = stackLayout.getMeasuredHeight();
            }

            // Each column's measured width moves the next column to the right. With three columns
            // of 150 px, they start at 0, 150 and 300.
            stackLayout.measure(unitsContainer.getWidth(), unitsContainer.getHeight());
            int stackWidth = stackLayout.getMeasuredWidth();
            startOfPlan+=stackWidth;
        }
        // Every column is set to the height of one cell times the number of levels, for example
        // 120 px × 10 levels = 1200 px. The last inflated cell is used as the size sample.
        for(int i = 0; i < unitsContainer.getChildCount(); i++) {
            LinearLayout container = (LinearLayout) unitsContainer.getChildAt(i);
            int totalHeight = v.getMeasuredHeight() * sortedLevel.length;
            container.getLayoutParams().height = totalHeight;
        }
        // The layout params are touched only when at least one cell was built. The field
        // stackWidth is set here, since the local of the same name belongs to the loop.
        if (v!= null) {
            ViewGroup.LayoutParams params = unitsContainer.getLayoutParams();
            params.height = v.getMeasuredHeight();
            params.width = stackLayout.getMeasuredWidth() * sortedStack.length;
            levelHeight = v.getMeasuredHeight();
            stackWidth = stackLayout.getMeasuredWidth();
        }

        availableTV.setText(getString(R.string.npm_elevationPlan_available, availableCount));
        interestedTV.setText(getString(R.string.npm_elevationPlan_reserved, reservedCount));
        soldTV.setText(getString(R.string.npm_elevationPlan_sold, soldCount));
        // New listeners are attached on every rebuild, so each one works on this block's units.
        // unitGroupBy is placed last in every array so that its tag fixes the group type.
        availableTV.setOnClickListener(new StatusButtonOnClickListener("A",
                new View[]{interestedTV, soldTV, unitGroupBy},units));
        interestedTV.setOnClickListener(new StatusButtonOnClickListener("R", new View[]{availableTV, soldTV,
                unitGroupBy},units));
        soldTV.setOnClickListener(new StatusButtonOnClickListener("S", new View[]{interestedTV, availableTV,
                unitGroupBy},units));
    }

    /**
     * Clears all three status filters to unpressed. This also gives the buttons the non-null tags
     * that later equals checks rely on.
     */
    private void resetFilters() {
        interestedTV.setBackgroundResource(R.drawable.button);
        interestedTV.setTag(STATUS_UNPRESSED);
        soldTV.setBackgroundResource(R.drawable.button);
        soldTV.setTag(STATUS_UNPRESSED);
        availableTV.setBackgroundResource(R.drawable.button);
        availableTV.setTag(STATUS_UNPRESSED);
    }


    /**
     * Defers drawing a block by about half a second on a worker thread and then draws it on the UI
     * thread. A task created while isLoading is set cancels itself in onPreExecute, so its
     * onPostExecute never runs and that redraw is dropped.
     */
    private class PopulateElevationPlanTask extends AsyncTask<Void, Void, Void> {

        NewProjectElevationPlanBlockPO blockPO;
        boolean showProgressBar;

        public PopulateElevationPlanTask(NewProjectElevationPlanBlockPO blockPO, boolean showProgressBar) {
            this.blockPO = blockPO;
            this.showProgressBar = showProgressBar;
        }

        @Override
        protected void onPreExecute() {
            if (!isLoading) {
                if (showProgressBar)
                    activity.showProgressDialog("Please wait...", "Loading...");
                isLoading = true;
            } else {
                cancel(true);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(500);
            }
            catch(Exception e){

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void results) {
            // Reads priceTypeSeq when the task finishes, not when it was created.
            populateElevationPlan(blockPO,priceTypeSeq);
            if (showProgressBar)
                activity.hideProgressDialog();
            isLoading = false;
        }

    }

    /**
     * Decodes the site-map image off the UI thread and opens the gallery in main-screen mode. It
     * does not check or set isLoading.
     */
    private class PopulateSiteMapBitmapTask extends AsyncTask<Void, Void, Void>
    {

        @Override
        protected void onPreExecute()
        {
            activity.showProgressDialog("Please wait...", "Loading...");
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            NewProjectPhotoPO photoPO= projectPO.getSiteMap();
            siteMapBitmapsArray=new Bitmap[]{ImageUtil.getImageAccordingToScreenSize(activity, photoPO.getUrl())};
            // The gallery reads its images from this shared static array, so the last task to run
            // decides what is shown.
            PhotoGalleryRelativeLayout.photos = siteMapBitmapsArray;
            return null;
        }
        @Override
        protected void onPostExecute(Void result)
        {
            activity.hideProgressDialog();
            elevationPlanView.findViewById(R.id.relativelayout_content).setVisibility(View.GONE);
            galleryLayout.setInMainScreen(true);
            galleryLayout.setDescription("");
            loadPhotoGallery();
        }
    }

    /**
     * Decodes the project's price-list images once, shares them with the gallery, and hides both
     * the content and the popup while the gallery is shown.
     */
    private class PopulatePriceListBitmapTask extends AsyncTask<Void, Void, Void>
    {
        private boolean inMainScreen = false;

        public PopulatePriceListBitmapTask(boolean inMainScreen){
            this.inMainScreen = inMainScreen;
        }

        @Override
        protected void onPreExecute()
        {
            if (!isLoading) {
                activity.showProgressDialog("Please wait...", "Loading...");
                isLoading = true;
            } else {
                cancel(true);
            }
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            List<NewProjectPhotoPO> pricelists=projectPO.getPricelists();
            if((priceListBitmapsArray==null || priceListBitmapsArray.length==0))
            {
                priceListBitmapsArray=new Bitmap[pricelists.size()];
                int a=0;
                for(NewProjectPhotoPO po: pricelists)
                {
                    priceListBitmapsArray[a]=ImageUtil.getImageAccordingToScreenSize(activity,po.getUrl());
                    a++;
                }
            }
            PhotoGalleryRelativeLayout.photos = priceListBitmapsArray;
            return null;
        }
        @Override
        protected void onPostExecute(Void result)
        {
            activity.hideProgressDialog();
            isLoading = false;
            elevationPlanView.findViewById(R.id.relativelayout_content).setVisibility(View.GONE);
            updateContainer.setVisibility(View.GONE);
            galleryLayout.setInMainScreen(false);
            loadPhotoGallery();
        }
    }

    /**
     * Decodes the floor plans of the given unit's type. When the type has no floor plans, photos
     * stays null and the user gets an info dialog instead of the gallery.
     */
    private class PopulateFloorPlanBitmapTask extends AsyncTask<Void, Void, Void>
    {
        private Bitmap[] photos;
        private NewProjectElevationPlanUnitPO unitPO;

        public PopulateFloorPlanBitmapTask(NewProjectElevationPlanUnitPO unitPO){
            this.unitPO = unitPO;
        }

        @Override
        protected void onPreExecute()
        {
            if (!isLoading) {
                activity.showProgressDialog("Please wait...", "Loading...");
                isLoading = true;
            } else {
                cancel(true);
            }
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            List<NewProjectPhotoPO> floorPlans = NPMElevationPlanFragment.this.getFloorPlansForUnit(unitPO);
            if(floorPlans != null){
                photos=new Bitmap[floorPlans.size()];
                int a=0;
                for(NewProjectPhotoPO po: floorPlans)
                {
                    photos[a]=ImageUtil.getImageAccordingToScreenSize(activity, po.getUrl());
                    a++;
                }
                PhotoGalleryRelativeLayout.photos = photos;
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result)
        {
            activity.hideProgressDialog();
            isLoading = false;
            if (photos == null || photos.length <= 0) {
                UIUtil.getAlertDialog(activity, "Info", "No Floor Plan Available").show();
            } else {
                elevationPlanView.findViewById(R.id.relativelayout_content).setVisibility(View.GONE);
                updateContainer.setVisibility(View.GONE);
                galleryLayout.setInMainScreen(false);
                // Gallery caption built from the selected unit, for example "Unit Type: A1 (2BR -
                // 850sqft)".
                String description = "Unit Type: "+ selectedUnitPO.getUnitType() + " ("
                        + selectedUnitPO.getRoomType() +" - "+ selectedUnitPO.getSize() +"sqft)";
                galleryLayout.setDescription(description);
                loadPhotoGallery();
            }
        }
    }

    /**
     * Opens the popup for a unit. It resets edit mode and the client chooser, hides the gallery
     * and records the unit. It also captures the screen into the base class's blurBitMap, and a
     * second capture becomes the popup background.
     */
    public void showUpdatePopup(NewProjectElevationPlanUnitPO unitPO) {
        Log.e("unitPOID ",unitPO.getId());
        isUpdatePriceShow=false;
        showChooseClient=false;
        showChooseClientPopup(showChooseClient);
        hideGalleryLayout();
        this.selectedUnitPO = unitPO;
        if (blurBitMap != null) {
            blurBitMap = null;
        }
        blurBitMap = getScreenShot(activity, elevationPlanView);
        doShowUpdatePopup(unitPO,getScreenShot(activity, elevationPlanView));
    }

    /**
     * Fills the popup for one unit. It builds the price-list alert text, decides showPrice from
     * the update dates, shows either a converted price, "Sold" or the price-list date, and then
     * picks the status buttons by availability and access.
     */
    private void doShowUpdatePopup(NewProjectElevationPlanUnitPO unitPO, Bitmap bitmap) {
        boolean isSold = "S".equals(unitPO.getAvailability());
        List<NewProjectElevationPlanUnitPricesPO> prices=unitPO.getPrices();
        int storePrice;
        showPriceAlert="";

        try{
            // The alert text gets one block per price type: name, converted price and update date,
            // separated by blank lines. An exception on any price stops the loop but keeps the
            // blocks already built.
            for(int a=0;a<prices.size();a++)
            {
                String priceTypeToDisplay= prices.get(a).getPriceType();
                storePrice=(int) (Double.parseDouble(prices.get(a).getPrice())*rate);
                String priceUpdateDate=prices.get(a).getPriceUpdDte();
                showPriceAlert=showPriceAlert+priceTypeToDisplay+": "+NumberUtil.formatPriceCommaWithCurrency(Integer.toString(storePrice), sign)+"\nLast Updated: "+priceUpdateDate+"\n\n";
            }

        }
        catch(Exception e){
            e.printStackTrace();

        }



        elevationPlanView.findViewById(R.id.relativelayout_content).setVisibility(View.GONE);
        popUpIsShowed = true;
        updateContainer.setVisibility(View.VISIBLE);
        updateContainer.setBackgroundDrawable(new BitmapDrawable(bitmap));
        updatePriceEt.setVisibility(View.GONE);
        updateBaseCurrencyTypeTV.setVisibility(View.GONE);
        updateViewPromt.setVisibility(View.GONE);
        updateUpdatePriceButtonRL.setVisibility(View.INVISIBLE);
        updateStatusAvailabliltyImageView.setImageResource(NewProjectElevationPlanUnitPO.UNIT_ICON_MAP.get(unitPO.getAvailability()));
        updateStatusAvailabliltyTextView.setText(NewProjectElevationPlanUnitPO.UNIT_MAP.get(unitPO.getAvailability()));

        updatePriceTypeTV.setText(priceTypeName);
        updateUnitTextView.setText("#"+ unitPO.getFloor() + "-" + unitPO.getStack());
        updateSizeTextView.setText(unitPO.getSize() + " " + "sqft");
        updateBaseCurrencyTV.setText(baseCurrency);
        String price="";
        String priceUpd="";

        // showPrice is decided inside the loop, so only the last price's comparison counts. If the
        // prices list is empty or every parse fails, showPrice keeps the value from the previously
        // opened unit.
        try{
            if(unitPO.getPrices().size()>0)
            {
                for(int a=0;a<unitPO.getPrices().size();a++)
                {
                    try
                    {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date d1 = simpleDateFormat.parse(projectPO.getLatestPhotoPriceUpdDate());
                        System.out.println(simpleDateFormat.format(d1));
                        // The unit's "dd-MM-yy HH:mm:ss" date is re-formatted as "yyyy-MM-dd
                        // HH:mm:ss" and then parsed with "yyyy-MM-dd". SimpleDateFormat.parse
                        // ignores trailing text, so both dates are compared by day only.
                        Date d2 = simpleDateFormat.parse(DateUtil.convert(DateUtil.convert(unitPO.getPrices().get(a).getPriceUpdDte(),"dd-MM-yy HH:mm:ss"),"yyyy-MM-dd HH:mm:ss"));
                        System.out.println(simpleDateFormat.format(d2));

                        if(d1.compareTo(d2)>0)
                        {
                            System.out.println("LatestPhotoPriceUpdDate is after individualPriceDates");
                            showPrice=false;
                        }else
                        {
                            showPrice=true;
                        }
                        System.out.println(showPhoto);
                    }catch(ParseException e){
                        e.printStackTrace();
                    }
                }

                price=unitPO.getPrices().get(priceTypeSeq).getPrice();

                // The raw price must be a plain integer. A value such as "1250000.00" throws here,
                // the outer catch blanks price, and the hint, pricetypeId and price-type label are
                // left unchanged.
                int priceValue= Integer.parseInt(price);

                // The hint shows the stored base-currency price with grouping, so 1250000 appears
                // as "1,250,000".
                DecimalFormat priceFormat = new DecimalFormat("#,##0");

                updatePriceEt.setHint(priceFormat.format(priceValue));
                String priceType= unitPO.getPrices().get(priceTypeSeq).getPriceType();
                pricetypeId=unitPO.getPrices().get(priceTypeSeq).getPriceTypeId();
                priceUpd=unitPO.getPrices().get(priceTypeSeq).getPriceUpdDte();
                Date priceUpdtdate=DateUtil.convert(priceUpd, "dd-MM-yy HH:mm:ss");
                updatePriceTypeTV.setText(priceType);


            }

        }
        catch(Exception e){
            e.printStackTrace();
            price="";
        }


        if(showPrice)
        {

            updatePriceTV.setVisibility(View.VISIBLE);
            System.out.println("price!!!!!!!!!!!!"+price);
            String finalPrice="";
            int convertPrice;
            try {
                // Converts at the current rate and truncates. A blank or unparseable price gives
                // "Not Available" and hides the price-list link and the date row.
                convertPrice = (int) (Double.parseDouble(price)*rate);
                finalPrice = Integer.toString(convertPrice);
            } catch(NumberFormatException e){
                e.printStackTrace();
                finalPrice="";
            }

            updatePriceTV.setText(StringUtil.isNullOrEmpty(finalPrice)?"Not Available":NumberUtil.formatPriceCommaWithCurrency(finalPrice,sign));
            updateViewPriceListTV.setVisibility(View.VISIBLE);
            textView_lastUpdated_layout.setVisibility(View.VISIBLE);
            if (finalPrice.equals("")) {
                updateViewPriceListTV.setVisibility(View.GONE);
                textView_lastUpdated_layout.setVisibility(View.INVISIBLE);
            }

            updatePriceEt.setText(StringUtil.isNullOrEmpty(unitPO.getPrice())?"":unitPO.getPrice());
            // Appends ")" after the update date when there is one.
            updateLastUpdateDteTV.setText(priceUpd != null ? priceUpd+")" : "");


        }
        else if(isSold){

            // A sold unit without a shown price displays "Sold" and hides the link and the date.
            updateViewPriceListTV.setVisibility(View.GONE);
            updatePriceTV.setText("Sold");
            textView_lastUpdated_layout.setVisibility(View.GONE);
            updateLastUpdateDteTV.setVisibility(View.GONE);

        }
        else{

            // Otherwise no unit price is shown. The project's latest price-list date and the link
            // to the images are shown instead.
            updateViewPriceListTV.setVisibility(View.VISIBLE);
            textView_lastUpdated_layout.setVisibility(View.VISIBLE);
            updateLastUpdateDteTV.setVisibility(View.VISIBLE);
            updateLastUpdateDteTV.setText(projectPO.getLatestPhotoPriceUpdDate());
            updatePriceTV.setVisibility(View.GONE);
            updatePriceEt.setText("");

        }

        updateBlockTV.setText(currentBlk);
        updateUnitTypeTV.setText(unitPO.getUnitType()+" " + "("+unitPO.getRoomType() + ")");

        // Show Interest is offered only with an appointment and only for unsold units. The spacer
        // takes its place otherwise.
        if (currentAppt != null) {
            showInterestTV.setVisibility(isSold ? View.GONE : View.VISIBLE);
            showInterestSpace.setVisibility(isSold ? View.VISIBLE : View.GONE);
        } else {
            showInterestSpace.setVisibility(View.VISIBLE);
        }

        // Picks the status moves. Sold units can be made available or reserved, reserved units can
        // be made available or sold, and available units can be reserved or sold. Other codes
        // leave the previous visibility.
        if("S".equals(unitPO.getAvailability())) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) makeAvailableTV.getLayoutParams();
            params.rightMargin = (int) getResources().getDimension(R.dimen.npm_elevationPlan_makeAvail_margin);
            makeAvailableTV.setVisibility(View.VISIBLE);
            markReservedTV.setVisibility(View.VISIBLE);
            markSoldTV.setVisibility(View.GONE);
        } else if("R".equals(unitPO.getAvailability())) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) makeAvailableTV.getLayoutParams();
            params.rightMargin = 0;
            makeAvailableTV.setVisibility(View.VISIBLE);
            markReservedTV.setVisibility(View.GONE);
            markSoldTV.setVisibility(View.VISIBLE);
        } else if("A".equals(unitPO.getAvailability())) {
            makeAvailableTV.setVisibility(View.GONE);
            markReservedTV.setVisibility(View.VISIBLE);
            markSoldTV.setVisibility(View.VISIBLE);
        }
        // Without full access, all three status actions are hidden, whatever was chosen above.
        markSoldTV.setVisibility(hasAccess() ? markSoldTV.getVisibility() : View.GONE);
        markReservedTV.setVisibility(hasAccess() ? markReservedTV.getVisibility() : View.GONE);
        makeAvailableTV.setVisibility(hasAccess() ? makeAvailableTV.getVisibility() : View.GONE);
        updateViewRemarksTV.setVisibility(hasAccess() ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the layout in place when price updates are not allowed.
        updateUpdatePriceTV.setVisibility(isSold || !hasAccess() ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Returns the units whose availability matches the pressed status button, checking Available,
     * then Sold, then Reserved. Callers in this class invoke it only after confirming one of those
     * tags is STATUS_PRESSED, so a status is found.
     */
    private List<NewProjectElevationPlanUnitPO> getListByStatus(List<NewProjectElevationPlanUnitPO> unitsList)
    {
        List<NewProjectElevationPlanUnitPO> list=new ArrayList<NewProjectElevationPlanUnitPO>();
        String status=null;
        if(availableTV.getTag()==STATUS_PRESSED)
        {
            status= "A";
        }else if(soldTV.getTag()==STATUS_PRESSED)
        {
            status= "S";
        }else if(interestedTV.getTag()==STATUS_PRESSED)
        {
            status= "R";
        }
        if(!status.isEmpty() || status!=null)
        {
            for(int a=0;a<unitsList.size();a++)
            {
                if(status.equals(unitsList.get(a).getAvailability()))
                {
                    list.add(unitsList.get(a));
                }
            }

            return list;
        }
        return unitsList;
    }
    /**
     * Sets each cell's background from the filter. With no filter, or a matching availability, the
     * cell gets the normal color; otherwise it gets the light color. For example, the tag
     * "S{}A1{}925000" reads as "S". Cells without a unit have no tag and get the light color.
     */
    private void changeCellBackgroundForFilterOption() {
        for(View cellView: cellLayoutList){
            LinearLayout unitInfoLayout = (LinearLayout) cellView.findViewById(R.id.linearLayout_unitInfo);
            boolean isHighlight = false;
            if (cellView.getTag() != null) {
                String tag = cellView.getTag().toString();
                String availability = tag.substring(0, tag.indexOf(UNIT_CELL_TAG_DIVIDER));
                if (StringUtil.isNullOrEmpty(selectedFilterStatus) || selectedFilterStatus.equals(availability)) {
                    isHighlight = true;
                }
            }
            if (isHighlight) {
                unitInfoLayout.setBackgroundColor(getResources().getColor(R.color.npm_ep_bg));
            } else {
                unitInfoLayout.setBackgroundColor(getResources().getColor(R.color.npm_ep_bgLight));
            }

        }
    }

    /**
     * Click handler for the three status buttons. It behaves like a radio group that can be
     * toggled off: all three are reset, then the clicked one becomes pressed only if it was
     * unpressed before. Its block's units are regrouped for the list, filtered when a filter is
     * on.
     */
    private class StatusButtonOnClickListener implements View.OnClickListener {

        private int groupType;
        private String status;
        private View[] otherButtons;
        private List<NewProjectElevationPlanUnitPO> unitsList;
        /**
         * Filtered units from the latest click that turned a filter on.
         */
        List<NewProjectElevationPlanUnitPO> avaList=new ArrayList<NewProjectElevationPlanUnitPO>();

        public StatusButtonOnClickListener(String status, View[] otherButtons) {
            this.status = status;
            this.otherButtons = otherButtons;
        }
        public StatusButtonOnClickListener(String status, View[] otherButtons, List<NewProjectElevationPlanUnitPO> unitsList) {
            this(status, otherButtons);
            this.unitsList = unitsList;
        }

        @Override
        public void onClick(View clickedView) {
            Log.i("Original units",String.valueOf(unitsList.size()));
            TextView button = (TextView) clickedView;
            // True when the clicked button was not already pressed. A second tap on the pressed
            // button therefore clears the filter.
            boolean shouldClear = STATUS_UNPRESSED.equals(button.getTag());
            Log.i("Prev is Unpressed",String.valueOf(shouldClear));
            availableTV.setBackgroundResource(R.drawable.button);
            soldTV.setBackgroundResource(R.drawable.button);
            interestedTV.setBackgroundResource(R.drawable.button);
            availableTV.setTag(STATUS_UNPRESSED);
            soldTV.setTag(STATUS_UNPRESSED);
            interestedTV.setTag(STATUS_UNPRESSED);

            button.setBackgroundResource(shouldClear ? R.drawable.blue_button : R.drawable.button);
            button.setTag(shouldClear ? STATUS_PRESSED : STATUS_UNPRESSED);
            selectedFilterStatus = shouldClear ? status : "";
            changeCellBackgroundForFilterOption();
            // The status buttons in the array may be Buttons, which are reset, or plain TextViews,
            // whose tag is read. unitGroupBy is the last entry in every array built in
            // populateDataTable, so its tag decides groupType; a tag of 1 (Unit) gives 2.
            for(int a = 0; a < otherButtons.length; a++) {
                Log.i("OtherButtons", String.valueOf(otherButtons[a]));
                if (otherButtons[a] instanceof Button) {
                    otherButtons[a].setBackgroundResource(R.drawable.button);
                    ((Button) otherButtons[a]).setTag(STATUS_UNPRESSED);
                } else if (otherButtons[a] instanceof TextView) {
                    groupType=Integer.parseInt(((TextView) otherButtons[a]).getTag().toString()) + 1;

                }
            }
            if(shouldClear)
            {
                avaList=getListByStatus(unitsList);
                groupBlkByUnitType(avaList, groupType, priceTypeSeq);
                globalUnitsList = avaList;
                globalGrpType = groupType;
            }
            else
            {
                groupBlkByUnitType(unitsList, groupType, priceTypeSeq);
                globalUnitsList = unitsList;
                globalGrpType = groupType;
            }


        }


    }

    public void hideGalleryLayout() {
        galleryLayout.setVisibility(View.GONE);
    }

    /**
     * Lays out one label per stack at x offsets of stackWidth, so the labels line up with the grid
     * columns. The container is made as wide as all of them together, so 4 stacks of 150 px give
     * 600 px.
     */
    private void populateStackScrollView(String[] sortedStack){
        if(stackContainer != null){
            stackContainer.removeAllViews();
        }
        int position = 0;
        LayoutInflater inflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for(int i = 0; i < sortedStack.length; ++i){
            RelativeLayout root = (RelativeLayout) inflater.inflate(R.layout.npm_elevation_plan_stack_label, null);
            String text = sortedStack[i];
            root.setTag(String.valueOf(i));
            TextView stackTV = (TextView) root.findViewById(R.id.stackLabel);
            stackTV.setText(text);
            stackContainer.addView(root);
            root.setX(position);
            root.setTag(String.valueOf(i));
            ViewGroup.LayoutParams params = root.getLayoutParams();
            params.width = stackWidth;
            position += params.width;
        }
        stackContainer.getLayoutParams().width = position;
    }

    /**
     * Closes the popup and the keyboard and shows the content again. popUpIsShowed is cleared so
     * later updates do not reopen the popup.
     */
    public void closeUpdatePopUp() {
        popUpIsShowed = false;
        UIUtil.hideKeyboard(activity);
        elevationPlanView.findViewById(R.id.relativelayout_content).setVisibility(View.VISIBLE);
        updateContainer.setVisibility(View.GONE);
    }

    /**
     * Releases the popup screenshot and the cell list. It also clears currentBlk, so a recreated
     * view starts again at the first block.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Constants.logHeap();
        if (blurBitMap != null) {
            blurBitMap.recycle();
            blurBitMap = null;
        }
        currentBlk = "";
        cellLayoutList.clear();
        cellLayoutList = null;
        recycleViews(elevationPlanView);
        Constants.logHeap();


    }

    /**
     * Lays out level labels from the last sorted level to the first, each levelHeight tall, in the
     * same row order the grid uses. The container height is the sum of all of them.
     */
    public void populateLevelScrollView(String[] sortedLevels){
        if(levelContainer != null){
            levelContainer.removeAllViews();
        }
        int position = 0;
        LayoutInflater inflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for(int i = sortedLevels.length - 1; i >= 0; i--) {
            RelativeLayout root = (RelativeLayout) inflater.inflate(R.layout.npm_elevation_plan_level_label, null);
            String text = sortedLevels[i];
            root.setTag(String.valueOf(i));
            TextView stackTV = (TextView) root.findViewById(R.id.levelTextLabel);
            stackTV.setText(text);
            root.setTag(String.valueOf(i));
            levelContainer.addView(root);
            root.setY(position);
            ViewGroup.LayoutParams params = root.getLayoutParams();
            params.height = levelHeight;
            position += params.height;
        }
        levelContainer.getLayoutParams().height = position;
    }

    /**
     * Sends one unit update for selectedUnitPO. The status, price and client parameters are sent
     * only when they are not null, and a price also sends pricetypeId from the last opened popup.
     * The response replaces projectPO, shares it with the activity, redraws the current block and
     * refreshes the popup.
     */
    private void updateUnitInformation(String status, String price, String clientId) {
        String url = PackageUtil.getBaseUrl(getActivity()) + "/mobile/ipad"+"/loadNewProject.mobile4";
        String unitId =selectedUnitPO.getId();

        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "updateUnitInformation");
        params.put("newProjectId", projectPO.getEncryptedId());
        params.put("username", UserDao.getUserEmail(activity));
        params.put("unitId", unitId);

        if(status != null) {
            params.put("unitAvailability", status);
        }
        if(price != null) {
            params.put("priceTypeId",pricetypeId);
            params.put("price", price);
        }
        if(clientId != null) {
            params.put("clientId", clientId);
        }


        try {
            SimpleRequestResponseTask task = new SimpleRequestResponseTask(activity,url,
                    params, "newProjectPO", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                @Override
                public void handleResponse(JSONObject jsonResp) throws Exception {
                    JSONObject jsonObj = (JSONObject) jsonResp.get("newProjectPO");
                    projectPO = activity.getJacksonObjMapper().readValue(jsonObj.toString(), MarketingCircleNewProjectProfilePO.class);
                    activity.setProjectPO(projectPO);
                    populateBlocksInformation(projectPO.getEpBlocks(), true, priceTypeSeq);
                    refreshPopUp();
                }
            });
            task.setCloseWhenError(false);
            task.execute();
        }
        catch(Exception ex) {
            Log.e("Error updating appointment status", ex.getMessage());
        }
    }

    /**
     * Reopens the popup with the updated copy of the same unit, matched by id across all blocks.
     * If the id is not found, the popup keeps showing the old data.
     */
    private void refreshPopUp() {
        if (popUpIsShowed) {
            String currentUnitId = selectedUnitPO.getId();
            for (NewProjectElevationPlanBlockPO blockPO: projectPO.getEpBlocks()) {
                for (NewProjectElevationPlanUnitPO unitPO: blockPO.getUnits()) {
                    if (unitPO.getId().equals(currentUnitId)) {
                        showUpdatePopup(unitPO);
                        return;
                    }
                }
            }
        }
    }
    /**
     * Shows the client chooser just above the email button. Its bottom margin is the button's
     * measured natural height plus emailButtonMarginBottom. The client list is reloaded each time
     * the chooser opens.
     */
    private void showChooseClientPopup(boolean shouldShow){

        if(shouldShow)
        {
            chooseClientRelativeLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams chooseClientRelativeLayoutLp = (RelativeLayout.LayoutParams) chooseClientRelativeLayout.getLayoutParams();
            updateEmailFloorPlanTV.measure(0, 0);
            emailButtonHeight=updateEmailFloorPlanTV.getMeasuredHeight();
            chooseClientRelativeLayoutLp.setMargins(0, 0, chooseClientRelativeLayoutLp.rightMargin, emailButtonHeight+emailButtonMarginBottom);
            loadEmailClientListView();
        }else
        {
            chooseClientRelativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the project's clients and fills the email list. The adapter is created on the first
     * load and gets a new list on later loads, which keeps the search filter attached to one
     * adapter.
     */
    private void loadEmailClientListView() {
        final List<NewProjectClientPO> clients = new ArrayList<NewProjectClientPO>();
        String url = PackageUtil.getBaseUrl(getActivity()) + "/mobile/ipad"+"/loadNewProject.mobile4";
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "loadClients");
        params.put("newProjectId", projectPO.getEncryptedId());
        params.put("username",UserDao.getUserEmail(activity));

        SimpleRequestResponseTask task = new SimpleRequestResponseTask(activity,
                url, params, "clients", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject jsonResp) throws Exception {
                JSONArray jsonObjs = jsonResp.getJSONArray("clients");
                for(int i = 0; i< jsonObjs.length(); ++i) {
                    JSONObject jsonObj = jsonObjs.getJSONObject(i);
                    NewProjectClientPO clientPO = activity.getJacksonObjMapper().readValue(jsonObj.toString(), NewProjectClientPO.class);
                    clients.add(clientPO);
                }
                if (emailClientAdapter == null) {
                    emailClientAdapter = new ElevationPlanEmailClientAdapter(activity, clients,fragment);
                    emailClientListView.setAdapter(emailClientAdapter);
                }
                else {
                    emailClientAdapter.setClients(clients);
                    emailClientAdapter.notifyDataSetChanged();
                }
            }
        });
        task.setCloseWhenError(false);
        task.execute();
    }
    /**
     * Composes an HTML email to the given client. The subject names the block, the unit and the
     * project, and the body lists one link per floor-plan URL; a unit type without plans still
     * sends an email with no links.
     */
    public void emailClientFloorPlan(NewProjectClientPO clientPO) {
        String subject = "Floor Plans for Block "+ currentBlk +", Unit #" +  selectedUnitPO.getFloor() + "-"+  selectedUnitPO.getStack() + " of Project '"+ projectPO.getProjectName() +"'";
        String content = "Unit Type: "+ selectedUnitPO.getUnitType() + " ("
                + selectedUnitPO.getRoomType() +" - "+ selectedUnitPO.getSize() +"sqft)<br/>";
        content += "<br/>";
        content += "Floorplans:<br/>";
        content += "<br/>";
        List<NewProjectPhotoPO> floorPlans = getFloorPlansForUnit(selectedUnitPO);
        if (floorPlans == null) {
            floorPlans = new ArrayList<NewProjectPhotoPO>();
        }
        for (NewProjectPhotoPO newProjectPhotoPO : floorPlans) {
            content = content +"<a href='"+newProjectPhotoPO.getUrl()+"'>"+newProjectPhotoPO.getUrl()+"</a>";
            content += "<br/>";
        }
        EmailUtil.sendHTMLEmail(activity, clientPO.getEmail(), subject, content);
    }

    /**
     * Returns the floor plans of the unit type whose name equals the unit's type. If several
     * match, the last one wins. Returns null when none match.
     */
    private List<NewProjectPhotoPO> getFloorPlansForUnit(NewProjectElevationPlanUnitPO unitPO){
        List<NewProjectPhotoPO> floorPlans = null;
        for(NewProjectElevationPlanUnitTypePO unitType : projectPO.getEpUnitTypes()){
            if(unitType.getName().equals(unitPO.getUnitType())){
                floorPlans = unitType.getFloorPlans();
            }
        }

        return floorPlans;
    }

    /**
     * Mirrors the grid's scroll on the rulers: the vertical offset moves the level labels and the
     * horizontal offset moves the stack labels.
     */
    @Override
    public void scrollPositionChanged(int x, int y, CustomScrollView scrollView) {
        levelContainer.scrollTo(0, y);
        stackContainer.scrollTo(x, 0);
    }

    /**
     * Reloads the project without a progress dialog.
     */
    @Override
    public void refresh() {
        Log.e("Refreshing............................. ","Refreshing.............");
        loadProject(false);
    }


    /**
     * Builds a new section adapter. An optional title section comes first, then one titled section
     * per map key in the map's iteration order, each listing its units with the given price index,
     * rate and sign. Any exception goes to ExceptionHandler instead of escaping.
     */
    public void fillUpBlockListView(String section, Map<String, List<NewProjectElevationPlanUnitPO>> blocklsit, int priceTypeIndex) {
        try {
            adapter = new MultiSectionsAdapter(getActivity().getApplicationContext(), 50);
            adapter.clear();
            if(!StringUtil.isNullOrEmpty(section))
            {
                adapter.updateOrAddSection(section, new SimpleSectionTitleAdapter(
                        getActivity(), section),false, new EmptySpaceAdapter(getActivity().getBaseContext()));
            }
            for(String name:blocklsit.keySet())
            {
                adapter.updateOrAddSection(name, new SimpleSectionTitleAdapter(
                        getActivity().getApplicationContext(), name),false, new UnitListsAdapter(getActivity().getApplicationContext(), blocklsit.get(name), priceTypeIndex,rate,sign));
            }

            adapter.notifyDataSetChanged();


            unitListView.setAdapter(adapter);
        }catch (Exception ex) {
            new ExceptionHandler(getActivity().getApplicationContext(), ex).run();
        }
    }
    /**
     * Groups units by room type (3), unit type (2) or floor (1) and shows the groups in the list.
     * Any other grpType leaves the list view unchanged. Keys are sorted by a TreeMap, so floor
     * groups order as text, for example "Floor 10" before "Floor 2".
     */
    private void groupBlkByUnitType( List<NewProjectElevationPlanUnitPO> listUnitPO, int grpType, final int priceTypeIndex){

        blockList= new HashMap<String, List<NewProjectElevationPlanUnitPO>>();
        switch(grpType)
        {
            case 3:
                for(int i=0;i<listUnitPO.size();i++)
                {
                    String key = listUnitPO.get(i).getRoomType();
                    NewProjectElevationPlanUnitPO value = listUnitPO.get(i);
                    if(blockList.get(key) == null) {
                        List<NewProjectElevationPlanUnitPO> newlist= new ArrayList<NewProjectElevationPlanUnitPO>();
                        newlist.add(value);
                        blockList.put(value.getRoomType(), newlist);
                    }
                    else
                    {
                        List<NewProjectElevationPlanUnitPO> oldlist=blockList.get(value.getRoomType());
                        oldlist.add(value);
                        // A group is re-sorted by floor each time it gains a unit. A single-unit
                        // group needs no sort.
                        Collections.sort(oldlist, new Comparator<NewProjectElevationPlanUnitPO>() {
                            @Override
                            public int compare(NewProjectElevationPlanUnitPO o1,
                                               NewProjectElevationPlanUnitPO o2) {
                                return o1.getFloor().compareTo(o2.getFloor() );
                            }

                        });
                        blockList.put(value.getRoomType(), oldlist);

                    }
                }
                fillUpBlockListView("", new TreeMap<String,List<NewProjectElevationPlanUnitPO>>(blockList), priceTypeIndex);
                break;

            case 2:
                for(int i=0;i<listUnitPO.size();i++)
                {
                    String key = listUnitPO.get(i).getUnitType();
                    NewProjectElevationPlanUnitPO value = listUnitPO.get(i);
                    if(blockList.get(key) == null) {
                        List<NewProjectElevationPlanUnitPO> newlist= new ArrayList<NewProjectElevationPlanUnitPO>();
                        newlist.add(value);
                        blockList.put(value.getUnitType(), newlist);
                    }
                    else
                    {
                        List<NewProjectElevationPlanUnitPO> oldlist=blockList.get(value.getUnitType());
                        oldlist.add(value);
                        Collections.sort(oldlist, new Comparator<NewProjectElevationPlanUnitPO>() {
                            @Override
                            public int compare(NewProjectElevationPlanUnitPO o1,
                                               NewProjectElevationPlanUnitPO o2) {
                                return o1.getFloor().compareTo(o2.getFloor() );
                            }

                        });
                        blockList.put(value.getUnitType(), oldlist);

                    }
                }
                fillUpBlockListView("", new TreeMap<String,List<NewProjectElevationPlanUnitPO>>(blockList), priceTypeIndex);
                break;

            case 1:
                for(int i=0;i<listUnitPO.size();i++)
                {
                    String key = "Floor "+listUnitPO.get(i).getFloor();
                    NewProjectElevationPlanUnitPO value = listUnitPO.get(i);
                    if(blockList.get(key) == null) {
                        List<NewProjectElevationPlanUnitPO> newlist= new ArrayList<NewProjectElevationPlanUnitPO>();
                        newlist.add(value);
                        blockList.put("Floor "+value.getFloor(), newlist);
                    }
                    else
                    {
                        List<NewProjectElevationPlanUnitPO> oldlist=blockList.get("Floor "+value.getFloor());
                        oldlist.add(value);
                        // Floor groups are sorted by stack name instead, so each row reads across
                        // the floor.
                        Collections.sort(oldlist, new Comparator<NewProjectElevationPlanUnitPO>() {
                            @Override
                            public int compare(NewProjectElevationPlanUnitPO o1,
                                               NewProjectElevationPlanUnitPO o2) {
                                return o1.getStack().compareTo(o2.getStack() );
                            }

                        });
                        blockList.put("Floor "+value.getFloor(), oldlist);

                    }
                }
                fillUpBlockListView("", new TreeMap<String,List<NewProjectElevationPlanUnitPO>>(blockList), priceTypeIndex);
                break;
        }





    }

    /**
     * Logs a long message in 4000-character pieces by recursion. A 9000-character message logs as
     * 4000, 4000 and 1000 characters.
     */
    public void longTextLogger(String TAG, String message){
        if (message.length() > 4000) {
            Log.i(TAG, message.substring(0, 4000));
            longTextLogger(TAG, message.substring(4000));
        } else
            Log.i(TAG, message);
    }

    /**
     * Logs a JSON response in 4000-character pieces, each under a numbered tag, then logs
     * everything again under one tag. For 9000 characters step is 2: pieces 0 and 1 cover the
     * first 8000, and the final piece covers the last 1000.
     */
    private void checkJSON(JSONObject jsonResp) {
        String newText = String.valueOf(jsonResp);
        int step = newText.length()/4000;
        String wholetext=null;

        if(step >0)
        {
            for(int a=0;a<=step;a++) {
                if(a==0) {
                    String log= "json value"+a;
                    Log.i(log,newText.substring(0, (a+1)*4000));
                    wholetext= wholetext+newText.substring(0, (a+1)*4000);
                }
                else if ((a>0)&&(a<step)){
                    String log= "json value"+a;
                    Log.i(log,newText.substring((a)*4000, (a+1)*4000));
                    wholetext= wholetext+newText.substring((a)*4000, (a+1)*4000);
                }
            }
            String log= "json value"+step;
            Log.i(log,newText.substring((step*4000), newText.length()));
            wholetext= wholetext+newText.substring((step*4000), newText.length());


        }else
        {
            Log.i("json value",newText);
            wholetext= wholetext+newText;
        }
        Log.e("wholejson",wholetext);

    }

    /**
     * Logs the availability code of each unit, one line per unit.
     */
    private void checkUnit(List<NewProjectElevationPlanUnitPO> listUnits) {
        for (NewProjectElevationPlanUnitPO units : listUnits)
        {
            Log.i("checkUnit",units.getAvailability());
        }
    }
}
