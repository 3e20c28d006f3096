/*
 * Removes dialog 3 and shows a long toast saying the track info could not be got, with the outer
 * object as the toast's context.
 */
package com.dorsavex.sholawatnissasabyan;

import android.widget.Toast;

final class Audioplayer_1595761899_79bf5be115$19
	implements Runnable {

	final Audioplayer_1595761899_79bf5be115 outer;

	Audioplayer_1595761899_79bf5be115$19(
		final Audioplayer_1595761899_79bf5be115 outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		this.outer
			.removeDialog(3);
		Toast.makeText(this.outer, R.string.unable_to_get_track_info,
			Toast.LENGTH_LONG).show();
	}
}
