package com.norvinor.library.bean;

/**
 * @Description 本地存档的基类
 */
public class BaseLocalArchiveBean {
    /**
     * 存档位，同时是数据库id
     */
    private int id;
    /**
     * 名称
     */
    private String name;
    /**
     * 存档时间，"yyyy/MM/dd HH:mm"
     */
    private String fileTime;
    /**
     * 截图路径，可能为null
     */
    private String localPicturePath;
    /**
     * 存档文件路径
     */
    private String localFilePath;

    public BaseLocalArchiveBean() {
    }

    public BaseLocalArchiveBean(int id, String name, String fileTime, String localPicturePath, String localFilePath) {
        this.id = id;
        this.name = name;
        this.fileTime = fileTime;
        this.localPicturePath = localPicturePath;
        this.localFilePath = localFilePath;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFileTime() {
        return fileTime;
    }

    public String getLocalPicturePath() {
        return localPicturePath;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }
}
