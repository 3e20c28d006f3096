/*
 * Callback for a resolved track-info lookup. It closes dialog 3, clears the activity's track
 * fields and refills them from the info, or with empty strings when the info is null. The URL and
 * description come from the item. It then marks the info ready and shows dialog 2.
 */
package com.dorsavex.sholawatnissasabyan;

final class Audioplayer$17
  implements TrackInfoCallback
{
  final Audioplayer activity;
  final AudioItem item;

  Audioplayer$17(Audioplayer activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onInfoResolved(TrackInfo info)
  {
    this.activity.removeDialog(3);
    this.activity.clearTrackInfo();
    this.activity.trackUrl = this.item.url;
    if (info != null)
    {
      this.activity.trackTitle = info.title;
      this.activity.trackArtist = info.artist;
      this.activity.trackAlbum = info.album;
    }
    else
    {
      this.activity.trackTitle = "";
      this.activity.trackArtist = "";
      this.activity.trackAlbum = "";
    }
    // The comment field is left empty on both branches.
    this.activity.trackComment = "";
    this.activity.trackDescription = this.item.description;
    this.activity.updateTrackInfo();
    this.activity.trackInfoReady = true;
    this.activity.prepareTrackInfoDialog();
    this.activity.showDialog(2);
  }
}
