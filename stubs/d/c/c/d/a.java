/*
 * Stand-in for a shrunk Guava class name that no served jar has (d.c.c.*): only what
 * CollectPreconditions calls.
 */
package d.c.c.d;

import java.util.AbstractList;

/** A list view of array[b..c) as Integers. */
public class a extends AbstractList<Integer> {
    public final int[] a;
    public final int b;
    public final int c;

    public a(int[] array, int start, int end) {
        this.a = array;
        this.b = start;
        this.c = end;
    }

    @Override
    public Integer get(int index) {
        if (index < 0 || index >= size())
            throw new IndexOutOfBoundsException("index " + index + ", size " + size());
        return a[b + index];
    }

    @Override
    public int size() {
        return c - b;
    }
}
