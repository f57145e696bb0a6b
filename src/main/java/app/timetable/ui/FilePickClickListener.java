/*
 * Click handler that picks a file to load for the settings dialog. On KitKat and newer it records
 * the dialog's loadAll flag and scheduleIndex on MainActivity.instance, then opens the system
 * chooser for any openable file with request code 1235. On older versions it shows a
 * FilePickerDialogFragment whose FileLoadCallback wraps the dialog. In every case the settings
 * dialog is dismissed afterwards.
 */
package app.timetable.ui;

import android.content.Intent;
import android.os.Build;
import android.view.View;

public final class FilePickClickListener implements View.OnClickListener {
    public final TimetableSettingsDialogFragment dialog;

    @Override
    public final void onClick(View v) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent intent = new Intent().setType("*/*").addCategory(Intent.CATEGORY_OPENABLE).setAction(Intent.ACTION_GET_CONTENT);
                    // These values are stored on the activity because the chooser result goes to
                    // the activity's onActivityResult, and this dialog is closed before then.
                    MainActivity.instance.importAll = dialog.loadAll;
                    MainActivity.instance.currentSlot = dialog.scheduleIndex;
                    TimetableManager.instance.activity.startActivityForResult(Intent.createChooser(intent, "Select a file"), 1235);
            } else {
                FilePickerDialogFragment fragment = new FilePickerDialogFragment();
                fragment.listener = new FileLoadCallback(dialog);
                if(fragment.isAdded()) {
                    fragment.dismissAllowingStateLoss();
                }
                fragment.show(dialog.getFragmentManager(), "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This runs even if starting the picker threw, so the dialog always closes.
        dialog.dismissAllowingStateLoss();
    }

    public FilePickClickListener(TimetableSettingsDialogFragment dialog) {
        super();
        this.dialog = dialog;
    }
}
