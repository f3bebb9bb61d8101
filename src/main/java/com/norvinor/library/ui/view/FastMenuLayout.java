/*
 * A floating quick menu overlay that shows either a small draggable icon or an expanded panel of
 * shortcut items, and switches between them whenever the shared mode held by OperateManager2
 * changes. Construction inflates the layout, shows or hides each item according to
 * OperateManager.isMenuVisible, and registers this view with both managers; onDetachedFromWindow
 * removes those registrations. Touches on the collapsed icon are fed to a ViewDragHelper. On
 * release the position is saved to SimulatorConfig, a press shorter than 200 ms expands the menu,
 * and dropping the icon fully inside the hide area asks whether to hide the menu. Most item clicks
 * collapse the menu, perform their action and pass the choice on to the activity host MenuListener
 * when one is set.
 */
package com.norvinor.library.ui.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.customview.widget.ViewDragHelper;

import com.norvinor.DrawableRes;
import com.norvinor.IdRes;
import com.norvinor.LayoutRes;
import com.norvinor.StringRes;
import com.norvinor.library.AiwuApplication;
import com.norvinor.library.OperateManager;
import com.norvinor.library.OperateManager2;
import com.norvinor.library.bean.Menu;
import com.norvinor.library.bean.OperateModel;
import com.norvinor.library.dialog.ArchiveListDialog;
import com.norvinor.library.dialog.CheatListDialog;
import com.norvinor.library.listener.ModeListener;
import com.norvinor.library.listener.MarkerListener;
import com.norvinor.library.listener.MenuListener;
import com.norvinor.library.listener.OperateModelListener;
import com.norvinor.library.listener.SelectionListener;
import com.norvinor.library.ui.DialogHelper;
import com.norvinor.library.ui.DisplayUtils;
import com.norvinor.library.ui.OtherConfig;
import com.norvinor.library.ui.SimulatorConfig;

public class FastMenuLayout extends FrameLayout implements View.OnClickListener, ModeListener, MarkerListener {
    /**
     * Created in inflateLayout over the layout_drag container; onInterceptTouchEvent and
     * onTouchEvent are the only places that feed it touch events.
     */
    private ViewDragHelper dragHelper;
    /**
     * Drop target that appears once the icon starts moving; releasing the icon completely inside
     * it triggers the hide confirmation.
     */
    private ViewGroup layoutHideMenu;
    /**
     * Collapsed icon. Its position comes from SimulatorConfig or a default, and it is also the
     * anchor that positionShowLayout uses to place the expanded panel.
     */
    private View ivHide;

    /**
     * Expanded panel. It stays invisible while collapsed and is moved next to the icon by
     * positionShowLayout each time it is shown.
     */
    private ViewGroup layoutShow;
    private ViewGroup layoutSnap;
    private ViewGroup layoutArchive;
    private ViewGroup layoutCheat;
    private ViewGroup layoutSpeed;
    private ImageView ivSpeed;
    private TextView tvSpeed;
    private ViewGroup layoutOrientation;
    private ImageView ivOrientation;
    private TextView tvOrientation;
    private ViewGroup layoutTouch;
    private ImageView ivTouch;
    private TextView tvTouch;
    /**
     * Kept so onDetachedFromWindow can unregister the same instance; it stays null when the touch
     * item is hidden.
     */
    private OperateModelListener touchModelListener;
    private ViewGroup layoutSetting;
    private ViewGroup layoutMemory;
    private ViewGroup layoutBuyHandle;
    private ViewGroup layoutExpandToCutout;
    private ImageView ivExpandToCutout;
    private TextView tvExpandToCutout;
    /**
     * True from capture to release, so onTouchEvent keeps passing events while the finger moves
     * off the icon.
     */
    private boolean dragging = false;
    private long dragStartTime;
    /**
     * Set once the user confirms hiding. From then on updateVisibility keeps this view GONE even
     * in modes 1 and 3, and nothing in this class resets it.
     */
    private boolean hiddenByUser;
    /**
     * Created lazily and dropped on configuration change so the next show builds a fresh dialog.
     */
    private CheatListDialog cheatListPop = null;

    private CheatListDialog getCheatListPop() {
        if (cheatListPop == null) {
            cheatListPop = CheatListDialog.create(getContext());
        }
        return cheatListPop;
    }

    public FastMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
        // Applies the current mode immediately, because onModeChanged only fires on later changes.
        updateVisibility();
    }

    private void showBuyHandleDialog() {
        // The confirm action opens a web page through an ACTION_VIEW intent. NEW_TASK is required
        // because it is started from the application context rather than an Activity. Any failure,
        // such as no app able to handle the intent, is only printed.
        DialogHelper.showDialogWithButtons(getContext()
                , getResources().getString(StringRes.tip_title)
                , getResources().getString(StringRes.buy_handle_tip)
                , getResources().getString(StringRes.buy_handle_confirm)
                , new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent("android.intent.action.VIEW",
                                    Uri.parse("https://m.community.example/BbsTopic/53330"));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            AiwuApplication.getContext().startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                , getResources().getString(StringRes.cancel)
                , null
        );
    }


    /**
     * 收起菜单
     */
    private void collapseMenu() {
        ivHide.setVisibility(View.VISIBLE);
        // Besides hiding the panel, its top margin is pushed to this view's height so it sits
        // below the visible area until showMenu places it again.
        layoutShow.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutShow.getLayoutParams();
        params.setMargins(0, getHeight(), 0, 0);
        layoutShow.setLayoutParams(params);
    }

    private void updateExpandToCutout(boolean enabled) {
        // The label names the action a tap will take: while expansion into the cutout is enabled
        // it offers turning it off, and otherwise turning it on.
        ivExpandToCutout.setImageResource(enabled ? DrawableRes.ic_fast_exit_full : DrawableRes.ic_fast_full);
        tvExpandToCutout.setText(enabled ? StringRes.fast_expand_to_cutout_off : StringRes.fast_expand_to_cutout_on);
    }

    /**
     * 更新屏幕方向
     */
    private void updateOrientation(boolean isPortrait) {
        ivOrientation.setImageResource(isPortrait ? DrawableRes.ic_fast_port : DrawableRes.ic_fast_land);
        tvOrientation.setText(isPortrait ? StringRes.fast_port : StringRes.fast_land);
    }

    /**
     * 更新速度
     */
    private void updateSpeed(int speed) {
        // A speed above 1 counts as on. For example, speed 3 shows the multiple-format text with
        // 3, unless the range is unlimited, which shows plain on text. A speed of 1 or less shows
        // off.
        if (speed > 1) {
            ivSpeed.setImageResource(DrawableRes.ic_fast_speed_on);
            if (OperateManager.isUnlimitedSpeedRange()) {
                tvSpeed.setText(getResources().getString(StringRes.fast_speed_on));
            }else {
                tvSpeed.setText(getResources().getString(StringRes.fast_speed_on_multiple, speed));
            }
        } else {
            ivSpeed.setImageResource(DrawableRes.ic_fast_speed_off);
            tvSpeed.setText(StringRes.fast_speed_off);
        }
    }

    /**
     * 更新显示
     */
    private void updateVisibility() {
        // 1: 展开菜单, 3: 收起菜单, 0/2: 隐藏
        switch (OperateManager2.getInstance().getMode()) {
            case 1:
                showMenu();
                setVisibility(hiddenByUser ? View.GONE : View.VISIBLE);
                break;
            case 3:
                collapseMenu();
                setVisibility(hiddenByUser ? View.GONE : View.VISIBLE);
                break;
            // A mode value outside 0 to 3 matches no case and leaves visibility unchanged.
            case 0:
            case 2:
                setVisibility(View.GONE);
                break;
        }

    }

    /**
     * 更新触摸模式
     */
    private void updateTouchModel(OperateModel model) {
        int resId;
        int textId;
        // The icon shown differs from the model itself: TOUCH displays the both icon, BOTH
        // displays the keyboard icon, and any other model displays the touch icon.
        switch (model) {
            case TOUCH:
                resId = DrawableRes.ic_fast_operate_model_both;
                textId = StringRes.fast_operate_model_both;
                break;
            case BOTH:
                resId = DrawableRes.ic_fast_keyboard;
                textId = StringRes.fast_keyboard;
                break;
            default:
                resId = DrawableRes.ic_fast_touch;
                textId = StringRes.fast_touch;
                break;
        }
        ivTouch.setImageResource(resId);
        tvTouch.setText(textId);
    }

    private void setup() {
        //开启动画
        setLayoutTransition(new LayoutTransition());
        inflateLayout();
        // Both registrations are reversed in onDetachedFromWindow.
        OperateManager2.getInstance().addListener(this);
        OperateManager.setFastMenuLayout(this);
    }

    /**
     * 初始化布局
     */
    private void inflateLayout() {
        // Every findViewById below depends on this inflation having attached the children to this
        // view.
        inflate(getContext(), LayoutRes.operate_fast_layout, this);
        layoutHideMenu = findViewById(IdRes.layout_hide_menu);
        ivHide = findViewById(IdRes.iv_hide);
        // Uses margins because nothing has been laid out yet, so calling layout() with the icon's
        // size is not possible at this point.
        positionHideIcon(true);
        layoutShow = findViewById(IdRes.layout_show);
        dragHelper = ViewDragHelper.create((ViewGroup) findViewById(IdRes.layout_drag), new ViewDragHelper.Callback() {
            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Keeps the icon horizontally inside this view. For example, with width 1080, icon
                // width 120 and zero padding, left is clamped to the range 0 to 960.
                final int leftBound = getPaddingLeft();
                final int rightBound = getWidth() - ivHide.getWidth() - leftBound;
                return Math.min(Math.max(left, leftBound), rightBound);
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // Same vertical clamp. For example, with height 1920, icon height 120 and zero
                // padding, top is clamped to the range 0 to 1800.
                final int topBound = getPaddingTop();
                final int bottomBound = getHeight() - ivHide.getHeight() - topBound;
                return Math.min(Math.max(top, topBound), bottomBound);
            }

            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Any child may be captured; onTouchEvent only lets through gestures that begin on
                // the icon.
                return true;
            }

            @Override
            public void onViewCaptured(View capturedChild, int activePointerId) {
                dragging = true;
                // Start time used on release to tell a tap from a drag.
                dragStartTime = System.currentTimeMillis();
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                super.onViewPositionChanged(changedView, left, top, dx, dy);
                // The drop target appears only once the icon actually moves, so a tap without
                // movement skips the overlap check on release.
                layoutHideMenu.setVisibility(View.VISIBLE);
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                dragging = false;
                // Saves the icon position on every release, including plain taps.
                SimulatorConfig.getInstance().setFastLocation((int) ivHide.getX(), (int) ivHide.getY());
                if (layoutHideMenu.getVisibility() == VISIBLE) {
                    layoutHideMenu.setVisibility(GONE);
                    if (checkHideMenuOverlap()) {
                        // A drop onto the hide area shows the dialog and skips the tap handling
                        // below, so the menu does not also expand.
                        return;
                    }
                }
                // Any capture shorter than 200 ms counts as a tap, even if the icon moved. For
                // example, a 150 ms flick that does not end over the hide area still expands the
                // menu through mode 1.
                if (System.currentTimeMillis() - dragStartTime < 200) {
                    OperateManager2.getInstance().setMode(1);
                }
            }
        });

        // The collapse button inside the expanded panel.
        findViewById(IdRes.iv_show).setOnClickListener(this);
        layoutSnap = findViewById(IdRes.layout_snap);
        layoutSnap.setOnClickListener(this);
        layoutSnap.setVisibility(OperateManager.isMenuVisible(Menu.FAST_SNAP) ? VISIBLE : GONE);

        layoutArchive = findViewById(IdRes.layout_archive);
        layoutArchive.setOnClickListener(this);
        layoutArchive.setVisibility(OperateManager.isMenuVisible(Menu.FAST_ARCHIVE) ? VISIBLE : GONE);

        layoutCheat = findViewById(IdRes.layout_cheat);
        layoutCheat.setOnClickListener(this);
        layoutCheat.setVisibility(OperateManager.isMenuVisible(Menu.FAST_CHEAT) ? VISIBLE : GONE);

        layoutSpeed = findViewById(IdRes.layout_speed);
        ivSpeed = findViewById(IdRes.iv_speed);
        tvSpeed = findViewById(IdRes.tv_speed);
        boolean visibleSpeed = OperateManager.isMenuVisible(Menu.FAST_SPEED);
        layoutSpeed.setVisibility(visibleSpeed ? VISIBLE : GONE);
        if (visibleSpeed) {
            // Shows the current speed now; the listener keeps the label in step with later speed
            // changes.
            updateSpeed(OperateManager.getSpeed());
            layoutSpeed.setOnClickListener(this);
            OperateManager.setSpeedLevelListener(new SelectionListener() {
                @Override
                public void onSelect(int speedLevel) {
                    updateSpeed(speedLevel);
                }
            });
        }

        layoutOrientation = findViewById(IdRes.layout_orientation);
        ivOrientation = findViewById(IdRes.iv_orientation);
        tvOrientation = findViewById(IdRes.tv_orientation);
        boolean visibleOrientation = OperateManager.isMenuVisible(Menu.FAST_ORIENTATION);
        layoutOrientation.setVisibility(visibleOrientation ? VISIBLE : GONE);
        if (visibleOrientation) {
            // The label flag is portrait, which is the inverse of isLandscape.
            updateOrientation(!OperateManager.isLandscape());
            layoutOrientation.setOnClickListener(this);
        }

        layoutTouch = findViewById(IdRes.layout_touch);
        ivTouch = findViewById(IdRes.iv_touch);
        tvTouch = findViewById(IdRes.tv_touch);
        boolean visibleTouch = OperateManager.isMenuVisible(Menu.FAST_TOUCH);
        layoutTouch.setVisibility(visibleTouch ? VISIBLE : GONE);
        if (visibleTouch) {
            updateTouchModel(OperateManager.getOperateModel());
            layoutTouch.setOnClickListener(this);
            // The assignment stores the listener so the same instance can be removed on detach.
            OperateManager.addListener(touchModelListener = new OperateModelListener() {
                @Override
                public void applyModel(OperateModel model) {
                    updateTouchModel(model);
                }
            });
        }

        layoutSetting = findViewById(IdRes.layout_setting);
        layoutSetting.setOnClickListener(this);
        layoutSetting.setVisibility(OperateManager.isMenuVisible(Menu.FAST_SETTING) ? VISIBLE : GONE);

        layoutMemory = findViewById(IdRes.layout_memory);
        layoutMemory.setOnClickListener(this);
        layoutMemory.setVisibility(OperateManager.isMenuVisible(Menu.FAST_MEMORY) ? VISIBLE : GONE);

        layoutBuyHandle = (ViewGroup) findViewById(IdRes.layout_buy_handle);
        // Uses the static saleController flag; updateVisibility(boolean) can later hide this item
        // again.
        layoutBuyHandle.setVisibility(OperateManager.saleController ? View.VISIBLE : View.GONE);
        layoutBuyHandle.setOnClickListener(this);

        layoutExpandToCutout = findViewById(IdRes.layout_expand_to_cutout);
        ivExpandToCutout = findViewById(IdRes.iv_expand_to_cutout);
        tvExpandToCutout = findViewById(IdRes.tv_expand_to_cutout);
        // Requires API level 28, where the platform added display-cutout support, in addition to
        // the manager's support check and the menu flag.
        boolean visibleExpandToCutout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P 
                && OperateManager.isExpandToCutoutSupported() 
                && OperateManager.isMenuVisible(Menu.FAST_EXPAND_TO_CUTOUT);
        layoutExpandToCutout.setVisibility(visibleExpandToCutout ? VISIBLE : GONE);
        if (visibleExpandToCutout) {
            Boolean enabled;
            // Uses the cutout state's own value when the state exists and that value is non-null.
            // Otherwise it falls back to the stored OtherConfig setting. The assignment inside the
            // condition fills enabled for the first case.
            if(OperateManager.getCutoutState() == null || (enabled = OperateManager.getCutoutState().isExpandToCutout()) == null) {
                enabled = OtherConfig.getInstance().isExpandToCutout();
            }
            updateExpandToCutout(enabled);
            layoutExpandToCutout.setOnClickListener(this);
        }
    }

    /**
     * 判断点是否在收起菜单icon范围里
     */
    private boolean isInHideIcon(float x, float y) {
        // Guards calls that arrive before inflateLayout has set the icon.
        if (ivHide == null) {
            return false;
        }
        // Compares against the icon's bounds relative to its parent, with left and top inclusive
        // and right and bottom exclusive.
        return x >= ivHide.getLeft() && x < ivHide.getRight()
                && y >= ivHide.getTop() && y < ivHide.getBottom();
    }

    /**
     *  摆放展开布局位置
     */
    private void positionShowLayout() {
        // Starts the panel at the icon's top-left corner and shifts it only when it would
        // overflow. For example, with border 1080, icon left 900 and panel width 400, the right
        // edge is 1300, so x becomes 680.
        final int border = getRight();
        final int bottom = getBottom();

        final int menuY = ivHide.getTop();
        final int menuHeight = layoutShow.getHeight();
        final int menuBottom = menuY + menuHeight;
        final int menuX = ivHide.getLeft();
        final int menuWidth = layoutShow.getWidth();
        final int menuRight = menuX + menuWidth;

        int newMenuX = menuX;
        int newMenuY = menuY;

        // The second condition equals menuX >= 0, so a panel starting left of zero is never
        // shifted.
        if (menuRight > border && menuRight - layoutShow.getWidth() >= 0) {
            newMenuX = border - layoutShow.getWidth();
        }

        // Same rule vertically. For example, with bottom 1920, icon top 1700 and panel height 500,
        // y becomes 1420.
        if (menuBottom > bottom && menuBottom - layoutShow.getHeight() >= 0) {
            newMenuY = bottom - layoutShow.getHeight();
        }

        FrameLayout.LayoutParams params = (LayoutParams) layoutShow.getLayoutParams();
        params.setMargins(newMenuX, newMenuY, 0, 0);
        layoutShow.setLayoutParams(params);
    }

    /**
     * 显示菜单
     */
    private void showMenu() {
        ivHide.setVisibility(View.INVISIBLE);
        // Positions the panel before making it visible, so it does not appear at its old offscreen
        // margin.
        positionShowLayout();
        layoutShow.setVisibility(VISIBLE);
    }

    private boolean checkHideMenuOverlap() {
        if (ivHide == null || layoutHideMenu == null) {
            return false;
        }

        // 判断是否有重叠
        boolean overlap = false;
        // Counts as overlap only when the hide area fully contains the icon; a partial overlap
        // does not trigger the dialog.
        if (layoutHideMenu.getLeft() <= ivHide.getLeft()
                && layoutHideMenu.getRight() >= ivHide.getRight()
                && layoutHideMenu.getTop() <= ivHide.getTop()
                && layoutHideMenu.getBottom() >= ivHide.getBottom()) {
            overlap = true;
        }
        if (overlap) {
            // Confirming marks the menu as hidden by the user and asks OperateManager to hide it;
            // cancelling does nothing.
            DialogHelper.showConfirmDialog(getContext(), StringRes.fast_hide_menu_tip, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hiddenByUser = true;
                    OperateManager.setFastMenuVisibility(View.GONE);
                }
            }, null);
        }

        // Returns true while the dialog is still open, which is enough for the caller to skip tap
        // handling.
        return overlap;
    }

    /**
     * 摆放隐藏按钮位置
     */
    private void positionHideIcon(boolean isMarginLayout) {
        // Uses the saved location if there is one. Otherwise it defaults to 80 dp from the left in
        // landscape or 80 dp from the top in portrait.
        int[] location = SimulatorConfig.getInstance().getFastLocation();
        int x;
        int y;
        if (location != null) {
            x = location[0];
            y = location[1];
        }else {
            if (DisplayUtils.isAppLandscape()) {
                x = DisplayUtils.dpToPx(80.0F);
                y = 0;
            }else {
                x = 0;
                y = DisplayUtils.dpToPx(80.0F);
            }
        }

        // Margins are used at inflation and on configuration change. Direct layout() is used from
        // onLayout, so the saved position overrides the one FrameLayout just computed without
        // requesting another layout pass.
        if (isMarginLayout) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ivHide.getLayoutParams();
            params.setMargins(x, y, 0, 0);
            ivHide.setLayoutParams(params);
        }else {
            ivHide.layout(x, y, x + ivHide.getWidth(), y + ivHide.getHeight());
        }
    }


    @Override
    public void onModeChanged(int newMode, int oldMode) {
        // Every mode change re-runs the full visibility switch.
        updateVisibility();
    }

    /**
     * 获取隐藏布局
     */
    public View getLayoutHide() {
        // Exposes the collapsed icon view itself, not the hide drop area.
        return ivHide;
    }

    @Override
    public void onClick(View view) {
        // Collapses the menu.
        if (view.getId() == IdRes.iv_show) {
            OperateManager2.getInstance().setMode(3);
        } else if (view.getId() == IdRes.layout_snap) {// 截图
            MenuListener listener = OperateManager.getActivityHost();
            if(listener == null) return;
            listener.onMenuClick(this, Menu.FAST_SNAP, null);
        } else if (view.getId() == IdRes.layout_archive) {// 存档
            OperateManager2.getInstance().setMode(3);
            MenuListener listener = OperateManager.getActivityHost();
            if(listener != null){
                listener.onMenuClick(this, Menu.FAST_ARCHIVE, null);
            }
            // The archive dialog opens whether or not a host is set.
            new ArchiveListDialog(getContext()).show();
        } else if (view.getId() == IdRes.layout_cheat) {// 作弊列表
            OperateManager2.getInstance().setMode(3);
            MenuListener listener = OperateManager.getActivityHost();
            if(listener != null){
                listener.onMenuClick(this, Menu.FAST_CHEAT, null);
            }
            // Reuses the lazily created cheat dialog.
            getCheatListPop().show();
        } else if (view.getId() == IdRes.layout_speed) {//加速
            // Does not change mode and does not refresh the label here; updateSpeed is called by
            // the SelectionListener set in inflateLayout.
            OperateManager.cycleSpeedLevel();
            MenuListener listener = OperateManager.getActivityHost();
            if(listener == null) return;
            listener.onMenuClick(this, Menu.FAST_SPEED, OperateManager.getSpeed());
        } else if (view.getId() == IdRes.layout_orientation) {//切换屏幕方向
            OperateManager2.getInstance().setMode(3);
            OperateManager.toggleOrientation();
            // The label is refreshed from the orientation after the toggle, and the host receives
            // the same portrait flag.
            updateOrientation(!OperateManager.isLandscape());
            MenuListener listener = OperateManager.getActivityHost();
            if(listener == null) return;
            listener.onMenuClick(this, Menu.FAST_ORIENTATION, !OperateManager.isLandscape());
        } else if (view.getId() == IdRes.layout_touch) {// 切换触控模式
            OperateManager2.getInstance().setMode(3);
            // The label is not updated here; it changes through the OperateModelListener
            // registered in inflateLayout.
            OperateManager.cycleOperateModel();
        } else if (view.getId() == IdRes.layout_setting) {// 模拟器设置
            OperateManager2.getInstance().setMode(3);
            MenuListener listener = OperateManager.getActivityHost();
            if(listener == null) return;
            listener.onMenuClick(this, Menu.FAST_SETTING, null);
        } else if (view.getId() == IdRes.layout_memory) {// 游戏存档管理
            OperateManager2.getInstance().setMode(3);
            MenuListener listener = OperateManager.getActivityHost();
            if(listener == null) return;
            listener.onMenuClick(this, Menu.FAST_MEMORY, null);
        } else if (view.getId() == IdRes.layout_buy_handle) {
            OperateManager2.getInstance().setMode(3);
            showBuyHandleDialog();
        } else if (view.getId() == IdRes.layout_expand_to_cutout) {
            // The toggle is written back to whichever source supplied the current value, so the
            // display and the stored value stay in step. applyCutoutMode runs after the write so it
            // sees the new value.
            boolean enabled;
            if (OperateManager.getCutoutState() == null) {
                enabled = !OtherConfig.getInstance().isExpandToCutout();
                OtherConfig.getInstance().setExpandToCutout(enabled);
            } else {
                Boolean value = OperateManager.getCutoutState().isExpandToCutout();
                // For example, a state value of false becomes true and is written back to the
                // state, while a null value falls back to inverting and storing the OtherConfig
                // setting.
                enabled = value == null ? !OtherConfig.getInstance().isExpandToCutout() : !value;
                if (value == null) {
                    OtherConfig.getInstance().setExpandToCutout(enabled);
                } else {
                    OperateManager.getCutoutState().setExpandToCutout(enabled);
                }
            }
            OperateManager2.getInstance().applyCutoutMode();
            updateExpandToCutout(enabled);
            MenuListener listener = OperateManager.getActivityHost();
            if(listener == null) return;
            // The host receives the new enabled value.
            listener.onMenuClick(this, Menu.FAST_EXPAND_TO_CUTOUT, enabled);
        }

    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the saved or default position, whose default depends on orientation, and
        // discards the cheat dialog so it is rebuilt for the new configuration.
        positionHideIcon(true);
        if (cheatListPop != null) {
            cheatListPop.dismiss();
            cheatListPop = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        OperateManager2.getInstance().removeListener(this);
        // touchModelListener is null here when the touch item was hidden at inflation.
        OperateManager.removeListener(touchModelListener);
        OperateManager.setFastMenuLayout(null);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Interception is delegated so a drag that begins over a child view can still be captured
        // by the helper.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        positionHideIcon(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The icon can be dragged only in mode 3, the collapsed state; in every other mode touches
        // fall through.
        if (OperateManager2.getInstance().getMode() != 3) {
            return false;
        }
        // A gesture must start on the icon; once dragging has begun, events keep going to the
        // helper.
        if (!dragging && !isInHideIcon(event.getX(), event.getY())) {
            return false;
        }
        dragHelper.processTouchEvent(event);
        // Consuming the event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * 更新可见性
     */
    public void updateVisibility(boolean filter) {
        // A filter value of true hides the purchase item regardless of saleController; false
        // restores the flag's setting.
        layoutBuyHandle.setVisibility(OperateManager.saleController && !filter ? View.VISIBLE : View.GONE);
    }
}
