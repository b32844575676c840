/*
 * Exercises freezing, saving and sharing pictures on the simulated camera, plus the bitmap and
 * file helpers. Most tests start from launchUnlocked, whose scans leave temp pictures in the cache
 * directory; clearTemps deletes those first so the single temp file found later is the freeze's
 * own. rotate and copyFile are called statically and combineImages on a launched activity.
 */
package com.bravimex.camera.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

public class CaptureTest extends HostTestBase {

	/** The picture a freeze made, once those of the unlocking scan are cleared. */
	private File temp(CameraActivity activity) {
		// Fails unless exactly one cache file begins with temp, so a leftover from an earlier
		// capture breaks the lookup.
		File[] files = activity.getCacheDir().listFiles((dir, name) -> name.startsWith("temp"));
		assertEquals(1, files.length);
		return files[0];
	}

	private static CameraActivity clearTemps(CameraActivity activity) {
		for (File old : activity.getCacheDir().listFiles((dir, name) -> name.startsWith("temp"))) {
			old.delete();
		}
		return activity;
	}

	private CameraActivity frozen() {
		CameraActivity activity = clearTemps(launchUnlocked());
		activity.findViewById(R.id.ivFreeze).performClick();
		// Runs queued main-looper work so the freeze has finished before callers inspect its
		// results.
		idle();
		return activity;
	}

	@Test
	public void freezeMakesProcessedPictureAndTapOrBackUnfreezes() {
		CameraActivity activity = clearTemps(launchUnlocked());
		// Two right steps from the starting overlay select overlay_2, whose red circle the pixel
		// check below looks for.
		activity.findViewById(R.id.iv_overlay_right).performClick();
		activity.findViewById(R.id.iv_overlay_right).performClick();
		ImageView freeze = activity.findViewById(R.id.ivFreeze);
		View share = activity.findViewById(R.id.ll_share_controls);

		freeze.performClick();
		idle();
		assertEquals(View.VISIBLE, share.getVisibility());
		assertEquals(R.drawable.btn_freeze_on, shadowOf(freeze.getDrawable()).getCreatedFromResId());
		Bitmap picture = BitmapFactory.decodeFile(temp(activity).getPath());
		// 64x48 from the camera, turned 90 degrees, with the red circle of overlay_2 in the middle.
		assertEquals(48, picture.getWidth());
		assertEquals(64, picture.getHeight());
		// The centre of the turned 48x64 picture, (24, 32), must be strongly red, showing the
		// overlay was drawn onto the camera frame.
		assertTrue(Color.red(picture.getPixel(24, 32)) > 180);

		// A second tap unfreezes, hiding the share controls and resetting the icon; a third tap
		// freezes again so the back key can be tried.
		freeze.performClick();
		assertEquals(View.GONE, share.getVisibility());
		assertEquals(R.drawable.btn_freeze_off, shadowOf(freeze.getDrawable()).getCreatedFromResId());

		freeze.performClick();
		idle();
		assertEquals(View.VISIBLE, share.getVisibility());
		// While frozen, back is consumed, onKeyDown returning true, and unfreezes.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.GONE, share.getVisibility());
	}

	@Test
	public void scanCaptureLeavesTheReadoutCacheForTheNextFreeze() {
		CameraActivity activity = launchUnlocked();
		scan(activity, 1);
		// After a scan capture the readout TextView's drawing cache must still be usable for a
		// later freeze.
		assertFalse(((TextView) activity.findViewById(R.id.tvTextArea)).getDrawingCache().isRecycled());
	}

	@Test
	public void saveCopiesPictureIntoTheFolder() throws Exception {
		CameraActivity activity = frozen();
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Camera App Core");
		// Empties the public folder first so the single file listed afterwards is the one this
		// save wrote.
		for (File old : folder.listFiles()) {
			old.delete();
		}
		activity.findViewById(R.id.save_pic).performClick();
		File[] saved = folder.listFiles();
		assertEquals(1, saved.length);
		// The name is IMG_, eight digits, an underscore, six digits and .jpg, and its bytes equal
		// the temp picture's, so saving copies the file rather than encoding it again.
		assertTrue(saved[0].getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
		assertArrayEquals(Files.readAllBytes(temp(activity).toPath()), Files.readAllBytes(saved[0].toPath()));
		assertEquals("Picture saved to " + saved[0].getPath(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsPictureFromMediaStoreWithLink() {
		CameraActivity activity = frozen();
		activity.findViewById(R.id.share_pic_no_facebook).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).toString().startsWith("content://media/"));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/camera-app-core/"));
	}

	@Test
	public void storageDeniedKeepsPicturesInInternalFolder() {
		CameraActivity activity = launch();
		scan(activity, 1);
		// Without the unlock flow the first scan asks for storage; refusing keeps the picture
		// under an IMG_ name in the internal files directory and sets
		// has_setup_storage_permission.
		answerStorage(activity, false);
		assertEquals(1, app.getFilesDir().listFiles((dir, name) -> name.startsWith("IMG_")).length);
		assertTrue(app.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("has_setup_storage_permission", false));
	}

	@Test
	public void combineImagesScalesTopToBottomWidth() {
		CameraActivity activity = launch();
		Bitmap top = Bitmap.createBitmap(540, 100, Bitmap.Config.ARGB_8888);
		top.eraseColor(Color.RED);
		Bitmap bottom = Bitmap.createBitmap(1080, 400, Bitmap.Config.ARGB_8888);
		bottom.eraseColor(Color.BLUE);

		// The 540-wide top is scaled by 2 to 1080x200 and drawn over the 1080x400 bottom; red at
		// row 190 and blue at row 210 put the scaled top's lower edge between them.
		Bitmap combined = activity.combineImages(top, bottom, false);
		assertEquals(1080, combined.getWidth());
		assertEquals(400, combined.getHeight());
		assertEquals(Color.RED, combined.getPixel(1070, 190));
		assertEquals(Color.BLUE, combined.getPixel(1070, 210));
	}

	@Test
	public void rotateTurnsAndCopyFileCopies() throws Exception {
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		// Angle 0 returns the very same bitmap; 90 turns 64x48 into 48x64.
		assertSame(b, CameraActivity.rotate(b, 0));
		Bitmap turned = CameraActivity.rotate(b, 90);
		assertEquals(48, turned.getWidth());
		assertEquals(64, turned.getHeight());

		// Seeded random bytes repeat on every run, and comparing all 300000 checks the copy is
		// complete and in order.
		byte[] data = new byte[300000];
		new Random(1).nextBytes(data);
		File src = new File(app.getCacheDir(), "src.bin");
		File dst = new File(app.getCacheDir(), "dst.bin");
		Files.write(src.toPath(), data);
		CameraActivity.copyFile(src, dst);
		assertArrayEquals(data, Files.readAllBytes(dst.toPath()));
	}
}
