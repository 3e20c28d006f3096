/*
 * A one-method callback that takes one TrackDetails per call.
 */
package com.dorsavex.sholawatnissasabyan;

/**
 * Receives the tags read from a track's file, on the main thread.
 */
interface TrackDetailsListener {
	void onTrackDetails(TrackDetails track);
}
