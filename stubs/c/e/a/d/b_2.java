package c.e.a.d;

import c.e.a.j.d_2;

import okhttp3.Response;

/**
 * Stand-in for OkGo's {@code callback.Callback<T>} (with its {@code Converter<T>}). All but {@link #g} are
 * called on the main thread. Order: e, then g on a worker thread, then c and d; on failure b and d.
 */
public interface b_2<T> {
    /** uploadProgress (never fired: only GET requests) */
    void a(c.e.a.j.c_2 progress);

    /** onError */
    void b(d_2<T> response);

    /** onSuccess */
    void c(d_2<T> response);

    /** onFinish */
    void d();

    /** onStart */
    void e(c.e.a.k.b.c_2<T, ? extends c.e.a.k.b.c_2> request);

    /** downloadProgress */
    void f(c.e.a.j.c_2 progress);

    /** convertResponse, on a worker thread */
    T g(Response response) throws Throwable;

    /** onCacheSuccess (never fired: no cache) */
    void h(d_2<T> response);
}
