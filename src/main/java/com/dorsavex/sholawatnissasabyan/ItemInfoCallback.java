/*
 * Handles the result of a track-details lookup for one audio item. It removes dialog 3, resets the
 * player's track fields, fills them from the item and the details, clears the album art, sets
 * trackInfoReady, hides the ad banner, then shows dialog 2.
 */
package com.dorsavex.sholawatnissasabyan;

final class ItemInfoCallback implements
		TrackDetailsListener {
	final Audioplayer_1595762057_4deaf513b0 player;
	final AudioItem item;

	ItemInfoCallback(Audioplayer_1595762057_4deaf513b0 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public final void onTrackDetails(TrackDetails trackDetails) {
		player.removeDialog(3);
		player.resetTrackDetails();
		player.trackTitle = item.title;
		if (trackDetails != null) {
			player.trackArtist = trackDetails.artist;
			player.trackAlbum = trackDetails.album;
			player.trackYear = trackDetails.year;
		} else {
			player.trackArtist = "";
			player.trackAlbum = "";
			player.trackYear = "";
		}
		player.trackComment = "";
		player.trackDescription = item.description;
		player.clearAlbumArt();
		player.trackInfoReady = true;
		player.hideAdBanner();
		player.showDialog(2);
		
	}
	
}
