package c.e.a;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * Stand-in for OkGo ({@code com.lzy.okgo.OkGo}, 3.x), which is not served by any registry; the obfuscated
 * name is kept so that the callers compile untouched. Only the members the app calls, plus the little the
 * request and callback classes of this stand-in need: a registry of running calls by tag (so that a tag is
 * cancelled on whatever client carried the call) and the delivery to the Android main thread.
 */
public class a {
    private static final a INSTANCE = new a();

    /** Running calls and their tags; a call leaves when its last callback is delivered or dropped. */
    private final Map<Call, Object> calls = new HashMap<>();
    /** The call whose response the current worker thread is converting (see {@link #post(Call, boolean, Runnable)}). */
    private final ThreadLocal<Call> converting = new ThreadLocal<>();
    private OkHttpClient defaultClient;

    /** OkGo.getInstance() */
    public static a h() {
        return INSTANCE;
    }

    /**
     * OkGo.cancelTag(tag): cancels the queued and running calls started with this tag. They deliver no
     * further callbacks.
     */
    public void a(Object tag) {
        if (tag == null) {
            return;
        }
        List<Call> toCancel = new ArrayList<>();
        synchronized (calls) {
            for (Map.Entry<Call, Object> entry : calls.entrySet()) {
                if (tag.equals(entry.getValue())) {
                    toCancel.add(entry.getKey());
                }
            }
        }
        for (Call call : toCancel) {
            call.cancel();
        }
    }

    /** The client of requests that were given none. */
    public synchronized OkHttpClient defaultClient() {
        if (defaultClient == null) {
            defaultClient = new OkHttpClient();
        }
        return defaultClient;
    }

    public void register(Call call, Object tag) {
        synchronized (calls) {
            calls.put(call, tag);
        }
    }

    public void setConverting(Call call) {
        if (call == null) {
            converting.remove();
        } else {
            converting.set(call);
        }
    }

    /**
     * Runs {@code action} on the main thread unless the call is cancelled by then. A null call stands for the
     * call whose response this thread is converting. {@code last}: the call is done afterwards.
     */
    public void post(Call call, final boolean last, final Runnable action) {
        final Call target = call != null ? call : converting.get();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (last && target != null) {
                    synchronized (calls) {
                        calls.remove(target);
                    }
                }
                if (target == null || !target.isCanceled()) {
                    action.run();
                }
            }
        });
    }
}
