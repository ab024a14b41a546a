package host;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

	/** Opens the menu entry, logs in through the dialog it shows, and opens the entry again. */
	public MainActivity loggedInAt(String entry, String subscription) {
		if (subscription != null) {
			server.grantSubscription(EMAIL, subscription);
		}
		MainActivity main = launch();
		tap(main, entry);
		login(EMAIL, PASSWORD);
		main = follow(main, MainActivity.class);
		tap(main, entry);
		return main;
	}

	/** Fills the app's login dialog (the latest one shown) and taps its login button. */
	public Dialog login(String email, String password) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText_username)).setText(email);
		((EditText) dialog.findViewById(R.id.editText_password)).setText(password);
		click(dialog.findViewById(R.id.textView_login));
		settleUntil(() -> answered(dialog));
		return ShadowDialog.getLatestDialog();
	}

	/** The login dialog has its server's answer: it closed, or a dialog other than the progress dialog shows over it. */
	static boolean answered(Dialog login) {
		Dialog latest = ShadowDialog.getLatestDialog();
		return !login.isShowing() || latest != login && !(latest instanceof ProgressDialog) && latest.isShowing();
	}

	/** Taps the visible view whose text is the label. */
	public void tap(Activity activity, String label) {
		View view = find(activity.getWindow().getDecorView(), label);
		if (view == null) {
			throw new AssertionError("no visible \"" + label + "\" on " + activity.getClass().getSimpleName() + ":\n" + text(activity));
		}
		click(view);
		Platform.settle();
	}

	/**
	 * Taps a screen control as the user does: it must be shown, have a width and a height, and lie
	 * within its window once scrolled into view. As a touch does, the tap goes to the view or, when
	 * it takes no clicks, to the nearest enclosing view that does (not past a list: rows are
	 * tapped through clickRow).
	 */
	public static boolean click(View view) {
		reach(view);
		View target = view;
		while (!target.isClickable() && target.getParent() instanceof View && !(target.getParent() instanceof AdapterView)) {
			target = (View) target.getParent();
		}
		boolean handled = (target.isClickable() ? target : view).performClick();
		Platform.frames(view);
		return handled;
	}

	/** Taps the row at the position through its list, on the row laid out once the list shows it. */
	public static boolean clickRow(AdapterView<?> list, int position) {
		View row = row(list, position);
		return list.performItemClick(row, position, list.getAdapter().getItemId(position));
	}

	/** The row at the position as the list lays it out once scrolled to it, for taps on its parts. */
	public static View row(AdapterView<?> list, int position) {
		reach(list);
		list.setSelection(position);
		Platform.settle();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		if (row == null) {
			throw new AssertionError("row " + position + " of " + name(list) + " is not laid out");
		}
		return reach(row);
	}

	/** Refuses a view that is not shown, has no size, or is not within its window after being scrolled into view. */
	public static View reach(View view) {
		if (view == null) {
			throw new AssertionError("no such view");
		}
		if (!view.isShown()) {
			throw new AssertionError(name(view) + " is not shown");
		}
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		Platform.settle();
		Rect visible = new Rect();
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			throw new AssertionError(name(view) + " has no size (" + view.getWidth() + "x" + view.getHeight() + ")");
		}
		if (!view.getGlobalVisibleRect(visible)) {
			throw new AssertionError(name(view) + " is not within its window");
		}
		return view;
	}

	private static String name(View view) {
		String id = "";
		try {
			id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			id = "#" + view.getId();
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		return view.getClass().getSimpleName() + (id.isEmpty() ? "" : " " + id) + text;
	}

	/** Starts the activity that the given one asked for last, as the system would. */
	public <T extends Activity> T follow(Activity from, Class<T> expected) {
		if (Shadows.shadowOf(from).peekNextStartedActivity() == null) {
			settleUntil(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
		}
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

	/** Waits for the screen to show every text; returns what it shows. */
	public static String waitFor(Activity activity, String... texts) {
		settleUntil(() -> {
			String screen = text(activity);
			for (String t : texts) {
				if (!screen.contains(t)) {
					return false;
				}
			}
			return true;
		});
		return text(activity);
	}

	public static void assertShows(String screen, String... texts) {
		for (String t : texts) {
			if (!screen.contains(t)) {
				throw new AssertionError("missing \"" + t + "\" in:\n" + screen);
			}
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
