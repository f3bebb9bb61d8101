/*
 * Holds one child view for each button bean that OperateManager2 supplies, places each child at
 * its bean's stored position, and routes touches in one of two ways. While OperateManager2 reports
 * editing, every touch is intercepted and fed to a ViewDragHelper: it moves buttons, snaps them to
 * an optional grid on release and writes the result back into the bean. Otherwise each pointer is
 * hit-tested against rockers and click buttons, and touches that hit no control go to the
 * OperateManager2 callback. Two flags derived from the current OperateModel gate these routes. The
 * beans are the shared state: drag callbacks and the alpha, size and range adjusters change them,
 * and layoutChildren turns them into child bounds.
 */
package com.norvinor.library.ui.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.customview.widget.ViewDragHelper;

import com.norvinor.ColorRes;
import com.norvinor.DimenRes;
import com.norvinor.DrawableRes;
import com.norvinor.IdRes;
import com.norvinor.LayoutRes;
import com.norvinor.StringRes;
import com.norvinor.library.AiwuApplication;
import com.norvinor.library.OperateManager;
import com.norvinor.library.OperateManager2;
import com.norvinor.library.bean.BaseOperateButtonBean;
import com.norvinor.library.bean.ClickOperateButtonBean;
import com.norvinor.library.bean.OperateModel;
import com.norvinor.library.bean.RockerOperateButtonBean;
import com.norvinor.library.listener.ModeListener;
import com.norvinor.library.listener.OperateButtonListener;
import com.norvinor.library.listener.OperateModelListener;
import com.norvinor.library.listener.RockerController;
import com.norvinor.library.ui.DialogHelper;
import com.norvinor.library.ui.DisplayUtils;
import com.norvinor.library.ui.LogUtils;
import com.norvinor.library.ui.SimulatorConfig;
import com.norvinor.library.widget.popup.base.BasePopup;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作按钮布局
 */

public class OperateLayout extends FrameLayout implements ModeListener, RockerController, OperateModelListener {
    private static final String TAG = OperateLayout.class.getName();
    /**
     * 游戏画面可响应的点击按钮
     */
    private final ArrayList<ClickOperateButtonView> clickButtonViews = new ArrayList<>(); // 点击按钮集合
    /**
     * 游戏画面之上的摇杆
     */
    private final ArrayList<RockerButtonView> rockerViews = new ArrayList<>();
    /**
     * 拖拽辅助类
     */
    private final ViewDragHelper dragHelper;
    /**
     * 表示是否正在拖拽中
     */
    private boolean dragging = false;
    /**
     * Created lazily by the first grid draw and reused afterwards.
     */
    private Paint gridPaint;
    /**
     * The seek bar in the grid dialog runs from 0 to maxGridSize - minGridSize and adds this value
     * back. Progress 40 becomes 50 cells.
     */
    private final int minGridSize = 10;
    private final int maxGridSize = 100;
    /**
     * Number of grid cells along the shorter side of the layout. Loaded from SimulatorConfig and
     * written back by setGridSize.
     */
    private int gridSize; // 网格数
    /**
     * Side of one grid cell in pixels, or -1 when not yet computed. drawGrid computes it as
     * min(width, height) / gridSize, so 1080x2340 with 20 cells gives 54. Snapping on release is
     * skipped while it is -1.
     */
    private int gridSizePx = -1;
    /**
     * 网格对齐
     */
    private boolean gridAlignEnabled; // 是否网格对齐
    /**
     * Set by updateOperateModes. When false, dispatchToGamepad drops every event.
     */
    private boolean touchModeEnabled; // 是否可以处理触屏事件（除鼠标外）【即OperateModel!=KEYBOARD】
    /**
     * In KEYBOARD model touches reach the controls but never the callback. In TOUCH model they
     * reach only the callback. Any other model enables both routes.
     */
    private boolean touchDispatchEnabled; // 是否可以将触屏事件分配给摇杆和点击按钮【即OperateModel!=TOUCH】

    /**
     * Delegates with no attributes.
     */
    public OperateLayout(Context context) {
        this(context, null);
    }

    /**
     * Delegates with a default style of 0.
     */
    public OperateLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters here. Children must exist before applyModel, because its refreshChildren only
     * resets children already added. The layout registers as rocker controller and listener so
     * OperateManager2 and OperateManager can call back into it until onDetachedFromWindow removes
     * it.
     */
    public OperateLayout(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Grid settings come from SimulatorConfig, because the setters below persist every change
        // there.
        gridAlignEnabled = SimulatorConfig.getInstance().isEditGridAlignmentEnable();
        gridSize = SimulatorConfig.getInstance().getEditGridAlignmentNum();

        // Builds the children from the bean list as it stands now. Later list changes arrive
        // through reloadButtons.
        addButtons();// 添加所有的按钮

        // 设置维度监听
        OperateManager2.getInstance().setRockerController(this);

        // 列表变化监听
        OperateManager2.getInstance().addListener(this);

        // 添加操作模式监听
        OperateManager.addListener(this);

        // 刷新窗口元素状态
        applyModel(OperateManager.getOperateModel());

        // 编辑时的拖拽
        dragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {

            // Keeps the dragged child inside the layout. The right bound mirrors the left padding.
            // With width 1000, child width 100 and no padding, left stays within 0..900.
            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // 左边界
                int leftBound = getPaddingLeft();
                // 右边界
                int rightBound = getWidth() - child.getWidth() - leftBound;
                // 限制范围，防止越界
                return Math.min(Math.max(left, leftBound), rightBound);
            }

            // Same clamp on the vertical axis, with the bottom bound mirroring the top padding.
            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // 顶部边界
                int topBound = getPaddingTop();
                // 底部边界
                int bottomBound = getHeight() - child.getHeight() - topBound;
                // 限制范围，防止越界
                return Math.min(Math.max(top, topBound), bottomBound);
            }

            @Override
            public void onViewCaptured(View capturedChild, int activePointerId) {
                // Marks a drag in progress, so the ACTION_UP branch of onTouchEvent does not treat
                // this release as a tap on empty space.
                dragging = true;
                // Selection is exclusive: every bean is deselected before the captured one is
                // selected. refreshChildren then redraws all children with the new selection.
                if (capturedChild instanceof OperateButtonListener) {
                    // 选中某个按钮
                    for (BaseOperateButtonBean buttonBean : OperateManager2.getInstance().getOperateButtons()) {
                        buttonBean.setSelected(false);
                    }

                    BaseOperateButtonBean buttonBean = ((OperateButtonListener) capturedChild).getOperateButtonBean();
                    if (buttonBean != null) {
                        buttonBean.setSelected(true);
                    }
                    refreshChildren();

                    // Shows the captured button's starting coordinates in the parent's position
                    // text.
                    notifyParentPosition(capturedChild.getLeft(), capturedChild.getTop());
                }
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                // The bean's x/y are not touched while moving. Only the child view moves, and
                // onViewReleased writes the final position.
                super.onViewPositionChanged(changedView, left, top, dx, dy);
                // Each move collapses the parent's title area and refreshes the coordinate text.
                updateParentEditing(false);
                notifyParentPosition(left, top);
            }

            /**
             * 放下时回调，处理网格对齐
             * @param capturedChild 捕获到的按钮
             */
            @Override
            public void onViewReleased(View capturedChild, float xvel, float yvel) {
                // Clearing the flag lets the next ACTION_UP with no drag count as a tap again.
                dragging = false;
                if (capturedChild instanceof OperateButtonListener) {
                    // getX/getY are the child's current position in this layout after the drag.
                    int cx = (int) capturedChild.getX();
                    int cy = (int) capturedChild.getY();
                    LogUtils.d(TAG, cx + "---" + cy);
                    boolean needLayout = false;
                    // Snaps down and left to the previous grid line. With gridSizePx 54, x 130 has
                    // offset 22 and becomes 108, and y 216 has offset 0 and stays.
                    if (gridAlignEnabled && gridSizePx != -1) {
                        int offsetx = cx % gridSizePx;
                        if (offsetx != 0) {
                            needLayout = true;
                            cx -= offsetx;
                            LogUtils.d(TAG, "x左移" + offsetx + ":" + cx);
                        }
                        int offsety = cy % gridSizePx;
                        if (offsety != 0) {
                            needLayout = true;
                            cy -= offsety;
                            LogUtils.d(TAG, "y上移" + offsety + ":" + cy);
                        }
                    }
                    // The position is stored in the bean even without snapping. Otherwise the next
                    // layoutChildren pass would move the child back to its old spot.
                    BaseOperateButtonBean buttonBean = ((OperateButtonListener) capturedChild).getOperateButtonBean();
                    buttonBean.setX(cx);
                    buttonBean.setY(cy);
                    // A re-layout is only needed when snapping moved the button away from where
                    // the drag left it. layoutChildren also clamps it into the bounds.
                    if (needLayout) {
                        notifyParentPosition(cx, cy);
                        OperateLayout.this.layoutChildren();
                    }
                }
            }

            /**
             * 是否可拖曳，仅编辑状态下的操作按钮可以拖拽
             */
            @Override
            public boolean tryCaptureView(View view, int i) {
                // Only children that carry a button bean can be dragged, and only while editing.
                return OperateManager2.getInstance().isEditing() && (view instanceof OperateButtonListener);
            }
        });
    }

    /**
     * 移动时通知底部显示坐标
     *
     * @param cx x坐标
     * @param cy y坐标
     */
    private void notifyParentPosition(int cx, int cy) {
        // A no-op unless the direct parent is an OperateView.
        if (getParent() instanceof OperateView) {
            ((OperateView) getParent()).setPositionText(cx, cy);
        }
    }

    /**
     * 将非鼠标事件分发给游戏
     */
    private void dispatchToGamepad(MotionEvent event) {
        // Drops the event in KEYBOARD model or when no callback is registered.
        if (touchModeEnabled && OperateManager2.getInstance().getCallback() != null) {
            OperateManager2.getInstance().getCallback().onTouchEvent(event);
        }
    }

    /**
     * 清除按钮选中状态
     */
    private void clearSelection() {
        // Deselects every bean, not only the visible ones, then redraws each button child.
        for (BaseOperateButtonBean buttonBean : OperateManager2.getInstance().getOperateButtons()) {
            buttonBean.setSelected(false);
        }
        refreshChildren();
    }

    private void updateOperateModes() {
        // Both flags are recomputed from the global model on every call. applyModel calls this
        // before refreshing.
        touchModeEnabled = OperateManager.getOperateModel() != OperateModel.KEYBOARD;
        touchDispatchEnabled = OperateManager.getOperateModel() != OperateModel.TOUCH;
    }

    /**
     * 新增摇杆
     *
     * @param index 插入位置
     */
    private void addRockerView(RockerOperateButtonBean bean, int index) {
        // A rocker type of -1 means no rocker: nothing is added to the views or to rockerViews.
        // Type 0 builds a RockerPadView, and any other type builds a CrossRockerView.
        if (bean.getRockerType() == -1) {
            return;
        }

        RockerButtonView rockerButtonView = null;
        if (bean.getRockerType() == 0) {
            rockerButtonView = new RockerPadView(getContext(), bean);
        } else {
            rockerButtonView = new CrossRockerView(getContext(), bean);
        }

        // The rocker takes its callback and direction modes from OperateManager2 at creation time.
        // Later changes there only reach a new rocker, such as one built by replaceRocker.
        RockerButtonView.OnDirectionChangeListener onDirectionChangeListener = OperateManager2.getInstance().getDirectionListener();
        // Targets are attached only if a direction listener is present, otherwise the rocker is added
        // without them.
        if (onDirectionChangeListener != null) {
            rockerButtonView.configure(
                    OperateManager2.getInstance().getCallBackMode(),
                    OperateManager2.getInstance().getDirectionMode(),
                    onDirectionChangeListener,
                    OperateManager2.getInstance().getAxisListener());
        }

        // 添加到指定位置
        addView(rockerButtonView, index);

        // Tracked separately so touch hit-testing can walk rockers before click buttons. An index
        // of -1 appends the view on top.
        rockerViews.add(rockerButtonView);
    }

    /**
     * 初始化所有的按钮
     */
    private void addButtons() {
        // Children follow the bean list order, which sets drawing order and which child
        // findTopChildUnder returns. Beans that are neither click nor rocker beans get no view.
        for (BaseOperateButtonBean bean : OperateManager2.getInstance().getOperateButtons()) {
            if (bean instanceof ClickOperateButtonBean) {
                ClickOperateButtonView clickOperateButtonView = new ClickOperateButtonView(getContext(), (ClickOperateButtonBean) bean);
                addView(clickOperateButtonView);

                clickButtonViews.add(clickOperateButtonView);
            } else if (bean instanceof RockerOperateButtonBean) {
                addRockerView((RockerOperateButtonBean) bean, -1);
            }
        }
    }

    /**
     * 改变单个操作按钮透明度
     *
     * @param increase true：增加；false：减少
     * @param bean     按钮控制bean
     */
    private void changeAlphaOf(boolean increase, BaseOperateButtonBean bean) {
        // Alpha moves in steps of 0.2 and is clamped to 0.2..1.0. An alpha of 0.3 decreased gives
        // 0.1, stored as 0.2. An alpha of 0.9 increased gives 1.1, stored as 1.0.
        if (bean == null) {
            return;
        }

        // 透明度：0~1
        float alpha = bean.getAlpha();
        if (alpha >= 1 && increase) {
            // 已完全不透明
            return;
        } else if (alpha <= 0.2f && !increase) {
            // 已是最低透明度
            return;
        }
        // The early returns above make a step at a limit a no-op rather than a clamp to the same
        // value.
        alpha = increase ? (alpha + 0.2f) : (alpha - 0.2f);
        // 修正透明度
        float realAlpha = Math.max(0.2f, Math.min(1.0f, alpha));

        bean.setAlpha(realAlpha);
    }

    /**
     * 调整有效响应距离(有效点击、滑动距离范围，1.0~1.5倍)
     */
    private boolean adjustEffectiveRange(boolean increase, BaseOperateButtonBean bean) {
        // Ratio range is 1.0..1.5 in steps of 0.1. It returns false when already at a limit, so
        // callers skip the position-text update.
        if (bean == null) {
            return false;
        }

        float effectiveRangeRatio = bean.getEffectiveRangeRatio();
        if (effectiveRangeRatio >= 1.5f && increase) {
            // 已达最大
            return false;
        } else if (effectiveRangeRatio <= 1.0f && !increase) {
            // 已达最小
            return false;
        }
        // 更新比例
        effectiveRangeRatio = increase ? (effectiveRangeRatio + 0.1f) : (effectiveRangeRatio - 0.1f);
        // 计算此时的宽高，从而调整x和y
        int realWidth = bean.getChangedWidthPx(false, increase ? 0.1f : -0.1f);
        // Passes false where adjustSizeRatio passes true. The size is computed for the pending 0.1
        // change before the ratio is stored.
        int realHeight = bean.getChangedHeightPx(false, increase ? 0.1f : -0.1f);
        int x = bean.getX();
        int y = bean.getY();
        // 减小后的四角位置(左上角正方向延伸)
        x = x - (realWidth - bean.getWidthPx()) / 2;
        // Shifts the top-left corner by half the size change so the button grows or shrinks about
        // its centre. A width of 100 becoming 110 moves x left by 5.
        y = y - (realHeight - bean.getHeightPx()) / 2;

        // Stored only after the old size was read through getWidthPx/getHeightPx above, so the
        // centre shift uses the pre-change size.
        bean.setEffectiveRangeRatio(effectiveRangeRatio);
        bean.setX(x);
        bean.setY(y);
        return true;
    }

    /**
     * 改变按钮大小(外观缩放)
     */
    private boolean adjustSizeRatio(boolean increase, BaseOperateButtonBean bean) {
        // Visual size ratio, range 0.5..1.5 in steps of 0.1. It returns false at a limit, like
        // adjustEffectiveRange.
        if (bean == null) {
            return false;
        }

        // 大小比例
        float sizeRatio = bean.getSizeRatio();
        if (sizeRatio >= 1.5f && increase) {
            // 太大了
            return false;
        } else if (sizeRatio <= 0.5f && !increase) {
            // 太小了
            return false;
        }
        // 改变后的比例
        sizeRatio = increase ? (sizeRatio + 0.1f) : (sizeRatio - 0.1f);
        // 改变后的宽高，从而调整x和y
        int realWidth = bean.getChangedWidthPx(true, increase ? 0.1f : -0.1f);
        // Asks the bean for the size that a pending 0.1 change would give, before the ratio is
        // stored.
        int realHeight = bean.getChangedHeightPx(true, increase ? 0.1f : -0.1f);
        int x = bean.getX();
        int y = bean.getY();
        // 减小后的四角位置(左上角正方向延伸)
        x = x - (realWidth - bean.getWidthPx()) / 2;
        // Keeps the centre fixed. A height of 120 shrinking to 108 moves y down by 6.
        y = y - (realHeight - bean.getHeightPx()) / 2;

        // Written after the old size was read above.
        bean.setSizeRatio(sizeRatio);
        bean.setX(x);
        bean.setY(y);
        return true;
    }

    /**
     * 画等分线
     */
    private void drawGrid(Canvas canvas) {
        // The grid is visible only in edit mode with alignment turned on.
        if (!OperateManager2.getInstance().isEditing() || !gridAlignEnabled) {
            return;
        }

        // Lazily derives the cell size from the current size. onSizeChanged and setGridSize reset
        // it to -1.
        if (gridSizePx == -1) {
            gridSizePx = Math.min(getWidth(), getHeight()) / gridSize;
        }
        if (gridPaint == null) {
            gridPaint = new Paint();
            gridPaint.setAntiAlias(true);
        }
        // Each line is a 1dp black bar overdrawn by a white bar inset by a tenth of the width on
        // both sides, leaving thin black edges. With a 3px line the white part spans i+0.3 to
        // i+2.7.
        int width = DisplayUtils.dpToPx(1.0f);// 线宽
        float shadowSize = width / 10f;// 阴影长度
        float size = width - shadowSize;

        int w = getWidth();
        int h = getHeight();

        gridPaint.setColor(Color.BLACK);
        // Lines start at 0 and step by gridSizePx, the same step onViewReleased snaps to, so
        // snapped buttons sit on a line.
        for (int i = 0; i < w; i += gridSizePx) {
            canvas.drawRect(i, 0, i + width, h, gridPaint);
        }
        gridPaint.setColor(Color.WHITE);
        for (int i = 0; i < w; i += gridSizePx) {
            canvas.drawRect(i + shadowSize, 0, i + size, h, gridPaint);
        }

        gridPaint.setColor(Color.BLACK);
        for (int i = 0; i < h; i += gridSizePx) {
            canvas.drawRect(0, i, w, i + width, gridPaint);
        }
        gridPaint.setColor(Color.WHITE);
        for (int i = 0; i < h; i += gridSizePx) {
            canvas.drawRect(0, i + shadowSize, w, i + size, gridPaint);
        }
    }

    /**
     * 编辑结束的收起
     */
    private void hideParentPositionText() {
        if (getParent() instanceof OperateView) {
            ((OperateView) getParent()).hidePositionText();
        }
    }

    /**
     * 判断点是否在指定view上面
     */
    private boolean isPointInView(View view, int x, int y) {
        // Hidden or gone views never match. Bounds are half-open and in this layout's coordinates,
        // so x equal to getRight() is outside.
        if (view == null || view.getVisibility() != VISIBLE) {
            return false;
        }
        int left = view.getLeft();
        int right = view.getRight();
        int top = view.getTop();
        int bottom = view.getBottom();
        return x >= left && x < right && y >= top && y < bottom;
    }

    /**
     * 通过系统方法重定位子控件
     */
    public void layoutChildren() {
        // Places every button child from its bean's size and position rather than from measured
        // sizes, clamping it into the layout.
        int cHeight;
        int cWidth;
        int cTop;
        int cLeft;

        int childCount = getChildCount();
        final int width = getWidth();
        final int height = getHeight();

        View childView;
        for (int i = 0; i < childCount; i++) {
            childView = getChildAt(i);
            // Non-button children keep whatever bounds they already have.
            if (!(childView instanceof OperateButtonListener)) {
                continue;
            }
            BaseOperateButtonBean operateButtonBean = ((OperateButtonListener) childView).getOperateButtonBean();
            if (operateButtonBean == null) {
                continue;
            }
            cWidth = operateButtonBean.getWidthPx();
            cHeight = operateButtonBean.getHeightPx();
            cLeft = operateButtonBean.getX();
            // A rocker whose bean has x and y both at -1 gets a default slot 30px from the left
            // and bottom. Height 1080 and rocker height 300 give top 750.
            cTop = operateButtonBean.getY();
            // 摇杆没有左上坐标
            if (operateButtonBean instanceof RockerOperateButtonBean && cLeft == -1 && cTop == -1) {
                // 摇杆默认放在左下角
                cTop = height - cHeight - 30;
                cLeft = 30;
            }

            // 容错定位
            if (cLeft < 0) {
                cLeft = 0;
            }
            // The left edge is clamped first and the right edge second. A button wider than the
            // layout therefore ends up with a negative left so its right edge fits.
            if (cLeft + cWidth > width) {
                cLeft = width - cWidth;
            }
            if (cTop < 0) {
                cTop = 0;
            }
            if (cTop + cHeight > height) {
                cTop = height - cHeight;
            }
            // The clamped position is written back, so beans stay on screen after a resize or a
            // size change.
            operateButtonBean.setX(cLeft);
            operateButtonBean.setY(cTop);

            // Bounds come straight from the bean; the child's own measurement is not consulted.
            childView.layout(cLeft, cTop, cLeft + cWidth, cTop + cHeight);
        }
    }


    /**
     * 底部通知进来显示选中button的坐标值
     */
    public void notifySelectedPosition() {
        // Called when the position text needs syncing: it shows the selected button's coordinates,
        // or hides the text when nothing is selected.
        BaseOperateButtonBean buttonBean = OperateManager2.getInstance().getSelectedButton();
        if (buttonBean == null) {
            hideParentPositionText();
        } else {
            notifyParentPosition(buttonBean.getX(), buttonBean.getY());
        }
    }

    /**
     * Returns the live list, so callers see later additions and removals.
     */
    @Override
    public List<RockerButtonView> getCurrentRockerViews() {
        return rockerViews;
    }

    /**
     * Searches only click buttons and returns the first whose bean id equals id, or null.
     */
    @Override
    public ClickOperateButtonView findButtonView(String id) {
        for (ClickOperateButtonView clickOperateButtonView : clickButtonViews) {
            if (clickOperateButtonView.getOperateButtonBean().getId().equals(id)) {
                return clickOperateButtonView;
            }
        }
        return null;
    }

    /**
     * The popup edits gridAlignEnabled and gridSize through their setters, so changes persist and
     * redraw immediately.
     */
    public void showGridAlignmentDialog(View root) {
        new BasePopup(root, LayoutRes.pop_grid_alignment) {
            @Override
            protected void initContentView(View view) {
                CheckBox cbEnable = view.findViewById(IdRes.cb_enable);
                final TextView tvSize = view.findViewById(IdRes.tv_size);
                final SeekBar sbSize = view.findViewById(IdRes.sb_size);

                // Side length for the checkbox's right-hand drawable.
                int size = AiwuApplication.getContext().getResources().getDimensionPixelOffset(DimenRes.qb_px_20);

                // 多选框背景
                StateListDrawable stateListDrawable = new StateListDrawable();
                // The unchecked state is tinted with the stroke colour. The checked state uses its
                // drawable untinted.
                Drawable target = AiwuApplication.getContext().getResources().getDrawable(DrawableRes.bg_cb_rec_unchecked);
                DrawableCompat.setTint(target, ContextCompat.getColor(AiwuApplication.getContext(), ColorRes.stroke));
                stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, target);

                target = AiwuApplication.getContext().getResources().getDrawable(DrawableRes.bg_cb_rec_checked);
                stateListDrawable.addState(new int[]{android.R.attr.state_checked}, target);
                // Bounds are required because setCompoundDrawables, unlike the intrinsic-bounds
                // variant, uses them as given.
                stateListDrawable.setBounds(0, 0, size, size);
                cbEnable.setCompoundDrawables(null, null, stateListDrawable, null);

                // 是否使用网格对齐
                cbEnable.setChecked(gridAlignEnabled);
                cbEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Reacts only while the box is pressed, so only user taps change the
                        // setting and the seek bar's enabled state.
                        if (buttonView.isPressed()) {
                            setGridAlignEnabled(isChecked);
                            sbSize.setEnabled(isChecked);
                        }
                    }
                });

                // 网格对齐的数量
                tvSize.setText(AiwuApplication.getContext().getString(StringRes.grid_alignment_size, gridSize));
                // Progress 0..90 maps to a cell count of 10..100.
                sbSize.setMax(maxGridSize - minGridSize);
                sbSize.setEnabled(cbEnable.isChecked());
                sbSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Converts bar progress back to a cell count for both the label and the
                        // setter.
                        progress += minGridSize;
                        tvSize.setText(AiwuApplication.getContext().getString(StringRes.grid_alignment_size, progress));
                        // Only user drags persist a new size. The setProgress call below only
                        // updates the label.
                        if (fromUser) {
                            setGridSize(progress);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                // Placed after the listener so the initial position also refreshes the label
                // through onProgressChanged.
                sbSize.setProgress(gridSize - minGridSize);
            }
        }.setGravity(BasePopup.GRAVITY_IN_WINDOW | Gravity.CENTER_VERTICAL)
                .setOutsideTouchable(false)
                .setFocusable(true)
                .show();
    }

    /**
     * No-op when unchanged. Otherwise it persists the flag and redraws so the grid appears or
     * disappears.
     */
    public void setGridAlignEnabled(boolean gridAlignEnabled) {
        if (gridAlignEnabled == this.gridAlignEnabled) {
            return;
        }
        this.gridAlignEnabled = gridAlignEnabled;
        SimulatorConfig.getInstance().setEditGridAlignmentEnable(gridAlignEnabled);
        invalidate();
    }

    /**
     * 更新编辑状态到外部显示框
     *
     * @param expand true：展开；false：收起
     */
    public void updateParentEditing(boolean expand) {
        // Does nothing unless the parent is an OperateView. Drags call this with false to collapse
        // the title.
        if (getParent() instanceof OperateView) {
            if (expand) {
                ((OperateView) getParent()).setTitleExpanded(true);
            } else {
                ((OperateView) getParent()).collapseTitle();
            }
        }
    }

    /**
     * The grid is drawn before the children so buttons stay on top of it.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // 画网格对齐线
        drawGrid(canvas);
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Forces drawGrid to recompute the cell size for the new dimensions.
        gridSizePx = -1;
    }

    /**
     * 改变某一按钮透明度
     *
     * @param increase true：增加；false：减少
     */
    public void changeAlpha(boolean increase) {
        // Changes only the selected button, or every button when none is selected.
        // updateButton(null) then stands for all buttons.
        BaseOperateButtonBean buttonBean = OperateManager2.getInstance().getSelectedButton();
        if (buttonBean == null) {
            for (BaseOperateButtonBean button : OperateManager2.getInstance().getOperateButtons()) {
                changeAlphaOf(increase, button);
            }
            OperateManager2.getInstance().updateButton(null);
        } else {
            changeAlphaOf(increase, buttonBean);
            OperateManager2.getInstance().updateButton(buttonBean);
        }
    }

    /**
     * 调整按钮有效响应距离
     */
    public void changeEffectiveRange(boolean increase) {
        // Same selected-or-all rule as changeAlpha. The position text updates only when the step
        // actually moved the button, and layoutChildren always runs to apply the new sizes and
        // clamp.
        BaseOperateButtonBean buttonBean = OperateManager2.getInstance().getSelectedButton();
        if (buttonBean == null) {
            for (BaseOperateButtonBean button : OperateManager2.getInstance().getOperateButtons()) {
                adjustEffectiveRange(increase, button);
            }
        } else {
            if (adjustEffectiveRange(increase, buttonBean)) {
                notifyParentPosition(buttonBean.getX(), buttonBean.getY());
            }
        }

        //重绘
        layoutChildren();
    }

    /**
     * 调整按钮的大小
     */
    public void changeSizeRatio(boolean increase) {
        // Same flow as changeEffectiveRange, but for the visual size ratio.
        BaseOperateButtonBean buttonBean = OperateManager2.getInstance().getSelectedButton();
        if (buttonBean == null) {
            for (BaseOperateButtonBean button : OperateManager2.getInstance().getOperateButtons()) {
                adjustSizeRatio(increase, button);
            }
        } else {
            if (adjustSizeRatio(increase, buttonBean)) {
                notifyParentPosition(buttonBean.getX(), buttonBean.getY());
            }
        }

        // 重绘
        layoutChildren();
    }

    /**
     * No-op for the current size. Otherwise it resets the cached cell size so the next draw
     * recomputes it, persists the count and redraws.
     */
    public void setGridSize(int size) {
        if (size == gridSize) {
            return;
        }
        gridSizePx = -1;
        gridSize = size;
        SimulatorConfig.getInstance().setEditGridAlignmentNum(size);
        invalidate();
    }

    /**
     * 刷新所有按钮，用于取消选择状态
     */
    public void refreshChildren() {
        // reset() on each button child is how selection, alpha and model changes become visible.
        View childView;
        for (int i = 0; i < getChildCount(); i++) {
            childView = getChildAt(i);
            if (childView instanceof OperateButtonListener) {
                ((OperateButtonListener) childView).reset();
            }
        }
    }

    /**
     * 添加/删除按钮，清空重新渲染
     */
    @Override
    public void reloadButtons() {
        // 清空所有按钮
        this.removeAllViews();
        // The lists are cleared together with the views so hit-testing never reaches detached
        // controls.
        clickButtonViews.clear();
        rockerViews.clear();

        // Rebuilds from OperateManager2's current bean list. Any selection text is hidden because
        // its button may be gone.
        addButtons();

        // 隐藏title坐标
        hideParentPositionText();
    }

    /**
     * 保存按钮布局
     */
    @Override
    public void confirmSaveLayout() {
        // The first listener finishes editing with true and the second with false.
        DialogHelper.showConfirmDialog(getContext(), StringRes.save_config_tip, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OperateManager2.getInstance().finishEditing(true);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OperateManager2.getInstance().finishEditing(false);
            }
        });
    }

    /**
     * 更新指定按钮
     */
    @Override
    public void refreshButton(BaseOperateButtonBean baseOperateButtonBean) {
        // A null bean refreshes every button child.
        if (baseOperateButtonBean == null) {
            refreshChildren();
            return;
        }

        int childCount = getChildCount();
        View childView;
        for (int i = 0; i < childCount; i++) {
            childView = getChildAt(i);
            if (!(childView instanceof OperateButtonListener)) {
                continue;
            }
            OperateButtonListener listener = (OperateButtonListener) childView;
            // Matches by bean equality and resets only the first matching child.
            if (listener.getOperateButtonBean().equals(baseOperateButtonBean)) {
                listener.reset();
                break;
            }
        }
    }

    /**
     * 摇杆改变时替换原摇杆，未找到原摇杆时插入到位置1 (0 when the layout has no child yet)
     */
    @Override
    public void replaceRocker(int rockerType) {
        // 当前控件在某个位置，则删除
        int childCount = getChildCount();
        // The first rocker found is removed and its child index reused, so the new rocker keeps
        // its drawing order.
        int index = Math.min(1, childCount);
        for (int i = 0; i < childCount; i++) {
            final View childView = getChildAt(i);
            if (childView instanceof RockerButtonView) {
                removeView(childView);
                rockerViews.remove(childView);
                index = i;
                break;
            }
        }
        // If the new bean's rocker type is -1, addRockerView adds nothing and the layout is left
        // without a rocker.
        addRockerView(OperateManager2.getInstance().getRockerButton(), index);
    }

    /**
     * 模式改变了，则更新处理模式和手柄类型
     */
    @Override
    public void applyModel(OperateModel operateModel) {
        // 更新是否触屏点击和是否触屏分发消息标志
        updateOperateModes();
        // 刷新显示
        refreshChildren();
    }

    /**
     * 实时监听编辑视图的改变
     */
    @Override
    public void onModeChanged(int newMode, int oldMode) {
        // Redraws so the edit-only grid shows or hides with the mode.
        invalidate();

        // Entering mode 1 or 3 drops the selection, while entering mode 2 only redraws the
        // buttons.
        if (newMode == 1 || newMode == 3) {
            clearSelection();
        } else if (newMode == 2) {
            refreshChildren();
        }
    }

    /**
     * 布局加载完毕处理
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 仅当布局的方向与当前设定的屏幕方向一致时才重新定位按钮
        int toOrientation = b - t > r - l ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        // FrameLayout's own layout is not run. Children are placed only by layoutChildren, and
        // only when the frame's shape matches the configured orientation. A frame 1080 wide and
        // 2340 tall counts as portrait.
        if (OperateManager.getOrientation() == toOrientation) {
            layoutChildren();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Undoes the three registrations made in the constructor.
        OperateManager2.getInstance().removeListener(this);
        OperateManager2.getInstance().setRockerController(null);
        OperateManager.removeListener(this);
        super.onDetachedFromWindow();
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // In edit mode no touch reaches the buttons' own handlers; all go to onTouchEvent and
        // dragHelper.
        if (OperateManager2.getInstance().isEditing()) {
            // 拦截全部
            return true;
        } else {
            // 拦截dragHelper想要拦截的
            return dragHelper.shouldInterceptTouchEvent(ev);
        }
    }

    /**
     * 触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (OperateManager2.getInstance().isEditing()) {
            // An ACTION_UP with no drag in progress and no child under the finger counts as a tap
            // on empty space. It clears the selection and hides the position text.
            if (event.getAction() == MotionEvent.ACTION_UP && !dragging) {
                // Uses the same topmost-child lookup dragHelper uses for capture.
                View viewUnder = (dragHelper.findTopChildUnder((int) event.getX(), (int) event.getY()));
                if (viewUnder == null) {
                    clearSelection();
                    hideParentPositionText();
                    return true;
                }
            }
            // 否则是执行dragHelper的操作
            dragHelper.processTouchEvent(event);
            // Edit-mode touches are always consumed.
            return true;
        } else {
            int actionMasked = event.getActionMasked();
            switch (actionMasked) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // Only the pointer that just went down is examined.
                    int pointerIndex = event.getActionIndex();
                    int pointerId = event.getPointerId(pointerIndex);
                    float x = event.getX(pointerIndex);
                    float y = event.getY(pointerIndex);

                    boolean fitToViews = false; // 此次触摸事件是否适用于现有视图
                    // At most one rocker takes the pointer, but every click button under it is
                    // pressed, so overlapping buttons fire together.
                    if (touchDispatchEnabled) {
                        for (RockerButtonView view : rockerViews) {
                            if (isPointInView(view, (int) x, (int) y)) {
                                view.onPress(pointerId, x, y);
                                fitToViews = true;
                                break;
                            }
                        }
                        for (ClickOperateButtonView view : clickButtonViews) {
                            if (isPointInView(view, (int) x, (int) y)) {
                                view.onPress(pointerId, x, y);
                                fitToViews = true;
                            }
                        }
                    }

                    // The event goes to the callback only when no control claimed the new pointer.
                    if (!fitToViews) {
                        dispatchToGamepad(event);
                    }
                }
                break;

                case MotionEvent.ACTION_MOVE: {
                    // Every pointer is checked on each move. The whole event is forwarded once for
                    // each pointer that no control claims, so two unclaimed pointers forward it
                    // twice.
                    int count = event.getPointerCount();
                    for (int i = 0; i < count; i++) {
                        int pointerId = event.getPointerId(i);
                        float x = event.getX(i);
                        float y = event.getY(i);
                        boolean fitToViews = false;// 此次触摸事件是否适用于现有视图

                        if (touchDispatchEnabled) {
                            for (RockerButtonView view : rockerViews) {
                                // 摇杆一次只能有1个事件
                                if (view.getPointerId() == pointerId) {
                                    // A rocker keeps the pointer it captured on press, even when
                                    // the finger leaves its bounds.
                                    fitToViews = true;
                                    view.onMove(pointerId, x, y);
                                    break;
                                }
                            }
                            // Pointers owned by a rocker never reach click buttons.
                            if(fitToViews){
                                continue;
                            }
                            for (ClickOperateButtonView view : clickButtonViews) {
                                if (isPointInView(view, (int) x, (int) y)) {
                                    fitToViews = true;
                                    // Sliding onto a click button presses it only if it holds no
                                    // pointer yet. A button that already holds another pointer
                                    // still counts as a hit.
                                    if (view.getPointerId() == -1) {
                                        view.onPress(pointerId, x, y);
                                    }
                                } else if (view.getPointerId() == pointerId) {
                                    // 移动到按钮外就取消
                                    view.onRelease(pointerId, x, y);
                                }
                            }
                        }

                        if (!fitToViews) {
                            dispatchToGamepad(event);
                        }
                    }

                }
                break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP: {
                    int pointerIndex = event.getActionIndex();
                    int pointerId = event.getPointerId(pointerIndex);
                    float x = event.getX(pointerIndex);
                    float y = event.getY(pointerIndex);
                    // Up events always reach the callback, whether or not a control held the
                    // pointer.
                    dispatchToGamepad(event);
                    if (touchDispatchEnabled) {
                        for (RockerButtonView view : rockerViews) {
                            if (view.getPointerId() == pointerId) {
                                view.onRelease(pointerId, x, y);
                                break;
                            }
                        }
                        for (ClickOperateButtonView view : clickButtonViews) {
                            // Every click button holding this pointer is released, matching the
                            // multi-press on down.
                            if (view.getPointerId() == pointerId) {
                                view.onRelease(pointerId, x, y);
                            }
                        }
                    }
                }
                break;
                // On cancel every control that holds a pointer is released.
                case MotionEvent.ACTION_CANCEL: {
                    // Cancel forwards the event and releases every control still holding a
                    // pointer, with placeholder coordinates.
                    dispatchToGamepad(event);
                    if (touchDispatchEnabled) {
                        for (RockerButtonView view : rockerViews) {
                            if (view.getPointerId() != -1) {
                                view.onRelease(0, 0, 0);
                            }
                        }
                        for (ClickOperateButtonView view : clickButtonViews) {
                            if (view.getPointerId() != -1) {
                                view.onRelease(0, 0, 0);
                            }
                        }
                    }
                }
                break;
                default: {

                }
            }
            // Non-edit touches are consumed in every case, so they never fall through to views
            // below this layout.
            return true;
        }
    }
}
