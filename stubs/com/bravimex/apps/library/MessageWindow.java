/*
 * Stand-in for the maker's message window: a dialog with a title, a message and a confirm button.
 * The "only once" form remembers its key in the app's preferences and shows nothing again.
 */
package com.bravimex.apps.library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

public class MessageWindow {

	public static void showStringMessage(Activity activity, String title, String message, String appName, String confirm) {
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(confirm, null)
				.show();
	}

	public static void showStringMessageOnlyOnce(Activity activity, String title, String message, String appName, String key, String confirm) {
		SharedPreferences prefs = activity.getSharedPreferences(appName, Context.MODE_PRIVATE);
		if (prefs.getBoolean(key, false)) {
			return;
		}
		prefs.edit().putBoolean(key, true).apply();
		showStringMessage(activity, title, message, appName, confirm);
	}
}
