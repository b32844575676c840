/*
 * Stand-in for the maker's theme helper: AppCompat themes with or without an action bar, bars in
 * the app's colour, and the colour arithmetic the app calls ("#RRGGBB" strings).
 */
package com.bravimex.apps.library;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import androidx.appcompat.app.AppCompatActivity;

public class ThemeSetter {

	public static void setTheme(Activity activity, String color) {
		activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar);
	}

	public static void setThemeNoTitlebar(Activity activity, String color) {
		activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
	}

	public static void setActionBar(AppCompatActivity activity, String color) {
		if (activity.getSupportActionBar() != null) {
			activity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
		}
	}

	public static void setNavAndStatusBar(Activity activity, String color) {
		int dark = Color.parseColor(darkenColor(color));
		activity.getWindow().setStatusBarColor(dark);
		activity.getWindow().setNavigationBarColor(dark);
	}

	/** The colour at 80% of its brightness, as "#RRGGBB". */
	public static String darkenColor(String color) {
		float[] hsv = new float[3];
		Color.colorToHSV(Color.parseColor(color), hsv);
		hsv[2] *= 0.8f;
		return String.format("#%06X", 0xFFFFFF & Color.HSVToColor(hsv));
	}

	/** Black on light colours, white on dark ones. */
	public static String getForeground(String color) {
		int c = Color.parseColor(color);
		double luminance = 0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c);
		return luminance > 150 ? "#000000" : "#FFFFFF";
	}
}
