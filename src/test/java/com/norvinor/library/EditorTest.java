/*
 * Robolectric tests that drive the game screen's button-layout editor through the GameScreen
 * helpers. Each test starts a game, opens the layout list from the bottom menu and acts on its
 * rows or the editor's controls. It then checks three things: the on-screen button views, the
 * layout JSON saved in SimulatorConfig slots, and the keys the retro view holds for player 0. Each
 * test keeps its GameScreen in the field, and the @After method tears it down so that saved
 * layouts and grid settings do not leak into the next test.
 */
package com.norvinor.library;

import static com.norvinor.library.GameScreen.answer;
import static com.norvinor.library.GameScreen.button;
import static com.norvinor.library.GameScreen.click;
import static com.norvinor.library.GameScreen.pick;
import static com.norvinor.library.GameScreen.popup;
import static com.norvinor.library.GameScreen.row;
import static com.norvinor.library.GameScreen.rowOrNull;
import static com.norvinor.library.GameScreen.rows;
import static com.norvinor.library.GameScreen.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvinor.IdRes;
import com.norvinor.TestApp;
import com.norvinor.library.bean.BaseOperateButtonBean;
import com.norvinor.library.ui.SimulatorConfig;
import com.norvinor.library.ui.TaskExecutor;
import com.norvinor.library.ui.view.RockerButtonView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/** Issue 7: the list of button layouts, the layout editor, combo buttons and one-key macros, from the game screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w820dp-h480dp-land")
public class EditorTest {
    /**
     * Null until a test has started a game, so teardown runs only for tests that got that far.
     */
    private GameScreen screen;

    /**
     * Runs after every test, passed or failed; GameScreen.leave destroys the activity and clears
     * the settings singletons that would otherwise outlive the test.
     */
    @After
    public void leave() {
        if (screen != null) screen.leave();
    }

    /**
     * Uses a stored layout, then copies, renames and deletes rows; the last part checks that a
     * save queued behind a blocked executor task still writes slot 10.
     */
    @Test
    public void layoutList_useCopyRenameDelete() throws Exception {
        // A layout the player saved before: only the A button, at (100, 100).
        SimulatorConfig.getInstance().setOperateConfig(10, "[{\"burst\":false,\"id\":\"A\",\"x\":100,\"y\":100}]");
        screen = GameScreen.start();
        Dialog list = screen.menu("按键编辑");
        // Using slot 10 replaces the on-screen buttons with its single stored button, so the count
        // of 1 and the left of 100 come straight from the JSON above.
        click(button(row(list, "横屏方案十"), "使用"));
        assertEquals(1, screen.buttons().size());
        assertEquals(100, screen.button("A").getLeft());
        assertNotNull(button(row(list, "横屏方案十"), "使用中"));

        // Row count before copying; the copy is appended last, so it sits at index count.
        int count = rows(list).size();
        click(button(row(list, "默认横屏方案"), "复制"));
        assertEquals(count + 1, rows(list).size());
        View copy = rows(list).get(count);

        click(copy.findViewById(IdRes.layout_name));
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(IdRes.et);
        // An empty name must be refused with a toast and the dialog kept open; only a confirm with
        // a real name closes it.
        name.setText("");
        click(rename.findViewById(IdRes.btn_confirm));
        assertEquals("方案名称不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(rename.isShowing());
        name.setText("我的方案");
        click(rename.findViewById(IdRes.btn_confirm));
        assertFalse(rename.isShowing());

        click(button(row(list, "我的方案"), "删除"));
        // Deleting asks first; answer(true) taps the confirm button of the dialog shown last.
        answer(true);
        assertEquals(count, rows(list).size());
        assertNull(rowOrNull(list, "我的方案"));

        // Saving an edit and at once editing another layout, before the save has run: it goes to the edited one.
        CountDownLatch hold = new CountDownLatch(1);
        // Occupies the executor with a task that waits on the latch, so any save queued after it
        // cannot run until countDown.
        TaskExecutor.getInstance().execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        click(button(row(list, "横屏方案十"), "编辑"));
        // Toggling the rocker changes slot 10's layout, so the saved JSON gains a rockerType key,
        // which the final wait looks for.
        click(screen.game.findViewById(IdRes.btn_rocker));
        click(screen.game.findViewById(IdRes.btn_back));
        answer(true);
        // Opens the editor on another layout while the slot-10 save is still queued; releasing the
        // latch then lets that save run, and it must still land in slot 10.
        click(button(row(screen.menu("按键编辑"), "默认横屏方案"), "编辑"));
        hold.countDown();
        TestApp.waitFor(() -> SimulatorConfig.getInstance().getOperateConfig(10).contains("rockerType"));
    }

    /**
     * The stored rocker has rockerType -1, so no rocker shows; toggling it in the editor must
     * yield exactly one rocker view.
     */
    @Test
    public void rockerToggle_onALayoutWithoutButtons() throws Exception {
        // A layout the player saved before that holds only a rocker set to none: no control shows.
        SimulatorConfig.getInstance().setOperateConfig(8, "[{\"rockerType\":-1,\"id\":\"rocker\",\"x\":100,\"y\":100}]");
        screen = GameScreen.start();
        click(button(row(screen.menu("按键编辑"), "横屏方案八"), "使用"));
        click(button(row(screen.menu("按键编辑"), "横屏方案八"), "编辑"));
        click(screen.game.findViewById(IdRes.btn_rocker));
        // Searches the whole decor view, so a rocker added twice would make the count 2.
        assertEquals(1, GameScreen.views(screen.game.getWindow().getDecorView(), RockerButtonView.class::isInstance).size());
    }

    /**
     * Native graphics mode makes drawing into a Bitmap produce real pixels for the colour
     * comparisons through pixel().
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editLayout_dragResizePositionHideRevertSaveDiscard() throws Exception {
        screen = GameScreen.start();
        // A's centre colour in play, checked again in the editor: the editor's edge marks must not
        // cover the button face.
        int playCentre = pixel(screen.button("A"), 0.5f);
        click(button(row(screen.menu("按键编辑"), "默认横屏方案"), "编辑"));
        assertTrue(screen.game.findViewById(IdRes.bigTitle).isShown());
        assertFalse(screen.game.getRetroView().isRunning());
        // The slot the edit saves into; it must lie in 1 to 10, since the row name used later is
        // built from it.
        int slot = SimulatorConfig.getInstance().getLastConfigPosition();
        assertNotEquals(0, slot);

        // Grid alignment on with 30 cells to the short side (480 px: 16 px a cell); a drag lands on the grid.
        click(screen.game.findViewById(IdRes.btn_grid_alignment));
        View grid = popup();
        CheckBox enable = grid.findViewById(IdRes.cb_enable);
        // The label on one line, the track at least a pixel a step.
        assertEquals(1, enable.getLineCount());
        SeekBar cells = grid.findViewById(IdRes.sb_size);
        // The usable track width must be at least max in pixels, so each step of the bar moves the
        // thumb at least one pixel.
        assertTrue(cells.getWidth() - cells.getPaddingLeft() - cells.getPaddingRight() >= cells.getMax());
        // touch rather than click, because this box reacts to a finger's tap, not to a change made
        // in code.
        if (!enable.isChecked()) touch(enable);
        assertTrue(enable.isChecked());
        // D-pad keys step the bar one unit at a time until progress is 20. The label then reads 30
        // cells, and 480 px / 30 gives the 16 px cell used below.
        while (cells.getProgress() != 20) {
            int key = cells.getProgress() < 20 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
            cells.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            cells.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertEquals("网格数量：30", ((TextView) grid.findViewById(IdRes.tv_size)).getText().toString());
        BaseOperateButtonBean a = screen.button("A").getOperateButtonBean();
        int startX = a.getX();
        screen.drag(screen.button("A"), -50, -37);
        // Snapping truncates to a cell edge: with startX 100, 100 - 50 = 50, 50 / 16 = 3, and 3 *
        // 16 = 48.
        assertEquals((startX - 50) / 16 * 16, a.getX());
        assertEquals(0, a.getY() % 16);
        // The editor marks the buttons at their edges, the selected one (A, dragged) in another colour; their faces show.
        assertEquals(playCentre, pixel(screen.button("A"), 0.5f));
        // At 2% of the width the pixel falls on the edge marks; A is selected, so its mark colour
        // must differ from B's.
        assertNotEquals(pixel(screen.button("A"), 0.02f), pixel(screen.button("B"), 0.02f));

        // Each add or reduce tap in these popups changes the selected button A by one step of 0.1,
        // as the range check shows.
        click(screen.game.findViewById(IdRes.btn_size));
        click(popup().findViewById(IdRes.btn_add));
        assertEquals(1.1f, a.getSizeRatio(), 0.01f);
        click(screen.game.findViewById(IdRes.btn_alpha));
        click(popup().findViewById(IdRes.btn_reduce));
        assertEquals(0.8f, a.getAlpha(), 0.01f);
        float range = a.getEffectiveRangeRatio();
        click(screen.game.findViewById(IdRes.btn_effective_range));
        click(popup().findViewById(IdRes.btn_add));
        assertEquals(range + 0.1f, a.getEffectiveRangeRatio(), 0.01f);

        click(screen.game.findViewById(IdRes.tv_position));
        Dialog position = ShadowDialog.getLatestDialog();
        ((EditText) position.findViewById(IdRes.et_x)).setText("5000");
        click(position.findViewById(IdRes.btn_confirm));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("输入有误：X轴不在0到"));
        ((EditText) position.findViewById(IdRes.et_x)).setText("200");
        click(position.findViewById(IdRes.btn_confirm));
        assertFalse(position.isShowing());
        assertEquals(200, screen.button("A").getLeft());

        // The show toggle acts on the selected button, here A.
        click(screen.game.findViewById(IdRes.btn_show));
        assertFalse(a.isShow());

        // Revert all: the layout as stored.
        click(screen.game.findViewById(IdRes.btn_revert));
        // After revert, the bean is fetched again from the view instead of reusing the earlier
        // reference.
        answer(true);
        a = screen.button("A").getOperateButtonBean();
        assertEquals(startX, a.getX());
        assertTrue(a.isShow());

        // Hide A and leave: back asks, saving keeps the layout and play resumes with it.
        screen.drag(screen.button("A"), 0, 0);
        // The zero-length drag above only selects A, so this toggle hides A.
        click(screen.game.findViewById(IdRes.btn_show));
        click(screen.game.findViewById(IdRes.btn_back));
        answer(true);
        // The save runs later, so this waits until the slot's JSON records A as hidden.
        TestApp.waitFor(() -> SimulatorConfig.getInstance().getOperateConfig(slot).contains("\"show\":false"));
        assertTrue(screen.game.getRetroView().isRunning());
        assertFalse(screen.game.findViewById(IdRes.bigTitle).isShown());
        // A hidden button takes no space in play.
        assertEquals(View.GONE, screen.button("A").getVisibility());

        // Edit it again, drag B away and discard with the back key: B is back where it was.
        click(button(row(screen.menu("按键编辑"), "横屏方案" + "一二三四五六七八九十".charAt(slot - 1)), "编辑"));
        // The row opened above is named after the slot: slot 1 takes the first character of the
        // numeral string, slot 10 the last. B's stored X is kept for the check after discarding.
        int bx = screen.button("B").getOperateButtonBean().getX();
        screen.drag(screen.button("B"), 60, -60);
        assertNotEquals(bx, screen.button("B").getOperateButtonBean().getX());
        // The back key, not the back button; answer(false) then taps cancel on the save prompt,
        // which discards the drag.
        screen.game.onBackPressed();
        TestApp.idleFor(600);
        answer(false);
        assertEquals(bx, screen.button("B").getOperateButtonBean().getX());
        assertTrue(screen.game.getRetroView().isRunning());
    }

    /**
     * Builds combo button f1 from A and B, saves the layout, then checks that pressing f1 holds
     * both keys and releasing it frees them.
     */
    @Test
    public void comboButton_F1PressesItsButtons() throws Exception {
        screen = GameScreen.start();
        click(button(row(screen.menu("按键编辑"), "默认横屏方案"), "编辑"));
        click(screen.game.findViewById(IdRes.btn_comb));
        Dialog comb = ShadowDialog.getLatestDialog();
        GridView grid = comb.findViewById(IdRes.btn_contain_layout);
        pick(grid, "A");
        pick(grid, "B");
        click(comb.findViewById(IdRes.btn_save));
        assertEquals(View.VISIBLE, screen.button("f1").getVisibility());
        click(screen.game.findViewById(IdRes.btn_back));
        answer(true);

        screen.press(screen.button("f1"), MotionEvent.ACTION_DOWN);
        // Both A and B are held for player 0 while the finger is down on f1.
        assertEquals(Set.of(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B), screen.game.getRetroView().getKeysHeld(0));
        screen.press(screen.button("f1"), MotionEvent.ACTION_UP);
        assertEquals(Set.of(), screen.game.getRetroView().getKeysHeld(0));
    }

    /**
     * Records a press-all, release-all macro on c1 with the long interval, then samples held keys
     * for 3 s.
     */
    @Test
    public void oneKeyMacro_C1SendsItsStepsInOrder() throws Exception {
        screen = GameScreen.start();
        click(button(row(screen.menu("按键编辑"), "默认横屏方案"), "编辑"));
        click(screen.game.findViewById(IdRes.btn_one_key));
        Dialog oneKey = ShadowDialog.getLatestDialog();
        touch(oneKey.findViewById(IdRes.cb_advanced_mode));
        GridView grid = oneKey.findViewById(IdRes.btn_contain_layout);
        // Advanced mode: press up and A, send; release both, send. A key's step asks whether it presses or releases.
        String[] steps = {"DIRECTION_UP", "A", "SEND", "DIRECTION_UP", "A", "SEND"};
        // A key step asks whether it presses or releases: i < 3 confirms for the first up and A
        // (indices 0 and 1) and cancels for the second pair (3 and 4). SEND steps ask nothing.
        for (int i = 0; i < steps.length; i++) {
            pick(grid, steps[i]);
            if (!steps[i].equals("SEND")) answer(i < 3);
        }
        touch(oneKey.findViewById(IdRes.rb_interval_long));
        click(oneKey.findViewById(IdRes.btn_save));
        assertEquals(View.VISIBLE, screen.button("c1").getVisibility());
        click(screen.game.findViewById(IdRes.btn_back));
        answer(true);

        // releasedAt ends up as the time of the last change recorded in seen.
        long pressedAt = System.currentTimeMillis(), releasedAt = 0;
        screen.press(screen.button("c1"), MotionEvent.ACTION_DOWN);
        screen.press(screen.button("c1"), MotionEvent.ACTION_UP);
        // The keys the core holds, each change once, while the macro plays. A step's keys go one by one,
        // so a state that lasts only a moment is a step on its way and is not kept.
        List<Set<Integer>> seen = new ArrayList<>();
        // Polls every 2 ms for 3 s after the press.
        for (long end = pressedAt + 3000; System.currentTimeMillis() < end; Thread.sleep(2)) {
            Set<Integer> held = screen.game.getRetroView().getKeysHeld(0);
            if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(held)) {
                long now = System.currentTimeMillis();
                // A state that lasted under 100 ms is replaced by the new one. For example, the
                // empty set at the start and a brief {UP} before {UP, A} are both dropped, leaving
                // {UP, A}.
                if (!seen.isEmpty() && now - releasedAt < 100) seen.remove(seen.size() - 1);
                seen.add(held);
                releasedAt = now;
            }
        }
        assertEquals(List.of(Set.of(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_BUTTON_A), Set.of()), seen);
        // The long interval (1 s) passes between the two groups.
        assertTrue(releasedAt - pressedAt >= 1000);
    }

    /**
     * Checks that portrait and landscape keep separate layout lists, and that A returns to its
     * landscape position after turning back.
     */
    @Test
    public void portraitAndLandscape_keepTheirOwnLayouts() throws Exception {
        screen = GameScreen.start();
        int landscapeTop = screen.button("A").getTop();
        turn("w480dp-h820dp-port", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The portrait window is taller, and A must sit below the 480 px that the landscape height
        // allows.
        assertTrue(screen.button("A").getTop() > 480);
        Dialog list = screen.menu("按键编辑");
        assertNotNull(button(row(list, "默认竖屏方案"), "使用中"));
        click(button(row(list, "默认竖屏方案"), "复制"));
        // A copy made in portrait is named as a portrait layout and must not show in the landscape
        // list.
        assertNotNull(row(list, "竖屏方案一"));
        list.dismiss();

        turn("w820dp-h480dp-land", ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        assertEquals(landscapeTop, screen.button("A").getTop());
        list = screen.menu("按键编辑");
        assertNotNull(button(row(list, "默认横屏方案"), "使用中"));
        assertNull(rowOrNull(list, "默认竖屏方案"));
        assertNull(rowOrNull(list, "竖屏方案一"));
    }

    /** The colour the view draws at (fraction of its width, half its height). */
    private static int pixel(View v, float x) {
        // Draws the view into a fresh bitmap of its own size; for a width of 100, x = 0.02 reads
        // column 2, and x = 0.5 reads column 50.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) (v.getWidth() * x), v.getHeight() / 2);
    }

    /** Taps the floating menu's orientation entry, then turns the screen as the system does on the request. */
    private void turn(String qualifiers, int requested) {
        // Presses back first when the mode is not 1, so the orientation entry can be tapped.
        if (OperateManager2.getInstance().getMode() != 1) {
            screen.game.onBackPressed();
            TestApp.idleFor(600);
        }
        click(screen.game.findViewById(IdRes.layout_orientation));
        // The tap only requests an orientation, so the new qualifiers and the configuration change
        // are applied by hand.
        assertEquals(requested, screen.game.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers(qualifiers);
        screen.controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        TestApp.idleFor(600);
    }
}
