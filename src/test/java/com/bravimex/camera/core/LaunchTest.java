package com.bravimex.camera.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;

public class LaunchTest extends HostTestBase {

	@Test
	public void launchShowsMainScreen() {
		CameraActivity activity = launch();
		assertTrue(app instanceof CameraApplication);
		assertNotNull(((CameraApplication) app).getApeAppsPromotion());
		assertNotNull(((CameraApplication) app).getAnalyticsHelper());
		assertTrue(ImageLoader.getInstance().isInited());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rlBase).getVisibility());
		assertFalse(activity.isFinishing());
	}
}
