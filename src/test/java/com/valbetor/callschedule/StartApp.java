/*
 * Renders the app under Robolectric's native graphics on a fixed 360x640dp xhdpi screen and
 * asserts nothing. start() builds a visible TSActivity and switches its ViewPager2 to each page in
 * turn, then opens TemplateActivity. It lets the main looper run for a while before every shot, so
 * layout and posted work have finished. shot() draws a root view into a bitmap of the view's own
 * size and writes it out as a PNG.
 */
package com.valbetor.callschedule;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.valbetor.classtimetable.library.TemplateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The start example (not a test): starts the app as Android would and writes a screenshot of the
 * main, schedule and settings pages and of the templates screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        File dir = new File("target/screens");
        // Relative to the working directory; the result of mkdirs is ignored, so an existing
        // folder is fine.
        dir.mkdirs();
        // visible() attaches the window so the decor view gets laid out; an unlaid view has size
        // 0, and createBitmap would throw.
        ActivityController<TSActivity> controller = Robolectric.buildActivity(TSActivity.class).setup().visible();
        TSActivity activity = controller.get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewPager2 pager = activity.findViewById(R.id.pager);
        String[] names = {"main", "schedule", "settings"};
        for (int page = 0; page < 3; page++) {
            // false switches pages without the scroll animation, so the half-second idle below is
            // enough.
            pager.setCurrentItem(page, false);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            // names is indexed by page, so it must list the pages in pager order.
            shot(activity.getWindow().getDecorView(), new File(dir, names[page] + ".png"));
        }
        TemplateActivity templates = Robolectric.buildActivity(TemplateActivity.class,
                new Intent(activity, TemplateActivity.class)).setup().visible().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        shot(templates.getWindow().getDecorView(), new File(dir, "templates.png"));
    }

    private static void shot(View root, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
