/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.dorsavex.sholawatnissasabyan;

import android.widget.Toast;

final class AudioPlayerActivity$19 implements Runnable {
	final AudioPlayerActivity activity;
	
	AudioPlayerActivity$19(AudioPlayerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		this.activity.removeDialog(3);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
