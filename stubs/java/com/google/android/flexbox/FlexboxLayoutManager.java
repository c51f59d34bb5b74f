// Stands in for FlexboxLayoutManager of Google's flexbox library (served only from Google's Maven repository, not Maven
// Central): a RecyclerView layout manager that lays its items out in rows, wrapping to a new row when one is full.
package com.google.android.flexbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlexboxLayoutManager extends RecyclerView.LayoutManager {
    // Values as in the library: FlexDirection ROW 0, ROW_REVERSE 1; JustifyContent and AlignItems
    // FLEX_START 0, FLEX_END 1, CENTER 2.
    private int flexDirection = 0;
    private int justifyContent = 0;
    private int alignItems = 0;
    private int scrollOffset = 0;
    private int contentHeight = 0;

    public FlexboxLayoutManager(Context context) {
    }

    /**
     * Any value but 1 lays out as a row in this stub, whereas the library's COLUMN (2) and
     * COLUMN_REVERSE (3) stack the items vertically.
     */
    public void setFlexDirection(int flexDirection) {
        this.flexDirection = flexDirection;
        requestLayout();
    }

    /**
     * Values 3 to 5, the library's SPACE_BETWEEN, SPACE_AROUND and SPACE_EVENLY, are laid out as
     * flex-start by this stub.
     */
    public void setJustifyContent(int justifyContent) {
        this.justifyContent = justifyContent;
        requestLayout();
    }

    /**
     * The library's BASELINE (3) and STRETCH (4) are laid out as flex-start by this stub, so an
     * item is never stretched to its row's height.
     */
    public void setAlignItems(int alignItems) {
        this.alignItems = alignItems;
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int lineWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (lineWidth <= 0) {
            lineWidth = Integer.MAX_VALUE;
        }
        List<View> row = new ArrayList<>();
        int rowWidth = 0;
        int top = getPaddingTop();
        for (int i = 0; i < state.getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int width = itemWidth(view);
            if (!row.isEmpty() && rowWidth + width > lineWidth) {
                top += layoutRow(row, rowWidth, lineWidth, top);
                row.clear();
                rowWidth = 0;
            }
            row.add(view);
            rowWidth += width;
        }
        top += layoutRow(row, rowWidth, lineWidth, top);
        contentHeight = top + getPaddingBottom();
        scrollOffset = Math.min(scrollOffset, Math.max(0, contentHeight - getHeight()));
        offsetChildrenVertical(-scrollOffset);
    }

    /** Places one row at the given top and returns its height. */
    private int layoutRow(List<View> row, int rowWidth, int lineWidth, int top) {
        int height = 0;
        for (View view : row) {
            height = Math.max(height, itemHeight(view));
        }
        int free = lineWidth == Integer.MAX_VALUE ? 0 : Math.max(0, lineWidth - rowWidth);
        int x = justifyContent == 1 ? free : justifyContent == 2 ? free / 2 : 0;
        for (View view : row) {
            int width = itemWidth(view);
            int spare = height - itemHeight(view);
            int y = top + (alignItems == 1 ? spare : alignItems == 2 ? spare / 2 : 0);
            int left = flexDirection == 1 ? getWidth() - getPaddingRight() - x - width : getPaddingLeft() + x;
            layoutDecoratedWithMargins(view, left, y, left + width, y + itemHeight(view));
            x += width;
        }
        return height;
    }

    private int itemWidth(View view) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin;
    }

    private int itemHeight(View view) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredHeight(view) + params.topMargin + params.bottomMargin;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int maxOffset = Math.max(0, contentHeight - getHeight());
        int scrolled = Math.max(-scrollOffset, Math.min(dy, maxOffset - scrollOffset));
        scrollOffset += scrolled;
        offsetChildrenVertical(-scrolled);
        return scrolled;
    }
}
