/*
 * Does what the track-info listener does for a null result: closes dialog 3, stops preparation,
 * blanks the title fields, takes artist and user agent from the item, then shows dialog 2.
 */
package com.dorsavex.sholawatnissasabyan;

final class Audioplayer_1595761413_07ef3a4505$18 implements Runnable {
    final Audioplayer_1595761413_07ef3a4505 player;
    final AudioItem audioItem;

    Audioplayer_1595761413_07ef3a4505$18(Audioplayer_1595761413_07ef3a4505 player, AudioItem audioItem) {
        this.player = player;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        player.cancelPrepareAudio();
        player.mArtist = audioItem.artist;
        player.mTitle = "";
        player.mTitleEn = "";
        player.mSubtitle = "";
        player.mDescription = "";
        player.mUserAgent = audioItem.userAgent;
        player.closeReceiverDialog();
        // Set before updatePlayerState and showDialog, matching the order used by the track-info
        // listener.
        player.restoreAfterReceiverDialog = true;
        player.updatePlayerState();
        player.showDialog(2);
    }
}
