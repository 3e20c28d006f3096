/*
 * Fills the player's track-info fields for one item when its track info arrives, then shows dialog
 * 2.
 */
package com.dorsavex.sholawatnissasabyan;

final class Audioplayer_1595763176_7fe6282a20$17 implements TrackInfoCallback {
    final AudioItem item;
    final Audioplayer_1595763176_7fe6282a20 player;

    Audioplayer_1595763176_7fe6282a20$17(Audioplayer_1595763176_7fe6282a20 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed and the old fields are cleared before the new values are set, so
        // nothing from an earlier item remains.
        this.player.removeDialog(3);
        this.player.clearTrackInfo();
        this.player.infoTitle = this.item.title;
        // Null track info still shows the dialog, with artist, album and genre empty. Title and
        // location always come from the item itself.
        if (trackInfo != null) {
            this.player.infoArtist = trackInfo.artist;
            this.player.infoAlbum = trackInfo.album;
            this.player.infoGenre = trackInfo.genre;
        } else {
            this.player.infoArtist = "";
            this.player.infoAlbum = "";
            this.player.infoGenre = "";
        }
        this.player.infoComment = "";
        this.player.infoLocation = this.item.location;
        this.player.updateTrackInfo();
        this.player.showingTrackInfo = true;
        this.player.prepareTrackInfoDialog();
        this.player.showDialog(2);
    }
}
