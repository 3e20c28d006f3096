package com.dorsavex.sholawatnissasabyan;

final class AudioItemFetchListener implements ItemFetcher.FetchListener
{
	final Audioplayer_1595761621_d1726b7b8c activity;
	final AudioItem item;

	AudioItemFetchListener(Audioplayer_1595761621_d1726b7b8c activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onFetched(FetchedItem fetchedItem)
	{
		this.activity.onItemInfoFetched(this.item, fetchedItem);
	}

	@Override
	public final void onStatus(String status, int statusCode)
	{
		// Only an I/O or HTTP error stores the status text as the activity's fetch error message.
		// Other codes are ignored.
		if (statusCode == ItemFetcher.STATUS_IO_ERROR || statusCode == ItemFetcher.STATUS_HTTP_ERROR)
		{
			this.activity.fetchErrorMessage = status;
		}
	}
}
