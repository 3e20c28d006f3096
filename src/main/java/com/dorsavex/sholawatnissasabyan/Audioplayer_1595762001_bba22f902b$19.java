/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message, using the
 * activity as context.
 */
package com.dorsavex.sholawatnissasabyan;

import android.widget.Toast;

final class Audioplayer_1595762001_bba22f902b$19
        implements Runnable {
    final Audioplayer_1595762001_bba22f902b outer;

    Audioplayer_1595762001_bba22f902b$19(Audioplayer_1595762001_bba22f902b activity) {
        super();
        outer = activity;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
