package com.bravimex.camera.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Accepts its broadcast and does nothing with it.
 */
public class LockScreenReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) {
		//intentionally does nothing
	}
}
