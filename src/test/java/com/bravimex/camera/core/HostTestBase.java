package com.bravimex.camera.core;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;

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
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;

/** The host's part: a device with a back camera that delivers real JPEGs, sounds, permissions. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostTestBase.DeviceCamera.class)
public abstract class HostTestBase {

	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {
		@Implementation
		protected Camera.Parameters getParameters() {
			Camera.Parameters p = super.getParameters();
			if (p.get("max-zoom") == null) {
				p.set("zoom-supported", "true");
				p.set("max-zoom", 30);
			}
			return p;
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			frame.eraseColor(0xFF3366CC);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
			jpeg.onPictureTaken(out.toByteArray(), null);
		}
	}

	protected Application app;

	@Before
	public void setUpHost() {
		app = RuntimeEnvironment.getApplication();
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	protected void grantCamera() {
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
	}

	protected CameraActivity launch() {
		grantCamera();
		ActivityController<CameraActivity> c = Robolectric.buildActivity(CameraActivity.class).setup();
		idle();
		return c.get();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
