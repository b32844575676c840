/*
 * Robolectric tests of CameraActivity's scan flow, driven by a tap on the preview or by the scan
 * helper inherited from HostTestBase, with time moved on by its idle helpers. A scan shows the
 * scan bar and a scanning message; once the bar's animation ends, the readout reads "Result: N %"
 * in a colour that depends on the outcome. A single-tap result is a failure: it asks for storage,
 * saves a picture and counts the attempt in the "prefs" preferences. A double-tap result is a
 * grant, which either warns about recent failures or closes the activity. Each test starts from
 * its own launch() call.
 */
package com.bravimex.camera.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

public class ScanTest extends HostTestBase {

	/**
	 * Checks the readout's whole form and returns only the number between prefix and suffix, so
	 * "Result: 97 %" gives "97"; the text itself is the failure message.
	 */
	private static String resultValue(TextView readout) {
		String text = readout.getText().toString();
		assertTrue(text, text.startsWith("Result: ") && text.endsWith(" %"));
		return text.substring("Result: ".length(), text.length() - 2);
	}

	@Test
	public void singleTapFailsAndCapturesDoubleTapGrants() {
		CameraActivity activity = launch();
		TextView readout = activity.findViewById(R.id.tvTextArea);
		View bar = activity.findViewById(R.id.ivScanBar);
		View preview = activity.findViewById(R.id.camera_preview);

		preview.performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		// The scanning message resource is a comma-separated list, and any one entry is accepted,
		// so the test does not rely on which entry is picked.
		assertTrue(Arrays.asList(app.getString(R.string.scanning_message).split(",")).contains(readout.getText().toString()));
		assertEquals(Color.parseColor(app.getString(R.string.scanning_color)), readout.getCurrentTextColor());
		runAnimation(bar);
		assertEquals(View.GONE, bar.getVisibility());
		assertTrue(Arrays.asList(app.getString(R.string.single_tap_scan).split(",")).contains(resultValue(readout)));
		assertEquals(Color.parseColor(app.getString(R.string.scan_done_color)), readout.getCurrentTextColor());
		// The capture asks for storage first.
		assertEquals(CameraActivity.PERMISSION_REQUEST_STORAGE, shadowOf(activity).getLastRequestedPermission().requestCode);

		idleFor(1000);
		preview.performClick();
		scan(activity, 2);
		// A double-tap scan must give a value from 95 to 100, both ends included.
		int value = Integer.parseInt(resultValue(readout));
		assertTrue(value >= 95 && value <= 100);
		assertEquals(Color.parseColor(app.getString(R.string.dbl_done_color)), readout.getCurrentTextColor());
		ImageView lock = activity.findViewById(R.id.ivLock);
		// The lock shows the accept image, checked by the resource the drawable was created from.
		assertEquals(R.drawable.btn_lock_accept, shadowOf(lock.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void lockedModeEatsKeysKeepsFailuresAndWarnsOnGrant() {
		CameraActivity activity = launch();
		SharedPreferences prefs = app.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
		// Both keys must report as handled, and after the drawer settles it stays closed and the
		// activity keeps running, so neither key reaches its usual action.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		settle(drawer);
		assertFalse(drawer.isDrawerOpen(GravityCompat.END));
		assertFalse(activity.isFinishing());

		scan(activity, 1);
		answerStorage(activity, true);
		// One failed scan with storage granted leaves exactly one picture in this folder under the
		// public Pictures directory.
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Camera App Core");
		assertEquals(1, folder.listFiles().length);
		assertEquals(1, prefs.getInt("lock_attempts", 0));
		assertEquals(1, prefs.getInt("recent_lock_attempts", 0));
		assertNotNull(navItem(activity, "Failed attempts (1)"));

		idleFor(2600);
		scan(activity, 2);
		idleFor(1300);
		AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
		// The warning's message has the failure count between spaces.
		assertTrue(((TextView) warning.findViewById(android.R.id.message)).getText().toString().contains(" 1 "));
		// The -1 default makes a missing key fail the check; the grant resets only the recent
		// count, while the total stays at 1.
		assertEquals(0, prefs.getInt("recent_lock_attempts", -1));
		assertEquals(1, prefs.getInt("lock_attempts", 0));

		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(FailedAttemptsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void grantClosesWhenNoFailuresAndWarningNoOrCancelCloses() {
		CameraActivity activity = launch();
		// With no failures on record, a grant finishes the activity once 1300 ms have passed.
		scan(activity, 2);
		idleFor(1300);
		assertTrue(activity.isFinishing());

		activity = launch();
		// failThenGrant returns the warning dialog; its negative button and a cancel both finish
		// the activity.
		failThenGrant(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());

		activity = launch();
		failThenGrant(activity).cancel();
		idle();
		assertTrue(activity.isFinishing());
	}
}
