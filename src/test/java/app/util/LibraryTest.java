/*
 * Pins the behavior of small helpers through their results alone. A view built with a 1.5 ratio is
 * measured under several MeasureSpec pairs. CollectPreconditions is checked for its messages,
 * checks and conversions. StringHelper is checked for its concatenation, arithmetic, map, logging
 * and binder helpers. Each test builds its own inputs and compares them with exact expected
 * outputs or exception messages. The tests share no state apart from the Robolectric application
 * and ShadowLog.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Binder;
import android.os.Parcel;
import android.view.View.MeasureSpec;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.internal.ads.zzbkh;
import com.google.common.collect.Ordering;
import com.yandex.mobile.ads.mediation.nativeads.a.a.amc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeSet;

import app.timetable.ui.CollectPreconditions;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * Builds the view with 1.5 and returns its measured width and height, so each case is one
     * MeasureSpec pair in and two numbers out.
     */
    private static int[] measured(int widthSpec, int heightSpec) {
        amc view = new amc(RuntimeEnvironment.getApplication(), 1.5f);
        view.measure(widthSpec, heightSpec);
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    @Test
    public void ratioViewDerivesTheFreeSideFromTheExactOne() {
        int exactly = MeasureSpec.EXACTLY, atMost = MeasureSpec.AT_MOST, free = MeasureSpec.UNSPECIFIED;
        // Exact width 300 and free height give 200, that is 300 / 1.5.
        assertArrayEquals(new int[]{300, 200}, measured(MeasureSpec.makeMeasureSpec(300, exactly), MeasureSpec.makeMeasureSpec(0, free)));
        // The height allowed by AT_MOST 150 is less than the 200 the ratio would give, so the
        // expected height is capped at 150.
        assertArrayEquals(new int[]{300, 150}, measured(MeasureSpec.makeMeasureSpec(300, exactly), MeasureSpec.makeMeasureSpec(150, atMost)));
        // Exact height 100 gives a width of 150 (100 × 1.5), which fits under the AT_MOST 500.
        assertArrayEquals(new int[]{150, 100}, measured(MeasureSpec.makeMeasureSpec(500, atMost), MeasureSpec.makeMeasureSpec(100, exactly)));
        // When both sides are EXACTLY, the ratio is expected to be ignored and 40 by 50 kept.
        assertArrayEquals(new int[]{40, 50}, measured(MeasureSpec.makeMeasureSpec(40, exactly), MeasureSpec.makeMeasureSpec(50, exactly)));
    }

    /**
     * fail() throws an AssertionError, which is not a RuntimeException, so a call that does not
     * throw is reported instead of being caught here.
     */
    private static void assertThrows(String message, Runnable call) {
        try {
            call.run();
            fail("no exception for " + message);
        } catch (RuntimeException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void collectPreconditionsChecksAndConverts() {
        assertThrows("at index 3", () -> CollectPreconditions.checkElementNotNull(null, 3));
        assertThrows("size cannot be negative but was: -1", () -> CollectPreconditions.checkNonnegative(-1, "size"));
        assertEquals(0, CollectPreconditions.checkNonnegative(0, "size"));
        assertThrows("no calls to next() since the last call to remove()", () -> CollectPreconditions.checkRemove(false));
        assertThrows("null key in entry: null=v", () -> CollectPreconditions.checkEntryNotNull(null, "v"));
        assertThrows("null value in entry: k=null", () -> CollectPreconditions.checkEntryNotNull("k", null));
        // Integer.MIN_VALUE passes unchanged, while 2^31, one above Integer.MAX_VALUE, is rejected
        // with its value in the message.
        assertEquals(Integer.MIN_VALUE, CollectPreconditions.checkedCast(Integer.MIN_VALUE));
        assertThrows("Out of range: 2147483648", () -> CollectPreconditions.checkedCast(2147483648L));

        assertTrue(CollectPreconditions.equalsIgnoreCase("Звонок-A1z", "Звонок-a1Z"));
        // '@' and '`' differ only by 32, like an upper and lower case pair. Since neither is a
        // letter, they are expected to differ, and the same holds for '[' and '{'.
        assertFalse(CollectPreconditions.equalsIgnoreCase("a@", "a`"));
        assertFalse(CollectPreconditions.equalsIgnoreCase("[", "{"));
        assertFalse(CollectPreconditions.equalsIgnoreCase("ab", "abc"));

        TreeSet<Integer> natural = new TreeSet<>();
        // A TreeSet built with no comparator is expected to match Ordering.natural(), while a
        // plain list has no comparator and does not match.
        assertTrue(CollectPreconditions.isComparatorOf(Ordering.natural(), natural));
        assertFalse(CollectPreconditions.isComparatorOf(Ordering.natural(), Arrays.asList(1, 2)));
        assertArrayEquals(new int[]{2, 3}, CollectPreconditions.toIntArray(new d.c.c.d.a(new int[]{1, 2, 3, 4}, 1, 3)));
        // Doubles are expected to be truncated toward zero: 2.9 gives 2 and -1.5 gives -1.
        assertArrayEquals(new int[]{2, -1}, CollectPreconditions.toIntArray(Arrays.asList(2.9, -1.5)));
        // The high and low 32-bit halves of 1L << 32 are 1 and 0, and the expected hash of 1 is
        // their XOR.
        assertEquals(1, CollectPreconditions.hashLong(1L << 32));
    }

    @Test
    public void stringHelperBuildsWhatItsNamesSay() {
        assertEquals("a1", StringHelper.concatInt("a", 1));
        assertEquals("ab", StringHelper.concatTwo("a", "b"));
        assertEquals("abc", StringHelper.concatThree("a", "b", "c"));
        assertEquals("x1y", StringHelper.appendIntAndString(new StringBuilder("x"), 1, "y"));
        assertEquals("xab", StringHelper.appendTwoStrings(new StringBuilder("x"), "a", "b"));
        assertEquals("xabc", StringHelper.appendThreeStrings(new StringBuilder("x"), "a", "b", "c"));
        assertEquals("ab", StringHelper.newBuilderOfPair("a", "b").toString());
        assertEquals("a", StringHelper.newBuilderOf("a").toString());
        // The first number is only a starting capacity; the result holds only the strings and ints
        // that follow it.
        assertEquals("a7", StringHelper.newSizedBuilderPair(4, "a", 7));
        assertEquals("a7b8", StringHelper.newSizedBuilderFive(4, "a", 7, "b", 8));
        StringBuilder sb = new StringBuilder();
        StringHelper.appendWithChar(sb, "a", '-', "b");
        StringHelper.appendFour(sb, "1", "2", "3", "4");
        assertEquals("a-b1234", sb.toString());
        assertEquals(10, StringHelper.sumInts(1, 2, 3, 4));
        // 3 × 4 / 2 + 1 gives the expected 7.
        assertEquals(7, StringHelper.multiplyDivideOffset(3, 4, 2, 1));
        assertEquals(11f, StringHelper.scaleOffset(5, 2, 3, 2), 0f);
        assertEquals(("k".hashCode() + 2) * 31, StringHelper.combineHash("k", 2, 31));
        assertEquals("v", StringHelper.singletonMap("k", "v").get("k"));
        HashMap<String, Integer> four = new HashMap<>();
        StringHelper.putFourEntries(1, four, "a", 2, "b", 3, "c", 4, "d");
        assertEquals(4, (int) four.get("d"));

        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        assertTrue(StringHelper.appendExceptionLabel(list, new StringBuilder("E")).startsWith("E " + list + ", adapter:null, layout:null"));
        StringHelper.logWarn("late ", "bell", "Bell");
        StringHelper.logWarnInt("count ", 3, "Bell");
        // logWarn writes one entry under the tag "Bell" first, so logWarnInt's "count 3" is the
        // second entry, at index 1.
        assertEquals("count 3", ShadowLog.getLogsForTag("Bell").get(1).msg);
        assertNotNull(StringHelper.logAndCreateRemoteException("lost", new IllegalStateException()));

        Binder binder = new Binder();
        Parcel parcel = Parcel.obtain();
        parcel.writeStrongBinder(binder);
        // The data position is rewound to 0 so that the wrapper reads back the binder just
        // written; asBinder then returns that same instance.
        parcel.setDataPosition(0);
        assertSame(binder, StringHelper.readBinderWrapper(parcel).asBinder());
        assertNotNull(StringHelper.buildRequest(new zzbkh()));
    }
}
