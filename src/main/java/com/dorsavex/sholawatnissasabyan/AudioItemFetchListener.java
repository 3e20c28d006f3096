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
		// Only codes -3 and -1 store the status text as the activity's fetch error message. Other
		// codes are ignored.
		if (statusCode == -3 || statusCode == -1)
		{
			this.activity.fetchErrorMessage = status;
		}
	}
}
