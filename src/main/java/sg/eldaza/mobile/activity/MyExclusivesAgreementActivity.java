/*
 * Shows one CEA exclusive agreement form, lets the agent fill it in, and passes the entered data
 * on to a details screen or posts it to the server. getParametersFromIntent reads the form id,
 * form type, renew flag and origin. setViews then builds the toolbar and action bar. It then
 * either asks the server to renew a listing, replacing formType and formId with the response
 * values, or uses the ids it was given. Next it runs the base-class retrieval steps, and
 * getFormDetails fills the adapter and the container of row views. The rows in
 * ceaFormAllSectionsRowPOList are later flattened by generateDataDictionary into the JSON sent on
 * save or handed to MyExclusivesDetailsActivity, whose result onActivityResult merges back.
 */
package sg.eldaza.mobile.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.MyExclusivesCeaFormAgreementAdapter;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.domain.CeaFormClientPO;
import sg.eldaza.mobile.domain.CeaFormEstateAgentPO;
import sg.eldaza.mobile.domain.CeaFormRowPO;
import sg.eldaza.mobile.domain.CeaFormSectionPO;
import sg.eldaza.mobile.domain.CeaFormTermPO;
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Holds the agreement-level data (terms, agent, clients, signatures) that is sent to the details
 * screen as extras and replaced from that screen's result, so the data survives going back and
 * forth.
 */
public class MyExclusivesAgreementActivity extends MyExclusivesCeaFormBaseActivity {

    /**
     * Intent extra that tells how the screen was opened; only the FROM_DRAFT value turns on the
     * save button and the delete-draft action.
     */
    public static final String KEY_FROM = "fromType";
    public static final String FROM_DRAFT = "draft";
    public static final String FROM_NEW = "new";
    /**
     * Used three ways: as intent extra keys, as POST parameter names and as keys in the generated
     * data dictionary.
     */
    protected static final String PARAM_FORM_TYPE = "formType";
    protected static final String PARAM_FORM_ID = "formId";
    /**
     * Rows with this key keep their raw value in generateDataDictionary instead of being
     * translated through the row's mapper.
     */
    protected static final String KEY_VALUE_MODEL = "model";
    /**
     * Rows with this key or the tenanted amount key have their price text passed through
     * convertPriceStringToIntegerString before being stored.
     */
    protected static final String KEY_VALUE_VALUATION = "valuation";
    protected static final String KEY_VALUE_TENANTED_AMOUNT = "tenantedAmount";
    protected static final String PARAM_MOBILE_TYPE = "mobileType";
    protected static final String PARAM_APP_NAME = "appName";
    protected static final String ACTION_AGENT_CONNECT_GET_CEA_FORM_VIEW_CONTROLLER = "getCeaFormViewController";
    /**
     * Request code for MyExclusivesDetailsActivity; onActivityResult only acts on results carrying
     * this code.
     */
    private static final int EXCLUSIVE_FORM_DETAIL_KEY = 5;
    /**
     * Only the exact value "YES" starts the renewal request in setViews; any other value,
     * including null, loads the form directly.
     */
    private String renew;
    private String listingID;
    private ArrayList<CeaFormTermPO> additionalTermsList = new ArrayList<>();
    private ArrayList<CeaFormTermPO> additionalAgencyTerms = new ArrayList<>();
    private CeaFormEstateAgentPO estateAgentPo;
    private ArrayList<CeaFormClientPO> clientsInfoArrayList = new ArrayList<>();
    private ArrayList<String> signaturesArrayList = new ArrayList<>();
    /**
     * Created empty in setViews, sent to the details screen as "oldData", and replaced by the list
     * that screen returns.
     */
    protected ArrayList<CeaFormRowPO> oldceaFormAllSectionsRowPOList;
    /**
     * The form rows are added as child views here, inside scrollViewRows, rather than to the
     * ListView, which is hidden.
     */
    private ViewGroup viewGroupRowContainer;
    private ScrollView scrollViewRows;
    private String fromType;
    private ActionsLinearLayout actionBar;

    @Override
    void getParametersFromIntent() {
        formType = getIntent().getStringExtra(PARAM_FORM_TYPE);
        formId = getIntent().getStringExtra(PARAM_FORM_ID);
        renew = this.getIntent().getStringExtra("renew");
        listingID = getIntent().getStringExtra("listingID");
        if(getIntent().hasExtra(KEY_FROM))
            fromType = getIntent().getStringExtra(KEY_FROM);

        // Normalised to an empty string so that the later fromType.equals calls in setViews cannot
        // be made on null.
        if(StringUtil.isNullOrEmpty(fromType))
            fromType = "";

        System.out.println("fromType "+fromType);

    }

    @Override
    void setViews() {
        // The base setup runs first. fromType must already be non-null, as getParametersFromIntent
        // leaves it, because it is dereferenced below.
        super.setViews();
        oldceaFormAllSectionsRowPOList = new ArrayList<>();
        titleTextView = (TextView) findViewById(R.id.textView_titleGlobal);
        setTitleText(titleTextView, formType);
        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        saveButton = (ImageView) findViewById(R.id.imageView_save);
        // The save button works only for drafts. Its dialog offers "save and continue", which
        // validates and opens the details screen, or "save and close", which posts the data and
        // finishes.
        if(fromType.equals(FROM_DRAFT)){
            if(saveButton != null){
                saveButton.setVisibility(View.VISIBLE);
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("save click ***********************");
                        UIUtil.getAlertDialogBuilder(MyExclusivesAgreementActivity.this)
                                .setTitle(R.string.srxCirclesPostEditListing_saveListing)
                                .setMessage(R.string.srxCirclesPostEditListing_doYouWishToSave)
                                .setPositiveButton(R.string.srxCirclesPostEditListing_saveAndContinue, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //Save all before going into next activity.
                                        clearFocusOnAllFields(viewGroupRowContainer.getFocusedChild());
                                        if(validateAllRequiredFields()) {
                                            Intent myExclusivesDetailsActivity = new Intent(getApplicationContext(), MyExclusivesDetailsActivity.class);
                                            // The data dictionary is the JSON string built from
                                            // every row; the remaining extras carry the
                                            // agreement-level lists so the details screen can edit
                                            // and return them.
                                            myExclusivesDetailsActivity.putExtra("dataDictionary", generateDataDictionary());
                                            myExclusivesDetailsActivity.putExtra(PARAM_FORM_ID, formId);
                                            myExclusivesDetailsActivity.putExtra(PARAM_FORM_TYPE, formType);
                                            myExclusivesDetailsActivity.putExtra("oldData", oldceaFormAllSectionsRowPOList);
                                            myExclusivesDetailsActivity.putExtra("selfDefinedTerms", additionalTermsList);
                                            myExclusivesDetailsActivity.putExtra("AGENCY TERMS", additionalAgencyTerms);
                                            myExclusivesDetailsActivity.putExtra("estateAgentInfo", estateAgentPo);
                                            myExclusivesDetailsActivity.putExtra("clientInfoLisT", clientsInfoArrayList);
                                            myExclusivesDetailsActivity.putExtra("signaturesList", signaturesArrayList);
                                            // The outcome comes back through onActivityResult with
                                            // request code 5.
                                            startActivityForResult(myExclusivesDetailsActivity, EXCLUSIVE_FORM_DETAIL_KEY);
                                        }else{
                                            showFillAllRequiredFieldsAlertDialog();
                                        }
                                    }
                                })
                                .setNeutralButton(R.string.srxCirclesPostEditListing_saveAndClose, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //Save All

                                        saveCEAFormData();
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .create()
                                .show();
                    }
                });
            }
        }else{
            saveButton.setVisibility(View.GONE);
        }
        // Rows live in a plain ViewGroup, not an adapter-backed list, so nothing refreshes them
        // automatically. On a data change each existing child is passed back to getView as its
        // convertView to be re-bound in place. With 9 rows, child 0 is re-bound to row 0 and so on
        // to child 8. This relies on child order matching adapter order, which getFormDetails sets
        // up by adding views in index order.
        ceaFormBaseAdapter = new MyExclusivesCeaFormAgreementAdapter(MyExclusivesAgreementActivity.this,
                new MyExclusivesCeaFormAgreementAdapter.OnNotifyDataChangeListener() {
                    @Override
                    public void notifyChange() {

                        if (viewGroupRowContainer != null) {
                            int total = ceaFormBaseAdapter.getCount();
                            for (int i = 0; i < total; i++) {
                                ceaFormBaseAdapter.getView(i, viewGroupRowContainer.getChildAt(i), null);
                            }
                        }
                    }
                });
        ceaFormBaseAdapter.setFormatCurrencyMode(true);
        ceaFormBaseAdapter.setEditTextRequestFocusMode(true);
        ceaFormBaseListView = (ListView) findViewById(R.id.ListViewCEAFormDetails);
        // The ListView is kept hidden; it is looked up and configured but the scroll view shows
        // the rows.
        ceaFormBaseListView.setVisibility(View.GONE);
        ceaFormBaseListView.setItemsCanFocus(true);
        viewGroupRowContainer = (ViewGroup) findViewById(R.id.viewGroup_rowsContainer);

        // Tapping the container's background takes focus away from the focused row view.
        viewGroupRowContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFocusOnAllFields(viewGroupRowContainer.getFocusedChild());
            }
        });
        scrollViewRows = (ScrollView) findViewById(R.id.scrollView_rows);
        scrollViewRows.setVisibility(View.VISIBLE);

        actionBar = (ActionsLinearLayout) findViewById(R.id.viewGroup_actionBar);
        actionBar.setVisibility(View.VISIBLE);

        // The delete action is added only for drafts, and before "save and next" is added.
        if(!StringUtil.isNullOrEmpty(fromType) && fromType.equals("draft")){
            actionBar.setVisibility(View.VISIBLE);

            actionBar.addActionItem(new ActionsLinearLayout.ActionItem(null, getString(R.string.myExclusive_deleteCeaExclusiveDraft), true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(MyExclusivesAgreementActivity.this, R.style.AlertDialogTheme)
                            .setMessage(R.string.myExclusive_deleteCeaExclusiveDraftWarning)
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Map<String, String> postParameters = new HashMap<String, String>();
                                    // Asks the server to remove the unsubmitted form identified by
                                    // formId; once the task hands back a response, the screen
                                    // closes.
                                    postParameters.put("action", "removeUnsubmittedExclusive");
                                    postParameters.put("formId", formId);
                                    new SimpleRequestResponseTask(
                                            MyExclusivesAgreementActivity.this,
                                            PackageUtil.getBaseUrl(MyExclusivesAgreementActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke",
                                            postParameters,
                                            "Success",
                                            new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                                                @Override
                                                public void handleResponse(JSONObject responseJsonObject) throws Exception {
                                                    MyExclusivesAgreementActivity.this.finish();
                                                }
                                            }).setCloseWhenError(false).execute();
                                }
                            }).create().show();


                }
            }));
        }

        // Same steps as the dialog's "save and continue" button, but available for any origin, not
        // only drafts.
        actionBar.addActionItem(new ActionsLinearLayout.ActionItem(null,getString(R.string.saveandnext), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Save all before going into next activity.
                clearFocusOnAllFields(viewGroupRowContainer.getFocusedChild());
                if(validateAllRequiredFields()) {
                    Intent myExclusivesDetailsActivity = new Intent(getApplicationContext(), MyExclusivesDetailsActivity.class);
                    myExclusivesDetailsActivity.putExtra("dataDictionary", generateDataDictionary());
                    myExclusivesDetailsActivity.putExtra(PARAM_FORM_ID, formId);
                    myExclusivesDetailsActivity.putExtra(PARAM_FORM_TYPE, formType);
                    myExclusivesDetailsActivity.putExtra("oldData", oldceaFormAllSectionsRowPOList);
                    myExclusivesDetailsActivity.putExtra("selfDefinedTerms", additionalTermsList);
                    myExclusivesDetailsActivity.putExtra("AGENCY TERMS", additionalAgencyTerms);
                    myExclusivesDetailsActivity.putExtra("estateAgentInfo", estateAgentPo);
                    myExclusivesDetailsActivity.putExtra("clientInfoLisT", clientsInfoArrayList);
                    myExclusivesDetailsActivity.putExtra("signaturesList", signaturesArrayList);
                    startActivityForResult(myExclusivesDetailsActivity, EXCLUSIVE_FORM_DETAIL_KEY);
                }else{
                    showFillAllRequiredFieldsAlertDialog();
                }

            }
        }));

        actionBar.setBarColor(getResources().getColor(R.color.theVeryMainBlueColor));

        // Drawn only after every action item has been added, so items added later would not
        // appear.
        actionBar.drawActionBar();

        // On renewal the request runs off the UI thread. The finally block runs whether or not the
        // post succeeded. If it fails, formType and formId keep the values read from the intent,
        // and the same three loading steps run as in the non-renew branch.
        if(("YES").equals(renew))
        {
            showProgressDialog();
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final String url = PackageUtil.getBaseUrl(MyExclusivesAgreementActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
                        Map<String, String> postParameters = new HashMap<String, String>();
                        postParameters.put("action", "renewExclusive");
                        postParameters.put("listingPropertyId", listingID);
                        jsonResponse = JSONHTTPPoster.doPost(MyExclusivesAgreementActivity.this, url, postParameters);

                        formType = jsonResponse.getString("formType");
                        formId = jsonResponse.getString("formId");
                    } catch (Exception e) {
                    } finally {
                        hideProgressDialog();
                        // The title view and the form loading must be touched on the UI thread, so
                        // they are posted back from the worker thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                retrievePreviousActivityParam();
                                setTitleText(titleTextView, formType);
                                startThreadToRetrieveFormDetails();

                            }
                        });
                    }
                }
            });
            t.start();
        }
        else {
            retrievePreviousActivityParam();
            setTitleText(titleTextView, formType);
            startThreadToRetrieveFormDetails();
        }
    }

    /**
     * Posts the current data dictionary under the details screen's action name for this formId.
     * The screen finishes as soon as the task hands back a response, without opening the details
     * screen.
     */
    private void saveCEAFormData(){
        clearFocusOnAllFields(viewGroupRowContainer.getFocusedChild());
        if(validateAllRequiredFields()) {
            final String url = PackageUtil.getBaseUrl(MyExclusivesAgreementActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
            Map<String, String> postParameters = new HashMap<>();
            postParameters.put("action", MyExclusivesDetailsActivity.ACTION_AGENT_CONNECT_GET_CEA_FORM_Exclusive_Details_View_CONTROLLER);
            postParameters.put(PARAM_FORM_ID, formId);
            postParameters.put("dataDictionary", generateDataDictionary());

            new SimpleRequestResponseTask(
                    MyExclusivesAgreementActivity.this,
                    url,
                    postParameters,
                    "dataArray",
                    new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                        @Override
                        public void handleResponse(JSONObject responseJsonObject) throws Exception {
                            System.out.println("json retury "+responseJsonObject.toString());
                            MyExclusivesAgreementActivity.this.finish();
                        }
                    }
            ).execute();
        }
    }

    /**
     * Sends the same renewExclusive request as setViews and keeps only the raw response in
     * jsonResponse; formType and formId are not changed here and nothing runs on the UI thread
     * afterwards.
     */
    private void retrieveRenewingExclusive() {
        showProgressDialog();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String url = PackageUtil.getBaseUrl(MyExclusivesAgreementActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
                    Map<String, String> postParameters = new HashMap<String, String>();
                    postParameters.put("action", "renewExclusive");
                    postParameters.put("listingPropertyId", listingID);
                    jsonResponse = JSONHTTPPoster.doPost(MyExclusivesAgreementActivity.this, url, postParameters);
                } catch (Exception e) {
                } finally {
                    hideProgressDialog();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
        });
        t.start();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    int getRootLayout() {
        return R.layout.my_exclusives_residential_sale_layout;
    }

    /**
     * Requests the form layout for formType and formId, tagged as an Android client, and builds
     * the rows from the "dataArray" of sections in the response.
     */
    @Override
    protected void getFormDetails() {
        final String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";

        Map<String, String> postParameters = new HashMap<>();

        postParameters.put("action", ACTION_AGENT_CONNECT_GET_CEA_FORM_VIEW_CONTROLLER);
        postParameters.put(PARAM_FORM_TYPE, formType);
        postParameters.put(PARAM_FORM_ID, formId);
        postParameters.put(PARAM_MOBILE_TYPE, "ANDROID");

        new SimpleRequestResponseTask(
                this,
                url,
                postParameters,
                "dataArray",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                    @Override
                    public void handleResponse(
                            JSONObject responseJsonObject) throws Exception {

                        JSONArray jsonArrayResponseAllSections = responseJsonObject
                                .getJSONArray("dataArray");
                        for (int p = 0; p < jsonArrayResponseAllSections
                                .length(); p++) {
                            JSONObject jsonObjectPerSectionData = jsonArrayResponseAllSections
                                    .getJSONObject(p);

                            // Each section is mapped with Jackson into a CeaFormSectionPO. The raw
                            // JSON is still kept because pickerSelection is copied over from it
                            // separately.
                            ceaFormSectionPO = getJacksonObjMapper()
                                    .readValue(
                                            jsonObjectPerSectionData
                                                    .toString(),
                                            CeaFormSectionPO.class);
                            ceaFormPerSectionRowPOList = ceaFormSectionPO
                                    .getRowArray();
                            ArrayList<CeaFormRowPO> rowTitle = adaptSectionPoAsRowPo(ceaFormSectionPO);
                            JSONArray jsonArrayResponseJustRows = jsonObjectPerSectionData
                                    .getJSONArray("rowArray");
                            //set on picker selection to each row po
                            for (int m = 0; m < ceaFormPerSectionRowPOList
                                    .size(); m++) {
                                JSONArray you = jsonArrayResponseJustRows
                                        .getJSONObject(m).getJSONArray(
                                                "pickerSelection");
                                CeaFormRowPO ceaFormRowPO = ceaFormPerSectionRowPOList
                                        .get(m);
                                ceaFormRowPO
                                        .setPickerSelection(convertJsonArrayToJavaArray(you));
                                ceaFormPerSectionRowPOList.set(m,
                                        ceaFormRowPO);
                            }
                            // The section's adapted rows come first and its own rows after them.
                            // The combined list is appended both to the adapter and to
                            // ceaFormAllSectionsRowPOList, so both keep the same order across
                            // sections.
                            rowTitle.addAll(ceaFormPerSectionRowPOList);
                            ceaFormBaseAdapter.addRows(rowTitle);
                            ceaFormAllSectionsRowPOList.addAll(rowTitle);
                        }
                        // Views are built only after every section is added, one per adapter
                        // position with no convertView. For example, sections giving 4 and 5 rows
                        // produce 9 children at positions 0 to 8.
                        int total = ceaFormBaseAdapter.getCount();
                        for(int i = 0; i < total; i++){
                            View viewItem = ceaFormBaseAdapter.getView(i, null, null);
                            viewGroupRowContainer.addView(viewItem);
                        }

                    }
                }).execute();
    }

    /**
     * Flattens all rows into a key-to-value map and serialises it with Jackson. If serialisation
     * fails the stack trace is printed and an empty string is returned.
     */
    @Override
    protected String generateDataDictionary() {
        Map<String, String> map = new HashMap<>();
        for (int a = 0; a < ceaFormAllSectionsRowPOList.size(); a++) {
            CeaFormRowPO temp = ceaFormAllSectionsRowPOList.get(a);
            String key = temp.getKeyValue();
            String value = temp.getRowValue();
            Map<String, String> mapper = temp.getMapper();

            if(key == KEY_VALUE_MODEL)
                Log.e("model Value", value);

            // A mapper translates the shown value into the stored one. With a mapper {"Yes"->"Y"}
            // and value "Yes", "Y" is stored. A value missing from the mapper yields null, which
            // becomes "" below.
            if(mapper != null) {
                if(!KEY_VALUE_MODEL.equals(key)) {
                    value = mapper.get(value);
                }
            }

            if((key.equalsIgnoreCase(KEY_VALUE_TENANTED_AMOUNT) || key.equalsIgnoreCase(KEY_VALUE_VALUATION))
                    && !StringUtil.isNullOrEmpty(value)){
                value = CommonUtil.convertPriceStringToIntegerString(value);
            }

            // Rows with an empty key, such as rows without a field, are left out. Null or empty
            // values are stored as "" and others are trimmed. A later row with the same key
            // overwrites an earlier one.
            if(!StringUtil.isNullOrEmpty(key)) {
                map.put(key, StringUtil.isNullOrEmpty(value) ? "" : value.trim());
            }
        }
        // Put after the row loop, so these two always override any row that uses the same key.
        map.put(PARAM_FORM_TYPE, formType);
        map.put(PARAM_FORM_ID, formId);
        String val = "";

        try {
            val = getJacksonObjMapper().writeValueAsString(map);
        } catch (JsonGenerationException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return val;
    }



    /**
     * RESULT_CANCELED from the details screen means it was left with data to bring back, so the
     * returned lists and ids replace the local ones. RESULT_OK means the form was submitted, so
     * this screen passes RESULT_OK on to its caller and closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == EXCLUSIVE_FORM_DETAIL_KEY && resultCode == RESULT_CANCELED) {//saved and exit, getback details
            if (data != null) {
                oldceaFormAllSectionsRowPOList = (ArrayList<CeaFormRowPO>) data.getSerializableExtra("oldData");
                // Each list is replaced only when the returned intent carries it; otherwise the
                // values sent earlier stay in place.
                if(data.getExtras().containsKey("selfDefinedTerms"))
                    additionalTermsList = (ArrayList<CeaFormTermPO>) data.getSerializableExtra("selfDefinedTerms");
                if(data.getExtras().containsKey("AGENCY TERMS"))
                    additionalAgencyTerms = (ArrayList<CeaFormTermPO>) data.getSerializableExtra("AGENCY TERMS");
                if(data.hasExtra("estateAgentPo"))
                    estateAgentPo = (CeaFormEstateAgentPO) data.getParcelableExtra("estateAgentPo");
                if(data.hasExtra("clientInfoLisT")) {
                    clientsInfoArrayList.clear();
                    clientsInfoArrayList = (ArrayList<CeaFormClientPO>) data.getSerializableExtra("clientInfoLisT");
                }
                if(data.hasExtra("signaturesList")) {
                    signaturesArrayList.clear();
                    signaturesArrayList = (ArrayList<String>) data.getSerializableExtra("signaturesList");
                }

                // Taking the returned id and type makes later saves or deletes from this screen
                // target the form the details screen worked on.
                if(data.hasExtra(PARAM_FORM_ID))
                    formId = data.getStringExtra(PARAM_FORM_ID);
                if(data.hasExtra(PARAM_FORM_TYPE))
                    formType = data.getStringExtra(PARAM_FORM_TYPE);
            }
        }else if (requestCode == EXCLUSIVE_FORM_DETAIL_KEY && resultCode == RESULT_OK){//submitted, close all
            setResult(RESULT_OK);
            finish();
        }
    }
}
