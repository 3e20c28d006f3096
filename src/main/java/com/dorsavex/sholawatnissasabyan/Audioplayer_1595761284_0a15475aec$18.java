package com.dorsavex.sholawatnissasabyan;

/**
 * Fallback that shows dialog 2 with only the item's title and path; every other track info field
 * is blanked.
 */
final class Audioplayer_1595761284_0a15475aec$18 implements Runnable
{
  final Audioplayer_1595761284_0a15475aec owner;
  final AudioItem item;

  Audioplayer_1595761284_0a15475aec$18(Audioplayer_1595761284_0a15475aec paramAudioplayer_1595761284_0a15475aec, AudioItem paramAudioItem)
  {
    this.owner = paramAudioplayer_1595761284_0a15475aec;
    this.item = paramAudioItem;
  }

  @Override
  public final void run()
  {
    this.owner.removeDialog(3);
    Audioplayer_1595761284_0a15475aec.access$5300(this.owner);
    Audioplayer_1595761284_0a15475aec.access$5500(this.owner);
    this.owner.trackInfoTitle = this.item.title;
    this.owner.trackInfoArtist = "";
    this.owner.trackInfoAlbum = "";
    this.owner.trackInfoGenre = "";
    this.owner.trackInfoComment = "";
    this.owner.trackInfoPath = this.item.path;
    Audioplayer_1595761284_0a15475aec.access$5100(this.owner);
    this.owner.trackInfoShown = true;
    this.owner.showDialog(2);
  }
}
