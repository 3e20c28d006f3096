package com.dorsavex.sholawatnissasabyan;

/**
 * Hands a fetched item to the owner together with the item this listener was created for.
 */
final class Audioplayer_1595761284_0a15475aec$16 implements ItemFetcher.FetchListener
{
  final Audioplayer_1595761284_0a15475aec owner;
  final AudioItem item;

  Audioplayer_1595761284_0a15475aec$16(Audioplayer_1595761284_0a15475aec paramAudioplayer_1595761284_0a15475aec, AudioItem paramAudioItem)
  {
    this.owner = paramAudioplayer_1595761284_0a15475aec;
    this.item = paramAudioItem;
  }

  @Override
  public final void onFetched(FetchedItem paramFetchedItem)
  {
    Audioplayer_1595761284_0a15475aec.access$3300(this.owner, this.item, paramFetchedItem);
  }

  @Override
  public final void onFetchError(String paramString, int paramInt)
  {
    // Only error codes -3 and -1 keep their message; other codes are dropped here.
    if ((paramInt == -3) || (paramInt == -1))
      this.owner.fetchErrorMessage = paramString;
  }
}
