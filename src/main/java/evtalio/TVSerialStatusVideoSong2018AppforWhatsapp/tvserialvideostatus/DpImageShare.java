/*
 * Displays a remote picture from the "image" extra. On the share menu action, it copies the
 * picture byte for byte from its URL into the app's external Images folder on a worker thread. It
 * then returns to the main thread to either toast a failure or send an ACTION_SEND intent for the
 * saved file. The image field is set in onCreate and read later by both threads, so onCreate must
 * run before the menu can be used.
 */
package evtalio.TVSerialStatusVideoSong2018AppforWhatsapp.tvserialvideostatus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.jetbrains.anko.ToastsKt;

/**
 * Shows the picture at "image". Its share action saves the picture into the saved-pictures folder
 * (Images under the app's external files) and sends that file.
 */
public final class DpImageShare extends AppCompatActivity {
    private String image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dp_image_share);
        // Kept in a field because the share path needs the same URL later, both to download the
        // picture and to name the saved file.
        image = getIntent().getStringExtra("image");
        Glide.with(this).load(image).into((ImageView) findViewById(R.id.dpImage));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.share) {
            savePicture();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Downloads the picture off the main thread, then shares the saved file. */
    private void savePicture() {
        final File folder = new File(getExternalFilesDir(null), "Images");
        // The saved file is named by the URL's last path segment, so two pictures whose URLs end
        // in the same name are written to one file.
        final File file = new File(folder, Uri.parse(image).getLastPathSegment());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The result of mkdirs is not checked. If the folder cannot be made, opening the
                // FileOutputStream throws, and the IOException branch reports the failure.
                folder.mkdirs();
                boolean saved;
                try (InputStream in = new URL(image).openStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks and writes only the n bytes each read returned.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    saved = true;
                } catch (IOException e) {
                    saved = false;
                }
                // saved is assigned in two branches, so it is copied into a final local that the
                // inner Runnable can capture.
                final boolean done = saved;
                // The toast and startActivity must run on the main thread, so the result is posted
                // back there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!done) {
                            ToastsKt.toast(DpImageShare.this, "Some Problem on Server");
                            return;
                        }
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("image/*");
                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        startActivity(share);
                    }
                });
            }
        }).start();
    }
}
