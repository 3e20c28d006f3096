/*
 * Runs when track info cannot be obtained: it removes dialog 3 and shows a long toast with
 * unable_to_get_track_info, using the owner as context.
 */
package com.dorsavex.sholawatnissasabyan;

import android.widget.Toast;

final class Audioplayer_1595762757_405f8dc745$19
  implements Runnable
{
  Audioplayer_1595762757_405f8dc745$19(Audioplayer_1595762757_405f8dc745 owner)
  {
    this.owner = owner;
  }

  @Override
  public final void run()
  {
    this.owner.removeDialog(3);
    Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
    .show();
  }

  final Audioplayer_1595762757_405f8dc745 owner;
}
