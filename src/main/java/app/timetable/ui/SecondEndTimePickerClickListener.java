/*
 * Opens the adapter's shared time-slot picker for one time field of a lesson, chosen by the
 * clicked view's int[] tag, on the activity held by TimetableManager.
 */
package app.timetable.ui;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * Opens a time picker for the schedule start/end field resolved by the click tag.
 */
public final class SecondEndTimePickerClickListener implements View.OnClickListener {
    public final TimetableAdapter adapter;

    public SecondEndTimePickerClickListener(TimetableAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // The tag holds two ints: the time slot within the lesson first, then the lesson's
        // position in the day.
        int[] fieldIndexList = (int[]) view.getTag();
        // One dialog instance is reused, so an attached copy is dismissed before it is shown
        // again.
        if (adapter.timeDialog == null) {
            adapter.timeDialog = new TimeSlotPickerDialog();
        }
        if (adapter.timeDialog.isAdded()) {
            adapter.timeDialog.dismissAllowingStateLoss();
        }
        adapter.timeDialog.dayIndex = adapter.dayIndex;
        // The day is passed both through the dialog's dayIndex field and as an argument. Example:
        // a tag of {1, 3} asks for slot 1 of lesson 3. A tag shorter than two ints throws here.
        adapter.timeDialog.showTimePicker(((FragmentActivity) TimetableManager.instance.activity).getSupportFragmentManager(), adapter.dayIndex, "DIALOG_TIME", fieldIndexList[0], fieldIndexList[1]);
    }
}
