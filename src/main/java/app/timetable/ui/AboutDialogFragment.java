/*
 * Shows the about dialog from the dialog_about layout, with an OK button that closes it, on a
 * window whose background is cleared so only the layout's own drawing shows.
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

/**
 * About dialog with the app's name. OK dismisses it.
 */
public class AboutDialogFragment extends AppCompatDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null parent is passed, so the layout parameters of the XML root are not applied.
        View dialogContent = inflater.inflate(R.layout.dialog_about, null);

        Button okButton = dialogContent.findViewById(R.id.dialog_about_ok);
        okButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // dismissAllowingStateLoss still closes the dialog after the state has
                        // been saved, where a plain dismiss would throw.
                        dismissAllowingStateLoss();
                    }
                }
        );

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialogContent;
    }
}
