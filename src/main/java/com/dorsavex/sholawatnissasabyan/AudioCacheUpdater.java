/*
 * Marks one entry of an audio cache file as downloaded. On SET_DOWNLOADED it loads the map from
 * the AUDIO_CACHE_FILENAME file, sets the KEY entry's path, downloaded flag and DOWNLOADED state,
 * and saves the map back to the same file. The outcome goes out as a local broadcast: SAVED on
 * success, CANCELLED when the load's or the save's token was signalled, and ERROR on a missing
 * extra or an IOException. onStartCommand on the main thread raises a foreground notification on
 * Android 8+ and, for CANCEL, signals the token held in cancelToken. onHandleIntent runs on the
 * worker thread and drops the notification at its end.
 */
package com.dorsavex.sholawatnissasabyan;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioCacheUpdater extends IntentService {
	private static String channelId = "audio_cache";
	private static int notificationId = R.id.audio_cache_save_notification;
	private LocalBroadcastManager broadcastManager;
	private CancelSignal cancelToken;
	private boolean isForeground;
	
	public AudioCacheUpdater() {
		super("AudioCacheUpdater");
	}
	
	/**
	 * Copies the request's extras onto the CANCELLED broadcast so receivers can tell which request
	 * ended.
	 */
	private void broadcastCancelled(Intent intent) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.dorsavex.sholawatnissasabyan.AudioCacheUpdater.broadcast.CANCELLED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		if(intent != null)
			broadcastIntent.putExtras(intent.getExtras());
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Works like broadcastCancelled but with the ERROR action. It is used for missing extras, load
	 * failures and save failures.
	 */
	private void broadcastError(Intent intent) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.dorsavex.sholawatnissasabyan.AudioCacheUpdater.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		if(intent != null)
			broadcastIntent.putExtras(intent.getExtras());
		this.broadcastManager.sendBroadcast(broadcastIntent);

	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
		
		// Create notification channel for Android 8+
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel nc = new NotificationChannel(channelId, getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
			
			nc.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
			nc.setShowBadge(false);
			nc.enableLights(false);
			nc.enableVibration(false);
			
			nm.createNotificationChannel(nc);
		}
	}
	
	@Override
	public void onDestroy(){
		if(this.cancelToken != null) {
			this.cancelToken.cancel();
			this.cancelToken = null;
		}
		if(this.isForeground) {
			stopForeground(true);
			this.isForeground = false;
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// Every exit path breaks out of this block or falls through it, so the foreground cleanup
		// after it runs for each request.
		handle: {
			if(intent != null){
				final String action = intent.getAction();
				if("com.dorsavex.sholawatnissasabyan.AudioCacheUpdater.action.SET_DOWNLOADED".equals(action)) {
					String audioCacheFilename = intent.getStringExtra("com.dorsavex.sholawatnissasabyan.extra.AUDIO_CACHE_FILENAME");
					// Each of the three extras must be non-empty. The first one missing ends the
					// request with ERROR before any file is read or written.
					if(audioCacheFilename == null || audioCacheFilename.length() <= 0){
						broadcastError(intent);
						break handle;
					}
					
					String key = intent.getStringExtra("com.dorsavex.sholawatnissasabyan.extra.KEY");
					if(key == null || key.length() <= 0){
						broadcastError(intent);
						break handle;
					}
					
					String path = intent.getStringExtra("com.dorsavex.sholawatnissasabyan.extra.PATH");
					if(path == null || path.length() <= 0) {
						broadcastError(intent);
						break handle;
					}
					
					// Unlike AudioCacheSaver, the map is built from the file on each request, not
					// looked up in memory.
					AudioCacheMap acm = new AudioCacheMap();
					
					// The token sits in the field only while a load or save runs, so CANCEL or
					// onDestroy can signal that operation; onDestroy may clear the field
					// meanwhile, so the operation's own token is kept here.
					CancelSignal cancelToken = new CancelSignalImpl();
					this.cancelToken = cancelToken;
					try {
						acm.load(this, audioCacheFilename, cancelToken);
						// A cancelled load ends the request here, so the save never runs after it.
						if(cancelToken.isCancelled()) {
							this.broadcastCancelled(intent);
							this.cancelToken = null;
							break handle;
						}
						
						this.cancelToken = null;
					}
					// A missing cache file is not an error: start from an empty map
					catch(FileNotFoundException ignored) { }
					catch(IOException ioe) {
						// Any read failure other than a missing file ends the request with ERROR
						// before the save is reached.
						ioe.printStackTrace();
						this.broadcastError(intent);
						this.cancelToken = null;
						break handle;
					}
					
					// These setters apply to the loaded map, or to an empty map when the file was
					// missing.
					acm.setPath(key, path);
					acm.setDownloaded(key, true);
					acm.setDownloadState(key, CacheItem.DownloadState.DOWNLOADED);
					
					if(audioCacheFilename != null && audioCacheFilename.length() > 0) {
						// The save gets its own token, published in the field so a CANCEL arriving
						// during the save can reach it.
						cancelToken = new CancelSignalImpl();
						this.cancelToken = cancelToken;
						try {
							acm.save(this, audioCacheFilename, cancelToken);
							if(cancelToken.isCancelled()) {
								this.broadcastCancelled(intent);
								// A cancelled save sends only CANCELLED; neither SAVED nor ERROR
								// follows.
								break handle;
							}
							
							this.cancelToken = null;
							
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.dorsavex.sholawatnissasabyan.AudioCacheUpdater.broadcast.SAVED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							if(intent != null)
								broadcastIntent.putExtras(intent.getExtras());
							this.broadcastManager.sendBroadcast(broadcastIntent);
							// This break skips the trailing ERROR broadcast.
							break handle;
						}
						catch(IOException ioe) {
							ioe.printStackTrace();
						}
					}
					
					// Reached only when the save threw an IOException.
					this.broadcastError(intent);
				}
				else if("com.dorsavex.sholawatnissasabyan.AudioCacheUpdater.action.CANCEL".equals(action)) {
					// Do nothing
				}
			}
		}
		
		// Drops the notification after each request; the next onStartCommand raises it again.
		if(this.isForeground){
			this.stopForeground(true);
			this.isForeground = false;
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				Notification notification = new NotificationCompat.Builder(getApplicationContext(), channelId)
					.setContentTitle(getString(R.string.audio_notification_saving))
					.setContentText("")
					.setCategory(Notification.CATEGORY_SERVICE)
					.setSmallIcon(R.drawable.ic_save_white_24dp)
					.setShowWhen(false)
					.build();
					
				this.isForeground = true;
				startForeground(AudioCacheUpdater.notificationId, notification);
			}
			
			String action = intent.getAction();
			// CANCEL signals the token of the load or save now running, if any, drops the
			// notification raised just above and asks the service to stop.
			if(action != null && action.equals("com.dorsavex.sholawatnissasabyan.AudioCacheUpdater.action.CANCEL")) {
				if(this.cancelToken != null) {
					this.cancelToken.cancel();
				}
				stopForeground(true);
				this.isForeground = false;
				stopSelf();
			}
		}
		
		// The superclass still queues the CANCEL intent, and its branch in onHandleIntent does
		// nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
