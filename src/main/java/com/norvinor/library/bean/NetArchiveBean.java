package com.norvinor.library.bean;

/**
 * A shared save archive as the server describes it (the data of Get.aspx?Act=getSaveShare).
 */
public class NetArchiveBean {
    private int id;
    /**
     * 存档名称
     */
    private String name;
    /**
     * 存档描述
     */
    private String content;
    /**
     * 封面图片地址，可为空
     */
    private String cover;
    /**
     * 存档文件地址，以.zip结尾时下载后解压
     */
    private String fileLink;
    /**
     * 存档文件的MD5，为空时不校验
     */
    private String md5;
    /**
     * 上传时间
     */
    private String fileTime;

    public NetArchiveBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getFileLink() {
        return fileLink;
    }

    public void setFileLink(String fileLink) {
        this.fileLink = fileLink;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getFileTime() {
        return fileTime;
    }

    public void setFileTime(String fileTime) {
        this.fileTime = fileTime;
    }
}
