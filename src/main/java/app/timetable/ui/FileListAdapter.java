/*
 * Backs a file-browser ListView: each row shows one entry's display name and an icon chosen from
 * its path. The names and paths lists run in parallel, so names drives the row count and the same
 * position indexes both. Row views are reused through a ViewHolder kept in each view's tag.
 */
package app.timetable.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbetor.callschedule.R;

import java.io.File;
import java.util.List;

// Адаптер ListView - Файловый бразуер
public class FileListAdapter extends BaseAdapter {
    public Context context;
    /**
     * The count and each row's text come from this list, so paths must hold at least as many
     * entries or getView fails on a short list.
     */
    public List<String> names;
    public List<String> paths;

    public FileListAdapter(Context context, List<String> names, List<String> paths, Boolean modern) {
        this.context = context;
        this.names = names;
        this.paths = paths;
    }

    public int getCount() {
        return this.names.size();
    }

    public Object getItem(int position) {
        return this.names.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View newView = null;
        ViewHolder holder = null;
        // A fresh row is inflated and its two child views cached in a ViewHolder on the tag, while
        // a recycled row reuses its cached holder without another lookup.
        if (convertView == null) {
            newView = LayoutInflater.from(this.context).inflate(R.layout.list_row, null);
            holder = new ViewHolder();
            holder.name = newView.findViewById(R.id.lr_tvFileName);
            holder.icon = newView.findViewById(R.id.lr_ivFileIcon);
            newView.setTag(holder);
        } else {
            newView = convertView;
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(this.names.get(position));
        ImageView ivIcon = holder.icon;
        File file = new File(this.paths.get(position));
        // The last dot is searched in the whole absolute path, so for /a.b/notes the suffix is
        // .b/notes and the entry gets the plain file icon.
        int lastDot = file.getAbsolutePath().lastIndexOf(".");
        String path = file.getAbsolutePath();
        if (file.isDirectory()) {
            ivIcon.setImageResource(R.drawable.folder);
        } else if (lastDot == -1 || !path.substring(lastDot).equalsIgnoreCase(".ct")) {
            ivIcon.setImageResource(R.drawable.file);
        } else {
        	ivIcon.setImageResource(R.mipmap.ic_launcher_round);
        }
        return newView;
    }

    public class ViewHolder {
        public ImageView icon;
        public TextView name;
    }
}
