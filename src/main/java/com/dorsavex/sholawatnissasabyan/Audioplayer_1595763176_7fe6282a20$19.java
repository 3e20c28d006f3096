/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * using the player as the toast's context.
 */
package com.dorsavex.sholawatnissasabyan;

import android.widget.Toast;

final class Audioplayer_1595763176_7fe6282a20$19 implements Runnable {
    final Audioplayer_1595763176_7fe6282a20 player;

    Audioplayer_1595763176_7fe6282a20$19(Audioplayer_1595763176_7fe6282a20 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
