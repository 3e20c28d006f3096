/*
 * Callback for a download started for one audio item. Results go to the player's onItemInfoFetched
 * together with that item, and messages with code -3 or -1 are stored as the player's download
 * error.
 */
package com.dorsavex.sholawatnissasabyan;

final class Audioplayer_1595763176_7fe6282a20$16 implements DownloadManager.DownloadCallback {
    final AudioItem item;
    final Audioplayer_1595763176_7fe6282a20 player;

    Audioplayer_1595763176_7fe6282a20$16(Audioplayer_1595763176_7fe6282a20 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onResult(DownloadResult result) {
        this.player.onItemInfoFetched(this.item, result);
    }

    @Override
    public final void onMessage(String error, int i) {
        // Other message codes are ignored and leave any earlier error in place.
        if (i == -3 || i == -1) {
            this.player.downloadError = error;
        }
    }
}
