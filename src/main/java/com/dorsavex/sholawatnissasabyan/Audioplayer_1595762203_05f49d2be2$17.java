/*
 * Track-info callback that clears the activity's track fields and fills them from the item and the
 * looked-up info. It updates the activity, then removes dialog 3 and shows dialog 2.
 */
package com.dorsavex.sholawatnissasabyan;

final class Audioplayer_1595762203_05f49d2be2$17 implements TrackInfoCallback
{
   final Audioplayer_1595762203_05f49d2be2 activity;
   final AudioItem item;

   Audioplayer_1595762203_05f49d2be2$17(final Audioplayer_1595762203_05f49d2be2 activity, final AudioItem item)
   {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public void onTrackInfo(final TrackInfo trackInfo)
   {
      activity.removeDialog(3);
      activity.clearTrackInfo();
      activity.trackTitle = item.title;
      // A null trackInfo leaves artist, album and year empty, so only the item's title and
      // description are shown.
      if (trackInfo != null)
      {
         activity.trackArtist = trackInfo.artist;
         activity.trackAlbum = trackInfo.album;
         activity.trackYear = trackInfo.year;
      }
      else
      {
         activity.trackArtist = "";
         activity.trackAlbum = "";
         activity.trackYear = "";
      }
      activity.trackComment = "";
      activity.trackDescription = item.description;
      activity.updateTrackInfo();
      activity.trackInfoDialogOpen = true;
      // Called after the fields are set and trackInfoDialogOpen is true, just before dialog 2 is
      // shown.
      activity.prepareTrackInfoDialog();
      activity.showDialog(2);
   }
}
