/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome through local broadcasts. Every step records a PlaylistStatus both in a
 * volatile field and in private shared preferences, so the static helpers can read the latest
 * status without a service instance. Loaded or expanded playlists are kept in a static field that
 * also supplies later expand and save requests, so those need a load or expand to have run first.
 * A cancel intent is caught in onStartCommand on the main thread, before queueing, so it can stop
 * work already running on the worker.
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

public class Audioplayer_1595761788_1117598a1c_PlaylistManager extends IntentService {

	/**
	 * Actions and broadcast names share this prefix; getPrefix exposes it to code outside the
	 * class.
	 */
	private static final String PREFIX = "com.example.sholawatnissasabyan.Audioplayer_1595761788_1117598a1c.PlaylistManager.";

	/**
	 * Name of the preferences file holding the single STATUS key written by storeStatus and read
	 * by readStatus.
	 */
	private static final String PREFERENCES_NAME = "com.example.sholawatnissasabyan.Audioplayer_1595761788_1117598a1c.PlaylistManager";

	// Extras use a shorter prefix than actions and broadcasts.
	private static final String EXTRA_PREFIX = "com.example.sholawatnissasabyan.PlaylistManager.";

	private static final String ACTION_LOAD = PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";

	private static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";

	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day; the product fits in an int before it is
	 * widened to long.
	 */
	private static final long DEFAULT_MAX_AGE_MILLIS = 24 * 60 * 60 * 1000;

	/**
	 * Created in onCreate; every broadcast method goes through it, so broadcasts stay within this
	 * app's process.
	 */
	private LocalBroadcastManager broadcaster;
	/**
	 * Replaced on each load and each save; volatile because the worker thread assigns it while
	 * onStartCommand and onDestroy read it on the main thread.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	/**
	 * Replaced on each expand and, like the loader, read on the main thread for cancellation.
	 */
	private volatile Playlist.PlaylistExpander playlistExpander;

	/**
	 * Last status set by this instance; broadcastError and the not-loaded broadcast copy its name
	 * into the status extra.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a cancel intent on the main thread, and polled by the worker during load and
	 * expand.
	 */
	private volatile boolean cancelled;

	/**
	 * Shared by all instances and callers; assigned by the loaded and expanded broadcasts or by
	 * setCurrentPlaylist, and read as the input for expand and save.
	 */
	private static Playlist currentPlaylist;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Reads the persisted status, so it reflects the last step written by any service instance
	 * rather than checking running work.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(final ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Defaults to UNKNOWN when the key is absent; a stored name must match a PlaylistStatus
	 * constant, since valueOf throws IllegalArgumentException otherwise.
	 */
	static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {

		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;

		final SharedPreferences sharedPreferences =
			contextWrapper.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

		if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
			playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS",
				PlaylistStatus.UNKNOWN.name()));
		}
		return playlistStatus;
	}

	static void setCurrentPlaylist(final Playlist playlist) {
		Audioplayer_1595761788_1117598a1c_PlaylistManager.currentPlaylist = playlist;
	}

	public Audioplayer_1595761788_1117598a1c_PlaylistManager() {
		super("Audioplayer_1595761788_1117598a1c_PlaylistManager");
	}

	@Override public void onCreate() {
		super.onCreate();
		this.broadcaster = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Cancels unfinished work when the service goes away, but skips the loader while the status is
	 * SAVING so an ongoing save is not marked cancelled.
	 */
	@Override public void onDestroy() {
		if (this.status != PlaylistStatus.SAVING
			&& this.playlistLoader != null
			&& (this.playlistLoader.isLoading() || this.playlistLoader.isSaving())) {
			this.playlistLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
		}
		if (this.playlistExpander != null
			&& (this.playlistExpander.isRunning() || this.playlistExpander.isPending())) {
			this.playlistExpander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the main thread before the intent joins the worker queue, which lets a cancel reach
	 * work already inside onHandleIntent. The cancel intent is still queued by super, but
	 * onHandleIntent has no branch for it.
	 */
	@Override public int onStartCommand(final Intent intent, final int flags,
		final int startId) {

		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				this.cancelled = true;
				if (this.playlistLoader != null) {
					this.playlistLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
				}
				if (this.playlistExpander != null) {
					this.playlistExpander.cancel();
				}
				this.stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Runs on the worker thread, one intent at a time; an intent with no action or an unknown one
	 * does nothing.
	 */
	@Override protected void onHandleIntent(final Intent intent) {

		if (intent != null) {
			Playlist playlist;
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {

				this.setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLIS);

				// A missing or empty filename fails early; when it is null the error broadcast has
				// no filename extra.
				if (filename == null || "".equals(filename)) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
					return;
				}

				// By the time this returns, loadPlaylist may have set STALE, NOT_FOUND,
				// ERROR_LOADING, CANCELLED_LOADING or FRESH.
				playlist = this.loadPlaylist(filename, maxAgeMillis);

				// Any cancel signal overrides the load result, even a playlist that loaded; the
				// expander is checked too because a cancel intent marks both.
				if (this.cancelled ||
					(this.playlistLoader != null && this.playlistLoader.isCancelled()) ||
					(this.playlistExpander != null && this.playlistExpander.isCancelled())) {

					this.setStatus(PlaylistStatus.CANCELLED_LOADING);
					this.broadcastError(filename, null);
					return;
				}
				// A null result sends the not-loaded action rather than an error, with the status
				// loadPlaylist left, for example STALE or NOT_FOUND.
				if (playlist == null) {
					final Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

					broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					this.broadcaster.sendBroadcast(broadcastIntent);
				} else {
					this.broadcastPlaylistLoaded(filename, playlist);
				}
			} else if (ACTION_EXPAND.equals(action)) {

				this.setStatus(PlaylistStatus.EXPANDING);

				// Expanding works on the playlist left by an earlier load or expand; with none it
				// fails with ERROR_EXPANDING and only the status extra.
				playlist = currentPlaylist;
				String playlistId = null;

				if (playlist == null) {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
					return;
				}
				playlistId = playlist.playlistId;

				// Each id defaults to 0 and must name a string-array resource, since
				// getStringArray throws Resources.NotFoundException otherwise and nothing here
				// catches it.
				final int filesResId =
					intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId =
					intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId =
					intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId =
					intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);

				// A null filename passes this test: with the flag true and no filename extra, the
				// result is EXPANDED followed by ERROR_SAVING from savePlaylist.
				final boolean saveAfterExpanding =
					!("".equals(filename)) &&
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				Playlist detailedPlaylist = null;

				if (this.cancelled) {
					playlistId = playlist.playlistId;
					this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					this.broadcastError(null, playlistId);
					return;
				} else {
					detailedPlaylist = this.expandPlaylist(playlist,
						filesResId, titlesResId, descriptionsResId, trackTypesResId);
				}

				// Checked before the result, so a finished build is discarded if the expander was
				// cancelled meanwhile.
				if (this.playlistExpander != null && this.playlistExpander.isCancelled()) {
					playlistId = playlist.playlistId;
					this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					this.broadcastError(null, playlistId);
				} else if (detailedPlaylist != null) {
					// The audio service is told before the broadcast, which also makes the
					// expanded playlist current.
					this.setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(detailedPlaylist);
					this.broadcastPlaylistExpanded(detailedPlaylist);

					if (saveAfterExpanding) {
						this.savePlaylist(detailedPlaylist, filename);
					}
				} else {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {

				this.setStatus(PlaylistStatus.SAVING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);

				// Saves whatever playlist is current; savePlaylist turns a null playlist or
				// filename into ERROR_SAVING.
				this.savePlaylist(currentPlaylist, filename);
			}
		}
	}

	/**
	 * Both copies change together: the field feeds this instance's broadcasts, the preferences
	 * feed the static readers.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		this.storeStatus("STATUS", status);
	}

	/**
	 * Returns the playlist only when it loaded without error or cancel and is fresh enough;
	 * otherwise null, with the reason left in the status.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {

		Playlist playlist = null;
		PlaylistStatus playlistStatus = null;

		this.playlistLoader = new Playlist.PlaylistLoader();

		if (this.playlistLoader != null) {
			try {
				// Captured before load starts, so time spent reading does not add to the age.
				final long currentTimeMillis = System.currentTimeMillis();
				this.playlistLoader.load(this, filename);

				if (!this.playlistLoader.isCancelled() && !this.playlistLoader.hasError()) {
					final long ageInMillis = currentTimeMillis - this
						.playlistLoader.lastModified;

					// A max age of 0 or less turns the check off, as createLoadIntent does. With
					// the one-day default, a file modified 25 hours earlier has age 90,000,000 >
					// 86,400,000 and is STALE; a future lastModified gives a negative age and is
					// STALE as well.
					if (maxAgeMillis > 0 &&
						(ageInMillis < 0
							|| ageInMillis > maxAgeMillis)) {
						this.setStatus(PlaylistStatus.STALE);
					} else {
						playlist = this.playlistLoader.toPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				} else {
					playlistStatus = this.playlistLoader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING;
				}
			} catch (final FileNotFoundException fnfe) {
				playlistStatus = PlaylistStatus.NOT_FOUND;
			} catch (final IOException ioe) {
				ioe.printStackTrace();
				playlistStatus = PlaylistStatus.ERROR_LOADING;
			}

			// Failure statuses are applied here so they replace LOADING.
			if (playlistStatus != null) {
				this.setStatus(playlistStatus);
			}
		}
		return playlist;
	}

	/**
	 * Builds a new playlist with the given one's id, title, description, artist, album and genre
	 * and tracks from four string arrays; null comes back only for a null input or null resources.
	 */
	private Playlist expandPlaylist(final Playlist currentPlaylist,
		final int filesResId, final int titlesResId,
		final int descriptionsResId, final int trackTypesResId) {

		Playlist expandedPlaylist = null;

		if (currentPlaylist == null) {
			return null;
		}

		final Resources resources = this.getResources();
		if (resources != null) {
			this.playlistExpander = new Playlist.PlaylistExpander(currentPlaylist.playlistId, currentPlaylist.title);

			if (this.playlistExpander != null) {
				final String[] fileNames =
					resources.getStringArray(filesResId);
				final String[] fileTitles =
					resources.getStringArray(titlesResId);
				final String[] fileDescriptions =
					resources.getStringArray(descriptionsResId);
				final String[] trackTypes =
					resources.getStringArray(trackTypesResId);

				this.playlistExpander.description = currentPlaylist.description;
				this.playlistExpander.artist = currentPlaylist.artist;
				this.playlistExpander.album = currentPlaylist.album;
				this.playlistExpander.genre = currentPlaylist.genre;

				expandedPlaylist = this.playlistExpander.addTracks(fileNames,
					fileTitles, fileDescriptions, trackTypes).build();
			}
		}
		return expandedPlaylist;
	}

	/**
	 * Missing input gives ERROR_SAVING at once; otherwise the result is SAVED or ERROR_SAVING with
	 * the matching broadcast.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {

		if (playlist == null || filename == null || "".equals(filename)) {
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(filename, null);
			return;
		}
		this.setStatus(PlaylistStatus.SAVING);
		// The save loader replaces any load loader, so a cancel intent marks it, while onDestroy
		// leaves it alone because the status is SAVING.
		this.playlistLoader = new Playlist.PlaylistLoader(playlist);

		if (this.playlistLoader == null) {
			return;
		}
		try {
			this.playlistLoader.save(this, filename);
			this.setStatus(PlaylistStatus.SAVED);
			this.broadcastPlaylistSaved(filename);
		} catch (final IOException e) {
			e.printStackTrace();
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(filename, null);
		}
	}

	private void storeStatus(final String key, final PlaylistStatus value) {

		final SharedPreferences sharedPreferences =
			this.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor sharedPreferencesEditor = null;

		if (sharedPreferences != null) {
			sharedPreferencesEditor = sharedPreferences.edit();

			if (sharedPreferencesEditor != null) {
				sharedPreferencesEditor.putString(key, value.name());
				// commit is synchronous, so readers see the status before any broadcast that
				// follows.
				sharedPreferencesEditor.commit();
			}
		}
	}

	/**
	 * Sets the current playlist before sending, so a receiver calling getCurrentPlaylist finds the
	 * loaded one.
	 */
	private void broadcastPlaylistLoaded(final String filename,
		final Playlist playlist) {

		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		currentPlaylist = playlist;
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist
			.playlistId);
		this.broadcaster.sendBroadcast(broadcastIntent);
	}

	/**
	 * Likewise makes the expanded playlist current before receivers get its id.
	 */
	private void broadcastPlaylistExpanded(final Playlist playlist) {

		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		currentPlaylist = playlist;
		broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist
			.playlistId);

		this.broadcaster.sendBroadcast(broadcastIntent);
	}

	private void broadcastPlaylistSaved(final String filename) {

		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		broadcastIntent.putExtra(EXTRA_FILENAME, filename);

		this.broadcaster.sendBroadcast(broadcastIntent);
	}

	/**
	 * Always carries the status name; filename and playlist id are added only when non-null, so
	 * receivers must allow them to be absent.
	 */
	private void broadcastError(final String filename, final String playlistId) {

		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		this.broadcaster.sendBroadcast(broadcastIntent);
	}

	public static String getPrefix() {
		return PREFIX;
	}

	/**
	 * Builds an explicit load intent for this service; the max age of 0 makes loadPlaylist skip
	 * the staleness check, so any existing file loads.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {

		Intent intent = null;

		intent = new Intent(ACTION_LOAD, null, context,
			Audioplayer_1595761788_1117598a1c_PlaylistManager.class);

		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
}
