/*
 * Arranges child views in wrapping rows. onMeasure and onLayout each apply the same wrap test on
 * their own. Measuring sums the row heights and keeps the widest row; layout walks the children
 * again, groups them into rows and shifts each row by the gravity field. Both passes cast each
 * child's params to MarginLayoutParams, which checkLayoutParams and generateLayoutParams
 * guarantee. setGravity is the only mutable state and triggers a new layout.
 */
package plobalapps.android.baselib.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new row when the next child does not fit the
 * width. Children's margins count; gone children take no room.
 */
public class FlowLayout extends ViewGroup {
    private int gravity = Gravity.START;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit, nothing wraps and every child shares one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int rowWidth = 0;
        int rowHeight = 0;
        int usedWidth = 0;
        int usedHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // A used width of 0 means every child is measured against the full width, less padding
            // and its own margins.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The rowWidth > 0 test lets a child wider than the limit take a row alone, so no row
            // is ever empty. Example: with a limit of 100 and children 60, 50 and 30, the rows are
            // [60] and [50, 30], giving a width of 80 plus padding.
            if (rowWidth > 0 && rowWidth + childWidth > maxWidth) {
                usedWidth = Math.max(usedWidth, rowWidth);
                usedHeight += rowHeight;
                rowWidth = 0;
                rowHeight = 0;
            }
            rowWidth += childWidth;
            rowHeight = Math.max(rowHeight, childHeight);
        }
        usedWidth = Math.max(usedWidth, rowWidth) + getPaddingLeft() + getPaddingRight();
        usedHeight += rowHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize caps the wanted size under AT_MOST and takes the given size under EXACTLY.
        setMeasuredDimension(resolveSize(Math.max(usedWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(usedHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Coordinates are relative to this view, so the right edge is the width less right
        // padding.
        int maxRight = right - left - getPaddingRight();
        int y = getPaddingTop();
        int rowStart = 0;
        // Each pass moves rowEnd past rowStart: the first visible child always joins the row, and
        // trailing gone children run the index to the end. This means the loop cannot stall.
        while (rowStart < getChildCount()) {
            // A row: the children from rowStart that fit the width (at least one).
            int rowWidth = 0;
            int rowHeight = 0;
            int rowEnd = rowStart;
            for (; rowEnd < getChildCount(); rowEnd++) {
                View child = getChildAt(rowEnd);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                // The same wrap test as onMeasure, here against the laid-out width instead of the
                // measure spec. A gone child never ends a row.
                if (rowWidth > 0 && getPaddingLeft() + rowWidth + childWidth > maxRight) {
                    break;
                }
                rowWidth += childWidth;
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }
            // Clamped at 0, so a single child too wide for the row starts at the left padding.
            int free = Math.max(0, maxRight - getPaddingLeft() - rowWidth);
            // START and END become LEFT or RIGHT by layout direction; in a right-to-left layout,
            // START yields RIGHT. Example: with 40 free pixels and CENTER_HORIZONTAL, the row
            // starts 20 past the left padding.
            int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
            int x = getPaddingLeft() + (horizontal == Gravity.RIGHT ? free : horizontal == Gravity.CENTER_HORIZONTAL ? free / 2 : 0);
            // Children are placed left to right in child order, whatever the layout direction.
            for (int i = rowStart; i < rowEnd; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int childLeft = x + lp.leftMargin;
                int childTop = y + lp.topMargin;
                child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(),
                        childTop + child.getMeasuredHeight());
                x += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
            // Row height includes the margins, matching the heights summed in onMeasure.
            y += rowHeight;
            rowStart = rowEnd;
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Params from another layout are converted here, and their margins are kept when they have
        // any.
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    /** Where each row sits across the width: Gravity.START (the default), CENTER_HORIZONTAL or END. */
    public void setGravity(int gravity) {
        // An unchanged gravity skips the layout request.
        if (this.gravity != gravity) {
            this.gravity = gravity;
            requestLayout();
        }
    }

    /** A child's size and margins in the flow. */
    public static class LayoutParams extends MarginLayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

}
