/*
 * Shows a confirmation dialog for leaving: the OK button dismisses the dialog and then finishes
 * the hosting activity, while cancel only dismisses it.
 */
package app.timetable.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.valbetor.callschedule.R;

public class ExitDialogFragment extends AppCompatDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogContent = inflater.inflate(R.layout.dialog_exit, null);

        Button okButton = dialogContent.findViewById(R.id.dialog_exit_ok);
        okButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismisses before finishing; getActivity() returns the hosting activity
                        // while the fragment is attached, which it is during this click.
                        dismissAllowingStateLoss();
                        getActivity().finish();
                    }
                }
        );

        Button cancelButton = dialogContent.findViewById(R.id.dialog_exit_cancel);
        cancelButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissAllowingStateLoss();
                    }
                }
        );

        // A transparent window background lets the layout's own shape and color form the dialog's
        // look.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialogContent;
    }

}
