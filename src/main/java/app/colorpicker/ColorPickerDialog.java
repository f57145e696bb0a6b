/*
 * Shows a prebuilt view as a title-less AppCompat dialog. The no-title feature is requested in the
 * constructor, before onCreate sets the view as content, since window features must be requested
 * before content is set.
 */
package app.colorpicker;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatDialog;

public class ColorPickerDialog extends AppCompatDialog {

    public View contentView;

    public ColorPickerDialog(Context context, View contentView) {
        super(context);
        this.contentView = contentView;
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
    }
}
