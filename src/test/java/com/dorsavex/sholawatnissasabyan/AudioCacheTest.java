/*
 * Robolectric tests of the audio cache. They cover AudioCacheMap's load and save with a
 * CancelSignal, AudioCacheUpdater marking one key downloaded in a named file, and AudioCacheSaver
 * writing the map that AudioCacheService holds for a filename. Both services are driven by intents
 * built from the EXTRA, UPDATER and SAVER prefixes, and they answer with local broadcasts that
 * Host.receive collects in arrival order. The cancel tests hold the worker at a known point, with
 * a named pipe or with the map's monitor, so that CANCEL and destroy arrive while the work is
 * still in flight.
 */
package com.dorsavex.sholawatnissasabyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
	private static final String EXTRA = "com.dorsavex.sholawatnissasabyan.extra.";
	private static final String UPDATER = "com.dorsavex.sholawatnissasabyan.AudioCacheUpdater.";
	private static final String SAVER = "com.dorsavex.sholawatnissasabyan.AudioCacheSaver.";
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Host.newProcess();
	}

	/**
	 * Builds an explicit SET_DOWNLOADED intent carrying the cache filename, the key and the local
	 * path as string extras; tests pass bad values here to reach the updater's checks.
	 */
	private static Intent setDownloaded(String filename, String key, String path) {
		return new Intent(UPDATER + "action.SET_DOWNLOADED", null, RuntimeEnvironment.getApplication(), AudioCacheUpdater.class)
			.putExtra(EXTRA + "AUDIO_CACHE_FILENAME", filename)
			.putExtra(EXTRA + "KEY", key)
			.putExtra(EXTRA + "PATH", path);
	}

	/**
	 * Reads a file back into a new map with a signal that is never cancelled, so every key in the
	 * file is loaded.
	 */
	private AudioCacheMap load(String filename) throws Exception {
		AudioCacheMap acm = new AudioCacheMap();
		acm.load(app, filename, new CancelSignalImpl());
		return acm;
	}

	@Test
	public void updaterMarksTheKeyDownloadedAndKeepsTheOtherKeys() throws Exception {
		AudioCacheMap existing = new AudioCacheMap();
		// Saved first so the test can show that the updater merges into an existing file instead
		// of replacing it.
		existing.setPath("http://other/b.wav", "/b");
		existing.save(app, "cache.json", new CancelSignalImpl());
		List<Intent> broadcasts = Host.receive(UPDATER + "broadcast.SAVED", UPDATER + "broadcast.ERROR");

		app.startService(setDownloaded("cache.json", "http://host/a.wav", "/cache/a"));
		Host.runServices();

		assertEquals(UPDATER + "broadcast.SAVED", broadcasts.get(0).getAction());
		assertEquals("http://host/a.wav", broadcasts.get(0).getStringExtra(EXTRA + "KEY"));
		AudioCacheMap saved = load("cache.json");
		CacheItem item = saved.get("http://host/a.wav");
		assertTrue(item.downloaded);
		assertEquals(CacheItem.DownloadState.DOWNLOADED, item.downloadState);
		assertEquals("/cache/a", item.path);
		assertEquals("/b", saved.get("http://other/b.wav").path);
		// setPath alone does not mark a key as downloaded, and the update leaves other keys
		// unchanged.
		assertFalse(saved.get("http://other/b.wav").downloaded);
	}

	@Test
	public void updaterRejectsAMissingOrEmptyExtra() throws Exception {
		List<Intent> broadcasts = Host.receive(UPDATER + "broadcast.SAVED", UPDATER + "broadcast.ERROR");
		// One bad extra per intent (filename, then a key that is absent, then path), and each
		// intent gets its own ERROR.
		app.startService(setDownloaded("", "k", "/p"));
		app.startService(setDownloaded("cache.json", null, "/p"));
		app.startService(setDownloaded("cache.json", "k", ""));
		Host.runServices();

		assertEquals(3, broadcasts.size());
		for (Intent broadcast : broadcasts) {
			assertEquals(UPDATER + "broadcast.ERROR", broadcast.getAction());
		}
		assertFalse(new File(app.getFilesDir(), "cache.json").exists());
	}

	@Test
	public void updaterReportsAFileThatIsNoCache() throws Exception {
		// A JSON array is valid JSON but not a cache map, so the updater's load fails and it
		// reports ERROR.
		app.openFileOutput("cache.json", 0).write("[]".getBytes());
		List<Intent> broadcasts = Host.receive(UPDATER + "broadcast.SAVED", UPDATER + "broadcast.ERROR");
		app.startService(setDownloaded("cache.json", "k", "/p"));
		Host.runServices();
		assertEquals(UPDATER + "broadcast.ERROR", broadcasts.get(0).getAction());
	}

	@Test
	public void saverSavesTheMapHeldForTheFilenameOnly() throws Exception {
		// openCache registers a map under held.json in the service's static caches. other.json has
		// no map, so saving it is an ERROR and writes nothing.
		AudioCacheService.openCache(app, "held.json").setPath("http://host/a.wav", "/cache/a");
		List<Intent> broadcasts = Host.receive(SAVER + "broadcast.SAVED", SAVER + "broadcast.ERROR");

		app.startService(new Intent(app, AudioCacheSaver.class).putExtra(EXTRA + "FILENAME", "held.json"));
		app.startService(new Intent(app, AudioCacheSaver.class).putExtra(EXTRA + "FILENAME", "other.json"));
		Host.runServices();

		assertEquals(SAVER + "broadcast.SAVED", broadcasts.get(0).getAction());
		assertEquals("held.json", broadcasts.get(0).getStringExtra(EXTRA + "FILENAME"));
		assertEquals("/cache/a", load("held.json").get("http://host/a.wav").path);
		assertEquals(SAVER + "broadcast.ERROR", broadcasts.get(1).getAction());
		assertFalse(new File(app.getFilesDir(), "other.json").exists());
	}

	@Test
	public void updateCancelledWhileTheServiceIsDestroyedIsReportedCancelled() throws Exception {
		// The pipe makes the updater's load block until the test writes, which fixes where the
		// worker is when CANCEL arrives.
		File file = Host.pipe("cache.json");
		List<Intent> broadcasts = Host.receive(UPDATER + "broadcast.SAVED", UPDATER + "broadcast.CANCELLED", UPDATER + "broadcast.ERROR");
		ServiceController<AudioCacheUpdater> service = Robolectric.buildService(AudioCacheUpdater.class, setDownloaded("cache.json", "k", "/p")).create().startCommand(0, 1);
		// The worker loads an empty map from the pipe, then waits for a reader to save to it.
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("{}".getBytes());
		}
		// CANCEL reaches the same service instance as start id 2, and destroy follows at once,
		// before any reader has opened the pipe.
		service.withIntent(new Intent(UPDATER + "action.CANCEL", null, app, AudioCacheUpdater.class)).startCommand(0, 2).destroy();
		// Read and write, the pipe opens at once and takes the save, if there is one.
		try (RandomAccessFile reader = new RandomAccessFile(file, "rw")) {
			Host.await(() -> !broadcasts.isEmpty());
		}
		// Exactly one broadcast: the cancelled save must not also report SAVED or ERROR.
		assertEquals(1, broadcasts.size());
		assertEquals(UPDATER + "broadcast.CANCELLED", broadcasts.get(0).getAction());
	}

	@Test
	public void saveCancelledWhileTheServiceIsDestroyedIsReportedCancelled() throws Exception {
		AudioCacheMap held = AudioCacheService.openCache(app, "held.json");
		List<Intent> broadcasts = Host.receive(SAVER + "broadcast.SAVED", SAVER + "broadcast.CANCELLED", SAVER + "broadcast.ERROR");
		Intent save = new Intent(app, AudioCacheSaver.class).putExtra(EXTRA + "FILENAME", "held.json");
		// Holding the map keeps the worker thread waiting at the start of the save.
		synchronized (held) {
			ServiceController<AudioCacheSaver> service = Robolectric.buildService(AudioCacheSaver.class, save).create().startCommand(0, 1);
			Thread worker = Host.worker(AudioCacheSaver.class);
			// Polls up to 1000 times at 10 ms, about ten seconds, until the worker is blocked on
			// the map's monitor, so CANCEL is sent while it is stuck.
			for (int i = 0; i < 1000 && worker.getState() != Thread.State.BLOCKED; i++) {
				Thread.sleep(10);
			}
			service.withIntent(new Intent(SAVER + "action.CANCEL", null, app, AudioCacheSaver.class)).startCommand(0, 2).destroy();
		}
		// Leaving the synchronized block frees the worker, which must then see the cancel.
		Host.await(() -> !broadcasts.isEmpty());
		assertEquals(1, broadcasts.size());
		assertEquals(SAVER + "broadcast.CANCELLED", broadcasts.get(0).getAction());
		// A save cancelled this way writes no file at all.
		assertFalse(new File(app.getFilesDir(), "held.json").exists());
	}

	@Test
	public void cancelledLoadAddsNothing() throws Exception {
		AudioCacheMap existing = new AudioCacheMap();
		existing.setDownloaded("k", true);
		existing.save(app, "cache.json", new CancelSignalImpl());
		CancelSignal cancelled = new CancelSignalImpl();
		// Cancelled before use, so the load adds none of the file's keys and the save creates no
		// file.
		cancelled.cancel();
		AudioCacheMap acm = new AudioCacheMap();
		acm.load(app, "cache.json", cancelled);
		assertNull(acm.get("k"));
		acm.save(app, "cancelled.json", cancelled);
		assertFalse(new File(app.getFilesDir(), "cancelled.json").exists());
	}
}
