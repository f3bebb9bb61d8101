/*
 * Checks the rules of the control managers by calling static OperateManager and the
 * OperateManager2 singleton directly, without starting a game screen. A recorder stands in for the
 * game screen and writes each call it gets into host as text, so the order of pause, resume and
 * orientation calls can be compared. The @Before step clears listeners and stored settings,
 * installs the recorder and reruns the app's onCreate, and @After puts the speed range, speed
 * level, mode and control model back, since these managers outlive each test.
 */
package com.norvinor.library;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.norvinor.DrawableRes;
import com.norvinor.MyApp;
import com.norvinor.library.bean.BaseOperateButtonBean;
import com.norvinor.library.bean.ClickOperateButtonBean;
import com.norvinor.library.bean.Menu;
import com.norvinor.library.bean.OperateModel;
import com.norvinor.library.listener.MenuListener;
import com.norvinor.library.ui.HandleConfigManager;
import com.norvinor.library.ui.SimulatorConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The rules of the control managers: speed steps, control modes, pause states, orientation and stored layouts. */
@RunWith(RobolectricTestRunner.class)
public class OperateRulesTest {

    /** What the game screen was told, in order. */
    private final List<String> host = new ArrayList<>();
    /**
     * Each callback becomes one string, such as "pause" or "orientation 1", in arrival order.
     */
    private final MenuListener recorder = new MenuListener() {
        @Override public void onMenuClick(View view, Menu clickMenu, Object args) { host.add("click " + clickMenu); }
        @Override public void resume() { host.add("resume"); }
        @Override public void pause() { host.add("pause"); }
        @Override public void setActOrientation(int orientation) { host.add("orientation " + orientation); }
    };

    @Before
    public void newProcess() {
        // The managers outlive a test in this JVM: drop the views and listeners of earlier games, read this test's
        // stored settings again, and put this test's recorder where the game screen would be.
        ReflectionHelpers.setStaticField(OperateManager.class, "listeners", null);
        ReflectionHelpers.setStaticField(OperateManager.class, "speedLevelListener", null);
        ReflectionHelpers.setField(OperateManager2.getInstance(), "listeners", null);
        OperateManager2.getInstance().setRockerController(null);
        ReflectionHelpers.setField(HandleConfigManager.getInstance(), "preferences", null);
        ReflectionHelpers.setField(HandleConfigManager.getInstance(), "editor", null);
        ReflectionHelpers.setField(SimulatorConfig.getInstance(), "prefs", null);
        ReflectionHelpers.setField(SimulatorConfig.getInstance(), "editor", null);
        // Installed before onCreate and before any mode change, so the game screen's calls reach
        // the recorder and not a screen from an earlier test.
        ReflectionHelpers.setStaticField(OperateManager.class, "activityHost", recorder);
        OperateManager2.getInstance().setMode(3);
        RuntimeEnvironment.getApplication().onCreate();
        // Calls made during setup are dropped, so each test's host list starts empty.
        host.clear();
    }

    @After
    public void leave() {
        OperateManager2.getInstance().setMode(3);
        ReflectionHelpers.setStaticField(OperateManager.class, "activityHost", null);
        // Restores a four-step range and level 1 for the next test.
        OperateManager.setSpeedRange(new int[]{1, 2, 4, 8});
        OperateManager.setSpeedLevel(1);
        OperateManager.refreshOperateModel();
    }

    @Test
    public void speedStepsThroughItsRangeAndWraps() {
        OperateManager.setSpeedLevel(1);
        List<Integer> seen = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // From level 1 in {1, 2, 4, 8}, four steps give 2, 4, 8 and then wrap to 1.
            OperateManager.cycleSpeedLevel();
            seen.add(OperateManager.getSpeed());
        }
        assertEquals(Arrays.asList(2, 4, 8, 1), seen);
        assertFalse(OperateManager.isUnlimitedSpeedRange());
        // A level outside the range steps to the range's second level.
        OperateManager.setSpeedLevel(3);
        OperateManager.cycleSpeedLevel();
        assertEquals(2, OperateManager.getSpeed());

        // Exactly {1, MAX} is the unlimited range: it toggles between normal and unlimited.
        OperateManager.setSpeedRange(new int[]{1, Integer.MAX_VALUE});
        assertTrue(OperateManager.isUnlimitedSpeedRange());
        OperateManager.setSpeedLevel(1);
        OperateManager.cycleSpeedLevel();
        assertEquals(Integer.MAX_VALUE, OperateManager.getSpeed());
        OperateManager.cycleSpeedLevel();
        assertEquals(1, OperateManager.getSpeed());
        // A first entry other than 1, or a third entry, makes the range a plain one.
        OperateManager.setSpeedRange(new int[]{2, Integer.MAX_VALUE});
        assertFalse(OperateManager.isUnlimitedSpeedRange());
        OperateManager.setSpeedRange(new int[]{1, Integer.MAX_VALUE, 4});
        assertFalse(OperateManager.isUnlimitedSpeedRange());
    }

    @Test
    public void controlModeCyclesTouchBothKeyboardAndTellsItsListeners() {
        List<OperateModel> told = new ArrayList<>();
        OperateManager.setOperateModel(OperateModel.TOUCH);
        // Added after setting TOUCH, so the listener hears only the three cycled models.
        OperateManager.addListener(told::add);
        for (int i = 0; i < 3; i++) {
            OperateManager.cycleOperateModel();
        }
        assertEquals(Arrays.asList(OperateModel.BOTH, OperateModel.KEYBOARD, OperateModel.TOUCH), told);
        assertEquals(OperateModel.TOUCH, OperateManager.getOperateModel());
        // Back to the model the app started with.
        OperateManager.refreshOperateModel();
        assertEquals(OperateModel.BOTH, OperateManager.getOperateModel());
    }

    @Test
    public void pausedModesPauseTheGameAndLeavingThemResumesItAsBackDoes() {
        OperateManager2 m = OperateManager2.getInstance();
        List<String> resized = new ArrayList<>();
        // Listeners get (now, before), so each entry reads "before>now".
        m.addListener((now, before) -> resized.add(before + ">" + now));
        m.setMode(0);           // pause panel
        m.setMode(2);           // editing, still paused
        m.setMode(3);           // playing
        // Going from 3 to 1 tells the listener but not the host, and repeating 1 tells neither:
        // pause is told twice (0 and 2) and resume once.
        m.setMode(1);           // playing, menu open: no change for the game
        m.setMode(1);           // the same mode again: nothing at all
        assertEquals(Arrays.asList("pause", "pause", "resume"), host);
        assertEquals(Arrays.asList("3>0", "0>2", "2>3", "3>1"), resized);

        // Back: in editing it stays there, on the pause panel it goes to play; in play the game screen decides.
        host.clear();
        m.setMode(2);
        // Back in editing is handled (true) and the mode stays 2; on the pause panel it goes to 1,
        // and in 1 or 3 it returns false and leaves it to the game screen.
        assertTrue(OperateManager.onBackKeyPressed());
        assertEquals(2, m.getMode());
        m.setMode(0);
        assertTrue(OperateManager.onBackKeyPressed());
        assertEquals(1, m.getMode());
        assertFalse(OperateManager.onBackKeyPressed());
        m.setMode(3);
        assertFalse(OperateManager.onBackKeyPressed());
        assertEquals(Arrays.asList("pause", "pause", "resume"), host);
    }

    @Test
    public void orientationTogglePicksItsDefaultLayoutAndStoredLayoutsKeepTheirOrientation() {
        OperateManager2 m = OperateManager2.getInstance();
        SimulatorConfig config = SimulatorConfig.getInstance();
        // Slot 0 is the landscape default; the host list is cleared after it so only the toggle's
        // calls count.
        m.applyConfig(0);
        host.clear();

        OperateManager.toggleOrientation();
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, OperateManager.getOrientation());
        // Portrait uses slot 21 and the portrait backup buttons; toggling back uses slot 0 and the
        // landscape backups.
        assertEquals(21, config.getLastConfigPosition());
        assertEquals(positions(m.getBackupButtons(false)), positions(m.getOperateButtons()));
        OperateManager.toggleOrientation();
        assertEquals(SCREEN_ORIENTATION_SENSOR_LANDSCAPE, OperateManager.getOrientation());
        assertEquals(0, config.getLastConfigPosition());
        assertEquals(positions(m.getBackupButtons(true)), positions(m.getOperateButtons()));
        assertTrue(host.contains("orientation " + SCREEN_ORIENTATION_PORTRAIT));
        assertEquals("orientation " + SCREEN_ORIENTATION_SENSOR_LANDSCAPE, host.get(host.size() - 1));

        // A stored portrait slot (11-20): its buttons with their default pictures, unknown ones dropped.
        config.setOperateConfig(12, "[{\"id\":\"START\",\"x\":7,\"y\":9},{\"id\":\"NOPE\",\"x\":1,\"y\":1}]");
        m.applyConfig(12);
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, OperateManager.getOrientation());
        assertEquals("{START=7,9}", positions(m.getOperateButtons()).toString());
        assertEquals(DrawableRes.button_start, ((ClickOperateButtonBean) m.getOperateButtons().iterator().next()).getNormalBgResId());
        // A stored landscape slot (1-10).
        config.setOperateConfig(3, "[{\"id\":\"B\",\"burst\":true,\"x\":3,\"y\":4}]");
        m.applyConfig(3);
        assertEquals(SCREEN_ORIENTATION_SENSOR_LANDSCAPE, OperateManager.getOrientation());
        assertEquals("{B=3,4}", positions(m.getOperateButtons()).toString());

        // A broken slot is dropped and the landscape default is used; so is an empty one.
        config.setOperateConfig(13, "[{oops");
        // The broken JSON is removed from storage and the last slot is set back to 0, the
        // landscape default.
        m.applyConfig(13);
        assertNull(config.getOperateConfig(13));
        assertEquals(0, config.getLastConfigPosition());
        assertEquals(SCREEN_ORIENTATION_SENSOR_LANDSCAPE, OperateManager.getOrientation());
        assertEquals(positions(m.getBackupButtons(true)), positions(m.getOperateButtons()));
        // Slot 5 has nothing stored, so the landscape default is used here too.
        m.applyConfig(5);
        assertEquals(0, config.getLastConfigPosition());
        assertEquals(positions(m.getBackupButtons(true)), positions(m.getOperateButtons()));
    }

    @Test
    public void alphaMigrationSetsStoredAlphasToOneOnceAndCountsTheSlotsItChanged() {
        // Layouts kept by an older version, which had no migration mark.
        RuntimeEnvironment.getApplication().getSharedPreferences("aiwu_simulator", 0).edit()
                .remove("lastBtnAlphaVersion").commit();
        SimulatorConfig config = SimulatorConfig.getInstance();
        config.setOperateConfig(1, "[{\"id\":\"START\",\"alpha\":0.5}]");
        config.setOperateConfig(2, "[{\"id\":\"B\",\"alpha\":1}]");
        config.setOperateConfig(12, "[{\"id\":\"A\",\"alpha\":0.3},{\"id\":\"B\",\"alpha\":1}]");
        assertTrue(config.isBtnAlphaMigrationNeeded());
        // Reset so the count covers only this run; slots 1 and 12 hold an alpha under 1, so 2
        // slots change, while slot 2's text is kept as stored.
        OperateManager2.getInstance().fixedCount = 0;
        MyApp.initConfig();
        assertEquals(2, OperateManager2.getInstance().fixedCount);
        assertEquals(1f, JSON.parseArray(config.getOperateConfig(1)).getJSONObject(0).getFloatValue("alpha"), 0f);
        assertEquals(1f, JSON.parseArray(config.getOperateConfig(12)).getJSONObject(0).getFloatValue("alpha"), 0f);
        assertEquals("[{\"id\":\"B\",\"alpha\":1}]", config.getOperateConfig(2));
        assertFalse(config.isBtnAlphaMigrationNeeded());

        // Once done, it doesn't run again.
        config.setOperateConfig(3, "[{\"id\":\"A\",\"alpha\":0.5}]");
        OperateManager2.getInstance().fixedCount = 0;
        MyApp.initConfig();
        assertEquals(0, OperateManager2.getInstance().fixedCount);
        assertEquals("[{\"id\":\"A\",\"alpha\":0.5}]", config.getOperateConfig(3));
    }

    /** id -> "x,y" of each button, in order. */
    private static Map<String, String> positions(Iterable<BaseOperateButtonBean> buttons) {
        // Insertion order is kept, so comparisons check button order too, and toString gives text
        // like "{START=7,9}"; a repeated id keeps its last position.
        Map<String, String> map = new LinkedHashMap<>();
        for (BaseOperateButtonBean b : buttons) {
            map.put(b.getId(), b.getX() + "," + b.getY());
        }
        return map;
    }
}
