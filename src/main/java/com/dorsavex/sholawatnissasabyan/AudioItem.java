/*
 * Plain data for one playlist track: its file or cache key, title, description and type.
 */
package com.dorsavex.sholawatnissasabyan;

/**
 * One track of a playlist. A track of type "url" is a remote file that is fetched into the cache
 * before it plays; any other track plays from the raw resource named by file.
 */
public class AudioItem {
	static final String TYPE_URL = "url";

	public String file;
	public String title;
	public String description;
	public String type;
}
