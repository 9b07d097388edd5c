package com.callevex.piano.delight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hands the push service's RECEIVE broadcasts on to GcmIntentService. */
public class GcmBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// setClass retargets this same intent, so the service receives the push's action and
		// extras unchanged.
		context.startService(intent.setClass(context, GcmIntentService.class));
	}
}
