/*
 * Carries one audio item through a download: results go to the outer handleDownloadResult with
 * that item, and error codes -3 and -1 store the url in the outer failedUrl, while other codes are
 * ignored.
 */
package com.dorsavex.sholawatnissasabyan;

final class Audioplayer_1595761899_79bf5be115$16
	implements Downloader.DownloadCallback {

	final Audioplayer_1595761899_79bf5be115 outer;

	Audioplayer_1595761899_79bf5be115$16(
		final Audioplayer_1595761899_79bf5be115 outer, final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onResult(final DownloadResult result) {
		this.outer.handleDownloadResult(this.item, result);
	}

	@Override
	public final void onError(final String url, final int errorCode) {
		if (errorCode == -3
			|| errorCode == -1) {
			this.outer.failedUrl = url;
		}
	}

	private final AudioItem item;

}
