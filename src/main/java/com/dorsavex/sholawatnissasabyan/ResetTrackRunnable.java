/*
 * Shows the item's track details with only its title and description. Artist, album, year and
 * comment are set to empty strings and the album art is cleared before trackInfoReady is set and
 * dialog 2 is shown.
 */
package com.dorsavex.sholawatnissasabyan;

final class ResetTrackRunnable implements
		Runnable {
	final Audioplayer_1595762057_4deaf513b0 player;
	final AudioItem item;

	ResetTrackRunnable(Audioplayer_1595762057_4deaf513b0 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		player.resetTrackDetails();
		player.hideAdBanner();
		player.trackTitle = item.title;
		player.trackArtist = "";
		player.trackAlbum = "";
		player.trackYear = "";
		player.trackComment = "";
		player.trackDescription = item.description;
		player.clearAlbumArt();
		player.trackInfoReady = true;
		player.showDialog(2);
	}
	
}
