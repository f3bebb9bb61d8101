/*
 * Lists, loads, saves, shares and deletes save files kept in numbered slots, while subclasses
 * supply the base directory, the file and picture names for each slot, and a file-name regex whose
 * first group is the slot number. Paths are built by joining the base directory and a slot's file
 * name. getArchives turns each matching file into an ArchiveBean with a display name, type,
 * modified time and picture path. The actual loading and saving is handed to an ArchiveListener,
 * and the operations that need it are skipped while none is set. Network slots read their names
 * from ArchiveDatabase, and deleting a slot also removes its database row.
 */
package com.norvinor.library.archive;

import android.text.TextUtils;
import android.text.format.DateFormat;

import com.norvinor.R;
import com.norvinor.library.AiwuApplication;
import com.norvinor.library.OperateManager;
import com.norvinor.library.ShareHelper;
import com.norvinor.library.bean.ArchiveBean;
import com.norvinor.library.database.ArchiveDatabase;
import com.norvinor.library.listener.ArchiveView;
import com.norvinor.library.ui.FileUtils;
import com.norvinor.library.ui.ToastUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ArchiveManager implements ArchiveView {
    /**
     * 最小的存档序号
     */
    protected int minSlot = 1;

    /**
     * 最大的存档序号
     */
    protected int maxSlot = 9;

    /**
     * 排序
     */
    protected Comparator<File> fileComparator;

    /**
     * Receives load and save requests. It stays null until setListener is called, and every method
     * here that would call it checks for null first.
     */
    private ArchiveListener listener;

    /**
     * Returns null for a missing file or for a name the pattern does not fully match. Otherwise it
     * parses group 1 as the slot, so that group must hold only digits within int range or parseInt
     * throws. The time text comes from the file's last-modified time, formatted as year/month/day
     * hour:minute.
     */
    private ArchiveBean toArchiveBean(File file) {
        if (!file.exists()) {
            return null;
        }
        Matcher matcher = Pattern.compile(getFileNamePattern()).matcher(file.getName());
        if (!matcher.matches()) {
            return null;
        }
        int slot = Integer.parseInt(matcher.group(1));
        String name = getArchiveName(slot);
        @ArchiveBean.Type final int type = getArchiveType(slot);
        final String time = DateFormat.format("yyyy/MM/dd HH:mm", file.lastModified()).toString();
        final String picturePath = getPicturePath(slot);
        return new ArchiveBean(type, slot, name, time, picturePath, file.getAbsolutePath());
    }

    /**
     * Adds a slash only when the base directory lacks one, so "/data/saves" and "/data/saves/"
     * both give "/data/saves/" followed by getFileName(slot).
     */
    private String getArchivePath(int slot) {
        String path = getBaseDir();
        if (!path.endsWith("/")) {
            path += "/";
        }
        return path + getFileName(slot);
    }

    protected abstract String getFileNamePattern();

    protected abstract String getBaseDir();

    protected abstract String getFileName(int slot);

    /**
     * Slots 0 and 10 get fixed resource names. Slots from 10000 up take the name stored in
     * ArchiveDatabase, and fall back to a resource string formatted with the slot number when the
     * database returns an empty string. Every other slot gets the normal name formatted with its
     * number, e.g. slot 3.
     */
    protected String getArchiveName(int slot) {
        if (slot == 0) {
            return AiwuApplication.getContext().getString(R.string.fast_archive);
        }
        if (slot == 10) {
            return AiwuApplication.getContext().getString(R.string.auto_archive);
        }
        if (slot >= 10000) {
            String archiveName = ArchiveDatabase.getInstance().getArchiveName(slot);
            if (TextUtils.isEmpty(archiveName)) {
                return AiwuApplication.getContext().getString(R.string.net_archive, slot);
            } else {
                return archiveName;
            }
        }
        return AiwuApplication.getContext().getString(R.string.normal_archive, slot);
    }

    /**
     * Returns null when the subclass gives no picture name for the slot. That null is then passed
     * on as the picture path to ArchiveListener.saveArchive.
     */
    private String getPicturePath(int slot) {
        if (TextUtils.isEmpty(getPictureName(slot))) {
            return null;
        }
        String path = getBaseDir();
        if (!path.endsWith("/")) {
            path += "/";
        }
        return path + getPictureName(slot);
    }


    protected abstract String getPictureName(int slot);

    /**
     * Codes must stay in step with getArchiveName: FAST for slot 0, AUTO for slot 10, NETWORK for
     * network slots and NORMAL for the rest.
     */
    @ArchiveBean.Type
    protected int getArchiveType(int slot) {
        if (slot == 0) {
            return ArchiveBean.FAST;
        } else if (slot == 10) {
            return ArchiveBean.AUTO;
        } else if (slot >= 10000) {
            return ArchiveBean.NETWORK;
        } else {
            return ArchiveBean.NORMAL;
        }
    }

    @Override
    public boolean shouldPauseOnDialog() {
        return true;
    }

    @Override
    public void shareArchive(ArchiveBean archive) {
        // Sharing goes through ShareHelper and needs a listener to be set, though the listener
        // itself is not called.
        if (this.listener != null) {
            ShareHelper.shareArchive(archive);
        }
    }

    @Override
    public void readArchive(int index) {
        if (this.listener != null) {
            this.listener.loadArchive(index, getArchivePath(index));
        }
    }

    @Override
    public void insertArchive() {
        // Picks the lowest slot from minSlot to maxSlot whose file does not exist. With the
        // defaults 1..9 and files for slots 1 and 2 present, slot 3 is saved. When every slot is
        // taken, the full message is shown whether or not a listener is set.
        int slot = -1;
        for (int i = minSlot; i <= maxSlot; ++i) {
            if (!new File(getArchivePath(i)).exists()) {
                slot = i;
                break;
            }
        }
        if (slot == -1) {
            ToastUtils.showToast(R.string.insert_archive_error_full);
        } else if (this.listener != null) {
            this.listener.saveArchive(slot, getArchivePath(slot), getPicturePath(slot));
        }
    }

    @Override
    public void deleteArchive(int index) {
        // Needs no listener. It removes the save file, then its picture when one is named, then
        // the slot's row in ArchiveDatabase.
        new File(getArchivePath(index)).delete();
        String picturePath = getPicturePath(index);
        if (!TextUtils.isEmpty(picturePath)) {
            new File(picturePath).delete();
        }
        ArchiveDatabase.getInstance().deleteArchive(index);
    }

    @Override
    public void coverArchive(int index) {
        if (this.listener != null) {
            this.listener.saveArchive(index, getArchivePath(index), getPicturePath(index));
        }
    }

    @Override
    public List<ArchiveBean> getArchives() {
        File baseDir = new File(getBaseDir());
        // Compiled once per call and shared by the file filter and, when it is built here, by the
        // default comparator.
        Pattern pattern = Pattern.compile(getFileNamePattern());
        // A subclass may set fileComparator beforehand; otherwise the default is built on the
        // first call and kept, holding that call's pattern. Comparing 0 with 10 reaches the last
        // branch and gives -10, while 10 against 5 gives -1, so the order is 0, 10, 1, 2, and so
        // on up to 10000 and beyond.
        if (fileComparator == null) {
            fileComparator = new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    Matcher matcher1 = pattern.matcher(o1.getName());
                    Matcher matcher2 = pattern.matcher(o2.getName());
                    if (matcher1.matches() && matcher2.matches()) {

                        long slot1 = Long.parseLong(matcher1.group(1));

                        long slot2 = Long.parseLong(matcher2.group(1));
                        if (slot1 == 10 && slot2 != 0) {
                            return -1;
                        } else if (slot1 != 0 && slot2 == 10) {
                            return 1;
                        } else {
                            return (int) (slot1 - slot2);
                        }
                    } else {
                        // Names the pattern does not match compare as equal, and the filter below
                        // keeps only matching files anyway.
                        return 0;
                    }
                }
            };
        }
        List<File> fileList = FileUtils.listFiles(baseDir, new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pattern.matcher(pathname.getName()).matches();
            }
        }, fileComparator);
        List<ArchiveBean> archiveList = new ArrayList<>();
        // Files that toArchiveBean rejects, such as one deleted after listing, are dropped instead
        // of adding a null.
        for (File file : fileList) {
            ArchiveBean bean = toArchiveBean(file);
            if (bean != null) {
                archiveList.add(bean);
            }
        }

        return archiveList;
    }

    /**
     * Each call replaces the listener and passes this manager to
     * OperateManager.setArchiveProvider. Passing null turns off the listener-driven operations.
     */
    public void setListener(ArchiveListener listener) {
        this.listener = listener;
        OperateManager.setArchiveProvider(this);
    }

    public void loadFastArchive() {
       loadFastArchive(true);
    }

    /**
     * Slot 0 is the fast slot. Without a listener nothing happens, not even a toast. A missing
     * slot-0 file gives a not-found message only when showToast is true.
     */
    public void loadFastArchive(boolean showToast) {
        if (this.listener == null) {
            return;
        }
        String path = getArchivePath(0);
        if (!new File(path).exists()) {
            if (showToast) {
                ToastUtils.showToast(R.string.emu_lib_no_fast_archive);
            }
            return;
        }
        this.listener.loadArchive(0, path);
        if (showToast) {
            ToastUtils.showToast(R.string.load_fast_archive);
        }
    }

    public void saveFastArchive() {
        saveFastArchive(true);
    }

    /**
     * Asks the listener to save slot 0 with its picture path. The confirmation toast depends only
     * on showToast, so it also appears when no listener is set.
     */
    public void saveFastArchive(boolean showToast) {
        if (this.listener != null) {
            this.listener.saveArchive(0, getArchivePath(0), getPicturePath(0));
        }
        if (showToast) {
            ToastUtils.showToast(R.string.save_fast_archive);
        }
    }

    /**
     * Both calls get the slot number and the path built from the base directory. pngPath is null
     * when the subclass names no picture for that slot.
     */
    public interface ArchiveListener {
        void loadArchive(int index, String path);

        void saveArchive(int index, String path, String pngPath);
    }
}
