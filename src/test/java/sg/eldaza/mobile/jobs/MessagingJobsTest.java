package sg.eldaza.mobile.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import host.AppRule;
import host.Platform;
import sg.eldaza.mobile.activity.CustomerEnquiryActivity;
import sg.eldaza.mobile.activity.CustomerEnquiryDetailActivity;
import sg.eldaza.mobile.activity.MainActivity;
import sg.eldaza.mobile.activity.MyClientActivity;
import sg.eldaza.mobile.activity.MyClientChatActivity;
import sg.eldaza.mobile.activity.MyClientProjectListingsActivity;
import sg.eldaza.mobile.activity.MyClientProjectListingDetailActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.SSMConversationsActivity;
import sg.eldaza.mobile.activity.SSMMessageActivity;
import sg.eldaza.mobile.activity.SearchAgentActivity;
import sg.eldaza.mobile.activity.SendFreeSMSActivity;
import sg.eldaza.mobile.activity.ShortListMainActivity;
import sg.eldaza.mobile.activity.ShortListMakeOfferDetails;
import sg.eldaza.mobile.activity.ShortListStatesBarView;
import sg.eldaza.mobile.activity.SubmitAvailabilityActivity;
import sg.eldaza.mobile.activity.ChatBoxActivity;
import sg.eldaza.mobile.activity.CreateCustomShortlist;
import sg.eldaza.mobile.activity.AddToClientFolderActivity;
import sg.eldaza.mobile.activity.AdvancedSearchActivity;
import sg.eldaza.mobile.activity.ListingDetailViewActivity;
import sg.eldaza.mobile.activity.SearchListingsActivity;
import sg.eldaza.mobile.activity.SearchListingsResultProjectListingsActivity;
import sg.eldaza.mobile.activity.SelectHomeForCompareActivity;
import sg.eldaza.mobile.activity.ShortListComparisonResult;
import sg.eldaza.mobile.activity.HomeInspectionActivity;
import sg.eldaza.mobile.activity.MyAlertActivity;
import sg.eldaza.mobile.activity.MyAlertAddNewCriteriaActivity;
import sg.eldaza.mobile.activity.MyAlertAddNewCriteriaByKeywordActivity;
import sg.eldaza.mobile.activity.MyAlertViewAlertsActivity;
import sg.eldaza.mobile.activity.ShortListMakeOffer;
import sg.eldaza.mobile.activity.PropertyTrackerActivity;

/** SSM chats, leads, enquiries, agents, SMS, client folders and shortlists. */
@RunWith(RobolectricTestRunner.class)
public class MessagingJobsTest {

	@Rule
	public AppRule app = new AppRule();

	/**
	 * FileProvider keeps the roots it resolved in a static cache: emptied before and after each
	 * test, so that neither a test nor a later one is refused its own folders.
	 */
	@org.junit.Before
	@org.junit.After
	public void freshFileProviderRoots() throws Exception {
		java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((java.util.Map<?, ?>) roots.get(null)).clear();
	}

	/** Logs in with a subscription that passes every gate of these jobs and opens the menu entry. */
	private MainActivity menu(String entry) {
		app.server().grantSubscription(AppRule.EMAIL, "HRD");
		MainActivity main = app.launchLoggedIn();
		app.tap(main, entry);
		return main;
	}

	/** Opens the SSM cobroke chat of the row from the menu and waits for one of its messages. */
	private SSMMessageActivity ssmChat(String row, String message) {
		MainActivity main = menu("SSM cobroke");
		SSMConversationsActivity chats = app.follow(main, SSMConversationsActivity.class);
		ListView list = ((PullToRefreshListView) chats.findViewById(R.id.listview_conversations)).getRefreshableView();
		waitForRows(list, row);
		tapRow(list, row);
		SSMMessageActivity chat = app.follow(chats, SSMMessageActivity.class);
		waitFor(chat, message);
		return chat;
	}

	private static void waitFor(Activity activity, String text) {
		AppRule.settleUntil(() -> AppRule.text(activity).contains(text));
		assertTrue(AppRule.text(activity), AppRule.text(activity).contains(text));
	}

	/** Taps an action-bar item: the cell around its label holds the click listener. */
	private static void tapAction(Activity activity, String label) {
		View found = AppRule.find(activity.getWindow().getDecorView(), label);
		assertTrue("no action " + label + " in:\n" + AppRule.text(activity), found != null);
		AppRule.click(((View) found.getParent()));
		Platform.settle();
	}

	/** Taps the list row that shows the text, as the user does. */
	private static void tapRow(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (AppRule.rowText(row).contains(text)) {
				AppRule.clickRow(list, i);
				Platform.settle();
				return;
			}
		}
		throw new AssertionError("no row \"" + text + "\" in:\n" + AppRule.rows(list));
	}

	private static void waitForRows(ListView list, String text) {
		AppRule.settleUntil(() -> list.getAdapter() != null && AppRule.rows(list).contains(text));
		assertTrue(list.getAdapter() == null ? "no list" : AppRule.rows(list), list.getAdapter() != null && AppRule.rows(list).contains(text));
	}

	@Test
	public void ssmCobrokeChatSendsAMessageIntoTheConversation() {
		MainActivity main = menu("SSM cobroke");
		SSMConversationsActivity chats = app.follow(main, SSMConversationsActivity.class);
		ListView list = ((PullToRefreshListView) chats.findViewById(R.id.listview_conversations)).getRefreshableView();
		waitForRows(list, "Bishan co-broke");
		assertTrue(AppRule.rows(list).contains("Lim Siew Ling"));

		tapRow(list, "Lim Siew Ling");
		SSMMessageActivity chat = app.follow(chats, SSMMessageActivity.class);
		waitFor(chat, "Great, my buyer can do Saturday 3pm.");
		((EditText) chat.findViewById(R.id.TextView_Message)).setText("Saturday 3pm is fine.");
		app.tap(chat, "Send");
		waitFor(chat, "Saturday 3pm is fine.");

		// the stand-in stored it: the list, reloaded from the server, shows it as the last message
		app.tap(main, "SSM cobroke");
		SSMConversationsActivity again = app.follow(main, SSMConversationsActivity.class);
		waitForRows(((PullToRefreshListView) again.findViewById(R.id.listview_conversations)).getRefreshableView(), "Saturday 3pm is fine.");
	}

	@Test
	public void ssmGroupChatWhoseMessagesCameInOneSecondShowsTheSentMessage() throws Exception {
		// Abdul Rahman's answer came in the same second as the question
		java.lang.reflect.Field store = stubserver.PortalServer.class.getDeclaredField("store");
		store.setAccessible(true);
		((stubserver.Store) store.get(app.server())).find("messages", "messageId", "70005").addProperty("dateSent", "2024-04-30 19:00:00");
		SSMMessageActivity chat = ssmChat("Bishan co-broke", "I have one at Sin Ming, will share.");
		((EditText) chat.findViewById(R.id.TextView_Message)).setText("Thanks, please send me the details.");
		app.tap(chat, "Send");

		ViewGroup messages = chat.findViewById(R.id.linearlayout_message);
		AppRule.settleUntil(() -> AppRule.rowText(messages).contains("Thanks, please send me the details."));
		String shown = AppRule.rowText(messages);
		assertTrue(shown, shown.contains("Anyone has a 4-room in Bishan for a buyer?") && shown.contains("I have one at Sin Ming, will share.")
				&& shown.contains("Thanks, please send me the details."));
	}

	@Test
	public void ssmCobrokeChatSendsATakenPhoto() throws Exception {
		SSMMessageActivity chat = ssmChat("Lim Siew Ling", "Great, my buyer can do Saturday 3pm.");
		ViewGroup messages = chat.findViewById(R.id.linearlayout_message);
		assertEquals(0, photoMessages(messages));
		takePhoto(chat);

		// the conversation, reloaded from the stand-in after the upload, shows the photo message
		AppRule.settleUntil(() -> photoMessages(messages) == 1);
		assertEquals(1, photoMessages(messages));
	}

	/** The user takes a picture with the camera, which writes it where the app asked, and sends it. */
	private static void takePhoto(SSMMessageActivity chat) throws Exception {
		AppRule.click(chat.findViewById(R.id.imageButton_ssmCamera));
		AppRule.clickRow(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 1);
		Intent camera = org.robolectric.Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg",
				new java.io.File(sg.eldaza.mobile.dialog.CameraDialog.getUriString()));
		org.robolectric.Shadows.shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** A photo message whose thumbnail the chat has saved opens in the viewer when the chat is opened again. */
	@Test
	public void ssmPhotoShownFromItsSavedThumbnailOpensInTheViewer() throws Exception {
		SSMMessageActivity chat = ssmChat("Lim Siew Ling", "Great, my buyer can do Saturday 3pm.");
		takePhoto(chat);
		// the thumbnail, downloaded from the stand-in, is saved on the device and opens the viewer
		ViewGroup messages = chat.findViewById(R.id.linearlayout_message);
		AppRule.settleUntil(() -> photoThumbnail(messages) != null && photoThumbnail(messages).hasOnClickListeners());
		assertTrue(photoThumbnail(messages) != null && photoThumbnail(messages).hasOnClickListeners());

		// opened again, the chat shows the thumbnail from the saved file and the memory cache
		MainActivity main = app.launch();
		app.tap(main, "SSM cobroke");
		SSMConversationsActivity chats = app.follow(main, SSMConversationsActivity.class);
		ListView list = ((PullToRefreshListView) chats.findViewById(R.id.listview_conversations)).getRefreshableView();
		waitForRows(list, "Lim Siew Ling");
		tapRow(list, "Lim Siew Ling");
		SSMMessageActivity again = app.follow(chats, SSMMessageActivity.class);
		ViewGroup shown = again.findViewById(R.id.linearlayout_message);
		AppRule.settleUntil(() -> photoThumbnail(shown) != null);
		AppRule.click(photoThumbnail(shown));
		app.follow(again, sg.eldaza.mobile.activity.SSMPhotoBigActivity.class);
	}

	/** The thumbnail of the chat's first photo message, or null. */
	private static View photoThumbnail(ViewGroup messages) {
		for (int i = 0; i < messages.getChildCount(); i++) {
			View photo = messages.getChildAt(i).findViewById(R.id.relativeLayout_ssmMsgPhoto);
			if (photo != null && photo.getVisibility() == View.VISIBLE) {
				return messages.getChildAt(i).findViewById(R.id.imageView_ssmThumbnail);
			}
		}
		return null;
	}

	/** The chat's message rows that show a photo. */
	private static int photoMessages(ViewGroup messages) {
		int count = 0;
		for (int i = 0; i < messages.getChildCount(); i++) {
			View photo = messages.getChildAt(i).findViewById(R.id.relativeLayout_ssmMsgPhoto);
			if (photo != null && photo.getVisibility() == View.VISIBLE) {
				count++;
			}
		}
		return count;
	}

	/** A chat ticked in Edit and unticked by Cancel stays unticked when the list is then searched. */
	@Test
	public void chatUntickedByCancelStaysUntickedAfterASearch() {
		MainActivity main = menu("SSM cobroke");
		SSMConversationsActivity chats = app.follow(main, SSMConversationsActivity.class);
		ListView list = ((PullToRefreshListView) chats.findViewById(R.id.listview_conversations)).getRefreshableView();
		waitForRows(list, "Lim Siew Ling");
		tapAction(chats, "Edit");
		AppRule.click(rowWith(list, "Lim Siew Ling").findViewById(R.id.checkbox_message));
		// the edit bar's Cancel, not the search bar's
		AppRule.click((View) AppRule.find(chats.findViewById(R.id.viewGroup_actionBar_ssm_edit), "Cancel").getParent());
		Platform.settle();
		tapAction(chats, "Edit");
		((EditText) chats.findViewById(R.id.edittext_ssmSearch)).setText("Lim");
		AppRule.settleUntil(() -> !AppRule.rows(list).contains("Bishan co-broke"));
		assertFalse(((CheckBox) rowWith(list, "Lim Siew Ling").findViewById(R.id.checkbox_message)).isChecked());
	}

	/** The laid-out row that shows the text. */
	private static View rowWith(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (AppRule.rowText(list.getAdapter().getView(i, null, list)).contains(text)) {
				return AppRule.row(list, i);
			}
		}
		throw new AssertionError("no row \"" + text + "\" in:\n" + AppRule.rows(list));
	}

	@Test
	public void customerLeadsListsOnlyCustomerChatsAndOpensOne() {
		MainActivity main = menu("Customer leads");
		SSMConversationsActivity leads = app.follow(main, SSMConversationsActivity.class);
		ListView list = ((PullToRefreshListView) leads.findViewById(R.id.listview_conversations)).getRefreshableView();
		waitForRows(list, "Priya Nair");
		assertTrue(AppRule.rows(list).contains("Jason Ong"));
		assertFalse(AppRule.rows(list).contains("Lim Siew Ling"));

		tapRow(list, "Jason Ong");
		SSMMessageActivity chat = app.follow(leads, SSMMessageActivity.class);
		waitFor(chat, "Hello, I'd like to view the Marina One unit.");
	}

	@Test
	public void customerEnquiriesListAndDetail() {
		MainActivity main = menu("Customer enquiry");
		CustomerEnquiryActivity enquiries = app.follow(main, CustomerEnquiryActivity.class);
		ListView list = ((PullToRefreshListView) enquiries.findViewById(R.id.listview_customerEnquiries)).getRefreshableView();
		waitForRows(list, "Priya Nair");
		assertTrue(AppRule.rows(list).contains("Jason Ong"));

		tapRow(list, "Jason Ong");
		CustomerEnquiryDetailActivity detail = app.follow(enquiries, CustomerEnquiryDetailActivity.class);
		waitFor(detail, "Can I view this Saturday?");
	}

	@Test
	public void findAgentsByNameAndSeeTheBlacklist() {
		MainActivity main = menu("Find agents");
		SearchAgentActivity agents = app.follow(main, SearchAgentActivity.class);
		ListView list = agents.findViewById(R.id.listview_agents);
		// It opens on the agents the user last exchanged cobroke SMS with.
		waitForRows(list, "Goh Kai Wen");
		assertTrue(AppRule.rows(list).contains("Lim Siew Ling") && !AppRule.rows(list).contains("Abdul Rahman"));
		((EditText) agents.findViewById(R.id.editText_searchAgent)).setText("Lim");
		app.tap(agents, "Search");
		waitForRows(list, "Lim Siew Ling");
		assertFalse(AppRule.rows(list).contains("Abdul Rahman"));

		((EditText) agents.findViewById(R.id.editText_searchAgent)).setText("");
		app.tap(agents, "Load blacklisted agent");
		waitForRows(list, "Abdul Rahman");
		assertFalse(AppRule.rows(list).contains("Lim Siew Ling"));
	}

	/** In the blacklist tab, an agent ticked and taken off the blacklist leaves the tab's list. */
	@Test
	public void agentUnblacklistedInTheBlacklistTabLeavesIt() {
		MainActivity main = menu("Find agents");
		SearchAgentActivity agents = app.follow(main, SearchAgentActivity.class);
		ListView list = agents.findViewById(R.id.listview_agents);
		waitForRows(list, "Goh Kai Wen");
		app.tap(agents, "Load blacklisted agent");
		waitForRows(list, "Abdul Rahman");
		AppRule.click(agents.findViewById(R.id.button_agentAction));
		int row = 0;
		while (!AppRule.rowText(list.getAdapter().getView(row, null, list)).contains("Abdul Rahman")) {
			row++;
		}
		list.setSelection(row);
		Platform.settle();
		AppRule.click(list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.checkBox_check));
		app.tap(agents, "Unblack list agent");
		AppRule.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		String done = agents.getString(R.string.searchListingsAgentresult_unblacklistSuccess);
		AppRule.settleUntil(() -> AppRule.text(ShadowDialog.getLatestDialog()).contains(done));
		ShadowDialog.getLatestDialog().dismiss();
		Platform.settle();
		assertFalse(AppRule.rows(list), AppRule.rows(list).contains("Abdul Rahman"));
	}

	/** My clients → the folder of the client, as the user gets there. */
	private MyClientProjectListingsActivity openFolder(String client) {
		MainActivity main = menu("My client");
		MyClientActivity clients = app.follow(main, MyClientActivity.class);
		ListView folders = clients.findViewById(R.id.listview_folders);
		waitForRows(folders, client);
		tapRow(folders, client);
		return app.follow(clients, MyClientProjectListingsActivity.class);
	}

	@Test
	public void clientFoldersOpenTheClientsShortlist() {
		MyClientProjectListingsActivity shortlist = openFolder("Jason Ong");
		ListView list = shortlist.findViewById(R.id.listView_result);
		waitForRows(list, "Bishan Park Condo");
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	/** Clicks the row view the adapter makes for the text (rows that carry their own click listener). */
	private static void clickRow(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (AppRule.rowText(row).contains(text)) {
				AppRule.click(AppRule.row(list, i));
				Platform.settle();
				return;
			}
		}
		throw new AssertionError("no row \"" + text + "\" in:\n" + AppRule.rows(list));
	}

	/** Free SMS to the agents of every listing the folder shows, up to its loaded templates. */
	private SendFreeSMSActivity freeSmsToAll(MyClientProjectListingsActivity shortlist) {
		AppRule.click(shortlist.findViewById(R.id.btnFreeSMS));
		AppRule.settleUntil(() -> shortlist.findViewById(R.id.sendMessageLayout).isShown());
		shortlist.checkAll.setChecked(true);
		app.tap(shortlist, "Send FREE SMS");
		SendFreeSMSActivity sms = app.follow(shortlist, SendFreeSMSActivity.class);
		ListView templates = sms.findViewById(R.id.listViewSmsCobrokeMenu);
		waitForRows(templates, "Still available?");
		return sms;
	}

	@Test
	public void freeSmsToTheAgentsOfTheShortlistedListings() {
		MyClientProjectListingsActivity shortlist = openFolder("Jason Ong");
		waitForRows(shortlist.findViewById(R.id.listView_result), "Bishan Park Condo");
		SendFreeSMSActivity sms = freeSmsToAll(shortlist);
		ListView templates = sms.findViewById(R.id.listViewSmsCobrokeMenu);
		assertTrue(AppRule.rows(templates).contains("Arrange a viewing"));

		clickRow(templates, "Still available?");
		AppRule.click(sms.findViewById(R.id.btnSendSMS));
		// only the other agent's listing gets an SMS, not the user's own one
		waitFor(sms, "Free SMS sent to 1 agent(s): Lim Siew Ling.");
	}

	@Test
	public void freeSmsToTheAgentsOfTheListingsASearchShows() {
		MyClientProjectListingsActivity shortlist = openFolder("Jason Ong");
		ListView list = shortlist.findViewById(R.id.listView_result);
		waitForRows(list, "Bishan Park Condo");
		((EditText) shortlist.findViewById(R.id.editText_SearchProject)).setText("bishan");
		waitForRows(list, "Bishan Park Condo");
		SendFreeSMSActivity sms = freeSmsToAll(shortlist);
		ListView templates = sms.findViewById(R.id.listViewSmsCobrokeMenu);
		clickRow(templates, "Still available?");
		AppRule.click(sms.findViewById(R.id.btnSendSMS));
		waitFor(sms, "Free SMS sent to 1 agent(s): Lim Siew Ling.");
	}

	/** Client folder → shortlist → the client-journey hub, with its viewing rows loaded. */
	private ShortListMainActivity hub() {
		MyClientProjectListingsActivity shortlist = openFolder("Jason Ong");
		waitForRows(shortlist.findViewById(R.id.listView_result), "Bishan Park Condo");
		AppRule.click(shortlist.findViewById(R.id.homeViewingTab));
		ShortListMainActivity hub = app.follow(shortlist, ShortListMainActivity.class);
		waitForRows(hub.findViewById(R.id.homeViewList), "Bishan Park Condo");
		return hub;
	}

	/** The hub row of the home, laid out by the adapter. */
	private static View hubRow(ShortListMainActivity hub, String home) {
		ListView list = hub.findViewById(R.id.homeViewList);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (AppRule.rowText(row).contains(home)) {
				return AppRule.row(list, i);
			}
		}
		throw new AssertionError("no row " + home + " in:\n" + AppRule.rows(list));
	}

	private static ShortListStatesBarView statesBar(View row) {
		for (int i = ((ViewGroup) row).getChildCount() - 1; i >= 0; i--) {
			if (((ViewGroup) row).getChildAt(i) instanceof ShortListStatesBarView) {
				return (ShortListStatesBarView) ((ViewGroup) row).getChildAt(i);
			}
		}
		throw new AssertionError("row has no states bar");
	}

	@Test
	public void scheduleAViewingFromTheClientJourneyHub() {
		ShortListMainActivity hub = hub();
		assertTrue(AppRule.rows(hub.findViewById(R.id.homeViewList)).contains("Meet at the guard house."));
		AppRule.click(hubRow(hub, "Bishan Park Condo").findViewById(R.id.editAppointment));
		Platform.settle();
		SubmitAvailabilityActivity schedule = app.follow(hub, SubmitAvailabilityActivity.class);
		waitFor(schedule, "Change Appointment");
		assertTrue(AppRule.text(schedule), AppRule.text(schedule).contains("02:00 PM"));

		// the user taps the 15th of next month in the calendar, keeps the time and confirms
		ListView calendar = schedule.findViewById(R.id.pickerView);
		View nextMonth = AppRule.row(calendar, 1);
		AppRule.click(dayCell(nextMonth, "15"));
		java.util.Calendar next = java.util.Calendar.getInstance();
		next.add(java.util.Calendar.MONTH, 1);
		String month = new java.text.SimpleDateFormat("MMM").format(next.getTime());
		app.tap(schedule, "Submit availability action");
		confirmPrompt();
		AppRule.settleUntil(schedule::isFinishing);
		assertTrue(schedule.isFinishing());

		// the hub, reloaded from the stand-in, shows the new viewing day
		ShortListMainActivity again = Robolectric.buildActivity(ShortListMainActivity.class, hub.getIntent()).setup().get();
		waitForRows(again.findViewById(R.id.homeViewList), "15 " + month + ",");
		String shown = AppRule.rows(again.findViewById(R.id.homeViewList));
		assertTrue(shown, shown.contains("15 " + month + ","));
	}

	@Test
	public void viewingMovedToAnotherTimeOfTheSameDay() {
		ShortListMainActivity hub = hub();
		AppRule.click(hubRow(hub, "Bishan Park Condo").findViewById(R.id.editAppointment));
		Platform.settle();
		SubmitAvailabilityActivity schedule = app.follow(hub, SubmitAvailabilityActivity.class);
		waitFor(schedule, "Change Appointment");

		// the user keeps the day and picks only a new start time, 4:30 PM
		app.tap(schedule, "Popup from time picker");
		android.app.TimePickerDialog picker = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(16, 30);
		AppRule.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
		Platform.settle();
		app.tap(schedule, "Submit availability action");
		confirmPrompt();
		AppRule.settleUntil(schedule::isFinishing);
		assertTrue(schedule.isFinishing());

		ShortListMainActivity again = Robolectric.buildActivity(ShortListMainActivity.class, hub.getIntent()).setup().get();
		waitForRows(again.findViewById(R.id.homeViewList), "10 May, 04:30");
		String shown = AppRule.rows(again.findViewById(R.id.homeViewList));
		assertTrue(shown, shown.contains("10 May, 04:30") && !shown.contains("02:00"));
	}

	@Test
	public void viewingMarkedUnavailableNoLongerShowsItsTime() {
		ShortListMainActivity hub = hub();
		assertTrue(AppRule.rowText(hubRow(hub, "Bishan Park Condo")).contains("10 May, 02:00"));
		AppRule.click(hubRow(hub, "Bishan Park Condo").findViewById(R.id.btnAvailable));
		Platform.settle();
		AppRule.click(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		waitForRows(hub.findViewById(R.id.homeViewList), "Property is unavailable for viewing.");

		// the row on screen, bound again to the reloaded viewing, drops the old time
		String row = AppRule.rowText(hubRow(hub, "Bishan Park Condo"));
		assertTrue(row, row.contains("Property is unavailable for viewing.") && !row.contains("10 May, 02:00"));
	}

	/** The calendar cell of the day in a month view. */
	private static View dayCell(View view, String day) {
		if (view instanceof TextView && day.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = dayCell(((ViewGroup) view).getChildAt(i), day);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps Confirm on the app's confirmation pop-up window. */
	private static void confirmPrompt() {
		for (View root : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
			View confirm = root.findViewById(R.id.confirm);
			if (confirm != null && confirm.isShown()) {
				AppRule.click(confirm);
				Platform.settle();
				return;
			}
		}
		throw new AssertionError("no confirmation shown");
	}

	@Test
	public void acceptTheBuyersLatestOffer() {
		ShortListMainActivity hub = hub();
		AppRule.click(statesBar(hubRow(hub, "Bishan Park Condo")).findViewById(R.id.makeOfferImg));
		Platform.settle();
		Intent offer = org.robolectric.Shadows.shadowOf(hub).peekNextStartedActivity();
		ShortListMakeOfferDetails details = app.follow(hub, ShortListMakeOfferDetails.class);
		waitFor(details, "Accept Buyer Offer or Make Counter Offer");
		assertTrue(AppRule.text(details), AppRule.text(details).contains("1,420,000"));

		AppRule.click(details.findViewById(R.id.acceptBuyerOffer));
		waitFor(details, "Buyer offer has been accepted by Seller.");
		// stored: the screen opened afresh shows the offer accepted
		ShortListMakeOfferDetails again = Robolectric.buildActivity(ShortListMakeOfferDetails.class, offer).setup().get();
		waitFor(again, "Buyer offer has been accepted by Seller.");
	}

	@Test
	public void homeInspectionChecklistIsSavedForTheHome() {
		ShortListMainActivity hub = hub();
		AppRule.click(statesBar(hubRow(hub, "Bishan Park Condo")).findViewById(R.id.checklistImg));
		Platform.settle();
		Intent open = org.robolectric.Shadows.shadowOf(hub).peekNextStartedActivity();
		HomeInspectionActivity inspection = app.follow(hub, HomeInspectionActivity.class);
		waitFor(inspection, "Hollow Uneven");
		((android.widget.CheckBox) AppRule.find(inspection.getWindow().getDecorView(), "Hollow Uneven")).setChecked(true);
		((EditText) inspection.findViewById(R.id.floorNo)).setText("08");
		app.tap(inspection, "Done button");

		// read back from the stand-in by the screen opened afresh
		HomeInspectionActivity again = Robolectric.buildActivity(HomeInspectionActivity.class, open).setup().get();
		waitFor(again, "Hollow Uneven");
		assertTrue(((android.widget.CheckBox) AppRule.find(again.getWindow().getDecorView(), "Hollow Uneven")).isChecked());
		assertFalse(((android.widget.CheckBox) AppRule.find(again.getWindow().getDecorView(), "Levelness")).isChecked());
		assertEquals("08", ((EditText) again.findViewById(R.id.floorNo)).getText().toString());
	}

	/** Opens Compare homes from the client's shortlist and ticks the rows of the homes named. */
	private SelectHomeForCompareActivity compare(String... homes) {
		MyClientProjectListingsActivity shortlist = openFolder("Jason Ong");
		waitForRows(shortlist.findViewById(R.id.listView_result), "Bishan Park Condo");
		app.tap(shortlist, "Compare homes");
		SelectHomeForCompareActivity select = app.follow(shortlist, SelectHomeForCompareActivity.class);
		ListView list = select.findViewById(R.id.shortlistListView);
		for (String home : homes) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				if (AppRule.rowText(row).contains(home)) {
					AppRule.click(AppRule.row(list, i).findViewById(R.id.listingCheckBox));
				}
			}
		}
		Platform.settle();
		return select;
	}

	@Test
	public void compareTwoShortlistedHomes() {
		SelectHomeForCompareActivity select = compare("Bishan Park Condo");
		AppRule.click(select.findViewById(R.id.doneButton));
		Platform.settle();
		ShortListComparisonResult result = app.follow(select, ShortListComparisonResult.class);
		waitFor(result, "For Sale - Bishan Park Condo");
		LinearLayout homes = result.findViewById(R.id.linearLayout_listingsContainer);
		assertEquals(2, homes.getChildCount());
	}

	@Test
	public void addASearchedListingToAClientFolder() {
		org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		MainActivity main = menu("Residential listings");
		SearchListingsActivity search = app.follow(main, SearchListingsActivity.class);
		((TextView) search.findViewById(R.id.textview_keyword)).setText("Marina");
		AppRule.click(search.findViewById(R.id.searchImageView));
		AdvancedSearchActivity advanced = app.follow(search, AdvancedSearchActivity.class);
		AppRule.click(advanced.findViewById(R.id.button_advanced_search));
		SearchListingsResultProjectListingsActivity results = app.follow(advanced, SearchListingsResultProjectListingsActivity.class);
		waitFor(results, "The Sail @ Marina Bay");
		AppRule.click(((View) AppRule.find(results.getWindow().getDecorView(), "The Sail @ Marina Bay").getParent()));
		Platform.settle();
		ListingDetailViewActivity details = app.follow(results, ListingDetailViewActivity.class);
		app.tap(details, "Add to folder");
		AddToClientFolderActivity folders = app.follow(details, AddToClientFolderActivity.class);
		ListView list = folders.findViewById(R.id.listview_folders);
		waitForRows(list, "Marcus Lee");
		tapRow(list, "Marcus Lee");
		waitFor(folders, folders.getString(R.string.myclient_listing_added_successfully));

		// stored: the client's folder, opened from My client, now lists the home
		MainActivity again = app.launch();
		app.tap(again, "My client");
		MyClientActivity clients = app.follow(again, MyClientActivity.class);
		waitForRows(clients.findViewById(R.id.listview_folders), "Marcus Lee");
		tapRow(clients.findViewById(R.id.listview_folders), "Marcus Lee");
		MyClientProjectListingsActivity folder = app.follow(clients, MyClientProjectListingsActivity.class);
		waitForRows(folder.findViewById(R.id.listView_result), "The Sail @ Marina Bay");
	}

	/** The custom-home form opened from Jason Ong's folder, with a name and an asking price typed. */
	private CreateCustomShortlist customHomeCasaHolland() {
		MyClientProjectListingsActivity shortlist = openFolder("Jason Ong");
		waitForRows(shortlist.findViewById(R.id.listView_result), "Bishan Park Condo");
		app.tap(shortlist, "Custom home");
		CreateCustomShortlist custom = app.follow(shortlist, CreateCustomShortlist.class);
		((EditText) custom.findViewById(R.id.editText_projectName)).setText("Casa Holland");
		((EditText) custom.findViewById(R.id.editText_askingPrice)).setText("2100000");
		return custom;
	}

	@Test
	public void customHomeJoinsTheClientsShortlist() {
		CreateCustomShortlist custom = customHomeCasaHolland();
		((EditText) custom.findViewById(R.id.editText_builtArea)).setText("1302");
		AppRule.click(custom.findViewById(R.id.button_save));
		Platform.settle();
		MyClientProjectListingsActivity back = app.follow(custom, MyClientProjectListingsActivity.class);
		waitForRows(back.findViewById(R.id.listView_result), "Casa Holland");
		assertTrue(AppRule.rows(back.findViewById(R.id.listView_result)).contains("Bishan Park Condo"));
		tapRow(back.findViewById(R.id.listView_result), "Casa Holland");
		MyClientProjectListingDetailActivity detail = app.follow(back, MyClientProjectListingDetailActivity.class);
		waitFor(detail, ", Singapore");
		assertFalse(AppRule.text(detail).contains("no longer available"));
	}

	@Test
	public void cancelOnANewCustomHomeClearsTheForm() {
		CreateCustomShortlist custom = customHomeCasaHolland();
		AppRule.click(custom.findViewById(R.id.button_cancel));
		Platform.settle();
		assertEquals("", ((EditText) custom.findViewById(R.id.editText_projectName)).getText().toString());
		assertEquals("", ((EditText) custom.findViewById(R.id.editText_askingPrice)).getText().toString());
		assertFalse(custom.isFinishing());
	}

	@Test
	public void chatBotAnswersFromTheListings() {
		app.launchLoggedIn();
		ChatBoxActivity bot = Robolectric.buildActivity(ChatBoxActivity.class).setup().get();
		waitFor(bot, "Ask me about a project, street or district.");
		((EditText) bot.findViewById(R.id.TextView_Message)).setText("Any units at Bishan?");
		AppRule.click(bot.findViewById(R.id.ButtonSend));
		waitFor(bot, "listing(s) for \"Any units at Bishan?\"");
		assertTrue(AppRule.text(bot), AppRule.text(bot).contains("Bishan Park Condo, 3 Sin Ming Walk"));
		assertFalse(AppRule.text(bot).contains("Marina One"));
	}

	/** The notes chat of a client's shortlist, opened as its push opens it. */
	private static MyClientChatActivity clientNotesChat(String shortListId) {
		Intent push = new Intent(RuntimeEnvironment.getApplication(), MyClientChatActivity.class).putExtra("shortListId", shortListId);
		return Robolectric.buildActivity(MyClientChatActivity.class, push).setup().get();
	}

	@Test
	public void clientNotesChatShowsAndSendsNotes() {
		app.launchLoggedIn();
		MyClientChatActivity notes = clientNotesChat("91001");
		ListView list = notes.findViewById(R.id.listViewNotesArea);
		waitForRows(list, "Love the park view from the balcony.");
		assertTrue(AppRule.rows(list).contains("The owner is open to offers around 1.42m."));

		((EditText) notes.findViewById(R.id.editTextMessage)).setText("Viewing booked for Saturday.");
		AppRule.click(notes.findViewById(R.id.relativeLWriteButton));
		AppRule.settleUntil(() -> !notes.findViewById(R.id.loading).isShown());
		// read back from the stand-in by a fresh screen
		MyClientChatActivity again = clientNotesChat("91001");
		waitForRows(again.findViewById(R.id.listViewNotesArea), "Viewing booked for Saturday.");
	}

	@Test
	public void clientNotesChatDoesNotShowANoteWhoseSendFailed() {
		app.launchLoggedIn();
		MyClientChatActivity notes = clientNotesChat("91001");
		ListView list = notes.findViewById(R.id.listViewNotesArea);
		waitForRows(list, "Love the park view from the balcony.");
		int shown = list.getAdapter().getCount();

		// the portal cannot be reached when the user sends a note
		app.server().stop();
		((EditText) notes.findViewById(R.id.editTextMessage)).setText("Viewing booked for Saturday.");
		AppRule.click(notes.findViewById(R.id.relativeLWriteButton));
		AppRule.settleUntil(() -> !notes.findViewById(R.id.loading).isShown());

		// the note is not left looking sent
		assertFalse(AppRule.rows(list).contains("Viewing booked for Saturday."));
		assertEquals(shown, list.getAdapter().getCount());
	}

	@Test
	public void clientNotesChatWithNoNotesIsPulledToRefresh() {
		app.launchLoggedIn();
		MyClientChatActivity notes = clientNotesChat("91002");
		ListView list = notes.findViewById(R.id.listViewNotesArea);
		AppRule.settleUntil(() -> !notes.findViewById(R.id.loading).isShown());
		assertEquals(0, list.getAdapter().getCount());

		// the user pulls the empty list down from its top
		long t = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 20, 5, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, 20, 60, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_UP, 20, 120, 0));
		AppRule.settleUntil(() -> !notes.findViewById(R.id.loading).isShown());
		assertFalse(notes.isFinishing());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void clientNotesChatUploadsATakenPhoto() throws Exception {
		app.launchLoggedIn();
		MyClientChatActivity notes = clientNotesChat("91001");
		ListView list = notes.findViewById(R.id.listViewNotesArea);
		waitForRows(list, "Love the park view from the balcony.");

		// the user takes a picture with the camera, which writes it where the app asked
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		AppRule.click(notes.findViewById(R.id.imageButton1));
		AppRule.clickRow(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 1);
		Intent camera = org.robolectric.Shadows.shadowOf(notes).getNextStartedActivityForResult().intent;
		java.io.ByteArrayOutputStream picture = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", picture);
		android.net.Uri output = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		java.nio.file.Files.write(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "AgentConnect/" + output.getLastPathSegment()).toPath(), picture.toByteArray());
		org.robolectric.Shadows.shadowOf(notes).receiveResult(camera, Activity.RESULT_OK, null);

		// the new note's photo, as the stand-in serves it, is the picture taken
		AppRule.settleUntil(() -> newPhotoUrl(list) != null);
		String url = newPhotoUrl(list);
		assertTrue("no new photo note", url != null);
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			assertTrue(java.util.Arrays.equals(picture.toByteArray(), in.readAllBytes()));
		}
	}

	@Test
	public void clientNotesChatIgnoresAGalleryPickThatIsNoFile() {
		app.launchLoggedIn();
		MyClientChatActivity notes = clientNotesChat("91001");
		ListView list = notes.findViewById(R.id.listViewNotesArea);
		waitForRows(list, "Love the park view from the balcony.");
		int shown = list.getAdapter().getCount();

		// the user picks a picture that another app's provider serves, not a document
		AppRule.click(notes.findViewById(R.id.imageButton1));
		AppRule.clickRow(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 0);
		Intent gallery = org.robolectric.Shadows.shadowOf(notes).getNextStartedActivityForResult().intent;
		org.robolectric.Shadows.shadowOf(notes).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(android.net.Uri.parse("content://com.example.photos/images/7")));
		Platform.settle();

		// nothing is uploaded for it: the chat holds the notes it had, and the list counts them
		assertEquals(shown, list.getAdapter().getCount());
		assertEquals(shown, list.getCount());
	}

	/** The served photo of a note other than the seeded one, or null. */
	private static String newPhotoUrl(ListView list) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			String url = ((sg.eldaza.mobile.domain.SsmMessagesPO) list.getAdapter().getItem(i)).getPhotoUrl();
			if (url != null && url.startsWith("http") && !url.endsWith("/96003")) {
				return url;
			}
		}
		return null;
	}

	// ---- offers, inspection photos, reports, folders, alerts, blasts, app updates

	/** The row the list lays out for the text, scrolled into view. */
	private static View shownRow(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (AppRule.rowText(list.getAdapter().getView(i, null, list)).contains(text)) {
				list.setSelection(i);
				Platform.settle();
				View row = list.getChildAt(i - list.getFirstVisiblePosition());
				if (row != null) {
					return row;
				}
			}
		}
		throw new AssertionError("no row \"" + text + "\" in:\n" + AppRule.rows(list));
	}

	/** The view with the id that the screen shows (a pager may hold several). */
	private static View shown(View root, int id) {
		if (root.getId() == id && root.isShown()) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = shown(((ViewGroup) root).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps a button of the app's latest alert dialog. */
	private static void pressDialog(int which) {
		AppRule.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which));
		Platform.settle();
	}

	@Test
	public void counterOfferForTheSellerShowsAsTheSellersOffer() {
		ShortListMainActivity hub = hub();
		ListView homes = hub.findViewById(R.id.homeViewList);
		AppRule.click(statesBar(shownRow(homes, "Bishan Park Condo")).findViewById(R.id.makeOfferImg));
		Platform.settle();
		ShortListMakeOfferDetails details = app.follow(hub, ShortListMakeOfferDetails.class);
		waitFor(details, "Accept Buyer Offer or Make Counter Offer");
		AppRule.click(details.findViewById(R.id.button_makeOffer));
		Platform.settle();
		ShortListMakeOffer offer = app.follow(details, ShortListMakeOffer.class);
		((EditText) offer.findViewById(R.id.editText_buyerOffer)).setText("1430000");
		AppRule.click(offer.findViewById(R.id.button_makeOffer));
		AppRule.settleUntil(() -> org.robolectric.Shadows.shadowOf(offer).peekNextStartedActivity() != null);

		// the offer screen, as the stand-in now holds the offers, has the seller's offer last
		ShortListMakeOfferDetails after = app.follow(offer, ShortListMakeOfferDetails.class);
		waitFor(after, "Pending from Buyer");
		assertEquals("$1,430,000", ((TextView) after.findViewById(R.id.textView_sellerOfferPrice)).getText().toString());
	}

	@Test
	public void aFractionalInterestRateIsKeptWhenTheOfferIsMadeAgain() {
		ShortListMainActivity hub = hub();
		AppRule.click(statesBar(shownRow(hub.findViewById(R.id.homeViewList), "Bishan Park Condo")).findViewById(R.id.makeOfferImg));
		Platform.settle();
		ShortListMakeOfferDetails details = app.follow(hub, ShortListMakeOfferDetails.class);
		waitFor(details, "Accept Buyer Offer or Make Counter Offer");
		AppRule.click(details.findViewById(R.id.button_makeOffer));
		Platform.settle();
		ShortListMakeOffer offer = app.follow(details, ShortListMakeOffer.class);
		try {
			((EditText) offer.findViewById(R.id.editText_buyerOffer)).setText("1430000");
			((EditText) offer.findViewById(R.id.editText_interestRate)).setText("2.5");
			AppRule.click(offer.findViewById(R.id.button_back));

			// the offer screen, opened again, shows the rate of 2.5% and keeps it when the offer is typed
			AppRule.click(details.findViewById(R.id.button_makeOffer));
			Platform.settle();
			ShortListMakeOffer again = app.follow(details, ShortListMakeOffer.class);
			assertEquals("2.5", ((EditText) again.findViewById(R.id.editText_interestRate)).getText().toString());
			((EditText) again.findViewById(R.id.editText_buyerOffer)).setText("1400000");
			assertEquals(0.025, ShortListMakeOffer.interestRate, 1e-9);
			AppRule.click(again.findViewById(R.id.button_back));

			// so do the offer records, when the down payment is typed there
			AppRule.click(details.findViewById(R.id.textView_offerRecords));
			sg.eldaza.mobile.activity.ShortListOfferRecords records = app.follow(details, sg.eldaza.mobile.activity.ShortListOfferRecords.class);
			assertEquals("2.5", ((EditText) records.findViewById(R.id.editText_interestRate)).getText().toString());
			((EditText) records.findViewById(R.id.editText_downpaymentPercent)).setText("25");
			assertEquals(0.025, ShortListMakeOffer.interestRate, 1e-9);
		} finally {
			// the rates are shared by the app's screens; the next test starts from the defaults
			ShortListMakeOffer.interestRate = 0.02;
			ShortListMakeOffer.downPaymentPercent = 0.3;
		}
	}

	@Test
	public void inspectionPhotoAddedAndRemoved() {
		ShortListMainActivity hub = hub();
		AppRule.click(statesBar(shownRow(hub.findViewById(R.id.homeViewList), "Bishan Park Condo")).findViewById(R.id.checklistImg));
		Platform.settle();
		HomeInspectionActivity inspection = app.follow(hub, HomeInspectionActivity.class);
		waitFor(inspection, "Hollow Uneven");
		app.tap(inspection, "Switch to upload photo tab");
		LinearLayout grid = inspection.findViewById(R.id.mainPhotoContainer);
		AppRule.click(((ViewGroup) grid.getChildAt(0)).getChildAt(0));
		Platform.settle();

		// the user takes a picture with the camera
		Intent pick = org.robolectric.Shadows.shadowOf(inspection).getNextStartedActivityForResult().intent;
		android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
		org.robolectric.Shadows.shadowOf(inspection).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		AppRule.settleUntil(() -> ((ViewGroup) grid.getChildAt(0)).getChildCount() == 2);
		assertEquals(2, ((ViewGroup) grid.getChildAt(0)).getChildCount());

		app.tap(inspection, "Remove image");
		android.widget.CheckBox remove = (android.widget.CheckBox) shown(grid, R.id.removeCheckBox);
		AppRule.click(remove);
		app.tap(inspection, "Remove selected");
		AppRule.settleUntil(() -> ((ViewGroup) grid.getChildAt(0)).getChildCount() == 1);
		assertEquals(1, ((ViewGroup) grid.getChildAt(0)).getChildCount());
	}

	@Test
	public void comparisonSavedAsPdf() throws Exception {
		SelectHomeForCompareActivity select = compare("Bishan Park Condo");
		AppRule.click(select.findViewById(R.id.doneButton));
		Platform.settle();
		ShortListComparisonResult result = app.follow(select, ShortListComparisonResult.class);
		waitFor(result, "For Sale - Bishan Park Condo");
		AppRule.click(result.findViewById(R.id.buttonSaveAsPDF));
		java.io.File folder = result.getExternalFilesDir("/pdf/connect_shortlisted");
		AppRule.settleUntil(() -> folder.listFiles() != null && folder.listFiles().length == 1 && folder.listFiles()[0].length() > 0);
		String pdf = new String(java.nio.file.Files.readAllBytes(folder.listFiles()[0].toPath()), java.nio.charset.StandardCharsets.ISO_8859_1);
		assertTrue(pdf, pdf.startsWith("%PDF") && pdf.contains("Bishan Park Condo"));
	}

	@Test
	public void clientFolderExportedToTheAgent() {
		MyClientProjectListingsActivity shortlist = openFolder("Jason Ong");
		waitForRows(shortlist.findViewById(R.id.listView_result), "Bishan Park Condo");
		app.tap(shortlist, "Export all");
		pressDialog(DialogInterface.BUTTON_POSITIVE);
		waitFor(shortlist, shortlist.getString(R.string.searchResultListings_exportSuccess));
	}

	@Test
	public void folderAddedAndRemoved() {
		MainActivity main = menu("My client");
		MyClientActivity clients = app.follow(main, MyClientActivity.class);
		ListView folders = clients.findViewById(R.id.listview_folders);
		waitForRows(folders, "Jason Ong");
		app.tap(clients, "Add folder");
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		first(dialog.getWindow().getDecorView(), EditText.class).setText("Tan family");
		pressDialog(DialogInterface.BUTTON_POSITIVE);
		waitForRows(folders, "Tan family");

		app.tap(clients, "Show delete");
		AppRule.click(shownRow(folders, "Tan family").findViewById(R.id.button_delete));
		waitFor(clients, "Folder Tan family removed.");
		AppRule.settleUntil(() -> !AppRule.rows(folders).contains("Tan family"));
		assertFalse(AppRule.rows(folders).contains("Tan family"));
		assertTrue(AppRule.rows(folders).contains("Jason Ong"));
	}

	/** The first view of the given class in the tree below "view". */
	private static <T extends View> T first(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = first(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void alertCriterionAddedByDistrictListsItsMatchingListings() {
		MainActivity main = menu("My alerts");
		MyAlertActivity alerts = app.follow(main, MyAlertActivity.class);
		app.tap(alerts, "Add new criteria");
		MyAlertAddNewCriteriaActivity add = app.follow(alerts, MyAlertAddNewCriteriaActivity.class);
		AppRule.click(shown(add.getWindow().getDecorView(), R.id.button_searchByDistrictOption));
		AppRule.settleUntil(() -> shown(add.getWindow().getDecorView(), R.id.listView_district) != null);
		ListView districts = (ListView) shown(add.getWindow().getDecorView(), R.id.listView_district);
		AppRule.click(shownRow(districts, "D20 Bishan"));
		app.tap(add, "District search result");
		((EditText) shown(add.getWindow().getDecorView(), R.id.editText_criteriaName)).setText("Bishan resale watch");
		app.tap(add, "Exit refine search panel");
		AppRule.settleUntil(() -> AppRule.text(add).contains("Alert criterion"));
		assertTrue(AppRule.text(add), AppRule.text(add).contains("Alert criterion \"Bishan resale watch\" added."));
		pressDialog(DialogInterface.BUTTON_NEUTRAL);

		MyAlertActivity listed = app.follow(add, MyAlertActivity.class);
		ListView list = listed.findViewById(R.id.listview_alerts);
		waitForRows(list, "Bishan resale watch");
		AppRule.click(shownRow(list, "Bishan resale watch").findViewById(R.id.ImageView_Preview));
		Platform.settle();
		MyAlertViewAlertsActivity feed = app.follow(listed, MyAlertViewAlertsActivity.class);
		waitFor(feed, "Bishan Park Condo");
		// only District 20's listings of other agents, for sale
		assertTrue(AppRule.text(feed), AppRule.text(feed).contains("All projects (1)"));
	}

	@Test
	public void alertCriterionByKeywordFlipsFromThePlacesFoundToTheRefinePanel() {
		MainActivity main = menu("My alerts");
		MyAlertActivity alerts = app.follow(main, MyAlertActivity.class);
		app.tap(alerts, "Add new criteria");
		MyAlertAddNewCriteriaActivity add = app.follow(alerts, MyAlertAddNewCriteriaActivity.class);
		((EditText) shown(add.getWindow().getDecorView(), R.id.textview_keyword)).setText("Bishan");
		AppRule.click(shown(add.getWindow().getDecorView(), R.id.searchImageView2));
		MyAlertAddNewCriteriaByKeywordActivity found = app.follow(add, MyAlertAddNewCriteriaByKeywordActivity.class);
		ListView places = found.findViewById(R.id.listView_result);
		waitForRows(places, "Bishan");
		assertFalse(found.findViewById(R.id.editText_criteriaName).isShown());
		tapRow(places, "Bishan");
		((EditText) shown(found.getWindow().getDecorView(), R.id.editText_criteriaName)).setText("Bishan keyword watch");
		app.tap(found, "Exit refine search panel");
		AppRule.settleUntil(() -> AppRule.text(found).contains("Alert criterion"));
		assertTrue(AppRule.text(found), AppRule.text(found).contains("Alert criterion \"Bishan keyword watch\" added."));
	}

	@Test
	public void blastReplyGoesToTheBlastsSenderOnly() {
		SSMMessageActivity blast = ssmChat("Clementi new launch", "Clementi 4-room units from $620k, co-broke welcome.");
		// another recipient's reply is not shown to this one
		assertFalse(AppRule.text(blast).contains("Is the 5th floor unit still open?"));
		((EditText) blast.findViewById(R.id.TextView_Message)).setText("My buyer wants a high floor.");
		app.tap(blast, "Send");
		waitFor(blast, "My buyer wants a high floor.");
	}

	@Test
	public void newerAppVersionOnTheServerShowsTheUpdateButton() throws Exception {
		android.content.pm.PackageInfo installed = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
		installed.versionName = "P.6.5.9";
		MainActivity main = app.launchLoggedIn();
		app.tap(main, "Click shortcuts");
		// the drawer slides open as the screen is drawn
		android.graphics.Canvas screen = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(320, 470, android.graphics.Bitmap.Config.ARGB_8888));
		for (int frame = 0; frame < 60; frame++) {
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
			main.getWindow().getDecorView().draw(screen);
		}
		View update = main.findViewById(R.id.actionButton);
		AppRule.reach(update);
		assertTrue(update.isShown());
		assertFalse(main.findViewById(R.id.textViewAndroidVersion).isShown());
	}

	/**
	 * Types the text into an address box that the app fills with suggestions from the server, and
	 * opens its drop-down once they are in.
	 */
	private static void typeAddress(android.widget.AutoCompleteTextView box, String text) {
		box.setText(text);
		AppRule.settleUntil(() -> box.getAdapter() != null && box.getAdapter().getCount() > 0);
		box.showDropDown();
		Platform.settle();
	}

	/** Taps the suggestion that shows the text, in the drop-down list the app shows over the screen. */
	private static void pickSuggestion(String text) {
		AppRule.settleUntil(() -> suggestions(text) != null);
		ListView list = suggestions(text);
		assertTrue("no suggestion " + text, list != null);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (AppRule.rowText(list.getAdapter().getView(i, null, list)).contains(text)) {
				AppRule.clickRow(list, i);
				Platform.settle();
				return;
			}
		}
	}

	private static ListView suggestions(String text) {
		for (View root : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
			ListView list = first(root, ListView.class);
			if (list != null && list.isShown() && AppRule.rows(list).contains(text)) {
				return list;
			}
		}
		return null;
	}

	@Test
	public void trackerSignedUpForATypedAddressAndAnInviteLinkMade() {
		PropertyTrackerActivity tracker = app.follow(menu("My SG home"), PropertyTrackerActivity.class);
		app.tap(tracker, "Btn start now");
		typeAddress((android.widget.AutoCompleteTextView) shown(tracker.getWindow().getDecorView(), R.id.editTextPostalCode), "3 Sin Ming");
		pickSuggestion("Bishan Park Condo");
		((EditText) shown(tracker.getWindow().getDecorView(), R.id.editTextFloor)).setText("08");
		((EditText) shown(tracker.getWindow().getDecorView(), R.id.editTextUnit)).setText("12");
		app.tap(tracker, "Btn get size");
		EditText size = (EditText) shown(tracker.getWindow().getDecorView(), R.id.editTextSize);
		AppRule.settleUntil(() -> size.getText().length() > 0);
		assertEquals("1098", size.getText().toString());
		app.tap(tracker, "Button sign up");
		AppRule.settleUntil(() -> AppRule.find(tracker.getWindow().getDecorView(), "Btn invite now") != null);
		app.tap(tracker, "Btn invite now");

		// the invitation link is the agent's own, and each channel gets its own link
		TextView link = (TextView) shown(tracker.getWindow().getDecorView(), R.id.textViewURL);
		AppRule.settleUntil(() -> link.getText().length() > 0);
		assertTrue(link.getText().toString(), link.getText().toString().startsWith(app.server().baseUrl() + "/mysghome/invite/"));
		AppRule.click(shown(tracker.getWindow().getDecorView(), R.id.imageViewSMS));
		AppRule.settleUntil(() -> org.robolectric.Shadows.shadowOf(tracker).peekNextStartedActivity() != null);
		Intent sms = org.robolectric.Shadows.shadowOf(tracker).getNextStartedActivity();
		assertTrue(String.valueOf(sms.getExtras()), String.valueOf(sms.getExtras()).contains(link.getText() + "?source=1"));
	}

	@Test
	public void customHomeFromATypedAddressTakesTheProjectsSize() {
		MyClientProjectListingsActivity shortlist = openFolder("Jason Ong");
		waitForRows(shortlist.findViewById(R.id.listView_result), "Bishan Park Condo");
		app.tap(shortlist, "Custom home");
		CreateCustomShortlist custom = app.follow(shortlist, CreateCustomShortlist.class);
		typeAddress(custom.findViewById(R.id.autoCompleteTextView_propertyLocation), "8 Toh Tuck");
		pickSuggestion("Parc Palais");
		EditText name = custom.findViewById(R.id.editText_projectName);
		AppRule.settleUntil(() -> name.getText().length() > 0);
		assertEquals("Parc Palais", name.getText().toString());
		((EditText) custom.findViewById(R.id.editText_floorNo)).setText("05");
		((EditText) custom.findViewById(R.id.editText_unitNo)).setText("07");
		EditText built = custom.findViewById(R.id.editText_builtArea);
		AppRule.click(built);
		built.requestFocus();
		AppRule.settleUntil(() -> built.getText().length() > 0);
		assertEquals("1281.0", built.getText().toString());
		((EditText) custom.findViewById(R.id.editText_askingPrice)).setText("1650000");
		AppRule.click(custom.findViewById(R.id.button_save));
		Platform.settle();
		MyClientProjectListingsActivity back = app.follow(custom, MyClientProjectListingsActivity.class);
		waitForRows(back.findViewById(R.id.listView_result), "Parc Palais");
	}

	// ---- rules and error paths these jobs rest on

	@Test
	public void agentSearchRefusesTextShorterThanThreeCharacters() {
		MainActivity main = menu("Find agents");
		SearchAgentActivity agents = app.follow(main, SearchAgentActivity.class);
		((EditText) agents.findViewById(R.id.editText_searchAgent)).setText("Li");
		app.tap(agents, "Search");
		assertTrue(AppRule.text(agents), AppRule.text(agents).contains(agents.getString(R.string.atLeast3Chars)));
	}

	@Test
	public void freeSmsWithNoListingTickedNamesNoRecipient() {
		MyClientProjectListingsActivity shortlist = openFolder("Jason Ong");
		waitForRows(shortlist.findViewById(R.id.listView_result), "Bishan Park Condo");
		AppRule.click(shortlist.findViewById(R.id.btnFreeSMS));
		AppRule.settleUntil(() -> shortlist.findViewById(R.id.sendMessageLayout).isShown());
		app.tap(shortlist, "Send FREE SMS");
		waitFor(shortlist, shortlist.getString(R.string.searchListingProjectListings_smsNoRecipientError));
	}

	@Test
	public void customHomeWithoutAPriceStaysOnTheFormWithTheServersReason() {
		MyClientProjectListingsActivity shortlist = openFolder("Jason Ong");
		waitForRows(shortlist.findViewById(R.id.listView_result), "Bishan Park Condo");
		app.tap(shortlist, "Custom home");
		CreateCustomShortlist custom = app.follow(shortlist, CreateCustomShortlist.class);
		((EditText) custom.findViewById(R.id.editText_projectName)).setText("Casa Holland");
		AppRule.click(custom.findViewById(R.id.button_save));
		waitFor(custom, "Please enter the asking price.");
		assertFalse(custom.isFinishing());
	}

	@Test
	public void enquiryDeleteWithNothingSelectedSaysSo() {
		MainActivity main = menu("Customer enquiry");
		CustomerEnquiryActivity enquiries = app.follow(main, CustomerEnquiryActivity.class);
		waitForRows(((PullToRefreshListView) enquiries.findViewById(R.id.listview_customerEnquiries)).getRefreshableView(), "Jason Ong");
		tapAction(enquiries, "Edit");
		tapAction(enquiries, "Delete");
		AppRule.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		waitFor(enquiries, enquiries.getString(R.string.ssm_noEnquiriesSelected));
	}

	@Test
	public void ssmListWithNothingSelectedRefusesToDelete() {
		MainActivity main = menu("SSM cobroke");
		SSMConversationsActivity chats = app.follow(main, SSMConversationsActivity.class);
		waitForRows(((PullToRefreshListView) chats.findViewById(R.id.listview_conversations)).getRefreshableView(), "Lim Siew Ling");
		tapAction(chats, "Edit");
		tapAction(chats, "Delete");
		waitFor(chats, chats.getString(R.string.ssm_noConversationSelected));
	}

	@Test
	public void anAgentTickedFromTheActionBarIsBlacklisted() {
		MainActivity main = menu("Find agents");
		SearchAgentActivity agents = app.follow(main, SearchAgentActivity.class);
		ListView list = agents.findViewById(R.id.listview_agents);
		waitForRows(list, "Lim Siew Ling");
		AppRule.click(agents.findViewById(R.id.button_agentAction));
		AppRule.reach(agents.findViewById(R.id.button_blacklist)); // shown, sized by its icon
		int row = 0;
		while (!AppRule.rowText(list.getAdapter().getView(row, null, list)).contains("Lim Siew Ling")) {
			row++;
		}
		list.setSelection(row);
		Platform.settle();
		View lim = list.getChildAt(row - list.getFirstVisiblePosition());
		AppRule.click(lim.findViewById(R.id.checkBox_check));
		app.tap(agents, "Blacklist agent");
		AppRule.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		String done = agents.getString(R.string.searchListingsAgentresult_blacklistSuccess);
		AppRule.settleUntil(() -> AppRule.text(ShadowDialog.getLatestDialog()).contains(done));
		assertTrue(AppRule.text(ShadowDialog.getLatestDialog()).contains(done));
		ShadowDialog.getLatestDialog().dismiss();
		app.tap(agents, "Load blacklisted agent");
		waitForRows(list, "Lim Siew Ling");
	}
}
