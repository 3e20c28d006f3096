/*
 * Runs playlist load, expand and save requests one at a time on a background worker, keeping the
 * current playlist in a static field that each request reads or replaces. A load reads a stored
 * playlist and rejects it as stale when its timestamp is out of range; on success it stores the
 * playlist and tells AudioService. An expand builds a new playlist from four string-array
 * resources and may then save it, and a save writes the static playlist to a named file. Each step
 * records a PlaylistStatus in memory and in shared preferences, so the static readers can check
 * progress from other components, and reports the outcome through local broadcasts. A cancel
 * intent is caught before it is queued and flags the service, loader and expander, so the running
 * request stops and reports cancellation.
 */
package com.dorsavex.sholawatnissasabyan;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Callers start it with an intent whose action is one of the ACTION_ constants and whose extras
 * use the EXTRA_ keys. Results come back as BROADCAST_ actions that carry EXTRA_STATUS,
 * EXTRA_FILENAME or EXTRA_PLAYLIST_ID.
 */
public class Audioplayer_1595763253_a7b8587906_PlaylistManager extends IntentService {
    /**
     * Action and broadcast names carry the class segment, and extras do not. For example,
     * EXTRA_FILENAME is "com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.FILENAME".
     */
    private final static String PACKAGE_PREFIX = Audioplayer_1595763253_a7b8587906_PlaylistManager.class.getPackage().getName() + ".Audioplayer_1595763253_a7b8587906.";
    private final static String EXTRA_PREFIX = Audioplayer_1595763253_a7b8587906_PlaylistManager.class.getPackage().getName() + ".PlaylistManager.extra.";

    public static final String ACTION_CANCEL = PACKAGE_PREFIX + "PlaylistManager.action.CANCEL";
    public static final String ACTION_EXPAND = PACKAGE_PREFIX + "PlaylistManager.action.EXPAND";
    public static final String ACTION_LOAD = PACKAGE_PREFIX + "PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = PACKAGE_PREFIX + "PlaylistManager.action.SAVE";

    public static final String BROADCAST_PREFIX = PACKAGE_PREFIX + "PlaylistManager.broadcast.";
    public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";

    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

    /**
     * Return the prefix used for action and broadcast names
     *
     * @return String
     */
    public static String getActionPrefix() {
        // The returned string is a prefix of every ACTION_ and BROADCAST_ constant, because each
        // of them is built as PACKAGE_PREFIX plus "PlaylistManager." plus a suffix.
        return PACKAGE_PREFIX + "PlaylistManager.";
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so a playlist loaded through
     * this intent is accepted however old its file is. Without the extra, onHandleIntent would
     * allow one day.
     */
    static Intent createLoadIntent(
            final Context context, final String filename) {
        // Pass in the services that can handle this Intent
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595763253_a7b8587906_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Static, so the playlist outlives a single request and service instance within the process.
     * Load and expand replace it before broadcasting, and save and expand read it.
     */
    static private Playlist sharedPlaylist;

    // broadcast manager used for sending error and result notifications
    private android.support.v4.content.c broadcastManager;

    /**
     * These four fields are written on the worker thread in onHandleIntent and read or changed on
     * the main thread by onStartCommand and onDestroy, which is why they are volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader playlistStore;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Set only by an ACTION_CANCEL intent and not cleared in this class, so after a cancel each
     * later load or expand that this instance handles reports cancellation.
     */
    private volatile boolean cancelled;

    public Audioplayer_1595763253_a7b8587906_PlaylistManager() {
        // The name passed to IntentService labels its worker thread.
        super("Audioplayer_1595763253_a7b8587906_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // get an instance of the broadcast manager
        broadcastManager = android.support.v4.content.c.a(this);
    }

    /**
     * When the service is destroyed mid-request, the running loader or expander is flagged so that
     * onHandleIntent unwinds. A loader is left alone while the status is SAVING, so a save already
     * under way can finish writing.
     */
    @Override
    public void onDestroy() {
        // Tell the playlist loader (in the thread that called onHandleIntent) that it should cancel, if
        // it's still loading or saving something
        if (status != PlaylistStatus.SAVING &&
                playlistStore != null &&
                (playlistStore.isLoading() || playlistStore.isSaving()))
            playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

        // Tell the playlist expander (in the thread that called onHandleIntent) that it should cancel,
        // if it's still loading or saving something
        if (playlistExpander != null && (playlistExpander.isLoading() ||
                playlistExpander.isSaving()))
            playlistExpander.cancel();

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // A null intent carries no action, so nothing is done.
        if (intent == null)
            return;

        final String action = intent.getAction();

        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // The default applies only when the extra is absent: 1000 * 60 * 60 * 24 = 86,400,000
            // ms, which is one day. createLoadIntent always puts 0, which disables the age check.
            final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000L * 60 * 60 * 24);

            // A missing or empty name fails at once with ERROR_LOADING. The BROADCAST_ERROR it
            // sends has no filename extra when the name is null.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            // loadPlaylist sets the status itself (FRESH, STALE, NOT_FOUND, ERROR_LOADING or
            // CANCELLED_LOADING) and returns null for every status other than FRESH.
            final Playlist result = loadPlaylist(filename, maxAgeMillisecs);

            // report a cancellation if this service, the loader or the expander has been cancelled
            if (cancelled ||
                    (playlistStore != null && playlistStore.isCancelled()) ||
                    (playlistExpander != null && playlistExpander.isCancelled())) {
                // Cancellation is checked before the result, so a playlist that finished loading
                // just before a cancel is discarded and reported as CANCELLED_LOADING.
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            } else if (result != null) {
                // send a broadcast to report that the playlist has been loaded
                final Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The static playlist is replaced before the broadcast is sent, so a receiver that
                // calls getSharedPlaylist sees the new one.
                sharedPlaylist = result;
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);
                broadcastManager.a(broadcastIntent);
            } else {
                // send a broadcast to report that the playlist could not be loaded
                final Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The status sent here is whatever loadPlaylist left, which lets receivers tell
                // STALE apart from NOT_FOUND or ERROR_LOADING.
                broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.a(broadcastIntent);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);

            // Read once into a local, so a concurrent setSharedPlaylist cannot swap the playlist
            // during expansion. An expand with no loaded playlist fails with ERROR_EXPANDING.
            final Playlist currentPlaylist = sharedPlaylist;
            if (currentPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            final String sharedPlaylistId = currentPlaylist.id;
            // Each ID defaults to 0 when absent, and getStringArray throws
            // Resources.NotFoundException for an ID it cannot find, so callers need to supply all
            // four.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Trace: with a null filename, "".equals returns false, so the flag follows the extra,
            // and savePlaylist later rejects the null name with ERROR_SAVING. An empty name forces
            // false and skips saving.
            final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            final Playlist expandedPlaylist;
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, currentPlaylist.id);
                expandedPlaylist = null;
                return;
            } else {
                final Resources resources = getResources();
                if (resources != null) {
                    // The expander is kept in a field so that onStartCommand and onDestroy can
                    // cancel it while expand runs.
                    playlistExpander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                    if (playlistExpander != null) {
                        final String items[] = resources.getStringArray(filesResId);
                        final String titles[] = resources.getStringArray(titlesResId);
                        final String descriptions[] = resources.getStringArray(descriptionsResId);
                        final String trackTypes[] = resources.getStringArray(trackTypesResId);

                        // The expander's constructor takes only the id and title, so the rest of
                        // the metadata is copied across before expanding.
                        playlistExpander.description = currentPlaylist.description;
                        playlistExpander.artwork = currentPlaylist.artwork;
                        playlistExpander.author = currentPlaylist.author;
                        playlistExpander.category = currentPlaylist.category;

                        expandedPlaylist = playlistExpander.expand(items, titles, descriptions, trackTypes)
                               .getPlaylist();
                    } else
                        expandedPlaylist = null;
                } else
                    expandedPlaylist = null;
            }

            // check if the expander has been cancelled
            if (playlistExpander != null && playlistExpander.isCancelled()) {
                // A cancel during expand wins over any result. The ID sent is the one read before
                // expanding began.
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, sharedPlaylistId);
            } else if (expandedPlaylist != null) {
                // AudioService is told before the broadcast is sent and before the static playlist
                // is replaced.
                setStatus(PlaylistStatus.EXPANDED);

                // tell the service that the playlist has been expanded
                AudioService.playlistExpanded(expandedPlaylist);

                if (expandedPlaylist != null) {
                    // send a broadcast to report that the playlist is expanded
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    sharedPlaylist = expandedPlaylist;
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                    broadcastManager.a(broadcastIntent);
                }

                // Saving happens after EXPANDED is broadcast, so the status moves on to SAVING and
                // then to SAVED or ERROR_SAVING, each with its own broadcast.
                if (saveAfterExpanding)
                    savePlaylist(expandedPlaylist, filename);
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, sharedPlaylistId);
            }
        } else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);

            // Saves whatever playlist is current. savePlaylist reports ERROR_SAVING if none has
            // been loaded or expanded, or if the filename is missing.
            savePlaylist(sharedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        } else if (ACTION_CANCEL.equals(action)) {
            // cancelling is handled in onStartCommand
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel takes effect while an
     * earlier request is still in onHandleIntent instead of waiting its turn.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                // Tell the playlist loader (in the thread that called onHandleIntent) that it should cancel, if
                // it's still loading or saving something
                if (playlistStore != null) playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

                // Tell the playlist expander (in the thread that called onHandleIntent) that it should cancel,
                // if it's still loading or saving something
                if (playlistExpander != null) playlistExpander.cancel();

                // Asks the service to stop, which leads to onDestroy. The cancel intent is still
                // handed to super below, and onHandleIntent ignores it.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Creates a fresh loader in playlistStore so it can be cancelled from the main thread, records
     * the start time, loads the file and sets the status that onHandleIntent then reports.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        playlistStore = new Playlist.PlaylistLoader();
        if (playlistStore == null) return null;

        Playlist loadedPlaylist = null;
        try {
            // Taken before load, so the time spent reading does not count toward the file's age.
            final long deviceTimeAtStartedLoadingFile = System.currentTimeMillis();
            playlistStore.load(this, filename);

            // note: this part of the code is also reached when the playlistStore has been cancelled
            // or has failed; the returned playlist is null then, with the status CANCELLED_LOADING
            // or ERROR_LOADING

            if (playlistStore.isCancelled() || playlistStore.hasFailed()) {
                setStatus(playlistStore.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
            } else {
                final long fileAgeInMillisecs = deviceTimeAtStartedLoadingFile - playlistStore.timestamp;
                // Example: a start time of 10,000 and a file timestamp of 4,000 give an age of
                // 6,000, so with a max age of 5,000 the result is STALE. A timestamp later than
                // the start gives a negative age, which is also STALE. With a max age of 0 the
                // check is skipped.
                if (maxAgeMillisecs > 0 && (fileAgeInMillisecs < 0 || fileAgeInMillisecs > maxAgeMillisecs)) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }

                loadedPlaylist = playlistStore.createPlaylist(this);
                // FRESH is set and AudioService is notified before onHandleIntent checks for
                // cancellation, so both can happen for a playlist that is then reported as
                // cancelled.
                setStatus(PlaylistStatus.FRESH);

                AudioService.playlistLoaded(loadedPlaylist);
            }
        } catch (final FileNotFoundException e) {
            // A missing file gets its own NOT_FOUND status. FileNotFoundException is caught before
            // IOException because it is a subclass of it.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (final IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return loadedPlaylist;
    }

    // keep the status in memory and in the shared preferences
    private void setStatus(final PlaylistStatus status) {
        // Writing the status to preferences on each change lets readStatus and the is... helpers
        // see it from other components.
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void savePlaylist(
            final Playlist playlist,
            final String filename) {
        // A null playlist or a missing name fails before any loader is created, leaving
        // playlistStore as it was.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // Replacing playlistStore lets onStartCommand cancel the save. onDestroy skips it because
        // the status is already SAVING.
        playlistStore = new Playlist.PlaylistLoader(playlist);
        if (playlistStore == null) return;

        try {
            playlistStore.save(this, filename);
            setStatus(PlaylistStatus.SAVED);

            // send a broadcast to report that the playlist has been saved
            broadcastPlaylistSaved(filename);
        } catch (final IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    // notify the UI that an error occurred or an operation was cancelled
    private void broadcastError(final String filename, final String playlistId) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(Audioplayer_1595763253_a7b8587906_PlaylistManager.BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // EXTRA_STATUS carries the status set just before the call, so receivers tell ERROR_ from
        // CANCELLED_ outcomes by this value. The filename and ID are added only when known.
        broadcastIntent.putExtra(Audioplayer_1595763253_a7b8587906_PlaylistManager.EXTRA_STATUS, status.name());
        if (filename != null) broadcastIntent.putExtra(Audioplayer_1595763253_a7b8587906_PlaylistManager.EXTRA_FILENAME, filename);
        if (playlistId != null) broadcastIntent.putExtra(Audioplayer_1595763253_a7b8587906_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.a(broadcastIntent);
    }

    // notify the UI that the playlist has been saved
    private void broadcastPlaylistSaved(final String filename) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(Audioplayer_1595763253_a7b8587906_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(Audioplayer_1595763253_a7b8587906_PlaylistManager.EXTRA_FILENAME, filename);
        broadcastManager.a(broadcastIntent);
    }

    // Saves the playlist status to SharedPreferences.
    private void saveStatus(final String key, final PlaylistStatus status) {
        // This is the same preferences name that readStatus uses, and the two must match for the
        // status to be visible.
        final SharedPreferences sharedPrefs =
                getSharedPreferences(PACKAGE_PREFIX + "PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPrefs == null) return;
        final SharedPreferences.Editor editor = sharedPrefs.edit();
        if (editor == null) return;
        editor.putString(key, status.name());
        // commit writes synchronously on the calling thread, so the status is stored before the
        // broadcast that follows is sent.
        editor.commit();
    }

    static Playlist getSharedPlaylist() {
        return sharedPlaylist;
    }

    static void setSharedPlaylist(final Playlist playlist) {
        sharedPlaylist = playlist;
    }

    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        // UNKNOWN is returned when nothing has been stored yet, for example before the first
        // request.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        final SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences(PACKAGE_PREFIX + "PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPrefs != null && sharedPrefs.contains("STATUS"))
            result = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

        return result;
    }

    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        // Reads preferences once, so both comparisons see the same stored value.
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
}
