/*
 * The fields start null and are filled by whatever reads the tags.
 */
package com.dorsavex.sholawatnissasabyan;

/**
 * The tags read from a track's file.
 */
public class TrackDetails {
	public String artist;
	public String album;
	public String year;
}
