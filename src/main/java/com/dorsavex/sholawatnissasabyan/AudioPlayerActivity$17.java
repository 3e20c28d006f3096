package com.dorsavex.sholawatnissasabyan;

final class AudioPlayerActivity$17 implements TrackDetailsListener {
	final AudioPlayerActivity this$0;
	final AudioItem item;
	
	AudioPlayerActivity$17(AudioPlayerActivity this$0, AudioItem item) {
		this.this$0 = this$0;
		this.item = item;
	}
	
	@Override
	public final void onTrackDetails(TrackDetails data) {
		// Dialog 3 is removed before the info fields are filled and dialog 2 is shown.
		this.this$0.removeDialog(3);
		AudioPlayerActivity.access$5300(this.this$0);
		this.this$0.infoTitle = this.item.title;
		// Null details still lead to dialog 2, with blank artist, album and genre. Title and
		// source always come from the item.
		if(data != null) {
			this.this$0.infoArtist = data.artist;
			this.this$0.infoAlbum = data.album;
			this.this$0.infoGenre = data.genre;
		}
		else {
			this.this$0.infoArtist = "";
			this.this$0.infoAlbum = "";
			this.this$0.infoGenre = "";
		}
		
		this.this$0.infoComment = "";
		this.this$0.infoSource = this.item.source;
		AudioPlayerActivity.access$5100(this.this$0);
		// Set only after every info field has been assigned.
		this.this$0.trackInfoReady = true;
		AudioPlayerActivity.access$5500(this.this$0);
		this.this$0.showDialog(2);
	}
}
