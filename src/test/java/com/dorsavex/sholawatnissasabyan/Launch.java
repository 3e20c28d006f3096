/*
 * Launches the app's activity under Robolectric and prints its status text and each track title
 * that Host.shownTitles reads from the screen, without asserting anything.
 */
package com.dorsavex.sholawatnissasabyan;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: launches the app and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void launch() throws Exception {
		Activity activity = Host.launch().get();
		// The cast assumes R.id.status is a TextView; if no such view exists, findViewById gives
		// null and this line throws.
		System.out.println("Status: " + ((TextView) activity.findViewById(R.id.status)).getText());
		for (String title : Host.shownTitles(activity)) {
			System.out.println("Track: " + title);
		}
	}
}
