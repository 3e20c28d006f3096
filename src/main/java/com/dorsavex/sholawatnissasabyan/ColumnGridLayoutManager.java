package com.dorsavex.sholawatnissasabyan;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * GridLayoutManager that, in portrait mode, adjusts the number of columns
 * so that the column width stays close to the screen width divided by
 * the requested span count.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);
    /**
     * Holds the last value passed to setSpanCount. After attaching, this is the calculated count,
     * so a later recalculation uses that as its target.
     */
    protected int spanCount;

    public ColumnGridLayoutManager(final Context context, final int spanCount) {
        super(context, spanCount);
    }

    protected final int calculateSpanCount(final int targetSpanCount) {
        final RecyclerView recyclerView = recyclerViewRef.get();

        if (recyclerView == null)
            return targetSpanCount;

        // check if the width of the recycler view is set; if not, recalculate after layout
        if (recyclerView.getWidth() == 0) {
            // The width is 0 before the first layout. The listener recalculates once after layout
            // and then removes itself.
            final ViewTreeObserver observer = recyclerView.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new SpanUpdateListener(recyclerView));
            return targetSpanCount;
        }

        final Context context = recyclerView.getContext();

        // outside portrait mode, the requested number of columns is used
        if (!DisplayUtils.isPortrait(context)) {
            return targetSpanCount;
        }

        // we're in portrait mode;

        // the screen width divided by targetSpanCount
        final int targetColumnWidth = DisplayUtils.getScreenWidth(context) / targetSpanCount;

        // the width of the recycler view
        final int actualScreenWidth = recyclerView.getWidth();

        // targetSpanCount must be above 0, because it divides the screen width. At most 9 counts
        // are tried, from targetSpanCount to targetSpanCount + 8. Example: screen 1080 and target
        // 3 give a column width of 360. A view 1000 wide gives 333 at 3 (difference 27) and 250 at
        // 4 (difference 110). The difference grew, so the loop stops and 3 is kept.
        final int MAX_SPANCOUNT_INCREASE = 9;
        int bestSpanCount = targetSpanCount;
        int lowestDifference = Integer.MAX_VALUE;
        int actualColumnWidth, difference;
        int previousActualColumnDifference = Integer.MAX_VALUE;

        // find the actual column width that is closest to targetColumnWidth,
        // without the actual number of columns getting smaller than targetSpanCount
        for (int testSpanCount = targetSpanCount; testSpanCount < targetSpanCount + MAX_SPANCOUNT_INCREASE; testSpanCount++) {
            // get the actual column width for the current spanCount
            actualColumnWidth = actualScreenWidth / testSpanCount;

            // find the difference with the target column width;
            // a larger number of columns should result in a smaller column width
            difference = Math.abs(actualColumnWidth - targetColumnWidth);

            // keep track of the number of columns that has the smallest difference
            if (difference < lowestDifference) {
                lowestDifference = difference;
                bestSpanCount = testSpanCount;
            } else if (difference > previousActualColumnDifference) {
                // since we want to know the spanCount whose column width is
                // closest to targetColumnWidth, we can break the loop now
                break;
            }

            previousActualColumnDifference = difference;
        }

        return bestSpanCount;
    }

    @Override
    public void onAttachedToWindow(final RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);
        recyclerViewRef = new WeakReference<>(recyclerView);

        // setSpanCount also stores the result in spanCount.
        setSpanCount(calculateSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(
            final RecyclerView recyclerView,
            final RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(recyclerView, recycler);
        recyclerViewRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(final int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }

    protected final class SpanUpdateListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView hostView;

        public SpanUpdateListener(final RecyclerView hostView) {
            this.hostView = hostView;
        }

        @SuppressWarnings("deprecation")
        @Override
        public final void onGlobalLayout() {
            // removeOnGlobalLayoutListener only exists from API 16. The listener is removed before
            // the span count changes, so the relayout that follows does not call it again.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                hostView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            else hostView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            final GridLayoutManager layout = (GridLayoutManager) hostView.getLayoutManager();
            // Uses the outer manager's spanCount and calculateSpanCount, now that the width is
            // known.
            layout.setSpanCount(calculateSpanCount(spanCount));
        }
    }
}
