/*
 * Exercises the research features end to end against the server behind AppRule: transaction search
 * by keyword, location and town, project units, general information and floor plans, listings, my
 * transactions, valuation and X value requests, alerts and package gates. Most tests grant a
 * package code on the server first. They then reach their screen through an opener: open goes
 * through the entry's own login gate, openAfterLogin logs in first, and openAsStaff calls the main
 * screen's handler directly. Screens are read with show, which walks the visible view tree and
 * every adapter row of every shown list. Rows are tapped by their text after being scrolled into
 * place. Stored changes are checked by launching the main screen again and reopening the list.
 */
package sg.eldaza.mobile.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import host.AppRule;
import host.Platform;
import sg.eldaza.mobile.activity.*;

@RunWith(RobolectricTestRunner.class)
public class ResearchJobsTest {

	/**
	 * A fresh AppRule per test holds the server, launches screens and follows started activities.
	 */
	@Rule
	public AppRule app = new AppRule();

	/** MainActivity → the menu entry → login → the entry again past the subscription gate. */
	private MainActivity loggedIn(String entry, String code) {
		// The package is granted on the server before the app is launched.
		app.server().grantSubscription(AppRule.EMAIL, code);
		MainActivity main = app.launch();
		// The first tap, made while logged out, leads to the login. The app is then launched again
		// and the entry tapped a second time to reach the screen.
		app.tap(main, entry);
		app.login(AppRule.EMAIL, AppRule.PASSWORD);
		main = app.launch();
		app.tap(main, entry);
		return main;
	}

	/** A staff-only entry: opened through its handler, as for NPM (MainActivity shows it only after a staff check on a fixed outside host). */
	private <T extends Activity> T openAsStaff(String entry, String code, Class<T> screen) {
		app.server().grantSubscription(AppRule.EMAIL, code);
		MainActivity main = app.launchLoggedIn();
		staffEntry(main, entry);
		return app.follow(main, screen);
	}

	private static void staffEntry(MainActivity main, String entry) {
		// Any entry other than "Dom listing" goes to the valuation handler; both handlers get a
		// null view.
		if ("Dom listing".equals(entry)) {
			main.goToDomListing(null);
		} else {
			main.goToValuation(null);
		}
		Platform.settle();
	}

	/** For entries without a login gate: logs in through the app first, then taps the entry. */
	private <T extends Activity> T openAfterLogin(String entry, String code, Class<T> screen) {
		app.server().grantSubscription(AppRule.EMAIL, code);
		MainActivity main = app.launchLoggedIn();
		app.tap(main, entry);
		return app.follow(main, screen);
	}

	private <T extends Activity> T open(String entry, String code, Class<T> screen) {
		return app.follow(loggedIn(entry, code), screen);
	}

	/** The screen's text with every row of its lists, shown or scrolled off. */
	private static String show(Activity a) {
		// The screen text from AppRule, followed by the texts of all list rows gathered by rows.
		StringBuilder out = new StringBuilder(AppRule.text(a));
		rows(a.getWindow().getDecorView(), out);
		String s = out.toString();
		// The text is also printed to standard output.
		System.out.println("SCREEN " + a.getClass().getSimpleName() + ":\n" + s);
		return s;
	}

	/** Keyword search on the transactions menu, to the keyword result screen. */
	private SearchTransactionsByKeywordActivity searchByKeyword(String entry, String keyword) {
		// Uses the "HRD" package code unless one is given.
		return searchByKeyword(entry, keyword, "HRD");
	}

	private SearchTransactionsByKeywordActivity searchByKeyword(String entry, String keyword, String code) {
		SearchTransactionsActivity search = open(entry, code, SearchTransactionsActivity.class);
		((EditText) search.findViewById(R.id.textview_keyword)).setText(keyword);
		// The search icon starts the keyword result screen, which follow returns.
		AppRule.click(search.findViewById(R.id.searchImageView2));
		return app.follow(search, SearchTransactionsByKeywordActivity.class);
	}

	/** The keyword result's project row, tapped, to the project's units. */
	private SearchResultUnitActivity units(SearchTransactionsByKeywordActivity result, String project) {
		// Results load in the background, so the project row is waited for before it is tapped.
		AppRule.settleUntil(() -> show(result).contains(project));
		tapRow(result, project);
		return app.follow(result, SearchResultUnitActivity.class);
	}

	private static void rows(View view, StringBuilder out) {
		// Only lists that are shown and have an adapter are read. Their rows come from getView(i,
		// null, list), so rows that are not laid out are included.
		List<ListView> shown = new ArrayList<>();
		lists(view, shown);
		for (ListView list : shown) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				texts(list.getAdapter().getView(i, null, list), out);
			}
		}
	}

	private static void texts(View view, StringBuilder out) {
		// A view that is not VISIBLE stops the walk, along with its children; non-empty TextView
		// texts are written one per line.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** Taps the list row (shown or not) whose texts include the label. */
	private static void tapRow(Activity a, String label) {
		ListView list = (ListView) a.findViewById(R.id.listView_result);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			StringBuilder out = new StringBuilder();
			View row = list.getAdapter().getView(i, null, list);
			texts(row, out);
			// The label plus a newline must end one of the row's texts, so a label that is only
			// the start of a longer text does not match. Only the first matching row in
			// listView_result is tapped.
			if (out.toString().contains(label + "\n")) {
				tapAt(list, i);
				return;
			}
		}
		throw new AssertionError("no row " + label);
	}

	/** Taps the row (of any shown list) whose texts include the label. */
	private static void tapListRow(Activity a, String label) {
		List<ListView> lists = new ArrayList<ListView>();
		lists(a.getWindow().getDecorView(), lists);
		for (ListView list : lists) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				StringBuilder out = new StringBuilder();
				View row = list.getAdapter().getView(i, null, list);
				texts(row, out);
				// Unlike tapRow, any shown list is searched and a plain substring match is enough;
				// the first row in view-tree order wins.
				if (out.toString().contains(label)) {
					tapAt(list, i);
					return;
				}
			}
		}
		throw new AssertionError("no row " + label);
	}

	/** Taps where the label shows, as a touch does: on the nearest of it and its parents that takes clicks. */
	private static void touch(View label) {
		View v = label;
		// Climbs until it reaches a view with a click listener or the top of the view tree; the
		// view clicked is the last one reached, even if it has no listener.
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		AppRule.click(v);
		Platform.settle();
	}

	/** The list's row at i as laid out once the list is scrolled to it. */
	private static View laidOut(ListView list, int i) {
		// setSelection scrolls the list so row i is laid out; settle lets the layout happen.
		list.setSelection(i);
		Platform.settle();
		// The child index is the position minus the first visible position; the result is null
		// when that row is not among the laid-out children.
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	/** Taps the row at i: its own listener when it has one, else the list's. */
	private static void tapAt(ListView list, int i) {
		View row = laidOut(list, i);
		// Falls back to the list's item click at position i when no laid-out row exists or
		// AppRule.click reports false.
		if (row == null || !AppRule.click(row)) {
			AppRule.clickRow(list, i);
		}
		Platform.settle();
	}

	private static void lists(View view, List<ListView> out) {
		// A ListView's own children are not searched, so a list nested inside another list's rows
		// is not collected.
		if (view instanceof ListView && view.isShown() && ((ListView) view).getAdapter() != null) {
			out.add((ListView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				lists(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private static void drainStarted(Activity a) {
		// Each getNextStartedActivity call removes one recorded intent. The loop empties the
		// queue, so later checks see only activities started after this call.
		while (Shadows.shadowOf(a).getNextStartedActivity() != null) {
			// intents of earlier moves
		}
	}

	@Test
	public void residentialTransactionsByKeyword() {
		SearchTransactionsByKeywordActivity result = searchByKeyword("Residential transaction", "Marina");
		String screen = show(result);
		// Both projects whose names contain the keyword are listed, and the commercial project
		// sharing the word is not.
		assertTrue(screen, screen.contains("Marina One Residences") && screen.contains("The Sail @ Marina Bay"));
		assertFalse(screen, screen.contains("Marina Square Retail"));
	}

	/** The device reports where it is: the current-location page shows the address, and its Search lists the projects nearby. */
	@Test
	public void residentialTransactionsByCurrentLocation() {
		SearchTransactionsActivity search = open("Residential transaction", "HRD", SearchTransactionsActivity.class);
		// Platform.locationOn turns location on for the screen and returns the manager the fixes
		// are reported through.
		LocationManager locations = Platform.locationOn(search);
		View pages = search.findViewById(R.id.viewpager_pages);
		touch(AppRule.find(pages, search.getString(R.string.searchBy_currentLocationOption)));
		// The reported fix is what the screen resolves to the address it then shows.
		Platform.reportLocation(locations, 1.3605, 103.8352);
		AppRule.settleUntil(() -> AppRule.text(search).contains("Sin Ming Walk"));
		// The parent of the address text is the page holding the radius spinner and the search
		// bar.
		View page = (View) AppRule.find(pages, "Sin Ming Walk").getParent();
		// The radius spinner starts at "2 km".
		assertEquals("2 km", ((Spinner) page.findViewById(R.id.spinner_radius)).getSelectedItem());
		// Earlier intents are drained so follow takes the result screen this search starts.
		drainStarted(search);
		touch(AppRule.find(page.findViewById(R.id.refineActionBar), search.getString(R.string.search)));
		SearchTransactionsByCurrentLocationActivity result = app.follow(search, SearchTransactionsByCurrentLocationActivity.class);
		AppRule.settleUntil(() -> show(result).contains("Bishan Park Condo"));
		String screen = show(result);
		assertTrue(screen, screen.contains("Bishan Park Condo") && screen.contains("Ang Mo Kio Avenue 3"));
		assertFalse(screen, screen.contains("Marina") || screen.contains("Clementi") || screen.contains("Tampines"));
	}

	@Test
	public void residentialTransactionsByHdbTown() {
		SearchTransactionsActivity search = open("Residential transaction", "HRD", SearchTransactionsActivity.class);
		drainStarted(search);
		View pages = search.findViewById(R.id.viewpager_pages);
		AppRule.click(pages.findViewById(R.id.button_searchByHDBTownOption));
		Platform.settle();
		ListView towns = pages.findViewById(R.id.listView_hdbtown);
		for (int i = 0; i < towns.getAdapter().getCount(); i++) {
			// Every row whose whole text is the town name is tapped; the loop does not break after
			// a match.
			if (AppRule.rowText(towns.getAdapter().getView(i, null, towns)).equals("Tampines\n")) {
				tapAt(towns, i);
			}
		}
		app.tap(search, "HDB town search result");
		// The search label is looked for inside the town flipper, since other pages of the pager
		// have their own search labels.
		touch(AppRule.find(pages.findViewById(R.id.flipper_hdbtown), search.getString(R.string.search)));
		SearchResidentialTransactionsByHDBTownActivity result = app.follow(search, SearchResidentialTransactionsByHDBTownActivity.class);
		AppRule.settleUntil(() -> show(result).contains("Tampines Street 21"));
		String screen = show(result);
		assertTrue(screen, screen.contains("Tampines Street 21"));
		assertFalse(screen, screen.contains("Ang Mo Kio") || screen.contains("Clementi") || screen.contains("Jurong West") || screen.contains("Marina"));
	}

	@Test
	public void commercialTransactionsByKeyword() {
		SearchTransactionsByKeywordActivity result = searchByKeyword("Commercial transaction", "Raffles");
		String screen = show(result);
		assertTrue(screen, screen.contains("Raffles Place Office Tower") && screen.contains("Marina Square Retail"));
		assertFalse(screen, screen.contains("Marina One Residences"));
	}

	@Test
	public void projectBlocksAndUnits() {
		SearchResultUnitActivity units = units(searchByKeyword("Residential transaction", "Marina"), "The Sail @ Marina Bay");
		String screen = show(units);
		// The unit rows show block, unit and size in one text, which is what tapRow later matches.
		assertTrue(screen, screen.contains("Last Sold") && screen.contains("Blk 2 #40-05 (1259 sqft)") && screen.contains("Blk 6 #22-11 (893 sqft)"));
	}

	@Test
	public void unitSaleRecordAndComparables() {
		SearchResultUnitActivity units = units(searchByKeyword("Residential transaction", "Marina"), "The Sail @ Marina Bay");
		AppRule.settleUntil(() -> show(units).contains("Blk 2 #40-05"));
		// tapRow needs the exact unit label, so a unit whose label only starts the same way is not
		// taken.
		tapRow(units, "Blk 2 #40-05 (1259 sqft)");
		SearchResultProjectTransactionInfoActivity info = app.follow(units, SearchResultProjectTransactionInfoActivity.class);
		String screen = show(info);
		// The sale record shows the price and the caveat count.
		assertTrue(screen, screen.contains("$2,350,000") && screen.contains("2 (Based On Caveats Lodged)"));
	}

	@Test
	public void rentalInformation() {
		SearchResultUnitActivity units = units(searchByKeyword("Residential transaction", "Marina"), "The Sail @ Marina Bay");
		AppRule.settleUntil(() -> show(units).contains("Last Sold"));
		app.tap(units, "Rental information");
		SearchResultRentalInfoActivity rental = app.follow(units, SearchResultRentalInfoActivity.class);
		// The rental screen shows a count of two in brackets once its data arrives.
		AppRule.settleUntil(() -> show(rental).contains("(2)"));
		String screen = show(rental);
		assertTrue(screen, screen.contains("(2)"));
	}

	/** The Sail's general information, from its units screen, under the package. */
	private SearchTransactionsGeneralInfoActivity generalInfo(String code) {
		// The package code decides which floor plan screen the general information opens.
		SearchResultUnitActivity units = units(searchByKeyword("Residential transaction", "Marina", code), "The Sail @ Marina Bay");
		AppRule.settleUntil(() -> show(units).contains("Last Sold"));
		app.tap(units, "General information");
		SearchTransactionsGeneralInfoActivity info = app.follow(units, SearchTransactionsGeneralInfoActivity.class);
		AppRule.settleUntil(() -> show(info).contains("Downtown MRT"));
		// Earlier intents are drained so tapInfoRow's follow-up screens are followed correctly.
		drainStarted(info);
		return info;
	}

	/** Taps a project-information row where the user does, on its label and data: the row's listener is theirs. */
	private static void tapInfoRow(Activity info, String label) {
		ListView list = info.findViewById(R.id.listView_result);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The label must be the row's first text.
			if (AppRule.rowText(list.getAdapter().getView(i, null, list)).startsWith(label + "\n")) {
				// Clicks the inner layout of the laid-out row; if laidOut finds no row this throws
				// NullPointerException.
				AppRule.click(laidOut(list, i).findViewById(R.id.LinearLayout_generalInfo));
				Platform.settle();
				return;
			}
		}
		throw new AssertionError("no row " + label);
	}

	@Test
	public void projectGeneralInformation() {
		SearchTransactionsGeneralInfoActivity info = generalInfo("HRD");
		String screen = show(info);
		assertTrue(screen, screen.contains("Marina Boulevard Developer") && screen.contains("Location Map") && screen.contains("0.2km"));
		tapInfoRow(info, "Location Map");
		GoogleMapActivity map = app.follow(info, GoogleMapActivity.class);
		String located = AppRule.text(map);
		// The map screen must not show the app's error string.
		assertFalse(located, located.contains(map.getString(R.string.error)));
		tapInfoRow(info, "Facilities");
		String facilities = show(app.follow(info, SearchTransactionsGeneralExtraInfoActivity.class));
		// The facility list holds two of the three names and not the third.
		assertTrue(facilities, facilities.contains("Swimming pool") && facilities.contains("Gym") && !facilities.contains("Playground"));
	}

	@Test
	public void siteMapAndFloorPlanOfAProject() {
		SearchTransactionsGeneralInfoActivity info = generalInfo("HRD");
		tapInfoRow(info, "Floor Plans, Site Map & Elevation Chart");
		FloorPlanActivity plans = app.follow(info, FloorPlanActivity.class);
		AppRule.settleUntil(() -> show(plans).contains("#10-30-05"));
		String listed = show(plans);
		assertTrue(listed, listed.contains("SiteMap") && listed.contains("Elevation Chart") && listed.contains("Blk 4 #10-30-01"));
		tapListRow(plans, "SiteMap");
		androidx.viewpager.widget.ViewPager siteMap = app.follow(plans, FloorPlanBigPhotoActivity.class).findViewById(R.id.imageViewFlooPlanPhotoPager);
		// The full-size pager for the site map holds four pages and opens on the first.
		assertEquals(4, siteMap.getAdapter().getCount());
		assertEquals(0, siteMap.getCurrentItem());
		tapListRow(plans, "Blk 4 #10-30-05");
		FloorPlanBigPhotoActivity plan = app.follow(plans, FloorPlanBigPhotoActivity.class);
		// The unit's plan opens the same pager at page 3.
		assertEquals(3, ((androidx.viewpager.widget.ViewPager) plan.findViewById(R.id.imageViewFlooPlanPhotoPager)).getCurrentItem());
		assertTrue(AppRule.text(plan).contains("Floor Plan"));
	}

	@Test
	public void unitFoundByTheFilterOpensItsOwnFloorPlan() {
		SearchTransactionsGeneralInfoActivity info = generalInfo("HRD");
		tapInfoRow(info, "Floor Plans, Site Map & Elevation Chart");
		FloorPlanActivity plans = app.follow(info, FloorPlanActivity.class);
		AppRule.settleUntil(() -> show(plans).contains("#10-30-05"));
		((TextView) plans.findViewById(R.id.textview_keyword_unit)).setText("Blk 4 #10-30-05");
		// Typing the unit into the filter narrows the list until the site map row is gone.
		AppRule.settleUntil(() -> !show(plans).contains("SiteMap"));
		tapListRow(plans, "Blk 4 #10-30-05");
		FloorPlanBigPhotoActivity plan = app.follow(plans, FloorPlanBigPhotoActivity.class);
		// the unit's page in the whole set (site map, elevation charts, then the plans), not the filtered row's position
		assertEquals(3, ((androidx.viewpager.widget.ViewPager) plan.findViewById(R.id.imageViewFlooPlanPhotoPager)).getCurrentItem());
	}

	@Test
	public void aPackageWithoutFloorPlansOpensTheSiteMapPage() throws Exception {
		// The "HRA" package has no floor plans, so the site map screen opens instead.
		SearchTransactionsGeneralInfoActivity info = generalInfo("HRA");
		tapInfoRow(info, "Floor Plans, Site Map & Elevation Chart");
		SearchTransactionsGeneralInfoSiteMapActivity siteMap = app.follow(info, SearchTransactionsGeneralInfoSiteMapActivity.class);
		// The URL the WebView last loaded, as recorded by Robolectric.
		String url = Shadows.shadowOf((WebView) siteMap.findViewById(R.id.WebView_SiteMap)).getLastLoadedUrl();
		assertEquals(app.server().baseUrl() + "/mobile/sitemap.mobile3?action=loadSiteMap&siteMapId=405", url);
		// The URL is fetched directly; Scanner with the \A delimiter returns the whole stream as
		// one token.
		try (java.util.Scanner page = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
			assertTrue(page.useDelimiter("\\A").next().contains("Site map of The Sail @ Marina Bay"));
		}
	}

	@Test
	public void saleAndRentalListingsOfTheProject() {
		SearchResultUnitActivity units = units(searchByKeyword("Residential transaction", "Marina"), "The Sail @ Marina Bay");
		AppRule.settleUntil(() -> show(units).contains("Last Sold"));
		app.tap(units, "Sales listings");
		SearchTransactionsSalesRentalListingsActivity listings = app.follow(units, SearchTransactionsSalesRentalListingsActivity.class);
		// The sale price is accepted with or without thousands separators.
		AppRule.settleUntil(() -> show(listings).contains("1880000") || show(listings).contains("1,880,000"));
		String sale = show(listings);
		app.tap(listings, "Rental listings");
		// The rental tab shows the no-results string; both texts are captured before either is
		// asserted.
		AppRule.settleUntil(() -> show(listings).contains(listings.getString(R.string.your_search_returned_no_results)));
		String rental = show(listings);
		assertTrue(sale, sale.contains("1,880,000") || sale.contains("1880000"));
		assertTrue(rental, rental.contains(listings.getString(R.string.your_search_returned_no_results)) && !rental.contains("1,880,000"));
		// The sale listing opens; its X-Value trend widget is built though its own fixed host can't be reached.
		app.tap(listings, "Sale listings");
		// Earlier intents are drained so follow takes the detail screen this tap starts.
		drainStarted(listings);
		tapListRow(listings, "$1,880,000");
		ListingDetailViewActivity detail = app.follow(listings, ListingDetailViewActivity.class);
		// The trend widget is added to its container in the background, so the container is waited
		// on.
		AppRule.settleUntil(() -> ((ViewGroup) detail.findViewById(R.id.viewGroup_xTrendContainer)).getChildCount() > 0);
		ViewGroup trend = (ViewGroup) detail.findViewById(R.id.viewGroup_xTrendContainer);
		assertTrue(trend.getChildAt(0) instanceof sg.com.evnefen.xvaluewidget.view.XValueWidgetView);
	}

	/** Nothing starts the rental listings screen: the host hands it the listing data it reads and starts it; its summary shows. */
	@Test
	public void rentalListingsScreenShowsTheSummary() {
		app.launchLoggedIn();
		// The static field is set before the activity is built, because it is the data the screen
		// reads.
		SearchTransactionsRentalListingsActivity.RENTAL_LISTING_DATA = "{\"basicInfoPO\":{\"listingSize\":\"3\",\"medianPrice\":\"4,200\"},\"listings\":[]}";
		try {
			SearchTransactionsRentalListingsActivity listings = org.robolectric.Robolectric.setupActivity(SearchTransactionsRentalListingsActivity.class);
			AppRule.settleUntil(() -> true);
			String screen = show(listings);
			assertTrue(screen, screen.contains(listings.getString(R.string.searchResultListings_medianPrice)) && screen.contains("4,200"));
		} finally {
			// Restored in finally so the static value does not carry into other tests.
			SearchTransactionsRentalListingsActivity.RENTAL_LISTING_DATA = "";
		}
	}

	/** Nothing starts the unit's sale listings screen: the host starts it with the unit and project it reads; the project's summary shows above its listings. */
	@Test
	public void saleListingsScreenShowsTheProjectSummary() {
		app.launchLoggedIn();
		sg.eldaza.mobile.domain.ProjectPO project = new sg.eldaza.mobile.domain.ProjectPO();
		project.setId("405");
		project.setName("The Sail @ Marina Bay");
		sg.eldaza.mobile.domain.UnitPO unit = new sg.eldaza.mobile.domain.UnitPO();
		unit.setLastSold(true);
		android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), SearchTransactionsSalesListingsActivity.class)
				.putExtra("UnitPO", unit).putExtra("ProjectPO", project);
		SearchTransactionsSalesListingsActivity listings = org.robolectric.Robolectric.buildActivity(SearchTransactionsSalesListingsActivity.class, intent).setup().get();
		// Waits for the count of one listing before reading the summary.
		AppRule.settleUntil(() -> show(listings).contains("Listings (1)"));
		String screen = show(listings);
		assertTrue(screen, screen.contains(listings.getString(R.string.searchResultListings_medianPrice)) && screen.contains("$1880000.00"));
	}

	@Test
	public void exportTransactionReportForAClient() {
		SearchResultUnitActivity units = units(searchByKeyword("Commercial transaction", "Raffles"), "Raffles Place Office Tower");
		AppRule.settleUntil(() -> show(units).contains("Last Sold"));
		drainStarted(units);
		app.tap(units, "Export transactions");
		SearchTransactionsExportTransactionActivity export = app.follow(units, SearchTransactionsExportTransactionActivity.class);
		Spinner types = (Spinner) export.findViewById(R.id.spinner_reportType);
		AppRule.settleUntil(() -> types.getAdapter() != null);
		// Exactly two report types; index 1 picks the second.
		assertEquals(2, types.getAdapter().getCount());
		types.setSelection(1);
		((EditText) export.findViewById(R.id.editText_clientName)).setText("Mr Lim");
		app.tap(export, "Generate report");
		AppRule.settleUntil(() -> AppRule.text(export).contains("has been sent"));
		String screen = AppRule.text(export);
		// The confirmation names the project, the client and the number of transactions included.
		assertTrue(screen, screen.contains("Raffles Place Office Tower for Mr Lim (2 sale and 0 rental transactions"));
	}

	@Test
	public void myTransactionsByProject() {
		MyTransactionProjectListingsActivity list = open("My transactions", "HRD", MyTransactionProjectListingsActivity.class);
		AppRule.settleUntil(() -> AppRule.text(list).contains("Bishan Park Condo"));
		String screen = show(list);
		// The project row shows how many transactions it holds.
		assertTrue(screen, screen.contains("Bishan Park Condo") && screen.contains("1 transaction"));
		tapRow(list, "Bishan Park Condo");
		MyTransactionsListingActivity detail = app.follow(list, MyTransactionsListingActivity.class);
		AppRule.settleUntil(() -> show(detail).contains("Sold on"));
		String shown = show(detail);
		assertTrue(shown, shown.contains("5 Sin Ming Walk #12-05") && shown.contains("Sold on 2023-12-20"));
	}

	@Test
	public void daysOnMarketOfMyListings() {
		MyDomListingsActivity dom = openAsStaff("Dom listing", "HRD", MyDomListingsActivity.class);
		AppRule.settleUntil(() -> show(dom).contains("Bishan Park Condo"));
		String screen = show(dom);
		assertTrue(screen, screen.contains("Bishan Park Condo") && screen.contains("Ang Mo Kio Avenue 3") && screen.contains("Marina One Residences"));
		// Checks the order of the listings on the screen, not only that they are present.
		assertTrue(screen, screen.indexOf("Bishan Park Condo") < screen.indexOf("Ang Mo Kio Avenue 3"));
	}

	@Test
	public void hdbMopLocator() {
		String screen = show(open("Mop locator", "HRD", MopListActivity.class));
		assertTrue(screen, screen.contains("316C  Anchorvale Link  543316") && screen.contains("675B  Jurong West Street 64  642675")
				&& screen.contains("4-Room: 84 Units"));
		// The first block is listed before the second, in the order shown.
		assertTrue(screen, screen.indexOf("316C") < screen.indexOf("521A"));
	}

	@Test
	public void floorPlanSearchIsKeptAmongRecentSearches() {
		FloorPlanActivity plans = openAfterLogin("Floor plans", "HRD", FloorPlanActivity.class);
		AppRule.settleUntil(() -> AppRule.text(plans).contains("Recent Searches"));
		((EditText) plans.findViewById(R.id.textview_keyword)).setText("Marina");
		AppRule.click(plans.findViewById(R.id.searchImageView));
		AppRule.settleUntil(() -> AppRule.text(plans).contains("Search Results"));
		String found = show(plans);
		// Launching the main screen again and reopening floor plans shows the earlier search among
		// the recent ones.
		MainActivity main = app.launch();
		app.tap(main, "Floor plans");
		FloorPlanActivity again = app.follow(main, FloorPlanActivity.class);
		AppRule.settleUntil(() -> show(again).contains("The Sail @ Marina Bay"));
		String recent = show(again);
		// The first search's results include the matching projects and leave out a non-matching
		// one.
		assertTrue(found, found.contains("Marina One Residences") && found.contains("The Sail @ Marina Bay") && !found.contains("Bishan Park Condo"));
		assertTrue(recent, recent.contains("Recent Searches") && recent.contains("Marina One Residences"));
	}

	@Test
	public void xValueRequestsListed() {
		String screen = show(open("X value plus", "HRD", XValuePlusActivity.class));
		// Each tab carries its count in brackets.
		assertTrue(screen, screen.contains("Sale (2)") && screen.contains("Rent (2)") && screen.contains("The Sail @ Marina Bay"));
	}

	@Test
	public void valuationRequestsAwaitingPaymentOneCancelled() {
		ValuationRequestListingActivity listing = open("Request valuation report", "HRD", ValuationRequestListingActivity.class);
		AppRule.settleUntil(() -> show(listing).contains("Ref #: 8001"));
		String screen = show(listing);
		assertTrue(screen, screen.contains("Ref #: 8001") && screen.contains("Ref #: 8002"));
		assertFalse(screen, screen.contains("Ref #: 8003"));
		// The list's delete control is tapped before a row's delete button is clicked.
		app.tap(listing, "Btn delete");
		ListView list = listing.findViewById(R.id.listViewCurrentRequest);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The trailing newline keeps a longer reference that starts the same way, such as
			// 80021, from matching.
			if (AppRule.rowText(list.getAdapter().getView(i, null, list)).contains("Ref #: 8002\n")) {
				AppRule.click(laidOut(list, i).findViewById(R.id.btnDelete));
				break;
			}
		}
		// The confirmation is a framework AlertDialog; its positive button confirms the delete.
		android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		AppRule.click(confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
		AppRule.settleUntil(() -> !show(listing).contains("Ref #: 8002"));
		// Reopening the list from the main screen shows the delete was stored.
		MainActivity main = app.launch();
		app.tap(main, "Request valuation report");
		ValuationRequestListingActivity again = app.follow(main, ValuationRequestListingActivity.class);
		AppRule.settleUntil(() -> show(again).contains("Ref #: 8001"));
		String left = show(again);
		assertTrue(left, left.contains("Ref #: 8001") && !left.contains("Ref #: 8002"));
	}

	@Test
	public void completedValuationShowsItsResult() {
		ValuationRequestListingActivity listing = open("Request valuation report", "HRD", ValuationRequestListingActivity.class);
		// Switches to the completed requests, which hold 8003 and not the open 8001.
		AppRule.click(listing.findViewById(R.id.textViewCompletedRequest));
		AppRule.settleUntil(() -> show(listing).contains("Ref #: 8003"));
		String past = show(listing);
		assertFalse(past, past.contains("Ref #: 8001"));
		drainStarted(listing);
		tapListRow(listing, "Ref #: 8003");
		NewXValueActivity result = app.follow(listing, NewXValueActivity.class);
		String screen = show(result);
		assertTrue(screen, screen.contains("2,350,000"));
	}

	@Test
	public void staffIndicativeValuationRequests() {
		ValuationRequestsActivity requests = openAsStaff("Valuation", "HRD", ValuationRequestsActivity.class);
		AppRule.settleUntil(() -> show(requests).contains("Sin Ming"));
		String screen = show(requests);
		// The >= 0 check keeps a missing address (indexOf -1) from passing the order test.
		assertTrue(screen, screen.indexOf("Blk 406 Ang Mo Kio Avenue 10") >= 0 && screen.indexOf("Blk 406 Ang Mo Kio Avenue 10") < screen.indexOf("3 Sin Ming Walk"));
	}

	/** A new valuation request from the user's request list, for unit #12-05 at Marina Boulevard. */
	private NewSrxValuationRequestActivity newRequestForUnit1205AtMarinaBoulevard() {
		ValuationRequestListingActivity listing = open("Request valuation report", "HRD", ValuationRequestListingActivity.class);
		AppRule.settleUntil(() -> show(listing).contains("Ref #: 8001"));
		drainStarted(listing);
		app.tap(listing, "Btn request new");
		SRXValuationRequestActivity choice = app.follow(listing, SRXValuationRequestActivity.class);
		touch(AppRule.find(choice.getWindow().getDecorView(), "Create a new request"));
		NewSrxValuationRequestActivity form = app.follow(choice, NewSrxValuationRequestActivity.class);
		pickAddress(form, "Marina Boulevard");
		// The built-in field is focused before the unit number is typed in.
		form.findViewById(R.id.editTextBuiltIn).requestFocus();
		((EditText) form.findViewById(R.id.editTextBuiltIn)).setText("12");
		((EditText) form.findViewById(R.id.editText_Unit)).setText("05");
		return form;
	}

	@Test
	public void valuationRequestMadeQuotedAndLeftUnpaidAtTheCheckout() {
		NewSrxValuationRequestActivity form = newRequestForUnit1205AtMarinaBoulevard();
		EditText size = form.findViewById(R.id.editTextStrataSize);
		size.requestFocus();
		// Waits for the lookup to fill the size before typing over it, so the lookup's fill cannot
		// replace the typed 1259.
		AppRule.settleUntil(() -> !size.getText().toString().isEmpty());
		size.setText("1259");
		AppRule.click(form.findViewById(R.id.button_submit));
		ValuationPaymentActivity pay = app.follow(form, ValuationPaymentActivity.class);
		// 1259 sqft of a condominium: the price table's private row up to 2000 sqft.
		AppRule.settleUntil(() -> show(pay).contains("SGD $250"));
		String screen = show(pay);
		assertTrue(screen, screen.contains("SGD $250") && screen.contains("Marina Boulevard"));
		// The declaration must be ticked before payment goes ahead; aPaymentWaitsForTheDeclaration
		// covers the other case.
		AppRule.click(pay.findViewById(R.id.chkDeclaration));
		app.tap(pay, "Button make payment");
		WebView page = (WebView) pay.findViewById(R.id.webViewPayment);
		// String.valueOf turns a null URL, before anything has loaded, into text so the check does
		// not throw.
		AppRule.settleUntil(() -> String.valueOf(Shadows.shadowOf(page).getLastLoadedUrl()).contains("refCode=EP"));
		String checkout = Shadows.shadowOf(page).getLastLoadedUrl();
		assertTrue(checkout, checkout.startsWith(app.server().baseUrl() + "/easypay/pay?refCode=EP"));
		// The payment page hands back to the app with its reference: the app asks for its status.
		Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, checkout);
		// There may be no dialog at first, so the null check comes before its text is read.
		AppRule.settleUntil(() -> ShadowDialog.getLatestDialog() != null && AppRule.text(ShadowDialog.getLatestDialog()).contains("Payment failed"));
		assertTrue(AppRule.text(ShadowDialog.getLatestDialog()).contains("Payment failed"));
		// The request waits for its payment among the user's requests.
		MainActivity main = app.launch();
		app.tap(main, "Request valuation report");
		ValuationRequestListingActivity again = app.follow(main, ValuationRequestListingActivity.class);
		// Reopened from the main screen, the list shows the typed 1259 size.
		AppRule.settleUntil(() -> show(again).contains("1259 Sqft"));
		String listed = show(again);
		assertTrue(listed, listed.contains("The Sail @ Marina Bay") && listed.contains("1259 Sqft") && listed.contains("Ref #: 8001"));
	}

	@Test
	public void valuationRequestTakesTheSizeTheLookupFilledIn() {
		NewSrxValuationRequestActivity form = newRequestForUnit1205AtMarinaBoulevard();
		EditText size = form.findViewById(R.id.editTextStrataSize);
		size.requestFocus();
		// The lookup's 775 is left as it is and submitted.
		AppRule.settleUntil(() -> "775".equals(size.getText().toString()));
		AppRule.click(form.findViewById(R.id.button_submit));
		ValuationPaymentActivity pay = app.follow(form, ValuationPaymentActivity.class);
		// 775 sqft of a condominium: the price table's private row up to 1200 sqft.
		AppRule.settleUntil(() -> show(pay).contains("SGD $180"));
		AppRule.assertShows(show(pay), "SGD $180", "775 sqft");
	}

	@Test
	public void aPaymentWaitsForTheDeclaration() {
		ValuationRequestListingActivity listing = open("Request valuation report", "HRD", ValuationRequestListingActivity.class);
		AppRule.settleUntil(() -> show(listing).contains("Ref #: 8002"));
		drainStarted(listing);
		tapListRow(listing, "Ref #: 8002");
		ValuationPaymentActivity pay = app.follow(listing, ValuationPaymentActivity.class);
		app.tap(pay, "Button make payment");
		assertTrue(AppRule.text(pay).contains("Please acknowledge the message before you proceed to make payment."));
		// No payment page was loaded, so the last loaded URL is null.
		assertNull(Shadows.shadowOf((WebView) pay.findViewById(R.id.webViewPayment)).getLastLoadedUrl());
	}

	/** Types into an address search and picks the first suggestion, as a tap on its row does. */
	private static void pickAddress(Activity a, String typed) {
		android.widget.AutoCompleteTextView search = a.findViewById(R.id.autoCompleteTextView_search);
		search.setText(typed);
		// Waits until the address search has at least one suggestion.
		AppRule.settleUntil(() -> search.getAdapter() != null && search.getAdapter().getCount() > 0);
		// Calls the listener with position 0 and a null parent and view, as the first suggestion's
		// tap would.
		search.getOnItemClickListener().onItemClick(null, null, 0, 0);
		Spinner type = a.findViewById(R.id.spinner_propertyType);
		// Picking the address leaves one property type in the spinner.
		AppRule.settleUntil(() -> type.getCount() == 1);
	}

	/** Opens the X value request from the list and fills in #12-05 at Marina Boulevard, 1259 sqft over the looked-up 775. */
	private RequestXValuePlusActivity askForUnit1205AtMarinaBoulevard(XValuePlusActivity list) {
		AppRule.click(list.findViewById(R.id.btnGetXValue));
		RequestXValuePlusActivity ask = app.follow(list, RequestXValuePlusActivity.class);
		pickAddress(ask, "Marina Boulevard");
		ask.findViewById(R.id.editTextBuiltIn).requestFocus();
		((EditText) ask.findViewById(R.id.editTextBuiltIn)).setText("12");
		((EditText) ask.findViewById(R.id.editText_Unit)).setText("05");
		EditText size = ask.findViewById(R.id.editTextStrataSize);
		size.requestFocus();
		AppRule.settleUntil(() -> "775".equals(size.getText().toString()));
		size.setText("1259");
		return ask;
	}

	@Test
	public void xValueAskedForATypedAddressIsListedWithItsValue() {
		XValuePlusActivity list = open("X value plus", "HRD", XValuePlusActivity.class);
		View get = list.findViewById(R.id.btnGetXValue);
		// The get button must be wired before the request form is opened through it.
		assertTrue(get.hasOnClickListeners());
		RequestXValuePlusActivity ask = askForUnit1205AtMarinaBoulevard(list);
		AppRule.click(ask.findViewById(R.id.button_submit));
		// peekNextStartedActivity leaves the intent queued, so follow can still take it.
		AppRule.settleUntil(() -> Shadows.shadowOf(ask).peekNextStartedActivity() != null);
		NewXValueActivity result = app.follow(ask, NewXValueActivity.class);
		AppRule.settleUntil(() -> show(result).contains("2,270,000"));
		assertTrue(show(result), show(result).contains("2,270,000"));
		NewXValueActivity reopened = listedAndReopened("Sale (3)", "4 Marina Boulevard #12-05", "2,270,000");
		AppRule.assertShows(show(reopened), "2,270,000", "Key in External Area & Renovation");
		((EditText) reopened.findViewById(R.id.editTextRenovationCost)).setText("50000");
		((Spinner) reopened.findViewById(R.id.spinnerRenovationYear)).setSelection(1);
		// The renovation cost of 50000 and the second year option are recalculated into the value.
		AppRule.click(reopened.findViewById(R.id.buttonCalculateXValuePlus));
		AppRule.settleUntil(() -> show(reopened).contains("Reno: $50,000"));
		AppRule.assertShows(show(reopened), "Reno: $50,000", "= $2,310,000");
		// Reopened from the list, the request keeps its renovation and recalculated value.
		AppRule.assertShows(show(listedAndReopened("Renovation: $50,000", "4 Marina Boulevard #12-05", "2,310,000")), "Reno: $50,000", "= $2,310,000");
	}

	@Test
	public void xValueWithAnExternalAreaShowsItsBuiltInAdjustedPsf() {
		XValuePlusActivity list = open("X value plus", "HRD", XValuePlusActivity.class);
		RequestXValuePlusActivity ask = askForUnit1205AtMarinaBoulevard(list);
		AppRule.click(ask.findViewById(R.id.chkPes));
		((EditText) ask.findViewById(R.id.editText_pes)).setText("100");
		AppRule.click(ask.findViewById(R.id.button_submit));
		AppRule.settleUntil(() -> Shadows.shadowOf(ask).peekNextStartedActivity() != null);
		NewXValueActivity result = app.follow(ask, NewXValueActivity.class);
		AppRule.settleUntil(() -> show(result).contains("2,270,000"));
		app.tap(result, "Show SRX sale or rent transaction");
		ValuationViewSimilarTransactions_2Activity sold = app.follow(result, ValuationViewSimilarTransactions_2Activity.class);
		// 1259 - 0.67 * 100 = 1192, and 2,270,000 / 1192 ≈ 1,904.36; the comparable figure equals
		// 2,270,000 / 1259 ≈ 1,803.02.
		AppRule.settleUntil(() -> show(sold).contains("Built in adjusted psf"));
		// $2,270,000 for 1259 sqft, 100 of them outside at the 0.33 share: 2270000 / (1259 - 0.67 * 100).
		AppRule.assertShows(show(sold), "Average comparable psf", "$1,803.02", "Built in adjusted psf", "$1,904.36");
	}

	/** X value plus from the start: the list shows the texts, and its row of the address opens. */
	private NewXValueActivity listedAndReopened(String shown, String address, String value) {
		MainActivity main = app.launch();
		app.tap(main, "X value plus");
		XValuePlusActivity listed = app.follow(main, XValuePlusActivity.class);
		AppRule.settleUntil(() -> show(listed).contains(address));
		// Every text must appear on the list before its rows are checked.
		AppRule.assertShows(show(listed), shown, address, value);
		// Newest first by the date requested: the request made today, then the seeded 02 May (its valuation request 8001 its reference) before 28 Apr.
		ListView sale = listed.findViewById(R.id.listView_XValuePlusSale);
		// Reads the first three sale rows, so at least three are needed; the new request must be
		// row 0.
		String first = AppRule.rowText(sale.getAdapter().getView(0, null, sale));
		String rows = first + AppRule.rowText(sale.getAdapter().getView(1, null, sale)) + AppRule.rowText(sale.getAdapter().getView(2, null, sale));
		// The list shows the reference without a space after the colon.
		assertTrue(rows, first.contains(address) && rows.indexOf("3 Sin Ming Walk") < rows.indexOf("2 Marina Boulevard") && rows.contains("Ref #:8001"));
		tapListRow(listed, address);
		return app.follow(listed, NewXValueActivity.class);
	}

	@Test
	public void xValueAskedOnTheRentTabIsListedOnce() {
		XValuePlusActivity list = open("X value plus", "HRD", XValuePlusActivity.class);
		AppRule.settleUntil(() -> show(list).contains("Rent (2)"));
		AppRule.click(list.findViewById(R.id.textViewTab2));
		ListView rent = list.findViewById(R.id.listView_XValuePlusRent);
		// Footer views are counted by the adapter, so they are subtracted to get the request rows.
		AppRule.settleUntil(() -> rent.getAdapter().getCount() - rent.getFooterViewsCount() == 2);
		RequestXValuePlusActivity ask = askForUnit1205AtMarinaBoulevard(list);
		AppRule.click(ask.findViewById(R.id.button_submit));
		AppRule.settleUntil(() -> Shadows.shadowOf(ask).peekNextStartedActivity() != null);
		NewXValueActivity result = app.follow(ask, NewXValueActivity.class);
		// Results are passed back by hand, from the result screen to the request screen and from
		// that to the list.
		Shadows.shadowOf(ask).receiveResult(result.getIntent(), Shadows.shadowOf(result).getResultCode(), null);
		Shadows.shadowOf(list).receiveResult(ask.getIntent(), Shadows.shadowOf(ask).getResultCode(), null);
		AppRule.settleUntil(() -> show(list).contains("Rent (3)") && rent.getAdapter().getCount() - rent.getFooterViewsCount() >= 3);
		// Exactly three rows: the new request is listed once on the rent tab.
		assertEquals(AppRule.rows(rent), 3, rent.getAdapter().getCount() - rent.getFooterViewsCount());
	}

	@Test
	public void staffMakeAnIndicativeValuation() {
		ValuationRequestsActivity requests = openAsStaff("Valuation", "HRD", ValuationRequestsActivity.class);
		AppRule.click(requests.findViewById(R.id.button_new));
		NewIndicativeValuationActivity form = app.follow(requests, NewIndicativeValuationActivity.class);
		pickAddress(form, "Ang Mo Kio");
		form.findViewById(R.id.editText_floor).requestFocus();
		((EditText) form.findViewById(R.id.editText_floor)).setText("11");
		((EditText) form.findViewById(R.id.editText_unit)).setText("305");
		EditText size = form.findViewById(R.id.editText_size);
		size.requestFocus();
		// Waits for the lookup to fill the size before typing over it with 92.
		AppRule.settleUntil(() -> !size.getText().toString().isEmpty());
		size.setText("92");
		AppRule.click(form.findViewById(R.id.button_submit));
		// The form finishing is the sign the request was accepted; the screen text is the failure
		// message.
		AppRule.settleUntil(form::isFinishing);
		assertTrue(AppRule.text(form), form.isFinishing());
		MainActivity main = app.launch();
		// staffEntry reopens the list through the handler, as openAsStaff did.
		staffEntry(main, "Valuation");
		ValuationRequestsActivity again = app.follow(main, ValuationRequestsActivity.class);
		AppRule.settleUntil(() -> show(again).contains("#11-305"));
		String screen = show(again);
		assertTrue(screen, screen.contains("Blk 406 Ang Mo Kio Avenue 10 #11-305"));
	}

	@Test
	public void myAlertsListTheUsersCriteria() {
		String screen = show(open("My alerts", "HRD", MyAlertActivity.class));
		assertTrue(screen, screen.contains("Criteria (2)") && screen.contains("Bishan condos for sale") && screen.contains("Tampines HDB rentals"));
	}

	@Test
	public void mySgHomeWithoutTrackerOpensTheSignUp() {
		String screen = show(open("My SG home", "HRD", PropertyTrackerActivity.class));
		assertTrue(screen, screen.contains("mySG Home"));
	}

	// ---- rules and error paths

	@Test
	public void aOneCharacterKeywordIsRefused() {
		SearchTransactionsActivity search = open("Residential transaction", "HRD", SearchTransactionsActivity.class);
		// Earlier intents are drained so the null check below is about this search only.
		drainStarted(search);
		((EditText) search.findViewById(R.id.textview_keyword)).setText("M");
		AppRule.click(search.findViewById(R.id.searchImageView2));
		Platform.settle();
		assertTrue(AppRule.text(search).contains(search.getString(R.string.atLeast2Chars)));
		// Nothing is started when the keyword is refused.
		assertNull(Shadows.shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void gatesRefuseAPackageWithoutTheFeature() {
		MainActivity main = loggedIn("My SG home", "HRE");
		// The "HRE" package opens no screen for this entry and shows the package message instead.
		assertTrue(AppRule.text(main).contains(main.getString(R.string.packageHREOnly)));
		// The message is dismissed and earlier intents drained before the next entry is tried.
		ShadowDialog.getLatestDialog().dismiss();
		drainStarted(main);
		app.tap(main, "Commercial transaction");
		assertTrue(AppRule.text(main).contains(main.getString(R.string.subscription_alert)));
		// The refused entry starts no screen.
		assertNull(Shadows.shadowOf(main).getNextStartedActivity());
	}
}
