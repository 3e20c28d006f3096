/*
 * Runs as an IntentService that handles load, expand and save requests for one shared playlist on
 * its worker thread, one intent at a time, and reports each outcome through local broadcasts
 * carrying a status name, file name or playlist id. A load reads a file through a PlaylistLoader
 * and, when the file is recent enough, keeps the result in the static current playlist. An expand
 * builds a new playlist from four resource string arrays on top of that current playlist, and can
 * then save it. Every state change goes through setStatus, which mirrors the status into private
 * SharedPreferences so the static getStatus helpers can read it from other components. Cancel
 * requests are caught in onStartCommand and flag the running loader or expander.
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

/**
 * This is one of the application Services.
 * It loads, expands and saves the playlist of available audio tracks, and broadcasts
 * messages about the outcome of these processes.
 *
 */
public class Audioplayer_1595762553_cf0177ee52_PlaylistManager extends IntentService {
	
	/** Current status of the managed playlist, also persisted in the SharedPreferences. */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
	/**
	 * These fields are volatile because onStartCommand and onDestroy change their state on the
	 * main thread while onHandleIntent runs on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;	
	/**
	 * Only a cancel request sets this, and no shown code clears it. Once set, every later load or
	 * expand handled by this service instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
		
	/** The playlist that is currently managed. */
	private static Playlist currentPlaylist;
	
	
	/** Prefix of the action and broadcast names and of the preferences name. */
	private static final String ACTION_PREFIX = "com.example.sholawatnissasabyan.Audioplayer_1595762553_cf0177ee52.PlaylistManager.";
	
	/** The next few lines define the actions that can be taken by the Service and its Activities. */
	
	/** Load the playlist from disk and make available for other components. */
	private static final String ACTION_LOAD = ACTION_PREFIX + "action." + "LOAD";
	/** Expand the playlist with the track entries from resource arrays. */
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action." + "EXPAND";
	/** Save the current playlist to file. */
	private static final String ACTION_SAVE = ACTION_PREFIX + "action." + "SAVE";
	/** Cancel the current attempt to load or expand the playlist. */
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action." + "CANCEL";
	
	/**
	 * Each outcome gets its own broadcast action under one prefix, so a receiver can filter on
	 * loaded, not loaded, expanded, saved or error.
	 */
	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast" + ".";
	
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

	private static final String EXTRA_PREFIX = "com.example.sholawatnissasabyan.PlaylistManager.extra.";
	
	static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	
	/**
	 * This is the maximum allowed age of a loaded file in milliseconds. Zero or a negative value
	 * turns the age check off, and an absent extra reads as 86400000 ms, which is one day.
	 */
	static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	
	/**
	 * The four resource-id extras name parallel string arrays for expanding, and an absent id
	 * reads as 0.
	 */
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	
	/**
	 * This holds the name of the PlaylistStatus constant, sent with not-loaded and error
	 * broadcasts.
	 */
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	
	/**
	 * The preferences file name is ACTION_PREFIX without its trailing dot.
	 */
	private static final String PREFERENCES_NAME = ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1);
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}


	/**
	 * Builds an explicit LOAD intent for this service. A max age of 0 turns off the staleness
	 * check, so any readable file is accepted.
	 */
	static Intent createLoadIntent(Context context, final String filename) {
		final Intent intent = new Intent(
				ACTION_LOAD,
				null,
				context,
				Audioplayer_1595762553_cf0177ee52_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}


	public Audioplayer_1595762553_cf0177ee52_PlaylistManager() {
		super("Audioplayer_1595762553_cf0177ee52_PlaylistManager");
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Every result is reported through this manager, so it must be set before onHandleIntent
		// runs.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		
		if ( intent != null ) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);								
				// A null or empty file name fails at once with ERROR_LOADING. A null name adds no
				// file name extra to the error broadcast, while an empty name does.
				if ((filename == null) || ("".equals(filename))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, (String) null);
				} else {										
					// loadPlaylist sets its own status (FRESH, STALE, NOT_FOUND, ERROR_LOADING or
					// CANCELLED_LOADING). It returns null unless the file was accepted as fresh.
					final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// These checks run after loading, so a cancel that arrives during the load
					// overrides whatever status loadPlaylist set.
					if (cancelled || (loader != null && loader.isLoaded()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, (String) null);
					} else {
						// The not-loaded broadcast carries the status left by loadPlaylist, for
						// example STALE or NOT_FOUND, so receivers can tell why nothing was
						// loaded.
						if (playlist == null) {
							final Intent notifyLoadIntent = new Intent();
							notifyLoadIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							notifyLoadIntent.addCategory(Intent.CATEGORY_DEFAULT);
							notifyLoadIntent.putExtra(EXTRA_STATUS, status.name());
							notifyLoadIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.a(notifyLoadIntent);
						} else {
							if (playlist != null) {
								final Intent notifyLoadIntent = new Intent();
								notifyLoadIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								notifyLoadIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The current playlist is replaced only when a load succeeds.
								currentPlaylist = playlist;
								notifyLoadIntent.putExtra(EXTRA_FILENAME, filename);
								notifyLoadIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.a(notifyLoadIntent);
							}
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works on whatever playlist a previous load or setCurrentPlaylist left
				// in the static field.
				final Playlist playlist = currentPlaylist;
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError((String) null, (String) null);
				} else {
					final String playlistId = playlist.id;
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// The save flag is read only when the file name is not the empty string. With
					// a null file name and the flag true, savePlaylist reports ERROR_SAVING.
					final boolean saveAfterExpanding = "".equals(filename)
													? false
													: intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);					
					Playlist expandedPlaylist = null;
					// A cancel seen before expansion starts returns early and leaves
					// currentPlaylist untouched.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError((String) null, playlist.id);
						return;
					} else if (playlist != null) {
						final Resources res = getResources();
						if (res != null) {
							// The expander takes id and name from the current playlist, plus its
							// folder, base directory, file name and extension, then adds entries
							// from the four parallel arrays.
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
							if (expander != null) {
								final String[] files = res.getStringArray(filesResId);
								final String[] titles = res.getStringArray(titlesResId);
								final String[] descriptions = res.getStringArray(descriptionsResId);
								final String[] trackTypes = res.getStringArray(trackTypesResId);
								expander.folder = playlist.folder;
								expander.baseDir = playlist.baseDir;
								expander.fileName = playlist.fileName;
								expander.ext = playlist.ext;
								expandedPlaylist = expander.withEntries(files, titles, descriptions, trackTypes).build();
							} 
						}
					}
					// This check runs after build, so a cancel from onStartCommand during the
					// build wins over a built result.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError((String) null, playlistId);
					} else {
						if (expandedPlaylist == null) {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError((String) null, playlistId);
						} else {
							setStatus(PlaylistStatus.EXPANDED);
							// AudioService is told first, then currentPlaylist becomes the
							// expanded playlist, so later SAVE or EXPAND requests work on it.
							AudioService.playlistExpanded(expandedPlaylist);
							if (expandedPlaylist != null) {
								final Intent notifyLoadIntent = new Intent();
								notifyLoadIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
								notifyLoadIntent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = expandedPlaylist;
								notifyLoadIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);	
								broadcastManager.a(notifyLoadIntent);
							}
							// The save sends its own broadcast and moves the status on from
							// EXPANDED to SAVED or ERROR_SAVING.
							if (saveAfterExpanding) {
								savePlaylist(expandedPlaylist, filename);
							}
						}
					}
				}												
			} else if (ACTION_SAVE.equals(action)) {
				// Saves whatever currentPlaylist holds, and savePlaylist reports an error if that
				// playlist is null or the file name is null or empty.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {				
				// Cancelling is handled in onStartCommand.
			}
		}
	}
	
	
	/**
	 * Each call creates a fresh loader and stores it in the field, so onStartCommand and onDestroy
	 * can reach it while it runs.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
		Playlist result = null;
		loader = new Playlist.PlaylistLoader();
			if (loader != null) {				
				try {					
					// The age is later measured from this timestamp back to loader.startedAt.
					final long currentTimeStamp = System.currentTimeMillis();
					loader.load(this, filename);
					if (loader.isLoaded() || loader.isFailed()) {
						setStatus(loader.isFailed() ? PlaylistStatus.ERROR_LOADING : PlaylistStatus.CANCELLED_LOADING);
					} else {
						final long age = currentTimeStamp - (loader.startedAt);
						// Example: with maxAge 86400000 and startedAt 90000000 ms before the
						// timestamp, age is 90000000, which exceeds maxAge, so the status is STALE
						// and the result stays null. A negative age also counts as stale, and
						// maxAge 0 accepts any age.
						final boolean tooOld = (maxAgeMillis > 0) && ((age < 0) || (age > maxAgeMillis));						
						if (tooOld) {
							setStatus(PlaylistStatus.STALE);
						} else {
							// Only this path builds a Playlist, marks it FRESH and notifies
							// AudioService.
							result = loader.create(this);
							setStatus(PlaylistStatus.FRESH);
							AudioService.playlistLoaded(result);
						}  
					}
				} catch (final FileNotFoundException e) {
					// FileNotFoundException is a subclass of IOException, so it must be caught
					// first for a missing file to be reported as NOT_FOUND rather than
					// ERROR_LOADING.
					setStatus(PlaylistStatus.NOT_FOUND);
				} catch (final IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
		return result;
	}
	
	
	/**
	 * Checks its input, then saves through a new loader that wraps the playlist and replaces the
	 * loader field. onDestroy leaves that loader alone while the status is SAVING.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, (String) null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
				} catch (final IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, (String) null);
				}
			}
		} 

	}
	
	
	/**
	 * Method used for controlling the various states of playlist loading and
	 * expansion, i.e. for updating the value and corresponding value in shared
	 * preferences.
	 * 
	 */
	private void setStatus(PlaylistStatus newValue) {
		this.status = newValue;
		// commit writes synchronously. Every setStatus call runs from onHandleIntent on the worker
		// thread, so readers in other components see each change once it returns.
		saveStatus(STATUS, newValue);
	}
	

	private static final String STATUS = "STATUS";


	private void broadcastSaved(final String filename) {
		final Intent notifySaveIntent = new Intent();
		notifySaveIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		notifySaveIntent.addCategory(Intent.CATEGORY_DEFAULT);
		notifySaveIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.a(notifySaveIntent);
	}
		
	
	/** Save the value of a PlaylistStatus under the given key in the
	 * SharedPreferences of this Service.
	 */
	private void saveStatus(final String key, final PlaylistStatus value) {
		final SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Reads the status stored by setStatus and returns UNKNOWN when nothing has been stored yet.
	 * valueOf throws IllegalArgumentException for a stored name that is not a PlaylistStatus
	 * constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if ((prefs != null) && (prefs.contains(STATUS))) {
			result = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}
	
	
	/** Broadcast out an ERROR message with the current status. The name of the
	 * playlist file and the playlist id are added as EXTRA_FILENAME and
	 * EXTRA_PLAYLIST_ID when they are known.
	 * @param playlistFileName The file name of the playlist which has caused an error,
	 * if known, otherwise null.
	 * @param playlistId The id of the playlist which has caused an error,
	 * if known, otherwise null.
	 * 
	 */
	private void broadcastError(String playlistFileName, String playlistId) {
		final Intent notifyErrorIntent = new Intent();
		notifyErrorIntent.setAction(BROADCAST_ERROR);
		notifyErrorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status extra carries the value set by the setStatus call just before this broadcast.
		notifyErrorIntent.putExtra(EXTRA_STATUS, status.name());
		if (playlistFileName != null) {
			notifyErrorIntent.putExtra(EXTRA_FILENAME, playlistFileName);
		}
		if (playlistId != null) {
			notifyErrorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.a(notifyErrorIntent);
	}

	
	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	

	/**
	 * These helpers read the stored status, not the field, so they report the last saved state
	 * even when no service instance is running.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return PlaylistStatus.EXPANDING == getStatus(context);
	}


	/**
	 * It is useful for other components to know when a save or expand operation is
	 * in progress.
	 * @param context The context for the inquiry.
	 * @return True if the managed playlist is saving or expanding, false otherwise.
	 */
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}
	
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// A cancel is handled here because onHandleIntent takes intents one at a time, so a
			// queued CANCEL would only be reached after the work it should stop.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}			
		return super.onStartCommand(intent, flags, startId);
	}
	
	
	@Override
	public void onDestroy() {
		// A loader is not marked cancelled while the status is SAVING. Otherwise a loader still in
		// progress or pending is cancelled, as is an active or pending expander.
		if ((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isInProgress() || loader.isPending())) {
			loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		if ((expander != null) && (expander.isActive() || expander.isPending())) {
			expander.cancel();
		} 
		super.onDestroy();
	}
	
}
