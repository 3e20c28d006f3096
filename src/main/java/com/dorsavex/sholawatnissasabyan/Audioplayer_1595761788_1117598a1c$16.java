package com.dorsavex.sholawatnissasabyan;

/**
 * Download callback for one item. A successful result is handed to the activity through
 * onItemInfoFetched.
 */
final class Audioplayer_1595761788_1117598a1c$16 implements DownloadManager.DownloadCallback {

	final Audioplayer_1595761788_1117598a1c activity;
	final AudioItem item;

	Audioplayer_1595761788_1117598a1c$16(Audioplayer_1595761788_1117598a1c activity, AudioItem item)
	{
		this.item = item;
		this.activity = activity;
	}

	@Override
	public final void onDownloaded(DownloadResult downloadResult)
	{
		activity.onItemInfoFetched(item, downloadResult);
	}

	@Override
	public final void onFailed(String errorMessage, int errorCode)
	{
		// Only codes -3 and -1 record the message in lastDownloadError. Other codes are ignored.
		switch (errorCode)
		{
			case -3:
			case -1:
				activity.lastDownloadError = errorMessage;
				break;
		}
	}
}
