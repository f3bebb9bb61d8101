package c.e.a.j;

/**
 * Stand-in for OkGo's {@code model.Progress}; only the field the app reads.
 */
public class c_2 {
    /** fraction, 0..1 */
    public float f;
}
