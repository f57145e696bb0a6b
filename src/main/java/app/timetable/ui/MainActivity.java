/*
 * Hosts a three-page ViewPager2 with a bottom navigation bar kept in step both ways: a nav tap
 * sets the page, and a page change checks the matching menu item. Settings and timetable data are
 * read from and written to the shared TimetableManager.instance and its storage. Timetable files
 * returned by a picker are imported into the whole week or one day, and the window can be shared
 * as a PNG screenshot. onStart registers a settings-change receiver and onStop unregisters it, so
 * the two calls must stay paired. The MAIN_TAB intent extra picks the starting tab in onCreate and
 * onNewIntent.
 */
package app.timetable.ui;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import com.valbetor.callschedule.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.TimeZone;

import app.util.StringHelper;

// Главная Acitivity
public class MainActivity extends AppCompatActivity {
    public String tag = "MainActivity";
    /**
     * Set to the newest activity in onCreate; the memory lookups in onCreate go through it.
     */
    public static MainActivity instance;
    public ViewPager2 viewPager;
    public TabPagerAdapter pagerAdapter;
    public AboutDialogFragment aboutDialog;
    public BottomNavigationView bottomNav;
    public RatingDialogFragment ratingDialog;
    public ExitDialogFragment exitDialog;
    public SettingsChangeReceiver settingsReceiver;
    /**
     * Day index that a one-day import in onActivityResult replaces; starts at 0.
     */
    public int currentSlot = 0;
    /**
     * Holds the menu item the page callback checked last, so the next page change can uncheck it;
     * null until the first page change.
     */
    public MenuItem selectedItem;

    /**
     * Writes the bitmap as screenshot.png and returns the File whether or not the write worked, so
     * callers test exists() before using it.
     */
    public File saveScreenshot(Bitmap icon) {
        String picturePath = "";
        File archive = null;
        File oFolder = getExternalCacheDir();
        // picturePath stays empty when the external cache dir is null, missing or not writable,
        // and the name is then joined to the empty folder path.
        if (oFolder != null)
            if (oFolder.exists() & oFolder.canWrite())
                picturePath = oFolder.getAbsolutePath();
        try {
            archive = new File(StringHelper.concatTwo(picturePath, "/screenshot.png"));
            try (FileOutputStream out = new FileOutputStream(archive)) {
                // PNG is lossless, so the quality value 100 has no effect; try-with-resources
                // closes the stream even if compress fails.
                icon.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            }
        } catch (FileNotFoundException exc) {
            exc.getMessage();
        } catch (IOException exc) {
            exc.getMessage();
        }
        return archive;
    }

    /**
     * Chooses between replacing all eight days and replacing only currentSlot when a picked file
     * comes back.
     */
    public boolean importAll;

    public class SettingsChangeReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            // Only a broadcast whose extras carry viewpager_type is acted on, and swiping is
            // enabled only while the stored viewpagerType is 0.
            if (intent.getExtras() != null) {
                if (intent.getExtras().containsKey("viewpager_type"))
                    viewPager.setUserInputEnabled(TimetableManager.instance.storage.viewpagerType == 0);
            }
        }
    }

    /**
     * When a ThemeManager exists its style is applied over the base theme with force set to true,
     * so its attributes override the base ones; without one the base theme is returned unchanged.
     */
    public Resources.Theme getTheme() {
        Resources.Theme theme = super.getTheme();
        ThemeManager themeHelper = TimetableManager.instance.themeHelper;
        if (themeHelper != null)
            theme.applyStyle(themeHelper.getThemeResId(), true);
        return theme;
    }

    /**
     * Maps the three nav items to pages 0, 1 and 2; any other item returns false, so the bar does
     * not mark it selected.
     */
    public final BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            if (item.getItemId() == R.id.navigation_home) {
                viewPager.setCurrentItem(0);
                return true;
            }
            if (item.getItemId() == R.id.navigation_notifications) {
                viewPager.setCurrentItem(1);
                return true;
            }
            if (item.getItemId() != R.id.navigation_dashboard) {
                return false;
            }
            viewPager.setCurrentItem(2);
            return true;
        }
    };

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 1235 that carries a Uri goes on to the import.
        if (requestCode != 1235)
            return;
        if (resultCode != RESULT_OK)
            return;
        Uri uri = data.getData();
        if (uri == null)
            return;
        // This File is built from the Uri's string and is used only on the pre-Lollipop path,
        // where its name and parent folder are handed to loadGroup.
        File file = new File(uri.toString());
        // An extension check on a name with no dot compares the whole name, because lastIndexOf
        // gives -1 and the substring starts at 0.
        String fileName = TimetableManager.instance.storage.getDisplayName(uri);
        // The extension is taken from the name the picker's provider gives the file, after the
        // last dot. For example, week.ct gives ct and passes, and anything else shows an error
        // toast.
        if (!fileName.substring(fileName.lastIndexOf(".") + 1).equals("ct")) {
            Toast.makeText(this, R.string.title_error, Toast.LENGTH_SHORT).show();
            return;
        }
        ScheduleTemplate templ = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            templ = TimetableManager.instance.storage.loadGroupFromUri(uri);
        else templ = TimetableManager.instance.storage.loadGroup(file.getName(), file.getParentFile());
        // The current timetable is cleared only after this check, so a file that fails to load
        // leaves every day untouched.
        if (templ == null)
            return;
        if (importAll) {
            // A whole-week import copies lessons, skip ids, divider index, disabled flag and title
            // for days 0 to 7, so the template must have at least eight days.
            for (int i = 0; i < 8; i++) {
                TimetableManager.instance.weeks.get(i).lessons.clear();
                TimetableManager.instance.weeks.get(i).lessons.addAll(templ.days.get(i).lessons);
                TimetableManager.instance.weeks.get(i).skipBeforeId = templ.days.get(i).skipBeforeId;
                TimetableManager.instance.weeks.get(i).skipAfterId = templ.days.get(i).skipAfterId;
                TimetableManager.instance.weeks.get(i).dividerIndex = templ.days.get(i).dividerIndex;
                TimetableManager.instance.weeks.get(i).disabled = templ.days.get(i).disabled;
                TimetableManager.instance.weeks.get(i).title = templ.days.get(i).title;
            }
        } else {
            // Unlike the whole-week branch, a one-day import keeps the other seven days as they
            // are.
            TimetableManager.instance.weeks.get(currentSlot).lessons.clear();
            // Шаблон одного дня (заполнен только первый день) применяется к текущему дню
            if ((templ.days.get(0).lessons.size() > 0) && (templ.days.get(1).lessons.size() == 0) && (templ.days.get(2).lessons.size() == 0) && (templ.days.get(3).lessons.size() == 0) && (templ.days.get(4).lessons.size() == 0) && (templ.days.get(5).lessons.size() == 0) && (templ.days.get(6).lessons.size() == 0) && (templ.days.get(7).lessons.size() == 0)) {
                // For example, with currentSlot 3 and lessons only in day 0 of the template, day 3
                // takes day 0's lessons and all its day settings.
                TimetableManager.instance.weeks.get(currentSlot).lessons.addAll(templ.days.get(0).lessons);
                TimetableManager.instance.weeks.get(currentSlot).skipBeforeId = templ.days.get(0).skipBeforeId;
                TimetableManager.instance.weeks.get(currentSlot).skipAfterId = templ.days.get(0).skipAfterId;
                TimetableManager.instance.weeks.get(currentSlot).dividerIndex = templ.days.get(0).dividerIndex;
                TimetableManager.instance.weeks.get(currentSlot).disabled = templ.days.get(0).disabled;
                TimetableManager.instance.weeks.get(currentSlot).title = templ.days.get(0).title;
            } else {
                // Otherwise the same day index is copied from the template, so importing a full
                // week while on day 3 takes only its day 3.
                TimetableManager.instance.weeks.get(currentSlot).lessons.addAll(templ.days.get(currentSlot).lessons);
                TimetableManager.instance.weeks.get(currentSlot).skipBeforeId = templ.days.get(currentSlot).skipBeforeId;
                TimetableManager.instance.weeks.get(currentSlot).skipAfterId = templ.days.get(currentSlot).skipAfterId;
                TimetableManager.instance.weeks.get(currentSlot).dividerIndex = templ.days.get(currentSlot).dividerIndex;
                TimetableManager.instance.weeks.get(currentSlot).disabled = templ.days.get(currentSlot).disabled;
                TimetableManager.instance.weeks.get(currentSlot).title = templ.days.get(currentSlot).title;
            }
        }
        // The timetable is saved and the current lesson recalculated before the settings
        // broadcast, so the delayed task runs against the new data.
        TimetableManager.instance.storage.saveWeeklyTimetable();
        TimetableManager.instance.updateCurrentLesson();
        Handler h = new Handler();
        // SettingsBroadcastTask runs 700 ms later on the main thread's Handler.
        h.postDelayed(new SettingsBroadcastTask(MainActivity.this), 700);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back opens the home screen in a new task and this
        // activity stays alive rather than finishing.
        try {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * при создании активности
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any other step, since the memory lookups below go through instance.
        instance = this;
        try {
            // The device details are only printed to standard output; any failure while gathering
            // them is logged and onCreate goes on.
            String deviceInfo = "Debug-infos:\n Version Code: " + Build.VERSION.RELEASE;
            deviceInfo += ("\n OS Version: " + System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")");
            deviceInfo += ("\n OS API Level: " + Build.VERSION.SDK_INT);
            deviceInfo += ("\n ID: " + Build.ID);
            deviceInfo += ("\n ManuFacturer :" + Build.MANUFACTURER);
            deviceInfo += ("\n Board : " + Build.BOARD);
            double d = getResources().getDisplayMetrics().density;
            String screenType = "";
            // The density scale is matched from the top down, so 2.625 falls below 3.0 and is
            // reported as xhdpi.
            if (d >= 4.0) screenType = "xxxhdpi";
            else if (d >= 3.0) screenType = "xxhdpi";
            else if (d >= 2.0) screenType = "xhdpi";
            else if (d >= 1.5) screenType = "hdpi";
            else if (d >= 1.0) screenType = "mdpi";
            else screenType = "ldpi";
            deviceInfo += ("\n Density: " + screenType);
            deviceInfo += ("\n Dpi: " + getResources().getDisplayMetrics().densityDpi);
            deviceInfo += ("\n Display : " + Build.DISPLAY);
            deviceInfo += ("\n Hardware : " + Build.HARDWARE);
            deviceInfo += ("\n Type: " + Build.TYPE);
            deviceInfo += ("\n User: " + Build.USER);
            deviceInfo += ("\n Device: " + Build.DEVICE);
            deviceInfo += ("\n Model (and Product): " + Build.MODEL + " (" + Build.PRODUCT + ")");
            System.out.println(deviceInfo);
            deviceInfo = ("Language: " + Locale.getDefault().getDisplayLanguage());
            deviceInfo += ("\n Time Zone: " + TimeZone.getDefault().getID());
            deviceInfo += ("\n Local Country Code: " + getResources().getConfiguration().locale.getCountry());
            long total_memory;
            try {
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                ((ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
                // totalMem is in bytes and is divided by 1048576, so 4294967296 bytes prints as
                // 4096; a failed lookup prints 0.
                total_memory = memoryInfo.totalMem / (1024 * 1024);
            } catch (Exception exc) {
                exc.printStackTrace();
                total_memory = 0;
            }
            long free_memory = 0;
            try {
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                ((ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
                free_memory = memoryInfo.availMem / (1024 * 1024);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            deviceInfo += ("\n Total Memory: " + total_memory);
            deviceInfo += ("\n Free Memory: " + free_memory);
            // Used memory is derived as total minus free, both in the same units, so a failed
            // total lookup gives a negative result.
            long used_memory = total_memory - free_memory;
            deviceInfo += ("\n Used_memory: " + used_memory);
            System.out.println(deviceInfo);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        try {
            // Three storage values are copied into the manager's own fields, so the manager's
            // copies hold the stored values from here on.
            TimetableManager.instance.titleStyle = TimetableManager.instance.storage.eduType;
            TimetableManager.instance.weekMode = TimetableManager.instance.storage.scheduleType;
            TimetableManager.instance.timeOffset = TimetableManager.instance.storage.timeZone;
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        try {
            FragmentManager fm = getSupportFragmentManager();
            pagerAdapter = new TabPagerAdapter(fm, getLifecycle());
            // Настройка ViewPager2
            viewPager = findViewById(R.id.pager);
            viewPager.setAdapter(pagerAdapter);
            // With a limit of 2 the pages on both sides of the current one are kept alive, which
            // for three pages keeps all of them created.
            viewPager.setOffscreenPageLimit(2);
            viewPager.setCurrentItem(0);
            viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    // Uses bottomNav, which is assigned below; the first explicit setCurrentItem
                    // happens before this callback is registered.
                    Menu menu = bottomNav.getMenu();
                    if (selectedItem != null) {
                        selectedItem.setChecked(false);
                    } else {
                        // On the first page change item 0 is unchecked, since it is the one
                        // checked at start.
                        menu.getItem(0).setChecked(false);
                    }
                    menu.getItem(position).setChecked(true);
                    selectedItem = menu.getItem(position);
                }
            });
            // The same rule as SettingsChangeReceiver: finger swiping works only when
            // viewpagerType is 0.
            viewPager.setUserInputEnabled((TimetableManager.instance.storage.viewpagerType == 0));
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        bottomNav = findViewById(R.id.navigation);
        bottomNav.setOnNavigationItemSelectedListener(navListener);
        try {
            // The timer service is started only when the manager is bound and not already active,
            // then the current lesson is recalculated.
            if (TimetableManager.instance.bound & !(TimetableManager.instance.active)) {
                TimetableManager.instance.startTimerService();
                TimetableManager.instance.updateCurrentLesson();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        try {
            Intent obj = getIntent();
            if (obj != null) {
                // A MAIN_TAB of 0 or 1 is acted on only while the pager exists; any other value is
                // ignored.
                if ((obj.getExtras() != null) && (obj.getExtras().containsKey("MAIN_TAB")) && (obj.getExtras().getInt("MAIN_TAB") == 0))
                    if (viewPager != null) {
                        Handler h = new Handler();
                        // The switch to tab 0 runs 400 ms later through a posted TabSwitchTask
                        // instead of right away.
                        h.postDelayed(new TabSwitchTask(this, obj), 400);
                    }
                if ((obj.getExtras() != null) && (obj.getExtras().containsKey("MAIN_TAB")) && (obj.getExtras().getInt("MAIN_TAB") == 1))
                    if (viewPager != null) {
                        Handler h = new Handler();
                        // For tab 1 a TabSelectRunnable is posted with the same 400 ms delay.
                        h.postDelayed(new TabSelectRunnable(this, obj), 400);
                    }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public void onDestroy() {
        try {
            // The manager's activity reference is cleared first, and the timer service is stopped
            // and the manager released only when no widgets exist and it is not active.
            TimetableManager.instance.activity = null;
            if (!TimetableManager.instance.hasWidgets() & !(TimetableManager.instance.active)) {
                TimetableManager.instance.stopTimerService();
                TimetableManager.instance.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter's fragment list is emptied and the adapter notified before super.onDestroy
        // runs.
        pagerAdapter.fragments.clear();
        pagerAdapter.notifyDataSetChanged();
        super.onDestroy();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // setIntent makes getIntent return this new intent from now on.
            setIntent(intent);
            if (intent != null) {
                if ((intent.getExtras() != null) && (intent.getExtras().containsKey("MAIN_TAB")) && (intent.getExtras().getInt("MAIN_TAB") == 0))
                    if (viewPager != null) viewPager.setCurrentItem(intent.getExtras().getInt("MAIN_TAB"));
                if ((intent.getExtras() != null) && (intent.getExtras().containsKey("MAIN_TAB")) && (intent.getExtras().getInt("MAIN_TAB") == 1))
                    if (viewPager != null) {
                        viewPager.setCurrentItem(intent.getExtras().getInt("MAIN_TAB"));
                        // Assumes position 1 holds a ScheduleFragment; a different type throws
                        // ClassCastException, which the catch logs.
                        ScheduleFragment frag = (ScheduleFragment) pagerAdapter.createFragment(viewPager.getCurrentItem());
                        frag.refreshList();
                    }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        try {
            int id = item.getItemId();
            if (id == R.id.sharebutton) {
                View v1 = viewPager.getRootView();
                // The root view's drawing cache is turned on so getDrawingCache returns a bitmap
                // of the whole window for saveScreenshot.
                v1.setDrawingCacheEnabled(true);
                File file = saveScreenshot(v1.getDrawingCache());
                if (file.exists()) {
                    // From Lollipop on the file is shared through a FileProvider with the
                    // authority package name plus .provider, which must be declared in the
                    // manifest for the call to succeed; older versions use a plain file Uri.
                    Uri photoURI = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? FileProvider.getUriForFile(TimetableManager.instance.activity, getPackageName() + ".provider", file) : Uri.fromFile(file);
                    Intent email = new Intent(Intent.ACTION_SEND);
                    email.setType("image/*");
                    email.putExtra(Intent.EXTRA_STREAM, photoURI);
                    startActivity(Intent.createChooser(email, "Поделится ..."));
                }
            }
            if (id == R.id.aboutbutton) {
                // Each dialog is created once and reused; one that is already added is dismissed
                // first, so show is not called on an attached fragment.
                if (aboutDialog == null) aboutDialog = new AboutDialogFragment();
                if (aboutDialog.isAdded()) aboutDialog.dismissAllowingStateLoss();
                aboutDialog.show(getSupportFragmentManager(), "");
            }
            if (id == R.id.exitbutton) {
                if (exitDialog == null) exitDialog = new ExitDialogFragment();
                if (exitDialog.isAdded()) exitDialog.dismissAllowingStateLoss();
                exitDialog.show(getSupportFragmentManager(), "");
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        // Every item falls through to the superclass, so its return value decides whether the
        // click counts as handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1010:
                // For request code 1010 the activity is recreated only when the first permission
                // was granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    recreate();
                break;
            case 1515:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // After a grant for request code 1515, settings, timetable and rating are
                    // saved again, but only while the manager is bound.
                    if (TimetableManager.instance.bound) {
                        TimetableManager.instance.storage.saveSettings();
                        TimetableManager.instance.storage.saveWeeklyTimetable();
                        TimetableManager.instance.storage.saveRating();
                    }
                }
                return;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            if (TimetableManager.instance.storage.ratingEnabled) {
                boolean showRating = false;
                // The post-increment switches on the old count, so a stored 40 shows the rating
                // dialog and saves 41.
                switch (TimetableManager.instance.storage.ratingRunCount++) {
                    case 40:
                    case 100:
                    case 150:
                    case 200:
                        showRating = true;
                        break;
                    default:
                        break;
                }
                // Once the count reaches 200 it is reset to 0, the rating prompt is disabled and
                // that state is saved.
                if (TimetableManager.instance.storage.ratingRunCount >= 200) {
                    TimetableManager.instance.storage.ratingRunCount = 0;
                    TimetableManager.instance.storage.ratingEnabled = false;
                    TimetableManager.instance.storage.saveRating();
                }
                if (showRating) {
                    if (ratingDialog == null)
                        ratingDialog = new RatingDialogFragment();
                    if (ratingDialog.isAdded())
                        ratingDialog.dismissAllowingStateLoss();
                    ratingDialog.show(getSupportFragmentManager(), "");
                }
            }
            // A new receiver is built on each start, and onStop unregisters this same object.
            settingsReceiver = new SettingsChangeReceiver();
            IntentFilter filter = new IntentFilter("com.valbetor.classtimetable.library.SETTINGSCHANGED_EVENT");
            registerReceiver(settingsReceiver, filter);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public void onStop() {
            // The rating counter changed in onStart is saved here on every stop.
            TimetableManager.instance.storage.saveRating();
            // When storage is marked dirty, the title and both widget sizes are refreshed once and
            // the flag is cleared, so the next stop skips this work.
            if (TimetableManager.instance.storage.dirty) {
                TimetableManager.instance.refreshTimetableTitle();
                TimetableManager.instance.updateWidget4x1();
                TimetableManager.instance.updateWidget4x2();
                TimetableManager.instance.storage.dirty = false;
            }
        // This unregister relies on onStart having registered settingsReceiver.
        unregisterReceiver(settingsReceiver);
        super.onStop();
    }
}
