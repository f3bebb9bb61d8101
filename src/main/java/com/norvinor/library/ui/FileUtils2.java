package com.norvinor.library.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.norvinor.library.AiwuApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils2 {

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
