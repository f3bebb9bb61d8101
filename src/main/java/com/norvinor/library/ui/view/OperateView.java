/*
 * Overlays the button-editing screen as a transparent frame. It holds the main operating panel, a
 * collapsible title bar of editing tools and, in mode 2, a centred text with the selected button's
 * position. It registers with the OperateManager2 singleton when built, to receive mode changes,
 * and unregisters when detached. Title-bar clicks go through onClick to toggles on the selected
 * button, to dialogs, or to add/reduce popups whose listeners call back into mainPanel. While
 * editing, taps in small regions at the centre of the title collapse or expand it. Those regions
 * and the slide distance come from layoutChildren, which runs only when the view's shape matches
 * the configured orientation.
 */
package com.norvinor.library.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvinor.IdRes;
import com.norvinor.LayoutRes;
import com.norvinor.StringRes;
import com.norvinor.library.AiwuApplication;
import com.norvinor.library.OperateManager;
import com.norvinor.library.OperateManager2;
import com.norvinor.library.bean.BaseOperateButtonBean;
import com.norvinor.library.bean.BurstOperateButtonBean;
import com.norvinor.library.listener.ModeListener;
import com.norvinor.library.listener.PositionSetListener;
import com.norvinor.library.ui.DialogHelper;
import com.norvinor.library.ui.DisplayUtils;
import com.norvinor.library.ui.ToastUtils;
import com.norvinor.library.dialog.CombButtonDialog;
import com.norvinor.library.dialog.OneKeyDialog;
import com.norvinor.library.dialog.PositionEditDialog;

public class OperateView extends FrameLayout implements ModeListener, View.OnClickListener, PositionSetListener {
    /**
     * Tap area along the bottom centre of the expanded title, where a tap collapses it; recomputed
     * on each layoutChildren.
     */
    private final Region bigTitleRegion;
    private ViewGroup titleBar;
    private TextView positionText;
    private PositionEditDialog positionPopup;
    /**
     * Read directly by the add/reduce click listeners in this package.
     */
    OperateLayout mainPanel;
    private ObjectAnimator fadeInAnimator;
    private ObjectAnimator fadeOutAnimator;
    private ObjectAnimator collapseAnimator;
    private ObjectAnimator expandAnimator;
    /**
     * Set on configuration change so the next collapse builds a fresh animator on the re-inflated
     * big title and the current titleOffset.
     */
    private boolean collapseNeedsRebuild;
    private boolean expandNeedsRebuild;
    /**
     * How far the big title slides up when collapsing (big height minus small height); stays 0
     * until layoutChildren runs.
     */
    private float titleOffset = 0;
    private View bigTitleView;
    private View smallTitleView;
    /**
     * Tap area along the top centre while the title is collapsed, where a tap expands it.
     */
    private final Region smallTitleRegion;

    public OperateView(Context context) {
        this(context, null);
    }

    public OperateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OperateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bigTitleRegion = new Region();
        smallTitleRegion = new Region();
        setBackgroundColor(Color.TRANSPARENT);
        // The panel is added before the title bar, so the bar is drawn over the panel.
        addMainPanel();
        initTitleBar();
        // Registration comes last, after titleBar and both title views exist, because the mode
        // callbacks read them.
        OperateManager2.getInstance().addListener(this);
    }

    private void addMainPanel() {
        mainPanel = new OperateLayout(getContext());
        addView(mainPanel);
    }

    //添加中心点坐标显示区域
    private void addPositionText() {
        if (positionText == null) {
            // With this view as root, inflate returns this view rather than the text, so the text
            // is then looked up by id; the null check keeps a second copy from being added.
            inflate(getContext(), LayoutRes.view_center_position, this);
            positionText = findViewById(IdRes.tv_position);
            positionText.setOnClickListener(this);
        }
    }

    private void initTitleBar() {
        // After a configuration change the old bar is removed, so the re-inflated bar replaces it
        // instead of stacking on top.
        if (titleBar != null) {
            removeView(titleBar);
        }
        // Inflated without a parent so it can be added with explicit full-width, wrap-content
        // params.
        titleBar = (ViewGroup) inflate(getContext(), LayoutRes.operate_titlebar, null);
        addView(titleBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        smallTitleView = findViewById(IdRes.smallTitle);
        bigTitleView = findViewById(IdRes.bigTitle);
        // Visibility and listeners are applied again each time, because the bar's child views are
        // new.
        updateTitleVisibility();
        bindButtons();
    }

    private void bindButtons() {
        findViewById(IdRes.btn_back).setOnClickListener(this);
        findViewById(IdRes.btn_revert).setOnClickListener(this);
        Button rockerBtn = findViewById(IdRes.btn_rocker);
        // The rocker button shows only when the manager allows a rocker; when hidden it gets no
        // listener.
        if (OperateManager2.getInstance().canAddRocker()) {
            rockerBtn.setVisibility(View.VISIBLE);
            rockerBtn.setOnClickListener(this);
        } else {
            rockerBtn.setVisibility(View.GONE);
        }
        findViewById(IdRes.btn_comb).setOnClickListener(this);
        findViewById(IdRes.btn_one_key).setOnClickListener(this);
        findViewById(IdRes.btn_burst).setOnClickListener(this);
        findViewById(IdRes.btn_show).setOnClickListener(this);
        findViewById(IdRes.btn_size).setOnClickListener(this);
        findViewById(IdRes.btn_alpha).setOnClickListener(this);
        findViewById(IdRes.btn_effective_range).setOnClickListener(this);
        findViewById(IdRes.btn_grid_alignment).setOnClickListener(this);
    }

    private void toggleBurst() {
        BaseOperateButtonBean button = OperateManager2.getInstance().getSelectedButton();
        // instanceof also rejects a null selection, so one toast covers both no selection and a
        // non-burst button.
        if (!(button instanceof BurstOperateButtonBean)) {
            ToastUtils.showToast(getContext().getString(StringRes.not_selected_burst_button));
            return;
        }
        BurstOperateButtonBean newButton = (BurstOperateButtonBean) button;
        newButton.setBurst(!newButton.isBurst());
        // The flipped bean goes back to the manager through updateButton, as in toggleShow.
        OperateManager2.getInstance().updateButton(button);
    }

    private void toggleShow() {
        BaseOperateButtonBean button = OperateManager2.getInstance().getSelectedButton();
        if (button == null) {
            ToastUtils.showToast(getContext().getString(StringRes.not_selected_button));
            return;
        }
        button.setShow(!button.isShow());
        OperateManager2.getInstance().updateButton(button);
    }

    private void removePositionText() {
        removeView(positionText);
        positionText = null;
    }

    private void dismissPositionPopup() {
        if (positionPopup != null) {
            positionPopup.dismiss();
            positionPopup = null;
        }
    }

    // type: 1 size, 2 alpha, 3 effective range
    private void showAddReducePopup(View anchor, int type) {
        AddReducePopup popup = new AddReducePopup(this, anchor,
                LayoutRes.pop_add_reduce, type);
        // The popup is as wide as the anchor button; the type decides which panel property its add
        // and reduce buttons change.
        popup
                .setHeight(144)
                .setOutsideTouchable(false)
                .setFocusable(true)
                .setWidth(anchor.getWidth())
                .show();
    }

    private void showCombPopup() {
        CombButtonDialog popup = new CombButtonDialog(getContext());
        popup.show(getRootView());
    }

    private void showPositionPopup() {
        BaseOperateButtonBean selectedButton = OperateManager2.getInstance().getSelectedButton();
        // No selection means nothing to edit; the dialog is created once and reused across taps.
        if (selectedButton == null) return;
        if (positionPopup == null) {
            positionPopup = new PositionEditDialog(getContext());
        }
        // The bounds keep the whole button inside this view: a 1080 px wide view and a 120 px wide
        // button allow x from 0 to 960.
        int maxX = getWidth() - selectedButton.getWidthPx();
        int maxY = getHeight() - selectedButton.getHeightPx();
        // This view is passed as the listener, so the entered position comes back through
        // onPositionSet.
        positionPopup.show(
                selectedButton.getX(),
                selectedButton.getY(),
                0, maxX, 0, maxY, this);
    }

    private void showOneKeyPopup() {
        OneKeyDialog popup = new OneKeyDialog(getContext());
        popup.show(getRootView());
    }

    private void showResetDialog() {
        DialogHelper.showConfirmDialog(getContext(), StringRes.reset_tip,
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Buttons are reset only from the confirm callback of the dialog.
                        OperateManager2.getInstance().resetButtons();
                    }
                }, null);
    }

    private void fadeOut() {
        // Created lazily and reused; a fade that is running is not restarted, so repeated mode
        // changes don't jump the alpha back to its start.
        if (fadeOutAnimator == null) {
            fadeOutAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
            fadeOutAnimator.setDuration(500);
        }
        if (!fadeOutAnimator.isRunning())
            fadeOutAnimator.start();
    }

    private void fadeIn() {
        if (fadeInAnimator == null) {
            fadeInAnimator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
            fadeInAnimator.setDuration(500);
        }
        if (!fadeInAnimator.isRunning())
            fadeInAnimator.start();
    }

    //用户设置按钮位置
    @Override
    public void onPositionSet(int x, int y) {
        // Called back by the position dialog. It moves the selected bean, then has the panel lay
        // its children out again and report the new position.
        BaseOperateButtonBean button = OperateManager2.getInstance().getSelectedButton();
        if (button == null) return;
        button.setX(x);
        button.setY(y);
        if (mainPanel != null) {
            mainPanel.layoutChildren();
            mainPanel.notifySelectedPosition();
        }
    }

    @Override
    public void onModeChanged(int newMode, int oldMode) {
        // Mode 0 fades the whole view out; modes 1 to 3 refresh the title bar, which is visible
        // only while editing.
        switch (newMode) {
            case 0:
                fadeOut();
                break;
            case 1:
            case 2:
            case 3:
                updateTitleVisibility();
                break;
        }
        // Fading in is decided separately from newMode, so a change can fade out and in during the
        // same call.
        if (oldMode == 0) {
            fadeIn();
        }
        // mode 2 shows the center position text
        if (newMode == 2) {
            addPositionText();
        } else {
            removePositionText();
            dismissPositionPopup();
        }
    }

    protected void collapseTitle() {
        // Already collapsed: small title showing and big title invisible.
        if (smallTitleView.getVisibility() == View.VISIBLE
                && bigTitleView.getVisibility() == View.INVISIBLE) {
            return;
        }
        // The animator slides the big title up by titleOffset and swaps the visible title only
        // when the slide ends. For a 96 px big title and a 48 px small one, it slides from 0 to
        // -48. titleOffset is captured when the animator is built.
        if (collapseAnimator == null || collapseNeedsRebuild) {
            collapseNeedsRebuild = false;
            collapseAnimator = ObjectAnimator.ofFloat(bigTitleView, "TranslationY", 0, -titleOffset);
            collapseAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    smallTitleView.setVisibility(View.VISIBLE);
                    bigTitleView.setVisibility(View.INVISIBLE);
                }
            });
        }
        if (!collapseAnimator.isRunning())
            collapseAnimator.start();
    }

    public void hidePositionText() {
        // Hides without removing; layoutChildren skips a gone text until setPositionText shows it
        // again.
        if (positionText != null) {
            positionText.setVisibility(View.GONE);
        }
    }

    public void updateTitleVisibility() {
        // Entering editing shows the bar with the title expanded at once, not animated; outside
        // editing the whole bar is gone.
        if (OperateManager2.getInstance().isEditing()) {
            titleBar.setVisibility(View.VISIBLE);
            setTitleExpanded(false);
        } else {
            titleBar.setVisibility(View.GONE);
        }
    }

    public void layoutChildren() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int titleHeight = titleBar.getMeasuredHeight();
        // Children are placed by hand: the bar across the top at its measured height, the panel
        // over the full view, and the text centred.
        titleBar.layout(0, 0, width, titleHeight);
        // Both tap regions are 20 dp tall and 80 dp wide, centred on the middle of the view. At 2
        // px per dp in a 1080 px wide view they span x 460 to 620. The big region covers the last
        // 40 px of the bar and the small region covers y 0 to 40.
        int touchRegionHeight = DisplayUtils.dpToPx(20);
        int medianX = width / 2;
        int touchRegionLeft = medianX - 2 * touchRegionHeight;
        int touchRegionRight = medianX + 2 * touchRegionHeight;
        bigTitleRegion.set(
                touchRegionLeft,
                titleHeight - touchRegionHeight,
                touchRegionRight,
                titleHeight);
        smallTitleRegion.set(
                touchRegionLeft,
                0,
                touchRegionRight,
                touchRegionHeight);
        // Uses measured sizes, so a measure pass must come before this.
        titleOffset = bigTitleView.getMeasuredHeight() - smallTitleView.getMeasuredHeight();
        mainPanel.layout(0, 0, width, height);
        if (positionText != null && positionText.getVisibility() != View.GONE) {
            int w = positionText.getMeasuredWidth();
            int h = positionText.getMeasuredHeight();
            // Centred in the whole view: a 200x60 text in a 1080x1920 view goes at (440, 930).
            int l = (width - w) / 2;
            int t = (height - h) / 2;
            positionText.layout(l, t, l + w, t + h);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.btn_back) {
            mainPanel.confirmSaveLayout();
        } else if (id == IdRes.btn_revert) {
            showResetDialog();
        } else if (id == IdRes.btn_rocker) {
            OperateManager2.getInstance().toggleRockerType();
        } else if (id == IdRes.btn_comb) {
            showCombPopup();
        } else if (id == IdRes.btn_one_key) {
            showOneKeyPopup();
        } else if (id == IdRes.btn_burst) {
            toggleBurst();
        } else if (id == IdRes.btn_show) {
            toggleShow();
        } else if (id == IdRes.btn_size) {
            // Size, alpha and effective range share one popup, and the number passed is its type.
            showAddReducePopup(v, 1);
        } else if (id == IdRes.btn_alpha) {
            showAddReducePopup(v, 2);
        } else if (id == IdRes.btn_effective_range) {
            showAddReducePopup(v, 3);
        } else if (id == IdRes.tv_position) {
            showPositionPopup();
        } else if (id == IdRes.btn_grid_alignment) {
            mainPanel.showGridAlignmentDialog(v);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The title bar is re-inflated below, so both animators are marked for rebuilding against
        // the new big title view.
        collapseNeedsRebuild = true;
        expandNeedsRebuild = true;
        initTitleBar();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters so the manager stops calling back into a detached view.
        OperateManager2.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While editing, a touch in the tap region of the visible title is taken from the
        // children, so onTouchEvent receives it and can toggle the title.
        if (OperateManager2.getInstance().isEditing()) {
            if (smallTitleView.getVisibility() == View.VISIBLE
                    && smallTitleRegion.contains((int) event.getX(), (int) event.getY())) {
                return true;
            } else if (bigTitleView.getVisibility() == View.VISIBLE
                    && bigTitleRegion.contains((int) event.getX(), (int) event.getY())) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Taller than wide counts as portrait; anything else, square included, counts as sensor
        // landscape.
        int layoutOrientation = bottom - top > right - left ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        // only lay out when the view's shape matches the configured orientation
        if (layoutOrientation == OperateManager.getOrientation()) {
            layoutChildren();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event in either region is consumed, so the gesture stays here and its ACTION_UP
        // arrives; the title changes only on that UP.
        if (OperateManager2.getInstance().isEditing()) {
            if (smallTitleRegion.contains((int) event.getX(), (int) event.getY())) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setTitleExpanded(true);
                }
                return true;
            } else if (bigTitleRegion.contains((int) event.getX(), (int) event.getY())) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    collapseTitle();
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    protected void setTitleExpanded(boolean animate) {
        // Already fully expanded: big title visible and at rest, small title hidden.
        if (bigTitleView.getVisibility() == View.VISIBLE && bigTitleView.getTranslationY() == 0
                && smallTitleView.getVisibility() == View.INVISIBLE) {
            return;
        }
        if (animate) {
            // Rebuilt after a configuration change. It slides the big title down from -titleOffset
            // to 0, and swaps visibility when the slide starts so the slide can be seen.
            if (expandAnimator == null || expandNeedsRebuild) {
                expandNeedsRebuild = false;
                expandAnimator = ObjectAnimator.ofFloat(bigTitleView, "TranslationY", -titleOffset, 0);
                expandAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        bigTitleView.setVisibility(View.VISIBLE);
                        smallTitleView.setVisibility(View.INVISIBLE);
                    }
                });
            }
            if (!expandAnimator.isRunning()) {
                expandAnimator.start();
            }
        } else {
            // Without animation the title snaps straight to the expanded state.
            bigTitleView.setTranslationY(0);
            bigTitleView.setVisibility(View.VISIBLE);
            smallTitleView.setVisibility(View.INVISIBLE);
        }
    }

    //设置中心点坐标文字显示
    public void setPositionText(int centerX, int centerY) {
        // Only takes effect after mode 2 added the text; it also makes a text hidden by
        // hidePositionText visible again.
        if (positionText != null) {
            positionText.setVisibility(VISIBLE);
            positionText.setText(AiwuApplication.getContext().getResources()
                    .getString(StringRes.btn_position_text, centerX, centerY));
        }
    }
}
