/*
 * Downloads a URL on a new thread per call into a temporary file under the cache folder, and
 * reports back through a Handler on the main looper. fetch starts the thread, download makes the
 * request and copies the body, and status posts failures. A failure and the result are posted from
 * the same thread to the same Handler, so onStatus always arrives before onFetched. Calls share
 * only the cache folder and the Handler, so several fetches can run at once.
 */
package com.dorsavex.sholawatnissasabyan;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a remote file into the app's cache folder on a thread of its own. The listener hears,
 * on the main thread, onStatus for a failure (-1: the server answered with an error, -3: the file
 * could not be fetched), then onFetched once: with the local file, or null when there is none.
 */
final class ItemFetcher {
	static final int STATUS_HTTP_ERROR = -1;
	static final int STATUS_IO_ERROR = -3;

	interface FetchListener {
		void onFetched(FetchedItem fetchedItem);

		void onStatus(String status, int statusCode);
	}

	private final File cacheDir;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	ItemFetcher(Context context) {
		this.cacheDir = context.getCacheDir();
	}

	void fetch(final String url, final FetchListener listener) {
		new Thread(() -> {
			FetchedItem fetchedItem = null;
			try {
				fetchedItem = download(url, listener);
			}
			catch (IOException ioe) {
				ioe.printStackTrace();
				status(listener, ioe.toString(), STATUS_IO_ERROR);
			}
			// Copied into a final local so the lambda can capture it; it is null after either kind
			// of failure.
			final FetchedItem result = fetchedItem;
			mainHandler.post(() -> listener.onFetched(result));
		}, "ItemFetcher").start();
	}

	private FetchedItem download(String url, FetchListener listener) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			int code = connection.getResponseCode();
			// A 4xx or 5xx answer reports STATUS_HTTP_ERROR with the code, message and URL (for
			// example "404 Not Found: " followed by the URL) and returns null before any file is
			// created.
			if (code >= 400) {
				status(listener, code + " " + connection.getResponseMessage() + ": " + url, STATUS_HTTP_ERROR);
				return null;
			}
			// A null suffix gives .tmp, and each call gets a unique name starting with audio, so
			// concurrent fetches never write the same file.
			File file = File.createTempFile("audio", null, cacheDir);
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
			}
			catch (IOException ioe) {
				// The partly written file is removed before the error reaches fetch, which reports
				// it as STATUS_IO_ERROR.
				file.delete();
				throw ioe;
			}
			return new FetchedItem(file);
		}
		finally {
			connection.disconnect();
		}
	}

	private void status(final FetchListener listener, final String status, final int statusCode) {
		mainHandler.post(() -> listener.onStatus(status, statusCode));
	}
}
