/*
 * Handles the apply button of the color picker. It turns the adapter's selected color into a theme
 * index, then saves and applies that theme. It recreates the host activity and schedules a state
 * restore, then closes the picker when dismissOnSelect is set.
 */
package app.colorpicker;

import android.os.Handler;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.valbetor.callschedule.R;

import app.timetable.ui.DialogHost;
import app.timetable.ui.StateRestoreRunnable;
import app.timetable.ui.TimetableManager;

public class ColorApplyListener implements View.OnClickListener {

  public final ColorPicker dialog;

  public ColorApplyListener(ColorPicker dialog) {
    super();
    this.dialog = dialog;
  }

    @Override
    public void onClick(View v) {


      // The callback must be a DialogHost, or the cast below throws.
      ColorPicker.ColorPickerHost callback = dialog.callback;
      if (callback != null) {
        // Store the chosen theme, apply it and recreate the activity
        int position = dialog.adapter.selectedPosition;
        int color = dialog.adapter.selectedColor;
        DialogHost activity = (DialogHost) callback;

        // Each match sets themeIndex to a value from 0 to 3. A color that matches none leaves the
        // stored index unchanged, and the save, apply and recreate steps still run.
        if (color == ContextCompat.getColor(activity.fragment.getContext(), R.color.color0)) {
          TimetableManager.instance.storage.themeIndex = 0;
        }
        if (color == ContextCompat.getColor(activity.fragment.getContext(), R.color.color1)) {
          TimetableManager.instance.storage.themeIndex = 1;
        }
        if (color == ContextCompat.getColor(activity.fragment.getContext(), R.color.color2)) {
          TimetableManager.instance.storage.themeIndex = 2;
        }
        if (color == ContextCompat.getColor(activity.fragment.getContext(), R.color.color3)) {
          TimetableManager.instance.storage.themeIndex = 3;
        }

        TimetableManager manager = TimetableManager.instance;
        manager.storage.saveSettings();

        manager.themeHelper.applyTheme(manager.storage.themeIndex);

        manager.active = true;

        activity.fragment.getActivity().recreate();
        // The no-argument Handler uses the current thread's Looper, so the restore runs 3000 ms
        // after the recreate request.
        new Handler().postDelayed(new StateRestoreRunnable(activity), 3000);
      }
      if (dialog.dismissOnSelect) {
        dialog.dismiss();

      }
    }
}
