/*
 * Stand-in for a shrunk Guava class name that no served jar has (d.c.c.*): only what
 * CollectPreconditions calls.
 */
package d.c.c.b;

import com.google.common.collect.Ordering;

import java.util.Comparator;

public final class q0 {
    private q0() {
    }

    /** Natural ordering. */
    @SuppressWarnings("rawtypes")
    public static final Comparator a = Ordering.natural();
}
