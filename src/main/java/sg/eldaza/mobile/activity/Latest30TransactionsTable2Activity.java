/*
 * Shows a list of recent property transactions passed in as JSON, and can export them to a CSV
 * file that is then opened in another app. getParametersFromIntent decodes the list and two flags
 * into fields, and setViews binds them to a ListView through the inner adapter. The download
 * button runs the export once storage permission is held. A refused permission leads to a settings
 * prompt under request code 512, and returning from it only asks the user to try again. The isHdb
 * and isSale fields are read both by the export and by the adapter when it fills rows.
 */
package sg.eldaza.mobile.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import sg.com.evnefen.xvaluewidget.infra.StringUtil;
import sg.eldaza.mobile.common.PermissionUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.TransactionPO;

public class Latest30TransactionsTable2Activity extends BaseActivity {
    private ListView listViewTransactions;
    /**
     * Null when the "transactions" extra is absent, since Gson returns null for null input; the
     * list setup and the CSV code both check for that.
     */
    private List<TransactionPO> transactions;
    private boolean isHdb;
    private boolean isSale;

    @Override
    int getRootLayout() {
        return R.layout.activity_latest30_transactions_table2;
    }

    @Override
    void getParametersFromIntent() {
        // The TypeToken subclass keeps the generic element type, so Gson builds TransactionPO
        // objects rather than untyped maps.
        Type type = new TypeToken<List<TransactionPO>>(){}.getType();
        transactions = new Gson().fromJson(getIntent().getStringExtra("transactions"), type);
        isHdb = getIntent().getBooleanExtra("isHdb", false);
        isSale = getIntent().getBooleanExtra("isSale", false);
    }

    @Override
    void setViews() {
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.imgViewDownload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The export runs at once only if storage permission is already granted; otherwise
                // the result arrives in onRequestPermissionsResult, which starts the export itself
                // when permission is granted.
                if (PermissionUtil.isPermissionGrantedForStorage(Latest30TransactionsTable2Activity.this)) {
                    generate30DaysTransactionsList();
                } else {
                    PermissionUtil.requestStoragePermission(Latest30TransactionsTable2Activity.this);
                }
            }
        });

        listViewTransactions = findViewById(R.id.listViewLatestTransactions);

        // With no decoded list, no adapter is set and the list stays empty.
        if (transactions != null) {
            Latest30TransactionsAdapter adapter = new Latest30TransactionsAdapter(this, transactions, isSale);
            listViewTransactions.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Builds every row in memory, writes them in one writeAll call, then hands the file to a
     * viewer. The file name is fixed and FileWriter truncates it, so each export replaces the
     * previous one. When transactions is null the file is written with no rows, not even a header.
     */
    public void generate30DaysTransactionsList() {
        File file = new File(getApplicationContext().getExternalFilesDir("/agentconnect/"), "Latest30DaysTransactions.csv");
        try {
            CSVWriter printWriter = new CSVWriter(new FileWriter(file));
            List<String[]> csvLists = new ArrayList<>();
            if(transactions != null) {
                // HDB exports put the lease commencement year in the fifth column and other
                // exports put the type of sale there; all other columns are the same.
                if(isHdb) {
                    csvLists.add(new String[]{"No", "Address", "Price", "PSF", "Lease Commerce", "Date", "Size"});
                    // Row numbers start at 1 and follow list order.
                    int i=1;
                    for (TransactionPO transaction : transactions) {
                        String price = "";
                        String psf = "";
                        // Thousands separators are stripped so the cell holds bare digits, e.g.
                        // "1,250,000" becomes "1250000"; a null or empty value becomes an empty
                        // cell.
                        if(!StringUtil.isNullOrEmpty(transaction.getPrice())) {
                            price = transaction.getPrice();
                            price = price.replace(",","");
                        }
                        if(!StringUtil.isNullOrEmpty(transaction.getPsf())) {
                            psf = transaction.getPsf();
                            psf = psf.replace(",","");
                        }
                        csvLists.add(new String[]{String.valueOf(i),transaction.getAddress(),price,psf,transaction.getLeaseCommence(),transaction.getDateSold(),transaction.getSize()});
                        i++;
                    }
                } else {
                    csvLists.add(new String[]{"No", "Address", "Price", "PSF", "Type Of Sale", "Date", "Size"});
                    int i=1;
                    for (TransactionPO transaction : transactions) {
                        String price = "";
                        String psf = "";
                        if(!StringUtil.isNullOrEmpty(transaction.getPrice())) {
                            price = transaction.getPrice();
                            price = price.replace(",","");
                        }
                        if(!StringUtil.isNullOrEmpty(transaction.getPsf())) {
                            psf = transaction.getPsf();
                            psf = psf.replace(",","");
                        }
                        csvLists.add(new String[]{String.valueOf(i), transaction.getAddress(), price, psf, transaction.getTypeOfSale(), transaction.getDateSold(), transaction.getSize()});
                        i++;
                    }
                }
            }

            printWriter.writeAll(csvLists);
            printWriter.close();

            Intent mIntent = new Intent();
            mIntent.setAction(Intent.ACTION_VIEW);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(this, "sg.eldaza.mobile.fileProvider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            mIntent.setDataAndType(uri, "text/csv");
            try {
                startActivity(mIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this,
                        getString(R.string.label_sorry_couldnt_find_anythings_to_open), Toast.LENGTH_SHORT).show();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the storage request with code 512 is handled; on refusal the settings prompt is
        // given the same code, which is the code onActivityResult checks.
        if (requestCode == 512) {
            if (PermissionUtil.checkPermissionGrantedForStorage(permissions, grantResults)) {
                generate30DaysTransactionsList();
            } else {
                PermissionUtil.showPermissionSettingYesNO(this, "Without Storage Permission, file cannot be generated." +
                        "Do you want to allow storage permission?", 512);
            }

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the settings prompt does not retry the export; the user is asked to press
        // download again, which checks the permission again.
        if (requestCode == 512) {
            UIUtil.getAlertDialog(this, "Agent Connect", "Please try to generate again").show();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Binds each TransactionPO to a row view. How the lease view is filled depends on the outer
     * activity's isHdb and isSale fields, not on values stored in the adapter.
     */
    private class Latest30TransactionsAdapter extends BaseAdapter {
        Context applicationContext;
        List<TransactionPO> latestTransactionsPo;

        public Latest30TransactionsAdapter(Context applicationContext, List<TransactionPO> latestTransactionsPo, Boolean isSale) {
            this.latestTransactionsPo = latestTransactionsPo;
            this.applicationContext = applicationContext;
        }

        @Override
        public int getCount() {
            return latestTransactionsPo == null ? 0 : latestTransactionsPo.size();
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

            // Rows are recycled by the ListView, so the logo, address, price, size and date views
            // are set on every call, including the empty and hidden cases.
            if (convertView == null) {
                convertView = View.inflate(applicationContext, R.layout.latest_30_transactions_row, null);
            }
            TextView tvLogo = convertView.findViewById(R.id.textViewSrxLogo);
            TextView tvAddress = convertView.findViewById(R.id.textViewAddress);
            TextView tvPrice = convertView.findViewById(R.id.textViewPrice);
            TextView tvSize = convertView.findViewById(R.id.textViewSize);
            TextView tvDate = convertView.findViewById(R.id.textViewDate);
            TextView tvLeaseTerm = convertView.findViewById(R.id.textViewLeaseTerm);

            TransactionPO transaction = latestTransactionsPo.get(position);
            tvAddress.setText(transaction.getAddress());

            String price = "";

            if (!StringUtil.isNullOrEmpty(transaction.getPrice())) {
                price = transaction.getPrice();
            }

            // The per-square-foot value is appended in brackets: price "1,000,000" and psf "1,200"
            // give "1,000,000(1,200)", and a missing price leaves just "(1,200)".
            if (!StringUtil.isNullOrEmpty(transaction.getPsf())) {
                price = price + "(" + transaction.getPsf() + ")";
            }

            // The badge is shown for any non-empty source other than "PUBLIC" in any letter case;
            // a missing or public source hides it and clears its text.
            if (!StringUtil.isNullOrEmpty(transaction.getSource())) {
                String source = transaction.getSource();
                if(!source.equalsIgnoreCase("PUBLIC")) {
                    tvLogo.setText("SRX");
                    tvLogo.setVisibility(View.VISIBLE);
                } else {
                    tvLogo.setText("");
                    tvLogo.setVisibility(View.GONE);
                }
            } else {
                tvLogo.setText("");
                tvLogo.setVisibility(View.GONE);
            }

            tvPrice.setText(price);
            tvSize.setText(transaction.getSize());
            tvDate.setText(transaction.getDateSold());

            // Sale rows show the lease year with its age for HDB, or the type of sale otherwise;
            // non-sale HDB rows add the lease label in front, and non-sale non-HDB rows leave the
            // lease view as inflated.
            if(isSale) {
                if(isHdb) {
                    String leaseCommence = transaction.getLeaseCommence();
                    // An empty value or "0" leaves the view blank; otherwise the year is parsed
                    // and its age is the current calendar year minus it, so a lease starting 30
                    // years before the current year shows that year followed by " (30 " and the
                    // yrs string.
                    if (!sg.eldaza.mobile.common.StringUtil.isNullOrEmpty(leaseCommence)
                            && !leaseCommence.equalsIgnoreCase("0")) {
                        int lease = Integer.parseInt(leaseCommence);
                        int age = Calendar.getInstance().get(Calendar.YEAR) - lease;
                        leaseCommence += " (" + age + " " + getString(R.string.yrs) + ")";
                        tvLeaseTerm.setText(leaseCommence);
                    } else {
                        tvLeaseTerm.setText("");
                    }
                } else {
                    tvLeaseTerm.setText(transaction.getTypeOfSale());
                }
            } else {
                if(isHdb) {
                    String leaseCommence = transaction.getLeaseCommence();
                    if (!sg.eldaza.mobile.common.StringUtil.isNullOrEmpty(leaseCommence)
                            && !leaseCommence.equalsIgnoreCase("0")) {
                        int lease = Integer.parseInt(leaseCommence);
                        int age = Calendar.getInstance().get(Calendar.YEAR) - lease;
                        leaseCommence =  getString(R.string.lease1stCapital) + " " + leaseCommence + " (" + age + " " + getString(R.string.yrs) + ")";
                        tvLeaseTerm.setText(leaseCommence);
                    } else {
                        tvLeaseTerm.setText("");
                    }
                }
            }

            return convertView;
        }
    }
}
