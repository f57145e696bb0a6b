package com.valbetor.classtimetable.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;

/**
 * A custom tab layout
 */
public class CustomTabLayout extends TabLayout {

    public CustomTabLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public int getTabTag(int index) {
        TabLayout.Tab tab = this.getTabAt(index);
        // Returns -1 when there is no tab at index or it has no tag; a tag that is not an Integer
        // throws ClassCastException.
        return tab != null && tab.getTag() != null ? (Integer) tab.getTag() : -1;
    }

    public boolean isTabVisible(int index) {
        // Assumes the first child holds one view per tab, in tab order.
        ViewGroup slidingTabStrip = (ViewGroup) this.getChildAt(0);
        return slidingTabStrip.getChildAt(index).getVisibility() == View.VISIBLE;
    }

    public void setTabVisible(int index, boolean visible) {
        // GONE, not INVISIBLE, so a hidden tab takes no space.
        int visibility = visible ? View.VISIBLE : View.GONE;
        ViewGroup slidingTabStrip = (ViewGroup) this.getChildAt(0);
        slidingTabStrip.getChildAt(index).setVisibility(visibility);
    }
}
