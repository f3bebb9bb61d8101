package com.norvinor.library.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.norvinor.library.AiwuApplication;
import com.norvinor.library.bean.BaseOperateButtonBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 文件工具类
 */
public class FileUtils {

    /**
     * 解压进度回调
     */
    public interface ProgressCallback {
        /**
         * @param done     已解压的字节数
         * @param total    全部文件解压后的字节数
         * @param progress 百分比 0-100
         */
        void onProgress(long done, long total, int progress);
    }

    /**
     * null, "" and whitespace only are blank.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    /**
     * 创建目录（含父目录），已存在时返回 true
     */
    public static boolean createDir(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean prepareDir(String path) {
        return createDir(new File(path));
    }

    /**
     * 创建目录，失败时抛出异常
     */
    public static void ensureDirectory(File dir) throws IOException {
        if (!createDir(dir)) {
            throw new IOException("无法创建目录：" + dir.getAbsolutePath());
        }
    }

    /**
     * 文件不存在时创建（含父目录）
     *
     * @return 之后是否存在该文件
     */
    public static boolean createOrExistsFile(File file) {
        if (file.exists()) {
            return file.isFile();
        }
        File parent = file.getParentFile();
        if (parent != null) {
            createDir(parent);
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 文件大小，不存在时为 0
     */
    public static long getFileSize(String path) {
        return new File(path).length();
    }

    /**
     * 复制文件，目标的父目录不存在时先创建
     *
     * @return 是否成功
     */
    public static boolean copyFile(File src, File dest) {
        File parent = dest.getParentFile();
        if (parent != null) {
            createDir(parent);
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long count = 0;
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
            count += len;
        }
        return count;
    }

    /**
     * 列出目录下符合条件的文件，并排序。目录不存在时返回空列表
     */
    public static List<File> listFiles(File dir, FileFilter filter, Comparator<File> comparator) {
        File[] files = dir.listFiles(filter);
        if (files == null) {
            return new ArrayList<>();
        }
        List<File> list = new ArrayList<>(Arrays.asList(files));
        Collections.sort(list, comparator);
        return list;
    }

    /**
     * 加载缩略图，宽高不超过 maxWidth x maxHeight，失败时返回 null
     */
    public static Bitmap loadThumbnail(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // Powers of two, which the decoder uses as they are.
        int sampleSize = 1;
        while (options.outWidth / sampleSize > maxWidth || options.outHeight / sampleSize > maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 文件的 MD5（小写十六进制），出错时返回 ""
     */
    public static String getFileMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder builder = new StringBuilder();
            for (byte b : digest.digest()) {
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 通过序列化深拷贝，null 返回 null，失败时也返回 null
     */
    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T deepCopy(T src) {
        if (src == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(src);
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            return (T) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 深拷贝按钮，null 时返回空集合
     */
    public static LinkedHashSet<BaseOperateButtonBean> copyButtons(LinkedHashSet<BaseOperateButtonBean> buttons) {
        LinkedHashSet<BaseOperateButtonBean> copy = deepCopy(buttons);
        return copy == null ? new LinkedHashSet<BaseOperateButtonBean>() : copy;
    }

    /**
     * 解压到 zip 所在目录下与其同名（去掉后缀）的文件夹，保留 zip 内的目录结构，已有文件被覆盖
     *
     * @return 解压文件夹的路径，失败时为 null
     */
    public static String unzip(String zipPath, ProgressCallback callback) {
        File zip = new File(zipPath);
        String name = zip.getName();
        int dot = name.lastIndexOf('.');
        File destDir = new File(zip.getParentFile(), dot > 0 ? name.substring(0, dot) : name);
        try (ZipFile zipFile = new ZipFile(zip)) {
            extract(zipFile, destDir, false, true, false, callback, new ArrayList<String>());
            return destDir.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解压到 zip 所在目录，并列出解压出的文件（按 zip 内的顺序）。
     * A file that cannot be opened as a zip is not extracted: the list then holds only its own
     * path. If extraction fails part way, the files extracted so far are listed.
     *
     * @param flatten     true 时忽略 zip 内的目录，文件都放在 zip 所在目录
     * @param copy        true 时总是写出每个文件；false 时已存在且大小相同的文件不再写出
     * @param cleanOnExit true 时解压出的文件在进程退出时删除
     */
    public static List<String> unzipToList(String zipPath, boolean flatten, boolean copy, boolean cleanOnExit,
                                           ProgressCallback callback) {
        File zip = new File(zipPath);
        List<String> list = new ArrayList<>();
        ZipFile zipFile;
        try {
            zipFile = new ZipFile(zip);
        } catch (IOException e) {
            list.add(zipPath);
            return list;
        }
        try {
            extract(zipFile, zip.getAbsoluteFile().getParentFile(), flatten, copy, cleanOnExit, callback, list);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                zipFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    private static void extract(ZipFile zipFile, File destDir, boolean flatten, boolean copy, boolean cleanOnExit,
                                ProgressCallback callback, List<String> extracted) throws IOException {
        long total = 0;
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            long size = entries.nextElement().getSize();
            if (size > 0) {
                total += size;
            }
        }
        long done = 0;
        int lastProgress = -1;
        entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            String name = entry.getName();
            if (entry.isDirectory()) {
                if (!flatten) {
                    createDir(new File(destDir, name));
                }
                continue;
            }
            File destFile = new File(destDir, flatten ? new File(name).getName() : name);
            if (copy || !destFile.isFile() || destFile.length() != entry.getSize()) {
                File parent = destFile.getParentFile();
                if (parent != null) {
                    createDir(parent);
                }
                try (InputStream in = zipFile.getInputStream(entry); OutputStream out = new FileOutputStream(destFile)) {
                    done += copy(in, out);
                }
            } else {
                done += destFile.length();
            }
            if (cleanOnExit) {
                destFile.deleteOnExit();
            }
            extracted.add(destFile.getAbsolutePath());
            // Reported when the percentage changes, after each file.
            int progress = total > 0 ? (int) (Math.min(done, total) * 100 / total) : 100;
            if (progress != lastProgress) {
                lastProgress = progress;
                callback.onProgress(done, total, progress);
            }
        }
    }

    /**
     * Uri 转文件。
     * A file Uri gives its own file. A content Uri is copied into the app's cache directory under
     * its display name, and that copy is returned. Any other Uri, or a failed copy, gives null.
     */
    public static File uriToFile(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        Context context = AiwuApplication.getContext();
        ContentResolver resolver = context.getContentResolver();
        String name = null;
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        }
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        File file = new File(context.getCacheDir(), name);
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            FileUtils.copy(in, out);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
