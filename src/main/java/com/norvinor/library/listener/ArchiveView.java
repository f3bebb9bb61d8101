package com.norvinor.library.listener;

import com.norvinor.library.bean.ArchiveBean;

import java.util.List;

/**
 * Holds the list of archives and the current page index for an archive screen.
 */
public interface ArchiveView {
    public boolean hasArchives();
    public void addArchive(ArchiveBean archiveBean);
    public void setPageIndex(int pageIndex);
    public void clearArchives();
    public void removeArchive(int id);
    public void openArchive(int id);
    public List<ArchiveBean> getArchives();
}
