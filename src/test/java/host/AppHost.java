package host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import sg.eldaza.mobile.activity.MainActivity;
import stubserver.PortalServer;

/**
 * The app's host here: starts the stand-in portal server, points the app's serverUrlBase at it,
 * launches the launcher activity (MainActivity under MyApplication) through Robolectric and prints
 * what the screen shows. Run by the README's start command, not by `mvn test`.
 * -Dopen=<label>  taps the visible view whose text is that label (e.g. a main-menu entry) and
 *                 prints the screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void start() throws Exception {
		PortalServer server = PortalServer.start(Integer.getInteger("portal.port", 0));
		try {
			Platform.start(server.baseUrl());
			Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			Platform.settle();
			print(activity);
			String open = System.getProperty("open");
			if (open != null && !open.isEmpty()) {
				View target = find(activity.getWindow().getDecorView(), open);
				if (target == null) {
					System.out.println("== no visible entry named \"" + open + "\"");
					return;
				}
				target.performClick();
				Platform.settle();
				Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
				if (next != null && next.getComponent() != null) {
					Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
					Activity opened = Robolectric.buildActivity(cls, next).setup().get();
					Platform.settle();
					print(opened);
				} else {
					print(activity);
				}
			}
		} finally {
			server.stop();
		}
	}

	private static void print(Activity activity) {
		System.out.println("== screen: " + activity.getClass().getSimpleName());
		printTexts(activity.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog:");
			printTexts(dialog.getWindow().getDecorView());
		}
	}

	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				System.out.println("  " + text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}

	private static View find(View view, String label) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && label.equalsIgnoreCase(String.valueOf(((TextView) view).getText()).trim())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
