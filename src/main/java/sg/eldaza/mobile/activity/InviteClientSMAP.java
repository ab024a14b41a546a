/*
 * Loads a mortgage-referral invite message and link from the server, fills an editable invitation
 * text with either the user's saved edit or that server default, and offers several ways to share
 * it: Facebook, Twitter, WhatsApp, mail, SMS, copying the link, or a QR code image. setViews binds
 * views, starts the request and attaches listeners. The response handler fills
 * restoreTemplateString, returnedLink and qrCodeBitmap, which the restore control, text watcher
 * and QR dialog read later. Until a successful response arrives, those fields stay empty or null.
 * Edits to the message are persisted through StorageUtil, so a later visit shows the user's own
 * wording instead of the default.
 */
package sg.eldaza.mobile.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StorageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class InviteClientSMAP extends BaseActivity {

    private RelativeLayout rlTitle;
    private TextView textViewTitle;
    private TextView textViewErrorMessage;

    private TextView textViewBrandName;

    private ImageView imageViewFacebook;
    private ImageView imageViewTwitter;
    private ImageView imageViewWhatsapp;
    private ImageView imageViewMail;
    private ImageView imageViewSMS;
    private ImageView imageViewQRCode;
    private ImageView imageViewBack;

    private TextView textViewCopyLink;
    private TextView textViewURL;

    private TextView textViewRestoreDefaultTemplate;

    private EditText editTextInviteMessage;

    /**
     * Server message plus a blank line plus the link. It stays empty until a successful response
     * and serves as the reference when deciding whether the current text counts as the default.
     */
    private String restoreTemplateString = "";

    /**
     * Invite link from the server. It stays empty when the request fails, so the QR dialog then
     * shows no URL and its link click does nothing.
     */
    private String returnedLink = "";

    private Button btnViewInvitation;

    /**
     * 150x150 QR image of returnedLink, set only by generateQRCode after a successful response. It
     * is null otherwise.
     */
    private Bitmap qrCodeBitmap;

    @Override
    int getRootLayout() {
        return R.layout.layout_invite_propertytracker;
    }

    @Override
    void getParametersFromIntent() {

    }

    @Override
    void setViews() {
        rlTitle = (RelativeLayout) findViewById(R.id.layoutTitle);
        textViewTitle = (TextView) findViewById(R.id.textView_title);
        textViewErrorMessage = (TextView) findViewById(R.id.textViewErrorMessage);
        btnViewInvitation = (Button) findViewById(R.id.buttonDoneInviting);
        imageViewBack = (ImageView) findViewById(R.id.imageView_back);
        editTextInviteMessage = (EditText) findViewById(R.id.editText_inviteMessage);
        textViewCopyLink = (TextView) findViewById(R.id.textViewCopyLink);
        textViewURL = (TextView) findViewById(R.id.textViewURL);
        textViewRestoreDefaultTemplate = (TextView) findViewById(R.id.textViewRestoreDefaultTemplate);
        textViewBrandName = (TextView) findViewById(R.id.textViewBrandName);

        imageViewFacebook = (ImageView) findViewById(R.id.imageViewFacebook);
        imageViewTwitter = (ImageView) findViewById(R.id.imageViewTwitter);
        imageViewWhatsapp = (ImageView) findViewById(R.id.imageViewWhatsapp);
        imageViewMail = (ImageView) findViewById(R.id.imageViewMail);
        imageViewSMS = (ImageView) findViewById(R.id.imageViewSMS);
        imageViewQRCode = (ImageView) findViewById(R.id.imageViewQRCode);

        rlTitle.setVisibility(View.VISIBLE);

        textViewTitle.setText("Mortgage Referral");

        btnViewInvitation.setText("View Invitations");
        textViewBrandName.setText("Have a client that needs financing or refinancing? Invite them to apply for a loan and we’ll share half the referral commission with you.");



        // The text watcher is attached further down. If the response is delivered after this
        // method returns, the handler's setText fires that watcher too.
        getSMAPInviteLink();

        // Keeps the keyboard closed on entry even though the screen holds an EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        btnViewInvitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InviteClientSMAP.this, InviteClientSMAPInvitations.class);
                startActivity(intent);
            }
        });

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        imageViewFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textViewErrorMessage.setVisibility(View.GONE);
                shareByFacebook();
            }
        });

        imageViewTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textViewErrorMessage.setVisibility(View.GONE);
                shareByTwitter();
            }
        });

        imageViewWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textViewErrorMessage.setVisibility(View.GONE);
                shareByWhatsApp();
            }
        });

        imageViewMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textViewErrorMessage.setVisibility(View.GONE);
                shareByMail();
            }
        });

        imageViewSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textViewErrorMessage.setVisibility(View.GONE);
                shareBySMS();
            }
        });

        imageViewQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textViewErrorMessage.setVisibility(View.GONE);
                shareByQRCode();
            }
        });

        textViewCopyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the displayed URL text rather than returnedLink. Before a successful
                // response, that is whatever text the layout gives textViewURL.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copied Link", textViewURL.getText().toString());
                clipboard.setPrimaryClip(clip);

                Toast.makeText(InviteClientSMAP.this, "Copy to clipboard",
                        Toast.LENGTH_SHORT).show();
            }
        });

        textViewRestoreDefaultTemplate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a known default, this resets the text and overwrites the saved template
                // with the default, so the next visit no longer treats it as edited. Without one,
                // it shows a fixed sentence with no link and saves nothing. The watcher also
                // ignores that case, because the template is empty.
                if(!StringUtil.isNullOrEmpty(restoreTemplateString)) {
                    editTextInviteMessage.setText(restoreTemplateString);
                    StorageUtil.setMortgageReferralTemplate(InviteClientSMAP.this, restoreTemplateString);

                } else {
                    editTextInviteMessage.setText("For simple and easy loan applications, visit this link for the best rates and quick processing:");
                }
            }
        });

        editTextInviteMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke and on every programmatic setText. Nothing happens while
                // either string is empty, so clearing the field never saves an empty template. The
                // comparison ignores case: "APPLY NOW" against a default of "Apply now" greys the
                // restore control as if unedited. Any other text is saved in full on each change.
                if(!StringUtil.isEmpty(String.valueOf(s)) && !StringUtil.isEmpty(restoreTemplateString)) {
                    if (String.valueOf(s).equalsIgnoreCase(restoreTemplateString)) {
                        textViewRestoreDefaultTemplate.setTextColor(ContextCompat.getColor(InviteClientSMAP.this, R.color.gray));
                        textViewRestoreDefaultTemplate.setClickable(false);
                    } else {
                        textViewRestoreDefaultTemplate.setTextColor(ContextCompat.getColor(InviteClientSMAP.this, R.color.theVeryMainBlueColor));
                        textViewRestoreDefaultTemplate.setClickable(true);
                        StorageUtil.setMortgageReferralTemplate(InviteClientSMAP.this, editTextInviteMessage.getText().toString());

                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Sends action getSMAPInviteLink to the invitation service. agentid is added only when a user
     * id is stored, so a signed-out user sends the action alone.
     */
    private void getSMAPInviteLink() {
        Map<String, String> args = new HashMap<String, String>();
        args.put("action", "getSMAPInviteLink");

        if (!StringUtil.isNullOrEmpty(UserDao.getUserId(this))) {
            args.put("agentid", UserDao.getUserId(this));
        }

        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/common/invitation.smap.services", args, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject result) throws Exception {

                // Success requires a "result" value equal to "success", ignoring case. getString
                // throws if a key is absent, and handleResponse lets that exception out unhandled.
                if(result != null && !StringUtil.isNullOrEmpty(result.getString("result")) &&
                        result.getString("result").equalsIgnoreCase("success")) {

                    // For example, message "Apply now" and link "L" give "Apply now", a blank
                    // line, then "L". The text watcher compares against exactly this string.
                    restoreTemplateString = result.getString("message") + "\n\n" + result.getString("link");
                    // A stored template that differs from the server default was edited by the user
                    String getUserTypedEditText = StorageUtil.getMortgageReferralTemplate(InviteClientSMAP.this);
                    // Use the default when nothing is stored or the stored text equals it, with
                    // the restore control greyed and not clickable. Otherwise show the stored edit
                    // and enable restore.
                    if(StringUtil.isEmpty(getUserTypedEditText) || getUserTypedEditText.equalsIgnoreCase(restoreTemplateString)) {
                        getUserTypedEditText = restoreTemplateString;

                        textViewRestoreDefaultTemplate.setTextColor(ContextCompat.getColor(InviteClientSMAP.this, R.color.gray));
                        textViewRestoreDefaultTemplate.setClickable(false);

                    } else {
                        textViewRestoreDefaultTemplate.setTextColor(ContextCompat.getColor(InviteClientSMAP.this, R.color.theVeryMainBlueColor));
                        textViewRestoreDefaultTemplate.setClickable(true);
                    }
                    editTextInviteMessage.setText(getUserTypedEditText);
                    returnedLink = result.getString("link");
                    textViewURL.setText(returnedLink);

                    // The QR bitmap is built here, once per successful response, so shareByQRCode
                    // only reuses it.
                    generateQRCode(returnedLink);



                } else {
                    // Failure fallback: fixed wording plus the base URL with "/mortgages".
                    // restoreTemplateString and returnedLink stay empty, and no QR code is
                    // generated.
                    editTextInviteMessage.setText("For simple and easy loan applications, visit this link for the best rates and quick processing: \n\n" + PackageUtil.getBaseUrl(InviteClientSMAP.this)+"/mortgages");

                }
            }
        }).setCloseWhenError(false).setShowProgressBar(true).execute();
    }

    /**
     * Shares the current text through a chooser limited to the Facebook app. If starting it
     * throws, this opens the web share dialog in a browser instead. That dialog's href is
     * returnedLink and its quote is the message, both URL-encoded.
     */
    private void shareByFacebook() {
        String message = editTextInviteMessage.getText().toString();
        if (!StringUtil.isNullOrEmpty(message)) {
            try {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                sharingIntent.setPackage("com.facebook.katana");
                startActivity(Intent.createChooser(sharingIntent, "Share on Facebook"));

            } catch (Exception e) {
                // Facebook app missing: fall back to the web share dialog
                Toast.makeText(this, R.string.error_facebook_not_installed, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.facebook.com/dialog/share?app_id=YOUR_FACEBOOK_APP_ID&href="+Uri.encode(returnedLink)+"&quote="+Uri.encode(message)));
                startActivity(intent);

            }

        } else {
            // Every share button hides this error before calling its share method, so the error
            // reflects only the latest attempt.
            textViewErrorMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the Twitter app directly. With no matching activity, startActivity throws
     * ActivityNotFoundException, and the catch opens the web tweet page with the URL-encoded
     * message instead.
     */
    private void shareByTwitter() {
        String message = editTextInviteMessage.getText().toString();
        if (!StringUtil.isNullOrEmpty(message)) {
            try {
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                sharingIntent.setPackage("com.twitter.android");
                startActivity(sharingIntent);

            } catch (Exception e) {
                Toast.makeText(this, R.string.error_twitter_not_available, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(message) + "&via=profileName"));
                startActivity(intent);
            }

        } else {
            textViewErrorMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike Facebook and Twitter, this has no web fallback: a failure only logs and shows a
     * toast.
     */
    private void shareByWhatsApp() {
        String message = editTextInviteMessage.getText().toString();
        if (!StringUtil.isNullOrEmpty(message)) {
            try {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                sharingIntent.setPackage("com.whatsapp");
                startActivity(sharingIntent);

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.error_whats_app_not_available, Toast.LENGTH_SHORT).show();

            }

        } else {
            textViewErrorMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The message/rfc822 type makes the chooser offer mail apps. The recipient and subject are
     * fixed, and only the body comes from the edited text.
     */
    private void shareByMail() {
        String message = editTextInviteMessage.getText().toString();
        if (!StringUtil.isNullOrEmpty(message)) {
            try {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);

                String to = "recipient@example.com";
                String subject = "Invitation to S-MAP";
                String content = message;

                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                emailIntent.putExtra(Intent.EXTRA_TEXT, content);
                startActivity(Intent.createChooser(emailIntent, "Send mail..."));

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.error_email_is_not_available, Toast.LENGTH_SHORT).show();

            }

        } else {
            textViewErrorMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The "sms:" URI has no number, so the messaging app asks for a recipient. The body goes under
     * both EXTRA_TEXT and sms_body, the extra SMS apps commonly read for prefilled text. Here the
     * try also wraps the emptiness check, unlike the other share methods.
     */
    private void shareBySMS() {
        String message = editTextInviteMessage.getText().toString();
        try {
            if (!StringUtil.isNullOrEmpty(message)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("sms:"));
                intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                intent.putExtra("sms_body", message);
                startActivity(intent);

            } else {
                textViewErrorMessage.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            Toast.makeText(this, "There is no SMS", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each call builds a new fullscreen dialog, fills it, saves a rendered image of the template
     * to the gallery, and then shows the dialog. Any exception along the way is only printed, and
     * the dialog is not shown.
     */
    private void shareByQRCode() {
        try{
            final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.property_tracker_qr_code);

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(lp);

            RelativeLayout qrCodeTemplate = (RelativeLayout) dialog.findViewById(R.id.layout_QRCodeTemplate);
            TextView textViewQRCodeTitle = (TextView) dialog.findViewById(R.id.textViewQRCodeTitle);
            ImageView imageViewQRCode = (ImageView) dialog.findViewById(R.id.imageViewQRCode);
            TextView textViewByteURL = (TextView) dialog.findViewById(R.id.textViewByteURL);
            ImageView imageViewCancel = (ImageView) dialog.findViewById(R.id.imageViewCancel);

            textViewQRCodeTitle.setText("Scan QR Code to get the simple and easy loan applications");

            // qrCodeBitmap is null when the request failed or encoding threw. The image view then
            // keeps whatever the layout gives it.
            if(qrCodeBitmap != null) {
                imageViewQRCode.setImageBitmap(qrCodeBitmap);
            }

            if(!StringUtil.isNullOrEmpty(returnedLink)) {
                textViewByteURL.setText(returnedLink);

                // LinkMovementMethod lets links inside the text react to taps. The click listener
                // below also opens returnedLink when the text is tapped.
                textViewByteURL.setMovementMethod(LinkMovementMethod.getInstance());
            }

            // Render the QR template off-screen and save it to the gallery
            qrCodeTemplate.setDrawingCacheEnabled(true);
            qrCodeTemplate.buildDrawingCache();
            // The dialog is not shown yet, so the template has no size. Measuring with UNSPECIFIED
            // lets it take its natural size, and layout then assigns bounds at the origin so the
            // drawing cache has content to capture.
            qrCodeTemplate.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED));
            qrCodeTemplate.layout(0, 0, qrCodeTemplate.getMeasuredWidth(), qrCodeTemplate.getMeasuredHeight());
            Bitmap b = qrCodeTemplate.getDrawingCache();
            // Passing null for both title and description leaves those image details unset in the
            // media store.
            MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), b, null, null);

            Toast.makeText(InviteClientSMAP.this, "Saved in your gallery !",Toast.LENGTH_LONG).show();

            textViewByteURL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guards against an empty link from a failed request, since Uri.parse of an
                    // empty string would give an intent with nothing to open.
                    if (StringUtil.isNullOrEmpty(returnedLink)) {
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(returnedLink));
                    startActivity(intent);
                }
            });

            imageViewCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Encodes the URL as a QR code with the lowest error-correction level and a requested size of
     * 150x150. The loops copy every matrix cell to a pixel, set cells black and clear cells white,
     * which means 22,500 setPixel calls. On WriterException the stack trace is printed and
     * qrCodeBitmap keeps its previous value.
     */
    private void generateQRCode(String url) {
        com.google.zxing.qrcode.QRCodeWriter qrWriter = new QRCodeWriter();
        try {
            Hashtable<EncodeHintType, ErrorCorrectionLevel> hints = new Hashtable<>();
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
            BitMatrix byteMatrix = qrWriter.encode(url, BarcodeFormat.QR_CODE,
                    150, 150, hints);

            int width = 150;
            int height = 150;
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    bmp.setPixel(i, j, byteMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
                }
            }
            if (bmp != null) {
                qrCodeBitmap = bmp;
            }
            else
            {
                Toast.makeText(getApplicationContext(), "The String is wrong", Toast.LENGTH_SHORT).show();
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }

    }

    /**
     * Delegates to the default back handling. The title bar's back icon reaches the same path
     * through its click listener.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
