package com.dorsavex.sholawatnissasabyan;

final class Audioplayer_1595762757_405f8dc745$18
  implements Runnable
{
  Audioplayer_1595762757_405f8dc745$18(Audioplayer_1595762757_405f8dc745 owner, AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void run() {
    // Dialog 3 is removed first, as in the details listener. Here prepareTrackInfoDialog runs
    // before the fields are filled.
    owner.removeDialog(3);
    this.owner.clearTrackInfo();
    this.owner.prepareTrackInfoDialog();
    // Only the title and description come from the item. Artist, album, year and extra are
    // cleared, so no earlier track's values remain.
    this.owner.infoTitle = item.title;
    this.owner.infoArtist = "";
    this.owner.infoAlbum = "";
    this.owner.infoYear = "";
    this.owner.infoExtra = "";
    owner.infoDescription = item.description;

    this.owner.updateTrackInfo();
    this.owner.showingTrackInfo = true;
    this.owner.showDialog(2);
  }

  final Audioplayer_1595762757_405f8dc745 owner;
  final AudioItem item;
}
