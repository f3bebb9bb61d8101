/*
 * Listens for Bluetooth adapter and device connection broadcasts and mirrors them into the
 * BluetoothGamepadManager singleton. ACL connect and disconnect events and connection-state
 * changes add or remove the device, the adapter turning off clears all devices, and the other
 * states are only logged. register and unregister must be called as a pair on the same Context,
 * since Android's unregisterReceiver throws IllegalArgumentException for a receiver that is not
 * registered.
 */
package com.norvinor.library.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.norvinor.library.BluetoothGamepadManager;
import com.norvinor.library.ui.LogUtils;

public class BluetoothStateReceiver extends BroadcastReceiver {
    private static final String TAG = BluetoothStateReceiver.class.getName();

    /**
     * Builds a fresh filter on each register call, matching the four actions onReceive handles.
     */
    private IntentFilter createFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        return filter;
    }

    /**
     * 注册广播
     */
    public void register(Context context) {
        // A null context makes register a no-op, and the receiver stays unregistered.
        if(context == null) {
            return;
        }
        context.registerReceiver(this, createFilter());
    }

    /**
     * 取消注册广播
     */
    public void unregister(Context context) {
        // Skipped on null, which leaves any earlier registration in place.
        if(context == null) {
            return;
        }
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                //蓝牙打开状态变化
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing state extra yields 0, which matches none of the four cases, so
                    // nothing happens.
                    switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                        case BluetoothAdapter.STATE_ON:
                            LogUtils.log(TAG, "蓝牙已经打开");
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            LogUtils.log(TAG, "蓝牙已经关闭");
                            // Drops every tracked device in one call, apart from any per-device
                            // disconnect broadcast.
                            BluetoothGamepadManager.getInstance().clearDevices();
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            LogUtils.log(TAG, "蓝牙正在打开");
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            LogUtils.log(TAG, "蓝牙正在关闭");
                            break;
                    }
                    break;
                //蓝牙连接断开
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    // The device comes from EXTRA_DEVICE and is dereferenced for its name before
                    // it is removed.
                    BluetoothDevice disconnectDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    LogUtils.log(TAG, "蓝牙设备已断开:" + disconnectDevice.getName());
                    BluetoothGamepadManager.getInstance().removeDevice(disconnectDevice);
                    break;
                //蓝牙已经连接
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    BluetoothDevice connectedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    LogUtils.log(TAG, "蓝牙设备已连接:" + connectedDevice.getName());
                    BluetoothGamepadManager.getInstance().addDevice(connectedDevice);
                    break;
                //连接状态变化
                case BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED:
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // A missing extra yields 0, the value of STATE_DISCONNECTED, so it takes the
                    // removal branch.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, 0);
                    // Only the settled states change the manager; connecting and disconnecting are
                    // only logged.
                    switch (state) {
                        case BluetoothAdapter.STATE_CONNECTED:
                            LogUtils.log(TAG, "蓝牙设备连接状态改变:已连接" + device.getName());
                            BluetoothGamepadManager.getInstance().addDevice(device);
                            break;
                        case BluetoothAdapter.STATE_CONNECTING:
                            LogUtils.log(TAG, "蓝牙设备连接状态改变:连接中" + device.getName());
                            break;
                        case BluetoothAdapter.STATE_DISCONNECTED:
                            LogUtils.log(TAG, "蓝牙设备连接状态改变:已断开" + device.getName());
                            BluetoothGamepadManager.getInstance().removeDevice(device);
                            break;
                        case BluetoothAdapter.STATE_DISCONNECTING:
                            LogUtils.log(TAG, "蓝牙设备连接状态改变:断开中" + device.getName());
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
