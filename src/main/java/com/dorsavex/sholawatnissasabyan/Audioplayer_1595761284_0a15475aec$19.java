package com.dorsavex.sholawatnissasabyan;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows the failure message instead. A duration of 1 is Toast.LENGTH_LONG.
 */
final class Audioplayer_1595761284_0a15475aec$19 implements Runnable
{
  final Audioplayer_1595761284_0a15475aec owner;

  Audioplayer_1595761284_0a15475aec$19(Audioplayer_1595761284_0a15475aec paramAudioplayer_1595761284_0a15475aec)
  {
    this.owner = paramAudioplayer_1595761284_0a15475aec;
  }

  @Override
  public final void run()
  {
    this.owner.removeDialog(3);
    Toast.makeText(this.owner, R.string.unable_to_get_track_info, 1).show();
  }
}
