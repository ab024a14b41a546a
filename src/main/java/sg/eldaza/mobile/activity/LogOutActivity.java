package sg.eldaza.mobile.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.dao.CustomerEnquiryDao;
import sg.eldaza.mobile.dao.SSMConversationDao;
import sg.eldaza.mobile.dao.SSMMessageDao;
import sg.eldaza.mobile.dao.UserDao;

/**
 * Staff row "Log out": shows the logged-in email and, on confirmation, forgets the stored user
 * together with the data cached for that user (SSM conversations and messages, customer
 * enquiries), then returns to the home menu.
 */
public class LogOutActivity extends BaseActivity {

	@Override
	int getRootLayout() {
		return R.layout.activity_log_out;
	}

	/**
	 * No intent extras are read.
	 */
	@Override
	void getParametersFromIntent() {
	}

	@Override
	void setViews() {
		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		TextView textViewEmail = (TextView) findViewById(R.id.textView_email);
		textViewEmail.setText(UserDao.getUserEmail(this));

		findViewById(R.id.button_logOut).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtil.getAlertDialogBuilder(LogOutActivity.this).setTitle(getString(R.string.app_name))
						.setMessage(getString(R.string.logOut_confirm))
						.setNegativeButton(getString(R.string.cancel), null)
						.setPositiveButton(getString(R.string.logOut), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								logOut();
							}
						}).show();
			}
		});
	}

	private void logOut() {
		// The cached chats and enquiries belong to the user being logged out, so they go with it,
		// as LoginDialog does before saving a new user.
		SSMConversationDao conversationDao = new SSMConversationDao(this);
		conversationDao.open();
		conversationDao.removeAllConversations();
		conversationDao.close();

		SSMMessageDao messageDao = new SSMMessageDao(this);
		messageDao.open();
		messageDao.removeAllMessages();
		messageDao.close();

		CustomerEnquiryDao customerEnquiryDao = new CustomerEnquiryDao(this);
		customerEnquiryDao.open();
		customerEnquiryDao.clearCustomerEnquiriesTable();
		customerEnquiryDao.close();

		UserDao.clearUser(this);

		// The home menu is exempt from the login check, so it opens without a user. Screens above
		// it are closed.
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
