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
 * Background service with methods for loading/ saving playlists, as well as expanding the current
 * playlist with tracks taken from string array resources.
 * <p/>
 * Operations are called in background using an IntentService.
 * The results of an operation are signaled to the UI using local broadcasts.
 * <p/>
 * For loading:
 * <p/>
 * H2. On resume, call {@link #readStatus(android.content.ContextWrapper)} to choose what action to take
 * <p/>
 * H2. To load start service with action {@link #ACTION_LOAD}, with an intent extra
 * of {@link #EXTRA_FILENAME} naming the file to load.
 * Optional extra {@link #EXTRA_MAX_AGE_MILLISECS}: a file older than this is not loaded
 * <p/>
 * H2. Register for broadcasts {@link #BROADCAST_PLAYLIST_LOADED},
 * {@link #BROADCAST_PLAYLIST_NOT_LOADED},
 * {@link #BROADCAST_ERROR} which pass an extra of {@link #EXTRA_FILENAME},
 * the name of the file being operated on
 * <p/>
 * <p/>
 * For saving/ expanding:
 * <p/>
 * To expand the current playlist and optionally save it,
 * start service with action {@link #ACTION_EXPAND}
 * passing
 * extra of {@link #EXTRA_SAVE_AFTER_EXPANDING} true, and
 * a filename in extra of {@link #EXTRA_FILENAME}
 * <p/>
 * To save the current playlist, start service with action {@link #ACTION_SAVE}, passing
 * the filename in extra of {@link #EXTRA_FILENAME}
 */
public class Audioplayer_1595721431_393f7b7f77_PlaylistManager extends IntentService {

    /**
     * Every broadcast and action name is getPrefix() plus a suffix. Changing the prefix renames
     * them all together, so senders and receivers must both use these constants.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            getPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_LOADED =
            getPrefix() + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            getPrefix() + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED =
            getPrefix() + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR =
            getPrefix() + "broadcast.ERROR";
    public static final String ACTION_SAVE = getPrefix() + "action.SAVE";
    public static final String ACTION_LOAD = getPrefix() + "action.LOAD";
    public static final String ACTION_EXPAND = getPrefix() + "action.EXPAND";
    public static final String ACTION_CANCEL = getPrefix() + "action.CANCEL";
    /**
     * Extra keys are full literal strings and are not built from getPrefix().
     */
    public static final String EXTRA_FILENAME = "com.appdev.sholawatnissasabyan.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = "com.appdev.sholawatnissasabyan.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.appdev.sholawatnissasabyan.PlaylistManager.extra.STATUS";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.appdev.sholawatnissasabyan.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * These extras are read only by the ACTION_EXPAND branch. A missing extra reads as false or 0.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.appdev.sholawatnissasabyan.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_FILES_RES_ID = "com.appdev.sholawatnissasabyan.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.appdev.sholawatnissasabyan.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.appdev.sholawatnissasabyan.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.appdev.sholawatnissasabyan.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String PREF_NAME = "com.appdev.sholawatnissasabyan.Audioplayer_1595721431_393f7b7f77.PlaylistManager";
    private static final String PREF_KEY_STATUS = "STATUS";
    /**
     * Static, so it is shared by every instance and by getCurrentPlaylist/setCurrentPlaylist
     * callers. A successful load or expand replaces it.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Volatile because the worker thread writes these fields while onStartCommand and onDestroy
     * read or cancel them on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistLoader fileLoader;
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1595721431_393f7b7f77_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1595721431_393f7b7f77_PlaylistManager");
    }

    public static String getPrefix() {
        return "com.appdev.sholawatnissasabyan.Audioplayer_1595721431_393f7b7f77.PlaylistManager.";
    }

    /**
     * Get the status of the last playlist operation, as stored in the shared preferences
     *
     * @param contextWrapper activity or service to get SharedPreferences from
     * @return the stored status, UNKNOWN if none is stored
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        // valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus name,
        // for example after an enum constant is renamed. putStatus stores name().
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPref = contextWrapper.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (sharedPref != null) {
            if (sharedPref.contains(PREF_KEY_STATUS)) {
                status = PlaylistStatus.valueOf(
                        sharedPref.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1595721431_393f7b7f77_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the age check in loadPlaylist. Without this extra, ACTION_LOAD
        // defaults to 24 hours.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * @param contextWrapper to get SharedPreferences from
     * @return whether expanding a playlist
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        // Reads the persisted status, so it reflects the last status written, not whether the
        // service is running now.
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * @param contextWrapper to get SharedPreferences from
     * @return whether currently loading a playlist or expanding a playlist
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        // EXPANDING counts as loading because an expand can also save.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * @param contextWrapper to get SharedPreferences from
     * @return whether currently saving a playlist or expanding a playlist
     */
    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * @param playlist the playlist to use as the current playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // Stores the reference as given. A later load or expand in the service replaces it.
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // savePlaylist reuses fileLoader, so while status is SAVING the loader is not marked
        // cancelled.
        if (status != PlaylistStatus.SAVING && fileLoader != null) {
            if (fileLoader.isPending() || fileLoader.isRunning()) {
                fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // IntentService handles one intent at a time, in arrival order, on its worker thread.
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default limit is 24 * 3600 * 1000 = 86 400 000 ms (one day).
                long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 3600 * 1000L);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
                    // Cancellation is checked before the null test because a cancelled load also
                    // returns null. This reports CANCELLED_LOADING instead of NOT_LOADED.
                    if (cancelled ||
                            fileLoader != null && fileLoader.isCancelled() ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        // success
                        if (playlist != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before broadcasting so receivers that call getCurrentPlaylist
                            // see the new playlist.
                            currentPlaylist = playlist;
                            loadedIntent.putExtra(EXTRA_FILENAME, filename);
                            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(loadedIntent);

                        }
                    } else {
                        // EXTRA_STATUS carries the reason loadPlaylist set, such as STALE or
                        // NOT_FOUND.
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(notLoadedIntent);
                    }
                } else {
                    // Reached for a null or empty filename.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                Playlist newPlaylist = null;
                setStatus(PlaylistStatus.EXPANDING);
                // Works on a local snapshot, so a setCurrentPlaylist during the expand does not
                // change the playlist being expanded.
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    String currentPlaylistId = playlist.id;
                    // All four resource id extras must be set. 0 is never a valid resource id, so
                    // getStringArray would throw.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename still passes this test. savePlaylist then rejects it and
                    // broadcasts ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Kept in a field so ACTION_CANCEL in onStartCommand and onDestroy can
                            // cancel it while addTracks runs.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                // Id and title go through the constructor. The remaining metadata
                                // is copied so the expanded playlist keeps it.
                                expander.description = playlist.description;
                                expander.image = playlist.image;
                                expander.author = playlist.author;
                                expander.category = playlist.category;
                                newPlaylist = expander.addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // A cancel during addTracks reports CANCELLED_EXPANDING even if a playlist was
                    // built.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    } else if (newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.playlistExpanded(newPlaylist);
                        if (newPlaylist != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before broadcasting so receivers read the expanded
                            // playlist.
                            currentPlaylist = newPlaylist;
                            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                            broadcastManager.sendBroadcast(loadedIntent);

                        }
                        // The save comes after the EXPANDED broadcast, so receivers get EXPANDED
                        // first, then SAVED or ERROR.
                        if (saveAfterExpanding) {
                            savePlaylist(newPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                } else {
                    // No current playlist exists, so the error carries neither a filename nor a
                    // playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // savePlaylist turns a null playlist or filename into ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Cancel is handled here on the main thread. In onHandleIntent it would run only after
            // the queued load or expand had finished.
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;
                if (fileLoader != null) {
                    fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf() without a start id stops the service even if other intents are still
                // queued.
                stopSelf();
            }
        }
        // super still queues the intent, including ACTION_CANCEL, for onHandleIntent, where a
        // cancel does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * @param filename        name of the playlist file
     * @param maxAgeMillisecs loads only if the file is not older than this,
     *                        0 or less for no age limit
     * @return the playlist, or null if it was too old or there was an error loading
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist newPlaylist = null;
        fileLoader = new Playlist.PlaylistLoader();
        if (fileLoader != null) {
            try {
                // Time is taken before open. A timestamp in the future gives a negative age, which
                // is rejected unless there is no limit. With a limit of 86 400 000 ms, a file
                // saved 90 000 000 ms ago is STALE.
                long timeNow = System.currentTimeMillis();
                fileLoader.open(this, filename);
                if (!fileLoader.isCancelled() && !fileLoader.hasFailed()) {
                    long ageMillisecs = timeNow - fileLoader.timestamp;
                    if (maxAgeMillisecs <= 0 || ageMillisecs >= 0 && ageMillisecs <= maxAgeMillisecs) {
                        newPlaylist = fileLoader.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.playlistLoaded(newPlaylist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else {
                    setStatus(fileLoader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fileNotFoundException) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioException) {
                ioException.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return newPlaylist;
    }

    /**
     * Saves and broadcasts SAVED. A null playlist, a null or empty filename, or an IOException
     * ends in ERROR_SAVING plus broadcastError. The return after success skips that path.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Reuses the fileLoader field, which onDestroy checks against SAVING.
            fileLoader = new Playlist.PlaylistLoader(playlist);
            if (fileLoader != null) {
                try {
                    fileLoader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    return;
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The field feeds this instance's broadcasts. The preference feeds readStatus in other
     * components, even after a restart.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(PREF_KEY_STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent loadedIntent = new Intent();
        loadedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        loadedIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(loadedIntent);
    }

    /**
     * Save a status under the given key in the shared preferences named PREF_NAME
     *
     * @param key   preference key
     * @param value status to store by its name
     */
    private void putStatus(String key, PlaylistStatus value) {
        SharedPreferences sharedPref = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit() writes synchronously. This only runs from onHandleIntent on the worker
                // thread.
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Sends whatever status was set last, which is why every caller runs setStatus before
        // this.
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(errorIntent);
    }

}
