/*
 * setUp stores two cars whose plates differ only by a trailing 4. Each car gets three fuel,
 * service and other-cost entries dated 100, 200 and 300, so every query must keep to the asked
 * plate and still pick the right dates or descriptions. The tests compare columns joined by
 * Screens.rows, which splits fields with | and ends rows with ;, and tearDown closes the shared
 * adapter.
 */
package th.torrinix.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static th.torrinix.com.Screens.rows;

import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The adapter's queries that no screen calls yet. */
@RunWith(RobolectricTestRunner.class)
public class CarDBAdapterQueriesTest {
    private CarDBAdapter db;

    @Before
    public void setUp() {
        db = Screens.db();
        db.insertCarEntry("AB-123", "Fiat", "Panda", "2015");
        // AB-1234 begins with AB-123, so a query matching plates by prefix would return six rows
        // instead of three.
        db.insertCarEntry("AB-1234", "Opel", "Corsa", "2010");
        for (String car : new String[]{"AB-123", "AB-1234"}) {
            db.insertFuelEntry(100, 1000, 40, 60, 0, 0, 0, "diesel", 0, car);
            db.insertFuelEntry(200, 1500, 30, 45, 0, 0, 0, "premium diesel", 1, car);
            db.insertFuelEntry(300, 2000, 35, 50, 0, 0, 0, "gas", 0, car);
            db.insertServiceEntry(100, 1000, 120, "oil", car);
            db.insertServiceEntry(200, 1500, 80, "tyres", car);
            db.insertServiceEntry(300, 2000, 90, "oil filter", car);
            db.insertOtherCostsEntry(100, 0, 15, "wash", car);
            db.insertOtherCostsEntry(200, 1500, 40, "parking", car);
            db.insertOtherCostsEntry(300, 0, 20, "car wash", car);
        }
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void entriesByDateRangeIncludeBothEnds() {
        // Dates 200 and 300 both count, so the range includes its ends; 150 to 250 catches only
        // the entry at 200.
        assertEquals("1500|premium diesel;2000|gas;", rows(db.getFuelEntriesByDate("AB-123", 200, 300), 2, 8));
        assertEquals("1000|oil;1500|tyres;", rows(db.getServiceEntriesByDate("AB-123", 100, 200), 2, 4));
        assertEquals("parking;", rows(db.getOtherCostsEntriesByDate("AB-123", 150, 250), 4));
    }

    @Test
    public void entriesByDescriptionMatchAPartOfIt() {
        // Matches anywhere in the text: diesel also finds premium diesel, and wash also finds car
        // wash.
        assertEquals("diesel;premium diesel;", rows(db.getFuelEntriesByDesc("AB-123", "diesel"), 8));
        assertEquals("oil;oil filter;", rows(db.getServiceEntriesByDesc("AB-123", "oil"), 4));
        assertEquals("wash;car wash;", rows(db.getOtherCostsEntriesByDesc("AB-123", "wash"), 4));
    }

    @Test
    public void entriesByDateRangeAndDescriptionNeedBoth() {
        // The date range drops the plain diesel at 100, and the range 0 to 200 drops car wash at
        // 300.
        assertEquals("premium diesel;", rows(db.getFuelEntriesByDateNDesc("AB-123", 150, 300, "diesel"), 8));
        assertEquals("oil filter;", rows(db.getServiceEntriesByDateNDesc("AB-123", 200, 300, "oil"), 4));
        assertEquals("wash;", rows(db.getOtherCostsEntriesByDateNDesc("AB-123", 0, 200, "wash"), 4));
    }

    @Test
    public void allFuelEntriesThePlateLookUpAndRemovingAllFuel() {
        assertEquals(6, count(db.getAllFuelEntries()));
        // Lower-case ab-123 still finds the car, and % in the argument matches any ending, so the
        // plate works as a case-blind pattern.
        assertEquals("AB-123|Fiat;", rows(db.getselectedCarEntry("ab-123"), 0, 1));
        assertEquals("AB-123;AB-1234;", rows(db.getselectedCarEntry("AB-123%"), 0));

        // true when it removed rows, false on a second call with none left; the other car's fuel
        // and this car's services stay.
        assertTrue(db.removeAllFuelEntries("AB-123"));
        assertFalse(db.removeAllFuelEntries("AB-123"));
        assertEquals("", rows(db.getCarFuelEntries("AB-123"), 0));
        assertEquals(3, count(db.getCarFuelEntries("AB-1234")));
        assertEquals(3, count(db.getCarServiceEntries("AB-123")));
    }

    /**
     * Closes the cursor after counting so none stays open.
     */
    private static int count(Cursor c) {
        int count = c.getCount();
        c.close();
        return count;
    }
}
