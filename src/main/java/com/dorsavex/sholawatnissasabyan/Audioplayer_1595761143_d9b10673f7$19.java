package com.dorsavex.sholawatnissasabyan;

import android.widget.Toast;

    final class Audioplayer_1595761143_d9b10673f7$19 implements Runnable {
        final /* synthetic */ Audioplayer_1595761143_d9b10673f7 player;

        Audioplayer_1595761143_d9b10673f7$19(Audioplayer_1595761143_d9b10673f7 audioplayer_1595761143_d9b10673f7) {
            this.player = audioplayer_1595761143_d9b10673f7;
        }

        @Override // java.lang.Runnable
        public final void run() {
            this.player.removeDialog(3);
            // Removes dialog 3 without opening another. 1 is Toast.LENGTH_LONG.
            Toast.makeText(this.player, R.string.unable_to_get_track_info, 1).show();
        }
    }
