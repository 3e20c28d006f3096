package com.dorsavex.sholawatnissasabyan;

    /**
     * Shows dialog 2 with only the item's title and description. Unlike $17, access$5500 runs
     * before the fields are filled.
     */
    final class Audioplayer_1595761143_d9b10673f7$18 implements Runnable {
        final /* synthetic */ AudioItem audioItem;
        final /* synthetic */ Audioplayer_1595761143_d9b10673f7 player;

        Audioplayer_1595761143_d9b10673f7$18(Audioplayer_1595761143_d9b10673f7 audioplayer_1595761143_d9b10673f7, AudioItem audioitem) {
            this.player = audioplayer_1595761143_d9b10673f7;
            this.audioItem = audioitem;
        }

        @Override // java.lang.Runnable
        public final void run() {
            this.player.removeDialog(3);
            Audioplayer_1595761143_d9b10673f7.access$5300(this.player);
            Audioplayer_1595761143_d9b10673f7.access$5500(this.player);
            this.player.infoTitle = this.audioItem.title;
            this.player.infoArtist = "";
            this.player.infoAlbum = "";
            this.player.infoComment = "";
            this.player.infoNotes = "";
            this.player.infoDescription = this.audioItem.description;
            Audioplayer_1595761143_d9b10673f7.access$5100(this.player);
            this.player.showingTrackInfo = true;
            this.player.showDialog(2);
        }
    }
