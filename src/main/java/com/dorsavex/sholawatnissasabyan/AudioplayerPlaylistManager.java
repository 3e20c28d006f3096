/*
 * IntentService that loads, expands and saves one shared static playlist, handling LOAD, EXPAND
 * and SAVE intents one at a time on its worker thread. A CANCEL intent is caught in onStartCommand
 * before it is queued, so it can flag a job that is already running. Each step records a
 * PlaylistStatus both in a volatile field and in private SharedPreferences, so other components
 * can poll readStatus and its helpers. Results go out as local broadcasts carrying the file name,
 * playlist id or status. A successful load or expand replaces currentPlaylist and notifies
 * AudioService.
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

public class AudioplayerPlaylistManager extends IntentService
{
  /**
   * Replaced for each load or save. It is volatile because onStartCommand and onDestroy read it on
   * the main thread while the worker uses it.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  /**
   * In-memory copy of the last status; readStatus uses the persisted copy instead.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private LocalBroadcastManager broadcastManager;
  /**
   * Shared across service instances and with callers through the static accessors. LOAD and EXPAND
   * replace it, and EXPAND and SAVE read it.
   */
  private static Playlist currentPlaylist;
  /**
   * Set by a CANCEL intent and never cleared in this class, so later jobs in the same instance
   * also see it.
   */
  private volatile boolean cancelled;

  public AudioplayerPlaylistManager()
  {
    // The name labels the worker thread that IntentService creates.
    super("Audioplayer_1595762298_834c03cf88_PlaylistManager");
  }

  // A max age of 0 or less skips the staleness check.
  private Playlist loadPlaylist(String fileName, long maxAgeMillis)
  {
    // Opens the file first to check for cancellation or failure and to read its timestamp, and
    // loads the body only after that. Every path except success returns null after setting a
    // status; success sets FRESH.
    this.loader = new Playlist.PlaylistLoader();
    Playlist playlist = null;
    if (this.loader != null)
    {
      PlaylistStatus errorStatus;
      try
      {
        // The clock is read before the open, so age is measured from the start of this call.
        long now = System.currentTimeMillis();
        this.loader.open(this, fileName);
        // A cancelled or failed open returns null with the status CANCELLED_LOADING or
        // ERROR_LOADING.
        if ((this.loader.isCancelled()) || (this.loader.hasFailed()))
        {
          setStatus(this.loader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
          return playlist;
        }
        // With the one-day default of 86400000 ms, a file stamped 90000000 ms before now is STALE.
        // A negative age, meaning a timestamp in the future, is also STALE.
        long age = now - this.loader.timestamp;
        if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis)))
        {
          setStatus(PlaylistStatus.STALE);
          return playlist;
        }
        playlist = this.loader.load(this);
        setStatus(PlaylistStatus.FRESH);
        // AudioService hears of the load here, before onHandleIntent checks for cancellation.
        AudioService.onPlaylistLoaded(playlist);
        return playlist;
      }
      catch (FileNotFoundException notFound)
      {
        errorStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
        errorStatus = PlaylistStatus.ERROR_LOADING;
      }
      setStatus(errorStatus);
    }
    return playlist;
  }

  static Intent createLoadIntent(Context context, String fileName)
  {
    // Max age 0 makes loads started through this intent skip the staleness check. Without the
    // extra, onHandleIntent would use one day.
    Intent intent = new Intent("com.exampledev.sholawatnissasabyan.Audioplayer_1595762298_834c03cf88.PlaylistManager.action.LOAD", null, context, AudioplayerPlaylistManager.class);
    intent.putExtra("com.exampledev.sholawatnissasabyan.PlaylistManager.extra.FILENAME", fileName);
    intent.putExtra("com.exampledev.sholawatnissasabyan.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }

  static PlaylistStatus readStatus(ContextWrapper contextWrapper)
  {
    // Reads what setStatus persisted, so it works from any context. It returns UNKNOWN when the
    // key is absent, and valueOf throws if the stored string names no constant.
    PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences preferences = contextWrapper.getSharedPreferences("com.exampledev.sholawatnissasabyan.Audioplayer_1595762298_834c03cf88.PlaylistManager", Context.MODE_PRIVATE);
    if ((preferences != null) && (preferences.contains("STATUS")))
      playlistStatus = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    return playlistStatus;
  }

  static boolean isExpanding(ContextWrapper contextWrapper)
  {
    // These helpers test the persisted status. EXPANDING counts as busy for both the loading and
    // the saving checks.
    return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
  {
    PlaylistStatus playlistStatus = readStatus(contextWrapper);
    return (playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
  {
    PlaylistStatus playlistStatus = readStatus(contextWrapper);
    return (playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }

  public static String getActionPrefix()
  {
    return "com.exampledev.sholawatnissasabyan.Audioplayer_1595762298_834c03cf88.PlaylistManager.";
  }

  static Playlist getCurrentPlaylist()
  {
    // The worker thread also assigns this field directly after a successful load or expand.
    return currentPlaylist;
  }

  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  private void savePlaylist(Playlist playlist, String fileName)
  {
    // A null playlist, or a null or empty name, fails as ERROR_SAVING before any file is touched.
    if ((playlist == null) || (fileName == null) || ("".equals(fileName)))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(fileName, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);
    // A new loader wraps the playlist. While the status is SAVING, onDestroy leaves this loader
    // alone.
    this.loader = new Playlist.PlaylistLoader(playlist);
    if (this.loader == null)
      return;
    try
    {
      this.loader.save(this, fileName);
      setStatus(PlaylistStatus.SAVED);
      broadcastSaved(fileName);
      return;
    }
    catch (IOException ioException)
    {
      ioException.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(fileName, null);
    }
  }

  private void setStatus(PlaylistStatus playlistStatus)
  {
    // The field and the persisted value always change together. commit writes synchronously, so
    // readStatus elsewhere sees the new value once this returns.
    this.status = playlistStatus;
    saveStatus("STATUS", playlistStatus);
  }

  private void saveStatus(String key, PlaylistStatus playlistStatus)
  {
    SharedPreferences preferences = getSharedPreferences("com.exampledev.sholawatnissasabyan.Audioplayer_1595762298_834c03cf88.PlaylistManager", Context.MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString(key, playlistStatus.name());
        editor.commit();
      }
    }
  }

  private void broadcastError(String fileName, String playlistId)
  {
    // Carries the current status name, so callers set the status before calling this. File name
    // and id are added only when non-null.
    Intent intent = new Intent();
    intent.setAction("com.exampledev.sholawatnissasabyan.Audioplayer_1595762298_834c03cf88.PlaylistManager.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.exampledev.sholawatnissasabyan.PlaylistManager.extra.STATUS", this.status.name());
    if (fileName != null)
      intent.putExtra("com.exampledev.sholawatnissasabyan.PlaylistManager.extra.FILENAME", fileName);
    if (playlistId != null)
      intent.putExtra("com.exampledev.sholawatnissasabyan.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    // broadcastManager is assigned in onCreate, which runs before any intent is handled.
    this.broadcastManager.sendBroadcast(intent);
  }

  private void broadcastSaved(String fileName)
  {
    Intent intent = new Intent();
    intent.setAction("com.exampledev.sholawatnissasabyan.Audioplayer_1595762298_834c03cf88.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.exampledev.sholawatnissasabyan.PlaylistManager.extra.FILENAME", fileName);
    this.broadcastManager.sendBroadcast(intent);
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // A pending or running load is marked cancelled only when no save is under way. A pending or
    // running expander is cancelled in every case.
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isPending()) || (this.loader.isRunning())))
      this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    if ((this.expander != null) && ((this.expander.isPending()) || (this.expander.isRunning())))
      this.expander.cancel();
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.exampledev.sholawatnissasabyan.Audioplayer_1595762298_834c03cf88.PlaylistManager.action.LOAD".equals(action))
      {
        // LOADING is persisted before the name is checked, so isLoadingOrExpanding reports busy
        // for the whole job.
        setStatus(PlaylistStatus.LOADING);
        String fileName = intent.getStringExtra("com.exampledev.sholawatnissasabyan.PlaylistManager.extra.FILENAME");
        // Without the extra the default is 86400000 ms, one day.
        long maxAgeMillis = intent.getLongExtra("com.exampledev.sholawatnissasabyan.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if (fileName == null || "".equals(fileName))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(fileName, null);
          return;
        }
        Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
        // Cancellation overrides any result: a playlist that loaded, and was already passed to
        // AudioService, is dropped and reported as CANCELLED_LOADING.
        if ((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
        {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(fileName, null);
          return;
        }
        if (playlist != null)
        {
          if (playlist != null)
          {
            Intent loadedIntent = new Intent();
            loadedIntent.setAction("com.exampledev.sholawatnissasabyan.Audioplayer_1595762298_834c03cf88.PlaylistManager.broadcast.PLAYLIST_LOADED");
            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // currentPlaylist is replaced before the broadcast, so a receiver calling
            // getCurrentPlaylist sees the new playlist.
            currentPlaylist = playlist;
            loadedIntent.putExtra("com.exampledev.sholawatnissasabyan.PlaylistManager.extra.FILENAME", fileName);
            loadedIntent.putExtra("com.exampledev.sholawatnissasabyan.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            this.broadcastManager.sendBroadcast(loadedIntent);
          }
          return;
        }
        Intent notLoadedIntent = new Intent();
        notLoadedIntent.setAction("com.exampledev.sholawatnissasabyan.Audioplayer_1595762298_834c03cf88.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Tells receivers why nothing loaded: STALE, NOT_FOUND or ERROR_LOADING.
        notLoadedIntent.putExtra("com.exampledev.sholawatnissasabyan.PlaylistManager.extra.STATUS", this.status.name());
        notLoadedIntent.putExtra("com.exampledev.sholawatnissasabyan.PlaylistManager.extra.FILENAME", fileName);
        this.broadcastManager.sendBroadcast(notLoadedIntent);
        return;
      }
      if ("com.exampledev.sholawatnissasabyan.Audioplayer_1595762298_834c03cf88.PlaylistManager.action.EXPAND".equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        // Expansion works on the playlist already held in currentPlaylist; with none it fails at
        // once as ERROR_EXPANDING.
        Playlist source = currentPlaylist;
        if (source == null)
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
          return;
        }
        String playlistId = source.id;
        // The four ids name string-array resources, which are read as the file, title, description
        // and track-type columns passed to addTracks.
        int filesResId = intent.getIntExtra("com.exampledev.sholawatnissasabyan.PlaylistManager.extra.FILES_RES_ID", 0);
        int titlesResId = intent.getIntExtra("com.exampledev.sholawatnissasabyan.PlaylistManager.extra.TITLES_RES_ID", 0);
        int descriptionsResId = intent.getIntExtra("com.exampledev.sholawatnissasabyan.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
        int trackTypesResId = intent.getIntExtra("com.exampledev.sholawatnissasabyan.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
        String fileName = intent.getStringExtra("com.exampledev.sholawatnissasabyan.PlaylistManager.extra.FILENAME");
        boolean saveAfterExpanding = false;
        // The flag is read whenever the name is not empty, including a null name. In that case
        // savePlaylist later rejects the null and sets ERROR_SAVING.
        if (!"".equals(fileName))
          saveAfterExpanding = intent.getBooleanExtra("com.exampledev.sholawatnissasabyan.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
        Playlist expanded = null;
        // A cancel that arrived before this point stops the job before any resources are read.
        if (this.cancelled)
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, source.id);
          return;
        }
        else if (source != null)
        {
          Resources resources = getResources();
          if (resources != null)
          {
            // The expander takes the source's id and name, then its author, image, description and
            // link, so the result keeps the source's metadata with the resource tracks added.
            this.expander = new Playlist.PlaylistExpander(source.id, source.name);
            if (this.expander != null)
            {
              String[] files = resources.getStringArray(filesResId);
              String[] titles = resources.getStringArray(titlesResId);
              String[] descriptions = resources.getStringArray(descriptionsResId);
              String[] trackTypes = resources.getStringArray(trackTypesResId);
              Playlist.PlaylistExpander playlistExpander = this.expander;
              playlistExpander.author = source.author;
              playlistExpander.imageUrl = source.imageUrl;
              playlistExpander.description = source.description;
              playlistExpander.link = source.link;
              expanded = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
            }
          }
        }
        // Cancellation during the build discards the result, even when build returned a playlist.
        if ((this.expander != null) && (this.expander.isCancelled()))
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlistId);
          return;
        }
        if (expanded != null)
        {
          // EXPANDED is set and AudioService notified before currentPlaylist is replaced and the
          // broadcast is sent. A requested save then moves the status on to SAVED or ERROR_SAVING.
          setStatus(PlaylistStatus.EXPANDED);
          AudioService.onPlaylistExpanded(expanded);
          if (expanded != null)
          {
            Intent expandedIntent = new Intent();
            expandedIntent.setAction("com.exampledev.sholawatnissasabyan.Audioplayer_1595762298_834c03cf88.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = expanded;
            expandedIntent.putExtra("com.exampledev.sholawatnissasabyan.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
            this.broadcastManager.sendBroadcast(expandedIntent);
          }
          if (saveAfterExpanding)
            savePlaylist(expanded, fileName);
          return;
        }
        // A null build result ends as ERROR_EXPANDING and carries the source playlist's id.
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, playlistId);
        return;
      }
      if ("com.exampledev.sholawatnissasabyan.Audioplayer_1595762298_834c03cf88.PlaylistManager.action.SAVE".equals(action))
      {
        // Saves whatever currentPlaylist holds when this job runs, to the file named in the
        // intent.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, intent.getStringExtra("com.exampledev.sholawatnissasabyan.PlaylistManager.extra.FILENAME"));
      }
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // This runs on the main thread as each intent arrives, before it is queued, so CANCEL reaches
    // a job already running on the worker. The CANCEL intent is still passed on, and
    // onHandleIntent matches none of its actions.
    if ((intent != null) && ("com.exampledev.sholawatnissasabyan.Audioplayer_1595762298_834c03cf88.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      this.cancelled = true;
      if (this.loader != null)
        this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      if (this.expander != null)
        this.expander.cancel();
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
