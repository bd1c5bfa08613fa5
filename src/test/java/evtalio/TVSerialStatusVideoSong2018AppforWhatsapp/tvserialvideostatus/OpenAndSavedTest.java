/*
 * Robolectric tests that open a picture or a text from MainActivity's tabs and that use the
 * saved-pictures and saved-videos tabs. Each test installs StandInServer and fully sets up
 * MainActivity. A click is checked by taking the Intent Robolectric recorded and building the
 * target activity from it. Saved files are written straight into the activity's external files
 * folder before their tab is opened. Deleting goes through the "Are you sure?" dialog that
 * Screens.answer presses.
 */
package evtalio.TVSerialStatusVideoSong2018AppforWhatsapp.tvserialvideostatus;

import static evtalio.TVSerialStatusVideoSong2018AppforWhatsapp.tvserialvideostatus.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import standin.StandInServer;

/** Opening a picture or a text from the tabs, and the saved pictures and videos. */
@RunWith(RobolectricTestRunner.class)
public class OpenAndSavedTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        // Installed before the activity is built, so whatever the activity requests while it is
        // created is answered by StandInServer.
        StandInServer.install();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Selects a bottom-navigation item, runs the main looper so the selection takes effect, and
     * returns the list under the container. It does not wait for an adapter, so it suits the saved
     * tabs, whose rows are counted straight after, and not lists filled from a server answer.
     */
    private RecyclerView open(int item) {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(item);
        idle();
        return activity.findViewById(R.id.container).findViewById(R.id.recyclerView);
    }

    private File saved(String folder, String name) throws Exception {
        // Writes a file whose content is its own name into a folder under the external files
        // directory, creating the folder first; saved("Images", "a.png") gives Images/a.png
        // holding the five bytes of "a.png".
        File file = new File(new File(activity.getExternalFilesDir(null), folder), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), name.getBytes());
        return file;
    }

    @Test
    public void tappedPictureOpensAndShareSavesAndSendsIt() throws Exception {
        // The first tab's list is filled from a server answer, so currentTabList waits for its
        // adapter; row 1 is expected to be green.png.
        RecyclerView grid = currentTabList(activity.findViewById(R.id.container));
        row(grid, 1).findViewById(R.id.mainlini).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DpImageShare.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://pictures.example/serials/green.png", opened.getStringExtra("image"));

        DpImageShare picture = Robolectric.buildActivity(DpImageShare.class, opened).setup().get();
        picture.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        // The share finishes asynchronously, so wait for the send Intent; peek leaves it in place
        // for the next line to take.
        await(() -> shadowOf(picture).peekNextStartedActivity() != null);
        Intent sent = shadowOf(picture).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        File file = new File(new File(picture.getExternalFilesDir(null), "Images"), "green.png");
        assertEquals(Uri.fromFile(file), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        try (InputStream served = getClass().getClassLoader().getResourceAsStream("stubs/images/green.png")) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
    }

    @Test
    public void tappedTextOpensWholeMessage() {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_texts);
        RecyclerView list = currentTabList(activity.findViewById(R.id.container));
        // Read before the click, so the full-message screen is compared with the text the row
        // itself shows.
        String message = text(row(list, 0), R.id.minatext);
        row(list, 0).findViewById(R.id.main_msg).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        FullMsgDisplay screen = Robolectric.buildActivity(FullMsgDisplay.class, opened).setup().get();
        assertEquals(message, ((TextView) screen.findViewById(R.id.fullMsg)).getText().toString());
    }

    @Test
    public void savedPicturesDeleteAfterYesAndShare() throws Exception {
        File first = saved("Images", "a.png");
        File second = saved("Images", "b.png");
        RecyclerView list = open(R.id.nav_saved_pictures);
        assertEquals(2, list.getAdapter().getItemCount());

        // Row 0 is a.png. The negative button must leave the file in place; the positive one must
        // delete it and drop its row.
        row(list, 0).findViewById(R.id.whatsapp_share).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(first.exists());
        row(list, 0).findViewById(R.id.whatsapp_share).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(first.exists());
        assertEquals(1, list.getAdapter().getItemCount());

        // After the delete, row 0 is b.png; its share goes out wrapped in a chooser, with the send
        // Intent under EXTRA_INTENT.
        row(list, 0).findViewById(R.id.imageshare_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(second), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void savedVideosPlayAndDeleteAfterYes() throws Exception {
        File first = saved("Videos", "a.mp4");
        saved("Videos", "b.mp4");
        RecyclerView list = open(R.id.nav_saved_videos);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("a.mp4", text(row(list, 0), R.id.txtTitle));

        // The player must get the file's path and show the file name as its title.
        row(list, 0).findViewById(R.id.imdVideo).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        DownloadVideoView player = Robolectric.buildActivity(DownloadVideoView.class, opened).setup().get();
        assertEquals(first.getPath(), shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoPath());
        assertEquals("a.mp4", player.getTitle().toString());

        row(list, 0).findViewById(R.id.imgLike).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(first.exists());
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
