/*
 * Drives TemplateActivity from the schedule page to check applying, previewing, saving, editing,
 * exporting, sharing, deleting and importing schedule templates. Before each test, AppDay starts
 * TSActivity and gets the schedule page. The helpers open the template screen the way the user
 * does, build list rows through the adapter, and make saved templates with one lesson per chosen
 * day. Most tests change TimetableManager.instance directly, through its weeks and entries. They
 * then check both the template screen's views and the manager's data. Some steps need the main
 * looper to be idled before a dialog or an applied template is visible.
 */
package app.timetable.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valbetor.callschedule.R;
import com.valbetor.callschedule.TSActivity;
import com.valbetor.classtimetable.library.TemplateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TemplateTest {
    private TimetableManager m;
    private TSActivity a;
    /**
     * The schedule page fragment; its fill-list button is the way into the template screen, and
     * its adapter count shows whether an applied template reached the page.
     */
    private ScheduleFragment page;

    @Before
    public void schedulePage() {
        AppDay.reset();
        m = TimetableManager.instance;
        a = AppDay.start().get();
        page = AppDay.schedulePage(a);
    }

    /**
     * Clicks the page's fill button and then builds the activity from the intent that TSActivity
     * started. The extras the page put into that intent, such as the day index, therefore reach
     * TemplateActivity.
     */
    private ActivityController<TemplateActivity> open() {
        page.getView().findViewById(R.id.bFillList).performClick();
        return Robolectric.buildActivity(TemplateActivity.class, shadowOf(a).getNextStartedActivity()).setup();
    }

    /**
     * Asks the list's current adapter for a fresh row view at this position. Its child views, such
     * as the view and edit icons, can then be clicked even though the list was never laid out.
     */
    private static View row(TemplateActivity t, int position) {
        ListView list = t.templateList;
        return list.getAdapter().getView(position, null, list);
    }

    private static void tap(TemplateActivity t, int position) {
        // The row's position is also passed as its id, because the click handlers are only checked
        // against positions here.
        t.templateList.performItemClick(row(t, position), position, position);
    }

    /**
     * Makes one lesson for each listed day, titled "Урок " plus the day number, with times shifted
     * by the day. For example, day 2 gives 482 to 522, which the export test reads back.
     */
    private static ScheduleTemplate saved(String title, int... days) {
        ScheduleTemplate tpl = new ScheduleTemplate();
        tpl.title = title;
        for (int d : days) tpl.days.get(d).lessons.add(AppDay.lesson("Урок " + d, "", "", 480 + d, 520 + d));
        return tpl;
    }

    private static void write(File file, String text) throws Exception {
        // The parent folders are created first, because the cache and Downloads paths may not
        // exist yet.
        file.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(file)) {
            w.write(text);
        }
    }

    @Test
    public void tappingABuiltInTemplateAppliesItAndTheAppKeepsWorking() {
        ActivityController<TemplateActivity> c = open();
        TemplateActivity t = c.get();
        assertEquals(m.dayIndex, t.tabIndex);
        tap(t, 0);
        // Tapping a built-in template is expected to apply it and close the screen without a
        // confirmation step.
        assertTrue(t.isFinishing());
        c.pause().stop().destroy();
        // The applied lessons are only checked after the activity is destroyed and the looper has
        // run for 800 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(7, m.weeks.get(m.dayIndex).lessons.size());
        AppDay.at(520);
        View main = a.pagerAdapter.createFragment(0).getView();
        assertEquals("1 пара", ((TextView) main.findViewById(R.id.title_lesson)).getText().toString());
        // At minute 520, 80 minutes are expected to remain, shown as "01ч 20мин".
        assertEquals("01ч 20мин", m.remainingText);
        assertNotNull(m.storage);
        // Saving right after applying must not throw; then the page still shows the 7 rows.
        m.storage.saveWeeklyTimetable();
        assertEquals(7, page.adapter.getCount());
    }

    @Test
    public void viewIconPreviewsATemplateAndOkAppliesItToOneDayOrTheWeek() {
        page.onOptionsItemSelected(new RoboMenuItem(R.id.template));
        // The template menu item passes the current day as the "mtabIndex" extra, with -1 as the
        // test's default if it is missing.
        assertEquals(m.dayIndex, shadowOf(a).getNextStartedActivity().getIntExtra("mtabIndex", -1));
        m.entries.add(saved("Неделя", 1, 3));
        TemplateActivity t = open().get();
        // The screen opens on the built-in tab, which is expected to hold 10 rows; the one saved
        // entry is counted only on tab 1, as checked below.
        assertEquals(10, t.templateList.getAdapter().getCount());
        View first = row(t, 0);
        assertEquals(t.getString(R.string.template_university_spi), ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.time)).getText().toString().startsWith("08:30 - 10:00"));

        row(t, 1).findViewById(R.id.view).performClick();
        assertEquals(View.VISIBLE, t.chooserLayout.getVisibility());
        // The built-in template previewed here covers one day, so the day tabs stay hidden and its
        // 8 lessons fill the preview list.
        assertEquals(View.GONE, t.dayTabs.getVisibility());
        assertEquals(8, t.scheduleList.getAdapter().getCount());
        // With the preview open, back only closes the chooser and keeps the activity running. The
        // second back press at the end finishes it.
        t.onBackPressed();
        assertEquals(View.GONE, t.chooserLayout.getVisibility());
        assertFalse(t.isFinishing());
        row(t, 1).findViewById(R.id.view).performClick();
        t.findViewById(R.id.dialog_ok).performClick();
        // The looper must be idled before the template list is visible again and the 8 lessons
        // show on the page.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, t.templateLayout.getVisibility());
        assertEquals(8, m.weeks.get(t.tabIndex).lessons.size());
        assertEquals(8, page.adapter.getCount());
        AppDay.at(485);
        // At minute 485 the applied template is expected to give the title "Конец первой части: 1
        // пара".
        assertEquals("Конец первой части: 1 пара", m.titleText);

        t.tabLayout.getTabAt(1).select();
        assertEquals(1, t.templateList.getAdapter().getCount());
        row(t, 0).findViewById(R.id.view).performClick();
        assertEquals(View.VISIBLE, t.dayTabs.getVisibility());
        // The saved week template has lessons only on days 1 and 3, so only those day tabs are
        // shown, and the first shown one is selected.
        assertTrue(t.dayTabs.isTabVisible(1) && t.dayTabs.isTabVisible(3));
        assertFalse(t.dayTabs.isTabVisible(0) || t.dayTabs.isTabVisible(2));
        assertEquals(1, t.dayTabs.getSelectedTabPosition());
        t.dayTabs.getTabAt(3).select();
        assertEquals("Урок 3", ((Lesson) t.scheduleList.getAdapter().getItem(0)).title);
        t.findViewById(R.id.dialog_ok).performClick();
        assertEquals("Урок 1", m.weeks.get(1).lessons.get(0).title);
        assertEquals("Урок 3", m.weeks.get(3).lessons.get(0).title);
        // OK on a week preview replaces all eight days, indices 0 to 7, so the days without
        // lessons in the template end up empty.
        for (int i : new int[]{0, 2, 4, 5, 6, 7}) assertTrue(m.weeks.get(i).lessons.isEmpty());
        t.onBackPressed();
        assertTrue(t.isFinishing());
    }

    @Test
    public void tappedSavedTemplateFillsTheChosenDayOrTheWholeWeek() {
        m.weeks.get(5).lessons.add(AppDay.lesson("Старый", "", "", 900, 940));
        m.entries.add(saved("День", 0));
        m.entries.add(saved("Неделя", 2, 7));
        // The "mtabIndex" extra picks the target day, here index 4, without going through the
        // schedule page.
        Intent thursday = new Intent(a, TemplateActivity.class).putExtra("mtabIndex", 4);
        TemplateActivity t = Robolectric.buildActivity(TemplateActivity.class, thursday).setup().get();
        t.tabLayout.getTabAt(1).select();
        tap(t, 0);
        assertEquals("Урок 0", m.weeks.get(4).lessons.get(0).title);
        // A one-day template only fills the chosen day; the lesson already on day 5 is left in
        // place.
        assertEquals("Старый", m.weeks.get(5).lessons.get(0).title);

        t = Robolectric.buildActivity(TemplateActivity.class, thursday).setup().get();
        t.tabLayout.getTabAt(1).select();
        tap(t, 1);
        // A week template replaces every day, so the old lesson on day 5 is gone, and days 2 and 7
        // get the template's lessons.
        assertTrue(m.weeks.get(5).lessons.isEmpty());
        assertEquals("Урок 2", m.weeks.get(2).lessons.get(0).title);
        assertEquals("Урок 7", m.weeks.get(7).lessons.get(0).title);
    }

    @Test
    public void editDialogRenamesExportsSharesAndDeletes() throws Exception {
        m.entries.add(saved("Первый", 0));
        m.entries.add(saved("Второй", 1, 2));
        TemplateActivity t = open().get();
        t.tabLayout.getTabAt(1).select();
        row(t, 0).findViewById(R.id.edit).performClick();
        shadowOf(getMainLooper()).idle();
        // The adapter keeps a single edit dialog. The same instance d is read again for the second
        // and third rows below.
        TemplateEditDialog d = t.savedAdapter.editDialog;
        EditText name = d.getView().findViewById(R.id.name);
        assertEquals("Первый", name.getText().toString());
        name.setText("");
        d.getView().findViewById(R.id.dialog_ok).performClick();
        // OK with an empty name is refused, so the dialog stays added; a non-empty name is
        // accepted and closes it.
        assertTrue(d.isAdded());
        name.setText("Новый");
        d.getView().findViewById(R.id.dialog_ok).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(d.isAdded());
        assertEquals("Новый", t.savedAdapter.getItem(0).title);

        row(t, 1).findViewById(R.id.edit).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Второй", ((EditText) d.getView().findViewById(R.id.name)).getText().toString());
        d.getView().findViewById(R.id.save).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(t).getLastRequestedPermission();
        // Export asks for a storage permission with request code 1212. The grant is passed back by
        // hand, because the shadow does not answer the request.
        assertEquals(1212, asked.requestCode);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        t.onRequestPermissionsResult(1212, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        File exported = new File(downloads, "schedule.ct");
        // After a granted export, the file is expected as schedule.ct in Downloads, and the toast
        // shows its absolute path.
        assertEquals(exported.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        ScheduleTemplate back = m.storage.loadGroup("schedule.ct", downloads);
        assertEquals("Второй", back.title);
        assertEquals("Урок 2", back.days.get(2).lessons.get(0).title);
        // 522 is the end time that saved() gave the day 2 lesson (520 + 2), so the times survive
        // the export and loadGroup.
        assertEquals(522, back.days.get(2).lessons.get(0).times[1]);
        assertTrue(back.days.get(0).lessons.isEmpty());

        row(t, 1).findViewById(R.id.edit).performClick();
        shadowOf(getMainLooper()).idle();
        d.getView().findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(t).getNextStartedActivity();
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // Share starts a chooser whose wrapped intent carries a content URI from the app's file
        // provider, not a file path.
        assertEquals("com.valbetor.callschedule.provider", stream.getAuthority());

        row(t, 0).findViewById(R.id.edit).performClick();
        shadowOf(getMainLooper()).idle();
        d.getView().findViewById(R.id.delete).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, t.savedAdapter.getCount());
        assertEquals("Второй", m.entries.get(0).title);
        row(t, 0).findViewById(R.id.edit).performClick();
        shadowOf(getMainLooper()).idle();
        d.getView().findViewById(R.id.delete).performClick();
        // After the last entry is deleted, templates are loaded again from storage and the list is
        // empty, so deletion was written to disk and not only to memory.
        m.storage.loadTemplates();
        assertTrue(m.entries.isEmpty());
    }

    @Test
    public void loadMenuImportsBothCtLayoutsKeepsThemAndRefusesOtherFiles() throws Exception {
        ActivityController<TemplateActivity> c = open();
        TemplateActivity t = c.get();
        t.tabLayout.getTabAt(1).select();
        t.onOptionsItemSelected(new RoboMenuItem(R.id.loadbutton));
        // The load menu item starts a file picker for result with request code 123. The results
        // below are fed to onActivityResult with that code.
        assertEquals(123, shadowOf(t).getNextStartedActivityForResult().requestCode);

        File v1 = new File(t.getCacheDir(), "old.ct");
        // The single-day .ct layout: a title and one "arr" of lessons. It is imported into day 0,
        // as the 540 end time checked below shows.
        write(v1, "{\"title\":\"Один\",\"arr\":[{\"title\":\"A\",\"cab\":\"\",\"teacher\":\"\",\"arr\":[500,540]}]}");
        File v2 = new File(t.getCacheDir(), "week.ct");
        String day = "{\"Disable\":false,\"DividerIndex\":-1,\"SkipTimeAfterId\":-1,\"SkipTimeBeforeId\":-1,\"lessonList\":";
        // The version 2 layout, with one object per day key holding its flags and a lessonList.
        // TimeListPN maps to day 1, where lesson "B" is expected.
        write(v2, "{\"version\":2,\"title\":\"Два\",\"TimeList\":" + day + "[]},\"TimeListPN\":" + day
                + "[{\"title\":\"B\",\"cab\":\"\",\"teacher\":\"\",\"arr\":[600,640]}]}}");
        t.onActivityResult(123, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(v1)));
        t.onActivityResult(123, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(v2)));
        assertEquals(2, t.templateList.getAdapter().getCount());
        assertEquals(540, t.savedAdapter.getItem(0).days.get(0).lessons.get(0).times[1]);
        assertEquals("B", t.savedAdapter.getItem(1).days.get(1).lessons.get(0).title);
        // A name without the .ct extension is refused with the title_error toast and adds no
        // entry.
        t.onActivityResult(123, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(t.getCacheDir(), "week.txt"))));
        assertEquals(t.getString(R.string.title_error), ShadowToast.getTextOfLatestToast());
        assertEquals(2, m.entries.size());

        c.pause().stop().destroy();
        m.entries.clear();
        t = open().get();
        // Entries are cleared in memory and the screen is opened again; "Два" is still there, so
        // each import was saved to storage.
        assertEquals("Два", t.savedAdapter.getItem(1).title);

        File picked = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "pick.ct");
        write(picked, "{\"title\":\"Три\",\"arr\":[]}");
        // SDK_INT is set to 18 so that the load menu uses the in-app file picker instead of the
        // system one. The finally block sets it back to 35 even if the menu call throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18);
        try {
            t.onOptionsItemSelected(new RoboMenuItem(R.id.loadbutton));
            shadowOf(getMainLooper()).idle();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        ListView files = t.filePicker.fileListView;
        // The row is found by path in the picker's entry list, because the order of files in
        // Downloads is not fixed.
        int at = t.filePicker.entryPaths.indexOf(picked.getPath());
        files.performItemClick(files.getAdapter().getView(at, null, files), at, at);
        shadowOf(getMainLooper()).idle();
        assertEquals("Три", m.entries.get(2).title);
        assertEquals(3, t.savedAdapter.getCount());

        Uri document = Uri.parse("content://com.android.providers.downloads.documents/document/42");
        ShadowContentResolver resolver = shadowOf(m.storage.appContext.getContentResolver());
        resolver.registerInputStream(document, new FileInputStream(v1));
        // For a content URI the file name comes from the resolver's cursor. This cursor answers
        // "old.ct" for any column, so the extension check passes and the stream from v1 is
        // imported.
        resolver.setCursor(document, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public String getString(int column) { return "old.ct"; }
            @Override public void close() { }
        });
        t.onActivityResult(123, Activity.RESULT_OK, new Intent().setData(document));
        assertEquals("Один", m.entries.get(3).title);
    }

    @Test
    public void savingAllDaysKeepsOnlyEnabledOnesAndTheNewListFileWins() throws Exception {
        m.weeks.get(1).lessons.add(AppDay.lesson("Пн", "", "", 480, 520));
        m.weeks.get(2).lessons.add(AppDay.lesson("Вт", "", "", 480, 520));
        m.weeks.get(2).disabled = true;
        m.weeks.get(1).dividerIndex = 0;
        // "save" gives the new template's title and "saveall" asks for every day to be stored at
        // once, as soon as the activity is set up.
        Intent save = new Intent(a, TemplateActivity.class).putExtra("save", "Все").putExtra("saveall", true);
        ActivityController<TemplateActivity> c = Robolectric.buildActivity(TemplateActivity.class, save).setup();
        TemplateActivity t = c.get();
        ScheduleTemplate all = m.entries.get(0);
        assertEquals("Пн", all.days.get(1).lessons.get(0).title);
        assertEquals(0, all.days.get(1).dividerIndex);
        assertTrue(all.days.get(2).lessons.isEmpty());
        // The disabled day 2 is stored with no lessons and without the disabled flag, while day 1
        // keeps its dividerIndex of 0.
        assertFalse(all.days.get(2).disabled);
        assertSame(t.savedAdapter, t.templateList.getAdapter());
        c.recreate();
        // Recreating the activity with the same save intent does not add a second entry.
        assertEquals(1, m.entries.size());

        File dir = m.storage.internalDir;
        assertTrue(new File(dir, "list_templates.js").exists());
        write(new File(dir, "mytemplates.js"), "{\"list\":[{\"title\":\"Old\",\"arr\":[]}]}");
        // When both files exist, list_templates.js is read and the older mytemplates.js is
        // ignored; only once the new file is deleted does "Old" load.
        m.storage.loadListTemplates(dir);
        assertEquals("Все", m.entries.get(0).title);
        new File(dir, "list_templates.js").delete();
        m.storage.loadListTemplates(dir);
        assertEquals("Old", m.entries.get(0).title);
    }
}
