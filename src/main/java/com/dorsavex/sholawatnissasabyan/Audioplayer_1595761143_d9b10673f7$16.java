package com.dorsavex.sholawatnissasabyan;

/**
 * Callback for the download of an audio item
 */
final class Audioplayer_1595761143_d9b10673f7$16 implements Downloader.DownloadCallback {
    final /* synthetic */ AudioItem audioItem;
    final /* synthetic */ Audioplayer_1595761143_d9b10673f7 player;

    /**
     * The item captured here is passed back with each download result.
     */
    Audioplayer_1595761143_d9b10673f7$16(Audioplayer_1595761143_d9b10673f7 audioplayer_1595761143_d9b10673f7, AudioItem audioitem) {
        this.player = audioplayer_1595761143_d9b10673f7;
        audioItem = audioitem;
    }

    @Override
    public final void onResult(DownloadResult downloadresult) {
        Audioplayer_1595761143_d9b10673f7.access$3300(this.player, audioItem, downloadresult);
    }

    @Override
    public final void onStatus(String s, int i) {
        // only the messages of status codes -1 and -3 are kept
        switch (i) {
            default:
                return;

            case -1:
            case -3:
                // Any other code returns early and leaves the previous message in place.
                player.downloadMessage = s;
                break;
        }
    }

}
