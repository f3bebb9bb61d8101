/*
 * Launches GameActivity on a folder under external storage and taps through the first-run guide.
 * It then exercises the save-slot list dialog opened from the quick menu, and SaveStateManager's
 * fast save and load of slot 0. Slot files are "25state_version_0_" plus the slot number, with
 * .sav and .png extensions, and the database supplies names for net slots. Saves, pictures and
 * loads complete later, so tests wait with TestApp.waitFor on files or core variables instead of
 * asserting right after a click. The cycles core variable is the marker: it is changed after a
 * save and must return to the saved value after a load.
 */
package com.norvinor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvinor.library.database.ArchiveDatabase;
import com.norvinor.library.database.bean.LocalArchiveRecord;
import com.pelreno.libretrodroid.FileCompressionKt;
import com.pelreno.libretrodroid.GameActivity;
import com.pelreno.libretrodroid.MyGLRetroView;
import com.pelreno.libretrodroid.GameScreenTest;
import com.pelreno.libretrodroid.Variable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.concurrent.atomic.AtomicBoolean;

/** The save slots (issue 9): the list opened from the quick menu's save entry, and the quick save of slot 0. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlotsTest {
    /**
     * The core variable used as a marker to tell whether a slot's state was loaded back.
     */
    private static final String CYCLES = "dosbox_pure_cycles";

    private ActivityController<GameActivity> controller;
    private GameActivity game;
    private File dir;

    @Before
    public void start() throws IOException {
        // TestApp.gameFolder lies under Android/data, which EntryActivity refuses on Android 11 and later.
        dir = new File(Environment.getExternalStorageDirectory(), "games/SLOTS");
        dir.mkdirs();
        // Creates an empty exe, so the folder holds a game file to launch.
        new FileOutputStream(new File(dir, "SLOTS.EXE")).close();
        controller = TestApp.launchGame(dir);
        game = controller.get();
        // The guide covers the screen until it is dismissed, so the quick menu's entries can only
        // be tapped after this.
        finishGuide();
    }

    @After
    public void end() {
        // Pauses, stops and destroys the activity, so each test leaves no running game behind.
        controller.pause().stop().destroy();
    }

    @Test
    public void openListShowsSlotsInOrder() throws IOException {
        ListView list = openList().findViewById(IdRes.listView);
        // Opening the list pauses the core, and closing it resumes the core.
        assertFalse(game.getRetroView().isRunning());
        assertEquals(0, list.getCount());
        // With no slot files, the list is empty and its empty view is shown.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(IdRes.emptyView).isShown());
        close();
        assertTrue(game.getRetroView().isRunning());

        // Every slot file gets the same fixed modification time, so each row's time text can be
        // compared with that time formatted in the default time zone.
        long time = 1704164640000L;
        for (int slot : new int[]{3, 10001, 10, 0}) {
            slotFile(slot, ".sav").createNewFile();
            slotFile(slot, ".sav").setLastModified(time);
        }
        // Only slot 3 gets a picture; it sorts third, hence i == 2 below.
        writePng(slotFile(3, ".png"));
        ArchiveDatabase.getInstance().saveArchive(new LocalArchiveRecord(10001, "Boss fight", "", null, null, null, null));

        // The quick menu must be expanded again before its save entry can be tapped a second time.
        expandQuickMenu();
        list = openList().findViewById(IdRes.listView);
        String[] names = new String[list.getChildCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = text(list.getChildAt(i), IdRes.tv_name);
            assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(time), text(list.getChildAt(i), IdRes.tv_time));
            assertEquals(i == 2, list.getChildAt(i).findViewById(IdRes.iv_picture).isShown());
        }
        // The order is fast, auto, then normal slot 3, then net slot 10001 under its database
        // name.
        assertArrayEquals(new String[]{"快速存档", "自动存档", "存档3", "Boss fight"}, names);
        close();
        assertTrue(game.getRetroView().isRunning());
    }

    @Test
    public void insertSavesIntoFirstFreeSlot() throws IOException {
        // Slot 1 is taken, so the first free slot for an insert is 2.
        slotFile(1, ".sav").createNewFile();
        Dialog dialog = openList();
        dialog.findViewById(IdRes.btn_insert).performClick();
        ListView list = dialog.findViewById(IdRes.listView);
        // The insert finishes after the click, so the test waits for the second row to appear.
        TestApp.waitFor(() -> list.getChildCount() == 2);
        // The slot file holds the core's serialized state in compressed form, so it is compared
        // after uncompressing.
        assertArrayEquals(retroView().serializeState(), FileCompressionKt.readBytesUncompressed(slotFile(2, ".sav")));
        assertEquals("存档2", text(list.getChildAt(1), IdRes.tv_name));
        assertNotNull(((ImageView) list.getChildAt(1).findViewById(IdRes.iv_picture)).getDrawable());

        // With slots 3 to 9 added to 1 and 2, every normal slot is taken and the insert refuses
        // with the full toast.
        for (int slot = 3; slot <= 9; slot++) {
            slotFile(slot, ".sav").createNewFile();
        }
        dialog.findViewById(IdRes.btn_insert).performClick();
        assertEquals("存档位已满，请覆盖或删除旧存档", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void overwriteLoadAndDeleteAfterConfirming() throws IOException {
        slotFile(1, ".sav").createNewFile();
        slotFile(10001, ".sav").createNewFile();
        writePng(slotFile(10001, ".png"));
        ArchiveDatabase.getInstance().saveArchive(new LocalArchiveRecord(10001, "Boss fight", "", null, null, null, null));
        ListView list = openList().findViewById(IdRes.listView);

        // Cycles is set to max before overwriting slot 1, so the slot holds max.
        retroView().updateVariables(new Variable(CYCLES, "max", null));
        list.getChildAt(0).findViewById(IdRes.btn_cover_archive).performClick();
        confirm();
        // The overwrite also writes the slot's picture; its appearance marks the save as done.
        TestApp.waitFor(() -> slotFile(1, ".png").exists());

        // Row 1 is the net slot. Deleting it removes its .sav, its .png and its database record.
        list.getChildAt(1).findViewById(IdRes.btn_delete_archive).performClick();
        confirm();
        assertFalse(slotFile(10001, ".sav").exists());
        assertFalse(slotFile(10001, ".png").exists());
        assertNull(ArchiveDatabase.getInstance().getArchive(10001));
        assertEquals(1, list.getCount());

        // Cycles is changed away from max, so seeing max again after the load proves the slot's
        // state was restored.
        retroView().updateVariables(new Variable(CYCLES, "3000", null));
        list.getChildAt(0).findViewById(IdRes.btn_read_archive).performClick();
        confirm();
        TestApp.waitFor(() -> "max".equals(cycles()));
        // The game runs again after a load.
        assertTrue(game.getRetroView().isRunning());
    }

    @Test
    public void shareSendsSlotToMarket() throws IOException {
        slotFile(1, ".sav").createNewFile();
        writePng(slotFile(1, ".png"));
        ListView list = openList().findViewById(IdRes.listView);
        // A fake market package with version code 2305; the tip that follows names the version the
        // share needs.
        PackageInfo market = new PackageInfo();
        market.packageName = "com.norvinor.market";
        market.versionCode = 2305;
        shadowOf(game.getPackageManager()).installPackage(market);
        list.getChildAt(0).findViewById(IdRes.btn_share_archive).performClick();
        TextView tip = ShadowDialog.getLatestDialog().findViewById(IdRes.tv_tip);
        assertEquals("请将应用中心更新到2.3.0.6或以上版本后再分享", tip.getText().toString());

        // Reinstalling with 2306 replaces the package's version, which lets the share go ahead.
        market.versionCode = 2306;
        shadowOf(game.getPackageManager()).installPackage(market);
        list.getChildAt(0).findViewById(IdRes.btn_share_archive).performClick();
        Intent[] sent = new Intent[1];
        // Polls until the share starts an activity; the one-element array lets the lambda hand the
        // intent out.
        TestApp.waitFor(() -> (sent[0] = shadowOf(game).getNextStartedActivity()) != null);
        assertEquals("aiwu://com.norvinor.market/uploadEmuGameBackupFile", sent[0].getDataString());
        assertEquals("SLOTS", sent[0].getStringExtra("name"));
        assertEquals(1L, sent[0].getLongExtra("id", 0));
        // The cover sent is a file with the same bytes as the slot's picture.
        assertArrayEquals(Files.readAllBytes(slotFile(1, ".png").toPath()),
                Files.readAllBytes(new File(sent[0].getStringExtra("cover")).toPath()));
        // The file sent is a copy under the state temp folder that keeps the slot's file name.
        assertTrue(sent[0].getStringExtra("file").endsWith("/25game/state/temp/25state_version_0_1.sav"));
        assertTrue(new File(sent[0].getStringExtra("file")).exists());
    }

    @Test
    public void fastArchiveSavesAndLoadsSlotZero() {
        // Loading before any fast save only shows the no-save toast.
        SaveStateManager.getInstance().loadFastArchive();
        assertEquals("还没有快速存档", ShadowToast.getTextOfLatestToast());

        SaveStateManager.getInstance().saveFastArchive();
        assertEquals("已保存快速存档", ShadowToast.getTextOfLatestToast());
        // The picture is written after the toast, so the test waits for it before changing cycles.
        TestApp.waitFor(() -> slotFile(0, ".png").exists());
        // Cycles was auto at save time and is set to max here, so the load must bring back auto.
        retroView().updateVariables(new Variable(CYCLES, "max", null));

        SaveStateManager.getInstance().loadFastArchive();
        assertEquals("已读取快速存档", ShadowToast.getTextOfLatestToast());
        TestApp.waitFor(() -> "auto".equals(cycles()));
    }

    /** As a player: taps through the first-run guide and closes the bottom menu it leaves open; the quick menu shows. */
    private void finishGuide() {
        View root = game.getWindow().getDecorView();
        // Idles 400 ms first, so the guide is showing before it is tapped.
        TestApp.idleFor(400);
        // Two taps at the centre step through the guide; the third, 5 px from the top, lands
        // outside the bottom menu and closes it.
        tap(root, root.getWidth() / 2f, root.getHeight() / 2f);
        tap(root, root.getWidth() / 2f, root.getHeight() / 2f);
        tap(root, root.getWidth() / 2f, 5);
    }

    /** Taps the quick menu's save entry, then gives the core's thread the time a player takes to look at the list. */
    private Dialog openList() {
        game.findViewById(IdRes.layout_archive).performClick();
        TestApp.idleFor(500);
        // queueEvent runs the task on the core's thread after the events already queued there, so
        // once the flag is set those events have run.
        AtomicBoolean coreIdle = new AtomicBoolean();
        retroView().queueEvent(() -> coreIdle.set(true));
        TestApp.waitFor(coreIdle::get);
        TestApp.idleFor(100);
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the quick menu's floating icon, which expands the menu. */
    private void expandQuickMenu() {
        View icon = game.findViewById(IdRes.iv_hide);
        int[] at = new int[2];
        icon.getLocationInWindow(at);
        // The window location plus half the icon's size gives its centre, where the tap lands.
        tap(game.getWindow().getDecorView(), at[0] + icon.getWidth() / 2f, at[1] + icon.getHeight() / 2f);
    }

    private void close() {
        ShadowDialog.getLatestDialog().findViewById(IdRes.btn_close).performClick();
        TestApp.idleFor(100);
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(IdRes.btn_confirm).performClick();
        TestApp.idleFor(100);
    }

    private static void tap(View root, float x, float y) {
        // Down and up 50 ms apart make a short tap; the 500 ms idle afterwards lets the resulting
        // UI changes run.
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestApp.idleFor(500);
    }

    private MyGLRetroView retroView() {
        return game.getRetroView();
    }

    private String cycles() {
        // Reads the core's current value of cycles through GameScreenTest's variables helper.
        return GameScreenTest.variables(retroView()).get(CYCLES);
    }

    private File slotFile(int slot, String extension) {
        return new File(dir, "25state_version_0_" + slot + extension);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void writePng(File file) throws IOException {
        // A solid 40 by 30 bitmap written as PNG; the quality argument does not change PNG output,
        // which is lossless.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff2040a0);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
