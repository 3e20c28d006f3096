/*
 * Passes a fetch result for one audio item back to the player: a fetched item goes to
 * onItemLoaded, and an error only records the filename.
 */
package com.dorsavex.sholawatnissasabyan;

final class ItemLoadListener implements FetchService.FetchListener {
	final Audioplayer_1595762057_4deaf513b0 player;
	final AudioItem item;

	ItemLoadListener(Audioplayer_1595762057_4deaf513b0 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public final void onFetched(FetchedItem fetchedItem) {
		player.onItemLoaded(item, fetchedItem);
	}

	@Override
	public final void onError(String filename, int errorCode) {
		// Remember the file whose fetch failed.
		if (errorCode == -3 || errorCode == -1) {
			player.failedFilename = filename;
		}
	}

}
