/*
 * Shows the track info for one item with only its title and source. It removes dialog 3, leaves
 * artist, album, genre and comment blank, marks the info ready and shows dialog 2.
 */
package com.dorsavex.sholawatnissasabyan;

final class AudioPlayerActivity$18 implements Runnable {
	final AudioPlayerActivity activity;
	final AudioItem item;
	
	AudioPlayerActivity$18(AudioPlayerActivity activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void run() {
		this.activity.removeDialog(3);
		this.activity.clearTrackInfo();
		this.activity.prepareTrackInfoDialog();
		this.activity.infoTitle = this.item.title;
		this.activity.infoArtist = "";
		this.activity.infoAlbum = "";
		this.activity.infoGenre = "";
		this.activity.infoComment = "";
		this.activity.infoSource = this.item.source;
		this.activity.updateTrackInfo();
		this.activity.trackInfoReady = true;
		this.activity.showDialog(2);
	}
}
