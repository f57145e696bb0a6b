package app.colorpicker;

import android.os.Handler;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.valbetor.callschedule.R;

import app.core.timetable.ui.SettingsFragment;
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


      // The callback must be a SettingsFragment.ThemeOption.DialogHost, or the cast below throws.
      ColorPicker.ColorPickerHost callback = dialog.callback;
      if (callback != null) {
        // Store the chosen theme, apply it and recreate the activity
        int position = dialog.adapter.selectedPosition;
        int color = dialog.adapter.selectedColor;
        SettingsFragment.ThemeOption.DialogHost activity = (SettingsFragment.ThemeOption.DialogHost) callback;

        // A color that matches none of the four resources leaves the stored theme unchanged.
        if (color == ContextCompat.getColor(activity.this$1.this$0.getContext(), R.color.color0)) {
          TimetableManager.instance.settings.theme = 0;
        }
        if (color == ContextCompat.getColor(activity.this$1.this$0.getContext(), R.color.color1)) {
          TimetableManager.instance.settings.theme = 1;
        }
        if (color == ContextCompat.getColor(activity.this$1.this$0.getContext(), R.color.color2)) {
          TimetableManager.instance.settings.theme = 2;
        }
        if (color == ContextCompat.getColor(activity.this$1.this$0.getContext(), R.color.color3)) {
          TimetableManager.instance.settings.theme = 3;
        }

        TimetableManager manager = TimetableManager.instance;
        // The theme is saved before the activity is recreated, so the new instance reads the
        // chosen value.
        manager.settings.saveStorage();

        manager.appearance.setTheme(manager.settings.theme);

        // The flag is set before recreate so the rebuilt activity can see it.
        manager.active = true;

        activity.this$1.this$0.getLifecycleActivity().recreate();
        // The Handler binds to the looper of the clicking thread and runs the runnable 3000 ms
        // later.
        new Handler().postDelayed(new StateRestoreRunnable(activity), 3000);
      }
      // Dismissal runs whether or not a callback is set.
      if (dialog.dismissOnSelect) {
        dialog.dismiss();

      }
    }
}
