/*
 * Download callback for one audio item on behalf of the activity: a finished download goes with
 * that item to onTrackDownloaded, and an error records its local file name on the activity only
 * for state -3 or -1.
 */
package com.dorsavex.sholawatnissasabyan;

final class Audioplayer_1595762001_bba22f902b$16
        implements Downloader.DownloadCallback {
    final Audioplayer_1595762001_bba22f902b outer;

    Audioplayer_1595762001_bba22f902b$16(Audioplayer_1595762001_bba22f902b activity, AudioItem item) {
        super();
        outer = activity;
        this.item = item;
    }

    @Override
    public final void onDownloaded(DownloadResult result) {
        outer.onTrackDownloaded(item, result);
    }

    @Override
    public final void onError(String localFileName, int state) {
        switch (state) {
            case -3:
            case -1:
                outer.lastErrorFileName = localFileName;
                break;
            default:
                // Any other state returns without changing lastErrorFileName.
                return;
        }
    }

    final AudioItem item;
}
