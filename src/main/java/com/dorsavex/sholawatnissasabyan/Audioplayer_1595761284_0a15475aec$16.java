/*
 * Forwards one fetch result for the captured item to its owner: a fetched item goes to
 * onItemInfoFetched, while an error can at most leave its message in the owner's
 * fetchErrorMessage.
 */
package com.dorsavex.sholawatnissasabyan;

final class Audioplayer_1595761284_0a15475aec$16 implements ItemFetcher.FetchListener
{
  final Audioplayer_1595761284_0a15475aec owner;
  final AudioItem item;

  Audioplayer_1595761284_0a15475aec$16(Audioplayer_1595761284_0a15475aec owner, AudioItem item)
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
  public final void onFetchError(String message, int errorCode)
  {
    // Only I/O and HTTP errors keep their message; other codes are dropped here.
    if ((errorCode == ItemFetcher.STATUS_IO_ERROR) || (errorCode == ItemFetcher.STATUS_HTTP_ERROR))
      this.owner.fetchErrorMessage = message;
  }
}
