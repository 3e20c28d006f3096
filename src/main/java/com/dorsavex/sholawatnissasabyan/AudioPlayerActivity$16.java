/*
 * Forwards a fetch result for one audio item to the activity's onItemInfoFetched. It stores the
 * status in fetchStatus only when the error code is -3 or -1 and ignores other codes.
 */
package com.dorsavex.sholawatnissasabyan;

final class AudioPlayerActivity$16 implements Fetcher.FetchListener {
	final AudioPlayerActivity activity;
	final AudioItem item;
	
	AudioPlayerActivity$16(AudioPlayerActivity activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onFetched(FetchedItem fetchItem) {
		this.activity.onItemInfoFetched(this.item, fetchItem);
	}
	
	@Override
	public final void onStatus(String status, int error) {
		if(error == -3 || error == -1)
			this.activity.fetchStatus = status;
	}
}
