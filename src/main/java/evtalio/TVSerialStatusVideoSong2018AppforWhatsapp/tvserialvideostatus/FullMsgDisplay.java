/*
 * Shows one status message in full. The "msg" extra is placed into a single TextView when the
 * screen is created, and there is no other behaviour.
 */
package evtalio.TVSerialStatusVideoSong2018AppforWhatsapp.tvserialvideostatus;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/** Shows the whole status text passed as "msg". */
public final class FullMsgDisplay extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_msg_display);
        ((TextView) findViewById(R.id.fullMsg)).setText(getIntent().getStringExtra("msg"));
    }
}
