/*
 * Save record that adds a kind code (normal 0, quick 1, auto 2, cloud 9) to the slot, name, file
 * time and picture and file paths that the superclass keeps.
 */
package com.norvinor.library.bean;

/**
 * @Description 存档操作
 */
public class ArchiveBean extends BaseLocalArchiveBean {
    /**
     * 存档
     */
    public static final int NORMAL = 0;
    /**
     * 快速存档
     */
    public static final int FAST = 1;
    /**
     * 自动存档
     */
    public static final int AUTO = 2;
    /**
     * 云存档
     */
    public static final int NETWORK= 9;
    /**
     * Marker with no members; it only tags the int field, and nothing here checks that a stored
     * value is one of the codes above.
     */
    public @interface Type {
    }

    /**
     * 存档类型 {@link Type}
     */
    @ArchiveBean.Type
    private int type;

    public ArchiveBean() {
    }

    public ArchiveBean(int type, int slot, String name, String fileTime, String localPicturePath, String localFilePath) {
        super(slot, name, fileTime, localPicturePath, localFilePath);
        this.type = type;
    }

    /**
     * 存档类型 {@link Type}
     */
    public int getType() {
        return type;
    }

    /**
     * 存档类型 {@link Type}
     */
    public void setType(int type) {
        this.type = type;
    }
}
