/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * Each step's PlaylistStatus goes into a field and into private shared preferences, so other
 * components can poll it through readStatus and its helpers. Load reads a saved playlist through
 * PlaylistLoader, rejects it as stale when older than the allowed age, and broadcasts loaded,
 * not-loaded or error. Expand builds a new playlist from four string-array resources on top of the
 * static current playlist, hands it to AudioService, broadcasts it and may save it. A cancel
 * intent is caught in onStartCommand on the main thread, so it can flag the loader or expander
 * that is running.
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
 * Background manager of audio item playlists. Manages playlist loading, saving, and expanding
 * in another thread. Reports status via local broadcasts.
 */
public class Audioplayer_1595762810_8e64aa9083_PlaylistManager extends IntentService {
	/**
	 * Serves both as the shared preferences file name and, with a trailing dot, as the root of
	 * every action and broadcast name.
	 */
	private static final String PREFS_NAME = "com.example.sholawatnissasabyan.Audioplayer_1595762810_8e64aa9083.PlaylistManager";
	private static final String ACTION_PREFIX = PREFS_NAME + ".";
	private static final String ACTION_LOAD   = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE   = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	/**
	 * Static, so it outlives each service instance. The loaded and expanded broadcasts and
	 * setCurrentPlaylist set it, and expand and save requests read it as their input.
	 */
	private static Playlist currentPlaylist = null;

	private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while the worker thread
	 * replaces these objects for each request.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private LocalBroadcastManager broadcastManager;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a cancel intent and never reset on this instance, so load and expand requests handled
	 * after it report as cancelled.
	 */
	private volatile boolean cancelled;

	private static final String EXTRA_PREFIX = "com.example.sholawatnissasabyan.PlaylistManager.extra.";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

	/**
	 * Key under which setStatus stores the enum constant's name in the preferences file.
	 */
	private static final String STATUS = "STATUS";
	
	/**
	 * Get the enum instance for latest load/expand/save operation status.
	 * @param context
	 * @return The current status
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		// Falls back to UNKNOWN when nothing has been saved yet. A stored name that is not a
		// PlaylistStatus constant makes valueOf throw IllegalArgumentException.
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences(
				PREFS_NAME, MODE_PRIVATE);
		if (settings!=null && settings.contains(STATUS))
		{
			String status = settings.getString(
					STATUS, PlaylistStatus.UNKNOWN.name());
			result = PlaylistStatus.valueOf(status);
		}
		return result;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	public static String getActionPrefix()
	{
		return ACTION_PREFIX;
	}

	/**
	 * Return true if the playlist is being expanded.
	 * @param context
	 * @return True if the playlist is being expanded.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Return true if the playlist is being refreshed either by loading or expanding.
	 * @param context
	 * @return True if the playlist is being refreshed.
	 */
	static boolean isLoading(ContextWrapper context) {
		// LOADING and EXPANDING both count, so a running expand keeps this true.
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Return true if the playlist is being saved or expanded.
	 * @param context
	 * @return True if the playlist is being saved or expanded.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING;
	}

	public Audioplayer_1595762810_8e64aa9083_PlaylistManager() {
		super("Audioplayer_1595762810_8e64aa9083_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Unless the status is SAVING, a loader that is still loading or saving is flagged
		// cancelled. The expander is cancelled whatever the status.
		if (status != PlaylistStatus.SAVING) {
			if (playlistLoader!=null &&
					(playlistLoader.isLoading() || playlistLoader.isSaving())) {
				playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (playlistExpander!=null &&
				(playlistExpander.isRunning() || playlistExpander.isPending())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	static Intent createLoadIntent(Context context,
								   String filename) {
		// Explicit intent for this service carrying the LOAD action.
		Intent result = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1595762810_8e64aa9083_PlaylistManager.class);
		result.putExtra(EXTRA_FILENAME, filename);

		// A max age of 0 accepts the saved playlist whatever its age
		result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return result;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Status is set before validation, so pollers see LOADING even for a request that
				// fails at once.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra the limit is 86400000 ms, which is 24 hours. createLoadIntent
				// always passes 0 instead.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation is checked after loading returns, so a cancelled load reports
					// CANCELLED_LOADING even if loadPlaylist produced a playlist. An expander
					// flagged by an earlier cancel also counts here.
					if (cancelled || (playlistLoader!=null && playlistLoader.isCancelled()) ||
							(playlistExpander!=null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						// When the playlist is null, the not-loaded broadcast carries the status
						// that loadPlaylist set, for example STALE or NOT_FOUND, so receivers can
						// tell the cases apart.
						if (playlist != null) {
							sendPlaylistLoadedBroadcast(filename, playlist);
						} else {
							// sendPlaylistNotLoadedBroadcast
							Intent resultIntent = new Intent();
							resultIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
							resultIntent.putExtra(EXTRA_STATUS, status.name());
							resultIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(resultIntent);
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion builds on the static current playlist. A load or setCurrentPlaylist
				// must have supplied one first, or the outer else branch reports ERROR_EXPANDING.
				Playlist playlist = currentPlaylist;
				String playlistCheckpointId = null;
				Playlist expandedPlaylist = null;
				if (playlist != null) {
					// Kept outside the branch so the error broadcasts below can name the playlist
					// id; it stays null when there is no current playlist.
					playlistCheckpointId = playlist.id;
					// Callers must pass all four array resource ids, because a missing extra
					// defaults to 0, which is not a valid resource id.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId =
							intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving needs the flag and a filename. An absent filename is null, passes
					// this test, and is then rejected by savePlaylist with ERROR_SAVING.
					boolean saveAfterExpanding =
							!"".equals(filename) &&
									intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else {
						if (playlist != null) {
							Resources resources = getResources();
							if (resources != null) {
								// A new expander for each request, stored in the field so a cancel
								// intent or onDestroy can reach it while expand runs.
								playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
								if (playlistExpander != null) {
									String[] files = resources.getStringArray(filesResId);
									String[] titles = resources.getStringArray(titlesResId);
									String[] descriptions = resources.getStringArray(descriptionsResId);
									String[] trackTypes = resources.getStringArray(trackTypesResId);
									// Playlist-level fields are carried over from the current
									// playlist, while the track data comes from the four resource
									// arrays.
									playlistExpander.baseUrl = playlist.baseUrl;
									playlistExpander.imageUrl = playlist.imageUrl;
									playlistExpander.description = playlist.description;
									playlistExpander.version = playlist.version;
									expandedPlaylist = playlistExpander.expand(
											files, titles, descriptions, trackTypes).getPlaylist();
								}
							}
						}
					}

					// A null expander means nothing was built, which leads to ERROR_EXPANDING
					// below. Otherwise a cancel during expand wins over its result.
					if (playlistExpander == null || !playlistExpander.isCancelled()) {
						if (expandedPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							// AudioService receives the expanded list before the broadcast and
							// before any save.
							AudioService.playlistExpanded(expandedPlaylist);
							if (expandedPlaylist != null) {
								sendPlaylistExpandedBroadcast(expandedPlaylist);
							}
							// On a save the status moves from EXPANDED to SAVING and then to SAVED
							// or ERROR_SAVING, and each outcome sends its own broadcast.
							if (saveAfterExpanding) {
								savePlaylist(expandedPlaylist, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistCheckpointId);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistCheckpointId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistCheckpointId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever the static current playlist is at this moment. A null playlist or
				// a missing filename yields ERROR_SAVING.
				savePlaylist(currentPlaylist,
						intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// Handled here on the main thread rather than in onHandleIntent, because the worker
			// thread is busy with the request being cancelled and queued intents wait behind it.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistLoader != null) {
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}
		// Cancel intents are still passed to the superclass, which queues them for the worker
		// thread as well.
		return super.onStartCommand(intent, flags, startId);
	}

    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist result = null;
        // Stored in the field before loading, so a concurrent cancel can flag it.
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
				// The start time is taken before loading, so the age compares the saved timestamp
				// with the moment this request began.
				long loadStartTime = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                if (!playlistLoader.isCancelled() && !playlistLoader.isFailed()) {
					long age = loadStartTime - playlistLoader.timestamp;
					// A max age of 0 or less turns the check off, and a timestamp in the future
					// (negative age) also counts as stale. Example: with a max of 86400000, a
					// playlist saved 90000000 ms before the start has an age above the limit, so
					// the status is STALE and null is returned.
					if (maxAgeMillisecs>0 && (age<0 || age>maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						result = playlistLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService gets the loaded playlist here, before onHandleIntent
						// broadcasts it.
						AudioService.playlistLoaded(result);
					}
                } else {
					setStatus(playlistLoader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

	private void savePlaylist(Playlist playlist, String filename) {
		// Checked first, so a missing playlist or filename never creates a loader and only an
		// error is broadcast.
		if (playlist==null || filename==null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Replaces any earlier loader in the field, so onDestroy and a cancel now see this
			// saving loader.
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			if (playlistLoader != null) {
				try {
					playlistLoader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * Each error broadcast carries the current status name, so receivers can tell error and
	 * cancelled cases apart. Filename and playlist id are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename!=null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId!=null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	private void sendPlaylistLoadedBroadcast(String filename, Playlist playlist) {
		Intent resultIntent = new Intent();
		resultIntent.setAction(BROADCAST_PLAYLIST_LOADED);
		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// As a side effect, the loaded playlist becomes the static current playlist, which later
		// expand and save requests use.
		currentPlaylist = playlist;
		resultIntent.putExtra(EXTRA_FILENAME, filename);
		resultIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(resultIntent);
	}

	private void sendPlaylistExpandedBroadcast(Playlist playlist) {
		Intent resultIntent = new Intent();
		resultIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The expanded playlist replaces the current one, so a following expand or save works on
		// it.
		currentPlaylist = playlist;
		resultIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(resultIntent);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent resultIntent = new Intent();
		resultIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		resultIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(resultIntent);
	}

	/**
	 * Keeps the status in the volatile field for this instance and persists it for readStatus
	 * callers.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(STATUS, status);
	}

	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences settings = getSharedPreferences(
				PREFS_NAME, MODE_PRIVATE);
		if (settings!=null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor!=null) {
				editor.putString(key, value.name());
				// commit writes synchronously on the worker thread, so readStatus sees the new
				// value once setStatus returns.
				editor.commit();
			}
		}
	}
}
