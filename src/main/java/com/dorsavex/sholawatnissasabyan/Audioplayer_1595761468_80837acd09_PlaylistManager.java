/*
 * Runs playlist loading, expanding and saving on the IntentService worker thread, one queued
 * intent at a time, and reports each outcome as a local broadcast carrying the filename or
 * playlist id. Each step records a PlaylistStatus both in a volatile field and in a private
 * SharedPreferences file, so the static readStatus and isLoading helpers can check progress from
 * other components. A loaded or expanded playlist is kept in a static field that the expand and
 * save actions read, so those need an earlier load, expand or setCurrentPlaylist call. Cancel
 * intents are acted on in onStartCommand on the main thread, so they can flag the loader or
 * expander that the worker is still running.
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

public class Audioplayer_1595761468_80837acd09_PlaylistManager extends IntentService
{
	/**
	 * Static, so it outlives any one service instance while the process lives; it is written after
	 * a load or expand that was not cancelled, and read by the expand and save actions.
	 */
	private static Playlist currentPlaylist;
	
	private LocalBroadcastManager broadcastManager;
	/**
	 * Volatile because the worker thread writes these fields while onStartCommand and onDestroy
	 * read them on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a cancel intent and never reset, so load and expand intents handled later by the
	 * same service instance also end as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Replaced by each load and each save, so it always refers to the most recent file operation.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	
	private static final String PLAYLIST_MANAGER_ACTION_PREFIX = "com.example.sholawatnissasabyan.Audioplayer_1595761468_80837acd09.PlaylistManager.action.";
	private static final String PLAYLIST_MANAGER_EXTRA_PREFIX = "com.example.sholawatnissasabyan.PlaylistManager.extra.";
	private static final String PLAYLIST_MANAGER_BROADCAST_PREFIX = "com.example.sholawatnissasabyan.Audioplayer_1595761468_80837acd09.PlaylistManager.broadcast.";
	
	private static final String LOAD_ACTION = PLAYLIST_MANAGER_ACTION_PREFIX+"LOAD";
	private static final String EXPAND_ACTION = PLAYLIST_MANAGER_ACTION_PREFIX+"EXPAND";
	private static final String SAVE_ACTION = PLAYLIST_MANAGER_ACTION_PREFIX+"SAVE";
	private static final String CANCEL_ACTION = PLAYLIST_MANAGER_ACTION_PREFIX+"CANCEL";
	
	private static final String PLAYLIST_ID_PARAM = PLAYLIST_MANAGER_EXTRA_PREFIX+"PLAYLIST_ID";
	private static final String FILENAME_PARAM = PLAYLIST_MANAGER_EXTRA_PREFIX+"FILENAME";
	private static final String MAX_AGE_MILLISECS_PARAM = PLAYLIST_MANAGER_EXTRA_PREFIX+"MAX_AGE_MILLISECS";
	private static final String STATUS_PARAM = PLAYLIST_MANAGER_EXTRA_PREFIX+"STATUS";
	private static final String FILES_RES_ID_PARAM = PLAYLIST_MANAGER_EXTRA_PREFIX+"FILES_RES_ID";
	private static final String TITLES_RES_ID_PARAM = PLAYLIST_MANAGER_EXTRA_PREFIX+"TITLES_RES_ID";
	private static final String DESCRIPTIONS_RES_ID_PARAM = PLAYLIST_MANAGER_EXTRA_PREFIX+"DESCRIPTIONS_RES_ID";
	private static final String TRACK_TYPES_RES_ID_PARAM = PLAYLIST_MANAGER_EXTRA_PREFIX+"TRACK_TYPES_RES_ID";
	private static final String SAVE_AFTER_EXPANDING_PARAM = PLAYLIST_MANAGER_EXTRA_PREFIX+"SAVE_AFTER_EXPANDING";
	private static final String PLAYLIST_SAVED_ACTION = PLAYLIST_MANAGER_BROADCAST_PREFIX+"PLAYLIST_SAVED";
	private static final String PLAYLIST_NOT_LOADED_ACTION = PLAYLIST_MANAGER_BROADCAST_PREFIX+"PLAYLIST_NOT_LOADED";
	private static final String PLAYLIST_LOADED_ACTION = PLAYLIST_MANAGER_BROADCAST_PREFIX+"PLAYLIST_LOADED";
	private static final String PLAYLIST_EXPANDED_ACTION = PLAYLIST_MANAGER_BROADCAST_PREFIX+"PLAYLIST_EXPANDED";
	private static final String ERROR_ACTION = PLAYLIST_MANAGER_BROADCAST_PREFIX+"ERROR";

	public Audioplayer_1595761468_80837acd09_PlaylistManager()
	{
		super("Audioplayer_1595761468_80837acd09_PlaylistManager");
	}
	
	public static String getActionPrefix()
	{
		return "com.example.sholawatnissasabyan.Audioplayer_1595761468_80837acd09.PlaylistManager.";
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		// Every broadcast helper uses this manager, so broadcasts stay inside the app process and
		// are sent only after onCreate has run.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			
			// This runs on the main thread while onHandleIntent may be busy on the worker, so it
			// only flags the running loader and expander rather than interrupting them.
			if (CANCEL_ACTION.equals(action))
			{
				cancelled = true;
				if (loader != null)
				{
					loader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLING;
				}
				if (expander != null)
				{
					expander.cancel();
				}
				// onDestroy runs after this and also cancels active work, and IntentService's own
				// teardown stops the worker looper.
				this.stopSelf();
			}
		}
		
		// The cancel intent is still queued by the superclass, and the matching branch in
		// onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}
	
    @Override
	public void onDestroy()
	{
		// change LoadState to CANCELLING
		
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isFetchingInfo() || loader.isDownloading()))
		{
			// A load is cancelled only while it is fetching info or downloading, and never during
			// SAVING, so a save that is writing its file is not cut off here.
			loader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLING;
		}
		if (expander != null && (expander.connecting() || expander.isDownloading()))
		{
			expander.cancel();
		}
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (LOAD_ACTION.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(FILENAME_PARAM);
				// Defaults to one day, 24*60*60*1000 = 86,400,000 ms, when the extra is absent;
				// createLoadIntent passes 0, which turns the age check off.
				final long maxAgeMillisecs = intent.getLongExtra(MAX_AGE_MILLISECS_PARAM, 24 * 60 * 60 * 1000L);
				
				// A missing or empty filename ends the load at once with an ERROR_LOADING
				// broadcast and no loader created.
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
				
				// Any of the three cancel signals discards the result, even a playlist that loaded
				// fully, and overwrites the status with CANCELLED_LOADING.
				if (!cancelled && (loader == null || !loader.isLoadCancelled()) && (expander == null || !expander.isCancelled()))
				{
					if (playlist == null)
					{
						// STATUS tells the receiver why nothing loaded: STALE, NOT_FOUND or
						// ERROR_LOADING.
						Intent broadcastIntent = new Intent();
				    	broadcastIntent.setAction(PLAYLIST_NOT_LOADED_ACTION);
				    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				    	broadcastIntent.putExtra(STATUS_PARAM, status.name());
				    	broadcastIntent.putExtra(FILENAME_PARAM, filename);
				    	
				    	broadcastManager.sendBroadcast(broadcastIntent);
					}
					else
					{
						if(playlist != null)
				    	{
				    		Intent broadcastIntent = new Intent();
					    	broadcastIntent.setAction(PLAYLIST_LOADED_ACTION);
					    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The static playlist is replaced only on this path, after the cancel
							// checks have passed.
							currentPlaylist = playlist;
					    	broadcastIntent.putExtra(FILENAME_PARAM, filename);
					    	// Receivers get only the id and read the playlist itself through
					    	// getCurrentPlaylist.
					    	broadcastIntent.putExtra(PLAYLIST_ID_PARAM, playlist.id);
					    	
					    	broadcastManager.sendBroadcast(broadcastIntent);
				    	}
					}
				}
				else
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
			}
			else if (EXPAND_ACTION.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				
				// Expanding works on the static playlist, so a load or setCurrentPlaylist must
				// come first; with none the result is ERROR_EXPANDING.
				Playlist unexpandedPlaylist = getCurrentPlaylist();
				if (unexpandedPlaylist == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String unexpandedPlaylistId = unexpandedPlaylist.id;
				
				// The resource ids default to 0, and getStringArray throws
				// Resources.NotFoundException for an id it cannot find, which nothing here
				// catches, so callers must supply all four.
				int filesResId = intent.getIntExtra(FILES_RES_ID_PARAM, 0);
				int titlesResId = intent.getIntExtra(TITLES_RES_ID_PARAM, 0);
				int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_PARAM, 0);
				int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID_PARAM, 0);
				String filename = intent.getStringExtra(FILENAME_PARAM);
				// An empty filename turns saving off; a null filename with the flag set still
				// reaches savePlaylist, which reports ERROR_SAVING.
				boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra(SAVE_AFTER_EXPANDING_PARAM, false);

				Playlist expandedPlaylist = null;
				
		        if (cancelled)
		        {
		        	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, unexpandedPlaylist.id);
					return;
		        }
		        else if (unexpandedPlaylist != null)
		        {
		        	Resources resources = getResources();
		        	if (resources != null)
		        	{
		        		// The new expander is stored in the field before it runs so that
		        		// onStartCommand and onDestroy can cancel it.
		        		expander = new Playlist.PlaylistExpander(unexpandedPlaylist.id, unexpandedPlaylist.description);
		    			if (expander != null)
		    			{
		    				String[] files = resources.getStringArray(filesResId);
		    				String[] titles = resources.getStringArray(titlesResId);
		    				String[] descriptions = resources.getStringArray(descriptionsResId);
		    				String[] trackTypes = resources.getStringArray(trackTypesResId);
		    				expander.subcategory = unexpandedPlaylist.subcategory;
		    				expander.audioFilesPath = unexpandedPlaylist.audioFilesPath;
		    				expander.photoFilesPath = unexpandedPlaylist.photoFilesPath;
		    				expander.loopPlayback = unexpandedPlaylist.loopPlayback;
		    				// setTracks returns the expander, so the tracks are set and expand
		    				// runs on this worker thread in one chain; a null result falls through
		    				// to ERROR_EXPANDING.
		    				expandedPlaylist = expander.setTracks(files, titles, descriptions, trackTypes).expand();
		    			}
		        	}
		        }
				
				// Checked before the result, so a cancelled expansion reports CANCELLED_EXPANDING
				// even if expand returned a playlist.
				if (expander != null && expander.isCancelled())
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, unexpandedPlaylistId);
					return;
				}
				
				if (expandedPlaylist != null)
				{
					setStatus(PlaylistStatus.EXPANDED);
					
					// AudioService gets the playlist before the broadcast and before the static
					// field is replaced.
					AudioService.onPlaylistExpanded(expandedPlaylist);
					
			    	if (expandedPlaylist != null)
			    	{
			    		Intent broadcastIntent = new Intent();
				    	broadcastIntent.setAction(PLAYLIST_EXPANDED_ACTION);
				    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = expandedPlaylist;
				    	broadcastIntent.putExtra(PLAYLIST_ID_PARAM, expandedPlaylist.id);
				    	
				    	broadcastManager.sendBroadcast(broadcastIntent);
			    	}
			    	
			    	if (saveAfterExpanding)
			    	{
			    		// this will set status first to SAVING, then to SAVED or ERROR_SAVING
			    		savePlaylist(expandedPlaylist, filename);  
			    	}
					return;
				}
				
				// Reached when getResources returned null or expand returned null without a
				// cancel.
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, unexpandedPlaylistId);
			}
			else if (SAVE_ACTION.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				
				String filename = intent.getStringExtra(FILENAME_PARAM);
				
				// Saves whatever playlist is current; with none, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(getCurrentPlaylist(), filename);
			}
			else if (CANCEL_ACTION.equals(action))
			{
		        // handled by onStartCommand()
			}
		}
	}
	
	/**
	 * This returns null when the file is stale, not found, unreadable, cancelled or failed. Status
	 * records which case applied.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		Playlist playlist = null;
		
		loader = new Playlist.PlaylistLoader();
		if (loader == null)
		{
			return playlist;
		}

		try
		{
	    	// Taken before open, so the file's age is measured from the start of this load.
	    	long currentTimeMillis = System.currentTimeMillis();
	    	
	    	loader.open(this, filename);
	    	
	    	if (!loader.isLoadCancelled() && !loader.isLoadFailed())
    		{
	    		// Use lastModified time to check if cached file is fresh or not
	    		long lastModifiedMillisecs = currentTimeMillis - loader.lastModified;
	    		
	    		// In order to activate this PM check, the maxAgeMillisecs param
	    		// must be set to a value greater than zero
    			if (maxAgeMillisecs > 0 && (lastModifiedMillisecs < 0 || lastModifiedMillisecs > maxAgeMillisecs))
    			{
    				// Example: maxAgeMillisecs 86,400,000 and a file modified 25 hours ago gives
    				// an age of 90,000,000, which is larger, so the result is STALE and null
    				// without loading; a modification time in the future gives a negative age and
    				// is also stale.
    				setStatus(PlaylistStatus.STALE);
    				return playlist;
    			}
	    		
    			// Loading runs only after the freshness check, and FRESH is set once load returns.
    			playlist = loader.load(this);
    			setStatus(PlaylistStatus.FRESH);
    			
    			AudioService.onPlaylistLoaded(playlist);
    		}
	    	else
	    	{
	    		setStatus(loader.isLoadCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
	    	}
		}
		catch (FileNotFoundException fileNotFoundException)
		{
			// FileNotFoundException is a subclass of IOException, so it must be caught first to
			// report NOT_FOUND rather than ERROR_LOADING.
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException ioException)
		{
			ioException.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		
		// Replacing the field lets onDestroy see this loader, and because status is SAVING it
		// leaves the loader alone.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null)
		{
			return;
		}
		
		try
		{
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			
			broadcastSaved(filename);
	    	
	    	return;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// Reached only when save threw an IOException.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	private void setStatus(PlaylistStatus status)
	{
		// The field is set before the preferences write, and broadcastError reads the field, so
		// callers set the status before broadcasting.
		this.status = status;
		
		// Also save current status to private SharedPreferences file
		saveStatus("STATUS", status);
	}
	
	private void broadcastError(String filename, String playlistId)
	{
    	Intent broadcastIntent = new Intent();
    	broadcastIntent.setAction(ERROR_ACTION);
    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	// The status name comes from the field, so the receiver sees the value from the most
    	// recent setStatus call.
    	broadcastIntent.putExtra(STATUS_PARAM, status.name());
    	if (filename != null)
    	{
    		broadcastIntent.putExtra(FILENAME_PARAM, filename);
    	}
    	if (playlistId != null)
    	{
    		broadcastIntent.putExtra(PLAYLIST_ID_PARAM, playlistId);
    	}
    	
    	broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	private void broadcastSaved(String filename)
	{
    	Intent broadcastIntent = new Intent();
    	broadcastIntent.setAction(PLAYLIST_SAVED_ACTION);
    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	broadcastIntent.putExtra(FILENAME_PARAM, filename);
    	
    	broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	private void saveStatus(String key, PlaylistStatus status)
	{
		SharedPreferences sharedPreferences = getSharedPreferences("com.example.sholawatnissasabyan.Audioplayer_1595761468_80837acd09.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPreferences != null)
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null)
			{
				editor.putString(key, status.name());
				
				// commit writes synchronously, so a readStatus call from another component after
				// this returns sees the new value.
				editor.commit();
			}
		}
	}
	
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		
		SharedPreferences sharedPreferences = context.getSharedPreferences("com.example.sholawatnissasabyan.Audioplayer_1595761468_80837acd09.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPreferences != null && sharedPreferences.contains("STATUS"))
		{
			// valueOf throws IllegalArgumentException for a string that is not an enum name;
			// saveStatus only ever stores names.
			playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return playlistStatus;
	}
	
	static boolean isLoading(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		// EXPANDING counts as loading here and as saving in isSaving, since an expand intent can
		// end with a save.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}
	
	static Intent createLoadIntent(Context context, String filename)
	{
		// The explicit component class routes the intent to this service no matter which app
		// actions match.
		final Intent intent = new Intent(LOAD_ACTION, null, context, Audioplayer_1595761468_80837acd09_PlaylistManager.class);
		
		intent.putExtra(FILENAME_PARAM, filename);
		// Setting maxAgeMillisecs to zero will ensure that the PM will always use a cached file rather than checking if it's stale
		intent.putExtra(MAX_AGE_MILLISECS_PARAM, 0L);
		
		return intent;
	}
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	/**
	 * Lets other components set the playlist that later expand and save intents act on, without a
	 * load.
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
}
