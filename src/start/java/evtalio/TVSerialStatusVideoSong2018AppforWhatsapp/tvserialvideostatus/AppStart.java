/*
 * Launches MainActivity the way the launcher does. It then alternates idling the main looper with
 * short sleeps, so answers from worker threads get posted back, until the first tab's list has an
 * adapter or 15 seconds pass. After a further settle period it prints the toolbar title, the
 * bottom item titles, the tab titles and the first list's row count, then draws the window into a
 * PNG file.
 */
package evtalio.TVSerialStatusVideoSong2018AppforWhatsapp.tvserialvideostatus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * The start (mvn -B -Pstart verify): launches the app under Robolectric as Android does from the
 * launcher, with the stand-in server answering, prints what the first screen shows and saves a
 * screenshot as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Must run before the activity is built, because onCreate sends the category request at
        // once.
        StandInServer.install();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(
                org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class);
        // setup() drives create, start and resume. visible() attaches the window so the views get
        // measured and can be drawn later.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().visible().get();
        View container = activity.findViewById(R.id.container);
        long end = System.currentTimeMillis() + 15000;
        RecyclerView list;
        // Idling runs posted main-thread work such as Volley callbacks, and the sleep gives worker
        // threads time to post it. On timeout the loop simply stops, and the prints below check
        // for a missing list.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            list = container.findViewById(R.id.recyclerView);
        } while ((list == null || list.getAdapter() == null) && System.currentTimeMillis() < end);
        // let the pictures arrive
        for (int i = 0; i < 50; i++) {
            // Fifty rounds of 20 ms plus idling, about one second more for image loads to settle.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        System.out.println("Toolbar: " + activity.getSupportActionBar().getTitle());
        // The bottom bar's first child is its menu view, whose item views carry the menu titles.
        BottomNavigationMenuView menu = (BottomNavigationMenuView) ((BottomNavigationView) activity.findViewById(R.id.navigation)).getChildAt(0);
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < menu.getChildCount(); i++) {
            items.append(i == 0 ? "" : " | ").append(((BottomNavigationItemView) menu.getChildAt(i)).getItemData().getTitle());
        }
        System.out.println("Bottom items: " + items);
        PagerAdapter tabs = ((ViewPager) container.findViewById(R.id.viewpager)).getAdapter();
        // A pager with no adapter prints no tab lines.
        for (int i = 0; tabs != null && i < tabs.getCount(); i++) {
            System.out.println("Tab " + (i + 1) + ": " + tabs.getPageTitle(i));
        }
        if (list != null && list.getAdapter() != null) {
            System.out.println("Rows in the first tab: " + list.getAdapter().getItemCount());
        }

        View screen = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view; GraphicsMode NATIVE makes draw() render real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A relative path, resolved against the process working directory.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }
}
