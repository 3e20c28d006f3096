/*
 * Removes dialog 3 and shows a long toast built from the unable_to_get_track_info string resource,
 * using the activity as the toast's Context.
 */
package com.dorsavex.sholawatnissasabyan;

import android.widget.Toast;

final class Audioplayer_1595721431_393f7b7f77$19 implements Runnable {
    final Audioplayer_1595721431_393f7b7f77 activity;

    Audioplayer_1595721431_393f7b7f77$19(final Audioplayer_1595721431_393f7b7f77 activity_) {
        activity = activity_;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
