/*
 * Runs the player's playlist work off the main thread. LOAD reads a saved playlist, checks its age
 * and sends PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. EXPAND builds a new playlist from the current
 * one plus four string-array resources, sends PLAYLIST_EXPANDED and may then save it. SAVE writes
 * the current playlist to a file. Every step records a PlaylistStatus through setStatus() before
 * any broadcast, and each successful load or expansion becomes the static current playlist and is
 * passed to AudioService before receivers hear of it.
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
 * Handles LOAD, EXPAND and SAVE on the IntentService worker thread, one intent at a time. The
 * status is kept in a field for outgoing broadcasts and also persisted, so the static is...()
 * checks can read it without a service instance.
 */
public class Audioplayer_1595763176_7fe6282a20_PlaylistManager extends IntentService {
    /**
     * Static, so it is shared by every instance and by callers of getCurrentPlaylist(). It is
     * replaced only by setCurrentPlaylist() and by the loaded and expanded broadcasts.
     */
    private static Playlist currentPlaylist;

    /**
     * The volatile fields are written on the worker thread and read or changed on the main thread
     * in onStartCommand() and onDestroy().
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    /**
     * Created by each EXPAND and kept afterwards, so a LOAD that follows a cancelled expansion
     * still sees that expander as cancelled.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Set in onCreate(), which runs before any intent is handled; every broadcast is local to this
     * process.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Nothing here resets this flag. Once CANCEL arrives, every later LOAD or EXPAND handled by
     * this instance reports cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Starts at UNKNOWN for each new instance, while the persisted copy keeps the last status any
     * instance wrote.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1595763176_7fe6282a20_PlaylistManager() {
        // Name of the worker thread.
        super("Audioplayer_1595763176_7fe6282a20_PlaylistManager");
    }

    /**
     * Builds an explicit LOAD intent for this class; the caller passes it to startService().
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent("com.example.sholawatnissasabyan.Audioplayer_1595763176_7fe6282a20.PlaylistManager.action.LOAD", null, context, Audioplayer_1595763176_7fe6282a20_PlaylistManager.class);
        intent.putExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.FILENAME", filename);
        // A max age of 0 turns off the expiry check in loadPlaylist(), so a saved file is used
        // however old it is. Without this extra, the default is 24*3600*1000 = 86,400,000 ms (one
        // day).
        intent.putExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Null until setCurrentPlaylist() or a successful load or expansion sets it.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * This and the next two checks read the persisted status, not the field. A status of UNKNOWN
     * means nothing has been written yet.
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

    /**
     * Returns null when the load is cancelled, fails, is stale or throws. In each of those cases
     * the status is left set for the broadcast that follows.
     */
    private Playlist loadPlaylist(String filename, long expiresInMilliseconds) {
        // Kept in a field so that CANCEL, handled on the main thread, can change its state while
        // load() runs here.
        this.playlistLoader = new Playlist.PlaylistLoader();
        if (this.playlistLoader == null) {
            return null;
        }

        Playlist playlist = null;

        try  {
            // This time is taken before load(), and age is measured from the loader's startTime.
            // For example, expiry 86,400,000 and age 90,000,000 gives STALE and no playlist is
            // built.
            long timestampMilliseconds = System.currentTimeMillis();
            // A missing file surfaces as FileNotFoundException and ends as NOT_FOUND; other read
            // errors end as ERROR_LOADING.
            this.playlistLoader.load(this, filename);

            if (!this.playlistLoader.isCancelled() && !this.playlistLoader.isFailed()) {
                long ageMilliseconds = timestampMilliseconds - this.playlistLoader.startTime;

                // A negative age (startTime later than now) also counts as stale, but only when an
                // expiry is set.
                if (expiresInMilliseconds > 0 && (ageMilliseconds < 0 || ageMilliseconds > expiresInMilliseconds)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    // Only this branch builds a playlist. AudioService is given it so its
                    // notification shows the loaded title.
                    playlist = this.playlistLoader.build(this);
                    setStatus(PlaylistStatus.FRESH);

                    AudioService.onPlaylistLoaded(playlist);
                }
            } else {
                // A loader that returns without throwing can still report cancelled or failed, and
                // cancellation is checked first.
                setStatus(this.playlistLoader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
            }
        } catch (FileNotFoundException exception) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException exception) {
            exception.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // If the key is absent, the result is UNKNOWN. A stored value must match a PlaylistStatus
        // name for valueOf().
        SharedPreferences prefs = context.getSharedPreferences("com.example.sholawatnissasabyan.Audioplayer_1595763176_7fe6282a20.PlaylistManager", android.content.Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * Every action and broadcast string starts with this prefix. Extra keys use a different prefix
     * without the Audioplayer segment.
     */
    public static String getActionPrefix() {
        return "com.example.sholawatnissasabyan.Audioplayer_1595763176_7fe6282a20.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        // EXPAND reads this value as the parent playlist and fails with ERROR_EXPANDING when it is
        // null.
        currentPlaylist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader is never cancelled while the status is SAVING, so a save in progress is left to
        // finish.
        if (status != PlaylistStatus.SAVING && this.playlistLoader != null && (this.playlistLoader.isLoading() || this.playlistLoader.isSaving())) {
            // The state is written directly, and only for a loader that is still loading or
            // saving.
            this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (this.playlistExpander != null && (this.playlistExpander.isExpanding() || this.playlistExpander.isPending())) {
            // A pending expander is cancelled too, not only one that has started.
            this.playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored.
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();

        if ("com.example.sholawatnissasabyan.Audioplayer_1595763176_7fe6282a20.PlaylistManager.action.LOAD".equals(action)) {
            // Written before any check, so isLoadingOrExpanding() is true for the whole load,
            // including the failure paths below.
            setStatus(PlaylistStatus.LOADING);

            // Like every extra, FILENAME is read under the shorter extra prefix.
            final String filename = intent.getStringExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.FILENAME");
            // The int product 24*3600*1000 = 86,400,000 is well inside int range and widens to the
            // long default.
            final long expiresInMilliseconds = intent.getLongExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.MAX_AGE_MILLISECS", 24*3600*1000);

            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                // The ERROR broadcast then carries ERROR_LOADING and, for a null name, no filename
                // extra.
                broadcastError(filename, null);
                return;
            }

            Playlist playlist = loadPlaylist(filename, expiresInMilliseconds);

            // Cancellation is checked before the result. A cancelled run reports CANCELLED_LOADING
            // even if a playlist was already built.
            if (this.cancelled || (this.playlistLoader != null && this.playlistLoader.isCancelled()) || (this.playlistExpander != null && this.playlistExpander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            // Any null result that is not cancelled goes out as PLAYLIST_NOT_LOADED, never as
            // ERROR, even when the status is ERROR_LOADING.
            if (playlist == null) {
                Intent toast = new Intent();
                toast.setAction("com.example.sholawatnissasabyan.Audioplayer_1595763176_7fe6282a20.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                toast.addCategory(Intent.CATEGORY_DEFAULT);
                // The status name lets receivers tell STALE, NOT_FOUND and ERROR_LOADING apart.
                toast.putExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.STATUS", status.name());
                toast.putExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.FILENAME", filename);

                this.broadcastManager.sendBroadcast(toast);
            } else {
                broadcastPlaylistLoaded(playlist, filename);
            }

            return;
        }

        if ("com.example.sholawatnissasabyan.Audioplayer_1595763176_7fe6282a20.PlaylistManager.action.EXPAND".equals(action)) {
            // EXPANDING makes both isExpanding() and isLoadingOrExpanding() true until the
            // expansion ends.
            setStatus(PlaylistStatus.EXPANDING);

            final Playlist currentPlaylist = Audioplayer_1595763176_7fe6282a20_PlaylistManager.getCurrentPlaylist();

            if (currentPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                // With no parent playlist there is no filename or id to report.
                broadcastError(null, null);
                return;
            }

            // The parent id is captured now, because the static current playlist is replaced by
            // broadcastPlaylistExpanded().
            final String parentPlaylistId = currentPlaylist.playlistId;
            // All four resource-id extras must be supplied. Each defaults to 0, and
            // getStringArray(0) throws Resources.NotFoundException.
            final int filesResId = intent.getIntExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.FILES_RES_ID", 0);
            final int titlesResId = intent.getIntExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.TITLES_RES_ID", 0);
            final int descriptionsResId = intent.getIntExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            final int trackTypesResId = intent.getIntExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            // Here the FILENAME extra names the file to save to, not one to read.
            final String saveAsFilename = intent.getStringExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.FILENAME");
            // Only an empty filename disables saving. If the filename is null and the flag is set,
            // savePlaylist() ends with ERROR_SAVING.
            boolean saveAfterExpanding = !"".equals(saveAsFilename) ?
                    intent.getBooleanExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) : false;

            Playlist expandedPlaylist = null;

            // A CANCEL that this instance received earlier stops the expansion before any
            // resources are read.
            if (this.cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, currentPlaylist.playlistId);
                return;
            } else if (currentPlaylist != null) {
                Resources resources = getResources();

                if (resources != null) {
                    // The new expander takes the parent's id and name and replaces any earlier
                    // one, so a CANCEL now targets it.
                    this.playlistExpander = new Playlist.PlaylistExpander(currentPlaylist.playlistId, currentPlaylist.playlistName);

                    if (this.playlistExpander != null) {
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        // All four arrays are read before the expander is filled, so a bad id
                        // fails before any expansion work.
                        String[] trackTypes = resources.getStringArray(trackTypesResId);

                        Playlist.PlaylistExpander expander = this.playlistExpander;
                        // The parent's source arrays are handed over as they stand; the four
                        // arrays read above go to expand().
                        expander.sourceFiles = currentPlaylist.sourceFiles;
                        expander.sourceTitles = currentPlaylist.sourceTitles;
                        expander.sourceDescriptions = currentPlaylist.sourceDescriptions;
                        expander.sourceTrackTypes = currentPlaylist.sourceTrackTypes;

                        expandedPlaylist = expander.expand(files, titles,
                            descriptions, trackTypes).build();
                    }
                }
            }

            // A CANCEL that arrived during expand() is seen here through the expander, after the
            // work has returned.
            if (this.playlistExpander != null && this.playlistExpander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, parentPlaylistId);
                return;
            }

            if (expandedPlaylist != null) {
                // The order is: status EXPANDED, AudioService gets the new playlist, then the
                // broadcast makes it current and tells receivers.
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(expandedPlaylist);
                broadcastPlaylistExpanded(expandedPlaylist);

                // The save runs after the expanded broadcast, so it replaces the EXPANDED status
                // with SAVING and then SAVED or ERROR_SAVING.
                if (saveAfterExpanding) {
                    savePlaylist(expandedPlaylist, saveAsFilename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                // The ERROR broadcast carries the parent's id, captured above.
                broadcastError(null, parentPlaylistId);
            }

            return;
        }

        if ("com.example.sholawatnissasabyan.Audioplayer_1595763176_7fe6282a20.PlaylistManager.action.SAVE".equals(action)) {
            // Set here too, so isSavingOrExpanding() is true before savePlaylist() checks its
            // arguments.
            setStatus(PlaylistStatus.SAVING);

            savePlaylist(Audioplayer_1595763176_7fe6282a20_PlaylistManager.getCurrentPlaylist(),
                intent.getStringExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.FILENAME"));

            return;
        }

        // This intent still reaches the queue through super.onStartCommand(), but all its work was
        // done in onStartCommand().
        if ("com.example.sholawatnissasabyan.Audioplayer_1595763176_7fe6282a20.PlaylistManager.action.CANCEL".equals(action)) {
            // Cancellation is handled in onStartCommand.
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            // CANCEL is handled here on the main thread. A queued intent would wait until the
            // current LOAD or EXPAND had finished.
            if ("com.example.sholawatnissasabyan.Audioplayer_1595763176_7fe6282a20.PlaylistManager.action.CANCEL".equals(action)) {
                this.cancelled = true;

                // Marks whatever loader and expander the fields hold, whether or not they are
                // still running.
                if (this.playlistLoader != null) {
                    this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (this.playlistExpander != null) {
                    this.playlistExpander.cancel();
                }

                // stopSelf() without a start id asks the system to stop the service regardless of
                // the intents still queued.
                stopSelf();
            }
        }

        // The IntentService base enqueues every intent, CANCEL included, for onHandleIntent() and
        // returns its restart mode.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Sets SAVING itself, because it is also reached from EXPAND. It replaces any earlier loader,
     * so CANCEL now targets this save.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, or a null or empty name, is reported as ERROR_SAVING without touching
        // any file.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // The loader wraps the playlist to save; the field keeps it reachable by CANCEL.
        this.playlistLoader = new Playlist.PlaylistLoader(playlist);
        if (this.playlistLoader == null) {
            return;
        }

        try  {
            this.playlistLoader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);

            // The PLAYLIST_SAVED broadcast carries only the file name.
            broadcastPlaylistSaved(filename);
        } catch (IOException exception) {
            exception.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);

            broadcastError(filename, null);
        }
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        // A null playlist sends nothing and leaves the current playlist unchanged.
        if (playlist != null) {
            Intent toast = new Intent();
            toast.setAction("com.example.sholawatnissasabyan.Audioplayer_1595763176_7fe6282a20.PlaylistManager.broadcast.PLAYLIST_LOADED");
            toast.addCategory(Intent.CATEGORY_DEFAULT);
            // The current playlist is set before sending, so receivers that call
            // getCurrentPlaylist() see the new one.
            currentPlaylist = playlist;
            toast.putExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.FILENAME", filename);
            // Carries the playlist's playlistId along with the file name.
            toast.putExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.PLAYLIST_ID", playlist.playlistId);

            this.broadcastManager.sendBroadcast(toast);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent toast = new Intent();
        toast.setAction("com.example.sholawatnissasabyan.Audioplayer_1595763176_7fe6282a20.PlaylistManager.broadcast.PLAYLIST_SAVED");
        toast.addCategory(Intent.CATEGORY_DEFAULT);
        toast.putExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.FILENAME", filename);

        this.broadcastManager.sendBroadcast(toast);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent toast = new Intent();
            toast.setAction("com.example.sholawatnissasabyan.Audioplayer_1595763176_7fe6282a20.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            toast.addCategory(Intent.CATEGORY_DEFAULT);
            // Made current before sending, as for a loaded playlist.
            currentPlaylist = playlist;
            toast.putExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.PLAYLIST_ID", playlist.playlistId);

            this.broadcastManager.sendBroadcast(toast);
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent toast = new Intent();
        toast.setAction("com.example.sholawatnissasabyan.Audioplayer_1595763176_7fe6282a20.PlaylistManager.broadcast.ERROR");
        toast.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries whatever status was set last, so callers must call setStatus() before
        // broadcastError().
        toast.putExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.STATUS", status.name());

        // Only non-null values become extras, so receivers must allow for a missing FILENAME or
        // PLAYLIST_ID.
        if (filename != null) {
            toast.putExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            toast.putExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        this.broadcastManager.sendBroadcast(toast);
    }

    private void setStatus(PlaylistStatus playlistStatus) {
        // Every status change goes through here, so the field and the stored copy match once it
        // returns.
        this.status = playlistStatus;

        writeStatus("STATUS", this.status);
    }

    private void writeStatus(String key, PlaylistStatus status) {
        // Uses the same preferences name and STATUS key that readStatus() reads.
        SharedPreferences prefs = getSharedPreferences("com.example.sholawatnissasabyan.Audioplayer_1595763176_7fe6282a20.PlaylistManager", android.content.Context.MODE_PRIVATE);

        if (prefs == null) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) {
            return;
        }

        editor.putString(key, status.name());
        // commit() writes synchronously, so the static readers see the new status as soon as this
        // returns.
        editor.commit();
    }
}
