/*
 * A Runnable so that the error can be posted to the main thread; it holds the activity and acts
 * only when run.
 */
package com.dorsavex.sholawatnissasabyan;

import android.widget.Toast;

/**
 * Removes dialog 3 and reports by toast that track info could not be fetched.
 */
final class ItemInfoErrorRunnable implements
		Runnable {
	final Audioplayer_1595762057_4deaf513b0 player;

	ItemInfoErrorRunnable(Audioplayer_1595762057_4deaf513b0 player) {
		this.player = player;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		// Toast needs a thread with a Looper, so this should run on the main thread.
		Toast.makeText(player, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
	
}
