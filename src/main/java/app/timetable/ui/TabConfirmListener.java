/*
 * Confirm button handler for the timetable settings dialog, acting on whichever tab is selected.
 * On tab 0 it writes the day switches into the disabled flags of weeks 0 to 7, saves settings and
 * the weekly timetable, refreshes the current lesson and broadcasts a settings-changed event. On
 * tab 1 it either warns that there are no lessons or opens TemplateActivity with the schedule
 * index, type, entered name and save flag. The dialog is then dismissed, unless tab-0 validation
 * returned early.
 */
package app.timetable.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.Toast;

import com.valbetor.callschedule.R;
import com.valbetor.classtimetable.library.TemplateActivity;

public final class TabConfirmListener implements View.OnClickListener {
    public final TimetableSettingsDialogFragment dialog;
    public final Switch switch1;
    public final Switch switch2;
    public final Switch switch3;
    public final Switch switch4;
    public final Switch switch5;
    public final Switch switch6;
    public final Switch switchLastA;
    public final Switch switchLastB;
    public final Switch switch0;

    @Override
    public final void onClick(View v) {
        // Tab 0 is week visibility. A switched-on switch shows its day (disabled = !isChecked).
        // Nothing is saved unless dialog.daysChanged is set.
        if (dialog.tabLayout.getSelectedTabPosition() == 0) {
            if (dialog.daysChanged) {
                // In weekMode 1 this rejects the case where switches 1 to 6 are all off and the
                // two last switches are not both on; switch0 does not count in this mode.
                boolean noneCheckedByDay = TimetableManager.instance.weekMode == 1
                        && !switch1.isChecked()
                        && !switch2.isChecked()
                        && !switch3.isChecked()
                        && !switch4.isChecked()
                        && !switch5.isChecked()
                        && !switch6.isChecked()
                        && !(switchLastA.isChecked() && switchLastB.isChecked());
                // In weekMode 0 only switch0, switch6 and the last pair count. Example: only
                // switch3 on gives noneChecked true and nothing is saved.
                boolean noneChecked = TimetableManager.instance.weekMode == 0
                        && !(switch0.isChecked()
                            || switch6.isChecked()
                            || (switchLastA.isChecked() && switchLastB.isChecked()));

                // Returning here skips the dismiss at the end, so the dialog stays open with the
                // user's switch choices.
                if (noneCheckedByDay | noneChecked) return;

                TimetableManager.instance.weeks.get(0).disabled = !switch0.isChecked();
                TimetableManager.instance.weeks.get(1).disabled = !switch1.isChecked();
                TimetableManager.instance.weeks.get(2).disabled = !switch2.isChecked();
                TimetableManager.instance.weeks.get(3).disabled = !switch3.isChecked();
                TimetableManager.instance.weeks.get(4).disabled = !switch4.isChecked();
                TimetableManager.instance.weeks.get(5).disabled = !switch5.isChecked();
                TimetableManager.instance.weeks.get(6).disabled = !switch6.isChecked();
                // Week 7 takes its state from only one of the two "last" switches. Which one
                // depends on storage.calendarType: 1 uses switchLastA, anything else uses
                // switchLastB.
                if (TimetableManager.instance.storage.calendarType == 1) {
                    TimetableManager.instance.weeks.get(7).disabled = !switchLastA.isChecked();
                } else {
                    TimetableManager.instance.weeks.get(7).disabled = !switchLastB.isChecked();
                }
                // The flags are saved first and updateCurrentLesson runs after them, so the
                // current lesson is worked out from the new visibility.
                TimetableManager.instance.storage.saveSettings();
                TimetableManager.instance.storage.saveWeeklyTimetable();
                TimetableManager.instance.updateCurrentLesson();
                Intent intent = new Intent("com.valbetor.classtimetable.library.SETTINGSCHANGED_EVENT");
                intent.putExtra("week_visibility", "changed");
                // The broadcast is sent only while the fragment is attached to an activity.
                if (dialog.getActivity() != null)
                    dialog.getActivity().sendBroadcast(intent);
            }
        } else if (dialog.tabLayout.getSelectedTabPosition() == 1) {
            // The toast appears only when the selected schedule and all of weeks 0 to 7 have no
            // lessons.
            if (TimetableManager.instance.weeks.get(dialog.scheduleIndex).lessons.size() == 0
                    && TimetableManager.instance.weeks.get(0).lessons.size() == 0
                    && TimetableManager.instance.weeks.get(1).lessons.size() == 0
                    && TimetableManager.instance.weeks.get(2).lessons.size() == 0
                    && TimetableManager.instance.weeks.get(3).lessons.size() == 0
                    && TimetableManager.instance.weeks.get(4).lessons.size() == 0
                    && TimetableManager.instance.weeks.get(5).lessons.size() == 0
                    && TimetableManager.instance.weeks.get(6).lessons.size() == 0
                    && TimetableManager.instance.weeks.get(7).lessons.size() == 0) {
                Toast.makeText(dialog.getContext(), R.string.list_empty, Toast.LENGTH_LONG).show();
            } else if (!dialog.nameView.getText().toString().isEmpty()) {
                Intent intent = new Intent(TimetableManager.instance.activity, TemplateActivity.class);
                intent.putExtra("mtabIndex", dialog.scheduleIndex);
                intent.putExtra("shedule_type", dialog.scheduleType);
                intent.putExtra("save", dialog.nameView.getText().toString());
                // saveAll is set by SaveOptionListener. It is sent as the "saveall" flag.
                intent.putExtra("saveall", dialog.saveAll);
                dialog.startActivity(intent);
            }
        }
        dialog.dismissAllowingStateLoss();
    }

    /**
     * The order of the arguments matters: switch0 comes last, after the two last switches, not
     * first.
     */
    public TabConfirmListener(TimetableSettingsDialogFragment dialog, Switch switch1, Switch switch2, Switch switch3, Switch switch4, Switch switch5, Switch switch6, Switch switchLastA, Switch switchLastB, Switch switch0) {
        super();
        this.dialog = dialog;
        this.switch1 = switch1;
        this.switch2 = switch2;
        this.switch3 = switch3;
        this.switch4 = switch4;
        this.switch5 = switch5;
        this.switch6 = switch6;
        this.switchLastA = switchLastA;
        this.switchLastB = switchLastB;
        this.switch0 = switch0;
    }
}
