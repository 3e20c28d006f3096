package com.dorsavex.sholawatnissasabyan;

final class AudioplayerActivity$18 implements Runnable {
    final AudioplayerActivity player;
    final AudioItem item;

    AudioplayerActivity$18(AudioplayerActivity player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    /**
     * Same display as with details, but every detail field is empty. Here prepareTrackInfoDialog
     * runs before the fields are set, not after.
     */
    @Override public final void run() {
        this.player.removeDialog(3);
        this.player.clearTrackInfo();
        this.player.prepareTrackInfoDialog();

        this.player.infoTitle = this.item.title;
        this.player.infoArtist = "";
        this.player.infoAlbum = "";
        this.player.infoGenre = "";
        this.player.infoComment = "";
        this.player.infoDescription = this.item.description;

        this.player.updateTrackInfo();

        // The flag is set before the dialog is shown.
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
