package com.dorsavex.sholawatnissasabyan;

    /**
     * Fills the info fields and shows dialog 2. A null TrackInfo still opens it, with artist,
     * album and comment blank. Title and description always come from the item.
     */
    final class Audioplayer_1595761143_d9b10673f7$17 implements TrackInfoCallback {
        final /* synthetic */ AudioItem audioItem;
        final /* synthetic */ Audioplayer_1595761143_d9b10673f7 player;

        Audioplayer_1595761143_d9b10673f7$17(Audioplayer_1595761143_d9b10673f7 audioplayer_1595761143_d9b10673f7, AudioItem audioitem) {
            this.player = audioplayer_1595761143_d9b10673f7;
            this.audioItem = audioitem;
        }

        @Override
        public final void onTrackInfo(TrackInfo trackinfo) {
            // Dialog 3 is removed before any field is set.
            this.player.removeDialog(3);
            Audioplayer_1595761143_d9b10673f7.access$5300(this.player);
            this.player.infoTitle = this.audioItem.title;
            if (trackinfo != null) {
                this.player.infoArtist = trackinfo.artist;
                this.player.infoAlbum = trackinfo.album;
                this.player.infoComment = trackinfo.comment;
            } else {
                this.player.infoArtist = "";
                this.player.infoAlbum = "";
                this.player.infoComment = "";
            }
            this.player.infoNotes = "";
            this.player.infoDescription = this.audioItem.description;
            Audioplayer_1595761143_d9b10673f7.access$5100(this.player);
            this.player.showingTrackInfo = true;
            Audioplayer_1595761143_d9b10673f7.access$5500(this.player);
            this.player.showDialog(2);
        }
    }
