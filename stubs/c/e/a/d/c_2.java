package c.e.a.d;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in for OkGo's {@code callback.FileCallback}: streams the body to destFileDir/destFileName (an old
 * file there is deleted first) and returns the File. With no destFileName the name comes from
 * Content-Disposition, else from the last segment of the URL's path. Progress goes to f on the main
 * thread, at most every 300 ms and once at the end, and only when the length is known.
 */
public abstract class c_2 extends a<File> {
    private final String destFileDir;
    private final String destFileName;

    public c_2(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File g(Response response) throws Throwable {
        String fileName = destFileName;
        if (fileName == null || fileName.isEmpty()) {
            fileName = getNetFileName(response);
        }
        File dir = new File(destFileDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, fileName);
        if (file.exists() && !file.delete()) {
            throw new IOException("cannot delete " + file);
        }
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("no body");
        }
        long total = body.contentLength();
        long current = 0;
        long lastReport = 0;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                current += len;
                long now = System.currentTimeMillis();
                if (total > 0 && (now - lastReport >= 300 || current >= total)) {
                    lastReport = now;
                    report(current * 1f / total);
                }
            }
            out.flush();
        }
        return file;
    }

    private void report(float fraction) {
        final c.e.a.j.c_2 progress = new c.e.a.j.c_2();
        progress.f = fraction;
        c.e.a.a.h().post(null, false, new Runnable() {
            @Override
            public void run() {
                f(progress);
            }
        });
    }

    private static String getNetFileName(Response response) {
        String name = null;
        String disposition = response.header("Content-Disposition");
        if (disposition != null) {
            int index = disposition.toLowerCase().indexOf("filename=");
            if (index != -1) {
                name = disposition.substring(index + "filename=".length());
                int end = name.indexOf(';');
                if (end != -1) {
                    name = name.substring(0, end);
                }
                name = name.trim().replace("\"", "");
            }
        }
        if (name == null || name.isEmpty()) {
            java.util.List<String> segments = response.request().url().pathSegments();
            name = segments.get(segments.size() - 1);
        }
        // Only the name: a server name cannot lead out of destFileDir.
        name = new File(name).getName();
        return name.isEmpty() ? "nofilename" : name;
    }
}
