/*
 * Fetch listener tied to one AudioItem: a fetched result is passed to the owner together with that
 * item.
 */
package com.dorsavex.sholawatnissasabyan;

final class Audioplayer_1595762553_cf0177ee52$16 implements Fetcher.FetchListener {
	Audioplayer_1595762553_cf0177ee52$16(
		final Audioplayer_1595762553_cf0177ee52 owner,
		final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	// Reference to the outer class.
	final Audioplayer_1595762553_cf0177ee52 owner;
	// AudioItem for which FetchListener is attached.
	final AudioItem item;

	@Override
	public final void onFetched(FetchedItem fetchedItem) {
		owner.fetchDetailsCompleteAddFetchedItem(item, fetchedItem);
	}

	@Override
	public final void onError(String message, int errorType) {
		// Only error types -3 and -1 store the message on the owner; other types are ignored.
		if (errorType == -3 || errorType == -1) {
			owner.fetchErrorMessage = message;
		}
	}

}
