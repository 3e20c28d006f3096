package com.dorsavex.sholawatnissasabyan;

/**
 * Fallback when no track info is available. It fills the same fields as $17, with artist, album,
 * year and comment blank.
 */
final class Audioplayer_1595761788_1117598a1c$18 implements Runnable {

	final Audioplayer_1595761788_1117598a1c this$0;
	final AudioItem item;

	Audioplayer_1595761788_1117598a1c$18(Audioplayer_1595761788_1117598a1c activity, AudioItem i)
	{
		item = i;
		this$0 = activity;
	}

	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		Audioplayer_1595761788_1117598a1c.access$5300(this$0);
		Audioplayer_1595761788_1117598a1c.access$5500(this$0);
		this$0.infoTitle = item.title;
		this$0.infoArtist = "";
		this$0.infoAlbum = "";
		this$0.infoYear = "";
		this$0.infoComment = "";
		this$0.infoPath = item.path;
		Audioplayer_1595761788_1117598a1c.access$5100(this$0);
		this$0.infoDialogOpen = true;
		this$0.showDialog(2);
	}
}
