/*
 * Shows details for one audio item when no metadata is available. It removes dialog 3, resets
 * fields and player state, fills only the title and URL from the item, updates the view and shows
 * dialog 2.
 */
package com.dorsavex.sholawatnissasabyan;

final class Audioplayer_1595761468_80837acd09$18 implements Runnable {
    final Audioplayer_1595761468_80837acd09 outer;
    final AudioItem item;

    Audioplayer_1595761468_80837acd09$18(Audioplayer_1595761468_80837acd09 outer,
            AudioItem item) {
                this.outer = outer;
                this.item = item;
    }

	@Override
	public final void run() {
		outer.removeDialog(3);
		Audioplayer_1595761468_80837acd09.resetTrackFields(outer);
		// Player state is cleared before the fields are filled, not after the view update as in
		// the track-info callback.
		Audioplayer_1595761468_80837acd09.clearPlayerState(outer);
		outer.infoTitle = item.title;
		outer.infoArtist = ""; outer.infoAlbum = ""; outer.infoGenre = ""; outer.infoComment = "";
		outer.infoUrl = item.url;
		Audioplayer_1595761468_80837acd09.updateTrackView(outer);
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
}
