package sg.eldaza.mobile.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.dialog.PhotoPickerDialog;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SrxCirclesPostEditListingActivity extends BaseActivity implements PhotoPickerDialog.ActionsListener {

    /**
     * Starts empty rather than null, so it reads as no source until set.
     */
    private String fromType = "";
    private String postalCode;
    private String propertyType;
    private String model;
    private String customModel;
    private String tenure;
    private String age;

    private String transferredTenure;

    private Spinner spinnerModel;
    private ViewGroup layoutCustomModel;
    private Spinner spinnerTenure;
    private Spinner spinnerAge;
    private CustomViewPager viewPager;

    private final List<View> pages;
    private final Map<String, List<String>> modelMap;
    /**
     * Values may be null when an estimate returned nothing.
     */
    private final Map<String, TenureAndAge> tenureAgeMap;
    private final List<Tenure> tenures;

    private class Tenure {
        private String key;
        private String value;
    }

    private class TenureAndAge {
        private String tenureCode;
        private String builtYear;
    }


    private List<String> getTenureLabelList() {
        List<String> result = new ArrayList<>();
        for (Tenure t : tenures) {
            result.add(t.value);
        }
        return result;
    }

    private List<String> getTenureKeyList() {
        List<String> result = new ArrayList<>();
        for (Tenure t : tenures) {
            result.add(t.key);
        }
        return result;
    }


    private void loadAndRefreshModel() {
        List<String> modelList = getModelList();
        if (modelList == null) {
            String serviceUrl = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postAlmsServices.cobroke";
            Map<String, String> param = new HashMap<>();
            param.put("action", "loadModels");
            param.put("subType", propertyType);
            SimpleRequestResponseTask.SimpleRequestResponseTaskInterface handler = new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                @Override
                public void handleResponse(JSONObject json) throws Exception {
                    Type t = new TypeToken<List<String>>() {
                    }.getType();
                    List<String> result = new Gson().fromJson(json.getString("Success"), t);
                    // 若含N/A時，不加入select
                    if (!checkModelContainNA(result)) {
                        // "Select" goes in at index 0 only when the list has no N/A entry;
                        // "Others" is always appended last.
                        result.add(0, getString(R.string.select));
                    }
                    result.add(getString(R.string.others));
                    // Cached by property type, so the next call for the same type takes the else
                    // branch and sends no request.
                    modelMap.put(propertyType, result);
                    model = generateModel(result);
                    // A saved model that lands on index 0 is shown as Others instead.
                    if (!StringUtil.isNullOrEmpty(model) && StringUtil.getIndexFromList(result, model) == 0) {
                        // Assign Model to Others
                        model = getString(R.string.others);
                    }
                    loadDataAndSelectModel(result);
                }
            };
            new SimpleRequestResponseTask(this, serviceUrl, param, "Success", handler).setCloseWhenError(false).execute();
        } else {
            model = generateModel(modelList);
            if (!StringUtil.isNullOrEmpty(model) && modelList != null && StringUtil.getIndexFromList(modelList, model) == 0) {
                // Assign Model to Others
                model = getString(R.string.others);
            }
            loadDataAndSelectModel(modelList);

            // Only Others shows the free-text model field; any other model clears customModel so
            // no stale text is kept.
            if (!StringUtil.isNullOrEmpty(model)) {
                if (model.equals(getString(R.string.others)))
                    layoutCustomModel.setVisibility(View.VISIBLE);
                else {

                    customModel = "";
                    layoutCustomModel.setVisibility(View.GONE);

                }
            } else {
                layoutCustomModel.setVisibility(View.GONE);
            }
        }
    }

    // 若含N/A時，不加入select
    private boolean checkModelContainNA(List<String> list) {
        boolean result = false;
        for (String s : list){
            if (s.equals(getString(R.string.na))){
                result = true;
                break;
            }
        }

        return result;
    }


    /**
     * Returns null when the list is null or empty or no model is set; otherwise the current model
     * unchanged.
     */
    private String generateModel(List<String> modelList) {
        if (modelList == null || modelList.size() == 0 || StringUtil.isNullOrEmpty(model))
            return null;
        return model;
    }

    private void loadAndRefreshTenure() {
        // A transferred tenure forces a fresh estimate every time. Otherwise the tenure is
        // estimated only while it is empty, "0" or the first tenure key.
        if (!StringUtil.isNullOrEmpty(transferredTenure)) {

            {
                if (StringUtil.isNullOrEmpty(postalCode) || StringUtil.isNullOrEmpty(propertyType) || "0".equalsIgnoreCase(propertyType)) {
                    tenure = getTenureDefaultValue();
                } else {
                    // Estimates are cached under postalCode + propertyType joined as text, so
                    // postal code "123456" with type "6" gives key "1234566". A key present with a
                    // null value means the estimate came back empty; containsKey keeps that apart
                    // from a key never requested, so no second request is sent.
                    if (tenureAgeMap.containsKey(postalCode + propertyType)) {
                        TenureAndAge result = tenureAgeMap.get(postalCode + propertyType);
                        if (result == null) {
                            tenure = getTenureDefaultValue();
                        } else {
                            // This local shadows the field; the chosen value is written back
                            // through this.tenure after the fallback check.
                            String tenure = result.tenureCode;
                            // Empty, "0" or the first tenure key all count as no tenure and use
                            // the default. tenures must hold at least one entry here.
                            if (StringUtil.isNullOrEmpty(tenure) || "0".equalsIgnoreCase(tenure) || tenure.equals(tenures.get(0).key)) {
                                tenure = getTenureDefaultValue();
                            }
                            this.tenure = tenure;
                        }
                    } else {
                        // Ajax to get Tenure and Age
                        String serviceUrl = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postAlmsServices.cobroke";
                        Map<String, String> param = new HashMap<>();
                        param.put("action", "estimatePropertyData");
                        param.put("propertyType", propertyType);
                        param.put("postalCode", postalCode);
                        SimpleRequestResponseTask.SimpleRequestResponseTaskInterface handler = new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                            @Override
                            public void handleResponse(JSONObject json) throws Exception {
                                TenureAndAge result = new Gson().fromJson(json.getString("result"), TenureAndAge.class);
                                // Null results are cached too, so a later refresh for the same
                                // postal code and type falls to the default without another
                                // request.
                                tenureAgeMap.put(postalCode + propertyType, result);
                                if (result == null) {
                                    tenure = getTenureDefaultValue();
                                } else {
                                    String tenure = result.tenureCode;
                                    if (StringUtil.isNullOrEmpty(tenure) || "0".equalsIgnoreCase(tenure) || tenure.equals(tenures.get(0).key)) {
                                        tenure = getTenureDefaultValue();
                                    }
                                    SrxCirclesPostEditListingActivity.this.tenure = tenure;
                                }
                                // The request finishes after loadAndRefreshTenure has already
                                // drawn the spinner, so the callback draws it again with the
                                // estimated value.
                                loadDataAndSelectTenure();
                            }
                        };
                        new SimpleRequestResponseTask(this, serviceUrl, param, "result", handler).setCloseWhenError(false).execute();
                    }
                }
            }
        } else if (StringUtil.isNullOrEmpty(tenure) || tenure.equals("0") || tenure.equals(tenures.get(0).key)) {
            if (StringUtil.isNullOrEmpty(postalCode) || StringUtil.isNullOrEmpty(propertyType) || "0".equalsIgnoreCase(propertyType)) {
                tenure = getTenureDefaultValue();
            } else {
                if (tenureAgeMap.containsKey(postalCode + propertyType)) {
                    TenureAndAge result = tenureAgeMap.get(postalCode + propertyType);
                    if (result == null) {
                        tenure = getTenureDefaultValue();
                    } else {
                        String tenure = result.tenureCode;
                        if (StringUtil.isNullOrEmpty(tenure) || "0".equalsIgnoreCase(tenure) || tenure.equals(tenures.get(0).key)) {
                            tenure = getTenureDefaultValue();
                        }
                        this.tenure = tenure;
                    }
                } else {
                    // Ajax to get Tenure and Age
                    String serviceUrl = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postAlmsServices.cobroke";
                    Map<String, String> param = new HashMap<>();
                    param.put("action", "estimatePropertyData");
                    param.put("propertyType", propertyType);
                    param.put("postalCode", postalCode);
                    SimpleRequestResponseTask.SimpleRequestResponseTaskInterface handler = new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                        @Override
                        public void handleResponse(JSONObject json) throws Exception {
                            TenureAndAge result = new Gson().fromJson(json.getString("result"), TenureAndAge.class);
                            tenureAgeMap.put(postalCode + propertyType, result);
                            if (result == null) {
                                tenure = getTenureDefaultValue();
                            } else {
                                String tenure = result.tenureCode;
                                if (StringUtil.isNullOrEmpty(tenure) || "0".equalsIgnoreCase(tenure) || tenure.equals(tenures.get(0).key)) {
                                    tenure = getTenureDefaultValue();
                                }
                                SrxCirclesPostEditListingActivity.this.tenure = tenure;
                            }
                            loadDataAndSelectTenure();
                        }
                    };
                    new SimpleRequestResponseTask(this, serviceUrl, param, "result", handler).setCloseWhenError(false).execute();
                }
            }
        }
        // Runs at once on every path, including the one still waiting on a request, so the spinner
        // shows the current value meanwhile.
        loadDataAndSelectTenure();
    }

    private void loadDataAndSelectTenure() {
        // Load Data
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                getTenureLabelList());
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTenure.setAdapter(spinnerArrayAdapter);
        // Select First Time
        // 修改完成移交Tab後,
        //
        // Transfer tenure欄位若為Leasehold, 99 years(1800), 欄位可改變
        //
        // Transfer tenure欄位若為其餘格式
        //
        //  							a. Tenure欄位與Transfer tenure欄位相同, 欄位就不可改變
        //  							b.	Tenure欄位與Transfer tenure欄位不相同, 欄位可改變
        //由Create Print Classifieds轉換時,以Tenure欄位設計為優先
        if (!StringUtil.isNullOrEmpty(transferredTenure)) {
            // A transferred tenure takes precedence over the tenure field for the first selection.
            spinnerTenure.setSelection(StringUtil.getIndexFromList(getTenureKeyList(), transferredTenure));
        } else {
            spinnerTenure.setSelection(StringUtil.getIndexFromList(getTenureKeyList(), tenure));
        }

        if (!StringUtil.isNullOrEmpty(propertyType)) {
            // The lock rules below apply only to property types "6" and "7"; every other type
            // leaves the spinner enabled. For "6" or "7" with an empty fromType the enabled state
            // is not touched.
            if (propertyType.equals("6") || propertyType.equals("7")) {

                if (!StringUtil.isNullOrEmpty(fromType)) {

                    //由Create Print Classifieds轉換時,以Tenure欄位設計為優先
                    if (fromType.equals("createPrintClassifieds")) {

                        // From print classifieds any non-empty tenure locks the spinner, whatever
                        // the transferred value is.
                        if (!StringUtil.isNullOrEmpty(tenure)) {
                            spinnerTenure.setEnabled(false);
                        } else {
                            spinnerTenure.setEnabled(true);

                        }
                    } else if (!StringUtil.isNullOrEmpty(transferredTenure)) {

                        // A transferred value of "1800" always leaves the spinner editable; any
                        // other value locks it only when it equals the current tenure.
                        if (!transferredTenure.equals("1800")) {

                            if (tenure != null && tenure.equals(transferredTenure)) {
                                spinnerTenure.setEnabled(false);
                            } else {
                                spinnerTenure.setEnabled(true);
                                spinnerTenure.setSelection(StringUtil.getIndexFromList(getTenureKeyList(), transferredTenure));

                            }
                        } else {
                            spinnerTenure.setEnabled(true);
                        }
                    } else {
                        spinnerTenure.setEnabled(true);
                    }
                }

            } else {
                spinnerTenure.setEnabled(true);
            }


        } else {

            spinnerTenure.setEnabled(true);
        }

    }


    private void loadAndRefreshAge() {
        // The first entry of generateAgeArray(true) stands for no age; the built year is estimated
        // only while age is empty or equal to it.
        if (StringUtil.isNullOrEmpty(age) || age.equals(generateAgeArray(true).get(0))) {
            if (StringUtil.isNullOrEmpty(postalCode) || StringUtil.isNullOrEmpty(propertyType) || "0".equalsIgnoreCase(propertyType)) {
                age = generateAgeArray(true).get(0);
            } else {
                if (tenureAgeMap.containsKey(postalCode + propertyType)) {
                    TenureAndAge result = tenureAgeMap.get(postalCode + propertyType);
                    if (result == null) {
                        age = generateAgeArray(true).get(0);
                    } else {
                        // The built year becomes the age; a missing year falls back to the first
                        // age entry.
                        String age = result.builtYear;
                        if (StringUtil.isNullOrEmpty(age)) {
                            age = generateAgeArray(true).get(0);
                        }
                        this.age = age;
                    }
                } else {
                    // Ajax to get Tenure and Age
                    String serviceUrl = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postAlmsServices.cobroke";
                    Map<String, String> param = new HashMap<>();
                    param.put("action", "estimatePropertyData");
                    param.put("propertyType", propertyType);
                    param.put("postalCode", postalCode);
                    SimpleRequestResponseTask.SimpleRequestResponseTaskInterface handler = new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                        @Override
                        public void handleResponse(JSONObject json) throws Exception {
                            TenureAndAge result = new Gson().fromJson(json.getString("result"), TenureAndAge.class);
                            tenureAgeMap.put(postalCode + propertyType, result);
                            if (result == null) {
                                age = generateAgeArray(true).get(0);
                            } else {
                                String age = result.builtYear;
                                if (StringUtil.isNullOrEmpty(age)) {
                                    age = generateAgeArray(true).get(0);
                                }
                                SrxCirclesPostEditListingActivity.this.age = age;
                            }
                            // Reselects the age after the request completes; the call below has
                            // already run with the old value.
                            loadDataAndSelectAge();
                        }
                    };
                    new SimpleRequestResponseTask(this, serviceUrl, param, "result", handler).setCloseWhenError(false).execute();
                }
            }
        }
        loadDataAndSelectAge();
    }

    private void loadDataAndSelectAge() {
        spinnerAge.setSelection(StringUtil.getIndexFromList(generateAgeArray(true), age));
    }

    /**
     * No property type, or "0", gives a one-entry N/A list that is never cached, so no model
     * request is sent for it.
     */
    private List<String> getModelList() {
        if (StringUtil.isNullOrEmpty(propertyType) || propertyType.equals("0")) {
            return generateNaList();
        } else {
            return modelMap.get(propertyType);
        }
    }


    private void loadDataAndSelectModel(List<String> modelList) {
        // Load Data
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, modelList);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerModel.setAdapter(spinnerArrayAdapter);
        // Select First Time
        spinnerModel.setSelection(StringUtil.getIndexFromList(modelList, model));
    }


    private List<String> generateNaList() {
        List<String> answer = new ArrayList<>();
        answer.add(getString(R.string.na));
        return answer;
    }


    private String generatePropertyType() {
        List<String> keys = Arrays.asList(getResources().getStringArray(generatePropertyTypeKeyResource()));
        // A property type missing from the key resource falls back to its first key, so the result
        // is always one of those keys.
        if (StringUtil.isNullOrEmpty(propertyType) || !keys.contains(propertyType)) {
            return keys.get(0);
        } else {
            return propertyType;
        }
    }

    private boolean validateAllPreviousePages() {
        return validateAllPreviousePages(viewPager.getCurrentItem());
    }

    /**
     * Checks only pages before endPageIndex, never the page at it. With current item 2, pages 0
     * and 1 are checked. Stops at the first error and shows only that message; an index of 0
     * checks nothing and returns true.
     */
    private boolean validateAllPreviousePages(int endPageIndex) {
        String errorMsg = null;
        // Also bounded by pages.size() so an index past the last page cannot read beyond it.
        for (int i = 0; i < endPageIndex && i < pages.size(); i++) {
            PageDataViewHandler handler = getPageDataViewHandler(i);
            errorMsg = handler.validateData();
            if (!StringUtil.isNullOrEmpty(errorMsg)) {
                break;
            }
        }
        if (StringUtil.isNullOrEmpty(errorMsg)) {
            return true;
        } else {
            UIUtil.getAlertDialogWithoutTitle(this, errorMsg).show();
            return false;
        }
    }

}
