package sg.eldaza.mobile.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import host.AppRule;
import host.Platform;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.fragment.IPAApplicationEmploymentDetailFragment;
import sg.eldaza.mobile.fragment.ReviewAndSignFragment;
import sg.eldaza.mobile.fragment.SupportingDocumentFragment;
import sg.eldaza.mobile.activity.SignForm;
import sg.eldaza.mobile.domain.CollateDocumentPO;
import sg.eldaza.mobile.domain.Mortgage_Document;
import sg.eldaza.mobile.sqlite_data_source.MortgageAppDataSource;
import sg.eldaza.mobile.activity.BankruptcyActivity;
import sg.eldaza.mobile.activity.EDMValuationReport;
import sg.eldaza.mobile.activity.EnterPropertyAddressActivity;
import sg.eldaza.mobile.activity.IPAApplicationFormActivity;
import sg.eldaza.mobile.activity.IPAApplicationProcessActivity;
import sg.eldaza.mobile.activity.IndicativeIPAActivity;
import sg.eldaza.mobile.activity.IndicativeIPACalculatorActivity;
import sg.eldaza.mobile.activity.InviteClientSMAP;
import sg.eldaza.mobile.activity.LoanSupportDocActivity;
import sg.eldaza.mobile.activity.MortgageDocChooser;
import sg.eldaza.mobile.activity.NewSrxValuationRequestActivity;
import sg.eldaza.mobile.activity.InviteClientSMAPInvitations;
import sg.eldaza.mobile.activity.MainActivity;
import sg.eldaza.mobile.activity.Mortgage_ClientFolder_Activity;
import sg.eldaza.mobile.activity.Mortgage_Client_Folder_Activity;
import sg.eldaza.mobile.activity.Mortgage_Financing_Activity;
import sg.eldaza.mobile.activity.Mortgage_Find_Mortgage_Activity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.RegisterMortgageClientActivity;
import sg.eldaza.mobile.activity.SignUpSrxVipProgramActivity;
import sg.eldaza.mobile.activity.SrxVipActivity;
import sg.eldaza.mobile.activity.ValuationPaymentActivity;

/** Mortgage referral, VIP programme, client folders, financing hub and its steps, loan documents. */
@RunWith(RobolectricTestRunner.class)
public class MortgageJobsTest {

	@Rule
	public AppRule app = new AppRule();

	/**
	 * FileProvider keeps each authority's folders in a static cache; on a device every run of the
	 * app is a new process, here each test has new folders, so the cache starts empty per test.
	 */
	@org.junit.Before
	public void freshFileProviderRoots() throws Exception {
		java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((java.util.Map<?, ?>) cache.get(null)).clear();
	}

	// ---- helpers

	static int count(Activity activity, int listId) {
		return count((ListView) activity.findViewById(listId));
	}

	static int count(ListView list) {
		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter == null ? 0 : adapter.getCount();
	}

	/**
	 * Starts the screen of the given class that the app asked for last; screens started on the
	 * way by the app's own silent re-login (the main menu) are passed over.
	 */
	<T extends Activity> T open(Activity from, Class<T> expected) {
		Intent next;
		while ((next = Shadows.shadowOf(from).peekNextStartedActivity()) != null
				&& next.getComponent() != null && next.getComponent().getClassName().equals(MainActivity.class.getName())
				&& expected != MainActivity.class) {
			Shadows.shadowOf(from).getNextStartedActivity();
		}
		return app.follow(from, expected);
	}

	static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** The list's row as the list lays it out once scrolled to it. */
	static View row(Activity activity, int listId, int position) {
		return AppRule.row((ListView) activity.findViewById(listId), position);
	}

	/** Taps the list's row at the position as laid out once the list shows it (rows that take their own clicks). */
	static void tapRow(ListView list, int position) {
		list.setSelection(position);
		frame();
		AppRule.click(list.getChildAt(position - list.getFirstVisiblePosition()));
		host.Platform.settle();
	}

	/** Lets the next frame draw (layout passes such as a pager filling its pages wait for one). */
	static boolean frame() {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		return true;
	}

	static void click(Activity activity, int id) {
		AppRule.click(activity.findViewById(id));
		host.Platform.settle();
	}

	/** Taps the positive button of the dialog shown last. */
	static void confirm() {
		AppRule.click(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
		host.Platform.settle();
	}

	static android.app.Dialog latestAlert() {
		return ShadowDialog.getLatestDialog();
	}

	static String latestAlertMessage() {
		return texts(latestAlert().getWindow().getDecorView());
	}

	/** Main menu → "Mortgage VIP program" for a subscriber enrolled in the programme. */
	Mortgage_Client_Folder_Activity openClientFolders() {
		app.server().grantSubscription(AppRule.EMAIL, "HRD");
		app.server().grantMortgageVip(AppRule.EMAIL);
		MainActivity main = app.launchLoggedIn();
		main.goToMortgageVIPProgram(null); // a staff entry, hidden from agents: its handler, as for NPM
		Platform.settle();
		AppRule.settleUntil(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
		Mortgage_Client_Folder_Activity folders = open(main, Mortgage_Client_Folder_Activity.class);
		AppRule.settleUntil(() -> count(folders, R.id.listViewClients) > 0);
		return folders;
	}

	/** Client folders → the first client (Lim Mei Ling). */
	Mortgage_ClientFolder_Activity openFirstClient() {
		Mortgage_Client_Folder_Activity folders = openClientFolders();
		tapRow((ListView) folders.findViewById(R.id.listViewClients), 0);
		Mortgage_ClientFolder_Activity folder = open(folders, Mortgage_ClientFolder_Activity.class);
		AppRule.settleUntil(() -> count(folder, R.id.listViewClientFolder) > 0);
		return folder;
	}

	/** The client's home-financing hub: folder → financing tile → introduction → benefits → hub. */
	Mortgage_Financing_Activity openHub() {
		return enterHub(openFirstClient());
	}

	/** Client folder → financing tile → introduction → benefits → hub. */
	Mortgage_Financing_Activity enterHub(Mortgage_ClientFolder_Activity folder) {
		click(folder, R.id.gotoFinancing);
		RegisterMortgageClientActivity register = open(folder, RegisterMortgageClientActivity.class);
		click(register, R.id.btnStartNow);
		View benefits = (View) register.findViewById(R.id.checkBoxLoanPreApproval).getParent();
		AppRule.click(benefits.findViewById(R.id.btnNext));
		Mortgage_Financing_Activity hub = open(register, Mortgage_Financing_Activity.class);
		AppRule.settleUntil(() -> frame() && hub.findViewById(R.id.mortgageAnalysisStatus) != null
				&& ((TextView) hub.findViewById(R.id.mortgageAnalysisStatus)).getText().toString().startsWith("Max Loan"));
		return hub;
	}

	/** Hub → "Mortgage needs analysis" → the eligibility calculator. */
	IndicativeIPACalculatorActivity openCalculator() {
		Mortgage_Financing_Activity hub = openHub();
		click(hub, R.id.layoutMortgage);
		return open(hub, IndicativeIPACalculatorActivity.class);
	}

	/** Hub → IPA row → the IPA page's step row with the given id, tapped. */
	void tapIpaStep(Mortgage_Financing_Activity hub, int stepId) {
		tapRow((ListView) hub.findViewById(R.id.listViewClientFolder), 1);
		AppRule.settleUntil(() -> frame() && ((androidx.viewpager.widget.ViewPager) hub.findViewById(R.id.viewPager_pages)).getCurrentItem() == 2);
		ViewGroup pager = (ViewGroup) hub.findViewById(R.id.viewPager_pages);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(R.id.layout_IPA_application_form) != null) {
				AppRule.click(pager.getChildAt(i).findViewById(stepId));
			}
		}
		host.Platform.settle();
	}

	// ---- one test per job

	@Test
	public void mortgageReferralSharesTheAgentsLinkAndListsInvitations() {
		MainActivity main = app.launchLoggedIn();
		app.tap(main, "Mortgage referral");
		InviteClientSMAP invite = open(main, InviteClientSMAP.class);
		TextView url = (TextView) invite.findViewById(R.id.textViewURL);
		AppRule.settleUntil(() -> url.getText().length() > 0);
		assertEquals(app.server().baseUrl() + "/mortgages?ref=e8c1f0a93b", url.getText().toString());
		assertTrue(((TextView) invite.findViewById(R.id.editText_inviteMessage)).getText().toString().endsWith(url.getText().toString()));

		app.tap(invite, "View Invitations");
		InviteClientSMAPInvitations invitations = open(invite, InviteClientSMAPInvitations.class);
		AppRule.settleUntil(() -> count(invitations, R.id.listViewSMapInvitationsList) > 0);
		String shown = texts(invitations.findViewById(R.id.listViewSMapInvitationsList));
		assertEquals(2, count(invitations, R.id.listViewSMapInvitationsList));
		assertTrue(texts(row(invitations, R.id.listViewSMapInvitationsList, 0)).contains("Ong Kah Seng"));
		assertTrue(texts(row(invitations, R.id.listViewSMapInvitationsList, 1)).contains("Lim Mei Ling"));
	}

	@Test
	public void invitationsTabListsEachInvitationOnceAfterASearchAndAnotherTab() {
		MainActivity main = app.launchLoggedIn();
		app.tap(main, "Mortgage referral");
		InviteClientSMAP invite = open(main, InviteClientSMAP.class);
		app.tap(invite, "View Invitations");
		InviteClientSMAPInvitations invitations = open(invite, InviteClientSMAPInvitations.class);
		AppRule.settleUntil(() -> count(invitations, R.id.listViewSMapInvitationsList) == 2);
		type(invitations, R.id.textViewSearchText, "Lim");
		click(invitations, R.id.imageViewSearchButton);
		AppRule.settleUntil(() -> count(invitations, R.id.listViewSMapInvitationsList) == 1);
		click(invitations, R.id.textViewReady);
		AppRule.settleUntil(() -> count(invitations, R.id.listViewSMapInvitationsList) == 0);

		// back on the first tab: its whole list again, not the search's row followed by the rest from its offset
		click(invitations, R.id.textViewPending);
		AppRule.settleUntil(() -> count(invitations, R.id.listViewSMapInvitationsList) == 2);
		assertEquals(2, count(invitations, R.id.listViewSMapInvitationsList));
		assertTrue(texts(row(invitations, R.id.listViewSMapInvitationsList, 0)).contains("Ong Kah Seng"));
		assertTrue(texts(row(invitations, R.id.listViewSMapInvitationsList, 1)).contains("Lim Mei Ling"));
	}

	@Test
	public void vipSignUpShowsTheScheduleAndAsksForPayment() {
		app.server().grantSubscription(AppRule.EMAIL, "HRD");
		MainActivity main = app.launchLoggedIn();
		main.goToMortgageVIPProgram(null); // a staff entry, hidden from agents: its handler, as for NPM
		Platform.settle();
		AppRule.settleUntil(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
		SrxVipActivity vip = open(main, SrxVipActivity.class);
		click(vip, R.id.btnSignUpNow);
		SignUpSrxVipProgramActivity signUp = open(vip, SignUpSrxVipProgramActivity.class);
		AppRule.settleUntil(() -> count(signUp, R.id.listViewSchedule) == 2);
		View open = row(signUp, R.id.listViewSchedule, 0);
		View full = row(signUp, R.id.listViewSchedule, 1);
		assertTrue(texts(open).contains("15-Jul-2031 02:00 PM"));
		assertTrue(texts(full).contains("Full"));
		assertEquals(View.GONE, full.findViewById(R.id.btnSignUpNow).getVisibility());

		AppRule.click(open.findViewById(R.id.btnSignUpNow));
		confirm();
		AppRule.settleUntil(() -> Shadows.shadowOf(signUp).peekNextStartedActivity() != null);
		Intent payment = Shadows.shadowOf(signUp).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, payment.getAction());
		assertEquals(app.server().baseUrl() + "/payment/vip?schedule=3421", payment.getDataString());
	}

	@Test
	public void clientFoldersListTheAgentsClientsAndOpenOne() {
		Mortgage_Client_Folder_Activity folders = openClientFolders();
		assertEquals(2, count(folders, R.id.listViewClients));
		assertTrue(texts(row(folders, R.id.listViewClients, 0)).contains("Lim Mei Ling"));
		assertTrue(texts(row(folders, R.id.listViewClients, 1)).contains("Ong Kah Seng"));

		tapRow((ListView) folders.findViewById(R.id.listViewClients), 0);
		Mortgage_ClientFolder_Activity folder = open(folders, Mortgage_ClientFolder_Activity.class);
		AppRule.settleUntil(() -> count(folder, R.id.listViewClientFolder) == 3);
		assertEquals("Lim Mei Ling 〉", ((TextView) folder.findViewById(R.id.textViewClientFolderName)).getText().toString());
		assertTrue(texts(row(folder, R.id.listViewClientFolder, 0)).contains("Home Financing"));
		// the commercial pair of tiles takes the residential pair's place and starts a commercial financing
		click(folder, R.id.financingCommercial);
		assertFalse(folder.findViewById(R.id.gotoFinancing).isShown());
		app.tap(folder, "Commercial financing");
		assertFalse(Shadows.shadowOf(folder).peekNextStartedActivity().getBooleanExtra("isResidential", true));

		// Its hub → "Apply Bank Loan" → express → the company's details → Next → the commercial
		// financing form: bought from HDB, saved and closed, the stand-in keeps code 2.
		RegisterMortgageClientActivity register = open(folder, RegisterMortgageClientActivity.class);
		click(register, R.id.btnStartNow);
		AppRule.click(((View) register.findViewById(R.id.checkBoxLoanPreApproval).getParent()).findViewById(R.id.btnNext));
		Mortgage_Financing_Activity hub = open(register, Mortgage_Financing_Activity.class);
		AppRule.settleUntil(() -> frame() && hub.findViewById(R.id.layoutPreApproval) != null);
		// the client's residential analysis opens the hub on Residential: its own switch turns it commercial
		AppRule.click(hub.findViewById(R.id.financingType).findViewById(R.id.financingCommercial));
		app.tap(hub, "Apply Bank Loan");
		app.tap(hub, "Express bank loan");
		IPAApplicationFormActivity form = open(hub, IPAApplicationFormActivity.class);
		AppRule.settleUntil(() -> frame() && form.findViewById(R.id.editTextBusinessName) != null);
		type(form, R.id.editTextBusinessName, "Harbour Logistics Pte Ltd");
		click(form, R.id.btnNext);
		AppRule.settleUntil(() -> frame() && form.findViewById(R.id.radioPurchasingFrom) != null);
		app.tap(form, "HDB");
		click(form, R.id.btnSaveAndClose);
		AppRule.settleUntil(() -> form.isFinishing());
		assertEquals(2, application(form.getApplicationPO().id).get("purchaseFrom").getAsInt());

		// The hub's loan row, copied from the client's IPA, opens the loan application as commercial too.
		tapRow((ListView) hub.findViewById(R.id.listViewClientFolder), 0);
		AppRule.settleUntil(() -> Shadows.shadowOf(hub).peekNextStartedActivity() != null);
		Intent loan = Shadows.shadowOf(hub).getNextStartedActivity();
		assertEquals(sg.eldaza.mobile.activity.IPAApplicationProcessActivity.class.getName(), loan.getComponent().getClassName());
		assertFalse(loan.getBooleanExtra("isResidential", true));
		// a copy not yet saved: saving it makes the loan application and keeps the IPA
		assertEquals(0, ((sg.eldaza.mobile.domain.ApplicationPO) loan.getSerializableExtra("APPLICATION_PO")).id);
	}

	@Test
	public void clientFolderCategoryRowsShowTheirCategoryAlone() {
		Mortgage_ClientFolder_Activity folder = openFirstClient();
		AppRule.settleUntil(() -> count(folder, R.id.listViewClientFolder) == 3);
		// a category row is its name, not another copy of the screen's tiles, choices and back button
		assertEquals("Home Financing\n", texts(row(folder, R.id.listViewClientFolder, 0)));
		assertEquals("Renovation Loan\n", texts(row(folder, R.id.listViewClientFolder, 2)));
	}

	/** The application as the stand-in keeps it. */
	com.google.gson.JsonObject application(int id) {
		try {
			java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(app.server().baseUrl()
					+ "/mobile/cobroke/mortgage.cobroke?action=loadMortgageApplication&id=" + id).openConnection();
			try (java.io.Reader in = new java.io.InputStreamReader(connection.getInputStream(), java.nio.charset.StandardCharsets.UTF_8)) {
				return com.google.gson.JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("result");
			}
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Client folders → add client → benefits and services all ticked: the consent form of the new client. */
	private sg.eldaza.mobile.activity.ContestFormActivity newClientsConsentForm() {
		Mortgage_Client_Folder_Activity folders = openClientFolders();
		click(folders, R.id.btnAddClient);
		RegisterMortgageClientActivity register = open(folders, RegisterMortgageClientActivity.class);
		click(register, R.id.btnStartNow);
		for (int id : new int[] {R.id.checkBoxLoanPreApproval, R.id.checkBoxIPA, R.id.checkBoxCompetitiveRates, R.id.checkBoxTitlSearchAndBankruptcyCheck}) {
			click(register, id);
		}
		View benefits = (View) register.findViewById(R.id.checkBoxLoanPreApproval).getParent();
		AppRule.click(benefits.findViewById(R.id.btnNext));
		AppRule.settleUntil(() -> frame() && register.findViewById(R.id.chkMortgageAnalysis) != null);
		for (int id : new int[] {R.id.chkMortgageAnalysis, R.id.chkIPAApproval, R.id.chkLoanApplication, R.id.chkHomeClosing}) {
			click(register, id);
		}
		AppRule.click(((View) register.findViewById(R.id.chkMortgageAnalysis).getParent()).findViewById(R.id.btnNext));
		sg.eldaza.mobile.activity.ContestFormActivity consent = open(register, sg.eldaza.mobile.activity.ContestFormActivity.class);
		return consent;
	}

	@Test
	public void newClientsConsentSignedOnThePadLetsTheAgentIntoTheFinancingHome() {
		sg.eldaza.mobile.activity.ContestFormActivity consent = newClientsConsentForm();
		type(consent, R.id.editTextClientName, "Tan Wei Ming");
		type(consent, R.id.editTextClientEmail, "weiming@example.com");
		type(consent, R.id.editTextClientMobile, "91234567");
		click(consent, R.id.btnSignNow);

		// The client signs with a finger on the pad, then the agent submits the consent.
		signOnThePad(consent);
		host.Platform.settle();
		click(consent, R.id.btnSubmit);
		AppRule.settleUntil(() -> Shadows.shadowOf(consent).peekNextStartedActivity() != null);

		// The new client's folder → financing → eligibility → "go to financing home": the hub's
		// next steps open, not the consent form again.
		Mortgage_Client_Folder_Activity after = open(consent, Mortgage_Client_Folder_Activity.class);
		AppRule.settleUntil(() -> count(after, R.id.listViewClients) == 3);
		assertTrue(texts(row(after, R.id.listViewClients, 2)).contains("Tan Wei Ming"));
		tapRow((ListView) after.findViewById(R.id.listViewClients), 2);
		Mortgage_ClientFolder_Activity folder = open(after, Mortgage_ClientFolder_Activity.class);
		Mortgage_Financing_Activity hub = enterHub(folder);
		click(hub, R.id.layoutMortgage);
		IndicativeIPACalculatorActivity calculator = open(hub, IndicativeIPACalculatorActivity.class);
		type(calculator, R.id.editTextFixMonthlySalaryB1, "9000");
		type(calculator, R.id.editTextAnnualIncomeB1, "130000");
		type(calculator, R.id.EditTextBorrower1Age, "01-Mar-1985");
		click(calculator, R.id.btnNext);
		AppRule.settleUntil(() -> Shadows.shadowOf(calculator).peekNextStartedActivity() != null);
		IndicativeIPAActivity result = open(calculator, IndicativeIPAActivity.class);
		click(result, R.id.btnGoClientFinancingHome);
		Intent next;
		while ((next = Shadows.shadowOf(result).getNextStartedActivity()) != null) {
			assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		}
		assertEquals(View.VISIBLE, result.findViewById(R.id.bgTrans).getVisibility());
	}

	@Test
	public void aDocumentUntickedBeforeTheSignedConsentIsSubmittedLeavesItsList() throws Exception {
		sg.eldaza.mobile.activity.ContestFormActivity consent = newClientsConsentForm();
		type(consent, R.id.editTextClientName, "Tan Wei Ming");
		click(consent, R.id.chkIRAS);
		click(consent, R.id.btnSignNow);

		// The agent unticks the IRAS notice again before the signed consent is submitted.
		click(consent, R.id.chkIRAS);
		signOnThePad(consent);
		host.Platform.settle();
		click(consent, R.id.btnSubmit);
		AppRule.settleUntil(() -> Shadows.shadowOf(consent).peekNextStartedActivity() != null);

		java.lang.reflect.Field store = stubserver.PortalServer.class.getDeclaredField("store");
		store.setAccessible(true);
		com.google.gson.JsonObject kept = ((stubserver.Store) store.get(app.server())).find("portfolioConsents", "name", "Tan Wei Ming");
		assertTrue(kept.toString(), kept.has("signatureUrl"));
		assertEquals("[]", String.valueOf(kept.get("items")));
	}

	@Test
	public void eligibilityForAPrivatePropertyCountsTheHigherIncomeAndItsCertificateDownloads() throws Exception {
		IndicativeIPACalculatorActivity calculator = openCalculator();
		AppRule.click(calculator.findViewById(R.id.rdoPrivate));
		type(calculator, R.id.editTextFixMonthlySalaryB1, "9000");
		type(calculator, R.id.editTextAnnualIncomeB1, "130000");
		type(calculator, R.id.EditTextBorrower1Age, "01-Mar-1985");
		click(calculator, R.id.btnNext);
		AppRule.settleUntil(() -> Shadows.shadowOf(calculator).peekNextStartedActivity() != null);
		IndicativeIPAActivity result = open(calculator, IndicativeIPAActivity.class);
		assertEquals(1, ((ApplicationPO) result.getIntent().getSerializableExtra("APPLICATION_PO")).purchasePropertyType);
		TextView maxLoan = (TextView) result.findViewById(R.id.textViewMaxLoanValue);
		AppRule.settleUntil(() -> maxLoan.getText().toString().startsWith("$"));

		// Annual income / 12 (10,833) is higher than the salary: 55% of it (private property, TDSR) less
		// the client's car loan (600, kept from the seeded application) over 65 less the borrower's
		// age, at the 4% stress rate.
		int tenure = Math.min(30, 65 - (java.time.Year.now().getValue() - 1985));
		double perDollar = 0.04 / 12 / (1 - Math.pow(1 + 0.04 / 12, -tenure * 12));
		long expected = Math.round((130000 / 12.0 * 0.55 - 600) / perDollar / 1000) * 1000;
		assertEquals(maxLoan.getText().toString(), expected, Math.round(Double.parseDouble(maxLoan.getText().toString().replaceAll("[$,]", ""))));

		// The pre-qualification certificate is fetched as a PDF and opened.
		click(result, R.id.downloadReportLayout);
		assertEquals("application/pdf", viewed(result).getType());
		assertTrue(pdfShown(result).contains("Maximum loan: $" + expected));
	}

	/** The next viewer the app opens (screens of the app's silent re-login passed over). */
	static Intent viewed(Activity activity) {
		AppRule.settleUntil(() -> {
			Intent next;
			while ((next = Shadows.shadowOf(activity).peekNextStartedActivity()) != null && !Intent.ACTION_VIEW.equals(next.getAction())) {
				Shadows.shadowOf(activity).getNextStartedActivity();
			}
			return next != null;
		});
		return Shadows.shadowOf(activity).getNextStartedActivity();
	}

	/** The text of the one PDF the app downloaded to open (the app keeps only the latest). */
	static String pdfShown(Activity activity) {
		java.io.File[] pdfs = activity.getExternalFilesDir("/pdf/agentconnect").listFiles();
		assertEquals(1, pdfs.length);
		try {
			String pdf = new String(java.nio.file.Files.readAllBytes(pdfs[0].toPath()), java.nio.charset.StandardCharsets.ISO_8859_1);
			assertTrue(pdf, pdf.startsWith("%PDF"));
			return pdf;
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	static androidx.viewpager.widget.ViewPager pager(Activity activity) {
		return (androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.viewPager_pages);
	}

	static String shown(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void financingHubShowsTheEligibilityDownloadsTheProgressReportAndKeepsTheHomeClosingAccount() {
		Mortgage_ClientFolder_Activity folder = openFirstClient();
		Mortgage_Financing_Activity hub = enterHub(folder);
		assertTrue(shown(hub, R.id.mortgageAnalysisStatus), shown(hub, R.id.mortgageAnalysisStatus).matches("Max Loan: \\$[0-9,]+(\\.00)?"));
		// The client's progress report is fetched as a PDF and opened.
		click(hub, R.id.downloadReportLayout);
		assertEquals("application/pdf", viewed(hub).getType());
		assertTrue(pdfShown(hub).contains("Mortgage Progress Report"));
		tapRow((ListView) hub.findViewById(R.id.listViewClientFolder), 3);
		AppRule.settleUntil(() -> frame() && pager(hub).getCurrentItem() == 4);
		click(hub, R.id.layout_account_template);
		AppRule.settleUntil(() -> frame() && pager(hub).getCurrentItem() == 5);
		type(hub, R.id.editTextSalePrice, "1,200,000");
		type(hub, R.id.editTextOptionMoney, "12000");
		type(hub, R.id.editTextOptionExcerciseMoney, "48000");
		type(hub, R.id.editTextCpfRefund, "200000");
		type(hub, R.id.editTextRedemption, "300000");
		type(hub, R.id.editTextPropertyTax, "400");
		// the property tax's sign in the balance: the code reads the group's second choice as "less"
		app.tap(hub, "Less property tax");
		android.widget.RadioGroup sign = hub.findViewById(R.id.radioAddLessOne);
		assertEquals(1, sign.indexOfChild(sign.findViewById(sign.getCheckedRadioButtonId())));
		type(hub, R.id.editTextAgentCommisionAmount, "12000");
		click(hub, R.id.btnSubmit);
		host.Platform.settle();

		// Back in the client's folder, the agent opens the financing hub again: the closing shows.
		AppRule.click(hub.findViewById(R.id.imageView_back));
		Mortgage_Financing_Activity again = enterHub(folder);
		tapRow((ListView) again.findViewById(R.id.listViewClientFolder), 3);
		AppRule.settleUntil(() -> frame() && shown(again, R.id.purchaser_amount).startsWith("$"));
		// Price less option and exercise monies, plus the property tax; the vendor's less the CPF
		// refund, redemption and commission; 7 of the 13 amounts filled in.
		assertEquals("$1,140,400", shown(again, R.id.purchaser_amount));
		assertEquals("$628,400", shown(again, R.id.vendor_amount));
		assertEquals("53% Completed", shown(again, R.id.home_closing_report_status));
		click(again, R.id.btnViewReport);
		assertEquals("application/pdf", viewed(again).getType());
		assertTrue(pdfShown(again).contains("Balance to vendor: $628400"));
		click(again, R.id.layout_account_template);
		AppRule.settleUntil(() -> frame() && pager(again).getCurrentItem() == 5 && shown(again, R.id.editTextSalePrice).length() > 0);
		assertEquals("1200000", shown(again, R.id.editTextSalePrice));
		assertEquals("500000.0", shown(again, R.id.editTextCpfTotal));
	}

	/** Main menu → "Loan support docs" → submit → disclaimer consent → the document form. */
	LoanSupportDocActivity openLoanDocs() {
		MainActivity main = app.launchLoggedIn();
		app.tap(main, "Loan support docs");
		MortgageDocChooser chooser = open(main, MortgageDocChooser.class);
		click(chooser, R.id.relativeLayout_submitapplication);
		confirm();
		LoanSupportDocActivity form = open(chooser, LoanSupportDocActivity.class);
		AppRule.settleUntil(() -> frame() && form.findViewById(R.id.editTextName) != null);
		return form;
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	@Test
	public void loanDocumentsFormIsSavedLocallyAndItsDocumentPicturesAreKeptAndDeleted() throws Exception {
		LoanSupportDocActivity form = openLoanDocs();
		click(form, R.id.buttonLetterOfOffer);
		((android.widget.Spinner) form.findViewById(R.id.spinnerSalutation)).setSelection(1);
		host.Platform.settle();
		type(form, R.id.editTextName, "Tan Wei Ming");
		type(form, R.id.editTextLoanAmount, "850000");
		type(form, R.id.editText_Email, "weiming@example.com");
		type(form, R.id.editText_Contact, "91234567");
		click(form, R.id.buttonNext);

		AppRule.settleUntil(() -> frame() && ((androidx.viewpager.widget.ViewPager) form.findViewById(R.id.viewPager_pages)).getCurrentItem() == 1);
		MortgageAppDataSource store = new MortgageAppDataSource(form);
		store.open();
		java.util.List<CollateDocumentPO> saved = store.selectAllMortgageApplication();
		store.close();
		assertEquals(1, saved.size());
		CollateDocumentPO row = saved.get(0);
		assertEquals(Mortgage_Document.APPLICATION_TYPE_LETTER_OF_OFFER, row.applicationType);
		assertEquals("Ms", row.salutation);
		assertEquals("Tan Wei Ming", row.applicantName);
		assertEquals("850000", row.loanAmount);
		assertEquals("weiming@example.com", row.applicantEmail);
		assertEquals("91234567", row.applicantMobileNum);

		// A passport page picked from the photo library is kept on the device with the form, then deleted.
		android.widget.GridView passports = (android.widget.GridView) form.findViewById(R.id.gridView_Ic_Passport);
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		AppRule.click(AppRule.row(passports, 0));
		AppRule.clickRow(((androidx.appcompat.app.AlertDialog) latestAlert()).getListView(), 1);
		Intent pick = Shadows.shadowOf(form).getNextStartedActivity();
		assertEquals(sg.eldaza.mobile.activity.ExternalPhotoPickerActivity.class.getName(), pick.getComponent().getClassName());
		pickedPhoto(form, "passport.jpg");
		Shadows.shadowOf(form).receiveResult(pick, Activity.RESULT_OK, null);
		AppRule.settleUntil(() -> documents(form, row.id).size() == 1);
		sg.eldaza.mobile.domain.MortgageApplicationDocumentPO kept = documents(form, row.id).get(0);
		assertEquals(Mortgage_Document.IC_Passport_Type, kept.documentType);
		assertTrue(new java.io.File(kept.url).exists());
		AppRule.settleUntil(() -> frame() && passports.getAdapter().getCount() == 2);
		AppRule.click(AppRule.row(passports, 0).findViewById(R.id.imageViewDelete));
		host.Platform.settle();
		assertEquals(0, documents(form, row.id).size());
		assertFalse(new java.io.File(kept.url).exists());
		assertEquals(1, passports.getAdapter().getCount());
	}

	/** "Tap to sign", a finger's stroke on the pad, Done: the pad's result handed back to the signing screen. */
	void signOnThePad(Activity signing) {
		click(signing, R.id.textView_TabToSign);
		Intent toSign = Shadows.shadowOf(signing).peekNextStartedActivity();
		SignForm pad = app.follow(signing, SignForm.class);
		View sheet = pad.findViewById(R.id.SignatureCaptureView);
		AppRule.settleUntil(() -> frame() && sheet.getWidth() > 0 && sheet.getHeight() > 0);
		long t = android.os.SystemClock.uptimeMillis();
		sheet.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 20, 30, 0));
		sheet.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, 80, 60, 0));
		sheet.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_UP, 140, 40, 0));
		click(pad, R.id.buttonDone);
		assertTrue(pad.isFinishing());
		Shadows.shadowOf(signing).receiveResult(toSign, Shadows.shadowOf(pad).getResultCode(), Shadows.shadowOf(pad).getResultIntent());
	}

	/** The picture the photo picker hands back: a small JPEG, named in the list the app reads ("tempData"). */
	static void pickedPhoto(Activity activity, String name) throws java.io.IOException {
		java.io.File photo = new java.io.File(activity.getCacheDir(), name);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
			android.graphics.Bitmap.createBitmap(60, 40, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
		sg.eldaza.mobile.common.PackageUtil.setValueByKeyToSharedPreference(activity, null, "tempData",
				new com.google.gson.Gson().toJson(java.util.Collections.singletonList(photo.getAbsolutePath())));
	}

	/** The documents kept on the device for the saved form. */
	static java.util.List<sg.eldaza.mobile.domain.MortgageApplicationDocumentPO> documents(Activity activity, String formId) {
		MortgageAppDataSource store = new MortgageAppDataSource(activity);
		store.open();
		java.util.List<sg.eldaza.mobile.domain.MortgageApplicationDocumentPO> kept = store.selectMortgageDocumentsByPortfolioItemId(formId);
		store.close();
		return kept;
	}

	@Test
	public void titleSearchIsOrderedForTheApplicationsAddress() {
		Mortgage_Financing_Activity hub = openHub();
		tapIpaStep(hub, R.id.layout_quality_bankruptcy);
		BankruptcyActivity check = open(hub, BankruptcyActivity.class);
		click(check, R.id.btnSubmit);
		assertTrue(latestAlertMessage(), latestAlertMessage().contains("title search for 12 Bedok North Ave 3 #08-21"));
		confirm();
		AppRule.settleUntil(() -> Shadows.shadowOf(check).peekNextStartedActivity() != null);
		Intent back = Shadows.shadowOf(check).getNextStartedActivity();
		assertEquals(Mortgage_Financing_Activity.class.getName(), back.getComponent().getClassName());
		ApplicationPO ordered = (ApplicationPO) back.getSerializableExtra("APPLICATION_PO");
		assertEquals(1, ordered.titleDeedStatus);
		assertTrue(ordered.titleDeedId > 0);
	}

	@Test
	public void valuationOrderedForTheIpasHdbFlatPaysForItsSquareMetresInSquareFeet() {
		// The IPA's property becomes the HDB flat #05-12 at Blk 406 Ang Mo Kio Avenue 10, saved.
		Mortgage_ClientFolder_Activity folder = openFirstClient();
		Mortgage_Financing_Activity hub = enterHub(folder);
		tapIpaStep(hub, R.id.layout_view_address);
		EnterPropertyAddressActivity address = open(hub, EnterPropertyAddressActivity.class);
		android.widget.AutoCompleteTextView search = address.findViewById(R.id.editTextAutoCompleteAddress);
		search.setText("Ang Mo Kio");
		AppRule.settleUntil(() -> search.getAdapter() != null && search.getAdapter().getCount() > 0);
		search.getOnItemClickListener().onItemClick(null, null, 0, 0);
		AppRule.settleUntil(() -> ((android.widget.Spinner) address.findViewById(R.id.spinner_propertyType)).getCount() == 1);
		type(address, R.id.editTextBuiltIn, "05");
		type(address, R.id.editText_Unit, "12");
		click(address, R.id.btnSave);
		AppRule.settleUntil(() -> "560406".equals(application(2).get("postalCode").getAsString()));

		// Hub again → IPA → order valuation → order: the size is asked in square metres.
		AppRule.click(hub.findViewById(R.id.imageView_back));
		Mortgage_Financing_Activity again = enterHub(folder);
		tapIpaStep(again, R.id.layout_order_srx_valuation);
		EDMValuationReport why = open(again, EDMValuationReport.class);
		click(why, R.id.button_orderValuation);
		NewSrxValuationRequestActivity form = open(why, NewSrxValuationRequestActivity.class);
		assertEquals("Built-In Area (sqm)", shown(form, R.id.textViewStrataSize));
		type(form, R.id.editTextStrataSize, "92");
		click(form, R.id.button_submit);

		// 92 sqm is 990 sqft on the payment step, for the flat on floor 05, unit 12.
		ValuationPaymentActivity pay = open(form, ValuationPaymentActivity.class);
		AppRule.settleUntil(() -> texts(pay.getWindow().getDecorView()).contains(" sqft"));
		assertTrue(texts(pay.getWindow().getDecorView()), texts(pay.getWindow().getDecorView()).contains("990 sqft"));
		assertTrue(texts(pay.getWindow().getDecorView()), texts(pay.getWindow().getDecorView()).contains("# 05-12"));
	}

	/** The form's step showing now. */
	static android.app.Fragment step(IPAApplicationFormActivity form) {
		return form.getFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/** Hub → IPA form → personal details saved → employment details typed and saved → supporting documents. */
	IPAApplicationFormActivity openSupportingDocuments() {
		Mortgage_Financing_Activity hub = openHub();
		tapIpaStep(hub, R.id.layout_IPA_application_form);
		return toSupportingDocuments(open(hub, IPAApplicationFormActivity.class));
	}

	/** The IPA form just opened → personal details saved → employment details typed and saved → supporting documents. */
	IPAApplicationFormActivity toSupportingDocuments(IPAApplicationFormActivity form) {
		AppRule.settleUntil(() -> frame() && form.findViewById(R.id.spinner_martialStatus) != null
				&& ((android.widget.Spinner) form.findViewById(R.id.spinner_martialStatus)).getCount() > 0);
		click(form, R.id.btnNext);
		AppRule.settleUntil(() -> frame() && step(form) instanceof IPAApplicationEmploymentDetailFragment
				&& ((android.widget.Spinner) form.findViewById(R.id.spinner_employmentstatus1)).getCount() > 0);
		type(form, R.id.editTextCompanyNameB1, "Harbour Logistics");
		type(form, R.id.editTextDesignationB1, "Operations Manager");
		type(form, R.id.editText_employmentYear1, "6");
		click(form, R.id.btnNext);
		AppRule.settleUntil(() -> frame() && step(form) instanceof SupportingDocumentFragment);
		return form;
	}

	/** The documents of the application's property kept on the device (AgentConnect.db). */
	static java.util.List<sg.eldaza.mobile.domain.MortgageApplicationDocumentPO> keptDocuments(IPAApplicationFormActivity form) {
		return documents(form, String.valueOf(form.getApplicationPO().clientPortfolioItemId));
	}

	/** Supporting documents → Next → the first of the bankers listed → the review-and-sign step. */
	IPAApplicationFormActivity chooseBanker(IPAApplicationFormActivity form) {
		click(form, R.id.btnNext2);
		Mortgage_Find_Mortgage_Activity find = open(form, Mortgage_Find_Mortgage_Activity.class);
		AppRule.settleUntil(() -> frame() && count(find, R.id.listViewBankers) > 0);
		assertTrue(count(find, R.id.listViewBankers) >= 2);
		tapRow((ListView) find.findViewById(R.id.listViewBankers), 0);
		click(find, R.id.btnSBNext);
		AppRule.settleUntil(() -> Shadows.shadowOf(find).peekNextStartedActivity() != null);
		IPAApplicationFormActivity review = open(find, IPAApplicationFormActivity.class);
		AppRule.settleUntil(() -> frame() && step(review) instanceof ReviewAndSignFragment);
		return review;
	}

	@Test
	public void ipaApplicationGoesFromEmploymentThroughDocumentsAndBankerToASignedSubmission() throws Exception {
		IPAApplicationFormActivity form = openSupportingDocuments();
		ApplicationPO saved = form.getApplicationPO();
		assertEquals("Harbour Logistics", saved.applicants.get(0).company);
		assertEquals(72, saved.applicants.get(0).employmentDuration);

		// A payslip picked from the gallery is kept on the device and shown in its grid.
		SupportingDocumentFragment docs = (SupportingDocumentFragment) step(form);
		click(form, R.id.btnNext);
		android.widget.GridView payslips = (android.widget.GridView) form.findViewById(R.id.gridView_3_Months_Payslip);
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		AppRule.click(AppRule.row(payslips, 0));
		pickedPhoto(form, "payslip.jpg");
		docs.onActivityResult(6000, Activity.RESULT_OK, null);
		AppRule.settleUntil(() -> keptDocuments(form).size() == 1);
		assertEquals(Mortgage_Document.Three_Months_Payslip_Type, keptDocuments(form).get(0).documentType);
		assertTrue(new java.io.File(keptDocuments(form).get(0).url).exists());
		assertEquals(2, payslips.getAdapter().getCount());

		// Next: choose the banker, who opens the review with the application saved as IPA.
		IPAApplicationFormActivity review = chooseBanker(form);
		assertTrue(review.getApplicationPO().mortgageBanker != null);

		// The link for signing on the client's own phone goes out by e-mail.
		click(review, R.id.btnARemoteSigning);
		AppRule.settleUntil(() -> latestAlert() != null && latestAlert().findViewById(R.id.textViewEmail) != null);
		AppRule.click(latestAlert().findViewById(R.id.textViewEmail));
		Intent mail = Shadows.shadowOf(review).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT)
				.contains("IPA Application Form :" + app.server().baseUrl() + "/mortgages/sign?token="));
		AppRule.click(latestAlert().findViewById(R.id.textViewCancel));

		// The client signs with a finger on the pad.
		signOnThePad(review);
		AppRule.settleUntil(() -> review.findViewById(R.id.imageViewSignatureTap).getVisibility() == View.VISIBLE
				&& review.findViewById(R.id.textView_TabToSign).getVisibility() == View.GONE);

		// Submit, confirm: the bank gets the application and the time it was submitted shows.
		click(review, R.id.btnSubmit);
		click(review, R.id.btnSCYes);
		AppRule.settleUntil(() -> review.getApplicationPO() != null && latestAlert() != null
				&& latestAlert().findViewById(R.id.textViewSubmittedTime) != null
				&& ((TextView) latestAlert().findViewById(R.id.textViewSubmittedTime)).getText().length() > 0);
		assertTrue(((TextView) latestAlert().findViewById(R.id.textViewSubmittedTime)).getText().toString().matches(".*\\d.*"));
		assertTrue(review.getApplicationPO().applicants.get(0).signatureUrl.contains("/mortgage/signature?applicationId=" + review.getApplicationPO().id));
	}

	@Test
	public void aKeptPayslipIsShownWhenTheFormIsOpenedAgain() throws Exception {
		Mortgage_Financing_Activity hub = openHub();
		tapIpaStep(hub, R.id.layout_IPA_application_form);
		IPAApplicationFormActivity form = toSupportingDocuments(open(hub, IPAApplicationFormActivity.class));
		SupportingDocumentFragment docs = (SupportingDocumentFragment) step(form);
		click(form, R.id.btnNext);
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		AppRule.click(AppRule.row((android.widget.GridView) form.findViewById(R.id.gridView_3_Months_Payslip), 0));
		pickedPhoto(form, "payslip.jpg");
		docs.onActivityResult(6000, Activity.RESULT_OK, null);
		AppRule.settleUntil(() -> keptDocuments(form).size() == 1);

		// The form opened again from the hub comes to the documents step with the kept payslip.
		ViewGroup pager = (ViewGroup) hub.findViewById(R.id.viewPager_pages);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(R.id.layout_IPA_application_form) != null) {
				AppRule.click(pager.getChildAt(i).findViewById(R.id.layout_IPA_application_form));
			}
		}
		IPAApplicationFormActivity again = toSupportingDocuments(open(hub, IPAApplicationFormActivity.class));
		click(again, R.id.btnNext);
		assertEquals(2, ((android.widget.GridView) again.findViewById(R.id.gridView_3_Months_Payslip)).getAdapter().getCount());
	}

	/** Taps the grid's empty cell with storage mounted, picks "Photo library" and returns the picked file to the form. */
	static void pickFromLibraryThroughEmptyCell(IPAApplicationFormActivity form, android.widget.GridView grid, String name) throws java.io.IOException {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		AppRule.click(AppRule.row(grid, 0));
		assertTrue("no picker shown", latestAlert() instanceof androidx.appcompat.app.AlertDialog && latestAlert().isShowing());
		AppRule.clickRow(((androidx.appcompat.app.AlertDialog) latestAlert()).getListView(), 1);
		Intent pick = Shadows.shadowOf(form).getNextStartedActivity();
		assertEquals(sg.eldaza.mobile.activity.ExternalPhotoPickerActivity.class.getName(), pick.getComponent().getClassName());
		pickedPhoto(form, name);
		Shadows.shadowOf(form).receiveResult(pick, Activity.RESULT_OK, null);
	}

	@Test
	public void theEmptyCellOfACpfGridOpensThePickerAndThePickedStatementIsKept() throws Exception {
		IPAApplicationFormActivity form = openSupportingDocuments();
		click(form, R.id.btnNext);
		android.widget.GridView cpf = (android.widget.GridView) form.findViewById(R.id.gridView_CPF);
		pickFromLibraryThroughEmptyCell(form, cpf, "cpf.jpg");
		AppRule.settleUntil(() -> keptDocuments(form).size() == 1);
		assertEquals(Mortgage_Document.CPF_Type, keptDocuments(form).get(0).documentType);
		AppRule.settleUntil(() -> frame() && cpf.getAdapter().getCount() == 2);
	}

	@Test
	public void theEmptyCellOfTheOptionToPurchaseGridOpensThePickerAndThePickedOptionIsKept() throws Exception {
		// Hub → bank pre-approval → bank loan, full → the rates → step 5 of the bank loan: the option to purchase.
		Mortgage_Financing_Activity hub = openHub();
		click(hub, R.id.layoutPreApproval);
		IPAApplicationProcessActivity process = open(open(hub, IPAApplicationProcessActivity.class), IPAApplicationProcessActivity.class);
		click(process, R.id.layoutBankLoan);
		click(process, R.id.getFullBankLoan);
		click(process, R.id.btnSkipBankLoan);
		Mortgage_Find_Mortgage_Activity find = open(process, Mortgage_Find_Mortgage_Activity.class);
		click(find, R.id.Step5BL);
		IPAApplicationFormActivity form = open(find, IPAApplicationFormActivity.class);
		AppRule.settleUntil(() -> frame() && step(form) instanceof sg.eldaza.mobile.fragment.OptionToPurchaseFragment);
		android.widget.GridView otp = (android.widget.GridView) form.findViewById(R.id.gridView_otp);
		pickFromLibraryThroughEmptyCell(form, otp, "otp.jpg");
		String item = String.valueOf(form.getClientPortfolioItemPO().id);
		AppRule.settleUntil(() -> documents(form, item).size() == 1);
		assertEquals(Mortgage_Document.OTP, documents(form, item).get(0).documentType);
		AppRule.settleUntil(() -> frame() && otp.getAdapter().getCount() == 2);
	}

	@Test
	public void nextWithoutChoosingABankerAsksForOneAndSendsNone() {
		IPAApplicationFormActivity form = openSupportingDocuments();
		click(form, R.id.btnNext);
		click(form, R.id.btnNext2);
		Mortgage_Find_Mortgage_Activity find = open(form, Mortgage_Find_Mortgage_Activity.class);
		AppRule.settleUntil(() -> frame() && count(find, R.id.listViewBankers) > 0);
		click(find, R.id.btnSBNext);
		assertTrue(latestAlertMessage(), latestAlertMessage().contains("Please select a banker"));
		Intent next;
		while ((next = Shadows.shadowOf(find).getNextStartedActivity()) != null) {
			assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		}
	}

	@Test
	public void reviewAndSignKeepsAnEmptySignatureAndADeclinedSubmissionFromTheBank() {
		IPAApplicationFormActivity form = openSupportingDocuments();
		click(form, R.id.btnNext);
		IPAApplicationFormActivity review = chooseBanker(form);

		// Done on an empty pad hands back no signature: the step still asks for one.
		click(review, R.id.textView_TabToSign);
		Intent toSign = Shadows.shadowOf(review).peekNextStartedActivity();
		SignForm pad = app.follow(review, SignForm.class);
		click(pad, R.id.buttonDone);
		assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(pad).getResultCode());
		Shadows.shadowOf(review).receiveResult(toSign, Shadows.shadowOf(pad).getResultCode(), Shadows.shadowOf(pad).getResultIntent());
		host.Platform.settle();
		assertEquals(View.VISIBLE, review.findViewById(R.id.textView_TabToSign).getVisibility());
		assertNull(review.getApplicationPO().applicants.get(0).signatureUrl);

		// Submit, then No: the confirmation closes and nothing is sent.
		click(review, R.id.btnSubmit);
		assertEquals(View.VISIBLE, review.findViewById(R.id.bgSC).getVisibility());
		click(review, R.id.btnSCNo);
		assertEquals(View.GONE, review.findViewById(R.id.bgSC).getVisibility());
		assertTrue(latestAlert() == null || latestAlert().findViewById(R.id.textViewSubmittedTime) == null);
	}

	@Test
	public void findMortgageListsTheBanksRatesForTheClient() {
		Mortgage_Financing_Activity hub = openHub();
		click(hub, R.id.layoutMortgageRate);
		Mortgage_Find_Mortgage_Activity find = open(hub, Mortgage_Find_Mortgage_Activity.class);
		AppRule.settleUntil(() -> frame() && find.findViewById(R.id.listViewMortgageRates) != null
				&& count(find, R.id.listViewMortgageRates) > 0);
		assertEquals(2, count(find, R.id.listViewMortgageRates));
		String rates = texts(row(find, R.id.listViewMortgageRates, 0)) + texts(row(find, R.id.listViewMortgageRates, 1));
		assertTrue(rates, rates.indexOf("Harbour SORA Plus") < rates.indexOf("Straits SORA Flex") && !rates.contains("Fixed"));

		tapRow((ListView) find.findViewById(R.id.listViewMortgageRates), 0);
		AppRule.settleUntil(() -> frame() && ((androidx.viewpager.widget.ViewPager) find.findViewById(R.id.viewPager_pages)).getCurrentItem() == 1);
		String detail = texts((View) find.findViewById(R.id.tableLayout).getParent());
		assertTrue(detail, detail.contains("Harbour SORA Plus") && detail.contains("Legal subsidy of 0.5% of the loan")
				&& detail.contains("Year 1\n3M SORA + 0.60% = 3.05 %") && detail.contains("Year 3\n3M SORA + 1.00% = 3.45 %"));
	}

	// ---- rules and error paths the jobs rest on

	@Test
	public void vipEntryIsClosedWithoutASubscription() {
		MainActivity main = app.launchLoggedIn();
		main.goToMortgageVIPProgram(null); // a staff entry, hidden from agents: its handler, as for NPM
		Platform.settle();
		AppRule.settleUntil(() -> false);
		Intent next;
		while ((next = Shadows.shadowOf(main).getNextStartedActivity()) != null) {
			assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		}
	}

	@Test
	public void clientFolderRulesNewClientMustTickEveryPointAndDeleteRemovesAFolder() {
		Mortgage_Client_Folder_Activity folders = openClientFolders();

		click(folders, R.id.btnAddClient);
		RegisterMortgageClientActivity register = open(folders, RegisterMortgageClientActivity.class);
		click(register, R.id.btnStartNow);
		View benefits = (View) register.findViewById(R.id.checkBoxLoanPreApproval).getParent();
		AppRule.click(benefits.findViewById(R.id.btnNext));
		assertTrue(latestAlertMessage(), latestAlertMessage().contains("Please read and check all the points"));

		click(folders, R.id.btnDeleteClient);
		View ong = row(folders, R.id.listViewClients, 1);
		AppRule.click(ong.findViewById(R.id.btnDelete));
		confirm();
		AppRule.settleUntil(() -> count(folders, R.id.listViewClients) == 1);
		assertTrue(latestAlertMessage(), latestAlertMessage().contains("Delete successfully."));
		assertTrue(texts(row(folders, R.id.listViewClients, 0)).contains("Lim Mei Ling"));
	}

	@Test
	public void loanDocumentsFormNamesTheFirstMissingFieldAndSavesNothing() {
		LoanSupportDocActivity form = openLoanDocs();
		type(form, R.id.editTextName, "Tan Wei Ming");
		type(form, R.id.editTextLoanAmount, "850000");
		type(form, R.id.editText_Contact, "91234567");
		click(form, R.id.buttonNext);
		assertTrue(latestAlertMessage(), latestAlertMessage().contains("Please provide email address"));
		assertEquals(0, ((androidx.viewpager.widget.ViewPager) form.findViewById(R.id.viewPager_pages)).getCurrentItem());
		MortgageAppDataSource store = new MortgageAppDataSource(form);
		store.open();
		assertEquals(0, store.selectAllMortgageApplication().size());
		store.close();
	}

	@Test
	public void calculatorRejectsAnAnnualIncomeBelowTheMonthlyAndAMissingBirthday() {
		IndicativeIPACalculatorActivity calculator = openCalculator();
		type(calculator, R.id.editTextFixMonthlySalaryB1, "9000");
		type(calculator, R.id.editTextAnnualIncomeB1, "9000");
		type(calculator, R.id.EditTextBorrower1Age, "01-Mar-1985");
		click(calculator, R.id.btnNext);
		assertTrue(latestAlertMessage(), latestAlertMessage().contains("Annual Income should be higher than monthly income"));

		type(calculator, R.id.editTextAnnualIncomeB1, "130000");
		type(calculator, R.id.EditTextBorrower1Age, "");
		click(calculator, R.id.btnNext);
		assertTrue(latestAlertMessage(), latestAlertMessage().contains("Please provide Borrower 1 birthday"));
		Intent next;
		while ((next = Shadows.shadowOf(calculator).getNextStartedActivity()) != null) {
			assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		}
	}

	@Test
	public void rateSearchFiltersByRateTypeAndPropertyType() {
		Mortgage_Financing_Activity hub = openHub();
		click(hub, R.id.layoutMortgageRate);
		Mortgage_Find_Mortgage_Activity find = open(hub, Mortgage_Find_Mortgage_Activity.class);
		AppRule.settleUntil(() -> frame() && find.findViewById(R.id.listViewMortgageRates) != null
				&& count(find, R.id.listViewMortgageRates) > 0);
		click(find, R.id.rdoFixed);
		AppRule.settleUntil(() -> count(find, R.id.listViewMortgageRates) == 1);
		assertEquals(1, count(find, R.id.listViewMortgageRates));
		assertTrue(texts(row(find, R.id.listViewMortgageRates, 0)).contains("Harbour Fixed 2"));

		click(find, R.id.rdoFloating);
		click(find, R.id.rdoHDB);
		AppRule.settleUntil(() -> count(find, R.id.listViewMortgageRates) == 1
				&& texts(row(find, R.id.listViewMortgageRates, 0)).contains("Harbour SORA Plus"));
		assertEquals(1, count(find, R.id.listViewMortgageRates));
	}
}
