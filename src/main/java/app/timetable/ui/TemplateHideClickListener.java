/*
 * Swaps the template screen back from the chooser layout to the template layout, printing any
 * exception instead of letting it escape.
 */
package app.timetable.ui;

import android.view.View;

import com.valbetor.classtimetable.library.TemplateActivity;

public class TemplateHideClickListener implements View.OnClickListener {

    public final TemplateActivity activity;

    public TemplateHideClickListener(TemplateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            activity.chooserLayout.setVisibility(View.GONE);
            activity.templateLayout.setVisibility(View.VISIBLE);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
