package app.timetable.ui;

import android.view.View;

import com.valbetor.classtimetable.library.TemplateActivity;

// Открывает TemplateEditDialog для шаблона с индексом из тега кнопки.
public final class ShowPickerListener implements android.view.View.OnClickListener {
    public final LessonListAdapter dialog;
    public ShowPickerListener(LessonListAdapter d) { this.dialog = d; }

    @Override
    public final void onClick(View v) {
        LessonListAdapter self = dialog;
        try {
            // The button tag must be an Integer template index. Otherwise the cast throws and the
            // click is only logged.
            int index = (Integer) v.getTag();
            // One dialog instance is reused. A shown one is dismissed before showing again with
            // the new index.
            if (self.host == null)
                self.host = new TemplateEditDialog();
            self.host.templateIndex = index;
            if (self.host.isAdded())
                self.host.dismissAllowingStateLoss();
            // The adapter's context must be a TemplateActivity.
            self.host.show(((TemplateActivity) self.context).getSupportFragmentManager(), "");
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
}
