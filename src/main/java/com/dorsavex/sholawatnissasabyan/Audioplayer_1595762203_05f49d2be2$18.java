/*
 * Runnable that opens dialog 2 for an item without looked-up info. It keeps the item's title and
 * description and empties artist, album, year and comment.
 */
package com.dorsavex.sholawatnissasabyan;

final class Audioplayer_1595762203_05f49d2be2$18 implements Runnable
{
   final Audioplayer_1595762203_05f49d2be2 activity;
   final AudioItem item;

   Audioplayer_1595762203_05f49d2be2$18(final Audioplayer_1595762203_05f49d2be2 activity, final AudioItem item)
   {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public void run()
   {
      activity.removeDialog(3);
      activity.clearTrackInfo();
      // Here the dialog is prepared before the fields are filled, unlike the callback that has
      // track info.
      activity.prepareTrackInfoDialog();
      activity.trackTitle = item.title;
      activity.trackArtist = "";
      activity.trackAlbum = "";
      activity.trackYear = "";
      activity.trackComment = "";
      activity.trackDescription = item.description;
      activity.updateTrackInfo();
      activity.trackInfoDialogOpen = true;
      activity.showDialog(2);
   }
}
