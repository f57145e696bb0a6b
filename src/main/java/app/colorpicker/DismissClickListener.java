/*
 * Closes the color picker on click when dismissOnSelect is set. When a callback is set, it is cast
 * to DialogHost, which throws ClassCastException for any other host type.
 */
package app.colorpicker;

import android.view.View;

import app.timetable.ui.DialogHost;

public class DismissClickListener implements View.OnClickListener {
    public final ColorPicker dialog;

    public DismissClickListener(final ColorPicker dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View view) {
        if (dialog.dismissOnSelect)
            dialog.dismiss();
        ColorPicker.ColorPickerHost callback = dialog.callback;
        if (callback != null) {
            DialogHost host = (DialogHost) callback;
        }
    }
}
