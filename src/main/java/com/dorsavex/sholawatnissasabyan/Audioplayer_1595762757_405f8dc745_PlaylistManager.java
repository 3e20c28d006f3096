/*
 * Runs playlist load, expand, save and cancel requests as an IntentService. onHandleIntent handles
 * queued intents one at a time on a worker thread, while onStartCommand sees CANCEL on the main
 * thread at once and flags the running loader or expander. Each step records a PlaylistStatus both
 * in a field and in private SharedPreferences, so the static getStatus helpers can report progress
 * without a service instance. Results go out as local broadcasts. The playlist itself is not put
 * in any intent but kept in the static loadedPlaylist, which EXPAND reads and replaces and SAVE
 * writes, so a load must come before either.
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

public class Audioplayer_1595762757_405f8dc745_PlaylistManager extends IntentService {

	/**
	 * Written on the worker thread and read by onStartCommand and onDestroy on the main thread,
	 * hence volatile; the same loader field serves both loading and saving.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status		= PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL intent and never reset in this class, so for the rest of this service
	 * instance later loads report CANCELLED_LOADING and later expansions CANCELLED_EXPANDING.
	 */
	private volatile boolean cancelled			= false;

	/**
	 * Shared across service instances and with other classes through getLoadedPlaylist and
	 * setLoadedPlaylist; broadcasts carry only its id.
	 */
	private static Playlist loadedPlaylist = null;

	private LocalBroadcastManager localBroadcastManager;

	// create a PlaylistManager intent with Action Load, for the specified file:
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent("com.example.sholawatnissasabyan.Audioplayer_1595762757_405f8dc745.PlaylistManager.action.LOAD", null, context,
				Audioplayer_1595762757_405f8dc745_PlaylistManager.class);

		intent.putExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.FILENAME", filename);

		// a max age of 0 means the playlist is always reloaded, regardless of whether it's stale:
		intent.putExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);

		return intent;
	}

	/**
	 * Reads the persisted copy rather than the field, so any component can call it; with no stored
	 * value it returns UNKNOWN. The stored string must be an enum constant name, which saveStatus
	 * ensures by writing value.name().
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus returnedStatus = PlaylistStatus.UNKNOWN;

		SharedPreferences settings = contextWrapper.getSharedPreferences("com.example.sholawatnissasabyan.Audioplayer_1595762757_405f8dc745.PlaylistManager",
				Context.MODE_PRIVATE);
		if (settings != null) {
			if (settings.contains("STATUS")) {
				returnedStatus = PlaylistStatus.valueOf(settings.getString("STATUS",
						PlaylistStatus.UNKNOWN.name()));
			}
		}

		return returnedStatus;
	}

	/**
	 * Every action and broadcast name in this class is this prefix plus a suffix, e.g. prefix +
	 * "action.LOAD"; extra keys use a different prefix.
	 */
	public static String packagePrefix() {
		return "com.example.sholawatnissasabyan.Audioplayer_1595762757_405f8dc745.PlaylistManager.";
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	public Audioplayer_1595762757_405f8dc745_PlaylistManager() {
		super("Audioplayer_1595762757_405f8dc745_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// don't cancel a save in progress:
		if (status != PlaylistStatus.SAVING) {
			if ((loader != null) && (loader.isQueued() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
		}

		// The expander is cancelled whatever the status, even during a save.
		if ((expander != null) && (expander.isQueued() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	// Upon receiving the intent, this will handle it, including stopping the service from running
	// once the intent has been processed, if there are no pending intents.
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.example.sholawatnissasabyan.Audioplayer_1595762757_405f8dc745.PlaylistManager.action.LOAD".equals(action)) {
				handleActionLoad(intent);
			} else if ("com.example.sholawatnissasabyan.Audioplayer_1595762757_405f8dc745.PlaylistManager.action.EXPAND".equals(action)) {
				handleActionExpand(intent);
			} else if ("com.example.sholawatnissasabyan.Audioplayer_1595762757_405f8dc745.PlaylistManager.action.SAVE".equals(action)) {
				handleActionSave(intent);
			} else if ("com.example.sholawatnissasabyan.Audioplayer_1595762757_405f8dc745.PlaylistManager.action.CANCEL".equals(action)) {
				handleActionCancel(intent);
			}
		}
	}

	/**
	 * Failure covers a null playlist, a null or empty filename, or an IOException from the save;
	 * each ends in ERROR_SAVING and an error broadcast carrying the filename. The loader field is
	 * reused so a CANCEL can reach a running save.
	 */
	private void savePlaylist(Playlist playlistToSave, String filename) {
		boolean success = false;

		if ((playlistToSave != null) && (filename != null) && (!"".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);

			loader = new Playlist.PlaylistLoader(playlistToSave);
			if (loader != null) {
				try {
					loader.save(this, filename);
					success = true;
					setStatus(PlaylistStatus.SAVED);

					// let listeners know that the playlist has been saved:
					broadcastSaved(filename);
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}

		if (!success) {
			setStatus(PlaylistStatus.ERROR_SAVING);

			// let listeners know that the playlist wasn't saved:
			broadcastError(filename, (String) null);
		}
	}

	/**
	 * The time is taken before opening so slow I/O doesn't add to the age. If the loader is
	 * cancelled or fails without throwing, null is returned with the status CANCELLED_LOADING or
	 * ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist returnPlaylist = null;

		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				long now = System.currentTimeMillis();

				loader.open(this, filename);

				if (!loader.isCancelled() && !loader.hasFailed()) {
					// Example: with maxAge 86,400,000 (24 h) and a timestamp 25 h before now, age
					// is 90,000,000, so the status is STALE and null is returned. A maxAge of 0
					// skips the check, and a negative age (timestamp after now) also counts as
					// stale when maxAge > 0.
					long age = (now - loader.timestamp);

					// older than max age?
					if ((maxAge > 0) && ((age < 0) || (age > maxAge))) {
						setStatus(PlaylistStatus.STALE);
					} else {
						returnPlaylist = loader.load(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is called before handleActionLoad sends its broadcast.
						AudioService.onPlaylistLoaded(returnPlaylist);
					}
				} else {
					setStatus(loader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnfe) {
				// FileNotFoundException is caught before its superclass IOException, so a missing
				// file gets NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return returnPlaylist;
	}

	/**
	 * Every status change goes through here so the field and the stored copy match; broadcastError
	 * reads the field, so callers set the status before broadcasting.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		saveStatus("STATUS", status);
	}

	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences settings = getSharedPreferences("com.example.sholawatnissasabyan.Audioplayer_1595762757_405f8dc745.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously, so the new value is stored before setStatus
				// returns.
				editor.commit();
			}
		}
	}

	/**
	 * Runs on the main thread for every start, even while onHandleIntent is busy with an earlier
	 * intent, which lets CANCEL act at once. The CANCEL intent is still passed to super and
	 * queued, where it reaches the no-op handleActionCancel.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.example.sholawatnissasabyan.Audioplayer_1595762757_405f8dc745.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;

				// interrupt a running load or save:
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}

				// and a running expansion:
				if (expander != null) {
					expander.cancel();
				}

				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	private void handleActionLoad(Intent intent) {
		final String filename = intent.getStringExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.FILENAME");
		// The 24-hour default applies only when the intent lacks the extra; createLoadIntent
		// always sets 0.
		final long maxAge = intent.getLongExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000L * 60 * 60 * 24); // default: 24 hrs...
		// This local shadows the static field of the same name, so the static one is written with
		// the class name below.
		Playlist loadedPlaylist = null;

		setStatus(PlaylistStatus.LOADING);
		if ((filename != null) && (!"".equals(filename))) {
			loadedPlaylist = loadPlaylist(filename, maxAge);
			// A cancellation seen here, from the flag, the loader or the expander, overrides
			// whatever status loadPlaylist set and is reported as CANCELLED_LOADING through the
			// error broadcast.
			if ((!cancelled) && ((loader == null) || (!loader.isCancelled())) && ((expander == null) || (!expander.isCancelled()))) {
				// no playlist means it was stale, missing or couldn't be read:
				if (loadedPlaylist != null) {
					if (loadedPlaylist != null) {
						// let listeners know that the playlist has been loaded:
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.example.sholawatnissasabyan.Audioplayer_1595762757_405f8dc745.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        
                        // Stored before the broadcast is sent, so a receiver can fetch the
                        // playlist with getLoadedPlaylist.
                        Audioplayer_1595762757_405f8dc745_PlaylistManager.loadedPlaylist = loadedPlaylist;
					    broadcastIntent.putExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.FILENAME", filename);
					    broadcastIntent.putExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.PLAYLIST_ID", loadedPlaylist.id);
					    localBroadcastManager.sendBroadcast(broadcastIntent);
					}
				} else {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.example.sholawatnissasabyan.Audioplayer_1595762757_405f8dc745.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The status tells receivers why the load did nothing: STALE, NOT_FOUND or
					// ERROR_LOADING.
					broadcastIntent.putExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.STATUS", status.name());
					broadcastIntent.putExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.FILENAME", filename);
					localBroadcastManager.sendBroadcast(broadcastIntent);
				}
			} else {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, (String) null);
			}
		} else {
			setStatus(PlaylistStatus.ERROR_LOADING);
			broadcastError(filename, (String) null);
		}
	}

	/**
	 * Builds a new playlist from the loaded one's id, name and metadata plus four string arrays
	 * named by resource ids in the intent, then makes it the loaded playlist. With no loaded
	 * playlist it ends in ERROR_EXPANDING and an error broadcast with neither filename nor id.
	 */
	private void handleActionExpand(Intent intent) {
		setStatus(PlaylistStatus.EXPANDING);
		Playlist sourcePlaylist = loadedPlaylist;
		if (sourcePlaylist != null) {
			// Taken before expansion so the error broadcasts below can name the source playlist.
			String sourcePlaylistId = sourcePlaylist.id;

			int iFilesResId = intent.getIntExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.FILES_RES_ID", 0);
			int iTitlesResId = intent.getIntExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.TITLES_RES_ID", 0);
			int iDescsResId = intent.getIntExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
			int iTrackTypesResId = intent.getIntExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
			String filename = intent.getStringExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.FILENAME");
			// Saving afterwards needs both the flag and a filename other than the empty string.
			boolean bSaveAfterExpanding = (
              (!"".equals(filename)) &&
              (intent.getBooleanExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)));

			// start with the loaded playlist, and try to expand it:
			Playlist expandedPlaylist = null;

			if (cancelled) {
				// a cancelled service doesn't expand the playlist:
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError((String) null, sourcePlaylist.id);
				return;
			} else {
				if (sourcePlaylist != null) {
					Resources resources = getResources();
					if (resources != null) {
						expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
						if (expander != null) {
							// retrieve the arrays of resources from the app's resources:
							String[] files, titles, descs, trackTypes;
							files = resources.getStringArray(iFilesResId);
							titles = resources.getStringArray(iTitlesResId);
							descs = resources.getStringArray(iDescsResId);
							trackTypes = resources.getStringArray(iTrackTypesResId);

							expander.description = sourcePlaylist.description;
							expander.category = sourcePlaylist.category;
							expander.author = sourcePlaylist.author;
							expander.imageUrl = sourcePlaylist.imageUrl;

							expandedPlaylist = expander
									.expand(files, titles, descs, trackTypes)
									.build();
						}
					}
				}
			}

			// The expander's own cancel flag is checked before the result, so a cancel that
			// arrives mid-expansion wins even if build returned a playlist.
			if ((expander != null) && (expander.isCancelled())) {
				// the expansion was cancelled:
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError((String) null, sourcePlaylistId);
			} else if (expandedPlaylist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				AudioService.onPlaylistExpanded(expandedPlaylist);

				// let listeners know that the playlist has been expanded:
				if (expandedPlaylist != null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.example.sholawatnissasabyan.Audioplayer_1595762757_405f8dc745.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Replacing the static playlist means a later SAVE writes the expanded
					// version.
					loadedPlaylist = expandedPlaylist;
					broadcastIntent.putExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
					localBroadcastManager.sendBroadcast(broadcastIntent);
				}

				// Runs after EXPANDED is broadcast and moves the status on to SAVED or
				// ERROR_SAVING.
				if (bSaveAfterExpanding) {
					savePlaylist(expandedPlaylist, filename);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError((String) null, sourcePlaylistId);
			}
		} else {
			setStatus(PlaylistStatus.ERROR_EXPANDING);
			broadcastError((String) null, (String) null);
		}
	}

	/**
	 * Saves whatever loadedPlaylist holds now, loaded or expanded; with none, savePlaylist reports
	 * ERROR_SAVING.
	 */
	private void handleActionSave(Intent intent) {
		setStatus(PlaylistStatus.SAVING);
		String filename = intent.getStringExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.FILENAME");

		savePlaylist(loadedPlaylist, filename);
	}

	private void handleActionCancel(Intent intent) {
		// no-op: handled by the onStartCommand method, as soon as it sees the CANCEL intent.
	}

	/**
	 * The status comes from the field at send time; filename and id are added only when non-null,
	 * so receivers must allow either to be absent.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.example.sholawatnissasabyan.Audioplayer_1595762757_405f8dc745.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcastIntent.putExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		localBroadcastManager.sendBroadcast(broadcastIntent);
	}

	private void broadcastSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.example.sholawatnissasabyan.Audioplayer_1595762757_405f8dc745.PlaylistManager.broadcast.PLAYLIST_SAVED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.FILENAME", filename);
		localBroadcastManager.sendBroadcast(broadcastIntent);
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	/**
	 * Lets other classes replace the playlist that EXPAND and SAVE work on.
	 */
	static void setLoadedPlaylist(Playlist newLoadedPlaylist) {
		loadedPlaylist = newLoadedPlaylist;
	}
}
