/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. LOAD reads a playlist file, rejects it as
 * STALE when it is older than the requested age, and on success stores it in a static field shared
 * with callers and the audio service. EXPAND and SAVE then work on that stored playlist: EXPAND
 * rebuilds it with tracks from four string-array resources and can save the result. Each status
 * change goes through setStatus, which also persists the status so the static queries can read it
 * from other components. A CANCEL is handled on the main thread in onStartCommand, which flags the
 * current loader and expander so that the worker's checks end the running request.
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

public class Audioplayer_1595761143_d9b10673f7_PlaylistManager extends IntentService
{
  /**
   * Shared by every instance and by callers through getCurrentPlaylist and setCurrentPlaylist;
   * LOAD and a successful EXPAND replace it, and EXPAND and SAVE read it.
   */
  private static Playlist currentPlaylist;
  /**
   * Written on the worker thread by onHandleIntent and read on the main thread by onStartCommand
   * and onDestroy, hence volatile.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Set by a CANCEL and not cleared anywhere in this class; LOAD and EXPAND check it before
   * reporting a result.
   */
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcastManager;
  /**
   * In-memory copy of the last status; broadcastError and the PLAYLIST_NOT_LOADED broadcast send
   * its name, so setStatus must run before them.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  public Audioplayer_1595761143_d9b10673f7_PlaylistManager()
  {
    super("Audioplayer_1595761143_d9b10673f7_PlaylistManager");
  }

  /**
   * Passes a max age of 0, which makes loadPlaylist skip the staleness check.
   */
  static Intent createLoadIntent(Context context, String filename)
  {
    Intent intent = new Intent("com.dorsavex.sholawatnissasabyan.Audioplayer_1595761143_d9b10673f7.PlaylistManager.action.LOAD", null, context, Audioplayer_1595761143_d9b10673f7_PlaylistManager.class);
    intent.putExtra("com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.FILENAME", filename);
    intent.putExtra("com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }

  /**
   * Returns the loaded playlist or null and leaves the reason in the status: STALE,
   * CANCELLED_LOADING, ERROR_LOADING or NOT_FOUND, or FRESH on success, where the audio service is
   * told before the caller gets the result.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis)
  {
    this.loader = new Playlist.PlaylistLoader();
    Playlist playlist = null;
    if (this.loader != null)
    {
      PlaylistStatus errorStatus;
      try
      {
        // The time is taken before loading, so the age compares the loader's timestamp with the
        // moment the request began.
        long now = System.currentTimeMillis();
        this.loader.load(this, filename);
        if ((!this.loader.isCancelled()) && (!this.loader.hasFailed()))
        {
          long ageMillis = now - this.loader.timestamp;
          // a max age of zero or less disables the staleness check
          if ((maxAgeMillis > 0L) && ((ageMillis < 0L) || (ageMillis > maxAgeMillis)))
          {
            setStatus(PlaylistStatus.STALE);
            return playlist;
          }
          playlist = this.loader.toPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          AudioService.onPlaylistLoaded(playlist);
        }
        else
        {
          setStatus(this.loader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
        }
        // A cancelled or failed loader also yields null, with the status CANCELLED_LOADING or
        // ERROR_LOADING.
        return playlist;
      }
      catch (FileNotFoundException e)
      {
        errorStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException e)
      {
        e.printStackTrace();
        errorStatus = PlaylistStatus.ERROR_LOADING;
      }
      setStatus(errorStatus);
    }
    return playlist;
  }

  /**
   * Reads the status persisted by setStatus, so it works from any component holding a
   * ContextWrapper; with no stored value it returns UNKNOWN, and Enum.valueOf throws
   * IllegalArgumentException if the stored string names no constant.
   */
  static PlaylistStatus getStatus(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences preferences = contextWrapper.getSharedPreferences("com.dorsavex.sholawatnissasabyan.Audioplayer_1595761143_d9b10673f7.PlaylistManager", Context.MODE_PRIVATE);
    if ((preferences != null) && (preferences.contains("STATUS")))
      return PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    return status;
  }

  /**
   * Common start of the action and broadcast strings used here, such as action.LOAD and
   * broadcast.PLAYLIST_SAVED.
   */
  public static String getActionPrefix()
  {
    return "com.dorsavex.sholawatnissasabyan.Audioplayer_1595761143_d9b10673f7.PlaylistManager.";
  }

  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  /**
   * Saves through a new loader wrapping the playlist. A null playlist, a null or empty filename,
   * or an IOException from save ends in ERROR_SAVING with an error broadcast carrying the
   * filename; success gives SAVED and a PLAYLIST_SAVED broadcast.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    if ((playlist != null) && (filename != null) && (!"".equals(filename)))
    {
      setStatus(PlaylistStatus.SAVING);
      this.loader = new Playlist.PlaylistLoader(playlist);
      if (this.loader == null)
        return;
      try
      {
        this.loader.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(filename);
        return;
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  /**
   * Status changes go through here so that the volatile field and the stored preference hold the
   * same value.
   */
  private void setStatus(PlaylistStatus status)
  {
    this.status = status;
    persistStatus("STATUS", status);
  }

  private void broadcastPlaylistSaved(String filename)
  {
    Intent intent = new Intent();
    intent.setAction("com.dorsavex.sholawatnissasabyan.Audioplayer_1595761143_d9b10673f7.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.FILENAME", filename);
    this.broadcastManager.sendBroadcast(intent);
  }

  private void persistStatus(String key, PlaylistStatus status)
  {
    SharedPreferences preferences = getSharedPreferences("com.dorsavex.sholawatnissasabyan.Audioplayer_1595761143_d9b10673f7.PlaylistManager", Context.MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString(key, status.name());
        // commit writes synchronously, so getStatus sees the new value as soon as setStatus
        // returns.
        editor.commit();
      }
    }
  }

  /**
   * Sends the current status name together with whichever of filename and playlistId are non-null.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.dorsavex.sholawatnissasabyan.Audioplayer_1595761143_d9b10673f7.PlaylistManager.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.STATUS", this.status.name());
    if (filename != null)
      intent.putExtra("com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.FILENAME", filename);
    if (playlistId != null)
      intent.putExtra("com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    this.broadcastManager.sendBroadcast(intent);
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  static boolean isExpanding(ContextWrapper contextWrapper)
  {
    return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = getStatus(contextWrapper);
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = getStatus(contextWrapper);
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    // Every broadcast helper and branch sends through this manager, so it has to be set before any
    // intent is handled.
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // A running load or save is marked CANCELLED, except while the status is SAVING; a pending or
    // running expander is cancelled too.
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isLoading()) || (this.loader.isSaving())))
      this.loader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
    if ((this.expander != null) && ((this.expander.isPending()) || (this.expander.isRunning())))
      this.expander.cancel();
    super.onDestroy();
  }

  /**
   * IntentService delivers one intent at a time on its worker thread, so LOAD, EXPAND and SAVE
   * never run at the same time in one instance.
   */
  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.dorsavex.sholawatnissasabyan.Audioplayer_1595761143_d9b10673f7.PlaylistManager.action.LOAD".equals(action))
      {
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra("com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.FILENAME");
        // Without this extra the limit is 86,400,000 ms; createLoadIntent always sets it to 0.
        long maxAgeMillis = intent.getLongExtra("com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if ((filename != null) && (!"".equals(filename)))
        {
          Playlist playlist = loadPlaylist(filename, maxAgeMillis);
          // A cancel seen here overrides the load result: the flag, a cancelled loader or a
          // cancelled expander turns it into CANCELLED_LOADING and an error broadcast.
          if ((!this.cancelled) && ((this.loader == null) || (!this.loader.isCancelled())) && ((this.expander == null) || (!this.expander.isCancelled())))
          {
            if (playlist != null)
            {
              if (playlist != null)
              {
                Intent loadedIntent = new Intent();
                loadedIntent.setAction("com.dorsavex.sholawatnissasabyan.Audioplayer_1595761143_d9b10673f7.PlaylistManager.broadcast.PLAYLIST_LOADED");
                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The static playlist is replaced before the broadcast goes out, so receivers can
                // read it through getCurrentPlaylist.
                currentPlaylist = playlist;
                loadedIntent.putExtra("com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.FILENAME", filename);
                loadedIntent.putExtra("com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                this.broadcastManager.sendBroadcast(loadedIntent);
              }
              return;
            }
            // A null result that was not cancelled is reported with the status loadPlaylist left,
            // for example STALE or NOT_FOUND.
            Intent notLoadedIntent = new Intent();
            notLoadedIntent.setAction("com.dorsavex.sholawatnissasabyan.Audioplayer_1595761143_d9b10673f7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            notLoadedIntent.putExtra("com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.STATUS", this.status.name());
            notLoadedIntent.putExtra("com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.FILENAME", filename);
            this.broadcastManager.sendBroadcast(notLoadedIntent);
            return;
          }
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
          return;
        }
        // A null or empty filename never reaches the loader.
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(filename, null);
        return;
      }
      if ("com.dorsavex.sholawatnissasabyan.Audioplayer_1595761143_d9b10673f7.PlaylistManager.action.EXPAND".equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        // EXPAND works on the playlist stored by a previous LOAD or by setCurrentPlaylist; with
        // none it ends in ERROR_EXPANDING and a broadcast with neither filename nor id.
        Playlist playlist = currentPlaylist;
        if (playlist != null)
        {
          String playlistId = playlist.id;
          boolean saveAfterExpanding = false;
          // Each id must name a string-array resource; a missing extra leaves 0, which
          // getStringArray rejects with Resources.NotFoundException.
          int filesResId = intent.getIntExtra("com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = intent.getIntExtra("com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = intent.getIntExtra("com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId = intent.getIntExtra("com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String filename = intent.getStringExtra("com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.FILENAME");
          // A null filename passes this test too, and savePlaylist then rejects it with
          // ERROR_SAVING.
          if ((!"".equals(filename)) && (intent.getBooleanExtra("com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)))
            saveAfterExpanding = true;
          Playlist expandedPlaylist;
          if (this.cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.id);
            expandedPlaylist = null;
            return;
          }
          else if (playlist != null)
          {
            Resources resources = getResources();
            if (resources != null)
            {
              this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
              if (this.expander != null)
              {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                // The expander takes the playlist's author, album, description and image before
                // the resource tracks are added and the new playlist is built.
                Playlist.PlaylistExpander playlistExpander = this.expander;
                playlistExpander.author = playlist.author;
                playlistExpander.album = playlist.album;
                playlistExpander.description = playlist.description;
                playlistExpander.imageUrl = playlist.imageUrl;
                expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
              }
              else
              {
                expandedPlaylist = null;
              }
            }
            else
            {
              expandedPlaylist = null;
            }
          }
          else
          {
            expandedPlaylist = null;
          }
          // A CANCEL handled on the main thread during the build is detected only here, and the
          // built playlist is then discarded.
          if ((this.expander != null) && (this.expander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
            return;
          }
          if (expandedPlaylist != null)
          {
            // The audio service is told first, then the static playlist is replaced and
            // PLAYLIST_EXPANDED is sent, and only after that does the optional save run on the
            // expanded playlist.
            setStatus(PlaylistStatus.EXPANDED);
            AudioService.onPlaylistExpanded(expandedPlaylist);
            if (expandedPlaylist != null)
            {
              Intent expandedIntent = new Intent();
              expandedIntent.setAction("com.dorsavex.sholawatnissasabyan.Audioplayer_1595761143_d9b10673f7.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
              currentPlaylist = expandedPlaylist;
              expandedIntent.putExtra("com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
              this.broadcastManager.sendBroadcast(expandedIntent);
            }
            if (saveAfterExpanding)
            {
              savePlaylist(expandedPlaylist, filename);
              return;
            }
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
          return;
        }
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      if ("com.dorsavex.sholawatnissasabyan.Audioplayer_1595761143_d9b10673f7.PlaylistManager.action.SAVE".equals(action))
      {
        setStatus(PlaylistStatus.SAVING);
        // With no current playlist the save fails with ERROR_SAVING.
        savePlaylist(currentPlaylist, intent.getStringExtra("com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.FILENAME"));
        return;
      }
      // CANCEL is handled in onStartCommand
    }
  }

  /**
   * Runs on the main thread before the intent is queued, so a CANCEL takes effect while the worker
   * is busy; the intent still goes to super, and once queued it matches no branch in
   * onHandleIntent.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if ((intent != null) && ("com.dorsavex.sholawatnissasabyan.Audioplayer_1595761143_d9b10673f7.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      this.cancelled = true;
      if (this.loader != null)
        this.loader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
      if (this.expander != null)
        this.expander.cancel();
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
