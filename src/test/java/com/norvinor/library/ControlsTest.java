package com.norvinor.library;

import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvinor.IdRes;
import com.norvinor.StringRes;
import com.norvinor.TestApp;
import com.norvinor.library.bean.BurstOperateButtonBean;
import com.norvinor.library.bean.OperateModel;
import com.norvinor.library.ui.SimulatorConfig;
import com.norvinor.library.ui.view.ClickOperateButtonView;
import com.norvinor.library.ui.view.IndicatorView;
import com.norvinor.library.ui.view.OperateLayout;
import com.norvinor.library.ui.view.OperateView;
import com.pelreno.libretrodroid.GLRetroView;
import com.pelreno.libretrodroid.GameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Jobs 1-8 of issue 6: the on-screen controls in play, the bottom bar, the quick menu and the first-run guide. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w820dp-h480dp-land")
public class ControlsTest {

    private ActivityController<GameActivity> controller;
    private GameActivity game;

    @Before
    public void newProcess() {
        // The managers are singletons that outlive a test in this JVM; a new process starts in plain play, both modes,
        // over this test's own stored settings.
        OperateManager2.getInstance().setMode(3);
        OperateManager.refreshOperateModel();
        restartApp();
    }

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void buttonPressAndReleaseSendTheirKeysToPlayer1() throws Exception {
        start();
        // Player 1 is the core's port 0.
        String[] ids = {"A", "B", "X", "Y", "L", "R", "L2", "R2", "SELECT", "START", "KEYBOARD"};
        int[] codes = {KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_BUTTON_X,
                KeyEvent.KEYCODE_BUTTON_Y, KeyEvent.KEYCODE_BUTTON_L1, KeyEvent.KEYCODE_BUTTON_R1,
                KeyEvent.KEYCODE_BUTTON_L2, KeyEvent.KEYCODE_BUTTON_R2, KeyEvent.KEYCODE_BUTTON_SELECT,
                KeyEvent.KEYCODE_BUTTON_START, KeyEvent.KEYCODE_BUTTON_THUMBL};
        for (int i = 0; i < ids.length; i++) {
            float[] c = centre(button(ids[i]));
            overlay().dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, c));
            assertEquals(ids[i], Set.of(codes[i]), held());
            overlay().dispatchTouchEvent(touch(MotionEvent.ACTION_UP, c));
            assertEquals(ids[i], Set.of(), held());
        }
        // Two fingers on A and B hold both; lifting one releases only its key.
        float[] a = centre(button("A"));
        float[] b = centre(button("B"));
        overlay().dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, a));
        overlay().dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, a, b));
        assertEquals(Set.of(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B), held());
        overlay().dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, a, b));
        assertEquals(Set.of(KeyEvent.KEYCODE_BUTTON_A), held());
        overlay().dispatchTouchEvent(touch(MotionEvent.ACTION_UP, a));
        assertEquals(Set.of(), held());
    }

    @Test
    public void burstButtonRepeatsItsKeyWhileHeld() throws Exception {
        start();
        ClickOperateButtonView a = button("A");
        // The layout editor's turbo switch sets this flag on the button of the layout in use.
        ((BurstOperateButtonBean) a.getOperateButtonBean()).setBurst(true);
        overlay().dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, centre(a)));
        TestApp.idleFor(50);
        assertEquals(Set.of(KeyEvent.KEYCODE_BUTTON_A), held());
        TestApp.idleFor(100);
        assertEquals(Set.of(), held());
        TestApp.idleFor(100);
        assertEquals(Set.of(KeyEvent.KEYCODE_BUTTON_A), held());
        overlay().dispatchTouchEvent(touch(MotionEvent.ACTION_UP, centre(a)));
        TestApp.idleFor(300);
        assertEquals(Set.of(), held());
    }

    @Test
    public void crossPadSendsEightDirectionsAndSticksSendAxes() throws Exception {
        start();
        // One finger goes round the cross pad: right, down-right, down, ... (screen angles grow clockwise).
        int[][] expected = {{KEYCODE_DPAD_RIGHT}, {KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT}, {KEYCODE_DPAD_DOWN},
                {KEYCODE_DPAD_DOWN, KEYCODE_DPAD_LEFT}, {KEYCODE_DPAD_LEFT}, {KEYCODE_DPAD_UP, KEYCODE_DPAD_LEFT},
                {KEYCODE_DPAD_UP}, {KEYCODE_DPAD_UP, KEYCODE_DPAD_RIGHT}};
        View cross = rocker("ROCKER_CROSS");
        for (int i = 0; i < 8; i++) {
            float[] p = around(cross, i * 45, 0.7f);
            overlay().dispatchTouchEvent(touch(i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, p));
            Set<Integer> keys = new HashSet<>();
            Arrays.stream(expected[i]).forEach(keys::add);
            assertEquals("direction " + i, keys, held());
        }
        overlay().dispatchTouchEvent(touch(MotionEvent.ACTION_UP, around(cross, 315, 0.7f)));
        assertEquals(Set.of(), held());

        // Each stick: half way left, then far beyond its rim downwards (clamped to 1), then let go.
        String[] sticks = {"ROCKER_LEFT", "ROCKER_RIGHT"};
        int[] sources = {GLRetroView.MOTION_SOURCE_ANALOG_LEFT, GLRetroView.MOTION_SOURCE_ANALOG_RIGHT};
        for (int i = 0; i < 2; i++) {
            View stick = rocker(sticks[i]);
            float[] c = centre(stick);
            float radius = stick.getWidth() / 1.2f / 2;
            overlay().dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, new float[]{c[0] - radius / 2, c[1]}));
            assertArrayEquals(sticks[i], new float[]{-0.5f, 0f}, retro().getAxes(0, sources[i]), 0.05f);
            overlay().dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, new float[]{c[0], c[1] + radius * 5}));
            assertArrayEquals(sticks[i], new float[]{0f, 1f}, retro().getAxes(0, sources[i]), 0.001f);
            overlay().dispatchTouchEvent(touch(MotionEvent.ACTION_UP, new float[]{c[0], c[1] + radius * 5}));
            assertArrayEquals(sticks[i], new float[]{0f, 0f}, retro().getAxes(0, sources[i]), 0f);
        }
        assertEquals(Set.of(), held());
    }

    @Test
    public void controlModesDecideWhereTouchesGo() throws Exception {
        start();
        View retro = retro();
        // Both: a touch beside the buttons moves the game's mouse.
        float[] free = {retro.getLeft() + retro.getWidth() / 4f, retro.getHeight() / 4f};
        tapOverlay(free);
        assertArrayEquals(new float[]{0.25f, 0.25f}, cursor(), 0.01f);

        // Touch only: the buttons hide and a touch where START was goes to the mouse, not to START.
        OperateManager.setOperateModel(OperateModel.TOUCH);
        ClickOperateButtonView start = button("START");
        assertEquals(View.GONE, start.getVisibility());
        assertEquals(View.GONE, rocker("ROCKER_CROSS").getVisibility());
        float[] startCentre = centre(start);
        tapOverlay(startCentre);
        assertArrayEquals(new float[]{(startCentre[0] - retro.getLeft()) / retro.getWidth(),
                startCentre[1] / retro.getHeight()}, cursor(), 0.01f);
        assertEquals(Set.of(), held());

        // Buttons only: the buttons work again, a bare touch doesn't reach the game.
        OperateManager.setOperateModel(OperateModel.KEYBOARD);
        float[] before = cursor();
        tapOverlay(free);
        assertArrayEquals(before, cursor(), 0f);
        overlay().dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, centre(start)));
        assertEquals(Set.of(KeyEvent.KEYCODE_BUTTON_START), held());
    }

    @Test
    public void bottomStripOpensThePausePanelAndTheTopClosesIt() throws Exception {
        start();
        // The guide ends with the panel open; the top closes it.
        finishGuide();
        View bar = game.findViewById(IdRes.bottomActionbar);
        View panel = game.findViewById(IdRes.layout_pause);
        tapWindow(bar, bar.getWidth() / 2f, 40);
        assertTrue(retro().isRunning());
        assertEquals(View.INVISIBLE, panel.getVisibility());

        View strip = game.findViewById(IdRes.layout_resume);
        tapWindow(strip, strip.getWidth() / 2f, strip.getHeight() / 2f);
        assertEquals(0, OperateManager2.getInstance().getMode());
        assertFalse(retro().isRunning());
        assertEquals(View.VISIBLE, panel.getVisibility());
        RecyclerView pages = game.findViewById(IdRes.rv);
        assertEquals(OperateManager.getMenuItems().size(), ((ViewGroup) pages.getChildAt(0)).getChildCount());
        IndicatorView indicator = game.findViewById(IdRes.indicator);
        assertEquals(pages.getAdapter().getItemCount(), ((ViewGroup) indicator.getChildAt(0)).getChildCount());

        tapWindow(bar, bar.getWidth() / 2f, 40);
        assertTrue(retro().isRunning());
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }

    @Test
    public void quickMenuDragsExpandsCollapsesAndHides() throws Exception {
        start();
        finishGuide();
        // Close the bottom menu, then collapse the quick menu that shows with it: plain play.
        tapWindow(game.findViewById(IdRes.bottomActionbar), 400, 40);
        game.findViewById(IdRes.iv_show).performClick();
        TestApp.idleFor(500);
        View icon = game.findViewById(IdRes.iv_hide);
        View menu = game.findViewById(IdRes.layout_show);

        // A tap expands the menu, its close icon collapses it.
        tapWindow(icon, icon.getWidth() / 2f, icon.getHeight() / 2f);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.INVISIBLE, icon.getVisibility());
        game.findViewById(IdRes.iv_show).performClick();
        TestApp.idleFor(500);
        assertEquals(View.INVISIBLE, menu.getVisibility());
        assertEquals(View.VISIBLE, icon.getVisibility());

        // A drag moves the icon; its place is kept.
        fingerDown(icon);
        fingerMove(200, 150);
        fingerUp();
        assertArrayEquals(new int[]{icon.getLeft(), icon.getTop()}, SimulatorConfig.getInstance().getFastLocation());
        assertEquals(View.INVISIBLE, menu.getVisibility());
        icon.getRootView().requestLayout();
        TestApp.idleFor(100);
        assertArrayEquals(new int[]{icon.getLeft(), icon.getTop()}, SimulatorConfig.getInstance().getFastLocation());

        // Dropped on the hide target, it asks; confirmed, the quick menu goes and stays gone.
        View target = game.findViewById(IdRes.layout_hide_menu);
        fingerDown(icon);
        fingerMove(20, 20);
        float[] from = centre(icon);
        float[] to = centre(target);
        fingerMove(to[0] - from[0], to[1] - from[1]);
        fingerUp();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定隐藏悬浮菜单吗？隐藏后下次启动游戏时会重新显示", ((TextView) ask.findViewById(IdRes.tv_tip)).getText().toString());
        ask.findViewById(IdRes.btn_confirm).performClick();
        View fast = game.findViewById(IdRes.fastLayout);
        assertEquals(View.GONE, fast.getVisibility());
        game.onBackPressed();
        tapWindow(game.findViewById(IdRes.bottomActionbar), 400, 40);
        assertEquals(1, OperateManager2.getInstance().getMode());
        assertEquals(View.GONE, fast.getVisibility());
        // As the notice says, the next game starts with it.
        controller.pause().stop().destroy();
        start();
        assertEquals(View.VISIBLE, game.findViewById(IdRes.fastLayout).getVisibility());
    }

    @Test
    public void firstRunGuideShowsIconThenStripOnce() throws Exception {
        start();
        ViewGroup guide = guide();
        assertNotNull(guide);
        View icon = game.findViewById(IdRes.iv_hide);
        // Step 1: the tip stands right of the floating icon.
        assertEquals(1, guide.getChildCount());
        assertEquals(icon.getRight(), guide.getChildAt(0).getLeft());
        guide.performClick();
        TestApp.idleFor(500);
        // Step 2: the menus show and the tip stands above the bottom strip, centred on it.
        assertEquals(1, OperateManager2.getInstance().getMode());
        View strip = game.findViewById(IdRes.layout_resume);
        View tip = guide.getChildAt(0);
        assertEquals((strip.getLeft() + strip.getRight()) / 2f, (tip.getLeft() + tip.getRight()) / 2f, 1f);
        assertTrue(tip.getBottom() < strip.getTop());
        guide.performClick();
        TestApp.idleFor(500);
        assertNull(guide.getParent());
        assertEquals(0, OperateManager2.getInstance().getMode());

        // The next start shows no guide.
        controller.pause().stop().destroy();
        start();
        assertNull(guide());
    }

    @Test
    public void fixedAlphaNoticeShowsOnce() throws Exception {
        // An older version kept a layout with half-transparent buttons in slot 1 (and no migration mark).
        String layout = com.alibaba.fastjson.JSON.toJSONString(OperateManager2.getInstance().getOperateButtons())
                .replace("\"alpha\":1.0", "\"alpha\":0.5");
        RuntimeEnvironment.getApplication().getSharedPreferences("aiwu_simulator", Context.MODE_PRIVATE).edit()
                .clear().putString("operateConfig_1", layout).putInt("lastConfigPosition", 1).commit();
        restartApp();
        start();
        String notice = game.getString(StringRes.reset_btn_alpha_count, 1);
        assertTrue(ShadowToast.showedToast(notice));

        controller.pause().stop().destroy();
        ShadowToast.reset();
        restartApp();
        start();
        assertFalse(ShadowToast.showedToast(notice));
    }

    // ---- helpers

    private void start() throws Exception {
        controller = TestApp.launchGame(TestApp.gameFolder("GAME"));
        game = controller.get();
        // The guide is built 300 ms after the overlay.
        TestApp.idleFor(400);
    }

    /** A new process over the stored settings: SimulatorConfig reads them again and the application starts. */
    private static void restartApp() {
        ReflectionHelpers.setField(SimulatorConfig.getInstance(), "prefs", null);
        ReflectionHelpers.setField(SimulatorConfig.getInstance(), "editor", null);
        RuntimeEnvironment.getApplication().onCreate();
    }

    private GLRetroView retro() {
        return game.getRetroView();
    }

    private Set<Integer> held() {
        return retro().getKeysHeld(0);
    }

    /** The mouse cursor, once the core's thread has run what was queued. */
    private float[] cursor() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        retro().queueEvent(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return retro().getMouseCursor();
    }

    private ViewGroup guide() {
        ViewGroup content = game.findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        return last.getClass().getName().contains("guide") ? (ViewGroup) last : null;
    }

    /** Taps through both steps of the first-run guide; it ends with the bottom menu open. */
    private void finishGuide() {
        ViewGroup guide = guide();
        guide.performClick();
        guide.performClick();
        TestApp.idleFor(600);
    }

    private OperateView overlay() {
        return (OperateView) ((ViewGroup) game.findViewById(IdRes.rootLayout)).getChildAt(0);
    }

    private View child(String id) {
        OperateLayout layout = (OperateLayout) overlay().getChildAt(0);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);
            if (((com.norvinor.library.listener.OperateButtonListener) v).getOperateButtonBean().getId().equals(id)) {
                return v;
            }
        }
        throw new AssertionError("no " + id);
    }

    private ClickOperateButtonView button(String id) {
        return (ClickOperateButtonView) child(id);
    }

    private View rocker(String id) {
        return child(id);
    }

    private static float[] centre(View v) {
        return new float[]{(v.getLeft() + v.getRight()) / 2f, (v.getTop() + v.getBottom()) / 2f};
    }

    /** A point at the angle (degrees, clockwise from right) and the fraction of the view's half width. */
    private static float[] around(View v, double degrees, float fraction) {
        float[] c = centre(v);
        double r = v.getWidth() / 2.0 * fraction;
        return new float[]{(float) (c[0] + r * Math.cos(Math.toRadians(degrees))),
                (float) (c[1] + r * Math.sin(Math.toRadians(degrees)))};
    }

    /** A touch event with one pointer per point, pointer ids 0, 1, ... */
    private static MotionEvent touch(int action, float[]... points) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, points.length, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    private void tapOverlay(float[] p) {
        overlay().dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, p));
        overlay().dispatchTouchEvent(touch(MotionEvent.ACTION_UP, p));
    }

    /** Touches the window at a point of the view, as a finger on the screen. */
    private void window(int action, View v, float x, float y) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        game.getWindow().getDecorView().dispatchTouchEvent(touch(action, new float[]{at[0] + x, at[1] + y}));
    }

    private void tapWindow(View v, float x, float y) {
        window(MotionEvent.ACTION_DOWN, v, x, y);
        window(MotionEvent.ACTION_UP, v, x, y);
        TestApp.idleFor(600);
    }

    private float[] finger;

    /** A finger down on the view's centre, on the screen. */
    private void fingerDown(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        finger = new float[]{at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f};
        v.getRootView().dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, finger));
    }

    /** Moves the finger in steps, slowly enough for a drag rather than a tap. */
    private void fingerMove(float dx, float dy) throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            finger = new float[]{finger[0] + dx / 5, finger[1] + dy / 5};
            game.getWindow().getDecorView().dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, finger));
            TestApp.idleFor(20);
            Thread.sleep(50);
        }
    }

    private void fingerUp() {
        game.getWindow().getDecorView().dispatchTouchEvent(touch(MotionEvent.ACTION_UP, finger));
        TestApp.idleFor(100);
    }
}
