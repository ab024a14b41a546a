/*
 * Lists the user's client portfolios from the server in pages of up to 50, with search, deletion
 * and registration of new clients. findClientPortfolios fills the shared clientPortfolioPOList
 * that ClientFolderAdapter renders: a start index of zero replaces the list, and any other index
 * appends to it. Delete mode is kept both as a screen-wide flag and as a per-item isInEditMode
 * field. The delete and cancel buttons set both, and together they decide whether row delete
 * buttons show and whether load-more fetches. A registration that returns a consent form becomes a
 * new portfolio item on the server before the financing screen opens, and every returning activity
 * result reloads the first page.
 */
package sg.eldaza.mobile.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.costum.android.widget.LoadMoreListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;
import sg.eldaza.mobile.domain.ClientPortfolioPO;
import sg.eldaza.mobile.domain.MortgageApplicationDocumentPO;
import sg.eldaza.mobile.sqlite_data_source.MortgageAppDataSource;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class Mortgage_Client_Folder_Activity extends BaseActivity {
    EditText editTextSearchView;
    ClientFolderAdapter clientFolderAdapter;
    LoadMoreListView listViewClientFolder;
    /**
     * Shared by the adapter, the paging callbacks and the delete callback. It is created in
     * setViews before the first fetch, so it is non-null from then on.
     */
    List<ClientPortfolioPO> clientPortfolioPOList;
    View viewLayoutFooter;
    View viewLayoutCancel;
    private boolean isNewLoan;

    /**
     * True while rows show delete buttons. Load-more is stopped in this state because rows fetched
     * later would arrive without their edit flag set.
     */
    private boolean isInEditMode = false;

    /**
     * Request code for the client registration screen, matched in onActivityResult.
     */
    private static int REGISTER_MORTGAGE = 7;

    @Override
    void getParametersFromIntent() {
        // isNewLoan is set only when the launching intent carries that extra; otherwise it keeps
        // its default of false.
        if (getIntent().hasExtra("isNewLoan")) {
            isNewLoan = getIntent().getExtras().getBoolean("isNewLoan");
        }
    }

    @Override
    int getRootLayout() {
        return R.layout.mortgage_client_folder_layout;
    }

    @Override
    void setViews() {
        editTextSearchView = (EditText) findViewById(R.id.editTextSearch);
        editTextSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a new search. Returning false for other
                // actions leaves them to the system.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }

                return false;
            }
        });

        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Mortgage_Client_Folder_Activity.this.onBackPressed();
            }
        });

        TextView textViewTitle = (TextView) findViewById(R.id.textView_title);
        textViewTitle.setText("Client Folder");

        viewLayoutCancel = findViewById(R.id.layout_inEditMode);
        viewLayoutFooter = findViewById(R.id.layout_footer);

        listViewClientFolder = (LoadMoreListView) findViewById(R.id.listViewClients);
        listViewClientFolder.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The next page starts at the current list size, so after 50 rows the request asks
                // for startIndex 50. In edit mode the load is marked complete at once, so the list
                // stops waiting.
                if (!isInEditMode) {
                    findClientPortfolios(editTextSearchView.getText().toString(), clientPortfolioPOList.size());
                } else {
                    listViewClientFolder.onLoadMoreComplete();
                }
            }
        });
        // Must exist before setAdapter and before the first fetch at the end of this method, since
        // both read it.
        clientPortfolioPOList = new ArrayList<>();
        clientFolderAdapter = new ClientFolderAdapter();
        listViewClientFolder.setAdapter(clientFolderAdapter);
        clientFolderAdapter.notifyDataSetChanged();

        Button btnAddClient = (Button) findViewById(R.id.btnAddClient);
        btnAddClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Mortgage_Client_Folder_Activity.this, RegisterMortgageClientActivity.class);
                startActivityForResult(i, REGISTER_MORTGAGE);
            }
        });

        Button btnDeleteClient = (Button) findViewById(R.id.btnDeleteClient);
        btnDeleteClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks every loaded item so that getView shows its delete button.
                if (clientPortfolioPOList != null) {
                    for (ClientPortfolioPO po : clientPortfolioPOList) {
                        po.isInEditMode = true;
                    }
                }
                clientFolderAdapter.notifyDataSetChanged();

                viewLayoutFooter.setVisibility(View.GONE);
                viewLayoutCancel.setVisibility(View.VISIBLE);

                isInEditMode = true;
            }
        });


        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverses the delete-mode switch: clears each item's flag, restores the footer
                // and hides the cancel bar.
                if (clientPortfolioPOList != null) {
                    for (ClientPortfolioPO po : clientPortfolioPOList) {
                        po.isInEditMode = false;
                    }
                }
                clientFolderAdapter.notifyDataSetChanged();

                viewLayoutFooter.setVisibility(View.VISIBLE);
                viewLayoutCancel.setVisibility(View.GONE);

                isInEditMode = false;
            }
        });


        // Initial load. The list is still empty, so the start index is 0.
        findClientPortfolios(editTextSearchView.getText().toString(), clientPortfolioPOList.size());
    }

    private void performSearch() {
        // Restarts from index zero, so the response replaces the list instead of appending to it.
        findClientPortfolios(editTextSearchView.getText().toString(), 0);
    }

    /**
     * Deletes the portfolio on the server first. Only if the response contains a result does it
     * remove the local document rows and files for that id, drop the row from the list and confirm
     * with a dialog.
     */
    private void deleteClientPortfolio(final String clientPortfolioID, final ClientPortfolioPO cpo) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "deleteClientPortfolio");
        params.put("portfolioId", clientPortfolioID);
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/client.cobroke", params, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject resultJsonObject) throws Exception {
                if (resultJsonObject.has("result")) {
                    final MortgageAppDataSource mds = new MortgageAppDataSource(Mortgage_Client_Folder_Activity.this);
                    MortgageAppDataSource query = new MortgageAppDataSource(Mortgage_Client_Folder_Activity.this);
                    query.open();
                    List<MortgageApplicationDocumentPO> cpList = query.selectMortgageDocumentsByPortfolioItemId(clientPortfolioID);
                    if (cpList != null && cpList.size() > 0) {
                        for (MortgageApplicationDocumentPO mpo : cpList) {
                            mds.deleteDocument(String.valueOf(mpo.id));
                            // A document's url is used as a local file path; a document without
                            // one only loses its database row.
                            if (!StringUtil.isNullOrEmpty(mpo.url)) {
                                File file = new File(mpo.url);
                                deleteFile(file);
                            }
                        }
                    }
                    mds.close();

                    // Removes the object captured when the row's delete button was bound, not an
                    // index.
                    clientPortfolioPOList.remove(cpo);
                    clientFolderAdapter.notifyDataSetChanged();

                    AlertDialog ad = UIUtil.getAlertDialog(Mortgage_Client_Folder_Activity.this, "Agent Connect", "Delete successfully.");
                    ad.show();
                }
            }
        }).setCheckResponse(true).execute();
    }

    /**
     * Does nothing for a missing file; otherwise it shows a toast saying whether the delete call
     * succeeded.
     */
    public void deleteFile(File file) {
        if (file.exists()) {
            boolean deleted = file.delete();
            Toast.makeText(this, "File deleted " + deleted, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * getView reads clientPortfolioPOList by position itself, so getItem and getItemId return only
     * placeholders.
     */
    private class ClientFolderAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return clientPortfolioPOList == null ? 0 : clientPortfolioPOList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row is reused when one is given; a new row is inflated only otherwise.
            if (view == null) {
                view = View.inflate(Mortgage_Client_Folder_Activity.this, R.layout.mortgage_client_folder_row, null);
            }

            TextView clientNameTextView = (TextView) view.findViewById(R.id.textViewClientName);

            final ClientPortfolioPO clientPortfolioPO = clientPortfolioPOList.get(position);
            if (!StringUtil.isNullOrEmpty(clientPortfolioPO.name)) {
                clientNameTextView.setText(clientPortfolioPO.name);
            }

            Button btnDelete = (Button) view.findViewById(R.id.btnDelete);
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(Mortgage_Client_Folder_Activity.this);
                    // The yes button starts the server delete for this row's portfolio. Cancel has
                    // a null listener, so it only closes the dialog.
                    AlertDialog.Builder alertBuilder = alertDialog.setMessage("Are you sure you want to delete?").setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteClientPortfolio(String.valueOf(clientPortfolioPO.id), clientPortfolioPO);
                        }
                    });
                    alertDialog.show();

                }
            });

            // Outside edit mode the button is hidden as well as disabled, so it takes no space in
            // the row.
            if (clientPortfolioPO.isInEditMode) {
                btnDelete.setEnabled(true);
                btnDelete.setVisibility(View.VISIBLE);
            } else {
                btnDelete.setEnabled(false);
                btnDelete.setVisibility(View.GONE);
            }


            // Opens the portfolio detail screen with the portfolio as a Serializable extra. Its
            // return goes through onActivityResult, which reloads the list.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Mortgage_Client_Folder_Activity.this, Mortgage_ClientFolder_Activity.class);
                    intent.putExtra("isNewLoan", true);
                    intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                    Mortgage_Client_Folder_Activity.this.startActivityForResult(intent, 121);
                }
            });
            return view;
        }
    }

    /**
     * Posts a search asking for at most 50 portfolios starting at startIndex. The callback reads
     * result.results as a JSON array string and parses it with Gson into portfolio objects.
     */
    private void findClientPortfolios(String searchText, int startIndex) {
        // Copied into a final local so the anonymous callback can read it.
        final int finalStartIndex = startIndex;
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "findClientPortfolios");
        params.put("searchText", searchText);
        params.put("startIndex", String.valueOf(startIndex));
        params.put("maxResults", "50");

        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/client.cobroke", params, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject resultJsonObject) throws Exception {

                JSONObject results = resultJsonObject.getJSONObject("result");
                java.lang.reflect.Type listType = new TypeToken<List<ClientPortfolioPO>>() {
                }.getType();
                Gson gson = new Gson();
                List<ClientPortfolioPO> list = gson.fromJson(results.getString("results"), listType);

                // Zero means a new search, so the old rows are dropped. Any other index is a
                // further page and is appended; for example, startIndex 50 adds the results after
                // the first 50 rows.
                if (finalStartIndex == 0) {
                    clientPortfolioPOList.clear();
                }
                clientPortfolioPOList.addAll(list);
                clientFolderAdapter.notifyDataSetChanged();
                // Tells the list that the load-more request has finished so it can fire again.
                listViewClientFolder.onLoadMoreComplete();
            }
        }).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful registration that returns a consent form creates a portfolio item,
        // using category 1 and a one-element consent list.
        if (requestCode == REGISTER_MORTGAGE) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.hasExtra("ConsentForm")) {
                    ClientPortfolioConsentPO po = (ClientPortfolioConsentPO) data.getSerializableExtra("ConsentForm");
                    if (po != null) {
                        List<ClientPortfolioConsentPO> cps = new ArrayList<>();
                        cps.add(po);
                        addClientPortfolioItem(po.clientPortfolioId, 1, cps);
                    }
                }
            }
        }
        // Runs for every request code and result code, including cancelled ones, and resets the
        // list to the first page.
        findClientPortfolios(editTextSearchView.getText().toString(), 0);
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Creates a portfolio item of type 1 on the server. It then opens the financing screen with
     * the consent list and the item the server returns.
     */
    private void addClientPortfolioItem(int clientPortfolioId, int category, final List<ClientPortfolioConsentPO> portfolioConsentsList) {

        Map<String, String> params = new HashMap<String, String>();

        params.put("action", "addClientPortfolioItem");

        ClientPortfolioItemPO clientPortfolioItemPO = new ClientPortfolioItemPO();
        clientPortfolioItemPO.clientPortfolioId = clientPortfolioId;
        clientPortfolioItemPO.type = 1;
        clientPortfolioItemPO.category = category;

        Gson gson = new Gson();
        params.put("clientPortfolioItem", gson.toJson(clientPortfolioItemPO));

        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/client.cobroke", params, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject resultJsonObject) throws Exception {
                java.lang.reflect.Type type = new TypeToken<ClientPortfolioItemPO>() {
                }.getType();
                Gson gson = new Gson();
                // The response's result is itself a JSON string describing the created item, so it
                // is parsed a second time.
                ClientPortfolioItemPO po = gson.fromJson(resultJsonObject.getString("result"), type);

                Intent intent = new Intent(Mortgage_Client_Folder_Activity.this, Mortgage_Financing_Activity.class);
                // Passed as Serializable; onActivityResult builds it as an ArrayList.
                intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intent.putExtra("portfolioItems", po);
                intent.putExtra("isNewLoan", true);
                startActivityForResult(intent, 11);

            }
        }).setCheckResponse(false).execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
