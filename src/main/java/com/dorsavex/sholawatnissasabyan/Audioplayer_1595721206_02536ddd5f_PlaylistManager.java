/*
 * An IntentService handles playlist work on its worker thread, one intent at a time. LOAD reads a
 * saved playlist through Playlist.PlaylistLoader. EXPAND rebuilds the current playlist with tracks
 * taken from string-array resources through Playlist.PlaylistExpander, and SAVE writes the current
 * playlist to a file. Every step records a PlaylistStatus both in a field and in private
 * SharedPreferences, so the static helpers can query progress without a service instance. Results
 * go out as local broadcasts carrying status, filename or playlist-id extras. The playlist lives
 * in a static field that EXPAND and SAVE read, so a LOAD or a setCurrentPlaylist call must come
 * first.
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

public class Audioplayer_1595721206_02536ddd5f_PlaylistManager extends IntentService {
    /**
     * PREFIX names the preferences file, the broadcast actions and the intent actions, while
     * extras use the shorter EXTRA_PREFIX, so receivers must build keys from these same constants
     * rather than from one shared prefix.
     */
    private static final String PREFIX = "com.dorsavex.sholawatnissasabyan.Audioplayer_1595721206_02536ddd5f.PlaylistManager";

    private static final String EXTRA_PREFIX = "com.dorsavex.sholawatnissasabyan.PlaylistManager";

    /**
     * loadStatus opens this same file, which lets callers outside the service read the status that
     * setStatus persisted.
     */
    private static final String SHARED_PREFS_NAME = PREFIX;

    private static final String SHARED_PREFS_KEY_STATUS = "STATUS";

    private static final String BROADCAST_ERROR = PREFIX + ".broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED = PREFIX + ".broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + ".broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = PREFIX + ".broadcast.PLAYLIST_SAVED";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + ".extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".extra.FILES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + ".extra.STATUS";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".extra.TITLES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";

    private static final String ACTION_LOAD = PREFIX + ".action.LOAD";
    private static final String ACTION_EXPAND = PREFIX + ".action.EXPAND";
    private static final String ACTION_SAVE = PREFIX + ".action.SAVE";
    private static final String ACTION_CANCEL = PREFIX + ".action.CANCEL";

    /**
     * 24*60*60*1000 = 86,400,000 ms, one day, which still fits in int arithmetic before widening;
     * it applies only when a LOAD intent carries no max-age extra.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 24*60*60*1000;

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and touch this loader
     * while the worker thread is using it; savePlaylist also replaces it.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;

    /**
     * Broadcasts report this field, while the persisted copy serves the static query helpers.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static so the playlist outlives each service instance (an IntentService stops once its queue
     * drains) and can be read or set through the static accessors.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Set only by a CANCEL request and never reset, so once true it affects every intent this
     * instance still handles.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;
    private volatile Playlist.PlaylistExpander playlistExpander;

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast in onHandleIntent uses this manager, so it must be set before any intent
        // is handled.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    public Audioplayer_1595721206_02536ddd5f_PlaylistManager() {
        super("Audioplayer_1595721206_02536ddd5f_PlaylistManager");
    }

    /**
     * A max age of 0 makes loadPlaylist skip its age test, so a saved playlist of any age is
     * accepted.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595721206_02536ddd5f_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // An intent without this extra falls back to one day.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                if (filename != null && !"".equals(filename)) {
                    Playlist pl = loadPlaylist(filename, maxAgeMillisecs);
                    // Any of three cancel signals sends the load to CANCELLED_LOADING, even when
                    // pl is non-null; in that case currentPlaylist is left untouched.
                    if (!cancelled && (playlistLoader == null || !playlistLoader.isCancelled()) &&
                            (playlistExpander == null || !playlistExpander.isCancelled())) {
                        if (pl != null) {
                            if (pl != null) {
                                Intent bcIntent = new Intent();
                                bcIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // currentPlaylist changes only here on LOAD, after an uncancelled,
                                // successful load.
                                currentPlaylist = pl;
                                bcIntent.putExtra(EXTRA_FILENAME, filename);
                                bcIntent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
                                broadcastManager.sendBroadcast(bcIntent);
                            }
                        } else {
                            Intent bcIntent = new Intent();
                            bcIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Status here is whatever loadPlaylist left: STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            bcIntent.putExtra(EXTRA_STATUS, status.name());
                            bcIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(bcIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendErrorBroadcast(filename, null);
                    }
                } else {
                    // A null or empty filename never reaches loadPlaylist; it goes straight to
                    // ERROR_LOADING with an error broadcast.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND works only from the playlist that LOAD or setCurrentPlaylist stored.
                Playlist pl = currentPlaylist;
                String plId = null;
                Playlist expandedPlaylist = null;
                if (pl != null) {
                    plId = pl.id;
                    // A missing id extra yields 0, and getStringArray throws
                    // Resources.NotFoundException for an id that does not exist, so callers must
                    // supply all four array ids.
                    int fileResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titleResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int typeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes the empty-string test, so it still yields true when
                    // the flag is set; savePlaylist then rejects it and reports ERROR_SAVING.
                    boolean saveAfter = !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel that arrives before expansion starts returns here, so no arrays are
                    // read and nothing is built.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, pl.id);
                        return;
                    } else if (pl != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The expander is built from the old id and title, and the metadata
                            // copied below makes the rebuilt playlist keep the description, image,
                            // author and category.
                            playlistExpander = new Playlist.PlaylistExpander(pl.id, pl.title);
                            if (playlistExpander != null) {
                                String[] files = res.getStringArray(fileResId);
                                String[] titles = res.getStringArray(titleResId);
                                String[] descrs = res.getStringArray(descrResId);
                                String[] types = res.getStringArray(typeResId);
                                playlistExpander.description = pl.description;
                                playlistExpander.imageUrl = pl.imageUrl;
                                playlistExpander.author = pl.author;
                                playlistExpander.category = pl.category;
                                // The four arrays go in as parallel lists, files, titles,
                                // descriptions and types, and build() produces the new playlist.
                                expandedPlaylist = playlistExpander.addTracks(files, titles, descrs, types).build();
                            } else {
                                expandedPlaylist = null;
                            }
                        }
                    }
                    // A cancel during the build wins over a built result, so a cancelled expansion
                    // never replaces currentPlaylist.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, plId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService sees the expanded playlist before the broadcast is sent and
                        // before currentPlaylist is replaced.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            Intent bcIntent = new Intent();
                            bcIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            bcIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(bcIntent);
                        }
                        // The save runs on this same worker thread, so status moves from EXPANDED
                        // to SAVING and then to SAVED or ERROR_SAVING before the next queued
                        // intent runs.
                        if (saveAfter) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendErrorBroadcast(null, plId);
                    }
                } else {
                    // With no current playlist, the error broadcast carries neither filename nor
                    // playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // currentPlaylist may be null here, and a null or empty filename is possible;
                // savePlaylist turns either case into ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // Stopping the service leads to onDestroy, which cancels any loader or expander
                // still pending or running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // The SAVING check matters because savePlaylist reuses playlistLoader for writing, and
        // marking it cancelled would target a save in progress.
        if (status != PlaylistStatus.SAVING && playlistLoader != null &&
                (playlistLoader.isPending() || playlistLoader.isRunning())) {
            playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Returns null when the playlist is stale, cancelled, failed, not found or unreadable. Status
     * records which case applied.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        Playlist pl = null;
        this.playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // Sampling the time before load() keeps the loading time out of the age.
                final long now = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
                    long age = ((long)now - (long)playlistLoader.timestamp);
                    // For example, with a timestamp of 1,000, now = 90,000,000 and the one-day
                    // default, age = 89,999,000 > 86,400,000, so the result is STALE. A negative
                    // age (a timestamp later than now) also counts as stale, and maxAgeMillisecs
                    // <= 0 turns the test off.
                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                        pl = null;
                    } else {
                        pl = playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // Only a fresh playlist is passed to AudioService; stale, cancelled or
                        // failed loads are not.
                        AudioService.onPlaylistLoaded(pl);
                    }
                } else {
                    setStatus(playlistLoader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to report NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return pl;
    }

    /**
     * The status extra is always present, but filename and playlist id appear only when non-null,
     * so receivers must allow for either one to be absent.
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
        Intent bcIntent = new Intent();
        bcIntent.setAction(BROADCAST_ERROR);
        bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bcIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            bcIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            bcIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(bcIntent);
    }

    /**
     * commit() writes synchronously on the calling thread, so by the time setStatus returns,
     * loadStatus sees the new value.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs =
                getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has been stored; stored values come only from saveStatus via
     * name(), which keeps valueOf able to parse them.
     */
    static PlaylistStatus loadStatus(ContextWrapper context) {
        PlaylistStatus s = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs =
                context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(SHARED_PREFS_KEY_STATUS)) {
                String val = prefs.getString(SHARED_PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
                s = PlaylistStatus.valueOf(val);
            }
        }
        return s;
    }

    /**
     * The field is assigned before the value is persisted, so a broadcast sent right after
     * setStatus carries the same status that was written.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(SHARED_PREFS_KEY_STATUS, status);
    }

    /**
     * Any of a null playlist, a null or empty filename, or an IOException ends at ERROR_SAVING
     * with an error broadcast; the early return after success is what skips that path.
     */
    private void savePlaylist(Playlist pl, String filename) {
        if (pl != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // Replacing playlistLoader here is why onDestroy checks for SAVING before it cancels
            // the loader.
            this.playlistLoader = new Playlist.PlaylistLoader(pl);
            if (playlistLoader != null) {
                try {
                    playlistLoader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    sendPlaylistSavedBroadcast(filename);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        sendErrorBroadcast(filename, null);
    }

    private void sendPlaylistSavedBroadcast(String filename) {
        Intent bcIntent = new Intent();
        bcIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bcIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(bcIntent);
    }

    /**
     * These helpers read the persisted status, which stays at its last value after the service
     * instance ends, since onDestroy writes none.
     */
    static boolean isExpanding(ContextWrapper context) {
        return loadStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = loadStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = loadStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * The returned prefix ends with a dot, which matches how the action and broadcast names extend
     * PREFIX.
     */
    public static String getPrefix() { return PREFIX + "."; }

    /**
     * Lets other components set the playlist that EXPAND and SAVE use without going through LOAD.
     */
    static void setCurrentPlaylist(Playlist pl) {
        Audioplayer_1595721206_02536ddd5f_PlaylistManager.currentPlaylist = pl;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
}
