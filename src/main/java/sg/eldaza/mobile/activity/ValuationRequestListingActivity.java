/*
 * Shows one of three request lists (awaiting payment, awaiting valuation, completed) in a single
 * container, switched from three tab labels, and opens on the list chosen by the "valuationType"
 * extra. setViews first looks up fragments the FragmentManager already holds by tag, so the
 * switchers reuse them rather than adding second copies. Each switcher underlines its own tab,
 * hides the other two fragments and adds or re-attaches its own in one transaction. On the first
 * visit a full-screen dialog is shown once, remembered in default shared preferences. From that
 * dialog a bundled sample PDF can be copied to app storage and opened in an outside viewer.
 */
package sg.eldaza.mobile.activity;

import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.fragment.CurrentRequestFragment;
import sg.eldaza.mobile.fragment.PastRequestFragment;
import sg.eldaza.mobile.fragment.WaitingValuationFragment;

public class ValuationRequestListingActivity extends BaseActivity {

    /**
     * Tab labels; only the selected one carries the underline drawable, and the others have their
     * background cleared to 0.
     */
    TextView textViewAwaitingPaymentRequest;
    TextView textViewAwaitingValuation;
    TextView textViewAwaitingCompletedRequest;

    /**
     * Each fragment stays null until its tab is first selected, unless setViews finds an existing
     * one by its tag.
     */
    CurrentRequestFragment currentRequestFragment;
    PastRequestFragment pastRequestFragment;
    WaitingValuationFragment waitingFragment;

    private FragmentManager fm;

    /**
     * Code of the list to open first. When null or empty, the awaiting-payment list is shown.
     */
    String valuationType;

    /**
     * valuationType is matched against these codes ignoring case, so "c" also selects the
     * completed list. An unknown code such as "X" matches none of them, and then no list is added
     * at startup.
     */
    public static final String AWAITING_PAYMENT_VALUATION = "P";
    public static final String AWAITING_VALUATION = "A";
    public static final String COMPLETED_REQUESTS = "C";

    /**
     * A result carrying this request code reloads the awaiting-payment list instead of being
     * passed to the fragment.
     */
    private static final int CREATE_NEW_X_VALUE_REQUEST = 13;

    @Override
    void getParametersFromIntent() {
        if (getIntent().hasExtra("valuationType")) {

            valuationType = getIntent().getStringExtra("valuationType");
        }
    }

    @Override
    int getRootLayout() {
        return R.layout.activity_valuation_request_listing;
    }

    @Override
    void setViews() {
        fm = getFragmentManager();
        // Looking up by the same tags used in the add calls below ties existing fragment instances
        // back to these fields.
        currentRequestFragment = (CurrentRequestFragment) fm.findFragmentByTag("currentRequest");
        waitingFragment = (WaitingValuationFragment) fm.findFragmentByTag("waitingValuation");
        pastRequestFragment = (PastRequestFragment) fm.findFragmentByTag("pastRequest");

        textViewAwaitingPaymentRequest = (TextView) findViewById(R.id.textViewAwaitingPayment);
        textViewAwaitingValuation = (TextView) findViewById(R.id.textViewAwaitingValuation);
        textViewAwaitingCompletedRequest = (TextView) findViewById(R.id.textViewCompletedRequest);

        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();

            }
        });

        findViewById(R.id.imageViewFAndQ).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(ValuationRequestListingActivity.this, FAQAndFeesActivity.class));

            }

        });

        textViewAwaitingPaymentRequest.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getCurrentRequest();

            }
        });

        textViewAwaitingValuation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getAwaitingValuationRequest();

            }
        });

        textViewAwaitingCompletedRequest.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getPastRequest();

            }
        });

        // Runs before the starting list is chosen, so on the first visit the dialog sits over the
        // list as it loads.
        showOneTimeDialog();

        if (!StringUtil.isNullOrEmpty(valuationType)) {
            if (AWAITING_PAYMENT_VALUATION.equalsIgnoreCase(valuationType)) {
                getCurrentRequest();
            } else if (AWAITING_VALUATION.equalsIgnoreCase(valuationType)) {
                getAwaitingValuationRequest();
            } else if (COMPLETED_REQUESTS.equalsIgnoreCase(valuationType)) {
                getPastRequest();
            }
        } else {
            getCurrentRequest();
        }

    }

    /**
     * Selects the awaiting-payment tab. If the container is empty, the fragment is simply added.
     * Otherwise the other two are hidden and this one is either added or re-attached.
     */
    void getCurrentRequest() {
        textViewAwaitingValuation.setBackgroundResource(0);
        textViewAwaitingCompletedRequest.setBackgroundResource(0);
        textViewAwaitingPaymentRequest.setBackgroundResource(R.drawable.textunderline);

        if (currentRequestFragment == null) {
            currentRequestFragment = new CurrentRequestFragment();
        }

        FragmentTransaction ft = fm.beginTransaction();
        // Empty container means this is the first selection, so there is nothing to hide.
        if (fm.findFragmentById(R.id.tinny_fragment) == null) {
            ft.add(R.id.tinny_fragment, currentRequestFragment, "currentRequest").commit();
        } else {

            // Only fragments already in the manager are hidden; a tab never opened has nothing to
            // hide.
            if (pastRequestFragment != null && pastRequestFragment.isAdded()) {
                ft.hide(pastRequestFragment);
            }

            if (waitingFragment != null && waitingFragment.isAdded()) {
                ft.hide(waitingFragment);
            }

            if (!currentRequestFragment.isAdded()) {
                ft.add(R.id.tinny_fragment, currentRequestFragment, "currentRequest");
            } else {
                // Detaching then attaching tears down and rebuilds the fragment's view, so the
                // list is rebuilt each time the tab is reselected. show undoes an earlier hide.
                ft.detach(currentRequestFragment);
                ft.attach(currentRequestFragment);
                ft.show(currentRequestFragment);
            }

            // The add on the empty-container branch commits on its own line, so each path commits
            // exactly once.
            ft.commit();

        }
    }

    /**
     * Same switching steps as getCurrentRequest, applied to the awaiting-valuation fragment and
     * tag.
     */
    void getAwaitingValuationRequest() {
        textViewAwaitingPaymentRequest.setBackgroundResource(0);
        textViewAwaitingCompletedRequest.setBackgroundResource(0);
        textViewAwaitingValuation.setBackgroundResource(R.drawable.textunderline);

        if (waitingFragment == null) {
            waitingFragment = new WaitingValuationFragment();
        }

        FragmentTransaction ft = fm.beginTransaction();
        if (fm.findFragmentById(R.id.tinny_fragment) == null) {
            ft.add(R.id.tinny_fragment, waitingFragment, "waitingValuation").commit();
        } else {

            if (pastRequestFragment != null && pastRequestFragment.isAdded()) {
                ft.hide(pastRequestFragment);
            }

            if (currentRequestFragment != null && currentRequestFragment.isAdded()) {
                ft.hide(currentRequestFragment);
            }

            if (!waitingFragment.isAdded()) {
                ft.add(R.id.tinny_fragment, waitingFragment, "waitingValuation");
            } else {
                ft.detach(waitingFragment);
                ft.attach(waitingFragment);
                ft.show(waitingFragment);
            }

            ft.commit();

        }
    }

    /**
     * Same switching steps as getCurrentRequest, applied to the completed-requests fragment and
     * tag.
     */
    void getPastRequest() {
        textViewAwaitingValuation.setBackgroundResource(0);
        textViewAwaitingPaymentRequest.setBackgroundResource(0);
        textViewAwaitingCompletedRequest.setBackgroundResource(R.drawable.textunderline);

        if (pastRequestFragment == null) {
            pastRequestFragment = new PastRequestFragment();
        }

        FragmentTransaction ft = fm.beginTransaction();
        if (fm.findFragmentById(R.id.tinny_fragment) == null) {
            ft.add(R.id.tinny_fragment, pastRequestFragment, "pastRequest").commit();
        } else {

            if (currentRequestFragment != null && currentRequestFragment.isAdded()) {
                ft.hide(currentRequestFragment);
            }

            if (waitingFragment != null && waitingFragment.isAdded()) {
                ft.hide(waitingFragment);
            }

            if (!pastRequestFragment.isAdded()) {
                ft.add(R.id.tinny_fragment, pastRequestFragment, "pastRequest");
            } else {
                ft.detach(pastRequestFragment);
                ft.attach(pastRequestFragment);
                ft.show(pastRequestFragment);
            }

            ft.commit();

        }

    }

    /**
     * The flag is written before the dialog is shown, so the dialog appears once however it is
     * closed.
     */
    public void showOneTimeDialog() {

        if (!readFromSharePrefernce().equals("YES")) {

            savedInSharePreference("YES");
            showSuccessfulDialog();
        }

    }

    /**
     * Returns "NO" when the "valuationbenefit" key has never been written, which lets the one-time
     * dialog show.
     */
    public String readFromSharePrefernce() {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String key = "valuationbenefit";
        String defaultValue = "NO";
        String result = pref.getString(key, defaultValue);

        return result;

    }

    /**
     * A null or empty value is ignored and nothing is stored. commit writes synchronously, so a
     * read straight after sees the new value.
     */
    public void savedInSharePreference(String setValue) {

        if (!StringUtil.isNullOrEmpty(setValue)) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = sp.edit();
            String key = "valuationbenefit";

            editor.putString(key, setValue);
            editor.commit();

        }

    }

    /**
     * Full-screen dialog whose window is stretched to match the parent. The start button only
     * dismisses it, and the download button is made visible and opens the sample report.
     */
    private void showSuccessfulDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.srx_valuation_benefit);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);

        Button btnDone = (Button) dialog.findViewById(R.id.btnStartNow);
        btnDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();

            }
        });

        Button btnDownload = (Button) dialog.findViewById(R.id.btnDownloadSample);
        btnDownload.setVisibility(View.VISIBLE);
        btnDownload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showXValuationReport();

            }
        });

        dialog.show();
    }

    /**
     * Opens example.pdf from the app's external files folder "agentconnect" when it is already
     * there. Otherwise the raw resource is first copied there, then opened. From Android N on, the
     * file is shared through the FileProvider authority as a content URI; older versions get a
     * plain file URI.
     */
    private void showXValuationReport() {

        File sdcard;
        File file;

        String appFolderPath = "/agentconnect/";
        sdcard = new File(getApplicationContext().getExternalFilesDir(appFolderPath), "/example.pdf");

        if (sdcard.exists()) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = FileProvider.getUriForFile(ValuationRequestListingActivity.this, "sg.eldaza.mobile.fileProvider", sdcard);
                viewPdf(uri);
            } else {
                viewPdf(Uri.fromFile(sdcard));
            }
        } else {

            InputStream myInput = getResources().openRawResource(R.raw.example);
            BufferedInputStream buf = new BufferedInputStream(myInput);

            sdcard = getApplicationContext().getExternalFilesDir(appFolderPath);
            // Makes sure the folder exists before the output stream is created.
            sdcard.mkdirs();

            file = new File(sdcard, "example.pdf");

            // Write to the file
            try {

                // false opens the file for overwrite, so any partial copy is replaced.
                BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file, false));
                byte[] buffer = new byte[4096];
                // read returns -1 at end of stream, which ends the loop. Only bytesRead bytes are
                // written each pass, so a last chunk of 1000 bytes is written as 1000 and not
                // 4096.
                int bytesRead = buf.read(buffer, 0, buffer.length);

                while (bytesRead >= 0) {
                    outputStream.write(buffer, 0, bytesRead);
                    bytesRead = buf.read(buffer, 0, buffer.length);
                }

                buf.close();
                outputStream.flush();
                outputStream.close();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri uri = FileProvider.getUriForFile(ValuationRequestListingActivity.this, "sg.eldaza.mobile.fileProvider", file);
                    viewPdf(uri);
                } else {
                    viewPdf(Uri.fromFile(file));
                }

            } catch (final Exception e) {
                UIUtil.showHelpDialog(ValuationRequestListingActivity.this, getString(R.string.app_name),
                        getString(R.string.string_exception_in_copying_file));
            }

        }

    }

    /**
     * Sends a view intent with the PDF MIME type, granting read access on N and later so the
     * viewer can open the content URI. If no app can handle it, the user is offered a store page
     * for a PDF reader. If no store app is present either, a help dialog is shown.
     */
    public void viewPdf(Uri uri) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "application/pdf");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
            builder.setTitle(R.string.error_no_application_found);
            builder.setMessage(R.string.msg_download_one_from_android_market);
            builder.setPositiveButton(R.string.msg_yes_please, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface di, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.adobe.reader"));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        UIUtil.showHelpDialog(ValuationRequestListingActivity.this, getString(R.string.app_name),
                                getString(R.string.error_no_application_found));
                    }

                }
            });
            // A null listener lets the negative button simply close the dialog.
            builder.setNegativeButton(R.string.msg_no_thanks, null);
            builder.create().show();
        }
    }

    /**
     * Request code 13 reloads the awaiting-payment list whatever the result code is. Any other
     * result is passed on to the awaiting-payment fragment, and only if that fragment exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CREATE_NEW_X_VALUE_REQUEST) {
            getCurrentRequest();
        } else {
            if (currentRequestFragment != null) {
                currentRequestFragment.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

}
