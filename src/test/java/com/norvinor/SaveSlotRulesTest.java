/*
 * Checks how SaveStateManager lists save slots from the files in the game folder, and how
 * ArchiveDatabase stores archive records and cheat switches. Before each test,
 * OperateManager.romPath is pointed at an exe in the game folder, since the slot listing follows
 * that static path. After the test, the previous value is put back.
 */
package com.norvinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.norvinor.library.OperateManager;
import com.norvinor.library.bean.ArchiveBean;
import com.norvinor.library.database.ArchiveDatabase;
import com.norvinor.library.database.bean.LocalArchiveRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules of the save slots (ArchiveManager through SaveStateManager) and of the archive database. */
@RunWith(RobolectricTestRunner.class)
public class SaveSlotRulesTest {

    /**
     * The singleton, so every test uses the same manager instance.
     */
    private final SaveStateManager slots = SaveStateManager.getInstance();
    private File dir;
    /**
     * Holds the static romPath from before the test, so that leave can restore it.
     */
    private String romPath;

    @Before
    public void game() throws IOException {
        dir = TestApp.gameFolder("SLOTS");
        romPath = OperateManager.romPath;
        OperateManager.romPath = new File(dir, "SLOTS.EXE").getAbsolutePath();
    }

    @After
    public void leave() {
        OperateManager.romPath = romPath;
    }

    @Test
    public void slotsListFastAutoThenByNumberWithTheirNamesAndTypes() throws IOException {
        // Slots are created out of order, so the expected list proves the sorting. Slot 0 is fast,
        // 10 is auto, small numbers are normal and sorted by number, and 10001 and above are net
        // slots.
        for (int slot : new int[]{3, 10001, 10, 10002, 0, 1}) {
            touch(slot + ".sav");
        }
        // Names that aren't a slot file are not listed.
        touch("x.sav");
        touch("2.png");
        new File(dir, "other.sav").createNewFile();
        // Only slot 10001 gets a database record; 10002 has none and so falls back to the numbered
        // net name.
        ArchiveDatabase.getInstance().saveArchive(new LocalArchiveRecord(10001, "Boss", "", null, null, null, null));

        Application app = RuntimeEnvironment.getApplication();
        List<ArchiveBean> list = slots.getArchives();
        List<String> seen = new ArrayList<>();
        for (ArchiveBean a : list) {
            seen.add(a.getId() + " " + a.getType() + " " + a.getName() + " "
                    + new File(a.getLocalFilePath()).getName() + " " + new File(a.getLocalPicturePath()).getName());
        }
        // Each entry reads id, type, name, file and picture: fast is type 1, auto 2, normal 0 and
        // net 9. The picture name is derived from the slot number even though no picture file was
        // made for these slots.
        assertEquals(Arrays.asList(
                "0 1 " + app.getString(R.string.fast_archive) + " " + name(0, ".sav") + " " + name(0, ".png"),
                "10 2 " + app.getString(R.string.auto_archive) + " " + name(10, ".sav") + " " + name(10, ".png"),
                "1 0 " + app.getString(R.string.normal_archive, 1) + " " + name(1, ".sav") + " " + name(1, ".png"),
                "3 0 " + app.getString(R.string.normal_archive, 3) + " " + name(3, ".sav") + " " + name(3, ".png"),
                "10001 9 Boss " + name(10001, ".sav") + " " + name(10001, ".png"),
                "10002 9 " + app.getString(R.string.net_archive, 10002) + " " + name(10002, ".sav") + " " + name(10002, ".png")),
                seen);
    }

    @Test
    public void databaseUpdatesOrAddsArchivesAndKeepsCheatSwitches() {
        ArchiveDatabase db = ArchiveDatabase.getInstance();
        // Deletes first, so the test starts with no record for 10005.
        db.deleteArchive(10005);
        assertNull(db.getArchive(10005));
        // A missing record gives an empty name rather than null.
        assertEquals("", db.getArchiveName(10005));

        db.saveArchive(new LocalArchiveRecord(10005, "first", "c1", "2024/01/01 10:00", "p", "f", "u"));
        // Saving the same id again replaces the first record instead of adding a second one, which
        // is why the next delete removes exactly one row.
        db.saveArchive(new LocalArchiveRecord(10005, "second", "c2", "2024/01/02 10:00", "p", "f", "u"));
        LocalArchiveRecord record = db.getArchive(10005);
        assertEquals("second", record.getName());
        assertEquals("c2", record.getContent());
        assertEquals("2024/01/02 10:00", record.getFileTime());
        assertEquals("second", db.getArchiveName(10005));
        // deleteArchive returns the number of rows removed: 1 for the record, then 0 once it is
        // gone.
        assertEquals(1, db.deleteArchive(10005));
        assertEquals(0, db.deleteArchive(10005));
        assertEquals("", db.getArchiveName(10005));

        // Cheats: 0 never set, 1 on, 2 off; setting again replaces.
        assertEquals(0, db.getCheatStatus(77L));
        db.setCheatStatus(77L, true);
        assertEquals(1, db.getCheatStatus(77L));
        db.setCheatStatus(77L, false);
        assertEquals(2, db.getCheatStatus(77L));
        // Cheat status is kept per game id, so setting 77 leaves 78 unset.
        assertEquals(0, db.getCheatStatus(78L));
    }

    /**
     * The file name the listing is expected to report for a slot and extension.
     */
    private static String name(int slot, String ext) {
        return "25state_version_0_" + slot + ext;
    }

    /** Creates the slot file (or picture) "25state_version_0_" + rest. */
    private void touch(String rest) throws IOException {
        new File(dir, "25state_version_0_" + rest).createNewFile();
    }
}
