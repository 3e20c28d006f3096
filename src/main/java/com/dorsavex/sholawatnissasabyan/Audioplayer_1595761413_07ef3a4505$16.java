/*
 * Binds a player and an audio item to a preparer listener, sending errors to the player's error
 * handler with that item and keeping only some messages.
 */
package com.dorsavex.sholawatnissasabyan;

final class Audioplayer_1595761413_07ef3a4505$16 implements AudioPreparer.Listener {
    final Audioplayer_1595761413_07ef3a4505 player;
    final AudioItem audioItem;

    Audioplayer_1595761413_07ef3a4505$16(Audioplayer_1595761413_07ef3a4505 player, AudioItem audioItem) {
        this.player = player;
        this.audioItem = audioItem;
    }

    @Override
    public final void onError(PlayerError playerError) {
        player.onPrepareAudioError(audioItem, playerError);
    }

    @Override
    public final void onMessage(final String message, final int type) {
        // Only types -3 and -1 replace mLastMessage; messages of any other type are dropped.
        if(type == -3 || type == -1) {
            player.mLastMessage = message;
        }
    }
}
