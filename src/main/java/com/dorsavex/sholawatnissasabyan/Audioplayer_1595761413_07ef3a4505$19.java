/*
 * Closes dialog 3 on the player and shows a long toast with the unable_to_get_track_info string.
 */
package com.dorsavex.sholawatnissasabyan;

import android.widget.Toast;

final class Audioplayer_1595761413_07ef3a4505$19 implements Runnable {
        final Audioplayer_1595761413_07ef3a4505 player;

        Audioplayer_1595761413_07ef3a4505$19(Audioplayer_1595761413_07ef3a4505 player) {
            this.player = player;
        }

        @Override
        public final void run() {
            player.removeDialog(3);
            // The player serves as the toast's Context.
            Toast.makeText(player,
                    R.string.unable_to_get_track_info,
                    Toast.LENGTH_LONG).show();
        }
    }
