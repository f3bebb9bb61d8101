/*
 * Robolectric tests that start DownloadArchiveActivity with the extras built in start(), against a
 * local ShareServer that serves files from a "share" folder in the cache. setUp starts the server,
 * puts its URL in the norvinor.hosts system property, makes a game folder with a two-byte
 * executable and grants storage; tearDown undoes the server and property. Files are put on the
 * server by save id as .sav, .txt (name line, then content), .png or .zip. The tests follow the
 * tip dialogs by their text and check slot files, server request counts and progress-bar threads,
 * and one test loads a downloaded slot in GameActivity.
 */
package com.norvinor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvinor.library.ui.view.HorizontalProgressBar;
import com.norvinor.stub.ShareServer;
import com.pelreno.libretrodroid.FileCompressionKt;
import com.pelreno.libretrodroid.GLRetroView;
import com.pelreno.libretrodroid.GLRetroViewData;
import com.pelreno.libretrodroid.GameActivity;
import com.pelreno.libretrodroid.GameScreenTest;
import com.pelreno.libretrodroid.Variable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Issue 10: the app store starts DownloadArchiveActivity to fetch a shared save from the (stand-in) share server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShareServer server;
    private File saves;
    private File game;

    @Before
    public void setUp() throws IOException {
        saves = new File(app.getCacheDir(), "share");
        saves.mkdirs();
        // The server reads what the tests write into saves.
        server = new ShareServer(saves, 0);
        server.start();
        // tearDown clears this property so later tests do not see it.
        System.setProperty("norvinor.hosts", server.getBaseUrl());
        // Not TestApp.gameFolder: EntryActivity refuses games under Android/data on Android 11 and later.
        game = new File(Environment.getExternalStorageDirectory(), "games/GAME");
        game.mkdirs();
        // Two bytes with the MZ signature stand as the game's executable.
        Files.write(new File(game, "GAME.EXE").toPath(), new byte[]{'M', 'Z'});
        TestApp.grantStorage();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("norvinor.hosts");
    }

    @Test
    public void downloadSavAndZipThenPlayTheSlot() throws IOException {
        // Save 10001 carries a core state whose cycles variable is "max"; the last test step
        // checks that value after loading.
        byte[] boss = serve(10001, "max", "Boss fight\nbefore the last level");
        // Only the PNG signature's first bytes; the test checks that a slot image is written, not
        // what it shows.
        Files.write(new File(saves, "10001.png").toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        byte[] zipped = stateFile("3000");
        // readme.txt comes before slot.sav in the archive, so taking the first entry would give
        // the wrong bytes; the slot must equal the .sav entry.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(saves, "10002.zip")))) {
            zip.putNextEntry(new ZipEntry("readme.txt"));
            zip.write("read me".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("slot.sav"));
            zip.write(zipped);
        }
        // Save 10002 has a name line and no content line.
        Files.write(new File(saves, "10002.txt").toPath(), "Zipped".getBytes(StandardCharsets.UTF_8));

        start(10002);
        click(dialog(StringRes.download_archive_success), IdRes.btn_cancel);
        assertArrayEquals(zipped, Files.readAllBytes(slot(10002, ".sav").toPath()));
        // The downloaded archive must not be left in the game folder once its save is taken out.
        assertFalse(new File(game, "10002.zip").exists());

        DownloadArchiveActivity download = start(10001).get();
        Dialog success = dialog(StringRes.download_archive_success);
        assertArrayEquals(boss, Files.readAllBytes(slot(10001, ".sav").toPath()));
        assertTrue(slot(10001, ".png").exists());
        // The bar stands at 100 once the download has ended.
        assertEquals(100f, ((HorizontalProgressBar) download.findViewById(IdRes.progress_bar)).getProgress(), 0f);
        // Exactly one request for the save reached the server.
        TestApp.waitFor(() -> server.getCount(10001) == 1);
        click(success, IdRes.btn_confirm);

        // Confirming the success dialog starts EntryActivity, whose intent TestApp.runEntry turns
        // into the game screen's intent.
        Intent entry = shadowOf(download).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), entry.getComponent().getClassName());
        GameActivity play = Robolectric.buildActivity(GameActivity.class, TestApp.runEntry(entry)).setup().get();
        TestApp.idleFor(100);
        // Opens the slot list and reads the slot named by the first line of its .txt.
        play.findViewById(IdRes.layout_archive).performClick();
        ListView rows = ShadowDialog.getLatestDialog().findViewById(IdRes.listView);
        row(rows, "Boss fight").findViewById(IdRes.btn_read_archive).performClick();
        click(dialog(StringRes.read_archive_tip), IdRes.btn_confirm);
        // The core's cycles turning "max" shows that the downloaded state was loaded into the
        // view.
        TestApp.waitFor(() -> "max".equals(cycles(play.getRetroView())));
    }

    @Test
    public void downloadedSaveAsksToDownloadAgain() throws IOException {
        serve(10021, "max", "Again");
        start(10021);
        click(dialog(StringRes.download_archive_success), IdRes.btn_cancel);

        // A second start of a saved id asks whether to download again; confirming fetches it a
        // second time, so the server counts 2.
        start(10021);
        click(dialog(StringRes.archive_downloaded), IdRes.btn_confirm);
        dialog(StringRes.download_archive_success);
        TestApp.waitFor(() -> server.getCount(10021) == 2);
    }

    @Test
    public void errorsShowTheirMessages() throws IOException {
        // Id 10039 is never served, so the info request fails; confirming that dialog finishes the
        // screen.
        DownloadArchiveActivity unknown = start(10039).get();
        click(dialog(StringRes.download_archive_info_error), IdRes.btn_confirm);
        assertTrue(unknown.isFinishing());

        // The "download again?" dialog holds the info (link, md5) while the served file changes.
        byte[] good = serve(10031, "max", "Errors");
        File served = new File(saves, "10031.sav");
        start(10031);
        click(dialog(StringRes.download_archive_success), IdRes.btn_cancel);
        start(10031);
        Dialog again = dialog(StringRes.archive_downloaded);
        // Deleting the file after the dialog opened makes the download itself fail.
        served.delete();
        click(again, IdRes.btn_confirm);
        Dialog failed = dialog(StringRes.download_archive_error);
        // Three wrong bytes make the retry fail on the md5; writing the good bytes back lets the
        // third try succeed, so each error dialog's confirm retries with the same info.
        Files.write(served.toPath(), new byte[]{1, 2, 3});
        click(failed, IdRes.btn_confirm);
        Dialog wrongMd5 = dialog(StringRes.download_archive_error);
        Files.write(served.toPath(), good);
        click(wrongMd5, IdRes.btn_confirm);
        dialog(StringRes.download_archive_success);

        // With storage denied, the screen asks for it; the answer is fed in by hand as two
        // denials, which must give the toast and finish the screen.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DownloadArchiveActivity denied = start(10031).get();
        ShadowActivity.PermissionsRequest asked = shadowOf(denied).getLastRequestedPermission();
        denied.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(StringRes.error_no_permissions), ShadowToast.getTextOfLatestToast());
        assertTrue(denied.isFinishing());
    }

    @Test
    public void leavingTheScreenCancelsTheDownload() throws Exception {
        serve(10041, "max", "Left");
        start(10041);
        click(dialog(StringRes.download_archive_success), IdRes.btn_cancel);
        TestApp.waitFor(() -> server.getCount(10041) == 1);
        // Bar threads counted once the first download has ended, as a baseline for the end of the
        // test.
        long animating = barAnimations();
        // Confirming "download again?" starts the download; the user leaves before any answer is handled.
        ActivityController<DownloadArchiveActivity> again = start(10041);
        click(dialog(StringRes.archive_downloaded), IdRes.btn_confirm);
        // Back and then the full pause, stop, destroy leave the screen before the download's
        // answer is handled.
        again.get().findViewById(IdRes.iv_back).performClick();
        again.pause().stop().destroy();
        // About 1.5 s of looper idling and 1.5 s of sleep give any leftover background work time
        // to reach the server.
        for (int i = 0; i < 30; i++) {
            TestApp.idleFor(50);
            Thread.sleep(50);
        }
        // No second request was counted, so the download was stopped with the screen.
        assertEquals(1, server.getCount(10041));
        // The progress bar's animation ends with the screen.
        assertEquals(animating, barAnimations());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void progressBarFinishedBeforeLayout_measuredEmptyThenWider_fillsItsWholeWidth() {
        // The bar is set to 100 before any layout, measured first with zero height, then at width
        // 100, then at 300.
        HorizontalProgressBar bar = new HorizontalProgressBar(app, null);
        bar.setProgress(100);
        bar.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        bar.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(36, View.MeasureSpec.EXACTLY));
        bar.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(36, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 300, 36);
        Bitmap drawn = Bitmap.createBitmap(300, 36, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(drawn));
        // Pixels near both ends being equal and opaque shows that the fill covers the final width
        // of 300, not the earlier 100.
        assertEquals(drawn.getPixel(20, 18), drawn.getPixel(260, 18));
        assertEquals(255, Color.alpha(drawn.getPixel(260, 18)));
    }

    /** The progress bars' animation threads now running. */
    private static long barAnimations() {
        // Counts live threads with HorizontalProgressBar's run method anywhere in their stack.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack).anyMatch(frame ->
                frame.getClassName().equals(HorizontalProgressBar.class.getName()) && frame.getMethodName().equals("run"))).count();
    }

    /** The app store's start of the download screen for the game folder. */
    private ActivityController<DownloadArchiveActivity> start(long archiveId) {
        // archive_id is put as a long; the path extra points at the game folder made in setUp.
        Intent intent = new Intent(app, DownloadArchiveActivity.class)
                .putExtra("archive_id", archiveId)
                .putExtra("user_id", "7")
                .putExtra("extraMarketPath", game.getAbsolutePath())
                .putExtra("rom_name", "GAME")
                .putExtra("extraMarketGameId", 5L)
                .putExtra("extraMarketGameName", "GAME");
        return Robolectric.buildActivity(DownloadArchiveActivity.class, intent).setup();
    }

    /** Puts save id.sav (a state of the stand-in core with these cycles) and id.txt (name, content) on the server. */
    private byte[] serve(int id, String cycles, String text) throws IOException {
        // The .sav holds the compressed state and the .txt the name line and content; the state
        // bytes are returned for comparing with the slot file.
        byte[] bytes = stateFile(cycles);
        Files.write(new File(saves, id + ".sav").toPath(), bytes);
        Files.write(new File(saves, id + ".txt").toPath(), text.getBytes(StandardCharsets.UTF_8));
        return bytes;
    }

    /** A save file as the game screen writes it: the stand-in core's state, compressed. */
    private byte[] stateFile(String cycles) throws IOException {
        // A view with this cycles value serializes its state, which is written compressed as the
        // game screen writes its save files.
        GLRetroView core = new GLRetroView(app, new GLRetroViewData(app));
        core.updateVariables(new Variable("dosbox_pure_cycles", cycles, null));
        File file = File.createTempFile("state", ".sav", app.getCacheDir());
        FileCompressionKt.writeBytesCompressed(file, core.serializeState());
        return Files.readAllBytes(file.toPath());
    }

    private File slot(int id, String extension) {
        // The slot name is this prefix followed by the id and extension, so 10001 and ".sav" give
        // "25state_version_0_10001.sav".
        return new File(game, "25state_version_0_" + id + extension);
    }

    /** Waits for the tip dialog with this message to show. */
    private Dialog dialog(int message) {
        String text = app.getString(message);
        // Polls until the latest dialog is showing and its tv_tip text equals the message; a
        // dismissed dialog with the same text does not count.
        TestApp.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView tip = dialog == null ? null : dialog.findViewById(IdRes.tv_tip);
            return tip != null && dialog.isShowing() && text.contentEquals(tip.getText());
        });
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
    }

    private static View row(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Builds each row from the adapter and compares its tv_name; when no row matches, the
            // test fails with an AssertionError.
            View row = adapter.getView(i, null, list);
            if (name.contentEquals(((TextView) row.findViewById(IdRes.tv_name)).getText())) {
                return row;
            }
        }
        throw new AssertionError("no slot named " + name);
    }

    private static String cycles(GLRetroView view) {
        // Reads the view's current value of the cycles variable through GameScreenTest.
        return GameScreenTest.variables(view).get("dosbox_pure_cycles");
    }
}
