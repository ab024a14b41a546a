/*
 * Shows the agent's CV screen in one of two states, chosen once the AgentCvView has loaded its
 * data: the CV itself with an edit link, or a marketing card with a create button, a greeting and
 * a photo. Both the edit link and the create button go through loadAgentCV, which checks
 * hasAgentCv at click time. With a CV, a dialog of section labels opens EditAgentCvActivity at the
 * matching page id. Without one, an alert sends the user to the settings page. After the first
 * load a boolean is written to default shared preferences; onRestart reloads the view and
 * recomputes visibility but leaves that flag alone.
 */
package sg.eldaza.mobile.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.AgentCvView;
import sg.eldaza.mobile.dialog.SimpleActionSelectionDialog;
import sg.eldaza.mobile.image.ImageLoader;

public class ViewAgentCvActivity extends BaseActivity {

    private TextView textViewEdit;
    private AgentCvView viewGroupAgentCv;
    private TextView textViewCreditential;
    private Button btnCreateCV;
    private ViewGroup viewGroupAgentCVMarketing;
    private ImageView imgAgentPhoto;
    private TextView textViewUrl;
    private TextView textViewAgentName;
    private ImageLoader imgLoader;

    @Override
    void getParametersFromIntent() {
    }

    @Override
    void setViews() {
        // Must exist before the CV view's load callback fires, since CheckAndReloadAgentCV uses it
        // to draw the agent photo on the marketing card.
        imgLoader = new ImageLoader(this, "agent");
        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        viewGroupAgentCv = ((AgentCvView) findViewById(R.id.viewGroup_agentCv));
        viewGroupAgentCVMarketing = (ViewGroup) findViewById(R.id.layout_agent_cv);
        textViewAgentName = (TextView) findViewById(R.id.textViewBankerName);
        imgAgentPhoto = (ImageView) findViewById(R.id.imageViewAgentPhoto);

        btnCreateCV = (Button) findViewById(R.id.btnCreateAgentCV);
        textViewCreditential = ((TextView) findViewById(R.id.textViewCredential));
        // Html.fromHtml renders the font tag, so only the one word appears in the given colour.
        textViewCreditential.setText(Html.fromHtml("Put your <font color='#6097F9'>CREDENTIALS</font> 24/7 online"));
        textViewUrl = (TextView) findViewById(R.id.textViewURL);
        btnCreateCV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadAgentCV();
            }
        });

        textViewEdit = ((TextView) findViewById(R.id.textView_edit));
        textViewEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAgentCV();
            }
        });
        // The callback first switches the visible layout, then stores whether a CV exists, so the
        // flag matches what the screen shows.
        viewGroupAgentCv.initialize(new AfterAgencyLoadLoadedListener() {
            @Override
            public void afterDataLoaded() {
                // to reload CV page
                CheckAndReloadAgentCV();
                if (viewGroupAgentCv.hasAgentCv()) {
                    savedInSharePreference(true);
                } else {
                    savedInSharePreference(false);
                }
            }
        });
    }

    /**
     * Writes key "AGENT_CV" to the app's default preferences; apply updates the in-memory value at
     * once and writes to disk in the background. Passing null fails when the Boolean is unboxed
     * for putBoolean.
     */
    public void savedInSharePreference(Boolean boo) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("AGENT_CV", boo);
        editor.apply();
    }

    private void loadAgentCV() {
        if (viewGroupAgentCv.hasAgentCv()) {
            // The same array is passed as both labels and action values, so the action string
            // handed back is the visible label. The mapping below compares it against the string
            // resources.
            final String[] actionTexts = new String[]{
                    getString(R.string.editAgentCv_updateProfile),
                    getString(R.string.editAgentCv_testimonials),
                    getString(R.string.editAgentCv_credentialAndAwards),
                    getString(R.string.editAgentCv_whoAmI),
                    getString(R.string.editAgentCv_areaOfSpecialization)};
            SimpleActionSelectionDialog dialog = new SimpleActionSelectionDialog(this,
                    getString(R.string.viewAgentCv_editDialogTitle),
                    actionTexts,
                    actionTexts,
                    new SimpleActionSelectionDialog.Actions() {
                        @Override
                        public void onActionSelected(int which, String action) {
                            // Maps the chosen label to the page id the edit screen expects; for
                            // example, picking the whoAmI label yields "whoAmI". Any label with no
                            // match leaves pageId null, and null is still put in the intent.
                            String pageId = action.equals(getString(R.string.editAgentCv_updateProfile)) ?
                                    "settings" :
                                    action.equals(getString(R.string.editAgentCv_testimonials)) ?
                                    "testimonial" :
                                    action.equals(getString(R.string.editAgentCv_credentialAndAwards)) ?
                                    "credentialAndAwards" :
                                    action.equals(getString(R.string.editAgentCv_whoAmI)) ?
                                    "whoAmI" :
                                    action.equals(getString(R.string.editAgentCv_areaOfSpecialization)) ?
                                    "areaOfSpecialisaction" :
                                    action.equals(getString(R.string.editAgentCv_regionsCovered)) ?
                                    "regionsConvered" :
                                    action.equals(getString(R.string.editAgentCv_hdbEstateCovered)) ?
                                    "hdbEstateConvered" : null;
                            // A new edit activity starts for each choice. Coming back to this
                            // screen triggers onRestart, which reloads the CV.
                            Intent intent = new Intent(ViewAgentCvActivity.this, EditAgentCvActivity.class);
                            intent.putExtra("pageId", pageId);
                            startActivity(intent);
                        }
                    }
            );
            dialog.show();
        } else {
            // With no CV, only the settings page is offered; OK opens it and Cancel just closes
            // the alert.
            UIUtil.getAlertDialogBuilder(this)
                    .setMessage(R.string.viewAgentCv_forceToUpdateUrl)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(ViewAgentCvActivity.this, EditAgentCvActivity.class);
                            intent.putExtra("pageId", "settings");
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create()
                    .show();
        }
    }

    /**
     * Callback that AgentCvView calls once its data has loaded; it is used by both initialize and
     * reload.
     */
    public interface AfterAgencyLoadLoadedListener {
        void afterDataLoaded();
    }

    @Override
    int getRootLayout() {
        return R.layout.view_agent_cv;
    }

    private void CheckAndReloadAgentCV() {
        // controller of visibilty of component after calling API
        // if agent has not created CV, display a card to direct user into EditAgentCV page
        if (!viewGroupAgentCv.hasAgentCv()) {

            viewGroupAgentCVMarketing.setVisibility(View.VISIBLE);
            viewGroupAgentCv.setVisibility(View.GONE);

            // show agent info on card
            if (!StringUtil.isNullOrEmpty(viewGroupAgentCv.getAgentName())) {
                textViewAgentName.setText("Hi " + viewGroupAgentCv.getAgentName() + ",");
                // Only spaces are removed, so a name of "A B C" shows "evnefen.com.sg/ABC". Other
                // characters are kept as they are.
                String url = viewGroupAgentCv.getAgentName().replace(" ", "");
                textViewUrl.setText("evnefen.com.sg/" + url);
            }

            // display photo from URL
            String photoUrl = viewGroupAgentCv.getAgentPhoto();
            System.out.println("photoUrl " + photoUrl);

            if (!StringUtil.isNullOrEmpty(photoUrl)) {
                if (URLUtil.isHttpsUrl(photoUrl) || URLUtil.isHttpUrl(photoUrl)) {
                    imgLoader.DisplayRoundImage(photoUrl, imgAgentPhoto, this);
                } else if (URLUtil.isHttpsUrl(PackageUtil.getBaseUrl(this) + photoUrl) || URLUtil.isHttpUrl(PackageUtil.getBaseUrl(this) + photoUrl)) {
                    photoUrl = PackageUtil.getBaseUrl(this) + photoUrl;
                    String baseUrl = photoUrl.replace(" ", "%20");
                    imgLoader.DisplayRoundImage(baseUrl, imgAgentPhoto, this);
                }
            }
            // The edit link is hidden while there is no CV; the create button on the card leads to
            // the same loadAgentCV path.
            textViewEdit.setVisibility(View.GONE);
        } else {
            viewGroupAgentCVMarketing.setVisibility(View.GONE);
            viewGroupAgentCv.setVisibility(View.VISIBLE);
            textViewEdit.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        viewGroupAgentCv.reload(new AfterAgencyLoadLoadedListener() {

            @Override
            public void afterDataLoaded() {
                CheckAndReloadAgentCV();
            }
        });
    }
}
