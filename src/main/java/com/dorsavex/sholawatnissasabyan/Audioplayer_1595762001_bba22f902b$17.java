/*
 * Fills the activity's track editor once track info for an item arrives: it removes dialog 3,
 * resets the editor, sets the item's file name and type, takes title, artist and album from the
 * info or blanks them when it is null, always clears the comment, then refreshes, marks editing,
 * prepares the editor and shows dialog 2.
 */
package com.dorsavex.sholawatnissasabyan;

final class Audioplayer_1595762001_bba22f902b$17
        implements TrackInfoCallback {
    final Audioplayer_1595762001_bba22f902b outer;

    Audioplayer_1595762001_bba22f902b$17(Audioplayer_1595762001_bba22f902b activity, AudioItem item) {
        super();
        outer = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        outer.removeDialog(3);
        outer.resetTrackEditor();
        outer.editFileName = item.fileName;
        if (trackInfo != null) {
            outer.editTitle = trackInfo.title;
            outer.editArtist = trackInfo.artist;
            outer.editAlbum = trackInfo.album;
        } else {
            outer.editTitle = "";
            outer.editArtist = "";
            outer.editAlbum = "";
        }
        outer.editComment = "";
        outer.editTrackType = item.trackType;
        outer.refreshTrackInfo();
        outer.editingTrackInfo = true;
        outer.prepareTrackEditor();
        outer.showDialog(2);
    }

    final AudioItem item;
}
