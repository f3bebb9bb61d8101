/*
 * Runs the in-game operation layer: it inflates the layout, optionally adds a full-size touch
 * overlay beneath the other children, and wires up the fast menu and bottom action bar. During
 * onAttach and initViews it registers itself with OperateManager, OperateManager2 and
 * BluetoothGamepadManager, and onDestroy undoes each of those registrations. Once the view exists
 * it schedules a two-step guide that switches OperateManager2 to mode 1 on step 1 and back to 0 on
 * finish. It also shows a one-off toast for fixedCount. Gamepad connect and disconnect events
 * drive fast-menu visibility and the operate model.
 */
package com.norvinor.library;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.norvinor.IdRes;
import com.norvinor.LayoutRes;
import com.norvinor.StringRes;
import com.norvinor.library.bean.OperateModel;
import com.norvinor.library.listener.ActivityProvider;
import com.norvinor.library.listener.ControlListener;
import com.norvinor.library.listener.ModeListener;
import com.norvinor.library.listener.ToggleListener;
import com.norvinor.library.ui.view.BottomActionbar;
import com.norvinor.library.ui.view.FastMenuLayout;
import com.norvinor.library.ui.view.OperateView;
import com.norvinor.library.util.DebugHelper;
import com.norvinor.library.ui.DisplayUtils;
import com.norvinor.library.ui.OtherConfig;
import com.norvinor.library.ui.ToastUtils;
import com.norvinor.library.dialog.ConfigListDialog;
import com.norvinor.library.dialog.HandleConfigListDialog;
import com.norvinor.library.widget.guide.core.GuideManager;
import com.norvinor.library.widget.guide.core.controller.GuideItem;
import com.norvinor.library.widget.guide.core.listener.GuideCallback;
import com.norvinor.library.widget.guide.core.listener.StepListener;
import com.norvinor.library.widget.guide.core.model.GuideBuilder;
import com.norvinor.library.widget.guide.core.model.GuideTip;
import com.norvinor.library.widget.guide.core.model.Highlight;

/**
 * ControlListener supplies the dialog and cutout callbacks, ModeListener supplies onModeChanged,
 * and ActivityProvider is what OperateManager.setCallback receives in onAttach.
 */
public class OperateFragment extends Fragment implements ControlListener, ModeListener, ActivityProvider {
    /**
     * Holds both the optional overlay and the Handler source used by showMenuGuide's postDelayed,
     * so it must be set before the guide is scheduled.
     */
    private ViewGroup rootLayout;

    //快捷操作
    private FastMenuLayout fastMenu;

    /**
     * Stays null when touch is disabled at initViews time.
     */
    private OperateView overlayView;

    /**
     * Provides the rectangle highlighted by the second guide step.
     */
    private BottomActionbar bottomBar;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(LayoutRes.fragment_operate, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with setCallback(null) in onDestroy. ShareHelper reads this callback to get the
        // activity.
        OperateManager.setCallback(this);
        Activity activity = getActivity();
        if (null != activity) {
            // Debug mode is refreshed only when getActivity() is non-null; otherwise the previous value
            // stays.
            OperateManager.debugMode = DebugHelper.isDebugMode(activity);
        }
        // Runs before any view exists; it needs only the activity window or the registered cutout
        // state, and it returns early if getActivity() is null.
        applyCutoutMode();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

        // Must follow initViews, because the guide steps read fastMenu and bottomBar and the
        // posted task uses rootLayout.
        showMenuGuide();

        // The count is reset right after the toast, so each nonzero count is announced once. For
        // example, a fixedCount of 3 shows the message with 3 and sets it to 0, and a later
        // onViewCreated shows nothing until the count rises again.
        if (OperateManager2.getInstance().fixedCount > 0) {
            ToastUtils.showToast(getString(StringRes.reset_btn_alpha_count, OperateManager2.getInstance().fixedCount));
            OperateManager2.getInstance().fixedCount = 0;
        }
    }

    private void initViews(View view) {
        rootLayout = view.findViewById(IdRes.rootLayout);

        if (OperateManager.isTouchEnabled()) {
            overlayView = new OperateView(view.getContext());
            // Index 0 puts the overlay under the views from the layout, so the bottom bar and fast
            // menu draw on top of it and receive touches first.
            rootLayout.addView(overlayView, 0,
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        bottomBar = view.findViewById(IdRes.bottomActionbar);

        fastMenu = view.findViewById(IdRes.fastLayout);

        // Both registrations are undone in onDestroy; keep the two places in step.
        OperateManager2.getInstance().addListener(this);
        OperateManager2.getInstance().setConfigListener(this);

        // on is true on gamepad connect and false on disconnect. The manager is stopped in onDestroy.
        BluetoothGamepadManager.getInstance().start(new ToggleListener() {
            @Override
            public void onToggle(boolean on) {
                // Visibility follows the connection state even when keyboard input is disabled;
                // only the toasts and model changes below depend on that setting.
                fastMenu.updateVisibility(on);
                if (OperateManager.isKeyboardEnabled()) {
                    if (on) {
                        ToastUtils.showToast(StringRes.handle_connected);
                        // On connect, the model switches to TOUCH only when HandleManager reports
                        // that screen buttons are hidden; otherwise the current model is kept.
                        if (!HandleManager.getInstance().isShowScreenButton()) {
                            OperateManager.setOperateModel(OperateModel.TOUCH);
                        }
                    } else {
                        ToastUtils.showToast(StringRes.handle_disconnected);
                        OperateManager.refreshOperateModel();
                    }
                }

            }
        });
    }

    private void showMenuGuide() {
        // Waits 300 ms before building the guide. While getActivity() is null it reschedules itself every
        // 300 ms, with no retry limit.
        rootLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    showMenuGuide();
                    return;
                }
                // The steps run in the order they are added: the hide button of the fast menu
                // first, then the bottom bar. onFinish always sets mode 0, which undoes the mode 1
                // set on step 1.
                GuideManager.with(OperateFragment.this)
                        .setId("guide_menu")
                        .addStep(buildHideMenuGuide())
                        .addStep(buildBottomMenuGuide())
                        .setStepListener(new StepListener() {
                            @Override
                            public void onStepChanged(int step) {
                                if (step == 1) {
                                    OperateManager2.getInstance().setMode(1);
                                }
                            }
                        })
                        .setCallback(new GuideCallback() {
                            @Override
                            public void onStart(GuideItem item) {

                            }

                            @Override
                            public void onFinish(GuideItem item) {
                                OperateManager2.getInstance().setMode(0);
                            }
                        })
                        .show();
            }
        }, 300);
    }


    private GuideBuilder buildHideMenuGuide() {
        // Highlights the fast menu's hide button as a circle, with the tip layout placed to its
        // right and centred vertically.
        GuideTip tip1 = new GuideTip(LayoutRes.view_guide_1, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        return GuideBuilder.newBuilder()
                .addHighlight(fastMenu.getLayoutHide(), Highlight.GuideShape.CIRCLE, tip1);
    }

    private GuideBuilder buildBottomMenuGuide() {
        // The tip sits above the bar and is centred horizontally; the extra arguments are 0 and
        // minus 15 dp converted to pixels.
        GuideTip tip2 = new GuideTip(LayoutRes.view_guide_2, Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                0, -DisplayUtils.dpToPx(15.0F));
        return GuideBuilder.newBuilder()
                .addHighlight(bottomBar.getGuideRectF(), Highlight.GuideShape.OVAL, tip2);
    }

    @Override
    public void openButtonConfigs() {
        // Builds a new ConfigListDialog from getContext() on every call.
        new ConfigListDialog(getContext()).show();
    }

    @Override
    public void openHandleConfigs() {
        // Like openButtonConfigs, this creates a new dialog on each call from getContext().
        new HandleConfigListDialog(getContext()).show();
    }

    @Override
    public void applyCutoutMode() {

        // A registered cutout state owns the cutout setting. Its value wins, OtherConfig is the
        // fallback for null, and the window is left untouched here.
        if(OperateManager.getCutoutState()!=null){
            Boolean isExpandToCutout = OperateManager.getCutoutState().isExpandToCutout();
            if(isExpandToCutout==null){
                isExpandToCutout =OtherConfig.getInstance().isExpandToCutout();
            }
            OperateManager.getCutoutState().setExpandToCutout(isExpandToCutout);
            return;
        }

        // layoutInDisplayCutoutMode and its constants exist only from API 28, so older devices
        // keep the default window behaviour.
        if (Build.VERSION.SDK_INT < 28) {
            return;
        }

        Activity activity = getActivity();
        if (null == activity) {
            return;
        }

        //刘海屏模式
        int cutout = OtherConfig.getInstance().isExpandToCutout() ?
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES :
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
        // Any current mode other than SHORT_EDGES is treated as DEFAULT. For example, a window in
        // NEVER mode with expandToCutout false compares DEFAULT with DEFAULT and is left
        // unchanged.
        int oldCutout = activity.getWindow().getAttributes().layoutInDisplayCutoutMode ==
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES ?
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES :
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;

        if (cutout == oldCutout) {
            return;
        }

        // Setting the field alone does not touch the window; setAttributes is what applies the
        // changed params.
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.layoutInDisplayCutoutMode = cutout;
        activity.getWindow().setAttributes(layoutParams);
    }


    /**
     * Example: a switch from mode 0 to 2 under TOUCH sets KEYBOARD. A later switch from 2 to a
     * running mode, with keyboard enabled, calls updateTouchMode.
     */
    @Override
    public void onModeChanged(int newMode, int oldMode) {
        // Mode 2 moves the touch model to keyboard; other models are kept.
        if (newMode == 2
                && OperateManager.getOperateModel() == OperateModel.TOUCH) {
            OperateManager.setOperateModel(OperateModel.KEYBOARD);
        }
        if (OperateManager.isKeyboardEnabled()) {
            // Touch mode is refreshed only with keyboard enabled, old mode 2 and a running new mode.
            if (oldMode == 2 && OperateManager2.isRunningState(newMode)) {
                HandleManager.getInstance().updateTouchMode();
            }
        }
    }

    @Override
    public void onFastMenuVisibility(int visibility) {
        // visibility goes straight to setVisibility, so callers must send View.VISIBLE, INVISIBLE or
        // GONE.
        fastMenu.setVisibility(visibility);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes every registration made in onAttach and initViews, so nothing keeps calling into this
        // fragment afterwards.
        OperateManager.setCallback(null);
        BluetoothGamepadManager.getInstance().stop();
        OperateManager2.getInstance().setConfigListener(null);
        OperateManager2.getInstance().removeListener(this);
    }
}
