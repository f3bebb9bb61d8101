package com.norvinor.library;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 解压方式：0 不解压直接启动，1 解压到文件夹（FileUtils.unzip），2 解压并列出文件（FileUtils.unzipToList）
 */
@IntDef({UnzipType.NONE, UnzipType.UNZIP, UnzipType.UNZIP_TO_LIST})
@Retention(RetentionPolicy.SOURCE)
public @interface UnzipType {
    int NONE = 0;
    int UNZIP = 1;
    int UNZIP_TO_LIST = 2;
}
