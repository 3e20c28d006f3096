/*
 * Shows the current playlist in a two-column grid. When none is in memory it asks the playlist
 * manager for a load, and it asks for an expansion from string-array resources when the load
 * reports PLAYLIST_NOT_LOADED. A tap plays a track through AudioService, fetching a remote one
 * into the shared AudioCacheMap first. A long press reads the track's tags on a worker thread and
 * shows them in a managed dialog.
 */
package com.dorsavex.sholawatnissasabyan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The player screen: lists the playlist's tracks, plays a tapped one and shows a long-pressed
 * one's details. The first start expands the playlist from the resources and saves it; later
 * starts load the saved file.
 */
public class Audioplayer_1595761621_d1726b7b8c extends Activity {
	static final String PLAYLIST_FILENAME = "playlist.json";
	static final String AUDIO_CACHE_FILENAME = "audio_cache.json";
	private static final String PLAYLIST_EXTRA_PREFIX = "com.example.sholawatnissasabyan.PlaylistManager.extra.";
	private static final String EXTRA_PREFIX = "com.dorsavex.sholawatnissasabyan.extra.";
	private static final int TRACK_COLUMNS = 2;

	/**
	 * This class only clears it; onItemInfoFetched() shows it when a fetch returns nothing.
	 */
	String fetchErrorMessage;
	/**
	 * This class only resets these in clearTrackInfo(); updateTrackInfo() and onCreateDialog(2)
	 * read them.
	 */
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoYear;
	String infoComment;
	String infoDescription;
	boolean trackInfoAvailable;
	private String trackInfoText;

	private TextView statusView;
	private final List<AudioItem> items = new ArrayList<>();
	private final RecyclerView.Adapter<TrackHolder> adapter = new TrackAdapter();
	private AudioCacheMap audioCache;

	private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Strips the manager's prefix, so an action of prefix + "broadcast.ERROR" becomes
			// "broadcast.ERROR". LOADED and EXPANDED both fall through to the last branch and show
			// the current playlist.
			String action = intent.getAction().substring(Audioplayer_1595761621_d1726b7b8c_PlaylistManager.getPrefix().length());
			if (action.equals("broadcast.PLAYLIST_NOT_LOADED")) {
				expandPlaylist();
			}
			else if (action.equals("broadcast.ERROR")) {
				statusView.setText(getString(R.string.playlist_error, intent.getStringExtra(PLAYLIST_EXTRA_PREFIX + "STATUS")));
			}
			else {
				showPlaylist(Audioplayer_1595761621_d1726b7b8c_PlaylistManager.getCurrentPlaylist());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audioplayer);
		statusView = findViewById(R.id.status);
		RecyclerView list = findViewById(R.id.tracks);
		list.setLayoutManager(new ColumnGridLayoutManager(this, TRACK_COLUMNS));
		list.setAdapter(adapter);
		// Returns the same object for every opener of AUDIO_CACHE_FILENAME in this process.
		audioCache = AudioCacheService.openCache(this, AUDIO_CACHE_FILENAME);

		IntentFilter filter = new IntentFilter();
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// All four actions are built from getPrefix(), which the receiver strips back off.
		for (String broadcast : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "ERROR"}) {
			filter.addAction(Audioplayer_1595761621_d1726b7b8c_PlaylistManager.getPrefix() + "broadcast." + broadcast);
		}
		// Stays registered until onDestroy(), so results that arrive while the activity is stopped
		// still update its views.
		LocalBroadcastManager.getInstance(this).registerReceiver(playlistReceiver, filter);

		Playlist playlist = Audioplayer_1595761621_d1726b7b8c_PlaylistManager.getCurrentPlaylist();
		// A playlist already in memory, such as after the activity is recreated, is shown without
		// starting another load.
		if (playlist != null) {
			showPlaylist(playlist);
		}
		else {
			startService(Audioplayer_1595761621_d1726b7b8c_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME));
			showStatus();
		}
	}

	@Override
	protected void onStop() {
		// Keeps the downloads recorded in this process.
		startService(new Intent(this, AudioCacheSaver.class).putExtra(EXTRA_PREFIX + "FILENAME", AUDIO_CACHE_FILENAME));
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
		super.onDestroy();
	}

	/**
	 * The playlist was not found or could not be used: builds it from the resources and saves it.
	 */
	private void expandPlaylist() {
		Playlist playlist = new Playlist();
		playlist.id = getString(R.string.playlist_id);
		playlist.title = getString(R.string.playlist_title);
		playlist.artist = getString(R.string.playlist_artist);
		playlist.artwork = getString(R.string.playlist_artwork);
		playlist.album = getString(R.string.playlist_album);
		playlist.genre = getString(R.string.playlist_genre);
		Audioplayer_1595761621_d1726b7b8c_PlaylistManager.setCurrentPlaylist(playlist);

		Intent intent = new Intent(Audioplayer_1595761621_d1726b7b8c_PlaylistManager.getPrefix() + "action.EXPAND", null, this, Audioplayer_1595761621_d1726b7b8c_PlaylistManager.class);
		intent.putExtra(PLAYLIST_EXTRA_PREFIX + "FILES_RES_ID", R.array.track_files);
		intent.putExtra(PLAYLIST_EXTRA_PREFIX + "TITLES_RES_ID", R.array.track_titles);
		intent.putExtra(PLAYLIST_EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", R.array.track_descriptions);
		intent.putExtra(PLAYLIST_EXTRA_PREFIX + "TRACK_TYPES_RES_ID", R.array.track_types);
		intent.putExtra(PLAYLIST_EXTRA_PREFIX + "FILENAME", PLAYLIST_FILENAME);
		// Asks for the expanded playlist to be written to PLAYLIST_FILENAME, so that the next
		// start can load it.
		intent.putExtra(PLAYLIST_EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", true);
		startService(intent);
		showStatus();
	}

	private void showPlaylist(Playlist playlist) {
		items.clear();
		items.addAll(playlist.items);
		adapter.notifyDataSetChanged();
		showStatus();
	}

	private void showStatus() {
		// Shows the loading text while the manager reports loading or expanding, and also whenever
		// the list is empty. For example, a playlist with zero tracks keeps showing loading.
		statusView.setText(Audioplayer_1595761621_d1726b7b8c_PlaylistManager.isLoadingOrExpanding(this) || items.isEmpty() ? getString(R.string.loading) : "");
	}

	/**
	 * Where the track plays from: its raw resource, or the cached copy of a remote track; null for
	 * a remote track that is not downloaded.
	 */
	private Uri getSource(AudioItem item) {
		// Any type other than url, null included, plays from a raw resource; a file of track1 maps
		// to raw resource track1 of this package.
		if (!AudioItem.TYPE_URL.equals(item.type)) {
			return Uri.parse("android.resource://" + getPackageName() + "/raw/" + item.file);
		}
		CacheItem cached = audioCache.get(item.file);
		// Only the DOWNLOADED state counts; the downloaded flag or a path on its own is not
		// enough.
		return cached != null && cached.downloadState == CacheItem.DownloadState.DOWNLOADED ? Uri.fromFile(new File(cached.path)) : null;
	}

	private void play(AudioItem item) {
		Uri source = getSource(item);
		if (source == null) {
			// Cleared so that a failed fetch never shows the message from an earlier one.
			fetchErrorMessage = null;
			new ItemFetcher(this).fetch(item.file, new AudioItemFetchListener(this, item));
			return;
		}
		startService(new Intent(AudioService.ACTION_PLAY, source, this, AudioService.class).putExtra(AudioService.EXTRA_TITLE, item.title));
	}

	/**
	 * The end of a fetch: records the downloaded file and plays it, or shows why there is none.
	 */
	void onItemInfoFetched(AudioItem item, FetchedItem fetchedItem) {
		if (fetchedItem == null) {
			Toast.makeText(this, fetchErrorMessage, Toast.LENGTH_LONG).show();
			return;
		}
		String path = fetchedItem.file.getAbsolutePath();
		// The in-memory entry is updated before play() below. getSource() then finds a DOWNLOADED
		// entry and plays the file instead of fetching it again.
		audioCache.setPath(item.file, path);
		audioCache.setDownloaded(item.file, true);
		audioCache.setDownloadState(item.file, CacheItem.DownloadState.DOWNLOADED);
		// Also hands the key and path, with the cache file name, to AudioCacheUpdater.
		startService(new Intent("com.dorsavex.sholawatnissasabyan.AudioCacheUpdater.action.SET_DOWNLOADED", null, this, AudioCacheUpdater.class)
			.putExtra(EXTRA_PREFIX + "AUDIO_CACHE_FILENAME", AUDIO_CACHE_FILENAME)
			.putExtra(EXTRA_PREFIX + "KEY", item.file)
			.putExtra(EXTRA_PREFIX + "PATH", path));
		play(item);
	}

	/**
	 * Shows dialog 3 while the track's tags are read off the main thread, then dialog 2.
	 */
	private void showTrackInfo(final AudioItem item) {
		showDialog(3);
		final Uri source = getSource(item);
		if (source == null) {
			// A remote track that is not downloaded has no source to read, so this runs on the
			// main thread without a retriever.
			new ShowTrackInfoRunnable(this, item).run();
			return;
		}
		new Thread(() -> {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(this, source);
				final TrackDetails details = new TrackDetails();
				details.artist = tag(retriever, MediaMetadataRetriever.METADATA_KEY_ARTIST);
				details.album = tag(retriever, MediaMetadataRetriever.METADATA_KEY_ALBUM);
				details.year = tag(retriever, MediaMetadataRetriever.METADATA_KEY_YEAR);
				final TrackDetailsListener listener = new TrackDetailsReceiver(this, item);
				// The listener is called on the UI thread, not on this worker.
				runOnUiThread(() -> listener.onTrackDetails(details));
			}
			catch (RuntimeException e) {
				e.printStackTrace();
				runOnUiThread(new TrackInfoErrorRunnable(this));
			}
			finally {
				try {
					// release() runs on every path, and its own failure is ignored so it cannot
					// mask the result already posted.
					retriever.release();
				}
				catch (Exception ignored) { }
			}
		}, "TrackInfo").start();
	}

	private static String tag(MediaMetadataRetriever retriever, int key) {
		String value = retriever.extractMetadata(key);
		// Missing tags become empty strings, so the formatted text never contains null.
		return value != null ? value : "";
	}

	void clearTrackInfo() {
		infoTitle = "";
		infoArtist = "";
		infoAlbum = "";
		infoYear = "";
		infoComment = "";
		infoDescription = "";
		trackInfoAvailable = false;
	}

	/**
	 * Drops the last track's dialog 2, so that the next showDialog(2) builds it from the info.
	 */
	void prepareTrackInfoDialog() {
		// Managed dialogs are built once per id and then reused; removing this one makes
		// onCreateDialog(2) run again with the current fields.
		removeDialog(2);
	}

	void updateTrackInfo() {
		// Must run before dialog 2 is built, because onCreateDialog() reads this text. The title
		// is not part of it and becomes the dialog's title.
		trackInfoText = getString(R.string.track_info, infoArtist, infoAlbum, infoYear, infoComment, infoDescription);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 3) {
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getString(R.string.reading_track_info));
			progress.setIndeterminate(true);
			return progress;
		}
		// Returns null for dialog 2 while no info is available, and for every other id.
		if (id == 2 && trackInfoAvailable) {
			return new AlertDialog.Builder(this)
				.setTitle(infoTitle)
				.setMessage(trackInfoText)
				.setPositiveButton(android.R.string.ok, null)
				.create();
		}
		return null;
	}

	private static final class TrackHolder extends RecyclerView.ViewHolder {
		final TextView title;
		final TextView description;

		TrackHolder(View view) {
			super(view);
			title = view.findViewById(R.id.title);
			description = view.findViewById(R.id.description);
		}
	}

	private final class TrackAdapter extends RecyclerView.Adapter<TrackHolder> {
		@Override
		public TrackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new TrackHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.track_item, parent, false));
		}

		@Override
		public void onBindViewHolder(TrackHolder holder, int position) {
			final AudioItem item = items.get(position);
			holder.title.setText(item.title);
			holder.description.setText(item.description);
			// Listeners are rebound on every bind, so a recycled row acts on the track now at its
			// position.
			holder.itemView.setOnClickListener(v -> play(item));
			holder.itemView.setOnLongClickListener(v -> {
				showTrackInfo(item);
				// Returning true consumes the long press, so the tap listener does not also fire.
				return true;
			});
		}

		@Override
		public int getItemCount() {
			return items.size();
		}
	}
}
