/*
 * Holds one playlist's metadata and ordered tracks, together with the operations that produce it.
 * Operation carries a volatile state that the worker moves from PENDING to RUNNING and then to
 * DONE or FAILED, while any thread may write CANCELLED. Both loops check for CANCELLED between
 * tracks. Each operation stores its Playlist only on success, so getPlaylist never returns a
 * half-built list.
 */
package com.dorsavex.sholawatnissasabyan;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist and its tracks. PlaylistLoader reads and writes it as JSON in the app's files folder;
 * PlaylistExpander builds its tracks from string arrays.
 */
public class Playlist {
	public String id;
	public String title;
	public String artist;
	public String artwork;
	public String album;
	public String genre;
	public final List<AudioItem> items = new ArrayList<>();

	/**
	 * The state of one load, save or expansion. Another thread may set CANCELLED at any time; a
	 * running load or expansion looks at it between tracks.
	 */
	public static class Operation {
		public enum State {
			PENDING,
			RUNNING,
			DONE,
			FAILED,
			CANCELLED
		}

		/**
		 * Volatile so that a CANCELLED written on one thread is seen by the loop on another
		 * without locking.
		 */
		public volatile State state = State.PENDING;

		public boolean isPending() {
			return state == State.PENDING;
		}

		public boolean isRunning() {
			return state == State.RUNNING;
		}

		public boolean isCancelled() {
			return state == State.CANCELLED;
		}

		public boolean isFailed() {
			return state == State.FAILED;
		}
	}

	/**
	 * Reads or writes a playlist file.
	 */
	public static class PlaylistLoader extends Operation {
		/** When the loaded or saved file was written, in milliseconds since the epoch. */
		public long timestamp;
		private Playlist playlist;

		public PlaylistLoader() {
		}

		public PlaylistLoader(Playlist playlist) {
			this.playlist = playlist;
		}

		/**
		 * Throws FileNotFoundException when there is no such file. A file that is not a playlist
		 * leaves the loader FAILED.
		 */
		public void load(Context context, String filename) throws IOException {
			// A loader cancelled before it starts reads nothing and stays CANCELLED.
			if (isCancelled()) {
				return;
			}
			state = State.RUNNING;
			// The whole file is collected before decoding, so a UTF-8 character split across two
			// 8192-byte reads is still decoded whole.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (InputStream in = context.openFileInput(filename)) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; ) {
					bytes.write(buffer, 0, n);
				}
			}
			catch (IOException e) {
				// A missing file is a FileNotFoundException, which is an IOException, so the
				// loader is marked FAILED before the exception is rethrown.
				state = State.FAILED;
				throw e;
			}

			try {
				JSONObject json = new JSONObject(bytes.toString("UTF-8"));
				Playlist loaded = new Playlist();
				// id, items, each item's file and timestamp are required and throw JSONException
				// when absent; the other fields fall back to the empty string through optString.
				loaded.id = json.getString("id");
				loaded.title = json.optString("title");
				loaded.artist = json.optString("artist");
				loaded.artwork = json.optString("artwork");
				loaded.album = json.optString("album");
				loaded.genre = json.optString("genre");
				JSONArray items = json.getJSONArray("items");
				for (int i = 0; i < items.length(); i++) {
					// Cancelled partway through the list: the method returns without touching
					// playlist or timestamp, and the state stays CANCELLED.
					if (isCancelled()) {
						return;
					}
					JSONObject item = items.getJSONObject(i);
					AudioItem audioItem = new AudioItem();
					audioItem.file = item.getString("file");
					audioItem.title = item.optString("title");
					audioItem.description = item.optString("description");
					audioItem.type = item.optString("type");
					loaded.items.add(audioItem);
				}
				timestamp = json.getLong("timestamp");
				// Set only after every track and the timestamp have parsed, so a failed or
				// cancelled load keeps any earlier playlist.
				playlist = loaded;
				state = State.DONE;
			}
			catch (JSONException e) {
				// Bad content is not thrown, so callers must check isFailed after load returns.
				state = State.FAILED;
			}
		}

		/**
		 * Needs a playlist, either from the constructor or from a completed load, and does not
		 * check for cancellation.
		 */
		public void save(Context context, String filename) throws IOException {
			state = State.RUNNING;
			try {
				JSONArray items = new JSONArray();
				for (AudioItem audioItem : playlist.items) {
					// org.json's put drops a key whose value is null, so a null title is written
					// as no key and loads back as the empty string.
					items.put(new JSONObject()
						.put("file", audioItem.file)
						.put("title", audioItem.title)
						.put("description", audioItem.description)
						.put("type", audioItem.type));
				}
				long now = System.currentTimeMillis();
				JSONObject json = new JSONObject()
					.put("id", playlist.id)
					.put("title", playlist.title)
					.put("artist", playlist.artist)
					.put("artwork", playlist.artwork)
					.put("album", playlist.album)
					.put("genre", playlist.genre)
					.put("timestamp", now)
					.put("items", items);
				try (FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
					out.write(json.toString().getBytes("UTF-8"));
				}
				// The timestamp changes only after the bytes are written, so a failed save keeps
				// the old value.
				timestamp = now;
				state = State.DONE;
			}
			catch (JSONException | IOException e) {
				state = State.FAILED;
				throw e instanceof IOException ? (IOException) e : new IOException(e);
			}
		}

		public Playlist getPlaylist(Context context) {
			return playlist;
		}
	}

	/**
	 * Builds a playlist's tracks from four parallel arrays: files, titles, descriptions and track
	 * types. A cancelled expander stops between tracks and has no playlist.
	 */
	public static class PlaylistExpander extends Operation {
		public String artist;
		public String artwork;
		public String album;
		public String genre;
		private final String id;
		private final String title;
		private Playlist playlist;

		public PlaylistExpander(String id, String title) {
			this.id = id;
			this.title = title;
		}

		/**
		 * The length of files sets the track count. Every other array must be at least that long,
		 * and any extra entries are ignored. Three files give three tracks in order. Returning
		 * this lets getPlaylist be chained.
		 */
		public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
			if (isCancelled()) {
				return this;
			}
			state = State.RUNNING;
			Playlist expanded = new Playlist();
			expanded.id = id;
			expanded.title = title;
			// These four fields are copied here, so they must be set before expand; later changes
			// do not reach the playlist.
			expanded.artist = artist;
			expanded.artwork = artwork;
			expanded.album = album;
			expanded.genre = genre;
			for (int i = 0; i < files.length; i++) {
				if (isCancelled()) {
					return this;
				}
				AudioItem audioItem = new AudioItem();
				audioItem.file = files[i];
				audioItem.title = titles[i];
				audioItem.description = descriptions[i];
				audioItem.type = trackTypes[i];
				expanded.items.add(audioItem);
			}
			playlist = expanded;
			state = State.DONE;
			return this;
		}

		public Playlist getPlaylist() {
			return playlist;
		}

		/**
		 * Works at any time; if called before expand, expand then returns at once and builds
		 * nothing.
		 */
		public void cancel() {
			state = State.CANCELLED;
		}
	}
}
