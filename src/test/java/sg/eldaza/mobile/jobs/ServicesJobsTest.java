/*
 * Robolectric tests that drive the app's activities, services and receivers from launch, one
 * feature per test, through the AppRule fixture, whose server is given subscription grants before
 * the app is launched. Each test taps entries, types text or sends synthetic touch and sensor
 * events. It then lets queued work run with Platform.settle or AppRule.settleUntil and checks
 * visible text, started intents, dialogs, notifications, stored records or written files. Private
 * helpers read the latest Robolectric dialog, search view trees for exact text, flatten table rows
 * and unit tags into strings, and reach each calculator through the drawer. Within a test the
 * order matters: a grant must precede launchLoggedIn, and a settle must follow any click whose
 * effect arrives on a later looper pass.
 */
package sg.eldaza.mobile.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.fcm.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import host.AppRule;
import host.Platform;
import sg.eldaza.mobile.activity.ABSDCalculatorActivity;
import sg.eldaza.mobile.activity.FengShuiActivity;
import sg.eldaza.mobile.activity.FengShuiInfoActivity;
import sg.eldaza.mobile.activity.MortgageAffordabilityCalculator;
import sg.eldaza.mobile.activity.MortgageCalculatorAmortizationActivity;
import sg.eldaza.mobile.activity.MortgageServicingRatioCalculatorActivity;
import sg.eldaza.mobile.activity.NPMProjectInformationActivity;
import sg.eldaza.mobile.activity.NPMProjectSelectionActivity;
import sg.eldaza.mobile.activity.PropertyNewsActivity;
import sg.eldaza.mobile.activity.PropertyNewsPagerActivity;
import sg.eldaza.mobile.activity.XTVVideoActivity;
import sg.eldaza.mobile.activity.XTV_Listing_Activity;
import sg.eldaza.mobile.activity.BaseActivity;
import sg.eldaza.mobile.activity.CommunicationActivity;
import sg.eldaza.mobile.activity.NewAnnouncement;
import sg.eldaza.mobile.activity.CapitalGainCalculatorActivity;
import sg.eldaza.mobile.activity.FeedbackActivity;
import sg.eldaza.mobile.activity.HandleUncaughtExceptionActivity;
import sg.eldaza.mobile.activity.LogOutActivity;
import sg.eldaza.mobile.activity.MainActivity;
import sg.eldaza.mobile.activity.MyDashboardActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.RentalYieldGainCalculatorActivity;
import sg.eldaza.mobile.activity.SimpleCalculatorActivity;
import sg.eldaza.mobile.activity.SuperAccountActivity;
import sg.eldaza.mobile.activity.SwitchServersActivity;
import sg.eldaza.mobile.activity.TotalDebtServiceRatioCalculatorActivity;
import sg.eldaza.mobile.activity.TrainingsActivity;
import sg.eldaza.mobile.activity.TrainingsDetailsActivity;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.dao.UserDao;

/**
 * The home menu (drawer counts, badges), account, servers, push messages, crash reports, feedback,
 * trainings, calculators, luo pan, news, xTV and new-project management from the program's start against the stand-in
 * server. Subscription-gated entries get "HRD" (none of the gates' excluded codes) before login.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest {

	@Rule
	public AppRule app = new AppRule();

	/**
	 * The grant has to come before the launch, since the launch is what the app's gated entries
	 * are decided from. Tests that reverse the order, or skip the grant, see the gate as
	 * trainingsAndCalculatorsStayClosedWithoutAQualifyingSubscription does.
	 */
	private MainActivity subscribedMain() {
		app.server().grantSubscription(AppRule.EMAIL, "HRD");
		return app.launchLoggedIn();
	}

	/**
	 * Returns an empty string rather than null when no dialog has been shown, so callers can call
	 * contains on it and pass it as an assertion message. The latest dialog may already be
	 * dismissed or may come from earlier work, so callers match on the text they expect instead of
	 * trusting which dialog it is.
	 */
	private static String latestDialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null ? "" : AppRule.text(d);
	}

	/**
	 * Sets the text in one step, which runs any text watcher on the field but sends no key events;
	 * validation tied to a watcher fires here (see the "must be a number" check), while validation
	 * on a button waits for click.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Settling after the click lets the dialogs, started activities and posted callbacks that the
	 * click queued run before the caller asserts; without it a check right after the click can see
	 * the screen as it was before.
	 */
	private static void click(Activity a, int id) {
		AppRule.click(a.findViewById(id));
		Platform.settle();
	}

	/**
	 * AppCompat and framework AlertDialogs share no getButton, so the latest dialog is cast to
	 * whichever class it is; which is one of the DialogInterface BUTTON_ constants, e.g.
	 * BUTTON_POSITIVE. If no dialog was shown, the test fails inside this helper.
	 */
	private static void clickCompatDialogButton(int which) {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d instanceof androidx.appcompat.app.AlertDialog) {
			AppRule.click(((androidx.appcompat.app.AlertDialog) d).getButton(which));
		} else {
			AppRule.click(((AlertDialog) d).getButton(which));
		}
		Platform.settle();
	}

	// ---- what the home menu shows after login

	@Test
	public void homeShowsUnreadBadgesAndTheDrawerCountsListings() {
		// Logged in without a grant, so only entries that need no subscription code are in play
		// here.
		MainActivity main = app.launchLoggedIn();
		TextView alerts = main.findViewById(R.id.textView_alertsBadge);
		// The badges are filled only once the server's answers arrive, so the test waits for the
		// alerts badge to gain text before reading any of them.
		AppRule.settleUntil(() -> alerts.getText().length() > 0);
		// Each badge adds "name count " or "name - " when hidden, so the expected string also pins
		// down which badges are visible.
		String badges = badge(main, R.id.textView_ssmBadge) + badge(main, R.id.textView_customerLeadBadge)
				+ badge(main, R.id.textView_alertsBadge) + badge(main, R.id.textView_myClientBadge);
		// alert "Bishan, sale, 1-2M, 3-4 rooms" matches one listing of another agent (30010); the
		// blast "Clementi new launch" is the third conversation with a message the user hasn't read
		assertEquals("ssm 3 leads 1 alerts 1 clients 2 ", badges);
		// Opening the shortcuts drawer must show the listing count; the check looks for the digit
		// anywhere on screen, so it proves presence rather than position.
		app.tap(main, "Click shortcuts");
		String screen = AppRule.text(main);
		assertTrue(screen, screen.contains("3"));
	}

	/**
	 * Derives the label from the view's resource entry name: "textView_customerLeadBadge" loses
	 * its prefix and suffix to become "customerLead" and is then renamed "leads".
	 * "textView_ssmBadge" stays "ssm". A badge whose visibility is not VISIBLE reads "-", so a
	 * hidden badge never passes as one with empty text.
	 */
	private static String badge(Activity a, int id) {
		TextView t = a.findViewById(id);
		String name = a.getResources().getResourceEntryName(id).replace("textView_", "").replace("Badge", "");
		name = name.equals("customerLead") ? "leads" : name.equals("myClient") ? "clients" : name;
		return name + " " + (t.getVisibility() == View.VISIBLE ? t.getText() : "-") + " ";
	}

	// ---- my account

	@Test
	public void myAccountShowsTheUsersSubscriptionAndStatistics() {
		// The dashboard is reached from the home entry, not launched directly, so it gets the same
		// intent the app builds.
		MainActivity main = subscribedMain();
		app.tap(main, "My account");
		MyDashboardActivity dashboard = app.follow(main, MyDashboardActivity.class);
		// The statistic is formatted with a thousands separator and arrives after a server call;
		// waiting for "1,284" proves both that it loaded and how it is shown.
		AppRule.settleUntil(() -> AppRule.text(dashboard).contains("1,284"));
		String screen = AppRule.text(dashboard);
		assertTrue(screen, screen.contains("Tan Wei Ming") && screen.contains("R012345A") && screen.contains("1,284"));
		// the newest enquiries of the agent, as the server sorts them
		assertTrue(screen, screen.contains("Can I view this Saturday?"));
		// A failed call would show this text somewhere on the dashboard, so its absence checks
		// that every section loaded.
		assertFalse(screen, screen.contains("General error"));

		// topping up listing credits: the package picked over the best value goes to its (unpaid) payment page
		click(dashboard, R.id.textView_TopUpClassified);
		// The top-up picker is a dialog, so the package row is found by its label inside the
		// dialog's decor view; the label has two spaces before the price, exactly as the app
		// builds it.
		Dialog topUp = ShadowDialog.getLatestDialog();
		AppRule.click(AppRule.find(topUp.getWindow().getDecorView(), "600 credits  $240.00 SGD"));
		// The terms checkbox must be ticked before submit; the intent checked below is only
		// started once it is.
		AppRule.click(topUp.findViewById(R.id.checkBoxCreditTermsOfSale));
		AppRule.click(topUp.findViewById(R.id.textViewCreditSubmit));
		// Submitting starts a browser-style activity rather than calling the server, so the
		// payment URL is read from the next started intent: the server's base URL, then the path,
		// with credit=600 for the package picked.
		Intent payment = Shadows.shadowOf(dashboard).getNextStartedActivity();
		assertEquals(app.server().baseUrl() + "/buy-credits?credit=600", payment.getDataString());
	}

	// ---- switch servers

	@Test
	public void switchServersPointsTheAppAtTheTypedHost() {
		// Launched without logging in: switching servers does not need a user.
		MainActivity main = app.launch();
		// Called directly with null as its argument instead of through a menu tap, because the
		// entry is hidden from agents (see staffEntriesAreHiddenFromAnAgent).
		main.goToSwitchServers(null);
		SwitchServersActivity screen = app.follow(main, SwitchServersActivity.class);
		// the server list lives on a fixed outside host: the call fails and the list stays empty
		assertEquals(0, ((android.view.ViewGroup) screen.findViewById(R.id.viewGroup_fromServerContainer)).getChildCount());
		app.tap(screen, "Manually key in");
		String host = app.server().baseUrl().replace("http://", "");
		type(screen, R.id.editText_keyInServer, host);
		click(screen, R.id.button_submitKeyIn);
		// Switching asks for confirmation, and only the positive button applies the new host.
		clickCompatDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("http://" + host, PackageUtil.getBaseUrl(screen));
		// After a switch the screen finishes itself, so the user lands back where they came from.
		assertTrue(screen.isFinishing());
	}

	// ---- super account, log out

	@Test
	public void superAccountFailsOnTheUnreachableStaffCheckAndLogOutForgetsTheUser() {
		// A logged-in user is needed, because both screens act on the stored user.
		MainActivity main = app.launchLoggedIn();
		main.goToSuperAccount(null);
		SuperAccountActivity superAccount = app.follow(main, SuperAccountActivity.class);
		assertTrue(AppRule.text(superAccount).contains(AppRule.EMAIL));
		click(superAccount, R.id.button_setSuperAccount);
		// The check against the staff service fails in tests, and the failure surfaces as a
		// dialog; the test waits until one is showing before reading the stored value.
		AppRule.settleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// On failure no super-account id is stored, and the assertion accepts both null and empty
		// so it does not depend on which the app writes.
		assertTrue(PackageUtil.getSuperAccountId(superAccount) == null || PackageUtil.getSuperAccountId(superAccount).isEmpty());

		main.goToLogOut(null);
		LogOutActivity logOut = app.follow(main, LogOutActivity.class);
		click(logOut, R.id.button_logOut);
		// Log out also asks for confirmation; the stored user id is only cleared after the
		// positive button.
		clickCompatDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(UserDao.getUserId(logOut) == null || UserDao.getUserId(logOut).isEmpty());
		// Logging out returns to MainActivity, which follow must find as the next started activity
		// of the log-out screen.
		assertEquals(MainActivity.class, app.follow(logOut, MainActivity.class).getClass());
	}

	// ---- push messages

	@Test
	public void pushMessageForAChatPostsANotification() {
		// A logged-in user is set up first so the service has an account to show the message for.
		app.launchLoggedIn();
		// The service is created but never started; onMessageReceived is called directly below, on
		// the test thread, as the framework would after delivery.
		MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
		// The data keys are the ones the service reads; "type" "ssm" with "1to1Type" "1" is the
		// combination whose notification title is checked.
		RemoteMessage message = new RemoteMessage.Builder("sender@fcm.googleapis.com")
				.addData("payload", "Is the unit still available?").addData("conversationId", "5001")
				.addData("otherUserName", "Lim Siew Ling").addData("1to1Type", "1").addData("type", "ssm")
				.addData("dateSent", "2024-05-03 10:00:00").build();
		service.onMessageReceived(message);
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification must be posted for one message, which also rules out a
		// duplicate summary notification.
		assertEquals(1, Shadows.shadowOf(manager).size());
		assertEquals("SSM : SSM Cobroke", Shadows.shadowOf(Shadows.shadowOf(manager).getAllNotifications().get(0)).getContentTitle());
	}

	@Test
	public void c2dmPushForAChatIsKeptAsTheChatsUnreadLatestMessage() {
		// The user must be logged in, since the receiver stores the chat under the current
		// account.
		app.launchLoggedIn();
		Intent push = new Intent(com.google.android.c2dm.C2DMBaseReceiver.C2DM_INTENT)
				.putExtra("payload", "Great, my buyer can do Saturday 3pm.").putExtra("conversationId", "5001")
				.putExtra("messageId", "70003").putExtra("dateSent", "2024-05-02 08:30:00").putExtra("isFromOtherUser", "true")
				.putExtra("otherUser", "1002").putExtra("otherUserName", "Lim Siew Ling").putExtra("otherUserNumber", "98765432");
		// buildIntentService plus handleIntent runs the intent service's work synchronously on the
		// test thread, so the stores below already hold the result.
		Robolectric.buildIntentService(sg.eldaza.mobile.activity.C2DMReceiver.class, push).create().handleIntent();

		// what the chats list and the chat read from the device's own store
		Context context = RuntimeEnvironment.getApplication();
		// Reads back through the app's own DAOs rather than through the UI; each DAO is opened
		// before the query and closed right after, as its open and close pair requires.
		sg.eldaza.mobile.dao.SSMConversationDao conversations = new sg.eldaza.mobile.dao.SSMConversationDao(context);
		conversations.open();
		sg.eldaza.mobile.domain.SsmConversationPO chat = conversations.getSsmConversationById("5001");
		conversations.close();
		assertNotNull(chat);
		assertEquals("Great, my buyer can do Saturday 3pm.", chat.getMessage());
		// The unread flag is kept as the string "true", not a boolean, and a message from the
		// other user must set it.
		assertEquals("true", chat.getUnreadInd());
		sg.eldaza.mobile.dao.SSMMessageDao messages = new sg.eldaza.mobile.dao.SSMMessageDao(context);
		messages.open();
		// The message itself is stored under the pushed messageId, separately from the chat's
		// latest-message copy.
		sg.eldaza.mobile.domain.SsmMessagesPO message = messages.getSsmMessageById("70003");
		messages.close();
		assertNotNull(message);
		assertEquals("Great, my buyer can do Saturday 3pm.", message.getMessage());
	}

	// ---- crash reports

	@Test
	public void crashReportIsSentToTheServer() {
		// Launching first leaves the app initialised as after a real start, which the crash screen
		// expects.
		app.launch();
		Context context = RuntimeEnvironment.getApplication();
		// The crash screen reads its report text from shared preferences under this key, so the
		// text is stored before the screen is built.
		PackageUtil.setValueByKeyToSharedPreference(context, null, HandleUncaughtExceptionActivity.KEY_UNCAUGHT_EXCEPTION_MESSAGE,
				"java.lang.IllegalStateException: boom\n\tat sg.eldaza.mobile.activity.MainActivity.onCreate");
		// Resolving the action first proves the manifest declares it for this package, so a
		// renamed action fails here rather than in activity setup.
		Intent intent = new Intent("sg.eldaza.mobile.activity.HANDLE_UNCAUGHT_EXCEPTION").setPackage(context.getPackageName());
		assertNotNull(context.getPackageManager().resolveActivity(intent, 0));
		HandleUncaughtExceptionActivity crash = Robolectric.buildActivity(HandleUncaughtExceptionActivity.class, intent).setup().get();
		// the crash screen's own dialog (not one left by the launch's background work)
		androidx.appcompat.app.AlertDialog found = null;
		// The launch's background work can leave other dialogs showing, so the loop keeps only a
		// showing AppCompat dialog whose context, unwrapped through ContextWrapper layers such as
		// a theme wrapper, is the crash activity. The last such dialog wins.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			Context owner = d.getContext();
			while (owner instanceof android.content.ContextWrapper && owner != crash) {
				owner = ((android.content.ContextWrapper) owner).getBaseContext();
			}
			if (d instanceof androidx.appcompat.app.AlertDialog && d.isShowing() && owner == crash) {
				found = (androidx.appcompat.app.AlertDialog) d;
			}
		}
		assertNotNull(found);
		androidx.appcompat.app.AlertDialog dialog = found;
		AppRule.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		// Sending is asynchronous; the button's label turning to "Sent" marks completion, and the
		// button is then disabled so the same report cannot be sent twice.
		AppRule.settleUntil(() -> "Sent".contentEquals(dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText()));
		assertEquals("Sent", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
	}

	// ---- feedback

	@Test
	public void feedbackShowsTheEmailActionTheServerAllows() {
		// Feedback is also reachable without a grant (see the gate test), so the grant here only
		// mirrors the other screens.
		MainActivity main = subscribedMain();
		app.tap(main, "Feedback");
		FeedbackActivity feedback = app.follow(main, FeedbackActivity.class);
		// The email button is shown only when the server allows that action.
		assertEquals(View.VISIBLE, feedback.findViewById(R.id.ButtonEmailUs).getVisibility());
		click(feedback, R.id.ButtonEmailUs);
		// The button opens a system chooser, not a mail app directly, so only the intent's action
		// is checked.
		Intent chooser = Shadows.shadowOf(feedback).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
	}

	// ---- trainings

	@Test
	public void registeringForAFreeTrainingConfirmsIt() {
		// The trainings entry is gated, so the grant is required to reach the list.
		MainActivity main = subscribedMain();
		app.tap(main, "Trainings");
		TrainingsActivity trainings = app.follow(main, TrainingsActivity.class);
		ListView list = trainings.findViewById(R.id.listview_trainings);
		// The adapter count is checked right after follow, so the list must already be filled by
		// the time the screen is followed.
		assertEquals(2, list.getAdapter().getCount());
		AppRule.click(findRowWith(trainings.findViewById(R.id.listview_trainings), "Getting started with the agent app"));
		TrainingsDetailsActivity details = app.follow(trainings, TrainingsDetailsActivity.class);
		ListView schedules = details.findViewById(R.id.listview_trainingsDetails);
		// Matches the schedule row by its exact "20 places left." text, which picks the open
		// schedule over the full one.
		View row = findRowWith(schedules, "20 places left.");
		AppRule.click(row.findViewById(R.id.ButtonRegister));
		// The register button queues its confirmation dialog, so a settle is needed before that
		// dialog can be clicked.
		Platform.settle();
		clickCompatDialogButton(AlertDialog.BUTTON_POSITIVE);
		// The confirmation is a second dialog that appears only after the server answers, so the
		// test waits for its text.
		AppRule.settleUntil(() -> latestDialogText().contains("You are registered"));
		assertTrue(latestDialogText(), latestDialogText().contains("You are registered for Getting started with the agent app"));
	}

	/**
	 * Builds a fresh view for each position through the adapter, so rows scrolled off screen are
	 * searched as well. Only for the first match does it ask AppRule.row for that position's row.
	 * Without a match it throws AssertionError naming the text.
	 */
	private static View findRowWith(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (contains(list.getAdapter().getView(i, null, list), text)) {
				return AppRule.row(list, i);
			}
		}
		throw new AssertionError("no row with " + text);
	}

	/**
	 * Matches a TextView whose whole text equals the given one, not a substring: "20 places left."
	 * does not match "20 places left". It searches children depth first and stops at the first
	 * hit.
	 */
	private static boolean contains(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return true;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				if (contains(((android.view.ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	// ---- calculators (offline)

	@Test
	public void calculatorsWorkOutFiguresAsByHand() {
		// The calculators entry opens the simple calculator first; the others are reached from its
		// drawer.
		MainActivity main = subscribedMain();
		app.tap(main, "Calculators");
		SimpleCalculatorActivity simple = app.follow(main, SimpleCalculatorActivity.class);
		// Keys are tapped by their labels: 12 x 35 = 420.
		for (String key : new String[] {"1", "2", "x", "3", "5", "="}) {
			app.tap(simple, key);
		}
		assertEquals("420", ((TextView) simple.findViewById(R.id.textViewSimpleCalculatorDisplay)).getText().toString());

		// capital gain: 1,000,000 -> 1,210,000 in 2 years = (1.21^(1/2) - 1) x 100 = 10.000 % a year
		CapitalGainCalculatorActivity gain = openFromDrawer(simple, 3, CapitalGainCalculatorActivity.class);
		type(gain, R.id.EditTextSellingPrice, "1210000");
		type(gain, R.id.EditTextPurchasePrice, "1000000");
		type(gain, R.id.EditTextNumofYrHolding, "2");
		click(gain, R.id.ButtonCalulateCapitalGain);
		// The result is written into an EditText, to three decimals.
		assertEquals("10.000", ((EditText) gain.findViewById(R.id.EditTextAnnualizedCapitalGainPerYr)).getText().toString());

		// rental yield: 3,000 x 12 = 36,000 on 1,000,000 = 3.600 % gross
		RentalYieldGainCalculatorActivity yield = openFromDrawer(gain, 4, RentalYieldGainCalculatorActivity.class);
		// Down payment, interest and expenses are filled because the screen needs them, but the
		// gross yield uses only rent and price.
		type(yield, R.id.EditTextRentalYieldSalePrice, "1000000");
		type(yield, R.id.EditTextRentalYieldDownPayment, "20");
		type(yield, R.id.EditTextRentalYieldYrlyInterestRate, "2");
		type(yield, R.id.EditTextRentalYieldGrossRentPerMth, "3000");
		type(yield, R.id.EditTextRentalYieldExpensesPerMth, "10");
		click(yield, R.id.ButtonCalulateRentalYield);
		assertEquals("3.600", ((EditText) yield.findViewById(R.id.EditTextRentalYieldGrossYield)).getText().toString());
	}

	/**
	 * Taps "Calculators" on the current screen to open its drawer, clicks the row at position and
	 * returns the activity it started. Chaining calls works because each call starts from the
	 * screen the last one returned.
	 */
	private <T extends Activity> T openFromDrawer(Activity from, int position, Class<T> expected) {
		app.tap(from, "Calculators");
		ListView drawer = from.findViewById(R.id.left_drawer);
		AppRule.clickRow(drawer, position);
		return app.follow(from, expected);
	}

	/**
	 * Only the purchase price is left out, so the dialog must name a field that was not entered.
	 */
	@Test
	public void calculatorNamesTheFieldLeftEmpty() {
		MainActivity main = subscribedMain();
		app.tap(main, "Calculators");
		SimpleCalculatorActivity simple = app.follow(main, SimpleCalculatorActivity.class);
		CapitalGainCalculatorActivity gain = openFromDrawer(simple, 3, CapitalGainCalculatorActivity.class);
		type(gain, R.id.EditTextSellingPrice, "1210000");
		type(gain, R.id.EditTextNumofYrHolding, "2");
		click(gain, R.id.ButtonCalulateCapitalGain);
		assertTrue(latestDialogText(), latestDialogText().contains("not entered"));
		// On missing input the result field stays empty rather than showing a partial figure.
		assertEquals("", ((EditText) gain.findViewById(R.id.EditTextAnnualizedCapitalGainPerYr)).getText().toString());
	}

	// ---- ratio and affordability calculators

	@Test
	public void ratioAndAffordabilityCalculatorsWorkOutFiguresAsByHand() {
		// The MSR figures go through the borrower 1 fields only.
		SimpleCalculatorActivity simple = openCalculators();
		// MSR: income 5,000 + 70% of a 1,000 bonus = 5,700; instalment 1,000 / 5,700 = 17.54 %
		MortgageServicingRatioCalculatorActivity msr = openFromDrawer(simple, 1, MortgageServicingRatioCalculatorActivity.class);
		type(msr, R.id.EditTextFixedMonthlySalaryB1, "5000");
		type(msr, R.id.EditTextMonthlyBonusCommisionB1, "1000");
		type(msr, R.id.EditTextExistingHousingLoadMonthlyInstallmentB1, "1000");
		click(msr, R.id.ButtonCalulate);
		// Income is shown with a dollar sign and grouping; the ratio below has two decimals and no
		// percent sign, unlike the TDSR figure, which has one.
		assertEquals("$5,700", shown(msr, R.id.calculator_totalIncome));
		assertEquals("17.54", shown(msr, R.id.calculator_MSR));

		// affordability: 1,000 a month at 3.6 % (r = 0.003) over 300 months: (1.003^300 = 2.456227)
		// 1,000 x 1.456227 / (0.003 x 2.456227) = 197,627; at 80 % of value the price is 247,034
		MortgageAffordabilityCalculator afford = openFromDrawer(msr, 6, MortgageAffordabilityCalculator.class);
		// The term is typed in years; the formula above uses 25 x 12 = 300 months.
		type(afford, R.id.EditTextMaxMthlyMortgagePayment, "1000");
		type(afford, R.id.EditTextInterestRate, "3.6");
		type(afford, R.id.EditTextTermofLoanPeriod, "25");
		type(afford, R.id.EditTextLoanToValue, "80");
		click(afford, R.id.ButtonCalulateMaxLoanAmt);
		assertEquals("$197,627", shown(afford, R.id.EditTextMaxLoanAmount));
		assertEquals("$247,034", shown(afford, R.id.EditTextMaxTotalPropPrice));
	}

	// ---- stamp duty and instalment, amortization table and its PDF

	@Test
	public void stampDutyInstalmentAndAmortizationPdfAsByHand() throws Exception {
		// The selections below depend on the spinners' item order, since they are set by index.
		ABSDCalculatorActivity absd = openFromDrawer(openCalculators(), 5, ABSDCalculatorActivity.class);
		((android.widget.Spinner) absd.findViewById(R.id.spinner_typeofBuyer)).setSelection(7); // Singaporean, second home
		((android.widget.Spinner) absd.findViewById(R.id.spinner_holdingPeriod)).setSelection(1); // less than 1 year
		type(absd, R.id.EditTextDnPaymentPercent1, "20");
		type(absd, R.id.EditTextPurchasePrice1, "1000000");
		type(absd, R.id.EditTextLoanPeriod1, "25");
		type(absd, R.id.EditTextAnnualInterest1, "3.5");
		// The sale button fills the instalment, duties and cash outlay in one pass.
		click(absd, R.id.Button_CalulateSale);
		// loan 800,000 at 3.5 % over 300 months: 800,000 x r x (1+r)^300 / ((1+r)^300 - 1) = 4,004.99
		assertEquals("$4,005", shown(absd, R.id.EditTextMonthlyInstallment1));
		// duty: 1,800 + 3,600 + 3 % of 640,000 = 24,600; second home 12 % = 120,000; total 144,600
		assertEquals("$24,600", shown(absd, R.id.EditTextbuyerStampDuty));
		// The additional duty and the seller's duty are both 12 % of 1,000,000 here, but they come
		// from different spinners: buyer type and holding period.
		assertEquals("$120,000", shown(absd, R.id.EditTextadditionalBuyerStampDuty));
		assertEquals("$344,600", shown(absd, R.id.EditTexttotalInitialCashLayout)); // + 200,000 down
		assertEquals("$120,000", shown(absd, R.id.EditTextsellerStampDuty)); // 12 % under one year

		// The table button uses the same loan inputs, so it must come after they are typed.
		click(absd, R.id.Button_AmortizationTable);
		MortgageCalculatorAmortizationActivity table = app.follow(absd, MortgageCalculatorAmortizationActivity.class);
		android.widget.TableLayout rows = table.findViewById(R.id.tableLayoutAmortizationTable);
		// month 1: interest 800,000 x 0.035 / 12 = 2,333; principal 4,004 - 2,333 = 1,671
		assertEquals("1 $4,004 $2,333 $1,671 $798,328", row(rows, rows.getChildCount() - 301));
		// The total row adds up: 401,496 interest + 800,000 principal = 1,201,496 paid.
		assertEquals("Total $1,201,496 $401,496 $800,000 $800,000", row(rows, rows.getChildCount() - 1));

		// Writing the PDF needs storage permissions, which are granted before the download icon is
		// tapped; without them no file is written.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
				android.Manifest.permission.READ_EXTERNAL_STORAGE);
		AppRule.click(table.findViewById(R.id.imgViewDownload));
		// Idling the main looper for three seconds lets delayed posts from the PDF writer run
		// before the view intent is read.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		Intent view = Shadows.shadowOf(table).getNextStartedActivity();
		assertEquals("application/pdf", view.getType());
		// Exactly one file must be written to the app's external pdf folder, and it must begin
		// with the "%PDF-" header that every PDF file starts with.
		java.io.File[] pdfs = table.getExternalFilesDir("/pdf/agentconnect").listFiles();
		assertEquals(1, pdfs.length);
		byte[] head = new byte[5];
		try (java.io.FileInputStream in = new java.io.FileInputStream(pdfs[0])) {
			in.read(head);
		}
		assertEquals("%PDF-", new String(head, "US-ASCII"));
	}

	@Test
	public void amortizationTableAtZeroInterestSplitsTheLoanEvenly() {
		ABSDCalculatorActivity absd = openFromDrawer(openCalculators(), 5, ABSDCalculatorActivity.class);
		// The stamp-duty spinners are left as they are, since only the table is opened.
		type(absd, R.id.EditTextDnPaymentPercent1, "20");
		type(absd, R.id.EditTextPurchasePrice1, "1000000");
		type(absd, R.id.EditTextLoanPeriod1, "25");
		type(absd, R.id.EditTextAnnualInterest1, "0");
		click(absd, R.id.Button_AmortizationTable);
		MortgageCalculatorAmortizationActivity table = app.follow(absd, MortgageCalculatorAmortizationActivity.class);
		android.widget.TableLayout rows = table.findViewById(R.id.tableLayoutAmortizationTable);
		// loan 800,000 over 300 months with no interest: 800,000 / 300 = 2,666 a month, all of it principal
		assertEquals("1 $2,666 $0 $2,666 $797,333", row(rows, rows.getChildCount() - 301));
	}

	/**
	 * A granted login followed by the calculators entry, used as the starting point by every
	 * drawer test.
	 */
	private SimpleCalculatorActivity openCalculators() {
		MainActivity main = subscribedMain();
		app.tap(main, "Calculators");
		return app.follow(main, SimpleCalculatorActivity.class);
	}

	/**
	 * Returns the text as displayed, formatting included, so assertions compare against strings
	 * such as "$5,700".
	 */
	private static String shown(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Joins the row's cell texts with single spaces; every child must be a TextView, and index
	 * counts from the top of the table, headers included.
	 */
	private static String row(android.widget.TableLayout table, int index) {
		android.view.ViewGroup row = (android.view.ViewGroup) table.getChildAt(index);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < row.getChildCount(); i++) {
			out.append(i == 0 ? "" : " ").append(((TextView) row.getChildAt(i)).getText());
		}
		return out.toString();
	}

	// ---- luo pan

	@Test
	public void luoPanTurnsTheDialAgainstTheHeading() {
		// The sensors are registered before the activity launches, because the activity looks them
		// up when it starts.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		Shadows.shadowOf(sensors).addSensor(accelerometer);
		Shadows.shadowOf(sensors).addSensor(magnetometer);
		MainActivity main = subscribedMain();
		app.tap(main, "Feng shui");
		FengShuiActivity luoPan = app.follow(main, FengShuiActivity.class);
		// lying flat, north along the device's x axis: its top points west, heading -90 degrees
		Shadows.shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(magnetometer).setValues(new float[] {30f, 0f, -40f}).setTimestamp(1).build());
		// The magnetometer event comes before the accelerometer event, so both readings are in
		// place when the heading is worked out.
		Shadows.shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {0f, 0f, 9.81f}).setTimestamp(2).build());
		// The heading change shows up as an animation set on the dial's view, so the test reads
		// the animation rather than a stored angle.
		android.view.animation.Animation turn = luoPan.findViewById(R.id.imageView_compass).getAnimation();
		assertNotNull(turn);
		android.view.animation.Transformation end = new android.view.animation.Transformation();
		// The first transformation call at time 0 fixes the animation's start; the second at 1000
		// ms reads its state at that point.
		turn.initialize(100, 100, 100, 100);
		turn.getTransformation(0, end);
		turn.getTransformation(1000, end);
		float[] m = new float[9];
		end.getMatrix().getValues(m);
		// the dial turns +90 degrees, so north on it stays north
		assertEquals(90, Math.round(Math.toDegrees(Math.atan2(m[android.graphics.Matrix.MSKEW_Y], m[android.graphics.Matrix.MSCALE_X]))));
		// The info icon opens the feng shui info screen, which follow must find.
		AppRule.click(luoPan.findViewById(R.id.imageView_info));
		app.follow(luoPan, FengShuiInfoActivity.class);
	}

	// ---- property news

	@Test
	public void propertyNewsListsTheNewestArticlesAndOpensOne() {
		// News needs no subscription grant.
		MainActivity main = app.launchLoggedIn();
		app.tap(main, "Property news");
		PropertyNewsActivity news = app.follow(main, PropertyNewsActivity.class);
		ListView list = news.findViewById(R.id.newsListView);
		// The adapter count includes footer rows such as a loading row, so they are subtracted
		// before comparing with the number of articles.
		AppRule.settleUntil(() -> list.getAdapter().getCount() - list.getFooterViewsCount() >= 3);
		assertEquals(3, list.getAdapter().getCount() - list.getFooterViewsCount());
		AppRule.clickRow(list, 0);
		PropertyNewsPagerActivity pager = app.follow(news, PropertyNewsPagerActivity.class);
		String screen = AppRule.text(pager);
		// The pager shows the first article with its position "1/3" out of the three loaded.
		assertTrue(screen, screen.contains("HDB resale volume up in April") && screen.contains("1/3"));
	}

	// ---- xTV

	@Test
	public void xtvListsVideosAndOpensOneWithoutThePlayerService() {
		MainActivity main = app.launchLoggedIn();
		app.tap(main, "XTV");
		XTV_Listing_Activity xtv = app.follow(main, XTV_Listing_Activity.class);
		ListView list = xtv.findViewById(R.id.xtvListView);
		// As with news, footers are left out of the count of videos.
		AppRule.settleUntil(() -> list.getAdapter().getCount() - list.getFooterViewsCount() >= 2);
		assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
		AppRule.clickRow(list, 0);
		XTVVideoActivity video = app.follow(xtv, XTVVideoActivity.class);
		String screen = AppRule.text(video);
		// The video screen shows its title and view count even though no player service runs under
		// Robolectric.
		assertTrue(screen, screen.contains("xTV: Bishan market walk-through") && screen.contains("80 views"));
	}

	// ---- new-project management

	@Test
	public void newProjectsOfTheAgencyListWithTheirMessagesAndOneOpens() {
		// The entry is opened directly, because agents do not see it in the menu.
		MainActivity main = app.launchLoggedIn();
		main.goToNPM(null);
		NPMProjectSelectionActivity projects = app.follow(main, NPMProjectSelectionActivity.class);
		// "Displaying" appears only once the project list has loaded.
		AppRule.settleUntil(() -> AppRule.text(projects).contains("Displaying"));
		String screen = AppRule.text(projects);
		// Harbour Realty markets two projects; their 2 announcements and 1 notification
		assertTrue(screen, screen.contains("Displaying 2 new projects") && screen.contains("Lentor Hills Suites"));
		// The main badge sums the two announcements and the one notification.
		assertEquals("3", shown(projects, R.id.mainBadge));

		ListView list = projects.findViewById(R.id.listView_result);
		// the row opens the project on the finger's lift (its own touch listener)
		View row = findRowWith(list, "Riverfront Residences");
		// MotionEvent.obtain takes the down time, event time, action, x, y and meta state; a down
		// then an up at the same point is what the row's touch listener opens on.
		row.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		row.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 1, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
		NPMProjectInformationActivity project = app.follow(projects, NPMProjectInformationActivity.class);
		AppRule.settleUntil(() -> AppRule.text(project).contains("Riverside condominium"));
		assertTrue(AppRule.text(project), AppRule.text(project).contains("Riverside condominium by Serangoon River."));
		// two registered clients have no agent yet
		assertEquals("2", shown(project, R.id.textView_menuUnattendedCount));

		project.refreshSubContainer(7); // the duty-roster tab
		// The tab's content is inflated and filled after the call returns, so the test waits for
		// both the list and its adapter before using them.
		AppRule.settleUntil(() -> project.findViewById(R.id.listView_names) != null
				&& ((ListView) project.findViewById(R.id.listView_names)).getAdapter() != null);
		ListView names = project.findViewById(R.id.listView_names);
		// The row's text is matched exactly, tab character included.
		assertTrue(contains(names.getAdapter().getView(0, null, names), "1\t Tan Wei Ming(R012345A)"));
		// Picking a name fills the month and the count of that person's duty days.
		AppRule.clickRow(names, 0);
		// Tan is on duty on 4 and 18 May 2024
		assertEquals("May 2024", shown(project, R.id.textView_month));
		assertEquals("2", shown(project, R.id.textView_totalDutyDays));

		// Opens the project team tab, which is filled from the server like the others.
		project.refreshSubContainer(11); // the project team
		AppRule.settleUntil(() -> AppRule.text(project).contains("Lim Siew Ling"));
		assertTrue(AppRule.text(project), AppRule.text(project).contains("Lim Siew Ling"));
	}

	@Test
	public void aNewProjectAnnouncementGoesToTheChosenAudience() {
		MainActivity main = app.launchLoggedIn();
		main.goToNPM(null);
		NPMProjectSelectionActivity projects = app.follow(main, NPMProjectSelectionActivity.class);
		// The badge reaching 3 shows the projects and their messages have loaded, which the
		// communication menu needs.
		AppRule.settleUntil(() -> "3".contentEquals(((TextView) projects.findViewById(R.id.mainBadge)).getText()));
		AppRule.click(projects.findViewById(R.id.icon_menuCommunication));
		// The communication icon opens a popup window, not a dialog, so its row is found through
		// the latest popup's content view.
		AppRule.click(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tableRowCommunication));
		CommunicationActivity messages = app.follow(projects, CommunicationActivity.class);
		String screen = AppRule.text(messages);
		// The messages screen must list both existing announcements.
		assertTrue(screen, screen.contains("Preview opens Saturday 10am.") && screen.contains("New price list is out."));

		AppRule.click(messages.findViewById(R.id.newAnnouncementBtn));
		NewAnnouncement announcement = app.follow(messages, NewAnnouncement.class);
		click(announcement, R.id.annoucementCreateBtn); // nothing chosen yet
		assertTrue(latestDialogText(), latestDialogText().contains("Please put in all the require fields"));
		// The warning is dismissed so the later check on the latest dialog reads the result dialog
		// rather than this one.
		ShadowDialog.getLatestDialog().dismiss();
		((android.widget.Spinner) announcement.findViewById(R.id.spinnerProject)).setSelection(0);
		// Each spinner change is settled before the next step, so its selection listener has run
		// before the form is filled further.
		Platform.settle();
		((android.widget.Spinner) announcement.findViewById(R.id.spinnerAudience)).setSelection(0);
		Platform.settle();
		type(announcement, R.id.announcement_messageEditText, "Show flat closes at 6pm today.");
		click(announcement, R.id.annoucementCreateBtn);
		// Sending calls the server, and the result dialog appears only after its answer arrives.
		AppRule.settleUntil(() -> latestDialogText().contains("Announcement sent"));
		// Riverfront Residences has two team members, both in "All team members"
		assertTrue(latestDialogText(), latestDialogText().contains("Announcement sent to 2 team members of Riverfront Residences."));
	}

	@Test
	public void projectTabsFollowTheUsersAccess() {
		// No grant is needed; the tabs shown depend on the user's access to the project as the
		// server reports it.
		MainActivity main = app.launchLoggedIn();
		main.goToNPM(null);
		NPMProjectSelectionActivity projects = app.follow(main, NPMProjectSelectionActivity.class);
		AppRule.settleUntil(() -> AppRule.text(projects).contains("Displaying"));
		// Lentor Hills: no summary access and no showroom management (so no duty roster)
		View row = findRowWith(projects.findViewById(R.id.listView_result), "Lentor Hills Suites");
		row.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		row.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 1, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
		NPMProjectInformationActivity project = app.follow(projects, NPMProjectInformationActivity.class);
		// A non-null project object means the project has loaded, after which the menu tabs have
		// been set.
		AppRule.settleUntil(() -> project.getProjectPO() != null);
		View menu = project.getMenuView();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.bouncingtab_projectInfo).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.bouncingtab_summary).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.bouncingtab_dutyRoster).getVisibility());
		// The unattended count is hidden along with the tabs the user cannot see.
		assertEquals(View.GONE, project.findViewById(R.id.textView_menuUnattendedCount).getVisibility());
	}

	@Test
	public void calculatorsRefuseWhatTheyCannotWorkWith() {
		// Every check here expects a refusal dialog and an empty result, never a started screen or
		// a figure.
		SimpleCalculatorActivity simple = openCalculators();
		ABSDCalculatorActivity absd = openFromDrawer(simple, 5, ABSDCalculatorActivity.class);
		click(absd, R.id.Button_CalulateSale);
		assertTrue(latestDialogText(), latestDialogText().contains("Purchase Price cannot be empty"));
		// Clearing the queue of started intents means the null check below can only fail if the
		// table button itself started a screen.
		Shadows.shadowOf(absd).clearNextStartedActivities();
		click(absd, R.id.Button_AmortizationTable);
		assertTrue(latestDialogText(), latestDialogText().contains("need to type puchase price first"));
		assertEquals(null, Shadows.shadowOf(absd).getNextStartedActivity());

		// a rate of 0 % makes the loan 0/0
		MortgageAffordabilityCalculator afford = openFromDrawer(absd, 6, MortgageAffordabilityCalculator.class);
		type(afford, R.id.EditTextMaxMthlyMortgagePayment, "1000");
		type(afford, R.id.EditTextInterestRate, "0");
		type(afford, R.id.EditTextTermofLoanPeriod, "25");
		type(afford, R.id.EditTextLoanToValue, "80");
		click(afford, R.id.ButtonCalulateMaxLoanAmt);
		assertTrue(latestDialogText(), latestDialogText().contains("Infinite or invalid result"));
		// After the refusal the loan field is left empty rather than showing NaN or Infinity.
		assertEquals("", shown(afford, R.id.EditTextMaxLoanAmount));

		MortgageServicingRatioCalculatorActivity msr = openFromDrawer(afford, 1, MortgageServicingRatioCalculatorActivity.class);
		// A non-number is refused as it is typed, by the field's watcher, so the dialog appears
		// without pressing the button.
		type(msr, R.id.EditTextFixedMonthlySalaryB1, "five");
		assertTrue(latestDialogText(), latestDialogText().contains("must be a number"));

		// TDSR for a borrower past the 65-year limit
		TotalDebtServiceRatioCalculatorActivity tdsr = openFromDrawer(msr, 2, TotalDebtServiceRatioCalculatorActivity.class);
		type(tdsr, R.id.EditTextFixedMonthlySalaryB1, "5000");
		type(tdsr, R.id.CurrencyEditTextCarLoanMonthlyInstallmentB1, "1000");
		// 66 is one year past the upper limit; the message also names the lower limit of 21.
		type(tdsr, R.id.EditTextBorrower1Age, "66");
		click(tdsr, R.id.ButtonCalulate);
		assertTrue(latestDialogText(), latestDialogText().contains("Borrower 1 age should not be more than 65 or less than 21."));
		// The ratio is not worked out when the age is refused.
		assertEquals("", shown(tdsr, R.id.calculator_TDSR));
	}

	@Test
	public void luoPanSaysSoOnADeviceWithoutACompass() {
		// Only an accelerometer is added, with no magnetic-field sensor, which is what makes the
		// screen report the device as unsupported.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Shadows.shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		MainActivity main = subscribedMain();
		app.tap(main, "Feng shui");
		app.follow(main, FengShuiActivity.class);
		// The message is compared against the app's own string resource, so a change of wording
		// does not break the test.
		assertTrue(latestDialogText(), latestDialogText().contains(main.getString(R.string.deviceDoesNotSupport)));
	}

	// ---- gates and error paths

	@Test
	public void trainingsAndCalculatorsStayClosedWithoutAQualifyingSubscription() {
		// A code that the gates exclude, granted before launch.
		app.server().grantSubscription(AppRule.EMAIL, "HRA");
		MainActivity main = app.launchLoggedIn();
		app.tap(main, "Trainings");
		assertTrue(latestDialogText().contains("Subscription alert"));
		// Dismissed so the next tap's alert is read freshly.
		ShadowDialog.getLatestDialog().dismiss();
		app.tap(main, "Calculators");
		assertTrue(latestDialogText().contains("Subscription alert"));
		// Clearing the started intents makes sure the intent checked below comes from the feedback
		// tap, which is not gated.
		Shadows.shadowOf(main).clearNextStartedActivities();
		app.tap(main, "Feedback");
		assertEquals(FeedbackActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aFullTrainingScheduleCannotBeBooked() {
		// The same training is used as in the registration test; its other schedule is full.
		MainActivity main = subscribedMain();
		app.tap(main, "Trainings");
		TrainingsActivity trainings = app.follow(main, TrainingsActivity.class);
		AppRule.click(findRowWith(trainings.findViewById(R.id.listview_trainings), "Getting started with the agent app"));
		TrainingsDetailsActivity details = app.follow(trainings, TrainingsDetailsActivity.class);
		View full = findRowWith(details.findViewById(R.id.listview_trainingsDetails), "0 places left.");
		// A full schedule swaps the register button for the full marker instead of disabling it.
		assertEquals(View.GONE, full.findViewById(R.id.ButtonRegister).getVisibility());
		assertEquals(View.VISIBLE, full.findViewById(R.id.ButtonFull).getVisibility());
	}

	@Test
	public void anEmptyServerAddressIsRefused() {
		MainActivity main = app.launch();
		// The base URL is read first so the test can show it did not change.
		String before = PackageUtil.getBaseUrl(main);
		main.goToSwitchServers(null);
		SwitchServersActivity screen = app.follow(main, SwitchServersActivity.class);
		app.tap(screen, "Manually key in");
		// An empty host is typed so the submit must be refused before any confirmation dialog.
		type(screen, R.id.editText_keyInServer, "");
		click(screen, R.id.button_submitKeyIn);
		assertTrue(latestDialogText(), latestDialogText().contains("Server url is empty"));
		assertEquals(before, PackageUtil.getBaseUrl(screen));
	}

	@Test
	public void staffEntriesAreHiddenFromAnAgent() {
		MainActivity main = app.launchLoggedIn();
		for (String entry : new String[] {"Switch servers", "Super account", "Log out", "NPM", "Valuation", "Mortgage VIP program"}) {
			// AppRule.find returns null when no view shows the text, which is what these
			// assertions rely on.
			assertEquals(entry, null, AppRule.find(main.getWindow().getDecorView(), entry));
		}
		// One entry that agents do see is looked up, so the null checks above cannot pass just
		// because the search finds nothing.
		assertNotNull(AppRule.find(main.getWindow().getDecorView(), "Calculators"));
	}

	@Test
	public void staffWithASuperAccountSeeTheirEntriesAndOpenThem() {
		MainActivity main = app.launch();
		// Tapping an entry while logged out leads to the login, which app.login completes with
		// staff credentials.
		app.tap(main, "My alerts");
		app.login("staff.lee@company.example", "Staff#2024");
		// what the Super account screen stores once its check (on a fixed outside host) says yes
		PackageUtil.setSuperAccount(main, UserDao.getUserId(main), UserDao.getUserEmail(main));
		// A new launch reads the stored super account, which is what the staff entries depend on.
		MainActivity home = app.launch();
		for (String entry : new String[] {"Super account", "Log out", "NPM", "Valuation", "Mortgage VIP program"}) {
			assertNotNull(entry, AppRule.find(home.getWindow().getDecorView(), entry));
		}
		// The staff view also reaches Switch servers by tap, unlike the agent tests, which call it
		// directly.
		app.tap(home, "Switch servers");
		app.follow(home, SwitchServersActivity.class);
	}

	@Test
	public void staffRowsStayHiddenWhenTheStaffCheckCannotBeReached() {
		MainActivity main = app.launch();
		app.tap(main, "My alerts");
		app.login("staff.lee@company.example", "Staff#2024");
		// No super account is stored here, so the entries depend only on the staff check.
		MainActivity home = app.launch();
		// until the staff check (on the priority pool) has failed
		java.util.concurrent.ThreadPoolExecutor checks = (java.util.concurrent.ThreadPoolExecutor)
				sg.eldaza.mobile.tasks.SimpleRequestResponseTask.getPriorityExecutor();
		AppRule.settleUntil(() -> checks.getActiveCount() == 0 && checks.getQueue().isEmpty());
		// The settle lets the UI callbacks that the failed check posted run before visibility is
		// read.
		Platform.settle();
		assertEquals(View.GONE, home.findViewById(R.id.viewGroup_switchServersContainer).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.viewGroup_logOutContainer).getVisibility());
	}

	// ---- the FCM token job MainActivity hands to the system after login

	@Test
	public void theTokenJobRunsWithoutACrashWhenNoFirebaseTokenCanBeHad() throws Exception {
		// a fresh process, as on a device: JobIntentService keeps each service's enqueuer (and the
		// JobScheduler of the first app that enqueued) in a static map
		java.lang.reflect.Field enqueuers = androidx.core.app.JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
		// Clearing the static map drops any enqueuer kept from an earlier test, so this launch
		// enqueues its job with the current JobScheduler.
		enqueuers.setAccessible(true);
		((java.util.Map<?, ?>) enqueuers.get(null)).clear();
		// the Firebase components the libraries' manifests register (a merged manifest has them)
		android.content.pm.ServiceInfo discovery = new android.content.pm.ServiceInfo();
		discovery.name = com.google.firebase.components.ComponentDiscoveryService.class.getName();
		discovery.packageName = RuntimeEnvironment.getApplication().getPackageName();
		discovery.metaData = new android.os.Bundle();
		// Firebase finds its component registrars through metadata keys on this service, named by
		// the "com.google.firebase.components:" prefix plus the registrar class; the value marks
		// the entry as a ComponentRegistrar.
		discovery.metaData.putString("com.google.firebase.components:com.google.firebase.iid.Registrar", "com.google.firebase.components.ComponentRegistrar");
		discovery.metaData.putString("com.google.firebase.components:com.google.firebase.installations.FirebaseInstallationsRegistrar",
				"com.google.firebase.components.ComponentRegistrar");
		// Adding the service to the shadow package manager lets Firebase's component discovery see
		// the metadata above.
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateService(discovery);
		// Earlier FirebaseApp instances are cleared so initializeApp builds the default app from
		// the registrars just registered.
		com.google.firebase.FirebaseApp.clearInstancesForTest();
		com.google.firebase.FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
		MainActivity main = app.launchLoggedIn();
		android.app.job.JobScheduler jobs = main.getApplicationContext().getSystemService(android.app.job.JobScheduler.class);
		// The job must be pending under id 1001 and must name the token refresh service.
		android.app.job.JobInfo job = jobs.getPendingJob(1001);
		assertNotNull(job);
		assertEquals(com.google.android.fcm.FcmInstanceIdRefreshHandlerService.class.getName(), job.getService().getClassName());
		// run the work as the system does: service created, onHandleWork on a worker thread
		final com.google.android.fcm.FcmInstanceIdRefreshHandlerService service = Robolectric
				.buildService(com.google.android.fcm.FcmInstanceIdRefreshHandlerService.class).create().get();
		// onHandleWork is protected, so it is reached by reflection and called on a separate
		// thread, as the system would.
		final java.lang.reflect.Method work = androidx.core.app.JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
		work.setAccessible(true);
		// A one-element array carries the failure out of the lambda, whose captured variables must
		// be effectively final.
		final Throwable[] failure = new Throwable[1];
		Thread worker = new Thread(() -> {
			try {
				work.invoke(service, new Intent());
			} catch (java.lang.reflect.InvocationTargetException e) {
				// InvocationTargetException wraps what onHandleWork threw, so its cause is kept as
				// the real failure.
				failure[0] = e.getCause();
			} catch (IllegalAccessException e) {
				failure[0] = e;
			}
		});
		worker.start();
		// The join waits at most ten seconds; a thread still alive after that counts as a job that
		// never returns.
		worker.join(10000);
		assertFalse("the token job still runs", worker.isAlive());
		if (failure[0] != null) {
			// Rethrown on the test thread with the original cause, since an exception on the
			// worker thread alone would not fail the test.
			throw new AssertionError("the token job crashed", failure[0]);
		}
	}

	// ---- TDSR calculator

	@Test
	public void tdsrIsWorkedOutOnceBorrower1sAgeIsGiven() {
		// Borrower 1's age is filled, and the age check then passes.
		TotalDebtServiceRatioCalculatorActivity tdsr = openFromDrawer(openCalculators(), 2, TotalDebtServiceRatioCalculatorActivity.class);
		type(tdsr, R.id.EditTextFixedMonthlySalaryB1, "5000");
		type(tdsr, R.id.EditTextMonthlyBonusCommisionB1, "1000");
		type(tdsr, R.id.CurrencyEditTextCarLoanMonthlyInstallmentB1, "4000");
		type(tdsr, R.id.EditTextBorrower1Age, "35");
		click(tdsr, R.id.ButtonCalulate);
		// income 5,000 + 70 % of 1,000 = 5,700; debt 4,000 / 5,700 = 70.18 %, over the 60 % cap, so
		// no new loan is added; age 35 leaves min(30, 65 - 35) = 30 years of tenure
		assertEquals("$5,700", shown(tdsr, R.id.calculator_totalIncome));
		// This ratio shows a percent sign, unlike the MSR figure.
		assertEquals("70.18%", shown(tdsr, R.id.calculator_TDSR));
		assertEquals("30", shown(tdsr, R.id.EditTextMaxMortgageLoanTenure));
		// The latest dialog, if any, must not be the age refusal.
		assertFalse(latestDialogText(), latestDialogText().contains("age should not be"));
	}

	// ---- elevation plan

	@Test
	public void elevationPlanShowsTheUnitsAndStoresAUnitReserved() {
		// Opens the project whose plan has two stacks of two units each.
		NPMProjectInformationActivity project = openRiverfront();
		project.refreshSubContainer(4); // the elevation plan tab
		// The plan is built after a server call, so the test waits until the units container
		// exists and holds both stacks.
		AppRule.settleUntil(() -> project.findViewById(R.id.relativeLayout_units) != null
				&& ((android.view.ViewGroup) project.findViewById(R.id.relativeLayout_units)).getChildCount() == 2);
		android.view.ViewGroup units = project.findViewById(R.id.relativeLayout_units);
		// Tower A, stacks 01 and 02, floor 2 over floor 1: status{}unit type{}list price
		assertEquals("S{}A1{}1270000 A{}A1{}1250000 | A{}B1{}1710000 R{}B1{}1680000 | ", cells(units));

		// #02-02 is available: reserve it
		touch(((android.view.ViewGroup) units.getChildAt(1)).getChildAt(0).findViewById(R.id.linearLayout_unitInfo));
		// The units react through touch listeners, so they are touched rather than clicked, and
		// reserving asks for confirmation.
		touch(project.findViewById(R.id.textView_markReserved));
		clickCompatDialogButton(AlertDialog.BUTTON_POSITIVE);
		// The tag changing to status R proves the change was applied on screen.
		AppRule.settleUntil(() -> cells(units).contains("R{}B1{}1710000"));
		// stored: the tab opened afresh loads it so from the server
		project.refreshSubContainer(4);
		// The reloaded tab builds a new container, so the test waits for a different view object;
		// checking the old one would only see the change made on screen.
		AppRule.settleUntil(() -> project.findViewById(R.id.relativeLayout_units) != units
				&& ((android.view.ViewGroup) project.findViewById(R.id.relativeLayout_units)).getChildCount() == 2);
		android.view.ViewGroup again = project.findViewById(R.id.relativeLayout_units);
		assertEquals("S{}A1{}1270000 A{}A1{}1250000 | R{}B1{}1710000 R{}B1{}1680000 | ", cells(again));
	}

	/**
	 * Logged in, opens the project list, touches the project's row and waits until the project has
	 * loaded before returning.
	 */
	private NPMProjectInformationActivity openRiverfront() {
		MainActivity main = app.launchLoggedIn();
		main.goToNPM(null);
		NPMProjectSelectionActivity projects = app.follow(main, NPMProjectSelectionActivity.class);
		AppRule.settleUntil(() -> AppRule.text(projects).contains("Displaying"));
		touch(findRowWith(projects.findViewById(R.id.listView_result), "Riverfront Residences"));
		NPMProjectInformationActivity project = app.follow(projects, NPMProjectInformationActivity.class);
		AppRule.settleUntil(() -> project.getProjectPO() != null);
		return project;
	}

	/**
	 * Sends a down then an up at the view's origin, one millisecond apart, then settles; used for
	 * views that act in their touch listeners, which a click would not reach.
	 */
	private static void touch(View view) {
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 1, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
		Platform.settle();
	}

	/**
	 * Reads each stack's cells in child order and appends their tags, each followed by a space; a
	 * cell without a tag appears as "null".
	 */
	private static String cells(android.view.ViewGroup units) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < units.getChildCount(); i++) {
			android.view.ViewGroup stack = (android.view.ViewGroup) units.getChildAt(i);
			for (int j = 0; j < stack.getChildCount(); j++) {
				out.append(stack.getChildAt(j).getTag()).append(' ');
			}
			out.append("| ");
		}
		return out.toString();
	}

	@Test
	public void aTrainingListsItsSyllabus() {
		MainActivity main = subscribedMain();
		app.tap(main, "Trainings");
		TrainingsActivity trainings = app.follow(main, TrainingsActivity.class);
		ListView list = trainings.findViewById(R.id.listview_trainings);
		// Finds the adapter position of the training by building each row's view, starting from
		// the top.
		int row = 0;
		while (!contains(list.getAdapter().getView(row, null, list), "Getting started with the agent app")) {
			row++;
		}
		// Selecting the position scrolls the list so that row is laid out as a child view.
		list.setSelection(row);
		Platform.settle();
		// A ListView holds only its visible rows as children, so the child index is the adapter
		// position minus the first visible position.
		AppRule.click(list.getChildAt(row - list.getFirstVisiblePosition()));
		TrainingsDetailsActivity details = app.follow(trainings, TrainingsDetailsActivity.class);
		// The syllabus items appear among the detail list's rows, flattened into one string by
		// AppRule.rows.
		String rows = AppRule.rows(details.findViewById(R.id.listview_trainingsDetails));
		assertTrue(rows, rows.contains("Setting up your profile") && rows.contains("Answering enquiries"));
	}
}
