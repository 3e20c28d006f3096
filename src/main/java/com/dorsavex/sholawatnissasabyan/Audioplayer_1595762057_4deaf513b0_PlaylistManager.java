/*
 * Runs playlist loading, expanding and saving as queued work on one background thread, and reports
 * each outcome through local broadcasts. A successful load or expand becomes the single static
 * current playlist. EXPAND and SAVE work on that playlist, so a LOAD or setCurrentPlaylist must
 * come first. Each status change is written to shared preferences under "STATUS", so the static
 * status checks can read it without a service instance. CANCEL is handled early in onStartCommand
 * on the main thread, while onHandleIntent may still be running. It sets volatile flags and loader
 * or expander state that the running work checks once it returns.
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

public class Audioplayer_1595762057_4deaf513b0_PlaylistManager extends IntentService
{

   /**
    * One playlist shared by all instances and static callers. It is set only after a successful,
    * uncancelled load or expansion, or through setCurrentPlaylist.
    */
   private static Playlist currentPlaylist;
   /**
    * Volatile because onDestroy reads it on the main thread while onHandleIntent writes it on the
    * worker thread.
    */
   private volatile PlaylistStatus status;
   /**
    * Set only by CANCEL and never cleared, so every later LOAD or EXPAND handled by this instance
    * reports a cancelled status.
    */
   private volatile boolean cancelled;
   private LocalBroadcastManager broadcaster;
   /**
    * Replaced on each load or save and kept in a field so CANCEL and onDestroy can mark the
    * current one CANCELLED from the main thread.
    */
   private volatile Playlist.PlaylistLoader playlistLoader;
   private volatile Playlist.PlaylistExpander playlistExpander;

   /**
    * Builds an explicit LOAD intent. A max age of 0 makes loadPlaylist accept a file of any age,
    * overriding the one-day default used when the extra is absent.
    */
   static Intent createLoadIntent(final Context context, final String filename)
   {
      final Intent intent = new Intent(getActionPrefix() + "action.LOAD", null, context, Audioplayer_1595762057_4deaf513b0_PlaylistManager.class);
      intent.putExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.FILENAME", filename);
      intent.putExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
      return intent;
   }

   public Audioplayer_1595762057_4deaf513b0_PlaylistManager()
   {
      super("Audioplayer_1595762057_4deaf513b0_PlaylistManager");
      status = PlaylistStatus.UNKNOWN;
   }

   /**
    * Returns a playlist only when the file opens, is not cancelled or failed, and is young enough.
    * Every outcome sets a status first. For example, a max age of 86400000 and a file modified two
    * hours ago gives an age of 7200000, so it loads. A file dated in the future gives a negative
    * age and is STALE unless the max age is non-positive. An IOException thrown by load itself
    * ends as ERROR_LOADING.
    */
   private Playlist loadPlaylist(final String filename, final long maxAgeMilliSecs)
   {
      Playlist playlist = null;
      final long now = System.currentTimeMillis();
      playlistLoader = new Playlist.PlaylistLoader();
      if (playlistLoader != null)
      {
         try
         {
            playlistLoader.open(this, filename);
            // A cancelled or failed open sets CANCELLED_LOADING or ERROR_LOADING and returns null.
            if (!playlistLoader.isCancelled() && !playlistLoader.isFailed())
            {
               final long fileDateMilliSecs = playlistLoader.lastModifiedMillis;
               final long ageMilliSecs = now - fileDateMilliSecs;
               // A non-positive maximum age accepts a playlist of any age
               if (maxAgeMilliSecs <= 0 || (ageMilliSecs >= 0 && ageMilliSecs <= maxAgeMilliSecs))
               {
                  playlist = playlistLoader.load(this);
                  setStatus(PlaylistStatus.FRESH);
                  // AudioService is told about the playlist before onHandleIntent makes it current
                  // and broadcasts it.
                  AudioService.onPlaylistLoaded(playlist);
               }
               else
               {
                  setStatus(PlaylistStatus.STALE);
               }
            }
            else
            {
               setStatus(playlistLoader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
            }
         }
         catch (final FileNotFoundException e)
         {
            setStatus(PlaylistStatus.NOT_FOUND);
         }
         catch (final IOException e)
         {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
         }
      }
      return playlist;
   }

   /**
    * Reads the persisted status rather than the field, so it works from any component holding a
    * context. It returns UNKNOWN when nothing has been stored yet. valueOf throws if the stored
    * string is not a PlaylistStatus constant name.
    */
   static PlaylistStatus getStoredStatus(ContextWrapper cx)
   {
      PlaylistStatus storedStatus = PlaylistStatus.UNKNOWN;
      final String statusStr;
      // The preferences file name is the action prefix without its trailing dot. It must match the
      // name used in saveStatusPreference, or readers only ever see UNKNOWN.
      SharedPreferences prefs = cx.getSharedPreferences(getActionPrefix().substring(0, getActionPrefix().length() - 1), 0);
      if (prefs != null && prefs.contains("STATUS"))
      {
         statusStr = prefs.getString("STATUS", (storedStatus).name());
         storedStatus = PlaylistStatus.valueOf(statusStr);
      }
      return storedStatus;
   }

   /**
    * Action and broadcast names are this prefix plus a suffix. The extra keys use a separate
    * literal prefix that receivers must match exactly.
    */
   public static String getActionPrefix()
   {
      return "com.example.sholawatnissasabyan.Audioplayer_1595762057_4deaf513b0.PlaylistManager.";
   }

   static void setCurrentPlaylist(final Playlist playlist)
   {
      currentPlaylist = playlist;
   }

   /**
    * A null playlist, or a null or empty filename, goes straight to ERROR_SAVING and an error
    * broadcast. On success the early return skips that path and PLAYLIST_SAVED carries the
    * filename.
    */
   private void savePlaylist(final Playlist playlist, final String filename)
   {
      if (playlist != null && filename != null && !"".equals(filename))
      {
         setStatus(PlaylistStatus.SAVING);
         playlistLoader = new Playlist.PlaylistLoader(playlist);
         if (playlistLoader != null)
         {
            try
            {
               playlistLoader.save(this, filename);
               setStatus(PlaylistStatus.SAVED);
               broadcastPlaylistSaved(filename);
               return;
            }
            catch (final IOException e)
            {
               e.printStackTrace();
            }
         }
      }
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
   }

   /**
    * Each status change updates both the field and the stored preference, so static readers and
    * broadcastError see the same value.
    */
   private void setStatus(final PlaylistStatus status)
   {
      this.status = status;
      saveStatusPreference("STATUS", this.status);
   }

   private void broadcastPlaylistSaved(final String filename)
   {
      final Intent intent = new Intent();
      intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.FILENAME", filename);
      broadcaster.sendBroadcast(intent);
   }

   /**
    * commit writes synchronously on the calling thread, so the new status is stored before the
    * next step in onHandleIntent runs.
    */
   private void saveStatusPreference(final String key, final PlaylistStatus status)
   {
      final SharedPreferences prefs = getSharedPreferences(getActionPrefix().substring(0, getActionPrefix().length() - 1), 0);
      if (prefs != null)
      {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null)
         {
            editor.putString(key, status.name());
            editor.commit();
         }
      }
   }

   /**
    * Carries the current status name so receivers can tell which failure occurred. Filename and
    * playlist id are added only when non-null.
    */
   private void broadcastError(final String filename, final String playlistId)
   {
      final Intent intent = new Intent();
      intent.setAction(getActionPrefix() + "broadcast.ERROR");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.STATUS", status.name());
      if (filename != null)
      {
         intent.putExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.FILENAME", filename);
      }
      if (playlistId != null)
      {
         intent.putExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.PLAYLIST_ID", playlistId);
      }
      broadcaster.sendBroadcast(intent);
   }

   static Playlist getCurrentPlaylist()
   {
      return currentPlaylist;
   }

   /**
    * This and the two checks below reflect the last persisted status, which outlives the service
    * because onDestroy never rewrites it.
    */
   static boolean isExpanding(ContextWrapper cx)
   {
      return (getStoredStatus(cx) == PlaylistStatus.EXPANDING);
   }

   static boolean isLoadingOrExpanding(ContextWrapper cx)
   {
      final PlaylistStatus status = getStoredStatus(cx);
      return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
   }

   static boolean isSavingOrExpanding(ContextWrapper cx)
   {
      final PlaylistStatus status = getStoredStatus(cx);
      return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
   }

   @Override
   public void onCreate()
   {
      super.onCreate();
      // Must be set before any broadcast. IntentService calls onCreate before delivering intents
      // to onHandleIntent.
      broadcaster = LocalBroadcastManager.getInstance(this);
   }

   @Override
   public void onDestroy()
   {
      // The loader is marked cancelled by setting its state directly. The expander has its own
      // cancel method.
      if (status != PlaylistStatus.SAVING) // We don't cancel when saving
      {
         if (playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning()))
         {
            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
         }
      }
      if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
      {
         playlistExpander.cancel();
      }
      super.onDestroy();
   }

   /**
    * Intents are handled one at a time on the worker thread, chosen by action name. Unknown
    * actions and a null intent do nothing.
    */
   @Override
   protected void onHandleIntent(final Intent intent)
   {
      if (intent != null)
      {
         final String action = intent.getAction();
         Playlist playlist = null;

         if ((getActionPrefix() + "action.LOAD").equals(action))
         {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.FILENAME");
            // Defaults to 86400000 ms, which is 24 hours, when the sender gives no max age.
            long maxAgeMilliSecs = intent.getLongExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
            if (filename == null || "".equals(filename))
            {
               setStatus(PlaylistStatus.ERROR_LOADING);
               broadcastError(filename, null);
            }
            else
            {
               playlist = loadPlaylist(filename, maxAgeMilliSecs);
               // Cancellation is checked only after loading returns. A playlist that loaded before
               // the cancel landed is discarded and never made current. A cancelled expander left
               // from an earlier EXPAND also makes this report CANCELLED_LOADING.
               if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled()))
               {
                  setStatus(PlaylistStatus.CANCELLED_LOADING);
                  broadcastError(filename, null);
               }
               else if (playlist != null)
               {
                  if (playlist != null)
                  {
                     // broadcast that playlist is available
                     final Intent notification = new Intent();
                     notification.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
                     notification.addCategory(Intent.CATEGORY_DEFAULT);
                     // Made current before the broadcast, so receivers calling getCurrentPlaylist
                     // get the new playlist.
                     setCurrentPlaylist(playlist);
                     notification.putExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.FILENAME", filename);
                     notification.putExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                     broadcaster.sendBroadcast(notification);
                  }
               }
               else
               {
                  final Intent notification = new Intent();
                  notification.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
                  notification.addCategory(Intent.CATEGORY_DEFAULT);
                  // The status here is NOT_FOUND, STALE or ERROR_LOADING.
                  notification.putExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.STATUS", status.name());
                  notification.putExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.FILENAME", filename);
                  broadcaster.sendBroadcast(notification);
               }
            }
         }

         else if ((getActionPrefix() + "action.EXPAND").equals(action))
         {
            setStatus(PlaylistStatus.EXPANDING);
            playlist = getCurrentPlaylist();
            // The original id is captured before the playlist is replaced by the expanded one, so
            // error broadcasts name the playlist that was asked for.
            String playlistId = (playlist != null ? playlist.id : null);
            if (playlist != null)
            {
               // These four resource ids name parallel string arrays that are passed together to
               // expand.
               final int filenamesId = intent.getIntExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.FILES_RES_ID", 0);
               final int titlesId = intent.getIntExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.TITLES_RES_ID", 0);
               final int descriptionsId = intent.getIntExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
               final int trackTypeIdsId = intent.getIntExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
               final String filename = intent.getStringExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.FILENAME");
               // A null filename passes this check because "".equals(null) is false. savePlaylist
               // then rejects it with ERROR_SAVING after the EXPANDED broadcast.
               final boolean save = (!"".equals(filename) ? intent.getBooleanExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) : false);

               if (cancelled)
               {
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError(null, playlist.id);
                  playlist = null;
                  return;
               }
               else if (playlist != null)
               {
                  final Resources res = getResources();
                  if (res != null)
                  {
                     // The expander gets the id and name, plus the description, category, author
                     // and artwork copied below, so the expanded playlist keeps them.
                     playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                     if (playlistExpander != null)
                     {
                        final String[] filenames = res.getStringArray(filenamesId);
                        final String[] titles = res.getStringArray(titlesId);
                        final String[] descriptions = res.getStringArray(descriptionsId);
                        final String[] trackTypeIds = res.getStringArray(trackTypeIdsId);
                        playlistExpander.description = playlist.description;
                        playlistExpander.category = playlist.category;
                        playlistExpander.author = playlist.author;
                        playlistExpander.artwork = playlist.artwork;
                        playlist = playlistExpander.expand(filenames, titles, descriptions, trackTypeIds).getPlaylist();
                     }
                     else
                     {
                        playlist = null;
                     }
                  }
                  else
                  {
                     playlist = null;
                  }
               }
               // As with loading, cancellation is checked after expand returns, and a cancelled
               // result is not made current.
               if (playlistExpander != null && playlistExpander.isCancelled())
               {
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError(null, playlistId);
               }
               else if (playlist != null)
               {
                  setStatus(PlaylistStatus.EXPANDED);
                  AudioService.onPlaylistExpanded(playlist);
                  if (playlist != null)
                  {
                     // broadcast that the expanded playlist is available
                     final Intent notification = new Intent();
                     notification.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
                     notification.addCategory(Intent.CATEGORY_DEFAULT);
                     setCurrentPlaylist(playlist);
                     notification.putExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                     broadcaster.sendBroadcast(notification);
                  }
                  // Saving runs after the EXPANDED broadcast, so the status moves on to SAVING and
                  // then to SAVED or ERROR_SAVING.
                  if (save)
                  {
                     savePlaylist(playlist, filename);
                  }
               }
               else
               {
                  setStatus(PlaylistStatus.ERROR_EXPANDING);
                  broadcastError(null, playlistId);
               }
            }
            else
            {
               setStatus(PlaylistStatus.ERROR_EXPANDING);
               broadcastError(null, null);
            }
         }

         else if ((getActionPrefix() + "action.SAVE").equals(action))
         {
            // Saves whatever playlist is current. With none, savePlaylist reports ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            playlist = getCurrentPlaylist();
            String filename = intent.getStringExtra("com.example.sholawatnissasabyan.PlaylistManager.extra.FILENAME");
            savePlaylist(playlist, filename);
         }

         else if ((getActionPrefix() + "action.CANCEL").equals(action))
         {
            // leave to onStartCommand()
         }
      }
   }

   /**
    * Runs on the main thread before the intent is queued, so CANCEL can reach work in progress.
    * The intent is still passed to super and later ignored by onHandleIntent. stopSelf leads to
    * onDestroy, which cancels again.
    */
   @Override
   public int onStartCommand(Intent intent, int flags, int startId)
   {
      if (intent != null)
      {
         final String action = intent.getAction();
         if ((getActionPrefix() + "action.CANCEL").equals(action))
         {
            cancelled = true;
            if (playlistLoader != null)
            {
               playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (playlistExpander != null)
            {
               playlistExpander.cancel();
            }
            stopSelf();
         }
      }
      return super.onStartCommand(intent, flags, startId);
   }
}
