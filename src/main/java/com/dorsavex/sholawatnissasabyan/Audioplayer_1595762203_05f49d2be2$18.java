package com.dorsavex.sholawatnissasabyan;

final class Audioplayer_1595762203_05f49d2be2$18 implements Runnable
{
   final Audioplayer_1595762203_05f49d2be2 this$0;
   final AudioItem item;

   Audioplayer_1595762203_05f49d2be2$18(final Audioplayer_1595762203_05f49d2be2 this$0, final AudioItem item)
   {
      this.this$0 = this$0;
      this.item = item;
   }

   @Override
   public void run()
   {
      // Fallback that shows the track dialog with only the item's title and description. Artist,
      // album, year and comment are cleared so no earlier track's values remain.
      this$0.removeDialog(3);
      Audioplayer_1595762203_05f49d2be2.access$5300(this$0);
      Audioplayer_1595762203_05f49d2be2.access$5500(this$0);
      this$0.trackTitle = item.title;
      this$0.trackArtist = "";
      this$0.trackAlbum = "";
      this$0.trackYear = "";
      this$0.trackComment = "";
      this$0.trackDescription = item.description;
      Audioplayer_1595762203_05f49d2be2.access$5100(this$0);
      this$0.trackInfoDialogOpen = true;
      this$0.showDialog(2);
   }
}
