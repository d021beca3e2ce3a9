/*
 * Shows an about screen with a toolbar whose up arrow returns to the parent activity, plus two
 * buttons that hand off to an email app chooser and to a web browser. Vibration preferences are
 * read from Common once in onCreate and cached in fields. Each button click then gives optional
 * haptic feedback through vibrate without rereading the settings.
 */
package th.torrinix.com;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

public class AboutActivity extends AppCompatActivity {
    private boolean vib_status = false;
    private int vib_time = 40;

    private Vibrator vib;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(getString(R.string.About));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The settings are read only here, so a change made on another screen takes effect the
        // next time this activity is created.
        vib_status = Common.loadVibrationSettings(this);
        vib_time = Common.loadVibrationTime(this);
        vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        Button sendMailButton = (Button) findViewById(R.id.email_button);
        Button webSiteButton = (Button) findViewById(R.id.website_Button);
        sendMailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrate(vib_status, vib_time);
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email,
                // rather than every share target.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "contact@carapp.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Control My Car");
                startActivity(Intent.createChooser(emailIntent, "Send email..."));
            }
        });

        webSiteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrate(vib_status, vib_time);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.carapp.example"));
                startActivity(browserIntent);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Navigates to the parent activity declared for this one, rather than simply
                // finishing back to whatever screen came before.
                NavUtils.navigateUpFromSameTask(this);
                retVal = true;
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    /**
     * Runs the vibration on a short-lived background thread and does nothing when status is false.
     * With the default of 40, the phone buzzes for 40 ms only if vibration is switched on.
     */
    private void vibrate(boolean status, final int time) {
        if (status) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    vib.vibrate(time);
                }
            }).start();
        }
    }
}
