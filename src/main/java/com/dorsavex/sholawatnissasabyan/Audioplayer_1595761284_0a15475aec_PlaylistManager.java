/*
 * Runs playlist loading, expanding and saving as queued work on the IntentService worker thread,
 * one intent at a time, and reports each outcome through local broadcasts. Each step records a
 * PlaylistStatus both in a field and in private SharedPreferences, so the static readStatus
 * helpers can answer from any ContextWrapper without a service instance. The working playlist
 * lives in the static loadedPlaylist: LOAD fills it, EXPAND rebuilds and replaces it, and SAVE
 * writes it out, so EXPAND and SAVE depend on an earlier LOAD or setLoadedPlaylist. CANCEL acts in
 * onStartCommand on the main thread instead of waiting its turn in the queue.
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

public class Audioplayer_1595761284_0a15475aec_PlaylistManager extends IntentService {
    /**
     * Every ACTION_ string below begins with this prefix, which getActionPrefix hands out; the
     * EXTRA_ keys use a different prefix.
     */
    private static final String METHOD_ACTION_PREFIX = "com.dorsavex.sholawatnissasabyan.Audioplayer_1595761284_0a15475aec.PlaylistManager.";
    static final String ACTION_LOAD = "com.dorsavex.sholawatnissasabyan.Audioplayer_1595761284_0a15475aec.PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND = "com.dorsavex.sholawatnissasabyan.Audioplayer_1595761284_0a15475aec.PlaylistManager.action.EXPAND";
    static final String ACTION_SAVE = "com.dorsavex.sholawatnissasabyan.Audioplayer_1595761284_0a15475aec.PlaylistManager.action.SAVE";
    static final String ACTION_CANCEL = "com.dorsavex.sholawatnissasabyan.Audioplayer_1595761284_0a15475aec.PlaylistManager.action.CANCEL";
    private static final String ACTION_NOT_LOADED = "com.dorsavex.sholawatnissasabyan.Audioplayer_1595761284_0a15475aec.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_LOADED = "com.dorsavex.sholawatnissasabyan.Audioplayer_1595761284_0a15475aec.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_SAVED = "com.dorsavex.sholawatnissasabyan.Audioplayer_1595761284_0a15475aec.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_EXPANDED = "com.dorsavex.sholawatnissasabyan.Audioplayer_1595761284_0a15475aec.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_ERROR = "com.dorsavex.sholawatnissasabyan.Audioplayer_1595761284_0a15475aec.PlaylistManager.broadcast.ERROR";
    private static final String PREFS_FILENAME = "com.dorsavex.sholawatnissasabyan.Audioplayer_1595761284_0a15475aec.PlaylistManager";
    private static final String PREFS_STATUS = "STATUS";
    static final String EXTRA_FILENAME = "com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.FILENAME";
    static final String EXTRA_MAX_AGE_MILLISECONDS = "com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_FILES_RES_ID = "com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_PLAYLIST_ID = "com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String EXTRA_STATUS = "com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.STATUS";
    /**
     * Static, so it outlives each service instance; it changes only after a successful load or
     * expansion, or through setLoadedPlaylist.
     */
    private static Playlist loadedPlaylist = null;
    /**
     * The volatile fields are written on the worker thread in onHandleIntent and read or changed
     * from onStartCommand and onDestroy on the main thread, which is how a cancel reaches work
     * already in progress.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Mirrors the last value given to setStatus; broadcasts copy its name into EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only set, never cleared, in this class, so once a CANCEL arrives every later LOAD or EXPAND
     * handled by the same instance ends as cancelled.
     */
    private volatile boolean cancelRequested;
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1595761284_0a15475aec_PlaylistManager() {
        // The name labels the worker thread that IntentService creates.
        super("Audioplayer_1595761284_0a15475aec_PlaylistManager");
    }

    static Intent createLoadIntent(Context context, final String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595761284_0a15475aec_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 makes loadPlaylist accept the file however old it is; without this extra,
        // onHandleIntent falls back to one day.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECONDS, 0L);
        return intent;
    }

    /**
     * Returns null when reading is cancelled or fails, or when the file is stale, missing or
     * unreadable. A cancelled or failed read sets CANCELLED_LOADING or ERROR_LOADING. Example: with
     * a max age of 86,400,000 and a file written 90,000,000 ms ago, the result is STALE.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMilliseconds) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if(loader != null) {
            try {
                // The clock is read before the file, so age is measured from the start of the
                // read; a stored timestamp later than now gives a negative age, which counts as
                // STALE unless the max age is zero or less.
                long nowMilliseconds = System.currentTimeMillis();
                loader.read(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long timestampLoaded = loader.timestamp;
                    long age = nowMilliseconds - timestampLoaded;
                    // A max age of zero or less accepts a playlist of any age
                    if (maxAgeMilliseconds <= 0 || (age >= 0 && age <= maxAgeMilliseconds)) {
                        playlist = loader.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears of the playlist here, before onHandleIntent stores it
                        // in loadedPlaylist and broadcasts ACTION_LOADED.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else {
                    setStatus(loader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
                }
            } catch(FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch(IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the stored preference rather than the field, so it reflects the last committed
     * setStatus from any instance; with no stored value it returns UNKNOWN.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
        if(prefs != null) {
            String statusString = PlaylistStatus.UNKNOWN.name();
            if(prefs.contains(PREFS_STATUS)) {
                statusString = prefs.getString(PREFS_STATUS, statusString);
                status = PlaylistStatus.valueOf(statusString);
            }
        }
        return status;
    }

    public static String getActionPrefix() {
        return METHOD_ACTION_PREFIX;
    }

    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * Needs a non-null playlist and a non-empty filename; otherwise, or when writing throws, the
     * status ends at ERROR_SAVING and an error broadcast carries the filename. Setting SAVING
     * first keeps onDestroy from cancelling the loader mid-write.
     */
    private void savePlaylist(Playlist playlist, final String filename) {
        if(playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The loader is rebuilt around the playlist for writing, replacing any loader left
            // from an earlier load.
            loader = new Playlist.PlaylistLoader(playlist);
            if(loader == null) {
                return;
            }
            try {
                loader.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Keeps the field and the preference in step: broadcasts read the field, the static checks
     * read the preference.
     */
    private void setStatus(PlaylistStatus value) {
        status = value;
        saveStatus(PREFS_STATUS, value);
    }

    private void broadcastPlaylistSaved(final String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString(key, value.name());
                // commit blocks until the write finishes, so the stored status is current before
                // the caller moves on.
                editor.commit();
            }
        }
    }

    /**
     * EXTRA_STATUS comes from the field, so callers set the failing status first; filename and
     * playlist id are added only when non-null, and EXPAND failures pass only the id.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if(filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if(playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * These checks read the persisted status, so they report the last step recorded, not whether a
     * worker is running now.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any broadcast; onCreate runs before the first intent is handled.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // During SAVING the loader is writing, so it is left to finish; otherwise a pending or
        // running loader is flagged CANCELLED by setting its state directly.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }
        if(expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if(ACTION_LOAD.equals(action)) {
                // LOADING is recorded before the filename is checked, so isLoadingOrExpanding
                // reports true for the whole read.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Default when the extra is absent: 1000 × 60 × 60 × 24 = 86,400,000 ms, one day.
                final long maxAgeMilliSeconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECONDS, 1000 * 60 * 60 * 24);
                if(filename != null & !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliSeconds);
                    // Any cancel flag overrides the load result, even a playlist already read in
                    // full and passed to AudioService, turning it into CANCELLED_LOADING.
                    if (!cancelRequested && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        if(playlist != null) {
                            if(playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(ACTION_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored before sending, so receivers of ACTION_LOADED can fetch
                                // it with getLoadedPlaylist.
                                loadedPlaylist = playlist;
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(broadcastIntent);
                            }
                        } else {
                            // EXTRA_STATUS carries whatever loadPlaylist left: STALE, NOT_FOUND
                            // or ERROR_LOADING.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // Reached for a null or empty filename.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if(ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = loadedPlaylist;
                String playlistId = null;
                // The ids must name string-array resources; getStringArray throws
                // Resources.NotFoundException for an id it cannot find.
                int filesResId = 0, titlesResId = 0, descriptionsResId = 0, trackTypesResId = 0;
                String filename = null;
                boolean savePlaylistAfterExpanding = false;
                if(playlist != null) {
                    playlistId = playlist.id;
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test too, so the save flag is read and
                    // savePlaylist later ends in ERROR_SAVING; only an empty string keeps the flag
                    // false.
                    if(!"".equals(filename)) {
                        savePlaylistAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, savePlaylistAfterExpanding);
                    }
                } else {
                    // EXPAND needs a playlist from an earlier LOAD or setLoadedPlaylist.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null,null);
                    return;
                }
                Playlist newPlaylist = null;
                if (cancelRequested) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null,playlist.id);
                    return;
                } else if(playlist != null) {
                    Resources res = getResources();
                    if(res != null) {
                        // The expander starts from the old playlist's id and title and takes its
                        // description, category, author and image, then build() yields a new
                        // Playlist including the tracks from the four arrays.
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                        if(expander != null) {
                            final String[] files = res.getStringArray(filesResId);
                            final String[] titles = res.getStringArray(titlesResId);
                            final String[] descriptions = res.getStringArray(descriptionsResId);
                            final String[] trackTypes = res.getStringArray(trackTypesResId);
                            expander.description = playlist.description;
                            expander.category = playlist.category;
                            expander.author = playlist.author;
                            expander.image = playlist.image;
                            newPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // The expander is checked because onStartCommand or onDestroy may cancel it while
                // addTracks runs; a cancel that came earlier is caught by cancelRequested above.
                if (expander == null || !expander.isCancelled()) {
                    if(newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(newPlaylist);
                        if(newPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replacing loadedPlaylist before the broadcast means receivers and a
                            // following SAVE see the expanded playlist.
                            loadedPlaylist = newPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        // Saving moves the status from EXPANDED through SAVING to SAVED or
                        // ERROR_SAVING and sends its own broadcast.
                        if (savePlaylistAfterExpanding) {
                            savePlaylist(newPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if(ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever loadedPlaylist holds; a null playlist or filename ends in
                // ERROR_SAVING.
                Playlist playlist = loadedPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if(ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each intent arrives, before it joins the worker queue, which
        // lets a CANCEL reach the intent being handled.
        if(intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelRequested = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
            if(expander != null) {
                expander.cancel();
            }
            // stopSelf leads to onDestroy, which repeats the cancellation; the intent still goes
            // to super and is queued, and onHandleIntent does nothing with CANCEL.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
