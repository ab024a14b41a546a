/*
 * Builds a home-inspection form from a fixed list of categories and items, pre-fills it from an
 * InspectionPO set on the fragment, and on Done posts the checked items and remarks. onCreateView
 * tags each checkbox "checkbox_grey" plus its item id and each remark field "remark" plus its
 * category id; saveChecklist rebuilds the list with generateChecklist and finds the views by those
 * same tags. shortlistId and clientId survive recreation through the saved-state bundle, but
 * inspectionPO does not, so it must be set on the current instance before its view is created.
 */
package sg.eldaza.mobile.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.NumberUtilProperty;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.HomeInspectionCategoryPO;
import sg.eldaza.mobile.domain.HomeInspectionItemPO;
import sg.eldaza.mobile.domain.InspectionItemPO;
import sg.eldaza.mobile.domain.InspectionPO;
import sg.eldaza.mobile.domain.InspectionRemarkPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class HomeInspectionChecklistFragment extends Fragment {

    /**
     * Sent as the inspection's shortlist id on save; set by the caller and restored from saved
     * state.
     */
    private String shortlistId;
    /**
     * Sent as clientUserId in the save request.
     */
    private String clientId;
    private InspectionPO inspectionPO;
    private View rootView;

    /**
     * Takes no arguments; the caller supplies the ids and any saved inspection through the
     * setters.
     */
    public static HomeInspectionChecklistFragment newInstance() {
        return new HomeInspectionChecklistFragment();
    }

    public String getShortlistId() {
        return shortlistId;
    }

    public void setShortlistId(String shortlistId) {
        this.shortlistId = shortlistId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null on first creation; after recreation the ids come back from the keys written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            shortlistId = savedInstanceState.getString("shortlistId");
            clientId = savedInstanceState.getString("clientId");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match those read back in onCreate.
        outState.putString("shortlistId", shortlistId);
        outState.putString("clientId", clientId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home_inspection_checklist, container, false);


        // Empty defaults let the matching loops below run zero times when no saved inspection was
        // set.
        List<InspectionItemPO> inspectionItemPOList = new ArrayList<InspectionItemPO>();
        List<InspectionRemarkPO> inspectionRemarkPOList = new ArrayList<InspectionRemarkPO>();
        // Floor, unit, checked items and remarks are read only here, so setting inspectionPO after
        // the view exists does not change what is shown.
        if (inspectionPO != null) {
            ((EditText) rootView.findViewById(R.id.floorNo)).setText(inspectionPO.getUnitFloor());
            ((EditText) rootView.findViewById(R.id.unitNo)).setText(inspectionPO.getUnitNo());
            inspectionItemPOList = inspectionPO.getInspectionItems();
            inspectionRemarkPOList = inspectionPO.getInspectionRemarks();
        }
        for (HomeInspectionCategoryPO categoryPO : generateChecklist()) {
            // Inflated with no parent and appended to checklistContainer below once its checkboxes
            // and remark are set up.
            View checklistRow = inflater.inflate(R.layout.home_inspection_checklist_row, null);
            TextView checklistTitle = (TextView) checklistRow.findViewById(R.id.checklistItemTitle);
            checklistTitle.setText(categoryPO.getName());
            LinearLayout checklistItemContainer = (LinearLayout) checklistRow.findViewById(R.id.checklistItemContainer);
            for (HomeInspectionItemPO homeInspectionItemPO : categoryPO.getItems()) {
                CheckBox checkBox = new CheckBox(getActivity());
                checkBox.setText(homeInspectionItemPO.getName());
                checkBox.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // saveChecklist finds this checkbox by this tag, e.g. item "3" gives
                // "checkbox_grey3"; tags are keyed by item id alone, so item ids must be unique
                // across categories.
                checkBox.setTag("checkbox_grey" + homeInspectionItemPO.getId());
                //Set saved checkBox set Checked
                for (InspectionItemPO inpInspectionItemPO : inspectionItemPOList) {
                    // The saved code is an Integer and the item id a string, so the id is parsed
                    // before equals; a saved code of 3 checks the "Cracks, water stain marks" box.
                    if (inpInspectionItemPO.getCdBuyerInspectionItem().equals(Integer.parseInt(homeInspectionItemPO.getId()))) {
                        checkBox.setChecked(true);
                        break;
                    }
                }
                checklistItemContainer.addView(checkBox);
            }

            //Set Saved Remarks
            String savedInspectionRemark = "";
            // If several saved remarks share this category, the last one wins.
            for (InspectionRemarkPO iInspectionRemarkPO : inspectionRemarkPOList) {
                Log.d("savedInspectionRemark  ::  ", iInspectionRemarkPO.getCdBuyerInspectionCategory() + "   :  " + iInspectionRemarkPO.getRemarks());
                // Again compares the saved Integer code with the category id parsed from its
                // string.
                if (iInspectionRemarkPO.getCdBuyerInspectionCategory().equals(new Integer(categoryPO.getId()))) {
                    savedInspectionRemark = iInspectionRemarkPO.getRemarks();
                }
            }
            checklistRow.findViewById(R.id.remarkContainer).setTag("remarkContainer" + categoryPO.getId());
            checklistRow.findViewById(R.id.addRemarkLabelContainer).setTag("addRemarkLabelContainer" + categoryPO.getId());
            // saveChecklist reads the remark through this tag, e.g. "remark2" for Internal Walls.
            checklistRow.findViewById(R.id.remark).setTag("remark" + categoryPO.getId());
            // A saved remark opens the editor straight away and hides the add-remark label that
            // would otherwise reveal it.
            if (!StringUtil.isNullOrEmpty(savedInspectionRemark)) {
                ((EditText) checklistRow.findViewById(R.id.remark)).setText(savedInspectionRemark);
                checklistRow.findViewById(R.id.remarkContainer).setVisibility(View.VISIBLE);
                checklistRow.findViewById(R.id.addRemarkLabelContainer).setVisibility(View.GONE);
            }
            // Each row gets its own listener holding that row's two views, so a click affects only
            // its own category.
            checklistRow.findViewById(R.id.addRemarkLabelContainer).setOnClickListener(new AddRemarkOnClickListener(checklistRow.findViewById(R.id.remarkContainer), checklistRow.findViewById(R.id.addRemarkLabelContainer)));
            // The container is looked up per category; rows are appended in generateChecklist
            // order.
            LinearLayout checklistContainer = (LinearLayout) rootView.findViewById(R.id.checklistContainer);
            checklistContainer.addView(checklistRow);
        }
        rootView.findViewById(R.id.doneButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveChecklist();
            }
        });
        return rootView;
    }

    /**
     * Returns a new list on each call: seven categories with ids 1 to 7 and items numbered 1 to 28
     * straight through, no id repeated. The save pass calls this again and relies on getting the
     * same ids the view pass used.
     */
    private List<HomeInspectionCategoryPO> generateChecklist() {
        List<HomeInspectionCategoryPO> homeInspectionCategoryPOList = new ArrayList<HomeInspectionCategoryPO>();
        HomeInspectionCategoryPO category = new HomeInspectionCategoryPO("1", "Floor Tiles");
        category.addItem(new HomeInspectionItemPO("1", "Cracks, chipping and stain marks"));
        category.addItem(new HomeInspectionItemPO("2", "Hollow Uneven"));
        homeInspectionCategoryPOList.add(category);

        category = new HomeInspectionCategoryPO("2", "Internal Walls");
        category.addItem(new HomeInspectionItemPO("3", "Cracks, water stain marks"));
        category.addItem(new HomeInspectionItemPO("4", "Rough/patchy surface"));
        category.addItem(new HomeInspectionItemPO("5", "Levelness"));
        homeInspectionCategoryPOList.add(category);

        category = new HomeInspectionCategoryPO("3", "Ceiling");
        category.addItem(new HomeInspectionItemPO("6", "Water stain marks"));
        category.addItem(new HomeInspectionItemPO("7", "Patchy surface"));
        category.addItem(new HomeInspectionItemPO("8", "Spalling concrete"));
        category.addItem(new HomeInspectionItemPO("9", "Straightness of corners"));
        homeInspectionCategoryPOList.add(category);

        category = new HomeInspectionCategoryPO("4", "Windows");
        category.addItem(new HomeInspectionItemPO("10", "Easy opening and closing"));
        category.addItem(new HomeInspectionItemPO("11", "Sign of water leakage"));
        category.addItem(new HomeInspectionItemPO("12", "Unusual sound"));
        category.addItem(new HomeInspectionItemPO("13", "Dents and scratches"));
        category.addItem(new HomeInspectionItemPO("14", "Paint stains, rusty parts"));
        category.addItem(new HomeInspectionItemPO("15", "Properly aligned with wall openings"));
        homeInspectionCategoryPOList.add(category);

        category = new HomeInspectionCategoryPO("5", "Doors");
        category.addItem(new HomeInspectionItemPO("16", "Keys are working"));
        category.addItem(new HomeInspectionItemPO("17", "Properly aligned with wall openings"));
        category.addItem(new HomeInspectionItemPO("18", "Stain marks, sags and warps"));
        category.addItem(new HomeInspectionItemPO("19", "Paint finish at the top and bottom of door"));
        homeInspectionCategoryPOList.add(category);

        category = new HomeInspectionCategoryPO("6", "Bathroom/Toilets");
        category.addItem(new HomeInspectionItemPO("20", "Water choking or leaking in sink"));
        category.addItem(new HomeInspectionItemPO("21", "Clogging in toilet bowl"));
        category.addItem(new HomeInspectionItemPO("22", "Cracks in toilet fittings"));
        category.addItem(new HomeInspectionItemPO("23", "Consistent gap between floor tiles"));
        category.addItem(new HomeInspectionItemPO("24", "Water ponding on bathroom floor"));
        homeInspectionCategoryPOList.add(category);

        category = new HomeInspectionCategoryPO("7", "Fittings");
        category.addItem(new HomeInspectionItemPO("25", "Electrical sockets are working"));
        category.addItem(new HomeInspectionItemPO("26", "Alignment and location as per approved drawings"));
        category.addItem(new HomeInspectionItemPO("27", "Joints between fittings and walls"));
        category.addItem(new HomeInspectionItemPO("28", "Exposed wirings"));
        homeInspectionCategoryPOList.add(category);

        return homeInspectionCategoryPOList;
    }

    /**
     * Works on a new local InspectionPO that hides the field, so the field stays as set by the
     * caller. Any exception here, including a view not found by its tag, ends in the generic error
     * toast instead of a request.
     */
    private void saveChecklist() {
        try {

            InspectionPO inspectionPO = new InspectionPO();

            List<InspectionItemPO> inspectionItemPOList = new ArrayList<InspectionItemPO>();
            InspectionItemPO inspectionItemPO = null;
            List<HomeInspectionCategoryPO> checklistCategories = generateChecklist();
            EditText remarkEditText = null;
            List<InspectionRemarkPO> inspectionRemarkPOList = new ArrayList<InspectionRemarkPO>();
            InspectionRemarkPO inspectionRemarkPO = null;
            for (HomeInspectionCategoryPO categoryPO : checklistCategories) {
                for (HomeInspectionItemPO itemPO : categoryPO.getItems()) {
                    // Logs whether the tag lookup found a view before it is cast and used.
                    Log.e("checkbox_grey ", rootView.findViewWithTag("checkbox_grey" + itemPO.getId()) == null ? " is null !!!!!!! " : "  is not null");
                    // Relies on the tag set in onCreateView; a missing view makes checkBox null
                    // and the call below throws into the catch.
                    CheckBox checkBox = (CheckBox) rootView.findViewWithTag("checkbox_grey" + itemPO.getId());
                    if (checkBox.isChecked()) {
                        inspectionItemPO = new InspectionItemPO();
                        // Only checked items are sent, each as its numeric item id.
                        inspectionItemPO.setCdBuyerInspectionItem(NumberUtilProperty.nullSafeConvertToInteger(itemPO.getId()));
                        inspectionItemPOList.add(inspectionItemPO);
                    }
                }
                remarkEditText = ((EditText) rootView.findViewWithTag("remark" + categoryPO.getId()));
                // A category with an empty remark field sends no remark entry.
                if (!StringUtil.isNullOrEmpty(remarkEditText.getText().toString())) {
                    inspectionRemarkPO = new InspectionRemarkPO();
                    inspectionRemarkPO.setRemarks(remarkEditText.getText().toString());
                    inspectionRemarkPO.setCdBuyerInspectionCategory(NumberUtilProperty.nullSafeConvertToInteger(categoryPO.getId()));
                    inspectionRemarkPOList.add(inspectionRemarkPO);
                }
            }
            inspectionPO.setInspectionItems(inspectionItemPOList);
            inspectionPO.setInspectionRemarks(inspectionRemarkPOList);
            // The caller's id string is converted to an integer through nullSafeConvertToInteger
            // for the inspection.
            inspectionPO.setShortlistId(NumberUtilProperty.nullSafeConvertToInteger(shortlistId));
            Log.e("floorNo ", rootView.findViewById(R.id.floorNo) == null ? " is null !!!!!!! " : "  is not null");
            // Floor and unit are read as typed, empty text included, and sent as strings.
            String floorNo = ((EditText) rootView.findViewById(R.id.floorNo)).getText().toString();
            String unitNo = ((EditText) rootView.findViewById(R.id.unitNo)).getText().toString();
            inspectionPO.setUnitNo(unitNo);
            inspectionPO.setUnitFloor(floorNo);

            Map<String, String> params = new HashMap<String, String>();
            params.put("action", "addUpdateHomeInspection");
            params.put("clientUserId", clientId);
            // The whole inspection, items and remarks included, travels as one JSON string in the
            // inspection parameter.
            params.put("inspection", new Gson().toJson(inspectionPO));

            new SimpleRequestResponseTask(getActivity(), PackageUtil.getBaseUrl(getActivity()) + Constants.consumerServicing, params, "result",
                    new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                        // The success toast ignores the response body.
                        @Override
                        public void handleResponse(JSONObject jsonObj) throws Exception {
                            UIUtil.showToastBottom(getActivity(), "Checklist updated successfully.");
                        }
                    }).setCheckResponse(true).setCloseWhenError(false).execute();

        } catch (Exception e) {
            // Logs the failure and tells the user to retry; since execute is the last step, an
            // exception before it means no request was sent.
            Log.e("HomeInspectionChecklistFragment==>", e.getLocalizedMessage());
            UIUtil.showToastBottom(getActivity(), "Unexpected error encountered. Try again later.");
        }

    }

    public InspectionPO getInspectionPO() {
        return inspectionPO;
    }

    /**
     * Must be called before onCreateView for the form to show the saved values.
     */
    public void setInspectionPO(InspectionPO inspectionPO) {
        this.inspectionPO = inspectionPO;
    }

    /**
     * Reveals one row's remark editor and hides its add-remark label; it never hides the editor
     * again.
     */
    private class AddRemarkOnClickListener implements View.OnClickListener {
        private View remarkContainer;
        private View addRemarkLabelContainer;

        public AddRemarkOnClickListener(View remarkContainer, View addRemarkLabelContainer) {
            this.remarkContainer = remarkContainer;
            this.addRemarkLabelContainer = addRemarkLabelContainer;
        }


        @Override
        public void onClick(View view) {
            remarkContainer.setVisibility(View.VISIBLE);
            addRemarkLabelContainer.setVisibility(View.GONE);
        }
    }
}
