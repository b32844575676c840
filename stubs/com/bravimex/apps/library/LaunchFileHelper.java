/*
 * Stand-in for the maker's launch file helper: the file named by the launch intent's data, and
 * its lower-case extension.
 */
package com.bravimex.apps.library;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.Locale;

public class LaunchFileHelper {

	public static class FileInformationHolder {
		public boolean hasFile = false;
		public String ext = "";
		public File file;
	}

	public static FileInformationHolder getFileFromIntent(Activity activity, Intent intent) {
		FileInformationHolder fih = new FileInformationHolder();
		Uri data = intent == null ? null : intent.getData();
		if (data != null && data.getPath() != null) {
			fih.file = new File(data.getPath());
			String name = fih.file.getName();
			int dot = name.lastIndexOf('.');
			fih.ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
			fih.hasFile = true;
		}
		return fih;
	}
}
