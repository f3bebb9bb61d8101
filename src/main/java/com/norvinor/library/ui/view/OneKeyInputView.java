/*
 * Lays out a grid of rowCount × columnCount OneKeyOperateView buttons, 3 × 10 by default, as a
 * vertical list of horizontal rows built in the constructor. A cell's linear index is row *
 * columnCount + column, and the entry at position i of operates is shown in cell i, filled from
 * index 0 without gaps. selectedIndex marks the cell being edited and draw paints a
 * SelectionDrawable border around it; addOperate writes at that cell and moves on, removeOperate
 * deletes and shifts later entries left, and setButtonBean loads a bean's list and selects the
 * first free cell.
 */
package com.norvinor.library.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.norvinor.ColorRes;
import com.norvinor.DimenRes;
import com.norvinor.DrawableRes;
import com.norvinor.StyleableIds;
import com.norvinor.library.bean.OneKeyOperate;
import com.norvinor.library.bean.OneKeyOperateButtonBean;
import com.norvinor.library.graphics.drawable.SelectionDrawable;
import com.norvinor.library.ui.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description： 按键布局、实现选择高亮边框
 */

public class OneKeyInputView extends LinearLayout {
    private static final String TAG = OneKeyInputView.class.getName();
    //选中的边框
    private SelectionDrawable selectionDrawer;
    private OneKeyOperateButtonBean buttonBean;

    private int rowCount = 3;
    private int columnCount = 10;
    /**
     * Recomputed in readAttributes once the attribute row and column counts are known.
     */
    private int totalCount = rowCount * columnCount;
    /**
     * -1 means no cell is selected, in which case addOperate does nothing.
     */
    private int selectedIndex = -1;

    private List<OneKeyOperate> operates = new ArrayList<>();

    private final OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only filled cells and the first free cell can be selected; with 4 entries, index 4
            // is accepted and index 5 is ignored.
            int index = indexOfView(v);
            int size = operates.size();
            if (size == 0 && index != 0) {
                return;
            }
            if (index > size) {
                return;
            } else if (index != selectedIndex) {
                selectedIndex = index;
                setFieldViewSelected(v);
            }
        }
    };

    public OneKeyInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void addButtons(LinearLayout row, Context context) {
        int padding = DisplayUtils.dpToPx(3);
        for (int i = 0; i < columnCount; i++) {
            OneKeyOperateView button = new OneKeyOperateView(context);
            // Zero width with weight 1 splits each row's width evenly among its buttons.
            LayoutParams layoutParams = new LayoutParams(0, 0);
            layoutParams.weight = 1;
            button.setLayoutParams(layoutParams);
            button.setPadding(padding, padding, padding, padding);
            button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            button.setBackgroundColor(Color.TRANSPARENT);
            button.setOnClickListener(clickListener);
            row.addView(button);
        }
    }

    /**
     * Returns 0 for a view that is not in the grid, the same value as the first cell.
     */
    private int indexOfView(View view) {
        for (int i = 0; i < rowCount; i++) {
            LinearLayout row = ((LinearLayout) getChildAt(i));
            for (int j = 0; j < columnCount; j++) {
                if (row.getChildAt(j) == view) {
                    return i * columnCount + j;
                }
            }
        }
        return 0;
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedAttributes = context.obtainStyledAttributes(attrs, StyleableIds.OneKeyInputView, 0, 0);
        int itemSelectedBorderColor = typedAttributes.getColor(StyleableIds.OneKeyInputView_ItemSelectedBorderColor, ContextCompat.getColor(context, ColorRes.stroke));
        rowCount = typedAttributes.getInt(StyleableIds.OneKeyInputView_rowNum, 3);
        columnCount = typedAttributes.getInt(StyleableIds.OneKeyInputView_columnNum, 10);
        typedAttributes.recycle();
        totalCount = rowCount * columnCount;

        setOrientation(VERTICAL);
        // Clears the no-draw flag so the overridden draw runs and the border can be painted.
        setWillNotDraw(false);
        addRows(context);
        setupDrawer(itemSelectedBorderColor);
    }

    /**
     * 初始化选中边框的颜色、尺寸
     */
    private void setupDrawer(int itemSelectedBorderColor) {
        selectionDrawer = new SelectionDrawable();
        selectionDrawer.setBorderColor(itemSelectedBorderColor);
        selectionDrawer.setBorderWidth(getResources().getDimensionPixelSize(DimenRes.qb_px_2));
        selectionDrawer.setCornerRadius(getResources().getDimensionPixelSize(DimenRes.qb_px_4));
    }

    private void addRows(Context context) {
        for (int row = 0; row < rowCount; row++) {
            LinearLayout rowLayout = new LinearLayout(context);
            rowLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            // The first and last rows get their own backgrounds; with one row only the first-row
            // background is used.
            if (row == 0) {
                rowLayout.setBackgroundResource(DrawableRes.one_key_input_first_row_bg);
            } else if (row == rowCount - 1) {
                rowLayout.setBackgroundResource(DrawableRes.one_key_input_last_row_bg);
            } else {
                rowLayout.setBackgroundResource(DrawableRes.one_key_input_middle_row_bg);
            }

            rowLayout.setDividerDrawable(ContextCompat.getDrawable(context, DrawableRes.one_key_input_divider_line));
            addView(rowLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            addButtons(rowLayout, context);
        }
    }

    /**
     * 确定选中了哪一项，并绘制边框
     */
    private void drawSelection(Canvas canvas) {
        // Nothing is drawn without a selection, and the selected cell must also be visible and
        // marked selected.
        if (selectionDrawer == null || selectedIndex < 0 || selectedIndex >= totalCount) {
            return;
        }
        int row = selectedIndex / columnCount;
        int column = selectedIndex % columnCount;
        LinearLayout rowLayout = (LinearLayout) getChildAt(row);
        View view = rowLayout.getChildAt(column);
        if (!(view.getVisibility() == VISIBLE && view.isSelected())) {
            return;
        }
        // Corner cells get a matching rounded corner; in a 3 × 10 grid index 29 is right-bottom, 0
        // left-top, 9 right-top and 20 left-bottom, and every other cell uses MIDDLE.
        if (selectedIndex == totalCount - 1) {
            // 右下角
            selectionDrawer.setCorner(SelectionDrawable.SelectionCorner.RIGHT_BOTTOM);
        } else if (selectedIndex == 0) {
            // 左上角
            selectionDrawer.setCorner(SelectionDrawable.SelectionCorner.LEFT_TOP);
        } else if (selectedIndex == columnCount - 1) {
            // 右上角
            selectionDrawer.setCorner(SelectionDrawable.SelectionCorner.RIGHT_TOP);
        } else if (selectedIndex == totalCount - columnCount) {
            // 左下角
            selectionDrawer.setCorner(SelectionDrawable.SelectionCorner.LEFT_BOTTOM);
        } else {
            selectionDrawer.setCorner(SelectionDrawable.SelectionCorner.MIDDLE);
        }
        // The rect spans the cell's column horizontally and the full height of its row.
        selectionDrawer.getDrawRect().set(view.getLeft(), rowLayout.getTop(), view.getRight(), rowLayout.getBottom());
        selectionDrawer.draw(canvas);
    }

    private boolean isAdvancedMode() {
        return buttonBean != null && buttonBean.isAdvancedMode();
    }

    private void selectPosition(int position) {
        // Clamps into the grid, so -3 becomes 0 and 45 becomes 29 in a 3 × 10 grid.
        position = Math.max(0, position);
        position = Math.min(totalCount - 1, position);
        int rowIndex = position / columnCount;
        int columnIndex = position % columnCount;
        LinearLayout rowLayout = (LinearLayout) getChildAt(rowIndex);
        View child = rowLayout.getChildAt(columnIndex);
        performClick(child);
    }

    /**
     * The click rules update selectedIndex only when they accept the cell, but the view is marked
     * selected in every case.
     */
    private void performClick(View view) {
        clickListener.onClick(view);
        setFieldViewSelected(view);
    }

    private void advance() {
        // Increments selectedIndex before the click, so the listener sees no change and only the
        // highlight moves; on the last cell nothing happens.
        if (selectedIndex < totalCount - 1) {
            selectedIndex++;
            selectPosition(selectedIndex);
        }
    }

    private void setFieldViewSelected(View view) {
        for (int i = 0; i < rowCount; i++) {
            LinearLayout row = ((LinearLayout) getChildAt(i));
            for (int j = 0; j < columnCount; j++) {
                View child = row.getChildAt(j);
                // Exactly one cell ends up selected, or none if the view is not in the grid.
                child.setSelected(child == view);
            }
        }
        invalidate();
    }

    private void setOperateView(final int index, OneKeyOperate operate) {
        if (index < 0 || index >= totalCount) {
            return;
        }
        int rowIndex = index / columnCount;
        int columnIndex = index % columnCount;
        OneKeyOperateView view = (OneKeyOperateView) ((LinearLayout) getChildAt(rowIndex)).getChildAt(columnIndex);
        view.setOperate(operate, isAdvancedMode());
    }

    public void addOperate(OneKeyOperate operate) {
        // A selection at or past the end appends and any other replaces; with 3 entries, selection
        // 3 appends and moves to 4, while selection 1 replaces entry 1 and moves to 2.
        if (selectedIndex < 0) {
            return;
        } else if (selectedIndex >= operates.size()) {
            operates.add(operate);
        } else {
            operates.set(selectedIndex, operate);
        }
        setOperateView(selectedIndex, operate);
        advance();
    }

    @Override
    public void draw(Canvas canvas) {
        // The border is drawn after the children so it sits on top of the buttons.
        super.draw(canvas);
        this.drawSelection(canvas);
    }

    public OneKeyOperateButtonBean getOneKeyOperateButtonBean() {
        return buttonBean;
    }

    public void clearOperates() {
        if (operates == null) {
            return;
        }
        // Empties the list and every cell, then selects cell 0 so the next entry starts there.
        operates.clear();
        for (int i = 0; i < rowCount; i++) {
            LinearLayout row = ((LinearLayout) getChildAt(i));
            for (int j = 0; j < columnCount; j++) {
                ((OneKeyOperateView) row.getChildAt(j)).setOperate(null, isAdvancedMode());
            }
        }
        selectPosition(0);
    }

    public void removeOperate() {
        if (operates == null || operates.isEmpty()) {
            return;
        }

        // With the selection on the first free cell, the last entry is dropped and the selection
        // moves back onto its cell; with 4 entries and selection 4, entry 3 is removed and cell 3
        // is selected and cleared.
        if (selectedIndex >= operates.size()) {
            operates.remove(operates.size() - 1);
            selectPosition(operates.size());
            setOperateView(operates.size(), null);
        } else if (selectedIndex >= 0) {
            // Removing from the middle shifts later entries left, so every cell is redrawn from
            // the list; the selection stays where it was.
            operates.remove(selectedIndex);
            int size = operates.size();
            for (int i = 0; i < rowCount; i++) {
                LinearLayout row = ((LinearLayout) getChildAt(i));
                for (int j = 0; j < columnCount; j++) {
                    OneKeyOperateView view = (OneKeyOperateView) row.getChildAt(j);
                    int index = i * columnCount + j;
                    if (index >= size) {
                        view.setOperate(null, isAdvancedMode());
                    } else {
                        view.setOperate(operates.get(index), isAdvancedMode());
                    }
                }
            }
        }
    }

    public void setButtonBean(OneKeyOperateButtonBean bean) {
        this.buttonBean = bean;
        // The grid then shows this bean's list, and later adds and removes change that list.
        operates = bean.getOperates();
        int size = operates.size();
        for (int i = 0; i < rowCount; i++) {
            LinearLayout row = ((LinearLayout) getChildAt(i));
            for (int j = 0; j < columnCount; j++) {
                OneKeyOperateView view = (OneKeyOperateView) row.getChildAt(j);
                int index = i * columnCount + j;
                if (index >= size) {
                    view.setOperate(null, isAdvancedMode());
                } else {
                    view.setOperate(operates.get(index), isAdvancedMode());
                }
            }
        }
        // Selects the first free cell; when the list fills the grid, the clamp in selectPosition
        // picks the last cell.
        selectPosition(size);
    }

    /**
     * The mode is stored in the bean, and every entry is then cleared; without a bean,
     * isAdvancedMode stays false.
     */
    public void setAdvancedMode(boolean advancedMode) {
        if (buttonBean != null) {
            buttonBean.setAdvancedMode(advancedMode);
        }
        clearOperates();
    }
}
