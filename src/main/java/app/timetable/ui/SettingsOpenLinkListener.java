/*
 * Opens an external page on the settings screen through a VIEW intent built from the link pair in
 * TimetableManager.proLinks.
 */
package app.timetable.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens proLinks[0] with a VIEW intent and falls back to proLinks[1] when no app handles it. Any
 * other failure, including one on the fallback, is only printed.
 */
public final class SettingsOpenLinkListener implements View.OnClickListener {
    public final TimetableFragment host;

    public SettingsOpenLinkListener( TimetableFragment host) {
        this.host = host;
    }

    @Override 
    public final void onClick(View view) {

        TimetableFragment fragment = this.host;
        try {
            try {
                // Fragment.startActivity throws IllegalStateException when the fragment is not
                // attached, and like a missing proLinks entry, that failure falls to the outer
                // catch.
                fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TimetableManager.instance.proLinks[0])));
            } catch (ActivityNotFoundException e) {
                // Fall back to the second link when no app handles the first one
                fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TimetableManager.instance.proLinks[1])));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
