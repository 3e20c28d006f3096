/*
 * Saves an in-memory audio cache map to a file on a worker thread and reports the outcome as a
 * local broadcast of SAVED, CANCELLED or ERROR that carries the request's extras. The map is found
 * by the filename extra through AudioCacheService.findCache. onStartCommand runs first on the main
 * thread. On Android 8+ it raises a foreground notification, and for a CANCEL action it signals
 * the running save through the shared cancelToken field and stops the service. onHandleIntent
 * drops the notification after each request, and onDestroy signals the token last stored.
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

import java.io.IOException;

public class AudioCacheSaver extends IntentService {
	/**
	 * AudioCacheUpdater registers the same channel id and uses the same notification id.
	 */
	private static String channelId = "audio_cache";
	private static int notificationId = R.id.audio_cache_save_notification;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Holds the latest save's token. The worker thread writes it, and onStartCommand on the main
	 * thread and onDestroy read it.
	 */
	private CancelSignal cancelToken;
	/**
	 * True only between startForeground and stopForeground, so stopForeground is called only while
	 * a notification is up.
	 */
	private boolean isForeground;
	
	public AudioCacheSaver() {
		super("AudioCacheSaver");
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
		String filename = intent.getStringExtra("com.dorsavex.sholawatnissasabyan.extra.FILENAME");
		AudioCacheMap acm = AudioCacheService.findCache(filename);
		
		boolean success = false;
		// A missing map or an empty filename skips the save and ends in the ERROR broadcast below.
		if(acm != null && filename != null && filename.length() > 0) {
			// onDestroy may clear the field while the save runs, so the save's own token is kept here.
			CancelSignal cancelToken = new CancelSignalImpl();
			this.cancelToken = cancelToken;
			try {
				acm.save(this, filename, cancelToken);
				
				Intent broadcastIntent;
				// A cancelled save still sets success, so only CANCELLED is sent and no ERROR
				// follows.
				if(cancelToken.isCancelled()) {
					broadcastIntent = new Intent();
					broadcastIntent.setAction("com.dorsavex.sholawatnissasabyan.AudioCacheSaver.broadcast.CANCELLED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					if(intent != null)
						broadcastIntent.putExtras(intent.getExtras());
					this.broadcastManager.sendBroadcast(broadcastIntent);
				}
				else {
					broadcastIntent = new Intent();
					broadcastIntent.setAction("com.dorsavex.sholawatnissasabyan.AudioCacheSaver.broadcast.SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					if(intent != null)
						broadcastIntent.putExtras(intent.getExtras());
					this.broadcastManager.sendBroadcast(broadcastIntent);
				}
				
				success = true;
			}
			catch(IOException ioe) {
				// success stays false here, so the ERROR broadcast below is sent.
				ioe.printStackTrace();
			}
		}
		
		if(!success) {
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("com.dorsavex.sholawatnissasabyan.AudioCacheSaver.broadcast.ERROR");
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			if(intent != null)
				broadcastIntent.putExtras(intent.getExtras());
			this.broadcastManager.sendBroadcast(broadcastIntent);
		}
		
		// Removes the notification after each request; the next onStartCommand raises it again.
		if(this.isForeground){
			stopForeground(true);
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
				startForeground(AudioCacheSaver.notificationId, notification);
			}
			
			String action = intent.getAction();
			// CANCEL signals the save the worker is running, if any, then drops the notification
			// raised just above and asks the service to stop.
			if(action != null && action.equals("com.dorsavex.sholawatnissasabyan.AudioCacheSaver.action.CANCEL")) {
				if(this.cancelToken != null) {
					this.cancelToken.cancel();
				}
				stopForeground(true);
				this.isForeground = false;
				stopSelf();
			}
		}
		
		// The superclass queues every intent, CANCEL included, for onHandleIntent on the worker
		// thread.
		return super.onStartCommand(intent, flags, startId);
	}

}
