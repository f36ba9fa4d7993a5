/*
 * Lays children out in one horizontal row, using LinearLayout.LayoutParams for margins, weight and
 * gravity. onMeasure measures unweighted children first and weighted ones second, each offered
 * only the width not yet used. Height is the tallest child plus margins and padding, and
 * MATCH_PARENT children get a second, exact-height pass when the parent's height was not fixed.
 * onLayout places visible children left to right from the left padding and aligns each vertically
 * by its gravity. The LayoutParams overrides make every child carry LinearLayout.LayoutParams,
 * which the casts in measure and layout rely on.
 */
package com.norlerel.androidui.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SimpleLinearLayout extends ViewGroup {

    public SimpleLinearLayout(Context context) {
        super(context);
    }

    public SimpleLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int totalWidth = 0;
        int maxHeight = 0;
        boolean matchHeight = false;

        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        final int count = getChildCount();

        // Children without weight are measured first, weighted ones take the remaining width
        for (int ii = 0; ii < count; ii++) {
            final View child = getChildAt(ii);
            // The cast holds because checkLayoutParams and the generateLayoutParams overrides
            // force LinearLayout.LayoutParams.
            final android.widget.LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();

            // GONE children take no space; weighted children are left for the second loop.
            if (child.getVisibility() == View.GONE || lp.weight != 0) {
                continue;
            }

            // Passing totalWidth as the used width shrinks each child's spec by earlier children;
            // for an exact 300px width with no padding, after a 100px child the next is offered at
            // most 200px.
            measureChildWithMargins(child, widthMeasureSpec, totalWidth,
                    heightMeasureSpec, 0);

            totalWidth += lp.leftMargin + child.getMeasuredWidth()
                    + lp.rightMargin;

            maxHeight = Math.max(maxHeight, lp.topMargin
                    + child.getMeasuredHeight() + lp.bottomMargin);

            // Only needed when the height is not EXACTLY; with an exact spec, MATCH_PARENT
            // children already got an exact height.
            matchHeight |= heightMode != MeasureSpec.EXACTLY
                    && lp.height == LayoutParams.MATCH_PARENT;
        }

        // Weight is only tested against zero, so weighted children are not split proportionally;
        // each in turn measures within whatever width remains.
        for (int ii = 0; ii < count; ii++) {
            final View child = getChildAt(ii);
            final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();

            if (child.getVisibility() == View.GONE || lp.weight == 0) {
                continue;
            }

            measureChildWithMargins(child, widthMeasureSpec,
                    totalWidth, heightMeasureSpec, 0);

            totalWidth += lp.leftMargin + child.getMeasuredWidth()
                    + lp.rightMargin;

            maxHeight = Math.max(maxHeight, lp.topMargin
                    + child.getMeasuredHeight() + lp.bottomMargin);

            matchHeight |= heightMode != MeasureSpec.EXACTLY
                    && lp.height == LayoutParams.MATCH_PARENT;
        }

        // Padding is added only here because measureChildWithMargins already subtracted it inside
        // the child specs.
        totalWidth += getPaddingLeft() + getPaddingRight();

        maxHeight = Math.max(maxHeight + getPaddingTop()
                + getPaddingBottom(), getSuggestedMinimumHeight());

        // resolveSize caps the size under AT_MOST and replaces it under EXACTLY.
        setMeasuredDimension(
                resolveSize(Math.max(totalWidth, getSuggestedMinimumWidth()),
                        widthMeasureSpec), resolveSize(maxHeight,
                        heightMeasureSpec));

        if (matchHeight) {
            for (int ii = 0; ii < count; ii++) {
                final View child = getChildAt(ii);
                final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();

                if (child.getVisibility() == View.GONE) {
                    continue;
                }

                if (lp.height == LayoutParams.MATCH_PARENT) {
                    // Keeps each child's width and fixes its height to the final parent height
                    // minus padding and margins; for example, 80 minus 8+8 padding and 4+4 margins
                    // gives 56.
                    child.measure(MeasureSpec.makeMeasureSpec(
                            child.getMeasuredWidth(), MeasureSpec.EXACTLY),
                            MeasureSpec
                                    .makeMeasureSpec(
                                            getMeasuredHeight()
                                                    - getPaddingTop()
                                                    - getPaddingBottom()
                                                    - lp.topMargin
                                                    - lp.bottomMargin,
                                            MeasureSpec.EXACTLY));
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;

        int childLeft = getPaddingLeft();
        int childTop;

        int count = getChildCount();

        for (int ii = 0; ii < count; ii++) {
            final View child = getChildAt(ii);

            if (child.getVisibility() != View.GONE) {

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();

                childLeft += lp.leftMargin;

                final int childRight = childLeft + child.getMeasuredWidth();

                // Gravity is compared by equality, so combined flags such as BOTTOM|RIGHT fall
                // through to top alignment.
                if (lp.gravity == Gravity.BOTTOM) {
                    childTop = height - getPaddingBottom()
                            - lp.bottomMargin - child.getMeasuredHeight();
                } else if (lp.gravity == Gravity.CENTER || lp.gravity == Gravity.CENTER_VERTICAL) {

                    // Centres within the full height without counting padding; a height of 100, a
                    // 40px child and zero margins give a top of 30.
                    childTop = (height - lp.topMargin - child.getMeasuredHeight() - lp.bottomMargin) / 2;

                } else {
                    childTop = getPaddingTop() + lp.topMargin;
                }

                final int childBottom = childTop + child.getMeasuredHeight();
                child.layout(childLeft, childTop, childRight, childBottom);

                // Moves past this child and its right margin; the next child's left margin is
                // added at the start of the next iteration.
                childLeft += child.getMeasuredWidth() + lp.rightMargin;

            }
        }
    }

    @Override
    public android.view.ViewGroup.LayoutParams generateLayoutParams(android.util.AttributeSet attrs) {
        // Parses XML attributes as LinearLayout params, so layout_weight and layout_gravity are
        // read.
        return new android.widget.LinearLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected android.view.ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new android.widget.LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected android.view.ViewGroup.LayoutParams generateLayoutParams(
            android.view.ViewGroup.LayoutParams p) {
        // Converts params of another type when a child is added with them.
        return new android.widget.LinearLayout.LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams p) {
        // Rejecting any other params type makes the framework convert them through
        // generateLayoutParams.
        return p instanceof android.widget.LinearLayout.LayoutParams;
    }
}
