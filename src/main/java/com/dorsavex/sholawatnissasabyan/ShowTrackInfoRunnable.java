/*
 * Fills the activity's track-info fields from the AudioItem alone, with artist, album, year and
 * comment left blank, then marks the info available and shows dialog 2 after removing dialog 3.
 */
package com.dorsavex.sholawatnissasabyan;

final class ShowTrackInfoRunnable implements Runnable
{
	final Audioplayer_1595761621_d1726b7b8c activity;
	final AudioItem item;

	ShowTrackInfoRunnable(Audioplayer_1595761621_d1726b7b8c activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		activity.clearTrackInfo();
		// Here the dialog is prepared before the fields are set, the reverse of the order
		// TrackDetailsReceiver uses.
		activity.prepareTrackInfoDialog();
		activity.infoTitle = item.title;
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoYear = "";
		activity.infoComment = "";
		activity.infoDescription = item.description;

		activity.updateTrackInfo();

		activity.trackInfoAvailable = true;

		activity.showDialog(2);
	}
}
