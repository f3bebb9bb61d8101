package c.e.a.k;

/**
 * Stand-in for OkGo's {@code request.GetRequest<T>}.
 */
public class a<T> extends c.e.a.k.b.c_2<T, a<T>> {
    public a(String url) {
        super(url);
    }
}
