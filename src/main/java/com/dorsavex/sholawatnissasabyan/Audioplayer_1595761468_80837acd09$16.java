/*
 * Download callback bound to one audio item. A result is handed with that item to the outer
 * player's handleDownloadResult, and a failure may record its message.
 */
package com.dorsavex.sholawatnissasabyan;

final class Audioplayer_1595761468_80837acd09$16 implements Downloader.DownloadCallback {
    final Audioplayer_1595761468_80837acd09 outer;
    final AudioItem item;

    Audioplayer_1595761468_80837acd09$16(Audioplayer_1595761468_80837acd09 outer,
            AudioItem item) {
                this.outer = outer;
                this.item = item;
    }

	@Override
	public final void onResult(DownloadResult result) {
		Audioplayer_1595761468_80837acd09.handleDownloadResult(outer, item, result);
	}

	@Override
	public final void onFailure(String message, int code) {
		// Only codes -3 and -1 keep the message; other failure codes are dropped.
		if (code == -3 || code == -1)
			outer.lastErrorMessage = message;
	}
}
