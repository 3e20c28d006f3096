/*
 * Passes the result of a track info fetch back to its owner together with the AudioItem it was
 * created for. On error, only ids -3 and -1 store the message in lastFetchError, and other ids are
 * ignored.
 */
package com.dorsavex.sholawatnissasabyan;

final class Audioplayer_1595762757_405f8dc745$16
  implements TrackInfoFetcher.FetchListener
{
  Audioplayer_1595762757_405f8dc745$16(Audioplayer_1595762757_405f8dc745 owner, AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void onFetched(FetchedItem fetchedItem)
  {
    this.owner.onItemInfoFetched(this.item, fetchedItem);
  }

  @Override
  public final void onError(String message, int id)
  {
    switch (id) {
    case -3:
    case -1:
      this.owner.lastFetchError = message;
    }
  }

  final Audioplayer_1595762757_405f8dc745 owner;
  final AudioItem item;
}
