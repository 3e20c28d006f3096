package com.dorsavex.sholawatnissasabyan;

final class Audioplayer_1595761788_1117598a1c$17 implements TrackInfoCallback {

	final Audioplayer_1595761788_1117598a1c this$0;
	final AudioItem item;

	Audioplayer_1595761788_1117598a1c$17(Audioplayer_1595761788_1117598a1c activity, AudioItem i)
	{
		item = i;
		this$0 = activity;
	}

	/**
	 * Dialog 3 is removed before dialog 2 is shown. Null track info yields empty strings, so the
	 * info fields are never null. infoDialogOpen is set before showDialog(2).
	 */
	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		this$0.removeDialog(3);
		Audioplayer_1595761788_1117598a1c.access$5300(this$0);
		this$0.infoTitle = item.title;
		if (trackinfo != null)
		{
			this$0.infoArtist = trackinfo.artist;
			this$0.infoAlbum = trackinfo.album;
			this$0.infoYear = trackinfo.year;
		} else
		{
			this$0.infoArtist = "";
			this$0.infoAlbum = "";
			this$0.infoYear = "";
		}
		this$0.infoComment = "";
		this$0.infoPath = item.path;
		Audioplayer_1595761788_1117598a1c.access$5100(this$0);
		this$0.infoDialogOpen = true;
		Audioplayer_1595761788_1117598a1c.access$5500(this$0);
		this$0.showDialog(2);
	}
}
