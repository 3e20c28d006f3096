/*
 * A new item has no path and is not downloaded, by either the flag or the state.
 */
package com.dorsavex.sholawatnissasabyan;

/**
 * What the cache map knows of one key: where its local copy is and whether it is downloaded.
 */
final class CacheItem {
	enum DownloadState {
		NOT_DOWNLOADED,
		DOWNLOADED
	}

	String path;
	boolean downloaded;
	DownloadState downloadState = DownloadState.NOT_DOWNLOADED;
}
