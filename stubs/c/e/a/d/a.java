package c.e.a.d;

import c.e.a.j.d_2;

/**
 * Stand-in for OkGo's {@code callback.AbsCallback<T>}: no-op callbacks, and an error handler that prints
 * the exception. onSuccess (c) and convertResponse (g) stay abstract.
 */
public abstract class a<T> implements b_2<T> {
    @Override
    public void a(c.e.a.j.c_2 progress) {
    }

    @Override
    public void b(d_2<T> response) {
        Throwable exception = response.d();
        if (exception != null) {
            exception.printStackTrace();
        }
    }

    @Override
    public void d() {
    }

    @Override
    public void e(c.e.a.k.b.c_2<T, ? extends c.e.a.k.b.c_2> request) {
    }

    @Override
    public void f(c.e.a.j.c_2 progress) {
    }

    @Override
    public void h(d_2<T> response) {
    }
}
