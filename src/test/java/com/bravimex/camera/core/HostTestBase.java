/*
 * Sets up the simulated device every test runs on and the helpers that drive the app through it.
 * Before each test setUpHost registers one back camera, gives every sound a length, runs
 * AsyncTasks inline and grants the camera permission; launch builds and resumes CameraActivity and
 * drains the main looper. Helpers build on each other: scan taps and runs the scan bar,
 * failThenGrant uses scan and answerStorage, and launchUnlocked uses failThenGrant and clicks the
 * warning's Yes.
 */
package com.bravimex.camera.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

/**
 * The host's part: a device with a back camera that delivers real JPEGs, sounds, permissions,
 * frames for the view animations and the drawer's slide.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostTestBase.DeviceCamera.class)
public abstract class HostTestBase {

	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {
		@Implementation
		protected Camera.Parameters getParameters() {
			Camera.Parameters p = super.getParameters();
			// Adds zoom support with a maximum of 30 only when no max-zoom is present, so values
			// already set are kept.
			if (p.get("max-zoom") == null) {
				p.set("zoom-supported", "true");
				p.set("max-zoom", 30);
			}
			return p;
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// Skips the shutter and raw callbacks and hands the jpeg callback a solid 64x48 JPEG
			// at quality 90, with a null Camera, before returning, so a capture completes
			// synchronously.
			Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			frame.eraseColor(0xFF3366CC);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
			jpeg.onPictureTaken(out.toByteArray(), null);
		}
	}

	protected Application app;
	protected ActivityController<CameraActivity> controller;

	@Before
	public void setUpHost() {
		app = RuntimeEnvironment.getApplication();
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
		// Every data source reports 100 ms of media, so the app's sounds can be prepared.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// AsyncTasks run on the calling thread, so their results exist when the call returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
	}

	/** Robolectric's setDisplayOrientation writes over the info's orientation: add it again. */
	protected static void addCamera(int id, int facing, int orientation) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = orientation;
		ShadowCamera.addCameraInfo(id, info);
	}

	protected CameraActivity launch() {
		return launch(new Intent(app, CameraActivity.class));
	}

	protected CameraActivity launch(Intent intent) {
		// setup runs create, start, resume and visible; the controller is kept so tests can pause
		// this same activity.
		controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
		idle();
		return controller.get();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the frames of a view's animation to its end, as drawing would. */
	protected static void runAnimation(View view) {
		Animation anim = view.getAnimation();
		Transformation t = new Transformation();
		long time = 0;
		// Each call advances 5000 ms, the first one fixing the start time, until getTransformation
		// reports the animation over; idle then runs whatever was posted meanwhile.
		while (anim.getTransformation(time += 5000, t)) {
		}
		idle();
	}

	/** Runs the drawer's slide, as drawing would. */
	protected static void settle(DrawerLayout drawer) {
		// 40 steps of 20 ms, 800 ms in all, each followed by computeScroll to move the drawer as a
		// frame would.
		for (int i = 0; i < 40; i++) {
			idleFor(20);
			drawer.computeScroll();
		}
	}

	/** The user's answer to the storage permission request. */
	protected void answerStorage(CameraActivity activity, boolean grant) {
		String[] perms = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		// A grant is also recorded on the application so later permission checks pass; the result
		// array has two entries, matching a request for two permissions.
		int result = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
		if (grant) {
			shadowOf(app).grantPermissions(perms);
		}
		activity.onRequestPermissionsResult(CameraActivity.PERMISSION_REQUEST_STORAGE, perms, new int[] {result, result});
		idle();
	}

	/** A scan: one tap, or two within the double-tap window, then the scan bar's run. */
	protected static void scan(CameraActivity activity, int taps) {
		for (int i = 0; i < taps; i++) {
			// Two clicks here fall inside the double-tap window because the clock does not move
			// between them.
			activity.findViewById(R.id.camera_preview).performClick();
		}
		runAnimation(activity.findViewById(R.id.ivScanBar));
	}

	/** A failed scan whose picture is kept, then a granted one: the warning dialog. */
	protected AlertDialog failThenGrant(CameraActivity activity) {
		scan(activity, 1);
		// Storage is answered only if the first scan requested a permission.
		if (shadowOf(activity).getLastRequestedPermission() != null) {
			answerStorage(activity, true);
		}
		// Moves the main-looper clock 2600 ms so delayed work from the first scan runs before the
		// double-tap scan, then 1300 ms more before the warning is looked up.
		idleFor(2600);
		scan(activity, 2);
		idleFor(1300);
		AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(((TextView) warning.findViewById(android.R.id.message)).getText().toString().startsWith("There were"));
		return warning;
	}

	/** The camera screen once the warning's Yes has cleared the lock. */
	protected CameraActivity launchUnlocked() {
		CameraActivity activity = launch();
		failThenGrant(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return activity;
	}

	/** The drawer's row with this text. */
	protected static TextView navItem(CameraActivity activity, String text) {
		View nav = activity.getSupportFragmentManager().findFragmentById(R.id.navbarFragment).getView();
		// The fragment's root holds the list of rows as its first child; the loop returns the
		// first TextView whose text matches exactly, or null.
		ViewGroup list = (ViewGroup) ((ViewGroup) nav).getChildAt(0);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row instanceof TextView && ((TextView) row).getText().toString().equals(text)) {
				return (TextView) row;
			}
		}
		return null;
	}
}
