/*
 * Drives EntryActivity under Robolectric with each kind of start intent: a market launch carrying
 * a path and game id, a view intent with a file URI, a reset action, and a bare launcher start.
 * For each, it checks the GameActivity intent the entry starts, the toast it shows and whether it
 * finishes. A typical test builds the activity, idles or steps the main looper, then reads the
 * next started activity from the activity's shadow. OperateManager's static romPath, romName and
 * marketGameId are shared state. Each launch overwrites them, so an assertion on them only
 * reflects the launch made just before it. The last test reads the button layouts that a game
 * start leaves in OperateManager2.
 */
package com.norvinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.norvinor.dosbox.R;
import com.norvinor.library.OperateManager;
import com.norvinor.library.OperateManager2;
import com.norvinor.library.bean.BaseOperateButtonBean;
import com.norvinor.library.dialog.TipDialog;
import com.pelreno.libretrodroid.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 3: the app's start, from EntryActivity (as the app store starts it) to the intent for the game screen. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest {

    /**
     * Robolectric's application context, used to build intents, open preference files and resolve
     * string resources.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void marketLaunchStartsGameWithFolderZipDoszOrExeFolder() throws IOException {
        TestApp.grantStorage();
        File folder = TestApp.gameFolder("DOOM");
        // Each archive file is created next to the game folder rather than inside it, and rom_path
        // is expected to be that archive file itself.
        for (String archive : new String[]{"DOOM.zip", "DOOM.dosz"}) {
            File file = newFile(folder.getParentFile(), archive);
            assertEquals(file.getAbsolutePath(), TestApp.runEntry(TestApp.marketIntent(file.getPath(), 7L)).getStringExtra("rom_path"));
        }
        // The exe is never created; the expected rom_path is its containing folder, while romName
        // keeps the exe's file name.
        File exe = new File(folder, "DOOM.EXE");
        assertEquals(folder.getAbsolutePath(), TestApp.runEntry(TestApp.marketIntent(exe.getPath(), 7L)).getStringExtra("rom_path"));
        assertEquals("DOOM.EXE", OperateManager.romName);

        // Task by task (idling runs the loading animation's frames on to the start): the game starts after the splash's
        // second, less the wall-clock time the start took (the runs above have loaded the classes, so it is short).
        Activity entry = Robolectric.buildActivity(EntryActivity.class, TestApp.marketIntent(folder.getPath(), 42L)).create().get();
        // With Robolectric's paused main looper, running a task moves the clock to that task's
        // time, so the gap measured from here reflects the delays the entry scheduled.
        long shown = SystemClock.uptimeMillis();
        Intent next = null;
        // Stops at the first started activity; the cap of 200 tasks makes a start that never comes
        // fail on a null intent instead of looping forever.
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            next = shadowOf(entry).getNextStartedActivity();
        }
        // Example: with a 1000 ms splash and a start that took 60 ms of wall clock, the game is
        // scheduled at 940 ms, which passes this 900 ms bound.
        assertTrue(SystemClock.uptimeMillis() - shown >= 900);
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(folder.getAbsolutePath(), next.getStringExtra("rom_path"));
        assertTrue(entry.isFinishing());
        // For a folder path, romName is the folder's own name, and the game id 42 from this intent
        // replaces the 7 left by the earlier runs.
        assertEquals(folder.getAbsolutePath(), OperateManager.romPath);
        assertEquals("DOOM", OperateManager.romName);
        assertEquals(42L, OperateManager.marketGameId);
    }

    @Test
    public void viewIntentWithFileUriStartsGame() throws IOException {
        TestApp.grantStorage();
        File dosz = newFile(TestApp.gameFolder("KEEN"), "KEEN.dosz");
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(dosz), app, EntryActivity.class);
        Intent next = TestApp.runEntry(view);
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(dosz.getAbsolutePath(), next.getStringExtra("rom_path"));
        assertEquals(dosz.getAbsolutePath(), OperateManager.romPath);
    }

    @Test
    public void action3ResetsSettings() {
        TestApp.grantStorage();
        // Both the default preferences and the core_options file are seeded, so the reset can be
        // seen to clear each of them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("k", "v").commit();
        app.getSharedPreferences("core_options", Context.MODE_PRIVATE).edit().putString("dosbox_pure_cycles", "max").commit();
        File saveDir = new File(DosPaths.INSTANCE.getSaveDir(false));
        // The save directory is removed first, so its presence afterwards shows the reset
        // recreates it; File.delete only removes an empty directory.
        saveDir.delete();
        // Action 3 with no path selects the settings reset instead of a game start.
        Intent reset = new Intent(app, EntryActivity.class).putExtra("extraMarketAction", 3);
        Activity entry = Robolectric.buildActivity(EntryActivity.class, reset).setup().get();
        // Lets the work the reset posts, and its toast, run before the checks.
        TestApp.idleFor(100);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getAll().isEmpty());
        assertTrue(app.getSharedPreferences("core_options", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(saveDir.isDirectory());
        assertEquals(app.getString(R.string.reset_settings_success_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        assertNull(shadowOf(entry).getNextStartedActivity());
    }

    @Test
    public void launcherStartWithoutExtrasShowsErrorAndFinishes() {
        // A launcher intent carries none of the market extras, so the entry has no game to open.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, EntryActivity.class);
        Activity entry = Robolectric.buildActivity(EntryActivity.class, launcher).setup().get();
        // The expected text is a literal rather than a resource, so it must match the shown toast
        // character for character.
        assertEquals("获取错误，请使用诺瓦应用中心打开", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        assertNull(shadowOf(entry).getNextStartedActivity());
    }

    @Test
    public void backOnSplashAsksToConfirmAndConfirmingFinishes() throws IOException {
        // The splash stays up while the storage request waits for the user's answer; allowed, it lines up the game.
        Activity entry = Robolectric.buildActivity(EntryActivity.class,
                TestApp.marketIntent(TestApp.gameFolder("DUNE").getPath(), 1L)).setup().get();
        // Storage is not granted in this test, so setup starts the permission request. Reading it
        // here clears it from the queue, so the final null check can only be about a game start.
        shadowOf(entry).getNextStartedActivity(); // the permission request
        // Answers request code 200 as if the user allowed both permissions, which lets the splash
        // line up the game start.
        entry.onRequestPermissionsResult(200, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Back is sent as a down and an up event, the pair a real key press produces.
        entry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        entry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TipDialog dialog = (TipDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.entry_exit_tip), ((TextView) dialog.findViewById(R.id.tv_tip)).getText().toString());
        // Showing the dialog alone leaves the entry running; only the confirm button finishes it.
        assertFalse(entry.isFinishing());
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertTrue(entry.isFinishing());
        // the game that the splash had lined up does not start
        TestApp.idleFor(1100);
        assertNull(shadowOf(entry).getNextStartedActivity());
    }

    @Test
    public void deniedStorageAndroidDataAndMissingFileShowErrorAndFinish() throws IOException {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        Activity entry = Robolectric.buildActivity(EntryActivity.class,
                TestApp.marketIntent(TestApp.gameFolder("DUNE").getPath(), 1L)).setup().get();
        // The entry asks for read and write storage together, in this order.
        assertEquals(Arrays.asList(storage), Arrays.asList(shadowOf(entry).getLastRequestedPermission().requestedPermissions));
        // Denying both permissions gives the no-permission toast and finishes the entry.
        entry.onRequestPermissionsResult(200, storage, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.error_no_permissions), ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        shadowOf(entry).getNextStartedActivity(); // the permission request

        TestApp.grantStorage();
        // A path under another app's Android/data folder is refused with the Android 11 message.
        assertError("/sdcard/Android/data/com.other/files/DUNE", app.getString(R.string.error_android11));
        // A path to an exe that was never created gives the missing-file toast.
        assertError(new File(android.os.Environment.getExternalStorageDirectory(), "games/NONE/NONE.EXE").getPath(), "游戏文件不存在,请重新下载");
    }

    @Test
    public void appStartBuildsDefaultLandscapeAndPortraitLayouts() throws IOException {
        TestApp.launchGame(TestApp.gameFolder("DUNE"));
        // These are the fourteen ids each layout must hold; containsAll lets a layout carry extra
        // buttons.
        List<String> expected = Arrays.asList("ROCKER_CROSS", "ROCKER_LEFT", "ROCKER_RIGHT",
                "L", "R", "L2", "R2", "SELECT", "START", "KEYBOARD", "A", "B", "X", "Y");
        OperateManager2 manager = OperateManager2.getInstance();
        assertTrue(ids(manager.getBackupButtons(true)).containsAll(expected));
        assertTrue(ids(manager.getBackupButtons(false)).containsAll(expected));
        assertTrue(ids(manager.getOperateButtons()).containsAll(expected));
        BaseOperateButtonBean landscapeA = find(manager.getBackupButtons(true), "A");
        BaseOperateButtonBean portraitA = find(manager.getBackupButtons(false), "A");
        // The A button sits further right and higher in landscape than in portrait, which shows
        // the two backups are distinct layouts rather than one copied.
        assertTrue(landscapeA.getX() > portraitA.getX());
        assertTrue(landscapeA.getY() < portraitA.getY());
    }

    /**
     * Uses game id 1 and idles 1100 ms, past the splash's second, before expecting the toast, a
     * finished entry and no game start.
     */
    private void assertError(String path, String message) {
        Activity entry = Robolectric.buildActivity(EntryActivity.class, TestApp.marketIntent(path, 1L)).setup().get();
        TestApp.idleFor(1100);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        assertNull(shadowOf(entry).getNextStartedActivity());
    }

    /**
     * Creates or overwrites the file with only the two bytes 'P','K', which begin every ZIP
     * signature, so the file exists and is not empty without holding an archive.
     */
    private static File newFile(File dir, String name) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{'P', 'K'});
        }
        return file;
    }

    /**
     * Keeps the buttons' iteration order, and duplicate ids stay in the list.
     */
    private static List<String> ids(Iterable<BaseOperateButtonBean> buttons) {
        List<String> ids = new ArrayList<>();
        for (BaseOperateButtonBean button : buttons) {
            ids.add(button.getId());
        }
        return ids;
    }

    /**
     * Returns the first button with the id. A missing id fails the test with an AssertionError
     * naming it, rather than returning null.
     */
    private static BaseOperateButtonBean find(Iterable<BaseOperateButtonBean> buttons, String id) {
        for (BaseOperateButtonBean button : buttons) {
            if (id.equals(button.getId())) {
                return button;
            }
        }
        throw new AssertionError("no button " + id);
    }
}
