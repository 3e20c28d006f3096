/*
 * Removes the activity's dialog 3 and then shows the unable_to_get_track_info string as a long
 * toast on that activity.
 */
package com.dorsavex.sholawatnissasabyan;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable
{
	final Audioplayer_1595761621_d1726b7b8c activity;

	TrackInfoErrorRunnable(Audioplayer_1595761621_d1726b7b8c activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		// Dialog 3 is removed first.
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
