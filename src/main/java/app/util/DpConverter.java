/*
 * Static helper for converting dp to pixels; it cannot be instantiated.
 */
package app.util;

import android.content.Context;

public final class DpConverter {
    private DpConverter() {
    }

    /**
     * Density-independent pixels to whole pixels, rounded.
     */
    public static int dpToPx(float dp, Context context) {
        // Example: 3 dp at density 1.5 is 4.5, which rounds to 5 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
