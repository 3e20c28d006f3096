/*
 * Runs playlist work on a background worker thread: loading a saved playlist with an optional age
 * limit, expanding the current playlist with tracks taken from string-array resources, saving it,
 * and cancelling whatever is in progress. Load, expand and save each set a status that is held in
 * a field and also written to private SharedPreferences, so static helpers such as getStatus and
 * isLoadingOrExpanding can report progress from any component. Results go out as local broadcasts
 * carrying the file name, playlist id or status name, and a loaded or expanded playlist becomes
 * the static current playlist that expand and save later read. A cancel request is acted on in
 * onStartCommand on the main thread while the worker thread may still be busy, which is why the
 * loader, expander, flag and status are volatile.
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

public class Audioplayer_1595761899_79bf5be115_PlaylistManager extends IntentService {

    private static final String APP_PREFIX = "com.example.sholawatnissasabyan";

    /**
     * Every action and broadcast name built here starts with STATUS_DATA plus a dot, which is
     * exactly what getActionPrefix returns; STATUS_DATA also names the SharedPreferences file that
     * holds the status.
     */
    private static final String ACTION_LOAD_PRE = APP_PREFIX + ".Audioplayer_1595761899_79bf5be115.PlaylistManager.action.";
    private static final String ACTION_BROADCAST_PRE = APP_PREFIX + ".Audioplayer_1595761899_79bf5be115.PlaylistManager.broadcast.";
    private static final String STATUS_DATA = APP_PREFIX + ".Audioplayer_1595761899_79bf5be115.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";

    private static final String ACTION_LOAD = ACTION_LOAD_PRE + "LOAD";
    private static final String ACTION_EXPAND = ACTION_LOAD_PRE + "EXPAND";
    private static final String ACTION_SAVE = ACTION_LOAD_PRE + "SAVE";
    private static final String ACTION_CANCEL = ACTION_LOAD_PRE + "CANCEL";

    /**
     * Age limit used when a load intent carries no age extra: 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    private static final long MILLISECS_IN_DAY = 86400000L;

    /**
     * Public result actions; each is sent through LocalBroadcastManager with CATEGORY_DEFAULT, so
     * receivers must be registered there to get them.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = ACTION_BROADCAST_PRE + "PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_BROADCAST_PRE + "PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_BROADCAST_PRE + "PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = ACTION_BROADCAST_PRE + "PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = ACTION_BROADCAST_PRE + "ERROR";

    private static final String EXTRA_FILENAME = APP_PREFIX
            + ".PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = APP_PREFIX
            + ".PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = APP_PREFIX
            + ".PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = APP_PREFIX
            + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = APP_PREFIX
            + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID = APP_PREFIX
            + ".PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = APP_PREFIX
            + ".PlaylistManager.extra.STATUS";
    private static final String EXTRA_MAX_AGE_MILLISECS = APP_PREFIX
            + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * When true, a successful expand is followed by saving the expanded playlist under the
     * intent's file name, unless that name is the empty string.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = APP_PREFIX
            + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // The current playlist
    private static Playlist currentPlaylist = null;

    // Volatile variable to ensure that any thread accessing it
    // always reads the most recently written value
    private volatile Playlist.PlaylistLoader loader;

    // Volatile variable to ensure that any thread accessing it
    // always reads the most recently written value
    private volatile boolean cancelled;

    /**
     * Set in onCreate and used for every result broadcast, so results only reach receivers inside
     * this app's process.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Written on the worker thread by the expand branch and read on the main thread by
     * onStartCommand and onDestroy to cancel it, hence volatile.
     */
    private volatile Playlist.PlaylistExpander expander;

    /**
     * In-memory copy of the last value passed to setStatus; its name is what error and not-loaded
     * broadcasts carry, while the static getStatus reads the stored copy instead.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1595761899_79bf5be115_PlaylistManager() {
        // The name is handed to IntentService for its worker thread; queued intents are handled
        // one at a time in arrival order.
        super("Audioplayer_1595761899_79bf5be115_PlaylistManager");
    }

    /**
     * Builds an intent that asks this service to load the saved playlist
     * with the given file name, whatever its age
     */

    static Intent buildLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595761899_79bf5be115_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // Zero switches off the age check in loadPlaylist; an intent without this extra would
        // instead be limited to one day by the default in onHandleIntent.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Loads a saved playlist, unless it is older than the given maximum age
     * (a maximum age of zero or less accepts any age)
     */

    @SuppressWarnings("SameParameterValue")
    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
        Playlist playlist = null;
        // Kept in the field rather than a local so onStartCommand and onDestroy can mark this load
        // cancelled from the main thread.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                final long now = System.currentTimeMillis();
                // Get the saved timestamp and then load the playlist
                loader.readSavedTime(this, filename);
                // Only the saved time has been read here; the playlist body is loaded below only
                // if the loader is neither cancelled nor failed and the age check passes.
                if ((!loader.isCancelled()) && (!loader.hasFailed())) {
                    //  Load it unless a maximum age is set and the
                    //  saved time lies in the future or is older
                    //  than (maxAgeMilliseconds)
                    boolean ok = true;
                    // With a one-day limit, a playlist saved 36 hours ago gives diff 129,600,000 >
                    // 86,400,000, so status becomes STALE and null is returned; a saved time ahead
                    // of the clock gives a negative diff and is rejected the same way.
                    long diff = now - loader.savedTime;
                    if (maxAgeMilliseconds > 0 && (diff < 0 || diff > maxAgeMilliseconds)) {
                        ok = false;
                        // Playlist isn't fresh
                        setStatus(PlaylistStatus.STALE);
                    }
                    if (ok) {
                        playlist = loader.load(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told about the playlist here, before onHandleIntent
                        // makes it current and broadcasts PLAYLIST_LOADED.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else {
                    // A cancelled loader reports CANCELLED_LOADING even if it has also failed.
                    setStatus(loader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // A missing file gives NOT_FOUND without a stack trace; this catch must precede
                // the IOException one because FileNotFoundException is its subclass.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        // Null whenever nothing was loaded; the reason is then only in the status.
        return playlist;
    }

    /**
     * Returns UNKNOWN until setStatus has stored something in the STATUS_DATA preferences.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences data = contextWrapper.
                getSharedPreferences(STATUS_DATA, Context.MODE_PRIVATE);
        if ((data != null) &&
                (data.contains(STATUS_KEY))) {
            String statusText =
                    data.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException if the stored text is not the name of a
            // PlaylistStatus constant.
            status = PlaylistStatus.valueOf(statusText);
        }
        return status;
    }

    public static String getActionPrefix() {
        return STATUS_DATA + ".";
    }

    /**
     * The field is static, so the playlist is shared by every instance and stays readable through
     * getCurrentPlaylist when no request is running.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty file name gives ERROR_SAVING and an error broadcast
     * without any write; otherwise status moves from SAVING to SAVED or ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist == null) ||
                (filename == null) ||
                ("".equals(filename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Stored in the loader field, where onDestroy leaves it alone while the status is
            // SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {

                // Write the playlist to disk
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);

            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Each change is written through with commit, a synchronous write, so getStatus in another
     * component sees it once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        storeStatus(STATUS_KEY, status);
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void storeStatus(String key, PlaylistStatus status) {
        SharedPreferences data = getSharedPreferences(STATUS_DATA, MODE_PRIVATE);
        if (data != null) {
            SharedPreferences.Editor editor = data.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The second parameter is a playlist id, sent under EXTRA_PLAYLIST_ID; a null file name or id
     * is left out, and the current status name tells receivers what failed.
     */
    private void broadcastError(String filename, String playlist) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlist != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These checks read the stored status, not the field, so they need only a context and no
     * running service.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING) ||
                (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING) ||
                (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Get the local broadcast manager
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the loader is not touched, so a save in progress is not
        // marked cancelled; otherwise a loading or saving loader gets CANCELLED written straight
        // into its state.
        if (status != PlaylistStatus.SAVING) {
            if ((loader != null) &&
                    ((loader.isLoading()) || (loader.isSaving()))) {
                // Stop loading
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // An expander that is running or still queued is cancelled through its own cancel method.
        if ((expander != null) &&
                ((expander.isRunning()) || (expander.isQueued()))) {
            // Stop expanding
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the file name is checked, so isLoadingOrExpanding
                // reports true from the start of this request.
                setStatus(PlaylistStatus.LOADING);
                final String filename =
                        intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMilliseconds =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                MILLISECS_IN_DAY);
                if ((filename != null) && (!"".equals(filename))) {
                    // Get a saved playlist
                    final Playlist playlist =
                            loadPlaylist(filename, maxAgeMilliseconds);
                    // Cancellation is checked before the result, so a cancel flag, cancelled
                    // loader or cancelled expander ends in CANCELLED_LOADING and an error
                    // broadcast even if a playlist came back; that playlist is then not made
                    // current.
                    if (cancelled ||
                            ((loader != null) && (loader.isCancelled())) ||
                            ((expander != null) && (expander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist becomes current before the broadcast is sent, so a
                            // receiver calling getCurrentPlaylist sees it.
                            setCurrentPlaylist(playlist);
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                    } else {
                        // The status sent here is whatever loadPlaylist left, such as STALE,
                        // NOT_FOUND or ERROR_LOADING.
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                } else {
                    // Reached for a missing or empty file name; no load is attempted.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expansion works on the current playlist; without one the request ends in
                // ERROR_EXPANDING and an error broadcast with no id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = getCurrentPlaylist();
                if (playlist != null) {
                    Playlist expandedPlaylist = null;
                    final String playlistId = playlist.id;
                    // Each resource id defaults to 0 when its extra is absent, and getStringArray
                    // throws Resources.NotFoundException for an id that does not exist.
                    final int filesResId =
                            intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId =
                            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId =
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename =
                            intent.getStringExtra(EXTRA_FILENAME);
                    // A null file name passes this test, so with the flag set savePlaylist is
                    // still called and then reports ERROR_SAVING for it.
                    final boolean saveAfterExpanding =
                            ((!"".equals(filename)) &&
                                    (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)));
                    // A cancel received before expansion starts ends the request with
                    // CANCELLED_EXPANDING and the current playlist's id.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Expand the current playlist with the tracks
                            // listed in the given array resources
                            expander =
                                    new Playlist.PlaylistExpander(playlist.id,
                                            playlist.name);
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                expander.description = playlist.description;
                                expander.author = playlist.author;
                                expander.copyright = playlist.copyright;
                                expander.artwork = playlist.artwork;
                                expandedPlaylist =
                                        expander.addTracks(
                                                files,
                                                titles,
                                                descriptions,
                                                trackTypes).toPlaylist();
                            }
                        }
                    }
                    // A cancel during addTracks wins over any playlist it produced.
                    if ((expander != null) && (expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is notified first, then the playlist becomes current and
                        // the broadcast goes out, and only then does the optional save run, moving
                        // the status on from EXPANDED to SAVED or ERROR_SAVING.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(expandedPlaylist);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        // Reached when getResources returned null, so no expanded playlist was
                        // built.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves the current playlist under the intent's file name; with no current
                // playlist or name the result is ERROR_SAVING and an error broadcast.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(),
                        intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Runs on the main thread as soon as an intent arrives, ahead of the queued work, so a
        // cancel can reach a load or expand that is still in progress.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // The flag and loader state are set directly and the expander is cancelled through
                // its method; stopSelf then ends the service, whose onDestroy repeats the
                // cancellation for a running loader or expander.
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The super call still queues the intent, so a cancel also reaches onHandleIntent, where
        // it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
