/*
 * Stand-in for a shrunk Guava class name that no served jar has (d.c.c.*): only what
 * CollectPreconditions calls.
 */
package d.c.c.a;

import com.google.common.base.Strings;

public final class e {
    private e() {
    }

    /** Lenient "%s" formatting, as Guava's Strings.lenientFormat does it. */
    public static String l(String template, Object... args) {
        return Strings.lenientFormat(template, args);
    }
}
