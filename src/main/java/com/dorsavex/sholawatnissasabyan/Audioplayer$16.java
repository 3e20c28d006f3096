/*
 * Download callback tied to one activity and item: resolved details go to the activity's
 * onItemInfoFetched, and an error message is kept only for codes -3 and -1.
 */
package com.dorsavex.sholawatnissasabyan;

final class Audioplayer$16
  implements DownloadManager.DownloadCallback
{
  final Audioplayer activity;
  final AudioItem item;

  Audioplayer$16(Audioplayer activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onDetailsResolved(DownloadResult result)
  {
    this.activity.onItemInfoFetched(this.item, result);
  }

  @Override
  public final void onResolveError(String message, int code)
  {
    if ((code == -3) || (code == -1))
      this.activity.resolveErrorMessage = message;
  }
}
