/*
 * Asks for consent through an AlertDialog with accept, about and decline buttons. Accept and
 * decline store the answer through saveConsent, while about opens a web page and stores nothing.
 * As with any AlertDialog button, each click also closes the dialog.
 */
package app.consent;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.valbetor.callschedule.R;

import app.timetable.ui.TimetableManager;

public class GdprConsentDialog extends DialogFragment {

    /**
     * Writes the consent value, plus a flag that the dialog was shown, to the default shared
     * preferences of TimetableManager's activity. apply updates the in-memory values at once and
     * writes them to disk in the background.
     */
    public static void saveConsent(final GdprConsentDialog dialog, final Context context, final boolean consent) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(TimetableManager.instance.activity);
            sharedPreferences.edit()
                    .putBoolean("USER_CONSENT_KEY", consent)
                    .putBoolean("DIALOG_SHOWN_KEY", true)
                    .apply();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Context context = getContext();
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.gdpr_title)
                .setMessage(R.string.gdpr_message)
                .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            saveConsent(GdprConsentDialog.this, context, true);
                    }
                })
                .setNeutralButton(R.string.about, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                            // ACTION_VIEW hands the address to whichever app handles web links.
                            // The dialog then closes without recording any answer.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://yandex.com/legal/confidential/")));
                    }
                })
                .setNegativeButton(R.string.decline, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            saveConsent(GdprConsentDialog.this, context, false);
                    }
                });

        return builder.create();
    }
}
