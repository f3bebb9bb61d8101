/*
 * Tests the game's cheat dialogs from end to end: openCheats installs a recording CheatHost,
 * starts the game screen through TestApp, clears the first-run guide and opens the cheat dialog,
 * and each test then drives that dialog with click, type and tap. Each helper idles the main
 * looper after acting, so posted UI work has run before the next assertion. The Host keeps its
 * cheats in a CheatDataBean and adds one line to its told list for each callback, so tests check
 * both the visible rows and the exact calls the screens made, in order.
 */
package com.norvinor.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.norvinor.library.GameScreen.row;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvinor.IdRes;
import com.norvinor.StringRes;
import com.norvinor.TestApp;
import com.norvinor.ToShareCheatBean;
import com.norvinor.library.adapter.CheatExpandableAdapter;
import com.norvinor.library.bean.CheatAddResult;
import com.norvinor.library.bean.CheatChildBean;
import com.norvinor.library.bean.CheatDataBean;
import com.norvinor.library.bean.CheatGroupBean;
import com.norvinor.library.bean.Menu;
import com.norvinor.library.bean.OperateConfig;
import com.norvinor.library.database.ArchiveDatabase;
import com.norvinor.library.listener.CheatHost;
import com.pelreno.libretrodroid.GameActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The cheat screens (issue 11), played as a caller that lists FAST_CHEAT and hands in its own CheatHost: each job
 * is opened from the quick menu's cheat entry of the game screen started from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class CheatTest {
    /**
     * JUnit makes a new test instance for each test, so every test starts from the three seeded
     * groups and an empty told list; openCheats must still register it, because the cheat source
     * is held statically by OperateManager.
     */
    private final Host host = new Host();
    private GameActivity game;

    @Test
    public void openListShowsHostCheatsByTypeAndPausesCore() throws Exception {
        // While the cheat dialog is open the core is paused, and closing it resumes the core. All
        // three lists show together, custom first, then shared, then platform, and the radio
        // buttons narrow the list to one kind.
        Dialog list = openCheats();
        assertFalse(game.getRetroView().isRunning());
        assertEquals(Arrays.asList("我的生命", "分享武器", "平台金钱"), shown(list));
        click(list, IdRes.rb_share);
        assertEquals(Arrays.asList("分享武器"), shown(list));
        click(list, IdRes.rb_custom);
        assertEquals(Arrays.asList("我的生命"), shown(list));
        click(list, IdRes.btn_close);
        assertTrue(game.getRetroView().isRunning());
    }

    @Test
    public void addCheatGroupAndSeveralCheckedAndWrittenByHost() throws Exception {
        // A phone held landscape: 360 dp tall.
        RuntimeEnvironment.setQualifiers("w640dp-h360dp-land");
        Dialog list = openCheats();
        Dialog edit = insertDialog(list);
        type(edit, IdRes.et_desc, "无敌");
        type(edit, IdRes.et_code, "ZZ");
        click(edit, IdRes.btn_confirm);
        // "ZZ" fails Host.addCheat's pattern, so the dialog reports the error toast and stays
        // open, and the host has been told nothing.
        assertEquals(string(StringRes.insert_cheat_error), ShadowToast.getTextOfLatestToast());
        assertTrue(host.told.isEmpty());
        type(edit, IdRes.et_code, "4000:01");
        click(edit, IdRes.btn_confirm);
        assertEquals("无敌", shown(list).get(0));
        // Entries 1 and 2 are the two saves in Host's "save <path> <json>" form, made with
        // getCheatDataPath's "data" and getCustomCheatPath's "custom".
        assertTrue(host.told.get(1).startsWith("save data {") && host.told.get(1).contains("\"desc\":\"无敌\""));
        assertTrue(host.told.get(2).startsWith("save custom [") && host.told.get(2).contains("4000:01"));

        edit = insertDialog(list);
        type(edit, IdRes.et_desc, "道具");
        // Two taps give the group two child rows, which the loop below fills with codes 6000:01
        // and 6001:01, so child index 1 holds 6001:01.
        click(edit, IdRes.btn_insert_item);
        click(edit, IdRes.btn_insert_item);
        ListView rows = edit.findViewById(IdRes.listView);
        // The list leaves the controls below it inside the window.
        View window = edit.getWindow().getDecorView();
        // Each control's bottom edge, its window y plus its height, must be no greater than the
        // window height; if the grown list pushed them off the 360 dp screen, this check would
        // fail.
        for (int id : new int[]{IdRes.btn_cancel, IdRes.btn_confirm, IdRes.btn_insert_item, IdRes.cb_radio_mode}) {
            int[] at = new int[2];
            edit.findViewById(id).getLocationInWindow(at);
            assertTrue(at[1] + edit.findViewById(id).getHeight() <= window.getHeight());
        }
        for (int i = 0; i < 2; i++) {
            ((EditText) rows.getChildAt(i).findViewById(IdRes.et_desc)).setText("道具" + i);
            ((EditText) rows.getChildAt(i).findViewById(IdRes.et_code)).setText("600" + i + ":01");
        }
        click(edit, IdRes.btn_confirm);
        CheatGroupBean group = host.data.getCustomCheatList().get(0);
        assertEquals("道具", group.getDesc());
        assertEquals("6001:01", group.getChildren().get(1).getCheatCode());

        // The bulk input goes through Host.parseCheats, one "name=code" pair per line, giving
        // groups 甲 and 乙.
        click(insertDialog(list), IdRes.btn_insert_multiple_items);
        Dialog several = ShadowDialog.getLatestDialog();
        type(several, IdRes.et_content, "甲=7000:01\n乙=7001:02");
        click(several, IdRes.btn_confirm);
        // New groups go on top of the list while a batch keeps its own order, so the two bulk
        // groups come before the earlier 道具 and 无敌, and the seeded 我的生命 comes last.
        assertEquals(Arrays.asList("甲", "乙", "道具", "无敌", "我的生命"), shown(list).subList(0, 5));
        assertTrue(host.told.get(host.told.size() - 1).contains("7001:02"));
    }

    @Test
    public void viewEditAndDeleteCheats() throws Exception {
        Dialog list = openCheats();
        clickRow(list, "平台金钱");
        Dialog view = ShadowDialog.getLatestDialog();
        assertEquals("3000:FF", text(view, IdRes.et_code));
        // A platform cheat opens read-only: its code is shown, but the confirm button is gone.
        assertEquals(View.GONE, view.findViewById(IdRes.btn_confirm).getVisibility());
        click(view, IdRes.btn_cancel);

        clickRow(list, "我的生命");
        Dialog edit = ShadowDialog.getLatestDialog();
        type(edit, IdRes.et_code, "1000:64");
        click(edit, IdRes.btn_confirm);
        assertEquals("1000:64", host.data.getCustomCheatList().get(0).getCheatCode());
        // The edit went through Host.modifyCheat, which uses addCheat's pattern check, and the
        // custom save that followed holds the new code.
        assertTrue(host.told.get(2).contains("1000:64"));

        click(list, IdRes.rb_custom);
        // The first delete click puts the list into selection mode; only the second, after a box
        // is ticked, asks for confirmation.
        click(list, IdRes.btn_delete);
        tap(row(list, "我的生命").findViewById(IdRes.cb_selected));
        click(list, IdRes.btn_delete);
        click(ShadowDialog.getLatestDialog(), IdRes.btn_confirm);
        assertTrue(host.data.getCustomCheatList().isEmpty());
        // The host is told which groups were removed, keyed by group index; a whole group removed
        // has a null child list.
        assertEquals("removed {0=null}", host.told.get(3));
        assertEquals("save custom []", host.told.get(host.told.size() - 1));
    }

    @Test
    public void switchCheatsTellsHostItsPlaceInHostData() throws Exception {
        Dialog list = openCheats();
        click(list, IdRes.rb_share);
        clickRow(list, "分享武器");
        tap(row(list, "剑").findViewById(IdRes.cb_enable));
        tap(row(list, "枪").findViewById(IdRes.cb_enable));
        // Indexes are places in the combined custom, shared, platform order, so the shared group
        // is 1. Turning on 枪 first turns 剑 off, and the host is asked to apply once for each tap.
        assertEquals(Arrays.asList("enable 1 0 true false", "apply",
                "enable 1 0 false false", "enable 1 1 true false", "apply"), host.told);

        host.told.clear();
        click(list, IdRes.rb_custom);
        click(list, IdRes.rb_all);
        type(list, IdRes.et_filter_keyword, "平台");
        tap(row(list, "平台金钱").findViewById(IdRes.cb_enable));
        // Even with the filter showing 平台金钱 as the only row, the host gets its place 2; a group
        // with no children is reported with child -1 and isGroup true.
        assertEquals(Arrays.asList("enable 2 -1 true true", "apply"), host.told);
    }

    @Test
    public void rateCheatKeepsVoteAndSendsItToStatsHost() throws Exception {
        List<String> queries = new CopyOnWriteArrayList<>();
        // Port 0 gives a free loopback port. The handler records each query and answers with
        // {"code":0}, standing in for the stats host that the norvinor.hosts property points the
        // app at.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/Count.aspx", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            byte[] body = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("norvinor.hosts", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            Dialog list = openCheats();
            tap(row(list, "平台金钱").findViewById(IdRes.cb_enable));
            row(list, "平台金钱").findViewById(IdRes.tv_status_ok).performClick();
            // The vote is kept under cheat id 7, the id the Host constructor gave 平台金钱.
            assertEquals(1, ArchiveDatabase.getInstance().getCheatStatus(7));
            // The request is sent off the main thread, so the test polls until the server has
            // recorded a query.
            TestApp.waitFor(() -> !queries.isEmpty());
            assertTrue(queries.get(0), queries.get(0).contains("Act=Eval_EmuCheat&Id=7&isValid=true"));
        } finally {
            // Clearing the property and stopping the server here, even on failure, keeps later
            // tests off this dead address.
            System.clearProperty("norvinor.hosts");
            server.stop(0);
        }
    }

    @Test
    public void shareCheatsSendsMarketIntentAndHandlesResult() throws Exception {
        Dialog list = openCheats();
        ShadowActivity shadow = shadowOf(game);
        // Draining the queue means the next activity started for a result can only be the share
        // request.
        while (shadow.getNextStartedActivityForResult() != null) {
            // drops the app's own starts (EntryActivity's start of the game screen)
        }
        click(list, IdRes.rb_custom);
        click(list, IdRes.btn_share);
        click(list, IdRes.btn_select_all);
        click(list, IdRes.btn_share);
        TestApp.waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent intent = shadow.getNextStartedActivityForResult().intent;
        assertEquals("aiwu://com.norvinor.market/shareCheatCodesV2", intent.getDataString());
        // The id extra is the market game id 1 that TestApp.launchGame puts in the store intent.
        assertEquals(1L, intent.getLongExtra("id", 0));
        List<ToShareCheatBean> codes = (List<ToShareCheatBean>) intent.getSerializableExtra("cheat_codes");
        assertEquals("我的生命", codes.get(0).getTitle());
        assertEquals("1000:63", codes.get(0).getCode());

        // Feeding the shared codes back as a successful result triggers the prompt to delete the
        // shared cheats, which is then confirmed.
        shadow.receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("cheat_codes", new ArrayList<>(codes)));
        TestApp.idleFor(100);
        click(ShadowDialog.getLatestDialog(), IdRes.btn_confirm);
        assertTrue(host.data.getCustomCheatList().isEmpty());
        assertEquals(string(StringRes.share_cheat_delete_success_tip), ShadowToast.getTextOfLatestToast());
    }

    /** Starts the game as the app store does, with the test's menu list and host, and opens the quick menu's cheats. */
    private Dialog openCheats() throws Exception {
        // The caller's own configuration (no buttons, the cheat entry) and its host; the app's MyApp lists no cheats.
        OperateManager.setMenuConfigArray(new OperateConfig.Builder(new LinkedHashSet<>(), 0).build(), Menu.FAST_CHEAT);
        OperateManager.setCheatSource(host);
        game = TestApp.launchGame(gameFolder()).get();
        assertEquals(1L, OperateManager.marketGameId);
        TestApp.idleFor(400);
        // The first-run guide covers the screen: tap through it; it ends on the bottom menu, which back closes.
        ViewGroup content = game.findViewById(android.R.id.content);
        // The guide sits as an extra child of the content view; each click advances it, and the
        // loop ends once only the game layout remains.
        while (content.getChildCount() > 1) {
            content.getChildAt(1).performClick();
            TestApp.idleFor(100);
        }
        // The guide finishes with the bottom menu open; back closes it so the core runs and the
        // quick menu's cheat entry can be clicked.
        game.onBackPressed();
        TestApp.idleFor(100);
        assertTrue(game.getRetroView().isRunning());
        View cheats = game.findViewById(IdRes.layout_cheat);
        assertTrue(cheats.isShown());
        cheats.performClick();
        TestApp.idleFor(100);
        return ShadowDialog.getLatestDialog();
    }

    /** The game under external storage: EntryActivity refuses paths under Android/data (TestApp.gameFolder's). */
    private static File gameFolder() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "games/GAME");
        dir.mkdirs();
        Files.write(new File(dir, "GAME.EXE").toPath(), new byte[]{'M', 'Z'});
        return dir;
    }

    private Dialog insertDialog(Dialog list) {
        click(list, IdRes.btn_insert);
        return ShadowDialog.getLatestDialog();
    }

    /** The groups the list shows (rows below the fold included). */
    private static List<String> shown(Dialog list) {
        ExpandableListView rows = list.findViewById(IdRes.listView);
        List<String> names = new ArrayList<>();
        // Reading groups from the adapter instead of from child views counts rows that were never
        // laid out.
        for (int i = 0; i < rows.getExpandableListAdapter().getGroupCount(); i++) {
            names.add(((CheatGroupBean) rows.getExpandableListAdapter().getGroup(i)).getDesc());
        }
        return names;
    }

    private static void clickRow(Dialog list, String name) {
        ListView rows = list.findViewById(IdRes.listView);
        View row = row(list, name);
        // The position comes from the row view itself, so the click reaches the list's item
        // listener as a real tap on that row would.
        rows.performItemClick(row, rows.getPositionForView(row), 0);
        TestApp.idleFor(100);
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        TestApp.idleFor(100);
    }

    /** A finger's tap: the cheat rows' boxes act only on a pressed (touched) box. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // DOWN at (1, 1) inside the view and UP 50 ms later make the view pressed and then
        // clicked, which a plain performClick would not do.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        TestApp.idleFor(100);
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
        // The short idle lets text watchers, such as the filter field's, run their posted updates.
        TestApp.idleFor(50);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The caller's cheat host: its cheats in memory, what the screens tell it in a list. */
    private static class Host implements CheatHost {
        /**
         * The host's own cheats, which the screens read through getCheatData and change in place.
         */
        final CheatDataBean data = new CheatDataBean();
        /**
         * One line for each callback in call order, for example "enable 1 0 true false" or "save
         * custom []".
         */
        final List<String> told = new ArrayList<>();

        Host() {
            // One group in each list; the platform group's id 7 is what the rating test looks for
            // in the database and in the stats query.
            data.getCustomCheatList().add(new CheatGroupBean("我的生命", "1000:63"));
            data.getShareCheatList().add(new CheatGroupBean("分享武器", 0, new ArrayList<>(Arrays.asList(
                    new CheatChildBean("剑", "2000:01", 0, 0), new CheatChildBean("枪", "2000:02", 0, 0))), false));
            data.getAiWuCheatList().add(new CheatGroupBean("平台金钱", "3000:FF", 7, 0));
        }

        public boolean isEnabled() { return true; }
        public boolean isTreeMode() { return true; }
        public boolean isSimpleMode() { return false; }
        public boolean isMultipleInsertEnabled() { return true; }
        public String getCodeHint() { return "地址:值"; }
        public String getInputHint() { return "描述=地址:值"; }
        public String formatCode(String cheatCode) { return cheatCode; }
        public CheatDataBean getCheatData() { return data; }
        public String collectCheats(CheatDataBean d) { return "cheats"; }
        public void updateCheats(String cheats, CheatDataBean d) { told.add("update " + cheats); }
        public String getCheatDataPath() { return "data"; }
        public void saveCheatData(String path, String json) { told.add("save " + path + " " + json); }
        public String getCustomCheatPath() { return "custom"; }
        public void saveCustomCheats(String path, String json) { told.add("save " + path + " " + json); }

        public List<CheatGroupBean> parseCheats(String text) {
            List<CheatGroupBean> groups = new ArrayList<>();
            for (String line : text.split("\n")) {
                // Each line must contain "=", or the split throws ArrayIndexOutOfBoundsException;
                // text after a second "=" is dropped.
                groups.add(new CheatGroupBean(line.split("=")[0], line.split("=")[1]));
            }
            return groups;
        }

        public CheatAddResult addCheat(String name, String code, boolean isText) {
            // Both sides of the colon must be uppercase hex: "4000:01" passes, and "ZZ" or
            // lowercase hex fails.
            return new CheatAddResult(code.matches("[0-9A-F]+:[0-9A-F]+"), name, code, null);
        }

        public CheatAddResult modifyCheat(String name, String code, int groupIndex, CheatGroupBean group) {
            return addCheat(name, code, true);
        }

        public boolean interceptInsert(Dialog dialog, View contentView, CheatExpandableAdapter adapter, boolean isCustom) { return false; }
        public boolean interceptGroupClick(Dialog dialog, View contentView, CheatExpandableAdapter adapter, CheatGroupBean group, int groupIndex) { return false; }

        /**
         * Records the group and child place and both flags, as the switch test compares them
         * verbatim.
         */
        public void setCheatEnable(int groupIndex, int childIndex, boolean enable, boolean isGroup) {
            told.add("enable " + groupIndex + " " + childIndex + " " + enable + " " + isGroup);
        }

        public void applyCheats(boolean flag) { told.add("apply"); }
        public void setCheatChanged(boolean changed) { told.add("changed " + changed); }
        public void recordRemoved(LinkedHashMap<Integer, List<Integer>> removed) { told.add("removed " + removed); }
    }
}
