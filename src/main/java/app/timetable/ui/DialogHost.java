/*
 * Pairs the settings page with the picker callback type; it adds no method of its own and only
 * holds the fragment.
 */
package app.timetable.ui;

import app.colorpicker.ColorPicker;

/**
 * The colour-picker callback that the settings page hands the picker; it carries that page.
 */
public class DialogHost implements ColorPicker.ColorPickerHost {
    public final TimetableFragment fragment;

    public DialogHost(TimetableFragment fragment) {
        this.fragment = fragment;
    }
}
