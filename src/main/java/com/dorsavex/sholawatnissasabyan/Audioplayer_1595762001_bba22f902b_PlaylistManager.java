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
 * Loads, expands and saves playlist files in the background.
 *
 * The work runs on the {@link IntentService} worker thread, one request at a time, and
 * progress is reported through local broadcasts. The current status is also stored in
 * private SharedPreferences so that other components can check on it.
 *
 * A cancel intent stops the running loader or expander and then stops the service.
 */
public class Audioplayer_1595762001_bba22f902b_PlaylistManager extends IntentService {

	/* Constants */

	private static final String PREFS_NAME = "com.example.sholawatnissasabyan.Audioplayer_1595762001_bba22f902b.PlaylistManager";

	private static final String STATUS_KEY = "STATUS";
	private static final String DEFAULT_STATUS = PlaylistStatus.UNKNOWN.name();

	// Tell the PlaylistManager to do the work.
	private static final String ACTION_LOAD =
			PREFS_NAME + ".action.LOAD";
	private static final String ACTION_EXPAND =
			PREFS_NAME + ".action.EXPAND";
	private static final String ACTION_SAVE =
			PREFS_NAME + ".action.SAVE";

	// Cancel a load, expand, or save.
	private static final String ACTION_CANCEL =
			PREFS_NAME + ".action.CANCEL";

	// Broadcasts sent back about the work.
	private static final String BROADCAST_PLAYLIST_LOADED =
			PREFS_NAME + ".broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED =
			PREFS_NAME + ".broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED =
			PREFS_NAME + ".broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED =
			PREFS_NAME + ".broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR =
			PREFS_NAME + ".broadcast.ERROR";

	// Extras passed to the PlaylistManager to tell it what to do.
	private static final String EXTRA_FILENAME =
			"com.example.sholawatnissasabyan.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS =
			"com.example.sholawatnissasabyan.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID =
			"com.example.sholawatnissasabyan.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID =
			"com.example.sholawatnissasabyan.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.example.sholawatnissasabyan.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.example.sholawatnissasabyan.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.example.sholawatnissasabyan.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS =
			"com.example.sholawatnissasabyan.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID =
			"com.example.sholawatnissasabyan.PlaylistManager.extra.PLAYLIST_ID";

	// Default max age of a loaded playlist file before it is treated as stale, in
	// milliseconds = 24 hours.
	private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;

	// The most recently loaded or expanded playlist, shared by all instances.
	private static Playlist mCurrentPlaylist = null;

	/**
	 * Volatile because onStartCommand and onDestroy read or write these on the main thread while
	 * onHandleIntent uses them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader mLoader = null;
	private volatile Playlist.PlaylistExpander mExpander = null;
	/**
	 * Never cleared. After a cancel, every load or expand this instance still handles reports as
	 * cancelled.
	 */
	private volatile boolean mCancelled = false;

	// Handle to local broadcast manager
	private LocalBroadcastManager mBroadcastManager;

	// Current status of the PlaylistManager.
	private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;


	/**
	 * A service needs a public no-argument constructor. The name given to IntentService names its
	 * worker thread.
	 */
	public Audioplayer_1595762001_bba22f902b_PlaylistManager() {
		super("Audioplayer_1595762001_bba22f902b_PlaylistManager");
	}

	/**
	 * Creates an intent that loads the given playlist file, whatever its age.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1595762001_bba22f902b_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 makes loadPlaylist skip the age check, so any readable file counts as
		// FRESH.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns the prefix of the PlaylistManager's action and broadcast names.
	 */
	public static String getActionPrefix() {
		// All action and broadcast names start with this, e.g. prefix + "broadcast.ERROR", so
		// receivers can match them by prefix.
		return PREFS_NAME + ".";
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Broadcasts go through the local broadcast manager.
		mBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Cancels unfinished work except during SAVING. While saving, mLoader is the loader writing
	 * the file, so it is not marked cancelled.
	 */
	@Override
	public void onDestroy() {
		// If still loading / downloading the playlist, tell the loader
		// to stop.
		if ((mStatus != PlaylistStatus.SAVING) &&
			(mLoader != null) && (mLoader.isLoading() || mLoader.isDownloading())) {
			mLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		if ((mExpander != null) &&
			(mExpander.isExpanding() || mExpander.isDownloading())) {
			mExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancel is handled here on the main thread because onHandleIntent runs one request at a
		// time. A queued cancel would only run after the work it should stop.
		if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
			// Tell the background thread to bail out as soon as it can, and
			// stop the loader/expander directly.
			mCancelled = true;
			if (mLoader != null) {
				mLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
			if (mExpander != null) {
				mExpander.cancel();
			}
			stopSelf();
		}
		// The cancel intent still goes to super, so it is also queued and reaches onHandleIntent,
		// where it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				
				// Record that we are now loading.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
														DEFAULT_MAX_AGE_MILLISECS);
				// A null filename gives an error broadcast without a filename extra; an empty one
				// includes "".
				if ((filename == null) || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					Playlist loadedPlaylist = loadPlaylist(filename, maxAge);
					// Cancellation is checked before the result, so a cancelled load reports
					// CANCELLED_LOADING even if a playlist came back.
					if (mCancelled || 
						((mLoader != null) && mLoader.isCancelled()) ||
						((mExpander != null) && mExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (loadedPlaylist == null) {
						
						// Nothing was loaded; report the load status.
						Intent bIntent = new Intent();
						// EXTRA_STATUS is whatever loadPlaylist left behind: STALE, NOT_FOUND or
						// ERROR_LOADING.
						bIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						bIntent.addCategory(Intent.CATEGORY_DEFAULT);
						bIntent.putExtra(EXTRA_STATUS, mStatus.name());
						bIntent.putExtra(EXTRA_FILENAME, filename);
						mBroadcastManager.a(bIntent);
					}
					else {
						
						// Broadcast the fact that we successfully loaded the playlist.
						broadcastLoaded(filename, loadedPlaylist);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				
				// Record that we are now expanding.
				setStatus(PlaylistStatus.EXPANDING);
				// A local copy, so the whole expansion works on one playlist even if
				// setCurrentPlaylist runs meanwhile.
				Playlist currentPlaylist = mCurrentPlaylist;
				if (currentPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String playlistId = currentPlaylist.id;
				Playlist expandedPlaylist = null;
				// Each id defaults to 0, which is not a valid resource id. getStringArray throws
				// Resources.NotFoundException for it, so all four must be supplied.
				int filesResId = intent.getIntExtra(
					EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(
					EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(
					EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(
					EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename passes this test, but savePlaylist then reports ERROR_SAVING.
				boolean saveAfterExpanding = 
					(!"".equals(filename) &&
					 intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

				// Expand the playlist.
				if (mCancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, currentPlaylist.id);
					expandedPlaylist = null;
					return;
				}
				else {
					Resources resources = getResources();
					if (resources != null) {
						mExpander = new Playlist.PlaylistExpander(currentPlaylist.id,
																  currentPlaylist.title);
						if (mExpander != null) {
							String[] files = 
								resources.getStringArray(filesResId);
							String[] titles =
								resources.getStringArray(titlesResId);
							String[] descriptions =
								resources.getStringArray(descriptionsResId);
							String[] trackTypes =
								resources.getStringArray(trackTypesResId);
							// Copy the playlist's properties into the expander.
							Playlist.PlaylistExpander expander = mExpander;
							expander.creator = currentPlaylist.creator;
							expander.info = currentPlaylist.info;
							expander.annotation = currentPlaylist.annotation;
							expander.image = currentPlaylist.image;
							expandedPlaylist = expander.addItems(files, titles, descriptions, trackTypes).expand();
						}
					}
				}
				// Checked before the result, so a cancelled expansion is never reported as
				// expanded.
				if ((mExpander != null) && mExpander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				}
				else if (expandedPlaylist != null) {

					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(expandedPlaylist);
					
					// Broadcast the fact that we successfully expanded the playlist.
					broadcastExpanded(expandedPlaylist);
					// The save starts after the EXPANDED broadcast, so receivers see EXPANDED
					// before SAVING and SAVED.
					if (saveAfterExpanding) {
						
						// Save the playlist file.
						savePlaylist(expandedPlaylist, filename);
					}
				}	
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				
				// Record that we are now saving.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves the most recently loaded or expanded playlist. If there is none,
				// ERROR_SAVING is broadcast.
				savePlaylist(mCurrentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// It's already taken care of in onStartCommand().
			}
		}	
	}

	/**
	 * Returns true if the PlaylistManager's current status is EXPANDING.
	 * 
	 * @param wrapper Context that can be used to get the PlaylistManager's 
	 *                SharedPreferences.
	 *                
	 * @return boolean Expanding status.
	 */
	static boolean isExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = getStatus(wrapper);
		return (status == PlaylistStatus.EXPANDING);
	}    

	/**
	 * Returns true if the PlaylistManager's current status is LOADING
	 * or EXPANDING.
	 * 
	 * @param wrapper Context that can be used to get the PlaylistManager's 
	 *                SharedPreferences.
	 *                
	 * @return boolean Loading / expanding status.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = getStatus(wrapper);
		return ((status == PlaylistStatus.LOADING) ||
				(status == PlaylistStatus.EXPANDING));
	}   	
	
	/**
	 * Returns true if the PlaylistManager's current status is SAVING
	 * or EXPANDING.
	 * 
	 * @param wrapper Context that can be used to get the PlaylistManager's 
	 *                SharedPreferences.
	 *                
	 * @return boolean Saving / expanding status.
	 */
	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = getStatus(wrapper);
		return ((status == PlaylistStatus.SAVING) ||
				(status == PlaylistStatus.EXPANDING));
	}    
	
	/**
	 * Returns the playlist object that the PlaylistManager created as
	 * a result of a successful LOAD or EXPAND intent, i.e. the most
	 * recently loaded or expanded playlist.
	 * 
	 * @return Playlist The most recently loaded or expanded playlist.
	 */
    static Playlist getCurrentPlaylist() {
        return mCurrentPlaylist;
    }

    // Reads the current status of the PlaylistManager from its SharedPreferences.
	static PlaylistStatus getStatus(ContextWrapper wrapper) {
		// UNKNOWN if no status has been stored. The stored value outlives the service, so a
		// LOADING or EXPANDING left by a process that died stays until the next setStatus.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = wrapper.getSharedPreferences( 
				PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS_KEY)) {
			// The stored string must be a PlaylistStatus name, or valueOf throws
			// IllegalArgumentException.
			status = PlaylistStatus.valueOf(
					prefs.getString(STATUS_KEY, DEFAULT_STATUS));
		}
		return status;
	}
    
    static void setCurrentPlaylist(Playlist playlist) {
    	mCurrentPlaylist = playlist;
    }
    
	private void savePlaylist(Playlist playlist, String filename) {
        // Only null or empty input or an IOException from save turns this false.
        boolean saved = true;	
		if ((playlist == null) || (filename == null) || "".equals(filename)) {
			saved = false;
		} else {			
			setStatus(PlaylistStatus.SAVING);
			mLoader = new Playlist.PlaylistLoader(playlist);
			if (mLoader == null) {
				return;
			}
			try {			
				mLoader.save(this, filename);
			} catch (IOException e) {
				e.printStackTrace();
				saved = false;
			}
		}
        if (saved) {

        	// Broadcast the fact that the file has been saved.
        	setStatus(PlaylistStatus.SAVED);
        	broadcastSaved(filename);
        }
        else {
        	// Handle an error saving the file.
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
	 	}	
	}

	/**
	 * mStatus feeds the broadcasts of this service. The preferences copy is for other components.
	 */
	private void setStatus(PlaylistStatus status) {
		mStatus = status;
		saveStatus(STATUS_KEY, status);
	}
	
	private void saveStatus(String key, PlaylistStatus status) {
		// Stores the current Playlist Manager status so that the cancel button
		// and any other interested parties can check on its status.
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit() writes before returning, so the status is stored before the broadcast
				// that follows it.
				editor.commit();
			}
		}
	}
	
    private Playlist loadPlaylist(String filename, long maxAge) {
    	Playlist playlist = null;
		mLoader = new Playlist.PlaylistLoader();
	    if (mLoader != null) {
		    try {	
		    	// Taken before loading, so time spent loading or downloading does not add to the
		    	// file's age.
		    	long startTime = System.currentTimeMillis();
			    mLoader.load(this, filename);
			    // On cancel or error nothing is returned, and the status is CANCELLED_LOADING or
			    // ERROR_LOADING.
			    if (!mLoader.isCancelled() && !mLoader.hasError()) {
		        	long age = startTime - mLoader.lastModified;
			        // With the default 86,400,000 ms, a file modified 25 hours before startTime
			        // has age 90,000,000, so it is STALE. A lastModified after startTime gives a
			        // negative age, also STALE, unless maxAge <= 0.
			        if ((maxAge <= 0) || ((age >= 0) && (age <= maxAge))) {
			            playlist = mLoader.getPlaylist(this);
			        	setStatus(PlaylistStatus.FRESH);
		
			        	// Hand the loaded playlist to the audio service.
			        	AudioService.onPlaylistLoaded(playlist);
			        }
			        else {
		            	setStatus(PlaylistStatus.STALE);
			        }
			    }
			    else {
			    	setStatus(mLoader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
			    }
		    } catch (FileNotFoundException e) {
		    	setStatus(PlaylistStatus.NOT_FOUND);
		    } catch (IOException e) {
		    	e.printStackTrace();
		    	setStatus(PlaylistStatus.ERROR_LOADING);
		    }
	    }
	    return playlist;
    }
    
	private void broadcastLoaded(String filename, Playlist playlist) {		
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Set before sending, so a receiver calling getCurrentPlaylist sees the new playlist.
		mCurrentPlaylist = playlist;
		intent.putExtra(
			EXTRA_FILENAME, filename);
		intent.putExtra(
			EXTRA_PLAYLIST_ID, playlist.id);
		mBroadcastManager.a(intent);
	}  
	private void broadcastExpanded(Playlist playlist) {		
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Set before sending, so a receiver calling getCurrentPlaylist sees the expanded playlist.
		mCurrentPlaylist = playlist;
		intent.putExtra(
				EXTRA_PLAYLIST_ID, playlist.id);
		mBroadcastManager.a(intent);
	}
	private void broadcastSaved(String filename) {		
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(
			EXTRA_FILENAME, filename);
		mBroadcastManager.a(intent);
	}
	/**
	 * Sends mStatus, so setStatus must come first. Filename and id extras are added only when
	 * non-null.
	 */
	private void broadcastError(String filename, String playlistId) {		
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(
				EXTRA_STATUS, mStatus.name());
		if (filename != null) {
			intent.putExtra(
				EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(
				EXTRA_PLAYLIST_ID, playlistId);
		}
		mBroadcastManager.a(intent);
	}

	
}
