/*
 * Forwards a fetched result for one audio item to the activity. On error it records the message
 * only for codes -3 and -1 and ignores any other code.
 */
package com.dorsavex.sholawatnissasabyan;

final class ItemFetchListener implements Fetcher.FetchListener {

	final Audioplayer_1595762810_8e64aa9083 activity;
	final AudioItem item;

	ItemFetchListener(Audioplayer_1595762810_8e64aa9083 theActivity, AudioItem theItem) {
		this.activity = theActivity;
		this.item = theItem;
	}

    @Override
    public final void onFetched(FetchedItem fetchedItem) {
		activity.onPublicFeedFetched(item, fetchedItem);
    }

    @Override
    public final void onFetchError(String message, int errorCode) {
    	switch (errorCode) {
    	case -3:
    	case -1:
    		activity.fetchErrorMessage = message;
    		break;
    	}
    }
}
