/*
 * Lets the user set two durations in minutes, one for institute and one for school, typed as
 * HH:mm. onCreateView fills both fields from TimetableManager.instance.storage. The OK handler
 * then parses the institute field and the school field, in that order, and writes each value into
 * storage. It calls saveSettings only after both fields pass. An empty field restores its default,
 * and a bad field shows an error toast and returns, which leaves the dialog open.
 */
package app.timetable.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.valbetor.callschedule.R;

public class EduTimeDialog extends AppCompatDialogFragment {
    /**
     * Both fields are assigned in onCreateView and read back by the OK click handler.
     */
    public EditText eInstituteTime;
    public EditText eSchoolTime;

    public String tag = "DialogEduTime";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent view; the returned view becomes the dialog body.
        View dialogContent = inflater.inflate(R.layout.dialog_edu_time, null);

        eInstituteTime = dialogContent.findViewById(R.id.eInstituteTime);
        eSchoolTime = dialogContent.findViewById(R.id.eSchoolTime);

        int instituteTime = TimetableManager.instance.storage.instituteAddTime;
        int schoolTime = TimetableManager.instance.storage.schoolAddTime;

        // The default values (90 and 45 minutes) are shown as an empty field
        if (instituteTime != 90) {
            // Integer division and remainder split stored minutes into the text form: 150 gives 2
            // and 30, shown as "02:30".
            int hours = instituteTime / 60;
            int minutes = instituteTime % 60;
            eInstituteTime.setText(String.format("%02d", hours) + ":"+String.format("%02d", minutes));
        }  else {
            eInstituteTime.setText("");
        }
        if (schoolTime != 45) {
            int hours = schoolTime / 60;
            int minutes = schoolTime % 60;
            eSchoolTime.setText(String.format("%02d", hours) + ":"+String.format("%02d", minutes));
        }  else {
            eSchoolTime.setText("");
        }

        Button okButton = dialogContent.findViewById(R.id.dialog_ok);
        okButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            String filter = eInstituteTime.getText().toString();
                            // A blank field means the default of 90 minutes, which matches how
                            // onCreateView displays that value.
                            if (filter.isEmpty()) {
                                TimetableManager.instance.storage.instituteAddTime = 90;
                            } else {

                                // Exactly one colon is required: "1:30:00" splits into three parts
                                // and "01:" into one, because split drops trailing empty strings,
                                // so both are refused here.
                                String[] p = filter.split(":");
                                if (p.length != 2) {
                                    Toast.makeText(getActivity(), getString(R.string.title_error) +
                                            " " + filter + " != HH:mm", Toast.LENGTH_LONG).show();
                                    return;
                                }

                                // "01:30" gives 90. Minutes are not limited to 0–59, so "00:90"
                                // also gives 90. Non-numeric parts throw NumberFormatException,
                                // which the catch below refuses with the same error toast.
                                int val = Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
                                // 720 minutes is 12:00, the upper bound; "12:01" gives 721 and is
                                // refused.
                                if (val > 720) {
                                    Toast.makeText(getActivity(), getString(R.string.title_error) +
                                            " " + filter + ">12:00", Toast.LENGTH_LONG).show();
                                    return;
                                }

                                TimetableManager.instance.storage.instituteAddTime = val;
                            }
                        } catch (Exception e) {
                            // Reached mainly when Integer.parseInt fails; the toast repeats the
                            // field's raw text.
                            e.printStackTrace();
                            Toast.makeText(getActivity(), getString(R.string.title_error) +
                                    " " + eInstituteTime.getText() + " != HH:mm", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Runs only after the institute field has passed. The school field follows
                        // the same HH:mm rules, with 45 minutes as its blank default.
                        try {
                            String filter = eSchoolTime.getText().toString();
                            if (filter.isEmpty()) {
                                TimetableManager.instance.storage.schoolAddTime = 45;
                            } else {

                                String[] p = filter.split(":");
                                if (p.length != 2) {
                                    Toast.makeText(getActivity(), getString(R.string.title_error) +
                                            " " + filter + " != HH:mm", Toast.LENGTH_LONG).show();
                                    return;
                                }

                                // "00:45" gives 45, which is stored, and the field shows blank the
                                // next time the dialog opens, the same as an empty entry.
                                int val = Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
                                if (val > 720) {
                                    Toast.makeText(getActivity(), getString(R.string.title_error) +
                                            " " + filter + ">12:00", Toast.LENGTH_LONG).show();
                                    return;
                                }

                                TimetableManager.instance.storage.schoolAddTime = val;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), getString(R.string.title_error) +
                                    " " + eSchoolTime.getText() + " != HH:mm", Toast.LENGTH_LONG).show();
                            return;
                        }

                        // Persisting happens once, after both durations are accepted; any early
                        // return above skips it.
                        TimetableManager.instance.storage.saveSettings();
                        // dismissAllowingStateLoss closes the dialog even if the activity's state
                        // has already been saved, instead of throwing.
                        dismissAllowingStateLoss();
                    }
                }
        );

        Button cancelButton = dialogContent.findViewById(R.id.dialog_cancel);
        cancelButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closes without touching storage, so any edits in the fields are dropped.
                        dismissAllowingStateLoss();
                    }
                }
        );

        // Replaces the window's default background with a transparent one, so only the inflated
        // layout's own background shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialogContent;
    }
}
