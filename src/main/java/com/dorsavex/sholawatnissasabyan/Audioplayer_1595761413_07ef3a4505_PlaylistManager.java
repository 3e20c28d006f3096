/*
 * Runs playlist jobs on the IntentService worker thread: load a playlist file, expand the current
 * playlist with tracks from string-array resources, and save a playlist to a file. Each step
 * writes a PlaylistStatus both to a field and to SharedPreferences, so the static status queries
 * work from any context without a service instance. Results go out as local broadcasts, and loads
 * and expansions also notify AudioService. Expand and save work on the static current playlist, so
 * a load must succeed first. Cancel requests are caught in onStartCommand on the main thread,
 * which sets flags that the worker thread checks while it is busy with an earlier job.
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

public class Audioplayer_1595761413_07ef3a4505_PlaylistManager extends IntentService {
    /**
     * Kept in a field so onStartCommand and onDestroy can mark an in-flight load or save as
     * cancelled from another thread.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistBuilder;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Mirrors the last value written by setStatus. Error and not-loaded broadcasts send its name
     * so receivers can tell which stage failed.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;
    /**
     * Shared by all instances and by other classes through getCurrentPlaylist and
     * setCurrentPlaylist. A successful load or expansion replaces it.
     */
    private static Playlist currentPlaylist;
    static final String extraPrefix = "com.dorsavex.sholawatnissasabyan.";
    private static final String prefix = extraPrefix + "Audioplayer_1595761413_07ef3a4505.PlaylistManager.";
    private static final String preferencesName = extraPrefix + "Audioplayer_1595761413_07ef3a4505.PlaylistManager";
    private static final String actionLoad = prefix + "action.LOAD";
    static final String actionExpand = prefix + "action.EXPAND";
    static final String actionSave = prefix + "action.SAVE";
    static final String actionCancel = prefix + "action.CANCEL";
    private static final String broadcastPlaylistLoaded = prefix + "broadcast.PLAYLIST_LOADED";
    private static final String broadcastPlaylistNotLoaded = prefix + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String broadcastPlaylistExpanded = prefix + "broadcast.PLAYLIST_EXPANDED";
    private static final String broadcastPlaylistSaved = prefix + "broadcast.PLAYLIST_SAVED";
    private static final String broadcastError = prefix + "broadcast.ERROR";
    private static final String extraFileName = extraPrefix + "PlaylistManager.extra.FILENAME";
    private static final String extraPlaylistId = extraPrefix + "PlaylistManager.extra.PLAYLIST_ID";
    static final String extraFilesResId = extraPrefix + "PlaylistManager.extra.FILES_RES_ID";
    static final String extraTitlesResId = extraPrefix + "PlaylistManager.extra.TITLES_RES_ID";
    static final String extraDescriptionsResId = extraPrefix + "PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String extraTrackTypesResId = extraPrefix + "PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String extraSaveAfterExpanding = extraPrefix + "PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String extraStatus = extraPrefix + "PlaylistManager.extra.STATUS";
    /**
     * A value of 0 or less disables the age check in loadPlaylist.
     */
    private static final String extraMaxAgeMillisecs = extraPrefix + "PlaylistManager.extra.MAX_AGE_MILLISECS";

    public Audioplayer_1595761413_07ef3a4505_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1595761413_07ef3a4505_PlaylistManager");
    }

    /**
     * Builds an explicit intent for this service. The max age of 0 turns off the staleness check,
     * so a saved playlist of any age is accepted.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(actionLoad, null, context, Audioplayer_1595761413_07ef3a4505_PlaylistManager.class);
        intent.putExtra(extraFileName, fileName);
        intent.putExtra(extraMaxAgeMillisecs, 0L);
        return intent;
    }

    /**
     * Returns null when the load is cancelled, fails, is stale or is not found, or on an I/O
     * error. Status is set in every case but a cancel, which the caller reports.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        Playlist playlist = null;
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null)
            try {
                // The time is taken before loading, so the age is measured from when the request
                // started.
                long now = System.currentTimeMillis();
                playlistLoader.load(this, fileName);
                if (!playlistLoader.isCancelled()) {
                    if (!playlistLoader.hasFailed()) {
                        // Example: with a max age of 86400000 and a timestamp 90000000 ms before
                        // now, the age is 90000000, which is over the limit, so the status is
                        // STALE and null is returned.
                        long age = now - playlistLoader.timestamp;
                        // a positive max age rejects playlists that are too old or dated in the future
                        if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis))) {
                            setStatus(PlaylistStatus.STALE);
                        } else {
                            playlist = playlistLoader.toPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                            // AudioService hears about the playlist before the caller stores it as
                            // current and broadcasts it.
                            AudioService.onPlaylistLoaded(playlist);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
            } catch (FileNotFoundException e) {
                // This catch must stay before the IOException one because FileNotFoundException is
                // a subclass of IOException; otherwise missing files would be reported as
                // ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        return playlist;
    }

    /**
     * Gives UNKNOWN when no status has been stored yet. Stored values always come from saveStatus
     * via name(), so valueOf finds a matching constant.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = wrapper.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        if ((preferences != null) && (preferences.contains("STATUS")))
            status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    public static String getPrefix() {
        return prefix;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty file name fails at once with ERROR_SAVING. Otherwise the
     * playlist is wrapped in a loader held in the field, so a cancel can reach it during the
     * write.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if ((playlist == null) || (fileName == null) || ("".equals(fileName))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            this.playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (this.playlistLoader != null)
                try {
                    this.playlistLoader.save(this, fileName);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(fileName);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(fileName, null);
                }
        }

    }

    /**
     * The status must be persisted as well as kept in the field, because the static is... queries
     * read only the stored copy.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        saveStatus("STATUS", this.status);
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(broadcastPlaylistSaved);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(extraFileName, fileName);
        this.localBroadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences preferences = getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so a status query made right after setStatus
                // returns sees the new value.
                editor.commit();
            }
        }
    }

    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(broadcastError);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(extraStatus, this.status.name());
        if (fileName != null)
            intent.putExtra(extraFileName, fileName);
        if (playlistId != null)
            intent.putExtra(extraPlaylistId, playlistId);
        this.localBroadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These status checks read the persisted status, so callers can ask about state without
     * binding to the service.
     */
    static boolean isExpanding(ContextWrapper wrapper) {
        boolean result = false;
        if (readStatus(wrapper) == PlaylistStatus.EXPANDING) {
            result = true;
        }
        return result;
    }

    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        boolean result = false;
        if ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING)) {
            result = true;
        }
        return result;
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        boolean result = false;
        if ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING)) {
            result = true;
        }
        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A job whose status is SAVING is left running. Otherwise an active load or save is
        // flagged as cancelled and a running or pending expansion is cancelled before the service
        // goes away.
        if ((this.status != PlaylistStatus.SAVING) && (this.playlistLoader != null) && ((this.playlistLoader.isLoading()) || (this.playlistLoader.isSaving())))
            this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if ((this.playlistBuilder != null) && ((this.playlistBuilder.isRunning()) || (this.playlistBuilder.isPending())))
            this.playlistBuilder.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (actionLoad.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra(extraFileName);
                // The fallback of 86400000 ms (24 hours) applies only when the extra is absent.
                // createLoadIntent always sets 0.
                long maxAgeMillis = intent.getLongExtra(extraMaxAgeMillisecs, 86400000L);
                // A null or empty file name skips loading and reports ERROR_LOADING.
                if ((fileName != null) && (!"".equals(fileName))) {
                    Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
                    // A cancel from onStartCommand can arrive through the flag, the loader or the
                    // builder. Any of them turns the result into CANCELLED_LOADING, because
                    // loadPlaylist leaves the status unset on a cancel.
                    if ((!this.cancelled) && ((this.playlistLoader == null) || (!this.playlistLoader.isCancelled())) && ((this.playlistBuilder == null) || (!this.playlistBuilder.isCancelled()))) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction(broadcastPlaylistLoaded);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // The playlist is stored before the broadcast so that receivers
                                // calling getCurrentPlaylist get the new one.
                                currentPlaylist = playlist;
                                broadcast.putExtra(extraFileName, fileName);
                                broadcast.putExtra(extraPlaylistId, playlist.id);
                                this.localBroadcastManager.sendBroadcast(broadcast);
                            }
                        } else {
                            Intent broadcast = new Intent();
                            broadcast.setAction(broadcastPlaylistNotLoaded);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status here was set by loadPlaylist and is STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            broadcast.putExtra(extraStatus, this.status.name());
                            broadcast.putExtra(extraFileName, fileName);
                            this.localBroadcastManager.sendBroadcast(broadcast);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else if (actionExpand.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion builds on whatever playlist was last loaded or expanded. With none,
                // the result is ERROR_EXPANDING and an error broadcast with neither file name nor
                // id.
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.id;
                    // Each id must name a string-array resource; 0 is the default when an extra is
                    // missing.
                    int filesResId = intent.getIntExtra(extraFilesResId, 0);
                    int titlesResId = intent.getIntExtra(extraTitlesResId, 0);
                    int descriptionsResId = intent.getIntExtra(extraDescriptionsResId, 0);
                    int trackTypesResId = intent.getIntExtra(extraTrackTypesResId, 0);
                    String fileName = intent.getStringExtra(extraFileName);
                    // A null file name passes the empty check, so with the flag set the save is
                    // still tried and ends in ERROR_SAVING.
                    boolean saveAfterExpanding = (!"".equals(fileName)) && (intent.getBooleanExtra(extraSaveAfterExpanding, false));
                    Playlist expanded = null;
                    // A cancel that arrived before expansion starts ends the job here, before any
                    // resources are read.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander starts from the current playlist's id and title, and
                            // the metadata copied below carries over, so the expanded playlist
                            // keeps the same identity.
                            this.playlistBuilder = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (this.playlistBuilder != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] description = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                this.playlistBuilder.author = playlist.author;
                                this.playlistBuilder.genre = playlist.genre;
                                this.playlistBuilder.album = playlist.album;
                                this.playlistBuilder.artwork = playlist.artwork;
                                expanded = this.playlistBuilder.addTracks(files, titles, description, trackTypes).build();
                            }
                        }
                    }
                    // Cancellation is checked before success, so a build that returns a playlist
                    // after being cancelled is still reported as cancelled.
                    if ((this.playlistBuilder != null) && (this.playlistBuilder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expanded);
                        if (expanded != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(broadcastPlaylistExpanded);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the current one before the broadcast,
                            // so a save that follows writes the expanded version.
                            currentPlaylist = expanded;
                            broadcast.putExtra(extraPlaylistId, expanded.id);
                            this.localBroadcastManager.sendBroadcast(broadcast);
                        }
                        if (saveAfterExpanding) {
                            savePlaylist(expanded, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (actionSave.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // savePlaylist sets SAVING again, or ERROR_SAVING if there is no current playlist
                // or file name.
                savePlaylist(currentPlaylist, intent.getStringExtra(extraFileName));
            } else if (actionCancel.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // IntentService handles intents one at a time on its worker thread, so a queued cancel
        // would only run after the job it should stop. Handling it here on the main thread sets
        // the flags at once. The intent is still passed to super and later ignored by
        // onHandleIntent.
        if ((intent != null) && (actionCancel.equals(intent.getAction()))) {
            this.cancelled = true;
            if (this.playlistLoader != null)
                this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if (this.playlistBuilder != null)
                this.playlistBuilder.cancel();
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
