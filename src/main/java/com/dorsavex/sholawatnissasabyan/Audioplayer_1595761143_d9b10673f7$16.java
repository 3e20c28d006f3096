package com.dorsavex.sholawatnissasabyan;

/**
 * Callback for the download of an audio item
 */
final class Audioplayer_1595761143_d9b10673f7$16 implements Downloader.DownloadCallback {
    final AudioItem audioItem;
    final Audioplayer_1595761143_d9b10673f7 player;

    /**
     * The item captured here is passed back with each download result.
     */
    Audioplayer_1595761143_d9b10673f7$16(Audioplayer_1595761143_d9b10673f7 player, AudioItem audioItem) {
        this.player = player;
        this.audioItem = audioItem;
    }

    @Override
    public final void onResult(DownloadResult downloadResult) {
        this.player.onItemInfoFetched(audioItem, downloadResult);
    }

    @Override
    public final void onStatus(String message, int code) {
        // only the messages of status codes -1 and -3 are kept
        switch (code) {
            default:
                return;

            case -1:
            case -3:
                // Any other code returns early and leaves the previous message in place.
                player.downloadMessage = message;
                break;
        }
    }

}
