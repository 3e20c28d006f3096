/*
 * Runs playlist loading, expansion and saving one request at a time on the IntentService worker
 * thread, chosen by the intent action (LOAD, EXPAND, SAVE or CANCEL). Each stage records a
 * PlaylistStatus both in a volatile field and in private SharedPreferences, so the static helpers
 * can report progress to other components. Results go out as local broadcasts carrying filename,
 * playlist id or status name. A loaded or expanded playlist becomes the static current playlist,
 * which EXPAND and SAVE then read, so one of those must come first. CANCEL is caught in
 * onStartCommand on the main thread and sets flags that the worker checks once loading or
 * expanding returns.
 */
package com.dorsavex.sholawatnissasabyan;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1595761621_d1726b7b8c_PlaylistManager extends IntentService {

	private static final String PACKAGE_NAME = "com.example.sholawatnissasabyan";
	private static final String PREFIX = "com.example.sholawatnissasabyan.Audioplayer_1595761621_d1726b7b8c.PlaylistManager.";
	private static final String PREFS_NAME = "com.example.sholawatnissasabyan.Audioplayer_1595761621_d1726b7b8c.PlaylistManager";
	/**
	 * Every extra key is built from this prefix, so senders and receivers have to use these
	 * constants for the extras to match.
	 */
	private static final String EXTRA_PREFIX = PACKAGE_NAME + ".PlaylistManager.extra.";

	private static final String ACTION_LOAD = "com.example.sholawatnissasabyan.Audioplayer_1595761621_d1726b7b8c.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.example.sholawatnissasabyan.Audioplayer_1595761621_d1726b7b8c.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.example.sholawatnissasabyan.Audioplayer_1595761621_d1726b7b8c.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.example.sholawatnissasabyan.Audioplayer_1595761621_d1726b7b8c.PlaylistManager.action.CANCEL";

	private static final String BROADCAST_PLAYLIST_LOADED = "com.example.sholawatnissasabyan.Audioplayer_1595761621_d1726b7b8c.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.example.sholawatnissasabyan.Audioplayer_1595761621_d1726b7b8c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.example.sholawatnissasabyan.Audioplayer_1595761621_d1726b7b8c.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.example.sholawatnissasabyan.Audioplayer_1595761621_d1726b7b8c.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.example.sholawatnissasabyan.Audioplayer_1595761621_d1726b7b8c.PlaylistManager.broadcast.ERROR";

	private static final String PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String STATUS = EXTRA_PREFIX + "STATUS";
	private static final String SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	private static final String PREF_STATUS = "STATUS";

	/**
	 * loadPlaylist only runs its age check when the limit is above zero, so this value accepts a
	 * file of any age.
	 */
	private static final long NO_MAX_AGE_MILLISECS = 0; // any age
	/**
	 * 60 * 60 * 1000 * 24 = 86,400,000 ms, which fits in an int before the long assignment; it is
	 * used when a LOAD intent carries no age extra.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 60 * 60 * 1000 * 24; // 1 day

	/**
	 * Static, so the playlist outlives this service instance and stays readable through
	 * getCurrentPlaylist by any caller.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Volatile because onStartCommand writes these on the main thread while onHandleIntent reads
	 * them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL intent, and checked after loading and before expanding.
	 */
	private volatile boolean cancelled;

	private LocalBroadcastManager broadcaster;

	public Audioplayer_1595761621_d1726b7b8c_PlaylistManager()
	{
		super("Audioplayer_1595761621_d1726b7b8c_PlaylistManager");
	}

	public static String getPrefix()
	{
		return PREFIX;
	}

	/**
	 * Builds a LOAD request that skips the freshness check, so any saved file is accepted whatever
	 * its timestamp.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595761621_d1726b7b8c_PlaylistManager.class);
		intent.putExtra(FILENAME, filename);
		intent.putExtra(MAX_AGE_MILLISECS, NO_MAX_AGE_MILLISECS);
		return intent;
	}

	/**
	 * Returns null on any failure and leaves the reason in status (CANCELLED_LOADING,
	 * ERROR_LOADING, STALE or NOT_FOUND); only a FRESH result is passed to AudioService.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist playlist = null;

		loader = new Playlist.PlaylistLoader();
		if (loader == null)
		{
			return playlist;
		}

		try
		{
			// Taken before the load, so the age counts from when the request began.
			long now = System.currentTimeMillis();

			loader.load(this, filename);

			if (loader.isCancelled() || loader.isFailed())
			{
				setStatus(loader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
				return playlist;
			}

			// Example: a limit of 86,400,000 and a file stamped 90,000,000 ms before now gives age
			// 90,000,000, which is over the limit, so the status is STALE. A negative age, from a
			// timestamp in the future, is also treated as stale.
			long ageMillis = now - loader.timestamp;

			if (maxAgeMillis > 0 &&
				(ageMillis < 0 || ageMillis > maxAgeMillis))
			{
				setStatus(PlaylistStatus.STALE);
				return playlist;
			}

			playlist = loader.getPlaylist(this);
			setStatus(PlaylistStatus.FRESH);

			AudioService.onPlaylistLoaded(playlist);
		}
		catch (FileNotFoundException e)
		{
			// This catch comes before the IOException catch because FileNotFoundException is its
			// subclass, so a missing file gets its own status.
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return playlist;
	}

	/**
	 * Reads the persisted status, so it works from any context even when the service is not
	 * running; it returns UNKNOWN if nothing was ever written.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper)
	{
		return getPreference(contextWrapper, PREF_STATUS, PlaylistStatus.UNKNOWN);
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist currentPlaylist)
	{
		Audioplayer_1595761621_d1726b7b8c_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	private void cancelLoadingAndExpanding()
	{
		// During SAVING the loader field holds the save loader from savePlaylist, so it is left
		// alone; only a running or pending load is marked cancelled.
		if (status != PlaylistStatus.SAVING &&
			loader != null &&
			(loader.isRunning() || loader.isPending()))
		{
			loader.state = Playlist.PlaylistLoader.State.CANCELLED;
		}

		if (expander != null &&
			(expander.isRunning() || expander.isPending()))
		{
			expander.cancel();
		}
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		// Get local broadcaster
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Cancels any work still in flight so the worker's post-load and post-expand checks report
	 * cancellation.
	 */
	@Override
	public void onDestroy()
	{
		cancelLoadingAndExpanding();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent == null)
		{
			return;
		}

		String action = intent.getAction();

		// LOADING is stored first so isLoadingOrExpanding is true for the whole load.
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);

			final String filename = intent.getStringExtra(FILENAME);
			final long maxAgeMillis = intent.getLongExtra(MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

			if (filename == null || "".equals(filename))
			{
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}

			Playlist playlist = loadPlaylist(filename, maxAgeMillis);

			// Checked after loadPlaylist because a CANCEL can arrive mid-load; it overrides even a
			// successful result and sends an error with CANCELLED_LOADING.
			if (cancelled ||
				(loader != null && loader.isCancelled()) ||
				(expander != null && expander.isCancelled()))
			{
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}

			// A null playlist means loadPlaylist already stored the reason, which
			// broadcastPlaylistNotLoaded sends as the STATUS extra.
			if (playlist != null)
			{
				broadcastPlaylistLoaded(filename, playlist);
			}
			else
			{
				broadcastPlaylistNotLoaded(filename);
			}
		}
		else if (ACTION_EXPAND.equals(action))
		{
			setStatus(PlaylistStatus.EXPANDING);

			// EXPAND works on the playlist that a previous load or setCurrentPlaylist stored;
			// without one it fails with ERROR_EXPANDING.
			final Playlist playlist = getCurrentPlaylist();
			if (playlist == null)
			{
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}

			boolean saveAfterExpanding = false;
			Playlist expandedPlaylist = null;
			String playlistId = playlist.id;

			// The four ids should name string-array resources, which are handed to expand in the
			// order files, titles, descriptions, trackTypes.
			final int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
			final int titlesResId = intent.getIntExtra(TITLES_RES_ID, 0);
			final int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
			final int filesResId = intent.getIntExtra(FILES_RES_ID, 0);
			final String filename = intent.getStringExtra(FILENAME);

			// A null filename passes this test, but savePlaylist then rejects it with
			// ERROR_SAVING.
			if (!"".equals(filename))
			{
				saveAfterExpanding = intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false);
			}

			if (cancelled)
			{
				// no expansion
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlist.id);
				return;
			}
			else
			{
				Resources resources = getResources();
				if (resources != null)
				{
					expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
					if (expander != null)
					{
						final String[] titles = resources.getStringArray(titlesResId);
						final String[] descriptions = resources.getStringArray(descriptionsResId);
						final String[] files = resources.getStringArray(filesResId);
						final String[] trackTypes = resources.getStringArray(trackTypesResId);

						// Copies the source playlist's metadata so the expanded playlist keeps
						// artist, artwork, album and genre.
						expander.artist = playlist.artist;
						expander.artwork = playlist.artwork;
						expander.album = playlist.album;
						expander.genre = playlist.genre;

						expandedPlaylist =
							expander
								.expand(files, titles, descriptions, trackTypes)
									.getPlaylist();
					}
				}
			}

			// CANCEL can fire expander.cancel() from the main thread during expand, so this check
			// comes before any success handling.
			if ((expander != null &&
					expander.isCancelled()))
			{
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}

			// The order is status, AudioService notification, then broadcast (which also replaces
			// the current playlist), then the optional save.
			if (expandedPlaylist != null)
			{
				setStatus(PlaylistStatus.EXPANDED);
				AudioService.onPlaylistExpanded(expandedPlaylist);

				broadcastPlaylistExpanded(expandedPlaylist);
				if (saveAfterExpanding)
				{
					// Saves the expanded result directly rather than rereading the static current
					// playlist.
					savePlaylist(expandedPlaylist, filename);
				}
			}
			else
			{
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
		}
		else if (ACTION_SAVE.equals(action))
		{
			// Saves whatever playlist is current; savePlaylist handles a null playlist or filename
			// by reporting ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);

			final Playlist playlist = getCurrentPlaylist();
			final String filename = intent.getStringExtra(FILENAME);

			savePlaylist(playlist, filename);
		}
		else if (ACTION_CANCEL.equals(action))
		{
			// noop: The ACTION_CANCEL Intent is handled by onStartCommand()
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, so CANCEL takes effect even while the
	 * worker is busy with another intent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			String action = intent.getAction();

			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;
				if (loader != null)
				{
					loader.state = Playlist.PlaylistLoader.State.CANCELLED;
				}
				if (expander != null)
				{
					expander.cancel();
				}
				stopSelf();
			}
		}

		// CANCEL intents are still passed on, so they reach onHandleIntent, which ignores them.
		return super.onStartCommand(intent, flags, startId);
	}

	private void broadcastPlaylistLoaded(String filename, Playlist playlist)
	{
		if (playlist != null)
		{
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// The current playlist is set before sending, so receivers calling getCurrentPlaylist
			// see the new one.
			setCurrentPlaylist(playlist);
			intent.putExtra(FILENAME, filename);
			intent.putExtra(PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistNotLoaded(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Tells receivers why loading failed: STALE, NOT_FOUND or ERROR_LOADING.
		intent.putExtra(STATUS, status.name());
		intent.putExtra(FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	private void broadcastPlaylistExpanded(Playlist playlist)
	{
		if (playlist != null)
		{
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			setCurrentPlaylist(playlist);
			intent.putExtra(PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistSaved(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * The STATUS extra tells receivers which stage failed; filename and playlist id are added only
	 * when they are not null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(STATUS, status.name());
		if (filename != null)
		{
			intent.putExtra(FILENAME, filename);
		}
		if (playlistId != null)
		{
			intent.putExtra(PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(intent);
	}

	private void savePlaylist(Playlist playlist, String filename)
	{
		if ((playlist == null) ||
			(filename == null || "".equals(filename)))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);

		// The save loader replaces the loader field, which is why cancelLoadingAndExpanding checks
		// for SAVING.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null)
		{
			return;
		}

		try
		{
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		// commit() writes synchronously, so the static readers see the new status as soon as this
		// returns.
		putPreference(PREF_STATUS, status);
	}

	private void putPreference(String key, PlaylistStatus val)
	{
		SharedPreferences sharedPrefs = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPrefs != null)
		{
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null)
			{
				editor.putString(key, val.name());
				editor.commit();
			}
		}
	}

	/**
	 * Values are written with name(), so valueOf maps them back to the same constant; a missing
	 * key gives defaultValue.
	 */
	private static PlaylistStatus getPreference(ContextWrapper contextWrapper, String key, PlaylistStatus defaultValue)
	{
		PlaylistStatus playlistStatus = defaultValue;
		SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPrefs != null &&
			sharedPrefs.contains(key))
		{
			playlistStatus = PlaylistStatus.valueOf(sharedPrefs.getString(key, PlaylistStatus.UNKNOWN.name()));
		}
		return playlistStatus;
	}

	/**
	 * Decided only from the persisted status, so it reflects the last stage this service recorded.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING);
	}
}
