package com.dorsavex.sholawatnissasabyan;

final class AudioplayerActivity$18 implements Runnable {
    final AudioplayerActivity player;
    final AudioItem item;

    AudioplayerActivity$18(AudioplayerActivity player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    /**
     * Same display as with details, but every detail field is empty. Here access$5500 runs before
     * the fields are set, not after.
     */
    @Override public final void run() {
        this.player.removeDialog(3);
        AudioplayerActivity.access$5300(this.player);
        AudioplayerActivity.access$5500(this.player);

        this.player.infoTitle = this.item.title;
        this.player.infoArtist = "";
        this.player.infoAlbum = "";
        this.player.infoGenre = "";
        this.player.infoComment = "";
        this.player.infoDescription = this.item.description;

        AudioplayerActivity.access$5100(this.player);

        // The flag is set before the dialog is shown.
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
