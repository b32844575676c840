/*
 * Covers the settings drawer at the END edge and what its rows do: mail, the failed-attempts
 * screen, the lock-screen switch with its service and short scan, instructions, premium, licence
 * files and app sharing. Rows are found by exact text through navItem, and settle runs the
 * drawer's slide before its state is asserted.
 */
package com.bravimex.camera.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bravimex_apps.apeappsbillinglibrary.PremiumHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

public class DrawerTest extends HostTestBase {

	private static void key(CameraActivity activity, int code) {
		// Calls onKeyDown directly as a key press would; the return value is ignored here.
		activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	private static String dialogMessage() {
		// Reads the message view of the most recently shown dialog.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void drawerOpensAndClosesAndItemsReachTheirBranches() {
		CameraActivity activity = launchUnlocked();
		DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);

		activity.findViewById(R.id.ivSettings).performClick();
		// The settings icon, back and menu all drive the same drawer: back closes it when open and
		// menu opens it when closed.
		settle(drawer);
		assertTrue(drawer.isDrawerOpen(GravityCompat.END));
		key(activity, KeyEvent.KEYCODE_BACK);
		settle(drawer);
		assertFalse(drawer.isDrawerOpen(GravityCompat.END));
		key(activity, KeyEvent.KEYCODE_MENU);
		settle(drawer);
		assertTrue(drawer.isDrawerOpen(GravityCompat.END));

		navItem(activity, "Fan Mail").performClick();
		settle(drawer);
		assertFalse(drawer.isDrawerOpen(GravityCompat.END));
		// Fan Mail closes the drawer and starts a chooser whose inner intent is an ACTION_SEND.
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());

		// The 1 in the row's text is the single failed picture launchUnlocked kept.
		navItem(activity, "Failed attempts (1)").performClick();
		assertEquals(FailedAttemptsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		navItem(activity, "Sponsor").performClick();
		assertFalse(activity.isFinishing());
	}

	@Test
	public void lockScreenItemTogglesAndScreenOffBringsUpShortScan() {
		CameraActivity activity = launch();
		String item = "Lock screen with Camera App Core";
		// The row's background shows the setting: one colour while off, another once the click
		// turns it on.
		assertEquals(0xFFF44336, ((ColorDrawable) navItem(activity, item).getBackground()).getColor());
		navItem(activity, item).performClick();
		assertTrue(app.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("use_lock_screen", false));
		assertEquals("Lockscreen Enabled", ShadowToast.getTextOfLatestToast());
		assertEquals(0xFF4CAF50, ((ColorDrawable) navItem(activity, item).getBackground()).getColor());

		// Turning the lock screen on starts LockService; creating it from that intent registers
		// the screen-off receiver for the broadcast below.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(LockService.class.getName(), service.getComponent().getClassName());
		ServiceController<LockService> lockService = Robolectric.buildService(LockService.class, service).create();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		Intent lock = shadowOf(app).getNextStartedActivity();
		assertTrue(lock.getBooleanExtra("from_lock", false));
		// The broadcast starts the camera with from_lock and FLAG_ACTIVITY_NEW_TASK, which Android
		// requires when an activity is started from outside an activity.
		assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		CameraActivity locked = launch(lock);
		DrawerLayout drawer = locked.findViewById(R.id.drawer_layout);
		// Launched from the lock, the drawer cannot open and its icon is hidden, and a tap starts
		// a scan whose bar runs for 500 ms.
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.END));
		assertEquals(View.GONE, locked.findViewById(R.id.ivSettings).getVisibility());
		locked.findViewById(R.id.camera_preview).performClick();
		assertEquals(500, locked.findViewById(R.id.ivScanBar).getAnimation().getDuration());
		scan(locked, 1);
		idleFor(500);
		// Once that scan finishes and 500 ms pass, the app kills its own process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		// With the service destroyed its receiver is gone, so the next screen-off starts nothing.
		lockService.destroy();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());

		navItem(activity, item).performClick();
		assertFalse(app.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("use_lock_screen", true));
		assertEquals("Lockscreen Disabled", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void instructionsShowOnceAtFirstLaunchAndOnDemand() {
		String message = app.getString(R.string.first_run_message);
		launch();
		// The first launch shows the instructions; the second launch adds no dialog, while the
		// Instructions row shows them on demand.
		assertEquals(message, dialogMessage());
		int shown = ShadowDialog.getShownDialogs().size();

		CameraActivity again = launch();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		navItem(again, "Instructions").performClick();
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		assertEquals(message, dialogMessage());
	}

	@Test
	public void unpaidSeesPremiumItemAndBannerUntilAnUpgrade() throws Exception {
		CameraActivity activity = launch();
		ViewGroup ads = activity.findViewById(R.id.llAdContainer);
		assertEquals(1, ads.getChildCount());
		navItem(activity, "Premium").performClick();
		assertEquals("Buying is not available in this build", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.checkIfUpgradeAvailable());

		// ph is private, so reflection reaches the PremiumHelper to record a purchase; that
		// removes the banner, thanks the user and ends upgrade availability.
		Field billing = CameraActivity.class.getDeclaredField("ph");
		billing.setAccessible(true);
		((PremiumHelper) billing.get(activity)).recordPurchaseForTest("2");
		assertEquals(0, ads.getChildCount());
		assertEquals("Thank you for your support!", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.checkIfUpgradeAvailable());
	}

	@Test
	public void licenceKeyFileIsRefused() {
		// Opening a .AMK file is refused with a toast and changes neither upgrade availability nor
		// the banner.
		Intent open = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(app.getCacheDir(), "premium.AMK")));
		CameraActivity activity = launch(open);
		assertEquals("This licence key is not valid", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.checkIfUpgradeAvailable());
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.llAdContainer)).getChildCount());
	}

	@Test
	public void shareAppItemSendsTheShareLink() {
		CameraActivity activity = launch();
		navItem(activity, "Share App").performClick();
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("https://apps.example.com/camera-app-core/", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
