/*
 * Runs when track info cannot be fetched. It removes dialog 3 and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.dorsavex.sholawatnissasabyan;

import android.widget.Toast;

final class Audioplayer_1595761468_80837acd09$19 implements Runnable {
    final Audioplayer_1595761468_80837acd09 outer;

    Audioplayer_1595761468_80837acd09$19(Audioplayer_1595761468_80837acd09 outer) {
                this.outer = outer;
    }

	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
