/*
 * Checks stepping through overlays with the side arrows and the drawer row, saving the choice in
 * prefs under overlay and restoring it on the next launch.
 */
package com.bravimex.camera.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ImageView;

import org.junit.Test;

public class OverlayTest extends HostTestBase {

	private static int shown(CameraActivity activity) {
		return shadowOf(((ImageView) activity.findViewById(R.id.ivOverlay)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void overlayButtonAndDrawerItemStepSaveAndRestore() {
		CameraActivity activity = launch();
		activity.findViewById(R.id.iv_overlay_right).performClick();
		// One right step from the start shows overlay; the drawer row steps on to overlay_2, saved
		// as 2, which fits blank at 0 and overlay at 1.
		assertEquals(R.drawable.overlay, shown(activity));
		navItem(activity, "Change overlay").performClick();
		assertEquals(R.drawable.overlay_2, shown(activity));
		assertEquals(2, app.getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt("overlay", -1));

		assertEquals(R.drawable.overlay_2, shown(launch()));
	}

	@Test
	public void overlayIndexWrapsBothWays() {
		CameraActivity activity = launch();
		activity.findViewById(R.id.iv_overlay_left).performClick();
		// Left from the starting blank wraps to overlay_8, and right from there wraps back to
		// blank.
		assertEquals(R.drawable.overlay_8, shown(activity));
		activity.findViewById(R.id.iv_overlay_right).performClick();
		assertEquals(R.drawable.blank, shown(activity));
	}
}
