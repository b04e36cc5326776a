/*
 * Runs the app's launch path under Robolectric with native graphics and reports what comes up. The
 * splash is built, 3000 ms of posted work run, and the activity it asked for is started through
 * AppTestSupport.startNext. For MainActivity, it waits for the tab pager and prints the title, the
 * tab labels (the selected one in brackets) and the row titles of the current page. Any other
 * screen prints its title only. Last, it renders the window to a PNG.
 */
package co.selralix.world_newspapers;

import static co.selralix.world_newspapers.AppTestSupport.idleFor;
import static co.selralix.world_newspapers.AppTestSupport.idleUntil;
import static co.selralix.world_newspapers.AppTestSupport.rowTitles;
import static co.selralix.world_newspapers.AppTestSupport.settle;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.selralix.world_newspapers.tabs.SlidingTabLayout;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): Robolectric as the host, SplashActivity started as the launcher
 * starts it, then the activity it starts; prints the screen and saves it as target/screen.png.
 * Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppTestSupport.startNewsApi();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the splash's posted work so it has asked for its next activity before startNext
        // takes it.
        idleFor(3000);
        final Activity shown = AppTestSupport.startNext(splash);
        settle();
        System.out.println("Screen: " + shown.getClass().getSimpleName());
        if (shown instanceof MainActivity) {
            final ViewPager pager = (ViewPager) shown.findViewById(R.id.pager);
            // Waits until the pager has an adapter with at least one page; the adapter may be set
            // after setup.
            idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
            settle();
            // Child 0 of the tab layout is the strip holding one view per tab.
            ViewGroup strip = (ViewGroup) ((SlidingTabLayout) shown.findViewById(R.id.tabs)).getChildAt(0);
            StringBuilder tabs = new StringBuilder();
            for (int i = 0; i < strip.getChildCount(); i++) {
                View tab = strip.getChildAt(i);
                tabs.append(tab.isSelected() ? " [" : " ").append(((TextView) tab.findViewById(R.id.tabTextView)).getText()).append(tab.isSelected() ? "]" : "");
            }
            System.out.println("Title: " + ((AppCompatActivity) shown).getSupportActionBar().getTitle());
            System.out.println("Tabs:" + tabs);
            // instantiateItem hands back the fragment for the current page, whose view holds the
            // list.
            View page = ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
            RecyclerView rows = (RecyclerView) page.findViewById(R.id.recycler_view);
            for (String row : rowTitles(rows)) {
                System.out.println("  " + row);
            }
        } else {
            System.out.println("Title: " + shown.getTitle());
        }
        View screen = shown.getWindow().getDecorView();
        // Without a display the window has no size, so it is measured and laid out at 720x1280 to
        // match the bitmap.
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and a missing target folder makes
        // FileOutputStream throw. The quality value 100 is ignored for lossless PNG.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + png.getAbsolutePath());
    }
}
