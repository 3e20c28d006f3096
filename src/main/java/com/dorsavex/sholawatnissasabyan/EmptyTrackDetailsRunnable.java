/*
 * Fills the activity's track-info fields from the item alone, blanking artist, album, genre and
 * comment. It then stops the progress and display timer, removes dialog 3, restarts progress
 * updates and shows dialog 2.
 */
package com.dorsavex.sholawatnissasabyan;

final class EmptyTrackDetailsRunnable implements Runnable {

	final Audioplayer_1595762810_8e64aa9083 activity;
	final AudioItem item;

	EmptyTrackDetailsRunnable(Audioplayer_1595762810_8e64aa9083 theActivity, AudioItem theItem) {
		this.activity = theActivity;
		this.item = theItem;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.stopTrackInfoProgress();
		activity.stopDisplayTimer();
		activity.trackTitle = item.title;
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackGenre = "";
		activity.trackComment = "";
		activity.trackSource = item.source;
		activity.startUpdateTrackInfoProgress();
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
