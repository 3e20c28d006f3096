/*
 * Fills the activity's track-info fields for one item from fetched details, then removes dialog 3,
 * restarts progress updates, stops the display timer and shows dialog 2. Title and source always
 * come from the item, not the details.
 */
package com.dorsavex.sholawatnissasabyan;

final class TrackDetailsCallback implements TrackDetailsListener {

	final Audioplayer_1595762810_8e64aa9083 activity;
	final AudioItem item;

	TrackDetailsCallback(Audioplayer_1595762810_8e64aa9083 theActivity, AudioItem theItem) {
		this.activity = theActivity;
		this.item = theItem;
	}

	@Override
	public final void onTrackDetails(TrackDetails trackDetails) {
		activity.removeDialog(3);
		activity.stopTrackInfoProgress();
		activity.trackTitle = item.title;
		// A null result still shows dialog 2, with artist, album and genre blank, as
		// EmptyTrackDetailsRunnable does.
		if (trackDetails != null) {
			activity.trackArtist = trackDetails.artist;
			activity.trackAlbum = trackDetails.album;
			activity.trackGenre = trackDetails.genre;
		} else {
			activity.trackArtist = "";
			activity.trackAlbum = "";
			activity.trackGenre = "";
		}
		activity.trackComment = "";
		activity.trackSource = item.source;
		activity.startUpdateTrackInfoProgress();
		activity.showingTrackInfo = true;
		activity.stopDisplayTimer();
		activity.showDialog(2);
	}
}
