/*
 * Checks the failed-attempts screen: its grid lists the files of the picture folder, loads
 * thumbnails through ImageLoader, shares a tapped picture and opens social links. The folder is
 * either the public one where the unlock flow kept its picture or the custom_app_folder_location
 * written to prefs before the screen is built.
 */
package com.bravimex.camera.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.nio.file.Files;

public class FailedAttemptsTest extends HostTestBase {

	@Test
	public void warningYesShowsKeptPicturesThatShareAndSocialLinksOpen() {
		CameraActivity camera = launchUnlocked();
		// The warning's Yes inside launchUnlocked starts this screen; building it from that intent
		// gives it the extras the app passed.
		Intent next = shadowOf(camera).getNextStartedActivity();
		FailedAttemptsActivity screen = Robolectric.buildActivity(FailedAttemptsActivity.class, next).setup().get();
		GridView grid = screen.findViewById(R.id.failed_grid);
		assertEquals(1, grid.getAdapter().getCount());

		File kept = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Camera App Core").listFiles()[0];
		View cell = grid.getAdapter().getView(0, null, grid);
		ImageView thumbnail = cell.findViewById(R.id.selfie_thumbnail);
		assertTrue(ImageLoader.getInstance().getLoadingUriForView(thumbnail).startsWith("file://" + kept.getPath()));

		grid.performItemClick(cell, 0, 0);
		// Tapping a picture shares it through a chooser with a media store content URI.
		Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).toString().startsWith("content://media/"));

		screen.findViewById(R.id.btn_social_twitter).performClick();
		Intent browse = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals(app.getString(R.string.social_link_twitter), browse.getDataString());
		// Twitter opens its link with ACTION_VIEW, while the gplus button is hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.btn_social_gplus).getVisibility());
	}

	@Test
	public void tapOnAFileThatIsNoPictureSharesNothing() throws Exception {
		File folder = new File(app.getFilesDir(), "photos");
		folder.mkdirs();
		Files.write(new File(folder, "clip.mp4").toPath(), new byte[] {1, 2, 3});
		app.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
				.putString("custom_app_folder_location", folder.getPath()).commit();
		FailedAttemptsActivity screen = Robolectric.buildActivity(FailedAttemptsActivity.class).setup().get();
		GridView grid = screen.findViewById(R.id.failed_grid);
		// With invalid image data refused, the three bytes of clip.mp4 cannot decode, so the tap
		// shares nothing.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void missingFolderIsCreatedAndUncreatableFolderGivesEmptyGrid() throws Exception {
		File folder = new File(app.getFilesDir(), "photos");
		File blocker = new File(app.getFilesDir(), "blocker");
		blocker.createNewFile();
		// The first location does not exist and gets created; the second lies under a regular file
		// and cannot be made. Both give an empty grid.
		for (File location : new File[] {folder, new File(blocker, "photos")}) {
			app.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
					.putString("custom_app_folder_location", location.getPath()).commit();
			FailedAttemptsActivity screen = Robolectric.buildActivity(FailedAttemptsActivity.class).setup().get();
			assertEquals(0, ((GridView) screen.findViewById(R.id.failed_grid)).getAdapter().getCount());
		}
		assertTrue(folder.isDirectory());
	}
}
