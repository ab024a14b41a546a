/*
 * Collects a client's name, NRIC, mobile, email and a set of checked document boxes, and saves
 * them to the server as a portfolio consent. Intent extras seed the fields. Each save button
 * checks the name, then getRequiredFields fills the shared clientContestPOProperty and
 * addUpdateClientPortfolioConsent posts it, replacing that object with the server's reply. A
 * signature drawn in SignForm comes back through onActivityResult as a Base64 string that later
 * saves send along. On the remote-signing path a dialog shares the server's signing link by SMS,
 * email or WhatsApp, and returning from any of those ends the activity with the consent as its
 * result.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class ContestFormActivity extends BaseActivity {
    ScrollView scrollViewMain;
    EditText editTextClientName,editTextClientNRIC,editTextClientMobile,editTextClientEmail;
    TextView textViewAuthorizedAgent,textViewContestForm;
    ImageView imgclientSignature;
    ClientPortfolioConsentPO clientContestPOProperty;
    ClientPortfolioPO clientPortfolioPO;
    /**
     * Defaults to true when the intent has no "isNewLoan" extra; it decides the consent type and
     * whether portfolioId is sent.
     */
    private boolean isNewLoan = true;
    private int portfolioId = 0;
    private String clientName = "";

    /**
     * Request codes 7, 10, 11 and 12 are distinct, so onActivityResult can tell the signature
     * screen apart from the three share targets.
     */
    static int Request_Sign =7;
    private static int EMAIL_REQUEST=11;
    private static int MESSAGE_REQUEST=12;
    private  static int WHATSAPP_REQUEST=10;
    /**
     * Base64 signature from SignForm; it stays null until a signature is returned, and
     * addUpdateClientPortfolioConsent reports its presence as isSignatureIncluded.
     */
    private String encodedImageInString;


    @Override
    int getRootLayout() {
        return R.layout.contest_form_layout;
    }

    @Override
    void getParametersFromIntent() {
        if(getIntent().hasExtra("CLIENT_PORTFOLIO_CONSENT")){
            clientContestPOProperty = (ClientPortfolioConsentPO) getIntent().getSerializableExtra("CLIENT_PORTFOLIO_CONSENT");
        }
        if (getIntent().hasExtra("portfolioId")) {
            // The extra must be stored as an Integer, since it is cast and unboxed directly.
            portfolioId = (Integer) getIntent().getSerializableExtra("portfolioId");
        }
        if (getIntent().hasExtra("isNewLoan")) {
            isNewLoan = getIntent().getExtras().getBoolean("isNewLoan");
        } else {
            isNewLoan = true;
        }
        if (getIntent().hasExtra("clientName")) {
            clientName = (String) getIntent().getSerializableExtra("clientName");
        }
    }

    @Override
    void setViews() {
        scrollViewMain=(ScrollView) findViewById(R.id.scrollViewContestForm);
        editTextClientName = (EditText) findViewById(R.id.editTextClientName);
        editTextClientNRIC = (EditText) findViewById(R.id.editTextClientNRIC);
        editTextClientMobile = (EditText) findViewById(R.id.editTextClientMobile);
        editTextClientEmail = (EditText) findViewById(R.id.editTextClientEmail);
        textViewAuthorizedAgent = (TextView) findViewById(R.id.textViewLabelAuthorizedAgent);
        imgclientSignature = (ImageView) findViewById(R.id.imageViewSignatureTap);
        String userName = UserDao.getUserName(this);
        textViewAuthorizedAgent.setText("I authorized " + userName + " to");
        final View viewSignUpForm = findViewById(R.id.layout_addClient);
        final View viewSignCaptureForm = findViewById(R.id.layout_sign_in);
        ((ImageView) findViewById(R.id.imageView_back)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

        ((Button) findViewById(R.id.btnSignLater)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign later saves without remote signing and with singUpLater true, so a
                // successful reply opens the client folder screen.
                if(checkRequiredFields()){
                    addUpdateClientPortfolioConsent(getRequiredFields(),false,true);
                }else {
                    UIUtil.getAlertDialog(ContestFormActivity.this, "Agent Connect ", "Please provide client information").show();
                }
            }
        });
        findViewById(R.id.btnSignNow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Both flags are false, so the reply only refreshes clientContestPOProperty; the
                 // form swap below happens at once, without waiting for the server.
                 if(checkRequiredFields()){
                     addUpdateClientPortfolioConsent(getRequiredFields(),false,false);
                     viewSignUpForm.setVisibility(View.GONE);
                     viewSignCaptureForm.setVisibility(View.VISIBLE);
                     // Scrolls to the bottom so the newly shown signature section is in view.
                     scrollViewMain.scrollTo(0,scrollViewMain.getBottom());
                 }else {
                     UIUtil.getAlertDialog(ContestFormActivity.this, "Agent Connect ", "Please provide client information").show();
                 }
            }
        });

        //Tab to sign
        textViewContestForm = (TextView) findViewById(R.id.textView_TabToSign);
        textViewContestForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContestFormActivity.this, SignForm.class);
                // The drawn signature comes back in onActivityResult under Request_Sign.
                startActivityForResult(intent, Request_Sign);
            }
        });
        ((Button) findViewById(R.id.btnSubmit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same flags as Sign later, but by now encodedImageInString may hold a
                // signature, which is then sent with isSignatureIncluded set to "true".
                if(checkRequiredFields()){
                    addUpdateClientPortfolioConsent(getRequiredFields(),false,true);
                }else {
                    UIUtil.getAlertDialog(ContestFormActivity.this, "Agent Connect ", "Please provide client information").show();
                }
            }
        });
        ((Button) findViewById(R.id.btnARemoteSigning)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkRequiredFields()){
                    // isRemoteSigning true makes the reply open the share dialog with the server's
                    // signing link.
                    addUpdateClientPortfolioConsent(getRequiredFields(),true,false);
                }else {
                    UIUtil.getAlertDialog(ContestFormActivity.this, "Agent Connect ", "Please provide client information").show();
                }
            }
        });
        findViewById(R.id.imageView_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

        initializeData();
    }

    /**
     * Reads fields set by getParametersFromIntent, so those extras must be read before setViews
     * runs.
     */
    private void initializeData() {
        // Sources are applied in order: the clientName extra, then clientPortfolioPO, then the
        // consent. Only non-empty values overwrite, so a later source wins; with clientName "A"
        // and consent name "B" the field shows "B".
        if (!StringUtil.isNullOrEmpty(clientName)){
            editTextClientName.setText(clientName);
        }
        if(clientPortfolioPO!=null) {
            if(!StringUtil.isNullOrEmpty(clientPortfolioPO.name)) {
                editTextClientName.setText(clientPortfolioPO.name);
            }
            if(!StringUtil.isNullOrEmpty(clientPortfolioPO.email)) {
                editTextClientEmail.setText(clientPortfolioPO.email);
            }
            if(!StringUtil.isNullOrEmpty(clientPortfolioPO.nric)) {
                editTextClientNRIC.setText(clientPortfolioPO.nric);
            }
            if(!StringUtil.isNullOrEmpty(clientPortfolioPO.phoneNum)) {
                editTextClientMobile.setText(clientPortfolioPO.phoneNum);
            }
        }
        if(clientContestPOProperty!=null){
            if(!StringUtil.isNullOrEmpty(clientContestPOProperty.name)) {
                editTextClientName.setText(clientContestPOProperty.name);
            }
            if(!StringUtil.isNullOrEmpty(clientContestPOProperty.email)) {
                editTextClientEmail.setText(clientContestPOProperty.email);
            }
            if(!StringUtil.isNullOrEmpty(clientContestPOProperty.nric)) {
                editTextClientNRIC.setText(clientContestPOProperty.nric);
            }
            if(!StringUtil.isNullOrEmpty(clientContestPOProperty.phoneNum)) {
                editTextClientMobile.setText(clientContestPOProperty.phoneNum);
            }
        }
    }
    private  ClientPortfolioConsentPO getRequiredFields(){
        // An existing consent object is kept only when it already has a server id, so its id goes
        // back to the server with the update. Otherwise a fresh object with id 0 is built.
        if(clientContestPOProperty==null||clientContestPOProperty.id==0){
            clientContestPOProperty = new ClientPortfolioConsentPO();
        }
        // All four text fields are copied on every call, so edits made after an earlier save are
        // sent with the next one.
        clientContestPOProperty.name = editTextClientName.getText().toString();
        clientContestPOProperty.email = editTextClientEmail.getText().toString();
        clientContestPOProperty.phoneNum = editTextClientMobile.getText().toString();
        clientContestPOProperty.nric = editTextClientNRIC.getText().toString();
        // An existing loan gives type 2 and a new loan gives type 1.
        if(!isNewLoan){
            clientContestPOProperty.type=2;
        }else {
            clientContestPOProperty.type=1;
        }

        CheckBox chkNRCPassport =  (CheckBox)findViewById(R.id.chkNRCPassport);
        CheckBox chkIRAS =  (CheckBox)findViewById(R.id.chkIRAS);
        CheckBox chkPaySlip =  (CheckBox)findViewById(R.id.chkPaySlip);
        CheckBox chkhdbFinantial =  (CheckBox)findViewById(R.id.chkhdbFinantial);
        CheckBox chkCPF =  (CheckBox)findViewById(R.id.chkCPF);
        CheckBox chkLoanStatements =  (CheckBox)findViewById(R.id.chkLoanStatements);

        // Each checked box adds its code in a fixed order, so checking the IRAS and CPF boxes
        // gives [2, 5].
        List<Integer> items=new ArrayList<>();
        if(chkNRCPassport.isChecked()){
            items.add(1);
        }
        if(chkIRAS.isChecked()){
            items.add(2);
        }
        if(chkPaySlip.isChecked()){
            items.add(3);
        }
        if(chkhdbFinantial.isChecked()){
            items.add(4);
        }
        if(chkCPF.isChecked()){
            items.add(5);
        }
        if(chkLoanStatements.isChecked()){
            items.add(6);
        }
        // When no box is checked, items is set to an empty list, so a reused object does not send
        // the items it held before.
        if(items.size()>0){
            // The list is copied into an int array because the consent's items field is an int
            // array.
            int itemArray[] = new int[items.size()];
            for(int index=0; index<items.size(); index++){
                itemArray[index]=items.get(index);
            }
            clientContestPOProperty.items=itemArray;
        }else {
            clientContestPOProperty.items=new int[0];
        }
        return clientContestPOProperty;
    }
    /**
     * Only the name decides the result: an empty name gives false and blocks every save button.
     */
    private boolean checkRequiredFields(){
        String name = editTextClientName.getText().toString();
        String nric = editTextClientNRIC.getText().toString();
        String mobile = editTextClientMobile.getText().toString();
        String email = editTextClientEmail.getText().toString();
        boolean isAllValid=true;
        if(StringUtil.isNullOrEmpty(name)){
            isAllValid =  false;
        }
        return isAllValid;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A signature is taken only on RESULT_OK with the extra present; a cancelled signing keeps
        // any earlier signature.
        if(requestCode==Request_Sign && resultCode==Activity.RESULT_OK){
            if (data!=null&&data.hasExtra("encodedImageInString")) {
                encodedImageInString = data.getStringExtra("encodedImageInString");
                showClientSignature();
            }
        }else if(requestCode==EMAIL_REQUEST || requestCode==MESSAGE_REQUEST || requestCode==WHATSAPP_REQUEST ){
            Intent intent = new Intent();
            intent.putExtra("ConsentForm",  clientContestPOProperty);
            setResult(Activity.RESULT_OK, intent);
            finish();

        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    private void showClientSignature() {
        // Decodes the Base64 text back to image bytes, then to a bitmap.
        byte[] imageBytes = Base64.decode(encodedImageInString,
                Base64.DEFAULT);
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inPurgeable = true;
        option.inInputShareable = true;
        // Scaled to a fixed 200 by 200 pixels, which does not keep the original aspect ratio.
        final Bitmap scaledImage = Bitmap.createScaledBitmap(BitmapFactory
                        .decodeByteArray(imageBytes, 0, imageBytes.length, option), 200,
                200, false);
        imgclientSignature.setImageBitmap(scaledImage);
        imgclientSignature.setVisibility(View.VISIBLE);
        // Hides the tap-to-sign label once an image is shown, so the signature screen is reached
        // only through that label until then.
        textViewContestForm.setVisibility(View.GONE);
        scrollViewMain.scrollTo(0,scrollViewMain.getBottom());
    }
    private void addUpdateClientPortfolioConsent(ClientPortfolioConsentPO clientPortfolioConsent,final boolean isRemoteSigning,final boolean singUpLater){
        Map<String,String> mainFormData=new HashMap<>();
        mainFormData.put("action","addUpdateClientPortfolioConsent");

        // Only an existing loan ties the consent to portfolioId; a new loan leaves
        // clientPortfolioId as it is on the object.
        if(!isNewLoan){
            clientPortfolioConsent.clientPortfolioId=portfolioId;
        }
        // The whole consent, including its id and items array, goes as one JSON string in a form
        // field.
        mainFormData.put("clientPortfolioConsent",new Gson().toJson(clientPortfolioConsent));
        // signatureEncoded may be null when nothing was drawn; isSignatureIncluded tells the
        // server which case applies.
        mainFormData.put("signatureEncoded",encodedImageInString);
        mainFormData.put("isSignatureIncluded",encodedImageInString==null?String.valueOf(false):String.valueOf(true));
        mainFormData.put("isRemoteSigning",String.valueOf(isRemoteSigning));
        String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/client.cobroke";
        new SimpleRequestResponseTask(ContestFormActivity.this, url, mainFormData, "result",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject json) throws Exception {
                         if(json.has("result") && !json.isNull("result")){
                             Type expType = new TypeToken<ClientPortfolioConsentPO>() {}.getType();
                             ClientPortfolioConsentPO clientPortfolioConsentPO= new Gson().<ClientPortfolioConsentPO>fromJson(json.getString("result"), expType);
                             // The server's copy replaces the local one, so its id is non-zero and
                             // getRequiredFields reuses it on the next save, turning that save
                             // into an update.
                             clientContestPOProperty =clientPortfolioConsentPO;
                             // Remote signing takes priority over sign later; when both flags are
                             // false nothing more happens after the refresh.
                             if(isRemoteSigning){
                                 // Gson can yield null for an empty result, in which case no
                                 // dialog is shown and an error alert appears.
                                 if (clientContestPOProperty != null) {
                                     showRemoteSigning();
                                 }else {
                                     UIUtil.getAlertDialog(ContestFormActivity.this, "Agent Connect", "Invalid Data").show();
                                 }
                             }else if(singUpLater){
                                 // Always passes isNewLoan true to the folder screen, whatever
                                 // this screen's own isNewLoan is.
                                 Intent intent = new Intent(ContestFormActivity.this, Mortgage_Client_Folder_Activity.class);
                                 intent.putExtra("isNewLoan", true);
                                 startActivity(intent);

                             }
                         }
                    }
                }).setCheckResponse(true).execute();
    }

    /**
     * Builds a title-less, wrap-content dialog with three share options and a cancel option; the
     * dialog stays open after a share is started.
     */
    private void showRemoteSigning() {
        final Dialog dialog = new Dialog(this);
        View view = getLayoutInflater().inflate(R.layout.remote_signing_dialog, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.setContentView(view);

        // dialog cancel
        TextView tvDialogCancel = (TextView) dialog.findViewById(R.id.textViewCancel);
        tvDialogCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // dismiss dialog
                dialog.dismiss();
            }
        });
        // share by SMS
        TextView tvDialogSMS = (TextView) dialog.findViewById(R.id.textViewSMS);
        tvDialogSMS.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The message is built when the option is tapped, from the server-returned name
                // and remoteSigningUrl plus the agent's name.
                String messageText = "Dear " + clientContestPOProperty.name + ",\n\nThank you for selecting me as your property advisor." +
                        "\n\nPlease click on the link below to sign the Consent Form.  By signing it, you allow me to serve your financing needs and provide you with the full benefits of SRX Mortgage Program.\n\n Consent Form:"
                        + clientContestPOProperty.remoteSigningUrl + "\n\nBest regards,\n"
                        + UserDao.getUserName(ContestFormActivity.this);
                // Sends to the phone number held on the server's copy of the consent, not to the
                // text field.
                shareBySMS(clientContestPOProperty.phoneNum,messageText);
            }
        });

        // share by email
        TextView tvDialogEmail = (TextView) dialog.findViewById(R.id.textViewEmail);
        tvDialogEmail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String subject="SRX Mortgage Connect - Sign Contest Form";
                String  messageText = "Dear " + clientContestPOProperty.name + ",\n\nThank you for selecting me as your property advisor." +
                        "\n\nPlease click on the link below to sign the Consent Form.  By signing it, you allow me to serve your financing needs and provide you with the full benefits of SRX Mortgage Program.\n \n Consent Form:"
                        + clientContestPOProperty.remoteSigningUrl + "\n\nBest regards,\n"
                        + UserDao.getUserName(ContestFormActivity.this);

                // Addresses the email held on the server's copy of the consent.
                shareByEmail(clientContestPOProperty.email,subject,messageText);
            }
        });
        // share by Whatsapp
        TextView tvDialogShareViaWhatsapp = (TextView) dialog.findViewById(R.id.textViewWhatsapp);
        tvDialogShareViaWhatsapp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String  messageText = "Dear " + clientContestPOProperty.name + ",\n\nThank you for selecting me as your property advisor." +
                        "\n\nPlease click on the link below to sign the Consent Form.  By signing it, you allow me to serve your financing needs and provide you with the full benefits of SRX Mortgage Program.\n \n Consent Form:"
                        + clientContestPOProperty.remoteSigningUrl + "\n\nBest regards,\n"
                        + UserDao.getUserName(ContestFormActivity.this);
                // WhatsApp gets no recipient; the user picks the chat in that app.
                shareByWhatsApp(messageText);
            }
        });
        dialog.show();

    }
    private void shareByEmail(String clientEmail,String subject,String messageText){
        Intent email = new Intent(Intent.ACTION_SEND);
        String to[] ={clientEmail};
        // EXTRA_EMAIL takes an array of addresses, so the single address is wrapped in a
        // one-element array.
        email.putExtra(Intent.EXTRA_EMAIL, to);
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_TEXT, messageText);
        email.setType("plain/text");
        // The chooser lets the user pick a mail app; EMAIL_REQUEST makes the return finish this
        // activity.
        startActivityForResult(Intent.createChooser(email,"Send email using"),EMAIL_REQUEST);
    }
    private void shareBySMS(String clientPhoneNum,String message){
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        // The number is trimmed before it goes into the sms: URI so stray spaces do not end up in
        // the address.
        Uri data = Uri.parse("sms:" + clientPhoneNum.trim());
        if(!StringUtil.isNullOrEmpty(message)) {
            // The body goes under both EXTRA_TEXT and "sms_body" so messaging apps that read
            // either key prefill it.
            smsIntent.putExtra(Intent.EXTRA_TEXT, message);
            smsIntent.putExtra("sms_body", message);
        }
        smsIntent.setData(data);
        startActivityForResult(smsIntent,MESSAGE_REQUEST);
    }
    public void shareByWhatsApp(String messageText) {

        try {
            Intent whatsappIntent = new Intent();
            whatsappIntent.setAction(Intent.ACTION_SEND);
            whatsappIntent.putExtra(Intent.EXTRA_TEXT, messageText);
            whatsappIntent.setType("text/plain");
            // Setting the package sends the intent only to WhatsApp; if it is not installed,
            // starting the activity throws and the catch shows a toast.
            whatsappIntent.setPackage("com.whatsapp");
            startActivityForResult(whatsappIntent, WHATSAPP_REQUEST);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.error_whats_app_not_available,Toast.LENGTH_SHORT).show();
        }

    }



}
