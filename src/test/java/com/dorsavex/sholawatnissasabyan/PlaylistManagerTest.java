/*
 * Tests Audioplayer_1595761621_d1726b7b8c_PlaylistManager purely through intents. Requests use
 * actions of the form PREFIX + "action." + a name, and extras keyed under EXTRA. Every outcome
 * arrives as a broadcast named PREFIX + "broadcast." + a name, and Host.receive collects these
 * into broadcasts. The run helper clears that list, starts the service, runs the services and
 * returns the last broadcast. The assertEnds helper also compares the STATUS extra and the status
 * that getStatus reports. The current playlist is set through static calls on the class, so each
 * test begins with Host.newProcess.
 */
package com.dorsavex.sholawatnissasabyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	private static final String PREFIX = Audioplayer_1595761621_d1726b7b8c_PlaylistManager.getPrefix();
	private static final String EXTRA = "com.example.sholawatnissasabyan.PlaylistManager.extra.";
	private final Application app = RuntimeEnvironment.getApplication();
	private List<Intent> broadcasts;

	@Before
	public void setUp() throws Exception {
		Host.newProcess();
		// The receiver is registered before any request, so no broadcast is missed; the list fills
		// in arrival order.
		broadcasts = Host.receive(PREFIX + "broadcast.PLAYLIST_LOADED", PREFIX + "broadcast.PLAYLIST_NOT_LOADED",
			PREFIX + "broadcast.PLAYLIST_EXPANDED", PREFIX + "broadcast.PLAYLIST_SAVED", PREFIX + "broadcast.ERROR");
	}

	private Intent intent(String action) {
		// An explicit intent that targets the service class, with the action name under PREFIX.
		return new Intent(PREFIX + "action." + action, null, app, Audioplayer_1595761621_d1726b7b8c_PlaylistManager.class);
	}

	/**
	 * Expand reads tracks from four parallel resource arrays; with the shipped arrays it yields
	 * three items, as the first test checks.
	 */
	private Intent expandIntent() {
		return intent("EXPAND")
			.putExtra(EXTRA + "FILES_RES_ID", R.array.track_files)
			.putExtra(EXTRA + "TITLES_RES_ID", R.array.track_titles)
			.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.track_descriptions)
			.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.track_types);
	}

	/** Runs the request and returns the broadcast it ends with. */
	private Intent run(Intent request) throws Exception {
		// Clearing first keeps earlier requests' broadcasts out; get throws if the request
		// broadcast nothing at all.
		broadcasts.clear();
		app.startService(request);
		Host.runServices();
		return broadcasts.get(broadcasts.size() - 1);
	}

	private static String name(Intent broadcast) {
		// Strips the prefix: for example, PREFIX + "broadcast.ERROR" becomes "ERROR".
		return broadcast.getAction().substring(PREFIX.length() + "broadcast.".length());
	}

	/**
	 * A playlist with an id and a title but no items, enough for save and expand.
	 */
	private static Playlist playlist(String id) {
		Playlist playlist = new Playlist();
		playlist.id = id;
		playlist.title = "Title of " + id;
		return playlist;
	}

	private void assertEnds(Intent request, String broadcast, PlaylistStatus status) throws Exception {
		Intent last = run(request);
		assertEquals(broadcast, name(last));
		// Only these two failure broadcasts are checked for a STATUS extra; other outcomes are
		// checked through getStatus alone.
		if (broadcast.equals("ERROR") || broadcast.equals("PLAYLIST_NOT_LOADED")) {
			assertEquals(status.name(), last.getStringExtra(EXTRA + "STATUS"));
		}
		assertEquals(status, Audioplayer_1595761621_d1726b7b8c_PlaylistManager.getStatus(app));
	}

	@Test
	public void expandedAndSavedPlaylistLoadsWithItsTracks() throws Exception {
		Audioplayer_1595761621_d1726b7b8c_PlaylistManager.setCurrentPlaylist(playlist("p1"));
		// One request both expands and saves, so broadcasts holds PLAYLIST_EXPANDED first and run
		// returns the PLAYLIST_SAVED that follows.
		Intent expanded = run(expandIntent().putExtra(EXTRA + "FILENAME", "p1.json").putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));
		assertEquals("PLAYLIST_EXPANDED", name(broadcasts.get(0)));
		assertEquals("p1", broadcasts.get(0).getStringExtra(EXTRA + "PLAYLIST_ID"));
		assertEquals("PLAYLIST_SAVED", name(expanded));
		assertEquals(3, Audioplayer_1595761621_d1726b7b8c_PlaylistManager.getCurrentPlaylist().items.size());

		// Clearing the current playlist means the load has to rebuild it from p1.json.
		Audioplayer_1595761621_d1726b7b8c_PlaylistManager.setCurrentPlaylist(null);
		Intent loaded = run(Audioplayer_1595761621_d1726b7b8c_PlaylistManager.createLoadIntent(app, "p1.json"));
		assertEquals("PLAYLIST_LOADED", name(loaded));
		assertEquals("p1", loaded.getStringExtra(EXTRA + "PLAYLIST_ID"));
		assertEquals(PlaylistStatus.FRESH, Audioplayer_1595761621_d1726b7b8c_PlaylistManager.getStatus(app));
		Playlist playlist = Audioplayer_1595761621_d1726b7b8c_PlaylistManager.getCurrentPlaylist();
		assertEquals("Title of p1", playlist.title);
		String[] titles = app.getResources().getStringArray(R.array.track_titles);
		String[] files = app.getResources().getStringArray(R.array.track_files);
		// Loaded items keep the order and values of the resource arrays they were expanded from.
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], playlist.items.get(i).title);
			assertEquals(files[i], playlist.items.get(i).file);
		}
	}

	@Test
	public void loadThatFindsNoUsablePlaylist() throws Exception {
		// A missing file ends as NOT_FOUND, while an empty filename is an ERROR with
		// ERROR_LOADING.
		assertEnds(Audioplayer_1595761621_d1726b7b8c_PlaylistManager.createLoadIntent(app, "missing.json"), "PLAYLIST_NOT_LOADED", PlaylistStatus.NOT_FOUND);
		assertEnds(intent("LOAD").putExtra(EXTRA + "FILENAME", ""), "ERROR", PlaylistStatus.ERROR_LOADING);

		Audioplayer_1595761621_d1726b7b8c_PlaylistManager.setCurrentPlaylist(playlist("p2"));
		assertEnds(intent("SAVE").putExtra(EXTRA + "FILENAME", "p2.json"), "PLAYLIST_SAVED", PlaylistStatus.SAVED);
		// After 20 ms the saved file is older than the 5 ms limit below, so that load reports
		// STALE; the same file loads FRESH when no limit is given.
		Thread.sleep(20);
		assertEnds(intent("LOAD").putExtra(EXTRA + "FILENAME", "p2.json").putExtra(EXTRA + "MAX_AGE_MILLISECS", 5L), "PLAYLIST_NOT_LOADED", PlaylistStatus.STALE);
		assertEnds(intent("LOAD").putExtra(EXTRA + "FILENAME", "p2.json"), "PLAYLIST_LOADED", PlaylistStatus.FRESH);
	}

	@Test
	public void expandAndSaveWithoutAPlaylistFail() throws Exception {
		// Expand without a current playlist fails, and save fails both with no playlist and with a
		// playlist but no filename.
		assertEnds(expandIntent(), "ERROR", PlaylistStatus.ERROR_EXPANDING);
		assertEnds(intent("SAVE").putExtra(EXTRA + "FILENAME", "p3.json"), "ERROR", PlaylistStatus.ERROR_SAVING);
		Audioplayer_1595761621_d1726b7b8c_PlaylistManager.setCurrentPlaylist(playlist("p3"));
		assertEnds(intent("SAVE"), "ERROR", PlaylistStatus.ERROR_SAVING);
	}

	@Test
	public void cancelledLoadAndExpandAreDropped() throws Exception {
		// An empty p4.json exists, so the load cannot fail as not found; only the earlier cancel
		// explains the result.
		app.openFileOutput("p4.json", 0).close();
		// The controller drives one service instance, so CANCEL (start id 1) reaches it before the
		// load (start id 2).
		ServiceController<Audioplayer_1595761621_d1726b7b8c_PlaylistManager> service =
			Robolectric.buildService(Audioplayer_1595761621_d1726b7b8c_PlaylistManager.class, intent("CANCEL")).create().startCommand(0, 1);
		service.withIntent(Audioplayer_1595761621_d1726b7b8c_PlaylistManager.createLoadIntent(app, "p4.json")).startCommand(0, 2);
		// Host.idle lets the work and its broadcasts finish before the last broadcast is read.
		Host.idle();
		Intent last = broadcasts.get(broadcasts.size() - 1);
		assertEquals("ERROR", name(last));
		assertEquals("CANCELLED_LOADING", last.getStringExtra(EXTRA + "STATUS"));

		// A cancelled expand reports its cancel once, and the status stays CANCELLED_EXPANDING.
		Audioplayer_1595761621_d1726b7b8c_PlaylistManager.setCurrentPlaylist(playlist("p4"));
		broadcasts.clear();
		// Exactly one broadcast follows, with no later expand or error outcome after the cancel.
		service.withIntent(expandIntent()).startCommand(0, 3);
		Host.idle();
		assertEquals(1, broadcasts.size());
		assertEquals("CANCELLED_EXPANDING", broadcasts.get(0).getStringExtra(EXTRA + "STATUS"));
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audioplayer_1595761621_d1726b7b8c_PlaylistManager.getStatus(app));
	}

	@Test
	public void statusIsReadWithoutTheService() throws Exception {
		// A named pipe holds the load open until the test writes the file's content.
		File file = Host.pipe("p5.json");
		Robolectric.buildService(Audioplayer_1595761621_d1726b7b8c_PlaylistManager.class,
			Audioplayer_1595761621_d1726b7b8c_PlaylistManager.createLoadIntent(app, "p5.json")).create().startCommand(0, 1);
		// Polls for up to 1000 × 10 ms = 10 s until the blocked load reports itself as in
		// progress.
		for (int i = 0; i < 1000 && !Audioplayer_1595761621_d1726b7b8c_PlaylistManager.isLoadingOrExpanding(app); i++) {
			Thread.sleep(10);
		}
		// The status is read through static calls while the load is still running: LOADING, with
		// no expand or save flagged.
		assertEquals(PlaylistStatus.LOADING, Audioplayer_1595761621_d1726b7b8c_PlaylistManager.getStatus(app));
		assertFalse(Audioplayer_1595761621_d1726b7b8c_PlaylistManager.isExpanding(app));
		assertFalse(Audioplayer_1595761621_d1726b7b8c_PlaylistManager.isSavingOrExpanding(app));

		// A file that is no playlist fails the load without an exception.
		try (FileOutputStream out = new FileOutputStream(file)) {
			// "{}" is valid JSON without playlist content; writing it unblocks the pending read.
			out.write("{}".getBytes());
		}
		Host.idle();
		// The first broadcast after the write is the failure, and the in-progress flag clears.
		assertEquals("PLAYLIST_NOT_LOADED", name(broadcasts.get(0)));
		assertEquals("ERROR_LOADING", broadcasts.get(0).getStringExtra(EXTRA + "STATUS"));
		assertFalse(Audioplayer_1595761621_d1726b7b8c_PlaylistManager.isLoadingOrExpanding(app));
	}
}
