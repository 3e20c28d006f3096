/*
 * Shows track details for one item without fetched info: after removing dialog 3 and clearing old
 * info, it fills the title and path from the item, blanks the other fields and shows dialog 2.
 */
package com.dorsavex.sholawatnissasabyan;

final class Audioplayer_1595762298_834c03cf88$18 implements
        Runnable {
    private final AudioItem item;
    private final Audioplayer_1595762298_834c03cf88 outer;

    Audioplayer_1595762298_834c03cf88$18(Audioplayer_1595762298_834c03cf88 audioplayer_1595762298_834c03cf,
            AudioItem item) {
        this.outer = audioplayer_1595762298_834c03cf;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        this.outer.clearTrackInfo();
        // Unlike the track-info callback, this one prepares the dialog before it fills the fields.
        this.outer.prepareTrackInfoDialog();
        outer.detailTitle = item.title;
        outer.detailArtist = "";
        outer.detailAlbum = "";
        outer.detailGenre = "";
        outer.detailComment = "";
        outer.detailPath = item.path;
        this.outer.updateTrackInfo();
        outer.trackDetailsShown = true;
        outer.showDialog(2);
    }
}
