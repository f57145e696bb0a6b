/*
 * Each click toggles a second panel of TimetableFragment and its arrow icon, driven by
 * host.secondSectionOpen. The flag is read first and flipped last, so the next click reverses this
 * one.
 */
package app.timetable.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valbetor.callschedule.R;

/**
 * Expands or collapses a second settings section. host.secondSectionOpen serves as this
 * section's "open" flag.
 */
public final class SecondSectionToggleListener implements View.OnClickListener {
    public final TimetableFragment host;
    public final ImageView arrowIcon;
    public final LinearLayout contentPanel;

    public SecondSectionToggleListener( TimetableFragment host, ImageView arrowIcon, LinearLayout contentPanel) {
        this.host = host;
        this.arrowIcon = arrowIcon;
        this.contentPanel = contentPanel;
    }

    @Override 
    public final void onClick(View view) {
        ImageView imageView = this.arrowIcon;
        LinearLayout linearLayout = this.contentPanel;
        // True here means open before the click, so the panel goes to GONE, which also frees its
        // layout space, and the arrow points down.
        if (host.secondSectionOpen) {
            imageView.setImageResource(R.drawable.down_arrow);
            linearLayout.setVisibility(View.GONE);
        } else {
            imageView.setImageResource(R.drawable.up_arrow);
            linearLayout.setVisibility(View.VISIBLE);
        }
        host.secondSectionOpen = !host.secondSectionOpen;

    }
    
}
