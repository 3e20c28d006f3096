/*
 * Tests playback end to end. Each test starts with Host.newProcess and a loopback HTTP server on a
 * free port. The server answers /remote.wav with a 4-byte body, answers every other path with 404,
 * and counts every request. A test sets up a playlist, launches the activity and taps a row. It
 * then checks the last AudioService recorded in Host.services, that service's shadow MediaPlayer
 * and foreground notification, the cache map saved under AUDIO_CACHE_FILENAME, and any toast.
 */
package com.dorsavex.sholawatnissasabyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Counts 404s as well as hits, so the cache test can prove that its second play made no new
	 * request.
	 */
	private final AtomicInteger requests = new AtomicInteger();
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		Host.newProcess();
		// Gives every data source, whether a shipped resource or a cached file, a 1000 ms duration
		// and no preparation delay, so the shadow player can be prepared and reach STARTED.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Port 0 lets the system pick a free port, and backlog 0 takes the system default; the
		// chosen port is read back through getAddress.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			boolean found = exchange.getRequestURI().getPath().equals("/remote.wav");
			// A length of 4 matches the bytes written below, and -1 tells HttpServer that the 404
			// has no body.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? 4 : -1);
			if (found) {
				exchange.getResponseBody().write(new byte[] {1, 2, 3, 4});
			}
			exchange.close();
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Makes current a playlist of one remote track at this path of the test's server. */
	private void remotePlaylist(String path) {
		AudioItem item = new AudioItem();
		// The URL must match the key that the cache map is later read with, so both are built from
		// the same live port.
		item.file = "http://127.0.0.1:" + server.getAddress().getPort() + path;
		item.title = "Remote";
		item.type = "url";
		Playlist playlist = new Playlist();
		playlist.items.add(item);
		// This must run before Host.launch so that the activity lists this one-item playlist in
		// place of the shipped tracks.
		Audioplayer_1595761621_d1726b7b8c_PlaylistManager.setCurrentPlaylist(playlist);
	}

	/**
	 * getChildAt indexes the laid-out rows, so this only reaches rows that are currently on
	 * screen.
	 */
	private static void tap(Audioplayer_1595761621_d1726b7b8c activity, int position) {
		((RecyclerView) activity.findViewById(R.id.tracks)).getChildAt(position).performClick();
	}

	/**
	 * Scans the whole list because Host.services may hold other service types; returns null when
	 * no AudioService was started.
	 */
	private static AudioService lastAudioService() {
		AudioService last = null;
		for (Service service : Host.services) {
			if (service instanceof AudioService) {
				last = (AudioService) service;
			}
		}
		return last;
	}

	@Test
	public void tappingAShippedTrackPlaysIt() throws Exception {
		Audioplayer_1595761621_d1726b7b8c activity = Host.launch().get();
		tap(activity, 1);
		// The service work has to be run before the player and the notification can be inspected.
		Host.runServices();

		AudioService service = lastAudioService();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(service.player).getState());
		// Row 1 is the shipped raw resource track_two; the expected source is built the same way
		// the shadow records it.
		Uri track = Uri.parse("android.resource://" + app.getPackageName() + "/raw/track_two");
		assertEquals(DataSource.toDataSource(app, track), shadowOf(service.player).getDataSource());
		// The notification carries the playlist title as its title and the track title as its
		// text.
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertEquals("Sample playlist", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Track two", notification.extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void aRemoteTrackIsFetchedOnceThenPlaysFromTheCache() throws Exception {
		remotePlaylist("/remote.wav");
		Audioplayer_1595761621_d1726b7b8c activity = Host.launch().get();
		tap(activity, 0);
		// The remote fetch does not finish within one run of the services, so the test polls until
		// a service exists.
		Host.await(() -> lastAudioService() != null);

		// Reading the map back from the file proves that it was saved after the download, not just
		// held in memory.
		AudioCacheMap saved = new AudioCacheMap();
		saved.load(app, Audioplayer_1595761621_d1726b7b8c.AUDIO_CACHE_FILENAME, new CancelSignalImpl());
		CacheItem item = saved.get("http://127.0.0.1:" + server.getAddress().getPort() + "/remote.wav");
		assertTrue(item.downloaded);
		assertEquals(CacheItem.DownloadState.DOWNLOADED, item.downloadState);
		// The download lands under cacheDir with the server's 4 bytes; the player was given that
		// file, not the URL.
		assertTrue(item.path.startsWith(app.getCacheDir().getPath()));
		assertEquals(4, new File(item.path).length());
		DataSource cached = DataSource.toDataSource(app, Uri.fromFile(new File(item.path)));
		assertEquals(cached, shadowOf(lastAudioService().player).getDataSource());

		// Clearing the list makes lastAudioService return only the service started by the second
		// tap.
		Host.services.clear();
		tap(activity, 0);
		Host.runServices();
		assertEquals(cached, shadowOf(lastAudioService().player).getDataSource());
		// Still one request in total, so the second play read the cached file instead of fetching
		// again.
		assertEquals(1, requests.get());
	}

	@Test
	public void aFailedFetchShowsTheErrorAndPlaysNothing() throws Exception {
		remotePlaylist("/missing.wav");
		Audioplayer_1595761621_d1726b7b8c activity = Host.launch().get();
		tap(activity, 0);
		Host.await(() -> ShadowToast.getLatestToast() != null);

		// The toast text begins with the HTTP status the server returned.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("404"));
		assertNull(lastAudioService());
		// A failed fetch leaves no saved cache map behind.
		assertFalse(new File(app.getFilesDir(), Audioplayer_1595761621_d1726b7b8c.AUDIO_CACHE_FILENAME).exists());
	}

	@Test
	public void stoppingTheActivitySavesTheCacheMap() throws Exception {
		ActivityController<Audioplayer_1595761621_d1726b7b8c> controller = Host.launch();
		// An entry added to the in-memory cache found by that filename must be written out when
		// the activity stops.
		AudioCacheService.findCache(Audioplayer_1595761621_d1726b7b8c.AUDIO_CACHE_FILENAME).setPath("key", "/path");
		controller.pause().stop();
		Host.runServices();

		AudioCacheMap saved = new AudioCacheMap();
		saved.load(app, Audioplayer_1595761621_d1726b7b8c.AUDIO_CACHE_FILENAME, new CancelSignalImpl());
		assertEquals("/path", saved.get("key").path);
	}
}
