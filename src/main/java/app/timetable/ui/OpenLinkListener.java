/*
 * Opens the first entry of TimetableManager.instance.proLinks as a view intent from the dialog
 * fragment, and opens the second only when no activity can handle the first.
 */
package app.timetable.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

// Открывает первую ссылку, а если для неё нет приложения — вторую.
public final class OpenLinkListener implements android.view.View.OnClickListener {
    public final EditLessonDialog dialog;
    public OpenLinkListener(EditLessonDialog d) { this.dialog = d; }

    @Override
    public final void onClick(View v) {
        Fragment fragment = dialog;
        try {
            try {
                // Only ActivityNotFoundException leads to the second link; any other failure, or a
                // failure on the second link, is logged by the outer catch.
                fragment.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                        Uri.parse(TimetableManager.instance.proLinks[0])));
            }
            catch (ActivityNotFoundException exc2) {
                fragment.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                        Uri.parse(TimetableManager.instance.proLinks[1])));
            }
        }
        catch (Exception exc) { exc.printStackTrace(); }
    }
}
