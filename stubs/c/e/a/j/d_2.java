package c.e.a.j;

/**
 * Stand-in for OkGo's {@code model.Response<T>}.
 */
public class d_2<T> {
    private final T body;
    private final int code;
    private final Throwable exception;

    public d_2(T body, int code, Throwable exception) {
        this.body = body;
        this.code = code;
        this.exception = exception;
    }

    /** body() */
    public T a() {
        return body;
    }

    /** code(): the HTTP code, -1 when there was no HTTP response */
    public int b() {
        return code;
    }

    /** getException(): never null on an error */
    public Throwable d() {
        return exception;
    }
}
