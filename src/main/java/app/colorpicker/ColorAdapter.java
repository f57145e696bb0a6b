/*
 * Binds a list of ColorItem entries to palette buttons in a RecyclerView grid and tracks which one
 * the user picked. The owner sets the style and margin fields before holders exist, because each
 * ColorViewHolder reads them once in its constructor. onBindViewHolder repaints the swatch color,
 * its check mark and a contrasting text color on every bind. A click clears the previous item's
 * selected flag, marks the clicked one and refreshes both rows. When listener and dialogRef are
 * both set, it then reports the choice and closes the dialog.
 */
package app.colorpicker;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbetor.callschedule.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

    public ArrayList<ColorItem> colors;

    public ColorPicker.ColorSelectedListener listener;
    public WeakReference<ColorPickerDialog> dialogRef;

    /**
     * -1 means nothing has been picked yet; selectedColor only holds a real value after the first
     * click.
     */
    public int selectedPosition = -1;
    public int selectedColor;

    /**
     * A textColor of -1 tells onBindViewHolder to use the computed black-or-white contrast color
     * instead.
     */
    public int textColor = -1, gridMarginLeft, gridMarginRight, gridMarginTop, gridMarginBottom;
    public int itemMarginTop = 3, itemMarginLeft = 0, itemMarginBottom = 3, itemMarginRight = 0;
    /**
     * -1 keeps the width or height given in the item layout.
     */
    public int itemWidth = -1, itemHeight = -1;
    @DrawableRes
    public int buttonDrawable;

    public ColorAdapter(ArrayList<ColorItem> colors) {
        this.colors = colors;
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.palette_item, parent, false);
        return new ColorViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        @ColorInt
        final int color = colors.get(position).color;

        int threshold = 64;
        int red = (color >> 16) & 0xff;
        int green = (color >> 8) & 0xff;
        int blue = color & 0xff;
        // This is a weighted brightness from 0 to 255, using weights of 299, 587 and 114 per
        // thousand and ignoring alpha. Text turns black when brightness exceeds 191. White gives
        // 255, and 255 - 255 = 0 < 64, so black. Pure red gives 76, and 179 is not below 64, so
        // white. Yellow gives 225, so black.
        int bgDelta = (red * 299 + green * 587 + blue * 114) / 1000;
        int foregroundColor = (255 - bgDelta < threshold) ? Color.BLACK : Color.WHITE;

        // The mark follows the item's selected flag, so each rebind clears it on rows that are no
        // longer selected.
        if (colors.get(position).selected) {
            if (Build.VERSION.SDK_INT < 23) {
                holder.swatch.setText("✔");
            } else {
                holder.swatch.setText(Html.fromHtml("&#x2713;"));
            }
        } else {
            holder.swatch.setText("");
        }
        holder.swatch.setTextColor(textColor != -1 ? textColor : foregroundColor);

        // With a drawable background, the shape is tinted with SRC_IN, and mutate keeps the tint
        // off other buttons that share the same drawable state. Without one, a plain color
        // background replaces it.
        if (buttonDrawable != 0) {
            holder.swatch.getBackground().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else {
            holder.swatch.setBackgroundColor(color);
        }

        // onClick reads the color back from this tag.
        holder.swatch.setTag(color);

    }

    public class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AppCompatButton swatch;

        public ColorViewHolder(View itemView) {
            super(itemView);

            swatch = itemView.findViewById(R.id.color);

            // These values are read once here, so changing textColor, buttonDrawable or the
            // margins later affects only holders created afterwards.
            swatch.setTextColor(textColor);
            swatch.setBackgroundResource(buttonDrawable);

            swatch.setOnClickListener(this);
            // The cast requires the swatch's parent in palette_item to be a LinearLayout.
            LinearLayout.LayoutParams colorParams = (LinearLayout.LayoutParams) swatch.getLayoutParams();
            colorParams.setMargins(itemMarginLeft, itemMarginTop, itemMarginRight, itemMarginBottom);
            if (itemWidth != -1) colorParams.width = itemWidth;
            if (itemHeight != -1) colorParams.height = itemHeight;

            LinearLayout layout = itemView.findViewById(R.id.linearLayout);
            // The cast requires the palette to use a GridLayoutManager, which supplies these
            // layout params.
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) layout.getLayoutParams();
            params.setMargins(gridMarginLeft, gridMarginTop, gridMarginRight, gridMarginBottom);
        }

        @Override
        public void onClick(View view) {
            // The old row is unmarked only when a different row is clicked; clicking the same row
            // keeps it selected.
            if (selectedPosition != -1) {
                if (selectedPosition != getLayoutPosition()) {
                    colors.get(selectedPosition).selected = false;
                    notifyItemChanged(selectedPosition);
                }
            }
            selectedPosition = getLayoutPosition();
            selectedColor = (int) view.getTag();
            colors.get(getLayoutPosition()).selected = true;
            notifyItemChanged(selectedPosition);
            // The listener is called only when dialogRef is also set. Afterwards the dialog is
            // dismissed if the weak reference still holds a showing dialog.
            if (listener != null && dialogRef != null) {
                listener.onColorSelected(selectedPosition, selectedColor);
                if (dialogRef == null) {
                    return;
                }

                Dialog myDialog = dialogRef.get();
                if (myDialog != null && myDialog.isShowing()) {
                    myDialog.dismiss();
                }
            }
        }
    }
}
