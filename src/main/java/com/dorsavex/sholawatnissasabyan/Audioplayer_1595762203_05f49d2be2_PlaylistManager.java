/*
 * Runs playlist work on the IntentService worker thread: a load intent reads a saved playlist file
 * and accepts it only if it is recent enough, an expand intent rebuilds the shared current
 * playlist from string-array resources, and a save intent writes that playlist to a file. Each
 * step records a PlaylistStatus in a volatile field and in private SharedPreferences, so the
 * static readStatus helpers can report progress to other components. Results reach listeners as
 * local broadcasts whose extras carry the filename, the playlist id or the status name. A cancel
 * intent is handled in onStartCommand on the main thread, which flags the service and cancels the
 * active loader or expander.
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

public class Audioplayer_1595762203_05f49d2be2_PlaylistManager extends IntentService {
    /**
     * Set by loadPlaylist and savePlaylist; volatile because onStartCommand and onDestroy cancel
     * it on the main thread while onHandleIntent uses it on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Set by expand, and read and cancelled across threads in the same way as loader.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * In-memory copy of the last status written by setStatus; the broadcasts send its name and
     * onDestroy checks it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Raised by a cancel intent in onStartCommand; loading checks it after reading, and expanding
     * checks it before starting.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcaster;
    /**
     * Static, so it outlives each service instance; broadcastPlaylistLoaded and
     * broadcastPlaylistExpanded set it, and the expand and save actions read it.
     */
    private static Playlist currentPlaylist;

    private static final String ACTION_PREFIX =
            "com.example.sholawatnissasabyan.Audioplayer_1595762203_05f49d2be2.PlaylistManager.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX +
            "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX +
            "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX +
            "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX +
            "PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    /**
     * Extra keys use their own prefix, which differs from ACTION_PREFIX.
     */
    private static final String EXTRA_PREFIX =
            "com.example.sholawatnissasabyan.PlaylistManager.extra.";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    /**
     * Key under which setStatus stores the status name; readStatus checks for it before parsing.
     */
    private static final String PREF_STATUS = "STATUS";

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist value) {
        currentPlaylist = value;
    }

    /**
     * IntentService uses this name for its worker thread.
     */
    public Audioplayer_1595762203_05f49d2be2_PlaylistManager() {
        super("Audioplayer_1595762203_05f49d2be2_PlaylistManager");
    }

    /**
     * Runs on the worker thread one intent at a time in arrival order, so a load, an expand and a
     * save that are queued in that order also run in that order.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(
                        EXTRA_FILENAME
                );
                // createLoadIntent always puts 0 here, and loadPlaylist treats a value of 0 or
                // less as no age limit.
                final long maxAgeMillisecs = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS,
                        /** Max age of 1 day */
                        1000L * 60L * 60L * 24L
                );
                // A null or empty filename skips loading and ends in ERROR_LOADING.
                if ((filename != null) && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(
                        filename, maxAgeMillisecs
                    );
                    // Cancellation is tested after the read, so a cancel that arrives mid-read
                    // gives CANCELLED_LOADING even when a playlist came back; a null playlist
                    // means loadPlaylist left STALE, NOT_FOUND or an error status, which the
                    // not-loaded broadcast carries.
                    if (!cancelled && ((loader == null) || !loader.isCancelled()) &&
                            ((expander == null) || !expander.isCancelled())) {
                        if (playlist != null) {
                            broadcastPlaylistLoaded(filename, playlist);
                        } else {
                            broadcastPlaylistNotLoaded(filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expands the playlist last published in currentPlaylist; when there is none, the
                // intent ends in ERROR_EXPANDING with no id in the error broadcast.
                final Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    final String playlistId = playlist.id;
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(
                    	EXTRA_DESCRIPTIONS_RES_ID, 0
                    );
                    final int trackTypesResId = intent.getIntExtra(
                    	EXTRA_TRACK_TYPES_RES_ID, 0
                    );
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes the empty-string test, so saving then depends only on
                    // the flag, and savePlaylist reports ERROR_SAVING for the null name.
                    final boolean saveAfterExpanding =
                    	!"".equals(filename) && intent.getBooleanExtra(
                            EXTRA_SAVE_AFTER_EXPANDING, false
                    );
                    Playlist expanded = null;
                    // A cancel that arrived before this intent was handled skips the resource work
                    // entirely.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    } else {
                        expanded = expand(
                                playlist, filesResId, titlesResId, descriptionsResId,
                                trackTypesResId
                        );
                    }
                    // The expander's own flag catches a cancel that arrived while expand was
                    // running.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told first; broadcastPlaylistExpanded then replaces
                        // currentPlaylist before it notifies listeners.
                        notifyAudioServicePlaylistExpanded(expanded);
                        broadcastPlaylistExpanded(expanded);
                        if (saveAfterExpanding) {
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever currentPlaylist holds; savePlaylist turns a null playlist or a
                // null filename into ERROR_SAVING.
                savePlaylist(
                        currentPlaylist,
                        intent.getStringExtra(EXTRA_FILENAME)
                );
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives and before the intent is queued, so a cancel
     * takes effect while the worker is still busy; the cancel intent still goes to super and
     * reaches onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf without a start id stops the service even if intents are still queued,
                // which leads to onDestroy.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any intent is delivered, so every broadcast method can rely on the
        // broadcaster.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the loader is the one writing the file, so it is not marked
        // cancelled; a pending or running expander is always cancelled.
        if ((status != PlaylistStatus.SAVING) && (loader != null) &&
                (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * commit writes each status change synchronously, so readStatus sees it at once from another
     * component.
     */
    private void setStatus(PlaylistStatus value) {
        status = value;
        saveStatus(PREF_STATUS, status);
    }

    /**
     * Reads the file with a new loader and then checks its age; every outcome sets a status, and
     * only the FRESH path can return a playlist.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (loader != null) {
            try {
                // The time is taken before the read, so a slow read does not add to the measured
                // age.
                final long currentTimeMillisecs = System.currentTimeMillis();
                loader.read(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long ageMillisecs =
                            currentTimeMillisecs - loader.savedAt;
                    // Example with the one-day default of 86,400,000 ms: a file saved two hours
                    // ago has an age of 7,200,000 ms and is FRESH, while one saved two days ago is
                    // STALE. A savedAt later than now gives a negative age, which is STALE unless
                    // the limit is 0 or less.
                    if ((maxAgeMillisecs <= 0L) || ((ageMillisecs >= 0L) &&
                                (ageMillisecs <= maxAgeMillisecs))) {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears about the playlist here, before onHandleIntent sends
                        // the loaded broadcast.
                        notifyAudioServicePlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else {
                    setStatus(loader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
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

    private void notifyAudioServicePlaylistLoaded(Playlist playlist) {
        AudioService.onPlaylistLoaded(playlist);
    }

    /**
     * Builds an explicit load intent with a max age of 0, so the file is accepted however old it
     * is.
     */
    static Intent createLoadIntent(Context context, String filename) {
        final Intent intent  = new Intent(
                ACTION_LOAD, null, context,
                Audioplayer_1595762203_05f49d2be2_PlaylistManager.class
        );
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * These checks read the persisted status, so they work from any component that holds a
     * ContextWrapper, and they report the last value written even after the service has stopped.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING) ||
            (status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING) ||
            (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Builds a new playlist that keeps the source's id, name, artist, genre, album and cover, and
     * takes its tracks from four string-array resources; the expander field is set here, so
     * onStartCommand can cancel it.
     */
    private Playlist expand(
            Playlist playlist, int filesResId, int titlesResId,
            int descriptionsResId, int trackTypesResId) {
        Playlist expanded = null;
        if (playlist != null) {
            final Resources resources = getResources();
            if (resources != null) {
                expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                if (expander != null) {
                    final String[] files = resources.getStringArray(filesResId);
                    final String[] titles = resources.getStringArray(titlesResId);
                    final String[] descriptions = resources.getStringArray(
                        descriptionsResId
                    );
                    final String[] trackTypes = resources.getStringArray(
                        trackTypesResId
                    );
                    expander.artist = playlist.artist;
                    expander.genre = playlist.genre;
                    expander.album = playlist.album;
                    expander.cover = playlist.cover;
                    expanded = expander.addTracks(
                            files, titles, descriptions, trackTypes
                    ).build(); 
                }
            }
        }
        return expanded;
    }

    private void notifyAudioServicePlaylistExpanded(Playlist playlist) {
        AudioService.onPlaylistExpanded(playlist);
    }

    /**
     * Writes the file through a loader that wraps the playlist; replacing the loader field
     * together with the SAVING status keeps onDestroy from cancelling the write, and both outcomes
     * are broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.write(this, filename);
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
     * Returns UNKNOWN when the preferences or the key are missing; otherwise it parses the stored
     * enum name, using the same preference file name as saveStatus.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences(
                        "com.example.sholawatnissasabyan.Audioplayer_1595762203_05f49d2be2." +
                        "PlaylistManager", Context.MODE_PRIVATE
        );
        if ((prefs != null) && prefs.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(
                    prefs.getString(PREF_STATUS, status.name())
            );
        }
        return status;
    }

    /**
     * The preference file name must match the one in readStatus, or the status checks will always
     * see UNKNOWN.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(
        		"com.example.sholawatnissasabyan.Audioplayer_1595762203_05f49d2be2." +
        		"PlaylistManager", Context.MODE_PRIVATE
		);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Stores the playlist in currentPlaylist before sending, so receivers that call
     * getCurrentPlaylist get the new one; a null playlist sends nothing.
     */
    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            final Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(intent);
        }
    }

    /**
     * Carries the status name, so receivers can tell STALE, NOT_FOUND and error cases apart.
     */
    private void broadcastPlaylistNotLoaded(String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Publishes the expanded playlist to currentPlaylist before the broadcast, which carries only
     * its id.
     */
    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            final Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * The status name is always included, and the filename and playlist id only when they are
     * non-null, so receivers must allow for either extra being missing.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }

}
