/*
 * Shows a horizontally centered row of small bars, one per item of a linked RecyclerView's
 * adapter, and highlights the bar of the first visible item each time scrolling comes to rest.
 * setupWithRecyclerView stores the list, registers the scroll listener and builds the bars;
 * refresh rebuilds them from the adapter's current count, and a configuration change also calls
 * it. The list must use a LinearLayoutManager, since the listener casts to it.
 */
package com.norvinor.library.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvinor.ColorRes;
import com.norvinor.StyleableIds;

/**
 * 与RecyclerView联动的指示器
 */

public class IndicatorView extends RelativeLayout {
    private int normalColor;
    private int checkedColor;
    private int sliderWidth;
    private int sliderHeight;
    private int sliderGap;
    //当前滑动的索引
    private int currentIndex;
    //数量
    private int count;

    private LinearLayout container;
    /**
     * 跟recyclerview关联
     */
    private RecyclerView recyclerView;

    public IndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.IndicatorView);
        readAttributes(typedArray);

        container = new LinearLayout(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_HORIZONTAL);
        addView(container, layoutParams);
    }

    /**
     * Works only when scrolling becomes idle, so the highlight changes once per fling and not on
     * every frame.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                return;
            }
            if (IndicatorView.this.recyclerView == null) {
                return;
            }
            LinearLayoutManager layoutManager = (LinearLayoutManager) IndicatorView.this.recyclerView.getLayoutManager();
            if (layoutManager == null) {
                return;
            }

            // Clamps the first visible position into 0 to count - 1; for example -1, when nothing
            // is visible, becomes 0, and 7 with count 5 becomes 4.
            int index = Math.max(layoutManager.findFirstVisibleItemPosition(), 0);
            index = Math.min(index, count - 1);
            selectIndex(index);
        }
    };

    private void selectIndex(int index) {
        // Ignores indexes that have no bar, and skips the recoloring when the index is already
        // selected.
        int sliderCount = container.getChildCount();
        if (index >= sliderCount) {
            return;
        }
        if (currentIndex == index) {
            return;
        }
        currentIndex = index;
        for (int i = 0; i < sliderCount; i++) {
            View v = container.getChildAt(i);
            v.setBackgroundColor(i == index ? checkedColor : normalColor);
        }
    }

    /**
     * 用于读取attrs属性
     */
    private void readAttributes(TypedArray typedArray) {
        normalColor = typedArray.getColor(StyleableIds.IndicatorView_normal_color, getResources().getColor(ColorRes.indicator_normal));
        checkedColor = typedArray.getColor(StyleableIds.IndicatorView_checked_color, getResources().getColor(ColorRes.indicator_checked));
        // The defaults 20, 5 and 10 are raw pixels, not dp.
        sliderWidth = typedArray.getDimensionPixelOffset(StyleableIds.IndicatorView_slider_width, 20);
        sliderHeight = typedArray.getDimensionPixelOffset(StyleableIds.IndicatorView_slider_height, 5);
        sliderGap = typedArray.getDimensionPixelOffset(StyleableIds.IndicatorView_slider_gap, 10);
        typedArray.recycle();
    }

    /**
     * 添加滑块
     */
    private void addSliders() {
        container.removeAllViews();
        // Reset to 0 to match the first bar, which is built in the checked color.
        currentIndex = 0;
        for (int i = 0; i < count; i++) {
            View view = new View(getContext());
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(sliderWidth, sliderHeight);
            // Every bar after the first gets a left margin of sliderGap; the first has none so the
            // row stays centered.
            if (i > 0) {
                view.setBackgroundColor(normalColor);
                llp.setMargins(sliderGap, 0, 0, 0);
            } else {
                view.setBackgroundColor(checkedColor);
            }
            container.addView(view, llp);
        }
    }

    public void refresh() {
        // The count is read again from the adapter; when it is 0 the old bars are left in place.
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            count = recyclerView.getAdapter().getItemCount();
            if (count > 0) {
                addSliders();
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refresh();
    }

    public void setupWithRecyclerView(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        this.recyclerView = recyclerView;
        // Removing before adding keeps the listener registered once when this is called again with
        // the same list.
        recyclerView.removeOnScrollListener(scrollListener);
        this.recyclerView.addOnScrollListener(scrollListener);
        if (recyclerView.getAdapter() == null) {
            return;
        }
        count = recyclerView.getAdapter().getItemCount();
        if (count > 0) {
            addSliders();
        }
    }
}
