/*
 * Shows fetched track details in the activity's dialog 2, taking the title and description from
 * the AudioItem and the artist, album and year from the TrackDetails; a null TrackDetails leaves
 * those three blank.
 */
package com.dorsavex.sholawatnissasabyan;

final class TrackDetailsReceiver implements TrackDetailsListener
{
	final Audioplayer_1595761621_d1726b7b8c activity;
	final AudioItem item;

	TrackDetailsReceiver(Audioplayer_1595761621_d1726b7b8c activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onTrackDetails(TrackDetails track) {
		activity.removeDialog(3);
		activity.clearTrackInfo();
		
		activity.infoTitle = item.title;
		if (track != null)
		{
			activity.infoArtist = track.artist;
			activity.infoAlbum = track.album;
			activity.infoYear = track.year;
		}
		else
		{
			activity.infoArtist = "";
			activity.infoAlbum = "";
			activity.infoYear = "";
		}
		activity.infoComment = "";
		activity.infoDescription = item.description;

		activity.updateTrackInfo();
		
		activity.trackInfoAvailable = true;

		// The dialog is prepared only after the fields are set and updateTrackInfo has run.
		activity.prepareTrackInfoDialog();
		activity.showDialog(2);
		
	}

}
