/*
 * Runnable for the owner activity that removes dialog 3 and shows a long toast saying the track
 * info could not be fetched.
 */
package com.dorsavex.sholawatnissasabyan;

import android.widget.Toast;

final class Audioplayer_1595762553_cf0177ee52$19 implements Runnable {

	// Reference to the outer class.
	final Audioplayer_1595762553_cf0177ee52 owner;

	Audioplayer_1595762553_cf0177ee52$19(Audioplayer_1595762553_cf0177ee52 owner) {
		this.owner = owner;
	}

	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
