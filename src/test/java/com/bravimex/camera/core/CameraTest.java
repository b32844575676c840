/*
 * Checks the preview on a simulated back camera: which camera opens and how its display
 * orientation is derived, the scene, focus and effect settings, release on pause, the flash
 * toggle, the zoom bar, the brightness steps and the orientation lock. Each test launches a fresh
 * CameraActivity through HostTestBase and reaches the Camera through the CameraPreview that is the
 * only child of the camera_preview frame.
 */
package com.bravimex.camera.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDisplay;

public class CameraTest extends HostTestBase {

	/**
	 * Returns null once a pause has removed the preview from its frame.
	 */
	private static CameraPreview preview(CameraActivity activity) {
		return (CameraPreview) ((FrameLayout) activity.findViewById(R.id.camera_preview)).getChildAt(0);
	}

	@Test
	public void previewOpensBackCameraWithSettingsAndReleasesOnPause() {
		CameraActivity activity = launch();
		Camera camera = preview(activity).mCamera;
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		// Camera 0 is mounted at 90 and the display is at rotation 0, so the preview orientation
		// is 90 - 0 = 90.
		assertEquals(90, shadowOf(camera).getDisplayOrientation());
		Camera.Parameters p = camera.getParameters();
		assertEquals("night-portrait", p.getSceneMode());
		assertEquals("macro", p.getFocusMode());
		assertEquals(Camera.Parameters.EFFECT_MONO, p.getColorEffect());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.vFilter).getVisibility());

		controller.pause();
		assertTrue(shadowOf(camera).isReleased());
		assertEquals(0, ((FrameLayout) activity.findViewById(R.id.camera_preview)).getChildCount());
	}

	@Test
	public void flashTogglesTorchAndIcon() {
		CameraActivity activity = launch();
		ImageView flash = activity.findViewById(R.id.ivFlash);
		Camera camera = preview(activity).mCamera;

		// Starting from off, each click flips between torch and off and swaps the icon with it.
		flash.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertEquals(R.drawable.btn_flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());

		flash.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		assertEquals(R.drawable.btn_flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void zoomBarDragSetsCameraZoom() {
		CameraActivity activity = launch();
		SeekBar zoom = activity.findViewById(R.id.sb_zoom);
		Camera camera = preview(activity).mCamera;
		// 30 is the max-zoom DeviceCamera supplies; the bar's range mirrors it and progress maps
		// one to one, so 12 becomes zoom 12.
		assertEquals(30, zoom.getMax());

		shadowOf(zoom).getOnSeekBarChangeListener().onProgressChanged(zoom, 12, true);
		assertEquals(12, camera.getParameters().getZoom());
	}

	@Test
	public void brightnessCallsToggleExposure() {
		CameraPreview preview = preview(launch());
		Camera.Parameters p = preview.mCamera.getParameters();
		int min = p.getMinExposureCompensation();
		int max = p.getMaxExposureCompensation();

		// Brightness moves among three values, min, 0 and max: from 0 an increase jumps to max,
		// from max a decrease returns to 0, another decrease reaches min, and an increase from min
		// returns to 0.
		preview.increaseBrightness();
		assertEquals(max, preview.mCamera.getParameters().getExposureCompensation());
		preview.decreaseBrightness();
		assertEquals(0, preview.mCamera.getParameters().getExposureCompensation());
		preview.decreaseBrightness();
		assertEquals(min, preview.mCamera.getParameters().getExposureCompensation());
		preview.increaseBrightness();
		assertEquals(0, preview.mCamera.getParameters().getExposureCompensation());
	}

	@Test
	public void opensFirstMatchingCameraAndReadsItsOwnInfo() {
		ShadowCamera.clearCameraInfo();
		// Camera 0 faces front, so the first back-facing id, 1, must open, and its own orientation
		// 180, not camera 0's 270 or camera 2's 0, gives 180 at rotation 0.
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_BACK, 180);
		addCamera(2, Camera.CameraInfo.CAMERA_FACING_BACK, 0);
		CameraActivity activity = launch();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(180, shadowOf(preview(activity).mCamera).getDisplayOrientation());
	}

	@Test
	public void displayOrientationFollowsRotation() {
		// Rotation and expected orientation for a back camera mounted at 90, by (90 - degrees +
		// 360) % 360: 90 gives 0, 180 gives 270, 270 gives 180.
		int[][] rotations = {{Surface.ROTATION_90, 0}, {Surface.ROTATION_180, 270}, {Surface.ROTATION_270, 180}};
		for (int[] r : rotations) {
			shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(r[0]);
			addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
			CameraActivity activity = launch();
			assertEquals(r[1], shadowOf(preview(activity).mCamera).getDisplayOrientation());
		}
	}

	@Test
	public void scanLocksTheOrientationItStartsIn() {
		// rotation, width, height, expected
		int[][] cases = {
				{Surface.ROTATION_90, 800, 480, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE},
				{Surface.ROTATION_90, 480, 800, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT},
				{Surface.ROTATION_180, 480, 800, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT},
				{Surface.ROTATION_180, 800, 480, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE},
				{Surface.ROTATION_270, 800, 480, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE},
				{Surface.ROTATION_270, 480, 800, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT},
				{Surface.ROTATION_0, 480, 800, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT},
				{Surface.ROTATION_0, 800, 480, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE}};
		// The lock depends on rotation and on whether the display is wider than tall: at rotation
		// 90, 800x480 locks landscape but 480x800 locks reverse portrait; at rotation 0 the same
		// sizes give landscape and portrait.
		for (int[] c : cases) {
			ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
			display.setRotation(c[0]);
			display.setWidth(c[1]);
			display.setHeight(c[2]);
			CameraActivity activity = launch();
			// Tapping the lock icon fixes the requested orientation to the one the screen is in
			// now.
			activity.findViewById(R.id.ivLock).performClick();
			assertEquals(c[3], activity.getRequestedOrientation());
		}
	}
}
