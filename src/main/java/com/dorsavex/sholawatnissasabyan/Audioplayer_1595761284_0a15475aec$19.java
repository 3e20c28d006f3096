/*
 * Needs only the owner, which is both the dialog host and the Context for the toast.
 */
package com.dorsavex.sholawatnissasabyan;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows the failure message instead.
 */
final class Audioplayer_1595761284_0a15475aec$19 implements Runnable
{
  final Audioplayer_1595761284_0a15475aec owner;

  Audioplayer_1595761284_0a15475aec$19(Audioplayer_1595761284_0a15475aec owner)
  {
    this.owner = owner;
  }

  @Override
  public final void run()
  {
    this.owner.removeDialog(3);
    Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
