package com.norvinor.library;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvinor.IdRes;
import com.norvinor.TestApp;
import com.norvinor.library.bean.BaseOperateButtonBean;
import com.norvinor.library.ui.HandleConfigManager;
import com.norvinor.library.ui.SimulatorConfig;
import com.norvinor.library.ui.view.ClickOperateButtonView;
import com.pelreno.libretrodroid.GameActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** The game screen as the tests of EditorTest and GamepadTest use it: started from the app store, guide done. */
final class GameScreen {
    final ActivityController<GameActivity> controller;
    final GameActivity game;

    private GameScreen(ActivityController<GameActivity> started) {
        controller = started;
        game = controller.get();
        // The first-run guide: two taps on it, and it ends with the bottom menu open.
        TestApp.idleFor(400);
        ViewGroup content = game.findViewById(android.R.id.content);
        for (int i = 0; i < 2; i++) {
            click(content.getChildAt(content.getChildCount() - 1));
        }
    }

    static GameScreen start() throws Exception {
        return new GameScreen(TestApp.launchGame(TestApp.gameFolder("GAME")));
    }

    /** Starts from the app store's intent as TestApp.launchGame does, for other market extras. */
    static GameScreen start(Intent market) {
        TestApp.grantStorage();
        Intent next = TestApp.runEntry(market);
        assertNotNull("the entry screen started no game", next);
        return new GameScreen(Robolectric.buildActivity(GameActivity.class, next).setup());
    }

    /** Leaves the game; the app's settings singletons outlive a Robolectric test, so the saved layouts and maps go too. */
    void leave() {
        controller.pause().stop().destroy();
        SimulatorConfig.getInstance().setLastConfigPosition(0);
        for (int i = 1; i <= 20; i++) SimulatorConfig.getInstance().clearOperateConfig(i);
        SimulatorConfig.getInstance().setEditGridAlignmentEnable(false);
        SimulatorConfig.getInstance().setEditGridAlignmentNum(20);
        HandleConfigManager.getInstance().saveLastConfigId(0);
    }

    /** Opens the bottom menu (back key) if it is closed and taps the item; returns the dialog it opened. */
    Dialog menu(String label) {
        if (OperateManager2.getInstance().getMode() != 0) {
            game.onBackPressed();
            TestApp.idleFor(600);
        }
        click((View) views(game.getWindow().getDecorView(), v -> v instanceof TextView && label.contentEquals(((TextView) v).getText())).get(0).getParent());
        return ShadowDialog.getLatestDialog();
    }

    static List<View> rows(Dialog list) {
        ListView listView = list.findViewById(IdRes.listView);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < listView.getChildCount(); i++) rows.add(listView.getChildAt(i));
        return rows;
    }

    static View rowOrNull(Dialog list, String name) {
        for (View row : rows(list)) {
            if (name.contentEquals(((TextView) row.findViewById(IdRes.tv_name)).getText())) return row;
        }
        return null;
    }

    static View row(Dialog list, String name) {
        View row = rowOrNull(list, name);
        assertNotNull("no row " + name, row);
        return row;
    }

    /** The shown button (or text) with this text in the row. */
    static TextView button(View row, String text) {
        List<View> found = views(row, v -> v instanceof TextView && v.getVisibility() == View.VISIBLE && text.contentEquals(((TextView) v).getText()));
        assertFalse("no button " + text, found.isEmpty());
        return (TextView) found.get(0);
    }

    List<ClickOperateButtonView> buttons() {
        List<ClickOperateButtonView> out = new ArrayList<>();
        for (View v : views(game.getWindow().getDecorView(), v -> v instanceof ClickOperateButtonView)) out.add((ClickOperateButtonView) v);
        return out;
    }

    /** The on-screen button whose bean has this id. */
    ClickOperateButtonView button(String id) {
        for (ClickOperateButtonView v : buttons()) if (v.getOperateButtonBean().getId().equals(id)) return v;
        throw new AssertionError("no button " + id);
    }

    static View popup() {
        PopupWindow window = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        return window.getContentView();
    }

    /** Taps the confirm or cancel button of the dialog shown last. */
    static void answer(boolean confirm) {
        click(ShadowDialog.getLatestDialog().findViewById(confirm ? IdRes.btn_confirm : IdRes.btn_cancel));
    }

    static void click(View v) {
        v.performClick();
        TestApp.idleFor(600);
    }

    /** A finger's tap on the view's centre (views that tell a user's tap from a change in code). */
    static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestApp.idleFor(600);
    }

    /** A finger down or up on the on-screen button, through the game window. */
    void press(View button, int action) {
        int[] at = new int[2];
        button.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        game.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, action,
                at[0] + button.getWidth() / 2f, at[1] + button.getHeight() / 2f, 0));
        TestApp.idleFor(50);
    }

    /** Draws the game window as the display would, then drags the view by (dx, dy). */
    void drag(View v, int dx, int dy) {
        View root = game.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4f, y + dy * i / 4f, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        TestApp.idleFor(600);
    }

    /** Taps the grid entry whose item is (or is the button with) the given id. */
    static void pick(GridView grid, String id) {
        for (int i = 0; i < grid.getCount(); i++) {
            Object item = grid.getItemAtPosition(i);
            String itemId = item instanceof BaseOperateButtonBean ? ((BaseOperateButtonBean) item).getId() : String.valueOf(item);
            if (itemId.equals(id)) {
                grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, grid.getItemIdAtPosition(i));
                TestApp.idleFor(600);
                return;
            }
        }
        throw new AssertionError("no grid entry " + id);
    }

    static List<View> views(View v, Predicate<View> p) {
        List<View> out = new ArrayList<>();
        if (p.test(v)) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(views(((ViewGroup) v).getChildAt(i), p));
        }
        return out;
    }
}
