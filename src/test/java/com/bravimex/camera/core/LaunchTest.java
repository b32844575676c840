/*
 * Checks startup: the application object and its shared services are ready and the main screen
 * shows. The camera permission path closes the activity on denial, on the rationale's negative
 * button and on cancel, while the rationale's positive button asks for the permission.
 */
package com.bravimex.camera.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LaunchTest extends HostTestBase {

	@Test
	public void launchShowsMainScreen() {
		CameraActivity activity = launch();
		// The application is a CameraApplication, whose promotion and the global ImageLoader are
		// ready once the activity has launched.
		assertTrue(app instanceof CameraApplication);
		assertNotNull(((CameraApplication) app).getApeAppsPromotion());
		assertTrue(ImageLoader.getInstance().isInited());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rlBase).getVisibility());
		assertFalse(activity.isFinishing());
		// finishInit ran: the save folder is kept.
		assertTrue(app.getSharedPreferences("prefs", Context.MODE_PRIVATE).contains("custom_app_folder_location"));
	}

	@Test
	public void cameraPermissionDeniedClosesTheActivity() {
		// With the camera denied up front, launch asks with PERMISSION_REQUEST_CAMERA, and a
		// denied answer finishes the activity.
		shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
		CameraActivity activity = launch();
		assertEquals(CameraActivity.PERMISSION_REQUEST_CAMERA, shadowOf(activity).getLastRequestedPermission().requestCode);
		activity.onRequestPermissionsResult(CameraActivity.PERMISSION_REQUEST_CAMERA,
				new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cameraRationaleOkRequestsAndDenyOrCancelCloses() {
		shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
		// With a rationale due, launch shows a dialog instead of asking at once; each launch below
		// shows a new one, read as the latest dialog.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);

		CameraActivity activity = launch();
		AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
		rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(CameraActivity.PERMISSION_REQUEST_CAMERA, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertFalse(activity.isFinishing());

		activity = launch();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());

		activity = launch();
		ShadowDialog.getLatestDialog().cancel();
		idle();
		assertTrue(activity.isFinishing());
	}
}
