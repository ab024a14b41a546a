package sg.eldaza.mobile.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import host.AppRule;
import sg.eldaza.mobile.activity.ChatHeadService;
import sg.eldaza.mobile.activity.ListingDetailViewActivity;
import sg.eldaza.mobile.activity.MainActivity;
import sg.eldaza.mobile.activity.MyClientChatActivity;
import sg.eldaza.mobile.activity.MyClientChatShowImageActivity;
import sg.eldaza.mobile.activity.MyDashboardActivity;
import sg.eldaza.mobile.activity.MyListingsActivity;
import sg.eldaza.mobile.activity.PropertyTrackerTotalActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.SSMConversationsActivity;
import sg.eldaza.mobile.activity.SSMMessageActivity;
import sg.eldaza.mobile.activity.SSMNewChatActivity;

/** The screens written late (issues 6 and 9), each reached from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class ScreensJobsTest {

	private static final String LIM = "lim.siew@agents.example";

	@Rule
	public AppRule app = new AppRule();

	/** Logs in (as the given account) with a subscription code and opens the menu entry. */
	private MainActivity menu(String email, String password, String entry) {
		app.server().grantSubscription(email, "HRD");
		MainActivity main = app.launch();
		app.tap(main, entry);
		app.login(email, password);
		main = app.launch();
		app.tap(main, entry);
		return main;
	}

	private static String waitFor(Activity activity, String text) {
		AppRule.settleUntil(() -> AppRule.text(activity).contains(text));
		String screen = AppRule.text(activity);
		assertTrue(screen, screen.contains(text));
		return screen;
	}

	private static void waitForRows(ListView list, String text) {
		AppRule.settleUntil(() -> AppRule.rows(list).contains(text));
		assertTrue(AppRule.rows(list), AppRule.rows(list).contains(text));
	}

	@Test
	public void myListingsRowOpensTheListingDetails() {
		MainActivity main = menu(AppRule.EMAIL, AppRule.PASSWORD, "Post and manage my listings");
		MyListingsActivity listings = app.follow(main, MyListingsActivity.class);
		waitFor(listings, "Ang Mo Kio Avenue 3");
		View row = AppRule.find(listings.getWindow().getDecorView(), "Ang Mo Kio Avenue 3");
		while (!row.hasOnClickListeners()) {
			row = (View) row.getParent();
		}
		AppRule.click(row);
		ListingDetailViewActivity details = app.follow(listings, ListingDetailViewActivity.class);
		waitFor(details, "Ang Mo Kio Avenue 10");
	}

	@Test
	public void newChatWithAnAgentShowsInTheConversationList() {
		MainActivity main = menu(AppRule.EMAIL, AppRule.PASSWORD, "SSM cobroke");
		SSMConversationsActivity chats = app.follow(main, SSMConversationsActivity.class);
		ListView list = ((PullToRefreshListView) chats.findViewById(R.id.listview_conversations)).getRefreshableView();
		waitForRows(list, "Bishan co-broke");
		assertFalse(AppRule.rows(list).contains("Goh Kai Wen"));

		app.tap(chats, "Compose message");
		SSMNewChatActivity newChat = app.follow(chats, SSMNewChatActivity.class);
		((EditText) newChat.findViewById(R.id.editText_searchAgent)).setText("Goh");
		AppRule.click(newChat.findViewById(R.id.button_search));
		ListView agents = newChat.findViewById(R.id.listview_agents);
		waitForRows(agents, "Goh Kai Wen");
		AppRule.clickRow(agents, 0);
		assertEquals("Goh Kai Wen", ((TextView) newChat.findViewById(R.id.textView_selectedAgents)).getText().toString());
		AppRule.click(newChat.findViewById(R.id.button_done));

		SSMMessageActivity chat = app.follow(newChat, SSMMessageActivity.class);
		((EditText) chat.findViewById(R.id.TextView_Message)).setText("Hi Kai Wen, co-broke on Bishan Park?");
		app.tap(chat, "Send");
		waitFor(chat, "Hi Kai Wen, co-broke on Bishan Park?");

		app.tap(main, "SSM cobroke");
		SSMConversationsActivity again = app.follow(main, SSMConversationsActivity.class);
		waitForRows(((PullToRefreshListView) again.findViewById(R.id.listview_conversations)).getRefreshableView(), "Goh Kai Wen");
	}

	@Test
	public void mySgHomeWithTrackersOpensTheOverview() {
		MainActivity main = menu(LIM, "Secret#22", "My SG home");
		AppRule.settleUntil(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
		PropertyTrackerTotalActivity total = app.follow(main, PropertyTrackerTotalActivity.class);
		ListView list = total.findViewById(R.id.listView_propertyTrackers);
		waitForRows(list, "Henry Koh");
		assertTrue(AppRule.rows(list), AppRule.rows(list).contains("Tampines Street 21") && AppRule.rows(list).contains("1,450,000"));
	}

	@Test
	public void photoNoteOpensTheGallery() {
		app.launchLoggedIn();
		Intent push = new Intent(RuntimeEnvironment.getApplication(), MyClientChatActivity.class).putExtra("shortListId", "91001");
		MyClientChatActivity notes = Robolectric.buildActivity(MyClientChatActivity.class, push).setup().get();
		ListView list = notes.findViewById(R.id.listViewNotesArea);
		waitForRows(list, "Love the park view from the balcony.");
		int at = -1;
		for (int i = 0; i < list.getAdapter().getCount() && at < 0; i++) {
			at = list.getAdapter().getView(i, null, list).findViewById(R.id.imageViewPhoto) != null ? i : -1;
		}
		assertTrue("no photo note in:\n" + AppRule.rows(list), at >= 0);
		AppRule.click(AppRule.row(list, at).findViewById(R.id.imageViewPhoto));
		MyClientChatShowImageActivity gallery = app.follow(notes, MyClientChatShowImageActivity.class);
		waitFor(gallery, "Gallery");
		ViewPager pager = gallery.findViewById(R.id.pager);
		assertEquals(1, pager.getAdapter().getCount());
	}

	@Test
	public void shortcutSwitchStartsTheChatHeadAndStopsIt() {
		ShadowSettings.setCanDrawOverlays(true);
		MainActivity main = app.launchLoggedIn();
		app.tap(main, "My account");
		MyDashboardActivity dashboard = app.follow(main, MyDashboardActivity.class);
		AppRule.click(dashboard.findViewById(R.id.switchShotCut));
		Intent start = Shadows.shadowOf(dashboard).getNextStartedService();
		assertEquals(ChatHeadService.class.getName(), start.getComponent().getClassName());

		ServiceController<ChatHeadService> head = Robolectric.buildService(ChatHeadService.class, start).create();
		ShadowWindowManagerImpl windows = Shadow.extract(head.get().getSystemService(Context.WINDOW_SERVICE));
		assertEquals(1, heads(windows));

		AppRule.click(dashboard.findViewById(R.id.switchShotCut));
		Intent stop = Shadows.shadowOf(dashboard).getNextStoppedService();
		assertEquals(ChatHeadService.class.getName(), stop.getComponent().getClassName());
		head.destroy();
		assertEquals(0, heads(windows));
	}

	private static int heads(ShadowWindowManagerImpl windows) {
		int n = 0;
		for (View v : windows.getViews()) {
			n += v instanceof ImageView ? 1 : 0;
		}
		return n;
	}
}
