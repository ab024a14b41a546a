/*
 * Runs the login flow in a full-screen dialog that cannot be cancelled. login posts to a
 * host-lookup endpoint that may replace the base URL, then posts the credentials, both on a
 * background thread. The reply is kept in jsonResponse, and handleFromServer reads it on the UI
 * thread. That method either shows an error, a reset-account prompt or an upgrade prompt, or on
 * success saves the account, clears stored conversations and messages, dismisses the dialog and
 * moves on. Retrieving a password and resetting an account post to the same login endpoint with an
 * action parameter and show the reply's "Error" text. The username and password fields set by
 * login are reused by doResetAccount, and every request overwrites jsonResponse.
 */
package sg.eldaza.mobile.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.BaseActivity;
import sg.eldaza.mobile.activity.MainActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.GeneralException;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.dao.SSMConversationDao;
import sg.eldaza.mobile.dao.SSMMessageDao;
import sg.eldaza.mobile.helper.LoginHelper;
import sg.eldaza.mobile.infra.JSONHTTPPoster;

public class LoginDialog extends Dialog {
	private Activity activity = null;
	private EditText editTextUsername;
	private EditText editTextPassword;
	private EditText forgetPasswordEditText;
	private String username;
	private String password;
	/**
	 * Written by the background threads and read on the UI thread by handleFromServer; each
	 * request replaces it.
	 */
	private JSONObject jsonResponse;
	/**
	 * Becomes true when a successful login shows a prompt whose own button moves on, so
	 * handleFromServer then skips its automatic navigation.
	 */
	private boolean showPrompt = false;

	public LoginDialog(Activity activity) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar);
		// With both flags off, neither back nor an outside tap closes the dialog; only a
		// successful login dismisses it.
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);

		this.activity = activity;

		this.setContentView(R.layout.loginpanel);

		editTextUsername = (EditText) this.findViewById(R.id.editText_username);
		editTextPassword = (EditText) this.findViewById(R.id.editText_password);
		
		editTextUsername.requestFocus();

		View loginButton = this
				.findViewById(R.id.textView_login);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		
		View forgetPasswordButton = this
				.findViewById(R.id.textView_forgetPassword);
		forgetPasswordButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// show dialog:
				resetPassword();
			}

		});
	}
	
	/**
	 * Opens a prompt whose input field is prefilled with the typed username; pressing retrieve
	 * runs doForgetPassword, which reads that field.
	 */
	private void resetPassword() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext(), R.style.AlertDialogTheme)
				.setTitle(this.getContext().getString(R.string.login_retrievePassword))
				.setMessage(this.getContext().getString(R.string.login_enterEmail))
				.setPositiveButton(this.getContext().getString(R.string.login_retrieve),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								doForgetPassword();
							}
						})
				.setNegativeButton(this.getContext().getString(R.string.cancel), null);

		// Kept in a field because doForgetPassword reads its text later, when the retrieve button
		// is pressed.
		forgetPasswordEditText = new EditText(this.getContext());
		forgetPasswordEditText.setText(editTextUsername.getText());
		builder.setView(forgetPasswordEditText);

		builder.show();
	}

	private void goToMainActivity() {
		Intent i1 = new Intent(activity, MainActivity.class);
		// If MainActivity is already in the task, the activities above it are closed rather than a
		// second copy being started.
		i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(i1);
	}

	private void login() {
		((BaseActivity) activity).showProgressDialog();

		// use a thread to handle network usage.
		// Otherwise, NetworkOnMainThreadException will be thrown on device
		// API >=11 (Honeycomb 3.0).

		(new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// check if network is connected before doing
					// anything
					if (PackageUtil.isNetworkAvailable(activity)) {
						// Trimmed values are kept in fields because saveUserAccount and
						// doResetAccount use them later.
						username = editTextUsername.getText().toString().trim();
						password = editTextPassword.getText().toString().trim();

						// The host lookup is best effort: a GeneralException is ignored and login
						// goes on with the current base URL, but other exceptions reach the outer
						// catch and stop the login.
						try{
							Map<String, String> variables = new HashMap<String, String>();
							variables.put("action", "getMobileApiHost");
							variables.put("username", username);

							JSONObject jsonObject = JSONHTTPPoster.doPost(activity, PackageUtil.getBaseUrl(activity) + "/mobile/cobroke/misc.cobroke", variables);
							if(jsonObject != null && jsonObject.optJSONObject("result") != null) {
								jsonObject = jsonObject.getJSONObject("result");
								if(jsonObject.has("url") && !jsonObject.isNull("url")) {
									String url = jsonObject.getString("url");
									// The base URL changes only for a non-empty http or https URL;
									// any other value leaves it as it was.
									if(!StringUtil.isNullOrEmpty(url) && (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url))) {
										PackageUtil.setBaseUrl(activity, url);
									}
								}
							}
						}catch(GeneralException e) {}
						
						// POST http parameters to login link
						Map<String, String> variables = null;
						// This post goes to the base URL, which the lookup above may just have
						// replaced.
						variables = LoginHelper.getLoginParameter(activity, username, password);

						// doPost may return null; handleFromServer treats null as a server error.
						jsonResponse = JSONHTTPPoster.doPost(activity, PackageUtil.getBaseUrl(activity) + "/mobile/android/login.mobile3", variables);
						((BaseActivity) activity)
								.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											handleFromServer();
											((BaseActivity) activity)
													.hideProgressDialog();
										} catch (Exception e) {
											new ExceptionHandler(activity,
													e).run();
										}
									}
								});
					} else {
						throw new GeneralException(
								"No Network Connection.");
					}
				} catch (Exception e) {
					((BaseActivity) activity)
							.runOnUiThread(new ExceptionHandler(activity,
									e));
				}
			}
		})).start();
	}

	/**
	 * Checks in this order: a null reply shows a server error, then a lowercase "error" key, then
	 * "Error", and only then the "user" object and success flag.
	 */
	private void handleFromServer() throws JSONException {
		if (jsonResponse == null) {
			UIUtil.getAlertDialog(activity, activity.getString(R.string.error), activity.getString(sg.com.evnefen.xvaluewidget.R.string.serverError))
					.show();
		} else {
			if (jsonResponse.has("error")) {
				UIUtil.getAlertDialog(activity, activity.getString(R.string.error),
						jsonResponse.getString("error")).show();
			} else if (jsonResponse.has("Error")) {
				UIUtil.getAlertDialog(activity, activity.getString(R.string.error),
						jsonResponse.getString("Error")).show();
			} else {
				boolean loginSuccessful = LoginHelper
						.isLoginSuccessful(this.jsonResponse);
				// If "user" is missing, JSONException goes to the caller's catch and
				// ExceptionHandler shows it.
				JSONObject JSonUserObject = ((JSONObject) this.jsonResponse
						.get("user"));

				if (!loginSuccessful) { // login failure
					// Only a "resetable" value that reads "true" in any letter case offers the
					// account reset.
					if (JSonUserObject.has("resetable")
							&& JSonUserObject.getString("resetable").equalsIgnoreCase("true")) {
						showResetPrompt("Login Failure",
								JSonUserObject.has("errorMsg") ? JSonUserObject
										.getString("errorMsg") : null);
					} else if(JSonUserObject.has("upgradeAvailable")) {
						String playStoreUrl = PackageUtil.getPlayStoreUrl(activity);
						// The response's appURL is used first; the URL from
						// PackageUtil.getPlayStoreUrl is the fallback.
						final String urlFinal = JSonUserObject.has("appURL") ? JSonUserObject
								.getString("appURL") : playStoreUrl;
						
						UIUtil.getAlertDialogBuilder(activity)
				        .setMessage(JSonUserObject.getString("upgradeAvailable"))
				        .setPositiveButton(R.string.upgrade, new DialogInterface.OnClickListener() {
				            
							public void onClick(DialogInterface dialog, int which) {
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse(urlFinal));
								activity.startActivity(i);
							}
				        }).show();
					} else {
						// The message falls back to "Login fail" when the server gives no
						// errorMsg.
						final String errorMsg = JSonUserObject.has("errorMsg") ? JSonUserObject
								.getString("errorMsg") : "Login fail";
		
						UIUtil.getAlertDialog(activity, activity.getString(R.string.error), errorMsg).show();
					}
				} else { // login successful
							// prompt first time login message
					try {
						// A missing key or a non-string value throws, and the catch below swallows
						// it, so login still completes without the message.
						String firstTimeLoginMessage = (String) JSonUserObject
								.get("FirstTimeLoginMessage");
						if (!StringUtil.isNullOrEmpty(firstTimeLoginMessage)) {
							// This prompt's OK button calls goToMainActivity, so the automatic
							// navigation further down is skipped.
							showPrompt = true;
							UIUtil.getAlertDialogBuilder(activity)
							.setTitle(R.string.message)
							.setMessage(
									firstTimeLoginMessage)
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											goToMainActivity();
										}
									}).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					
					try {
						// Handled apart from the first-login message, so both prompts can appear;
						// either one sets showPrompt.
						String upgradeAvailableMessage = (String) JSonUserObject.get("upgradeAvailable");
						if (!StringUtil.isNullOrEmpty(upgradeAvailableMessage)) {
							showPrompt = true;
							showUpgradeBoxPrompt(activity.getString(R.string.message), upgradeAvailableMessage);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The account is saved whether or not any prompt was shown.
					LoginHelper.saveUserAccount(activity, JSonUserObject,
							false, username, password);
					LoginHelper.saveStatistics(activity, JSonUserObject);

					// remove all conversation and messages
					SSMConversationDao conversationDao = new SSMConversationDao(
							activity);
					// Each DAO is opened, cleared and closed in turn, so every successful login
					// empties the stored conversations and messages.
					conversationDao.open();
					conversationDao.removeAllConversations();
					conversationDao.close();
					SSMMessageDao messageDao = new SSMMessageDao(activity);
					messageDao.open();
					messageDao.removeAllMessages();
					messageDao.close();

					// The prompts above were built on the activity, so dismissing this dialog
					// leaves them visible.
					this.dismiss();

					if (!showPrompt) {
						try {
							// If "advisorUpgrade" is missing or not a boolean, getBoolean throws
							// and the catch below swallows it, so no screen change happens.
							if (jsonResponse.getBoolean("advisorUpgrade")) {
								((BaseActivity) activity)
										.showAdvisorAppSplashScreen();
							} else {
								goToMainActivity();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Unlike the login dialog, this prompt can be cancelled; pressing reset starts doResetAccount.
	 */
	private void showResetPrompt(String title, String errorMsg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
				.setMessage(errorMsg)
				.setTitle(title)
				.setNegativeButton(R.string.cancel, null)
				.setCancelable(true)
				.setPositiveButton(R.string.login_resetAccount,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								doResetAccount();
							}
						});
		builder.show();
	}

	/**
	 * Sends the username from the last login attempt with action resetAccount under the key
	 * "userName".
	 */
	private void doResetAccount() {
		((BaseActivity) activity).showProgressDialog();

		// use a thread to handle network usage.
		// Otherwise, NetworkOnMainThreadException will be thrown on device API
		// >=11 (Honeycomb 3.0).
		(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> variables = new HashMap<String, String>();
					variables.put("action", "resetAccount");
					variables.put("userName", username);

					// The reply goes both into a final local, so the UI runnable can reach it, and
					// into jsonResponse.
					final JSONObject json = jsonResponse = JSONHTTPPoster.doPost(activity, PackageUtil.getBaseUrl(activity) + "/mobile/android/login.mobile3", variables);

					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((BaseActivity) activity).hideProgressDialog();
	
							try {
								// The "Error" value is shown as the message whatever the outcome;
								// a null reply or a missing key throws and goes to
								// ExceptionHandler.
								String resultString = json.getString("Error");
								((BaseActivity) activity).showAlertDialog(activity
										.getString(com.android.widget.R.string.app_name), resultString);
							} catch (Exception e) {
								new ExceptionHandler(activity, e).run();
							}
						}
					});
				} catch (Exception e) {
					activity.runOnUiThread(new ExceptionHandler(activity, e));
				}
			}
		})).start();
	}

	/**
	 * Upgrade opens the store URL, "not now" continues to MainActivity, and cancelling only closes
	 * the prompt without any navigation.
	 */
	private void showUpgradeBoxPrompt(String title, String errorMsg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
				.setMessage(errorMsg)
				.setTitle(title)
				.setPositiveButton(R.string.login_upgrade,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								goToPlayStore();
							}
						}).setCancelable(true).setNeutralButton(R.string.login_notNow,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								goToMainActivity();
							}
						});
		builder.show();
	}

	private void goToPlayStore() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		// The URL comes from PackageUtil.getPlayStoreUrl and opens through ACTION_VIEW in
		// whichever app handles it.
		i.setData(Uri.parse(PackageUtil.getPlayStoreUrl(activity)));
		activity.startActivity(i);
	}

	/**
	 * Sends the text of forgetPasswordEditText with action retrievePassword; like doResetAccount,
	 * it shows the reply's "Error" value as the message.
	 */
	private void doForgetPassword() {
		((BaseActivity) activity).showProgressDialog();

		// use a thread to handle network usage.
		// Otherwise, NetworkOnMainThreadException will be thrown on device API
		// >=11 (Honeycomb 3.0).
		(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> variables = new HashMap<String, String>();
					variables.put("action", "retrievePassword");
					// The text is read raw, without the trim that login applies to the username.
					variables.put("userName", forgetPasswordEditText.getText().toString());

					final JSONObject json = jsonResponse = JSONHTTPPoster.doPost(activity, PackageUtil.getBaseUrl(activity) + "/mobile/android/login.mobile3", variables);

					((BaseActivity) activity).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((BaseActivity) activity).hideProgressDialog();
	
							try {
								String resultString = json.getString("Error");
								((BaseActivity) activity).showAlertDialog(activity
										.getString(com.android.widget.R.string.app_name), resultString);
							} catch (Exception e) {
								new ExceptionHandler(activity, e).run();
							}
						}
					});
				} catch (Exception e) {
					((BaseActivity) activity).runOnUiThread(new ExceptionHandler(
							activity, e));
				}
			}
		})).start();
	}
}
