/*
 * Runnable that closes dialog 3 and fills the activity's track fields with the item's URL and
 * description, leaving title, artist, album and comment empty. It then marks the info ready and
 * shows dialog 2.
 */
package com.dorsavex.sholawatnissasabyan;

final class Audioplayer$18
  implements Runnable
{
  final Audioplayer activity;
  final AudioItem item;

  Audioplayer$18(Audioplayer activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    this.activity.clearTrackInfo();
    this.activity.prepareTrackInfoDialog();
    this.activity.trackUrl = this.item.url;
    this.activity.trackTitle = "";
    this.activity.trackArtist = "";
    this.activity.trackAlbum = "";
    this.activity.trackComment = "";
    this.activity.trackDescription = this.item.description;
    this.activity.updateTrackInfo();
    this.activity.trackInfoReady = true;
    this.activity.showDialog(2);
  }
}
