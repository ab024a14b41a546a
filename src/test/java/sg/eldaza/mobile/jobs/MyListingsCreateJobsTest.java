package sg.eldaza.mobile.jobs;

import static host.AppRule.assertShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Spinner;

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
import androidx.viewpager.widget.ViewPager;

import sg.eldaza.mobile.activity.MainActivity;
import sg.eldaza.mobile.activity.MyListingsActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.SinglePickerActivity;
import sg.eldaza.mobile.activity.SrxCirclesPostEditListingActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceAbsSpinner.class)
public class MyListingsCreateJobsTest {

	@Rule
	public AppRule app = new AppRule();

	/** Logs in with a subscription that passes the gate and opens "Create listing" from the drawer. */
	private SrxCirclesPostEditListingActivity createFromDrawer() {
		app.server().grantSubscription(AppRule.EMAIL, "LTA");
		MainActivity main = app.launchLoggedIn();
		shortcut(main, R.id.quickMenu_createListing);
		Platform.settle();
		return app.follow(main, SrxCirclesPostEditListingActivity.class);
	}

	/** Opens the drawer of shortcuts from the main screen, as the user does, and taps the entry. */
	static void shortcut(MainActivity main, int entry) {
		AppRule.click(AppRule.find(main.getWindow().getDecorView(), "Click shortcuts"));
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		AppRule.click(main.findViewById(entry));
	}

	/** Types into the address search and picks the first suggestion, as a tap on its row does. */
	static void pickAddress(SrxCirclesPostEditListingActivity create, String typed, String shown) {
		AutoCompleteTextView search = create.findViewById(R.id.autoCompleteTextView_search);
		search.setText(typed);
		AppRule.settleUntil(() -> search.getAdapter() != null && search.getAdapter().getCount() > 0
				&& String.valueOf(search.getAdapter().getItem(0)).contains(typed));
		search.getOnItemClickListener().onItemClick(null, null, 0, 0);
		AppRule.settleUntil(() -> AppRule.text(create).contains(shown));
	}

	@Test
	public void createDraftFromDrawerThenEditItFromMyListings() {
		SrxCirclesPostEditListingActivity create = createFromDrawer();
		AppRule.settleUntil(() -> ((Spinner) create.findViewById(R.id.spinner_tenure)).getCount() > 1);
		assertShows(AppRule.text(create), "Step 1 of 7", "Select tenure");

		pickAddress(create, "Toh Tuck", "Parc Palais");
		// A new listing offers Save from step 2 on, once the unit is given.
		action(create, "Next");
		assertStep(create, "Step 2 of 7");
		type(create, R.id.editText_floor, "05");
		type(create, R.id.editText_unit, "12");
		((Spinner) create.findViewById(R.id.spinner_bedrooms)).setSelection(3);
		Platform.settle();
		type(create, R.id.editText_builtArea, "1281");
		AppRule.click(create.findViewById(R.id.imageView_save));
		Platform.settle();
		AlertDialog save = (AlertDialog) ShadowDialog.getLatestDialog();
		AppRule.click(save.getButton(DialogInterface.BUTTON_NEUTRAL));
		AppRule.settleUntil(create::isFinishing);
		assertTrue(AppRule.text(create), create.isFinishing());

		MyListingsActivity listings = myListings();
		AppRule.click(listings.findViewById(R.id.textView_draft));
		AppRule.settleUntil(() -> AppRule.text(listings).contains("Parc Palais"));
		assertShows(AppRule.text(listings), "Parc Palais", "Draft (4)", "Sale (3)", "Rent (1)");

		// Editing the draft from My listings: it opens with its address; made a rental and saved.
		View row = AppRule.find(listings.getWindow().getDecorView(), "Parc Palais");
		while (!(row.getParent() instanceof android.widget.AdapterView)) {
			row = (View) row.getParent();
		}
		AppRule.click(row);
		Platform.settle();
		SrxCirclesPostEditListingActivity edit = app.follow(listings, SrxCirclesPostEditListingActivity.class);
		AppRule.settleUntil(() -> AppRule.text(edit).contains("Toh Tuck Road"));
		assertShows(AppRule.text(edit), "Parc Palais", "Toh Tuck Road", "Condominium", "Freehold");
		AppRule.click(edit.findViewById(R.id.checkBox_rent));
		AppRule.click(edit.findViewById(R.id.imageView_save));
		Platform.settle();
		AppRule.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL));
		AppRule.settleUntil(edit::isFinishing);
		assertTrue(AppRule.text(edit), edit.isFinishing());
		MyListingsActivity again = myListings();
		AppRule.click(again.findViewById(R.id.textView_draft));
		AppRule.settleUntil(() -> AppRule.text(again).contains("Rent (2)"));
		assertShows(AppRule.text(again), "Draft (4)", "Sale (2)", "Rent (2)");
	}

	@Test
	public void editorRefusesToGoOnWithoutAnAddress() {
		SrxCirclesPostEditListingActivity create = createFromDrawer();
		// Going on from step 1 with no address chosen: the app names the first gap and stays.
		action(create, "Next");
		assertShows(AppRule.text(ShadowDialog.getLatestDialog()), "Empty postal code");
		ShadowDialog.getLatestDialog().dismiss();

		// Fewer than four letters start no address search.
		AutoCompleteTextView search = create.findViewById(R.id.autoCompleteTextView_search);
		search.setText("Toh");
		Platform.settle();
		assertTrue(search.getAdapter() == null || search.getAdapter().getCount() == 0);

		// Swiping on to step 2 checks step 1 again.
		((ViewPager) create.findViewById(R.id.viewPager_pages)).setCurrentItem(1, false);
		Platform.settle();
		assertShows(AppRule.text(ShadowDialog.getLatestDialog()), "Empty postal code");
		assertTrue(!create.isFinishing());
	}

	/** Taps the editor's bottom-bar action (the bar's cells take the taps, not their labels). */
	private static void action(SrxCirclesPostEditListingActivity create, String label) {
		View cell = AppRule.find(create.findViewById(R.id.viewGroup_actionBar), label);
		assertTrue("no \"" + label + "\" in:\n" + AppRule.text(create), cell != null);
		AppRule.click(((View) cell.getParent()));
		Platform.settle();
	}

	private static void type(SrxCirclesPostEditListingActivity create, int id, String text) {
		((EditText) create.findViewById(id)).setText(text);
	}

	private static void assertStep(SrxCirclesPostEditListingActivity create, String expected) {
		if (!expected.equals(step(create))) {
			AppRule.settleUntil(() -> expected.equals(step(create)));
		}
		assertTrue("not on " + expected + " (page " + ((ViewPager) create.findViewById(R.id.viewPager_pages)).getCurrentItem() + ", dialog "
				+ (ShadowDialog.getLatestDialog() == null ? "" : ShadowDialog.getLatestDialog().isShowing() + AppRule.text(ShadowDialog.getLatestDialog())) + "):\n" + AppRule.text(create), expected.equals(step(create)));
		// The pager slides to the step over the frames a device draws.
		Platform.frames(create.getWindow().getDecorView());
	}

	private static String step(SrxCirclesPostEditListingActivity create) {
		return ((TextView) create.findViewById(R.id.textView_step)).getText().toString();
	}

	/** Fills steps 2 to 6 as a user would (unit, size, rooms, price, header, two features, no photos); ends on step 7. */
	static void fillToLastStep(SrxCirclesPostEditListingActivity create) {
		action(create, "Next");
		type(create, R.id.editText_floor, "05");
		type(create, R.id.editText_unit, "12");
		((Spinner) create.findViewById(R.id.spinner_bedrooms)).setSelection(3);
		Platform.settle();
		type(create, R.id.editText_builtArea, "1281");
		action(create, "Next");
		assertStep(create, "Step 3 of 7");
		type(create, R.id.editText_askingPriceConsumers, "1880000");
		fillStepsFourToSix(create);
	}

	/** From step 3 filled: header and description, two features, no photos; ends on step 7. */
	private static void fillStepsFourToSix(SrxCirclesPostEditListingActivity create) {
		fillStepsFourAndFive(create);
		// No photos: the app suggests adding some; "Later" goes on to the last step.
		action(create, "Next");
		AppRule.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
		assertStep(create, "Step 7 of 7");
	}

	/** From step 3 filled: header and description, two features; ends on step 6. */
	private static void fillStepsFourAndFive(SrxCirclesPostEditListingActivity create) {
		action(create, "Next");
		assertStep(create, "Step 4 of 7");
		type(create, R.id.editText_listingHeader, "High floor unit near the park");
		type(create, R.id.editText_listingDescriptionConsumers, "Quiet, renovated, near schools.");
		action(create, "Next");
		assertStep(create, "Step 5 of 7");
		for (String feature : new String[] {"Corner Unit", "Balcony"}) {
			View label = AppRule.find(create.findViewById(R.id.gridView_features), feature);
			AppRule.click(((View) label.getParent()).findViewById(R.id.checkBox));
		}
		action(create, "Next");
		assertStep(create, "Step 6 of 7");
	}

	/** Taps Confirm on step 7 and confirms spending a credit; returns the dialog that follows. */
	static android.app.Dialog confirmPosting(SrxCirclesPostEditListingActivity create, String credits) {
		((CheckBox) create.findViewById(R.id.checkbox_acknowledge)).setChecked(true);
		action(create, "Confirm");
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertShows(AppRule.text(confirm), "You have " + credits + " listing credits", "costs 1 credit");
		AppRule.click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
		AppRule.settleUntil(() -> ShadowDialog.getLatestDialog() != confirm);
		return ShadowDialog.getLatestDialog();
	}

	private MyListingsActivity myListings() {
		MainActivity main = app.launch();
		app.tap(main, "Post and manage my listings");
		return app.follow(main, MyListingsActivity.class);
	}

	@Test
	public void publishListingTakesACreditAndShowsItActive() {
		SrxCirclesPostEditListingActivity create = createFromDrawer();
		AppRule.settleUntil(() -> ((Spinner) create.findViewById(R.id.spinner_tenure)).getCount() > 1);
		pickAddress(create, "Toh Tuck", "Parc Palais");
		fillToLastStep(create);
		// The client's consent must be acknowledged before posting.
		action(create, "Confirm");
		assertShows(AppRule.text(ShadowDialog.getLatestDialog()), "Please check the above agreement");
		ShadowDialog.getLatestDialog().dismiss();

		android.app.Dialog posted = confirmPosting(create, "3");
		assertShows(AppRule.text(posted), "posted successfully");
		AppRule.click(posted.findViewById(R.id.btnNO));
		assertTrue(create.isFinishing());

		MyListingsActivity listings = myListings();
		AppRule.settleUntil(() -> AppRule.text(listings).contains("Parc Palais"));
		assertShows(AppRule.text(listings), "Active (5)", "Parc Palais", "High floor unit near the park", "Blk 8 #05-12", "$1,880,000");

		// One credit was taken from the seeded three.
		AppRule.click(listings.findViewById(R.id.imageView_refresh));
		AppRule.click(listings.findViewById(R.id.imageView_repostAll));
		AppRule.settleUntil(() -> ShadowDialog.getLatestDialog() != null && AppRule.text(ShadowDialog.getLatestDialog()).contains("Cost:"));
		assertShows(AppRule.text(ShadowDialog.getLatestDialog()), "You have selected (5) listings.", "Credit Balance:2 credits");
	}

	@Test
	public void newListingNotGivenAsAUniqueUnitOpensAnXDroneRequestFromItsMediaPage() {
		SrxCirclesPostEditListingActivity create = createFromDrawer();
		AppRule.settleUntil(() -> ((Spinner) create.findViewById(R.id.spinner_tenure)).getCount() > 1);
		pickAddress(create, "Sin Ming", "Bishan Park Condo");
		action(create, "Next");
		assertStep(create, "Step 2 of 7");
		// the listing is not given as one unit: its floor and unit are cleared
		AppRule.click(create.findViewById(R.id.checkBox_isUnique));
		((Spinner) create.findViewById(R.id.spinner_bedrooms)).setSelection(3);
		Platform.settle();
		type(create, R.id.editText_builtArea, "1098");
		action(create, "Next");
		assertStep(create, "Step 3 of 7");
		type(create, R.id.editText_askingPriceConsumers, "1450000");
		fillStepsFourAndFive(create);

		// the project has a drone view and the agent has credits: the tile opens the X-Drone request
		while (org.robolectric.Shadows.shadowOf(create).getNextStartedActivity() != null) {
			// the screens started on the way here (the login's fresh main screen)
		}
		AppRule.click(create.findViewById(R.id.viewGroup_XDrone));
		sg.eldaza.mobile.activity.XDroneGetDroneForListing request = app.follow(create, sg.eldaza.mobile.activity.XDroneGetDroneForListing.class);
		// it asks for the floor and unit, which the listing does not give
		assertEquals(View.VISIBLE, request.findViewById(R.id.relativeLayout_EditUnit).getVisibility());
	}

	@Test
	public void editorRefusesEmptyRequiredFieldsAndPostingWithoutCredits() {
		// An agent with no listing credits (Abdul Rahman has none seeded).
		app.server().grantSubscription("rahman.k@agents.example", "LTA");
		MainActivity main = app.launch();
		app.tap(main, "My alerts");
		app.login("rahman.k@agents.example", "Kampong88");
		main = app.launch();
		shortcut(main, R.id.quickMenu_createListing);
		Platform.settle();
		SrxCirclesPostEditListingActivity create = app.follow(main, SrxCirclesPostEditListingActivity.class);
		AppRule.settleUntil(() -> ((Spinner) create.findViewById(R.id.spinner_tenure)).getCount() > 1);
		pickAddress(create, "Toh Tuck", "Parc Palais");

		// Step 2 names the first required field left empty and stays.
		action(create, "Next");
		action(create, "Next");
		assertShows(AppRule.text(ShadowDialog.getLatestDialog()), "Empty floor");
		ShadowDialog.getLatestDialog().dismiss();
		type(create, R.id.editText_floor, "05");
		type(create, R.id.editText_unit, "12");
		((Spinner) create.findViewById(R.id.spinner_bedrooms)).setSelection(3);
		Platform.settle();
		action(create, "Next");
		assertShows(AppRule.text(ShadowDialog.getLatestDialog()), "Empty built area");
		ShadowDialog.getLatestDialog().dismiss();
		assertStep(create, "Step 2 of 7");
		type(create, R.id.editText_builtArea, "1281");
		// Step 3 wants the asking price.
		action(create, "Next");
		action(create, "Next");
		assertShows(AppRule.text(ShadowDialog.getLatestDialog()), "Empty asking price");
		ShadowDialog.getLatestDialog().dismiss();
		assertStep(create, "Step 3 of 7");
		type(create, R.id.editText_askingPriceConsumers, "1880000");
		fillStepsFourToSix(create);

		// Posting costs a credit the agent does not have: the server refuses, the editor stays open.
		android.app.Dialog refused = confirmPosting(create, "0");
		assertShows(AppRule.text(refused), "Insufficient credits");
		assertTrue(!create.isFinishing());
	}

	@Test
	public void copyPastListingStartsANewDraftWithItsDataAndPhotos() {
		app.launchLoggedIn();
		SrxCirclesPostEditListingActivity copy = copyTakenOffListing();
		assertShows(AppRule.text(copy), "Step 1 of 7", "201D", "Tampines Street 21");

		// The source's unit, size and price come over; step 3 shows the block's X-Value for its size.
		action(copy, "Next");
		assertStep(copy, "Step 2 of 7");
		assertEquals("09", ((EditText) copy.findViewById(R.id.editText_floor)).getText().toString());
		assertEquals("68", ((EditText) copy.findViewById(R.id.editText_builtArea)).getText().toString());
		// Confirming the unit on the keyboard looks the unit up (its project, for the X-Value).
		((EditText) copy.findViewById(R.id.editText_unit)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
		Platform.settle();
		action(copy, "Next");
		assertStep(copy, "Step 3 of 7");
		AppRule.settleUntil(() -> AppRule.text(copy).contains("$405,385"));
		assertShows(AppRule.text(copy), "$405,385", "610,000");

		action(copy, "Next");
		assertStep(copy, "Step 4 of 7");
		assertShows(AppRule.text(copy), "Near Clementi MRT");
		type(copy, R.id.editText_listingDescriptionConsumers, "Bright corner flat, walk to the MRT.");
		action(copy, "Next");
		assertStep(copy, "Step 5 of 7");
		for (String feature : new String[] {"Corner Unit", "Balcony"}) {
			AppRule.click(((View) AppRule.find(copy.findViewById(R.id.gridView_features), feature).getParent()).findViewById(R.id.checkBox));
		}
		// Reaching the photos saves the copy as a new listing and copies the source's photos to it;
		// the preview counts the new listing's photos as the server reloaded them.
		action(copy, "Next");
		assertStep(copy, "Step 6 of 7");
		action(copy, "Next");
		AppRule.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
		assertStep(copy, "Step 7 of 7");
		action(copy, "Preview");
		AppRule.settleUntil(() -> AppRule.text(copy).contains("Property details"));
		assertShows(AppRule.text(copy), "HDB 3 Rooms", "68 Sqm", "Photos\n2\n");
		// The preview and step 7 offer no Save: back on the photos step the copy is saved and closed.
		AppRule.click(copy.findViewById(R.id.imageView_back));
		assertStep(copy, "Step 7 of 7");
		AppRule.click(copy.findViewById(R.id.imageView_back));
		assertStep(copy, "Step 6 of 7");
		AppRule.click(copy.findViewById(R.id.imageView_save));
		Platform.settle();
		AppRule.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL));
		AppRule.settleUntil(copy::isFinishing);
		assertTrue(AppRule.text(copy), copy.isFinishing());

		MyListingsActivity again = myListings();
		AppRule.click(again.findViewById(R.id.textView_draft));
		AppRule.settleUntil(() -> AppRule.text(again).contains("Tampines Street 21"));
		assertShows(AppRule.text(again), "Draft (4)", "Tampines Street 21", "Near Clementi MRT");
		// The source stays where it was.
		takenOff(again);
		assertShows(AppRule.text(again), "Taken off list (2)", "Tampines Street 21");
	}

	/** Copies the taken-off Tampines Street 21 listing and returns the copy's editor on step 1. */
	private SrxCirclesPostEditListingActivity copyTakenOffListing() {
		MyListingsActivity listings = myListings();
		takenOff(listings);
		View row = AppRule.find(listings.getWindow().getDecorView(), "Tampines Street 21");
		while (row.findViewById(R.id.button_copy) == null) {
			row = (View) row.getParent();
		}
		AppRule.click(row.findViewById(R.id.button_copy));
		Platform.settle();
		SrxCirclesPostEditListingActivity copy = app.follow(listings, SrxCirclesPostEditListingActivity.class);
		AppRule.settleUntil(() -> AppRule.text(copy).contains("Tampines Street 21"));
		return copy;
	}

	/** Shows the taken-off listings of the Past tab. */
	private static void takenOff(MyListingsActivity listings) {
		AppRule.click(listings.findViewById(R.id.textView_past));
		AppRule.settleUntil(() -> AppRule.text(listings).contains("Taken off list (2)"));
		AppRule.click(AppRule.find(listings.getWindow().getDecorView(), "Taken off list (2)"));
		AppRule.settleUntil(() -> AppRule.text(listings).contains("Tampines Street 21"));
	}

	/**
	 * A copy's media step offers its complimentary V360 credit; the shoot booked there is the
	 * copy's, and the booked page asks the server for it once, then shows it.
	 */
	@Test
	public void copyBooksAV360ShootAndTheBookedPageStopsAsking() {
		app.launchLoggedIn();
		SrxCirclesPostEditListingActivity copy = copyTakenOffListing();
		action(copy, "Next");
		action(copy, "Next");
		fillStepsFourAndFive(copy);
		AppRule.click(ShadowDialog.getLatestDialog().findViewById(R.id.btnBook));
		AppRule.settleUntil(() -> AppRule.text(copy).contains("Chk v 360"));
		AppRule.click(copy.findViewById(R.id.editTextDate));
		SinglePickerActivity slots = app.follow(copy, SinglePickerActivity.class);
		app.tap(slots, "Done");
		Shadows.shadowOf(copy).receiveResult(slots.getIntent(), Shadows.shadowOf(slots).getResultCode(), Shadows.shadowOf(slots).getResultIntent());
		Platform.settle();
		AppRule.click(copy.findViewById(R.id.chkV360));
		app.tap(copy, "Submit");
		AppRule.settleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertShows(ShadowToast.getTextOfLatestToast(), "Your V360 shoot is booked for");
		// Each request shows its "Please wait" dialog: none opens once the page has its answer.
		Platform.settle();
		int shown = ShadowDialog.getShownDialogs().size();
		Platform.settle();
		assertEquals("the booked page keeps asking", shown, ShadowDialog.getShownDialogs().size());
		// The shoot is booked for the copy, so its booked page shows it.
		String booked = ShadowToast.getTextOfLatestToast();
		assertShows(AppRule.text(copy), "201D Tampines Street 21 # 09 - 44", booked.substring(booked.indexOf(" for ") + 5, booked.length() - 1));
	}
}
