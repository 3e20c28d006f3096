/*
 * Runnable that shows dialog 2 for an item with only its title and location filled in, leaving
 * artist, album, genre and comment empty.
 */
package com.dorsavex.sholawatnissasabyan;

final class Audioplayer_1595763176_7fe6282a20$18 implements Runnable {
    final AudioItem item;
    final Audioplayer_1595763176_7fe6282a20 player;

    Audioplayer_1595763176_7fe6282a20$18(Audioplayer_1595763176_7fe6282a20 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        this.player.clearTrackInfo();
        // The dialog is prepared before the fields are set, and updateTrackInfo then pushes the
        // fields before dialog 2 is shown.
        this.player.prepareTrackInfoDialog();
        this.player.infoTitle = this.item.title;
        this.player.infoArtist = "";
        this.player.infoAlbum = "";
        this.player.infoGenre = "";
        this.player.infoComment = "";
        this.player.infoLocation = this.item.location;
        this.player.updateTrackInfo();
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
