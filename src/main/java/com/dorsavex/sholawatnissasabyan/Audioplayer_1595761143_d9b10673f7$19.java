/*
 * Runnable for when track info cannot be shown: it removes dialog 3 and shows a long toast with
 * the unable_to_get_track_info string, using the player as the Context.
 */
package com.dorsavex.sholawatnissasabyan;

import android.widget.Toast;

    final class Audioplayer_1595761143_d9b10673f7$19 implements Runnable {
        final Audioplayer_1595761143_d9b10673f7 player;

        Audioplayer_1595761143_d9b10673f7$19(Audioplayer_1595761143_d9b10673f7 player) {
            this.player = player;
        }

        @Override
        public final void run() {
            this.player.removeDialog(3);
            // Removes dialog 3 without opening another.
            Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
