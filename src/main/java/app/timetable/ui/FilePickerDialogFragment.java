/*
 * Browses external storage in a list dialog, starting at the public downloads folder.
 * loadDirectory rebuilds two parallel lists, display names and full paths, and binds them to the
 * list. Tapping a folder calls loadDirectory again for that path, and tapping a file hands the
 * file to listener and closes the dialog. rootPath limits upward navigation, because a "../" entry
 * appears only in folders other than the root.
 */
package app.timetable.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.valbetor.callschedule.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class FilePickerDialogFragment extends AppCompatDialogFragment {


    public ListView fileListView;
    /**
     * Full paths in the same order as the shown names, so one list position indexes both; replaced
     * on every load.
     */
    public ArrayList<String> entryPaths;

    public String rootPath;

    public interface OnFileSelectedListener  {
        void onFileSelected(File data);
    }

    /**
     * Set by the caller; if it stays null, tapping a file only closes the dialog.
     */
    public OnFileSelectedListener listener;

    public void loadDirectory (String pathString) {
        ArrayList<String> names = new ArrayList<>();
        Boolean isRoot = true;

        entryPaths = new ArrayList<>();

        ArrayList<String> files = new ArrayList<>();
        ArrayList<String> filePaths = new ArrayList<>();

        File currentFolder = new File(pathString);
        File [ ] content = currentFolder.listFiles();
        // A folder that cannot be read lists as empty.
        if (content == null) content = new File[0];

        // Plain string comparison, so a path counts as the root only if it matches rootPath
        // exactly.
        if (!pathString.equals(rootPath)) {
            names.add("../");
            entryPaths.add(currentFolder.getParent());
            isRoot = false;
        }

        // Files sort by pathname, so folders and files each come out in path order once they are
        // split below.
        Arrays.sort(content);


        for (int i = 0; i < content.length; i++){
            File item = content[i];
            if (item.isDirectory()) {
                names.add(item.getName());
                entryPaths.add(item.getPath());

            } else {
                files.add(item.getName());
                filePaths.add(item.getPath());
            }
        }
        // Files are listed after the folders
        for (String f : files)   names.add(f);
        for (String f : filePaths)   entryPaths.add(f);

        FileListAdapter adapter = new FileListAdapter(getContext(), names, entryPaths, isRoot);
        fileListView.setAdapter(adapter);


        // The handler reads the entryPaths field at tap time, so it indexes the latest listing; in
        // a non-root folder, position 0 is the parent entry.
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                File f = new File(entryPaths.get(position));

                if (f.isDirectory()){
                    loadDirectory(f.toString());
                } else {
                    if (listener != null)
                        listener.onFileSelected(f);
                    dismissAllowingStateLoss();
                }
            }
        });
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogContent = inflater.inflate(R.layout.dialog_pickfile, null);
        fileListView = dialogContent.findViewById(R.id.rl_lvListRoot);

        // rootPath must be set before the first loadDirectory call, because that call compares
        // against it.
        rootPath = Environment.getExternalStorageDirectory().getPath();
        String startPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();

        loadDirectory(startPath);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialogContent;
    }
}
