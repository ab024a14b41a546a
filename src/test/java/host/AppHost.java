package host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import sg.eldaza.mobile.activity.MainActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.dialog.LoginDialog;
import stubserver.PortalServer;

/**
 * The app's host here: starts the stand-in portal server, points the app's serverUrlBase at it,
 * launches the launcher activity (MainActivity under MyApplication) through Robolectric and prints
 * what the screen shows. Run by the README's start command, not by `mvn test`.
 * -Dopen=<label>             taps the visible entry with that text and prints the latest dialog
 *                            the tap shows, or else the screen it opens;
 * -Dlogin=<e-mail>:<password> types these into the app's login dialog when the entry asks for it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void start() throws Exception {
		PortalServer server = PortalServer.start(Integer.getInteger("portal.port", 0));
		try {
			System.out.println("== portal stand-in: " + server.baseUrl());
			Platform.start(server.baseUrl());
			Activity main = launch();
			String open = System.getProperty("open");
			if (open == null || open.isEmpty()) {
				return;
			}
			Activity shown = tap(main, open);
			String login = System.getProperty("login");
			if (login != null && login.contains(":") && ShadowDialog.getLatestDialog() instanceof LoginDialog) {
				Dialog dialog = ShadowDialog.getLatestDialog();
				((EditText) dialog.findViewById(R.id.editText_username)).setText(login.substring(0, login.indexOf(':')));
				((EditText) dialog.findViewById(R.id.editText_password)).setText(login.substring(login.indexOf(':') + 1));
				int before = ShadowDialog.getShownDialogs().size();
				AppRule.click(dialog.findViewById(R.id.textView_login));
				AppRule.settleUntil(() -> AppRule.answered(dialog));
				if (dialog.isShowing()) {
					print(shown, before);
				} else {
					main = launch();
					shown = tap(main, open);
				}
			}
		} finally {
			server.stop();
		}
	}

	private static Activity launch() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Platform.settle();
		print(main);
		return main;
	}

	/** Taps the entry; prints and returns the activity it starts, or the same one when it starts none. */
	private static Activity tap(Activity activity, String label) throws Exception {
		View target = AppRule.find(activity.getWindow().getDecorView(), label);
		if (target == null) {
			System.out.println("== no visible entry named \"" + label + "\"");
			return activity;
		}
		// starts asked for before the tap (the login's own) are not the tap's
		while (Shadows.shadowOf(activity).getNextStartedActivity() != null) {
		}
		int before = ShadowDialog.getShownDialogs().size();
		AppRule.click(target);
		AppRule.settleUntil(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null
				|| shownSince(before) != null && !(shownSince(before) instanceof android.app.ProgressDialog));
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		if (next == null || next.getComponent() == null) {
			print(activity, before);
			return activity;
		}
		Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity opened = Robolectric.buildActivity(cls, next).setup().get();
		Platform.settle();
		print(opened, before);
		return opened;
	}

	/** The latest dialog shown since the tap (the count of dialogs shown before it) that still shows, or null. */
	private static Dialog shownSince(int dialogsBefore) {
		java.util.List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= dialogsBefore; i--) {
			if (dialogs.get(i).isShowing()) {
				return dialogs.get(i);
			}
		}
		return null;
	}

	/** Prints the latest dialog shown since the tap while it shows, else the screen. */
	private static void print(Activity activity, int dialogsBefore) {
		Dialog dialog = shownSince(dialogsBefore);
		if (dialog != null) {
			System.out.println("== dialog: " + dialog.getClass().getSimpleName() + " on " + activity.getClass().getSimpleName());
			lines(AppRule.text(dialog));
			return;
		}
		print(activity);
	}

	private static void print(Activity activity) {
		System.out.println("== screen: " + activity.getClass().getSimpleName());
		lines(AppRule.text(activity));
	}

	private static void lines(String text) {
		for (String line : text.split("\n")) {
			if (!line.trim().isEmpty()) {
				System.out.println("  " + line.trim());
			}
		}
	}
}
