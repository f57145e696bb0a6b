/*
 * Static guard and conversion helpers. They cover null checks on elements and map entries, a
 * non-negative check, a check on the state before an iterator's remove, a long-to-int cast that
 * rejects lost bits, and an ASCII-only case-insensitive compare. They also test whether a
 * comparator matches a collection's ordering, copy a collection of numbers into an int array, and
 * fold a long into an int hash. Each guard throws at once and otherwise returns its input, or
 * nothing.
 */
package app.timetable.ui;

import app.util.StringHelper;

import com.google.common.base.Strings;
import com.google.common.collect.Ordering;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.SortedSet;

public final class CollectPreconditions {
    /**
     * The element is returned so the check can wrap an expression inline.
     */
    @CanIgnoreReturnValue
    public static Object checkElementNotNull(Object element, int index) {
        if (element == null) {
            throw new NullPointerException(StringHelper.concatInt("at index ", index));
        }
        return element;
    }

    @CanIgnoreReturnValue
    public static int checkNonnegative(int i, String str) {
        if (i < 0) {
            throw new IllegalArgumentException(str + " cannot be negative but was: " + i);
        }
        return i;
    }

    public static void checkRemove(boolean canRemove) {
        if (!canRemove) {
            throw new IllegalStateException("no calls to next() since the last call to remove()");
        }
    }

    public static void checkEntryNotNull(Object key, Object value) {
        if (key == null) {
            throw new NullPointerException("null key in entry: null=" + value);
        } else if (value == null) {
            throw new NullPointerException("null value in entry: " + key + "=null");
        }
    }

    public static int checkedCast(long value) {
        int i = (int) value;
        // Casting and widening back catches values outside the int range. For example, 2147483648L
        // becomes -2147483648, which does not equal the input, so the method throws.
        if (((long) i) != value) {
             throw new IllegalArgumentException(Strings.lenientFormat("Out of range: %s", value));
        }
        return i;
    }

    public static boolean equalsIgnoreCase(CharSequence first, CharSequence second) {
        int length = first.length();
        // length() is read before this identity test, so a null first throws even when second is
        // also null.
        if (first == second) {
            return true;
        }
        if (length != second.length()) {
            return false;
        }

        for (int i = 0; i < length; i++) {
            char charAt = first.charAt(i);
            char otherCharAt = second.charAt(i);
            if (charAt != otherCharAt) {
                // Offsets from 'a' after folding to lower case; only ASCII letters may differ by case.
                char otherOffset = (char) ((otherCharAt | 32) - 97);
                char offset = (char) ((charAt | ' ') - 97);
                // ORing with 32 folds ASCII upper case onto lower case: 'A' (65) and 'a' (97) both
                // give offset 0 and match. A pair that folds to 26 or more, such as '[' and '{'
                // (both 26), is rejected, and a char below 'a' wraps to a large unsigned value and
                // is rejected too.
                if (offset >= 26 || offset != otherOffset) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isComparatorOf(Comparator<?> comparator, Iterable<?> iterable) {
        Comparator elementsComparator;
        // getClass() here only serves to throw NullPointerException on a null argument.
        comparator.getClass();
        iterable.getClass();

        if (iterable instanceof SortedSet) {
            elementsComparator = ((SortedSet) iterable).comparator();
            if (elementsComparator == null) {
                // A SortedSet with no comparator sorts by natural order, so it matches
                // Ordering.natural().
                elementsComparator = Ordering.natural();
            }
        } else if (!(iterable instanceof d.c.c.b.e1)) {
            // Any iterable other than these two types gives false, even if it happens to be
            // sorted.
            return false;
        } else {
            elementsComparator = ((d.c.c.b.e1) iterable).comparator();
        }

        return comparator.equals(elementsComparator);
    }

    public static int[] toIntArray(Collection<? extends Number> collection) {
        if (collection instanceof d.c.c.d.a) {
            d.c.c.d.a list = (d.c.c.d.a) collection;
            // For this type, the elements from index b up to c of its array a are copied directly,
            // with no per-element unboxing.
            return Arrays.copyOfRange(list.a, list.b, list.c);
        }

        Object[] array = collection.toArray();
        int length = array.length;
        int[] result = new int[length];

        for (int i = 0; i < length; i++) {
            Object element = array[i];
            // A null element throws NullPointerException here.
            element.getClass();
            // intValue() truncates, so 3.9 becomes 3, and a long past the int range wraps.
            result[i] = ((Number) element).intValue();
        }

        return result;
    }

    public static int hashLong(long value) {
        // XORs the high 32 bits into the low 32 and keeps the low half. For example, 0x1_00000001L
        // gives 0.
        return (int) (value ^ (value >>> 32));
    }
}
