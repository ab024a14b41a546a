package sg.eldaza.mobile.jobs;

import static host.AppRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.location.LocationManager;
import android.widget.Button;
import android.widget.CompoundButton;
import sg.eldaza.mobile.activity.GoogleMapActivity;
import sg.eldaza.mobile.activity.SSMMessageActivity;
import sg.eldaza.mobile.activity.SelectDistrictActivity;
import sg.eldaza.mobile.activity.SelectMRTsActivity;
import sg.eldaza.mobile.activity.SendFreeSMSActivity;
import android.widget.EditText;
import android.widget.ListView;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;


import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import host.AppRule;
import host.Platform;
import sg.eldaza.mobile.activity.AdvancedSearchActivity;
import sg.eldaza.mobile.activity.EditAgentCvActivity;
import sg.eldaza.mobile.activity.ListingDetailViewActivity;
import sg.eldaza.mobile.activity.SearchListingsAgentListingsActivity;
import sg.eldaza.mobile.activity.ViewAgentCvActivity;
import sg.eldaza.mobile.activity.MainActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.SearchAgentActivity;
import sg.eldaza.mobile.activity.SearchListingsActivity;
import sg.eldaza.mobile.activity.SearchListingsAgentListingsProjectListingsActivity;
import sg.eldaza.mobile.activity.SearchListingsByKeywordActivity;
import sg.eldaza.mobile.activity.SearchListingsSalesRentListingsByKeysActivity;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.domain.LocationResultPO;
import sg.eldaza.mobile.activity.SearchListingsResultProjectListingsActivity;

/** A tall screen, so that result lists lay out more than their first row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class SearchJobsTest {

	@Rule
	public AppRule app = new AppRule();

	/** From the start: the menu entry asks for the login, then opens its screen. */
	private <T extends Activity> T openFromMenu(String code, String label, Class<T> screen) {
		app.server().grantSubscription(AppRule.EMAIL, code);
		MainActivity main = app.launch();
		app.tap(main, label);
		app.login(AppRule.EMAIL, AppRule.PASSWORD);
		main = app.follow(main, MainActivity.class);
		app.tap(main, label);
		return app.follow(main, screen);
	}

	@Test
	public void residentialKeywordSearchListsMatchingListings() {
		SearchListingsActivity search = openFromMenu("HRD", "Residential listings", SearchListingsActivity.class);
		((TextView) search.findViewById(R.id.textview_keyword)).setText("Bishan");
		AppRule.click(search.findViewById(R.id.searchImageView));
		AdvancedSearchActivity advanced = app.follow(search, AdvancedSearchActivity.class);
		AppRule.click(advanced.findViewById(R.id.button_advanced_search));
		SearchListingsResultProjectListingsActivity results = app.follow(advanced, SearchListingsResultProjectListingsActivity.class);
		AppRule.settleUntil(() -> AppRule.text(results).contains("Bishan Park Condo"));
		String screen = AppRule.text(results);
		assertTrue(screen, screen.contains("Bishan Park Condo"));
	}

	/** Keyword search from the residential menu up to its results screen. */
	private SearchListingsResultProjectListingsActivity searchListings(String code, String menu, String keyword) {
		SearchListingsActivity search = openFromMenu(code, menu, SearchListingsActivity.class);
		((TextView) search.findViewById(R.id.textview_keyword)).setText(keyword);
		AppRule.click(search.findViewById(R.id.searchImageView));
		AdvancedSearchActivity advanced = app.follow(search, AdvancedSearchActivity.class);
		AppRule.click(advanced.findViewById(R.id.button_advanced_search));
		return app.follow(advanced, SearchListingsResultProjectListingsActivity.class);
	}

	@Test
	public void commercialSearchListsOnlyCommercialListings() {
		SearchListingsActivity search = openFromMenu("LTA", "Commercial listings", SearchListingsActivity.class);
		AppRule.click(search.findViewById(R.id.searchImageView));
		AdvancedSearchActivity advanced = app.follow(search, AdvancedSearchActivity.class);
		AppRule.click(advanced.findViewById(R.id.button_advanced_search));
		SearchListingsResultProjectListingsActivity results = app.follow(advanced, SearchListingsResultProjectListingsActivity.class);
		String screen = waitFor(results, "Paya Lebar Square");
		assertTrue(screen, screen.contains("Paya Lebar Square") && !screen.contains("Bishan Park Condo"));
	}

	@Test
	public void resultTabsShowProjectsAndAgents() {
		SearchListingsResultProjectListingsActivity results = searchListings("HRD", "Residential listings", "D20");
		waitFor(results, "Bishan Park Condo");
		app.tap(results, "Projects");
		String projects = waitFor(results, "2 of 2 projects found");
		assertTrue(projects, projects.contains("Bishan Park Condo") && projects.contains("Ang Mo Kio Avenue 3"));
		app.tap(results, "Agents");
		String agents = waitFor(results, "Lim Siew Ling");
		assertTrue(agents, agents.contains("Lim Siew Ling") && agents.contains("2 Agents"));
	}

	@Test
	public void fsboMenuListsOwnersListings() {
		SearchListingsResultProjectListingsActivity results = openFromMenu("HRB", "FSBO listing", SearchListingsResultProjectListingsActivity.class);
		String screen = waitFor(results, "FSBO/FRBO (2)");
		assertTrue(screen, screen.contains("Tampines Street 21") && screen.contains("Marina One Residences") && !screen.contains("Bishan"));
	}

	/** The first visible view with this id under the activity's window, else null. */
	private static View firstShown(Activity activity, int id) {
		return firstShown(activity.getWindow().getDecorView(), id);
	}

	private static View firstShown(View view, int id) {
		if (!view.isShown()) {
			return null;
		}
		if (view.getId() == id) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = firstShown(((ViewGroup) view).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * A refine lists what its own screen asks for: the keyword typed there, not the one the
	 * criteria came with (the first refine's or none).
	 */
	@Test
	public void eachRefineSearchesForTheKeywordTypedOnItsScreen() {
		SearchListingsActivity search = openFromMenu("HRD", "Residential listings", SearchListingsActivity.class);
		SearchListingsResultProjectListingsActivity rentals = refine(search, R.id.rbRent, "Marina");
		String screen = waitFor(rentals, "Marina One Residences");
		assertTrue(screen, !screen.contains("Tampines") && !screen.contains("Bishan"));
		SearchListingsResultProjectListingsActivity sales = refine(search, R.id.rbSale, "Sin Ming");
		screen = waitFor(sales, "Bishan Park Condo");
		assertTrue(screen, !screen.contains("The Sail") && !screen.contains("Clementi") && !screen.contains("Marina One"));
	}

	/** The search screen's advanced search, with the side and the keyword typed there. */
	private SearchListingsResultProjectListingsActivity refine(SearchListingsActivity search, int side, String keyword) {
		AppRule.click(search.findViewById(R.id.searchImageView));
		AdvancedSearchActivity advanced = app.follow(search, AdvancedSearchActivity.class);
		AppRule.click(advanced.findViewById(side));
		((TextView) advanced.findViewById(R.id.textview_advanced_search_keyword)).setText(keyword);
		AppRule.click(advanced.findViewById(R.id.button_advanced_search));
		return app.follow(advanced, SearchListingsResultProjectListingsActivity.class);
	}

	/** The device reports where it is: the search screen's current location lists the listings around it. */
	@Test
	public void currentLocationSearchListsTheListingsNearby() {
		SearchListingsActivity search = openFromMenu("HRD", "Residential listings", SearchListingsActivity.class);
		LocationManager locations = Platform.locationOn(search);
		app.tap(search, "Get current location");
		Platform.reportLocation(locations, 1.3605, 103.8352);
		AppRule.settleUntil(() -> Shadows.shadowOf(search).peekNextStartedActivity() != null);
		AdvancedSearchActivity advanced = app.follow(search, AdvancedSearchActivity.class);
		assertTrue(AppRule.text(advanced), AppRule.text(advanced).contains("Sin Ming Walk"));
		AppRule.click(advanced.findViewById(R.id.button_advanced_search));
		SearchListingsResultProjectListingsActivity results = app.follow(advanced, SearchListingsResultProjectListingsActivity.class);
		String screen = waitFor(results, "Bishan Park Condo");
		assertTrue(screen, screen.contains("Ang Mo Kio Avenue 3") && !screen.contains("Marina") && !screen.contains("Clementi"));
	}

	/** A picker of the search screen (its button), the row ticked there and Done; the picker's answer goes back to the search screen. */
	private SearchListingsResultProjectListingsActivity pickAndSearch(String button, Class<? extends Activity> pickerClass, String row) {
		SearchListingsActivity search = openFromMenu("HRD", "Residential listings", SearchListingsActivity.class);
		app.tap(search, button);
		Activity picker = app.follow(search, pickerClass);
		View ticked = AppRule.find(picker.getWindow().getDecorView(), row);
		while (!(ticked instanceof CompoundButton) && !ticked.hasOnClickListeners()) {
			ticked = (View) ticked.getParent();
		}
		AppRule.click(ticked);
		app.tap(picker, "Done");
		Shadows.shadowOf(search).receiveResult(picker.getIntent(), Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
		AdvancedSearchActivity advanced = app.follow(search, AdvancedSearchActivity.class);
		AppRule.click(advanced.findViewById(R.id.button_advanced_search));
		return app.follow(advanced, SearchListingsResultProjectListingsActivity.class);
	}

	@Test
	public void hdbTownSearchListsOnlyThatTownsListings() {
		SearchListingsResultProjectListingsActivity results = pickAndSearch("Select HDB towns", SelectDistrictActivity.class, "Ang Mo Kio");
		String screen = waitFor(results, "Ang Mo Kio Avenue 3");
		assertTrue(screen, !screen.contains("Clementi") && !screen.contains("Bishan Park"));
	}

	@Test
	public void districtPickedOnTheSearchScreenListsItsPrivateListings() {
		SearchListingsResultProjectListingsActivity results = pickAndSearch("Select districts", SelectDistrictActivity.class, "D20 Bishan, Ang Mo Kio");
		String screen = waitFor(results, "Bishan Park Condo");
		assertTrue(screen, !screen.contains("Ang Mo Kio Avenue 3") && !screen.contains("Marina"));
	}

	@Test
	public void mrtSearchListsOnlyTheListingsNearTheStation() {
		SearchListingsResultProjectListingsActivity results = pickAndSearch("Select MRTs", SelectMRTsActivity.class, "Clementi (EW23)");
		String screen = waitFor(results, "Clementi Avenue 2");
		assertTrue(screen, !screen.contains("Bishan") && !screen.contains("Ang Mo Kio") && !screen.contains("The Sail"));
	}

	/** Xilin and Sungei Bedok, neighbours on the Downtown Line, go back to the search as two stations. */
	@Test
	public void xilinAndSungeiBedokArePickedAsTwoStations() {
		SearchListingsActivity search = openFromMenu("HRD", "Residential listings", SearchListingsActivity.class);
		app.tap(search, "Select MRTs");
		SelectMRTsActivity picker = app.follow(search, SelectMRTsActivity.class);
		app.tap(picker, "DT");
		app.tap(picker, "Sungei Bedok (TES31 DT37)");
		app.tap(picker, "Xilin (DT36)");
		app.tap(picker, "Done");
		assertEquals("2 MRTs selected", Shadows.shadowOf(picker).getResultIntent().getStringExtra("resultText"));
	}

	/** The projects tab e-mails a PDF of the ticked project's listings. */
	@Test
	public void tickedProjectIsExportedAsAPdfByEmail() {
		SearchListingsResultProjectListingsActivity results = searchListings("HRD", "Residential listings", "D20");
		waitFor(results, "Bishan Park Condo");
		app.tap(results, "Projects");
		waitFor(results, "2 of 2 projects found");
		tapAction(results, results.getString(R.string.action));
		ListView projects = results.findViewById(R.id.listview_nearby_projects);
		for (int i = 0; i < projects.getChildCount(); i++) {
			if (AppRule.rowText(projects.getChildAt(i)).contains("Bishan Park Condo")) {
				AppRule.click(projects.getChildAt(i).findViewById(R.id.checkBox_check));
			}
		}
		tapAction(results, results.getString(R.string.myListings_pdfListing));
		AppRule.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		String sent = "The PDF report of the listings has been sent to your email";
		AppRule.settleUntil(() -> AppRule.text(ShadowDialog.getLatestDialog()).contains(sent));
		assertTrue(AppRule.text(ShadowDialog.getLatestDialog()), AppRule.text(ShadowDialog.getLatestDialog()).contains(sent));
	}

	/** Loading more clears the ticks, and the PDF then exports no project that was ticked before. */
	@Test
	public void loadMoreClearsTheTickedProjectsOfThePdf() {
		SearchListingsResultProjectListingsActivity results = searchListings("HRD", "Residential listings", "D20");
		waitFor(results, "Bishan Park Condo");
		app.tap(results, "Projects");
		waitFor(results, "2 of 2 projects found");
		tapAction(results, results.getString(R.string.action));
		ListView projects = results.findViewById(R.id.listview_nearby_projects);
		CompoundButton ticked = null;
		for (int i = 0; i < projects.getChildCount(); i++) {
			if (AppRule.rowText(projects.getChildAt(i)).contains("Bishan Park Condo")) {
				ticked = projects.getChildAt(i).findViewById(R.id.checkBox_check);
				AppRule.click(ticked);
			}
		}
		CompoundButton box = ticked;
		assertTrue(box != null && box.isChecked());
		AppRule.click(AppRule.find(projects, "Load more"));
		AppRule.settleUntil(() -> !box.isChecked());
		tapAction(results, results.getString(R.string.myListings_pdfListing));
		AppRule.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		AppRule.settleUntil(() -> true);
		String shown = AppRule.text(ShadowDialog.getLatestDialog());
		assertTrue(shown, shown.contains("You must select at least one project"));
	}

	@Test
	public void listingRowOpensItsDetails() {
		SearchListingsResultProjectListingsActivity results = searchListings("HRD", "Residential listings", "Bishan");
		waitFor(results, "Bishan Park Condo");
		AppRule.click(((View) firstShown(results, R.id.textView_projectName).getParent()));
		ListingDetailViewActivity details = app.follow(results, ListingDetailViewActivity.class);
		String screen = waitFor(details, "Sin Ming Walk");
		assertTrue(screen, screen.contains("Sin Ming Walk") && screen.contains("D20 Bishan, Ang Mo Kio"));
	}

	/** The listing's photo opens in the photo viewer sized to the screen's width. */
	@Test
	public void listingPhotoOpensSizedToTheScreen() {
		SearchListingsResultProjectListingsActivity results = searchListings("HRD", "Residential listings", "Bishan");
		waitFor(results, "Bishan Park Condo");
		AppRule.click(firstShown(results, R.id.imageView_listingImg));
		sg.eldaza.mobile.activity.ViewListingPhotoActivity viewer = app.follow(results, sg.eldaza.mobile.activity.ViewListingPhotoActivity.class);
		ImageView photo = viewer.findViewById(R.id.ImageSwitcher01);
		AppRule.settleUntil(() -> photo.getDrawable() != null);
		assertEquals(viewer.getWindowManager().getDefaultDisplay().getWidth(), ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
	}

	/** The details' map looks the listing's postal code up: the map screen opens with no error. */
	@Test
	public void listingsMapOpensAtItsPostalCode() {
		SearchListingsResultProjectListingsActivity results = searchListings("HRD", "Residential listings", "Bishan");
		waitFor(results, "Bishan Park Condo");
		AppRule.click(((View) firstShown(results, R.id.textView_projectName).getParent()));
		ListingDetailViewActivity details = app.follow(results, ListingDetailViewActivity.class);
		waitFor(details, "Sin Ming Walk");
		AppRule.click(details.findViewById(R.id.view_mapCover));
		Intent asked = Shadows.shadowOf(details).peekNextStartedActivity();
		assertEquals("575577", asked.getStringExtra("postalCode"));
		GoogleMapActivity map = app.follow(details, GoogleMapActivity.class);
		AppRule.settleUntil(() -> true);
		assertTrue(AppRule.text(map), map.getSupportFragmentManager().findFragmentById(R.id.map) != null
				&& (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
	}

	/** Another agent's listing from a result row: "More" then SSM opens a chat with its agent; Free SMS sends the agent a template. */
	@Test
	public void ssmThroughMoreAndFreeSmsFromAResultRow() {
		SearchListingsResultProjectListingsActivity results = searchListings("HRD", "Residential listings", "Bishan");
		waitFor(results, "Lim Siew Ling");
		ListView list = results.findViewById(R.id.listview_listings);
		View row = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			row = row == null && AppRule.rowText(list.getChildAt(i)).contains("Lim Siew Ling") ? list.getChildAt(i) : row;
		}
		AppRule.click(row);
		ListingDetailViewActivity details = app.follow(results, ListingDetailViewActivity.class);
		waitFor(details, "1 Sin Ming Walk");
		Button more = details.findViewById(R.id.btnMore);
		AppRule.settleUntil(() -> "More".contentEquals(more.getText()));
		AppRule.click(more);
		pick(1);
		AppRule.settleUntil(() -> Shadows.shadowOf(details).peekNextStartedActivity() != null);
		Intent chat = Shadows.shadowOf(details).getNextStartedActivity();
		assertEquals(SSMMessageActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("1002", ((AgentPO) ((java.util.List<?>) chat.getSerializableExtra("AgentPOList")).get(0)).getUserId());

		AppRule.click(details.findViewById(R.id.btnFreeSMS));
		SendFreeSMSActivity sms = app.follow(details, SendFreeSMSActivity.class);
		ListView templates = sms.findViewById(R.id.listViewSmsCobrokeMenu);
		AppRule.settleUntil(() -> AppRule.rows(templates).contains("Still available?"));
		for (int i = 0; i < templates.getChildCount(); i++) {
			if (AppRule.rowText(templates.getChildAt(i)).contains("Still available?")) {
				AppRule.click(templates.getChildAt(i));
				break;
			}
		}
		AppRule.click(sms.findViewById(R.id.btnSendSMS));
		String sent = waitFor(sms, "Free SMS sent to 1 agent(s): Lim Siew Ling.");
		assertTrue(sent, sent.contains("Free SMS sent to 1 agent(s): Lim Siew Ling."));
	}

	@Test
	public void agentRowOpensThatAgentsListings() {
		SearchListingsResultProjectListingsActivity results = searchListings("HRD", "Residential listings", "D20");
		waitFor(results, "Bishan Park Condo");
		app.tap(results, "Agents");
		waitFor(results, "Lim Siew Ling");
		AppRule.click(firstShown(results, R.id.linearLayout_agentListing));
		SearchListingsAgentListingsActivity agentListings = app.follow(results, SearchListingsAgentListingsActivity.class);
		String screen = waitFor(agentListings, "Bishan Park Condo");
		assertTrue(screen, screen.contains("Ang Mo Kio Avenue 3") && !screen.contains("Marina One"));
	}

	/** The agent's listings screen shows the agent's details (name, contact number) above the listings. */
	@Test
	public void agentsListingsScreenShowsTheAgentsDetails() {
		SearchListingsAgentListingsActivity agentListings = agentListings();
		String screen = AppRule.text(agentListings);
		assertTrue(screen, screen.contains(agentListings.getString(R.string.searchResultListings_contactNumber)) && screen.contains("91234567"));
	}

	/**
	 * A new CV: the editor's settings page asks once to show track records, takes the appointment
	 * and public URL, and saves; the CV then shows. Its testimonial page takes a client with a
	 * camera photo, uploaded before the save, and the CV shows the testimonial.
	 */
	@Test
	public void agentCvIsCreatedThenGivenATestimonialWithAClientPhoto() {
		ViewAgentCvActivity cv = openFromMenu("HRD", "Agent cv", ViewAgentCvActivity.class);
		String screen = waitFor(cv, "Tan Wei Ming");
		assertTrue(screen, screen.contains("Tan Wei Ming"));
		AppRule.click(cv.findViewById(R.id.btnCreateAgentCV));
		AppRule.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		AppRule.settleUntil(() -> Shadows.shadowOf(cv).peekNextStartedActivity() != null);
		EditAgentCvActivity edit = app.follow(cv, EditAgentCvActivity.class);
		waitFor(edit, "Please check to show track records");
		AppRule.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(((CompoundButton) edit.findViewById(R.id.checkBox_isShowRecord)).isChecked());
		((EditText) edit.findViewById(R.id.editText_appointment)).setText("Senior Marketing Director");
		((EditText) edit.findViewById(R.id.editText_publicUrl)).setText("tanweiming");
		saveCv(edit);

		ViewAgentCvActivity saved = reopen("Agent cv", ViewAgentCvActivity.class);
		screen = waitFor(saved, "Senior Marketing Director");
		assertTrue(screen, !saved.findViewById(R.id.btnCreateAgentCV).isShown());
		app.tap(saved, "Edit");
		AppRule.clickRow(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 1);
		EditAgentCvActivity testimonials = app.follow(saved, EditAgentCvActivity.class);
		waitFor(testimonials, "Add testimonial");
		assertTrue(AppRule.text(testimonials), !AppRule.text(testimonials).contains("Please check to show track records"));
		app.tap(testimonials, "Add testimonial");
		View row = ((ViewGroup) testimonials.findViewById(R.id.viewGroup_testimonialContainer)).getChildAt(0);
		((EditText) row.findViewById(R.id.editText_name)).setText("Mdm Wong");
		((EditText) row.findViewById(R.id.editText_testimonial)).setText("Sold our flat in two weeks.");
		AppRule.click(row.findViewById(R.id.textView_actionEdit));
		AppRule.clickRow(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 0);
		ShadowActivity.IntentForResult camera = Shadows.shadowOf(testimonials).getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
		Shadows.shadowOf(testimonials).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
		ImageView photo = row.findViewById(R.id.imageView_photo);
		AppRule.settleUntil(() -> photo.getDrawable() instanceof BitmapDrawable);
		assertTrue(String.valueOf(photo.getDrawable()), photo.getDrawable() instanceof BitmapDrawable);
		saveCv(testimonials);

		ViewAgentCvActivity shown = reopen("Agent cv", ViewAgentCvActivity.class);
		screen = waitFor(shown, "- Mdm Wong");
		assertTrue(screen, screen.contains("Sold our flat in two weeks.") && screen.contains("Senior Marketing Director"));
		// The testimonial shows the client photo the editor uploaded.
		View client = AppRule.find(shown.getWindow().getDecorView(), "- Mdm Wong");
		ImageView clientPhoto = ((View) client.getParent()).findViewById(R.id.imageView_photo);
		AppRule.settleUntil(() -> clientPhoto.getDrawable() instanceof BitmapDrawable);
		assertTrue(String.valueOf(clientPhoto.getDrawable()), clientPhoto.getDrawable() instanceof BitmapDrawable);
	}

	/** The user, logged in, starts the app again and opens the menu entry. */
	private <T extends Activity> T reopen(String label, Class<T> screen) {
		MainActivity main = app.launch();
		app.tap(main, label);
		return app.follow(main, screen);
	}

	/** Taps the editor's Save; the saved message's OK closes the editor. */
	private static void saveCv(EditAgentCvActivity edit) {
		tapAction(edit, "Save");
		waitFor(edit, "Agent cv saved successfully");
		AppRule.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL));
		assertTrue(edit.isFinishing());
	}

	/**
	 * The details screen wires its Call button only after drawing the listing's map, so this needs
	 * the map fragment (R.id.fragment_map) in listing_detail_view and the Play-services version in
	 * the manifest. An agent's listing offers Call under "More". The first call asks for the phone
	 * permission; once granted, a call dials.
	 */
	@Test
	public void callOnAListingAsksForThePhonePermissionThenDialsTheAgent() {
		SearchListingsResultProjectListingsActivity results = searchListings("HRD", "Residential listings", "Bishan");
		waitFor(results, "Bishan Park Condo");
		AppRule.click(((View) firstShown(results, R.id.textView_projectName).getParent()));
		ListingDetailViewActivity details = app.follow(results, ListingDetailViewActivity.class);
		Button more = details.findViewById(R.id.btnMore);
		AppRule.settleUntil(() -> "More".contentEquals(more.getText()));
		AppRule.click(more);
		pick(0);
		assertEquals(Manifest.permission.CALL_PHONE, Shadows.shadowOf(details).getLastRequestedPermission().requestedPermissions[0]);
		Intent asked = Shadows.shadowOf(details).getNextStartedActivity();
		assertTrue(String.valueOf(asked), asked == null || !Intent.ACTION_CALL.equals(asked.getAction()));
		assertNull(Shadows.shadowOf(details).getNextStartedActivity());
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		AppRule.click(more);
		pick(0);
		Intent dial = Shadows.shadowOf(details).getNextStartedActivity();
		assertTrue(String.valueOf(dial), dial != null && Intent.ACTION_CALL.equals(dial.getAction()) && "tel:91234567".equals(String.valueOf(dial.getData())));
	}

	/** Taps an action bar cell: the label's nearest enclosing view that handles clicks. */
	private static void tapAction(Activity activity, String label) {
		View view = AppRule.find(activity.getWindow().getDecorView(), label);
		while (view != null && !view.hasOnClickListeners()) {
			view = view.getParent() instanceof View ? (View) view.getParent() : null;
		}
		if (view == null) {
			throw new AssertionError("no \"" + label + "\" action on " + activity.getClass().getSimpleName() + ":\n" + AppRule.text(activity));
		}
		AppRule.click(view);
		AppRule.settleUntil(() -> true);
	}

	/** Residential search → Agents tab → the first agent's listings. */
	private SearchListingsAgentListingsActivity agentListings() {
		SearchListingsResultProjectListingsActivity results = searchListings("HRD", "Residential listings", "D20");
		waitFor(results, "Bishan Park Condo");
		app.tap(results, "Agents");
		waitFor(results, "Lim Siew Ling");
		AppRule.click(firstShown(results, R.id.linearLayout_agentListing));
		SearchListingsAgentListingsActivity agentListings = app.follow(results, SearchListingsAgentListingsActivity.class);
		waitFor(agentListings, "Bishan Park Condo");
		return agentListings;
	}

	/** Picks the item of the list dialog showing last. */
	private static void pick(int item) {
		AppRule.clickRow(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), item);
		AppRule.settleUntil(() -> true);
	}

	@Test
	public void selectedListingIsExportedAsAPdfReport() {
		SearchListingsAgentListingsActivity listings = agentListings();
		AppRule.click(listings.findViewById(R.id.button_action));
		pick(2);
		pick(0);
		AppRule.settleUntil(() -> firstShown(listings, R.id.checkBox_check) != null);
		AppRule.click(firstShown(listings, R.id.checkBox_check));
		app.tap(listings, "PDF Listing");
		AppRule.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		AppRule.settleUntil(() -> Shadows.shadowOf(listings).peekNextStartedActivity() != null);
		Intent pdf = Shadows.shadowOf(listings).getNextStartedActivity();
		assertTrue(String.valueOf(pdf), pdf != null && Intent.ACTION_VIEW.equals(pdf.getAction()) && "application/pdf".equals(pdf.getType()));
	}

	/** The listings of an agent found through Find agents: the ticked listing is exported once its prompt is confirmed. */
	@Test
	public void foundAgentsTickedListingIsExportedAsAPdfReport() throws Exception {
		// FileProvider keeps the roots it resolved in a static cache: emptied before and after, so that
		// neither this test nor a later one is refused its own files dir
		java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((java.util.Map<?, ?>) roots.get(null)).clear();
		try {
			SearchListingsAgentListingsProjectListingsActivity listings = listingsOfAgentFoundByName();
			waitFor(listings, "Paya Lebar Square");
			AppRule.click(listings.findViewById(R.id.btnMore));
			pick(2);
			pick(0);
			AppRule.settleUntil(() -> firstShown(listings, R.id.checkBox_check) != null);
			AppRule.click(firstShown(listings, R.id.checkBox_check));
			AppRule.click(listings.findViewById(R.id.btnSend));
			AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(AppRule.text(prompt), AppRule.text(prompt).contains(listings.getString(R.string.searchResultListings_exportPDFPrompt)));
			AppRule.click(prompt.getButton(DialogInterface.BUTTON_POSITIVE));
			AppRule.settleUntil(() -> Shadows.shadowOf(listings).peekNextStartedActivity() != null);
			Intent pdf = Shadows.shadowOf(listings).getNextStartedActivity();
			assertTrue(String.valueOf(pdf), pdf != null && Intent.ACTION_VIEW.equals(pdf.getAction()) && "application/pdf".equals(pdf.getType()));
		} finally {
			((java.util.Map<?, ?>) roots.get(null)).clear();
		}
	}

	/** Sending an action with no listing ticked is refused before anything is sent. */
	@Test
	public void actionsOnSelectedListingsNeedASelection() {
		SearchListingsAgentListingsActivity listings = agentListings();
		AppRule.click(listings.findViewById(R.id.button_action));
		pick(2);
		pick(0);
		app.tap(listings, "PDF Listing");
		assertTrue(AppRule.text(listings).contains(listings.getString(R.string.searchListingProjectListings_smsNoRecipientError)));
		ShadowDialog.getLatestDialog().dismiss();
		AppRule.click(listings.findViewById(R.id.btnCancel));
		AppRule.click(listings.findViewById(R.id.button_action));
		pick(0);
		app.tap(listings, "Send SSM");
		assertTrue(AppRule.text(listings).contains(listings.getString(R.string.ssm_noRecipientSelected)));
		assertNull(Shadows.shadowOf(listings).getNextStartedActivity());
	}

	@Test
	public void findAgentsOpensTheAgentsListingsAndProjects() {
		SearchListingsAgentListingsProjectListingsActivity listings = listingsOfAgentFoundByName();
		String cobroke = waitFor(listings, "Paya Lebar Square");
		assertTrue(cobroke, cobroke.contains("Lim Siew Ling") && cobroke.contains("Bishan Park Condo") && !cobroke.contains("Marina One"));
		AppRule.click(listings.findViewById(R.id.textViewAllProjectListings));
		String projects = waitFor(listings, listings.getString(R.string.projectListings_allProjects) + " (4)");
		assertTrue(projects, projects.contains("The Sail @ Marina Bay") && projects.contains("Paya Lebar Square"));
	}

	/** Find agents → a search for "Lim" → the first agent found: that agent's listings. */
	private SearchListingsAgentListingsProjectListingsActivity listingsOfAgentFoundByName() {
		SearchAgentActivity agents = openFromMenu("HRD", "Find agents", SearchAgentActivity.class);
		ListView list = agents.findViewById(R.id.listview_agents);
		AppRule.settleUntil(() -> rowOf(list, AgentPO.class) >= 0);
		((EditText) agents.findViewById(R.id.editText_searchAgent)).setText("Lim");
		app.tap(agents, "Search");
		AppRule.settleUntil(() -> rowOf(list, AgentPO.class) >= 0 && !AppRule.text(agents).contains("Goh Kai Wen"));
		AppRule.clickRow(list, rowOf(list, AgentPO.class));
		SearchListingsAgentListingsProjectListingsActivity listings = app.follow(agents, SearchListingsAgentListingsProjectListingsActivity.class);
		return listings;
	}

	/** The first row of the list that holds an item of the type, or -1. */
	private static int rowOf(ListView list, Class<?> type) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (type.isInstance(list.getAdapter().getItem(i))) {
				return i;
			}
		}
		return -1;
	}

	/** Nothing starts the old listing screens: the host starts them with the extras their code reads. */
	@Test
	public void oldProjectListingsScreenLoadsTheProjectsListingsByKey() {
		app.launchLoggedIn();
		PackageUtil.setValueByKeyToSharedPreference(RuntimeEnvironment.getApplication(), null, PackageUtil.KEY_TEMP_DATA,
				"{\"id\":\"401\",\"name\":\"Bishan Park Condo\",\"crunchResearchStreetId\":\"401\"}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchListingsSalesRentListingsByKeysActivity.class)
				.putExtra("ProjectPO", PackageUtil.KEY_TEMP_DATA).putExtra("caller", "");
		SearchListingsSalesRentListingsByKeysActivity listings = Robolectric.buildActivity(SearchListingsSalesRentListingsByKeysActivity.class, intent).setup().get();
		String screen = waitFor(listings, "Listings (2)");
		assertTrue(screen, screen.contains("Bishan Park Condo") && !screen.contains("Marina"));
	}

	@Test
	public void oldKeywordSearchListsMatchingPlaces() {
		app.launchLoggedIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchListingsByKeywordActivity.class).putExtra("searchText", "Bishan");
		SearchListingsByKeywordActivity search = Robolectric.buildActivity(SearchListingsByKeywordActivity.class, intent).setup().get();
		ListView list = search.findViewById(R.id.listView_result);
		AppRule.settleUntil(() -> rowOf(list, LocationResultPO.class) >= 0);
		String screen = AppRule.text(search);
		assertTrue(screen, screen.contains("Bishan Park Condo") && !screen.contains("Marina"));
	}

	/** HRA opens residential listings but no commercial, FSBO or agent CV screen. */
	@Test
	public void subscriptionGatesOfTheSearchEntries() {
		SearchListingsActivity search = openFromMenu("HRA", "Residential listings", SearchListingsActivity.class);
		MainActivity main = app.launch();
		for (String entry : new String[] {"Commercial listings", "FSBO listing", "Agent cv"}) {
			app.tap(main, entry);
			assertTrue(entry, AppRule.text(ShadowDialog.getLatestDialog()).contains(main.getString(R.string.subscription_alert)));
			assertTrue(entry, Shadows.shadowOf(main).getNextStartedActivity() == null);
			ShadowDialog.getLatestDialog().dismiss();
		}
		assertTrue(search != null);
	}

	/** The FSBO entry compares the code case-sensitively: "hrb" is refused there, not for commercial listings. */
	@Test
	public void fsboGateRefusesALowerCaseCode() {
		SearchListingsActivity commercial = openFromMenu("hrb", "Commercial listings", SearchListingsActivity.class);
		MainActivity main = app.launch();
		app.tap(main, "FSBO listing");
		assertTrue(AppRule.text(ShadowDialog.getLatestDialog()).contains(main.getString(R.string.subscription_alert)));
		assertTrue(commercial != null);
	}

	@Test
	public void searchWithoutMatchesSaysSo() {
		SearchListingsResultProjectListingsActivity results = searchListings("HRD", "Residential listings", "Woodlands");
		String none = results.getString(R.string.your_search_returned_no_results);
		String screen = waitFor(results, none);
		assertTrue(screen, screen.contains(none));
	}

	/** The exported report is the server's PDF of the ticked listing: downloaded whole, it names the listing. */
	@Test
	public void exportedPdfHoldsTheListing() throws Exception {
		// FileProvider keeps the roots it resolved in a static cache: an earlier test's files dir would be refused here
		java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((java.util.Map<?, ?>) roots.get(null)).clear();
		selectedListingIsExportedAsAPdfReport();
		java.io.File[] files = RuntimeEnvironment.getApplication().getExternalFilesDir("/pdf/connect_shortlisted").listFiles();
		assertEquals(1, files.length);
		com.lowagie.text.pdf.PdfReader pdf = new com.lowagie.text.pdf.PdfReader(files[0].getPath());
		String text = new com.lowagie.text.pdf.parser.PdfTextExtractor(pdf).getTextFromPage(1);
		assertTrue(text, text.contains("Bishan Park Condo"));
	}
}
