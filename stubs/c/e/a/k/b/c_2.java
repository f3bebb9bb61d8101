package c.e.a.k.b;

import c.e.a.d.b_2;
import c.e.a.j.d_2;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for OkGo's {@code request.base.Request<T, R>}, GET only. Parameters go into the query in
 * insertion order (URL-encoded UTF-8; setting a key again replaces its value). {@link #e} runs the call
 * asynchronously and delivers the callbacks on the main thread; a non-2xx answer is an error with the
 * HTTP code, a failure without an answer an error with code -1.
 */
@SuppressWarnings("unchecked")
public abstract class c_2<T, R extends c_2> {
    private final String url;
    private Object tag;
    private OkHttpClient client;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();

    public c_2(String url) {
        this.url = url;
    }

    /** tag(tag), used by c.e.a.a.h().a(tag) */
    public R x(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** client(client) */
    public R d(OkHttpClient client) {
        this.client = client;
        return (R) this;
    }

    /** params(key, int) */
    public R t(String key, int value) {
        return v(key, String.valueOf(value));
    }

    /** params(key, long) */
    public R u(String key, long value) {
        return v(key, String.valueOf(value));
    }

    /** params(key, String) */
    public R v(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    /** params(key, boolean) */
    public R w(String key, boolean value) {
        return v(key, String.valueOf(value));
    }

    /** headers(name, value) */
    public R r(String name, String value) {
        headers.put(name, value);
        return (R) this;
    }

    /** execute(callback): asynchronous */
    public void e(final b_2<T> callback) {
        final c.e.a.a okGo = c.e.a.a.h();
        okGo.post(null, false, new Runnable() {
            @Override
            public void run() {
                callback.e(c_2.this);
            }
        });
        final Call call;
        try {
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                urlBuilder.setQueryParameter(param.getKey(), param.getValue());
            }
            Request.Builder builder = new Request.Builder().url(urlBuilder.build()).tag(tag).get();
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            // A request given no client falls back to a plain OkHttpClient with OkHttp's own
            // default timeouts, whereas OkGo uses the client set at its init, which otherwise has
            // 60-second timeouts.
            call = (client != null ? client : okGo.defaultClient()).newCall(builder.build());
        } catch (final IllegalArgumentException e) {
            // A malformed URL: an error without an answer.
            deliver(okGo, null, callback, new d_2<T>(null, -1, e), false);
            return;
        }
        okGo.register(call, tag);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(okGo, call, callback, new d_2<T>(null, -1, e), false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                d_2<T> result;
                boolean success = false;
                try {
                    if (!response.isSuccessful()) {
                        result = new d_2<>(null, response.code(),
                                new IOException("HTTP " + response.code() + " " + response.request().url()));
                    } else {
                        okGo.setConverting(call);
                        result = new d_2<>(callback.g(response), response.code(), null);
                        success = true;
                    }
                } catch (Throwable t) {
                    result = new d_2<>(null, response.code(), t);
                } finally {
                    okGo.setConverting(null);
                    response.close();
                }
                deliver(okGo, call, callback, result, success);
            }
        });
    }

    private void deliver(c.e.a.a okGo, Call call, final b_2<T> callback, final d_2<T> result, final boolean success) {
        okGo.post(call, true, new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.c(result);
                } else {
                    callback.b(result);
                }
                callback.d();
            }
        });
    }
}
