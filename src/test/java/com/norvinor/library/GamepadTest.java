/*
 * Starts the game screen through the GameScreen helpers and feeds it gamepad events made by hand,
 * then reads what the core holds per zero-based player index through getRetroView().getKeysHeld.
 * The map editor is built with Robolectric from the intent the game screen last started, and
 * dialogs are answered with answer(true). The pad, key and stick helpers attach a built
 * InputDevice to each event through its shadow, so the app sees a gamepad with a descriptor and
 * two stick axes. Each test sets screen, and the @After method leaves it.
 */
package com.norvinor.library;

import static com.norvinor.library.GameScreen.answer;
import static com.norvinor.library.GameScreen.button;
import static com.norvinor.library.GameScreen.click;
import static com.norvinor.library.GameScreen.row;
import static com.norvinor.library.GameScreen.rowOrNull;
import static com.norvinor.library.GameScreen.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvinor.IdRes;
import com.norvinor.InputController;
import com.norvinor.TestApp;
import com.norvinor.library.ui.HandleConfigManager;
import com.norvinor.library.ui.SimulatorConfig;
import com.norvinor.library.ui.act.HandleMapEditActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Set;

/** Issue 8: gamepad maps (edit, choose) and playing with a gamepad, from the game screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w820dp-h480dp-land")
public class GamepadTest {
    /**
     * Mappable keys per player; the editor lists four players' worth, so position KEYS + 4 is
     * player 2's fifth key.
     */
    private static final int KEYS = InputController.getKeyCodes().length;
    /**
     * Null until a test starts the screen, so a test that fails before start leaves nothing to
     * close.
     */
    private GameScreen screen;
    /** The gamepad in the player's hands: buttons, and a stick with two axes; and a second one. */
    private final InputDevice pad = pad(7), otherPad = pad(8);

    @After
    public void leave() {
        if (screen != null) screen.leave();
    }

    @Test
    public void mapEditor_mapsKeysAndAxesPerPlayer_andTheSavedMapIsUsed() throws Exception {
        screen = GameScreen.start();
        click(button(row(screen.menu("手柄映射"), "默认手柄映射"), "编辑"));
        HandleMapEditActivity edit = Robolectric.buildActivity(HandleMapEditActivity.class,
                shadowOf(screen.game).getNextStartedActivity()).setup().get();
        RecyclerView keys = edit.findViewById(IdRes.rv);
        assertEquals(4 * KEYS, keys.getAdapter().getItemCount());
        assertEquals("A", text(keys, KEYS + 4, IdRes.tv_name));

        // Several pads: each pad is mapped on its own (the other pad's button 1 does nothing), and switching
        // (after confirming) clears the map.
        touch(edit.findViewById(IdRes.cb_multi_handle));
        answer(true);
        // Switching to several pads cleared the map, so player 1's fifth row shows no binding.
        assertEquals("", text(keys, 4, IdRes.tv_value));
        // Player 2's A: the pad's button 1. Player 1's up: the stick pushed up.
        click(rowView(keys, KEYS + 4));
        // The binding is taken from the released key, and the row then shows the pad's button
        // number.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_1));
        assertEquals("1", text(keys, KEYS + 4, IdRes.tv_value));
        click(rowView(keys, 0));
        Dialog input = ShadowDialog.getLatestDialog();
        // The stick is first at rest and then pushed fully up, so the dialog sees a change on axis
        // Y, which is axis 1, in the minus direction.
        input.dispatchGenericMotionEvent(stick(MotionEvent.AXIS_Y, 0));
        input.dispatchGenericMotionEvent(stick(MotionEvent.AXIS_Y, -1));
        assertEquals("轴:1,方向:-", text(keys, 0, IdRes.tv_value));
        // Screen buttons for player 1: the tip shows and player 1's keys leave the list.
        touch(edit.findViewById(IdRes.cb_screen_buttons));
        answer(true);
        // With player 1 on screen buttons, that player's KEYS rows leave the list.
        assertEquals(3 * KEYS, keys.getAdapter().getItemCount());

        // Back asks whether to save; confirming stores the map and finishes the editor.
        edit.onBackPressed();
        answer(true);
        assertTrue(edit.isFinishing());
        // The other pad has its own descriptor, which the multi-pad map does not name, so player 2
        // gets nothing.
        screen.game.dispatchKeyEvent(key(otherPad, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_1));
        assertEquals(Set.of(), screen.game.getRetroView().getKeysHeld(1));
        screen.game.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_1));
        // Index 1 is player 2: the bound pad's button 1 arrives as A.
        assertEquals(Set.of(KeyEvent.KEYCODE_BUTTON_A), screen.game.getRetroView().getKeysHeld(1));
        screen.game.dispatchGenericMotionEvent(stick(MotionEvent.AXIS_Y, -1));
        assertEquals(Set.of(KeyEvent.KEYCODE_DPAD_UP), screen.game.getRetroView().getKeysHeld(0));
    }

    @Test
    public void defaultMap_dpadSteersPlayer1_andACopySavedUnchangedKeepsEveryBinding() throws Exception {
        screen = GameScreen.start();
        // The shipped map sends the d-pad to player 1 (index 0) with no offset.
        screen.game.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals(Set.of(KeyEvent.KEYCODE_DPAD_UP), screen.game.getRetroView().getKeysHeld(0));
        // Released so the check after saving sees a fresh press and not a held key.
        screen.game.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));

        // Editing the default map opens a copy (map 1, now in use); it is saved as it came.
        click(button(row(screen.menu("手柄映射"), "默认手柄映射"), "编辑"));
        Robolectric.buildActivity(HandleMapEditActivity.class, shadowOf(screen.game).getNextStartedActivity())
                .setup().get().onBackPressed();
        answer(true);
        // The copy saved without edits equals the built-in key map, binding for binding.
        assertEquals(InputController.buildKeyCodeMap(), HandleConfigManager.getInstance().loadConfig(1).keyMap);
        screen.game.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals(Set.of(KeyEvent.KEYCODE_DPAD_UP), screen.game.getRetroView().getKeysHeld(0));
    }

    @Test
    public void mapList_useCopyDelete() throws Exception {
        screen = GameScreen.start();
        // A map the player made before: the pad's button 1 is A.
        HashMap<String, Integer> map = new HashMap<>();
        // A plain key code with a code under 100000 has no player offset, so it goes to player 1.
        map.put(String.valueOf(KeyEvent.KEYCODE_BUTTON_1), KeyEvent.KEYCODE_BUTTON_A);
        HandleConfigManager.getInstance().saveConfig(2, map);
        screen.game.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_1));
        // Saving slot 2 does not put it in use, so the pad's button 1 still does nothing.
        assertEquals(Set.of(), screen.game.getRetroView().getKeysHeld(0));

        Dialog list = screen.menu("手柄映射");
        click(button(row(list, "手柄映射二"), "使用"));
        // The row's button changes its label once the map is in use.
        assertNotNull(button(row(list, "手柄映射二"), "使用中"));
        click(list.findViewById(IdRes.btn_close));
        screen.game.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_1));
        assertEquals(Set.of(KeyEvent.KEYCODE_BUTTON_A), screen.game.getRetroView().getKeysHeld(0));

        list = screen.menu("手柄映射");
        click(button(row(list, "手柄映射二"), "复制"));
        click(button(row(list, "手柄映射一"), "删除"));
        answer(true);
        assertNull(rowOrNull(list, "手柄映射一"));
        // Waits until slot 1 reads as empty before reopening the editor on it.
        TestApp.waitFor(() -> HandleConfigManager.getInstance().isConfigEmpty(1));
        // The editor opened on a map that holds nothing starts under the map's name.
        HandleMapEditActivity.start(screen.game, 1);
        HandleMapEditActivity empty = Robolectric.buildActivity(HandleMapEditActivity.class,
                shadowOf(screen.game).getNextStartedActivity()).setup().get();
        assertEquals("手柄映射一", ((TextView) empty.findViewById(IdRes.tv_title)).getText().toString());
    }

    @Test
    public void playWithPad_keysAxesAndFunctionButtonsReachTheCore() throws Exception {
        // A layout with F1 (A) and C1 (a macro that presses B), and a map for players 1-3 that the player made before.
        SimulatorConfig.getInstance().setOperateConfig(9, "[{\"combType\":1001,\"id\":\"f1\",\"x\":300,\"y\":200,"
                + "\"burstOperateButtonBeans\":[{\"burst\":false,\"id\":\"A\"}]},{\"oneKeyType\":2001,\"id\":\"c1\",\"x\":400,"
                + "\"y\":200,\"operates\":[{\"action\":\"DOWN\",\"keyId\":\"B\"},{\"action\":\"SEND\",\"keyId\":\"SEND\"}]}]");
        HashMap<String, Integer> map = new HashMap<>();
        // Offset 1 times 100000 sends A to player 2.
        map.put(String.valueOf(KeyEvent.KEYCODE_BUTTON_A), 100000 + KeyEvent.KEYCODE_BUTTON_A);
        // The stick pushed left goes to player 3's d-pad left (offset 2).
        map.put(MotionEvent.AXIS_X + ":-", 200000 + KeyEvent.KEYCODE_DPAD_LEFT);
        // 901 and 905 are function codes in the 901-908 range; from the presses below, 901 works
        // layout button F1 (A) and 905 works macro C1 (B).
        map.put(String.valueOf(KeyEvent.KEYCODE_BUTTON_1), 901);
        map.put(String.valueOf(KeyEvent.KEYCODE_BUTTON_2), 905);
        // The layout is stored before the screen starts, and the map is saved after it.
        screen = GameScreen.start();
        HandleConfigManager.getInstance().saveConfig(3, map);
        click(button(row(screen.menu("按键编辑"), "横屏方案九"), "使用"));
        click(button(row(screen.menu("手柄映射"), "手柄映射三"), "使用"));

        screen.game.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        assertEquals(Set.of(KeyEvent.KEYCODE_BUTTON_A), screen.game.getRetroView().getKeysHeld(1));
        screen.game.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
        assertEquals(Set.of(), screen.game.getRetroView().getKeysHeld(1));
        screen.game.dispatchGenericMotionEvent(stick(MotionEvent.AXIS_X, -1));
        assertEquals(Set.of(KeyEvent.KEYCODE_DPAD_LEFT), screen.game.getRetroView().getKeysHeld(2));
        screen.game.dispatchGenericMotionEvent(stick(MotionEvent.AXIS_X, 0));
        // Back at rest, both directions of the axis are released.
        assertEquals(Set.of(), screen.game.getRetroView().getKeysHeld(2));

        screen.game.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_1));
        // F1 presses A for player 1, although the pad key itself carries no offset.
        assertEquals(Set.of(KeyEvent.KEYCODE_BUTTON_A), screen.game.getRetroView().getKeysHeld(0));
        screen.game.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_1));
        assertEquals(Set.of(), screen.game.getRetroView().getKeysHeld(0));
        screen.game.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_2));
        // The macro's B is checked by waiting, not at once, since the test does not assume it
        // arrives during the key dispatch.
        TestApp.waitFor(() -> screen.game.getRetroView().getKeysHeld(0).equals(Set.of(KeyEvent.KEYCODE_BUTTON_B)));
    }

    @Test
    public void bluetoothPad_switchesToTouchOnlyAndBack() throws Exception {
        // A market launch with the sale-controller extra shows the buy-a-pad panel.
        screen = GameScreen.start(TestApp.marketIntent(TestApp.gameFolder("GAME").getAbsolutePath(), 1L)
                .putExtra("extraMarketSaleController", true));
        View buy = screen.game.findViewById(IdRes.layout_buy_handle);
        assertEquals(View.VISIBLE, buy.getVisibility());
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // The peripheral major class is what this test gives the device so that it counts as a pad
        // when it connects.
        shadowOf(device).setBluetoothClass(new BluetoothClass(BluetoothClass.Device.Major.PERIPHERAL));

        // On connect a toast shows, and both the buy panel and the on-screen buttons hide.
        acl(BluetoothDevice.ACTION_ACL_CONNECTED, device);
        assertEquals("手柄已连接", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, buy.getVisibility());
        assertEquals(View.GONE, screen.button("A").getVisibility());

        // On disconnect they come back, along with a toast.
        acl(BluetoothDevice.ACTION_ACL_DISCONNECTED, device);
        assertEquals("手柄已断开", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, buy.getVisibility());
        assertEquals(View.VISIBLE, screen.button("A").getVisibility());
    }

    // ---- helpers

    private static void acl(String action, BluetoothDevice device) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // Gives the broadcast receivers time to run before the test checks the screen.
        TestApp.idleFor(100);
    }

    private static InputDevice pad(int id) {
        return new InputDevice.Builder().setId(id).setName("pad").setDescriptor("pad" + id)
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK)
                .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0)
                .addMotionRange(MotionEvent.AXIS_Y, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0).build();
    }

    private KeyEvent key(int action, int code) {
        return key(pad, action, code);
    }

    private static KeyEvent key(InputDevice device, int action, int code) {
        long t = SystemClock.uptimeMillis();
        // The device id and the gamepad source match those the app checks on a real key; the
        // shadow then makes getDevice return the built pad.
        KeyEvent event = new KeyEvent(t, t, action, code, 0, 0, device.getId(), 0, 0, InputDevice.SOURCE_GAMEPAD);
        shadowOf(event).setDevice(device);
        return event;
    }

    /** The stick moved to value on the axis (the other axis at rest). */
    private MotionEvent stick(int axis, float value) {
        // A single pointer with only the given axis set; every other axis reads 0, so the other
        // stick axis is at rest.
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(axis, value);
        long t = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[]{properties},
                new MotionEvent.PointerCoords[]{coords}, 0, 0, 1, 1, pad.getId(), 0, InputDevice.SOURCE_JOYSTICK, 0);
        shadowOf(event).setDevice(pad);
        return event;
    }

    /** The map editor's row at the position, scrolled into view. */
    private static View rowView(RecyclerView keys, int position) {
        // The RecyclerView only binds rows near the screen, so without scrolling and idling the
        // holder lookup could return null.
        keys.scrollToPosition(position);
        TestApp.idleFor(100);
        return keys.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(RecyclerView keys, int position, int id) {
        return ((TextView) rowView(keys, position).findViewById(id)).getText().toString();
    }
}
