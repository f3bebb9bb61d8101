/*
 * Waits for one gamepad input and records it as the mapping for the key at keyIndex, passing it to
 * HandleMapEditActivity.setKeyMapping and then closing. A button is captured on release as its key
 * code, and a stick or trigger as its axis id plus a sign, such as "0:-"; when useDescriptor is
 * set, the device descriptor and a colon are prefixed. Key events reach handleKey through
 * dispatchKeyEvent, and motion events reach handleMotion through dispatchGenericMotionEvent after
 * its checks. The remove button stores an empty string, which clears the mapping.
 */
package com.norvinor.library.dialog;

import android.os.Bundle;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvinor.library.OperateManager2;
import com.norvinor.library.HandleManager;
import com.norvinor.library.OperateManager;
import com.norvinor.library.ui.act.HandleMapEditActivity;
import com.norvinor.StyleRes;
import com.norvinor.IdRes;
import com.norvinor.LayoutRes;
import com.norvinor.StringRes;

import java.util.ArrayList;
import java.util.List;

/**
 * 按键映射输入弹窗
 */
public class KeyCodeInputDialog extends android.app.AlertDialog implements View.OnClickListener {


    private HandleMapEditActivity activity;
    private TextView tipView, codeView;
    private Button removeButton, cancelButton;
    private final int keyIndex;
    /**
     * Holds the last normalized value of each motion range of device lastDeviceId, in
     * getMotionRanges() order; it is empty until the first move event seeds it.
     */
    private final ArrayList<Float> axisHistory = new ArrayList<>();
    /**
     * Cleared once an axis is captured, so later move events are still consumed but change
     * nothing.
     */
    private boolean awaitingInput = true;
    private int lastDeviceId = 0;
    private final boolean useDescriptor;
    /**
     * Starts as the existing mapping, which the code view shows, and is overwritten by the
     * captured input.
     */
    private String keyText;

    public KeyCodeInputDialog(HandleMapEditActivity activity, boolean useDescriptor, String keyText, int keyIndex) {
        super(activity, StyleRes.AiWuDialog);
        this.activity = activity;
        this.useDescriptor = useDescriptor;
        this.keyText = keyText;
        this.keyIndex = keyIndex;
    }


    private void initWindow() {
        setContentView(LayoutRes.pop_input_keycode);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    private void initContent() {
        tipView = findViewById(IdRes.tv_tip);
        tipView.setText(activity.getString(StringRes.input_handle_map_tip, HandleManager.keyNames[keyIndex]));
        codeView = findViewById(IdRes.tv_code);
        codeView.setText(activity.keyLabel(keyText));
        removeButton = findViewById(IdRes.btn_remove);
        removeButton.setOnClickListener(this);
        cancelButton = findViewById(IdRes.btn_cancel);
        cancelButton.setOnClickListener(this);
    }

    /**
     * 处理手柄轴事件
     */
    private boolean handleMotion(MotionEvent evt) {
        int inputSource = evt.getSource();
        // 检查事件是否来自摇杆类输入设备
        if ((inputSource & InputDevice.SOURCE_CLASS_JOYSTICK) == 0) {
            // 如果不是，忽略
            return false;
        }

        int action = evt.getAction();

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                InputDevice device = evt.getDevice();
                List<InputDevice.MotionRange> ranges = device.getMotionRanges();
                // A different device means the stored readings no longer match, so the history is
                // cleared and this event only seeds a new baseline.
                if (device.getId() != lastDeviceId) {
                    axisHistory.clear();
                }
                lastDeviceId = device.getId();
                // On the first event each axis is only recorded, because capturing an axis needs a
                // previous reading to compare against.
                boolean firstRun = axisHistory.isEmpty();
                if (awaitingInput) {
                    int movedAxes = 0;
                    int rangeIndex = 0;
                    float lastValue = 0f;
                    String lastDirection = "?";
                    for (int i = 0; i < ranges.size(); ++i) {
                        InputDevice.MotionRange range = ranges.get(i);
                        int rawAxis = range.getAxis();
                        float rawValue = evt.getAxisValue(rawAxis);
                        float value = HandleManager.normalizeAxis(device, rawAxis, rawValue);
                        if (firstRun) {
                            axisHistory.add(value);
                        } else {
                            float lastReading = axisHistory.get(i);
                            String direction = "-";
                            // A deflection past 0.5 that changed since the last reading counts as
                            // a move; the value != lastValue test skips an axis whose value equals
                            // the one already counted in this event.
                            if (Math.abs(value) > 0.5 && value != lastReading) {
                                // Axis moved to non-neutral position.
                                if (value != lastValue) {
                                    movedAxes++;
                                    if (value < 0f) {
                                        direction = "-";
                                    } else {
                                        direction = "+";
                                    }
                                    rangeIndex = i;
                                    lastValue = value;
                                    lastDirection = direction;
                                }
                            } else if (Math.abs(value) < 0.25 && Math.abs(lastReading) > 0.75f) {
                                // Axis returned to a neutral position.
                                ++movedAxes;
                                // A release from beyond 0.75 to within 0.25 also counts, and it
                                // takes its sign from the earlier reading: -0.9 followed by 0.1
                                // gives "-". Values between these thresholds count as neither.
                                if (lastReading < 0f) {
                                    lastDirection = "-";
                                } else {
                                    lastDirection = "+";
                                }
                                rangeIndex = i;
                            }
                        }
                        // Every axis's history is updated, whether it was counted or not, so each
                        // event is compared with the one just before it.
                        axisHistory.set(i, value);
                    }
                    // Two axes moving in one event, as with a diagonal push, give a count of 2 and
                    // nothing is captured. Example: range index 2, with axis id 11, goes from 0.1
                    // to 0.9, so keyText becomes "11:+".
                    if (movedAxes == 1) {
                        // Exactly one axis changed.
                        awaitingInput = false;
                        keyText = ranges.get(rangeIndex).getAxis() + ":" + lastDirection;
                        if (useDescriptor) {
                            keyText = evt.getDevice().getDescriptor() + ":" + keyText;
                        }
                        commit();
                    }
                }
                // Every joystick move is consumed, even when nothing is captured; other actions
                // return false.
                return true;

        }
        return false;
    }

    /**
     * 按键抬起，设置
     */
    public boolean handleKey(int keyCode, KeyEvent evt) {
        // Only the release is captured, so key code 96 gives "96". Every release returns true,
        // including extra trigger keys that are skipped, while presses return false and fall
        // through to super.dispatchKeyEvent.
        if (evt.getAction() == KeyEvent.ACTION_UP) {
            if (!HandleManager.isExtraTriggerKey(evt.getDevice(), keyCode)) {
                keyText = keyCode + "";
                if (useDescriptor) {
                    keyText = evt.getDevice().getDescriptor() + ":" + keyText;
                }
                commit();
            }
            return true;
        }
        return false;
    }

    private void commit() {
        // The mapping is handed to the activity before the dialog closes.
        activity.setKeyMapping(keyText, keyIndex);
        dismiss();
    }

    /**
     * Returns false without handling after boot completes, or when at most one player is supported
     * and there is no axis listener.
     */
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        if (OperateManager.isBootComplete()) {
            return false;
        }
        if (HandleManager.getInstance().getSupportPlayerNum() <= 1 && OperateManager2.getInstance().getAxisListener() == null) {
            return false;
        }
        return handleMotion(ev);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // handleKey gets the first chance at every key event.
        if (handleKey(event.getKeyCode(), event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.btn_remove) {
            // An empty keyText clears the slot's mapping through the same commit path.
            keyText = "";
            commit();
        } else if (v.getId() == IdRes.btn_cancel) {
            dismiss();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        initContent();
    }
}
