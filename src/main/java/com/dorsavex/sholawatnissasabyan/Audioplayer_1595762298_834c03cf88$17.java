/*
 * Fills the activity's track-detail fields when track info arrives for one item, then shows the
 * details. It first removes dialog 3 and clears old info, and takes the title and path from the
 * item. Artist, album and genre come from the info, or are blanked when the info is null. Only
 * then does it prepare and show dialog 2.
 */
package com.dorsavex.sholawatnissasabyan;

final class Audioplayer_1595762298_834c03cf88$17 implements
        TrackInfoCallback {
    private final AudioItem item;
    private final Audioplayer_1595762298_834c03cf88 outer;

    Audioplayer_1595762298_834c03cf88$17(Audioplayer_1595762298_834c03cf88 audioplayer_1595762298_834c03cf,
            AudioItem item) {
        this.outer = audioplayer_1595762298_834c03cf;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        outer.removeDialog(3);
        this.outer.clearTrackInfo();
        outer.detailTitle = item.title;
        if (info != null) {
            outer.detailArtist = info.artist;
            outer.detailAlbum = info.album;
            outer.detailGenre = info.genre;
        } else {
            outer.detailArtist = "";
            outer.detailAlbum = "";
            outer.detailGenre = "";
        }
        outer.detailComment = "";
        outer.detailPath = item.path;
        this.outer.updateTrackInfo();
        outer.trackDetailsShown = true;
        this.outer.prepareTrackInfoDialog();
        outer.showDialog(2);
    }
}
