/*
 * For each request, gives the list widget's host a new ScheduleWidgetFactory built on the
 * application context rather than on the service.
 */
package com.valbetor.classtimetable.library;

import android.content.Intent;
import android.widget.RemoteViewsService;

import app.timetable.ui.ScheduleWidgetFactory;

/**
 * Serves the rows of the lesson-list widget.
 */
public class WigetListService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ScheduleWidgetFactory(getApplicationContext());
    }
}
