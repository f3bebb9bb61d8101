/*
 * Holds one stored save-slot row, adding the description, upload time and row timestamp to the
 * fields kept by BaseLocalArchiveBean.
 */
package com.norvinor.library.database.bean;

import com.norvinor.library.bean.BaseLocalArchiveBean;

public class LocalArchiveRecord extends BaseLocalArchiveBean {
    private String content;
    private String uploadTime;
    private String timestamp;

    /**
     * Leaves timestamp null. ArchiveDatabase.getArchive uses the eight-argument form, which also
     * fills it.
     */
    public LocalArchiveRecord(int id, String name, String content, String fileTime, String localPicturePath, String localFilePath, String uploadTime) {
        super(id, name, fileTime, localPicturePath, localFilePath);
        this.uploadTime = uploadTime;
        this.content = content;
    }

    public LocalArchiveRecord(int id, String name, String content, String fileTime, String localPicturePath, String localFilePath, String uploadTime, String timestamp) {
        super(id, name, fileTime, localPicturePath, localFilePath);
        this.uploadTime = uploadTime;
        this.timestamp = timestamp;
        this.content = content;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public String getContent() {
        return content;
    }
}
