package com.dorsavex.sholawatnissasabyan;

final class Audioplayer_1595762553_cf0177ee52$18 implements Runnable {

	final Audioplayer_1595762553_cf0177ee52 owner; // Reference to the outer class.
	final AudioItem item; // AudioItem to act on.

	Audioplayer_1595762553_cf0177ee52$18(Audioplayer_1595762553_cf0177ee52 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	/**
	 * Shows only the item's title and URL, with blank details. updateInfoDialog runs once the title
	 * and URL are assigned.
	 */
	public final void run() {
		owner.removeDialog(3);
		owner.resetTrackInfoAndCoverImage();
		owner.infoTitle = item.title;
		owner.infoArtist = ""; //NON-NLS
		owner.infoAlbum = ""; //NON-NLS
		owner.infoGenre = ""; //NON-NLS
		owner.infoComment = ""; //NON-NLS
		owner.infoUrl = item.url;
		owner.retrieveImageByUrl();
		owner.infoRequested = true;
		owner.updateInfoDialog();
		owner.showDialog(2);
	}
}
