package com.dorsavex.sholawatnissasabyan;

final class Audioplayer_1595762203_05f49d2be2$16 implements Downloader.DownloadCallback
{
   final Audioplayer_1595762203_05f49d2be2 this$0;
   final AudioItem item;

   Audioplayer_1595762203_05f49d2be2$16(final Audioplayer_1595762203_05f49d2be2 this$0, final AudioItem item)
   {
      this.this$0 = this$0;
      this.item = item;
   }

   @Override
   public void onFinished(final DownloadResult result)
   {
      // Hands the result to the activity together with the item this download was started for.
      Audioplayer_1595762203_05f49d2be2.access$3300(this$0, item, result);
   }

   @Override
   public void onProgress(final String msg, final int progress)
   {
      // Only progress codes -3 and -1 store the message. All other values are ignored.
      if (progress == -3 || progress == -1)
      {
         this$0.errorMessage = msg;
      }
   }
}
