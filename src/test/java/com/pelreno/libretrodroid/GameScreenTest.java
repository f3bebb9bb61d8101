/*
 * Drives the game screen under Robolectric, with native graphics and a landscape configuration.
 * Each test launches GameActivity on a game folder through TestApp, acts on its views, and reads
 * the state of the MyGLRetroView: frames, variables, mouse, speed and whether it runs. Checks on
 * values that change after an action returns poll with TestApp.waitFor instead of asserting at
 * once. The static helpers at the end press Back, find views by searching the window's view tree,
 * tell which drawable an icon came from, and check a PNG signature. The other screens' tests reuse
 * these helpers.
 */
package com.pelreno.libretrodroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvinor.MyApp;
import com.norvinor.SettingsStore;
import com.norvinor.TestApp;
import com.norvinor.dosbox.R;
import com.norvinor.library.OperateFragment;
import com.norvinor.library.OperateManager;
import com.norvinor.library.ui.view.BottomMenuItemView;
import com.norvinor.library.ui.view.OperateLayout;
import com.norvinor.settings.MouseClickOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

/** Issue 4: the game screen, from the app's start. The device is in landscape, as the game asks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class GameScreenTest {

    /**
     * Stores three core options and a screen filter before launch, then reads them from the
     * running core. The string stays "max", the boolean false arrives as "false", the int 150
     * arrives as "1.5" (divided by 100), and filter 3 becomes shader 3.
     */
    @Test
    public void gameStartsWithStoredOptionsUnderTheOverlay() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the values are stored before the activity starts.
        app.getSharedPreferences("core_options", Context.MODE_PRIVATE).edit()
                .putString("dosbox_pure_cycles", "max").putBoolean("dosbox_pure_mouse_input", false)
                .putInt("dosbox_pure_mouse_speed_factor", 150).commit();
        SettingsStore.getInstance().setScreenFilter(3);
        File game = TestApp.gameFolder("KEEN");
        GameActivity activity = TestApp.launchGame(game).get();
        MyGLRetroView view = activity.getRetroView();
        assertEquals(game.getAbsolutePath(), view.getGameFilePath());
        // Variables are read only after the first frame, once the core is running.
        TestApp.waitFor(() -> view.getFrames() > 0);
        Map<String, String> vars = variables(view);
        assertEquals("max", vars.get("dosbox_pure_cycles"));
        assertEquals("false", vars.get("dosbox_pure_mouse_input"));
        assertEquals("1.5", vars.get("dosbox_pure_mouse_speed_factor"));
        assertEquals(3, view.getShader());
        // The touch overlay is an OperateFragment placed in operate_container.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.operate_container) instanceof OperateFragment);
        // with the entry's path gone (a restarted process), the game screen still names the game
        OperateManager.romPath = "";
        // The expected path is the launched folder's, so it cannot come from
        // OperateManager.romPath, which was just cleared.
        assertEquals(game.getAbsolutePath(), MyApp.getRomPath());
    }

    /**
     * Touches go to the OperateLayout overlay, not to the retro view, and the cursor is read as
     * fractions of the picture. A drag moves it without clicking, a double tap clicks button 0,
     * and with auto right click a single tap clicks button 1. With the mouse disabled, nothing
     * changes.
     */
    @Test
    public void touchesOffTheControlsDriveTheDosMouse() throws Exception {
        GameActivity activity = TestApp.launchGame(TestApp.gameFolder("MOUSE")).get();
        MyGLRetroView view = activity.getRetroView();
        OperateLayout overlay = find(activity.getWindow().getDecorView(), OperateLayout.class::isInstance);
        // The centre of the picture across and a quarter of its height down, in the view's own
        // coordinates, so the cursor is expected at (0.5, 0.25).
        float x = view.getLeft() + view.getWidth() / 2f;
        float y = view.getTop() + view.getHeight() / 4f;
        // All event times are offsets from one base, so the gaps between them (20 ms within a
        // touch, 100 ms between the two taps) are fixed however slowly the test runs.
        long t = SystemClock.uptimeMillis();
        // A drag from 40 px left of the centre to the centre: the cursor ends where the touch
        // ends, and the click count stays 0.
        touch(overlay, t, MotionEvent.ACTION_DOWN, x - 40, y);
        touch(overlay, t + 20, MotionEvent.ACTION_MOVE, x, y);
        touch(overlay, t + 40, MotionEvent.ACTION_UP, x, y);
        TestApp.waitFor(() -> Math.abs(view.getMouseCursor()[0] - 0.5f) < 0.01f);
        assertEquals(0.25f, view.getMouseCursor()[1], 0.01f);
        assertEquals(0, view.getMouseClicks(0));
        // default: a double tap clicks left
        touch(overlay, t + 150, MotionEvent.ACTION_DOWN, x, y);
        touch(overlay, t + 170, MotionEvent.ACTION_UP, x, y);
        touch(overlay, t + 250, MotionEvent.ACTION_DOWN, x, y);
        touch(overlay, t + 270, MotionEvent.ACTION_UP, x, y);
        TestApp.waitFor(() -> view.getMouseClicks(0) == 1);
        // a touch clicks right
        activity.updateScreenMouse(MouseClickOption.ENABLE_AUTO_RIGHT_CLICK);
        touch(overlay, t + 1000, MotionEvent.ACTION_DOWN, x, y);
        touch(overlay, t + 1020, MotionEvent.ACTION_UP, x, y);
        TestApp.waitFor(() -> view.getMouseClicks(1) == 1);
        // disabled: nothing moves or clicks
        activity.updateScreenMouse(MouseClickOption.DISABLED);
        // This drag would move the cursor 20 px right and 20 px down, but x must stay 0.5 and
        // neither click count may grow.
        touch(overlay, t + 2000, MotionEvent.ACTION_DOWN, x + 40, y);
        touch(overlay, t + 2020, MotionEvent.ACTION_MOVE, x + 60, y + 20);
        touch(overlay, t + 2040, MotionEvent.ACTION_UP, x + 60, y + 20);
        // There is nothing to wait for here, so the test sleeps and idles the main looper 300 ms
        // each to give any stray move or click time to appear.
        Thread.sleep(300);
        TestApp.idleFor(300);
        assertEquals(0.5f, view.getMouseCursor()[0], 0.01f);
        assertEquals(1, view.getMouseClicks(0));
        assertEquals(1, view.getMouseClicks(1));
    }

    /**
     * Sets up a display with a 30 px cutout on its left edge, so the expand-to-cutout entry is
     * shown. Then, from the quick menu: the speed button steps through 2, 4, 8 and back to 1, the
     * snapshot button writes one PNG and names it in a toast, and the orientation button asks for
     * portrait.
     */
    @Test
    public void quickMenuSpeedScreenshotCutoutAndOrientation() throws Exception {
        // a display with a cutout on its left edge
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        // Insets of 30 on the left, with the cutout's rectangle spanning x 0 to 30 and y 100 to
        // 220, set before launch.
        display.setDisplayCutout(new DisplayCutout(Insets.of(30, 0, 0, 0), new Rect(0, 100, 30, 220), null, null, null));
        ActivityController<GameActivity> controller = TestApp.launchGame(TestApp.gameFolder("MENU"));
        GameActivity activity = controller.get();
        MyGLRetroView view = activity.getRetroView();
        // Each click moves to the next speed in this order, so the fourth click returns to 1.
        for (int speed : new int[]{2, 4, 8, 1}) {
            activity.findViewById(R.id.layout_speed).performClick();
            assertEquals(speed, view.getFrameSpeed());
        }

        activity.findViewById(R.id.layout_snap).performClick();
        TestApp.waitFor(() -> ShadowToast.getLatestToast() != null);
        // Exactly one file is expected, so no other step of this test writes to the Pictures
        // folder.
        File[] shots = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, shots.length);
        assertTrue(isPng(shots[0]));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(shots[0].getPath()));

        View cutout = activity.findViewById(R.id.layout_expand_to_cutout);
        assertEquals(View.VISIBLE, cutout.getVisibility());
        // The click lets the window lay out into short-edge cutouts.
        cutout.performClick();
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);

        // Robolectric does not act on the requested orientation, so the test itself switches the
        // qualifiers to port and passes the configuration change to the controller.
        activity.findViewById(R.id.layout_orientation).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // the system turns the screen as asked
        RuntimeEnvironment.setQualifiers("port");
        controller.configurationChange();
        TestApp.idleFor(100);
        // the portrait set uses the taller screen: its lowest controls lie below the landscape height
        OperateLayout overlay = find(activity.getWindow().getDecorView(), OperateLayout.class::isInstance);
        // lowest is the largest bottom edge among the overlay's direct children. Above 320 puts it
        // below the landscape height, and at most the overlay's height keeps it on screen.
        int lowest = 0;
        for (int i = 0; i < overlay.getChildCount(); i++) lowest = Math.max(lowest, overlay.getChildAt(i).getBottom());
        assertTrue(lowest > 320 && lowest <= overlay.getHeight());
        // the picture stands at the top, above the controls
        assertEquals(0, view.getTop());
        // back to landscape: the set in use is kept in a store that outlives this test
        activity.findViewById(R.id.layout_orientation).performClick();
    }

    /**
     * Bottom-menu entries are found by their label, and their state is read from the resource
     * their icon was made from. Turning sound off mutes the view and the stored setting, turning
     * shake off stops rumble events, reload resets the core once, and exit finishes the activity.
     * A second game started afterwards must open running.
     */
    @Test
    public void bottomMenuSoundVibrationReloadExit() throws Exception {
        GameActivity activity = TestApp.launchGame(TestApp.gameFolder("BOTTOM")).get();
        MyGLRetroView view = activity.getRetroView();
        View sound = menuItem(activity, R.string.menu_sound);
        View shake = menuItem(activity, R.string.menu_shake);
        // both are on when the menu opens, and show it
        assertEquals(R.drawable.menu_sound_open, icon(sound));
        assertEquals(R.drawable.menu_shake_open, icon(shake));
        sound.performClick();
        assertFalse(view.isAudioEnabled());
        assertFalse(SettingsStore.getInstance().isSoundEnabled());
        assertEquals(R.drawable.menu_sound_close, icon(sound));
        shake.performClick();
        assertFalse(view.getRumbleEventsEnabled());
        assertEquals(R.drawable.menu_shake_close, icon(shake));
        menuItem(activity, R.string.menu_reload).performClick();
        assertEquals(1, view.getResetCount());
        pressBack(activity);
        menuItem(activity, R.string.menu_exit).performClick();
        assertTrue(activity.isFinishing());

        // the app store starts another game in the same process: it opens in play, with the floating icon
        GameActivity next = TestApp.launchGame(TestApp.gameFolder("NEXT")).get();
        // The new activity must not take over the paused state of the first: it runs, the pause
        // panel is hidden and the floating fastLayout shows.
        assertTrue(next.getRetroView().isRunning());
        assertEquals(View.INVISIBLE, next.findViewById(R.id.layout_pause).getVisibility());
        assertEquals(View.VISIBLE, next.findViewById(R.id.fastLayout).getVisibility());
    }

    /**
     * Back pauses the core and shows layout_pause, after which the frame count holds still.
     * Stopping and restarting the activity keeps it paused, and a second Back resumes it.
     */
    @Test
    public void backOpensThePauseMenuWhichPausesTheCore() throws Exception {
        ActivityController<GameActivity> controller = TestApp.launchGame(TestApp.gameFolder("BACK"));
        GameActivity activity = controller.get();
        MyGLRetroView view = activity.getRetroView();
        assertTrue(view.isRunning());
        pressBack(activity);
        assertFalse(view.isRunning());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_pause).getVisibility());
        Thread.sleep(50); // a frame already under way when the game paused
        // Read after the sleep, so a frame still in flight at the pause is already counted; 100 ms
        // later the count must be the same.
        long frames = view.getFrames();
        Thread.sleep(100);
        assertEquals(frames, view.getFrames());
        // another screen (the gamepad map editor, the core options) covers the game and goes: still paused
        controller.pause().stop().restart().resume();
        assertFalse(view.isRunning());
        pressBack(activity);
        assertTrue(view.isRunning());
        // frames was captured before the resume, so the wait ends at the first new frame.
        TestApp.waitFor(() -> view.getFrames() > frames);

        // once the bar has slid away (the quick menu closed), Back shows the panel inside the window
        activity.findViewById(R.id.iv_show).performClick();
        TestApp.idleFor(500);
        pressBack(activity);
        TestApp.idleFor(500);
        View panel = activity.findViewById(R.id.layout_pause);
        // at[1] is the panel's top in window coordinates, so top plus height at most the decor's
        // height means the whole panel lies inside the window.
        int[] at = new int[2];
        panel.getLocationInWindow(at);
        assertTrue(at[1] + panel.getHeight() <= activity.getWindow().getDecorView().getHeight());
        assertFalse(view.isRunning());
    }

    /**
     * Inserting a slot writes a state file and a PNG preview into the game's own folder. After
     * dosbox_pure_cycles is changed to "max", loading the slot must bring it back to "auto".
     */
    @Test
    public void saveSlotsSaveTheCoreStateAndLoadItBack() throws Exception {
        File game = TestApp.gameFolder("SAVE");
        GameActivity activity = TestApp.launchGame(game).get();
        MyGLRetroView view = activity.getRetroView();
        TestApp.waitFor(() -> view.getFrames() > 0);
        activity.findViewById(R.id.layout_archive).performClick();
        // The latest dialog is the slot list that layout_archive opened; its adapter grows to one
        // entry when the save completes.
        Dialog slots = ShadowDialog.getLatestDialog();
        ListView list = slots.findViewById(R.id.listView);
        slots.findViewById(R.id.btn_insert).performClick();
        TestApp.waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(new File(game, "25state_version_0_1.sav").isFile());
        assertTrue(isPng(new File(game, "25state_version_0_1.png")));
        // the game moves on, then the slot is loaded back
        view.updateVariables(new Variable("dosbox_pure_cycles", "max", null));
        list.getChildAt(0).findViewById(R.id.btn_read_archive).performClick();
        // Loading asks for confirmation in a second dialog, which is now the latest.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        TestApp.waitFor(() -> "auto".equals(variables(view).get("dosbox_pure_cycles")));
    }

    /** The core's variables, key to value (the other screens' tests read them too). */
    public static Map<String, String> variables(GLRetroView view) {
        Map<String, String> values = new HashMap<>();
        // If a key appears twice, HashMap.put keeps the last value.
        for (Variable v : view.getVariables()) values.put(v.getKey(), v.getValue());
        return values;
    }

    /**
     * Sends a full press, down then up, through the activity's dispatchKeyEvent, as a hardware
     * Back key would.
     */
    static void pressBack(GameActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Returns the first BottomMenuItemView in the window whose tv text equals the label's string,
     * or null if none matches, so a missing entry fails at its later use with a
     * NullPointerException.
     */
    static View menuItem(GameActivity activity, int label) {
        String text = activity.getString(label);
        return find(activity.getWindow().getDecorView(), v -> v instanceof BottomMenuItemView
                && text.equals(((TextView) v.findViewById(R.id.tv)).getText().toString()));
    }

    /**
     * Gives the resource id the icon's drawable was created from, read through its Robolectric
     * shadow, for comparison with R.drawable ids.
     */
    static int icon(View item) {
        return shadowOf(((ImageView) item.findViewById(R.id.iv)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Compares bytes 1 to 3 with "PNG", read as ISO-8859-1 so that each byte is one char; byte 0
     * of the PNG signature is skipped. A file shorter than 4 bytes throws instead of returning
     * false.
     */
    static boolean isPng(File file) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), 1, 3, "ISO-8859-1").equals("PNG");
    }

    /**
     * Down time and event time are both set to time, so a move or an up carries its own time as
     * its down time. The event is recycled after dispatch, so the target must not keep it.
     */
    static void touch(View target, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Depth-first: the root is tested before its children, and the first match in child order
     * wins; returns null when nothing matches. The cast is unchecked, so a wrong T fails only
     * where the result is used.
     */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Predicate<View> test) {
        if (test.test(root)) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), test);
                if (found != null) return (T) found;
            }
        }
        return null;
    }
}
