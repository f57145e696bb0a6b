/*
 * Backs the settings screen of the timetable app. onViewCreated finds every control, sets it from
 * the stored settings and attaches a listener that writes the change back. Depending on the
 * setting, the change is then announced with a SETTINGSCHANGED broadcast, sent to TimerService as
 * an action intent, or applied straight to TimetableManager.instance. The view fields are filled
 * once in onViewCreated and then shared by the listeners. notifySoundBox also serves as a
 * readiness flag for several of those listeners. Between onStart and onStop a PlayButtonReceiver
 * keeps the bell play icon in step with BELL_EVENT broadcasts.
 */
package app.timetable.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.valbetor.callschedule.R;
import com.valbetor.classtimetable.service.TimerService;

import app.util.DpConverter;

import app.colorpicker.ColorAdapter;
import app.colorpicker.ColorApplyListener;
import app.colorpicker.ColorItem;
import app.colorpicker.ColorPicker;
import app.colorpicker.ColorPickerDialog;
import app.colorpicker.DismissClickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import static android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING;

/**
 * Settings screen. Each control is initialised from TimetableManager.instance.storage, and every
 * change is written back at once through saveSettings, sometimes followed by a broadcast or a
 * TimerService intent.
 */
public class TimetableFragment extends Fragment {
    /**
     * Filled in onViewCreated. The timer-type listener reads timerEnergySavingBox, so the
     * energy-saving box must be looked up before the user can change the timer type.
     */
    public CheckBox timerNotificationBox;
    public CheckBox timerEnergySavingBox;


    /**
     * A new instance is created and registered in each onStart, and the same instance is
     * unregistered in onStop. The two calls must stay paired, because unregistering a receiver
     * that is not registered throws IllegalArgumentException.
     */
    public PlayButtonReceiver bellReceiver;

    public String LOG_TAG = "Fragment_Settings";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tells the host that this fragment contributes menu items, so onCreateOptionsMenu below
        // gets called for it.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes any items the activity or other fragments already added, so the menu shows only
        // the entries of R.menu.main.
        menu.clear();
        inflater.inflate(R.menu.main, menu);
    }

    /**
     * Starts false, and nothing in this class writes it later. FirstSectionToggleListener receives
     * this fragment, so it can reach the field.
     */
    public boolean firstSectionOpen = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If inflation throws, the stack trace is printed and getView() is returned. At this point
        // getView() has no view yet, so the fragment is left without a view and onViewCreated is
        // not called.
        try {
            int id = R.layout.fragment_settings;
            View v = inflater.inflate(id, container, false);

            return v;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return getView();
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        setUserVisibleHint(true);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The filter matches only the BELL_EVENT action, which PlayButtonReceiver reads to switch
        // the play/pause icon. The receiver is registered on the activity, so getActivity() must
        // be non-null when onStart runs.
        bellReceiver = new PlayButtonReceiver();
        IntentFilter iff = new IntentFilter("com.valbetor.classtimetable.library.BELL_EVENT");
        getActivity().registerReceiver(bellReceiver, iff);
    }


    @Override
    public void onStop() {
        super.onStop();

        // Unregisters the instance created in onStart. While the fragment is stopped, the bell
        // icon no longer follows playback events.
        getActivity().unregisterReceiver(bellReceiver);
    }

    /**
     * Starts false, and nothing in this class writes it later. SecondSectionToggleListener
     * receives this fragment, so it can reach the field.
     */
    public boolean secondSectionOpen = false;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The whole wiring runs inside one try. If any step throws, the stack trace is printed and
        // the controls after that step keep their layout defaults with no listener attached.
        try {
            Spinner spinner;

            RadioGroup radioGroup = view.findViewById(R.id.rAdGroup);
            TimetableManager timetable = TimetableManager.instance;
            RadioButton r1 = view.findViewById(R.id.rAdBanner);
            RadioButton r2 = view.findViewById(R.id.rAdFull);
            // adsType 0 selects the banner option, and any other stored value selects the full
            // option. The buttons are set before the listener is attached, so loading them fires
            // no save.
            if (timetable.storage.adsType == 0) {
                r1.setChecked(true);
                r2.setChecked(false);
            } else {
                r1.setChecked(false);
                r2.setChecked(true);
            }
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // notifySoundBox is assigned further down in this method. Until onViewCreated
                    // reaches that point, this listener ignores events. If wiring throws before
                    // then, the listener stays inert for good.
                    if (notifySoundBox == null) return;
                    TimetableManager timetable = TimetableManager.instance;
                    if (checkedId == R.id.rAdBanner) timetable.storage.adsType = 0;
                    if (checkedId == R.id.rAdFull) timetable.storage.adsType = 1;
                    // The settings are saved first. The broadcast then only says which setting
                    // changed, through the "ads_type" extra. The new value itself stays in storage
                    // and is not sent in the intent.
                    timetable.storage.saveSettings();

                    Intent intent = new Intent("com.valbetor.classtimetable.library.SETTINGSCHANGED_EVENT");
                    intent.putExtra("ads_type", "changed");
                    getActivity().sendBroadcast(intent);

                }
            });

            RadioGroup radioGroup2 = view.findViewById(R.id.rGroup);
            RadioButton r21 = view.findViewById(R.id.rPara);
            RadioButton r22 = view.findViewById(R.id.rUrok);
            // eduType 0 selects rPara, and any other stored value selects rUrok.
            if (timetable.storage.eduType == 0) {
                r21.setChecked(true);
                r22.setChecked(false);
            } else {
                r21.setChecked(false);
                r22.setChecked(true);
            }
            radioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (notifySoundBox == null) return;
                    TimetableManager timetable = TimetableManager.instance;
                    // titleStyle is updated and the title redrawn first, and then eduType is
                    // copied from titleStyle. If checkedId matches neither button, titleStyle
                    // keeps its old value and that old value is saved again.
                    if (checkedId == R.id.rPara) timetable.titleStyle = 0;
                    if (checkedId == R.id.rUrok) timetable.titleStyle = 1;
                    timetable.updateTitle();
                    timetable.storage.eduType = timetable.titleStyle;
                    timetable.storage.saveSettings();
                }
            });

            ImageView editEduTime = view.findViewById(R.id.editEduTime);
            editEduTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // One EduTimeDialog is created lazily and reused. If it is still added, it is
                    // dismissed before show, because FragmentManager throws IllegalStateException
                    // when showing a fragment that is already added.
                    if (eduTimeDialog == null) eduTimeDialog = new EduTimeDialog();
                    if (eduTimeDialog.isAdded()) {
                        eduTimeDialog.dismissAllowingStateLoss();
                    }
                    eduTimeDialog.show(getActivity().getSupportFragmentManager(), "");
                }
            });

            timetableSettingsButton = view.findViewById(R.id.btimetable_settings);
            timetableSettingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The same reuse pattern, but the dialog is shown through this fragment's
                        // own fragment manager under a fixed tag. hideTabs is set on every open,
                        // before show. Any exception is only printed.
                        if (timetableSettingsDialog == null)
                            timetableSettingsDialog = new TimetableSettingsDialogFragment();
                        if (timetableSettingsDialog.isAdded()) {
                            timetableSettingsDialog.dismissAllowingStateLoss();
                        }
                        timetableSettingsDialog.hideTabs = true;
                        timetableSettingsDialog.show(TimetableFragment.this.getFragmentManager(), "DIALOG_TimetableSettings");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            ImageView bTheme = view.findViewById(R.id.bTheme);
            bTheme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // roundColorButton is set to true here. Further down, this forces
                    // buttonDrawable to the round picker drawable.
                    ColorPicker cp = new ColorPicker(getActivity());
                    cp.roundColorButton = true;
                    WeakReference<Activity> activityRef = cp.activityRef;
                    // All dialog setup needs the activity that the picker holds weakly. If that
                    // reference is null or cleared, nothing is shown, but the callback at the end
                    // is still assigned.
                    if (activityRef != null) {
                        Activity activity = activityRef.get();
                        if (activity != null) {
                            // Fall back to the default palette when no colors were given
                            ArrayList<ColorItem> colors = cp.colors;
                            if (colors == null || colors.isEmpty()) {
                                WeakReference<Activity> contextRef = cp.activityRef;
                                if (contextRef != null) {
                                    Context context = contextRef.get();
                                    if (context != null) {
                                        // Each entry of R.array.default_colors becomes an
                                        // unselected ColorItem. getColor(i, 0) gives 0 for any
                                        // entry that is not a color. The TypedArray is kept in
                                        // cp.styledAttributes.
                                        cp.styledAttributes = context.getResources().obtainTypedArray(R.array.default_colors);
                                        cp.colors = new ArrayList<>();
                                        for (int i = 0; i < cp.styledAttributes.length(); i++) {
                                            cp.colors.add(new ColorItem(cp.styledAttributes.getColor(i, 0), false));
                                        }
                                    }
                                }
                            }
                            TextView titleView = cp.rootView.findViewById(R.id.title);
                            String title = cp.title;
                            // The title is applied only when the picker has one. A padding of 0 dp
                            // converts to 0 px, so all four paddings of the title view are set to
                            // zero.
                            if (title != null) {
                                titleView.setText(title);
                                float padding = 0;
                                titleView.setPadding(DpConverter.dpToPx(padding, activity), DpConverter.dpToPx(padding, activity),
                                        DpConverter.dpToPx(padding, activity), DpConverter.dpToPx(padding, activity));
                            }
                            // The dialog wraps the picker's rootView, so the title, palette and
                            // buttons set up here are the content that dialog.show() displays.
                            cp.dialogRef = new WeakReference<>(new ColorPickerDialog(activity, cp.rootView));
                            // The palette grid uses cp.columns columns, and the adapter is built
                            // over cp.colors, which may have just been filled from the default
                            // array.
                            GridLayoutManager manager = new GridLayoutManager(activity, cp.columns);
                            cp.paletteView.setLayoutManager(manager);
                            ColorAdapter adapter = cp.adapter = new ColorAdapter(cp.colors);
                            cp.paletteView.setAdapter(adapter);
                            // Margins are converted from dp to px and passed to the adapter only
                            // when at least one of them is non-zero. When all four are zero, the
                            // adapter keeps its own margins.
                            if (cp.itemMarginBottom != 0 || cp.itemMarginLeft != 0 || cp.itemMarginTop != 0 || cp.itemMarginRight != 0) {
                                ColorAdapter colorAdapter = cp.adapter;
                                int left = DpConverter.dpToPx(cp.itemMarginLeft, activity);
                                int right = DpConverter.dpToPx(cp.itemMarginRight, activity);
                                int top = DpConverter.dpToPx(cp.itemMarginTop, activity);
                                int bottom = DpConverter.dpToPx(cp.itemMarginBottom, activity);
                                colorAdapter.itemMarginLeft = left;
                                colorAdapter.itemMarginTop = top;
                                colorAdapter.itemMarginRight = right;
                                colorAdapter.itemMarginBottom = bottom;
                            }
                            // Because roundColorButton was set to true above, this branch always
                            // runs here. buttonDrawable is therefore non-zero, and the adapter
                            // always receives the round drawable.
                            if (cp.roundColorButton) {
                                cp.buttonDrawable = R.drawable.button_colorpicker_round;
                            }
                            int buttonDrawable = cp.buttonDrawable;
                            if (buttonDrawable != 0) {
                                cp.adapter.buttonDrawable = buttonDrawable;
                            }
                            cp.positiveButton.setText(cp.okLabel);
                            cp.negativeButton.setText(cp.cancelLabel);
                            // OK applies the chosen color through ColorApplyListener, and Cancel
                            // closes the dialog through DismissClickListener. Both receive the
                            // picker so they can reach its dialog and adapter.
                            cp.positiveButton.setOnClickListener(new ColorApplyListener(cp));
                            cp.negativeButton.setOnClickListener(new DismissClickListener(cp));
                            WeakReference<ColorPickerDialog> dialogRef = cp.dialogRef;
                            if (dialogRef != null) {
                                Dialog dialog = dialogRef.get();
                                // Showing a dialog for a finishing activity can throw
                                // WindowManager.BadTokenException, so show is skipped in that
                                // case. After show, the window's current attributes are copied and
                                // both sizes are set to WRAP_CONTENT, so the dialog fits its
                                // content.
                                if (dialog != null && !activity.isFinishing()) {
                                    dialog.show();
                                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                                    params.copyFrom(dialog.getWindow().getAttributes());
                                    params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                    dialog.getWindow().setAttributes(params);
                                }
                            }
                        }
                    }
                    // This click handler runs on the main thread, and dialog button clicks are
                    // handled only after it returns. So the callback is always set before any
                    // picker button can be pressed.
                    cp.callback = new DialogHost(TimetableFragment.this);
                }
            });


            RadioGroup timerGroup = view.findViewById(R.id.rTimerGroup);
            RadioButton timerButton1 = view.findViewById(R.id.rDefaultTimer);
            RadioButton timerButton2 = view.findViewById(R.id.rTimerAsService);

            // timerType 0 checks the default timer, and any other value checks the service timer.
            timerButton1.setChecked(!(timetable.storage.timerType != 0));
            timerButton2.setChecked(timetable.storage.timerType != 0);

            timerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    TimetableManager timetable = TimetableManager.instance;
                    if (checkedId == R.id.rDefaultTimer) {
                        timetable.storage.timerType = 0;

                    }
                    if (checkedId == R.id.rTimerAsService) {
                        timetable.storage.timerType = 1;
                    }
                    // The energy-saving option is enabled only while the service timer is
                    // selected. After saving, the changetimer action is sent to TimerService. This
                    // listener has no readiness guard, so it acts as soon as it is attached.
                    timerEnergySavingBox.setEnabled(timetable.storage.timerType != 0);
                    timetable.storage.saveSettings();

                    Intent intent = new Intent(TimetableFragment.this.getContext(), TimerService.class);
                    intent.setAction("com.valbetor.classtimetable.library.changetimer");
                    getContext().startService(intent);
                }
            });

            timerNotificationBox = view.findViewById(R.id.timer_notification);
            timerNotificationBox.setChecked(timetable.storage.timerNotification);
            timerNotificationBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (notifySoundBox == null) return;
                    TimetableManager timetable = TimetableManager.instance;

                    // The flag is saved before the startforeground action is sent, so TimerService
                    // receives the action only after the new value is already in storage.
                    timetable.storage.timerNotification = isChecked;
                    timetable.storage.saveSettings();

                    Intent intent = new Intent(getContext(), TimerService.class);
                    intent.setAction("com.valbetor.classtimetable.library.startforeground");
                    getContext().startService(intent);
                }
            });

            timerEnergySavingBox = view.findViewById(R.id.timer_energysaving);
            // The enabled state follows the same rule as in the timer-type listener: enabled only
            // when timerType is non-zero.
            timerEnergySavingBox.setEnabled(timetable.storage.timerType != 0);
            timerEnergySavingBox.setChecked(timetable.storage.timerEnergySaving);
            timerEnergySavingBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (notifySoundBox == null) return;
                    TimetableManager timetable = TimetableManager.instance;

                    timetable.storage.timerEnergySaving = isChecked;
                    timetable.storage.saveSettings();
                    Intent intent = new Intent(getContext(), TimerService.class);
                    intent.setAction("com.valbetor.classtimetable.library.changetimer");
                    getContext().startService(intent);
                }
            });

            RadioGroup soundPlayerGroup = view.findViewById(R.id.rSoundPlayerGroup);
            RadioButton soundPlayerButton1 = view.findViewById(R.id.rSPExoPlayer);
            RadioButton soundPlayerButton2 = view.findViewById(R.id.rSPSystem);
            // playerType 0 checks rSPExoPlayer, and any other value checks the system player.
            soundPlayerButton1.setChecked(timetable.storage.playerType == 0);
            soundPlayerButton2.setChecked(!(timetable.storage.playerType == 0));

            soundPlayerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    TimetableManager timetable = TimetableManager.instance;
                    if (checkedId == R.id.rSPExoPlayer) {
                        timetable.storage.playerType = 0;
                    }
                    if (checkedId == R.id.rSPSystem) {
                        timetable.storage.playerType = 1;

                    }
                    timetable.storage.saveSettings();

                    // When a player service exists, its current playback is stopped through
                    // sessionCallback.onStop before the player switches to the new mode. When
                    // there is no player service, only the stored value changes.
                    int ptype = timetable.storage.playerType;
                    if (timetable.playerService != null) {
                        timetable.playerService.sessionCallback.onStop();
                        timetable.playerService.player.setMode(ptype);
                    }
                }
            });

            RadioGroup viewpagerFlipGroup = view.findViewById(R.id.rViewPagerFlipGroup);
            RadioButton viewpagerFlipButton1 = view.findViewById(R.id.rVPFBottomNavigation);
            RadioButton viewpagerFlipButton2 = view.findViewById(R.id.rVPFSchedule);
            // viewpagerType 0 checks the bottom-navigation option, and any other value checks the
            // schedule option. A change is saved and then announced with the "viewpager_type"
            // extra.
            viewpagerFlipButton1.setChecked(timetable.storage.viewpagerType == 0);
            viewpagerFlipButton2.setChecked(!(timetable.storage.viewpagerType == 0));

            viewpagerFlipGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    TimetableManager timetable = TimetableManager.instance;
                    if (checkedId == R.id.rVPFBottomNavigation) {
                        timetable.storage.viewpagerType = 0;

                    }
                    if (checkedId == R.id.rVPFSchedule) {
                        timetable.storage.viewpagerType = 1;
                    }
                    timetable.storage.saveSettings();

                    Intent intent = new Intent("com.valbetor.classtimetable.library.SETTINGSCHANGED_EVENT");
                    intent.putExtra("viewpager_type", "changed");
                    getActivity().sendBroadcast(intent);
                }
            });
            ImageView notifiSettingsButton = view.findViewById(R.id.bNotifySettings);
            notifiSettingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();

                    try {

                        // On API 26 and above, the platform constant is used with
                        // EXTRA_APP_PACKAGE. From Lollipop up to that level, the same action is
                        // given as a literal string with the "app_package" and "app_uid" extras.
                        // Older versions open the app details page through a package: URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName());
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                            intent.putExtra("app_package", getContext().getPackageName());
                            intent.putExtra("app_uid", getContext().getApplicationInfo().uid);
                        } else {
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                        }

                        // If no activity can handle the intent, or anything else throws, the error
                        // is printed and an error toast is shown.
                        startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(getContext(), getString(R.string.title_error), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            LinearLayout trialpro_vibro_lauout = view.findViewById(R.id.trialpro_vibro_lauout);
            LinearLayout pro_vibro_lauout = view.findViewById(R.id.vibro_pro_layout);
            // Created only when timetable.ready is true, and reused for the sound section below.
            // When ready is false it stays null, and in that case the sound section also skips
            // attaching it.
            SettingsOpenLinkListener openLinkListener = null;
            // When ready is true, the icon toggles the pro layout, the text opens a link, and the
            // pro layout starts hidden. When ready is false, both the trial and the pro layouts
            // are hidden.
            if (timetable.ready) {
                ImageView iProButton = view.findViewById(R.id.iProButton);
                TextView tProButton = view.findViewById(R.id.tPro);
                iProButton.setOnClickListener(new FirstSectionToggleListener(TimetableFragment.this, iProButton, pro_vibro_lauout));
                openLinkListener = new SettingsOpenLinkListener(TimetableFragment.this);
                tProButton.setOnClickListener(openLinkListener);
                pro_vibro_lauout.setVisibility(View.GONE);
            } else {
                pro_vibro_lauout.setVisibility(View.GONE);
                trialpro_vibro_lauout.setVisibility(View.GONE);
            }


            CheckBox notifyBox = view.findViewById(R.id.notify);
            notifyTestButton = view.findViewById(R.id.notify_test);
            // From this assignment on, the notifySoundBox null guards in the listeners pass, so
            // the listeners attached above start handling events.
            notifySoundBox = view.findViewById(R.id.notify_sound);

            notifyFlashBox = view.findViewById(R.id.notify_flash);


            notifyBox.setChecked(timetable.storage.notificationEnabled);
            // With notifications off, the sound, flash and test controls start disabled. Their
            // checked state is still loaded from storage.
            if (!timetable.storage.notificationEnabled) {
                notifySoundBox.setEnabled(false);
                notifyFlashBox.setEnabled(false);
                notifyTestButton.setEnabled(false);
            }
            notifySoundBox.setChecked(timetable.storage.notifySound);

            notifySoundBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (notifySoundBox == null) return;
                    TimetableManager timetable = TimetableManager.instance;

                    timetable.storage.notifySound = isChecked;
                    timetable.storage.saveSettings();

                }
            });

            // On API 23 and above, when either flash option is already on, the CAMERA permission
            // is requested with code 101 as the screen loads. The request goes through
            // timetable.activity, so the activity, not this fragment, receives the result.
            if (timetable.storage.notifyFlash || timetable.storage.bellFlash) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (timetable.activity != null) {
                        try {
                            int hasPermission = ContextCompat.checkSelfPermission(timetable.activity, Manifest.permission.CAMERA);
                            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(timetable.activity, new String[]{Manifest.permission.CAMERA}, 101);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }

            notifyFlashBox.setChecked(timetable.storage.notifyFlash);

            notifyFlashBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (notifyFlashBox == null) return;
                    TimetableManager timetable = TimetableManager.instance;
                    // The permission is requested on every toggle, including when the box is
                    // unchecked. The request is asynchronous, so the new value is saved whether or
                    // not the permission is granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (timetable.activity != null) {
                            try {
                                int hasPermission = ContextCompat.checkSelfPermission(timetable.activity, Manifest.permission.CAMERA);
                                if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(timetable.activity, new String[]{Manifest.permission.CAMERA}, 101);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                    timetable.storage.notifyFlash = isChecked;
                    timetable.storage.saveSettings();

                }
            });

            notifyBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (notifySoundBox == null) return;

                    TimetableManager timetable = TimetableManager.instance;

                    timetable.storage.notificationEnabled = isChecked;
                    // When notifications are switched off, the sound and flash boxes are
                    // unchecked. Each setChecked that changes state fires that box's own listener,
                    // which saves false and, for flash, checks the camera permission again.
                    // Switching back on only re-enables the controls and restores no earlier
                    // values.
                    if (!isChecked) {
                        timetable.storage.notifySound = false;
                        notifySoundBox.setChecked(false);
                        notifyFlashBox.setChecked(false);
                        notifyTestButton.setEnabled(false);
                    }

                    timetable.storage.saveSettings();
                    notifySoundBox.setEnabled(isChecked);
                    notifyFlashBox.setEnabled(isChecked);
                    notifyTestButton.setEnabled(isChecked);

                }
            });


            LinearLayout trialpro_sound_lauout = view.findViewById(R.id.trialpro_sound_lauout);
            LinearLayout pro_sound_lauout = view.findViewById(R.id.bell_pro_layout);

            // Mirrors the vibration section. The icon toggles the bell pro layout, and the text
            // shares openLinkListener.
            if (timetable.ready) {
                ImageView iProButton = view.findViewById(R.id.iProSoundButton);
                TextView tProButton = view.findViewById(R.id.tProSound);
                iProButton.setOnClickListener(new SecondSectionToggleListener(TimetableFragment.this, iProButton, pro_sound_lauout));
                tProButton.setOnClickListener(openLinkListener);
                pro_sound_lauout.setVisibility(View.GONE);
            } else {
                trialpro_sound_lauout.setVisibility(View.GONE);
                pro_sound_lauout.setVisibility(View.GONE);
            }


            playBellButton = view.findViewById(R.id.play_bell);
            CheckBox bellEnabledBox = view.findViewById(R.id.title);
            bellVibroBox = view.findViewById(R.id.bell_vibro);
            bellFlashBox = view.findViewById(R.id.bell_flash);


            // With the bell off, the play button and the vibration and flash boxes start disabled.
            bellEnabledBox.setChecked(timetable.storage.bellEnabled);
            if (!timetable.storage.bellEnabled) {
                playBellButton.setEnabled(false);
                bellVibroBox.setEnabled(false);
                bellFlashBox.setEnabled(false);
            }
            bellVibroBox.setChecked(timetable.storage.bellVibro);
            bellVibroBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // bellVibroBox is already assigned when this listener is attached, so this
                    // guard always passes here.
                    if (bellVibroBox == null) return;
                    TimetableManager timetable = TimetableManager.instance;

                    timetable.storage.bellVibro = isChecked;
                    timetable.storage.saveSettings();

                }
            });
            bellFlashBox.setChecked(timetable.storage.bellFlash);
            bellFlashBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (bellFlashBox == null) return;
                    TimetableManager timetable = TimetableManager.instance;
                    // Any exception from the permission calls, including one caused by a null
                    // timetable.activity, is caught and printed, so the value below is still
                    // saved.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        try {
                            int hasPermission = ContextCompat.checkSelfPermission(timetable.activity, Manifest.permission.CAMERA);
                            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(timetable.activity, new String[]{Manifest.permission.CAMERA}, 101);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    timetable.storage.bellFlash = isChecked;
                    timetable.storage.saveSettings();

                }
            });
            bellEnabledBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (bellVibroBox == null) return;
                    TimetableManager timetable = TimetableManager.instance;

                    timetable.storage.bellEnabled = isChecked;
                    // When the bell is switched off, the vibration and flash boxes are unchecked.
                    // Their own listeners then save false for each one. The sub-controls are
                    // enabled or disabled to match the master switch after the save.
                    if (!isChecked) {
                        timetable.storage.bellVibro = false;
                        bellVibroBox.setChecked(false);
                        bellFlashBox.setChecked(false);
                    }
                    timetable.storage.saveSettings();
                    bellVibroBox.setEnabled(isChecked);
                    playBellButton.setEnabled(isChecked);
                    bellFlashBox.setEnabled(isChecked);

                }
            });


            playBellButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TimetableManager timetable = TimetableManager.instance;
                    // Nothing happens without a media controller. A null playback state counts as
                    // not playing. For example, on the first tap with no state yet, play is sent
                    // and the pause icon is shown.
                    if (timetable.mediaController != null) {
                        if (timetable.mediaController.getPlaybackState() == null || timetable.mediaController.getPlaybackState().getState() != STATE_PLAYING) {
                            try {
                                if (timetable.mediaController != null)
                                    timetable.mediaController.getTransportControls().play();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // The icon is switched right away even if the transport call threw.
                            // PlayButtonReceiver later sets it from the actual Play or Stop event.
                            playBellButton.setImageResource(android.R.drawable.ic_media_pause);
                        } else {
                            try {
                                if (timetable.mediaController != null)
                                    timetable.mediaController.getTransportControls().stop();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            playBellButton.setImageResource(android.R.drawable.ic_media_play);
                        }
                    }
                }
            });

            notifyTestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TimetableManager timetable = TimetableManager.instance;
                    // Shows a test alarm and then clears alarmShown, so the real alert still shows.
                    timetable.showAlarm();
                    timetable.alarmShown = false;
                }
            });


            timeZoneAdapter = new TimeZoneAdapter(getActivity());

            spinner = view.findViewById(R.id.spTimeZone);
            spinner.setAdapter(timeZoneAdapter);
            try {
                String timeZone;
                // The offset in minutes becomes the spinner's text form. For example, 330 becomes
                // "05:30" and -210 becomes "-03:30". Positive offsets carry no "+" sign.
                int timeOffset = timetable.timeOffset;
                if (timeOffset >= 0) {
                    int hour = timeOffset / 60;
                    int minute = timeOffset % 60;
                    timeZone = String.format("%02d:%02d", hour, minute);
                } else {
                    timeOffset = timeOffset * -1;
                    int hour = timeOffset / 60;
                    int minute = timeOffset % 60;
                    timeZone = String.format("-%02d:%02d", hour, minute);
                }

                // The first adapter entry whose text equals the formatted offset is selected
                // without animation. If no entry matches, the spinner stays at its default
                // position.
                for (int i = 0; i < timeZoneAdapter.getCount(); i++) {
                    if (timeZoneAdapter.getTimeZone(i).equals(timeZone)) {
                        spinner.setSelection(i, false);
                        break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    try {
                        if (notifySoundBox == null) return;
                        int timeOffset = 0;
                        String timeZone = timeZoneAdapter.timeZones.get(position);
                        // This reverses the formatting above. For example, "-03:30" loses its "-",
                        // splits into 3 and 30, and gives -(3*60+30) = -210. "05:30" gives 330. An
                        // entry in any other form throws, and the exception is only printed.
                        if (timeZone.contains("-")) {
                            timeZone = timeZone.replace("-", "");
                            String[] s = timeZone.split(":");
                            timeOffset = -((Integer.valueOf(s[0]) * 60) + (Integer.valueOf(s[1])));
                        } else {
                            String[] s = timeZone.split(":");
                            timeOffset = (Integer.valueOf(s[0]) * 60) + (Integer.valueOf(s[1]));
                        }

                        TimetableManager timetable = TimetableManager.instance;
                        // The offset is stored in memory and in settings, and alarmShown is
                        // cleared. Then the settings are saved and the current minute and lesson
                        // are recomputed with the new offset.
                        timetable.timeOffset = timeOffset;
                        timetable.storage.timeZone = timetable.timeOffset;
                        timetable.alarmShown = false;

                        timetable.storage.saveSettings();
                        timetable.updateCurrentMinute();
                        timetable.updateCurrentLesson();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // No selection leaves the current offset unchanged.
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * Assigned in onViewCreated and read by the listeners and by PlayButtonReceiver. While
     * notifySoundBox is null, several listeners treat the screen as not yet ready.
     */
    public CheckBox notifySoundBox;
    public CheckBox notifyFlashBox;
    public CheckBox bellVibroBox;
    public CheckBox bellFlashBox;
    public ImageView notifyTestButton;
    public ImageView playBellButton;
    public TimetableSettingsDialogFragment timetableSettingsDialog;
    public ImageView timetableSettingsButton;
    public EduTimeDialog eduTimeDialog;


    /**
     * An inner class, so it can reach playBellButton on this fragment. Only the presence of the
     * "Stop" or "Play" key matters, not its value. Both are checked in order, so when both keys
     * are present the pause icon is the one left showing.
     */
    public class PlayButtonReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with no extras carries neither key and is ignored.
            if (intent.getExtras() == null) return;
            if (intent.getExtras().containsKey("Stop")) {
                playBellButton.setImageResource(android.R.drawable.ic_media_play);
            }
            if (intent.getExtras().containsKey("Play")) {
                playBellButton.setImageResource(android.R.drawable.ic_media_pause);
            }


        }
    }

    /**
     * Created in onViewCreated. The spinner listener reads its timeZones list by position and
     * parses each entry as "HH:MM" or "-HH:MM".
     */
    public TimeZoneAdapter timeZoneAdapter;

}
