package sg.eldaza.mobile.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.dialog.PhotoPickerDialog;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SrxCirclesPostEditListingActivity extends BaseActivity implements PhotoPickerDialog.ActionsListener {

    private final List<AddressResult> searchResult;
    // SEARCH ADDRESS
    private AutoCompleteTextView autoCompleteTextViewSearch;

    /**
     * Gson fills these fields by matching their names to the keys of each JSON object in "data".
     */
    private class AddressResult {
        private String address;
        private String postalCode;
    }

    private class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            //DO NOTHING
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            //DO NOTHING
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Trimming keeps leading and trailing spaces from counting toward the four-character
            // minimum.
            String s = editable.toString().trim();
            // Search addresses only once at least four characters are typed
            if (s.length() >= 4) {
                Map<String, String> lParams = new HashMap<>();
                lParams.put("query", s);
                lParams.put("excludeEnblocInd", "true");
                lParams.put("limit", "100000");
                new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + "/common/sveMobile.agent?action=searchWithWalkup", lParams, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject response) throws Exception {
                        // The anonymous TypeToken subclass keeps the List<AddressResult> element
                        // type, which erasure would otherwise lose for Gson.
                        Type lListType = new TypeToken<List<AddressResult>>() {
                        }.getType();
                        List<AddressResult> lSearchResult = new Gson().fromJson(response.getString("data"), lListType);
                        // An empty result keeps the previous suggestions and searchResult as they
                        // were, so the dropdown does not go blank.
                        if (!lSearchResult.isEmpty()) {
                            // searchResult and lAutoComplete are filled in the same order, so a
                            // suggestion's position in the adapter is its index in searchResult.
                            searchResult.clear();
                            List<String> lAutoComplete = new ArrayList<>();
                            for (AddressResult lAddressResult : lSearchResult) {
                                searchResult.add(lAddressResult);
                                lAutoComplete.add(lAddressResult.address);
                            }
                            // A fresh adapter replaces the old one on every non-empty response
                            // rather than appending to it.
                            ArrayAdapter<String> lDefaultAdapter = new ArrayAdapter<String>(SrxCirclesPostEditListingActivity.this, R.layout.autocomplete_result_row_small_font, R.id.textView_row, lAutoComplete);
                            autoCompleteTextViewSearch.setAdapter(lDefaultAdapter);
                            lDefaultAdapter.notifyDataSetChanged();
                        }
                    }
                }).setCloseWhenError(false).setShowProgressBar(false).execute();
            }
        }
    }

    private interface PageDataViewHandler {
        String validateData();

        void refreshPage();

        boolean showNextPageArrow();

        void afterPageLoaded();
    }

    private class MyBrowser extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps link navigation inside this WebView.
            view.loadUrl(url);
            return true;
        }
    }
}
