/*
 * Seeds one fuel, service and other-cost entry so each kind has an add screen opened from the menu
 * and an edit screen opened from its first list row. For each pair the favorites list starts
 * empty, and an empty name or one differing only in letter case is refused. Picking a favorite
 * appends it to the comment, and the edit screen sees the add screen's favorite, so both share one
 * list. Deleting the first favorite on each screen empties it again.
 */
package th.torrinix.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static th.torrinix.com.MainActivityTest.day;
import static th.torrinix.com.Screens.*;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /** Every add and edit screen, each list shared by its add and edit screen. */
    @Test
    public void addPickAndDeleteFavoritesOnEveryScreen() {
        CarDBAdapter db = db();
        db.insertCarEntry("AB-123", "Fiat", "Panda", "2015");
        db.insertFuelEntry(day(2024, 3, 1), 10000, 40, 60, 0, 0, 0, "", 0, "AB-123");
        db.insertServiceEntry(day(2024, 3, 1), 10000, 120, "", "AB-123");
        db.insertOtherCostsEntry(day(2024, 3, 1), 0, 15, "", "AB-123");
        db.close();
        Activity[][] pairs = {
                {fromMenu(R.id.menu_add_fuel), fromRow(R.id.fuel_listView, 0)},
                {fromMenu(R.id.menu_add_service), fromRow(R.id.service_listView, 0)},
                {fromMenu(R.id.menu_add_other_cost), fromRow(R.id.other_costs_listView, 0)},
        };
        String[] names = {"Oil", "Wash"};
        for (Activity[] pair : pairs) {
            click(pair[0], R.id.favorites_button);
            assertEquals(pair[0].getString(R.string.no_favorite_entries), dialogMessage());
            for (int i = 0; i < pair.length; i++) {
                Activity screen = pair[i];
                String name = screen.getClass().getSimpleName();
                addFavorite(screen, "");
                assertEquals(name, screen.getString(R.string.no_value_was_given), dialogMessage());
                addFavorite(screen, names[i]);
                assertNull(name, dialogMessage());
                addFavorite(screen, names[i].toUpperCase());
                assertEquals(name, screen.getString(R.string.favorite_already_exists), dialogMessage());

                type(screen, R.id.comment_editText, "Full ");
                click(screen, R.id.favorites_button);
                // i + 1: the edit screen lists the add screen's Oil as well as its own Wash.
                assertEquals(name, i + 1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
                pickFromDialog(i);
                assertEquals(name, "Full " + names[i], ((EditText) screen.findViewById(R.id.comment_editText)).getText().toString());
            }
            // Two deletions of the first entry remove both names, checked from the edit screen.
            for (Activity screen : pair) {
                click(screen, R.id.delete_favorite_button);
                pickFromDialog(0);
            }
            click(pair[1], R.id.favorites_button);
            assertEquals(pair[1].getString(R.string.no_favorite_entries), dialogMessage());
        }
    }
}
