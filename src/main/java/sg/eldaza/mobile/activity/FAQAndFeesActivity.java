/*
 * Shows a three-tab help screen (benefits, FAQ and fees) and opens a bundled PDF. setViews wires
 * each tab label to a listener that underlines that label, clears the other two labels'
 * backgrounds and shows only the matching panel. It then applies the benefits state as the
 * starting tab. The FAQ text is HTML markup rendered into one TextView, and the fee panel's image
 * is fetched from a URL by ImageLoader. showXValuationReport makes sure the PDF exists in
 * app-specific external storage, copying it from a raw resource the first time, and hands its URI
 * to viewPdf, which launches a PDF viewer or offers a store page when none is installed.
 */
package sg.eldaza.mobile.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.TitleBar2;
import sg.eldaza.mobile.image.ImageLoader;

public class FAQAndFeesActivity extends BaseActivity {
    /**
     * Tab labels; the one whose background is the textunderline drawable marks the panel currently
     * shown.
     */
    TextView               textViewDontLoseDeal;
    TextView               textViewFeeStructure;
    TextView               textViewFAQ;
    TextView               textViewFAQDetail;

    /**
     * Panels paired with the tabs; after setViews or any tab click exactly one is VISIBLE and the
     * other two are GONE.
     */
    ViewGroup              viewGroupFAQ;
    ViewGroup              viewGroupFeeStructure;
    ViewGroup              viewGroupLayoutBenefit;

    ImageView              imgFeesStructure;
    ImageLoader            imgLoader;
    TitleBar2              titleBar;

    @Override
    int getRootLayout() {
        return R.layout.activity_faqand_fees;
    }

    @Override
    void getParametersFromIntent() {
    }

    @Override
    void setViews() {
        // Created here because the fee image is loaded through it at the end of this method.
        imgLoader = new ImageLoader(this);
        titleBar = (TitleBar2) findViewById(R.id.titleBar);
        titleBar.setTitle(getString(R.string.faq_title));
        textViewDontLoseDeal = (TextView) findViewById(R.id.textViewTab3);
        textViewFAQ = (TextView) findViewById(R.id.textViewTab1);
        textViewFeeStructure = (TextView) findViewById(R.id.textViewTab2);
        textViewFAQDetail = (TextView) findViewById(R.id.textViewQuestions);
        viewGroupFAQ = (ViewGroup) findViewById(R.id.layout_faq);
        viewGroupFeeStructure = (ViewGroup) findViewById(R.id.layout_feesStructure);
        viewGroupLayoutBenefit = (ViewGroup) findViewById(R.id.layout_benifit);
        imgFeesStructure = (ImageView) findViewById(R.id.imageViewFeesStructure);
        textViewDontLoseDeal.setText(getString(R.string.xValuePlus_Benefits));
        // Each of the three listeners repeats the same steps for its own tab: underline itself,
        // pass resource id 0 to the other labels to remove their backgrounds, and show only its
        // own panel. Keeping all three in step is what stops two panels or two underlines showing
        // at once.
        textViewDontLoseDeal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                textViewDontLoseDeal.setBackgroundResource(R.drawable.textunderline);
                textViewFAQ.setBackgroundResource(0);
                textViewFeeStructure.setBackgroundResource(0);
                viewGroupLayoutBenefit.setVisibility(View.VISIBLE);
                viewGroupFeeStructure.setVisibility(View.GONE);
                viewGroupFAQ.setVisibility(View.GONE);
            }
        });
        textViewFAQ.setText(getString(R.string.xValuePlus_FAQ));
        textViewFAQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textViewFAQ.setBackgroundResource(R.drawable.textunderline);
                textViewFeeStructure.setBackgroundResource(0);
                textViewDontLoseDeal.setBackgroundResource(0);
                viewGroupFAQ.setVisibility(View.VISIBLE);
                viewGroupFeeStructure.setVisibility(View.GONE);
                viewGroupLayoutBenefit.setVisibility(View.GONE);
            }
        });
        textViewFeeStructure.setText(getString(R.string.xValuePlus_fees));
        textViewFeeStructure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textViewFeeStructure.setBackgroundResource(R.drawable.textunderline);
                textViewFAQ.setBackgroundResource(0);
                textViewDontLoseDeal.setBackgroundResource(0);
                viewGroupFAQ.setVisibility(View.GONE);
                viewGroupFeeStructure.setVisibility(View.VISIBLE);
                viewGroupLayoutBenefit.setVisibility(View.GONE);
            }
        });
        // The starting state matches a click on the benefits tab, so the screen opens there with
        // the FAQ and fee panels hidden.
        textViewDontLoseDeal.setBackgroundResource(R.drawable.textunderline);
        textViewFAQ.setBackgroundResource(0);
        textViewFeeStructure.setBackgroundResource(0);
        viewGroupLayoutBenefit.setVisibility(View.VISIBLE);
        viewGroupFeeStructure.setVisibility(View.GONE);
        viewGroupFAQ.setVisibility(View.GONE);
        // This is hand-built markup that Html.fromHtml parses, so ampersands in the text must stay
        // escaped as &amp;. Only the first question comes from a string resource; the rest is
        // fixed English.
        String faqDetail = "<b>" + getString(R.string.faqq1) + "</b><br/><br/>"
                + "Please refer to fee structure.<br/><br/>" + "<b>"
                + "2. Is there any special rate for portfolio valuation?</b><br/><br/>"
                + "Yes, we do offer special rate for portfolios valuation: 5% off on published valuation fee for 3 to 5 properties (have to be valued at the same time), 10% off for 6 properties and more.Please email service@company.example to find out more.<br/><br/>"
                + "<b>"
                + "3. Can the valuation reports be accepted by DBS? / What banks can accept the valuations done by us?</b><br/><br/>"
                + "SRX Valuation Reports can be used for mortgage financing with:All Major Banks<br/><br/>"
                + "<b>"
                + "4. Will indication be provided?</b><br/><br/>"
                + "You may refer to the x-value and  x-value plus. The valuation will be subject to inspection.<br/><br/>"
                + "<b>"
                + "5. How long does it take for the valuation report to be ready?</b><br/><br/>"
                + "We try to arrange inspection to be performed on the following day or day after following your instruction. Report will then be ready one day after inspection. The maximum timeline is 3 days.<br/><br/>"
                + "<b>"
                + "6. Can your valuation report use for HDB transaction?</b><br/><br/>"
                + "HDB has specific procedures in managing valuation reports for HDB loan and CPF withdrawal purposes as they can only be applied directly to HDB and the request can only be put up after signing of the OTP (Option to Purchase).<br/><br/>"
                + "Our valuation report can be served as guide between a seller and buyer to agree on the final price.<br/><br/>"
                + "<b>"
                + "7. How long will the valuation report be valid for?</b><br/><br/>"
                + "There is no specific valid timeframe for the report. Generally based on market practice, it is around 3 to 6 months.<br/><br/>"
                + "<b>"
                + "8. I am a SRX Analyzer subscriber; do I still require Full Valuation Report?</b><br/><br/>"
                + "X-Value is a computer-generated estimate that serves as baseline for the purpose of negotiation. If your property is of average condition, no view etc., X-value is good enough.<br/><br/>"
                + "However, if your client’s property has exceptional view, good orientation and other plus points, you should take up a valuation to capitalize on it as we will be able to identify these qualitative factors to reflect a higher value, thus protecting you and your client’s interest.<br/><br/>"
                + "As for landed properties or commercial and industrial properties, valuation is highly recommended as we will ascertain the built-in area of the property for you amongst others, thus protecting you and your client’s from providing the wrong built-in area to your buyer."
                + "<br/><br/><br/>" + "<b>"
                + "9. How do I order and pay for the valuation service?</b><br/><br/>"
                + "The best way is to log on to www.valuations.example/reports to request for a report and make the payment online However, if you are uncomfortable with online payment, you could also issue us a cheque on the day of inspection.<br/><br/>"
                + "Alternatively, you may also consult our BCs to purchase a valuation report. Please call our customer service for further details."
                + "<br/><br/>" + "<b>"
                + "10. What are the purposes of a valuation report?</b><br/><br/>"
                + "Our valuation reports can be used for the following purposes:<br/><br/>"
                + "Sale &amp; Purchase (For fair value reference)<br/>" + "Financial reporting<br/>"
                + "Mortgage<br/>" + "Stamp duty estimation<br/>" + "Rental assessment<br/>"
                + "Property tax advisory<br/>" + "Insurance<br/>"
                + "Merger &amp; acquisition pricing<br/>" + "Internal transfer<br/>"
                + "En-bloc transaction";
        // fromHtml turns the <b> and <br/> tags into bold spans and line breaks, so each question
        // is bold with a blank line before its answer, and the list in question 10 shows one
        // purpose per line.
        textViewFAQDetail.setText(Html.fromHtml(faqDetail));
        // Loads the fee table image from a fixed URL into imgFeesStructure; when it arrives is
        // left to ImageLoader.
        imgLoader
                .DisplayImage(
                        "https://static.example/PropertyValuations/img/fee_fv_for_agent_connect.jpg",
                        imgFeesStructure);
    }

    /**
     * Reuses a copy of example_faq.pdf already in the app's external files directory under
     * agentconnect. An existing file is never recopied, so it stays as first written even if the
     * raw resource changes.
     */
    public void showXValuationReport(View view) {
        File file = new File(getApplicationContext().getExternalFilesDir("/agentconnect/"),"example_faq.pdf");
        if (file.exists()) {
            Uri path;
            if (Build.VERSION.SDK_INT >= 24){
                Context context = this;
                 path = FileProvider.getUriForFile(context, "sg.eldaza.mobile.fileProvider", file);
            }else {
                path = Uri.fromFile(file);
            }
            viewPdf(path);
        } else {
            // Copy the bundled example PDF to external storage before opening it
            InputStream inputStream = getResources().openRawResource(R.raw.example);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
            File pdfFile = getApplicationContext().getExternalFilesDir("/agentconnect/");
            // mkdirs creates the agentconnect folder when it is missing; its false result when the
            // folder already exists is ignored.
            pdfFile.mkdirs();
            File copiedFile = new File(pdfFile, "example_faq.pdf");
            try {
                // append=false truncates any earlier file of the same name before writing.
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(copiedFile, false));
                byte[] buffer = new byte[4096];
                // Copies in 4096-byte chunks until read returns -1 at end of stream. Only the
                // count actually read is written, since the last chunk is usually short; a
                // 10000-byte file gives reads of 4096, 4096 and 1808.
                int read = bufferedInputStream.read(buffer, 0, 4096);
                while (read >= 0) {
                    bufferedOutputStream.write(buffer, 0, read);
                    read = bufferedInputStream.read(buffer, 0, 4096);
                }
                bufferedInputStream.close();
                // Flushing before close pushes the last buffered bytes into the file before its
                // URI is handed to the viewer.
                bufferedOutputStream.flush();
                bufferedOutputStream.close();
                // Same URI choice as the reuse branch, now applied to the freshly copied file.
                Uri path;
                if (Build.VERSION.SDK_INT >= 24){
                    Context context = this;
                    path = FileProvider.getUriForFile(context, "sg.eldaza.mobile.fileProvider", copiedFile);
                }else {
                    path = Uri.fromFile(copiedFile);
                }
                viewPdf(path);
            } catch (Exception e) {
                // Any failure in copying, building the URI or launching ends in this one generic
                // help dialog, with no retry.
                UIUtil.showHelpDialog(this, getString(R.string.app_name),
                        "Exception in Copying File");
            }
        }
    }

    /**
     * Asks the system for any activity that can view application/pdf at this URI. If none exists,
     * it offers a store page for a reader app instead.
     */
    public void viewPdf(Uri file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The read grant lets the viewer open the FileProvider content URI; below API 24 the URI
        // is a plain file path and no grant is set.
        if (Build.VERSION.SDK_INT >= 24){
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // Data and type are set in one call because setData and setType each clear the other when
        // called separately.
        intent.setDataAndType(file, "application/pdf");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Only the positive button acts, opening a market: URI for a reader app. A device with
            // no store app gets a second help dialog rather than a crash, and the null negative
            // listener just closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
            builder.setTitle(R.string.label_no_application_found);
            builder.setMessage(R.string.label_download_from_android_market);
            builder.setPositiveButton(R.string.label_yes_please,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id=com.adobe.reader"));
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException ex) {
                                UIUtil.showHelpDialog(FAQAndFeesActivity.this, getString(R.string.app_name),
                                        getString(R.string.label_no_application_found));
                            }
                        }
                    });
            builder.setNegativeButton(R.string.label_no_thanks,
                    null);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }
}
