/*
 * Runnable used when track info cannot be fetched; it tells the user through the
 * unable_to_get_track_info string.
 */
package com.dorsavex.sholawatnissasabyan;

import android.widget.Toast;

final class Audioplayer$19
  implements Runnable
{
  final Audioplayer activity;

  Audioplayer$19(Audioplayer activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    // Closes dialog 3, then shows a long toast.
    this.activity.removeDialog(3);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
