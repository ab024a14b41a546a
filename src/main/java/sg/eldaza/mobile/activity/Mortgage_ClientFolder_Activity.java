/*
 * Shows one client's mortgage folder: a header with the client or consent name, a list of item
 * categories fetched from the server, and residential and commercial entry points for new
 * financing and refinancing. Setup reads the portfolio and an optional consent from the launching
 * intent. It then sends two requests to the same endpoint: one fills the category list, the other
 * fills the consent lists, the held category 1 and category 6 items, and their mortgageCommon JSON
 * and dateUpd text. Each entry point opens the next screen at once when a held item with a
 * non-zero id exists; otherwise it asks the server to create the item and opens the screen from
 * the reply. Results returned under request code 11 put the edited item back into the held lists,
 * so a later tap reuses it instead of creating another.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.CategoryInfo;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;
import sg.eldaza.mobile.domain.ClientPortfolioPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class Mortgage_ClientFolder_Activity extends BaseActivity {

    RelativeLayout gotoFinancing, gotoRefinancing;
    List<CategoryInfo> allCategoryInfos;
    ClientFolderAdapter clientFolderAdapter;
    ClientPortfolioPO clientPortfolioPO;
    ListView listViewCategories;
    /**
     * Consents from the intent or the server. The Mortgage list holds the consent of type 1 and
     * the Refinancing list the consent of type 2; both stay null until the items reply brings one.
     */
    List<ClientPortfolioConsentPO> portfolioConsentsList, portfolioConsentsListMortgage, portfolioConsentsListRefinancing;
    /**
     * Items the server returns under category key "1" and key "6". The click handlers read only
     * the first entry of each, and only when its id is non-zero.
     */
    List<ClientPortfolioItemPO> clientPortfolioItemPOList, clientPortfolioItemPOListRefinancing;
    /**
     * Request code used when an existing item is opened from the financing, refinancing or
     * category row taps; onActivityResult reacts only to code 11.
     */
    private static int REGISTER_MORTGAGE = 7;
    private String fromRegisterMortgageClientActivity = "false";
    /**
     * Starts true and may be overwritten from the intent. A refinancing tap that has to create an
     * item sets it to false, and category row taps later pass on whatever value it holds.
     */
    private boolean isNewLoan = true;
    private boolean isCommercialRefinancing = false;
    private RadioButton financingResidential, financingCommercial;
    private LinearLayout financingLayout, refinancingLinear, commercialFinancing, commercialRefinancingLayout;
    LinearLayout bgComingSoon;
    ImageView crossImageComingSoon;
    /**
     * mortgageCommon JSON text and dateUpd value taken from the category 1 items and the category
     * 6 items. When several items carry them, the last one read wins; they stay null until the
     * items reply arrives.
     */
    String mortgageCommonData, lastDateUpd, mortgageCommonDataRefinancing, lastDateUpdRefinancing;

    @Override
    int getRootLayout() {
        return R.layout.mortgage_client_folder;
    }

    @Override
    void getParametersFromIntent() {
        // Either extra may be absent, leaving clientPortfolioPO null; every later use checks it
        // for null first.
        clientPortfolioPO = (ClientPortfolioPO) getIntent().getSerializableExtra("CLIENT_PORTFOLIO");
        fromRegisterMortgageClientActivity = getIntent().getStringExtra("fromRegisterMortgageClientActivity");
        // A single consent passed in becomes a one-element list, so the name header and the id
        // fallbacks work before any server reply. loadClientPortfolioItems replaces this list when
        // its reply comes.
        if(getIntent().hasExtra("CLIENT_PORTFOLIO_CONSENT")){
            ClientPortfolioConsentPO portfolioConsentPO = (ClientPortfolioConsentPO) getIntent().getSerializableExtra("CLIENT_PORTFOLIO_CONSENT");
            portfolioConsentsList = new ArrayList<>();
            portfolioConsentsList.add(portfolioConsentPO);
        }
        // getExtras is reached only when the extra exists, so isNewLoan otherwise keeps its
        // default of true.
        if (getIntent().hasExtra("isNewLoan")) {
            isNewLoan = getIntent().getExtras().getBoolean("isNewLoan");
        }
    }

    @Override
    void setViews() {
        // Created before the adapter is attached, because getView indexes into this list.
        allCategoryInfos = new ArrayList<>();
        listViewCategories = (ListView) findViewById(R.id.listViewClientFolder);
        gotoFinancing = (RelativeLayout) findViewById(R.id.gotoFinancing);
        gotoRefinancing = (RelativeLayout) findViewById(R.id.gotoRefinancing);
        bgComingSoon = (LinearLayout) findViewById(R.id.bgComingSoon);
        crossImageComingSoon = (ImageView) findViewById(R.id.crossImageComingSoon);
        financingResidential = (RadioButton) findViewById(R.id.financingResidential);
        financingCommercial = (RadioButton) findViewById(R.id.financingCommercial);
        financingLayout = (LinearLayout) findViewById(R.id.financingLayout);
        refinancingLinear = (LinearLayout) findViewById(R.id.refinancingLinear);
        commercialFinancing = (LinearLayout) findViewById(R.id.commercialFinancing);
        commercialRefinancingLayout = (LinearLayout) findViewById(R.id.commercialRefinancingLayout);
        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        TextView textViewClientFolderName = (TextView) findViewById(R.id.textViewClientFolderName);
        // The portfolio name wins and gets a trailing marker. The first consent's name is the
        // fallback, and the header keeps its layout text when neither is present.
        if (clientPortfolioPO != null && !StringUtil.isNullOrEmpty(clientPortfolioPO.name)) {
            textViewClientFolderName.setText(clientPortfolioPO.name + " 〉");
        } else if (portfolioConsentsList != null && portfolioConsentsList.size() > 0) {
            ClientPortfolioConsentPO clientPortfolioConsentPO = portfolioConsentsList.get(0);
            textViewClientFolderName.setText(clientPortfolioConsentPO.name);
        }

        // The adapter starts with no rows and is refreshed by the categories reply.
        clientFolderAdapter = new ClientFolderAdapter();
        listViewCategories.setAdapter(clientFolderAdapter);
        clientFolderAdapter.notifyDataSetChanged();
        // Both requests start here, and their replies fill the fields the click handlers read. A
        // tap made while an item list is still null falls through to creating a new item.
        loadClientPortfolioItemTypesAndCategories();
        loadClientPortfolioItems(clientPortfolioPO);

        // Residential new financing. Example: with no held item and a portfolio id of 42, this
        // calls addClientPortfolioItem(42, 1, true, true, false). That posts an item of type 1 and
        // category 1, then opens RegisterMortgageClientActivity with the created item.
        gotoFinancing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(clientPortfolioItemPOList != null && clientPortfolioItemPOList.size() > 0 && clientPortfolioItemPOList.get(0).id != 0) {
                    ClientPortfolioItemPO clientPortfolioItemPO = clientPortfolioItemPOList.get(0);
                    Intent intent = new Intent(Mortgage_ClientFolder_Activity.this, RegisterMortgageClientActivity.class);
                    intent.putExtra("portfolioConsentsList",(Serializable) portfolioConsentsListMortgage);
                    intent.putExtra("portfolioItems", clientPortfolioItemPO);
                    intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                    intent.putExtra("mortgageCommonData", mortgageCommonData);
                    intent.putExtra("lastDateUpd", lastDateUpd);
                    intent.putExtra("isNewLoan", true);
                    startActivityForResult(intent, REGISTER_MORTGAGE);
                }else if(clientPortfolioPO != null && clientPortfolioPO.id != 0){
                    addClientPortfolioItem(clientPortfolioPO.id, 1, true, true, false);
                }else if(portfolioConsentsList != null && portfolioConsentsList.size() > 0 && portfolioConsentsList.get(0).id != 0){
                    addClientPortfolioItem(portfolioConsentsList.get(0).id, 1, true, true,false);
                }
            }
        });

        // Residential refinancing works from the category 6 list and opens
        // Mortgage_Financing_Activity with the refinancing consents and refinancing mortgage data.
        gotoRefinancing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(clientPortfolioItemPOListRefinancing != null && clientPortfolioItemPOListRefinancing.size() > 0 && clientPortfolioItemPOListRefinancing.get(0).id != 0){
                    ClientPortfolioItemPO clientPortfolioItemPO = clientPortfolioItemPOListRefinancing.get(0);
                    Intent intent = new Intent(Mortgage_ClientFolder_Activity.this, Mortgage_Financing_Activity.class);
                    intent.putExtra("portfolioConsentsList",(Serializable) portfolioConsentsListRefinancing);
                    intent.putExtra("portfolioItems", clientPortfolioItemPO);
                    intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                    intent.putExtra("mortgageCommonData", mortgageCommonDataRefinancing);
                    intent.putExtra("isNewLoan", false);
                    startActivityForResult(intent, REGISTER_MORTGAGE);
                }else if(clientPortfolioPO != null && clientPortfolioPO.id != 0){
                    // Setting the field before the create call also changes what later category
                    // row taps pass as isNewLoan.
                    isNewLoan = false;
                    addClientPortfolioItem(clientPortfolioPO.id, 6, true, false,false);
                }else if(portfolioConsentsList != null && portfolioConsentsList.size() > 0 && portfolioConsentsList.get(0).id != 0){
                    isNewLoan = false;
                    addClientPortfolioItem(portfolioConsentsList.get(0).id, 6, true, false,false);
                }

            }
        });

        // The two radio buttons only swap which pair of entry layouts is visible; they change no
        // stored state.
        financingResidential.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commercialFinancing.setVisibility(View.GONE);
                commercialRefinancingLayout.setVisibility(View.GONE);
                financingLayout.setVisibility(View.VISIBLE);
                refinancingLinear.setVisibility(View.VISIBLE);
            }
        });
        financingCommercial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                financingLayout.setVisibility(View.GONE);
                refinancingLinear.setVisibility(View.GONE);
                commercialFinancing.setVisibility(View.VISIBLE);
                commercialRefinancingLayout.setVisibility(View.VISIBLE);
            }
        });

        // Commercial new financing reuses the held category 1 item and passes isResidential false.
        // When no item is held, it creates a category 1 item with isResidential false, and the
        // reply opens Mortgage_Financing_Activity.
        commercialFinancing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(clientPortfolioItemPOList != null && clientPortfolioItemPOList.size() > 0 && clientPortfolioItemPOList.get(0).id != 0){
                    ClientPortfolioItemPO clientPortfolioItemPO = clientPortfolioItemPOList.get(0);
                    Intent intent = new Intent(Mortgage_ClientFolder_Activity.this, RegisterMortgageClientActivity.class);
                    intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                    intent.putExtra("portfolioItems", clientPortfolioItemPO);
                    intent.putExtra("portfolioConsentsList",(Serializable) portfolioConsentsList);
                    intent.putExtra("mortgageCommonData", mortgageCommonData);
                    intent.putExtra("lastDateUpd", lastDateUpd);
                    intent.putExtra("isNewLoan", true);
                    intent.putExtra("isResidential", false);
                    // Request code 11 lets onActivityResult put the returned item back into the
                    // held lists.
                    startActivityForResult(intent, 11);
                }else if(clientPortfolioPO != null && clientPortfolioPO.id != 0){
                    addClientPortfolioItem(clientPortfolioPO.id, 1, false, true,false);
                }else if(portfolioConsentsList != null && portfolioConsentsList.size() > 0 && portfolioConsentsList.get(0).id != 0){
                    addClientPortfolioItem(portfolioConsentsList.get(0).id, 1, false, true,false);
                }

            }
        });

        // Commercial refinancing also works from the category 1 list. It differs from commercial
        // financing by isNewLoan false and isCommercialRefinancing true in the extras; an item it
        // creates is still of type 1 and category 1.
        commercialRefinancingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clientPortfolioItemPOList != null && clientPortfolioItemPOList.size() > 0 && clientPortfolioItemPOList.get(0).id != 0){
                    ClientPortfolioItemPO clientPortfolioItemPO = clientPortfolioItemPOList.get(0);
                    Intent intent = new Intent(Mortgage_ClientFolder_Activity.this, RegisterMortgageClientActivity.class);
                    intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                    intent.putExtra("portfolioItems", clientPortfolioItemPO);
                    intent.putExtra("portfolioConsentsList",(Serializable) portfolioConsentsList);
                    intent.putExtra("mortgageCommonData", mortgageCommonData);
                    intent.putExtra("lastDateUpd", lastDateUpd);
                    intent.putExtra("isNewLoan", false);
                    intent.putExtra("isResidential", false);
                    intent.putExtra("isCommercialRefinancing", true);
                    startActivityForResult(intent, 11);
                }else if(clientPortfolioPO != null && clientPortfolioPO.id != 0){
                    addClientPortfolioItem(clientPortfolioPO.id, 1, false, true,true);
                }else if(portfolioConsentsList != null && portfolioConsentsList.size() > 0 && portfolioConsentsList.get(0).id != 0){
                    addClientPortfolioItem(portfolioConsentsList.get(0).id, 1, false, true,true);
                }
            }
        });

        // The close icon only hides the overlay.
        crossImageComingSoon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bgComingSoon.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Fetches the category list; Gson parses the reply's itemCategories JSON array into
     * CategoryInfo objects.
     */
    private void loadClientPortfolioItemTypesAndCategories() {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("action", "loadClientPortfolioMappings");
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/client.cobroke",
                parameters, "itemCategories", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject jsonObject) throws Exception {
                java.lang.reflect.Type typeCategories = new TypeToken<List<CategoryInfo>>() {
                }.getType();
                List<CategoryInfo> categoryInfos = new Gson().fromJson(jsonObject.getString("itemCategories"), typeCategories);
                // Clearing first means a repeated reply replaces the rows instead of appending to
                // them; notifyDataSetChanged then redraws the list.
                allCategoryInfos.clear();
                allCategoryInfos.addAll(categoryInfos);
                clientFolderAdapter.notifyDataSetChanged();
            }
        }).execute();
    }

    /**
     * Loads the portfolio's consents and items and sorts them into the fields above by consent
     * type and item category key.
     */
    private void loadClientPortfolioItems(ClientPortfolioPO clientPortfolioPO) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("action", "loadClientPortfolioItemsAndConsents");
        // The portfolio id comes from the portfolio, or else from the clientPortfolioId of the
        // first consent. When neither is non-zero, the method returns without a request and the
        // held lists keep their current values.
        if (clientPortfolioPO != null && clientPortfolioPO.id != 0) {
            parameters.put("portfolioId", String.valueOf(clientPortfolioPO.id));
        } else if (portfolioConsentsList != null && portfolioConsentsList.size() > 0 && portfolioConsentsList.get(0).clientPortfolioId != 0) {
            parameters.put("portfolioId", String.valueOf(portfolioConsentsList.get(0).clientPortfolioId));
        }else{
            return;
        }
        SimpleRequestResponseTask.SimpleRequestResponseTaskInterface simpleRequestResponseTaskInterface = new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject jsonObject) throws Exception {
                java.lang.reflect.Type typePCs = new TypeToken<List<ClientPortfolioConsentPO>>() {
                }.getType();

                // The empty list is replaced at once by the Gson result, so portfolioConsentsList
                // ends as whatever the portfolioConsents JSON parses to.
                portfolioConsentsList = new ArrayList<>();
                portfolioConsentsList = new Gson().fromJson(jsonObject.getString("portfolioConsents"), typePCs);

                if(portfolioConsentsList.size() > 0 ){
                    for(ClientPortfolioConsentPO clientPortfolioConsentPO : portfolioConsentsList){
                        System.out.println(clientPortfolioConsentPO.type);
                        // Each match builds a fresh one-element list, so when several consents
                        // share a type, only the last is kept. Types other than 1 and 2 are
                        // ignored.
                        if(clientPortfolioConsentPO.type == 1){
                            portfolioConsentsListMortgage = new ArrayList<>();
                            portfolioConsentsListMortgage.add(clientPortfolioConsentPO);
                        }else if(clientPortfolioConsentPO.type == 2){
                            portfolioConsentsListRefinancing = new ArrayList<>();
                            portfolioConsentsListRefinancing.add(clientPortfolioConsentPO);
                        }
                    }
                }

                // portfolioItems is an object keyed by category number, and each value is an array
                // of items.
                if(jsonObject.has("portfolioItems") && !jsonObject.isNull("portfolioItems")) {
                    JSONObject jsonObjectTypes = jsonObject.getJSONObject("portfolioItems");
                    java.lang.reflect.Type typePIs = new TypeToken<List<ClientPortfolioItemPO>>() {
                    }.getType();

                    Map<String, String> typesAndItems = new HashMap<>();
                    Iterator<String> iterator = jsonObjectTypes.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        typesAndItems.put(key, jsonObjectTypes.getString(key));
                        System.out.println(key);
                        // Key "1" feeds the new-financing fields and key "6" the refinancing
                        // fields; other keys are passed over. The same array is read twice: Gson
                        // turns it into item objects, and the raw JSON pass pulls out
                        // mortgageCommon and dateUpd.
                        if (key.equals("1")) {
                            clientPortfolioItemPOList = new Gson().fromJson(jsonObjectTypes.getString("1"), typePIs);
                            JSONArray arr=jsonObjectTypes.getJSONArray("1");
                            // Example: with two items where only the second has mortgageCommon,
                            // mortgageCommonData ends as that second object's text. lastDateUpd
                            // ends as the dateUpd of the last item that has one.
                            for(int i=0; i<arr.length();i++){
                                JSONObject jsonobject=(JSONObject) arr.get(i);
                                if (jsonobject.has("mortgageCommon") && !jsonobject.isNull("mortgageCommon")) {
                                    JSONObject jsonObjectMortgageCommon = jsonobject.getJSONObject("mortgageCommon");
                                    mortgageCommonData = jsonObjectMortgageCommon.toString();
                                }
                                if (jsonobject.has("dateUpd") && !jsonobject.isNull("dateUpd")) {
                                    lastDateUpd = jsonobject.getString("dateUpd");
                                }
                            }


                        } else if (key.equals("6")) {
                            clientPortfolioItemPOListRefinancing = new Gson().fromJson(jsonObjectTypes.getString("6"), typePIs);
                            JSONArray arr=jsonObjectTypes.getJSONArray("6");
                            for(int i=0; i<arr.length();i++){
                                JSONObject jsonobject=(JSONObject) arr.get(i);
                                if (jsonobject.has("mortgageCommon") && !jsonobject.isNull("mortgageCommon")) {
                                    JSONObject jsonObjectMortgageCommon = jsonobject.getJSONObject("mortgageCommon");
                                    mortgageCommonDataRefinancing = jsonObjectMortgageCommon.toString();
                                }
                                if (jsonobject.has("dateUpd") && !jsonobject.isNull("dateUpd")) {
                                    lastDateUpdRefinancing = jsonobject.getString("dateUpd");
                                }
                            }
                        }

                    }
                }
            }
        };
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/client.cobroke",
                parameters, "", simpleRequestResponseTaskInterface).setCheckResponse(false).execute();
    }

    /**
     * Creates a portfolio item on the server, then opens the next screen with the item from the
     * reply. type is 1 for a new loan and 3 otherwise, and category passes through unchanged. The
     * flags are final so the anonymous reply handler can use them.
     */
    private void addClientPortfolioItem(int clientPortfolioId, int category, final boolean isResidential, final boolean isNewLoan, final boolean isCommercialRefinancing) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("action", "addClientPortfolioItem");
        ClientPortfolioItemPO clientPortfolioItemPO = new ClientPortfolioItemPO();
        clientPortfolioItemPO.clientPortfolioId = clientPortfolioId;
        if (isNewLoan) {
            clientPortfolioItemPO.type = 1;
        }else{
            clientPortfolioItemPO.type = 3;
        }
        clientPortfolioItemPO.category = category;
        parameters.put("clientPortfolioItem", new Gson().toJson(clientPortfolioItemPO));
        final SimpleRequestResponseTask.SimpleRequestResponseTaskInterface simpleRequestResponseTaskInterface = new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject jsonObject) throws Exception {
                java.lang.reflect.Type typePortfolioItemPO = new TypeToken<ClientPortfolioItemPO>() {
                }.getType();
                // The created item is read from the reply's result text and passed on as
                // portfolioItems.
                ClientPortfolioItemPO portfolioItemPO = new Gson().fromJson(jsonObject.getString("result"), typePortfolioItemPO);
                // Non-residential replies always open Mortgage_Financing_Activity with isNewLoan
                // false in the extras. The isNewLoan argument here only picks which consents and
                // mortgage data go with it.
                if(!isResidential){
                    Intent intent = new Intent(Mortgage_ClientFolder_Activity.this, Mortgage_Financing_Activity.class);
                    if(isNewLoan){
                        intent.putExtra("portfolioConsentsList",(Serializable) portfolioConsentsListMortgage);
                        intent.putExtra("mortgageCommonData", mortgageCommonData);
                    }else{
                        intent.putExtra("portfolioConsentsList",(Serializable) portfolioConsentsListRefinancing);
                        intent.putExtra("mortgageCommonData", mortgageCommonDataRefinancing);
                    }
                    intent.putExtra("portfolioItems", portfolioItemPO);
                    intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                    intent.putExtra("lastDateUpd", lastDateUpd);
                    intent.putExtra("isNewLoan", false);
                    intent.putExtra("isResidential", false);
                    intent.putExtra("isCommercialRefinancing", isCommercialRefinancing);
                    startActivityForResult(intent, 11);
                }else {
                    // Residential replies open RegisterMortgageClientActivity for a new loan and
                    // Mortgage_Financing_Activity for refinancing. In both cases no
                    // mortgageCommonData or lastDateUpd extra is added.
                    if(isNewLoan) {
                        Intent intent = new Intent(Mortgage_ClientFolder_Activity.this, RegisterMortgageClientActivity.class);
                        intent.putExtra("portfolioConsentsList",(Serializable) portfolioConsentsListMortgage);
                        intent.putExtra("portfolioItems", portfolioItemPO);
                        intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                        intent.putExtra("isNewLoan", isNewLoan);
                        intent.putExtra("isResidential", isResidential);
                        startActivityForResult(intent, 11);
                    }else{
                        Intent intent = new Intent(Mortgage_ClientFolder_Activity.this, Mortgage_Financing_Activity.class);
                        intent.putExtra("portfolioConsentsList",(Serializable) portfolioConsentsListRefinancing);
                        intent.putExtra("portfolioItems", portfolioItemPO);
                        intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                        intent.putExtra("isNewLoan", isNewLoan);
                        intent.putExtra("isResidential", isResidential);
                        startActivityForResult(intent, 11);
                    }
                }

            }
        };
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/client.cobroke",
                parameters, "result", simpleRequestResponseTaskInterface).setCheckResponse(false).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only code 11 with a "portfolioItems" extra is handled, and the result code is not
        // checked. A category "6" item replaces the refinancing list; any other item replaces the
        // first entry of the category "1" list, or starts that list when it is empty.
        if (requestCode == 11 && data != null && data.hasExtra("portfolioItems")) {
            // A null item skips the category 6 branch and is stored into the category 1 list like
            // any other item.
            ClientPortfolioItemPO clientPortfolioItemPO = (ClientPortfolioItemPO) data.getSerializableExtra("portfolioItems");
            if(clientPortfolioItemPO != null && clientPortfolioItemPO.category == 6){
                clientPortfolioItemPOListRefinancing = new ArrayList<>();
                clientPortfolioItemPOListRefinancing.add(clientPortfolioItemPO);
            }else if(clientPortfolioItemPOList != null && clientPortfolioItemPOList.size() > 0){
                clientPortfolioItemPOList.set(0,clientPortfolioItemPO);
            }else{
                clientPortfolioItemPOList = new ArrayList<>();
                clientPortfolioItemPOList.add(clientPortfolioItemPO);
            }

        }
        // The base class is called for every request code after the local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Only delegates; the back icon in setViews also routes through here.
        super.onBackPressed();
    }

    /**
     * Builds rows from allCategoryInfos. Only the row whose key is 1 is drawn in black and acts on
     * taps; the others are grey.
     */
    private class ClientFolderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return allCategoryInfos == null ? 0 : allCategoryInfos.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            // Recycled rows are reused. Text, colour and listener are all reset on each call, so a
            // reused row never keeps another category's state.
            if (convertView == null) {
                convertView = View.inflate(Mortgage_ClientFolder_Activity.this, R.layout.mortgage_client_folder_category_row, null);
            }
            final CategoryInfo info = allCategoryInfos.get(i);
            TextView textViewCategory = (TextView) convertView.findViewById(R.id.textViewCategory);
            textViewCategory.setText(info.value);
            if (info.key != 1) {
                textViewCategory.setTextColor(getResources().getColor(R.color.gray));
            } else {
                textViewCategory.setTextColor(getResources().getColor(R.color.black));
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every row gets a listener, but it acts only for key 1. It follows the same
                    // held-item-then-create order as gotoFinancing, but passes the current
                    // isNewLoan field instead of a fixed true, along with the full consent list.
                    if (info.key == 1) {
                        if(clientPortfolioItemPOList != null && clientPortfolioItemPOList.size() > 0 && clientPortfolioItemPOList.get(0).id != 0){
                            ClientPortfolioItemPO clientPortfolioItemPO = clientPortfolioItemPOList.get(0);
                            Intent intent = new Intent(Mortgage_ClientFolder_Activity.this, RegisterMortgageClientActivity.class);
                            intent.putExtra("portfolioConsentsList",(Serializable)portfolioConsentsList);
                            intent.putExtra("portfolioItems", clientPortfolioItemPO);
                            intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                            intent.putExtra("isNewLoan", isNewLoan);
                            startActivityForResult(intent, REGISTER_MORTGAGE);
                        }else if(clientPortfolioPO != null && clientPortfolioPO.id != 0){
                            addClientPortfolioItem(clientPortfolioPO.id, info.key, true, isNewLoan,false);
                        }else if(portfolioConsentsList != null && portfolioConsentsList.size() > 0 && portfolioConsentsList.get(0).id != 0){
                            addClientPortfolioItem(portfolioConsentsList.get(0).id, info.key, true, isNewLoan,false);
                        }
                    }
                }
            });
            return convertView;


        }
    }
}
