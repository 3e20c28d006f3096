package com.dorsavex.sholawatnissasabyan;

/**
 * Fills the owner's track info fields and then shows dialog 2, after removing dialog 3.
 */
final class Audioplayer_1595761284_0a15475aec$17 implements TrackDetailsListener
{
  final Audioplayer_1595761284_0a15475aec owner;
  final AudioItem item;

  Audioplayer_1595761284_0a15475aec$17(Audioplayer_1595761284_0a15475aec paramAudioplayer_1595761284_0a15475aec, AudioItem paramAudioItem)
  {
    this.owner = paramAudioplayer_1595761284_0a15475aec;
    this.item = paramAudioItem;
  }

  @Override
  public final void onTrackDetails(TrackDetails paramTrackDetails)
  {
    this.owner.removeDialog(3);
    Audioplayer_1595761284_0a15475aec.access$5300(this.owner);
    this.owner.trackInfoTitle = this.item.title;
    // Null details still open the dialog, with title and path but blank artist, album and genre.
    if (paramTrackDetails != null)
    {
      this.owner.trackInfoArtist = paramTrackDetails.artist;
      this.owner.trackInfoAlbum = paramTrackDetails.album;
      this.owner.trackInfoGenre = paramTrackDetails.genre;
      // The comment field is always cleared, with or without details.
      this.owner.trackInfoComment = "";
      this.owner.trackInfoPath = this.item.path;
      Audioplayer_1595761284_0a15475aec.access$5100(this.owner);
      this.owner.trackInfoShown = true;
      Audioplayer_1595761284_0a15475aec.access$5500(this.owner);
      // All fields are set before showDialog, so the dialog reads the new values.
      this.owner.showDialog(2);
      return;
    }
    this.owner.trackInfoArtist = "";
    this.owner.trackInfoAlbum = "";
    this.owner.trackInfoGenre = "";
    this.owner.trackInfoComment = "";
    this.owner.trackInfoPath = this.item.path;
    Audioplayer_1595761284_0a15475aec.access$5100(this.owner);
    this.owner.trackInfoShown = true;
    Audioplayer_1595761284_0a15475aec.access$5500(this.owner);
    this.owner.showDialog(2);
  }
}
