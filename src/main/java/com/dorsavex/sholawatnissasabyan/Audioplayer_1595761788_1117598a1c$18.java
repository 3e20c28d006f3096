/*
 * Runnable that removes dialog 3 and opens dialog 2 for an item with only its title and path
 * filled in. Artist, album, year and comment are cleared, and prepareTrackInfoDialog runs before
 * the fields are set.
 */
package com.dorsavex.sholawatnissasabyan;

final class Audioplayer_1595761788_1117598a1c$18 implements Runnable {

	final Audioplayer_1595761788_1117598a1c activity;
	final AudioItem item;

	Audioplayer_1595761788_1117598a1c$18(Audioplayer_1595761788_1117598a1c activity, AudioItem item)
	{
		this.item = item;
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		activity.clearTrackInfo();
		activity.prepareTrackInfoDialog();
		activity.infoTitle = item.title;
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoYear = "";
		activity.infoComment = "";
		activity.infoPath = item.path;
		activity.updateTrackInfo();
		activity.infoDialogOpen = true;
		activity.showDialog(2);
	}
}
