/*
 * An immutable holder of one file that ItemFetcher wrote into the cache folder.
 */
package com.dorsavex.sholawatnissasabyan;

import java.io.File;

/**
 * The local copy of a fetched remote file.
 */
final class FetchedItem {
	final File file;

	FetchedItem(File file) {
		this.file = file;
	}
}
