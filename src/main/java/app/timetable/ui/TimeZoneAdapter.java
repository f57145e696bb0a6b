/*
 * Supplies the R.array.time_zone strings to a list or spinner. The constructor loads them once,
 * each row reuses or inflates R.layout.spinneritem and writes its string into the text1 view, and
 * each item's id is its position.
 */
package app.timetable.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbetor.callschedule.R;

import java.util.Arrays;
import java.util.List;

public class TimeZoneAdapter extends BaseAdapter {

    public final List<String> timeZones;
    public final LayoutInflater inflater;
    public Context context;


    public TimeZoneAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Arrays.asList gives a fixed-size list backed by the resource array, so it cannot grow or
        // shrink.
        timeZones = Arrays.asList(this.context.getResources().getStringArray(R.array.time_zone));
        notifyDataSetChanged();
    }

    /**
     * Same lookup as getItem but typed as String; an index outside 0 to getCount()-1 throws
     * IndexOutOfBoundsException.
     */
    public String getTimeZone(int index)   {
        return  timeZones.get(index);
    }

    @Override
    public int getCount() {
        return timeZones.size();
    }

    @Override
    public Object getItem(int position) {
        return timeZones.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String timeZone = timeZones.get(position);
        // A recycled row is reused, and only its text is replaced.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.spinneritem, parent, false);
        }
        final TextView textView = convertView.findViewById(android.R.id.text1);
        textView.setText(timeZone);
        return convertView;
    }
}
