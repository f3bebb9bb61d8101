package com.norvinor.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.norvinor.library.ui.HandleConfigManager;
import com.norvinor.library.ui.SimulatorConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

/**
 * The rules by which a gamepad map in use turns a pad's keys and axes into [player offset, code...]
 * (HandleManager.resolveKeyCodes, as GameActivity reaches it through OperateManager).
 */
@RunWith(RobolectricTestRunner.class)
public class GamepadMapRulesTest {

    private static final int DOWN = KeyEvent.ACTION_DOWN;

    @Before
    public void newProcess() {
        // The managers are singletons that outlive a test: read this test's stored settings again.
        ReflectionHelpers.setField(HandleConfigManager.getInstance(), "preferences", null);
        ReflectionHelpers.setField(HandleConfigManager.getInstance(), "editor", null);
        ReflectionHelpers.setField(SimulatorConfig.getInstance(), "prefs", null);
        ReflectionHelpers.setField(SimulatorConfig.getInstance(), "editor", null);
        RuntimeEnvironment.getApplication().onCreate();
    }

    @Test
    public void keysResolveByTheirMapWithPlayerOffsetAndPerPadKeysInMultiPadMaps() {
        // One map for any pad: "<keyCode>" -> offset * 100000 + code.
        use(1, map("96", 96, "97", 100097, "99", 200903, "100", 908));
        assertArrayEquals(new int[]{0, 96}, OperateManager.mapGamepadKey("pad", 96, DOWN));
        assertArrayEquals(new int[]{1, 97}, OperateManager.mapGamepadKey("pad", 97, KeyEvent.ACTION_UP));
        assertArrayEquals(new int[]{2, 903}, OperateManager.mapGamepadKey("pad", 99, DOWN));
        assertArrayEquals(new int[]{0, 908}, OperateManager.mapGamepadKey("other", 100, DOWN));
        assertNull(OperateManager.mapGamepadKey("pad", 55, DOWN));
        // 901-908 are the on-screen combo and one-key buttons, which the core never gets.
        for (int code = 901; code <= 908; code++) {
            assertTrue(String.valueOf(code), OperateManager.isFunctionKey(code));
        }
        assertFalse(OperateManager.isFunctionKey(900));
        assertFalse(OperateManager.isFunctionKey(909));
        assertFalse(OperateManager.isFunctionKey(96));

        // A map whose keys name the pad ("<descriptor>:<keyCode>") tells pads apart; an unnamed pad gets nothing.
        use(2, map("padA:96", 96, "padB:96", 300099, "padA:0:+", 22, "padA:0:-", 21));
        assertArrayEquals(new int[]{0, 96}, OperateManager.mapGamepadKey("padA", 96, DOWN));
        assertArrayEquals(new int[]{3, 99}, OperateManager.mapGamepadKey("padB", 96, DOWN));
        assertNull(OperateManager.mapGamepadKey("padC", 96, DOWN));
        assertNull(OperateManager.mapGamepadKey("padA", 97, DOWN));
        assertArrayEquals(new int[]{0, 22}, OperateManager.mapGamepadAxis("padA", 0, 0.9f, 0.5f));
        assertNull(OperateManager.mapGamepadAxis("padB", 0, 0.9f, 0.5f));
    }

    @Test
    public void axesPressOneDirectionPastTheThresholdAndReleaseBothBelowIt() {
        use(3, map("0:+", 22, "0:-", 21, "1:+", 100020, "1:-", 100019, "11:+", 50));
        // Past the threshold: the direction of the value, alone.
        assertArrayEquals(new int[]{0, 22}, OperateManager.mapGamepadAxis("pad", 0, 0.8f, 0.5f));
        assertArrayEquals(new int[]{0, 21}, OperateManager.mapGamepadAxis("pad", 0, -0.8f, 0.5f));
        assertArrayEquals(new int[]{1, 20}, OperateManager.mapGamepadAxis("pad", 1, 0.9f, 0.5f));
        // Below it, or centred: both directions, to be released.
        assertArrayEquals(new int[]{0, 21, 22}, OperateManager.mapGamepadAxis("pad", 0, 0.3f, 0.5f));
        assertArrayEquals(new int[]{0, 21, 22}, OperateManager.mapGamepadAxis("pad", 0, 0f, 0.5f));
        assertArrayEquals(new int[]{1, 19, 20}, OperateManager.mapGamepadAxis("pad", 1, -0.2f, 0.5f));
        // A threshold under 0 counts as 0, so any deflection presses.
        assertArrayEquals(new int[]{0, 21}, OperateManager.mapGamepadAxis("pad", 0, -0.1f, -0.2f));
        // An axis with one direction mapped releases that one, and pressing the other gives nothing.
        assertArrayEquals(new int[]{0, 50}, OperateManager.mapGamepadAxis("pad", 11, 0.1f, 0.5f));
        assertNull(OperateManager.mapGamepadAxis("pad", 11, -0.9f, 0.5f));
        assertNull(OperateManager.mapGamepadAxis("pad", 14, 0.9f, 0.5f));
    }

    /** Saves the map as the map editor does and puts it in use. */
    private static void use(int id, HashMap<String, Integer> keyMap) {
        HandleConfigManager.getInstance().saveConfig(id, keyMap);
        HandleManager.getInstance().useHandleMap(id);
    }

    private static HashMap<String, Integer> map(Object... keysAndCodes) {
        HashMap<String, Integer> map = new HashMap<>();
        for (int i = 0; i < keysAndCodes.length; i += 2) {
            map.put((String) keysAndCodes[i], (Integer) keysAndCodes[i + 1]);
        }
        return map;
    }
}
