/*
 * Builds one vertical icon-and-label item of a bottom menu, chosen by a Menu value, and turns
 * clicks on it into menu actions. The constructor inflates the layout, then one switch picks the
 * icon and default label for the menu. Sound and shake items also register a switch listener with
 * OperateManager and start with an icon that matches the current on/off state. OperateManager's
 * static state is shared by both paths: the menu-name overrides, the sound, shake, touch and
 * keyboard flags, and the activity host. On click the item acts through OperateManager2
 * (notifyOpen, notifyClose or setMode(3)) and, in most branches, forwards the click to the
 * activity host when one is set.
 */
package com.norvinor.library.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvinor.DrawableRes;
import com.norvinor.IdRes;
import com.norvinor.LayoutRes;
import com.norvinor.StringRes;
import com.norvinor.library.OperateManager;
import com.norvinor.library.OperateManager2;
import com.norvinor.library.bean.Menu;
import com.norvinor.library.listener.MenuListener;
import com.norvinor.library.listener.SwitchListener;

@SuppressLint("ViewConstructor")
public class BottomMenuItemView extends LinearLayout implements View.OnClickListener {

    private ImageView icon;
    private TextView label;

    /**
     * Index 0 holds the icon shown when on, or the only icon for menus that cannot be switched;
     * index 1 holds the off icon and is filled only for sound and shake.
     */
    private int[] iconResIds = new int[2];
    /**
     * Default label from string resources, shown only when OperateManager's menu-name map has no
     * entry for this menu.
     */
    private String labelText;
    private Menu menu;

    public BottomMenuItemView(Context context, Menu menu) {
        super(context);
        this.menu = menu;
        initViews();
    }

    /**
     * The label prefers an override: if getMenuNames() maps BOTTOM_EXIT to a custom text, that
     * text is shown, otherwise labelText is; a null map also falls back to labelText.
     */
    private void updateIconAndLabel(boolean isOn) {
        icon.setImageResource(isOn ? iconResIds[0] : iconResIds[1]);
        label.setText((OperateManager.getMenuNames() != null && OperateManager.getMenuNames().containsKey(menu)) ? OperateManager.getMenuNames().get(menu) : labelText);
    }

    private void initViews() {
        // Inflating with this as the root attaches the layout's children to this item, so the two
        // findViewById calls below must come after it.
        View.inflate(getContext(), LayoutRes.operate_bottom_action_btn, this);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        icon = findViewById(IdRes.iv);
        label = findViewById(IdRes.tv);
        // 非开关类菜单始终显示第一个图标
        boolean isOn = true;
        // Any Menu constant without a case here leaves iconResIds[0] at 0 and labelText null
        // before the first update.
        switch (menu) {
            case BOTTOM_OPERATE:
                iconResIds[0] = DrawableRes.menu_operate;
                labelText = getResources().getString(StringRes.menu_operate);
                break;
            case BOTTOM_EXIT:
                iconResIds[0] = DrawableRes.menu_exit;
                labelText = getResources().getString(StringRes.menu_exit);
                break;
            case BOTTOM_SOUND:
                iconResIds[0] = DrawableRes.menu_sound_open;
                iconResIds[1] = DrawableRes.menu_sound_close;
                labelText = getResources().getString(StringRes.menu_sound);
                // With this listener registered, sound switches made elsewhere also refresh
                // this item.
                OperateManager.setSoundListener(new SwitchListener() {
                    @Override
                    public void onSwitch(boolean isOn) {
                        updateIconAndLabel(isOn);
                    }
                });
                // The first icon matches the current sound state rather than defaulting to
                // on.
                isOn = OperateManager.isSoundEnabled();
                break;
            case BOTTOM_SHAKE:
                iconResIds[0] = DrawableRes.menu_shake_open;
                iconResIds[1] = DrawableRes.menu_shake_close;
                labelText = getResources().getString(StringRes.menu_shake);
                // Same pattern as sound: the shake listener keeps this item in step with shake
                // switches made elsewhere, and the first icon follows the current shake state.
                OperateManager.setShakeListener(new SwitchListener() {
                    @Override
                    public void onSwitch(boolean isOn) {
                        updateIconAndLabel(isOn);
                    }
                });
                isOn = OperateManager.isShakeEnabled();
                break;
            case BOTTOM_HANDLE:
                iconResIds[0] = DrawableRes.menu_handle_map;
                labelText = getResources().getString(StringRes.handle_map);
                break;
            case BOTTOM_RELOAD:
                iconResIds[0] = DrawableRes.menu_reload;
                labelText = getResources().getString(StringRes.menu_reload);
                break;
            case BOTTOM_SETTING:
                iconResIds[0] = DrawableRes.menu_setting;
                labelText = getResources().getString(StringRes.menu_setting);
                break;
            case BOTTOM_BIOS:
                iconResIds[0] = DrawableRes.menu_bios;
                labelText = getResources().getString(StringRes.menu_bios);
                break;
            case BOTTOM_FIGHT:
                iconResIds[0] = DrawableRes.menu_fight;
                labelText = getResources().getString(StringRes.menu_fight);
                break;
            case BOTTOM_SWITCH_DISC:
                iconResIds[0] = DrawableRes.menu_disc;
                labelText = getResources().getString(StringRes.menu_switch_disc);
                break;
        }
        // Called once after the switch, so non-switch items get icon 0, and sound and shake get
        // the icon for their current state.
        updateIconAndLabel(isOn);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The host is read again on each click and may be null; every branch that forwards checks
        // it first.
        MenuListener activityHost = OperateManager.getActivityHost();
        switch (menu) {
            case BOTTOM_OPERATE:
                // With touch enabled, the operate item only calls notifyOpen and the host is not
                // told; otherwise the mode is set to 3 and the click goes to the host with a null
                // value.
                if (OperateManager.isTouchEnabled()) {
                    OperateManager2.getInstance().notifyOpen();
                } else {
                    OperateManager2.getInstance().setMode(3);
                    if (activityHost != null) {
                        activityHost.onMenuClick(this, menu, null);
                    }
                }
                break;
            case BOTTOM_EXIT:
                if (activityHost != null) {
                    activityHost.onMenuClick(this, menu, null);
                }
                break;
            case BOTTOM_SOUND:
                // The toggle runs before the host call, so the host gets the new state, e.g. true
                // after switching sound from off to on; onClick never calls updateIconAndLabel, so
                // the icon can change only through the registered switch listener.
                OperateManager.toggleSound();
                if (activityHost != null) {
                    activityHost.onMenuClick(this, menu, OperateManager.isSoundEnabled());
                }
                break;
            case BOTTOM_SHAKE:
                OperateManager.toggleShake();
                if (activityHost != null) {
                    activityHost.onMenuClick(this, menu, OperateManager.isShakeEnabled());
                }
                break;
            case BOTTOM_HANDLE:
                // Mirrors the operate branch, but it checks the keyboard flag and calls
                // notifyClose instead.
                if (OperateManager.isKeyboardEnabled()) {
                    OperateManager2.getInstance().notifyClose();
                } else {
                    OperateManager2.getInstance().setMode(3);
                    if (activityHost != null) {
                        activityHost.onMenuClick(this, menu, null);
                    }
                }
                break;
            // Reload, setting, BIOS, fight, switch disc and any other menu all take this path:
            // mode 3, then a host call with a null value.
            default:
                OperateManager2.getInstance().setMode(3);
                if (activityHost != null) {
                    activityHost.onMenuClick(this, menu, null);
                }
                break;
        }


    }
}
