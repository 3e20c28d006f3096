/*
 * Relays a fetch result for one AudioItem to the activity's onItemInfoFetched. On error codes -3
 * or -1 it stores the failing URL in the activity's lastFailedUrl, and it ignores every other
 * error code.
 */
package com.dorsavex.sholawatnissasabyan;

final class Audioplayer_1595721431_393f7b7f77$16 implements Fetcher.FetchListener {
    final Audioplayer_1595721431_393f7b7f77 activity;
    final AudioItem item;

    Audioplayer_1595721431_393f7b7f77$16(final Audioplayer_1595721431_393f7b7f77 activity_, final AudioItem item_) {
        activity = activity_;
        item = item_;
    }

    @Override
    public final void onFetched(final FetchedItem fetchedItem) {
        activity.onItemInfoFetched(item, fetchedItem);
    }

    @Override
    public final void onFetchError(final String url, final int err) {
        if ((err == -3) || (err == -1)) {
            activity.lastFailedUrl = url;
        }
    }
}
