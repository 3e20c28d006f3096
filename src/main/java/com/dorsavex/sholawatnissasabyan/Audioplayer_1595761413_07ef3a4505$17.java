/*
 * Handles track info for an audio item by closing dialog 3, stopping preparation, filling the
 * player's artist, title and user agent fields, then refreshing state and showing dialog 2.
 */
package com.dorsavex.sholawatnissasabyan;

final class Audioplayer_1595761413_07ef3a4505$17 implements TrackInfoListener {
    final Audioplayer_1595761413_07ef3a4505 player;
    final AudioItem audioItem;

    Audioplayer_1595761413_07ef3a4505$17(Audioplayer_1595761413_07ef3a4505 player, AudioItem audioItem) {
        this.player = player;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo details) {
        player.removeDialog(3);
        player.cancelPrepareAudio();
        player.mArtist = audioItem.artist;
        // A null result blanks all three title fields instead of leaving the previous track's
        // values; mDescription is blanked in every case.
        if(details != null) {
            player.mTitle = details.title;
            player.mTitleEn = details.titleEn;
            player.mSubtitle = details.subtitle;
        } else {
            player.mTitle = "";
            player.mTitleEn = "";
            player.mSubtitle = "";
        }
        player.mDescription = "";
        player.mUserAgent = audioItem.userAgent;
        player.closeReceiverDialog();
        // Set before updatePlayerState, so the refresh already sees the receiver dialog marked for
        // restoring.
        player.restoreAfterReceiverDialog = true;
        player.updatePlayerState();
        player.showDialog(2);
    }
}
