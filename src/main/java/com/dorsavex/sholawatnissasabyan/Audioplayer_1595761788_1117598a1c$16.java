package com.dorsavex.sholawatnissasabyan;

/**
 * Download callback for one item. A successful result is handed to the activity through
 * access$3300.
 */
final class Audioplayer_1595761788_1117598a1c$16 implements DownloadManager.DownloadCallback {

	final Audioplayer_1595761788_1117598a1c this$0;
	final AudioItem item;

	Audioplayer_1595761788_1117598a1c$16(Audioplayer_1595761788_1117598a1c activity, AudioItem i)
	{
		item = i;
		this$0 = activity;
	}

	@Override
	public final void onDownloaded(DownloadResult downloadresult)
	{
		Audioplayer_1595761788_1117598a1c.access$3300(this$0, item, downloadresult);
	}

	@Override
	public final void onFailed(String errorMessage, int errorCode)
	{
		// Only codes -3 and -1 record the message in lastDownloadError. Other codes are ignored.
		switch (errorCode)
		{
			case -3:
			case -1:
				this$0.lastDownloadError = errorMessage;
				break;
		}
	}
}
