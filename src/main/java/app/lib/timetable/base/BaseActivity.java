package app.lib.timetable.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the games screen.
 */
public class BaseActivity extends AppCompatActivity {
}
