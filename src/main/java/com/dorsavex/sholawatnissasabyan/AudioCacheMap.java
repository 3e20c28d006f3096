/*
 * Keeps the download record for remote tracks as a map from track key to CacheItem, and reads and
 * writes it as one JSON object with a nested object of path, downloaded and downloadState for each
 * key. Callers fill it with load(), change entries through the setters (each creates a missing
 * entry), and write it back with save().
 */
package com.dorsavex.sholawatnissasabyan;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The downloads of remote tracks, by key: each key's local path, downloaded flag and download
 * state. It is kept as JSON in the app's files folder. The activity changes it on the main thread
 * while AudioCacheSaver saves it on a worker thread, so every access is synchronized.
 */
final class AudioCacheMap {
	/**
	 * Iteration in save() follows insertion order, so keys added by getOrAdd() come after the ones
	 * that were loaded.
	 */
	private final Map<String, CacheItem> items = new LinkedHashMap<>();

	/**
	 * Adds the file's entries to this map. Throws FileNotFoundException when there is no such file;
	 * a cancelled load stops between entries.
	 */
	synchronized void load(Context context, String filename, CancelSignal cancelSignal) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = context.openFileInput(filename)) {
			byte[] buffer = new byte[8192];
			// The whole file is read into memory before parsing. A cancel here leaves truncated
			// text, which the parser rejects and the catch below then swallows.
			for (int n; (n = in.read(buffer)) > 0 && !cancelSignal.isCancelled(); ) {
				bytes.write(buffer, 0, n);
			}
		}
		try {
			JSONObject json = new JSONObject(bytes.toString("UTF-8"));
			// Entries are put as they are read, and an existing key is overwritten. A failure or
			// cancel partway through therefore leaves the earlier entries in the map.
			for (Iterator<String> keys = json.keys(); keys.hasNext() && !cancelSignal.isCancelled(); ) {
				String key = keys.next();
				JSONObject entry = json.getJSONObject(key);
				CacheItem item = new CacheItem();
				// An entry saved with a null path has no path key, because put() with null drops
				// it, and optString turns that back into null.
				item.path = entry.optString("path", null);
				item.downloaded = entry.optBoolean("downloaded");
				// A missing downloadState, or a name that is not a DownloadState constant, aborts
				// the load with IOException.
				item.downloadState = CacheItem.DownloadState.valueOf(entry.getString("downloadState"));
				items.put(key, item);
			}
		}
		catch (JSONException | IllegalArgumentException e) {
			if (!cancelSignal.isCancelled()) {
				throw new IOException("Not an audio cache file: " + filename, e);
			}
		}
	}

	/**
	 * Writes this map to the file, unless the signal is cancelled before the file is written.
	 */
	synchronized void save(Context context, String filename, CancelSignal cancelSignal) throws IOException {
		try {
			JSONObject json = new JSONObject();
			for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
				CacheItem item = entry.getValue();
				json.put(entry.getKey(), new JSONObject()
					.put("path", item.path)
					.put("downloaded", item.downloaded)
					.put("downloadState", item.downloadState.name()));
			}
			// The JSON is built under the lock first, so a save cancelled at this point leaves the
			// previous file untouched.
			if (cancelSignal.isCancelled()) {
				return;
			}
			// MODE_PRIVATE replaces the file's contents rather than appending to them.
			try (FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
				out.write(json.toString().getBytes("UTF-8"));
			}
		}
		catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/**
	 * The entry for the key, or null when the map has none.
	 */
	synchronized CacheItem get(String key) {
		return items.get(key);
	}

	synchronized void setPath(String key, String path) {
		getOrAdd(key).path = path;
	}

	synchronized void setDownloaded(String key, boolean downloaded) {
		getOrAdd(key).downloaded = downloaded;
	}

	synchronized void setDownloadState(String key, CacheItem.DownloadState downloadState) {
		getOrAdd(key).downloadState = downloadState;
	}

	/**
	 * The caller must hold the lock; every setter goes through here.
	 */
	private CacheItem getOrAdd(String key) {
		CacheItem item = items.get(key);
		if (item == null) {
			item = new CacheItem();
			items.put(key, item);
		}
		return item;
	}
}
