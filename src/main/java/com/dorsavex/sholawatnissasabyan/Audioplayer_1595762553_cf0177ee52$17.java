/*
 * Track-details listener for one AudioItem: it fills the owner's info fields and shows dialog 2 in
 * place of dialog 3.
 */
package com.dorsavex.sholawatnissasabyan;

final class Audioplayer_1595762553_cf0177ee52$17 implements
		TrackDetailsListener {
	Audioplayer_1595762553_cf0177ee52$17(
		final Audioplayer_1595762553_cf0177ee52 owner,
		final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	// Reference to the outer class.
	final Audioplayer_1595762553_cf0177ee52 owner;
	// AudioItem for which TrackDetailsListener is attached.
	final AudioItem item;

	@Override
	public final void onTrackDetails(TrackDetails trackDetails) {
		owner.removeDialog(3);
		owner.resetTrackInfoAndCoverImage();
		owner.infoTitle = item.title;
		// A null trackDetails still shows the dialog, with blank artist, album and genre; title
		// and URL always come from the item.
		if (trackDetails != null) {
			owner.infoArtist = trackDetails.artist;
			owner.infoAlbum = trackDetails.album;
			owner.infoGenre = trackDetails.genre;
		}
		else {
			owner.infoArtist = ""; //NON-NLS
			owner.infoAlbum = ""; //NON-NLS
			owner.infoGenre = ""; //NON-NLS
		}
		owner.infoComment = ""; //NON-NLS
		owner.infoUrl = item.url;
		// All fields are assigned first, then the image is requested, the flag is set, and the
		// dialog is refreshed and shown.
		owner.retrieveImageByUrl();
		owner.infoRequested = true;
		owner.updateInfoDialog();
		owner.showDialog(2);
	}
}
