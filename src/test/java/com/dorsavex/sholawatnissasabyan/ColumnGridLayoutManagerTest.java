/*
 * Checks ColumnGridLayoutManager's column count against the list width by laying out a real
 * RecyclerView under Robolectric, in portrait and in landscape screen configurations.
 */
package com.dorsavex.sholawatnissasabyan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ColumnGridLayoutManagerTest {
	/** The span count of a manager asked for three columns, once a list this wide is laid out. */
	private static int spanCount(int listWidth) {
		// A fresh activity for each call, so no layout state carries over between widths.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RecyclerView list = new RecyclerView(activity);
		ColumnGridLayoutManager layout = new ColumnGridLayoutManager(activity, 3);
		list.setLayoutManager(layout);
		FrameLayout root = new FrameLayout(activity);
		root.addView(list, new FrameLayout.LayoutParams(listWidth, 100));
		activity.setContentView(root);
		// Idling the main looper runs the pending layout pass. The width check proves the list got
		// the requested pixels before the span count is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(listWidth, list.getWidth());
		return layout.getSpanCount();
	}

	@Test
	@Config(qualifiers = "w1080dp-h1920dp-port")
	public void portraitKeepsTheColumnWidthNearTheScreenWidthOverTheTarget() {
		// The example of the manager's comment: column 360 wide; 333 at 3 columns, 250 at 4.
		assertEquals(3, spanCount(1000));
		// 500 at 3, 375 at 4, 300 at 5: 4 is closest.
		assertEquals(4, spanCount(1500));
	}

	@Test
	@Config(qualifiers = "w1920dp-h1080dp-land")
	public void landscapeKeepsTheTarget() {
		// In landscape the three columns asked for are kept even at 1500, where portrait chose
		// four.
		assertEquals(3, spanCount(1500));
	}
}
