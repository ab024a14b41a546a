/*
 * Shows one client's header and tab bar and hosts a home-viewing list for that client. The client
 * fields are read from the launching Intent, and setViews then uses them to fill the header and to
 * give the fragment its client id, so they must be read first. The header shows a "Contact" link
 * when both email and mobile are present, and otherwise a coloured invitation status. The tab
 * handlers launch another screen, hide the fragment or re-attach it, while updateTab recolours the
 * tab bar. The contact link opens a chooser for SMS, a direct phone call or the SSM message
 * screen.
 */
package sg.eldaza.mobile.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.SmsChoiceAdapter;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.dialog.SimpleRowsDialog;
import sg.eldaza.mobile.fragment.HomeViewingFragment;

public class ShortListMainActivity extends BaseActivity {
    /**
     * Short list tab
     */
    public static final int MODE_SHORTLIST = 1;
    /**
     * Shared Listing tab
     */
    public static final int MODE_SHARED_LISTING = 2;
    /**
     * Home Viewing tab
     */
    public static final int MODE_HOME_VIEWING = 3;

    /**
     * Client details copied from the launching Intent's extras; each is null when its extra is
     * missing.
     */
    public String clientUserId;
    public String clientName;
    public String agentCode;
    /**
     * Compared against "NOT SENT" and "PENDING" in setViews; any other value is shown as "Active".
     */
    public String sharedStatus;
    public String clientEmail;
    public String clientMobile;
    private TextView textViewClientName;
    private TextView textViewClientStatus;
    public RelativeLayout contactClient;
    public ImageView contactImage;
    /**
     * Reassigned with a fresh transaction before every commit, because a committed transaction
     * cannot be committed again.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * A single fragment instance, created in setViews and reused by every tab switch.
     */
    private HomeViewingFragment homeViewingFragment;

    @Override
    void getParametersFromIntent() {
        Intent intent = getIntent();
        clientUserId = intent.getStringExtra("clientUserId");
        clientName = intent.getStringExtra("clientName");
        agentCode = intent.getStringExtra("agentCode");
        sharedStatus = intent.getStringExtra("sharedStatus");
        clientEmail = intent.getStringExtra("clientEmail");
        clientMobile = intent.getStringExtra("clientMobile");
    }

    @Override
    void setViews() {
        textViewClientName = (TextView) findViewById(R.id.textView_ClientName);
        textViewClientStatus = (TextView) findViewById(R.id.textView_ClientStatus);
        contactImage = (ImageView) findViewById(R.id.contactImage);
        contactClient = (RelativeLayout) findViewById(R.id.contactClient);
        // Loads the home-viewing fragment as the initial tab content, after its client id is set.
        fragmentTransaction = getFragmentManager().beginTransaction();
        homeViewingFragment = HomeViewingFragment.newInstance();
        homeViewingFragment.setClientUserId(clientUserId);
        fragmentTransaction.replace(R.id.contentContainer, homeViewingFragment);
        fragmentTransaction.commit();
        textViewClientName.setText(clientName);

        // The contact link needs both values; for example, a mobile number with an empty email
        // falls through to the status branch, and the contact image keeps its layout visibility.
        if(!StringUtil.isNullOrEmpty(clientEmail) && !StringUtil.isNullOrEmpty(clientMobile)){
            textViewClientStatus.setText("Contact");
            textViewClientStatus.setVisibility(View.VISIBLE);
            contactImage.setVisibility(View.VISIBLE);
            contactClient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMoreDialog();
                }
            });
        } else {
            // Maps the sharing state to a label and colour: "NOT SENT" gives red "Uninvited",
            // "PENDING" gives blue "Waiting for Connect", and anything else gives green "Active".
            if(sharedStatus.equals("NOT SENT")){
                textViewClientStatus.setText("Uninvited");
                textViewClientStatus.setTextColor(getResources().getColor(R.color.red));
            } else if(sharedStatus.equals("PENDING")){
                textViewClientStatus.setText("Waiting for Connect");
                textViewClientStatus.setTextColor(getResources().getColor(R.color.blue));
            } else {
                textViewClientStatus.setText("Active");
                textViewClientStatus.setTextColor(getResources().getColor(R.color.green));
            }
        }

        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    int getRootLayout() {
        return R.layout.shortlist_main;
    }

    public String getClientUserId() {
        return clientUserId;
    }

    public void setClientUserId(String clientUserId) {
        this.clientUserId = clientUserId;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Hands the client details, except sharedStatus, to the other list screen and finishes this
     * one, so this activity does not stay behind it on the back stack.
     */
    public void switchToShortlistTab(View v) {
        Intent intent = new Intent(this, MyClientProjectListingsActivity.class);
        intent.putExtra("clientUserId", clientUserId);
        intent.putExtra("clientName", clientName);
        intent.putExtra("agentCode", agentCode);
        intent.putExtra("clientEmail", clientEmail);
        intent.putExtra("clientMobile", clientMobile);
        startActivity(intent);
        finish();
    }

    /**
     * Only hides the fragment, which leaves the container empty; updateTab with this mode dims
     * both drawn tabs, since it styles only the shortlist and home-viewing tabs.
     */
    public void switchToSharedListingTab(View v) {
        updateTab(ShortListMainActivity.MODE_SHARED_LISTING);
        fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.hide(homeViewingFragment);
        fragmentTransaction.commit();

    }

    /**
     * show() undoes a hide made by the shared-listing tab; the no-argument overload then commits a
     * second replace and sets the client id again.
     */
    public void switchToHomeViewingTab(View v) {
        updateTab(ShortListMainActivity.MODE_HOME_VIEWING);
        fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.contentContainer, homeViewingFragment);
        fragmentTransaction.show(homeViewingFragment);
        fragmentTransaction.commit();
        switchToHomeViewingTab();
    }

    /**
     * Sets the client id again before the replace, so the fragment shows the current clientUserId
     * even if setClientUserId changed it.
     */
    public void switchToHomeViewingTab() {
        updateTab(MODE_HOME_VIEWING);
        fragmentTransaction = getFragmentManager().beginTransaction();
        homeViewingFragment.setClientUserId(clientUserId);
        fragmentTransaction.replace(R.id.contentContainer, homeViewingFragment);
        fragmentTransaction.commit();
    }

    /**
     * Each tab is drawn active only when mode equals its constant; for example, mode 3 gives the
     * home-viewing tab full colour, a hyperlink underline and the "_03" icon, while the shortlist
     * tab gets faded text, a transparent underline and its plain icon.
     */
    public void updateTab(int mode) {
        // Shortlist
        TextView shortlistTabText = (TextView) findViewById(R.id.shortlistTabText);
        Resources r = getResources();
        shortlistTabText.setTextColor(mode == MODE_SHORTLIST ? r.getColor(R.color.default2) : r.getColor(R.color.default2Transparent30));
        findViewById(R.id.shortlistTabUnderline).setBackgroundResource(mode == MODE_SHORTLIST ? R.color.hyperlink : R.color.transparent);
        ImageView shortlistTabImage = (ImageView) findViewById(R.id.shortlistTabImage);
        shortlistTabImage.setImageResource(mode == MODE_SHORTLIST ? R.drawable.ico_btn_shortlist_03 : R.drawable.ico_btn_shortlist);
        // Home Viewing
        TextView homeViewingTabText = (TextView) findViewById(R.id.homeViewingTabText);
        homeViewingTabText.setTextColor(mode == MODE_HOME_VIEWING ? getResources().getColor(R.color.default2) : getResources().getColor(R.color.default2Transparent30));
        findViewById(R.id.homeViewingTabUnderline).setBackgroundResource(mode == MODE_HOME_VIEWING ? R.color.hyperlink : R.color.transparent);
        ImageView homeViewingTabImage = (ImageView) findViewById(R.id.homeViewingTabImage);
        homeViewingTabImage.setImageResource(mode == MODE_HOME_VIEWING ? R.drawable.ico_btn_homeviewing_03 : R.drawable.ico_btn_homeviewing);
    }

    /**
     * Shows alert dialog to select SMS, phone call or SSM
     */
    private void showMoreDialog(){
        // The empty title is then dropped entirely by the window feature requested below.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("")
                .setItems(new String[]{"SMS", "Phone Call", "SSM"}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        if (which == 0) {
                            // Opens the SMS choice list for the client's mobile, then shows a
                            // cancelable warning alert on top of it.
                            SmsChoiceAdapter adapter = new SmsChoiceAdapter(ShortListMainActivity.this, clientMobile);
                            SimpleRowsDialog dialog2 = new SimpleRowsDialog(ShortListMainActivity.this, null, adapter);
                            dialog2.show();

                            Dialog alertDialog = UIUtil.getAlertDialog(ShortListMainActivity.this, "Warning", getString(R.string.searchAgentSendSMSWarning));
                            alertDialog.setCancelable(true);
                            alertDialog.setCanceledOnTouchOutside(true);
                            alertDialog.show();
                        } else if(which == 1){
                            makeACall(clientMobile);
                        } else if(which == 2){
                            // The "isMyClients" flag and the client extras tell the SSM screen
                            // which client to message.
                            Intent ssmIntent = new Intent(ShortListMainActivity.this, SSMMessageActivity.class);
                            ssmIntent.putExtra("isMyClients", true);
                            ssmIntent.putExtra("userId", clientUserId);
                            ssmIntent.putExtra("clientName", clientName);
                            ssmIntent.putExtra("clientMobile", clientMobile);
                            startActivity(ssmIntent);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel only closes the chooser without taking any action.
                        dialog.dismiss();
                    }
                });
        Dialog dialog = builder.create();
        // Must be requested before show(), because a window feature cannot be changed after its
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    /**
     * Makes call directly with no popup dialog
     *
     * @param callNumber Phone number to call
     */
    private void makeACall(String callNumber) {
        // ACTION_CALL dials straight away instead of opening the dialer, so it needs the
        // CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + callNumber));
        // Request the call permission if it has not been granted yet
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // When the permission is missing, only the request is made with code 15000 and no call
            // is placed; this method does not retry the call, so the user has to pick Phone Call
            // again.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 15000);
        } else {
            startActivity(intent);
        }
    }

}
