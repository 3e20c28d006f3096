/*
 * Keeps one AudioCacheMap per file name for the life of the process, so every caller that opens
 * the same name shares one object and sees its changes.
 */
package com.dorsavex.sholawatnissasabyan;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the cache maps open in this process, by file name, so that the activity and
 * AudioCacheSaver work on the same map.
 */
final class AudioCacheService {
	private static final Map<String, AudioCacheMap> caches = new HashMap<>();

	private AudioCacheService() {
	}

	/**
	 * The map open under this file name, or null.
	 */
	static synchronized AudioCacheMap findCache(String filename) {
		return caches.get(filename);
	}

	/**
	 * The map open under this file name; the first call loads it from its file, or starts it empty
	 * when there is no file or it can't be read.
	 */
	static synchronized AudioCacheMap openCache(Context context, String filename) {
		// The class lock is held through the load, so two first calls cannot load the same file
		// twice.
		AudioCacheMap acm = caches.get(filename);
		if (acm == null) {
			acm = new AudioCacheMap();
			try {
				acm.load(context, filename, new CancelSignalImpl());
			}
			catch (FileNotFoundException ignored) { }
			catch (IOException ioe) {
				ioe.printStackTrace();
			}
			// The map is cached even after a failed or partial load, so in this process the file
			// is never read again.
			caches.put(filename, acm);
		}
		return acm;
	}
}
