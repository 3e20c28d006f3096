/*
 * Relays the outcome of a download for one audio item to the player activity: a result is passed
 * with the item to onItemInfoFetched, while a failure only records the url, and only for the
 * listed error codes.
 */
package com.dorsavex.sholawatnissasabyan;

final class Audioplayer_1595762298_834c03cf88$16 implements
        DownloadManager.DownloadCallback {
    private final AudioItem item;
    private final Audioplayer_1595762298_834c03cf88 outer;

    Audioplayer_1595762298_834c03cf88$16(Audioplayer_1595762298_834c03cf88 audioplayer_1595762298_834c03cf,
            AudioItem item) {
        this.outer = audioplayer_1595762298_834c03cf;
        this.item = item;
    }

    @Override
    public final void onResult(DownloadResult result) {
        this.outer.onItemInfoFetched(this.item, result);
    }

    @Override
    public final void onFailure(String url, int errorCode) {
        // Only these error codes remember the url
        if ((errorCode == -3) || (errorCode == -1)) {
            outer.failedUrl = url;
        }
    }
}
