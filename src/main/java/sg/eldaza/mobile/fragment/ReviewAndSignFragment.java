/*
 * Drives the last step of a mortgage application form, where the broker reviews the application,
 * collects signatures from up to two borrowers, and then saves or submits it. The view is built
 * from objects held by the hosting IPAApplicationFormActivity, and a new ApplicationPO is created
 * locally when none has been saved yet. Signatures come back from the SignForm activity as Base64
 * strings, are uploaded at once, and are shown as bitmaps. Saving or submitting sends the whole
 * ApplicationPO as JSON to the cobroke mortgage endpoint and swaps in the server's copy. After
 * that the code either finishes the activity with a result or shows a full-screen success dialog
 * with onward navigation.
 */
package sg.eldaza.mobile.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.activity.ArchiveActivity;
import sg.eldaza.mobile.activity.IPAApplicationFormActivity;
import sg.eldaza.mobile.activity.Mortgage_Financing_Activity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.SignForm;
import sg.eldaza.mobile.common.CallUtil;
import sg.eldaza.mobile.common.EmailUtil;
import sg.eldaza.mobile.common.MortageReportUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.ApplicantPO;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;
import sg.eldaza.mobile.domain.ClientPortfolioPO;
import sg.eldaza.mobile.domain.MortgageApplicationDocumentPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.sqlite_data_source.MortgageAppDataSource;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask.SimpleRequestResponseTaskInterface;

public class ReviewAndSignFragment extends Fragment {

	/**
	 * Show the given names of the main applicant and of a co-applicant; filled only when the
	 * applicant has a non-empty given name.
	 */
	TextView textViewBorrower1Name;
	TextView textViewBorrower2Name;

	/**
	 * Tap-to-sign hints, hidden once a signature image is shown in the matching ImageView.
	 */
	private TextView textViewTabToResignB1;
	private TextView textViewTabToResignB2;

	private ImageView imageViewBorrower1Sign;
	private ImageView imageViewBorrower2Sign;

	/**
	 * Request codes for SignForm, matched in onActivityResult: 7 routes the signature to the main
	 * applicant and 8 to non-main applicants.
	 */
	private static int REQUEST_SIGN_BORROWER1 = 7;
	private static int REQUEST_SIGN_BORROWER2 = 8;

	/**
	 * Shared mutable state: taken from the activity, possibly replaced by a fresh object, and
	 * replaced again by each server response to a save.
	 */
	ApplicationPO applicationPO;

	/**
	 * Confirmation overlay shown by Submit; only its Yes button actually sends the submission.
	 */
	private LinearLayout bgSC;
	private ImageView crossImageSC;
	private Button btnSCYes;
	private Button btnSCNo;

	ClientPortfolioPO clientPortfolioPO;
	private ClientPortfolioItemPO portfolioItemPO;
	private List<ClientPortfolioConsentPO> portfolioConsentsList;
	/**
	 * Refilled from the local database after a successful non-closing save.
	 */
	private List<MortgageApplicationDocumentPO> documentsList = new ArrayList<MortgageApplicationDocumentPO>();
	/**
	 * Success dialog; its Next handler checks that it is still showing before navigating.
	 */
	Dialog dialog;

	/**
	 * Only one of these two review sections is visible, depending on the current application type.
	 */
	View viewIPAReviewForm;
	View viewLOReviewForm;

	/**
	 * Read when the view is built and passed into every save; isExpress is overwritten from the
	 * activity in onCreateView, and the automatic submit path needs both isExpress and isBanker to
	 * be true.
	 */
	public boolean isResidential = true;
	public boolean isExpress = false;
	public boolean isBanker=false;

	/**
	 * Inflates the layout, wires every button, and resolves the ApplicationPO to work on. The host
	 * activity must be an IPAApplicationFormActivity, because it is cast without a check.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_review_and_sign,
				container, false);

		textViewBorrower1Name = (TextView) view
				.findViewById(R.id.textViewBorrowerOneName);
		textViewBorrower2Name = (TextView) view
				.findViewById(R.id.textViewBorrowerTwoName);

		textViewTabToResignB1 = (TextView) view
				.findViewById(R.id.textView_TabToSign);

		textViewTabToResignB2 = (TextView) view
				.findViewById(R.id.textView_TabToSignB2);

		imageViewBorrower1Sign = (ImageView) view
				.findViewById(R.id.imageViewSignatureTap);
		imageViewBorrower2Sign = (ImageView) view
				.findViewById(R.id.imageViewSignatureTapB2);

		bgSC = (LinearLayout) view.findViewById(R.id.bgSC);
		crossImageSC = (ImageView) view.findViewById(R.id.crossImageSC);
		btnSCNo = (Button) view.findViewById(R.id.btnSCNo);
		btnSCYes = (Button) view.findViewById(R.id.btnSCYes);

		viewIPAReviewForm = view.findViewById(R.id.downLoadApplicationForm);

		viewLOReviewForm = view.findViewById(R.id.layout_loan);

		// The activity's application mode decides whether saves send applicationMode 2 (express)
		// or 1.
		isExpress = ((IPAApplicationFormActivity) getActivity()).getAPPLICATION_MODE();

		// Submit only shows the confirmation overlay; the actual submission happens on "Yes"
		view.findViewById(R.id.btnSubmit).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						bgSC.setVisibility(View.VISIBLE);
					}
				});

		crossImageSC.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bgSC.setVisibility(View.GONE);
			}
		});

		btnSCNo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bgSC.setVisibility(View.GONE);
			}
		});

		btnSCYes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A genuine submission: isSubmission true, exist false, so a successful response
				// opens the success dialog instead of closing the activity.
				addUpdateMortgageApplication(true, false, isResidential);

			}
		});

		view.findViewById(R.id.btnSaveAndClose).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Save without submitting: exist true makes the response handler return
						// the saved application to the caller and finish the activity.
						addUpdateMortgageApplication(false, true, isResidential);
					}
				});

		// Reference the activity's objects directly, so the later null and id checks run against
		// whatever the activity holds at this moment.
		clientPortfolioPO = ((IPAApplicationFormActivity) getActivity())
				.getClientPortfolioPO();
		applicationPO = ((IPAApplicationFormActivity) getActivity())
				.getApplicationPO();

		portfolioConsentsList = ((IPAApplicationFormActivity) getActivity())
				.getPortfolioConsentsList();
		portfolioItemPO = ((IPAApplicationFormActivity) getActivity())
				.getClientPortfolioItemPO();

		// No application yet: start an empty one with an empty applicant list, linked to the first
		// consent and to the portfolio item when consents exist. portfolioItemPO must then be
		// non-null, because its id is read without a check.
		if (applicationPO == null) {
			applicationPO = new ApplicationPO();
			applicationPO.applicants = new ArrayList<ApplicantPO>();
			if (portfolioConsentsList != null && portfolioConsentsList.size() > 0) {
				ClientPortfolioConsentPO clientPortfolioConsentPO = portfolioConsentsList.get(0);
				applicationPO.clientPortfolioConsentId = clientPortfolioConsentPO.id;
				applicationPO.clientPortfolioItemId = portfolioItemPO.id;
			}

			applicationPO.applicationType = ((IPAApplicationFormActivity) getActivity())
					.getCURRENT_APPLICATION_TYPE();
		} else {
			// An id of 0 is handled like a missing application: the object from the activity is
			// discarded and rebuilt the same way, so none of its fields carry over.
			if (applicationPO.id == 0) {
				applicationPO = new ApplicationPO();
				applicationPO.applicants = new ArrayList<ApplicantPO>();
				if (portfolioConsentsList != null && portfolioConsentsList.size() > 0) {
					ClientPortfolioConsentPO clientPortfolioConsentPO = portfolioConsentsList.get(0);
					applicationPO.clientPortfolioConsentId = clientPortfolioConsentPO.id;
					applicationPO.clientPortfolioItemId = portfolioItemPO.id;
				}

				applicationPO.applicationType = ((IPAApplicationFormActivity) getActivity())
						.getCURRENT_APPLICATION_TYPE();
			}
		}

		// A freshly built application has no applicants, so this block only runs for a saved
		// application that already has some.
		if (applicationPO != null && applicationPO.applicants != null
				&& applicationPO.applicants.size() > 0) {
			if (isResidential) {

				// Express mode with a banker submits straight away while the view is still being
				// created, and skips filling in names and signatures.
				if (isExpress && isBanker) {
					addUpdateMortgageApplication(true, false, isResidential);
				}
				else {
					// Applicants with an empty given name are skipped. The main applicant fills
					// the borrower 1 slot and every other applicant overwrites the borrower 2
					// slot, so with several co-applicants the last one in the list is the one
					// shown.
					for (ApplicantPO applicantPO : applicationPO.applicants) {

						if (!StringUtil.isNullOrEmpty(applicantPO.givenName)) {
							if (applicantPO.mainApplicantInd) {
								textViewBorrower1Name.setText(applicantPO.givenName);

								if (!StringUtil
										.isNullOrEmpty(applicantPO.signatureUrl)) {
									// An existing signature is loaded from its URL, and the tap
									// hint is hidden in favour of the image.
									new ImageLoader(getActivity()).DisplayImage(
											applicantPO.signatureUrl,
											imageViewBorrower1Sign);
									imageViewBorrower1Sign
											.setVisibility(View.VISIBLE);
									textViewTabToResignB1
											.setVisibility(View.GONE);
								}
							} else {
								textViewBorrower2Name.setText(applicantPO.givenName);

								if (!StringUtil
										.isNullOrEmpty(applicantPO.signatureUrl)) {
									new ImageLoader(getActivity()).DisplayImage(
											applicantPO.signatureUrl,
											imageViewBorrower2Sign);
									imageViewBorrower2Sign
											.setVisibility(View.VISIBLE);
									textViewTabToResignB2
											.setVisibility(View.GONE);
								}
							}
						}
					}
				}
			}
		}

		view.findViewById(R.id.downLoadApplicationForm).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each download link passes the current application id, a report-type code
						// string and a file name to MortageReportUtil; this link and the loan form
						// link pass the same code "3".
						MortageReportUtil.downloadReport(applicationPO.id, "3",getActivity(),applicationPO,false,"IPA_application_form");
					}
				});

		view.findViewById(R.id.masDeclarationForm).setOnClickListener(
		new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same download call, with report-type code "1" for the MAS 632 declaration.
				MortageReportUtil.downloadReport(applicationPO.id, "1",getActivity(),applicationPO,false,"Mas_Declaration_632_Form");
			}
		});
		
		view.findViewById(R.id.masDeclarationForm645OfCreditFacilities).setOnClickListener(
		new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same download call, with report-type code "2" for the MAS 645A declaration.
				MortageReportUtil.downloadReport(applicationPO.id, "2",getActivity(),applicationPO,false,"Mas_Declaration_645A_Form");
			}
		});
		
		view.findViewById(R.id.loan_application_form).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Loan form download; only reachable when the loan section is visible,
						// which is when the application type is not 1.
						MortageReportUtil.downloadReport(applicationPO.id, "3",getActivity(),applicationPO,false,"Loan_Application_Form");
					}
				});
		
		view.findViewById(R.id.btnARemoteSigning).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Remote signing uses the first applicant in the list, which is not always
						// the main applicant, and does nothing when there are no applicants.
						if (applicationPO != null
								&& applicationPO.applicants != null
								&& applicationPO.applicants.size() > 0) {
							getApplicationRemoteSigningUrl(applicationPO.id,
									applicationPO.applicants.get(0));
						}
					}
				});

		// The hint and the signature image both reopen SignForm with the same request code, so
		// tapping an existing signature replaces it.
		view.findViewById(R.id.textView_TabToSign).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								SignForm.class);
						startActivityForResult(intent, REQUEST_SIGN_BORROWER1);
					}
				});

		view.findViewById(R.id.imageViewSignatureTap).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								SignForm.class);
						startActivityForResult(intent, REQUEST_SIGN_BORROWER1);
					}
				});

		// Borrower 2 controls use request code 8, which onActivityResult applies to every non-main
		// applicant.
		view.findViewById(R.id.textView_TabToSignB2).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								SignForm.class);
						startActivityForResult(intent, REQUEST_SIGN_BORROWER2);
					}
				});

		view.findViewById(R.id.imageViewSignatureTapB2).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								SignForm.class);
						startActivityForResult(intent, REQUEST_SIGN_BORROWER2);
					}
				});

		// Application type 1 shows the IPA review form; every other type, such as 2 or 5, shows
		// the loan section.
		if (((IPAApplicationFormActivity) getActivity())
				.getCURRENT_APPLICATION_TYPE() == 1) {
			viewIPAReviewForm.setVisibility(View.VISIBLE);
			viewLOReviewForm.setVisibility(View.GONE);
		} else {
			viewIPAReviewForm.setVisibility(View.GONE);
			viewLOReviewForm.setVisibility(View.VISIBLE);
		}
		
		// Non-residential applications hide both MAS declaration links;
		// addUpdateMortgageApplication also sets the MAS 632 fields itself for this case.
		if(!isResidential)
		{
			LinearLayout layout=(LinearLayout)view.findViewById(R.id.masDeclarationForm);
			LinearLayout layoutMax=(LinearLayout)view.findViewById(R.id.masDeclarationForm645OfCreditFacilities);
			layout.setVisibility(View.GONE);
			layoutMax.setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * Builds and shows a full-screen dialog for an application the server has accepted. Each
	 * button reads the application passed in here, not the fragment field.
	 */
	public void showSuccessDialog(final ApplicationPO applicationPO) {

		dialog = new Dialog(getActivity(),
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);

		dialog.setContentView(R.layout.fragment_application_submitted);

		TextView textViewSubmittedTime = (TextView) dialog
				.findViewById(R.id.textViewSubmittedTime);
		// dateSubmission is shown as the server sent it, with no formatting.
		textViewSubmittedTime.setText(applicationPO.dateSubmission);

		Button btnViewReport = (Button) dialog.findViewById(R.id.btnViewReport);
		btnViewReport.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// View Report passes null and false; Send to Client passes the application and
				// true, which is the only difference between the two calls.
				MortageReportUtil.downloadProgressReport(applicationPO.id,getActivity(),null,false);
			}
		});

		Button btnSendToClient = (Button) dialog
				.findViewById(R.id.btnSendToClient);
		btnSendToClient.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MortageReportUtil.downloadProgressReport(applicationPO.id, getActivity(),applicationPO,true);
			}
		});

		dialog.findViewById(R.id.imageView_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						// Back goes to the mortgage financing screen with the same extras as Next,
						// but without Next's check that the dialog is still showing.
						Intent intent = new Intent(getActivity(),
								Mortgage_Financing_Activity.class);
						intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
						intent.putExtra("portfolioItems", portfolioItemPO);
						intent.putExtra("portfolioConsentsList",
								(Serializable) portfolioConsentsList);
						intent.putExtra("APPLICATION_PO", applicationPO);
						// isResidential is the inverse of commercialInd, so a commercial
						// application reopens in non-residential mode.
						if (applicationPO.commercialInd) {
							intent.putExtra("isResidential", false);
						} else {
							intent.putExtra("isResidential", true);
						}

						// Only application type 5 (refinancing) is sent as isNewLoan false; every
						// other type counts as a new loan.
						if (applicationPO.applicationType == 5) {
							intent.putExtra("isNewLoan", false);
						} else {
							intent.putExtra("isNewLoan", true);
						}

						// Request code 11 is not one of the signature codes, so its result goes
						// straight to the superclass in onActivityResult.
						startActivityForResult(intent, 11);
					}
				});
		
		TextView textViewClientFolderName = (TextView) dialog.findViewById(R.id.textViewClientFolderName);
		TextView textViewSubmissionTitle = (TextView) dialog.findViewById(R.id.textViewSubmissionTitle);
		TextView textViewStatusDetail = (TextView) dialog.findViewById(R.id.textViewStatusDetail);

		// Types 2, 1 and 5 map to LO, IPA and refinancing titles; any other type keeps the
		// layout's default text.
		if(applicationPO.applicationType==2){
			textViewSubmissionTitle.setText(getString(R.string.lo_application_submitted));
			textViewClientFolderName.setText("LO Application Submitted");
		}else if(applicationPO.applicationType==1){
			textViewSubmissionTitle.setText(getString(R.string.ipa_application_submitted));
			textViewClientFolderName.setText("IPA Application Submitted");
		} else if(applicationPO.applicationType==5) {
			textViewSubmissionTitle.setText(getString(R.string.refinancing_application_submitted));
			textViewClientFolderName.setText("Refinancing Application Submitted");
		}
		// All three known types give the Next button the same label; other types keep the layout's
		// label.
		if(applicationPO.applicationType==2){
			Button btnNext=(Button)dialog.findViewById(R.id.btnNext);
			btnNext.setText("Go to Client Folder");
		}else if(applicationPO.applicationType==1){
			Button btnNext=(Button)dialog.findViewById(R.id.btnNext);
			btnNext.setText("Go to Client Folder");
		}else if(applicationPO.applicationType==5) {
			Button btnNext=(Button)dialog.findViewById(R.id.btnNext);
			btnNext.setText("Go to Client Folder");
		}
		
		dialog.findViewById(R.id.btnArchive).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								ArchiveActivity.class);
						// The archive screen gets the portfolio item id from the activity's item
						// when there is one, and otherwise falls back to the id stored on the
						// application.
						if (portfolioItemPO != null){
							intent.putExtra("clientPortfolioItemId", portfolioItemPO.id);
						} else {
							if (applicationPO != null){
								intent.putExtra("clientPortfolioItemId", applicationPO.clientPortfolioItemId);
							}
						}
						intent.putExtra("APPLICATION_PO", applicationPO);
						startActivity(intent);
					}
				});

		dialog.findViewById(R.id.btnNext).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Guards against a tap after the dialog has gone, so navigation cannot
						// start from a dismissed dialog.
						if (dialog != null && dialog.isShowing()) {
							Intent intent = new Intent(getActivity(),
									Mortgage_Financing_Activity.class);
							intent.putExtra("CLIENT_PORTFOLIO",
									clientPortfolioPO);
							intent.putExtra("portfolioItems", portfolioItemPO);
							intent.putExtra("portfolioConsentsList",
									(Serializable) portfolioConsentsList);
							intent.putExtra("APPLICATION_PO", applicationPO);
							if (applicationPO.commercialInd) {
								intent.putExtra("isResidential", false);
							} else {
								intent.putExtra("isResidential", true);
							}
							if (applicationPO.applicationType == 5) {
								intent.putExtra("isNewLoan", false);
							} else {
								intent.putExtra("isNewLoan", true);
							}
							startActivityForResult(intent, 11);
						}
					}
				});

		dialog.show();
	}

	/**
	 * Asks the server for a remote signing link for the application, and passes the returned
	 * "result" string to showRemoteSigning. A response without "result" shows nothing.
	 */
	private void getApplicationRemoteSigningUrl(int applicationId,
			final ApplicantPO applicantPO) {

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("action", "getApplicationRemoteSigningUrl");
		paramsMap.put("id", String.valueOf(applicationId));

		new SimpleRequestResponseTask(getActivity(),
				PackageUtil.getBaseUrl(getActivity())
						+ "/mobile/cobroke/mortgage.cobroke", paramsMap,
				"result", new SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject jsonObject)
							throws Exception {
						if (jsonObject.has("result")) {
							String result = jsonObject.getString("result");

							showRemoteSigning(result, applicantPO);
						}
					}
				}).execute();
	}

	/**
	 * Shows a small untitled dialog that offers three ways to send the same signing message to the
	 * applicant. The title feature is requested and the window size set before setContentView.
	 */
	private void showRemoteSigning(final String result,
			final ApplicantPO applicantPO) {
		final Dialog remoteDialog = new Dialog(getActivity());
		View remoteView = getActivity().getLayoutInflater().inflate(
				R.layout.remote_signing_dialog, null);
		remoteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(remoteDialog.getWindow().getAttributes());
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		remoteDialog.getWindow().setAttributes(params);
		remoteDialog.setContentView(remoteView);

		remoteDialog.findViewById(R.id.textViewCancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						remoteDialog.dismiss();
					}
				});

		// Greeting example: given name "Ann" and surname "Lee" give "Dear Ann Lee \n". With no
		// surname it is "Dear Ann \n", and with neither only the two spaces remain.
		String name = "";
		if (!StringUtil.isNullOrEmpty(applicantPO.givenName)) {
			name = applicantPO.givenName;
		}
		String dearString = "Dear "
				+ (!StringUtil.isNullOrEmpty(applicantPO.surname) ? name + " "
						+ applicantPO.surname : name) + " \n";

		String linkMessage = dearString
				+ "\nPlease click on the link below to sign the IPA Application Form.";

		// The link is appended as received, after a fixed label, with no encoding or validation.
		linkMessage += "\nIPA Application Form :" + result;

		// The sign-off uses the logged-in user's name from UserDao.
		linkMessage += "\n\nBest Regards,\n"
				+ UserDao.getUserName(getActivity());

		// A final copy of the message is needed because the anonymous click listeners below
		// capture it.
		final String finalMessage = linkMessage;

		remoteDialog.findViewById(R.id.textViewWhatsapp).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						shareByWhatsApp(finalMessage);
					}
				});

		remoteDialog.findViewById(R.id.textViewSMS).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// SMS and email use the applicant's stored phone number and email address;
						// the dialog stays open after each choice.
						CallUtil.SendSMS(getActivity(), applicantPO.phoneNum,
								finalMessage);
					}
				});

		remoteDialog.findViewById(R.id.textViewEmail).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						EmailUtil.sendTextEmail(getActivity(),
								applicantPO.email,
								"SRX Mortgage Connect - Sign IPA Application",
								finalMessage);
					}
				});
		remoteDialog.show();

	}

	/**
	 * Sends plain text through an implicit ACTION_SEND restricted to a single messaging app
	 * package. If that app is missing, startActivity throws, and the catch shows a toast instead
	 * of letting the app crash.
	 */
	public void shareByWhatsApp(String shareBody) {
		try {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
			sendIntent.setType("text/plain");
			sendIntent.setPackage("com.whatsapp");
			startActivity(sendIntent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(),
					R.string.error_whats_app_not_available, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Handles signatures returned by SignForm. Each accepted signature is uploaded for the
	 * matching applicants, and the Base64 image is also decoded locally so it shows without
	 * waiting for the server.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_SIGN_BORROWER1) {
			if (resultCode == getActivity().RESULT_OK) {
				if (data != null) {
					// A result without the "encodedImageInString" extra changes nothing.
					if (data.hasExtra("encodedImageInString")) {
						String encodedImageInString = data
								.getStringExtra("encodedImageInString");
						// Every applicant flagged as main receives this signature, and the image
						// is set once per such applicant.
						for (ApplicantPO applicantPO : applicationPO.applicants) {
							if (applicantPO.mainApplicantInd) {
								addUpdateApplicantSignature(
										String.valueOf(applicationPO.id),
										applicantPO, encodedImageInString);

								byte[] imageAsBytes = Base64.decode(
										encodedImageInString, Base64.DEFAULT);
								final BitmapFactory.Options options = new BitmapFactory.Options();
								options.inPurgeable = true;
								options.inInputShareable = true;
								// The decoded image is forced to 200 by 200 pixels with filtering
								// off, so its aspect ratio is not kept.
								Bitmap bitmapImage = Bitmap
										.createScaledBitmap(BitmapFactory
												.decodeByteArray(imageAsBytes,
														0, imageAsBytes.length,
														options), 200, 200,
												false);

								imageViewBorrower1Sign
										.setImageBitmap(bitmapImage);
								imageViewBorrower1Sign
										.setVisibility(View.VISIBLE);
								textViewTabToResignB1.setVisibility(View.GONE);

							}
						}
					}
				}
				// The early return covers only a successful borrower 1 result; a cancelled
				// borrower 1 result falls through to the final superclass call.
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}

		}

		if (requestCode == REQUEST_SIGN_BORROWER2) {
			if (resultCode == getActivity().RESULT_OK) {
				if (data != null) {
					if (data.hasExtra("encodedImageInString")) {
						String encodedImageInString = data
								.getStringExtra("encodedImageInString");
						// Every non-main applicant receives the same borrower 2 signature and its
						// own upload request.
						for (ApplicantPO applicantPO : applicationPO.applicants) {
							if (applicantPO.mainApplicantInd == false) {
								addUpdateApplicantSignature(
										String.valueOf(applicationPO.id),
										applicantPO, encodedImageInString);

								byte[] imageAsBytes = Base64.decode(
										encodedImageInString, Base64.DEFAULT);
								final BitmapFactory.Options options = new BitmapFactory.Options();
								options.inPurgeable = true;
								options.inInputShareable = true;
								Bitmap bitmapImage = Bitmap
										.createScaledBitmap(BitmapFactory
												.decodeByteArray(imageAsBytes,
														0, imageAsBytes.length,
														options), 200, 200,
												false);

								imageViewBorrower2Sign
										.setImageBitmap(bitmapImage);
								imageViewBorrower2Sign
										.setVisibility(View.VISIBLE);
								textViewTabToResignB2.setVisibility(View.GONE);

							}
						}
					}
				}
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Uploads one applicant's Base64 signature and then stores the server's copy of that
	 * applicant, which carries the new signatureUrl, in the local applicant list.
	 */
	private void addUpdateApplicantSignature(String applicationId,
			ApplicantPO applicantPO, String encodedImageInString) {

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("action", "addUpdateApplicantSignature");
		paramsMap.put("id", String.valueOf(applicantPO.id));
		paramsMap.put("applicationId", applicationId);
		paramsMap.put("signatureEncoded", encodedImageInString);

		new SimpleRequestResponseTask(getActivity(),
				PackageUtil.getBaseUrl(getActivity())
						+ "/mobile/cobroke/mortgage.cobroke", paramsMap, "",
				new SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject jsonObject)
							throws Exception {
						Type type = new TypeToken<ApplicantPO>() {
						}.getType();

						// The response's "result" must be a JSON ApplicantPO; getString throws if
						// the key is missing.
						ApplicantPO applicantPO = new Gson().fromJson(
								jsonObject.getString("result"), type);

						System.out.println("signature url "
								+ applicantPO.signatureUrl);

						// Replace the local applicant of the same role with the one returned by the server
						for (ApplicantPO applicantPO2 : applicationPO.applicants) {
							// Only the main-applicant flag is compared. A returned main applicant
							// replaces the first main applicant in the list, a returned
							// co-applicant replaces the first non-main one, and break stops after
							// one replacement.
							if (applicantPO.mainApplicantInd
									&& applicantPO2.mainApplicantInd) {
								applicationPO.applicants.set(applicationPO.applicants.indexOf(applicantPO2), applicantPO);
								break;
							} else {
								if (applicantPO.mainApplicantInd == false
										&& applicantPO2.mainApplicantInd == false) {
									applicationPO.applicants.set(applicationPO.applicants.indexOf(applicantPO2), applicantPO);
									break;
								}
							}
						}
					}
				}).setCheckResponse(true).setCloseWhenError(false).execute();
	}

	/**
	 * Serializes the whole application and saves it on the server. isSubmission marks a final
	 * submission, exist means return to the caller and close, and residential controls the MAS 632
	 * defaults.
	 */
	private void addUpdateMortgageApplication(final boolean isSubmission,
			final boolean exist, final boolean residential)

	{
		Map<String, String> paramsMap = new HashMap<String, String>();

		// A non-residential application always goes as a submission, even from Save and Close, and
		// mas632Ind and mas632Option are set before serializing.
		if (!residential) {
			applicationPO.mas632Ind = true;
			applicationPO.mas632Option=2;
			paramsMap.put("isSubmission", String.valueOf(true));
		}
		else {
			paramsMap.put("isSubmission", String.valueOf(isSubmission));
		}
		paramsMap.put("action", "addUpdateMortgageApplication");
		// Set on the object itself before serializing, so the mode persists in applicationPO after
		// the call.
		if (isExpress) {
			applicationPO.applicationMode = 2;
		} else {
			applicationPO.applicationMode = 1;
		}
		Gson gson = new Gson();
		// Gson serializes every field of applicationPO, including the applicants and the signature
		// data returned earlier.
		String inputJSON = gson.toJson(applicationPO);

		paramsMap.put("application", inputJSON);

		new SimpleRequestResponseTask(getActivity(),
				PackageUtil.getBaseUrl(getActivity())
						+ "/mobile/cobroke/mortgage.cobroke", paramsMap,
				"result", new SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject jsonObject)
							throws Exception {
						// The fragment may have been detached while the request ran; without this
						// check the activity casts and calls below would fail.
						if (getActivity() == null) {
							return;
						}
						if (jsonObject.has("result")) // add update
														// application
						{
							Type type = new TypeToken<ApplicationPO>() {
							}.getType();

							ApplicationPO applicationPO2 = new Gson().fromJson(
									jsonObject.getString("result"), type);
							// The server copy replaces the local one both here and in the
							// activity, so later saves and downloads use the id the server
							// assigned.
							applicationPO = applicationPO2;

							((IPAApplicationFormActivity) getActivity())
									.setApplicationPO(applicationPO);

							// Save and Close path: the saved application goes back to whoever
							// started this activity as an RESULT_OK extra.
							if (exist) {
								Intent intent = new Intent();
								intent.putExtra("APPLICATION_PO", applicationPO);
								getActivity().setResult(
										getActivity().RESULT_OK, intent);
								getActivity().finish();
							} else {

								// Submission path: loads the portfolio item's documents from the
								// local SQLite data source, closing it before showing the success
								// dialog.
								MortgageAppDataSource ds = new MortgageAppDataSource(
										getActivity());
								ds.open();
								documentsList = ds
										.selectMortgageDocumentsByPortfolioItemId(String
												.valueOf(applicationPO.clientPortfolioItemId));
								ds.close();

								showSuccessDialog(applicationPO2);
							}
						} else {
							// A response with neither "result" nor "Error" shows nothing.
							if (jsonObject.has("Error")) {
								UIUtil.getAlertDialog(getActivity(),
										"Agent Connect ",
										jsonObject.getString("Error")).show();
							}
						}
					}
				}).setCheckResponse(true).setCloseWhenError(false).execute();
	}

	/**
	 * Posts a downloadReport request with the given application id and report type; the response
	 * handler does not keep any returned data.
	 */
	private void downloadReport(String applicationId, String reportType) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("action", "downloadReport");
		paramsMap.put("applicationId", applicationId);
		paramsMap.put("reportType", reportType);

		new SimpleRequestResponseTask(getActivity(),
				PackageUtil.getBaseUrl(getActivity())
						+ "/mobile/cobroke/mortgage.cobroke", paramsMap,
				"result", new SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject jsonObject)
							throws Exception {
						if (jsonObject.has("result")) {
							jsonObject.isNull("result");
						}
					}
				}).setCheckResponse(true).setCloseWhenError(false).execute();
	}
}
