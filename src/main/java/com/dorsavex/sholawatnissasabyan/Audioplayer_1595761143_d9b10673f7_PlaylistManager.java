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
 * Runs LOAD, EXPAND and SAVE intents one at a time on the IntentService worker thread. CANCEL is
 * acted on in onStartCommand on the main thread, so it can reach a job that is already running.
 * Every status change is persisted, so the static queries below work without a service instance.
 */
public class Audioplayer_1595761143_d9b10673f7_PlaylistManager extends IntentService
{
  /**
   * Static, so it outlives the service instance. Only a successful load or expand replaces it, and
   * EXPAND and SAVE read it.
   */
  private static Playlist currentPlaylist;
  /**
   * Volatile because onStartCommand and onDestroy write these on the main thread while
   * onHandleIntent reads them on the worker thread.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcastManager;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  public Audioplayer_1595761143_d9b10673f7_PlaylistManager()
  {
    super("Audioplayer_1595761143_d9b10673f7_PlaylistManager");
  }

  static Intent createLoadIntent(Context paramContext, String paramString)
  {
    Intent localIntent = new Intent("com.dorsavex.sholawatnissasabyan.Audioplayer_1595761143_d9b10673f7.PlaylistManager.action.LOAD", null, paramContext, Audioplayer_1595761143_d9b10673f7_PlaylistManager.class);
    localIntent.putExtra("com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.FILENAME", paramString);
    // A max age of 0 disables the staleness check. An intent without this extra gets one day
    // (86400000 ms) instead.
    localIntent.putExtra("com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return localIntent;
  }

  private Playlist loadPlaylist(String paramString, long paramLong)
  {
    this.loader = new Playlist.PlaylistLoader();
    Playlist.PlaylistLoader localLoader = this.loader;
    Playlist localPlaylist = null;
    if (localLoader != null)
    {
      PlaylistStatus localErrorStatus;
      try
      {
        // Taken before load(), so the age below does not count the time spent loading.
        long l1 = System.currentTimeMillis();
        this.loader.load(this, paramString);
        if ((!this.loader.isCancelled()) && (!this.loader.hasFailed()))
        {
          // Age of the stored data. For example, now 90000000 minus timestamp 0 gives 90000000,
          // which is older than one day. A negative age means the timestamp is in the future, and
          // that also counts as stale.
          long l2 = l1 - this.loader.timestamp;
          // a max age of zero or less disables the staleness check
          if ((paramLong > 0L) && ((l2 < 0L) || (l2 > paramLong)))
          {
            // Stale data returns null without building a playlist or notifying AudioService.
            setStatus(PlaylistStatus.STALE);
            return localPlaylist;
          }
          localPlaylist = this.loader.toPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          AudioService.onPlaylistLoaded(localPlaylist);
        }
        else
        {
          setStatus(this.loader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
        }
        // A cancelled or failed loader also yields null, with the status CANCELLED_LOADING or
        // ERROR_LOADING.
        return localPlaylist;
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
        // FileNotFoundException must stay caught before IOException, its superclass, or NOT_FOUND
        // would never be set.
        localErrorStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
        localErrorStatus = PlaylistStatus.ERROR_LOADING;
      }
      setStatus(localErrorStatus);
    }
    return localPlaylist;
  }

  /**
   * Reads the last persisted status from any context. valueOf throws if the stored string is not a
   * PlaylistStatus name.
   */
  static PlaylistStatus getStatus(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = PlaylistStatus.UNKNOWN;
    // The preferences file name must match the one used in persistStatus.
    SharedPreferences localSharedPreferences = paramContextWrapper.getSharedPreferences("com.dorsavex.sholawatnissasabyan.Audioplayer_1595761143_d9b10673f7.PlaylistManager", 0);
    if ((localSharedPreferences != null) && (localSharedPreferences.contains("STATUS")))
      return PlaylistStatus.valueOf(localSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    return localPlaylistStatus;
  }

  public static String getActionPrefix()
  {
    return "com.dorsavex.sholawatnissasabyan.Audioplayer_1595761143_d9b10673f7.PlaylistManager.";
  }

  static void setCurrentPlaylist(Playlist paramPlaylist)
  {
    currentPlaylist = paramPlaylist;
  }

  /**
   * A null playlist, or a null or empty filename, skips the save. It then reports ERROR_SAVING
   * with that filename, which may be null, just as a failed write does.
   */
  private void savePlaylist(Playlist paramPlaylist, String paramString)
  {
    if ((paramPlaylist != null) && (paramString != null) && (!"".equals(paramString)))
    {
      setStatus(PlaylistStatus.SAVING);
      this.loader = new Playlist.PlaylistLoader(paramPlaylist);
      if (this.loader == null)
        return;
      try
      {
        if (false)
          throw (IOException) null;
        this.loader.save(this, paramString);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(paramString);
        return;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(paramString, null);
  }

  /**
   * The field feeds the error broadcasts and the persisted copy feeds getStatus. Call this before
   * broadcastError so the broadcast carries the new status.
   */
  private void setStatus(PlaylistStatus paramPlaylistStatus)
  {
    this.status = paramPlaylistStatus;
    persistStatus("STATUS", paramPlaylistStatus);
  }

  private void broadcastPlaylistSaved(String paramString)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.dorsavex.sholawatnissasabyan.Audioplayer_1595761143_d9b10673f7.PlaylistManager.broadcast.PLAYLIST_SAVED");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.FILENAME", paramString);
    this.broadcastManager.sendBroadcast(localIntent);
  }

  private void persistStatus(String paramString, PlaylistStatus paramPlaylistStatus)
  {
    SharedPreferences localSharedPreferences = getSharedPreferences("com.dorsavex.sholawatnissasabyan.Audioplayer_1595761143_d9b10673f7.PlaylistManager", 0);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString(paramString, paramPlaylistStatus.name());
        // commit() writes synchronously, so getStatus sees the new value as soon as this returns.
        localEditor.commit();
      }
    }
  }

  private void broadcastError(String paramString1, String paramString2)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.dorsavex.sholawatnissasabyan.Audioplayer_1595761143_d9b10673f7.PlaylistManager.broadcast.ERROR");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.STATUS", this.status.name());
    if (paramString1 != null)
      localIntent.putExtra("com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.FILENAME", paramString1);
    if (paramString2 != null)
      localIntent.putExtra("com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.PLAYLIST_ID", paramString2);
    this.broadcastManager.sendBroadcast(localIntent);
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  static boolean isExpanding(ContextWrapper paramContextWrapper)
  {
    return getStatus(paramContextWrapper) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = getStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.LOADING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = getStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.SAVING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    // Every broadcast goes through this manager, so it must be set before the first intent is
    // handled.
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // While the status is SAVING the loader is left running, so a save is not cut short. Under any
    // other status, a loader that is still loading or saving is marked cancelled.
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isLoading()) || (this.loader.isSaving())))
      this.loader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
    // Only a pending or running expander is cancelled.
    if ((this.expander != null) && ((this.expander.isPending()) || (this.expander.isRunning())))
      this.expander.cancel();
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent paramIntent)
  {
    if (paramIntent != null)
    {
      String str1 = paramIntent.getAction();
      if ("com.dorsavex.sholawatnissasabyan.Audioplayer_1595761143_d9b10673f7.PlaylistManager.action.LOAD".equals(str1))
      {
        setStatus(PlaylistStatus.LOADING);
        String str2 = paramIntent.getStringExtra("com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.FILENAME");
        // Defaults to one day when the extra is absent.
        long l = paramIntent.getLongExtra("com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        // A null or empty filename is reported as ERROR_LOADING without creating a loader.
        if ((str2 != null) && (!"".equals(str2)))
        {
          Playlist localPlaylist = loadPlaylist(str2, l);
          // A cancel from any source overrides the load result and is reported as
          // CANCELLED_LOADING.
          if ((!this.cancelled) && ((this.loader == null) || (!this.loader.isCancelled())) && ((this.expander == null) || (!this.expander.isCancelled())))
          {
            if (localPlaylist != null)
            {
              if (localPlaylist != null)
              {
                Intent localIntent2 = new Intent();
                localIntent2.setAction("com.dorsavex.sholawatnissasabyan.Audioplayer_1595761143_d9b10673f7.PlaylistManager.broadcast.PLAYLIST_LOADED");
                localIntent2.addCategory("android.intent.category.DEFAULT");
                // Set before sending, so receivers calling getCurrentPlaylist see the new
                // playlist.
                currentPlaylist = localPlaylist;
                localIntent2.putExtra("com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.FILENAME", str2);
                localIntent2.putExtra("com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.PLAYLIST_ID", localPlaylist.id);
                this.broadcastManager.sendBroadcast(localIntent2);
              }
              return;
            }
            Intent localIntent1 = new Intent();
            localIntent1.setAction("com.dorsavex.sholawatnissasabyan.Audioplayer_1595761143_d9b10673f7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            localIntent1.addCategory("android.intent.category.DEFAULT");
            // Carries the reason, such as STALE, NOT_FOUND or ERROR_LOADING.
            localIntent1.putExtra("com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.STATUS", this.status.name());
            localIntent1.putExtra("com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.FILENAME", str2);
            this.broadcastManager.sendBroadcast(localIntent1);
            return;
          }
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(str2, null);
          return;
        }
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(str2, null);
        return;
      }
      if ("com.dorsavex.sholawatnissasabyan.Audioplayer_1595761143_d9b10673f7.PlaylistManager.action.EXPAND".equals(str1))
      {
        // Expanding needs a current playlist. Without one, the job ends as ERROR_EXPANDING with
        // neither filename nor id.
        setStatus(PlaylistStatus.EXPANDING);
        Playlist localPlaylist2 = currentPlaylist;
        if (localPlaylist2 != null)
        {
          String str4 = localPlaylist2.id;
          boolean bool2 = false;
          // All four array resource ids must be supplied. The default 0 is not a valid resource
          // id, and getStringArray throws for it.
          int i = paramIntent.getIntExtra("com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.FILES_RES_ID", 0);
          int j = paramIntent.getIntExtra("com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.TITLES_RES_ID", 0);
          int k = paramIntent.getIntExtra("com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int m = paramIntent.getIntExtra("com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String str5 = paramIntent.getStringExtra("com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.FILENAME");
          // Saving after expansion needs both the flag and a non-empty filename. A null filename
          // passes this test, but savePlaylist rejects it.
          if ((!"".equals(str5)) && (paramIntent.getBooleanExtra("com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)))
            bool2 = true;
          Playlist localPlaylist1;
          if (this.cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, localPlaylist2.id);
            localPlaylist1 = null;
            return;
          }
          else if (localPlaylist2 != null)
          {
            Resources localResources = getResources();
            if (localResources != null)
            {
              this.expander = new Playlist.PlaylistExpander(localPlaylist2.id, localPlaylist2.name);
              if (this.expander != null)
              {
                String[] arrayOfString1 = localResources.getStringArray(i);
                String[] arrayOfString2 = localResources.getStringArray(j);
                String[] arrayOfString3 = localResources.getStringArray(k);
                String[] arrayOfString4 = localResources.getStringArray(m);
                Playlist.PlaylistExpander localPlaylistExpander = this.expander;
                // Metadata is carried over from the current playlist; only the tracks come from
                // the resource arrays.
                localPlaylistExpander.author = localPlaylist2.author;
                localPlaylistExpander.album = localPlaylist2.album;
                localPlaylistExpander.description = localPlaylist2.description;
                localPlaylistExpander.imageUrl = localPlaylist2.imageUrl;
                localPlaylist1 = localPlaylistExpander.addTracks(arrayOfString1, arrayOfString2, arrayOfString3, arrayOfString4).build();
              }
              else
              {
                localPlaylist1 = null;
              }
            }
            else
            {
              localPlaylist1 = null;
            }
          }
          else
          {
            localPlaylist1 = null;
          }
          // Checked after build(), so a cancel that arrives during expansion discards the result
          // and leaves currentPlaylist unchanged.
          if ((this.expander != null) && (this.expander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, str4);
            return;
          }
          if (localPlaylist1 != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            AudioService.onPlaylistExpanded(localPlaylist1);
            if (localPlaylist1 != null)
            {
              Intent localIntent3 = new Intent();
              localIntent3.setAction("com.dorsavex.sholawatnissasabyan.Audioplayer_1595761143_d9b10673f7.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              localIntent3.addCategory("android.intent.category.DEFAULT");
              // Set before sending, as for the loaded broadcast.
              currentPlaylist = localPlaylist1;
              localIntent3.putExtra("com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.PLAYLIST_ID", localPlaylist1.id);
              this.broadcastManager.sendBroadcast(localIntent3);
            }
            if (bool2)
            {
              // Runs after the EXPANDED broadcast, so the status then moves on to SAVED or
              // ERROR_SAVING.
              savePlaylist(localPlaylist1, str5);
              return;
            }
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, str4);
          }
          return;
        }
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      if ("com.dorsavex.sholawatnissasabyan.Audioplayer_1595761143_d9b10673f7.PlaylistManager.action.SAVE".equals(str1))
      {
        // Saves whatever playlist is current. If there is none, the result is ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, paramIntent.getStringExtra("com.dorsavex.sholawatnissasabyan.PlaylistManager.extra.FILENAME"));
        return;
      }
      // CANCEL is handled in onStartCommand
      "com.dorsavex.sholawatnissasabyan.Audioplayer_1595761143_d9b10673f7.PlaylistManager.action.CANCEL".equals(str1);
    }
  }

  /**
   * Runs on the main thread before the intent is queued, which lets CANCEL flag the job in
   * progress. stopSelf() ends the service even with intents still queued.
   */
  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    if ((paramIntent != null) && ("com.dorsavex.sholawatnissasabyan.Audioplayer_1595761143_d9b10673f7.PlaylistManager.action.CANCEL".equals(paramIntent.getAction())))
    {
      this.cancelled = true;
      if (this.loader != null)
        this.loader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
      if (this.expander != null)
        this.expander.cancel();
      stopSelf();
    }
    // CANCEL is still passed on and can reach onHandleIntent, where it is ignored.
    return super.onStartCommand(paramIntent, paramInt1, paramInt2);
  }
}
