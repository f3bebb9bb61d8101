/*
 * A ListView that caps its own height and keeps a scrolling parent from taking over its touch
 * gestures. The cap comes from the maxListHeight attribute or from the two-argument constructor.
 * onMeasure turns a positive cap into an AT_MOST spec.
 */
package com.norvinor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import app.attr.res.Styleable;

public class HeightLimitListView extends ListView {

    //最大高度
    private int maxHeight = -1;

    /**
     * this(context, null) runs the attribute constructor first, which leaves maxHeight at -1, and
     * the given value then replaces it.
     */
    public HeightLimitListView(Context context, int maxHeight) {
        this(context, null);
        this.maxHeight = maxHeight;
    }

    public HeightLimitListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeightLimitListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.ConstraintHeightListView);
        // Without maxListHeight, maxHeight stays -1, which onMeasure treats as no limit.
        if (typedArray.hasValue(Styleable.ConstraintHeightListView_maxListHeight)) {
            // The fallback of 100 is never used here, because hasValue has already confirmed the
            // attribute exists.
            maxHeight = typedArray.getDimensionPixelOffset(Styleable.ConstraintHeightListView_maxListHeight, 100);
        }
        typedArray.recycle();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // While a gesture is in progress the parent is told not to intercept, so a scrolling
        // parent does not steal the drag. Release and cancel hand control back to the parent.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //通知父控件不要拦截触摸时间
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                //允许父管件拦截触摸事件
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
        }

        // Only the parent's interception is changed; whether this list itself intercepts is still
        // decided by ListView.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's spec is replaced whatever its mode. For example, maxHeight 400 gives
        // AT_MOST 400, so the list measures at most 400 px, while -1 or 0 passes the parent's spec
        // through unchanged.
        int newHeightMeasureSpec = maxHeight > 0 ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
    }
}
