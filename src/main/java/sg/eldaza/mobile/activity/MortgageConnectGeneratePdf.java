/*
 * Renders a mortgage application into a multi-page PDF by inflating layouts off-screen, filling
 * them, measuring them at a fixed size and drawing them onto PdfDocument pages. generatePdf builds
 * page 1 from applicant and property fields, plus up to two identity images read through
 * MortgageAppDataSource. It then adds one page for each other selected document that has a file
 * path, writes the document to external storage and reports the path through
 * CreateDocumentsInterface. createContentSupportedFiles walks a CollateDocumentPO's documents one
 * position per call, continuing from a posted runnable, and writes the file once the position
 * passes the end of the list. viewPdf opens a PDF Uri in a viewer, and showFileName maps document
 * types to page labels.
 */
package sg.eldaza.mobile.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.ApplicantPO;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.CollateDocumentPO;
import sg.eldaza.mobile.domain.MortgageApplicationDocumentPO;
import sg.eldaza.mobile.domain.Mortgage_Document;
import sg.eldaza.mobile.sqlite_data_source.MortgageAppDataSource;

public class MortgageConnectGeneratePdf {

    /**
     * Receives the absolute path of a written PDF; it is called only after writeTo and both closes
     * succeed.
     */
    public interface CreateDocumentsInterface {
        void onCreateSuccessfully(String path);
    }

    /**
     * Builds the whole PDF synchronously on the calling thread from views that are never attached
     * to a window. The context is used for inflation, the data source and FileProvider. Page 1
     * holds the personal particulars, and each later page holds one supporting document.
     */
    public static void generatePdf(Context context, ApplicationPO applicationPO, final CreateDocumentsInterface callback) {

        // Colour, A4 and no margins go to PrintedPdfDocument; the page sizes actually used come
        // from the PageInfo objects built below.
        PrintAttributes attributes = new PrintAttributes.Builder().setColorMode(PrintAttributes.COLOR_MODE_COLOR).setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("zooey", "CANON", 612, 792))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();

        final PdfDocument printedDocument = new PrintedPdfDocument(context, attributes);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Outer report frame; the particulars page is placed into its report_content_layout
        // container.
        View reportLayout = layoutInflater.inflate(R.layout.local_report_generate_layout, null);

        ViewGroup viewGroup = (ViewGroup) reportLayout.findViewById(R.id.report_content_layout);
        View contentView = layoutInflater.inflate(R.layout.personal_particular_page, null);
        TextView textViewApplicationType = (TextView) contentView.findViewById(R.id.textViewApplicationType);
        TextView textViewSalutation = (TextView) contentView.findViewById(R.id.textViewSalution);
        TextView textViewFullName = (TextView) contentView.findViewById(R.id.textViewFullName);
        TextView textViewEmail = (TextView) contentView.findViewById(R.id.textViewEmail);
        TextView textViewContact = (TextView) contentView.findViewById(R.id.textViewContact);
        TextView textViewLoanAmount = (TextView) contentView.findViewById(R.id.textViewLoanAmount);
        TextView textViewPropertyAddress = (TextView) contentView.findViewById(R.id.textViewPropertyAddress);
        TextView textViewPropertyType = (TextView) contentView.findViewById(R.id.textViewPropertyType);
        TextView textViewPropertySize = (TextView) contentView.findViewById(R.id.textViewPropertySize);
        TextView textViewCitizenship = (TextView) contentView.findViewById(R.id.textViewCitizenship);
        TextView textViewEmployment = (TextView) contentView.findViewById(R.id.textViewEmployment);
        ImageView imageViewNRC1 = (ImageView) contentView.findViewById(R.id.imageViewNRC1);
        ImageView imageViewNRC2 = (ImageView) contentView.findViewById(R.id.imageViewNRC2);
        TextView textViewNRCDocuments = (TextView) contentView.findViewById(R.id.textViewNRCDocuments);
        // The type constants are strings, parsed to int for comparison with applicationType; if
        // neither matches, the view keeps its layout text.
        if (applicationPO.applicationType == Integer.parseInt(Mortgage_Document.IPA_APP_KEY)) {
            textViewApplicationType.setText("In-Principle Approval");
        } else if (applicationPO.applicationType == Integer.parseInt(Mortgage_Document.LO_KEY)) {
            textViewApplicationType.setText("Loan Application");
        }


        // Only applicants flagged as main fill these fields; if several are flagged, later ones
        // overwrite the name and any non-empty email or phone. Name example: given "A" and surname
        // "B" give "A B"; surname only gives " B" with a leading space; neither gives "".
        for (ApplicantPO applicantPO : applicationPO.applicants) {
            if (applicantPO.mainApplicantInd) {
                String fullname = "";
                if (!StringUtil.isNullOrEmpty(applicantPO.givenName)) {
                    fullname = applicantPO.givenName;
                }
                if (!StringUtil.isNullOrEmpty(applicantPO.surname)) {
                    fullname += " " + applicantPO.surname;
                }
                textViewFullName.setText(fullname);

                if (!StringUtil.isNullOrEmpty(applicantPO.email)) {
                    textViewEmail.setText(applicantPO.email);
                }

                if (!StringUtil.isNullOrEmpty(applicantPO.phoneNum)) {
                    textViewContact.setText(applicantPO.phoneNum);
                }

            }
        }

        // loanAmount is turned into a double through its string form before currency formatting.
        String formattedLoanAmount = CommonUtil.formatToCurrency(Double.parseDouble(String.valueOf(applicationPO.loanAmount)));
        textViewLoanAmount.setText(formattedLoanAmount);

        if (!StringUtil.isNullOrEmpty(applicationPO.address)) {
            textViewPropertyAddress.setText(applicationPO.address);
        }


        // The subtype is passed as a string to the property type lookup.
        String propertyType = CommonUtil.getMortgagePropertyTypeString(context, String.valueOf(applicationPO.cdResearchSubtype));
        textViewPropertyType.setText(propertyType);

        // Unit rule: subtype 0 gives sqft, an HDB subtype gives sqm, and any other subtype gives
        // sqft.
        if (applicationPO.cdResearchSubtype == 0) {

            String formattedLandArea = CommonUtil.formatWithComma(Double.parseDouble(String.valueOf(applicationPO.size)));
            textViewPropertySize.setText(formattedLandArea + " sqft");

        } else {
            if (CommonUtil.isHDB(applicationPO.cdResearchSubtype)) {
                String formattedSize = CommonUtil.formatWithComma(Double.parseDouble(String.valueOf(applicationPO.size)));
                textViewPropertySize.setText(formattedSize + " sqm");
            } else {
                String formattedSize = CommonUtil.formatWithComma(Double.parseDouble(String.valueOf(applicationPO.size)));
                textViewPropertySize.setText(formattedSize + " sqft");
            }

        }


        // The data source is open only around the single query and is closed before rendering
        // starts.
        MortgageAppDataSource datasource = new MortgageAppDataSource(context);

        datasource.open();
        List<MortgageApplicationDocumentPO> mortgageApplicationDocumentPOList = datasource.selectMortgageDocumentsByPortfolioItemId(String.valueOf(applicationPO.clientPortfolioItemId));
        datasource.close();


        // Keeps the first two selected IC/passport documents with a non-empty url, in list order.
        // Any further ones are left off page 1, and the type check in the later loop keeps them
        // off the supporting pages too.
        MortgageApplicationDocumentPO nric1 = null;
        MortgageApplicationDocumentPO nric2 = null;
        if (mortgageApplicationDocumentPOList != null && mortgageApplicationDocumentPOList.size() > 0) {
            for (MortgageApplicationDocumentPO mortgageDocument : mortgageApplicationDocumentPOList) {
                if (!StringUtil.isNullOrEmpty(mortgageDocument.url)) {
                    if (mortgageDocument.selectedInd) {
                        if (Mortgage_Document.IC_Passport_Type.equalsIgnoreCase(mortgageDocument.documentType)) {
                            if (nric1 == null) {
                                nric1 = mortgageDocument;
                            } else if (nric2 == null) {
                                nric2 = mortgageDocument;
                            }

                        }
                    }
                }
            }

        }


        if (nric1 != null) {
            // The label is set when either image is present.
            textViewNRCDocuments.setText("NRIC");

            Uri uri;
            // On API 24 and up, the path becomes a content Uri through the app's FileProvider
            // authority; getUriForFile throws IllegalArgumentException if the path lies outside
            // the directories that provider shares.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, "sg.eldaza.mobile.fileProvider", new File(nric1.url));
            } else {
                uri = Uri.fromFile(new File(nric1.url));
            }
            // setImageURI reads and decodes the image on the calling thread, so the bitmap is in
            // the view before the layout below is measured and drawn.
            imageViewNRC1.setImageURI(uri);

            imageViewNRC1.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        if (nric2 != null) {
            textViewNRCDocuments.setText("NRIC");

            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, "sg.eldaza.mobile.fileProvider", new File(nric2.url));
            } else {
                uri = Uri.fromFile(new File(nric2.url));
            }
            imageViewNRC2.setImageURI(uri);

            imageViewNRC2.post(new Runnable() {
                @Override
                public void run() {


                }
            });
        }


        // Detached views have no size until measured, so the frame is measured at exactly 1280 by
        // 1580 and laid out at that size.
        viewGroup.addView(contentView);
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(1580, View.MeasureSpec.EXACTLY);
        reportLayout.measure(widthMeasureSpec, heightMeasureSpec);
        reportLayout.layout(0, 0, reportLayout.getMeasuredWidth(), reportLayout.getMeasuredHeight());

        // The page is 20 units shorter than the measured layout, which gives 1280 by 1560 for page
        // 1; the bottom 20 units of the drawn view fall outside the page.
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(reportLayout.getMeasuredWidth(), reportLayout.getMeasuredHeight() - 20, 1).create();
        PdfDocument.Page page = printedDocument.startPage(pageInfo);

        page.getCanvas().getClipBounds().set(100, 100, 100, 100);
        // Draws the view tree onto the page canvas; each startPage must be matched by finishPage
        // before the next startPage.
        reportLayout.draw(page.getCanvas());

        printedDocument.finishPage(page);

        // Page counter: the particulars page is 1, and each supporting page takes the next number.
        // Example: [IC, payslip, CPF], all selected and with paths, gives pages 1, 2 and 3, with
        // the IC shown only on page 1.
        int pageNumber = 1;


        if (mortgageApplicationDocumentPOList != null && mortgageApplicationDocumentPOList.size() > 0) {
            for (MortgageApplicationDocumentPO mortgageDocument : mortgageApplicationDocumentPOList) {
                if (!StringUtil.isNullOrEmpty(mortgageDocument.url)) {
                    if (mortgageDocument.selectedInd) {
                        if (!Mortgage_Document.IC_Passport_Type.equalsIgnoreCase(mortgageDocument.documentType)) {
                            pageNumber++;

                            // Each supporting page gets its own frame and document layout, so
                            // pages share no views.
                            final View contentSupportDocs = View.inflate(context, R.layout.local_report_generate_layout, null);
                            ViewGroup contentSupportDocsViewGroup = (ViewGroup) contentSupportDocs.findViewById(R.id.report_content_layout);
                            final ViewGroup viewGroupSupportDocs = (ViewGroup) View.inflate(context, R.layout.supported_docs_layout, null);

                            ImageView imageViewSupportedImage = (ImageView) viewGroupSupportDocs.findViewById(R.id.imageViewSupportedImage);
                            TextView textViewSupportedFileType = (TextView) viewGroupSupportDocs.findViewById(R.id.textViewSupportedFileType);

                            // The heading comes from showFileName for the document's type.
                            textViewSupportedFileType.setText(showFileName(mortgageDocument.documentType));
                            System.out.println("mortgage url " + mortgageDocument.url);
                            Uri uri;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                uri = FileProvider.getUriForFile(context, "sg.eldaza.mobile.fileProvider", new File(mortgageDocument.url));
                            } else {
                                uri = Uri.fromFile(new File(mortgageDocument.url));
                            }

                            imageViewSupportedImage.setImageURI(uri);
                            final int finalPageNumber = pageNumber;
                            // The posted runnable only measures and lays out the page views again;
                            // it starts no page.
                            imageViewSupportedImage.post(new Runnable() {
                                @Override
                                public void run() {
                                    finishDocuments(viewGroupSupportDocs, contentSupportDocs, finalPageNumber, printedDocument);
                                }
                            });

                            // The page is drawn here, synchronously. The five-argument
                            // finishDocuments adds the document view, measures, starts page
                            // pageNumber, draws and finishes it, so the loop never has two pages
                            // open at once.
                            finishDocuments(contentSupportDocsViewGroup, viewGroupSupportDocs, contentSupportDocs, pageNumber, printedDocument);


                        }
                    }
                }

            }
        }


        // The file is named after the application id, and any existing file with that name is
        // deleted so the new output replaces it.
        String fileName = "Loan_Application_" + applicationPO.id + ".pdf";

        //create pdf file in local directory
        File file = new File(Environment.getExternalStorageDirectory() + "/pdf/agentconnect/", fileName);
        if (file.exists())
            file.delete();

        // createNewFile throws IOException when the parent directory is missing. On any
        // IOException the stack trace is printed and the callback is not called; the document is
        // closed before the stream.
        try {
            file.createNewFile();
            OutputStream outputStream = new FileOutputStream(file);
            printedDocument.writeTo(outputStream);
            printedDocument.close();
            outputStream.close();
            callback.onCreateSuccessfully(file.getAbsolutePath());

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the document view into the frame's container, then measures at exactly 1280 by 1580,
     * lays out, and draws one page with the given number. It starts and finishes its own page, so
     * the caller must have no page open.
     */
    private static void finishDocuments(ViewGroup contentSupportDocsViewGroup, ViewGroup viewGroupSupportDocs, View reportLayout, int finalPageNumber, PdfDocument printedDocument) {
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(1580, View.MeasureSpec.EXACTLY);
        contentSupportDocsViewGroup.addView(viewGroupSupportDocs);
        reportLayout.measure(widthMeasureSpec, heightMeasureSpec);
        reportLayout.layout(0, 0, reportLayout.getMeasuredWidth(), reportLayout.getMeasuredHeight());
        // Same 20-unit trim as page 1: a 1280 by 1580 layout gives a 1280 by 1560 page.
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(reportLayout.getMeasuredWidth(), reportLayout.getMeasuredHeight() - 20, finalPageNumber).create();
        PdfDocument.Page page = printedDocument.startPage(pageInfo);
        reportLayout.draw(page.getCanvas());
        printedDocument.finishPage(page);
    }

    /**
     * Only measures and lays out reportLayout at 1280 by 1580; it adds no view and starts no page.
     */
    private static void finishDocuments(ViewGroup contentSupportDocsViewGroup, View reportLayout, int finalPageNumber, PdfDocument printedDocument) {

        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(1580, View.MeasureSpec.EXACTLY);
        reportLayout.measure(widthMeasureSpec, heightMeasureSpec);
        reportLayout.layout(0, 0, reportLayout.getMeasuredWidth(), reportLayout.getMeasuredHeight());
    }

    /**
     * Asks another app to display the PDF at the given Uri. If no app handles the request, it
     * shows a dialog, built on appContext with the AlertDialog theme, offering to open a store
     * listing for a reader.
     */
    public static void viewPdf(Uri uri, final Context appContext) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // Lets the viewer read a content Uri on API 24 and up; setFlags replaces any flags
            // already on the intent.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "application/pdf");

        try {
            appContext.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // alert user to download a pdf reader app
            AlertDialog.Builder alert = new AlertDialog.Builder(appContext, R.style.AlertDialogTheme);
            alert.setTitle(R.string.error_no_application_found);
            alert.setMessage(R.string.msg_download_one_from_android_market);

            // Yes opens the store page through a market: Uri; if nothing handles that either, a
            // help dialog with the app name is shown.
            alert.setPositiveButton(R.string.msg_yes_please, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent newIntent = new Intent(Intent.ACTION_VIEW);
                    newIntent.setData(Uri.parse("market://details?id=com.adobe.reader"));
                    try {
                        appContext.startActivity(newIntent);
                    } catch (ActivityNotFoundException ex) {
                        UIUtil.showHelpDialog(appContext, appContext.getString(R.string.app_name),
                                appContext.getString(R.string.error_no_application_found));
                    }
                }
            });
            // No simply dismisses the dialog.
            alert.setNegativeButton(R.string.msg_no_thanks, null);
            alert.create().show();
        }
    }

    /**
     * Maps a document type to its page heading, ignoring case. A null or unknown type falls
     * through to the signed-form label, since equalsIgnoreCase returns false for null.
     */
    public static String showFileName(String documentType) {
        if (Mortgage_Document.IC_Passport_Type.equalsIgnoreCase(documentType)) {
            return "NIRC";
        }
        if (Mortgage_Document.Three_Months_Payslip_Type.equalsIgnoreCase(documentType)) {
            return "3 Months Payslips";
        }
        if (Mortgage_Document.CPF_Type.equalsIgnoreCase(documentType)) {
            return "CPF";
        }
        if (Mortgage_Document.IRAS_Type.equalsIgnoreCase(documentType)) {
            return "IRAS";
        }
        if (Mortgage_Document.Current_HDB_Type.equalsIgnoreCase(documentType)) {
            return "Current HDB Financial Info";
        }

        if (Mortgage_Document.Unsecured_Loans_Type.equalsIgnoreCase(documentType)) {
            return "Unsecured Loans";
        }
        if (Mortgage_Document.Secured_Loans_Type.equalsIgnoreCase(documentType)) {
            return "Secured Loans";
        }
        if (Mortgage_Document.OTP.equalsIgnoreCase(documentType)) {
            return "Options-To-Purchase";
        }
        return "Signed Application & Declaration Form";
    }


    /**
     * Walks collateDocumentPO.documents starting at position, adding one page for each selected
     * non-IC document with a url, then writing the PDF when position reaches the list size.
     * pageNumber is the last page number used, and the callback gets the file path only after a
     * successful write.
     */
    private static void createContentSupportedFiles(final CreateDocumentsInterface callback,final int position, final CollateDocumentPO collateDocumentPO, final int pageNumber, final Context appContext, final PdfDocument printedDocument)
    {

        System.out.println("createContentSupportedFiles "+position);
        List<MortgageApplicationDocumentPO> mortgageApplicationDocumentPOList = collateDocumentPO.documents;

        // Base case: once position is at or past the list size, every entry has been handled and
        // the file is written.
        if(position < mortgageApplicationDocumentPOList.size())
        {
            MortgageApplicationDocumentPO mortgageApplicationDocumentPO = mortgageApplicationDocumentPOList.get(position);
            if (!StringUtil.isNullOrEmpty(mortgageApplicationDocumentPO.url)) {
                if (mortgageApplicationDocumentPO.selectedInd) {
                    if (!Mortgage_Document.IC_Passport_Type.equalsIgnoreCase(mortgageApplicationDocumentPO.documentType)) {

                        // The next page takes the number after the last one used.
                        final int finalPageNumber = pageNumber+1;
                        final View contentSupportDocs = View.inflate(appContext, R.layout.local_report_generate_layout, null);

                        final ViewGroup contentSupportDocsViewGroup = (ViewGroup) contentSupportDocs.findViewById(R.id.report_content_layout);

                        final ViewGroup viewGroupSupportDocs = (ViewGroup) View.inflate(appContext, R.layout.supported_docs_layout, null);

                        ImageView imageViewSupportedImage = (ImageView) viewGroupSupportDocs.findViewById(R.id.imageViewSupportedImage);

                        TextView textViewSupportedFileType = (TextView)viewGroupSupportDocs.findViewById(R.id.textViewSupportedFileType);

                        textViewSupportedFileType.setText(showFileName(mortgageApplicationDocumentPO.documentType));

                        System.out.println("mortgage url "+mortgageApplicationDocumentPO.url);
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(appContext, "sg.eldaza.mobile.fileProvider", new File(mortgageApplicationDocumentPO.url));
                        } else {
                            uri = Uri.fromFile(new File(mortgageApplicationDocumentPO.url));
                        }


                        imageViewSupportedImage.setImageURI(uri);

                        // The page is drawn, and the walk continues, from a runnable posted to the
                        // image view's handler. Each page is finished before the next call, and
                        // each step returns to the looper instead of nesting inside the previous
                        // one.
                        imageViewSupportedImage.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                finishDocuments(contentSupportDocsViewGroup, viewGroupSupportDocs, contentSupportDocs, finalPageNumber, printedDocument);
                                createContentSupportedFiles(callback, position+1, collateDocumentPO, finalPageNumber, appContext, printedDocument);
                            }
                        });






                    }else
                    {
                        // Identity documents are skipped here with the page number unchanged;
                        // skipped entries recurse directly, one stack frame each.
                        createContentSupportedFiles(callback, position+1, collateDocumentPO, pageNumber, appContext, printedDocument);
                    }
                }else{
                    // Unselected documents are skipped without using a page number.
                    createContentSupportedFiles(callback, position+1, collateDocumentPO, pageNumber, appContext, printedDocument);
                }
            }
            else {
            // Entries with no url are skipped without using a page number.
            createContentSupportedFiles(callback, position+1, collateDocumentPO, pageNumber, appContext, printedDocument);
        }

    }else
        {

            // The file name is built from the current time; hh is the hour on a 12-hour clock.
            String currentDateTimeString = new SimpleDateFormat("ddMMyyyyhhmmss").format(Calendar.getInstance().getTime());
            String fileName = "MortgageApp_" + currentDateTimeString + ".pdf";


            //create pdf file in local directory
            File file = new File(Environment.getExternalStorageDirectory() + "/pdf/agentconnect/", fileName);
            // Same write steps as generatePdf: create the file, write, close the document and then
            // the stream, then report the path; an IOException prints the trace and skips the
            // callback.
            try {
                file.createNewFile();
                OutputStream outputStream = new FileOutputStream(file);
                printedDocument.writeTo(outputStream);
                printedDocument.close();
                outputStream.close();
                callback.onCreateSuccessfully(file.getAbsolutePath());

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
