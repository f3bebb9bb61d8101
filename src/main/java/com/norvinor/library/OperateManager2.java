/*
 * Manages the on-screen touch button layouts held in one shared OperateConfig. It picks a numbered
 * slot, rebuilds the live button set from the backup defaults or from JSON stored for that slot,
 * and pushes the result to the RockerController view. Slots 0 and 21 are the landscape and
 * portrait defaults; slots 1–10 and 11–20 hold stored landscape and portrait layouts. applyConfig
 * is the central path: it records the slot, replaces the live set, fills it through loadButtons,
 * then refreshes the view. Editing runs editConfig then finishEditing, while setMode tracks state
 * and pauses or resumes the activity host; initConfig must run first because nearly every method
 * reads config.
 */
package com.norvinor.library;

import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import com.norvinor.DrawableRes;
import com.norvinor.library.bean.BaseOperateButtonBean;
import com.norvinor.library.bean.BurstOperateButtonBean;
import com.norvinor.library.bean.ClickOperateButtonBean;
import com.norvinor.library.bean.CombOperateButtonBean;
import com.norvinor.library.bean.Direction;
import com.norvinor.library.bean.OneKeyOperate;
import com.norvinor.library.bean.OneKeyOperateButtonBean;
import com.norvinor.library.bean.OperateConfig;
import com.norvinor.library.bean.RockerOperateButtonBean;
import com.norvinor.library.listener.ControlListener;
import com.norvinor.library.listener.ModeListener;
import com.norvinor.library.listener.MenuListener;
import com.norvinor.library.listener.OperateTouchListener;
import com.norvinor.library.listener.RockerController;
import com.norvinor.library.ui.view.ClickOperateButtonView;
import com.norvinor.library.ui.view.RockerButtonView;
import com.norvinor.library.ui.view.RockerButtonView.CallBackMode;
import com.norvinor.library.ui.view.RockerButtonView.DirectionMode;
import com.norvinor.library.ui.view.RockerButtonView.OnAxisChangeListener;
import com.norvinor.library.ui.view.RockerButtonView.OnDirectionChangeListener;
import com.norvinor.library.ui.FileUtils;
import com.norvinor.library.ui.LogUtils;
import com.norvinor.library.ui.SimulatorConfig;
import com.norvinor.library.ui.TaskExecutor;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class OperateManager2 {
    /**
     * Log tag for every message this class writes.
     */
    private static String TAG = OperateManager2.class.getName();

    /**
     * Created lazily by addListener, so it stays null until the first listener arrives and every
     * use checks for null.
     */
    private List<ModeListener> listeners;
    private OperateConfig config;//按键操作配置数据
    private RockerController rockerController;
    /**
     * Mode 2 is editing, 0 and 2 count as paused, 1 and 3 as running; starting at 3 means running
     * and not editing.
     */
    private int mode = 3;
    private CallBackMode callBackMode;
    private DirectionMode directionMode;
    /**
     * Holds the rocker style of the live layout; loadButtons sets it from the first rocker entry
     * it reads and applyRockerType overwrites it.
     */
    private int rockerType = RockerOperateButtonBean.NULL;//遥感的样式，-1表示尚不确定
    /**
     * Slot currently applied; applyConfig passes the old value to sendMouseMove before replacing
     * it.
     */
    private int configIndex = 0;//当前使用的配置
    /**
     * Slot that saveButtonsAsync writes to and resetButtons reloads; it can differ from
     * configIndex only until editConfig applies it.
     */
    private int editConfigIndex = 1;//正在编辑的配置
    private ControlListener configListener;
    private OperateTouchListener callback;
    private OnDirectionChangeListener directionListener;
    private OnAxisChangeListener axisListener;
    /**
     * Number of stored slots whose alpha values fixAlphaValues rewrote; stays 0 when none changed
     * or no migration ran.
     */
    int fixedCount = 0;

    /**
     * Private so the only instance is the one SingletonHolder creates.
     */
    private OperateManager2() {

    }

    /**
     * 按配置编号加载按键，0和21分别为横屏、竖屏的默认配置
     *
     * @param index 配置编号
     */
    private void loadButtons(int index) {
        // The default slots get their buttons from the copy applyConfig already placed in config,
        // so only the rocker style and orientation remain to set here.
        if (index == 0) {
            applyRockerType(getBackupRockerType());
            OperateManager.setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            return;
        } else if (index == 21) {
            applyRockerType(getBackupRockerType());
            OperateManager.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        // Slots 1–20 start from the empty set applyConfig installed and are filled from their
        // stored JSON array.
        String operate = SimulatorConfig.getInstance().getOperateConfig(index);
        // A slot never saved falls back to the landscape default, which also clears the remembered
        // slot and fast location.
        if (TextUtils.isEmpty(operate)) {
            resetToDefault();
            return;
        }
        boolean isPortrait = false;
        try {
            JSONArray array = JSON.parseArray(operate);
            // Slots above 10 are portrait, so slot 15 gives portrait and slot 3 landscape; the
            // finally block applies whichever was chosen.
            isPortrait = index > 10;
            boolean haveRocker = false;
            // The landscape backup is the reference set: stored buttons that no longer match a
            // backup button are dropped, and matching ones take their drawables from it.
            LinkedHashSet<BaseOperateButtonBean> baseSets = config.getBackupLandscapeButtons();
            LinkedHashSet<BaseOperateButtonBean> sets = config.getOperateButtons();
            for (int i = 0; i < array.size(); i++) {
                JSONObject object = array.getJSONObject(i);
                if (object == null) {
                    continue;
                }

                // The JSON key present picks the bean type: rockerType, then combType, then
                // oneKeyType, then burst, and otherwise a plain click button.
                if (object.containsKey("rockerType")) {
                    RockerOperateButtonBean button = object.toJavaObject(RockerOperateButtonBean.class);
                    sets.add(button);
                    // Every rocker entry is added, but only the first sets rockerType; with no
                    // rocker entry, rockerType keeps its previous value.
                    if (!haveRocker) {
                        this.rockerType = button.getRockerType();
                        haveRocker = true;
                    }
                    continue;
                } else if (object.containsKey("combType")) {
                    CombOperateButtonBean button = object.toJavaObject(CombOperateButtonBean.class);
                    LinkedHashSet<BurstOperateButtonBean> list = button.getBurstOperateButtonBeans();
                    // Burst parts of a combination button that have no backup match are removed,
                    // and a combination left with no parts is skipped entirely.
                    for (Iterator<BurstOperateButtonBean> it = list.iterator(); it.hasNext(); ) {
                        BurstOperateButtonBean burst = it.next();
                        if (restoreBgRes(burst, baseSets) == null) {
                            it.remove();
                        }
                    }
                    if (list.isEmpty()) {
                        continue;
                    }
                    // Only a custom combination needs its own backup match; other combination
                    // types take their drawables from notifyBgResId.
                    if (button.getCombType() == CombOperateButtonBean.CUSTOM) {
                        if (restoreBgRes(button, baseSets) == null) {
                            continue;
                        }
                    } else {
                        CombOperateButtonBean.notifyBgResId(button);
                    }
                    sets.add(button);
                } else if (object.containsKey("oneKeyType")) {
                    OneKeyOperateButtonBean button = object.toJavaObject(OneKeyOperateButtonBean.class);
                    //删除按键编辑中存在，而基础设置中不存在的按键
                    List<OneKeyOperate> operates = button.getOperates();
                    // Removing through the iterator keeps the loop valid while steps whose key no
                    // longer exists are dropped.
                    for (Iterator<OneKeyOperate> it = operates.iterator(); it.hasNext(); ) {
                        OneKeyOperate oneKeyOperate = it.next();
                        // SEND and the direction names are never in the backup set, so they are
                        // kept without a lookup; getButtonResId gives them their drawables the
                        // same way.
                        if (oneKeyOperate.getKeyId().equals("SEND")) {
                            continue;
                        }
                        boolean isDirection = false;
                        for (Direction direction : Direction.values()) {
                            if (oneKeyOperate.getKeyId().equals(direction.name())) {
                                isDirection = true;
                                break;
                            }
                        }
                        if (isDirection) {
                            continue;
                        }
                        if (!containsKeyId(oneKeyOperate.getKeyId(), baseSets)) {
                            it.remove();
                        }
                    }
                    // A one-key button with no steps left is not added.
                    if (operates.isEmpty()) {
                        continue;
                    }
                    OneKeyOperateButtonBean.notifyBgResId(button);
                    sets.add(button);
                } else {
                    ClickOperateButtonBean button;
                    // A burst entry is read as BurstOperateButtonBean, which this code assigns to
                    // a ClickOperateButtonBean variable; either kind is dropped when restoreBgRes
                    // finds no backup match.
                    if (object.containsKey("burst")) {
                        button = object.toJavaObject(BurstOperateButtonBean.class);
                        if (restoreBgRes(button, baseSets) == null) {
                            continue;
                        }
                    } else {
                        button = object.toJavaObject(ClickOperateButtonBean.class);
                        if (restoreBgRes(button, baseSets) == null) {
                            continue;
                        }
                    }
                    sets.add(button);
                }
            }
        } catch (Exception e) {
            // The stack trace is printed only while OperateManager reports a paused state; the
            // fallback runs in every case.
            if (OperateManager.isPaused()) {
                e.printStackTrace();
            }
            // The landscape default replaces the slot, so the landscape orientation goes with it.
            isPortrait = false;
            // applyConfig(0) replaces the partially filled set with a fresh copy of the landscape
            // defaults and re-enters loadButtons with slot 0.
            resetToDefault();
        } finally {
            // Runs on the normal path and after the fallback, so the orientation always follows
            // the final isPortrait value.
            OperateManager.setOrientation(isPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /**
     * Modes 0 and 2 count as paused; setMode uses this to decide when to pause the host.
     */
    public static boolean isPausedState(int mode) {
        return mode == 0
                || mode == 2;
    }

    /**
     * Modes 1 and 3 count as running; a host resume needs a move from a paused mode into one of
     * these.
     */
    public static boolean isRunningState(int mode) {
        return mode == 1
                || mode == 3;
    }

    /**
     * Forgets the remembered slot and fast location, then applies slot 0, which stores 0 as the
     * new last position.
     */
    private void resetToDefault() {
        LogUtils.log(TAG, "\u4e0a\u6b21\u7684\u6309\u952e\u914d\u7f6e\u6709\u9519\u8bef\uff0c\u6539\u4e3a\u4f7f\u7528\u9ed8\u8ba4\u914d\u7f6e");
        SimulatorConfig.getInstance().clearLastConfig();
        SimulatorConfig.getInstance().clearFastLocation();
        applyConfig(0);
    }

    /**
     * Runs once per migration flag: it scans every stored slot, 1–10 then 11–20, and marks the
     * migration done even if some slots failed to parse.
     */
    private void fixAlphaValues() {
        if (SimulatorConfig.getInstance().isBtnAlphaMigrationNeeded()) {
            int fixed = 0;
            for (int i = 1; i <= 10; i++)
                if (fixAlphaForConfig(i))
                    fixed++;

            for (int i = 11; i <= 20; i++)
                if (fixAlphaForConfig(i))
                    fixed++;

            if (fixed > 0)
                fixedCount = fixed;

            SimulatorConfig.getInstance().markBtnAlphaVersionUpgraded();
        }
    }

    /**
     * Rewrites one stored slot so that every entry carrying an alpha value holds 1.0, and reports
     * whether anything changed.
     */
    private boolean fixAlphaForConfig(int configIndex) {
        try {
            String json = SimulatorConfig.getInstance().getOperateConfig(configIndex);
            if (TextUtils.isEmpty(json)) return false;

            JSONArray array = JSON.parseArray(json);
            boolean hasChanges = false;
            for (int i = 0; i < array.size(); i++) {
                JSONObject entry = array.getJSONObject(i);
                // Only entries that already have an alpha key are touched; for entries
                // [{alpha:0.5},{alpha:1}] the first becomes 1.0, hasChanges turns true and the
                // array is saved back.
                if (entry != null && entry.containsKey("alpha")) {
                    float alpha = entry.getFloatValue("alpha");
                    if (alpha != 1) {
                        entry.put("alpha", 1.0f);
                        hasChanges = true;
                    }
                }
            }
            // The slot is written back only on a change, so slots already at full opacity keep
            // their stored text.
            if (hasChanges) {
                String newConfig = JSON.toJSONString(array);
                SimulatorConfig.getInstance().setOperateConfig(configIndex, newConfig);
            }
            // A parse failure returns false, so that slot is not counted in fixedCount.
            return hasChanges;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 保存编辑界面的数据
     */
    private void saveButtonsAsync(final LinkedHashSet<BaseOperateButtonBean> buttons) {
        // Copied before queueing, so the slot that will be written is fixed now.
        final int editedIndex = editConfigIndex;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // A null or empty set saves nothing, so the slot's earlier stored layout stays in
                // place.
                if (buttons == null || buttons.isEmpty()) {
                    return;
                }
                // The set is serialized as one JSON array, the same shape loadButtons and
                // fixAlphaForConfig parse.
                String config = JSON.toJSONString(buttons);
                // The slot is the one being edited when the task was queued, so a later
                // editConfig call before it runs does not change the target slot.
                SimulatorConfig.getInstance().setOperateConfig(editedIndex, config);

                LogUtils.log(TAG, "\u4fdd\u5b58\u914d\u7f6e:" + editedIndex);
            }
        });
    }

    /**
     * 初始化OperateConfig对象
     */
    void initConfig(OperateConfig config) {
        // Migration runs before setConfig so the slot loaded next already carries the rewritten
        // alpha values.
        fixAlphaValues();//升级时，修复有问题的按键alpha值
        setConfig(config);
    }

    /**
     * config must be stored before applyConfig runs, because applying a slot reads and replaces
     * its button sets.
     */
    private void setConfig(OperateConfig config) {
        this.config = config;
        applyConfig(SimulatorConfig.getInstance().getLastConfigPosition());
    }

    /**
     * 设置遥感类型
     */
    private void applyRockerType(int rockerType) {
        // Stored even for NULL, so canAddRocker and toggleRockerType see the new value.
        this.rockerType = rockerType;
        if (rockerType == RockerOperateButtonBean.NULL) {
            return;
        }
        // The first rocker in the live set takes the new style; with none present, a new rocker
        // bean is added with the given style.
        RockerOperateButtonBean rockerButton = getRockerButton();
        if (rockerButton != null) {
            rockerButton.setRockerType(rockerType);
        } else {
            config.getOperateButtons().add(new RockerOperateButtonBean(-1, -1, rockerType));
        }

        //立即更新界面显示
        if (rockerController != null) {
            rockerController.replaceRocker(rockerType);
        }
    }

    /**
     * Returns the one instance held by SingletonHolder.
     */
    public static OperateManager2 getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 当前是否可以添加摇杆
     */
    public boolean canAddRocker() {
        // Counts the rocker beans in the live set.
        int count = 0;
        for (BaseOperateButtonBean button : config.getOperateButtons()) {
            if (button instanceof RockerOperateButtonBean) {
                count++;
            }
        }
        // True when a rocker style is set, or when the live set holds at most one rocker.
        return rockerType != RockerOperateButtonBean.NULL || count <= 1;
    }

    public void notifyOpen() {
        if (configListener != null) {
            configListener.openButtonConfigs();
        }
    }

    public void notifyClose() {
        if (configListener != null) {
            configListener.openHandleConfigs();
        }
    }

    public void applyCutoutMode() {
        if (configListener != null) {
            configListener.applyCutoutMode();
        }
    }

    /**
     * 是否处于按键编辑状态
     */
    public boolean isEditing() {
        return mode == 2;
    }

    /**
     * 设置摇杆的回调对象
     */
    public void setRockerCallbacks(DirectionMode directionMode, CallBackMode callBackMode, OnDirectionChangeListener directionListener, OnAxisChangeListener axisListener) {
        // The values are kept so the getters below can return them, and are also pushed to every
        // rocker view the controller currently shows.
        this.directionMode = directionMode;
        this.callBackMode = callBackMode;
        this.directionListener = directionListener;
        this.axisListener = axisListener;
        if (rockerController != null) {
            for (RockerButtonView rockerButtonView : rockerController.getCurrentRockerViews()) {
                rockerButtonView.configure(callBackMode, directionMode, directionListener, axisListener);
            }
        }
    }

    /**
     * 直接根据编号设置按键配置
     */
    public void applyConfig(int index) {
        // Order matters: sendMouseMove gets the old and new slot before configIndex is replaced,
        // and the slot is persisted before the touch check, so it is remembered even when touch
        // input is off.
        LogUtils.log(TAG, "\u4f7f\u7528\u6309\u952e\u914d\u7f6e\uff1a" + index);

        OperateManager.sendMouseMove(configIndex, index);
        configIndex = index;

        SimulatorConfig.getInstance().setLastConfigPosition(index);

        // With touch disabled no buttons are rebuilt; only the default slots set an orientation,
        // and other slots leave it unchanged.
        if (!OperateManager.isTouchEnabled()) {
            if (index == 0) {
                OperateManager.setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else if (index == 21) {
                OperateManager.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            return;
        }
        // Default slots start from a copy of their backup set; other slots start empty and are
        // filled by loadButtons.
        LinkedHashSet<BaseOperateButtonBean> newButtons;
        if (index == 0) {
            newButtons = FileUtils.copyButtons(config.getBackupLandscapeButtons());
        } else if (index == 21) {
            newButtons = FileUtils.copyButtons(config.getBackupPortraitButtons());
        } else {
            newButtons = new LinkedHashSet<>();
        }
        config.setOperateButtons(newButtons);
        //强制加载编辑界面中设置的按键数据
        loadButtons(index);

        // The view is refreshed between sendKeyUp and sendKeyDown for the new slot.
        OperateManager.sendKeyUp(index);
        refreshView();
        OperateManager.sendKeyDown(index);
    }

    /**
     * 横竖屏配置切换
     */
    void switchConfigType(int orientation) {//竖屏和横屏配置切换
        // The landscape constant maps to slot 0 and any other value to slot 21.
        SimulatorConfig.getInstance().clearFastLocation();
        applyConfig(orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ? 0 : 21);
    }

    /**
     * 完成按键编辑，保存或放弃编辑界面的修改
     *
     * @param save true:保存；false:不保存
     */
    public void finishEditing(boolean save) {
        // Saving writes the live set to the edited slot on the executor thread; discarding reloads
        // that slot, and either way the mode returns to 3.
        if (save) {
            saveButtonsAsync(config.getOperateButtons());
        } else {
            resetButtons();
        }

        setMode(3);
    }

    /**
     * 编辑按键配置
     */
    public void editConfig(int index) {
        LogUtils.log(TAG, "\u7f16\u8f91\u6309\u952e\u914d\u7f6e\uff1a" + index);

        // The edit slot is set before applyConfig, so a switch to a new slot also becomes the one
        // finishEditing later saves or reloads.
        this.editConfigIndex = index;
        // Re-applying the current slot is skipped, so edits already made to the live set stay in
        // place.
        if (index != configIndex) {
            applyConfig(index);
        }

        // Mode 2 counts as paused, so entering editing also pauses the host through setMode.
        setMode(2);
    }

    /**
     * 刷新按键界面
     */
    public void refreshView() {
        if (rockerController != null) {
            rockerController.reloadButtons();
        }
    }

    /**
     * 通知按键界面更新指定按键
     */
    public void updateButton(BaseOperateButtonBean button) {
        if (rockerController != null) {
            rockerController.refreshButton(button);
        }
    }

    /**
     * 放弃修改，重新加载正在编辑的配置
     */
    public void resetButtons() {
        // The live set is emptied before the reload because loadButtons only adds; for slots 0 and
        // 21 it adds nothing, which leaves the set empty.
        config.setOperateButtons(new LinkedHashSet<BaseOperateButtonBean>());
        loadButtons(editConfigIndex);
        refreshView();
    }

    /**
     * 通知快捷菜单显示状态变化
     */
    public void notifyFastMenuVisibility(int visibility) {
        if (configListener != null) {
            configListener.onFastMenuVisibility(visibility);
        }
    }

    /**
     * 设置当前触屏操作的总界面
     *
     * @param rockerController 触屏操作的总界面
     */
    public void setRockerController(RockerController rockerController) {
        this.rockerController = rockerController;
    }

    /**
     * 设置按键操作的回调
     */
    public void setCallback(OperateTouchListener callback) {
        this.callback = callback;
    }

    /**
     * 获取经典摇杆的回调比例
     */
    public float getRockerRatio() {
        return config.getClassicRockerCallbackRatio();
    }

    public void setMode(int mode) {
        // Setting the current mode again does nothing, so listeners and the host hear only real
        // changes.
        if (this.mode == mode) return;
        int oldMode = this.mode;
        this.mode = mode;
        LogUtils.log(TAG, "\u5207\u6362\u72b6\u6001---" + oldMode + ">>>" + mode);
        if (listeners != null) {
            // Listeners receive the new mode first and the old mode second.
            for (ModeListener listener : listeners) {
                listener.onModeChanged(mode, oldMode);
            }
        }

        MenuListener host = OperateManager.getActivityHost();
        if (host != null) {
            // Any paused mode pauses the host, even when the old mode was also paused, while
            // resume needs a move from paused to running; for example 2 to 3 resumes and 3 to 2
            // pauses.
            if (isPausedState(mode)) {
                host.pause();
            } else if (isPausedState(oldMode) && isRunningState(mode)) {
                host.resume();
            }
        }
    }

    void setConfigListener(ControlListener configListener) {
        this.configListener = configListener;
    }

    /**
     * Adding the same listener twice means it is called twice for each change.
     */
    public void addListener(ModeListener modeListener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(modeListener);
    }

    public void removeListener(ModeListener modeListener) {
        if (listeners == null) {
            return;
        }
        listeners.remove(modeListener);
    }

    /**
     * 在两种摇杆类型之间切换
     */
    public void toggleRockerType() {
        // CLASSIC becomes CROSS, and every other value, NULL included, becomes CLASSIC.
        applyRockerType(rockerType == RockerOperateButtonBean.CLASSIC ? RockerOperateButtonBean.CROSS : RockerOperateButtonBean.CLASSIC);
    }

    /**
     * 按键定位的选中颜色
     */
    public int getLocSelectedColor() {
        return config.getOperateButtonLocSelectedColor();
    }

    public int getLocNormalColor() {
        return config.getOperateButtonLocNormalColor();
    }

    /**
     * 获取当前选中的按键
     */
    public BaseOperateButtonBean getSelectedButton() {
        // Returns the first selected button in the set's iteration order, or null when none is
        // selected.
        for (BaseOperateButtonBean button : config.getOperateButtons()) {
            if (button.isSelected()) {
                return button;
            }
        }
        return null;
    }

    /**
     * 根据按键ID，查找其默认背景
     */
    public int getButtonResId(String keyId) {
        // Looks up in the order SEND, then the direction names, then click buttons in the
        // landscape backup matched by id; -1 means no drawable was found.
        if (keyId.equals("SEND")) {
            return DrawableRes.button_send;
        }
        for (Direction direction : Direction.values()) {
            if (keyId.equals(direction.name())) {
                return direction.getDrawableRes();
            }
        }
        HashSet<BaseOperateButtonBean> buttons = config.getBackupLandscapeButtons();
        if (buttons == null) {
            return -1;
        }
        for (BaseOperateButtonBean button : buttons) {
            if (button instanceof ClickOperateButtonBean && button.getId().equals(keyId)) {
                return ((ClickOperateButtonBean) button).getNormalBgResId();
            }
        }
        return -1;
    }

    ClickOperateButtonView getOperateButton(String keyId) {
        // An empty key id or a missing controller gives null.
        if (TextUtils.isEmpty(keyId)) {
            return null;
        }
        return rockerController != null ? rockerController.findButtonView(keyId) : null;
    }

    /**
     * 询问是否保存按钮布局
     */
    public void confirmSaveLayout() {
        if (rockerController != null) {
            rockerController.confirmSaveLayout();
        }
    }

    /**
     * 获取备份的按键
     *
     * @param landscape true:使用横屏配置
     */
    public HashSet<BaseOperateButtonBean> getBackupButtons(boolean landscape) {
        return landscape ? config.getBackupLandscapeButtons() : config.getBackupPortraitButtons();
    }

    /**
     * 获取横屏备份中的基础按键
     */
    public HashSet<BaseOperateButtonBean> getBaseButtons() {
        // Builds a new set on each call with the landscape backup's base buttons, in the backup's
        // order.
        HashSet<BaseOperateButtonBean> landscapeButtons = config.getBackupLandscapeButtons();
        LinkedHashSet<BaseOperateButtonBean> sets = new LinkedHashSet<>();
        for (BaseOperateButtonBean bean : landscapeButtons) {
            if (bean.isBaseButton()) {
                sets.add(bean);
            }
        }
        return sets;
    }

    /**
     * Collects the one-key buttons of the live set into a new set; the beans themselves are the
     * live instances, so changes to them reach the layout.
     */
    public LinkedHashSet<OneKeyOperateButtonBean> getOneKeyButtons() {
        LinkedHashSet<OneKeyOperateButtonBean> buttons = new LinkedHashSet<>();
        for (BaseOperateButtonBean bean : config.getOperateButtons()) {
            if (bean instanceof OneKeyOperateButtonBean) {
                buttons.add((OneKeyOperateButtonBean) bean);
            }
        }
        return buttons;
    }

    /**
     * Same as getOneKeyButtons, but collects combination buttons.
     */
    public LinkedHashSet<CombOperateButtonBean> getCombButtons() {
        LinkedHashSet<CombOperateButtonBean> buttons = new LinkedHashSet<>();
        for (BaseOperateButtonBean bean : config.getOperateButtons()) {
            if (bean instanceof CombOperateButtonBean) {
                buttons.add((CombOperateButtonBean) bean);
            }
        }
        return buttons;
    }

    /**
     * Copies the normal and pressed drawables from the matching backup click button onto the given
     * button and returns it, or returns null when none matches; loadButtons drops a button on
     * null. contains screens the set before the linear scan fetches the matching instance.
     */
    private <T extends ClickOperateButtonBean> T restoreBgRes(T button, LinkedHashSet<BaseOperateButtonBean> backups) {
        if (backups.contains(button)) {
            for (BaseOperateButtonBean backup : backups) {
                if (backup instanceof ClickOperateButtonBean && backup.equals(button)) {
                    button.setNormalBgResId(((ClickOperateButtonBean) backup).getNormalBgResId());
                    button.setPressBgResId(((ClickOperateButtonBean) backup).getPressBgResId());
                    return button;
                }
            }
        }
        return null;
    }

    /**
     * True when any backup bean's equals accepts the given key id string.
     */
    private boolean containsKeyId(String keyId, LinkedHashSet<BaseOperateButtonBean> backups) {
        for (BaseOperateButtonBean bean : backups) {
            if (bean.equals(keyId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the style of the first rocker in the landscape backup, or NULL when there is none; the
     * default slots use it to restore their rocker style.
     */
    private int getBackupRockerType() {
        LinkedHashSet<BaseOperateButtonBean> baseSets = config.getBackupLandscapeButtons();
        if (config == null || baseSets == null) {
            return RockerOperateButtonBean.NULL;
        }
        for (BaseOperateButtonBean button : baseSets) {
            if (button instanceof RockerOperateButtonBean) {
                return ((RockerOperateButtonBean) button).getRockerType();
            }
        }
        return RockerOperateButtonBean.NULL;
    }

    public OperateTouchListener getCallback() {
        return callback;
    }

    public long getBurstPeriod() {
        return config.getBurstPeriod();
    }

    public int getMode() {
        return mode;
    }

    public CallBackMode getCallBackMode() {
        return callBackMode;
    }

    public DirectionMode getDirectionMode() {
        return directionMode;
    }

    public OnDirectionChangeListener getDirectionListener() {
        return directionListener;
    }

    public OnAxisChangeListener getAxisListener() {
        return axisListener;
    }

    /**
     * Returns the live set itself, so callers see and change the current layout directly.
     */
    public Set<BaseOperateButtonBean> getOperateButtons() {
        return config.getOperateButtons();
    }

    /**
     * Returns the first rocker in the live set, or null; applyRockerType changes only this one.
     */
    public RockerOperateButtonBean getRockerButton() {
        for (BaseOperateButtonBean button : config.getOperateButtons()) {
            if (button instanceof RockerOperateButtonBean) {
                return (RockerOperateButtonBean) button;
            }
        }
        return null;
    }


    /**
     * The instance is created when this holder class is first initialized, which happens on the
     * first getInstance call.
     */
    private static class SingletonHolder {
        private static OperateManager2 INSTANCE = new OperateManager2();
    }
}
