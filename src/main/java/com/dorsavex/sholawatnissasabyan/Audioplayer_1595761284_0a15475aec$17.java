/*
 * Fills the owner's track info fields when details for the captured item arrive, then removes
 * dialog 3 and shows dialog 2. Title and path come from the item; artist, album and genre come
 * from the details, or are empty strings when the details are null, and the comment is empty in
 * both cases.
 */
package com.dorsavex.sholawatnissasabyan;

final class Audioplayer_1595761284_0a15475aec$17 implements TrackDetailsListener
{
  final Audioplayer_1595761284_0a15475aec owner;
  final AudioItem item;

  Audioplayer_1595761284_0a15475aec$17(Audioplayer_1595761284_0a15475aec owner, AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void onTrackDetails(TrackDetails details)
  {
    this.owner.removeDialog(3);
    this.owner.clearTrackInfo();
    this.owner.trackInfoTitle = this.item.title;
    // Both branches update, mark the info shown, prepare the dialog and show it in the same order;
    // they differ only in where artist, album and genre come from.
    if (details != null)
    {
      this.owner.trackInfoArtist = details.artist;
      this.owner.trackInfoAlbum = details.album;
      this.owner.trackInfoGenre = details.genre;
      this.owner.trackInfoComment = "";
      this.owner.trackInfoPath = this.item.path;
      this.owner.updateTrackInfo();
      this.owner.trackInfoShown = true;
      this.owner.prepareTrackInfoDialog();
      this.owner.showDialog(2);
      return;
    }
    this.owner.trackInfoArtist = "";
    this.owner.trackInfoAlbum = "";
    this.owner.trackInfoGenre = "";
    this.owner.trackInfoComment = "";
    this.owner.trackInfoPath = this.item.path;
    this.owner.updateTrackInfo();
    this.owner.trackInfoShown = true;
    this.owner.prepareTrackInfoDialog();
    this.owner.showDialog(2);
  }
}
