/*
 * Fetches report links from the server's mortgage endpoint, then either emails the link to the
 * application's main applicant or downloads the PDF into the app's external files folder and opens
 * it in a PDF viewer. The request methods hand the link to DownloadFile. DownloadFile clears and
 * refills the pdf/agentconnect folder on a background task, then calls showPdf, which builds a
 * file or content URI for viewPdf. The file name computed while downloading is kept in a task
 * field and read afterwards, so the download must finish before showPdf runs. A separate routine
 * purges mortgage document records and their files once they are two months old.
 */
package sg.eldaza.mobile.common;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.domain.ApplicantPO;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.MortgageApplicationDocumentPO;
import sg.eldaza.mobile.sqlite_data_source.MortgageAppDataSource;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tasks.SimpleTask;

public class MortageReportUtil {

	/**
	 * Posts action downloadProgressReport with the given id as applicationId and reads the
	 * "result" string as the report link. With sendEmail set, it emails the link to the first
	 * applicant flagged as main applicant; otherwise it downloads and opens the PDF under a fixed
	 * base name.
	 */
	public static void downloadProgressReport(int proposalId, final Context appContext, final  ApplicationPO applicationPo, final boolean sendEmail){
		 Map<String, String> params = new HashMap<String, String>();
         params.put("action", "downloadProgressReport");
         params.put("applicationId", String.valueOf(proposalId));

         new SimpleRequestResponseTask(appContext, PackageUtil.getBaseUrl(appContext) + "/mobile/cobroke/mortgage.cobroke", params, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
             @Override
             public void handleResponse(JSONObject resultData) throws Exception {

                 // A response without "result" does nothing, neither email nor download.
                 if(resultData.has("result")){
                     String responseLink = resultData.getString("result");

                     if(sendEmail){
                         boolean	mainApplicantFound = false;
                         for(ApplicantPO applicantPOLoop : applicationPo.applicants){
                             if(applicantPOLoop.mainApplicantInd){
                                 mainApplicantFound = true;
                                 String applicantEmail = applicantPOLoop.email;
                                 EmailUtil.sendTextEmail(appContext, applicantEmail, "Mortgage Progress Report ",
                                         "Dear Mr " + applicantPOLoop.surname + "\n Please see attached for the latest status of your mortgage financing application with your selected bank. \n\n " +
                                                 responseLink);
                                 // Stopping at the first match means only one applicant is emailed
                                 // even if several carry the main-applicant flag.
                                 break;
                             }
                         }
                         // With no main applicant, sendTextEmail is still called, with an empty
                         // recipient and a placeholder name in the greeting.
                         if(!mainApplicantFound){
                             EmailUtil.sendTextEmail(appContext, "", "Mortgage Progress Report ",
                                     "Dear Mr xxx" + "\n Please see attached for the latest status of your mortgage financing application with your selected bank. \n\n " +responseLink);

                         }

                     }else{
                         DownloadFile(responseLink, "Mortgage_Progress_Report", appContext);
                     }
                 }
             }
         }).setCheckResponse(true).setCloseWhenError(false).execute();

	}




	/**
	 * Same request and response flow as downloadProgressReport, but it also sends reportType and
	 * uses the caller's fileName for the download. When no applicant is flagged main, no email is
	 * sent at all.
	 */
	public static void downloadReport(int applicationId,String reportType, final Context appContext ,  final ApplicationPO applicationPo, final boolean sendEmail, final String fileName){
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "downloadReport");
		params.put("applicationId", String.valueOf(applicationId));
		params.put("reportType", reportType);

		new SimpleRequestResponseTask(appContext, PackageUtil.getBaseUrl(appContext) + "/mobile/cobroke/mortgage.cobroke", params, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject resultData) throws Exception {

				if(resultData.has("result")){
					String responseLink = resultData.getString("result");

					if(sendEmail){
						for(ApplicantPO applicantPOLoop : applicationPo.applicants){
							if(applicantPOLoop.mainApplicantInd){
								String applicantEmail = applicantPOLoop.email;
								EmailUtil.sendTextEmail(appContext, applicantEmail, "Mortgage Progress Report ",
										"Dear Mr " + applicantPOLoop.surname + "\n Please click on the link below to see mortgage progress report. \n\n " +
												responseLink);
								break;
							}
						}
					}else{
						DownloadFile(responseLink, fileName, appContext);
					}
				}
			}
		}).setCheckResponse(true).setCloseWhenError(false).execute();

	}
	/**
	 * Runs on a SimpleTask: inTask clears the folder and writes the PDF, and afterTask opens it by
	 * the name stored in the task's fileName field.
	 */
	public static void DownloadFile(final String fileURL, final String reportFileName, final Context appContext) {


		new SimpleTask(appContext) {
			// Set in inTask and read in afterTask; this field is how the computed name reaches
			// showPdf.
			private String fileName;
			private Bitmap bitmap;

			@Override
			protected void inTask() throws Exception {

				/**Remove previous pdf files**/
				File oldPdfFolder = appContext.getExternalFilesDir("/pdf/agentconnect");

				// Every file in the folder is deleted first, so only the newest downloaded report
				// is kept on the device.
				if (oldPdfFolder.isDirectory()){
					String [] oldPdfs = oldPdfFolder.list();
					for (int i=0; i < oldPdfs.length; i++){
						new File (oldPdfFolder,oldPdfs[i]).delete();
					}
				}

				// The folder is looked up again after clearing and created if it does not exist
				// yet.
				File dir = appContext.getExternalFilesDir("/pdf/agentconnect");
				if(!dir.exists()) {
					dir.mkdirs();
				}

				Calendar currentTime = Calendar.getInstance();
				String downloadTime = new SimpleDateFormat("dd-MMM-yyyy").format(currentTime.getTime());
				// The name is the base name, then the day, month and year, then ".pdf". It has no
				// time part, so downloading the same report twice on one day overwrites the file.
				fileName = reportFileName + downloadTime+ ".pdf";
				File file = new File(dir, fileName);

				try {
					// A failure to create the file is only logged; the FileOutputStream below
					// still tries to open it.
					file.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				try {
					FileOutputStream fileOutput = new FileOutputStream(file);
					URL url = new URL(fileURL);

					HttpURLConnection  urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setRequestMethod("GET");
					urlConnection.setDoOutput(false);
					urlConnection.connect();

					int conStatus = urlConnection.getResponseCode();
					System.out.println("conStatus "+conStatus);


					// The body is copied only on HTTP 200; any other status leaves the file
					// created above empty.
					if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

						InputStream inputStream = urlConnection.getInputStream();

						byte[] buffer = new byte[1024];
						int bufferLength = 0;

						// read returns -1 at end of stream, so the loop copies the body in chunks
						// of at most 1024 bytes until then.
						while ((bufferLength = inputStream.read(buffer)) > 0) {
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
				// Opens the file whose name inTask computed.
				showPdf(fileName, appContext);
			}
		}.execute();

	}

	/**
	 * On API 24 and up, a content URI from FileProvider is used; the authority string must match
	 * the provider declared for the app. Older versions get a plain file URI.
	 */
	public static void showPdf(String fileName, Context context) {
		File file = new File(context.getExternalFilesDir("/pdf/agentconnect/"), fileName);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Uri photoURI = FileProvider.getUriForFile(context,
					"sg.eldaza.mobile.fileProvider",
					file);
			viewPdf(photoURI, context);
		} else {
			viewPdf(Uri.fromFile(file), context);
		}
	}

	/**
	 * View PDF by passing the file URI.
	 *
	 * @param uri			pdf file uri
	 */
	public static void viewPdf(Uri uri, final Context appContext) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// Grants the receiving viewer read access to the content URI; without it, the viewer
			// cannot open the file.
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		intent.setDataAndType(uri,"application/pdf");
		try {
			// If no installed app handles application/pdf, the catch offers to open a store page
			// for a reader.
			appContext.startActivity(intent);

		} catch(ActivityNotFoundException e) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(appContext);
			alertDialog.setTitle(R.string.error_no_application_found);
			alertDialog.setMessage(R.string.msg_download_one_from_android_market);
			alertDialog.setPositiveButton(R.string.msg_yes_please, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					Intent intent = new Intent(Intent.ACTION_VIEW);
					// The market scheme opens the store app; if that also cannot be resolved, a
					// help dialog is shown instead.
					Uri gotoStore = Uri.parse("market://details?id=com.adobe.reader");
					intent.setData(gotoStore);
					try {
						appContext.startActivity(intent);
					} catch (ActivityNotFoundException ex) {
						UIUtil.showHelpDialog(appContext, appContext.getString(R.string.app_name),
								appContext.getString(R.string.error_no_application_found));
					}
				}

			});
			alertDialog.setNegativeButton(R.string.msg_no_thanks, null);
			alertDialog.create().show();
		}
	}

	/**
	 * For each stored mortgage document, a record is deleted, file included, when its createdDate
	 * plus two months is earlier than now. A record with a null or empty createdDate is deleted at
	 * once. A record whose date fails to parse is kept.
	 */
	public static void deleteMortgageDocsPhotosAfter2Months(Context appContext){

		// get all documents from mortgage DB
		MortgageAppDataSource dataSource = new MortgageAppDataSource(appContext);
		// The data source must be opened before querying and is closed at the end of the method.
		dataSource.open();
		List<MortgageApplicationDocumentPO>  docList = dataSource.selectAllMortgageDocuments();

		Date dateBeforeTwoMonth = new Date();

		SimpleDateFormat dbDateFormat = new SimpleDateFormat(MortgageAppDataSource.DATA_BASE_DATE_FORMAT);
		for(MortgageApplicationDocumentPO docPO: docList){

			dateBeforeTwoMonth = new Date();
			if(!StringUtil.isNullOrEmpty(docPO.createdDate)){

				try {
					dateBeforeTwoMonth = dbDateFormat.parse(docPO.createdDate);

					if(dateBeforeTwoMonth == null){
						continue;
					}

					Calendar cal = Calendar.getInstance();
					cal.setTime(dateBeforeTwoMonth);
					// Calendar adds whole months and clamps the day, so a date near month end maps
					// to the last valid day of the target month.
					cal.add(Calendar.MONTH, 2);

					// Only the local file at docPO.url and the row are removed, and the file only
					// when a url is set.
					if(cal.getTime().before(new Date())){
						if(!StringUtil.isNullOrEmpty(docPO.url)){
							File documentFile = new File(docPO.url);
							deleteFile(documentFile);
						}
						dataSource.deleteDocument(String.valueOf(docPO.id));
					}

				} catch (ParseException e) {
					e.printStackTrace();
				}

			}else{
				if(!StringUtil.isNullOrEmpty(docPO.url)){
					File documentFile = new File(docPO.url);
					deleteFile(documentFile);
				}
				// created date is null or empty
				dataSource.deleteDocument(String.valueOf(docPO.id));
			}

		}

		dataSource.close();
	}


	/**
	 * The result of delete is ignored; a missing file is simply skipped.
	 */
	public static void deleteFile(File file){

		if (file.exists()) {
			file.delete();
		}
	}

}
