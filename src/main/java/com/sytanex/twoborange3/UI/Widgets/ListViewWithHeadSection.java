/*
 * ListView that paints an extra header view over the top of its rows. setPinnedHeaderView stores
 * the view, zeroes the fading edge and requests layout. onMeasure then sizes the header from the
 * list's specs, onLayout places it at the top-left, and dispatchDraw paints it after the rows.
 * setAdapter also keeps the adapter when it implements HeadAdapter.
 */
package com.sytanex.twoborange3.UI.Widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import unnamed.HeadAdapter;

/**
 * A ListView that can hold a header view pinned at the top.
 */
public class ListViewWithHeadSection extends ListView {

    private HeadAdapter headAdapter;
    private View pinnedHeader;
    private int pinnedHeaderWidth;
    private int pinnedHeaderHeight;

    /**
     * Indicates that the pinned header should be drawn.
     */
    private boolean pinnedHeaderVisible;

    public ListViewWithHeadSection(final Context context) {
        super(context);
    }

    public ListViewWithHeadSection(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewWithHeadSection(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Set the pinned header view.
     *
     * @param pinnedHeaderView The pinned header view.
     */
    public void setPinnedHeaderView(final View pinnedHeaderView) {
        pinnedHeader = pinnedHeaderView;
        // Passing null clears the header and stops it from being drawn.
        pinnedHeaderVisible = pinnedHeader != null;

        // Disable vertical fading when the pinned header is present
        if (pinnedHeader != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        super.setAdapter(adapter);

        // Keep the adapter if it implements the header interface
        if (adapter instanceof HeadAdapter) {
            // A later adapter that is not a HeadAdapter leaves the earlier headAdapter in place.
            headAdapter = (HeadAdapter) adapter;
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (pinnedHeader != null) {
            // measureChild derives the header's specs from the list's specs minus its padding, and
            // the resulting size is cached for onLayout.
            measureChild(pinnedHeader, widthMeasureSpec, heightMeasureSpec);
            pinnedHeaderWidth = pinnedHeader.getMeasuredWidth();
            pinnedHeaderHeight = pinnedHeader.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);
        if (pinnedHeader != null) {
            // Placed at 0,0 in the list's coordinates, so it overlaps the first rows instead of
            // pushing them down.
            pinnedHeader.layout(0, 0, pinnedHeaderWidth, pinnedHeaderHeight);
        }
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        try {
            // Swallowing an IndexOutOfBoundsException from drawing the rows lets the frame finish
            // and the header still be drawn.
            super.dispatchDraw(canvas);
        } catch (final IndexOutOfBoundsException e) {
            // ignored
        }
        if (pinnedHeaderVisible) {
            // Drawn after the rows so it sits on top of them, using the list's current drawing
            // time.
            drawChild(canvas, pinnedHeader, getDrawingTime());
        }
    }
}
