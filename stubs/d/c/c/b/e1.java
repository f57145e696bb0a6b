/*
 * Stand-in for a shrunk Guava class name that no served jar has (d.c.c.*): only what
 * CollectPreconditions calls.
 */
package d.c.c.b;

import java.util.Comparator;

/** An iterable whose elements are sorted by its comparator. */
public interface e1<E> extends Iterable<E> {
    Comparator<? super E> comparator();
}
