/*
 * Collects the settings, views and references for a color picker dialog. The constructor inflates
 * dialog_color, keeps its palette and button views and holds the activity weakly. It also fills
 * defaults: dismiss on select, margins of 5, and title and button labels from string resources.
 * dismiss does nothing until whoever shows the dialog sets dialogRef. ColorApplyListener and
 * DismissClickListener call dismiss and read callback and adapter.
 */
package app.colorpicker;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.valbetor.callschedule.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ColorPicker {

    public ColorPickerHost callback;
    public ArrayList<ColorItem> colors;
    public ColorAdapter adapter;
    public WeakReference<ColorPickerDialog> dialogRef;
    public WeakReference<Activity> activityRef;
    public boolean cancelable;
    public boolean dismissOnSelect;
    public boolean roundColorButton;
    @DrawableRes
    public int buttonDrawable;
    public int columns = 5;

    public String cancelLabel;
    public String okLabel;
    public String title;
    public View rootView;

    public int itemMarginTop;
    public int itemMarginLeft;
    public int itemMarginBottom;
    public int itemMarginRight;
    public int containerMarginBottom;

    public AppCompatButton positiveButton;
    public AppCompatButton negativeButton;

    public TypedArray styledAttributes;

    public RecyclerView paletteView;

    public int textColor;

    public ColorPicker(Activity activity) {

        // Because the parent is null, the layout_ attributes on the XML root are not applied.
        rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_color, null, false);

        RelativeLayout base = rootView.findViewById(R.id.colorpicker_base);
        paletteView = rootView.findViewById(R.id.color_palette);
        LinearLayout buttons = rootView.findViewById(R.id.buttons_layout);

        positiveButton = rootView.findViewById(R.id.positive);
        negativeButton = rootView.findViewById(R.id.negative);


        activityRef = new WeakReference<>(activity);
        dismissOnSelect = true;

        itemMarginTop = 5;
        itemMarginLeft = 5;
        itemMarginBottom = 5;
        itemMarginRight = 5;
        containerMarginBottom = 5;

        title = activity.getString(R.string.colorpicker_dialog_title);
        cancelLabel = activity.getString(R.string.dialog_cancel);
        okLabel = activity.getString(R.string.dialog_ok);

    }

    /**
     * Does nothing when dialogRef was never set, when the weak reference was cleared, or when the
     * dialog is no longer showing.
     */
    public void dismiss() {
        if (dialogRef == null) {
            return;
        }

        Dialog myDialog = dialogRef.get();
        if (myDialog != null && myDialog.isShowing()) {
            myDialog.dismiss();
        }
    }

    public interface ColorSelectedListener {
        void onColorSelected(int position, @ColorInt int color);
    }

    /**
     * Declares no methods; ColorApplyListener and DismissClickListener cast an instance of it to
     * DialogHost.
     */
    public interface ColorPickerHost {

    }

}
