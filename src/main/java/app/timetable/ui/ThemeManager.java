/*
 * Holds the chosen theme and reads themed attributes from it. themeIds lists four styles in a
 * fixed order, and themeIndex selects one of them. applyTheme picks the index, forcing the dark
 * style in night mode, and applies that style to the context's theme. The lookup methods then read
 * that theme, one attribute at a time.
 */
package app.timetable.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;

import androidx.annotation.ColorInt;

import com.valbetor.callschedule.R;

import java.util.ArrayList;

/**
 * Chooses the application theme and resolves theme-dependent attributes.
 */
public class ThemeManager {
    public Context context;
    public Resources.Theme theme;
    public ArrayList<Integer> themeIds;
    /**
     * The default 1 picks AppTheme, the second entry of themeIds.
     */
    public int themeIndex = 1;

    public ThemeManager(Context context) {
        this.context = context;
        // Until applyTheme runs, lookups read a plain AppTheme wrapper, not the context's theme.
        theme = new ContextThemeWrapper(this.context, R.style.AppTheme).getTheme();

        themeIds = new ArrayList<>();
        themeIds.add(R.style.AppTheme_Dark);
        themeIds.add(R.style.AppTheme);
        themeIds.add(R.style.AppTheme_Red);
        themeIds.add(R.style.AppTheme_Brown);
    }

    @ColorInt
    public int getThemeColor(int resId) {
        // A one-element attribute array puts the result at index 0. A missing attribute gives 0,
        // and the TypedArray must be recycled after reading.
        TypedArray a = theme.obtainStyledAttributes(new int[]{resId});
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    public Drawable getThemeDrawable(int resId) {
        TypedArray a = theme.obtainStyledAttributes(new int[]{resId});
        Drawable drawable = a.getDrawable(0);
        a.recycle();
        return drawable;
    }

    public int getThemeResourceId(int resId) {
        TypedArray a = theme.obtainStyledAttributes(new int[]{resId});
        // Returns 0 when the attribute does not resolve to a resource.
        int attrId = a.getResourceId(0, 0);
        a.recycle();
        return attrId;
    }

    public int getThemeResId() {
        // An index past the end falls back to AppTheme. A negative index is not guarded and would
        // throw on get.
        if (themeIndex < themeIds.size())
            return themeIds.get(themeIndex);

        return R.style.AppTheme;
    }

    public void applyTheme(int index) {
        // Night mode forces index 0, the dark style. Day mode uses the caller's index. An
        // undefined night mode leaves themeIndex as it was.
        switch (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES:
                themeIndex = 0;
                break;

            case Configuration.UI_MODE_NIGHT_NO:
                themeIndex = index;
                break;
        }
        // With force set to true, the style's values replace those already in the theme. The field
        // is then repointed so later lookups see the applied style.
        context.getTheme().applyStyle(getThemeResId(), true);
        theme = context.getTheme();
    }

}
