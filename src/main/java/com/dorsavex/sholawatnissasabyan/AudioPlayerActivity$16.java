package com.dorsavex.sholawatnissasabyan;

final class AudioPlayerActivity$16 implements Fetcher.FetchListener {
	final AudioPlayerActivity this$0;
	final AudioItem item;
	
	AudioPlayerActivity$16(AudioPlayerActivity this$0, AudioItem item) {
		this.this$0 = this$0;
		this.item = item;
	}
	
	@Override
	public final void onFetched(FetchedItem fetchItem) {
		AudioPlayerActivity.access$3300(this.this$0, this.item, fetchItem);
	}
	
	@Override
	public final void onStatus(String status, int error) {
		// Only codes -3 and -1 store their status text. Status text for any other code is dropped.
		if(error == -3 || error == -1)
			this.this$0.fetchStatus = status;
	}
}
