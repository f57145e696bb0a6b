/*
 * Reads an int pair from the clicked view's tag and opens a shared TimeSlotPickerDialog with it
 * for the adapter's day.
 */
package app.timetable.ui;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

// Открывает TimeSlotPickerDialog для времени из тега нажатого элемента.
public final class TimePickClickListener implements android.view.View.OnClickListener {
    public final TimetableAdapter adapter;
    public TimePickClickListener(TimetableAdapter a) { this.adapter = a; }

    @Override
    public final void onClick(View v) {
        // The tag must be an int array of at least two values; they are passed as the picker's
        // last two arguments.
        int[] tag = (int[]) v.getTag();
        if (adapter.timeDialog == null)
            adapter.timeDialog = new TimeSlotPickerDialog();
        // The dialog is created once per adapter and dismissed if already added, so showing it
        // again does not reuse an attached fragment.
        if (adapter.timeDialog.isAdded())
            adapter.timeDialog.dismissAllowingStateLoss();
        adapter.timeDialog.dayIndex = adapter.dayIndex;
        adapter.timeDialog.showTimePicker(
            ((FragmentActivity) TimetableManager.instance.activity).getSupportFragmentManager(),
            adapter.dayIndex, "DIALOG_TIME", tag[0], tag[1]);
    }
}
