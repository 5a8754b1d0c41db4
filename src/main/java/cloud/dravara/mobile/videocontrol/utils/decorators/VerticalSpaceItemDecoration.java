/*
 * Adds a fixed gap, in pixels as passed to the constructor, below each RecyclerView row through
 * the row's bottom offset.
 */
package cloud.dravara.mobile.videocontrol.utils.decorators;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves the given number of pixels below every row.
 */
public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int verticalSpaceHeight;

    public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
        this.verticalSpaceHeight = verticalSpaceHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // No position check, so the last row gets the gap too.
        outRect.bottom = verticalSpaceHeight;
    }
}
