package com.dorsavex.sholawatnissasabyan;

final class Audioplayer_1595762203_05f49d2be2$17 implements TrackInfoCallback
{
   final Audioplayer_1595762203_05f49d2be2 this$0;
   final AudioItem item;

   Audioplayer_1595762203_05f49d2be2$17(final Audioplayer_1595762203_05f49d2be2 this$0, final AudioItem item)
   {
      this.this$0 = this$0;
      this.item = item;
   }

   @Override
   public void onTrackInfo(final TrackInfo trackInfo)
   {
      this$0.removeDialog(3);
      Audioplayer_1595762203_05f49d2be2.access$5300(this$0);
      this$0.trackTitle = item.title;
      // A null trackInfo clears artist, album and year to empty strings so no earlier track's
      // values stay shown.
      if (trackInfo != null)
      {
         this$0.trackArtist = trackInfo.artist;
         this$0.trackAlbum = trackInfo.album;
         this$0.trackYear = trackInfo.year;
      }
      else
      {
         this$0.trackArtist = "";
         this$0.trackAlbum = "";
         this$0.trackYear = "";
      }
      // The comment is always cleared. Title and description always come from the item.
      this$0.trackComment = "";
      this$0.trackDescription = item.description;
      Audioplayer_1595762203_05f49d2be2.access$5100(this$0);
      this$0.trackInfoDialogOpen = true;
      Audioplayer_1595762203_05f49d2be2.access$5500(this$0);
      // The fields are filled before showDialog so the dialog reads the current track.
      this$0.showDialog(2);
   }
}
