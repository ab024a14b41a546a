/*
 * Shows saved mortgage application records in a sectioned list and lets the user search, open,
 * delete, and download them as a PDF. When saveLocally is true, records come from the local SQLite
 * data source as one "Completed" section. Otherwise a server request fills separate "Draft" and
 * "Completed" sections. Each section is a ManageDocumentAdapter under a TitleAdapter header, and
 * both sit inside the shared MultiSectionsAdapter2. Tapping a row opens LoanSupportDocActivity
 * with request code 123, and a RESULT_OK reply reloads the list. The PDF path asks the server for
 * a URL, downloads the file into app storage, then hands it to a PDF viewer.
 */
package sg.eldaza.mobile.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

import sg.eldaza.mobile.adapter.MultiSectionsAdapter2;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.domain.CollateDocumentPO;
import sg.eldaza.mobile.domain.MortgageApplicationDocumentPO;
import sg.eldaza.mobile.sqlite_data_source.MortgageAppDataSource;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tasks.SimpleTask;

public class ManageDocumentActivity extends BaseActivity {
    private ListView listViewManageDocuments;
    private ImageView btnBack;
    /**
     * The outer sectioned adapter that owns every header and row section. The nested adapters call
     * its notifyDataSetChanged after their own, so the combined list redraws when one section
     * changes.
     */
    private MultiSectionsAdapter2 adapter;
    /**
     * Reassigned on every load, from the database or from the server response. It is the list that
     * backs the completed-section adapter.
     */
    List<CollateDocumentPO> completedDocuments;
    /**
     * Both adapters are rebuilt on every load. The draft adapter is only created by the remote
     * branch, so it stays null in local mode; the search listeners null-check both for that
     * reason.
     */
    ManageDocumentAdapter completedDocumentsAdapter,draftDocumentsAdapter;
    private EditText editTextSearch;
    /**
     * Selects the data source for loadMortgageApplications and how each row formats its date. True
     * reads SQLite and parses a stored date string; false calls the server and shows the date as
     * received.
     */
    private boolean saveLocally = true;
    @Override
    int getRootLayout() {
        return R.layout.manage_document_layout;
    }

    @Override
    void setViews() {
        listViewManageDocuments = findViewById(R.id.listView_ManageDocuments);
        adapter = new MultiSectionsAdapter2(this);
        listViewManageDocuments.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        loadMortgageApplications(null);
        editTextSearch = findViewById(R.id.editTextSearchDocuments);
        // Handles the keyboard's search key. In local mode the typed text is pushed into each
        // existing adapter's filter; in remote mode the branch below decides whether to reload.
        // Returning true tells the editor the action was consumed.
        editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent key) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String search = editTextSearch.getText().toString();
                    if(saveLocally) {
                        if (completedDocumentsAdapter != null)
                            completedDocumentsAdapter.getFilter().filter(search);
                        if (draftDocumentsAdapter != null)
                            draftDocumentsAdapter.getFilter().filter(search);
                    }else {
                        if(search != null && StringUtil.isNullOrEmpty(search)) {
                            loadMortgageApplications(search);
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        // Fires after every edit, so in local mode the rows narrow as the user types. In remote
        // mode only non-empty text sends a new request, so clearing the box does not reload the
        // full list.
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(saveLocally) {
                    if (completedDocumentsAdapter != null)
                        completedDocumentsAdapter.getFilter().filter(editable.toString());
                    if (draftDocumentsAdapter != null)
                        draftDocumentsAdapter.getFilter().filter(editable.toString());
                }else {
                    if(editable != null && !StringUtil.isNullOrEmpty(editable.toString())) {
                        loadMortgageApplications(editable.toString());
                    }
                }
            }
        });
        btnBack = findViewById(R.id.imageView_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("ON Back Pressed");
                onBackPressed();
            }
        });
    }

    /**
     * Rebuilds the sections from scratch. A null or empty search means no search term is sent in
     * remote mode, and the search value is not used at all in local mode. Each title shows the
     * section size, e.g. three records give "Completed (3)".
     */
    private void loadMortgageApplications(String search) {
        if(saveLocally){
            // Opens the data source around a single query and closes it straight away, so no
            // connection is held while the list is on screen.
            MortgageAppDataSource dataSource = new MortgageAppDataSource(this);
            dataSource.open();
            completedDocuments = dataSource.selectAllMortgageApplication();
            dataSource.close();
            completedDocumentsAdapter = new ManageDocumentAdapter(this, completedDocuments, "C");
            // Clearing first keeps a reload from stacking a second copy of the section on top of
            // the old one.
            adapter.clear();
                adapter.updateOrAddSection("Documents", new TitleAdapter(this, "Completed (" + completedDocuments.size() + ")"), true, completedDocumentsAdapter);
                adapter.notifyDataSetChanged();
        }else {
        // Remote mode asks for the first 50 applications, oldest created first. The "search" key
        // is only added when text is present.
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "loadMortgageApplications");
        params.put("orderCriteria", "dateCreateAsc");
        params.put("startIdx", "0");
        params.put("limit", "50");
        if (!StringUtil.isNullOrEmpty(search))
            params.put("search", search);
        // The callback runs once the response arrives. The sections are only rebuilt there, so the
        // old rows stay visible while the request is in flight.
        SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(ManageDocumentActivity.this) + "/mobile/cobroke/mortgageConnect.cobroke", params, "", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject jsonObject) throws Exception {
                adapter.clear();
                // Each list is nested as a JSON string under draftApplications.results and
                // completedApplications.results. Gson turns that string into CollateDocumentPO
                // objects, and a missing key makes getJSONObject throw out of handleResponse.
                List<CollateDocumentPO> draftApplications = new Gson().fromJson(jsonObject.getJSONObject("draftApplications").getString("results"), new TypeToken<List<CollateDocumentPO>>(){}.getType());
                completedDocuments = new Gson().fromJson(jsonObject.getJSONObject("completedApplications").getString("results"), new TypeToken<List<CollateDocumentPO>>(){}.getType());
                completedDocumentsAdapter = new ManageDocumentAdapter(ManageDocumentActivity.this, completedDocuments, "C");
                draftDocumentsAdapter = new ManageDocumentAdapter(ManageDocumentActivity.this, draftApplications, "D");
                adapter.updateOrAddSection("draft", new TitleAdapter(ManageDocumentActivity.this, "Draft (" + draftApplications.size() + ")"), true, draftDocumentsAdapter);
                adapter.updateOrAddSection("complete", new TitleAdapter(ManageDocumentActivity.this, "Completed (" + completedDocuments.size() + ")"), true, completedDocumentsAdapter);
                adapter.notifyDataSetChanged();
            }
        });
            task.setCloseWhenError(false).execute();

        }
    }
    @Override
    void getParametersFromIntent() {

    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Row adapter for one section. documentPoLists is what is currently shown.
     * documentPoOriginalLists is the full list, captured the first time a filter runs, so later
     * searches always scan everything rather than the last result. A documentType of "C" marks the
     * completed section and shows the download icon.
     */
    private class ManageDocumentAdapter extends SimpleBaseAdapter implements Filterable {

        Context appcontext;
        List<CollateDocumentPO> documentPoLists, documentPoOriginalLists;
        String documentType;

        private ManageDocumentAdapter(Context appcontext, List<CollateDocumentPO> documentPoLists, String documentType) {
            this.documentPoLists = documentPoLists;
            this.appcontext = appcontext;
            this.documentType = documentType;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so a section built from a missing result draws no rows
            // instead of failing.
            return documentPoLists == null ? 0 : documentPoLists.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. Every field below is therefore written on each call, including
            // blanks for empty values, so text from an earlier record does not linger.
            if (convertView == null) {
                convertView = View.inflate(appcontext, R.layout.document_row_layout, null);
            }

            TextView appName = convertView.findViewById(R.id.textViewAppName);
            TextView mobilePhoneNo = convertView.findViewById(R.id.textViewMobilePhoneNo);
            TextView applicationtype = convertView.findViewById(R.id.textViewApplicationType);
            TextView date = convertView.findViewById(R.id.textViewDate);
            ImageView download = convertView.findViewById(R.id.imageViewDownload);

            // Final so the click and long-click listeners created below capture this row's record.
            final CollateDocumentPO po = documentPoLists.get(position);

            if(!StringUtil.isNullOrEmpty(po.applicantName)) {
                appName.setText(po.applicantName);
            }else {
                appName.setText("");
            }
            if(!StringUtil.isNullOrEmpty(po.applicantMobileNum)) {
                mobilePhoneNo.setText(po.applicantMobileNum);
            }else {
                mobilePhoneNo.setText("");
            }
            if (!StringUtil.isNullOrEmpty(po.applicationType)) {
                // The code "LO" is matched case-insensitively and shown as a localized string; any
                // other type is shown as stored.
                if("LO".equalsIgnoreCase(po.applicationType)) {
                    applicationtype.setText(getString(R.string.LO));
                } else {
                    applicationtype.setText(po.applicationType);
                }
            } else {
                applicationtype.setText("");
            }
            // In local mode the stored string is parsed as day-name, month, day, 24-hour time,
            // zone and year, read in GMT. It is then written as day/month/year with 12-hour time
            // and AM/PM in the device's default zone. If parsing fails, date1 stays null and the
            // raw string is shown.
            if(!StringUtil.isNullOrEmpty(po.dateCreate)){
                if(saveLocally) {
                    String inputPattern = po.dateCreate;;
                    String outputPattern = "dd/MM/yyyy hh:mm a";
                    SimpleDateFormat inputFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss ZZZZ yyyy");
                    inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                    Date date1 = null;
                    try {
                        date1 = inputFormat.parse(inputPattern);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
                    String str = date1 == null ? po.dateCreate : outputFormat.format(date1);
                    date.setText(str);
                }else {
                    date.setText(po.dateCreate);
                }
            }

            // Only completed records offer the download icon; GONE rather than INVISIBLE lets
            // other rows reclaim the space.
            if(!StringUtil.isNullOrEmpty(documentType) && documentType.equalsIgnoreCase("C")){
                download.setVisibility(View.VISIBLE);
            } else {
                download.setVisibility(View.GONE);
            }

            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // Passes the whole record to LoanSupportDocActivity. Request code 123 is what
            // onActivityResult checks before reloading.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ManageDocumentActivity.this, LoanSupportDocActivity.class);
                    intent.putExtra("CollateDoc", po);
                    startActivityForResult(intent, 123);
                }
            });

            // Long press asks for confirmation before deleting; returning true consumes the press
            // so the normal click does not also open the record.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    UIUtil.getAlertDialogBuilder(ManageDocumentActivity.this).setTitle("Mortgage Connect").setMessage("Do you want to delete ?").setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            deleteDocument(po);
                        }
                    }).show();

                    return true;
                }
            });

            return convertView;
        }

        /**
         * Removes one record everywhere. Each document's url is treated as a local file path and
         * deleted from disk. Then the document rows and the application row are deleted by the
         * numeric id, which Integer.valueOf parses and throws on if it is not a number. Finally
         * the record is dropped from the adapter's lists.
         */
        public void deleteDocument(CollateDocumentPO po) {
           for(MortgageApplicationDocumentPO document : po.documents) {
               if(!StringUtil.isNullOrEmpty(document.url)) {
                   File file = new File(document.url);
                   deleteFile(file);
               }
           }
            MortgageAppDataSource dataSource = new MortgageAppDataSource(ManageDocumentActivity.this);
            dataSource.open();
            // Child document rows are deleted before their parent application row.
            dataSource.deleteMortgageAppDocuments(Integer.valueOf(po.id));
            dataSource.deleteMortgageApp(Integer.valueOf(po.id));
            dataSource.close();
            documentPoLists.remove(po);
            // Before any filter has run, or after an empty search restores it, the original list
            // and the shown list are the same object. In that case the single removal above
            // already covers both.
            if (documentPoOriginalLists != null && documentPoOriginalLists != documentPoLists)
                documentPoOriginalLists.remove(po);
            this.notifyDataSetChanged();
            // Both notifications are needed: this section recounts its rows, and the outer adapter
            // recomputes positions across all sections.
            adapter.notifyDataSetChanged();
        }

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {
                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    documentPoLists = (ArrayList<CollateDocumentPO>) results.values;
                    notifyDataSetChanged();
                    adapter.notifyDataSetChanged();
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {

                    FilterResults filterResults = new FilterResults();
                    ArrayList<CollateDocumentPO> filterList = new ArrayList<CollateDocumentPO>();
                    /* If there's nothing to filter on, return the original data for your list */
                    if(documentPoOriginalLists == null) {
                        documentPoOriginalLists = documentPoLists;
                    }
                    // An empty or null query restores the full list rather than an empty result.
                    if(constraint == null || constraint.length() == 0) {
                        filterResults.count = documentPoOriginalLists.size();
                        filterResults.values = documentPoOriginalLists;
                    }
                    else {
                        // Matching is a case-insensitive prefix test on the name, then the mobile
                        // number, then the type. It uses else-if, so each record is added at most
                        // once. For example, "jo" matches the name "John Tan", "91" matches the
                        // mobile "91234567", and "lo" matches the type "LO".
                        constraint = constraint.toString().toLowerCase();
                        for(int i=0; i<documentPoOriginalLists.size(); i++) {
                            String applicantName = documentPoOriginalLists.get(i).applicantName;
                            String mobile = documentPoOriginalLists.get(i).applicantMobileNum;
                            String appType = documentPoOriginalLists.get(i).applicationType;
                            if(!StringUtil.isNullOrEmpty(applicantName) && applicantName.toLowerCase().startsWith(constraint.toString()))  {
                                filterList.add(documentPoOriginalLists.get(i));
                            }else if(!StringUtil.isNullOrEmpty(mobile) && mobile.toLowerCase().startsWith(constraint.toString()))  {
                                filterList.add(documentPoOriginalLists.get(i));
                            }else if(!StringUtil.isNullOrEmpty(appType) && appType.toLowerCase().startsWith(constraint.toString()))  {
                                filterList.add(documentPoOriginalLists.get(i));
                            }
                        }
                        filterResults.count = filterList.size();
                        filterResults.values = filterList;
                    }
                    return filterResults;
                }
            };
            return filter;
        }
    }

    /**
     * One-row header adapter that shows a section title. It reuses a layout that has a checkbox,
     * which is hidden here.
     */
    private class TitleAdapter extends SimpleBaseAdapter {
        private Context context;
        private String title;

        public TitleAdapter(Context context, String title) {
            this.context = context;
            this.title = title;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.my_listings_active_srx_title, null);
            }

            ((TextView) convertView.findViewById(R.id.textView_title)).setText(title);
            ((CheckBox) convertView.findViewById(R.id.checkBox_select_title)).setVisibility(View.GONE);

            return convertView;
        }

    }

    /**
     * Deletes the file only if it is present on disk.
     */
    public void deleteFile(File file) {
        if(file.exists()){
            file.delete();
        }
    }

    /**
     * Asks the server to build a PDF for the given application id. When the response carries a
     * non-empty "url", that address is passed to DownloadFile.
     */
    public void generateMortgageApplicationPDF(String mortgageID){
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "generateMortgageApplicationPDF");
        params.put("mortgageApplicationId", mortgageID);
        SimpleRequestResponseTask simpleRequestResponseTask = new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(ManageDocumentActivity.this) + "/mobile/cobroke/mortgageConnect.cobroke", params, "url", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject jsonObject) throws Exception {
                String url = jsonObject.getString("url");
                if(!StringUtil.isNullOrEmpty((url))){
                    DownloadFile(url);
                }
            }
        });
        simpleRequestResponseTask.setCheckResponse(true).setCloseWhenError(false).execute();
    }


    /**
     * inTask empties the PDF folder, then streams the URL into a new file named "collated_pdf"
     * plus the current date in day-month-year form. afterTask then opens that file. Exceptions are
     * caught and printed inside inTask, so afterTask runs even if the download failed.
     */
    public void DownloadFile(String fileURL) {
        new SimpleTask(this) {
            private String fileName;
            private Bitmap bitmap;
            @Override
            protected void inTask() throws Exception {
                // Deleting every file already in the folder means only the latest download is
                // kept. It also stops a second download on the same day from colliding with an
                // existing file of the same name.
                File dirPath = getApplicationContext().getExternalFilesDir("/pdf/agentconnect");
                if (dirPath.isDirectory())
                {
                    String[] children = dirPath.list();
                    for (int i = 0; i < children.length; i++)
                    {
                        new File(dirPath, children[i]).delete();
                    }
                }
                // Looked up again after the clean-up; mkdirs makes sure the folder exists before
                // the file is created in it.
                File dir = getApplicationContext().getExternalFilesDir("/pdf/agentconnect");
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
                Calendar cal = Calendar.getInstance();
                String dateString = formatter.format(cal.getTime());
                fileName = "collated_pdf" + dateString + ".pdf";
                File file = new File(dir, fileName);
                try {
                    file.createNewFile();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                try{
                    FileOutputStream f = new FileOutputStream(file);
                    URL url = new URL(fileURL);
                    HttpURLConnection c = (HttpURLConnection) url.openConnection();
                    c.setRequestMethod("GET");
                    c.setDoOutput(false);
                    c.connect();
                    int conStatus = c.getResponseCode();
                    System.out.println("conStatus " + conStatus);
                    // The body is copied in 1 KB chunks only on HTTP 200. Any other status leaves
                    // the newly created, empty file in place.
                    if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = c.getInputStream();
                        byte[] buffer = new byte[1024];
                        int len1 = 0;
                        while ((len1 = in.read(buffer)) > 0) {
                            f.write(buffer, 0, len1);
                        }
                        f.close();
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            protected void afterTask() throws Exception {
                showPdf(fileName);
            }
        }.execute();
    }
    public void showPdf(String fileName) {

        // Rebuilds the path in the same folder that DownloadFile wrote to, using the file name it
        // saved.
        File file = new File(getApplicationContext().getExternalFilesDir("/pdf/agentconnect"), fileName);

        Uri fileUri ;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            fileUri = FileProvider.getUriForFile(this, "sg.eldaza.mobile.fileProvider", file);
        else
            fileUri = Uri.fromFile(file);
        viewPdf(fileUri);
    }
    /**
     * Opens the URI in any app that handles application/pdf. On N and later the read-permission
     * flag lets the viewer open the content URI.
     */
    public void viewPdf(Uri fileUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        intent.setDataAndType(fileUri, "application/pdf");

        try
        {
            startActivity(intent);

        }
        catch (ActivityNotFoundException e)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
            builder.setTitle(R.string.error_no_application_found);
            builder.setMessage(R.string.msg_download_one_from_android_market);

            builder.setPositiveButton(R.string.msg_yes_please, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.adobe.reader"));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        UIUtil.showHelpDialog(ManageDocumentActivity.this, getString(R.string.app_name),
                                getString(R.string.error_no_application_found));
                    }
                }
            });

            builder.setNegativeButton(R.string.msg_no_thanks, null);
            builder.create().show();
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 123) {
            if(resultCode == RESULT_OK) {
                loadMortgageApplications(null);
            }
        }
    }
}
