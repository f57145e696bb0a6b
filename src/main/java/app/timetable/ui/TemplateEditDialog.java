/*
 * Shows an edit dialog for the saved template at templateIndex in
 * TimetableManager.instance.entries, where the user can rename, delete, export or share it. Rename
 * and delete change the entries list, persist it with saveListTemplates and broadcast a
 * TEMPLATE_EVENT with update_list set so receivers can refresh. Export and share both go through
 * storage.exportSchedule, with the route chosen by API level. Every action button except OK with
 * an empty name closes the dialog.
 */
package app.timetable.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.valbetor.callschedule.R;
import com.valbetor.classtimetable.library.TemplateActivity;

import java.io.File;

public class TemplateEditDialog extends AppCompatDialogFragment {

    /**
     * Must be set before the dialog is shown; onCreateView reads entries.get(templateIndex), and
     * an out-of-range index throws there.
     */
    public int templateIndex = 0;

    public EditText editName;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View dialog = inflater.inflate(R.layout.dialog_edit_template, null);

        final TimetableManager manager = TimetableManager.instance;

        editName = dialog.findViewById(R.id.name);
        editName.setText(manager.entries.get(templateIndex).title);
        // The reused dialog would restore the last edit's text over the tapped template's name.
        editName.setSaveEnabled(false);

        dialog.findViewById(R.id.edit_layout).setVisibility(View.VISIBLE);

        Button ok = dialog.findViewById(R.id.dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name is ignored and the dialog stays open, so a template never gets an
                // empty title from here.
                if (editName.getText().toString().isEmpty())
                    return;
                manager.entries.get(templateIndex).title = editName.getText().toString();
                manager.storage.saveListTemplates();
                Intent intent = new Intent("com.valbetor.classtimetable.library.TEMPLATE_EVENT");
                intent.putExtra("update_list", true);
                // getActivity is null once the fragment is detached; the broadcast is then
                // skipped, but the list has already been saved.
                if (getActivity() != null)
                    getActivity().sendBroadcast(intent);
                TemplateEditDialog.this.dismissAllowingStateLoss();
            }
        });

        Button cancel = dialog.findViewById(R.id.dialog_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TemplateEditDialog.this.dismissAllowingStateLoss();
            }
        });

        Button delete = dialog.findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing shifts every later template down by one, so an index held elsewhere for
                // one of them now refers to the next template.
                manager.entries.remove(templateIndex);
                manager.storage.saveListTemplates();
                Intent intent = new Intent("com.valbetor.classtimetable.library.TEMPLATE_EVENT");
                intent.putExtra("update_list", true);
                if (getActivity() != null)
                    getActivity().sendBroadcast(intent);
                TemplateEditDialog.this.dismissAllowingStateLoss();
            }
        });

        Button save = dialog.findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 21 no file is written here: the index is left in
                // TemplateActivity.activeInstance.pageIndex and a storage permission request with
                // code 1212 is made on that activity. With no active instance nothing happens, yet
                // the dialog still closes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (TemplateActivity.activeInstance != null) {
                        TemplateActivity.activeInstance.pageIndex = templateIndex;
                        ActivityCompat.requestPermissions(TemplateActivity.activeInstance, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1212);
                    }
                } else {
                    // Below API 21 the file is written straight into the public Downloads folder
                    // and its absolute path is toasted.
                    File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

                    File file = manager.storage.exportSchedule(templateIndex, downloads);
                    Toast.makeText(getContext(), file.getAbsolutePath(), Toast.LENGTH_LONG).show();
                }
                TemplateEditDialog.this.dismissAllowingStateLoss();
            }
        });


        Button share = dialog.findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null directory is passed for sharing, leaving the location to exportSchedule.
                File file = manager.storage.exportSchedule(templateIndex, null);

                Uri uri;
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // From API 21 the file is exposed through a FileProvider whose authority must
                    // be the package name plus .provider; older versions pass a plain file Uri.
                    uri = FileProvider.getUriForFile(manager.activity, getContext().getPackageName() + ".provider", file);
                } else {
                    uri = Uri.fromFile(file);
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                TemplateEditDialog.this.startActivity(Intent.createChooser(intent, "Поделится ..."));

                TemplateEditDialog.this.dismissAllowingStateLoss();
            }
        });


        int color = manager.themeHelper.getThemeColor(R.attr.color_tint_timelist);
        delete.setCompoundDrawablesWithIntrinsicBounds(null, null, EditLessonDialog.getTintedDrawable(getContext(), R.drawable.close, color), null);
        save.setCompoundDrawablesWithIntrinsicBounds(null, null, EditLessonDialog.getTintedDrawable(getContext(), R.drawable.save, color), null);
        share.setCompoundDrawablesWithIntrinsicBounds(null, null, EditLessonDialog.getTintedDrawable(getContext(), R.drawable.share_file, color), null);

        // The transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

}
