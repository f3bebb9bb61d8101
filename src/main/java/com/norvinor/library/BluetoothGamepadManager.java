/*
 * Tracks which Bluetooth devices of the peripheral major class are connected, using a process-wide
 * singleton that holds them in a set. It reports through a ToggleListener when that set goes from
 * empty to non-empty and back. start registers a BluetoothStateReceiver on the application
 * context, installs the listener and then scans already-connected bonded devices through adapter
 * and device methods reached by reflection. addDevice and removeDevice update the same set after
 * that scan. stop unregisters and drops the listener but keeps the set's contents.
 */
package com.norvinor.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

import com.norvinor.library.bluetooth.BluetoothStateReceiver;
import com.norvinor.library.listener.ToggleListener;
import com.norvinor.library.ui.LogUtils;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

/**
 * 蓝牙手柄监测类
 */
public class BluetoothGamepadManager {

    private static final String TAG = BluetoothGamepadManager.class.getName();

    /**
     * Guards start and stop so the receiver is registered and unregistered at most once per
     * start/stop cycle.
     */
    private boolean started = false;

    private BluetoothStateReceiver bluetoothMonitor;

    /**
     * Set semantics make a repeated addDevice for the same device a no-op, so the empty-to-one
     * transition can fire onToggle(true) only once.
     */
    private Set<BluetoothDevice> connectedDevices;

    private ToggleListener connectionListener;

    /**
     * 单例模式
     */
    private BluetoothGamepadManager() {
        connectedDevices = new HashSet<>();
    }

    /**
     * The holder class defers construction until the first getInstance call, and class
     * initialisation makes it happen exactly once.
     */
    public static BluetoothGamepadManager getInstance() {
        return BluetoothGamepadManager.InstanceHolder.INSTANCE;
    }

    /**
     * 判断设备是否是手柄设备
     *
     * @param device BluetoothDevice
     * @return boolean
     */
    private static boolean isGamepadDevice(BluetoothDevice device) {
        // Any device whose major class is PERIPHERAL counts here; the class is not narrowed
        // further by minor class.
        return device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.PERIPHERAL;//手柄
    }

    /**
     * 检测已连接的手柄设备
     */
    private void checkConnectedDevices() {
        // A null adapter means the device has no Bluetooth, so the scan is skipped and the set is
        // left as it is.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        //设备不支持蓝牙
        if (bluetoothAdapter == null) {
            return;
        }
        try {
            // getConnectionState and isConnected are reached by reflection rather than called
            // directly. Any failure, such as a missing method, lands in the catch and ends the
            // scan, and devices already added stay in the set.
            Method method = BluetoothAdapter.class.getDeclaredMethod("getConnectionState");
            method.setAccessible(true);
            int connectionState = (int) method.invoke(bluetoothAdapter);
            //如果与蓝牙连接上了
            if (connectionState == BluetoothAdapter.STATE_CONNECTED) {
                // Only bonded devices are checked, so a connected but unbonded controller is not
                // picked up by this scan.
                Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
                LogUtils.debug(TAG, "已绑定的设备数:" + devices.size());
                for (BluetoothDevice device : devices) {
                    Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected");
                    isConnectedMethod.setAccessible(true);
                    boolean isConnected = (boolean) isConnectedMethod.invoke(device);
                    if (isConnected && isGamepadDevice(device)) {
                        addDevice(device);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加手柄设备
     *
     * @param device BluetoothDevice
     */
    public void addDevice(BluetoothDevice device) {
        if (isGamepadDevice(device)) {
            // Example: set empty, controller A added gives size 1 and isNew, so onToggle(true)
            // fires. Adding B gives size 2 and no callback. Adding A again gives isNew false and
            // no callback.
            boolean isNew = connectedDevices.add(device);
            //当前若无连接手柄且连接手柄后
            if (connectedDevices.size() == 1 && isNew) {
                if (connectionListener != null) {
                    connectionListener.onToggle(true);
                }
            }
        }
    }

    /**
     * 移除此设备
     *
     * @param device
     */
    public void removeDevice(BluetoothDevice device) {
        if (connectedDevices != null) {
            connectedDevices.remove(device);
            // onToggle(false) fires whenever the set is empty after the call, which also covers
            // removing a device that was not in an already empty set.
            if (connectedDevices.isEmpty()) {
                if (connectionListener != null) {
                    connectionListener.onToggle(false);
                }
            }
        }
    }

    /**
     * 清空已知设备
     */
    public void clearDevices() {
        // Reports false unconditionally, even when the set was already empty.
        connectedDevices.clear();
        if (connectionListener != null) {
            connectionListener.onToggle(false);
        }
    }

    /**
     * 是否存在已知设备
     *
     * @return boolean
     */
    public boolean hasDevices() {
        return connectedDevices != null && !connectedDevices.isEmpty();
    }

    /**
     * 开始监测
     *
     * @param connectionListener ToggleListener
     */
    public void start(ToggleListener connectionListener) {
        if (started) {
            return;
        }
        started = true;
        if (bluetoothMonitor == null) {
            bluetoothMonitor = new BluetoothStateReceiver();
        }
        bluetoothMonitor.register(AiwuApplication.getContext());
        // The listener is installed before the scan so that devices found by checkConnectedDevices
        // can trigger onToggle(true).
        setConnectionListener(connectionListener);
        checkConnectedDevices();
    }

    /**
     * 设置连接监听
     *
     * @param connectionListener connectionListener
     */
    public void setConnectionListener(ToggleListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    /**
     * 停止监测，清空connectionListener
     */
    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        if (bluetoothMonitor != null) {
            bluetoothMonitor.unregister(AiwuApplication.getContext());
        }
        // connectedDevices is not cleared here. After stop and start, a controller still in the
        // set is not new and does not fire onToggle(true) again.
        connectionListener = null;
    }

    private static class InstanceHolder {
        private static BluetoothGamepadManager INSTANCE = new BluetoothGamepadManager();
    }
}
