/*
 * Shows a list of ways to share one property-news item and passes the item's title, share text or
 * web URL to the chosen channel. getParametersFromIntent rebuilds the item from the JSON string in
 * the "newsSharing" extra into newsToShare, and setViews then shows its title, binds the option
 * list and prepares a Facebook share dialog. A tap on an option picks a share method by its list
 * position, and onBackPressed runs once that method returns. Channels reached through intents
 * catch a failure to find a target app and only print its stack trace.
 */
package sg.eldaza.mobile.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.PropertyNewsSharingArrayAdapter;
import sg.eldaza.mobile.domain.PropertyNewsPO;

public class ShareActivity extends BaseActivity{

    /**
     * Carries Facebook SDK results to the callbacks registered on shareDialog.
     */
    CallbackManager callbackManager;
    ShareDialog shareDialog;
    /**
     * Labels from the propertyNews_ShareOptions array; their order must match the position switch
     * in the item click handler.
     */
    String[] shareOptions;
    PropertyNewsPO newsToShare;

    @Override
    int getRootLayout() {
        return R.layout.activity_property_news_share_option;
    }

    @Override
    void getParametersFromIntent() {
        Intent intent = getIntent();
        String newsSharingString = intent.getStringExtra("newsSharing");
        Gson gson = new Gson();
        // setViews and every share method read newsToShare with no null check, so this extra must
        // hold JSON for a PropertyNewsPO; Gson returns null for a missing extra.
        newsToShare = gson.fromJson(newsSharingString,PropertyNewsPO.class);

    }
    @Override
    void setViews() {
        callbackManager = CallbackManager.Factory.create();
        shareOptions = getResources().getStringArray(R.array.propertyNews_ShareOptions);
        Button cancelButton = (Button)  findViewById(R.id.shareCancelBtn);
        TextView listingDesc = (TextView) findViewById(R.id.newsTitleTextView);
        ListView shareListView = (ListView) findViewById(R.id.shareListView);
        listingDesc.setText(newsToShare.getTitle());
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ListAdapter shareOptionListAdapter = new PropertyNewsSharingArrayAdapter(this,shareOptions);

        shareListView.setAdapter(shareOptionListAdapter);
        shareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String selectedItem =(String) adapterView.getItemAtPosition(i);

                // Dispatch goes by position, not label text: 0 copies the link, 1 Facebook, 2
                // WhatsApp, 3 Twitter, 4 email, 5 SMS, and any other position runs nothing.
                switch (i){
                    case 0:copyLinkForPropertyNews();
                        break;
                    case 1:shareOnFacebook();
                        break;
                    case 2:shareOnWhatsapp();
                        break;
                    case 3:shareOnTwitter();
                        break;
                    case 4:shareLinkByEmail();
                        break;
                    case 5:shareLinkBySMS();
                        break;
                }
                // Runs after every choice, whether or not the share started.
                onBackPressed();
            }
        });
        // The SDK is initialised before the ShareDialog is built from this activity.
        FacebookSdk.sdkInitialize(getApplicationContext());
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });
    }

    private void regToWx() {
    }

    private void copyLinkForPropertyNews(){
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Puts the item's web URL as plain text on the primary clipboard, replacing what was
        // there.
        ClipData clip = ClipData.newPlainText("copy link",newsToShare.getWebUrl(this));
        clipboard.setPrimaryClip(clip);

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_link_copied,
                (ViewGroup) findViewById(R.id.toast_link_copied));

        // A Toast with a custom view, set through setView and centred vertically for the long
        // duration, confirms the copy.
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    private void shareOnFacebook(){

        try{
            // Initialises the SDK again and builds a new dialog with fresh callbacks on every
            // call, replacing the instance made in setViews.
            FacebookSdk.sdkInitialize(getApplicationContext());
            shareDialog = new ShareDialog(this);
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {

                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(FacebookException error) {

                }
            });
            // When the device cannot show a link share dialog, nothing is shown and no message
            // appears.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                // The post carries the share text as its quote and the web URL as its link.
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setQuote(newsToShare.getShareText(this))
                        .setContentUrl(Uri.parse(newsToShare.getWebUrl(this)))
                        .build();

                shareDialog.show(linkContent);
            }
        }catch (ActivityNotFoundException anfEx){
            anfEx.printStackTrace();

        }
    }

    private void shareOnWhatsapp(){

        // ACTION_SEND with text/plain carries only the share text; setPackage limits the target to
        // com.whatsapp, so without that app startActivity throws ActivityNotFoundException, which
        // is printed and otherwise ignored.
        Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
        whatsappIntent.putExtra(Intent.EXTRA_TEXT, newsToShare.getShareText(this));
        whatsappIntent.setType("text/plain");
        whatsappIntent.setPackage("com.whatsapp");
        try {
            startActivity(whatsappIntent);
        }catch(ActivityNotFoundException ex) {
            ex.printStackTrace();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    private void shareOnTwitter(){
        String tweetUrl = "";
        try {
            // URLEncoder uses form encoding, so a title like "A & B" becomes "A+%26+B" and cannot
            // break the query; the title goes in text and the web URL in url.
            tweetUrl = "https://twitter.com/intent/tweet?text=" + URLEncoder.encode(newsToShare.getTitle(), "UTF-8") + "&url=" + URLEncoder.encode(newsToShare.getWebUrl(this), "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Fallback encoding with Uri.encode, which writes spaces as %20 rather than plus
            // signs.
            tweetUrl = "https://twitter.com/intent/tweet?text=" + Uri.encode(newsToShare.getTitle()) + "&url=" + Uri.encode(newsToShare.getWebUrl(this));
        }
            System.out.println("tweeturl -- "+tweetUrl);
        Uri uri = Uri.parse(tweetUrl);
        // The tweet URL is offered only to com.twitter.android; without that app the exception is
        // printed and no browser is tried.
        Intent intentDefault = new Intent(Intent.ACTION_VIEW, uri);
        intentDefault.setPackage("com.twitter.android");
        try {
            startActivity(intentDefault);
        }catch(ActivityNotFoundException ex) {
            ex.printStackTrace();

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    private void shareLinkByEmail(){
        // ACTION_SENDTO with a bare mailto: URI lets only apps that handle mailto respond, with
        // the title as subject and the share text as body.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, newsToShare.getTitle());
        emailIntent.putExtra(Intent.EXTRA_TEXT, newsToShare.getShareText(this));
        try{
            startActivity(emailIntent);
        }catch(ActivityNotFoundException anfEx){
            anfEx.printStackTrace();
        }
    }

    private void shareLinkBySMS(){
        try{
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            // The sms: URI is built with no recipient, and the share text travels in the sms_body
            // extra; any exception in this block is printed and dropped.
            sendIntent.setData(Uri.fromParts("sms","",null));
            sendIntent.putExtra("sms_body", newsToShare.getShareText(this));
            startActivity(sendIntent);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

}
