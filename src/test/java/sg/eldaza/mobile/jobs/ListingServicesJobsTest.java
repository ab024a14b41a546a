package sg.eldaza.mobile.jobs;

import static host.AppRule.waitFor;
import static host.AppRule.assertShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.AppRule;
import host.DeviceAbsSpinner;
import host.Platform;
import sg.eldaza.mobile.activity.ActiveListingPickerActivity;
import sg.eldaza.mobile.activity.MainActivity;
import sg.eldaza.mobile.activity.SinglePickerActivity;
import sg.eldaza.mobile.activity.SrxCirclesPostEditListingActivity;
import sg.eldaza.mobile.activity.book_v_360_virtual_tour_activity;
import sg.eldaza.mobile.activity.CreatePrintClassifiedsActivity;
import sg.eldaza.mobile.activity.PrintClassifiedsListingPickerActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.ViewPrintClassifiedsActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceAbsSpinner.class)
public class ListingServicesJobsTest {

	@Rule
	public AppRule app = new AppRule();

	/** Hands the result the finished screen set back to the screen that started it, as the system does. */
	private static void returnTo(Activity from, Activity finished) {
		Shadows.shadowOf(from).receiveResult(finished.getIntent(), Shadows.shadowOf(finished).getResultCode(), Shadows.shadowOf(finished).getResultIntent());
		Platform.settle();
	}

	/** Taps the row of the list that shows the text (the row itself takes the tap). */
	private static void tapRow(ListView list, String text) {
		View row = AppRule.find(list, text);
		while (row.getParent() != list) {
			row = (View) row.getParent();
		}
		AppRule.click(row);
		Platform.settle();
	}

	/** Opens V360 booking for the listing from "Top up v 360" on the main screen (logged in). */
	private SrxCirclesPostEditListingActivity v360Booking(MainActivity main, String listing) {
		book_v_360_virtual_tour_activity book = app.follow(main, book_v_360_virtual_tour_activity.class);
		app.tap(book, "Book v 360");
		ActiveListingPickerActivity picker = app.follow(book, ActiveListingPickerActivity.class);
		waitFor(picker, listing);
		tapRow(picker.findViewById(R.id.listView_listingsSale), listing);
		SrxCirclesPostEditListingActivity edit = app.follow(picker, SrxCirclesPostEditListingActivity.class);
		return edit;
	}

	/** Taps the control that shows the label: its nearest enclosing view that takes clicks. */
	private static void tapControl(Activity activity, String label) {
		View view = AppRule.find(activity.getWindow().getDecorView(), label);
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		AppRule.click(view);
		Platform.settle();
	}

	/** Opens the slot picker from the booking page and takes the slot the picker shows first. */
	private String pickFirstSlot(SrxCirclesPostEditListingActivity edit) {
		AppRule.click(edit.findViewById(R.id.editTextDate));
		SinglePickerActivity slots = app.follow(edit, SinglePickerActivity.class);
		String first = ((android.widget.NumberPicker) slots.findViewById(R.id.picker_advanced_search)).getDisplayedValues()[0];
		app.tap(slots, "Done");
		returnTo(edit, slots);
		return first;
	}

	@Test
	public void bookV360ShootAtAnOpenSlotForOneCredit() {
		SrxCirclesPostEditListingActivity edit = v360Booking(app.loggedInAt("Top up v 360", "LTA"), "Ang Mo Kio Avenue 3");
		waitFor(edit, "Chk v 360");
		String slot = pickFirstSlot(edit);
		AppRule.click(edit.findViewById(R.id.chkV360));
		tapControl(edit, "Submit");
		AppRule.settleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Your V360 shoot is booked for " + slot + ".", ShadowToast.getTextOfLatestToast());
		assertShows(waitFor(edit, "Btn remove v 360 video"), "Blk 406 Ang Mo Kio Avenue 10 # 11 - 305", slot, "91234567");
	}

	/**
	 * A listing whose project has show-flat tours opens on them; asking for a shoot instead shows
	 * the credit left after an earlier booking, and the slot that booking took is no longer offered.
	 */
	@Test
	public void showFlatToursFirstThenBookedSlotsAndSpentCreditsAreGone() {
		SrxCirclesPostEditListingActivity first = v360Booking(app.loggedInAt("Top up v 360", "LTA"), "Ang Mo Kio Avenue 3");
		waitFor(first, "Chk v 360");
		String taken = pickFirstSlot(first);
		AppRule.click(first.findViewById(R.id.chkV360));
		tapControl(first, "Submit");
		AppRule.settleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

		MainActivity main = app.launch();
		app.tap(main, "Top up v 360");
		SrxCirclesPostEditListingActivity edit = v360Booking(main, "Bishan Park Condo");
		android.widget.Spinner rooms = edit.findViewById(R.id.spinner_project_level);
		AppRule.settleUntil(() -> rooms.getAdapter() != null);
		assertShows(AppRule.text(edit), "Bishan Park Condo", "Request a V360 shoot here");
		assertEquals(2, rooms.getAdapter().getCount());
		app.tap(edit, "Request a V360 shoot here");
		waitFor(edit, "Chk v 360");
		assertEquals("1", ((android.widget.TextView) edit.findViewById(R.id.textViewKhu2)).getText().toString());
		String next = pickFirstSlot(edit);
		assertTrue(taken + " offered again", !next.equals(taken));
	}

	/**
	 * Creating a classified from one's listings: the picker warns, then lists the agent's active
	 * sale listings (its lists are load-more lists, which the screen casts them to).
	 */
	@Test
	public void classifiedFromMyListingsListsTheActiveListings() {
		MainActivity main = app.loggedInAt("Print classifieds", "LTA");
		ViewPrintClassifiedsActivity pc = app.follow(main, ViewPrintClassifiedsActivity.class);
		waitFor(pc, "Pending verification");
		AppRule.click(pc.findViewById(R.id.button_create));
		PrintClassifiedsListingPickerActivity picker = app.follow(pc, PrintClassifiedsListingPickerActivity.class);
		assertShows(AppRule.text(ShadowDialog.getLatestDialog()), "Classified warning");
		AppRule.click(AppRule.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Ok"));
		tapControl(picker, "From my listings");
		ListView sale = picker.findViewById(R.id.listView_listingsSale);
		AppRule.settleUntil(() -> AppRule.rows(sale).contains("Ang Mo Kio Avenue 3"));
		assertShows(AppRule.rows(sale), "Bishan Park Condo", "Ang Mo Kio Avenue 3");
	}
}
