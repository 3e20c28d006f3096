/*
 * Tests the track info shown on a long press. In setUp, ShadowMediaMetadataRetriever is given
 * artist, album and year tags for the raw tracks track_one and track_two, and is made to throw for
 * track_three. For a shipped track, a long press first shows a ProgressDialog. An AlertDialog with
 * the track title follows, its message formatted from R.string.track_info. An unreadable track
 * gives a toast instead, and a remote track that was never fetched shows its own fields at once.
 */
package com.dorsavex.sholawatnissasabyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private Audioplayer_1595761621_d1726b7b8c activity;

	@Before
	public void setUp() throws Exception {
		Host.newProcess();
		tags("track_one", "Artist one", "Album one", "2001");
		tags("track_two", "Artist two", "Album two", "2002");
		// Reading track_three's tags will throw, which drives the toast test.
		ShadowMediaMetadataRetriever.addException(source("track_three"), new IllegalArgumentException("unreadable"));
	}

	/**
	 * The android.resource URI form must match the data source that the app opens, or the shadow
	 * finds no tags for it.
	 */
	private DataSource source(String raw) {
		return DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/raw/" + raw));
	}

	private void tags(String raw, String artist, String album, String year) {
		ShadowMediaMetadataRetriever.addMetadata(source(raw), MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
		ShadowMediaMetadataRetriever.addMetadata(source(raw), MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
		ShadowMediaMetadataRetriever.addMetadata(source(raw), MediaMetadataRetriever.METADATA_KEY_YEAR, year);
	}

	private void longPress(int position) {
		((RecyclerView) activity.findViewById(R.id.tracks)).getChildAt(position).performLongClick();
	}

	/**
	 * ProgressDialog extends AlertDialog, so it is excluded to keep the waiting dialog from
	 * counting as the info dialog.
	 */
	private static boolean trackInfoShown() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing();
	}

	private void assertTrackInfo(String title, String artist, String album, String year, String description) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		// The fourth format argument is an empty string in every expected message.
		assertEquals(app.getString(R.string.track_info, artist, album, year, "", description), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void longPressShowsTheTagsOfTheTrackAskedFor() throws Exception {
		activity = Host.launch().get();
		longPress(0);
		// The progress dialog appears straight away, before the tags have been read.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Host.await(TrackInfoTest::trackInfoShown);
		assertTrackInfo("Track one", "Artist one", "Album one", "2001", "Half a second of silence");
		// No dialog with id 3 was created through the activity's managed dialogs.
		assertNull(shadowOf(activity).getDialogById(3));

		// Dismissing the first info dialog means it no longer passes isShowing, so the next wait
		// needs the new dialog.
		ShadowDialog.getLatestDialog().dismiss();
		longPress(1);
		Host.await(TrackInfoTest::trackInfoShown);
		assertTrackInfo("Track two", "Artist two", "Album two", "2002", "One second of silence");
	}

	@Test
	public void aRemoteTrackNotFetchedShowsItsTitleAndDescription() throws Exception {
		AudioItem item = new AudioItem();
		item.file = "http://localhost/remote.wav";
		item.title = "Remote";
		item.description = "Not fetched";
		item.type = "url";
		Playlist playlist = new Playlist();
		playlist.items.add(item);
		Audioplayer_1595761621_d1726b7b8c_PlaylistManager.setCurrentPlaylist(playlist);
		activity = Host.launch().get();
		longPress(0);
		// No wait is needed: an unfetched remote track shows its info at once, with empty tags and
		// its own description.
		assertTrue(trackInfoShown());
		assertTrackInfo("Remote", "", "", "", "Not fetched");
	}

	@Test
	public void anUnreadableTrackShowsTheToastAndNoDetails() throws Exception {
		activity = Host.launch().get();
		longPress(2);
		// The failed read ends with the toast only; neither a managed dialog nor an info dialog is
		// shown.
		Host.await(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getDialogById(3));
		assertFalse(trackInfoShown());
	}
}
