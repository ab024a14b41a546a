/*
 * Drives one page of the host IPAApplicationFormActivity, where a banker is picked and borrower
 * signatures and submission of the mortgage application are handled. The application, consents and
 * portfolio item come from the host in onCreateView. A fresh ApplicationPO is built when the host
 * has none or has one with id 0. A server request then fills the banker list and bank logo, and
 * the page handler's loadPage swaps in the bankers of a selected mortgage rate. Signature results,
 * remote-signing links and saves all go to the same mobile mortgage endpoint through
 * SimpleRequestResponseTask, and each response updates the shared applicationPO.
 */
package sg.eldaza.mobile.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.costum.android.widget.LoadMoreListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.activity.ArchiveActivity;
import sg.eldaza.mobile.activity.IPAApplicationFormActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.adapter.BankerAdapter;
import sg.eldaza.mobile.common.CallUtil;
import sg.eldaza.mobile.common.EmailUtil;
import sg.eldaza.mobile.common.ListUtil;
import sg.eldaza.mobile.common.MortageReportUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.custom_interface.PageDataViewHandler;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.ApplicantPO;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.BankerPO;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;
import sg.eldaza.mobile.domain.MortgageRatePo;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Every network call posts an "action" parameter to the same /mobile/cobroke/mortgage.cobroke path
 * under the package's base URL, and handles the JSON in a callback that may run after the view or
 * activity has changed.
 */
public class SelectBankerFragment extends Fragment {
    /**
     * Holds the latest success dialog so the Next button listener can dismiss it; each
     * showSuccessDialog call replaces it.
     */
    Dialog dialog;
    /**
     * Request codes matched in onActivityResult: 7 routes the returned signature to main
     * applicants, and 8 routes it to every applicant who is not the main one.
     */
    private static int REQUEST_SIGN_BORROWER1 = 7;
    private static int REQUEST_SIGN_BORROWER2 = 8;

    /**
     * View.setTag with an int key requires an application resource id, so an existing id is reused
     * as the key under which the host can find this page's PageDataViewHandler.
     */
    private static final int KEY_PAGE_DATA_VIEW_HANDLER = R.id.viewPager_pages;
    private LoadMoreListView listViewBankers;
    private ImageView imageViewBankLogo;
    TextView textViewBorrower1Name;
    TextView textViewBorrower2Name;
    private ImageView imageViewBorrower1Sign;
    private ImageView imageViewBorrower2Sign;

    View viewLOReviewForm;
    View viewIPAReviewForm;
    private TextView textViewTabToResignB1;
    private TextView textViewTabToResignB2;

    ApplicationPO applicationPO;
    private List<ClientPortfolioConsentPO> portfolioConsentsList;
    private ClientPortfolioItemPO portfolioItemPO;
    /**
     * Replaced as a whole list by findRelevantBankers or loadPage, and a new BankerAdapter bound
     * to this fragment is built right after each replacement.
     */
    List<BankerPO> bankersPO;
    private BankerAdapter bankerAdapter;

    /**
     * Read only by loadPage; while it is null, loadPage leaves the list as it is.
     */
    private MortgageRatePo selectedMortgageRate;

    public boolean isResidential = true;
    public static SelectBankerFragment newInstance() {
        return new SelectBankerFragment();
    }


    public boolean isExpress = false;
    /**
     * Copied from the selected mortgage rate in loadPage, so it is empty until a rate has been
     * loaded.
     */
    private String bankID="";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_select_banker, container, false);

        listViewBankers = view.findViewById(R.id.listViewBankersFragment);
        imageViewBankLogo= view.findViewById(R.id.imageViewBankLogo);

        // Casting getActivity() means the fragment only works inside IPAApplicationFormActivity;
        // any other host throws ClassCastException here.
        applicationPO = ((IPAApplicationFormActivity) getActivity()).getApplicationPO();
        portfolioConsentsList = ((IPAApplicationFormActivity) getActivity()).getPortfolioConsentsList();
        portfolioItemPO = ((IPAApplicationFormActivity) getActivity()).getClientPortfolioItemPO();
        // With no application from the host, a new one starts with an empty applicant list and the
        // host's current application type. It is linked to the first consent and to the portfolio
        // item only when the consent list is non-empty, and that branch reads portfolioItemPO.id.
        if (applicationPO == null) {
            applicationPO = new ApplicationPO();
            applicationPO.applicants = new ArrayList<ApplicantPO>();
            if(portfolioConsentsList!=null && portfolioConsentsList.size()>0) {
                ClientPortfolioConsentPO portfolioConsentPO = portfolioConsentsList.get(0);
                applicationPO.clientPortfolioConsentId = portfolioConsentPO.id;
                applicationPO.clientPortfolioItemId = portfolioItemPO.id;
            }
            applicationPO.applicationType = ((IPAApplicationFormActivity) getActivity()).getCURRENT_APPLICATION_TYPE();
        }else {
            // An id of 0 is treated as never saved, so the host's object is replaced by a fresh
            // one built exactly as in the null branch.
            if (applicationPO.id == 0){
                applicationPO = new ApplicationPO();
                applicationPO.applicants = new ArrayList<ApplicantPO>();
                if(portfolioConsentsList!=null && portfolioConsentsList.size()>0) {
                    ClientPortfolioConsentPO portfolioConsentPO = portfolioConsentsList.get(0);
                    applicationPO.clientPortfolioConsentId = portfolioConsentPO.id;
                    applicationPO.clientPortfolioItemId = portfolioItemPO.id;
                }
                applicationPO.applicationType = ((IPAApplicationFormActivity) getActivity()).getCURRENT_APPLICATION_TYPE();
            }
        }
        // Fired as soon as the view exists, so the list and logo fill in asynchronously after
        // onCreateView returns.
        findRelevantBankers();


        // Only loadPage does work. refreshPage, overrideTitle and setTopRightAction are empty, and
        // validateData returns null on every call.
        view.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {
            @Override
            public void refreshPage() {
            }

            @Override
            public void overrideTitle() {
            }

            @Override
            public void loadPage() {
                // The logo set by findRelevantBankers is left untouched here; only the list,
                // bankID and adapter change.
                if (selectedMortgageRate != null) {

                    bankersPO = selectedMortgageRate.bankers;
                    bankID=selectedMortgageRate.bankId;

                    bankerAdapter = new BankerAdapter(getActivity(), SelectBankerFragment.this);
                    listViewBankers.setAdapter(bankerAdapter);
                    bankerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void setTopRightAction(final TextView textView) {
            }

            @Override
            public String validateData() {
                return null;
            }
        });

        return view;
    }

    /**
     * Sends a fixed bankId value with the request, so the result does not depend on
     * selectedMortgageRate.
     */
    public void findRelevantBankers(){
        Map<String,String> actionParams = new HashMap<>();
        actionParams.put("action", "findRelevantBankers");
        actionParams.put("bankId","12");
        new SimpleRequestResponseTask(getActivity(), PackageUtil.getBaseUrl(getActivity()) + "/mobile/cobroke/mortgage.cobroke",
                actionParams, "result",  new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject response) throws Exception {
                // A TypeToken is needed because generic erasure would otherwise leave Gson without
                // the element type, and the list would hold maps rather than BankerPO.
                Type resultType = new TypeToken<List<BankerPO>>() {
                }.getType();

                bankersPO = new Gson().fromJson(response.getString("result"), resultType);
                // For a null or empty result the logo is hidden. Otherwise the first banker's
                // bankPhotoUrl is loaded and resized to 80 by 20 dp converted to pixels.
                if (ListUtil.isNullOrEmpty(bankersPO)) {
                    imageViewBankLogo.setVisibility(View.GONE);
                }else{
                    Picasso.get().load(bankersPO.get(0).bankPhotoUrl).resize((int) UIUtil.getPxFromDp(getActivity(), 80),
                            (int) UIUtil.getPxFromDp(getActivity(), 20)).into(imageViewBankLogo);
                }
                // The adapter is rebuilt even for an empty list, so the previous rows are cleared.
                bankerAdapter = new BankerAdapter(getActivity(), SelectBankerFragment.this);
                listViewBankers.setAdapter(bankerAdapter);
                bankerAdapter.notifyDataSetChanged();
            }
        }).setCheckResponse(true).setCloseWhenError(true).execute();
    }


    /**
     * Builds a full-screen dialog around the saved application. Its buttons download or send the
     * report, open the archive, or close the host with RESULT_OK.
     */
    private void showSuccessDialog(final ApplicationPO applicationPO) {
        dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.fragment_application_submitted);
        TextView textViewSubmittedTime = dialog.findViewById(R.id.textViewSubmittedTime);
        textViewSubmittedTime.setText(applicationPO.dateSubmission);

        ((Button) dialog.findViewById(R.id.btnViewReport)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both report buttons download the report for the saved id. Send to Client also
                // passes the application and true, while View Report passes null and false.
                MortageReportUtil.downloadProgressReport(applicationPO.id,getActivity(),null,false);
            }
        });

        ((Button) dialog.findViewById(R.id.btnSendToClient)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MortageReportUtil.downloadProgressReport(applicationPO.id, getActivity(), applicationPO, true);
            }
        });

        dialog.findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        // applicationType 2 labels Next for loan applications and 1 for IPA; any other value keeps
        // the layout's own text.
        if (applicationPO.applicationType == 2){
            Button btnNext = dialog.findViewById(R.id.btnNext);
            btnNext.setText("Go to Client Financing > Loan Application");
        }else if (applicationPO.applicationType == 1){
            Button btnNext = dialog.findViewById(R.id.btnNext);
            btnNext.setText("Go to Client Financing > IPA");
        }

        dialog.findViewById(R.id.btnArchive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), ArchiveActivity.class);
                // The portfolio item id comes from portfolioItemPO when present, otherwise from
                // the application. Putting applicationPO as an extra compiles only because
                // ApplicationPO is Serializable or Parcelable.
                if (portfolioItemPO != null) intent.putExtra("clientPortfolioItemId", portfolioItemPO.id);
                else if (applicationPO != null)
                    intent.putExtra("clientPortfolioItemId", applicationPO.clientPortfolioItemId);
                intent.putExtra("APPLICATION_PO", applicationPO);
                startActivity(intent);
            }
        });

        dialog.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View o) {
                // Dismissing before finish() keeps the dialog window from outliving its activity.
                if (dialog != null && dialog.isShowing()) dialog.dismiss();

                Intent i = new Intent();
                i.putExtra("APPLICATION_PO", applicationPO);
                // Hands the saved application back to whoever started the host activity.
                getActivity().setResult(Activity.RESULT_OK, i);
                getActivity().finish();
            }
        });


        dialog.show();
    }


    /**
     * The server's "result" string is taken as the signing URL. When the key is absent no dialog
     * is shown and nothing else happens.
     */
    private void getApplicationRemoteSigningUrl(int applicationId, ApplicantPO applicantPO) {
        Map<String, String> actionParams = new HashMap<>();
        actionParams.put("action", "getApplicationRemoteSigningUrl");
        actionParams.put("id", String.valueOf(applicationId));
        new SimpleRequestResponseTask(getActivity(), PackageUtil.getBaseUrl(getActivity()) + "/mobile/cobroke/mortgage.cobroke",
                actionParams, "result",  new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject response) throws Exception {
                if (response.has("result")) {
                    String signingUrl = response.getString("result");

                    showRemoteSigning(signingUrl, applicantPO);
                }
            }
        }).execute();

    }

    private void showRemoteSigning(String signingUrl, final ApplicantPO applicantPO) {
        final Dialog signingDialog = new Dialog(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.remote_signing_dialog, null);
        signingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copying the current window attributes first means only width and height change to
        // WRAP_CONTENT.
        layoutParams.copyFrom(signingDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        signingDialog.getWindow().setAttributes(layoutParams);

        signingDialog.setContentView(view);
        signingDialog.findViewById(R.id.textViewCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signingDialog.dismiss();
            }
        });

        String message = "";
        String name = "";
        // The greeting is built from whichever name parts exist. For example, "Ann" and "Lee" give
        // "Dear Ann Lee ", a surname alone keeps its leading space, and with neither the text is
        // "Dear  ".
        if(!StringUtil.isNullOrEmpty(applicantPO.givenName)) {
            name += applicantPO.givenName;
        }
        if(!StringUtil.isNullOrEmpty(applicantPO.surname)) {
            name += " "+applicantPO.surname;
        }
        message +="Dear "+name+" ";
        message +="\n";
        message +="\nPlease click on the link below to sign the IPA Application Form.";

        message +="\nIPA Application Form :"+signingUrl;

        message +="\n";
        message +="\nBest Regards,";
        message +="\n"+ UserDao.getUserName(getActivity());
        // Anonymous listeners can only capture effectively final locals, so the built message is
        // copied into a final variable.
        final String finalMessage = message;
        signingDialog.findViewById(R.id.textViewWhatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareByWhatsApp(finalMessage);
            }
        });
        signingDialog.findViewById(R.id.textViewSMS).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SMS and email go to the applicant's phoneNum and email as stored, with no check
                // for empty values here.
                CallUtil.SendSMS(getActivity(), applicantPO.phoneNum, finalMessage);
            }
        });
        signingDialog.findViewById(R.id.textViewEmail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmailUtil.sendTextEmail(getActivity(), applicantPO.email, "SRX Mortgage Connect - Sign IPA Application", finalMessage);
            }
        });
        signingDialog.show();
    }


    /**
     * Restricting ACTION_SEND to one package means startActivity throws when that app is missing;
     * the catch turns this into a short toast.
     */
    public void shareByWhatsApp(String message) {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            sendIntent.setType("text/plain");
            sendIntent.setPackage("com.whatsapp");
            startActivity(sendIntent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.error_whats_app_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == REQUEST_SIGN_BORROWER1) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.hasExtra("encodedImageInString")) {
                    String encodedImageInString = data.getStringExtra("encodedImageInString");
                    for (ApplicantPO po : applicationPO.applicants) {
                        if (po.mainApplicantInd) {
                            // The upload starts before the local preview is decoded and runs
                            // asynchronously, so the preview appears without waiting for the
                            // server.
                            addUpdateApplicantSignature(String.valueOf(applicationPO.id), po, encodedImageInString);
                            byte[] decodedString = Base64.decode(encodedImageInString, Base64.DEFAULT);
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPurgeable = true;
                            options.inInputShareable = true;
                            final Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
                            // The bitmap is forced to 200 by 200 pixels without filtering, so the
                            // signature's aspect ratio is not kept.
                            Bitmap bitmap = Bitmap.createScaledBitmap(decodedByte, 200, 200, false);
                            imageViewBorrower1Sign.setImageBitmap(bitmap);
                            imageViewBorrower1Sign.setVisibility(View.VISIBLE);
                            textViewTabToResignB1.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_SIGN_BORROWER2) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.hasExtra("encodedImageInString")) {
                    String encodedImageInString = data.getStringExtra("encodedImageInString");
                    for (ApplicantPO po : applicationPO.applicants) {
                        if (!po.mainApplicantInd) {
                            addUpdateApplicantSignature(String.valueOf(applicationPO.id), po, encodedImageInString);

                            byte[] decodedString = Base64.decode(encodedImageInString, Base64.DEFAULT);
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPurgeable = true;
                            options.inInputShareable = true;
                            final Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
                            Bitmap bitmap = Bitmap.createScaledBitmap(decodedByte, 200, 200, false);
                            imageViewBorrower2Sign.setImageBitmap(bitmap);
                            imageViewBorrower2Sign.setVisibility(View.VISIBLE);
                            textViewTabToResignB2.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        // Calling super after the custom handling lets the base Fragment still see every result,
        // including unmatched request codes.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the applicant id, application id and base64 signature. The returned applicant replaces
     * the first local one with the same mainApplicantInd flag, so a returned main applicant
     * overwrites the first main entry in applicationPO.applicants.
     */
    private void addUpdateApplicantSignature(String applicationId, ApplicantPO applicantPO, String encodedImageInString) {
        Map<String, String> actionParams = new HashMap<>();
        actionParams.put("action", "addUpdateApplicantSignature");
        actionParams.put("id", String.valueOf(applicantPO.id));
        actionParams.put("applicationId", applicationId);
        actionParams.put("signatureEncoded", encodedImageInString);
        new SimpleRequestResponseTask(getActivity(), PackageUtil.getBaseUrl(getActivity()) + "/mobile/cobroke/mortgage.cobroke",
                actionParams,"",  new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject response) throws Exception {
                Type resultType = new TypeToken<ApplicantPO>() {
                }.getType();
                ApplicantPO applicantPO = new Gson().fromJson(response.getString("result"), resultType);
                // Logs the stored signature URL to standard output.
                System.out.println("signature url "+applicantPO.signatureUrl);
                for (ApplicantPO applicantPO1 : applicationPO.applicants){
                    if (applicantPO.mainApplicantInd && applicantPO1.mainApplicantInd){
                        // indexOf is given an element taken from this same list, so it finds a
                        // position, and set keeps the list size unchanged.
                        applicationPO.applicants.set(applicationPO.applicants.indexOf(applicantPO1),applicantPO);
                        break;
                    }else if (!applicantPO.mainApplicantInd && !applicantPO1.mainApplicantInd){
                        applicationPO.applicants.set(applicationPO.applicants.indexOf(applicantPO1),applicantPO);
                        break;
                    }
                }
            }
        }).setCheckResponse(true).setCloseWhenError(false).execute();
    }

    /**
     * Serializes the whole applicationPO with Gson into the "application" parameter. isSubmission
     * is sent as "true" or "false", and exist decides what happens after a successful save.
     */
    private void addUpdateMortgageApplication(boolean isSubmission,boolean exist,boolean isDraft) {
        Map<String, String> actionParams = new HashMap<>();
        actionParams.put("action", "addUpdateMortgageApplication");
        actionParams.put("application", new Gson().toJson(applicationPO));
        actionParams.put("isSubmission", String.valueOf(isSubmission));

        new SimpleRequestResponseTask(getActivity(), PackageUtil.getBaseUrl(getActivity()) + "/mobile/cobroke/mortgage.cobroke",
                actionParams, "result",  new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject response) throws Exception {
                // The response can arrive after the fragment has left its activity. Returning
                // early avoids a null dereference in the casts and dialog calls below.
                if (getActivity() == null) {
                    return;
                }
                if (response.has("result")) {
                    Type resultType = new TypeToken<ApplicationPO>() {
                    }.getType();
                    ApplicationPO po = new Gson().fromJson(response.getString("result"), resultType);
                    // The server's copy, including any id it assigned, replaces the local one and
                    // is pushed to the host so other pages see the saved application.
                    applicationPO= po;
                    ((IPAApplicationFormActivity) getActivity()).setApplicationPO(applicationPO);
                    // An already existing application returns straight to the caller with
                    // RESULT_OK. A new one shows the success dialog, whose Next button does the
                    // same return.
                    if (exist){
                        Intent i = new Intent();
                        i.putExtra("APPLICATION_PO", applicationPO);
                        getActivity().setResult(Activity.RESULT_OK, i);
                        getActivity().finish();
                    }else{
                        showSuccessDialog(po);
                    }
                }else{
                    // When there is no "result", only an "Error" key raises an alert; a response
                    // with neither is ignored.
                    if (response.has("Error")) {
                        UIUtil.getAlertDialog(getActivity(), "Agent Connect ", response.getString("Error")).show();
                    }
                }
            }
        }).setCheckResponse(true).setCloseWhenError(false).execute();
    }

    /**
     * Posts the application id and report type as strings under the downloadReport action.
     */
    private void downloadReport(String applicationId, String reportType) {
        Map<String, String> actionParams = new HashMap<>();
        actionParams.put("action", "downloadReport");
        actionParams.put("applicationId", applicationId);
        actionParams.put("reportType", reportType);

        new SimpleRequestResponseTask(getActivity(), PackageUtil.getBaseUrl(getActivity()) + "/mobile/cobroke/mortgage.cobroke",
                actionParams, "result",  new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject response) throws Exception {
                if (response.has("result")) {
                    response.isNull("result");
                }
            }
        }).setCheckResponse(true).setCloseWhenError(false).execute();
    }
}
