/*
 * Passes a download outcome back to the player, pairing a result with the item captured at
 * construction.
 */
package com.dorsavex.sholawatnissasabyan;

final class AudioplayerActivity$16 implements Downloader.DownloadCallback {
    final AudioplayerActivity player;
    final AudioItem item;

    AudioplayerActivity$16(AudioplayerActivity player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override public final void onResult(DownloadResult download) {
        this.player.onItemInfoFetched(this.item, download);
    }

    @Override public final void onError(String notification, int reason) {
        // Only reason codes -3 and -1 record the message; any other code leaves errorMessage
        // unchanged.
        if (reason == -3 || reason == -1) {
            this.player.errorMessage = notification;
        }
    }
}
