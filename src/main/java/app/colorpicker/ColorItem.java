/*
 * Holds one palette color with its selected flag; equality compares only the color int.
 */
package app.colorpicker;

public class ColorItem {
    public boolean selected;
    public int color;

    public ColorItem(int color, boolean selected) {
        this.color = color;
        this.selected = selected;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ColorItem && ((ColorItem) obj).color == this.color;
    }
}
