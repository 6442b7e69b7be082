/*
 * getItemOffsets reserves a strip the divider's intrinsic height below each accepted item
 * (vertical) or its intrinsic width to the right (horizontal), and onDraw paints the drawable into
 * exactly that strip. Both decide through hasDivider and the same mDivider, so a change to either
 * rule must be made in both. mBounds is reused for every child so drawing allocates nothing.
 */
package com.mx.draberex.ui.list;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a divider between the items of a linear list, in the given orientation
 * (LinearLayout.VERTICAL / HORIZONTAL). With skipLastDivider no divider follows the last item.
 * The divider is the theme's android:listDivider until setDrawable is called.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Null when the theme gives no listDivider or the context was null; onDraw then draws nothing
     * and getItemOffsets reserves no space.
     */
    private Drawable mDivider;
    private final int mOrientation;
    private final boolean mSkipLastDivider;
    private final Rect mBounds = new Rect();

    /**
     * With a null context the divider stays null until setDrawable supplies one.
     */
    public SimpleDividerItemDecoration(Context context, int orientation, boolean skipLastDivider) {
        if (context != null) {
            TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
            mDivider = a.getDrawable(0);
            a.recycle();
        }
        mOrientation = orientation;
        mSkipLastDivider = skipLastDivider;
    }

    public Drawable getDrawable() {
        return mDivider;
    }

    public void setDrawable(@NonNull Drawable drawable) {
        mDivider = drawable;
    }

    /**
     * With skipping on, only positions below the adapter's last one get a divider; with 5 items,
     * position 4 is not below 4, so it gets none. Without an adapter, or for a child with no
     * adapter position, the divider is kept.
     */
    private boolean hasDivider(View child, RecyclerView parent) {
        if (!mSkipLastDivider) {
            return true;
        }
        int position = parent.getChildAdapterPosition(child);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        return adapter == null || position == RecyclerView.NO_POSITION || position < adapter.getItemCount() - 1;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (mDivider == null || parent.getLayoutManager() == null) {
            return;
        }
        c.save();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) {
                continue;
            }
            // The bounds include this decoration's offsets, so their far edge is the end of the
            // reserved strip; adding the translation keeps the divider on a moving item. With a
            // bottom of 300 and a height of 2, the divider spans 298 to 300.
            parent.getDecoratedBoundsWithMargins(child, mBounds);
            if (mOrientation == LinearLayout.VERTICAL) {
                int bottom = mBounds.bottom + Math.round(child.getTranslationY());
                int top = bottom - mDivider.getIntrinsicHeight();
                mDivider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), bottom);
            } else {
                int right = mBounds.right + Math.round(child.getTranslationX());
                int left = right - mDivider.getIntrinsicWidth();
                mDivider.setBounds(left, parent.getPaddingTop(), right, parent.getHeight() - parent.getPaddingBottom());
            }
            mDivider.draw(c);
        }
        c.restore();
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Zero offsets whenever onDraw would paint nothing here, so no empty gap is left.
        if (mDivider == null || !hasDivider(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (mOrientation == LinearLayout.VERTICAL) {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
