/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info string as a long toast
 * over the activity.
 */
package com.dorsavex.sholawatnissasabyan;

import android.widget.Toast;

final class Audioplayer_1595761788_1117598a1c$19
	implements Runnable
{

	final Audioplayer_1595761788_1117598a1c activity;

	Audioplayer_1595761788_1117598a1c$19(Audioplayer_1595761788_1117598a1c activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
