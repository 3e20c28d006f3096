/*
 * Shows track info built from the audio item alone: title and location come from the item and
 * every other field is blank, then it runs the same apply, ready, refresh and dialog steps as the
 * details listener.
 */
package com.dorsavex.sholawatnissasabyan;

final class Audioplayer_1595761899_79bf5be115$18
	implements Runnable {

	final Audioplayer_1595761899_79bf5be115 outer;

	Audioplayer_1595761899_79bf5be115$18(
		final Audioplayer_1595761899_79bf5be115 outer, final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		this.outer.resetTrackInfo();
		this.outer.trackTitle = this.item.title;
		this.outer.trackArtist = "";
		this.outer.trackAlbum = "";
		this.outer.trackGenre = "";
		this.outer.trackComment = "";
		this.outer.trackLocation = this.item.location;

		this.outer.applyTrackInfo();
		this.outer.trackInfoReady = true;
		this.outer.updateTrackInfoViews();
		this.outer.showDialog(2);
	}

	private final AudioItem item;

}
