/*
 * Opens the track editor for an item with empty title, artist, album and comment, keeping only its
 * file name and type, removing dialog 3 and showing dialog 2; here prepareTrackEditor runs before
 * the fields are filled.
 */
package com.dorsavex.sholawatnissasabyan;

final class Audioplayer_1595762001_bba22f902b$18
        implements Runnable {
    final Audioplayer_1595762001_bba22f902b outer;

    Audioplayer_1595762001_bba22f902b$18(Audioplayer_1595762001_bba22f902b activity, AudioItem item) {
        super();
        outer = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        outer.resetTrackEditor();
        outer.prepareTrackEditor();
        outer.editFileName = item.fileName;
        outer.editTitle = "";
        outer.editArtist = "";
        outer.editAlbum = "";
        outer.editComment = "";
        outer.editTrackType = item.trackType;
        outer.refreshTrackInfo();
        outer.editingTrackInfo = true;
        outer.showDialog(2);
    }

    final AudioItem item;
}
