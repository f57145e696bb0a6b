package app.util;

import android.os.Parcel;
import android.os.RemoteException;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.util.Log;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.ads.zzbbf;
import com.google.android.gms.internal.ads.zzbbl;
import com.google.android.gms.internal.ads.zzbkh;
import com.google.android.gms.internal.ads.zzeyc;
import com.yandex.mobile.ads.impl.zi;

import java.util.HashMap;

// Utility class consolidating string and object operations
public class StringHelper {

    // Appends the RecyclerView exception label (its own, package-private, form) to a StringBuilder
    public static String appendExceptionLabel(RecyclerView recyclerView, StringBuilder sb) {
        sb.append(" " + recyclerView + ", adapter:" + recyclerView.getAdapter() + ", layout:" + recyclerView.getLayoutManager() + ", context:" + recyclerView.getContext());
        return sb.toString();
    }

    // Scales a value using base, factor and offset
    public static float scaleOffset(float a, float b, float c, float d) {
        return (a - b) * c + d;
    }

    // Sums four integer values
    public static int sumInts(int a, int b, int c, int d) {
        return a + b + c + d;
    }

    // Concatenates String with int
    public static String concatInt(String s, int i) {
        return s + i;
    }

    // Concatenates string + fragment + string
    public static String concatFragment(String a, Fragment frag, String b) {
        return a + frag + b;
    }

    // Concatenates two strings
    public static String concatTwo(String a, String b) {
        return a + b;
    }

    // Concatenates three strings
    public static String concatThree(String a, String b, String c) {
        return a + b + c;
    }

    // Appends int and string to a StringBuilder and returns result
    public static String appendIntAndString(StringBuilder sb, int i, String s) {
        sb.append(i);
        sb.append(s);
        return sb.toString();
    }

    // Appends two strings to a StringBuilder and returns result
    public static String appendTwoStrings(StringBuilder sb, String a, String b) {
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }

    // Appends three strings to a StringBuilder and returns result
    public static String appendThreeStrings(StringBuilder sb, String a, String b, String c) {
        sb.append(a);
        sb.append(b);
        sb.append(c);
        return sb.toString();
    }

    // Creates a new StringBuilder with the given prefix
    public static StringBuilder newBuilderOf(String s) {
        return new StringBuilder().append(s);
    }

    // Creates a new StringBuilder with two string parts
    public static StringBuilder newBuilderOfPair(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }

    // Creates a HashMap with a single key/value pair
    public static HashMap singletonMap(String key, String value) {
        HashMap m = new HashMap();
        m.put(key, value);
        return m;
    }

    // Multiplies, divides and offsets a value
    public static int multiplyDivideOffset(int a, int b, int c, int d) {
        return a * b / c + d;
    }

    // Appends an index to a prefix string and logs it under the given tag
    public static void reportIndexed(int count, String prefix, String tag) {
        zi.c(tag, prefix.concat(String.valueOf(count)));
    }

    // Places four int values into a HashMap under four keys
    public static void putFourEntries(int v1, HashMap m, String k1, int v2,
                                      String k2, int v3, String k3, int v4, String k4) {
        m.put(k1, v1);
        m.put(k2, v2);
        m.put(k3, v3);
        m.put(k4, v4);
    }

    // Logs a warning message with int value
    public static void logWarnInt(String prefix, int i, String tag) {
        Log.w(tag, prefix + i);
    }

    // Concatenates a string and fragment into a label string
    public static void buildFragmentLabel(String prefix, Fragment frag) {
        String ignored = prefix + frag;
    }

    // Logs a warning message with string value
    public static void logWarn(String prefix, String msg, String tag) {
        Log.w(tag, prefix + msg);
    }

    // Appends string, char and string to StringBuilder
    public static void appendWithChar(StringBuilder sb, String a, char c, String b) {
        sb.append(a);
        sb.append(c);
        sb.append(b);
    }

    // Appends four string parts to StringBuilder
    public static void appendFour(StringBuilder sb, String a, String b, String c, String d) {
        sb.append(a);
        sb.append(b);
        sb.append(c);
        sb.append(d);
    }

    // Adds a value to the string's hash code and multiplies the sum
    public static int combineHash(String s, int product, int hashMultiplier) {
        return (s.hashCode() + product) * hashMultiplier;
    }

    // Logs exception and returns a new RemoteException
    public static RemoteException logAndCreateRemoteException(String msg, Throwable cause) {
        zzbbf.zzg(msg, cause);
        return new RemoteException();
    }

    // Reads an IObjectWrapper from a parcel and recycles it
    public static IObjectWrapper readBinderWrapper(Parcel source) {
        IObjectWrapper outer = IObjectWrapper.Stub.asInterface(source.readStrongBinder());
        source.recycle();
        return outer;
    }

    // Obtains a zzbbl from a zzbkh instance and passes it to zzeyc before returning it
    public static zzbbl buildRequest(zzbkh helper) {
        zzbbl req = zzbkh.zzC(helper).zzc();
        zzeyc.zzb(req);
        return req;
    }

    // Appends a string and an int into a new StringBuilder and returns result
    // The StringBuilder is created with an explicit initial capacity
    public static String newSizedBuilderPair(int capacity, String a, int b) {
        return new StringBuilder(capacity).append(a).append(b).toString();
    }

    // Appends four values (string, int, string, int) similar to newSizedBuilderPair
    public static String newSizedBuilderFive(int capacity, String a, int b, String c, int d) {
        return new StringBuilder(capacity).append(a).append(b).append(c).append(d).toString();
    }

}
