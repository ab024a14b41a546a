package sg.eldaza.mobile.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import sg.eldaza.mobile.common.MessagingUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.EditListingDialog;
import sg.eldaza.mobile.dialog.RepostListingDialog;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.listener.CallOnClickListener;
import sg.eldaza.mobile.listener.SMSOnClickListener;
import sg.eldaza.mobile.listener.SSMOnClickListener;
import sg.eldaza.mobile.tasks.LeadGenerationTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tasks.TrackListingCalledAsyncTask;

/**
 * Shows one listing and its contact actions: call, SMS, free SMS, SSM and WhatsApp. Also handles
 * sharing, reposting and deleting the listing.
 */
public class ListingDetailViewActivity extends BaseActivity implements EditListingDialog.OnOptionClickListener {

    Activity activity = this;

    HomeListingPO listingPO = new HomeListingPO();
    ListingPO listingForDetail=new ListingPO();

    Button btnFreeSMS;
    Button btnMore;
    Button btnPhoneSMS;
    FrameLayout frameLayoutFreeSMS;
    private ViewGroup listingDetailActionLayout;

    /**
     * Request code passed with the CALL_PHONE permission request, so its result can be matched.
     */
    private static final int REQUEST_CALL = 15000;

    private String xValue;
    private String includePublicListing;
    private String listingPublicOrSrx;

    /**
     * Makes the action bar visible and wires its three buttons. The listeners read listingPO when
     * clicked, not when wired.
     */
    public void generateActionLayoutForListingDetail() {
        listingDetailActionLayout.setVisibility(View.VISIBLE);

        btnFreeSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Free SMS is allowed only for packages HRD, HRC and HRB. HRE, unknown and null
                // packages get the alert instead.
                if (permissionGranted()) {
                    Intent intent = new Intent(ListingDetailViewActivity.this, SendFreeSMSActivity.class);
                    intent.putExtra("individual", listingPO);
                    if(!StringUtil.isNullOrEmpty(listingPublicOrSrx)){
                        intent.putExtra("listingPublicOrSrx", listingPublicOrSrx);
                    }
                    startActivity(intent);
                } else {
                    UIUtil.getAlertDialog(ListingDetailViewActivity.this, "AgentConnect", getString(R.string.packageHREOnly)).show();
                }
            }
        });

        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An agent flag of "true" (any case) opens the Call/SSM/WhatsApp menu. Otherwise
                // the seller is called directly with position 1.
                if ("true".equalsIgnoreCase(listingPO.getAgent())) {
                    showMoreDialog();
                } else {
                    new CallOnClickListener(ListingDetailViewActivity.this, listingPO, 1).onClick(null);
                }
            }
        });

        btnPhoneSMS.setOnClickListener(new SMSOnClickListener(this, listingPO, 1));
    }

    /**
     * Whether the user's subscription package allows sending free SMS.
     */
    private boolean permissionGranted() {
        // The package names are compared ignoring case. Any value not listed, including null,
        // yields false.
        String packageName = UserDao.getSubscriptionType(this);


        if ("HRD".equalsIgnoreCase(packageName)) {
            return true;

        } else if ("HRC".equalsIgnoreCase(packageName)) {
            return true;

        } else if ("HRB".equalsIgnoreCase(packageName)) {
            return true;

        } else if ("HRE".equalsIgnoreCase(packageName)) {
            return false;
        }

        return false;
    }

    private String publicMessageWhatsApp = "";

    private void showMoreDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);

        //add a list
        String[] cars = {"Call", "SSM", "WhatsApp"};
        builder.setTitle("")
                .setItems(cars, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The branches depend on item order in the array: 0 is Call, 1 is SSM, 2
                        // is WhatsApp. Reordering the array means changing these indices too.
                        if (which == 0) {
                            try {
                                makeACall(1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (which == 1) {

                            new SSMOnClickListener(ListingDetailViewActivity.this, listingPO.getAgentPO(), listingPO, 1).onClick(null);
                        } else if (which == 2) {
                            sendMessageFromWhatsApp();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });


        Dialog dialog = builder.create();
        // The window feature has to be requested before show(), which is when the dialog's content
        // is installed.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    private void sendMessageFromWhatsApp() {
        MessagingUtil.sendMessageViaWhatsApp(ListingDetailViewActivity.this, listingPO.getSellerContact(), publicMessageWhatsApp);
    }

    /**
     * Dials the seller directly and records the call as a lead.
     * @param position
     */
    private void makeACall(Integer position) throws JSONException {
        // The mobile number is read from the cached listing JSON before anything else. It is
        // dialled only when listingPO is null. A missing "agentPO" or "mobile" key throws
        // JSONException to the caller.
        JSONObject agentJSONObject = jsonListingSource.getJSONObject("agentPO");
        String phoneNumber = agentJSONObject.getString("mobile");
        Intent intent = new Intent(Intent.ACTION_CALL);

        if(listingPO!=null){
            // This compares case-sensitively against "Yes", whereas the repost dialog matches
            // "YES" ignoring case.
            boolean isExclusive="Yes".equals(listingPO.getExclusive()) ;
            // A listing counts as ALMS when either the unique-ALMS flag or the ALMS flag is
            // exactly "Yes". This match is case-sensitive.
            boolean isAlms="Yes".equals(this.listingPO.getAlmsUniqueListing())||"Yes".equals(this.listingPO.getAlmsListing())?true:false;
            LeadGenerationTask task = new LeadGenerationTask(this);
            // Exactly one of the two ids carries the encrypted id. If the listing is ALMS or
            // exclusive, it goes in as the circle listing id and the listing id is null. Otherwise
            // it is the other way round. A null position is sent as null.
            task.setCircleListingId((isAlms||isExclusive)?listingPO.getEncryptedId():null).setFeature("1").setFromUserId(UserDao.getUserId(this)).setListingId(!isAlms&&!isExclusive?listingPO.getEncryptedId():null).setMedium("3").setPosition(position!=null?position.toString():null).setToUserId(listingPO.getSellerUserId());
            task.run();
            TrackListingCalledAsyncTask trackListingCalledAsyncTask=new TrackListingCalledAsyncTask(this);
            trackListingCalledAsyncTask.execute(listingPO.getId(),String.valueOf(isExclusive),String.valueOf(isAlms));
            intent.setData(Uri.parse("tel:" + listingPO.getSellerContact()));
        } else {
            intent.setData(Uri.parse("tel:" + phoneNumber));
        }

        // Without CALL_PHONE, this only requests the permission (result code REQUEST_CALL) and the
        // built intent is not started. The lead and tracking requests above have already been sent
        // either way.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL);
        } else {
            startActivity(intent);
        }
    }

    private boolean refresh = false;
    private boolean FSBO=false;
    private JSONObject jsonListingSource;

    private void clickRepost(ListingPO listingPO) {
        RepostListingDialog repostListingDialog = new RepostListingDialog(this, listingPO.getId(), new RepostListingDialog.OnActionListener() {
            @Override
            public void onRepostSuccessfully(String postId) {
                UIUtil.showToast(ListingDetailViewActivity.this, getString(R.string.repostListingDialog_repostedSuccessfully));
                // The refresh flag is set, and the cached listing JSON dropped, before
                // refreshViews runs.
                refresh = true;
                jsonListingSource = null;
                refreshViews();
            }
        });
        repostListingDialog
                .setBedroom(listingPO.getRooms())
                .setIsExclusive("YES".equalsIgnoreCase(listingPO.getExclusive()))
                .setListingPhotoUrlFull(StringUtil.isNullOrEmpty(listingPO.getListingPhoto()) ? null : PackageUtil.getBaseUrl(this) + listingPO.getListingPhoto())
                .setName(listingPO.getName())
                .setPrice(listingPO.getType(), listingPO.getAskingPrice())
                .setSize(listingPO.getBuilt(), listingPO.getLand(), listingPO.getSubtype())
                .setxValue(!StringUtil.isNullOrEmpty(this.xValue)?Integer.parseInt(xValue):null)
                .show();
    }

    private void deleteListing(ListingPO listingPO) {
        AlertDialog alertDialog = new AlertDialog.Builder(ListingDetailViewActivity.this, R.style.AlertDialogTheme)

                .setMessage(R.string.listingDetailView_deleteWarning)

                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        Map<String, String> voiceRequest = new HashMap<String, String>();
                        voiceRequest.put("action", "deleteListing");
                        // An "A" prefix is added unless the id already contains "A" anywhere. For
                        // example, "123" is sent as "A123", and "A123" is sent unchanged.
                        voiceRequest.put("listingPropertyId", listingPO.getId().contains("A") ? listingPO.getId() : "A" + listingPO.getId());
                        voiceRequest.put("taggedListingPropertyId", listingPO.getAgentConnectListingPropertyId());
                        voiceRequest.put("exclusive", listingPO.getExclusive());
                        voiceRequest.put("almsListing", listingPO.getAlmsListingOrAlmsUniqueListing());

                        new SimpleRequestResponseTask(ListingDetailViewActivity.this, PackageUtil.getBaseUrl(ListingDetailViewActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke", voiceRequest, "Success", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                            @Override
                            public void handleResponse(JSONObject jsonObject) throws Exception {
                                refresh = true;
                                Dialog confirmDetailDialog = new AlertDialog.Builder(ListingDetailViewActivity.this, R.style.AlertDialogTheme)
                                        .setMessage(jsonObject.getString("Success"))
                                        .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent myIntent = new Intent();
                                                // refresh is true at this point, so the caller is
                                                // always told the listing set changed after a
                                                // delete.
                                                myIntent.putExtra("isUpdated", refresh);
                                                setResult(Activity.RESULT_OK, myIntent);
                                                finish();
                                            }
                                        })
                                        .create();
                                // The dialog cannot be dismissed by back or an outside touch.
                                // Pressing OK is the only path that sets the result and finishes
                                // the activity.
                                confirmDetailDialog.setCancelable(false);
                                confirmDetailDialog.setCanceledOnTouchOutside(false);
                                confirmDetailDialog.show();
                            }
                        }).setCloseWhenError(false).execute();
                    }
                })
                .create();

        alertDialog.show();

    }

    ShareDialog shareDialog;
    CallbackManager callbackManager;

    private void showDialogForAndroid() {

        String shortContentURLSecond = "";
        String shortContentURLThird = PackageUtil.getBaseUrl(this)+  "/listings/" + listingForDetail.getId();

        if (!StringUtil.isNullOrEmpty(listingPO.getName())) {

            // Type "S" (case-sensitive) gives "-sale" and any other type gives "-rent". The name
            // or address is trimmed, lowercased, and has spaces turned into hyphens. It is then
            // appended directly after that suffix.
            shortContentURLSecond += "/for"+(listingForDetail.getType().equals("S")?"-sale":"-rent");
            shortContentURLThird=shortContentURLThird+shortContentURLSecond+   listingForDetail.getName().trim().replaceAll(" ", "-").toLowerCase();

        } else if (!StringUtil.isNullOrEmpty(listingForDetail.getAddress())) {

            shortContentURLSecond += "/for"+(listingForDetail.getType().equals("S")?"-sale":"-rent");
            shortContentURLThird=shortContentURLThird+shortContentURLSecond+   listingForDetail.getAddress().trim().replaceAll(" ", "-").toLowerCase();

        }
        String contentTITLE="";
        if(!StringUtil.isNullOrEmpty(listingForDetail.getName())) {
            // The title is name, or address, or nothing, then property type, then " For ". "Sale "
            // or "Rent " is added afterwards. For example, name "Park", type "Condo" and type code
            // "s" give "ParkCondo For Sale ".
            contentTITLE+=listingForDetail.getName()+listingForDetail.getPropertyType()+" For ";
        } else if(!StringUtil.isNullOrEmpty(listingForDetail.getAddress())){
            contentTITLE+=listingForDetail.getAddress()+listingForDetail.getPropertyType()+" For ";
        } else {
            contentTITLE+=listingForDetail.getPropertyType()+" For ";
        }
        contentTITLE+=("S".equalsIgnoreCase(listingForDetail.getType())?"Sale ":"Rent ");

        String contentDescription="View latest information on "+contentTITLE+"here. #"+listingForDetail.getId();

        String content=contentTITLE+"for "+listingForDetail.getAskingPrice()+" since "+listingForDetail.getDatePosted()+" Check its X-Value and View Photos on...";

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.social_media_sharing);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copying the current attributes first keeps every other window setting. Only the width
        // and height are changed to wrap content.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);

        String contentURL=shortContentURLThird;
        ViewGroup copyLinkLayout = (ViewGroup) dialog.findViewById(R.id.layoutcopyLink);
        copyLinkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Test", contentURL);
                clipboard.setPrimaryClip(clip);

                Toast.makeText(ListingDetailViewActivity.this,"Copy to clipboard",Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });

        // The SDK is initialized here, before the ShareDialog is built in the next step.
        FacebookSdk.sdkInitialize(this.getApplicationContext());

        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                dialog.dismiss();

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException e) {

            }
        });


        ViewGroup facebookLayout = (ViewGroup) dialog.findViewById(R.id.layout_facebook);
        facebookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the Facebook share dialog cannot show link content, the tap does nothing.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentTitle(contentDescription)
                            .setContentDescription(content)
                            .setContentUrl(Uri.parse(contentURL))
                            .build();
                    shareDialog.show(linkContent);
                }
            }
        });

        ViewGroup whatsappLayout = (ViewGroup) dialog.findViewById(R.id.layout_whatsapp);
        whatsappLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessagingUtil.sendMessageViaWhatsApp(getApplicationContext(), listingPO.getSellerContact(), contentURL);
            }
        });

        ViewGroup twitter = (ViewGroup) dialog.findViewById(R.id.layout_twitter);
        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, contentURL);



                shareIntent.setType("text/plain");

                // See if official Twitter app is found
                boolean twitterAppFound = false;
                // The first installed activity whose package starts with "com.twitter.android" is
                // targeted explicitly. Setting the class name bypasses the system chooser.
                List<ResolveInfo> matches = getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo info : matches) {
                    if (info.activityInfo.packageName.startsWith("com.twitter.android")) {
                        shareIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                        twitterAppFound = true;
                        break;
                    }
                }



                // As fallback, open the tweet page in a browser
                if (twitterAppFound) {
                    startActivity(shareIntent);
                } else {
                    // Only on this browser fallback path is the sharing dialog dismissed. When the
                    // app is found, the dialog stays open.
                    Intent sendIntent = new Intent();

                    sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, contentURL);

                    sendIntent.setAction(Intent.ACTION_VIEW);
                    sendIntent.setData(Uri.parse("https://twitter.com/intent/tweet?text=message&via=profileName"));
                    startActivity(sendIntent);
                    Toast.makeText(ListingDetailViewActivity.this, "Twitter app isn't found", Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                }
            }
        });

        ViewGroup email = (ViewGroup) dialog.findViewById(R.id.layout_email);
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ "recipient@example.com"});

                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, contentDescription);
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, content + "  " + contentURL);

                // If no activity handles the chooser, the toast is shown and the sharing dialog
                // stays open.
                try {
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));

                    dialog.dismiss();
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(ListingDetailViewActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        ViewGroup sms = (ViewGroup) dialog.findViewById(R.id.layout_sms);
        sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                // An "sms:" URI with no recipient lets the user choose one. The link travels as
                // EXTRA_TEXT.
                sendIntent.setData(Uri.parse("sms:"));
                sendIntent.putExtra(Intent.EXTRA_TEXT, contentURL);
                startActivity(sendIntent);

                dialog.dismiss();
            }
        });

        Button buttonCancel=(Button) dialog.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.show();

    }

    @Override
    int getRootLayout() {
        return R.layout.listing_detail_view;
    }

    public void getIncludePublicListingIndicator(boolean goToShowDialog) {
        // Include Public Listing
        Map<String, String> map = new HashMap<String, String>();
        final String action = "getIncludePublicListingIndicator";
        map.put("action", action);

        SimpleRequestResponseTask simpleRequestResponseTask = new SimpleRequestResponseTask(ListingDetailViewActivity.this, PackageUtil.getBaseUrl(ListingDetailViewActivity.this) + "/mobile/cobroke/sms.cobroke", map, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject jsonObject) throws Exception {
                // The buttons change only when "result" is present and non-null. Otherwise they
                // keep whatever state they had. FSBO takes precedence over the agent and indicator
                // checks.
                if (jsonObject.has("result") && !jsonObject.isNull("result")) {
                    includePublicListing = jsonObject.getString("result");

                    if (FSBO) {
                        btnMore.setText("Call");
                        btnFreeSMS.setEnabled(false);
                        frameLayoutFreeSMS.setVisibility(View.GONE);
                    }else if ("true".equalsIgnoreCase(listingPO.getAgent()) && !StringUtil.isNullOrEmpty(includePublicListing) && "1".equalsIgnoreCase(includePublicListing)) {
                        btnMore.setText("More");
                        frameLayoutFreeSMS.setVisibility(View.VISIBLE);
                        btnFreeSMS.setEnabled(true);
                    } else {
                        btnMore.setText("Call");
                        btnFreeSMS.setEnabled(false);
                        frameLayoutFreeSMS.setVisibility(View.GONE);
                    }
                }
            }
        });

        simpleRequestResponseTask.execute();
    }

    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation stays inside this WebView. Returning true tells the WebView that
            // the app has handled the URL.
            view.loadUrl(url);
            return true;
        }
    }

    private RelativeLayout layoutFullScreen = null;

    private void showFulLScreen(boolean fulLscreen) {
        if (layoutFullScreen != null) {
            // The overlay is toggled only on API 24 and above. On older versions, and when the
            // layout is null, nothing changes. "#70000000" is black with alpha 0x70, i.e. partly
            // transparent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (fulLscreen) {
                    layoutFullScreen.setVisibility(View.VISIBLE);
                    layoutFullScreen.setBackgroundColor(Color.parseColor("#70000000"));
                } else {
                    layoutFullScreen.setVisibility(View.GONE);
                    layoutFullScreen.setBackgroundColor(Color.WHITE);
                }
            }
        }
    }

    private void showInWebView(WebView webView, String iframe) {
        // A null or empty iframe URL leaves the WebView untouched.
        if (!StringUtil.isNullOrEmpty(iframe)) {
            // The source is escaped so quotes or angle brackets in it cannot end the src attribute
            // early. With fixed position and 100% width and height, the iframe covers the whole
            // WebView viewport.
            String normalHtml2 = "<iframe src=\"" + escapeAttribute(iframe) + "\" style='position:fixed; top:0px; left:0px; bottom:0px; right:0px; width:100%; height:100%; border:none; margin:0; padding:0; overflow:hidden; z-index:999999;'/ >";

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.setSoundEffectsEnabled(true);
            webView.setWebChromeClient(new WebChromeClient());
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setWebViewClient(new MyBrowser());
            webView.getSettings().setLoadsImagesAutomatically(true);
            // A scale of 1 percent together with a wide viewport makes the page start fully zoomed
            // out.
            webView.setInitialScale(1);
            webView.loadData(normalHtml2, "text/html", null);
        }
    }

    private static String escapeAttribute(String value) {
        // The ampersand must be replaced first. Otherwise the "&" in entities added by the later
        // replacements would be escaped again: a quote would become "&amp;quot;" instead of
        // "&quot;".
        return value.replace("&", "&amp;")
                .replace("\"", "&quot;")
                .replace("<", "&lt;")
                .replace(">", "&gt;");
    }

    private class YouTubeVideo {
        public void setUrl(String url) {
        }

        private String id;
        private String title;

        public void setId(String id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setSqDefault(String sqDefault) {
            this.sqDefault = sqDefault;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public void setViewCount(String viewCount) {
            this.viewCount = viewCount;
        }

        private String sqDefault;
        private String duration;
        private String viewCount;
        private String uploader;


        public YouTubeVideo(String videoId) {
        }

        public YouTubeVideo(String id, String title, String sqDefault, String duration, String viewCount, String uploader) {
            this.setId(id);
            this.setTitle(title);
            this.setSqDefault(sqDefault);
            this.setDuration(duration);
            this.setViewCount(viewCount);
            this.uploader = uploader;
        }

        public String getUploader() {
            return uploader;
        }

        public void setUploader(String uploader) {
            this.uploader = uploader;
        }

        public String getSqDefault() {
            return sqDefault;
        }


        public String getDuration() {
            return duration;
        }


        public String getViewCount() {
            return viewCount;
        }


        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
