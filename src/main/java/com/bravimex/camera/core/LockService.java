/*
 * Runs as a started, unbound service that keeps one LockScreenReceiver registered for screen-off
 * broadcasts from onCreate until onDestroy, so screen-off handling lasts exactly as long as the
 * service.
 */
package com.bravimex.camera.core;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Keeps a LockScreenReceiver registered for the screen turning off while the lock screen is in use.
 */
public class LockService extends Service
{
	private LockScreenReceiver receiver;

	@Override
	public void onCreate()
	{
		super.onCreate();
		receiver = new LockScreenReceiver();
		registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	@Override
	public void onDestroy()
	{
		// Unregisters the instance made in onCreate; after this, screen-off broadcasts start
		// nothing.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
