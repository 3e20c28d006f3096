/*
 * Callback that receives track info for one audio item and shows it in the player's dialog 2. It
 * removes dialog 3, resets the player's info fields, fills them from the item and the track info,
 * pushes them through updateTrackInfo, then prepares and shows the dialog.
 */
package com.dorsavex.sholawatnissasabyan;

    final class Audioplayer_1595761143_d9b10673f7$17 implements TrackInfoCallback {
        final AudioItem audioItem;
        final Audioplayer_1595761143_d9b10673f7 player;

        Audioplayer_1595761143_d9b10673f7$17(Audioplayer_1595761143_d9b10673f7 player, AudioItem audioItem) {
            this.player = player;
            this.audioItem = audioItem;
        }

        @Override
        public final void onTrackInfo(TrackInfo trackInfo) {
            this.player.removeDialog(3);
            this.player.clearTrackInfo();
            this.player.infoTitle = this.audioItem.title;
            // A null trackInfo still opens the dialog, with artist, album and comment set to empty
            // strings rather than left null.
            if (trackInfo != null) {
                this.player.infoArtist = trackInfo.artist;
                this.player.infoAlbum = trackInfo.album;
                this.player.infoComment = trackInfo.comment;
            } else {
                this.player.infoArtist = "";
                this.player.infoAlbum = "";
                this.player.infoComment = "";
            }
            // Notes are cleared in both cases, and the description comes from the audio item,
            // never from trackInfo.
            this.player.infoNotes = "";
            this.player.infoDescription = this.audioItem.description;
            this.player.updateTrackInfo();
            this.player.showingTrackInfo = true;
            // prepareTrackInfoDialog runs only after the fields are filled and showingTrackInfo is
            // set; showDialog(2) comes last.
            this.player.prepareTrackInfoDialog();
            this.player.showDialog(2);
        }
    }
