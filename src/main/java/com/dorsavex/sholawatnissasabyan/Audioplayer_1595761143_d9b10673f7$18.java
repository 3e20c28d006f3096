/*
 * Runnable that shows dialog 2 for one audio item without any fetched track info, so artist,
 * album, comment and notes are all set to empty strings.
 */
package com.dorsavex.sholawatnissasabyan;

    /**
     * Shows dialog 2 with only the item's title and description. Unlike $17,
     * prepareTrackInfoDialog runs before the fields are filled.
     */
    final class Audioplayer_1595761143_d9b10673f7$18 implements Runnable {
        final AudioItem audioItem;
        final Audioplayer_1595761143_d9b10673f7 player;

        Audioplayer_1595761143_d9b10673f7$18(Audioplayer_1595761143_d9b10673f7 player, AudioItem audioItem) {
            this.player = player;
            this.audioItem = audioItem;
        }

        @Override
        public final void run() {
            // Dialog 3 is removed and the old info cleared first, the same opening steps as in the
            // track info callback.
            this.player.removeDialog(3);
            this.player.clearTrackInfo();
            this.player.prepareTrackInfoDialog();
            this.player.infoTitle = this.audioItem.title;
            this.player.infoArtist = "";
            this.player.infoAlbum = "";
            this.player.infoComment = "";
            this.player.infoNotes = "";
            this.player.infoDescription = this.audioItem.description;
            this.player.updateTrackInfo();
            // The flag is set before dialog 2 is shown, the same order the track info callback
            // uses.
            this.player.showingTrackInfo = true;
            this.player.showDialog(2);
        }
    }
