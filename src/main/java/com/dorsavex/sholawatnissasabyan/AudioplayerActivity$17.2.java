/*
 * Fills the player's track-info fields from fetched details and opens dialog 2 in place of dialog
 * 3. With null details, artist, album and genre are empty; title and description always come from
 * the item, and the comment is always cleared.
 */
package com.dorsavex.sholawatnissasabyan;

final class AudioplayerActivity$17 implements TrackDetailsListener {
    final AudioplayerActivity player;
    final AudioItem item;

    AudioplayerActivity$17(AudioplayerActivity player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override public final void onDetails(TrackDetails details) {
        this.player.removeDialog(3);
        this.player.clearTrackInfo();

        this.player.infoTitle = this.item.title;

        if (details != null) {
            this.player.infoArtist = details.artist;
            this.player.infoAlbum = details.album;
            this.player.infoGenre = details.genre;
        } else {
            this.player.infoArtist = "";
            this.player.infoAlbum = "";
            this.player.infoGenre = "";
        }

        this.player.infoComment = "";
        this.player.infoDescription = this.item.description;

        // All info fields are assigned before updateTrackInfo and showDialog(2) run, so both see
        // this item's values.
        this.player.updateTrackInfo();

        this.player.showingTrackInfo = true;

        // prepareTrackInfoDialog runs only after the fields and the showingTrackInfo flag are set,
        // so it sees this item's data.
        this.player.prepareTrackInfoDialog();

        this.player.showDialog(2);
    }
}
