/*
 * Track-info callback for one audio item. When info arrives, it removes dialog 3, resets the outer
 * player's info fields and fills them from the item and the TrackInfo. It then refreshes the track
 * view, clears player state and shows dialog 2.
 */
package com.dorsavex.sholawatnissasabyan;

final class Audioplayer_1595761468_80837acd09$17 implements TrackInfoCallback {
    final Audioplayer_1595761468_80837acd09 outer;
    final AudioItem item;

    Audioplayer_1595761468_80837acd09$17(Audioplayer_1595761468_80837acd09 outer,
            AudioItem item) {
                this.outer = outer;
                this.item = item;
    }

	@Override
	public final void onInfoLoaded(TrackInfo ti) {
		outer.removeDialog(3);
		Audioplayer_1595761468_80837acd09.resetTrackFields(outer);
		outer.infoTitle = item.title;
		// Title and URL still come from the item whether or not info was found.
		if (ti == null) {outer.infoArtist = ""; outer.infoAlbum = ""; outer.infoGenre = "";} //no track info - set all fields empty
			else {outer.infoArtist = ti.artist; outer.infoAlbum = ti.album; outer.infoGenre = ti.genre;}
		outer.infoComment = "";
		outer.infoUrl = item.url;
		Audioplayer_1595761468_80837acd09.updateTrackView(outer);
		outer.showingTrackInfo = true;
		Audioplayer_1595761468_80837acd09.clearPlayerState(outer);
		outer.showDialog(2);
	}
}
