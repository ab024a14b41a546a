/*
 * Robolectric tests that drive the app through the AppRule helper: each launches MainActivity and
 * taps the "My alerts" entry, then checks the login dialog, what UserDao holds after a good or
 * wrong password, and the screen that follows.
 */
package sg.eldaza.mobile.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import host.AppRule;
import sg.eldaza.mobile.activity.MainActivity;
import sg.eldaza.mobile.activity.MyApplication;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.LoginDialog;

@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

	@Rule
	public AppRule app = new AppRule();

	@Test
	public void appStartsOnItsMainMenuAndAnEntryAsksForLogin() {
		// Checks that Robolectric built the app's own MyApplication rather than a default
		// Application.
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		MainActivity main = app.launch();
		String screen = AppRule.text(main);
		assertTrue(screen, screen.contains("My alerts") && screen.contains("Calculators") && screen.contains("Feedback"));

		app.tap(main, "My alerts");
		// An entry that needs an account must open a LoginDialog, which ShadowDialog reports as
		// the latest dialog shown.
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
	}

	@Test
	public void goodLoginStoresTheUserAndReopensTheMainScreen() {
		MainActivity main = app.launch();
		app.tap(main, "My alerts");
		app.login(AppRule.EMAIL, AppRule.PASSWORD);

		assertEquals("1001", UserDao.getUserId(main));
		assertEquals(AppRule.EMAIL, UserDao.getUserEmail(main));
		// After a good login the next screen must again be a MainActivity.
		assertEquals(MainActivity.class, app.follow(main, MainActivity.class).getClass());
	}

	@Test
	public void wrongPasswordShowsTheServersErrorAndStoresNoUser() {
		MainActivity main = app.launch();
		app.tap(main, "My alerts");
		Dialog shown = app.login(AppRule.EMAIL, "wrong");

		assertTrue(AppRule.text(shown).contains("Invalid e-mail or password."));
		// A stored user counts as absent whether the id is null or empty.
		assertTrue(UserDao.getUserId(main) == null || UserDao.getUserId(main).isEmpty());
	}
}
