package app.timetable.ui;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

// Открывает TimeSlotPickerDialog для времени из тега нажатого элемента.
public final class TimePickClickListener implements android.view.View.OnClickListener {
    public final TimetableAdapter dialog;
    public TimePickClickListener(TimetableAdapter d) { this.dialog = d; }

    @Override
    public final void onClick(View v) {
        TimetableAdapter dlg = dialog;
        // The tag must be an int array with at least two values. They are passed on to
        // showTimePicker.
        int[] tag = (int[]) v.getTag();
        // The picker is created once per adapter and reused. A shown one is dismissed before it
        // opens again.
        if (dlg.timeDialog == null)
            dlg.timeDialog = new TimeSlotPickerDialog();
        if (dlg.timeDialog.isAdded())
            dlg.timeDialog.dismissAllowingStateLoss();
        dlg.timeDialog.dayIndex = dlg.dayIndex;
        // The manager's activity must be a FragmentActivity.
        dlg.timeDialog.showTimePicker(
            ((FragmentActivity) TimetableManager.instance.activity).getSupportFragmentManager(),
            dlg.dayIndex, "DIALOG_TIME", tag[0], tag[1]);
    }
}
