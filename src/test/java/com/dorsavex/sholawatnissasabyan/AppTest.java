/*
 * Robolectric tests of the app's start-up path and its media button receiver. Each test begins
 * with Host.newProcess, so static playlist, cache and broadcast state from another test cannot
 * leak in. Host.launch and Host.runServices stand in for the launcher and for the system running
 * started services. The playlist tests compare the titles shown with SHIPPED.
 */
package com.dorsavex.sholawatnissasabyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	private static final List<String> SHIPPED = Arrays.asList("Track one", "Track two", "Track three");
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Host.newProcess();
	}

	@Test
	public void firstStartExpandsAndSavesThePlaylistAndTheNextStartLoadsIt() throws Exception {
		Audioplayer_1595761621_d1726b7b8c activity = Robolectric.buildActivity(Audioplayer_1595761621_d1726b7b8c.class).setup().get();
		// Before any service runs, the status line shows the loading text, and the list fills only
		// after runServices.
		assertEquals(app.getString(R.string.loading), ((TextView) activity.findViewById(R.id.status)).getText().toString());
		Host.runServices();
		assertEquals(SHIPPED, Host.shownTitles(activity));
		assertEquals(PlaylistStatus.SAVED, Audioplayer_1595761621_d1726b7b8c_PlaylistManager.getStatus(app));
		assertTrue(new File(app.getFilesDir(), "playlist.json").exists());

		// A fresh process drops the in-memory playlist, so the second start must read
		// playlist.json, which gives FRESH and an empty status line.
		Host.newProcess();
		activity = Host.launch().get();
		assertEquals(SHIPPED, Host.shownTitles(activity));
		assertEquals(PlaylistStatus.FRESH, Audioplayer_1595761621_d1726b7b8c_PlaylistManager.getStatus(app));
		assertEquals("", ((TextView) activity.findViewById(R.id.status)).getText().toString());
	}

	@Test
	public void anUnreadablePlaylistIsExpandedAgainAndAnErrorIsShown() throws Exception {
		// Mode 0 is MODE_PRIVATE. The content is not JSON, so loading fails, yet the shipped
		// titles are still shown.
		app.openFileOutput("playlist.json", 0).write("not a playlist".getBytes());
		Audioplayer_1595761621_d1726b7b8c activity = Host.launch().get();
		assertEquals(SHIPPED, Host.shownTitles(activity));

		// A SAVE request made after the failed load ends in ERROR_SAVING, and the status line
		// shows it through the playlist_error format.
		activity.startService(new Intent(Audioplayer_1595761621_d1726b7b8c_PlaylistManager.getPrefix() + "action.SAVE", null, activity, Audioplayer_1595761621_d1726b7b8c_PlaylistManager.class));
		Host.runServices();
		assertEquals(app.getString(R.string.playlist_error, "ERROR_SAVING"), ((TextView) activity.findViewById(R.id.status)).getText().toString());
	}

	@Test
	public void theMediaButtonReceiverIsRegisteredAndIgnoresTheButton() {
		Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName());
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(button, 0);
		assertEquals(AudioIntentReceiver.class.getName(), receivers.get(0).activityInfo.name);

		new AudioIntentReceiver().onReceive(app, button);
		// Ignoring the button means that neither a service nor an activity is started.
		assertNull(shadowOf(app).getNextStartedService());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
