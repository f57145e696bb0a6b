/*
 * Opens TemplateActivity from a ScheduleFragment click, passing the tag of the currently selected
 * tab and the fragment's scheduleType as extras.
 */
package app.timetable.ui;

import android.content.Intent;
import android.view.View;

import com.valbetor.classtimetable.library.TemplateActivity;

public final class OpenTimetableListener implements View.OnClickListener {
    public final ScheduleFragment host;

    public OpenTimetableListener( ScheduleFragment host) {
        this.host = host;
    }
    
    @Override 
    public final void onClick(View view) {
        ScheduleFragment fragment = this.host;
        // The intent is built with the manager's activity as context, but the launch goes through
        // the fragment.
        Intent intent = new Intent(TimetableManager.instance.activity, TemplateActivity.class);
        intent.putExtra("mtabIndex", fragment.tabLayout.getTabTag(fragment.tabLayout.getSelectedTabPosition()));
        intent.putExtra("shedule_type", fragment.scheduleType);
        fragment.startActivity(intent);        

    }
}
