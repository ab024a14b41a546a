/*
 * Fetches location suggestions for the text typed in an AutoCompleteTextView and attaches them as
 * a new dropdown adapter. doInBackground posts the text as "query" to the suggestion endpoint and
 * copies the "suggestions" JSON array into the results field. onPostExecute then runs on the UI
 * thread, wraps results in a fresh ArrayAdapter and sets it on the view. The results array is the
 * only state passed between the two steps.
 */
package sg.eldaza.mobile.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.infra.JSONHTTPPoster;

public class AutoCompleteLocationAsyncTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    private AutoCompleteTextView keywordTextView;
    private ArrayAdapter<String> adapter;

    private String[] results;

    public AutoCompleteLocationAsyncTask(Context context, AutoCompleteTextView autoCompleteTextView, ArrayAdapter<String> adapter) {
        this.context = context;
        this.keywordTextView = autoCompleteTextView;
        this.adapter = adapter;
    }

    /**
     * Builds a new adapter instead of updating the one passed to the constructor, so the view
     * shows only the latest results. Any failure here, such as results still being null after a
     * failed request, is swallowed and the old dropdown stays.
     */
    protected void onPostExecute(Void result) {
        try{
            adapter = new ArrayAdapter<String>(context,
                    R.layout.autocomplete_result_row_small_font,R.id.textView_row,results);

            keywordTextView.setAdapter(adapter);
            // notify the adapter that new data has arrived.
            adapter.notifyDataSetChanged();
        }catch(Exception e){

        }
    }

    @Override
    protected Void doInBackground(Void... arg0) {

        try {
            // The view text is read once when the background work starts, so the keyword is
            // whatever was typed at that moment.
            String keyword = keywordTextView.getText().toString();

            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("query", keyword);

            JSONObject resultJson = JSONHTTPPoster.doPost(context, PackageUtil.getBaseUrl(context) + "/common/autolocation.suggestions", parameters);
            JSONArray suggestionsJson = resultJson.getJSONArray("suggestions");

            // The array is sized from the response so each suggestion string keeps its index, and
            // an empty array gives an empty dropdown.
            results = new String[suggestionsJson.length()];

            for(int i=0; i<suggestionsJson.length(); i++) {
                results[i] = suggestionsJson.getString(i);
            }
        } catch (Exception e) {
        }

        return null;
    }


}
