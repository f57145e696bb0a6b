/*
 * Opens the template edit dialog kept on LessonListAdapter for the template index in the clicked
 * button's tag, and catches and prints every failure along the way.
 */
package app.timetable.ui;

import android.view.View;

import com.valbetor.classtimetable.library.TemplateActivity;

// Открывает TemplateEditDialog для шаблона с индексом из тега кнопки.
public final class TemplateEditClickListener implements android.view.View.OnClickListener {
    /**
     * Holds the slot for the shared dialog and the context whose fragment manager shows it.
     */
    public final LessonListAdapter adapter;
    public TemplateEditClickListener(LessonListAdapter a) { this.adapter = a; }

    @Override
    public final void onClick(View v) {
        try {
            // The button tag must be an Integer template index. Otherwise the cast throws and the
            // click is only logged.
            int index = (Integer) v.getTag();
            // One dialog instance is reused. A shown one is dismissed before showing again with
            // the new index.
            if (adapter.editDialog == null)
                adapter.editDialog = new TemplateEditDialog();
            // The index is set before the dismiss check, so the dialog shown next always carries
            // the template index of this click.
            adapter.editDialog.templateIndex = index;
            if (adapter.editDialog.isAdded())
                adapter.editDialog.dismissAllowingStateLoss();
            // The adapter's context must be a TemplateActivity.
            adapter.editDialog.show(((TemplateActivity) adapter.context).getSupportFragmentManager(), "");
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
}
