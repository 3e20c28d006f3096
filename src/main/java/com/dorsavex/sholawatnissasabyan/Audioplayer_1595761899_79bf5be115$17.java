/*
 * Fills the outer track info from its audio item and the received details, then shows it: dialog 3
 * is removed, the fields are reset and set, applied and flagged ready, the views refreshed and
 * dialog 2 shown.
 */
package com.dorsavex.sholawatnissasabyan;

final class Audioplayer_1595761899_79bf5be115$17
	implements TrackDetailsListener {

	final Audioplayer_1595761899_79bf5be115 outer;

	Audioplayer_1595761899_79bf5be115$17(
		final Audioplayer_1595761899_79bf5be115 outer, final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackDetails(final TrackDetails trackDetails) {
		this.outer.removeDialog(3);
		this.outer.resetTrackInfo();
		this.outer.trackTitle = this.item.title;

		// Without details, artist, album and genre become empty strings; the comment is blank
		// either way.
		if (trackDetails != null) {
			this.outer.trackArtist = trackDetails.artist;
			this.outer.trackAlbum = trackDetails.album;
			this.outer.trackGenre = trackDetails.genre;
		} else {
			this.outer.trackArtist = "";
			this.outer.trackAlbum = "";
			this.outer.trackGenre = "";
		}
		this.outer.trackComment = "";

		this.outer.trackLocation = this.item.location;

		this.outer.applyTrackInfo();
		this.outer.trackInfoReady = true;
		this.outer.updateTrackInfoViews();
		this.outer.showDialog(2);
	}

	private final AudioItem item;

}
