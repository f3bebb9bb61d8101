/*
 * Holds the emulator session's shared state in static fields behind static methods. This covers
 * game details written by the entry screen, the speed level and its allowed steps, screen
 * orientation, the input model, sound and shake switches, the menu list and lazily cached cheat
 * data. Most setters store the value and then notify one optional listener, while the input model
 * notifies every registered OperateModelListener. Layout, back handling and gamepad mapping are
 * delegated to the OperateManager2 and HandleManager singletons. setSpeedRange must precede
 * isUnlimitedSpeedRange, and bindViews pushes the stored orientation to the host once attached.
 */
package com.norvinor.library;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Environment;
import android.view.WindowInsets;

import com.norvinor.library.bean.CheatDataBean;
import com.norvinor.library.bean.Menu;
import com.norvinor.library.bean.OperateConfig;
import com.norvinor.library.bean.OperateModel;
import com.norvinor.library.listener.ActionListener;
import com.norvinor.library.listener.ActiveState;
import com.norvinor.library.listener.ActivityProvider;
import com.norvinor.library.listener.ArchiveView;
import com.norvinor.library.listener.CheatHost;
import com.norvinor.library.listener.IndexListener;
import com.norvinor.library.listener.MarkerListener;
import com.norvinor.library.listener.MenuListener;
import com.norvinor.library.listener.OperateModelListener;
import com.norvinor.library.listener.OperateTouchListener;
import com.norvinor.library.listener.PositionListener;
import com.norvinor.library.listener.SelectionListener;
import com.norvinor.library.listener.SwitchListener;
import com.norvinor.library.ui.view.RockerButtonView;
import com.norvinor.library.ui.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 模拟器操作管理类
 */
public class OperateManager {

    /**
     * Written by the entry screen's startEntry from the launch extras, together with romName,
     * romPath and saleController.
     */
    public static long marketGameId;

    /**
     * Starts at 1 and changes only through setSpeedLevel, which also notifies speedLevelListener.
     */
    private static int speedLevel = 1;

    public static boolean saleController;

    private static ActivityProvider callback;
    private static PositionListener inputSender;
    private static MenuListener activityHost;
    /**
     * Created on the first addListener call; until then setOperateModel skips notification.
     */
    private static List<OperateModelListener> listeners;
    private static ActionListener archivesChangedListener;
    private static CheatHost cheatSource;
    private static ActiveState cutoutState;
    private static MarkerListener fastMenuLayout;
    private static SwitchListener soundListener;
    private static SwitchListener shakeListener;
    private static SelectionListener speedLevelListener;
    private static IndexListener fastMenuVisibilityListener;
    private static ArchiveView archiveProvider;

    /**
     * Captured in the static block from operateModel's initial BOTH value, and refreshOperateModel
     * restores it.
     */
    private static OperateModel defaultOperateModel;
    private static OperateModel operateModel = OperateModel.BOTH;

    /**
     * orientation朝向 默认为横向
     */
    private static int orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

    private static List<Menu> menus;

    private static Map<Menu, String> menuNames;

    /**
     * 可选的速度档位
     */
    private static int[] speedRange;

    private static String emuGamePath;
    public static String romName;
    public static String romPath;
    private static CheatDataBean cheatData;

    /**
     * 游戏是否启动
     */
    private static boolean gameStarted = false;
    /**
     * 是否已引导完成
     */
    private static boolean bootComplete = false;

    /**
     * 暂停
     */
    private static boolean paused;

    /**
     * debug模式
     */
    static boolean debugMode = false;

    /**
     * 是否开启震动
     */
    private static boolean shakeEnabled;

    /**
     * 是否开启声音
     */
    private static boolean soundEnabled;

    /**
     * 是否可使用触摸操作
     */
    private static boolean touchEnabled = true;

    /**
     * 是否可使用键盘操作
     */
    private static boolean keyboardEnabled = true;

    static {
        // The path is built from the external storage root plus a fixed relative folder.
        emuGamePath = Environment.getExternalStorageDirectory() + "/Android/data/com.nova.market/emuGame";
        defaultOperateModel = operateModel;
    }

    public static boolean isKeyboardEnabled() {
        return keyboardEnabled;
    }

    public static boolean isTouchEnabled() {
        return touchEnabled;
    }

    public static boolean isShakeEnabled() {
        return shakeEnabled;
    }

    public static boolean isSoundEnabled() {
        return soundEnabled;
    }

    /**
     * 是否可以使用无限倍速
     *
     * @return boolean
     */
    public static boolean isUnlimitedSpeedRange() {
        // True only for exactly two steps, 1 and Integer.MAX_VALUE; {1, 2, 4} or {1, MAX_VALUE, 8}
        // give false. The range is dereferenced without a null check, so setSpeedRange must have
        // run first.
        return speedRange.length == 2
                && speedRange[0] == 1
                && speedRange[1] == Integer.MAX_VALUE;
    }

    /**
     * 参考{@link #mapGamepadAxis(String, int, float, float)}
     */
    public static int[] mapGamepadKey(String device, int keyCode, int action) {
        // Uses the same resolver as mapGamepadAxis, but with the flag set to true, the key code
        // and action in the key and type slots, and -1 and 0 in the value and threshold slots.
        return HandleManager.getInstance().resolveKeyCodes(device, true, keyCode, action,
                -1, 0);
    }

    public static void setStarted(boolean started) {
        gameStarted = started;
    }

    /**
     * 返回键事件
     */
    public static boolean onBackKeyPressed() {
        LogUtils.info("NovaSimulator", "返回键事件：当前状态---" + OperateManager2.getInstance().getMode());
        int mode = OperateManager2.getInstance().getMode();
        // Back handling by OperateManager2 mode: mode 0 switches to mode 1 and mode 2 asks whether to
        // save the button layout, and both consume the event. Any other mode returns false so the caller handles
        // back itself.
        switch (mode) {
            case 0:
                OperateManager2.getInstance().setMode(1);
                return true;
            case 2:
                OperateManager2.getInstance().confirmSaveLayout();
                return true;
        }
        return false;
    }

    /**
     * Key and mouse events reach inputSender only when one is set and are dropped otherwise. Key
     * up maps to onDeselected, key down to onSelected and mouse moves to onScrolled.
     */
    public static void sendKeyUp(int keyCode) {
        if (inputSender != null) {
            inputSender.onDeselected(keyCode);
        }
    }

    public static void sendKeyDown(int keyCode) {
        if (inputSender != null) {
            inputSender.onSelected(keyCode);
        }
    }

    public static void sendMouseMove(int rx, int ry) {
        if (inputSender != null) {
            inputSender.onScrolled(rx, ry);
        }
    }

    /**
     * Resets the model to the BOTH value captured at class load and notifies every model listener.
     */
    public static void refreshOperateModel() {
        setOperateModel(defaultOperateModel);
    }

    /**
     * 设置存档列表刷新监听器
     *
     * @param listener listener
     */
    public static void setArchivesChangedListener(ActionListener listener) {
        OperateManager.archivesChangedListener = listener;
    }

    /**
     * 获取存档列表刷新监听器
     *
     * @return listener
     */
    public static ActionListener getArchivesChangedListener() {
        return OperateManager.archivesChangedListener;
    }

    public static int getSpeed() {
        return OperateManager.speedLevel;
    }

    /**
     * The value is stored even when no host is bound yet, and bindViews applies it to the host
     * later.
     */
    public static void setOrientation(int orientation) {
        OperateManager.orientation = orientation;
        if (activityHost != null) {
            activityHost.setActOrientation(orientation);
        }
    }

    /**
     * 切换横竖屏
     */
    public static void toggleOrientation() {
        int orientation;
        // Only sensor landscape switches to portrait; portrait and any other value, such as
        // behind, become sensor landscape. OperateManager2 switches its layout config before the
        // host activity is reoriented.
        if (OperateManager.orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }
        OperateManager2.getInstance().switchConfigType(orientation);
        setOrientation(orientation);
    }

    /**
     * 获取菜单朝向
     *
     * @return int
     */
    public static int getOrientation() {
        return OperateManager.orientation;
    }

    /**
     * 获取存档提供者
     *
     * @return provider
     */
    public static ArchiveView getArchiveProvider() {
        return OperateManager.archiveProvider;
    }

    public static void setArchiveProvider(ArchiveView archiveProvider) {
        OperateManager.archiveProvider = archiveProvider;
    }

    public static MenuListener getActivityHost() {
        return activityHost;
    }

    public static void bindViews(MenuListener menuListener, OperateTouchListener operateTouchListener,
                                 RockerButtonView.DirectionMode viewDirectionMode,
                                 RockerButtonView.CallBackMode viewCallBackMode,
                                 RockerButtonView.OnDirectionChangeListener viewOnDirectionChangeListener,
                                 RockerButtonView.OnAxisChangeListener viewOnAxisChangeListener) {
        activityHost = menuListener;
        // menuListener must be non-null, since it is dereferenced at once to apply the stored
        // orientation.
        activityHost.setActOrientation(orientation);
        OperateManager2.getInstance().setCallback(operateTouchListener);
        OperateManager2.getInstance().setRockerCallbacks(viewDirectionMode, viewCallBackMode,
                viewOnDirectionChangeListener, viewOnAxisChangeListener);
    }

    public static void setSpeedRange(int[] range) {
        speedRange = range;
    }

    /**
     * Must run before isMenuVisible or getMenuItems, which both dereference menus.
     */
    public static void setMenuConfig(OperateConfig operateConfig, List<Menu> menus) {
        // OperateManager2 and HandleManager receive the same config object before the menu list is
        // replaced.
        OperateManager2.getInstance().initConfig(operateConfig);
        HandleManager.getInstance().setOperateConfig(operateConfig);
        OperateManager.menus = menus;
    }

    public static void setMenuConfigArray(OperateConfig operateConfig, Menu... menus) {
        // Arrays.asList gives a fixed-size list backed by the varargs array, so the stored menus
        // cannot be added to or removed from.
        setMenuConfig(operateConfig, Arrays.asList(menus));
    }

    /**
     * 是否添加此menu
     *
     * @param menu
     * @return boolean
     */
    public static boolean isMenuVisible(Menu menu) {
        return menus.contains(menu);
    }

    /**
     * 切换操作模式
     */
    public static void cycleOperateModel() {
        OperateModel operateModel;
        // Cycles TOUCH to BOTH to KEYBOARD and back to TOUCH; any value other than TOUCH or BOTH
        // falls to TOUCH.
        switch (OperateManager.operateModel) {
            case TOUCH:
                operateModel = OperateModel.BOTH;
                break;
            case BOTH:
                operateModel = OperateModel.KEYBOARD;
                break;
            default:
                operateModel = OperateModel.TOUCH;
                break;
        }
        setOperateModel(operateModel);
    }

    public static boolean isPaused() {
        return paused;
    }

    public static void setPaused(boolean paused) {
        OperateManager.paused = paused;
    }

    /**
     * 获取底部菜单
     *
     * @return List
     */
    public static List<Menu> getMenuItems() {
        // Builds a new list on each call, keeping configured order and only the entries flagged as
        // bottom menu.
        List<Menu> bottomMenus = new ArrayList<>();
        for (Menu menu : menus) {
            if (menu.isBottomMenu()) {
                bottomMenus.add(menu);
            }
        }
        return bottomMenus;
    }

    /**
     * 设置快捷菜单可见性
     *
     * @param visibility
     */
    public static void setFastMenuVisibility(int visibility) {
        // OperateManager2 is notified before fastMenuVisibilityListener;
        // fastMenuVisibilityListener is optional.
        OperateManager2.getInstance().notifyFastMenuVisibility(visibility);
        if (fastMenuVisibilityListener != null) {
            fastMenuVisibilityListener.onIndex(visibility);
        }
    }

    public static CheatDataBean getCheatData() {
        // Fetched lazily from cheatSource and cached. A null result leaves the cache empty, so the
        // next call asks the source again. clearCheatData, called when the entry screen starts a
        // game, forces a fresh fetch.
        if (cheatData == null) {
            if (cheatSource != null) {
                cheatData = cheatSource.getCheatData();
            }
        }
        return cheatData;
    }

    public static CheatHost getCheatSource() {
        return cheatSource;
    }

    public static void setCheatSource(CheatHost cheatSource) {
        OperateManager.cheatSource = cheatSource;
    }

    static void clearCheatData() {
        cheatData = null;
    }

    /**
     * 获取长按的响应延迟
     *
     * @param model model
     * @return long
     */
    public static long getLongPressDelay(int model) {
        // Example: model 1 gives 100 ms, model 3 gives 1000 ms, and any other value gives 300 ms.
        switch (model) {
            case 1:
                return 100;
            case 3:
                return 1000;
            default:
                return 300;
        }
    }

    /**
     * 获取重复响应间隔
     *
     * @param specialKeyModel specialKeyModel
     * @return long
     */
    public static long getRepeatInterval(int specialKeyModel) {
        // Example: mode 1 repeats every 25 ms, mode 3 every 100 ms, and any other value every 50
        // ms.
        switch (specialKeyModel) {
            case 1:
                return 25;
            case 3:
                return 100;
            default:
                return 50;
        }
    }

    public static Map<Menu, String> getMenuNames() {
        return menuNames;
    }

    /**
     * 切换声音
     */
    public static void toggleSound() {
        // Toggles go through the setters, so the matching switch listener hears the new value.
        setSoundEnabled(!soundEnabled);
    }

    /**
     * 切换震动
     */
    public static void toggleShake() {
        setShakeEnabled(!shakeEnabled);
    }

    public static void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
        if (soundListener != null) {
            soundListener.onSwitch(enabled);
        }
    }

    /**
     * 设置震动开启、关闭
     */
    public static void setShakeEnabled(boolean enabled) {
        shakeEnabled = enabled;
        if (shakeListener != null) {
            shakeListener.onSwitch(enabled);
        }
    }

    public static void setShakeListener(SwitchListener shakeListener) {
        OperateManager.shakeListener = shakeListener;
    }

    public static boolean isGameStarted() {
        return gameStarted;
    }

    public static boolean isBootComplete() {
        return bootComplete;
    }

    public static void setFastMenuLayout(MarkerListener fastMenuLayout) {
        OperateManager.fastMenuLayout = fastMenuLayout;
    }

    public static void setSoundListener(SwitchListener soundListener) {
        OperateManager.soundListener = soundListener;
    }

    public static void setSpeedLevelListener(SelectionListener speedLevelListener) {
        OperateManager.speedLevelListener = speedLevelListener;
    }

    public static void addListener(OperateModelListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        // There is no duplicate check: a listener added twice receives applyModel twice per
        // change, and one removeListener call drops only its first entry.
        listeners.add(listener);
    }

    public static void removeListener(OperateModelListener listener) {
        if (listeners == null) {
            return;
        }
        listeners.remove(listener);
    }

    public static void setOperateModel(OperateModel operateModel) {
        OperateManager.operateModel = operateModel;
        if (listeners != null) {
            // Listeners are called in insertion order on the calling thread, even when the new
            // model equals the old one.
            for (OperateModelListener mListener : listeners) {
                mListener.applyModel(operateModel);
            }
        }
    }

    public static OperateModel getOperateModel() {
        return OperateManager.operateModel;
    }

    public static ActivityProvider getCallback() {
        return callback;
    }

    public static void setCallback(ActivityProvider callback) {
        OperateManager.callback = callback;
    }

    /**
     * 是否为刘海屏（宿主窗口有显示切口）
     */
    public static boolean isExpandToCutoutSupported() {
        // Returns false below Android P, or when no provider or activity is bound.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || callback == null || callback.getActivity() == null) {
            return false;
        }
        // The display's cutout: the window has no insets yet while the quick menu is built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return callback.getActivity().getWindowManager().getDefaultDisplay().getCutout() != null;
        }
        // On Android P alone, the root window insets are used; they are null until the decor view
        // is attached, which gives false.
        WindowInsets insets = callback.getActivity().getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }

    public static ActiveState getCutoutState() {
        return cutoutState;
    }

    /**
     * 游戏是否处于横向模式
     *
     * @return boolean
     */
    public static boolean isLandscape() {
        // Any orientation other than portrait counts as landscape, including the behind value the
        // entry screen may request.
        return orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * 切换游戏加速倍率
     */
    public static void cycleSpeedLevel() {
        if (speedRange == null) {
            return;
        }
        // Moves to the step after the current level and wraps to the first. Example with range {1,
        // 2, 4}: level 2 gives 4 and level 4 wraps to 1. A level not in the range leaves index 0,
        // so it advances to the second entry, 2.
        int index = 0;
        for (int i = 0; i < speedRange.length; i++) {
            if (OperateManager.speedLevel == speedRange[i]) {
                index = i;
                break;
            }
        }
        index++;
        if (index >= speedRange.length) {
            index = 0;
        }
        setSpeedLevel(speedRange[index]);
    }

    /**
     * @param level level
     */
    public static void setSpeedLevel(int level) {
        // The level is stored before notifying, so the listener can read it back through getSpeed.
        OperateManager.speedLevel = level;
        if (speedLevelListener != null) {
            speedLevelListener.onSelect(level);
        }
    }

    /**
     * @param cutoutState cutoutState
     */
    public static void setCutoutState(ActiveState cutoutState) {
        OperateManager.cutoutState = cutoutState;
    }

    /**
     * 映射手柄摇杆轴
     *
     * @param device    手柄设备描述符
     * @param axis      axis
     * @param value     value
     * @param threshold threshold
     * @return int[]
     */
    public static int[] mapGamepadAxis(String device, int axis, float value, float threshold) {
        // Axis lookups pass false as the flag, the axis in the key slot and -1 as the action, the
        // reverse arrangement of mapGamepadKey.
        return HandleManager.getInstance().resolveKeyCodes(device, false, axis, -1,
                value, threshold);
    }

    /**
     * 参考{@link #mapGamepadAxis(String, int, float, float)}，threshold为0
     */
    public static int[] mapGamepadAxis(String device, int axis, float value) {
        return mapGamepadAxis(device, axis, value, 0f);
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Delegates to HandleManager's static check.
     */
    public static boolean isFunctionKey(int keyCode) {
        return HandleManager.isFunctionKey(keyCode);
    }

}
