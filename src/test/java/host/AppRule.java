package host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import sg.eldaza.mobile.activity.MainActivity;
import sg.eldaza.mobile.activity.R;
import stubserver.PortalServer;

/**
 * Test side of the host: a fresh stand-in portal server per test, the platform set up as on a
 * device, and the user's own moves (launch, tap a label, type, log in through the app's dialog).
 */
public class AppRule extends ExternalResource {

	public static final String EMAIL = "agent.tan@agents.example";
	public static final String PASSWORD = "Passw0rd!";

	private PortalServer server;

	@Override
	protected void before() throws Throwable {
		server = PortalServer.start(0);
		Platform.start(server.baseUrl());
	}

	@Override
	protected void after() {
		server.stop();
	}

	public PortalServer server() {
		return server;
	}

	/** Launches the launcher activity as the user does. */
	public MainActivity launch() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Platform.settle();
		return main;
	}

	/** Launches the app, opens the login dialog from a main-menu entry and logs in through it. */
	public MainActivity launchLoggedIn() {
		MainActivity main = launch();
		tap(main, "My alerts");
		login(EMAIL, PASSWORD);
		return launch();
	}

	/** Fills the app's login dialog (the latest one shown) and taps its login button. */
	public Dialog login(String email, String password) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText_username)).setText(email);
		((EditText) dialog.findViewById(R.id.editText_password)).setText(password);
		dialog.findViewById(R.id.textView_login).performClick();
		settleUntil(() -> ShadowDialog.getLatestDialog() != dialog || !dialog.isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** Taps the visible view whose text is the label. */
	public void tap(Activity activity, String label) {
		View view = find(activity.getWindow().getDecorView(), label);
		if (view == null) {
			throw new AssertionError("no visible \"" + label + "\" on " + activity.getClass().getSimpleName() + ":\n" + text(activity));
		}
		view.performClick();
		Platform.settle();
	}

	/** Starts the activity that the given one asked for last, as the system would. */
	public <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		if (next == null || next.getComponent() == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
		}
		if (!next.getComponent().getClassName().equals(expected.getName())) {
			throw new AssertionError("started " + next.getComponent().getClassName() + ", expected " + expected.getName());
		}
		T activity = Robolectric.buildActivity(expected, next).setup().get();
		Platform.settle();
		return activity;
	}

	/** Waits (up to 10 s) for the app's background work to make the condition true. */
	public static void settleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		Platform.settle();
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Platform.settle();
		}
	}

	/** The texts the screen shows (visible views), with the latest dialog's when it shows. */
	public static String text(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			collect(dialog.getWindow().getDecorView(), out);
		}
		return out.toString();
	}

	public static String text(Dialog dialog) {
		StringBuilder out = new StringBuilder();
		collect(dialog.getWindow().getDecorView(), out);
		return out.toString();
	}

	/** The texts a view shows, laid out or not (such as a row an adapter makes): its visible views' texts. */
	public static String rowText(View view) {
		StringBuilder out = new StringBuilder();
		collectRow(view, out);
		return out.toString();
	}

	/** The texts of every row the list's adapter holds, not just the ones laid out. */
	public static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		if (list.getAdapter() != null) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				collectRow(list.getAdapter().getView(i, null, list), out);
			}
		}
		return out.toString();
	}

	private static void collectRow(View view, StringBuilder out) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectRow(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private static void collect(View view, StringBuilder out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	public static View find(View view, String label) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && label.equalsIgnoreCase(((TextView) view).getText().toString().trim())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
