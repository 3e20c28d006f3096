/*
 * Broadcast receiver that ignores every intent; onReceive returns without acting.
 */
package com.dorsavex.sholawatnissasabyan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioIntentReceiver extends BroadcastReceiver {

	public AudioIntentReceiver() {

	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		return;
	}

}
