/*
 * Each PLAY intent replaces whatever is playing. The service posts a foreground notification,
 * resets its one MediaPlayer and plays the given URI, then stops itself when the track ends or
 * cannot be opened. The static playlist is written from the playlist manager's worker thread and
 * read here on the main thread.
 */
package com.dorsavex.sholawatnissasabyan;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.io.IOException;

/**
 * Plays one track at a time with a MediaPlayer, in the foreground, under a notification headed by
 * the title of the playlist that the PlaylistManager last loaded or expanded. A PLAY intent's data
 * is the track's URI and its TITLE extra the track's title.
 */
public class AudioService extends Service implements MediaPlayer.OnCompletionListener {
	static final String ACTION_PLAY = "com.dorsavex.sholawatnissasabyan.AudioService.action.PLAY";
	static final String EXTRA_TITLE = "com.dorsavex.sholawatnissasabyan.extra.TITLE";
	private static final String channelId = "audio_playback";
	private static final int notificationId = R.id.audio_play_notification;
	/**
	 * Volatile because it is set off the main thread. onStartCommand copies it once, so the title
	 * cannot change between the null check and its use.
	 */
	private static volatile Playlist playlist;

	MediaPlayer player;

	static void onPlaylistLoaded(Playlist playlist) {
		AudioService.playlist = playlist;
	}

	static void onPlaylistExpanded(Playlist playlist) {
		AudioService.playlist = playlist;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel nc = new NotificationChannel(channelId, getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
			getSystemService(NotificationManager.class).createNotificationChannel(nc);
		}
		player = new MediaPlayer();
		player.setOnCompletionListener(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_PLAY.equals(intent.getAction())) {
			Playlist current = playlist;
			Notification notification = new NotificationCompat.Builder(getApplicationContext(), channelId)
				.setContentTitle(current != null ? current.title : null)
				.setContentText(intent.getStringExtra(EXTRA_TITLE))
				.setCategory(Notification.CATEGORY_SERVICE)
				.setSmallIcon(R.drawable.ic_play_white_24dp)
				.setShowWhen(false)
				.build();
			startForeground(notificationId, notification);

			// reset() drops any current track, so setDataSource is allowed on a player that has
			// already played.
			player.reset();
			try {
				player.setDataSource(this, intent.getData());
				// prepare() is synchronous and runs on the main thread.
				player.prepare();
				player.start();
			}
			catch (IOException ioe) {
				ioe.printStackTrace();
				// A track that cannot be opened ends the service as if it had finished.
				onCompletion(player);
			}
		}
		// The service is not restarted after its process is killed; a new PLAY intent is needed.
		return START_NOT_STICKY;
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		stopForeground(true);
		stopSelf();
	}

	@Override
	public void onDestroy() {
		player.release();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
