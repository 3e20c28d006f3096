/*
 * Shows the track info dialog for the captured item with only its title and path filled in and the
 * other fields empty, after removing dialog 3. Unlike the details listener, it prepares the dialog
 * before setting the fields.
 */
package com.dorsavex.sholawatnissasabyan;

final class Audioplayer_1595761284_0a15475aec$18 implements Runnable
{
  final Audioplayer_1595761284_0a15475aec owner;
  final AudioItem item;

  Audioplayer_1595761284_0a15475aec$18(Audioplayer_1595761284_0a15475aec owner, AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.owner.removeDialog(3);
    this.owner.clearTrackInfo();
    this.owner.prepareTrackInfoDialog();
    this.owner.trackInfoTitle = this.item.title;
    this.owner.trackInfoArtist = "";
    this.owner.trackInfoAlbum = "";
    this.owner.trackInfoGenre = "";
    this.owner.trackInfoComment = "";
    this.owner.trackInfoPath = this.item.path;
    this.owner.updateTrackInfo();
    this.owner.trackInfoShown = true;
    this.owner.showDialog(2);
  }
}
