package my.com.dalrazo.Helper;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the divider drawable between the cells of a grid: below every cell and to the right of
 * every cell that does not end its row. The divider's intrinsic width and height give the gap.
 */
public class GridDividerItemDecoration extends RecyclerView.ItemDecoration
{
    private Drawable mDivider;
    private int mSpanCount;

    public GridDividerItemDecoration(Drawable divider, int spanCount)
    {
        mDivider = divider;
        mSpanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        outRect.set(0, 0, isLastColumn(view) ? 0 : mDivider.getIntrinsicWidth(), mDivider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state)
    {
        for (int i = 0; i < parent.getChildCount(); i++)
        {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            int left = child.getLeft() - params.leftMargin;
            int right = child.getRight() + params.rightMargin;
            int top = child.getTop() - params.topMargin;
            int bottom = child.getBottom() + params.bottomMargin;

            // horizontal divider below the cell (also under the vertical divider beside it)
            int rightEdge = isLastColumn(child) ? right : right + mDivider.getIntrinsicWidth();
            mDivider.setBounds(left, bottom, rightEdge, bottom + mDivider.getIntrinsicHeight());
            mDivider.draw(c);

            // vertical divider to the right of the cell
            if (!isLastColumn(child))
            {
                mDivider.setBounds(right, top, right + mDivider.getIntrinsicWidth(), bottom);
                mDivider.draw(c);
            }
        }
    }

    private boolean isLastColumn(View view)
    {
        // Span index and size come from the grid, so a full-width row (e.g. loading row) ends its row
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        return params.getSpanIndex() + params.getSpanSize() >= mSpanCount;
    }
}
