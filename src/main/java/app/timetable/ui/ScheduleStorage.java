/*
 * Holds the app's settings and rating values as public fields and moves them between memory and
 * JSON text files, together with TimetableManager.instance.weeks and its entries list. The
 * constructor sets up to three directories: an external classtimetable folder, the external cache
 * and the app's shared_prefs folder. saveSettings, saveRating, saveListTemplates and
 * saveWeeklyTimetable each write one file to all three, and the loaders read it back through
 * readFile. Version 1 files hold bare lesson arrays and version 2 files hold a full object per
 * day. Most errors are caught and printed or dropped, so callers get partial data, null or an
 * empty string.
 */
package app.timetable.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.OpenableColumns;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleStorage {
    public Context appContext;
    public Context context;

    public int adsType = 0;

    public int timer = 0;

    public int eduType = 0;

    public int scheduleType = 1;

    public int timerType = 1;

    public boolean timerNotification = true;
    public boolean timerEnergySaving = true;
    /**
     * Set to 0 or 1 by the calendar-type radio group; the default 1 stays until a settings.js with
     * calendar_type is loaded.
     */
    public int calendarType = 1;
    public int playerType = 0;
    public int viewpagerType = 0;
    public int timeZone = 0;
    public int themeIndex = 1;

    /**
     * Defaults used until loadSettings finds institute_addtime or school_addtime.
     */
    public int instituteAddTime = 90;
    public int schoolAddTime = 45;

    public boolean notificationEnabled;
    public boolean notifySound;
    public boolean notifyFlash;

    public boolean bellEnabled;
    public boolean bellVibro;
    public boolean bellFlash;

    /**
     * These four strings are not written by saveSettings or read by loadSettings, so they keep
     * their values only while this object lives.
     */
    public String alertSound = "";
    public String emptyText2 = "";
    public String emptyText3 = "";
    public String emptyText4 = "";

    /**
     * Replays the alert when it ends (PlayerStateListener); not stored and set by no control.
     */
    public boolean repeatEnabled = false;

    /**
     * Stored in raiting.js by saveRating, but loadSettings also applies these keys when a
     * settings.js happens to contain them.
     */
    public boolean ratingEnabled = true;
    public int ratingRunCount = 0;

    /**
     * Not written to or read from any file here, so these rows are the same on every start.
     */
    public long[][] patternTimings = new long[][] {
            {0, 4000}, {0, 1000, 100, 1000, 100, 1000, 100, 1000},
            {1000, 1000, 1000, 1000, 1000, 1000, 1000, 0}, {200, 1000, 200, 1000, 200, 1000, 200, 0},
            {0, 400, 800, 600, 800, 800, 800, 1000}, {0, 400, 200, 400, 200, 400, 200, 400},
            {0, 200, 100, 200, 100, 200, 100, 200, 100, 200, 100, 200, 100, 200, 100, 200, 100, 200, 100, 200},
            {0, 100, 200, 300, 100, 0, 100, 0, 100, 200,
                    300, 100, 0, 100, 0, 100, 200, 300,
                            100, 0, 100, 0, 100, 200, 300, 100, 0, 100, 0}
    };
    /**
     * Set by saveSettings and saveWeeklyTimetable; nothing in this class resets it to false.
     */
    public boolean dirty = false;
    public File internalDir;
    /**
     * Stays null when external storage has no root directory; writeFile then skips this target.
     */
    public File externalDir = null;
    public File cacheDir;

    @SuppressLint("SdCardPath")
    public ScheduleStorage(Context context) {
        this.context = context;
        this.appContext = context.getApplicationContext();
        this.internalDir = null;
        this.cacheDir = null;

        // Both branches name the app's shared_prefs folder. It is created if missing because
        // writeFile skips directories that do not exist.
        if (Build.VERSION.SDK_INT >= 4.2)
            this.internalDir = new File(appContext.getApplicationInfo().dataDir + "/shared_prefs");
        else
            this.internalDir = new File("/data/data/" + appContext.getPackageName() + "/shared_prefs");

        if (!internalDir.exists()) {
            internalDir.mkdirs();
        }

        // TimetableManager.instance must already exist when this constructor runs, or this
        // dereference fails.
        TimetableManager appState = TimetableManager.instance;

        // Without an activity no permission can be requested. The request is asynchronous, so the
        // code below runs whether or not it is granted.
        if (appState.activity != null)
        {
            try {
                if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    ActivityCompat.requestPermissions(appState.activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1010);
            }
            catch (Exception e) { e.printStackTrace(); }
        }

        // An existing callschedule folder is renamed to classtimetable, so files kept there carry
        // over. If the rename fails, externalDir still names classtimetable, which is not created
        // in this branch, and writeFile then skips it.
        File sharedFolder = Environment.getExternalStorageDirectory();
        if (sharedFolder != null && sharedFolder.exists())
        {
            this.externalDir = new File(sharedFolder, "callschedule");
            if (this.externalDir.exists())
            {
                this.externalDir.renameTo(new File(sharedFolder, "classtimetable"));
                this.externalDir = new File(sharedFolder, "classtimetable");
            }
            else
            {
                this.externalDir = new File(sharedFolder, "classtimetable");
                if(!this.externalDir.exists())
                {
                    this.externalDir.mkdirs();
                }
            }
        }

        // getExternalCacheDir returns null when shared storage is unavailable; writeFile then
        // skips this target.
        this.cacheDir = appContext.getExternalCacheDir();
    }

    /**
     * Writes the same keys jsonToLessons reads: title, cab, teacher, notes and arr. A JSON error
     * stops the loop and returns the lessons converted so far.
     */
    public final JSONArray lessonsToJson(ArrayList<Lesson> lessons) {
        JSONArray array = new JSONArray();
        try {
            for (Lesson lesson : lessons) {
                JSONObject lessonJson = new JSONObject();
                lessonJson.put("title", lesson.title);
                lessonJson.put("cab", lesson.room);
                lessonJson.put("teacher", lesson.teacher);
                // put with a null value removes the key, so a null note is left out, and
                // jsonToLessons then keeps the Lesson default.
                lessonJson.put("notes", lesson.note);
                JSONArray valuesJson = new JSONArray();
                for (int i = 0; i < lesson.times.length; i++) {
                    valuesJson.put(lesson.times[i]);
                }
                lessonJson.put("arr", valuesJson);
                array.put(lessonJson);
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return array;
    }

    /**
     * Writes the four DaySchedule numbers and the lesson list under the keys jsonToTimeList reads
     * back.
     */
    public final JSONObject timeListToJson(DaySchedule daySchedule) {
        JSONObject object = new JSONObject();
        try {
            object.put("Disable", daySchedule.disabled);
            object.put("DividerIndex", daySchedule.dividerIndex);
            object.put("SkipTimeAfterId", daySchedule.skipAfterId);
            object.put("SkipTimeBeforeId", daySchedule.skipBeforeId);
            object.put("lessonList", lessonsToJson(daySchedule.lessons));
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return object;
    }

    /**
     * Clears the target first, so the old lessons are gone even when parsing fails. A malformed
     * entry stops the loop and keeps the lessons read before it. title, cab, teacher and arr are
     * required. notes is optional and keeps the Lesson default when it is absent or null.
     */
    public final void jsonToLessons(JSONArray array, ArrayList<Lesson> lessons) {
        try {
            lessons.clear();
            for (int i = 0; i < array.length(); i++) {
                Lesson lesson = new Lesson();
                JSONObject lessonJson = (JSONObject) array.get(i);
                lesson.title = lessonJson.getString("title");
                lesson.room = lessonJson.getString("cab");
                lesson.teacher = lessonJson.getString("teacher");
                if (!lessonJson.isNull("notes")) {
                    lesson.note = lessonJson.getString("notes");
                }
                JSONArray valuesJson = lessonJson.getJSONArray("arr");
                // The array is sized to the JSON array, so an arr of two numbers yields times of
                // length 2.
                lesson.times = new int[valuesJson.length()];
                for (int j = 0; j < valuesJson.length(); j++) {
                    lesson.times[j] = valuesJson.getInt(j);
                }
                lessons.add(lesson);
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /**
     * readFile returns an empty string for a missing, unreadable or empty file, so those cases all
     * give null here.
     */
    public ScheduleTemplate loadGroup(String str, File file) {
        ScheduleTemplate restoredGroup = null;
        String json = readFile(str, file);
        if (!json.equals("")) {
            restoredGroup = parseGroup(json);
        }
        return restoredGroup;
    }

    /**
     * The returned template can be partly filled. A missing title, for example, leaves a template
     * with its default title and no lessons instead of null.
     */
    public final ScheduleTemplate parseGroup(String json) {
        ScheduleTemplate restoredGroup = null;
        if (!json.equals("")) {
            restoredGroup = new ScheduleTemplate();
            try {
                JSONObject object = new JSONObject(json);
                // Files without a version key are read as version 1.
                int n = 1;
                if (object.has("version")) {
                    n = object.getInt("version");
                }

                restoredGroup.title = object.getString("title");
                switch(n)
                {
                    // Version 1 holds a single lesson array, so it fills only the first day.
                    // Version 2 fills all eight days, which needs ScheduleTemplate.days to have at
                    // least eight entries. Any other version gives a template that has only its
                    // title set.
                    case 1:
                        jsonToLessons(object.getJSONArray("arr"), restoredGroup.days.get(0).lessons);
                        break;
                    case 2:
                        jsonToTimeLists(object, restoredGroup.days);
                        break;
                }

            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }
        return restoredGroup;
    }

    /**
     * The file name the URI's provider gives, or the last part of the URI text when it gives none,
     * as for a file URI.
     */
    public String getDisplayName(Uri uri) {
        // try-with-resources accepts a null cursor and skips closing it, so a provider that
        // returns no cursor falls through to the name-from-URI fallback.
        try (Cursor cursor = this.appContext.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null)
                return cursor.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new File(uri.toString()).getName();
    }

    /**
     * Reads a content or file URI, such as a shared .ct export, and parses it with parseGroup.
     */
    public ScheduleTemplate loadGroupFromUri(Uri ctFile) {
        ScheduleTemplate restoredGroup = null;
        String strTemp;
        StringBuilder builder = new StringBuilder();

        try (InputStream inputStream = this.appContext.getContentResolver().openInputStream(ctFile);
             BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream))) {
            while ((strTemp = bufferedReader.readLine()) != null) {
                // readLine drops line breaks, so the lines are joined without separators. This
                // still parses as JSON when no string value spans lines. Text is decoded with the
                // platform default charset.
                builder.append(strTemp);
            }
        } catch (OutOfMemoryError e1) {
            e1.toString();
        } catch (FileNotFoundException e2) {
            e2.toString();
        } catch (IOException e) {
            e.toString();
        }

        // If reading fails partway, the text read so far is still parsed, and parseGroup may then
        // return a partly filled template.
        String str = builder.toString();
        if (!str.equals("")) {
            restoredGroup = parseGroup(str);
        }
        return restoredGroup;
    }

    /**
     * Maps weeks indexes 0 to 7 onto eight fixed keys, in the same order jsonToTimeLists and the
     * version-1 branch of loadWeeklyTimetable use. The list needs at least eight entries.
     */
    public final void timeListsToJson(JSONObject json, ArrayList<DaySchedule> weeks) {
        try {
            json.put("TimeList", timeListToJson(weeks.get(0)));
            json.put("TimeListPN", timeListToJson(weeks.get(1)));
            json.put("TimeListVT", timeListToJson(weeks.get(2)));
            json.put("TimeListSR", timeListToJson(weeks.get(3)));
            json.put("TimeListCHT", timeListToJson(weeks.get(4)));
            json.put("TimeListPT", timeListToJson(weeks.get(5)));
            json.put("TimeListSB", timeListToJson(weeks.get(6)));
            json.put("TimeListVSK", timeListToJson(weeks.get(7)));
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /**
     * A missing day key throws and ends the loop there. Earlier days are already overwritten and
     * later days keep their old values.
     */
    public final void jsonToTimeLists(JSONObject json, ArrayList<DaySchedule> weeks) {
        try {
            jsonToTimeList(json.getJSONObject("TimeList"), weeks.get(0));
            jsonToTimeList(json.getJSONObject("TimeListPN"), weeks.get(1));
            jsonToTimeList(json.getJSONObject("TimeListVT"), weeks.get(2));
            jsonToTimeList(json.getJSONObject("TimeListSR"), weeks.get(3));
            jsonToTimeList(json.getJSONObject("TimeListCHT"), weeks.get(4));
            jsonToTimeList(json.getJSONObject("TimeListPT"), weeks.get(5));
            jsonToTimeList(json.getJSONObject("TimeListSB"), weeks.get(6));
            jsonToTimeList(json.getJSONObject("TimeListVSK"), weeks.get(7));
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /**
     * Returns true only when the stored values were applied. They are applied while rating is
     * currently on or the run count is above zero, so the defaults (enabled, 0) take the stored
     * values. A missing or empty file returns false.
     */
    public final boolean loadRating(File file) {
        try {
            // A file missing either rating key throws before any assignment, so the fields stay as
            // they were and false is returned.
            String str = readFile("raiting.js", file);
            if (!str.isEmpty()) {
                JSONObject object = new JSONObject(str);
                boolean ratingEnabled = object.getBoolean("raiting_enabled");
                int ratingRunCount = object.getInt("raiting_runcount");
                if (this.ratingEnabled || this.ratingRunCount > 0) {
                    this.ratingEnabled = ratingEnabled;
                    this.ratingRunCount = ratingRunCount;
                    return true;
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return false;
    }

    /**
     * Keys read without a has() check are required: edu_type, schedule_type, time_zone,
     * notify_time, notification, notify_sound, bell and bell_vibro. A missing one throws and ends
     * loading. Fields set before it keep their new values and later ones keep their old values.
     * For example, a file without time_zone loads everything through viewpager_type but leaves
     * theme, notification and bell fields unchanged.
     */
    public final void loadSettings(File file) {
        try {
            String str = readFile("settings.js", file);
            if (!str.equals("")) {
                JSONObject object = new JSONObject(str);
                if (object.has("ads_type")) {
                    this.adsType = object.getInt("ads_type");
                }

                if (object.has("timer")) {
                    this.timer = object.getInt("timer");
                }

                this.eduType = object.getInt("edu_type");
                if (object.has("school_addtime")) {
                    this.schoolAddTime = object.getInt("school_addtime");
                }

                if (object.has("institute_addtime")) {
                    this.instituteAddTime = object.getInt("institute_addtime");
                }

                this.scheduleType = object.getInt("schedule_type");
                if (object.has("calendar_type")) {
                    this.calendarType = object.getInt("calendar_type");
                }

                if (object.has("timer_type")) {
                    this.timerType = object.getInt("timer_type");
                }

                if (object.has("timer_notification")) {
                    this.timerNotification = object.getBoolean("timer_notification");
                }

                if (object.has("timer_energysaving")) {
                    this.timerEnergySaving = object.getBoolean("timer_energysaving");
                }

                if (object.has("player_type")) {
                    this.playerType = object.getInt("player_type");
                }

                if (object.has("viewpager_type")) {
                    this.viewpagerType = object.getInt("viewpager_type");
                }

                this.timeZone = object.getInt("time_zone");
                if (object.has("theme_index")) {
                    this.themeIndex = object.getInt("theme_index");
                }

                TimetableManager appState = TimetableManager.instance;
                // notify_time is kept in TimetableManager, not in this object, and saveSettings writes it
                // from there.
                appState.alertMinutes = object.getInt("notify_time");
                this.notificationEnabled = object.getBoolean("notification");
                this.notifySound = object.getBoolean("notify_sound");
                if (object.has("notify_flash")) {
                    this.notifyFlash = object.getBoolean("notify_flash");
                }

                // saveSettings does not write these two keys, so they only take effect when a
                // settings.js that contains them is loaded.
                if (object.has("raiting_enabled")) {
                    this.ratingEnabled = object.getBoolean("raiting_enabled");
                }

                if (object.has("raiting_runcount")) {
                    this.ratingRunCount = object.getInt("raiting_runcount");
                }

                this.bellEnabled = object.getBoolean("bell");
                this.bellVibro = object.getBoolean("bell_vibro");
                if (object.has("bell_flash")) {
                    this.bellFlash = object.getBoolean("bell_flash");
                }

            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /**
     * list_templates.js is preferred and mytemplates.js is the fallback, both read from the same
     * directory.
     */
    public final void loadListTemplates(File file) {
        try {
            String str = readFile("list_templates.js", file);
            if (str.equals("")) {
                str = readFile("mytemplates.js", file);
            }

            if (!str.equals("")) {
                JSONObject object = new JSONObject(str);
                int version = 1;
                if (object.has("version")) {
                    version = object.getInt("version");
                }

                switch (version) {
                    case 1:
                        JSONArray listV1 = object.getJSONArray("list");
                        // entries is cleared only after list has been read, so a file without list
                        // leaves the current templates intact. An error inside the loop leaves
                        // entries partly rebuilt. An unknown version changes nothing.
                        TimetableManager.instance.entries.clear();
                        for (int i = 0; i < listV1.length(); i++) {
                            JSONObject item = listV1.getJSONObject(i);
                            ScheduleTemplate template = new ScheduleTemplate();
                            template.title = item.getString("title");
                            jsonToLessons(item.getJSONArray("arr"), template.days.get(0).lessons);
                            TimetableManager.instance.entries.add(template);
                        }
                        break;
                    case 2:
                        JSONArray listV2 = object.getJSONArray("list");
                        TimetableManager.instance.entries.clear();
                        for (int i = 0; i < listV2.length(); i++) {
                            JSONObject item = listV2.getJSONObject(i);
                            ScheduleTemplate template = new ScheduleTemplate();
                            template.title = item.getString("title");
                            jsonToTimeLists(item, template.days);
                            TimetableManager.instance.entries.add(template);
                        }
                        break;
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /**
     * Fields are assigned in order, so a missing key leaves that field and the following ones
     * unchanged. If lessonList is missing, the day's lessons are not cleared, because the
     * exception is thrown before jsonToLessons runs.
     */
    public final void jsonToTimeList(JSONObject json, DaySchedule day) {
        try {
            day.disabled = json.getBoolean("Disable");
            day.dividerIndex = json.getInt("DividerIndex");
            day.skipAfterId  = json.getInt("SkipTimeAfterId");
            day.skipBeforeId = json.getInt("SkipTimeBeforeId");

            jsonToLessons(json.getJSONArray("lessonList"), day.lessons);

        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /**
     * weekly_timetable.js is preferred and timetable.js is the fallback. The result is written
     * into TimetableManager.instance.weeks in place.
     */
    public final void loadWeeklyTimetable(File file) {
        try {
            String str = readFile("weekly_timetable.js", file);

            if (str.equals("")) {
                str = readFile("timetable.js", file);
            }

            if (!str.equals("")) {
                JSONObject object = new JSONObject(str);
                int version = 1;
                if (object.has("version")) {
                    version = object.getInt("version");
                }

                switch (version) {
                    case 1:
                        jsonToLessons(object.getJSONArray("TimeList"), TimetableManager.instance.weeks.get(0).lessons);
                        jsonToLessons(object.getJSONArray("TimeListPN"), TimetableManager.instance.weeks.get(1).lessons);
                        jsonToLessons(object.getJSONArray("TimeListVT"), TimetableManager.instance.weeks.get(2).lessons);
                        jsonToLessons(object.getJSONArray("TimeListSR"), TimetableManager.instance.weeks.get(3).lessons);
                        jsonToLessons(object.getJSONArray("TimeListCHT"), TimetableManager.instance.weeks.get(4).lessons);
                        jsonToLessons(object.getJSONArray("TimeListPT"), TimetableManager.instance.weeks.get(5).lessons);
                        jsonToLessons(object.getJSONArray("TimeListSB"), TimetableManager.instance.weeks.get(6).lessons);
                        jsonToLessons(object.getJSONArray("TimeListVSK"), TimetableManager.instance.weeks.get(7).lessons);

                        // In version 1 the per-day numbers live in settings.js in the same
                        // directory, as comma-separated strings. A value of "2,0,1" sets the field
                        // on weeks 0, 1 and 2 to 2, 0 and 1 and leaves the other days untouched.
                        str = readFile("settings.js", file);

                        if (!str.equals("")) {
                            JSONObject settings = new JSONObject(str);
                            String arraySkipTimeAfter;
                            String arraySkipTimeBefore;
                            String arrayDividerIndex;

                            arraySkipTimeBefore = "";
                            if (settings.has("SkipTimeBeforeId")) {
                                arraySkipTimeBefore = settings.getString("SkipTimeBeforeId");
                            }

                            if (!arraySkipTimeBefore.isEmpty()) {
                                String[] arraySkip = arraySkipTimeBefore.split(",");
                                for (int i = 0; i < arraySkip.length; i++)
                                {
                                    TimetableManager.instance.weeks.get(i).skipBeforeId = Integer.parseInt(arraySkip[i]);
                                }
                            }

                            arraySkipTimeAfter = "";
                            if (settings.has("SkipTimeAfterId")) {
                                arraySkipTimeAfter = settings.getString("SkipTimeAfterId");
                            }

                            if (!arraySkipTimeAfter.isEmpty()) {
                                String[] arraySkip = arraySkipTimeAfter.split(",");
                                for (int i = 0; i < arraySkip.length; i++)
                                {
                                    TimetableManager.instance.weeks.get(i).skipAfterId = Integer.parseInt(arraySkip[i]);
                                }
                            }

                            arrayDividerIndex = "";
                            if (settings.has("DividerIndex")) {
                                arrayDividerIndex = settings.getString("DividerIndex");
                            }

                            if (!arrayDividerIndex.isEmpty()) {
                                String[] arrayDividers = arrayDividerIndex.split(",");
                                for (int i = 0; i < arrayDividers.length; i++)
                                {
                                    TimetableManager.instance.weeks.get(i).dividerIndex = Integer.parseInt(arrayDividers[i]);
                                }
                            }
                        }
                        break;
                    // Version 2 holds each day's numbers with its lessons, so settings.js is not
                    // consulted.
                    case 2:
                        jsonToTimeLists(object, TimetableManager.instance.weeks);
                        break;
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /**
     * Directories are searched in the order external, cache, internal. The first one that holds
     * either template file is loaded, even if a later directory has other copies. If none has a
     * file, entries is left as it is.
     */
    public void loadTemplates() {
        File sharedFile = new File(this.externalDir, "mytemplates.js");
        File sharedFile2 = new File(this.externalDir, "list_templates.js");
        if (sharedFile.exists() || sharedFile2.exists())
        {
            loadListTemplates(this.externalDir);
        }
        else
        {
            sharedFile = new File(this.cacheDir, "mytemplates.js");
            sharedFile2 = new File(this.cacheDir, "list_templates.js");

            if (sharedFile.exists() || sharedFile2.exists())
            {
                loadListTemplates(this.cacheDir);
            }
            else
            {
                sharedFile = new File(this.internalDir, "mytemplates.js");
                sharedFile2 = new File(this.internalDir, "list_templates.js");
                if (sharedFile.exists() || sharedFile2.exists())
                {
                    loadListTemplates(this.internalDir);
                }
            }
        }
    }

    /**
     * Reads the whole file into a buffer sized by file.length() and decodes it with the platform
     * default charset. A missing file or any caught error, including running out of memory,
     * returns an empty string, which every caller treats as no data.
     */
    public final String readFile(String name, File directory)
    {
        File file;
        String strRet = "";
        try
        {
            byte[] bytes;

            file = new File(directory, name);
            if (file.exists())
            {
                bytes = new byte[(int) file.length()];

                FileInputStream inputStream = new FileInputStream(file);
                try
                {
                    inputStream.read(bytes);
                } finally
                {
                    inputStream.close();
                }
                strRet = new String(bytes);
            }
        }
        catch (OutOfMemoryError e) {
            e.toString();
        } catch (FileNotFoundException e) {
            e.toString();
        }
        catch (IOException e) {
            e.toString();
        }

        return strRet;
    }

    /**
     * The request codes 1010 and 1515 are passed to ActivityCompat.requestPermissions, so any
     * result handler sees them. The rating keys are not included here; saveRating keeps them in
     * raiting.js.
     */
    public void saveSettings()
    {
        String stringToWrite = "";
        this.dirty = true; // Configuration changed
        JSONObject json = new JSONObject();
        try {
            json.put("ads_type", this.adsType);
            json.put("timer", this.timer);
            json.put("edu_type", this.eduType);
            json.put("schedule_type", this.scheduleType);
            json.put("calendar_type", this.calendarType);
            json.put("timer_type", this.timerType);
            json.put("timer_notification", this.timerNotification);
            json.put("timer_energysaving", this.timerEnergySaving);
            json.put("player_type", this.playerType);
            json.put("viewpager_type", this.viewpagerType);

            // notify_time comes from TimetableManager, matching where loadSettings puts it.
            json.put("notify_time", TimetableManager.instance.alertMinutes);
            json.put("time_zone", this.timeZone);
            json.put("theme_index", this.themeIndex);
            json.put("school_addtime", this.schoolAddTime);
            json.put("institute_addtime", this.instituteAddTime);
            json.put("notification", this.notificationEnabled);
            json.put("notify_sound", this.notifySound);
            json.put("notify_flash", this.notifyFlash);
            json.put("bell", this.bellEnabled);
            json.put("bell_vibro", this.bellVibro);
            json.put("bell_flash", this.bellFlash);

            stringToWrite = json.toString();
        }
        catch (JSONException e) { e.printStackTrace(); }

        // The permission request is asynchronous, so the writes below go ahead immediately
        // whatever the user answers.
        if (TimetableManager.instance.activity != null)
        {
            try {
                if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    ActivityCompat.requestPermissions(TimetableManager.instance.activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1515);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Each directory has its own try, so a failure in one still lets the others be written. If
        // building the JSON failed, an empty string is written, which readFile callers treat like
        // a missing file.
        try { writeFile("settings.js", stringToWrite, this.externalDir); }                 catch (Exception e) { e.printStackTrace(); }
        try { writeFile("settings.js", stringToWrite, this.cacheDir); }                    catch (Exception e) { e.printStackTrace(); }
        try { writeFile("settings.js", stringToWrite, this.internalDir); }                 catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Unlike saveSettings, this does not set dirty.
     */
    public void saveRating()
    {
        String stringToWrite = "";
        JSONObject json = new JSONObject();
        try {
            json.put("raiting_enabled", this.ratingEnabled);
            json.put("raiting_runcount", this.ratingRunCount);

            stringToWrite = json.toString();
        }
        catch (JSONException e) { e.printStackTrace(); }

        if (TimetableManager.instance.activity != null)
        {
            try {
                if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    ActivityCompat.requestPermissions(TimetableManager.instance.activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1515);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try { writeFile("raiting.js", stringToWrite, this.externalDir); }                 catch (Exception e) { e.printStackTrace(); }
        try { writeFile("raiting.js", stringToWrite, this.cacheDir); }                    catch (Exception e) { e.printStackTrace(); }
        try { writeFile("raiting.js", stringToWrite, this.internalDir); }                 catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Writes one template in the version-2 shape parseGroup reads: version, title and the eight
     * day keys. The fixed file name replaces any earlier export in that directory. The returned
     * File names the target even when writeFile skipped a missing directory. A JSON error returns
     * null, and an index outside entries throws IndexOutOfBoundsException.
     */
    public File exportSchedule(int index, File exportDirectory)
    {
        try {
            JSONObject json = new JSONObject();
            json.put("version", 2);

            ScheduleTemplate template = TimetableManager.instance.entries.get(index);

            json.put("title", template.title);

            timeListsToJson(json, template.days);

            String filename = "schedule.ct";

            // A null directory means the external classtimetable folder.
            if (exportDirectory == null)
            {
                this.writeFile(filename, json.toString(), this.externalDir);
                return new File(this.externalDir, filename);
            }
            else
            {
                this.writeFile(filename, json.toString(), exportDirectory);
                return new File(exportDirectory, filename);
            }
        }
        catch (JSONException e) { e.printStackTrace(); }

        return null;
    }

    /**
     * Always writes version 2, so a version-1 mytemplates.js is read once and then superseded by
     * list_templates.js, which loadListTemplates prefers.
     */
    public void saveListTemplates()
    {
        String stringToWrite = "";

        // An empty list is written too, so the last template removed stays removed.
        JSONObject json = new JSONObject();
        try {
            json.put("version", 2);

            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < TimetableManager.instance.entries.size(); i++)
            {
                JSONObject subjsonObject = new JSONObject();
                subjsonObject.put("title", TimetableManager.instance.entries.get(i).title);

                timeListsToJson(subjsonObject, TimetableManager.instance.entries.get(i).days);

                jsonArray.put(subjsonObject);
            }
            json.put("list", jsonArray);
        }
        catch (JSONException e) { e.printStackTrace(); }

        // Serialized after the catch, so a JSON error still writes whatever keys were added before
        // it, possibly only version.
        stringToWrite = json.toString();
        if (TimetableManager.instance.activity != null)
        {
            try {
                if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    ActivityCompat.requestPermissions(TimetableManager.instance.activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1515);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try { this.writeFile("list_templates.js", stringToWrite, this.externalDir); }         catch (Exception e) { e.printStackTrace(); }
        try { this.writeFile("list_templates.js", stringToWrite, this.cacheDir); }            catch (Exception e) { e.printStackTrace(); }
        try { this.writeFile("list_templates.js", stringToWrite, this.internalDir); }         catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * The whole of TimetableManager.instance.weeks is written as version 2, so a version-1
     * timetable.js and its settings.js lists are no longer consulted once weekly_timetable.js
     * exists.
     */
    public void saveWeeklyTimetable()
    {
        String stringToWrite = "";

        this.dirty = true; // Configuration changed
        try {
            JSONObject json = new JSONObject();
            json.put("version", 2);

            timeListsToJson(json, TimetableManager.instance.weeks);

            stringToWrite = json.toString();
        }
        catch (JSONException e) { e.printStackTrace(); }

        if (TimetableManager.instance.activity != null)
        {
            try {
                if(ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    ActivityCompat.requestPermissions(TimetableManager.instance.activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1515);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try { this.writeFile("weekly_timetable.js", stringToWrite, this.externalDir); }     catch (Exception e) { e.printStackTrace(); }
        try { this.writeFile("weekly_timetable.js", stringToWrite, this.cacheDir); }        catch (Exception e) { e.printStackTrace(); }
        try { this.writeFile("weekly_timetable.js", stringToWrite, this.internalDir); }     catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Does nothing for a null or missing directory, so callers can pass every target without
     * checking. FileOutputStream replaces existing content, and getBytes uses the same platform
     * default charset readFile decodes with. Caught errors are dropped without any report.
     */
    public final void writeFile(String name, String str, File directory)
    {
        try
        {
            if (directory != null && directory.exists())
            {
                File file = new File(directory, name);

                FileOutputStream outputStream = new FileOutputStream(file);
                try
                {
                    outputStream.write(str.getBytes());
                }
                finally
                {
                    outputStream.close();
                }
            }
        }
        catch (OutOfMemoryError e)
        {
            e.toString();
        }
        catch (FileNotFoundException e)
        {
            e.toString();
        }
        catch (IOException e)
        {
            e.toString();
        }
    }
}
