package sg.eldaza.mobile.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;

/**
 * Opens the user's e-mail app with a composed message through ACTION_SEND.
 */
public class EmailUtil {

	public static void sendTextEmail(Context context, String to, String subject, String body) {
		send(context, to, subject, body, "text/plain");
	}

	public static void sendHTMLEmail(Context context, String to, String subject, String html) {
		send(context, to, subject, Html.fromHtml(html), "text/html");
	}

	private static void send(Context context, String to, String subject, CharSequence body, String type) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(type);
		if (!StringUtil.isNullOrEmpty(to)) {
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		Intent chooser = Intent.createChooser(intent, "Send email");
		// An application context cannot start an activity in its own task.
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
