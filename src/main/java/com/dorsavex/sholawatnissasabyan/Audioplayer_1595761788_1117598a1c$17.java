/*
 * Track info callback for one item. It removes dialog 3, resets the activity's info fields and
 * fills them from the item and the trackInfo, then shows dialog 2. A null trackInfo leaves artist,
 * album and year empty, so the dialog still opens with title and path.
 */
package com.dorsavex.sholawatnissasabyan;

final class Audioplayer_1595761788_1117598a1c$17 implements TrackInfoCallback {

	final Audioplayer_1595761788_1117598a1c activity;
	final AudioItem item;

	Audioplayer_1595761788_1117598a1c$17(Audioplayer_1595761788_1117598a1c activity, AudioItem item)
	{
		this.item = item;
		this.activity = activity;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		activity.removeDialog(3);
		activity.clearTrackInfo();
		activity.infoTitle = item.title;
		if (trackInfo != null)
		{
			activity.infoArtist = trackInfo.artist;
			activity.infoAlbum = trackInfo.album;
			activity.infoYear = trackInfo.year;
		} else
		{
			activity.infoArtist = "";
			activity.infoAlbum = "";
			activity.infoYear = "";
		}
		activity.infoComment = "";
		activity.infoPath = item.path;
		activity.updateTrackInfo();
		activity.infoDialogOpen = true;
		activity.prepareTrackInfoDialog();
		activity.showDialog(2);
	}
}
