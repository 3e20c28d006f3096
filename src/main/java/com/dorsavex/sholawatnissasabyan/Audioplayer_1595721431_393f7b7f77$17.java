/*
 * Fills the activity's track-info fields for one AudioItem and shows dialog 2 after removing
 * dialog 3. Title and URL always come from the item. Artist, album and genre come from the
 * details, or become empty strings when trackDetails is null, and the comment is always emptied.
 */
package com.dorsavex.sholawatnissasabyan;

final class Audioplayer_1595721431_393f7b7f77$17 implements TrackDetailsListener {
    final Audioplayer_1595721431_393f7b7f77 activity;
    final AudioItem item;

    Audioplayer_1595721431_393f7b7f77$17(final Audioplayer_1595721431_393f7b7f77 activity_, final AudioItem item_) {
        activity = activity_;
        item = item_;
    }

    @Override
    public final void onTrackDetails(final TrackDetails trackDetails) {
        activity.removeDialog(3);

        activity.clearTrackInfo();

        activity.infoTitle = item.title;

        if (trackDetails != null) {
            activity.infoArtist = trackDetails.artist;
            activity.infoAlbum = trackDetails.album;
            activity.infoGenre = trackDetails.genre;
        } else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
        }

        activity.infoComment = "";
        activity.infoUrl = item.url;

        activity.updateTrackInfo();

        activity.showingTrackInfo = true;
        activity.prepareTrackInfoDialog();

        activity.showDialog(2);
    }
}
