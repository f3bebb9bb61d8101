/*
 * Read, delete and cover take an archive id while share takes the whole bean, as ArchiveAdapter's
 * listener does; getArchives supplies the entries, and insertArchive takes no argument.
 */
package com.norvinor.library.listener;

import com.norvinor.library.bean.ArchiveBean;

import java.util.List;

/**
 * Archive slot actions behind the archive list dialog.
 */
public interface ArchiveView {
    public boolean shouldPauseOnDialog();
    public void shareArchive(ArchiveBean archiveBean);
    public void readArchive(int id);
    public void insertArchive();
    public void deleteArchive(int id);
    public void coverArchive(int id);
    public List<ArchiveBean> getArchives();
}
