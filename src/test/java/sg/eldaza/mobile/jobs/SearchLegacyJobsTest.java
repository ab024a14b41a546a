package sg.eldaza.mobile.jobs;

import static host.AppRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import host.AppRule;
import sg.eldaza.mobile.activity.FolderListLayout;
import sg.eldaza.mobile.activity.ListingNotesActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.SearchListingsByKeywordActivity;
import sg.eldaza.mobile.activity.SearchListingsByLocationActivity;
import sg.eldaza.mobile.activity.SearchListingsGeneralInfoActivity;
import sg.eldaza.mobile.activity.SearchListingsRentListingsActivity;
import sg.eldaza.mobile.activity.SearchListingsRentListingsByKeysActivity;
import sg.eldaza.mobile.activity.SearchListingsResultProjectListingsActivity;
import sg.eldaza.mobile.activity.SearchListingsSalesListingsActivity;
import sg.eldaza.mobile.activity.SearchListingsSalesListingsByKeysActivity;
import sg.eldaza.mobile.activity.SearchListingsSalesRentListingsActivity;
import sg.eldaza.mobile.activity.SearchResultAgentActivity;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.domain.AgentFolders;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.domain.LocationResultPO;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.domain.SearchCriteriaPO;
import sg.eldaza.mobile.listener.ShowListingInfoOnClickListener;

/**
 * The old listing search screens: nothing in the app starts them, so the host starts each
 * with the extras its code reads, and goes on from there where the code joins the screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class SearchLegacyJobsTest {

	private static final String C2 = "/mobile/cobroke/postCobrokeListing2.cobroke";

	@Rule
	public AppRule app = new AppRule();

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** A call to the stand-in server as the seeded agent (user 1001, AppRule.EMAIL): the host's look at the server's data. */
	private JsonObject post(String form) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(app.server().baseUrl() + C2).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write((form + "&userId=1001").getBytes(StandardCharsets.UTF_8));
			}
			try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
				return JsonParser.parseReader(in).getAsJsonObject();
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The project's active listings of one side ("S" sale, "R" rent) as the server lists them. */
	private JsonArray listingsOf(String projectId, String side) {
		return post("action=loadListingsByKeys&crunchResearchStreetId=" + projectId).getAsJsonObject("projectStreetListingPO")
				.getAsJsonObject("listings").getAsJsonArray(side);
	}

	private static String keys(JsonArray listings) {
		StringBuilder keys = new StringBuilder();
		for (JsonElement listing : listings) {
			keys.append(keys.length() == 0 ? "" : ",").append(listing.getAsJsonObject().get("id").getAsString());
		}
		return keys.toString();
	}

	private static ProjectPO project(String id, String name) {
		ProjectPO project = new ProjectPO();
		project.setId(id);
		project.setName(name);
		project.setCrunchResearchStreetId(id);
		return project;
	}

	/** Starts a listing screen on the project row, kept where these screens read it (the extra names its key). */
	private static <T extends Activity> T openOnProject(Class<T> screen, ProjectPO project) {
		PackageUtil.setValueByKeyToSharedPreference(context(), null, PackageUtil.KEY_TEMP_DATA, new Gson().toJson(project));
		Intent intent = new Intent(context(), screen).putExtra("ProjectPO", PackageUtil.KEY_TEMP_DATA).putExtra("caller", "");
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Taps the row showing the text: its nearest enclosing view that handles clicks. */
	private static void tapRow(Activity activity, String text) {
		View view = AppRule.find(activity.getWindow().getDecorView(), text);
		while (view != null && !view.hasOnClickListeners()) {
			view = view.getParent() instanceof View ? (View) view.getParent() : null;
		}
		if (view == null) {
			throw new AssertionError("no row \"" + text + "\" to tap on " + activity.getClass().getSimpleName() + ":\n" + AppRule.text(activity));
		}
		AppRule.click(view);
		AppRule.settleUntil(() -> true);
	}

	@Test
	public void oldLocationSearchListsTheProjectsOfItsText() {
		app.launchLoggedIn();
		Intent intent = new Intent(context(), SearchListingsByLocationActivity.class).putExtra("searchText", "D20");
		SearchListingsByLocationActivity search = Robolectric.buildActivity(SearchListingsByLocationActivity.class, intent).setup().get();
		String screen = waitFor(search, "Ang Mo Kio Avenue 3");
		assertTrue(screen, screen.contains("Bishan Park Condo") && !screen.contains("Marina"));
	}

	/**
	 * A street picked from the old keyword search opens the refine panel in the same screen; the
	 * criteria chosen there go on with the place to the results screen. (That screen reads
	 * another criteria class than this older one hands it, so the test stops at the hand-over.)
	 */
	@Test
	public void placePickedInTheOldKeywordSearchIsRefinedAndHandedOn() {
		SearchListingsByKeywordActivity search = refinePanelOfSinMingWalk();
		assertTrue(AppRule.text(search), !search.findViewById(R.id.listView_result).isShown() && search.findViewById(R.id.spinner_radius).isShown());
		((Spinner) search.findViewById(R.id.spinner_sale_rent_group)).setSelection(1);
		AppRule.settleUntil(() -> true);
		assertTrue(search.findViewById(R.id.linearlayout_rentMaxPrice).isShown() && !search.findViewById(R.id.linearlayout_maxPrice).isShown());
		app.tap(search, "Search");
		Intent next = Shadows.shadowOf(search).getNextStartedActivity();
		assertEquals(SearchListingsResultProjectListingsActivity.class.getName(), next.getComponent().getClassName());
		SearchCriteriaPO criteria = (SearchCriteriaPO) next.getSerializableExtra("SearchCriteria");
		assertEquals("Sin Ming Walk", criteria.getLocationName());
		assertEquals("575577", criteria.getPostalCode());
		assertEquals("R", criteria.getSaleRent());
	}

	/** The completion picked in the old keyword search's refine panel goes on with the criteria. */
	@Test
	public void completionPickedInTheOldKeywordSearchIsHandedOn() {
		SearchListingsByKeywordActivity search = refinePanelOfSinMingWalk();
		((Spinner) search.findViewById(R.id.spinner_completion)).setSelection(1);
		AppRule.settleUntil(() -> true);
		app.tap(search, "Search");
		Intent next = Shadows.shadowOf(search).getNextStartedActivity();
		assertEquals("0", ((SearchCriteriaPO) next.getSerializableExtra("SearchCriteria")).getCompletion());
	}

	/** The old keyword search for "Sin Ming", its street picked: the refine panel. */
	private SearchListingsByKeywordActivity refinePanelOfSinMingWalk() {
		app.launchLoggedIn();
		Intent intent = new Intent(context(), SearchListingsByKeywordActivity.class).putExtra("searchText", "Sin Ming");
		SearchListingsByKeywordActivity search = Robolectric.buildActivity(SearchListingsByKeywordActivity.class, intent).setup().get();
		ListView list = search.findViewById(R.id.listView_result);
		AppRule.settleUntil(() -> streetRow(list) >= 0);
		AppRule.clickRow(list, streetRow(list));
		AppRule.settleUntil(() -> true);
		return search;
	}

	/** The row of a street (a place without a project name). */
	private static int streetRow(ListView list) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof LocationResultPO && (((LocationResultPO) item).getProjectName() == null || ((LocationResultPO) item).getProjectName().isEmpty())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The project row carries its listings as JSON text (here those the server lists for it): the
	 * sale, rent and sale-and-rent screens show them under the project's details, and the name
	 * row opens the project's general information.
	 */
	@Test
	public void projectScreensListTheListingsTheProjectRowHoldsAndItsNameOpensGeneralInfo() {
		app.launchLoggedIn();
		ProjectPO bishan = project("401", "Bishan Park Condo");
		bishan.setSaleListing(listingsOf("401", "S").toString());
		SearchListingsSalesListingsActivity sales = openOnProject(SearchListingsSalesListingsActivity.class, bishan);
		String screen = waitFor(sales, "Listings (2)");
		assertTrue(screen, screen.contains("3 Sin Ming Walk") && screen.contains("1 Sin Ming Walk"));

		ProjectPO marina = project("403", "Marina One Residences");
		marina.setRentalListing(listingsOf("403", "R").toString());
		SearchListingsRentListingsActivity rent = openOnProject(SearchListingsRentListingsActivity.class, marina);
		screen = waitFor(rent, "Listings (3)");
		assertTrue(screen, screen.contains("21 Marina Way") && screen.contains("23 Marina Way") && !screen.contains("Sin Ming"));

		ProjectPO tampines = project("404", "Tampines Street 21");
		tampines.setSaleListing(listingsOf("404", "S").toString());
		tampines.setRentalListing(listingsOf("404", "R").toString());
		SearchListingsSalesRentListingsActivity both = openOnProject(SearchListingsSalesRentListingsActivity.class, tampines);
		screen = waitFor(both, "Listings (2)");
		assertTrue(screen, screen.contains("201 Tampines Street 21") && screen.contains("Blk 201C Tampines Street 21"));

		tapRow(sales, "Bishan Park Condo");
		SearchListingsGeneralInfoActivity info = app.follow(sales, SearchListingsGeneralInfoActivity.class);
		screen = waitFor(info, "Sin Ming Development");
		assertTrue(screen, screen.contains("Bishan MRT") && !screen.contains("Marina"));
	}

	/**
	 * The by-keys screens ask the server for the listings the project's keys name; a listing's
	 * notes screen saves the agent's notes and hands the saved listing back to the list.
	 */
	@Test
	public void byKeysScreensLoadTheKeyedListingsAndANoteIsSavedBackToTheList() {
		app.launchLoggedIn();
		ProjectPO bishan = project("401", "Bishan Park Condo");
		bishan.setSaleListingKeys(keys(listingsOf("401", "S")));
		SearchListingsSalesListingsByKeysActivity sales = openOnProject(SearchListingsSalesListingsByKeysActivity.class, bishan);
		String screen = waitFor(sales, "Listings (2)");
		assertTrue(screen, screen.contains("3 Sin Ming Walk") && screen.contains("1 Sin Ming Walk"));
		assertEquals("30001", firstListing(sales).getId());
		sortBy(sales, R.id.price_desc_option);
		assertEquals("30010", firstListing(sales).getId());

		ProjectPO marina = project("403", "Marina One Residences");
		marina.setRentalListingKeys(keys(listingsOf("403", "R")));
		SearchListingsRentListingsByKeysActivity rent = openOnProject(SearchListingsRentListingsByKeysActivity.class, marina);
		screen = waitFor(rent, "Listings (3)");
		assertTrue(screen, screen.contains("21 Marina Way") && screen.contains("23 Marina Way") && !screen.contains("Sin Ming"));

		HomeListingPO listing = firstListing(rent);
		new ShowListingInfoOnClickListener(rent, listing, "YES").onClick(null);
		ListingNotesActivity notes = app.follow(rent, ListingNotesActivity.class);
		((EditText) notes.findViewById(R.id.EditTextValueRemarks)).setText("Owner open to offers");
		((EditText) notes.findViewById(R.id.EditTextValueFloor)).setText("12");
		AppRule.click(notes.findViewById(R.id.ButtonSave));
		screen = waitFor(notes, notes.getString(R.string.listingNotes_listingInfoSaveSuccessfully));
		assertTrue(screen, screen.contains(notes.getString(R.string.listingNotes_listingInfoSaveSuccessfully)));
		app.tap(notes, "Back");
		Shadows.shadowOf(rent).receiveResult(notes.getIntent(), Shadows.shadowOf(notes).getResultCode(), Shadows.shadowOf(notes).getResultIntent());
		HomeListingPO updated = firstListing(rent);
		assertEquals(listing.getId(), updated.getId());
		assertTrue(String.valueOf(updated.getAdditionalInfo()), updated.getAdditionalInfo() != null
				&& "Owner open to offers".equals(updated.getAdditionalInfo().getRemarks()) && "12".equals(updated.getAdditionalInfo().getFloor()));
	}

	/** Picks a sort order from the listing header's sort menu. */
	private static void sortBy(Activity screen, int option) {
		tapRow(screen, "Sort");
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(option));
		AppRule.settleUntil(() -> true);
	}

	/**
	 * A by-keys screen opened from a client's folder (caller and folder as the folder hands them
	 * on) removes a listing from that folder; nothing in the app calls its deleteListing, so the
	 * host does. A second removal of the same listing is refused: it has left the folder.
	 */
	@Test
	public void listingIsRemovedFromTheClientsFolder() {
		app.launchLoggedIn();
		ProjectPO bishan = project("401", "Bishan Park Condo");
		bishan.setSaleListingKeys(keys(listingsOf("401", "S")));
		PackageUtil.setValueByKeyToSharedPreference(context(), null, PackageUtil.KEY_TEMP_DATA, new Gson().toJson(bishan));
		Intent intent = new Intent(context(), SearchListingsSalesListingsByKeysActivity.class).putExtra("ProjectPO", PackageUtil.KEY_TEMP_DATA)
				.putExtra("caller", "MyClientProjectListingsActivity").putExtra("folderId", "61001");
		SearchListingsSalesListingsByKeysActivity sales = Robolectric.buildActivity(SearchListingsSalesListingsByKeysActivity.class, intent).setup().get();
		waitFor(sales, "Listings (2)");
		HomeListingPO listing = firstListing(sales);
		sales.deleteListing(listing);
		String removed = sales.getString(R.string.myoffice_listingRemoved);
		assertTrue(waitFor(sales, removed), AppRule.text(ShadowDialog.getLatestDialog()).contains(removed));
		ShadowDialog.getLatestDialog().dismiss();
		sales.deleteListing(listing);
		String again = waitFor(sales, "not in the folder");
		assertTrue(again, again.contains("This listing is not in the folder."));
	}

	private static HomeListingPO firstListing(Activity screen) {
		ListView list = screen.findViewById(R.id.listview_listings);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof HomeListingPO) {
				return (HomeListingPO) list.getAdapter().getItem(i);
			}
		}
		throw new AssertionError("no listing row:\n" + AppRule.text(screen));
	}

	/** A listing as the server lists it, as the app maps it. */
	private HomeListingPO serverListing(String projectId, String side, String id) {
		try {
			for (JsonElement listing : listingsOf(projectId, side)) {
				if (id.equals(listing.getAsJsonObject().get("id").getAsString())) {
					return new ObjectMapper().configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false)
							.readValue(listing.toString(), HomeListingPO.class);
				}
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("no listing " + id);
	}

	private static ListingNotesActivity openNotes(HomeListingPO listing, String fromSearchListing) {
		Intent intent = new Intent(context(), ListingNotesActivity.class).putExtra("HomeListingPO", listing)
				.putExtra("fromSearchListing", fromSearchListing);
		return Robolectric.buildActivity(ListingNotesActivity.class, intent).setup().get();
	}

	/** From a search, a listing the agent does not track yet has its notes filed in a client's folder. */
	@Test
	public void notesOfAnUntrackedListingAreFiledInThePickedFolder() {
		app.launchLoggedIn();
		HomeListingPO listing = serverListing("401", "S", "30010");
		listing.setAgentConnectListingPropertyId(null);
		ListingNotesActivity notes = openNotes(listing, "YES");
		((EditText) notes.findViewById(R.id.EditTextValueRemarks)).setText("Viewing on Saturday");
		AppRule.click(notes.findViewById(R.id.ButtonSave));
		String screen = waitFor(notes, "Jason Ong");
		assertTrue(screen, screen.contains("Priya Nair") && screen.contains("Marcus Lee"));

		FolderListLayout folders = notes.findViewById(R.id.second);
		int marcus = -1;
		List<AgentFolders> list = folders.getFolderList();
		for (int i = 0; i < list.size(); i++) {
			marcus = "Marcus Lee".equals(list.get(i).getClientName()) ? i : marcus;
		}
		ListView rows = notes.findViewById(R.id.listview_folders);
		AppRule.clickRow(rows, marcus);
		screen = waitFor(notes, notes.getString(R.string.listingNotes_listingInfoAddedSuccessfully));
		assertTrue(screen, screen.contains(notes.getString(R.string.listingNotes_listingInfoAddedSuccessfully)));
		assertTrue(shortlistOf("Marcus Lee").contains("\"30010\""));
	}

	private String shortlistOf(String client) {
		for (JsonElement folder : post("action=findTagsWithCodesByUser&startIndex=0&numOfResults=10").getAsJsonArray("agentFolders")) {
			if (client.equals(folder.getAsJsonObject().get("clientName").getAsString())) {
				return folder.getAsJsonObject().get("shortlist").toString();
			}
		}
		return "";
	}

	/** A floor or unit that is not a number is refused with the app's message, and nothing is saved. */
	@Test
	public void notesWithAFloorAndUnitThatAreNotNumbersAreRefused() {
		app.launchLoggedIn();
		ListingNotesActivity notes = openNotes(serverListing("401", "S", "30010"), null);
		((EditText) notes.findViewById(R.id.EditTextValueFloor)).setText("3A");
		((EditText) notes.findViewById(R.id.EditTextValueUnit)).setText("x");
		AppRule.click(notes.findViewById(R.id.ButtonSave));
		String screen = waitFor(notes, "Floor is not valid.");
		assertTrue(screen, screen.contains("Unit is not valid.") && !screen.contains(notes.getString(R.string.listingNotes_listingInfoSaveSuccessfully)));
		app.tap(notes, "Back");
		assertNull(Shadows.shadowOf(notes).getResultIntent().getSerializableExtra("HomeListingPO"));
	}

	/** The agent results screen reads no extras and loads nothing: it opens on its empty list. */
	@Test
	public void agentResultsScreenOpensOnItsList() {
		app.launchLoggedIn();
		SearchResultAgentActivity agents = Robolectric.buildActivity(SearchResultAgentActivity.class).setup().get();
		ListView list = agents.findViewById(R.id.listview_listings);
		assertTrue(list.isShown() && list.getAdapter() != null && list.getAdapter().isEmpty() && !agents.isFinishing());
	}
}
