/*
 * Drives the new-project screens through touches, as a user would. Every test starts with
 * openRiverfront, which logs in, picks the project from the selection list and waits for its data.
 * Tests then switch tabs with openTab, which goes through the side menu, and read or edit the
 * sales summary, elevation plan, client management, status view and project team tabs. Rows are
 * read by rendering each adapter position with getView, so rows scrolled off screen count too.
 * Waits go through waitFor, which lets background work settle and fails with "timed out" if the
 * condition still does not hold. Stored changes are checked by leaving a tab and opening it again,
 * so it reloads.
 */
package sg.eldaza.mobile.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import host.AppRule;
import host.Platform;
import sg.eldaza.mobile.activity.MainActivity;
import sg.eldaza.mobile.activity.NPMProjectInformationActivity;
import sg.eldaza.mobile.activity.NPMProjectSelectionActivity;
import sg.eldaza.mobile.activity.R;

/**
 * Working one new project: the sales summary, client management and status view tabs of
 * Riverfront Residences, opened from the project screen's tab menu, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class NewProjectJobsTest {

	/**
	 * A fresh AppRule per test supplies the server, the launch and login steps, and follow, which
	 * returns the activity a screen started.
	 */
	@Rule
	public AppRule app = new AppRule();

	// ---- sales summary

	@Test
	public void salesSummaryCountsAndPricesTheSeededUnits() {
		NPMProjectInformationActivity project = openRiverfront();
		openTab(project, R.id.bouncingtab_summary);
		// the first count reads the local copy; it is stored once the project (with its units) arrives
		waitFor(() -> "List price".contentEquals(shown(project, R.id.textView_priceTypeName)));
		// The counts are asserted only after this refresh, and only once the wait above has shown
		// the project has arrived; the first count, taken from the local copy, is not checked.
		touch(project.findViewById(R.id.imageView_refresh));
		// Riverfront's five units: 9501, 9504, 9505 available, 9502 reserved, 9503 sold
		assertEquals("3 1 1 5", shown(project, R.id.textView_available) + " " + shown(project, R.id.textView_reserved) + " "
				+ shown(project, R.id.textView_sold) + " " + shown(project, R.id.textView_total));
		// Toggling the graph option puts one chart into the overall graph container; the assertion
		// wants exactly one child, so a toggle that adds a second chart fails it.
		AppRule.click(project.findViewById(R.id.textView_graphOpt));
		Platform.settle();
		assertEquals(1, ((ViewGroup) project.findViewById(R.id.npm_relativeLayout_graph)).getChildCount());

		touch(project.findViewById(R.id.textView_tags));
		ListView tags = project.findViewById(R.id.listview_summaryTags);
		// Tags are picked by position: row 3 is the breakdown and row 4 the prices, so reordering
		// the tag list breaks both picks.
		AppRule.clickRow(tags, 3); // Blocks (Breakdown)
		Platform.settle();
		assertEquals("Blocks (Breakdown)", shown(project, R.id.textView_tags));
		// Tower A: 9501, 9504 available, 9502 reserved, 9503 sold; Tower B: 9505 available
		assertEquals("3 1 1 5", shown(project, R.id.textView_availableCount) + " " + shown(project, R.id.textView_reservedCount) + " "
				+ shown(project, R.id.textView_soldCount) + " " + shown(project, R.id.textView_totalCount));
		// The block rows add up to the totals: Tower A 2+1+1=4 and Tower B 1+0+0=1, giving 3
		// available, 1 reserved, 1 sold and 5 in all; each row ends in " | ".
		assertEquals("Block Tower A: 2 1 1 4 | Block Tower B: 1 0 0 1 | ", statusRows(project.findViewById(R.id.listView_bystatus)));

		AppRule.click(project.findViewById(R.id.textView_graphOpt));
		Platform.settle();
		// In the breakdown view the same toggle fills a different container,
		// summary_relativeLayout_graph, not the one checked before.
		assertEquals(1, ((ViewGroup) project.findViewById(R.id.summary_relativeLayout_graph)).getChildCount());

		touch(project.findViewById(R.id.textView_tags));
		AppRule.clickRow(tags, 4); // Block (Prices)
		Platform.settle();
		// list prices: Tower A 1,250,000 to 1,710,000; Tower B 2,150,000
		assertEquals("$1,250,000 $2,150,000", shown(project, R.id.textView_minPrice) + " " + shown(project, R.id.textView_maxPrice));
		// Tower B has a single unit, so its min and max are equal; the overall range takes Tower
		// A's lowest and Tower B's highest price.
		assertEquals("Block Tower A: $1,250,000 $1,710,000 | Block Tower B: $2,150,000 $2,150,000 | ",
				priceRows(project.findViewById(R.id.listView_byprice)));
	}

	@Test
	public void salesSummaryPricesTheUnitsAtTheProjectsDefaultPriceType() throws Exception {
		// Riverfront shows its second price type, the early bird price, by default
		java.lang.reflect.Field field = stubserver.PortalServer.class.getDeclaredField("store");
		field.setAccessible(true);
		com.google.gson.JsonArray types = ((stubserver.Store) field.get(app.server())).find("newProjects", "encryptedId", "np301")
				.getAsJsonArray("priceTypes");
		// The flags are swapped so the second price type, not the first, carries "1".
		types.get(0).getAsJsonObject().addProperty("defaultDisplayInd", "0");
		types.get(1).getAsJsonObject().addProperty("defaultDisplayInd", "1");
		NPMProjectInformationActivity project = openRiverfront();
		openTab(project, R.id.bouncingtab_summary);
		// The wait looks for a different price type name than the first test does, which shows the
		// default came from the flag.
		waitFor(() -> "Early bird price".contentEquals(shown(project, R.id.textView_priceTypeName)));
		touch(project.findViewById(R.id.textView_tags));
		AppRule.clickRow(project.findViewById(R.id.listview_summaryTags), 4); // Block (Prices)
		Platform.settle();
		// early bird prices: Tower A 1,200,000 to 1,650,000; Tower B 2,080,000
		assertEquals("Block Tower A: $1,200,000 $1,650,000 | Block Tower B: $2,080,000 $2,080,000 | ",
				priceRows(project.findViewById(R.id.listView_byprice)));
	}

	// ---- elevation plan

	@Test
	public void aStatusFilterKeepsTheUnitListGroupedByFloor() {
		NPMProjectInformationActivity project = openRiverfront();
		openTab(project, R.id.bouncingtab_elevationPlan);
		ListView units = ((PullToRefreshListView) project.findViewById(R.id.blockListView)).getRefreshableView();
		// The unfiltered list must be loaded, with a second floor header, before the filter is
		// applied.
		waitFor(() -> AppRule.rows(units).contains("Floor 2"));
		// Tapping the Available count filters the unit list by status.
		AppRule.click(project.findViewById(R.id.textView_available));
		Platform.settle();
		// Tower A's available units, 9501 on floor 1 and 9504 on floor 2, still grouped by floor
		String rows = AppRule.rows(units);
		// The rows are the failure message, so a broken grouping shows what was listed.
		assertTrue(rows, rows.contains("Floor 1") && rows.contains("Floor 2"));
	}

	// ---- client management

	@Test
	public void clientManagementListsTheUsersAppointmentsAndStoresARemark() {
		NPMProjectInformationActivity project = openRiverfront();
		openTab(project, R.id.bouncingtab_clientMgt);
		// Waits for exactly two rows; a third open appointment would make this time out rather
		// than fail on the text.
		ListView appts = waitForList(project, R.id.listView_appointments, 2);
		// the user's two open appointments (when each was made), the sooner appointment first
		assertEquals("Chen Hui Min 03 May 2024 10:00 Follow up | Jason Ong 04 May 2024 11:00 Pending | ", apptRows(appts));

		// The long-click listener is called directly with row view 1, position 1 and id 0, which
		// brings up the second appointment's remarks.
		appts.getOnItemLongClickListener().onItemLongClick(appts, appts.getChildAt(1), 1, 0);
		Platform.settle();
		LinearLayout remarks = project.findViewById(R.id.linearlayout_remarks);
		assertEquals("Lim Siew Ling: Second viewing with his wife. | Tan Wei Ming: Wants a high floor facing the river. | ", remarkRows(remarks));

		((EditText) project.findViewById(R.id.editText_addRemark)).setText("Prefers the 3-bedroom stack.");
		touch(project.findViewById(R.id.textView_addRemarks));
		// Two remarks before plus the new one make three children; the list is rebuilt from the
		// reply.
		waitFor(() -> remarks.getChildCount() == 3);
		// stored: the list comes back from the server, newest first
		assertTrue(remarkRows(remarks), remarkRows(remarks).startsWith("Tan Wei Ming: Prefers the 3-bedroom stack. | Lim Siew Ling"));
	}

	@Test
	public void anAppointmentMarkedBookedLeavesTheOpenList() {
		NPMProjectInformationActivity project = openRiverfront();
		openTab(project, R.id.bouncingtab_clientMgt);
		ListView appts = waitForList(project, R.id.listView_appointments, 2);
		// The status text of row 0 opens the status panel for the first appointment.
		touch(appts.getChildAt(0).findViewById(R.id.textView_status));
		assertEquals(View.VISIBLE, project.findViewById(R.id.relativeLayout_statusContent).getVisibility());
		// stateRow matches the label exactly and throws if the state list has no such row.
		touch(stateRow(project, "Booked a unit"));
		((EditText) project.findViewById(R.id.editText_statusRemark)).setText("Booked #02-02.");
		touch(project.findViewById(R.id.textView_updateStatus));
		// After the update only one open appointment is left.
		waitFor(() -> appts.getAdapter().getCount() == 1);
		// The status panel hides once the update is accepted.
		assertEquals(View.GONE, project.findViewById(R.id.relativeLayout_statusContent).getVisibility());
		assertEquals("Jason Ong 04 May 2024 11:00 Pending | ", apptRows(appts));

		// stored: the tab opened afresh loads the same from the server
		openTab(project, R.id.bouncingtab_projectInfo);
		openTab(project, R.id.bouncingtab_clientMgt);
		// Waits for exactly one row, so a reload still holding both appointments would time out.
		ListView again = waitForList(project, R.id.listView_appointments, 1);
		assertEquals("Jason Ong 04 May 2024 11:00 Pending | ", apptRows(again));
	}

	@Test
	public void clientDetailsNeedANameAndAreStored() {
		NPMProjectInformationActivity project = openRiverfront();
		openTab(project, R.id.bouncingtab_clientMgt);
		ListView appts = waitForList(project, R.id.listView_appointments, 2);
		// Row 1 is the second appointment in the order asserted above.
		AppRule.clickRow(appts, 1); // Jason Ong
		Platform.settle();
		touch(project.findViewById(R.id.textView_updateClientInfo));
		EditText name = project.findViewById(R.id.editText_name);
		assertEquals("Jason Ong", name.getText().toString());
		// the form looks up the stored postal code
		waitFor(() -> shown(project, R.id.textView_address).length() > 0);
		assertEquals("3 Sin Ming Walk, Bishan Park Condo", shown(project, R.id.textView_address));
		// An empty name is refused: a dialog shows the not-entered message and the form stays
		// open.
		name.setText("");
		touch(project.findViewById(R.id.textView_update));
		assertEquals(project.getString(R.string.npm_clientManagement_addClientNameNotEntered), ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(android.R.id.message)).getText().toString());
		assertEquals(View.VISIBLE, project.findViewById(R.id.relativeLayout_addApptContent).getVisibility());
		// The dialog is dismissed before the form is used again.
		ShadowDialog.getLatestDialog().dismiss();

		name.setText("Jason Ong Wei Jie");
		touch(project.findViewById(R.id.textView_update));
		// The form closing is the sign the update was accepted.
		waitFor(() -> project.findViewById(R.id.relativeLayout_addApptContent).getVisibility() == View.GONE);
		// stored: the tab opened afresh lists the client under the new name
		openTab(project, R.id.bouncingtab_projectInfo);
		openTab(project, R.id.bouncingtab_clientMgt);
		ListView again = waitForList(project, R.id.listView_appointments, 2);
		// Only the renamed row is checked, not the order of the rows.
		assertTrue(apptRows(again), apptRows(again).contains("Jason Ong Wei Jie 04 May 2024 11:00 Pending"));
	}

	// ---- status view

	@Test
	public void statusViewServesAnUnattendedClient() {
		NPMProjectInformationActivity project = openRiverfront();
		// The menu shows the unattended count before the status tab is opened.
		assertEquals("2", shown(project, R.id.textView_menuUnattendedCount));
		openTab(project, R.id.bouncingtab_statusView);
		ListView unattended = waitForList(project, R.id.listView_unattendedClients, 2);
		assertEquals("Marcus Lee | Priya Nair | ", names(unattended));
		// the team in queue order: Lim Siew Ling serves one client, Tan Wei Ming two
		assertEquals("Lim Siew Ling | Tan Wei Ming | ", names(project.findViewById(R.id.listView_queueAgents)));

		// Serves row 1, the second unattended client, and confirms through the dialog's positive
		// button.
		touch(unattended.getChildAt(1).findViewById(R.id.textView_serve));
		clickCompatDialogButton(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> unattended.getAdapter().getCount() == 1);
		assertEquals("Marcus Lee | ", names(unattended));
		// The menu count drops from 2 to 1 along with the list.
		assertEquals("1", shown(project, R.id.textView_menuUnattendedCount));

		// Priya is now the user's client, with a pending appointment
		openTab(project, R.id.bouncingtab_clientMgt);
		// Three appointments now: the two earlier ones plus the served client's.
		ListView appts = waitForList(project, R.id.listView_appointments, 3);
		assertTrue(apptRows(appts), apptRows(appts).contains("Priya Nair"));
	}

	// ---- helpers

	private NPMProjectInformationActivity openRiverfront() {
		// goToNPM is called directly with a null view instead of a tap.
		MainActivity main = app.launchLoggedIn();
		main.goToNPM(null);
		NPMProjectSelectionActivity projects = app.follow(main, NPMProjectSelectionActivity.class);
		// The selection list is ready once the screen shows its "Displaying" text.
		waitFor(() -> AppRule.text(projects).contains("Displaying"));
		touch(findRowWith(projects.findViewById(R.id.listView_result), "Riverfront Residences"));
		NPMProjectInformationActivity project = app.follow(projects, NPMProjectInformationActivity.class);
		// Returns only once getProjectPO is non-null, so callers open tabs on a loaded project.
		waitFor(() -> project.getProjectPO() != null);
		return project;
	}

	/** Opens the side menu and lifts a finger on the tab, as the user does. */
	private static void openTab(NPMProjectInformationActivity project, int tab) {
		View menu = project.findViewById(R.id.imageview_menu);
		// A down event then an up event, at times 0 and 1, make the tap that opens the side menu.
		menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, 0, 0, 0));
		// The tab is touched only once the menu is showing.
		assertTrue(project.isMenuShowing());
		touch(project.getMenuView().findViewById(tab));
		project.toggle();
		Platform.settle();
	}

	/** Waits for the app's background work to make the condition true; fails when it does not. */
	private static void waitFor(java.util.function.BooleanSupplier condition) {
		AppRule.settleUntil(condition);
		// settleUntil can return with the condition still false; this assertion turns that into a
		// failure.
		assertTrue("timed out", condition.getAsBoolean());
	}

	private static ListView waitForList(NPMProjectInformationActivity project, int id, int rows) {
		waitFor(() -> project.findViewById(id) != null && ((ListView) project.findViewById(id)).getAdapter() != null
				&& ((ListView) project.findViewById(id)).getAdapter().getCount() == rows);
		ListView list = project.findViewById(id);
		// Measuring and laying out at a fixed 1000 by 3000 creates the row child views that tests
		// reach through getChildAt; without it the list has no children.
		list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1000, 3000);
		return list;
	}

	private static String shown(NPMProjectInformationActivity project, int id) {
		// Throws ClassCastException when the id is not a TextView and NullPointerException when no
		// such view exists.
		return ((TextView) project.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String apptRows(ListView list) {
		StringBuilder out = new StringBuilder();
		// Each row is rendered fresh with getView(i, null, list), so every adapter row is read,
		// shown or not. Each row ends with " | ", and an empty list gives an empty string.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			out.append(text(row, R.id.textView_name)).append(' ').append(text(row, R.id.textView_apptDate)).append(' ')
					.append(text(row, R.id.textView_status)).append(" | ");
		}
		return out.toString();
	}

	private static String names(ListView list) {
		StringBuilder out = new StringBuilder();
		// Same reading as apptRows, but only the name of each row.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.append(text(list.getAdapter().getView(i, null, list), R.id.textView_name)).append(" | ");
		}
		return out.toString();
	}

	private static String statusRows(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Per row: label, then available, reserved, sold and total counts.
			View row = list.getAdapter().getView(i, null, list);
			out.append(text(row, R.id.textView_yLabel)).append(": ").append(text(row, R.id.textView_available)).append(' ')
					.append(text(row, R.id.textView_reserved)).append(' ').append(text(row, R.id.textView_sold)).append(' ')
					.append(text(row, R.id.textView_total)).append(" | ");
		}
		return out.toString();
	}

	private static String priceRows(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Per row: label, then min and max price as shown.
			View row = list.getAdapter().getView(i, null, list);
			out.append(text(row, R.id.textView_yLabel)).append(": ").append(text(row, R.id.textView_minPrice)).append(' ')
					.append(text(row, R.id.textView_maxPrice)).append(" | ");
		}
		return out.toString();
	}

	private static String remarkRows(LinearLayout remarks) {
		StringBuilder out = new StringBuilder();
		// Remarks are the layout's child views in their on-screen order, not adapter rows.
		for (int i = 0; i < remarks.getChildCount(); i++) {
			View row = remarks.getChildAt(i);
			out.append(text(row, R.id.textView_name)).append(": ").append(text(row, R.id.textView_remarks)).append(" | ");
		}
		return out.toString();
	}

	private static View stateRow(NPMProjectInformationActivity project, String state) {
		ViewGroup states = project.findViewById(R.id.linearLayout_status);
		for (int i = 0; i < states.getChildCount(); i++) {
			// Exact match on the status text; if no row matches, an AssertionError names the
			// state.
			if (state.equals(text(states.getChildAt(i), R.id.textView_status))) {
				return states.getChildAt(i);
			}
		}
		throw new AssertionError("no state " + state);
	}

	private static View findRowWith(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Tries AppRule.find first and falls back to a substring search of the row's texts.
			// Returns the first matching row, freshly rendered by getView.
			if (AppRule.find(row, text) != null || contains(row, text)) {
				return row;
			}
		}
		throw new AssertionError("no row with " + text);
	}

	private static boolean contains(View view, String text) {
		// Depth-first: a TextView matches when its text contains the string; a group matches when
		// any descendant does.
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (contains(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static void touch(View view) {
		// A down then an up event at (0,0), at times 0 and 1, make a tap on the view; settle then
		// runs the work it started.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, 0, 0, 0));
		Platform.settle();
	}

	private static void clickCompatDialogButton(int which) {
		Dialog d = ShadowDialog.getLatestDialog();
		// getLatestDialog returns either AlertDialog kind, and the cast follows the actual class,
		// since the other cast would throw ClassCastException.
		if (d instanceof androidx.appcompat.app.AlertDialog) {
			AppRule.click(((androidx.appcompat.app.AlertDialog) d).getButton(which));
		} else {
			AppRule.click(((AlertDialog) d).getButton(which));
		}
		Platform.settle();
	}

	@Test
	public void theProjectTeamOpensFromTheProjectsMenu() {
		NPMProjectInformationActivity project = openRiverfront();
		openTab(project, R.id.bouncingtab_projectTeam);
		ListView team = waitForList(project, R.id.listView_names, 2);
		// The subtitle being the team view's menu string shows the tab switched.
		assertEquals(project.getString(R.string.menu_projectTeamView), shown(project, R.id.textView_subtitle));
		assertTrue(AppRule.rows(team), AppRule.rows(team).contains("Lim Siew Ling"));
	}
}
