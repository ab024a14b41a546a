package sg.eldaza.mobile.jobs;

import static host.AppRule.waitFor;
import static host.AppRule.assertShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.AppRule;
import host.Platform;
import sg.eldaza.mobile.activity.MyCircleListingsProjectListingsActivity;
import sg.eldaza.mobile.activity.MyCircleTeamListingsProjectListingsActivity;
import sg.eldaza.mobile.activity.MyExclusivesListActivity;
import sg.eldaza.mobile.activity.SrxCirclesPostEditListingActivity;
import sg.eldaza.mobile.activity.book_v_360_virtual_tour_activity;
import sg.eldaza.mobile.activity.CreateSoldRentedPrintClassifiedActivity;
import sg.eldaza.mobile.activity.MainActivity;
import sg.eldaza.mobile.activity.MyListingsActivity;
import sg.eldaza.mobile.activity.PGImportActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.SoldPrintClassifideListingPickerActivity;
import sg.eldaza.mobile.activity.ViewPrintClassifiedsActivity;

@RunWith(RobolectricTestRunner.class)
public class MyListingsJobsTest {

	@Rule
	public AppRule app = new AppRule();

	private MyListingsActivity myListings(String subscription) {
		MainActivity main = app.loggedInAt("Post and manage my listings", subscription);
		MyListingsActivity listings = app.follow(main, MyListingsActivity.class);
		waitFor(listings, "Bishan Park Condo");
		return listings;
	}

	/** Taps an action-bar cell: its label sits in the cell that takes the tap. */
	private static void tapCell(Activity activity, String label) {
		AppRule.click(((android.view.View) AppRule.find(activity.getWindow().getDecorView(), label).getParent()));
		Platform.settle();
	}

	private static void click(Activity activity, int id) {
		AppRule.click(activity.findViewById(id));
		Platform.settle();
	}

	@Test
	public void myListingsShowsEachTabsListings() {
		MyListingsActivity listings = myListings(null);
		assertShows(AppRule.text(listings), "Bishan Park Condo", "Ang Mo Kio Avenue 3", "Active (4)", "Draft (3)");

		click(listings, R.id.textView_transaction);
		assertShows(waitFor(listings, "Marina One Residences"), "Marina One Residences", "Bishan Park Condo");
	}

	@Test
	public void importFromPortalAccountAfterConnectingIt() {
		MyListingsActivity listings = myListings("LTA");
		tapCell(listings, "Import");
		PGImportActivity pg = app.follow(listings, PGImportActivity.class);
		assertShows(waitFor(pg, "Connect Account"), "Connect Account");

		((EditText) pg.findViewById(R.id.editText_email)).setText("tan.guru@portal.example");
		((EditText) pg.findViewById(R.id.editText_password)).setText("Guru2024");
		click(pg, R.id.buttonLogin);
		assertShows(waitFor(pg, "GURU Dashboard", "Ang Mo Kio Avenue 3"), "GURU Dashboard", "Bishan Park Condo", "Ang Mo Kio Avenue 3");

		// Both listings not yet imported come in as drafts, which My listings shows.
		click(pg, R.id.btnSelect);
		click(pg, R.id.listings_checkAll);
		click(pg, R.id.btnImport);
		AppRule.click(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
		AppRule.settleUntil(() -> AppRule.text(ShadowDialog.getLatestDialog()).contains("Succeed 2"));
		MainActivity main = app.launch();
		app.tap(main, "Post and manage my listings");
		MyListingsActivity drafts = app.follow(main, MyListingsActivity.class);
		waitFor(drafts, "Draft (5)");
		click(drafts, R.id.textView_draft);
		assertShows(waitFor(drafts, "$1,480,000"), "Draft (5)", "Bishan Park Condo", "$1,480,000", "Condominium");
	}

	@Test
	public void importedTabKeepsItsListingsWhenSelectionIsCancelled() {
		MyListingsActivity listings = myListings("LTA");
		tapCell(listings, "Import");
		PGImportActivity pg = app.follow(listings, PGImportActivity.class);
		waitFor(pg, "Connect Account");
		((EditText) pg.findViewById(R.id.editText_email)).setText("tan.guru@portal.example");
		((EditText) pg.findViewById(R.id.editText_password)).setText("Guru2024");
		click(pg, R.id.buttonLogin);
		waitFor(pg, "GURU Dashboard", "Ang Mo Kio Avenue 3");

		click(pg, R.id.textViewImported);
		android.widget.ListView list = pg.findViewById(R.id.listView_PG);
		assertShows(AppRule.rows(list), "The Sail @ Marina Bay");
		click(pg, R.id.btnSelect);
		click(pg, R.id.btnCancel);
		String rows = AppRule.rows(list);
		assertTrue(rows, rows.contains("The Sail @ Marina Bay") && !rows.contains("Bishan Park Condo"));
	}

	@Test
	public void importRefusesEmptyAccountAndWrongPasswordAndNoSubscription() {
		MyListingsActivity listings = myListings("LTA");
		tapCell(listings, "Import");
		PGImportActivity pg = app.follow(listings, PGImportActivity.class);
		waitFor(pg, "Connect Account");
		click(pg, R.id.buttonLogin);
		assertEquals("Please provide your GURU account", ShadowToast.getTextOfLatestToast());

		((EditText) pg.findViewById(R.id.editText_email)).setText("tan.guru@portal.example");
		((EditText) pg.findViewById(R.id.editText_password)).setText("wrong");
		click(pg, R.id.buttonLogin);
		AppRule.settleUntil(() -> false);
		assertShows(AppRule.text(pg), "Connect Account");
	}

	@Test
	public void printClassifiedsShowsBookings() {
		MainActivity main = app.loggedInAt("Print classifieds", "LTA");
		ViewPrintClassifiedsActivity pc = app.follow(main, ViewPrintClassifiedsActivity.class);
		assertShows(waitFor(pc, "code PC240503", "Await publication"), "Pending verification", "code PC240503", "(2) Await publication", "2024-05-12 (Sun)");
	}

	/**
	 * Booking a sold ad from a past classified: the summary gets the listing's code, and remarks
	 * typed on the ad text page stay after going back to it, up to the booking on the server.
	 */
	@Test
	public void soldAdFromPastClassifiedKeepsRemarksAndIsBooked() throws Exception {
		MainActivity main = app.loggedInAt("Print classifieds", "LTA");
		ViewPrintClassifiedsActivity pc = app.follow(main, ViewPrintClassifiedsActivity.class);
		waitFor(pc, "Pending verification");
		click(pc, R.id.textView_past);
		app.tap(pc, "Sold print classifieds");
		SoldPrintClassifideListingPickerActivity sold = app.follow(pc, SoldPrintClassifideListingPickerActivity.class);
		waitFor(sold, "Book Sold Ad");
		app.tap(sold, "Book Sold Ad");
		CreateSoldRentedPrintClassifiedActivity ad = app.follow(sold, CreateSoldRentedPrintClassifiedActivity.class);

		click(ad, R.id.imageView_nextMonth);
		AppRule.click(AppRule.find(ad.findViewById(R.id.gridView_dates), "15"));
		Platform.settle();
		app.tap(ad, "Next");
		assertShows(waitFor(ad, "SOLD: 5 Sin Ming Walk"), "SOLD: 5 Sin Ming Walk");
		((EditText) ad.findViewById(R.id.editText_remarks)).setText("Call before noon");
		app.tap(ad, "Next");
		waitFor(ad, "Submit");
		click(ad, R.id.imageView_back);
		app.tap(ad, "Next");
		assertShows(waitFor(ad, "Submit", "Call before noon"), "Call before noon");
		app.tap(ad, "Submit");
		AppRule.settleUntil(() -> AppRule.text(ShadowDialog.getLatestDialog()).contains("Created successfully"));
		assertShows(AppRule.text(ShadowDialog.getLatestDialog()), "Created successfully");

		java.lang.reflect.Field store = stubserver.PortalServer.class.getDeclaredField("store");
		store.setAccessible(true);
		java.util.List<com.google.gson.JsonObject> bookings = ((stubserver.Store) store.get(app.server())).where("pcRequests", "marketingCircleListingPropertyId", "30008");
		assertEquals(2, bookings.size());
		com.google.gson.JsonObject booked = bookings.get(1);
		assertEquals("S", booked.get("status").getAsString());
		assertEquals("PC240301", booked.get("pcCode").getAsString());
		assertEquals("Call before noon", booked.get("remarks").getAsString());
	}

	@Test
	public void subscriptionGatesRefuseImportClassifiedsAndCreateListingWithoutSubscription() {
		MyListingsActivity listings = myListings(null);
		tapCell(listings, "Import");
		assertShows(AppRule.text(ShadowDialog.getLatestDialog()), "Subscription alert");
		assertEquals(null, org.robolectric.Shadows.shadowOf(listings).getNextStartedActivity());

		MainActivity main = app.launch();
		app.tap(main, "Print classifieds");
		assertShows(AppRule.text(ShadowDialog.getLatestDialog()), "Subscription alert");
		MyListingsCreateJobsTest.shortcut(main, R.id.quickMenu_createListing);
		Platform.settle();
		assertShows(AppRule.text(ShadowDialog.getLatestDialog()), "Subscription alert");
		assertEquals(null, org.robolectric.Shadows.shadowOf(main).getNextStartedActivity());
	}

	/** The button of the row that shows the text. */
	private static android.view.View rowButton(Activity activity, String text, int buttonId) {
		android.view.View row = AppRule.find(activity.getWindow().getDecorView(), text);
		while (row.findViewById(buttonId) == null) {
			row = (android.view.View) row.getParent();
		}
		return row.findViewById(buttonId);
	}

	@Test
	public void repostExpiredListingForOneCredit() {
		MyListingsActivity listings = myListings(null);
		click(listings, R.id.textView_past);
		waitFor(listings, "Jurong West Street 91");
		AppRule.click(rowButton(listings, "Jurong West Street 91", R.id.button_repost));
		AppRule.settleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		android.app.Dialog repost = ShadowDialog.getLatestDialog();
		assertEquals("Cost: 1 Credit", ((android.widget.TextView) repost.findViewById(R.id.textView_cost)).getText().toString());
		assertEquals("Credit balance: 3 Credits", ((android.widget.TextView) repost.findViewById(R.id.textView_balance)).getText().toString());
		AppRule.click(((androidx.appcompat.app.AlertDialog) repost).getButton(DialogInterface.BUTTON_POSITIVE));
		AppRule.settleUntil(() -> "Reposted successfully".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Reposted successfully", ShadowToast.getTextOfLatestToast());

		MainActivity main = app.launch();
		app.tap(main, "Post and manage my listings");
		MyListingsActivity again = app.follow(main, MyListingsActivity.class);
		String expiry = "Expiry on " + new java.text.SimpleDateFormat("dd MMM yyyy", java.util.Locale.ENGLISH).format(new java.util.Date(System.currentTimeMillis() + 29L * 24 * 3600 * 1000));
		assertShows(waitFor(again, "Active (5)", "Jurong West Street 91"), "Active (5)", "Jurong West Street 91", expiry);
	}

	@Test
	public void repostAllBeyondTheCreditBalanceIsRefused() {
		MyListingsActivity listings = myListings(null);
		click(listings, R.id.imageView_refresh);
		click(listings, R.id.imageView_repostAll);
		AppRule.settleUntil(() -> ShadowDialog.getLatestDialog() != null && AppRule.text(ShadowDialog.getLatestDialog()).contains("Cost:"));
		android.app.Dialog confirm = ShadowDialog.getLatestDialog();
		assertShows(AppRule.text(confirm), "You have selected (4) listings.", "Credit Balance:3 credits", "Cost:4 credits");
		AppRule.click(confirm.findViewById(R.id.btnConfirm));
		Platform.settle();
		AppRule.settleUntil(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().isShowing());
		assertShows(AppRule.text(ShadowDialog.getLatestDialog()), "Insufficient credits");
		assertShows(AppRule.text(listings), "Active (4)");
	}

	/** Opens "Buy v 360" and waits for the packages. */
	private SrxCirclesPostEditListingActivity v360Packages() {
		MainActivity main = app.loggedInAt("Top up v 360", "LTA");
		book_v_360_virtual_tour_activity book = app.follow(main, book_v_360_virtual_tour_activity.class);
		app.tap(book, "Buy v 360");
		SrxCirclesPostEditListingActivity buy = app.follow(book, SrxCirclesPostEditListingActivity.class);
		waitFor(buy, "Gold (5 Videos)", "Silver (1 Video)");
		return buy;
	}

	private static void pick(Activity activity, int listId, String label) {
		android.widget.ListView list = activity.findViewById(listId);
		android.view.View row = AppRule.find(list, label);
		while (row.getParent() != list) {
			row = (android.view.View) row.getParent();
		}
		AppRule.clickRow(list, list.getPositionForView(row));
		Platform.settle();
	}

	@Test
	public void buyV360PackageOpensPaymentThatStaysUnpaid() {
		SrxCirclesPostEditListingActivity buy = v360Packages();
		pick(buy, R.id.listViewV360Packages, "Gold (5 Videos)");
		assertShows(waitFor(buy, "Step 2 of 2"), "360 Virtual Tour Package - (Gold)", "Full payment", "Harbour Bank instalments");
		((android.widget.CheckBox) buy.findViewById(R.id.chkAcknowledge)).setChecked(true);
		pick(buy, R.id.listView_eachPaymentOptions, "Full payment");

		android.webkit.WebView web = buy.findViewById(R.id.webViewPayment);
		AppRule.settleUntil(() -> org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl() != null);
		String paymentUrl = org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl();
		assertTrue(paymentUrl, paymentUrl.startsWith(app.server().baseUrl() + "/easypay/pay?easypayRef="));
		org.robolectric.Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, paymentUrl);
		AppRule.settleUntil(() -> ShadowDialog.getLatestDialog() != null && AppRule.text(ShadowDialog.getLatestDialog()).contains("Payment failed"));
		assertShows(AppRule.text(ShadowDialog.getLatestDialog()), "Payment failed");
	}

	@Test
	public void paymentOptionNeedsAcknowledgementAndFourDigitReferral() {
		SrxCirclesPostEditListingActivity buy = v360Packages();
		pick(buy, R.id.listViewV360Packages, "Silver (1 Video)");
		waitFor(buy, "Step 2 of 2");
		pick(buy, R.id.listView_eachPaymentOptions, "Full payment");
		assertShows(AppRule.text(ShadowDialog.getLatestDialog()), "Please acknowledge the message before you proceed to make payment.");

		((android.widget.CheckBox) buy.findViewById(R.id.chkAcknowledge)).setChecked(true);
		((android.widget.TextView) buy.findViewById(R.id.editTextReferralCode)).setText("123");
		pick(buy, R.id.listView_eachPaymentOptions, "Full payment");
		assertShows(AppRule.text(ShadowDialog.getLatestDialog()), "Referral Code must be a 4-digit number!");
		assertShows(AppRule.text(buy), "Step 2 of 2");
	}

	@Test
	@Config(qualifiers = "w480dp-h3000dp") // the circle screens' last project rows lie below their lists on the default screen
	public void circleListingsThenTeamListingsByType() {
		app.launchLoggedIn();
		MyCircleListingsProjectListingsActivity circle = Robolectric.buildActivity(MyCircleListingsProjectListingsActivity.class).setup().get();
		assertShows(waitFor(circle, "The Sail @ Marina Bay", "Marina One Residences"), "Draft (3)", "Tampines Street 21", "Clementi Avenue 2",
				"All projects (3)", "Bishan Park Condo", "Ang Mo Kio Avenue 3");

		click(circle, R.id.button_myCircleTeamListings);
		MyCircleTeamListingsProjectListingsActivity team = app.follow(circle, MyCircleTeamListingsProjectListingsActivity.class);
		String screen = waitFor(team, "Bishan Park Condo", "The Sail @ Marina Bay");
		assertTrue(screen, screen.contains("All projects (2)") && !screen.contains("Tampines Street 21"));

		click(team, R.id.textView_hdb);
		MyCircleTeamListingsProjectListingsActivity hdb = app.follow(team, MyCircleTeamListingsProjectListingsActivity.class);
		screen = waitFor(hdb, "Tampines Street 21");
		assertTrue(screen, screen.contains("All projects (1)") && !screen.contains("Bishan Park Condo"));
	}

	/** Submitting a listing from the circle listings opens the editor of a new listing at its first step. */
	@Test
	@Config(shadows = host.DeviceAbsSpinner.class)
	public void circleListingsSubmitOpensTheEditorOfANewListing() {
		app.launchLoggedIn();
		MyCircleListingsProjectListingsActivity circle = Robolectric.buildActivity(MyCircleListingsProjectListingsActivity.class).setup().get();
		waitFor(circle, "The Sail @ Marina Bay");
		app.tap(circle, "Submit listings");
		SrxCirclesPostEditListingActivity create = app.follow(circle, SrxCirclesPostEditListingActivity.class);
		assertShows(waitFor(create, "Step 1 of 7"), "Step 1 of 7", "Select tenure");
	}
}
