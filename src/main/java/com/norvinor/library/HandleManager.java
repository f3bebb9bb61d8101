/*
 * Singleton that keeps the active gamepad mapping, which is an OperateConfig plus the selected map
 * index, and turns raw key codes or axis values into mapped codes. Resolving a mapped code also
 * presses or releases the matching on-screen operate button. setOperateConfig must run first: it
 * stores the config and selects the last-used map through useHandleMap, which saves the index and
 * calls reloadHandleMap to load that HandleConfig and refresh the touch mode. resolveKeyCodes then
 * reads the current map for each input event. Static helpers adjust axis values and flag trigger
 * keys for specific devices, matched by vendor and product id.
 */
package com.norvinor.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.norvinor.library.bean.HandleConfig;
import com.norvinor.library.bean.OperateConfig;
import com.norvinor.library.bean.OperateModel;
import com.norvinor.library.ui.act.HandleMapEditActivity;
import com.norvinor.library.ui.view.ClickOperateButtonView;
import com.norvinor.library.ui.HandleConfigManager;
import com.norvinor.library.ui.LogUtils;

import java.util.HashMap;

public class HandleManager {
    private static String TAG = HandleManager.class.getName();

    //保存配置相关
    private int handleMapIndex = 0;
    /**
     * Stays null until setOperateConfig runs with the keyboard enabled. resolveKeyCodes returns
     * null in that case, while the other instance methods read it without a check.
     */
    private OperateConfig operateConfig;
    private boolean showScreenButton;

    private HandleManager() {
    }

    //外部获取单例方法
    public static HandleManager getInstance() {
        return HandleManager.InstanceHolder.instance;
    }

    private static boolean isVendorDeviceA(InputDevice iDev) {
        // The API 19 guard is there because InputDevice vendor and product id getters exist only
        // from that level.
        return (Build.VERSION.SDK_INT >= 19) && (iDev.getVendorId() == 0x54c) && (iDev.getProductId() == 0x9cc);
    }

    /**
     * @param code
     * @return 是否是功能键
     */
    public static boolean isFunctionKey(int code) {
        return code == 901 || code == 902 || code == 903 || code == 904
                || code == 905 || code == 906 || code == 907 || code == 908;
    }
    private static boolean isVendorDeviceB(InputDevice iDev) {
        return (Build.VERSION.SDK_INT >= 19) && (iDev.getVendorId() == 0x20d6) && (iDev.getProductId() == 0x6271);
    }

    private static boolean isVendorDeviceC(InputDevice iDev) {
        return (Build.VERSION.SDK_INT >= 19) && (iDev.getVendorId() == 0x45e) && (iDev.getProductId() == 0x2e0);
    }

    /**
     * type 0 calls press and type 1 calls release on the OperateManager2 button found by name. Any
     * other type leaves the button untouched.
     */
    private void dispatchKeyToButton(int code, int type /*0 :按下，1:松开 */, int playOffset) {
        if (operateConfig.getOperateButtons() != null) {
            String name = null;
            switch (code) {
                case 901:
                    name = "f1";
                    break;
                case 902:
                    name = "f2";
                    break;
                case 903:
                    name = "f3";
                    break;
                case 904:
                    name = "f4";
                    break;
                case 905:
                    name = "c1";
                    break;
                case 906:
                    name = "c2";
                    break;
                case 907:
                    name = "c3";
                    break;
                case 908:
                    name = "c4";
                    break;
                default:
                    break;
            }
            ClickOperateButtonView operateButton = OperateManager2.getInstance().getOperateButton(name);
            if (operateButton != null) {
                if (type == 0) {
                    operateButton.press(false, playOffset);
                } else if (type == 1) {
                    operateButton.release(playOffset);
                }
            }
        }
    }

    /**
     * 对手柄遥感的数值进行修正
     */
    public static float normalizeAxis(InputDevice iDev, int axis, float value) {
        // Device A's RX/RY and device C's Z/RZ are rescaled from -1..1 to 0..1 and return before
        // the dead zone applies, so -1 gives 0, 0 gives 0.5 and 1 gives 1.
        if (isVendorDeviceA(iDev)) {
            if (axis == MotionEvent.AXIS_RX || axis == MotionEvent.AXIS_RY) {
                return (value + 1.0f) / 2.0f;
            }
        } else if (isVendorDeviceC(iDev)) {
            if (axis == MotionEvent.AXIS_Z || axis == MotionEvent.AXIS_RZ) {
                return (value + 1.0f) / 2.0f;
            } else if (axis == MotionEvent.AXIS_GENERIC_1) {
                return 0;
            }
        } else if (isVendorDeviceB(iDev)) {
            if (axis == MotionEvent.AXIS_GENERIC_1) {
                return 0;
            }
        }
        // Dead zone: values strictly between -0.1 and 0.1 become 0, so 0.05 gives 0 while 0.1
        // passes through unchanged.
        if ((value > 0 && value < 0.1f) || (value < 0 && value > -0.1f)) {
            return 0f;
        }
        return value;
    }

    /**
     * 特殊处理，判断是否为该手柄的L2、R2（KEYCODE_BUTTON_L2、KEYCODE_BUTTON_R2）
     * @param iDev
     * @param code
     * @return
     */
    public static boolean isExtraTriggerKey(InputDevice iDev, int code) {
        return isVendorDeviceA(iDev) && (code == KeyEvent.KEYCODE_BUTTON_L2 || code == KeyEvent.KEYCODE_BUTTON_R2);
    }

    public void startHandleMapEdit(int index, Context context) {
        LogUtils.log(TAG, "编辑手柄映射：" + index);
        // Switching first persists the index and loads that map, so the edit screen opens on it.
        if (index != handleMapIndex) {
            useHandleMap(index);
        }
        HandleMapEditActivity.start(context, index);
    }
    public HashMap<String, Integer> getDefaultHandleMap(){
       return operateConfig.getDefaultHandleMap();
    }

    public int getSupportPlayerNum() {
        return operateConfig.getSupportPlayerNum();
    }

    public boolean isDefaultShowScreenButton() {
        return operateConfig.isDefaultShowScreenButton();
    }

    boolean isShowScreenButton() {
        return showScreenButton;
    }

    /**
     * Returns null when there is no config, no key map or no entry. Otherwise it returns
     * {playOffset, code} or {playOffset, minusCode, plusCode}. Lookup keys are the key number as
     * text, prefixed with "location:" for multi-handle maps, and axes add a ":+" or ":-" suffix.
     */
    int[] resolveKeyCodes(String location, boolean isButton, int key, int type, float value, float threshold) {
        OperateConfig operateConfig = this.operateConfig;
        if (operateConfig == null) {
            return null;
        }
       final HandleConfig handleConfig = operateConfig.getCurrentHandleMap();
        if (handleConfig == null || handleConfig.keyMap == null) {
            return null;
        }
        String keyName = key + "";
        if (handleConfig.multiHandle()) {
            keyName = location + ":" + keyName;
        }
        String plusKeyName;
        if (!isButton) {
            // The threshold is clamped into 0..1 before it is compared with the axis value.
            if (threshold < 0) {
                threshold = 0f;
            }
            if (threshold > 1f) {
                threshold = 1f;
            }
            // With threshold 0.5, a value of 0.7 looks up "key:+" as a press and -0.6 looks up
            // "key:-". A value of 0.3 looks up both directions with type 1, so whichever direction
            // was held gets released.
            if (value != 0 && !(Math.abs(value) < Math.abs(threshold))) {
                //超过阈值，按下对应方向
                if (value > 0) {
                    if (value >= threshold) {
                        keyName = keyName + ":+";
                    }
                } else if (value <= -threshold) {
                    keyName = keyName + ":-";
                }
                plusKeyName = null;
                type = 0;
            } else {
                //未超过阈值，两个方向都松开
                plusKeyName = keyName + ":+";
                keyName = keyName + ":-";
                type = 1;
            }
        } else {
            plusKeyName = null;
        }
        Integer mappedCode = handleConfig.keyMap.get(keyName);

        Integer plusMappedCode = null;
        if (!TextUtils.isEmpty(plusKeyName)) {
            plusMappedCode = handleConfig.keyMap.get(plusKeyName);
        }
        if (mappedCode == null && plusMappedCode == null) {
            return null;
        }
        // Stored codes carry a player offset in the hundred-thousands: 200905 gives playOffset 2
        // and code 905. The offset comes from the minus or button entry when present and is
        // subtracted from both codes.
        int playOffset = ((mappedCode == null ? plusMappedCode : mappedCode) / 100000);
        if (playOffset > 0) {
            if (mappedCode != null) {
                mappedCode = mappedCode - (playOffset * 100000);
            }
            if (plusMappedCode != null) {
                plusMappedCode = plusMappedCode - (playOffset * 100000);
            }
        } else {
            playOffset = 0;
        }
        if (mappedCode != null) {
            dispatchKeyToButton(mappedCode, type, playOffset);
        }
        if (plusMappedCode != null) {
            dispatchKeyToButton(plusMappedCode, type, playOffset);
        }
        // Both codes are returned only on an axis release where both directions are mapped, minus
        // code first.
        if (mappedCode != null && plusMappedCode != null) {
            return new int[]{playOffset,mappedCode,plusMappedCode};
        }
        return new int[]{playOffset,mappedCode!=null?mappedCode:plusMappedCode};
    }
    @SuppressLint("Range")
    public void reloadHandleMap() {
        // Map 0 takes the config default, and other maps read their own stored flag.
        // updateTouchMode reads showScreenButton, so that flag has to be set before the call.
        showScreenButton = handleMapIndex == 0 ? operateConfig.isDefaultShowScreenButton() : HandleConfigManager.getInstance().isScreenButtonShown(handleMapIndex);
        //如果没有连接手柄，则不走手柄的UI。
        updateTouchMode();
        HandleConfig handleConfig = HandleConfigManager.getInstance().loadConfig(handleMapIndex);
        operateConfig.setCurrentHandleMap(handleConfig);
    }

    public void updateTouchMode() {
        // Does nothing when no gamepad is connected. With a gamepad, it refreshes the operate
        // model if screen buttons are shown and forces TOUCH otherwise.
        if (BluetoothGamepadManager.getInstance().hasDevices()) {
            if (showScreenButton) {
                OperateManager.refreshOperateModel();
            } else {
                OperateManager.setOperateModel(OperateModel.TOUCH);
            }
        }
    }

    void setOperateConfig(OperateConfig operateConfig) {
        // When the keyboard is disabled, operateConfig stays unset and no map is loaded.
        if (!OperateManager.isKeyboardEnabled()) {//如果不支持键盘，直接就不需要处理映射相关的
            return;
        }
        this.operateConfig = operateConfig;
        useHandleMap(HandleConfigManager.getInstance().getLastConfigId());
    }

    @SuppressLint("Range")
    public void useHandleMap(int index) {
        LogUtils.log(TAG, "使用手柄映射：" + index);
        handleMapIndex = index;
        // Saving the index here lets setOperateConfig restore this map on the next start through
        // getLastConfigId.
        HandleConfigManager.getInstance().saveLastConfigId(index);
        reloadHandleMap();
    }

    //静态内部类,用于持有外部类单例,不会因为外部类(全局隐藏)单例初始化开销.用时初始化,更加安全
    private static class InstanceHolder {
        /**
         * The holder class is initialised on the first getInstance call, and JVM class
         * initialisation makes that creation happen only once across threads.
         */
        private static HandleManager instance = new HandleManager();
    }

    //手柄按键值
    public static int[] keyCodes;
    //手柄按键值文本
    public static String[] keyNames;

}
