/*
 * Handles a failed track-info lookup by removing dialog 3 and showing a long toast with the
 * unable-to-get-track-info message, using the activity as the context.
 */
package com.dorsavex.sholawatnissasabyan;

import android.widget.Toast;

final class Audioplayer_1595762298_834c03cf88$19 implements
        Runnable {
    private final Audioplayer_1595762298_834c03cf88 outer;

    Audioplayer_1595762298_834c03cf88$19(Audioplayer_1595762298_834c03cf88 audioplayer_1595762298_834c03cf) {
        this.outer = audioplayer_1595762298_834c03cf;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(
                outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG
        ).show();
    }
}
