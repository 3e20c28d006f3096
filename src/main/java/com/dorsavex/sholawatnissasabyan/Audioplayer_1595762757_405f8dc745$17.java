/*
 * Fills the owner's track info fields from the item and the received details, using empty strings
 * for artist, album and year when the details are null. It then updates the views, sets
 * showingTrackInfo, prepares the dialog, and replaces dialog 3 with dialog 2.
 */
package com.dorsavex.sholawatnissasabyan;

final class Audioplayer_1595762757_405f8dc745$17 implements TrackDetailsListener {
	
	Audioplayer_1595762757_405f8dc745$17(Audioplayer_1595762757_405f8dc745 audioplayer_1595762757_405f8dc745, AudioItem item) {
		owner = audioplayer_1595762757_405f8dc745;
		this.item = item;
	}

	@Override
	public final void onTrackDetails(final TrackDetails trackDetails) {
		owner.removeDialog(3);
		owner.clearTrackInfo();
		owner.infoTitle = item.title;
		if (trackDetails != null) {
			owner.infoArtist = trackDetails.artist;
			owner.infoAlbum = trackDetails.album;
			owner.infoYear = trackDetails.year;
		} else {
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoYear = "";
		}
		
		owner.infoExtra = "";			
		owner.infoDescription = item.description;
		owner.updateTrackInfo();
		owner.showingTrackInfo = true;
		owner.prepareTrackInfoDialog();
		owner.showDialog(2);
	}

  final Audioplayer_1595762757_405f8dc745 owner;
  final AudioItem item;
}
