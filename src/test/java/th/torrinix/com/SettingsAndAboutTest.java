/*
 * Robolectric tests of the settings and about screens. The first test changes vibration, units and
 * currency on the settings screen, then checks that the fuel list, the add-fuel screen and the
 * saved preferences follow those choices. The second checks the intents the about buttons start.
 */
package th.torrinix.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static th.torrinix.com.MainActivityTest.day;
import static th.torrinix.com.MainActivityTest.row;
import static th.torrinix.com.Screens.*;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndAboutTest {

    @Test
    public void settingsAreSavedAndReadByTheOtherScreens() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CarDBAdapter db = db();
        db.insertCarEntry("AB-123", "Fiat", "Panda", "2015");
        // 16093.44 km is 10,000 miles, 45.4609 litres is 10 UK gallons, and 60 is the cost; the
        // list row below shows them in the chosen units.
        db.insertFuelEntry(day(2024, 3, 1), 16093.44, 45.4609, 60, 0, 0, 0, "", 0, "AB-123");
        db.close();
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        SettingsActivity settings = fromMenu(R.id.menu_settings);
        // The vibration time bar stays disabled while vibration is off and becomes enabled once
        // the checkbox turns it on.
        assertFalse(settings.findViewById(R.id.vibtime_seekBar).isEnabled());
        click(settings, R.id.vibration_checkBox);
        assertEquals(settings.getString(R.string.Settings_vibration_Enabled), ShadowToast.getTextOfLatestToast());
        assertTrue(settings.findViewById(R.id.vibtime_seekBar).isEnabled());
        ((SeekBar) settings.findViewById(R.id.vibtime_seekBar)).setProgress(6);
        assertEquals("60", ((TextView) settings.findViewById(R.id.vibtime_textView)).getText().toString());
        click(settings, R.id.imperial_uk_radioButton);
        ((Spinner) settings.findViewById(R.id.currency_spinner)).setSelection(3);
        // Runs the tasks queued on the main looper so the spinner's currency choice is handled
        // before the list is opened.
        ShadowLooper.idleMainLooper();

        // With UK gallons and currency index 3 shown as £, 60 £ for 10 gallons gives 6 £/gallon.
        assertEquals("[01/03/2024][10,000 miles][Full][][10 gallons][6 £/gallon][60 £][][]",
                row(back(), R.id.fuel_listView, 0));
        AddFuelActivity add = fromMenu(R.id.menu_add_fuel);
        assertEquals("Cost (£)", ((TextView) add.findViewById(R.id.fuel_cost_title_textView)).getText().toString());
        // Clears any vibration left from earlier clicks, so the check below sees only the one from
        // ticking partial fill-up.
        vibrator.cancel();
        click(add, R.id.partial_fillup_checkBox);
        Thread.sleep(100);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(60, shadowOf(vibrator).getMilliseconds());

        // Turning vibration off again leaves the saved time at 60.
        settings = fromMenu(R.id.menu_settings);
        click(settings, R.id.vibration_checkBox);
        assertEquals(settings.getString(R.string.Settings_vibration_Disabled), ShadowToast.getTextOfLatestToast());
        assertFalse(Common.loadVibrationSettings(context));
        assertEquals(60, Common.loadVibrationTime(context));
    }

    @Test
    public void aboutButtonsStartMailAndWeb() {
        AboutActivity about = fromMenu(R.id.menu_about);
        click(about, R.id.email_button);
        // The mail button wraps a SENDTO intent with a mailto address inside a chooser, so the
        // inner intent is read from EXTRA_INTENT.
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        assertEquals("mailto", send.getData().getScheme());

        click(about, R.id.website_Button);
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http", web.getData().getScheme());
    }
}
