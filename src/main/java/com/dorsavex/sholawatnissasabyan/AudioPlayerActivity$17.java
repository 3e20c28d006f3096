/*
 * Handles the track details for one audio item: it removes dialog 3, fills the activity's
 * track-info fields and shows dialog 2. Title and source always come from the item, and the
 * comment is always blank.
 */
package com.dorsavex.sholawatnissasabyan;

final class AudioPlayerActivity$17 implements TrackDetailsListener {
	final AudioPlayerActivity activity;
	final AudioItem item;
	
	AudioPlayerActivity$17(AudioPlayerActivity activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onTrackDetails(TrackDetails data) {
		this.activity.removeDialog(3);
		this.activity.clearTrackInfo();
		this.activity.infoTitle = this.item.title;
		// Null details give blank artist, album and genre rather than a failure.
		if(data != null) {
			this.activity.infoArtist = data.artist;
			this.activity.infoAlbum = data.album;
			this.activity.infoGenre = data.genre;
		}
		else {
			this.activity.infoArtist = "";
			this.activity.infoAlbum = "";
			this.activity.infoGenre = "";
		}
		
		this.activity.infoComment = "";
		this.activity.infoSource = this.item.source;
		this.activity.updateTrackInfo();
		this.activity.trackInfoReady = true;
		this.activity.prepareTrackInfoDialog();
		this.activity.showDialog(2);
	}
}
