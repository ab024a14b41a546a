/*
 * Downloads a PDF from a URL into the app's external files directory and opens it in an external
 * viewer. Each DownloadFileFromUrlAndShow overload builds a SimpleTask whose inTask clears the pdf
 * directory, creates a dated file, streams the HTTP GET body into it and records the file name in
 * a field; afterTask then passes that name to showPdfFrom. showPdfFrom turns the name back into a
 * File under the same directory and then a URI, and viewPdf launches a viewer, offering a store
 * page for a reader app when none is installed. The two overloads differ only in the file name
 * prefix.
 */
package sg.eldaza.mobile.common;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.tasks.SimpleTask;

public class PdfUtil {

    private static final String PDF_TYPE = "application/pdf";
    /**
     * Passed to getExternalFilesDir, so files live in app-specific external storage; the download
     * and showPdfFrom must use this same directory for the file name to resolve.
     */
    private static final String DIRECTORY = "/pdf/connect_shortlisted";


    public static void DownloadFileFromUrlAndShow(String fileURL, final Context appContext) {
        new SimpleTask(appContext) {
            // Carries the file name from inTask to afterTask within one task instance; it is
            // assigned before any network work starts.
            String fileName;
            @Override
            protected void inTask() throws Exception {

                // Every entry in the directory is deleted first, so only the report fetched now
                // remains; File.delete does not remove a subdirectory that still has contents.
                File pdfFiles = appContext.getExternalFilesDir(DIRECTORY);
                if(pdfFiles.isDirectory()) {
                    String[] children = pdfFiles.list();
                    for(int i = 0; i < children.length; i++) {
                        new File(pdfFiles, children[i]).delete();
                    }
                }


                File root = appContext.getExternalFilesDir(DIRECTORY);
                if (!root.exists()) {
                    root.mkdirs();
                }

                // The pattern gives a two-digit day, the abbreviated month name in the default
                // locale and a four-digit year, so two downloads on the same day use the same file
                // name.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
                String currentDateandTime = sdf.format(Calendar.getInstance().getTime());

                fileName = "Listing_Report_"+ currentDateandTime+".pdf";
                File file = new File(root, fileName);
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    URL url = null;
                    // The output file is opened before connecting, so it exists even when the
                    // request fails or returns a non-200 status.
                    FileOutputStream fileOutput = new FileOutputStream(file);
                    url = new URL(fileURL);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setDoOutput(false);
                    urlConnection.connect();

                    int statusCode = urlConnection.getResponseCode();
                    // Only an HTTP 200 response is copied; any other status leaves the file empty.
                    if(statusCode == HttpURLConnection.HTTP_OK){

                        InputStream inputStream = urlConnection.getInputStream();
                        byte[] buffer = new byte[1024];
                        int bufferLength = 0;

                        // Copies in 1024-byte chunks until read returns -1 at the end of the
                        // stream.
                        while ( (bufferLength = inputStream.read(buffer)) > 0 ) {

                            fileOutput.write(buffer, 0, bufferLength);
                        }

                        fileOutput.close();
                    }
            } catch (final Exception e) {
                    // Errors are printed and not rethrown from inTask.
                    e.printStackTrace();
                }
            }

            @Override
            protected void afterTask() throws Exception {
                PdfUtil.showPdfFrom(fileName, appContext);
            }
        }.execute();

    }

    /**
     * Same steps as the overload above, except that the file name starts with pdfName instead of
     * the fixed report prefix.
     */
    public static void DownloadFileFromUrlAndShow(String fileURL, final Context appContext, final String pdfName) {
        new SimpleTask(appContext) {
            String fileName;
            @Override
            protected void inTask() throws Exception {

                File pdfFiles = appContext.getExternalFilesDir(DIRECTORY);
                if(pdfFiles.isDirectory()) {
                    String[] children = pdfFiles.list();
                    for(int i = 0; i < children.length; i++) {
                        new File(pdfFiles, children[i]).delete();
                    }
                }


                File root = appContext.getExternalFilesDir(DIRECTORY);
                if (!root.exists()) {
                    root.mkdirs();
                }

                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
                String currentDateandTime = sdf.format(Calendar.getInstance().getTime());

                // No separator is inserted, so a pdfName of Report_ gives Report_ followed by the
                // date and then .pdf.
                fileName = pdfName + currentDateandTime + ".pdf";
                File file = new File(root, fileName);
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    URL url = null;
                    FileOutputStream fileOutput = new FileOutputStream(file);
                    url = new URL(fileURL);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setDoOutput(false);
                    urlConnection.connect();

                    int statusCode = urlConnection.getResponseCode();
                    if(statusCode == HttpURLConnection.HTTP_OK){

                        InputStream inputStream = urlConnection.getInputStream();
                        byte[] buffer = new byte[1024];
                        int bufferLength = 0;

                        while ( (bufferLength = inputStream.read(buffer)) > 0 ) {

                            fileOutput.write(buffer, 0, bufferLength);
                        }

                        fileOutput.close();
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void afterTask() throws Exception {
                PdfUtil.showPdfFrom(fileName, appContext);
            }
        }.execute();

    }

    /**
     * Rebuilds the path from the same directory constant and file name that the download used.
     */
    public static void showPdfFrom(String fileName, final Context appContext) {
        Uri uri;
        File file = new File(appContext.getExternalFilesDir(DIRECTORY), fileName);
        // From API 24 a file URI can no longer be handed to other apps in an Intent, so a content
        // URI is made through FileProvider; the authority string must match a declared provider,
        // or getUriForFile throws IllegalArgumentException.
        if (Build.VERSION.SDK_INT>=24){
            uri = FileProvider.getUriForFile(appContext,"sg.eldaza.mobile.fileProvider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        viewPdf(uri, appContext);
    }


    public static void viewPdf(final Uri file, final Context appContext) {
        Intent intent;
        intent =  new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(file, PDF_TYPE);
        if (Build.VERSION.SDK_INT>=24){
            // The read grant lets the receiving viewer open the content URI; older versions pass a
            // plain file URI that needs no grant.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            appContext.startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            // Reached when no installed app handles the PDF type; the dialog offers a store page
            // for a reader app, and the negative button only closes it.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(appContext, R.style.AlertDialogTheme);
            alertDialogBuilder.setTitle(R.string.error_no_application_found);
            alertDialogBuilder.setMessage(R.string.msg_download_one_from_android_market);
            alertDialogBuilder.setPositiveButton(R.string.msg_yes_please,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                            // The market scheme opens the store app's details page for one fixed
                            // reader package id.
                            marketIntent.setData(Uri.parse("market://details?id=" + "com.adobe.reader"));
                            appContext.startActivity(marketIntent);
                        }
                    });
            alertDialogBuilder.setNegativeButton(R.string.msg_no_thanks, null);
            alertDialogBuilder.create().show();

        }
    }
}
