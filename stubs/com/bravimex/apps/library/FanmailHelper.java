/*
 * Stand-in for the maker's fan mail helper: a send chooser with a message about the app.
 */
package com.bravimex.apps.library;

import android.app.Activity;
import android.content.Intent;

public class FanmailHelper {

	public static void PresentFanmail(Activity activity, String appName) {
		Intent mail = new Intent(Intent.ACTION_SEND);
		mail.setType("text/plain");
		mail.putExtra(Intent.EXTRA_SUBJECT, appName + " fan mail");
		mail.putExtra(Intent.EXTRA_TEXT, "A note about " + appName + ": ");
		activity.startActivity(Intent.createChooser(mail, "Send fan mail using"));
	}
}
