/*
 * Shows dialog 2 with basic info for one AudioItem and no fetched details. It removes dialog 3,
 * takes the title and URL from the item, and empties artist, album, genre and comment. Unlike the
 * details listener, it calls prepareTrackInfoDialog before setting these fields.
 */
package com.dorsavex.sholawatnissasabyan;

final class Audioplayer_1595721431_393f7b7f77$18 implements Runnable {
    final Audioplayer_1595721431_393f7b7f77 activity;
    final AudioItem item;

    Audioplayer_1595721431_393f7b7f77$18(final Audioplayer_1595721431_393f7b7f77 activity_, final AudioItem item_) {
        activity = activity_;
        item = item_;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);

        activity.clearTrackInfo();

        activity.prepareTrackInfoDialog();

        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoUrl = item.url;

        activity.updateTrackInfo();

        activity.showingTrackInfo = true;

        activity.showDialog(2);
    }
}
