/*
 * Download callback bound to one activity and AudioItem. It hands the finished result to the
 * activity and stores the message as the activity's error for progress codes -3 and -1.
 */
package com.dorsavex.sholawatnissasabyan;

final class Audioplayer_1595762203_05f49d2be2$16 implements Downloader.DownloadCallback
{
   final Audioplayer_1595762203_05f49d2be2 activity;
   final AudioItem item;

   Audioplayer_1595762203_05f49d2be2$16(final Audioplayer_1595762203_05f49d2be2 activity, final AudioItem item)
   {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public void onFinished(final DownloadResult result)
   {
      activity.onItemInfoFetched(item, result);
   }

   @Override
   public void onProgress(final String msg, final int progress)
   {
      // Every other progress value, including its message, is ignored.
      if (progress == -3 || progress == -1)
      {
         activity.errorMessage = msg;
      }
   }
}
