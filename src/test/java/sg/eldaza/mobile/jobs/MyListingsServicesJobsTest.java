/*
 * End-to-end Robolectric tests that drive the app's screens for drone view requests and credits,
 * the exclusive agreement form, exclusive listing photos and a price change from a listing's
 * detail. Each test taps through real activities, uses app.follow to take the screen a tap
 * started, and waits on background work with waitFor, settleUntil or Platform.settle before
 * asserting on text. The static helpers find views by visible label or by view tag, then type,
 * pick or tap as a user would. Because the emulated system does not return results between
 * activities by itself, handBack passes each finished screen's result to the screen that started
 * it. Some helpers come from the photo and create-listing tests: the camera-folder photo, the
 * library chooser, the wait loop and the create-listing steps.
 */
package sg.eldaza.mobile.jobs;

import static host.AppRule.waitFor;
import static host.AppRule.assertShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import host.AppRule;
import host.Platform;
import sg.eldaza.mobile.activity.ActiveListingPickerActivity;
import sg.eldaza.mobile.activity.ExternalPhotoPickerActivity;
import sg.eldaza.mobile.activity.ListingDetailViewActivity;
import sg.eldaza.mobile.activity.MainActivity;
import sg.eldaza.mobile.activity.MyListingsActivity;
import sg.eldaza.mobile.activity.UploadExclusivePhotosActivity;
import sg.eldaza.mobile.activity.XDroneBookPurchaseCreditActivity;
import sg.eldaza.mobile.activity.XDroneBookViewSampleActivity;
import sg.eldaza.mobile.activity.XDroneGetDroneForListing;
import sg.eldaza.mobile.activity.XDroneIntroActivity;
import sg.eldaza.mobile.activity.XDroneMenuActivity;
import sg.eldaza.mobile.activity.MyExclusivesAdditionalTermsActivity;
import sg.eldaza.mobile.activity.MyExclusivesAgreementActivity;
import sg.eldaza.mobile.activity.MyExclusivesDetailsActivity;
import sg.eldaza.mobile.activity.MyExclusivesMenuActivity;
import sg.eldaza.mobile.activity.MyExclusiveTermsAndConditionsActivity;
import sg.eldaza.mobile.activity.MyExclusivesConfirmationPageActivity;
import sg.eldaza.mobile.activity.MyExclusivesPartiesToAgreementActivity;
import sg.eldaza.mobile.activity.MyExclusivesPartyInformationActivity;
import sg.eldaza.mobile.activity.MyExclusivesSignatureCaptureActivity;
import sg.eldaza.mobile.activity.SendAlertActivity;
import sg.eldaza.mobile.activity.SrxCirclesPostEditListingActivity;
import sg.eldaza.mobile.activity.R;

/** X-Drone, print classifieds and CEA exclusive agreements, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = host.DeviceAbsSpinner.class)
public class MyListingsServicesJobsTest {

	/**
	 * Every test reaches the app through this rule: launching, logging in, tapping by label and
	 * following to a newly started screen all go through app.
	 */
	@Rule
	public AppRule app = new AppRule();

	/** The My listings row that shows the text, once listed: the part of it that takes the tap. */
	private static View listingRow(MyListingsActivity listings, String text) {
		// A label is found as a text view nested inside the row, so the loop climbs parents until
		// it reaches the first view with a click listener, which is the part that reacts to a tap.
		waitFor(listings, text);
		View row = AppRule.find(listings.getWindow().getDecorView(), text);
		while (!row.hasOnClickListeners()) {
			row = (View) row.getParent();
		}
		return row;
	}

	/** Taps an action-bar cell: its label sits in the cell that takes the tap. */
	private static void tapCell(Activity activity, String label) {
		// The search covers only the action bar, so the same label elsewhere on the screen (for
		// example a form row titled "Done") is not matched. On a miss, the assertion message
		// includes the whole screen's text.
		View cell = AppRule.find(activity.findViewById(R.id.viewGroup_actionBar), label);
		assertTrue("no \"" + label + "\" in:\n" + AppRule.text(activity), cell != null);
		// The label sits inside the tappable cell, so the click goes to its parent. The settle
		// afterwards lets any screen or dialog the tap starts appear.
		AppRule.click((View) cell.getParent());
		Platform.settle();
	}

	/** The form row's input of the key (the row title carries the same tag). */
	private static <T extends View> T input(View root, String key, Class<T> type) {
		// This is a depth-first search that needs both the type and the tag to match, and it
		// returns the first match in child order, or null if none is found. The type is what
		// separates a row's input from its title, which carries the same tag. For example, key
		// "postalCode" with EditText.class skips the title text view and returns the field.
		if (type.isInstance(root) && key.equals(root.getTag())) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = input(((ViewGroup) root).getChildAt(i), key, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Types into the row's field as a user does: it takes focus, gets the text, and loses focus to the next field. */
	private static void type(Activity activity, String key, String text) {
		// The form lays out the rows it redrew on the next frame.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		// Looking the field up after the frame has run means a row that was redrawn is found as
		// its current view, not a detached one.
		EditText field = input(activity.getWindow().getDecorView(), key, EditText.class);
		assertTrue("no field " + key + " in:\n" + AppRule.text(activity), field != null);
		// The click and the focus request come before setText, and the focus is requested again if
		// the click moved it away. This way the field owns focus when its text changes. Clearing
		// focus afterwards is what fires any focus-change listener, which setText alone does not
		// do.
		AppRule.click(field);
		field.requestFocus();
		field.setText(text);
		if (!field.hasFocus()) {
			field.requestFocus();
		}
		field.clearFocus();
		Platform.settle();
	}

	/** Picks the entry of the row's picker from the list dialog it opens. */
	private static void choose(Activity activity, String key, int position) {
		// A picker row's input is a Button tagged with the key. The list dialog it opens may be
		// either AlertDialog class, so both are handled. The position is an index into that list:
		// in the Form 5 test, index 2 of "duration" is expected to show "3 months".
		AppRule.click(input(activity.getWindow().getDecorView(), key, android.widget.Button.class));
		Platform.settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = dialog instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) dialog).getListView()
				: ((android.app.AlertDialog) dialog).getListView();
		AppRule.clickRow(list, position);
		// The form redraws its rows a moment after a pick.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		Platform.settle();
	}

	private MyExclusivesAgreementActivity form5() {
		// The logged-in launch is followed by a second plain launch, so the shortcut drawer is
		// opened on a fresh main screen.
		app.launchLoggedIn();
		MainActivity main = app.launch();
		shortcut(main, R.id.quickMenu_createExclusive);
		MyExclusivesMenuActivity menu = app.follow(main, MyExclusivesMenuActivity.class);
		app.tap(menu, "Form 5 activity");
		MyExclusivesAgreementActivity form = app.follow(menu, MyExclusivesAgreementActivity.class);
		waitFor(form, "Listing price", "Postal code");
		// getNextStartedActivity removes each queued start, so this loop drains the queue. Later
		// peekNextStartedActivity checks on the form then see only starts that came after this
		// point.
		while (org.robolectric.Shadows.shadowOf(form).getNextStartedActivity() != null) {
			// the screens started on the way here
		}
		return form;
	}

	@Test
	public void form5FilledSignedAndConfirmedThenTheAgentsAreNotified() {
		MyExclusivesAgreementActivity form = form5();
		// Typing the postal code triggers an address lookup, and the wait holds until the street
		// name fills in before the price is typed.
		type(form, "postalCode", "575577");
		AppRule.settleUntil(() -> AppRule.text(form).contains("Sin Ming Walk"));
		type(form, "listPrice", "1450000");
		choose(form, "duration", 2);
		assertShows(waitFor(form, "3 months"), "Sin Ming Walk", "3 months");
		tapCell(form, "Saveandnext");
		// If no dialog is showing after Save, the form passed its required-field check and moved
		// on to the details screen.
		assertTrue(AppRule.text(form), ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		MyExclusivesDetailsActivity details = app.follow(form, MyExclusivesDetailsActivity.class);
		waitFor(details, "Commission rate");
		type(details, "rateCommission", "2");
		tapCell(details, "Saveandnext");

		MyExclusivesAdditionalTermsActivity terms = app.follow(details, MyExclusivesAdditionalTermsActivity.class);
		waitFor(terms, "Viewings by appointment only.");
		tapCell(terms, "Saveandnext");

		MyExclusivesPartiesToAgreementActivity parties = app.follow(terms, MyExclusivesPartiesToAgreementActivity.class);
		waitFor(parties, "Estate agent");

		// The client is added and signs; then the estate agent signs.
		AppRule.click(parties.findViewById(R.id.ButtonAddNewParty));
		MyExclusivesPartyInformationActivity client = app.follow(parties, MyExclusivesPartyInformationActivity.class);
		waitFor(client, "NRIC");
		type(client, "name", "Lim Mei Ling");
		type(client, "nric", "S1234567A");
		sign(client);
		tapCell(client, "Done");
		// Done finishes the party screen, but its result reaches the parties list only through
		// handBack. Without it, the list would not show the new client.
		AppRule.settleUntil(client::isFinishing);
		handBack(parties, client);
		// Row 0 of the parties list is the estate agent, which is signed here after the client.
		AppRule.clickRow((ListView) parties.findViewById(R.id.ListViewCEAFormDetails), 0);
		MyExclusivesPartyInformationActivity agent = app.follow(parties, MyExclusivesPartyInformationActivity.class);
		waitFor(agent, "Signature");
		sign(agent);
		tapCell(agent, "Done");
		AppRule.settleUntil(agent::isFinishing);
		handBack(parties, agent);
		assertShows(AppRule.text(parties), "Estate agent", "Client 1");

		// Confirmed and submitted: the app goes on to tell the agents.
		tapCell(parties, "Saveandnext");
		MyExclusivesConfirmationPageActivity confirmation = app.follow(parties, MyExclusivesConfirmationPageActivity.class);
		ListView summary = confirmation.findViewById(R.id.ListViewCEAFormDetails);
		AppRule.settleUntil(() -> AppRule.rows(summary).contains("Lim Mei Ling"));
		assertShows(AppRule.rows(summary), "Sin Ming Walk", "1450000", "Lim Mei Ling");
		tapCell(confirmation, "Submit");
		// The positive button confirms the submission. The wait that follows holds until the
		// confirmation screen has started the next screen, the alert sender.
		AppRule.click(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
		AppRule.settleUntil(() -> org.robolectric.Shadows.shadowOf(confirmation).peekNextStartedActivity() != null);
		assertTrue(AppRule.text(ShadowDialog.getLatestDialog()), org.robolectric.Shadows.shadowOf(confirmation).peekNextStartedActivity() != null);
		SendAlertActivity alert = app.follow(confirmation, SendAlertActivity.class);
		app.tap(alert, "Send now");
		Dialog ask = ShadowDialog.getLatestDialog();
		AppRule.click(((androidx.appcompat.app.AlertDialog) ask).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
		// The check that the latest dialog differs from ask means a new dialog replaced the
		// confirmation. The wait also needs the alert text to be filled in.
		AppRule.settleUntil(() -> ShadowDialog.getLatestDialog() != ask && AppRule.text(alert).contains("New exclusive listing"));
		assertShows(AppRule.text(alert), "New exclusive listing at", "Sin Ming Walk", "1450000");

		// My listings opens with the exclusive listing among the live ones.
		MainActivity main = app.launch();
		app.tap(main, "Post and manage my listings");
		MyListingsActivity listings = app.follow(main, MyListingsActivity.class);
		View row = listingRow(listings, "3 Sin Ming Walk");
		assertShows(AppRule.rowText(row), "Exclusive", "$1,450,000", "Condominium");
		AppRule.click(row);
		ListingDetailViewActivity detail = app.follow(listings, ListingDetailViewActivity.class);
		assertShows(waitFor(detail, "Take off", "$1,450,000"), "Edit", "Repost", "Take off", "3 Sin Ming Walk");
	}

	@Test
	public void exclusivePhotosDeletedAddedAndReordered() throws Exception {
		// This puts a small JPEG in the device camera folder so the library picker has a "Camera"
		// folder holding "kitchen.jpg".
		MyListingsPhotoJobsTest.cameraPhoto("kitchen.jpg");
		UploadExclusivePhotosActivity upload = exclusivePhotos(app.launchLoggedIn());
		GridView grid = upload.findViewById(R.id.gridView_photos);

		// "Living room" goes; a new photo from the library is added with its caption.
		AppRule.click(cell(grid, 0).findViewById(R.id.imageView_delete));
		MyListingsPhotoJobsTest.until(() -> grid.getCount() == 2);
		// After the delete, cell 1 is the upload tile, and tapping its image opens the chooser for
		// a new photo.
		AppRule.click(cell(grid, 1).findViewById(R.id.imageView_photo));
		android.content.Intent pick = MyListingsPhotoJobsTest.openLibrary(upload);
		ExternalPhotoPickerActivity picker = app.follow(upload, ExternalPhotoPickerActivity.class);
		MyListingsPhotoJobsTest.until(() -> AppRule.find(picker.getWindow().getDecorView(), "Camera") != null);
		MyListingsPhotoJobsTest.choose(picker, "Camera", "kitchen.jpg");
		// The picker's result is delivered by hand, since the emulated system does not return it.
		// The grid then grows back to 3: two photos and the tile.
		org.robolectric.Shadows.shadowOf(upload).receiveResult(pick, org.robolectric.Shadows.shadowOf(picker).getResultCode(),
				org.robolectric.Shadows.shadowOf(picker).getResultIntent());
		MyListingsPhotoJobsTest.until(() -> grid.getCount() == 3);
		EditText caption = cell(grid, 1).findViewById(R.id.editText_caption);
		AppRule.click(caption);
		caption.setText("Kitchen");
		AppRule.click(upload.findViewById(R.id.textView_done));
		MyListingsPhotoJobsTest.until(() -> AppRule.text(upload).contains("Uploaded successfully"));

		// Opened again: "Master bedroom" moved up to first, the kitchen second.
		UploadExclusivePhotosActivity again = exclusivePhotos(app.launch());
		GridView photos = again.findViewById(R.id.gridView_photos);
		assertEquals(3, photos.getCount());
		assertEquals("Master bedroom", ((EditText) cell(photos, 0).findViewById(R.id.editText_caption)).getText().toString());
		assertEquals("Kitchen", ((EditText) cell(photos, 1).findViewById(R.id.editText_caption)).getText().toString());
		assertEquals("2", ((android.widget.TextView) cell(photos, 1).findViewById(R.id.textView_position)).getText().toString());
	}

	/** My listings → Draft → CEA exclusive → the photo of the Tampines agreement. */
	private UploadExclusivePhotosActivity exclusivePhotos(MainActivity main) {
		app.tap(main, "Post and manage my listings");
		MyListingsActivity listings = app.follow(main, MyListingsActivity.class);
		waitFor(listings, "Bishan Park Condo");
		AppRule.click(listings.findViewById(R.id.textView_draft));
		waitFor(listings, "Tampines");
		AppRule.click(listings.findViewById(R.id.textViewCEAExclusive));
		waitFor(listings, "Blk 201E Tampines Street 23 #06-112");
		View row = AppRule.find(listings.getWindow().getDecorView(), "Blk 201E Tampines Street 23 #06-112");
		AppRule.click(((View) row.getParent()).findViewById(R.id.imageView_photo));
		UploadExclusivePhotosActivity upload = app.follow(listings, UploadExclusivePhotosActivity.class);
		MyListingsPhotoJobsTest.until(() -> ((GridView) upload.findViewById(R.id.gridView_photos)).getCount() > 1);
		return upload;
	}

	/**
	 * A grid child index is the adapter position minus the first visible position: position 1 with
	 * first visible 0 gives child 1. Idling first lets the grid lay out its current rows.
	 */
	private static View cell(GridView grid, int position) {
		MyListingsPhotoJobsTest.frames();
		return grid.getChildAt(position - grid.getFirstVisiblePosition());
	}

	@Test
	public void listingMadeInTheAppHasItsPriceChangedFromItsDetail() {
		// The subscription is granted on the server before launch, so the create-listing shortcut
		// opens the editor.
		app.server().grantSubscription(AppRule.EMAIL, "LTA");
		MainActivity main = app.launchLoggedIn();
		shortcut(main, R.id.quickMenu_createListing);
		SrxCirclesPostEditListingActivity create = app.follow(main, SrxCirclesPostEditListingActivity.class);
		// Tenure has options only once the editor's data has loaded, and the address pick needs
		// that data.
		AppRule.settleUntil(() -> ((android.widget.Spinner) create.findViewById(R.id.spinner_tenure)).getCount() > 1);
		MyListingsCreateJobsTest.pickAddress(create, "Marina Boulevard", "The Sail");
		MyListingsCreateJobsTest.fillToLastStep(create);
		// This taps the No button of the posting confirmation dialog and leaves it there. The test
		// then checks the listing under My listings.
		AppRule.click(MyListingsCreateJobsTest.confirmPosting(create, "3").findViewById(R.id.btnNO));

		main = app.launch();
		app.tap(main, "Post and manage my listings");
		MyListingsActivity listings = app.follow(main, MyListingsActivity.class);
		View row = listingRow(listings, "The Sail @ Marina Bay");
		AppRule.click(row);
		ListingDetailViewActivity detail = app.follow(listings, ListingDetailViewActivity.class);
		assertShows(waitFor(detail, "Take off", "$1,880,000"), "Edit", "Repost", "Take off", "$1,880,000");

		tapCell(detail, "Edit");
		// Edit opens an options dialog, and "Change price" in it opens a second AlertDialog
		// holding the new-price field.
		Dialog options = ShadowDialog.getLatestDialog();
		AppRule.click(AppRule.find(options.getWindow().getDecorView(), "Change price"));
		Platform.settle();
		android.app.AlertDialog price = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertShows(AppRule.text(price), "$1,880,000");
		EditText newPrice = price.findViewById(R.id.editText_askingPriceNew);
		AppRule.click(newPrice);
		newPrice.setText("1750000");
		AppRule.click(price.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
		// The wait needs both the price dialog closed and the detail showing the new amount. If
		// only the dialog is closed, the update may not have arrived yet.
		AppRule.settleUntil(() -> !price.isShowing() && AppRule.text(detail).contains("$1,750,000"));
		assertShows(AppRule.text(detail), "$1,750,000", "The Sail @ Marina Bay", "Take off");
	}

	@Test
	public void droneViewRequestedForAListingTakesACredit() {
		ActiveListingPickerActivity picker = droneListings(app.launchLoggedIn());
		tapListing(picker, "Bishan Park Condo");
		XDroneGetDroneForListing request = app.follow(picker, XDroneGetDroneForListing.class);
		assertShows(AppRule.text(request), "08 - 21");
		AppRule.click(request.findViewById(R.id.button_Confirm));
		// Before the request, the confirmation shows a balance of 3. After the request, the
		// picker's credit value reads 2, so one request costs one credit.
		AppRule.settleUntil(() -> AppRule.text(request).contains("Credit Balance : 3"));
		AppRule.click(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
		AppRule.settleUntil(() -> AppRule.text(request).contains("Successfully requested X-Drone"));
		assertShows(AppRule.text(request), "Successfully requested X-Drone");
		AppRule.click(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
		Platform.settle();
		// Accepting the success dialog starts the listing picker again, and the fresh credit value
		// is read there.
		ActiveListingPickerActivity after = app.follow(request, ActiveListingPickerActivity.class);
		AppRule.settleUntil(() -> "2".equals(((android.widget.TextView) after.findViewById(R.id.textView_creditValue)).getText().toString()));
		assertEquals("2", ((android.widget.TextView) after.findViewById(R.id.textView_creditValue)).getText().toString());
	}

	@Test
	public void theRequestedListingsLevelViewOfTheSampleOpens() {
		ActiveListingPickerActivity picker = droneListings(app.launchLoggedIn());
		tapListing(picker, "Bishan Park Condo");
		XDroneGetDroneForListing request = app.follow(picker, XDroneGetDroneForListing.class);
		AppRule.click(request.findViewById(R.id.button_Confirm));
		AppRule.settleUntil(() -> AppRule.text(request).contains("Credit Balance : 3"));
		AppRule.click(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
		AppRule.settleUntil(() -> AppRule.text(request).contains("Successfully requested X-Drone"));
		MainActivity main = app.launch();
		app.tap(main, "X drone listing");
		XDroneMenuActivity menu = app.follow(main, XDroneMenuActivity.class);
		AppRule.click(menu.findViewById(R.id.viewGroup_xDrone_buyCredits));
		Platform.settle();
		XDroneBookPurchaseCreditActivity credits = app.follow(menu, XDroneBookPurchaseCreditActivity.class);
		AppRule.click(credits.findViewById(R.id.imageViewInfoIcon));
		XDroneIntroActivity intro = app.follow(credits, XDroneIntroActivity.class);
		AppRule.click(intro.findViewById(R.id.btnViewSample));
		XDroneBookViewSampleActivity sample = app.follow(intro, XDroneBookViewSampleActivity.class);
		waitFor(sample, "Level Bishan Park Condo #08-21");
		AppRule.click(sample.findViewById(R.id.rdoLevelView));
		AppRule.click(sample.findViewById(R.id.layout_fullScreen));
		// The full-screen tap is expected to hand the sample off with an ACTION_VIEW intent, not
		// to open another app screen.
		android.content.Intent opened = org.robolectric.Shadows.shadowOf(sample).getNextStartedActivity();
		assertTrue(String.valueOf(opened), opened != null && android.content.Intent.ACTION_VIEW.equals(opened.getAction()));
	}

	@Test
	public void withoutCreditsTheListingLeadsToTheXDroneIntroAndNoRequest() {
		// Tapping "My alerts" asks for a login, which is used here to sign in with an account that
		// has no drone credits.
		app.launch();
		MainActivity main = app.launch();
		app.tap(main, "My alerts");
		app.login("lim.siew@agents.example", "Secret#22");
		ActiveListingPickerActivity picker = droneListings(app.launch());
		tapListing(picker, "Bishan Park Condo");
		// For an account without credits, tapping a listing starts the X-Drone intro screen
		// instead of a request screen.
		AppRule.settleUntil(() -> org.robolectric.Shadows.shadowOf(picker).peekNextStartedActivity() != null);
		XDroneIntroActivity intro = app.follow(picker, XDroneIntroActivity.class);
		assertTrue(!intro.isFinishing());
	}

	@Test
	public void aProjectStillBeingFlownOffersARequestByMailAndTakesNoCredit() {
		ActiveListingPickerActivity picker = droneListings(app.launchLoggedIn());
		AppRule.click(picker.findViewById(R.id.textView_rent));
		waitFor(picker, "Marina One Residences");
		tapListing(picker, "Marina One Residences");
		// A project still being flown gets a dialog offering a request by mail. Accepting it opens
		// the mail-request screen, and the balance read afterwards stays at 3.
		AppRule.settleUntil(() -> ShadowDialog.getLatestDialog() != null && AppRule.text(ShadowDialog.getLatestDialog()).contains("Request for X-Drone"));
		AppRule.click(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
		Platform.settle();
		app.follow(picker, sg.eldaza.mobile.activity.XDroneSendRequestEmail.class);
		assertEquals("3", ((android.widget.TextView) droneListings(app.launch()).findViewById(R.id.textView_creditValue)).getText().toString());
	}

	/** X drone listing → Drone listings: the agent's active listings to pick from. */
	private ActiveListingPickerActivity droneListings(MainActivity main) {
		app.tap(main, "X drone listing");
		XDroneMenuActivity menu = app.follow(main, XDroneMenuActivity.class);
		AppRule.click(menu.findViewById(R.id.viewGroup_xDrone_droneListings));
		Platform.settle();
		ActiveListingPickerActivity picker = app.follow(menu, ActiveListingPickerActivity.class);
		waitFor(picker, "Bishan Park Condo");
		// The queue is drained so later checks of started screens see only those started from the
		// picker.
		while (org.robolectric.Shadows.shadowOf(picker).getNextStartedActivity() != null) {
			// the screens started on the way here (the login's fresh main screen)
		}
		return picker;
	}

	/** Taps the picker's row of the listing (the row takes the tap). */
	private static void tapListing(Activity picker, String name) {
		// The row item is the direct child of the ListView, so the loop climbs from the label
		// until its parent is the list.
		View row = AppRule.find(picker.getWindow().getDecorView(), name);
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		AppRule.click(row);
		Platform.settle();
	}

	/** Opens the drawer of shortcuts and taps the entry. */
	private void shortcut(MainActivity main, int entry) {
		app.tap(main, "Click shortcuts");
		// The drawer is given half a second of main-looper time to open before its entry is
		// tapped.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		AppRule.click(main.findViewById(entry));
		Platform.settle();
	}

	/** Signs the party: the signature row, the terms acknowledged, a stroke on the pad, saved. */
	private void sign(MyExclusivesPartyInformationActivity party) {
		// The search starts from the text view tagged "partySignature" and climbs to the
		// LinearLayout whose tag under the CEA-row key holds the same name. That row is the part
		// that opens the terms.
		View row = input(party.getWindow().getDecorView(), "partySignature", android.widget.TextView.class);
		while (!(row instanceof android.widget.LinearLayout) || !"partySignature".equals(String.valueOf(row.getTag(R.id.LinearLayoutCEARow)))) {
			row = (View) row.getParent();
		}
		AppRule.click(row);
		MyExclusiveTermsAndConditionsActivity conditions = app.follow(party, MyExclusiveTermsAndConditionsActivity.class);
		waitFor(conditions, "I have read and understood the terms");
		AppRule.click(input(conditions.getWindow().getDecorView(), "understoodTerms", android.widget.ToggleButton.class));
		Platform.settle();
		tapCell(conditions, "Sign");
		MyExclusivesSignatureCaptureActivity pad = app.follow(conditions, MyExclusivesSignatureCaptureActivity.class);
		View sheet = pad.findViewById(R.id.SignatureCaptureView);
		// Down at (20,30), a move to (80,60) and up at (140,40) over 40 ms give the pad one drawn
		// stroke before it is saved.
		long t = android.os.SystemClock.uptimeMillis();
		sheet.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 20, 30, 0));
		sheet.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, 80, 60, 0));
		sheet.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_UP, 140, 40, 0));
		AppRule.click(pad.findViewById(R.id.ButtonSaveSignature));
		// Results are passed innermost first: pad to terms, then terms to party. The party screen
		// then shows the signed state.
		handBack(conditions, pad);
		handBack(party, conditions);
		assertShows(AppRule.text(party), "Sign");
	}

	/** Hands the finished screen's result to the one that started it, as the system does. */
	private static void handBack(Activity from, Activity finished) {
		assertTrue(finished.getClass().getSimpleName() + " still open", finished.isFinishing());
		// The request passed back is the finished screen's own starting intent, so callers need
		// not keep the intent that started it.
		org.robolectric.Shadows.shadowOf(from).receiveResult(finished.getIntent(), org.robolectric.Shadows.shadowOf(finished).getResultCode(),
				org.robolectric.Shadows.shadowOf(finished).getResultIntent());
		Platform.settle();
	}

	@Test
	public void form5UnknownPostalCodeLeavesTheAgreementUnfinished() {
		MyExclusivesAgreementActivity form = form5();
		// No address is found for this postal code, so the address stays empty and Save is refused
		// with the required-fields dialog even though price and duration are set.
		type(form, "postalCode", "999999");
		AppRule.settleUntil(() -> ShadowDialog.getLatestDialog() != null && AppRule.text(ShadowDialog.getLatestDialog()).contains("No address found"));
		ShadowDialog.getLatestDialog().dismiss();
		type(form, "listPrice", "1450000");
		choose(form, "duration", 0);
		tapCell(form, "Saveandnext");
		assertShows(AppRule.text(ShadowDialog.getLatestDialog()), "Plsfillinallrequiredfields");
	}
}
