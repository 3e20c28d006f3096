package com.dorsavex.sholawatnissasabyan;

final class AudioPlayerActivity$18 implements Runnable {
	final AudioPlayerActivity this$0;
	final AudioItem item;
	
	AudioPlayerActivity$18(AudioPlayerActivity this$0, AudioItem item) {
		this.this$0 = this$0;
		this.item = item;
	}
	
	@Override
	public final void run() {
		// Fallback path. Title and source come from the item, every other field is blank, and
		// trackInfoReady is set before dialog 2 is shown.
		this.this$0.removeDialog(3);
		AudioPlayerActivity.access$5300(this.this$0);
		AudioPlayerActivity.access$5500(this.this$0);
		this.this$0.infoTitle = this.item.title;
		this.this$0.infoArtist = "";
		this.this$0.infoAlbum = "";
		this.this$0.infoGenre = "";
		this.this$0.infoComment = "";
		this.this$0.infoSource = this.item.source;
		AudioPlayerActivity.access$5100(this.this$0);
		this.this$0.trackInfoReady = true;
		this.this$0.showDialog(2);
	}
}
