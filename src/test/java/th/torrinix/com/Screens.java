package th.torrinix.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Drives the app's screens as a user does, starting from the launcher screen. */
class Screens {
    /**
     * The launcher's controller is kept so started() can stop it and back() bring it back, as the
     * platform would.
     */
    static ActivityController<MainActivity> launcher;

    static CarDBAdapter db() {
        return new CarDBAdapter(RuntimeEnvironment.getApplication()).open();
    }

    /** The car AB-123 with the currency € chosen; returns the app's context. */
    static Context carAB123() {
        Common.saveCurrencySettings(RuntimeEnvironment.getApplication(), "€", 1);
        CarDBAdapter db = db();
        db.insertCarEntry("AB-123", "Fiat", "Panda", "2015");
        db.close();
        return RuntimeEnvironment.getApplication();
    }

    static MainActivity launch() {
        // Each launch builds a new launcher, replacing the one kept before.
        launcher = Robolectric.buildActivity(MainActivity.class).setup();
        return launcher.get();
    }

    /** Opens the screen that a launcher menu item starts, with the extras the launcher passes. */
    static <T extends Activity> T fromMenu(int item) {
        // The click only records the intent; started() builds the screen from it, so the extras
        // arrive as the launcher sets them.
        shadowOf(launch()).clickMenuItem(item);
        return started();
    }

    /** Opens the edit screen of a launcher list's row. */
    static <T extends Activity> T fromRow(int list, int position) {
        ((ListView) launch().findViewById(list)).performItemClick(null, position, 0);
        return started();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T started() {
        Intent intent = shadowOf(launcher.get()).getNextStartedActivity();
        // Paused and stopped as when another screen covers it, so back() can take the return path.
        launcher.pause().stop();
        try {
            // Requires that the menu item or row started an activity; the class comes from the
            // intent's component.
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Back on the launcher screen after another screen. */
    static MainActivity back() {
        // Restart, start, resume is the order of a return to the screen, which lets the launcher
        // show rows changed meanwhile.
        launcher.restart().start().resume();
        return launcher.get();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Idling runs posted work, so dialogs and saves are done before the caller checks.
        ShadowLooper.idleMainLooper();
    }

    static void pickDate(Activity screen, int year, int month, int day) {
        click(screen, R.id.datePicker);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, unlike this helper's month argument.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The message of the dialog on top, or null when none shows; the dialog is closed. */
    static String dialogMessage() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        // Once dismissed, a later call returns null unless a new dialog shows; its text stays
        // readable after dismissal.
        dialog.dismiss();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps an entry of the list dialog on top. */
    static void pickFromDialog(int position) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, 0);
        ShadowLooper.idleMainLooper();
    }

    /** Types a favourite in the add-to-favourites dialog and presses OK. */
    static void addFavorite(Activity screen, String text) {
        click(screen, R.id.add_to_favorites_button);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        firstEditText(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // Depth-first, so the first EditText in layout order is found, or null when there is none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Row values of a cursor, columns joined by "|", rows by ";", numbers to six decimals; the
     * cursor is closed.
     */
    static String rows(Cursor c, int... columns) {
        StringBuilder text = new StringBuilder();
        // Starting before the first row reads every row whatever position the cursor was left at.
        for (c.moveToPosition(-1); c.moveToNext(); ) {
            for (int column : columns) {
                // US symbols keep "." as decimal point in any default locale, and "0.######" drops
                // trailing zeros: 1000.0 → "1000", 8046.72 stays. Integer and text columns go
                // through getString.
                text.append(c.getType(column) == Cursor.FIELD_TYPE_FLOAT
                        ? new DecimalFormat("0.######", DecimalFormatSymbols.getInstance(Locale.US)).format(c.getDouble(column))
                        : c.getString(column)).append(column == columns[columns.length - 1] ? ";" : "|");
            }
        }
        c.close();
        return text.toString();
    }
}
