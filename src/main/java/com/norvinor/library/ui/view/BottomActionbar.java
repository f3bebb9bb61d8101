/*
 * Shows a bottom bar that either displays a collapsed strip (resumeLayout), shows an expanded menu
 * that pages sideways (pauseLayout), or hides itself, according to the int mode held by
 * OperateManager2. The constructor inflates the layout, registers as a mode listener and applies
 * the current mode without animation. Later mode changes arrive through onModeChanged and run
 * ObjectAnimators on translationY, which are built on first use and reused. onLayout recomputes
 * the slide distance and the two touch regions, and onTouchEvent uses those regions to switch
 * between modes 0 and 1. In the switches, mode 0 means expanded, 1 collapsed, 2 hidden at once and
 * 3 hidden with animation.
 */
package com.norvinor.library.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.norvinor.IdRes;
import com.norvinor.LayoutRes;
import com.norvinor.library.OperateManager;
import com.norvinor.library.OperateManager2;
import com.norvinor.library.adapter.MenuPagerAdapter;
import com.norvinor.library.listener.ModeListener;
import com.norvinor.library.ui.DisplayUtils;
import com.norvinor.library.ui.LogUtils;

/**
 * @ClassName BottomActionbar
 * @Description 虚拟按键菜单栏
 */
public class BottomActionbar extends RelativeLayout implements ModeListener {

    private RelativeLayout resumeLayout;
    private ViewGroup pauseLayout;
    private RecyclerView recyclerView;
    private IndicatorView indicator;
    private MenuPagerAdapter adapter;
    private ObjectAnimator hidePauseAnimator;
    private ObjectAnimator showPauseAnimator;
    private ObjectAnimator hideBarAnimator;
    private ObjectAnimator showBarAnimator;
    /**
     * Both regions use this view's coordinates and are reset on every onLayout; a new Region is
     * empty, so no touch matches them before the first layout.
     */
    private Region topTouchRegion;
    private Region bottomTouchRegion;
    /**
     * Set in onLayout as pauseLayout height minus resumeLayout height: heights of 200 and 60 px
     * give 140, which pushes the menu down until only a 60 px band stays above this view's bottom.
     * It is 0 until the first layout.
     */
    private float translationDistance = 0;

    public BottomActionbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomActionbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.topTouchRegion = new Region();
        this.bottomTouchRegion = new Region();
        initViews();
        // Must run after initViews, since it reads the layouts that initViews looks up.
        initVisibilityState();
    }

    /**
     * @param animation 是否需要动画
     *
     * @return void
     * @Description 收起隐藏控制布局
     */
    private void hidePauseLayout(boolean animation) {
        // The animated path reaches the same visibilities as the direct path through the end
        // listener; a retract already running is left to finish rather than restarted.
        if (animation) {
            prepareHidePauseAnimator();
            if (!hidePauseAnimator.isRunning()) {
                hidePauseAnimator.start();
            }
        } else {
            pauseLayout.setVisibility(INVISIBLE);
            resumeLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * @return void
     * @Description 初始化视图可见性属性
     */
    private void initVisibilityState() {
        // Runs in the constructor before any layout, so only the non-animated branches are used,
        // because all heights are still 0. A mode outside 0 to 3 leaves visibility as inflated.
        switch (OperateManager2.getInstance().getMode()) {
            case 0:
                setVisibility(VISIBLE);
                showPauseLayout(false);
                break;
            case 1:
                setVisibility(VISIBLE);
                hidePauseLayout(false);
                break;
            case 2:
            case 3:
                hideBottomBar(false);
                hidePauseLayout(false);
                break;
        }
    }

    /**
     * @param animation 是否需要动画
     *
     * @return void
     * @Description 隐藏底部工具栏
     */
    private void hideBottomBar(boolean animation) {
        // Cancelling the show animation first keeps it from writing translationY while the hide
        // runs. The direct path also puts the children back in the collapsed state that
        // showBottomBar expects on the next show.
        if (animation) {
            prepareHideBarAnimator();
            if (!hideBarAnimator.isRunning()) {
                if (showBarAnimator != null) {
                    showBarAnimator.cancel();
                }
                hideBarAnimator.start();
            }
        } else {
            setVisibility(INVISIBLE);
            resumeLayout.setVisibility(VISIBLE);
            pauseLayout.setVisibility(INVISIBLE);
        }
    }


    private void initViews() {
        inflate(getContext(), LayoutRes.operate_bottom_actionbar, this);
        this.resumeLayout = findViewById(IdRes.layout_resume);
        this.pauseLayout = findViewById(IdRes.layout_pause);
        this.recyclerView = findViewById(IdRes.rv);
        this.indicator = findViewById(IdRes.indicator);
        setupRecyclerView();
        // Registered here and removed again in onDetachedFromWindow.
        OperateManager2.getInstance().addListener(this);
    }

    /**
     * @return void
     * @Description 创建动画
     */
    private void prepareHidePauseAnimator() {
        if (hidePauseAnimator == null) {
            // Each call takes translationDistance as onLayout last set it, the offset it applies
            // when the menu is retracted.
            hidePauseAnimator = ObjectAnimator.ofFloat(pauseLayout, "TranslationY", 0, translationDistance);
            hidePauseAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    resumeLayout.setVisibility(VISIBLE);
                    pauseLayout.setVisibility(INVISIBLE);
                    LogUtils.debug("BottomActionbar", "\u5e95\u90e8\u6536\u7f29\u52a8\u753b\u7ed3\u675f:" + pauseLayout.getTranslationY());
                }
            });
        }
        hidePauseAnimator.setFloatValues(0, translationDistance);
    }


    /**
     * @return void
     * @Description 创建动画
     */
    private void prepareHideBarAnimator() {
        if (hideBarAnimator == null) {
            // Start and end values are set again on every call, so later height changes reach
            // them.
            hideBarAnimator = ObjectAnimator.ofFloat(this, "TranslationY", 0, pauseLayout.getHeight());
            hideBarAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // This listener also runs when the animator is cancelled, because cancelling a
                    // running Animator ends it; that is why callers who cancel it set the
                    // visibility back afterwards.
                    setVisibility(INVISIBLE);
                    resumeLayout.setVisibility(VISIBLE);
                    pauseLayout.setVisibility(INVISIBLE);
                    LogUtils.debug("BottomActionbar", "\u5e95\u90e8\u9690\u85cf\u52a8\u753b\u7ed3\u675f:" + pauseLayout.getHeight());
                }
            });
        }
        hideBarAnimator.setFloatValues(0, pauseLayout.getHeight());
    }


    /**
     * @return void
     * @Description 创建动画
     */
    private void prepareShowPauseAnimator() {
        if (showPauseAnimator == null) {
            // Slides the menu from its retracted offset back up to 0.
            showPauseAnimator = ObjectAnimator.ofFloat(pauseLayout, "TranslationY", translationDistance, 0.0f);
            showPauseAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // Visibility switches at the start so the menu is seen while it slides up and
                    // the strip disappears at once.
                    pauseLayout.setVisibility(VISIBLE);
                    resumeLayout.setVisibility(INVISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    LogUtils.debug("BottomActionbar", "\u5e95\u90e8\u5c55\u5f00\u52a8\u753b\u7ed3\u675f:" + pauseLayout.getTranslationY());
                }
            });
        }
        showPauseAnimator.setFloatValues(translationDistance, 0.0f);
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        // Portrait gets 4 items per page and landscape 7; PagerSnapHelper makes each fling stop on
        // a whole page.
        int columns = OperateManager.isLandscape() ? 7 : 4;
        adapter = new MenuPagerAdapter(columns, OperateManager.getMenuItems());
        recyclerView.setAdapter(adapter);
        indicator.setupWithRecyclerView(recyclerView);
    }

    /**
     * @return void
     * @Description 创建动画
     */
    private void prepareShowBarAnimator() {
        if (showBarAnimator == null) {
            // Slides the whole bar up from one menu height below its place back to 0.
            showBarAnimator = ObjectAnimator.ofFloat(this, "TranslationY", pauseLayout.getHeight(), 0);
            showBarAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // The bar is made visible at the start, so it is seen while it slides in,
                    // always showing the collapsed strip.
                    resumeLayout.setVisibility(VISIBLE);
                    pauseLayout.setVisibility(INVISIBLE);
                    setVisibility(VISIBLE);
                    LogUtils.debug("BottomActionbar", "\u5e95\u90e8\u663e\u793a\u52a8\u753b\u5f00\u59cb:" + pauseLayout.getHeight());
                }
            });
        }
        showBarAnimator.setFloatValues(pauseLayout.getHeight(), 0);
    }

    private void showPauseLayout(boolean animation) {
        if (animation) {
            prepareShowPauseAnimator();
            if (!showPauseAnimator.isRunning()) {
                showPauseAnimator.start();
            }
        } else {
            pauseLayout.setVisibility(VISIBLE);
            resumeLayout.setVisibility(INVISIBLE);
        }
    }

    /**
     * @param animation 是否需要动画
     *
     * @return void
     * @Description 显示底部工具栏
     */
    private void showBottomBar(boolean animation) {
        if (animation) {
            prepareShowBarAnimator();
            if (!showBarAnimator.isRunning()) {
                // Cancelling hideBarAnimator fires its end listener, which makes this view
                // invisible; showBarAnimator's start listener runs afterwards and makes it visible
                // again, so this order matters.
                if (hideBarAnimator != null) {
                    hideBarAnimator.cancel();
                }
                showBarAnimator.start();
            }
        } else {
            resumeLayout.setVisibility(VISIBLE);
            pauseLayout.setVisibility(INVISIBLE);
            setVisibility(VISIBLE);
        }
    }

    @Override
    public void onModeChanged(int newMode, int oldMode) {
        switch (newMode) {
            case 0:
                //展开底部菜单，工具栏滑出后先移回原位
                if (hideBarAnimator != null) {
                    // cancel fires hideBarAnimator's end listener, which sets this view INVISIBLE,
                    // so visibility is restored just below.
                    hideBarAnimator.cancel();
                }
                setTranslationY(0);
                setVisibility(VISIBLE);
                showPauseLayout(true);
                break;
            case 1:
                //从模式 0 切换时收起菜单，否则显示底部工具栏
                if (oldMode == 0) {
                    hidePauseLayout(true);
                } else {
                    // Reached from any mode other than 0, including 1 itself; the bar slides back
                    // in from below.
                    showBottomBar(true);
                }
                break;
            case 2:
                // Mode 2 hides at once, while mode 3 slides the bar out first.
                hideBottomBar(false);
                break;
            case 3:
                hideBottomBar(true);
                break;
        }
    }

    /**
     * @return android.graphics.RectF
     * @Description 返回指引需要的 RectF
     */
    public RectF getGuideRectF() {
        // The rectangle is 80 dp wide around half of resumeLayout's width and reaches 5 dp beyond
        // its top and bottom; at density 3 with a 1080 px width, x runs from 420 to 660.
        int startWidth = (resumeLayout.getRight() - resumeLayout.getLeft()) / 2 - DisplayUtils.dpToPx(40);
        int endWidth = (resumeLayout.getRight() - resumeLayout.getLeft()) / 2 + DisplayUtils.dpToPx(40);
        return new RectF(startWidth, resumeLayout.getTop() - DisplayUtils.dpToPx(5), endWidth, resumeLayout.getBottom() + DisplayUtils.dpToPx(5));
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //竖向4个应用一页，横向7个应用一页
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            adapter = new MenuPagerAdapter(4, OperateManager.getMenuItems());
            // A new adapter replaces the old one instead of changing the column count in place.
            recyclerView.setAdapter(adapter);
        } else {
            adapter = new MenuPagerAdapter(7, OperateManager.getMenuItems());
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending menu animations are stopped before the view leaves the window, and the listener
        // is removed so mode changes no longer reach it.
        if (hidePauseAnimator != null) {
            hidePauseAnimator.cancel();
        }
        if (showPauseAnimator != null) {
            showPauseAnimator.cancel();
        }
        OperateManager2.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        translationDistance = pauseLayout.getHeight() - resumeLayout.getHeight();
        // Outside mode 0 the menu is pushed back down after every layout, which is what the
        // non-animated hide relies on to look retracted.
        if (OperateManager2.getInstance().getMode() != 0) {
            pauseLayout.setTranslationY(translationDistance);
        }
        // The top region spans the full width from 0 to 20 dp below pauseLayout's top. The bottom
        // region is 80 dp wide, centred, and covers the last 20 dp of this view's height.
        int minTouchRegion = DisplayUtils.dpToPx(20);
        topTouchRegion.set(0, 0, getWidth(), pauseLayout.getTop() + minTouchRegion);
        bottomTouchRegion.set(getWidth() / 2 - minTouchRegion * 2, getHeight() - minTouchRegion, getWidth() / 2 + minTouchRegion * 2, getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The event action is not checked, so the first event inside a region, usually
        // ACTION_DOWN, already switches the mode; returning true claims the rest of the gesture.
        switch (OperateManager2.getInstance().getMode()) {
            case 0:
                //顶部区域点击收起底部菜单
                if (topTouchRegion.contains((int) event.getX(), (int) event.getY())) {
                    // onModeChanged turns a switch from mode 0 to mode 1 into an animated retract
                    // of the menu.
                    OperateManager2.getInstance().setMode(1);
                    return true;
                }
            // Mode 0 falls through to here when the top region was missed, so the bottom region
            // also answers in mode 0.
            case 1:
                //底部区域点击展开底部菜单
                if (bottomTouchRegion.contains((int) event.getX(), (int) event.getY())) {
                    OperateManager2.getInstance().setMode(0);
                    return true;
                }
            default:
                // Touches outside both regions, and every touch in modes 2 and 3, go unhandled.
                return false;
        }
    }
}
