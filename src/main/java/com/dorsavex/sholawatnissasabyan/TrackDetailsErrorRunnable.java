/*
 * The error path for a failed tag read: it clears dialog 3 from the activity and shows a long
 * toast instead of any track details.
 */
package com.dorsavex.sholawatnissasabyan;

import android.widget.Toast;

final class TrackDetailsErrorRunnable implements Runnable {
    final Audioplayer_1595762810_8e64aa9083 activity;

    TrackDetailsErrorRunnable(Audioplayer_1595762810_8e64aa9083 theActivity) {
    	this.activity = theActivity;
    }

    @Override
    public final void run() {
    	// Only dialog 3 is dismissed. The track fields keep their previous values.
    	activity.removeDialog(3);
		Toast.makeText(activity,
				R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
