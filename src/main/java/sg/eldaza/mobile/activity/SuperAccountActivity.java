/*
 * Lets a non-agent user register the current account as the super account. The screen shows the
 * stored user email, or a refusal message for agent logins. Tapping the button asks the server
 * whether the account qualifies. A "true" result stores the user id and email through PackageUtil
 * and closes the screen, and any other result shows an error dialog.
 */
package sg.eldaza.mobile.activity;

import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SuperAccountActivity extends BaseActivity {

    @Override
    int getRootLayout() {
        return R.layout.super_account;
    }

    @Override
    void setViews() {
        // The back icon simply delegates to the normal back navigation.
        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView textView = (TextView) findViewById(R.id.textView_email);
        if (!UserDao.getIsAgentLogin(this)) {
            textView.setText(UserDao.getUserEmail(this));
        } else {
            textView.setText("Cannot set as Super Account");
        }
        findViewById(R.id.button_setSuperAccount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agent login is checked again at click time, and for agents the click does
                // nothing.
                if (!UserDao.getIsAgentLogin(SuperAccountActivity.this)) {

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("action", "isStreetSineUser");
                    SimpleRequestResponseTask task = new SimpleRequestResponseTask(SuperAccountActivity.this, "https://www.property-portal.example" + "/mobile/cobroke/postCobrokeListing2.cobroke", params, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                        @Override
                        public void handleResponse(JSONObject jsonObj) throws Exception {
                            // The comparison ignores case, so only a "true" result in any casing
                            // stores the super account; any other value, including "false", shows
                            // the error. A missing "result" key makes getString throw
                            // JSONException.
                            if ("true".equalsIgnoreCase(jsonObj.getString("result"))) {
                                PackageUtil.setSuperAccount(SuperAccountActivity.this, UserDao.getUserId(SuperAccountActivity.this),UserDao.getUserEmail(SuperAccountActivity.this));
                                finish();
                            } else {
                                UIUtil.getAlertDialog(SuperAccountActivity.this, getString(R.string.error),
                                        getString(R.string.superAccount_youCanOnlySet)).show();
                            }
                        }
                    });
                    task.setCloseWhenError(false).execute();

                }
            }
        });
    }

    @Override
    void getParametersFromIntent() {

    }
}
