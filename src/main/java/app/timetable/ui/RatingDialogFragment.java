/*
 * Asks for a star rating. A rating below 5 replaces the bar with a different title and an OK
 * button that closes the dialog. A rating of 5 turns the prompt off in storage, saves that, opens
 * callScheduleLinks[0], or callScheduleLinks[1] if no app handles the first link, and then closes.
 */
package app.timetable.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.valbetor.callschedule.R;

public class RatingDialogFragment extends AppCompatDialogFragment  {

    public RatingBar ratingBar;
    public TextView titleView;
    public Button okButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogContent = inflater.inflate(R.layout.dialog_rating, null);

        ratingBar = dialogContent.findViewById(R.id.ratingBar);
        titleView = dialogContent.findViewById(R.id.title);
        titleView.setText(R.string.dialog_rating_title);

        okButton = dialogContent.findViewById(R.id.ok);

        ratingBar.setVisibility(View.VISIBLE);
        // The OK button stays hidden until a rating below 5 is picked.
        okButton.setVisibility(View.GONE);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {

                // Ratings are floats, so 4.5 counts as below 5 and takes this branch.
                if (v < 5) {
                    titleView.setText(R.string.dialog_liked_title);
                    // The qualified name reaches the field, because the callback parameter has the
                    // same name.
                    RatingDialogFragment.this.ratingBar.setVisibility(View.GONE);
                    okButton.setVisibility(View.VISIBLE);
                } else {
                    TimetableManager app = TimetableManager.instance;
                    ScheduleStorage storage = app.storage;
                    // Cleared before saveRating so that the saved value carries the flag.
                    storage.ratingEnabled = false;
                    storage.saveRating();

                    try {
                        try {
                            app.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.callScheduleLinks[0])));
                        } catch (ActivityNotFoundException e) {
                            app.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.callScheduleLinks[1])));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dismissAllowingStateLoss();
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialogContent;
    }
}
