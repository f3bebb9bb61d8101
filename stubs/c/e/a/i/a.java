package c.e.a.i;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in for OkGo's {@code interceptor.HttpLoggingInterceptor}: logs requests and answers through
 * java.util.logging under the tag, at the color level. BODY logs only text bodies, by peeking, so that a
 * file download is not buffered.
 */
public class a implements okhttp3.Interceptor {

    /** HttpLoggingInterceptor.Level */
    public enum a_2 {
        NONE, BASIC, HEADERS, BODY
    }

    private final Logger logger;
    private volatile a_2 printLevel = a_2.NONE;
    private volatile Level colorLevel = Level.INFO;

    public a(String tag) {
        logger = Logger.getLogger(tag);
    }

    /** setPrintLevel */
    public void h(a_2 level) {
        printLevel = level;
    }

    /** setColorLevel */
    public void g(Level level) {
        colorLevel = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        a_2 level = printLevel;
        if (level == a_2.NONE) {
            return chain.proceed(request);
        }
        boolean logHeaders = level == a_2.HEADERS || level == a_2.BODY;
        // Unlike OkGo's own interceptor, which also logs the request body and how many
        // milliseconds the call took, this one logs only the request and answer lines, the
        // headers, and up to 64 KiB of a text or JSON answer.
        log("--> " + request.method() + ' ' + request.url());
        if (logHeaders) {
            logHeaders(request.headers());
        }
        Response response = chain.proceed(request);
        log("<-- " + response.code() + ' ' + response.message() + ' ' + response.request().url());
        if (logHeaders) {
            logHeaders(response.headers());
        }
        ResponseBody body = response.body();
        MediaType type = body != null ? body.contentType() : null;
        if (level == a_2.BODY && type != null
                && ("text".equals(type.type()) || type.subtype().contains("json"))) {
            log(response.peekBody(64 * 1024).string());
        }
        return response;
    }

    private void logHeaders(Headers headers) {
        for (int i = 0; i < headers.size(); i++) {
            log("\t" + headers.name(i) + ": " + headers.value(i));
        }
    }

    private void log(String message) {
        logger.log(colorLevel, message);
    }
}
