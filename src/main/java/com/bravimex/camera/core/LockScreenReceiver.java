package com.bravimex.camera.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * When the screen turns off and the lock screen is in use, brings CameraActivity up in a new task
 * as the lock screen ("from_lock"). Otherwise does nothing.
 */
public class LockScreenReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) {
		if (context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("use_lock_screen", false)) {
			Intent lock = new Intent(context, CameraActivity.class);
			lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			lock.putExtra("from_lock", true);
			context.startActivity(lock);
		}
	}
}
