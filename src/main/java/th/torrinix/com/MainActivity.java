/*
 * onCreate wires the views and the three list click handlers, then load_car picks the car and
 * fills all three lists from CarDBAdapter cursors. The selected plate lives in the selected_car
 * field. Every loader reads it, and so does open, which every car-specific screen goes through and
 * which shows a dialog instead when no car is selected. onResume reloads the vibration settings,
 * then reloads only the parts whose change flags in Common are set and clears each flag. Stored
 * kilometers and liters are divided by distance_factor and volume_factor when formatted, so a
 * units change needs every list rebuilt.
 */
package th.torrinix.com;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The launcher screen: the selected car with its fuel refills, services and other costs, and a
 * menu that opens every other screen. Values are stored in kilometers and liters and shown in
 * the units setting.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Both vibration values are read again from settings in each onResume, which runs before the
     * user can tap anything, so these starting values only matter until then.
     */
    private boolean vib_status = false;
    private int vib_time = 40;
    private Vibrator vib;
    /**
     * An empty string means no car: open refuses to start a screen with it, and the loaders still
     * run their queries with it.
     */
    private String selected_car = "";
    private TextView plate_textView, info_textView;
    private ListView fuel_listView, service_listView, other_costs_listView;
    /**
     * Groups thousands and keeps at most two decimals with no trailing zeros, e.g. 10000 gives
     * 10,000 and 1.5 stays 1.5 in a locale that groups with a comma.
     */
    private final DecimalFormat df = new DecimalFormat("#,##0.##");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        plate_textView = (TextView) findViewById(R.id.car_plate_textView);
        info_textView = (TextView) findViewById(R.id.car_info_textView);
        fuel_listView = (ListView) findViewById(R.id.fuel_listView);
        service_listView = (ListView) findViewById(R.id.service_listView);
        other_costs_listView = (ListView) findViewById(R.id.other_costs_listView);
        fuel_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                vibrate(vib_status, vib_time);
                // The list's items are the Fuel objects built by load_fuel; their index text must
                // be a number or parseLong throws.
                Fuel fuel = (Fuel) parent.getItemAtPosition(position);
                open(EditFuelActivity.class, "fuel_entry_index", Long.parseLong(fuel.getIndex()));
            }
        });
        service_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                vibrate(vib_status, vib_time);
                Service service = (Service) parent.getItemAtPosition(position);
                open(EditServiceActivity.class, "service_entry_index", Long.parseLong(service.getIndex()));
            }
        });
        other_costs_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                vibrate(vib_status, vib_time);
                OtherCosts other_cost = (OtherCosts) parent.getItemAtPosition(position);
                open(EditOtherCostsActivity.class, "service_entry_index", Long.parseLong(other_cost.getIndex()));
            }
        });
        // load_car also loads the three lists, so nothing more is needed here.
        load_car();
    }

    /**
     * Reloads what another screen marked as changed, then clears its flag.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume so a change made in the settings screen takes effect on return.
        vib_status = Common.loadVibrationSettings(this);
        vib_time = Common.loadVibrationTime(this);
        if (Common.checkCarsChange(this)) {
            // The flag is cleared before reloading; load_car already rebuilds all three lists, so
            // the checks below may load them a second time.
            Common.saveCarsChange(this, false);
            load_car();
        }
        // A settings change such as the units one alters every formatted value, so it forces all
        // three lists to reload; its flag is cleared only after all three checks have read it.
        boolean all = Common.settingsRefreshNeeded(this);
        if (all || Common.loadFuelChange(this)) {
            Common.saveFuelChange(this, false);
            load_fuel();
        }
        if (all || Common.loadServicesChange(this)) {
            Common.saveServiceChange(this, false);
            load_services();
        }
        if (all || Common.loadOtherCostsChange(this)) {
            Common.saveOtherCostsChange(this, false);
            load_other_costs();
        }
        Common.saveSettingsRefreshNeeded(this, false);
    }

    /**
     * Shows the saved car if it still exists, else the first car, which becomes the selected one.
     */
    private void load_car() {
        DBActions dbActions = new DBActions(this);
        selected_car = Common.loadSelectedCarNumberPlate(this);
        // A saved plate whose car was deleted falls back to the first car, and that choice is
        // saved; with no cars at all the plate stays empty.
        if (!dbActions.selected_car_exists(selected_car)) {
            selected_car = "";
            if (dbActions.look_for_cars()) {
                selected_car = dbActions.firstCar().carName;
                Common.saveSelectedCarNumberPlate(this, selected_car);
            }
        }
        if (selected_car.equals("")) {
            plate_textView.setText(R.string.no_car);
            info_textView.setText("");
        } else {
            DBActions.Car car = dbActions.selected_car_info(selected_car);
            plate_textView.setText(car.carName);
            info_textView.setText(car.carInfo);
        }
        load_fuel();
        load_services();
        load_other_costs();
    }

    private String distance_units() {
        // Only the metric setting gives a factor of exactly 1, so every other setting shows miles.
        return getString(distance_factor() == 1 ? R.string.kilometers : R.string.miles);
    }

    /**
     * Kilometers per shown distance unit.
     */
    private double distance_factor() {
        // Every non-metric setting uses miles, e.g. 16093.44 km divided by 1.609344 shows as
        // 10,000 miles.
        return Common.loadUnitsSettings(this).equals(Common.UNITS_METRIC) ? 1 : 1.609344;
    }

    /**
     * Liters per shown volume unit.
     */
    private double volume_factor() {
        // Liters per UK or US gallon; the metric and liters-per-mile settings fall to the default
        // and keep liters.
        switch (Common.loadUnitsSettings(this)) {
            case Common.UNITS_IMPERIAL_UK:
                return 4.54609;
            case Common.UNITS_IMPERIAL_US:
                return 3.785411784;
            default:
                return 1;
        }
    }

    private String date_text(long unix_time) {
        Calendar calendar = Calendar.getInstance();
        // Dates are stored in seconds, while Calendar wants milliseconds.
        calendar.setTimeInMillis(unix_time * 1000L);
        return Common.getDateString(calendar);
    }

    /**
     * Distance is counted from the previous refill. Consumption is shown on a full refill that
     * follows an earlier full one: the fuel of this refill and of the partial ones since that one,
     * per 100 distance units driven since it.
     */
    private void load_fuel() {
        ArrayList<Fuel> fuel_list = new ArrayList<>();
        double distance_factor = distance_factor(), volume_factor = volume_factor();
        String odometer_units = distance_units(), currency = Common.loadCurrencySymbol(this);
        String fuel_units = getString(volume_factor == 1 ? R.string.liters : R.string.gallons);
        String price_units = getString(volume_factor == 1 ? R.string.liter : R.string.gallon);
        // -1 marks that no earlier refill or full refill has been seen, since an odometer of 0 is
        // a valid reading; the walk treats cursor order as refill order.
        double previous_km = -1, last_full_km = -1, liters_since_full = 0;
        CarDBAdapter db = new CarDBAdapter(this).open();
        Cursor c = db.getCarFuelEntries(selected_car);
        if (c.moveToFirst()) {
            do {
                // Cursor columns: 0 index, 1 date, 2 odometer in km, 3 liters, 4 cost, 8 comment,
                // 9 partial flag (1 for a partial refill).
                double km = c.getDouble(2), liters = c.getDouble(3), cost = c.getDouble(4);
                double volume = liters / volume_factor;
                Fuel fuel = new Fuel();
                fuel.setIndex(c.getString(0));
                fuel.setDate(date_text(c.getLong(1)));
                fuel.setOdometer(odometer_text(km));
                // The first refill has no earlier reading, so its distance is left empty.
                fuel.setDistance(previous_km < 0 ? "" : df.format((km - previous_km) / distance_factor) + " " + odometer_units);
                fuel.setFuelVolume(df.format(volume) + " " + fuel_units);
                // A zero volume leaves the price empty instead of dividing by zero.
                fuel.setFuelPrice(volume > 0 ? df.format(cost / volume) + " " + currency + "/" + price_units : "");
                fuel.setFuelCost(df.format(cost) + " " + currency);
                fuel.setLtPerHKM("");
                fuel.setPartial(c.getInt(9));
                // Added before the partial check so a full refill counts its own fuel along with
                // the partial ones before it.
                liters_since_full += liters;
                if (c.getInt(9) != 1) {
                    // Needs an earlier full refill and a greater odometer, so there is no division
                    // by zero or by a negative distance. E.g. full at 10000 km, partial of 20 L at
                    // 10300, full of 30 L at 10800: 50 L over 800 km gives 6.25 liters/100 km.
                    if (last_full_km >= 0 && km > last_full_km) {
                        double per_hundred = (liters_since_full / volume_factor) / ((km - last_full_km) / distance_factor) * 100;
                        fuel.setLtPerHKM(df.format(per_hundred) + " " + fuel_units + "/100 " + odometer_units);
                    }
                    // Every full refill becomes the new baseline, even when no consumption could
                    // be shown for it.
                    last_full_km = km;
                    liters_since_full = 0;
                }
                fuel.setComment(c.getString(8));
                fuel_list.add(fuel);
                // Updated for partial refills too, since distance counts from any previous refill.
                previous_km = km;
            } while (c.moveToNext());
        }
        // Both are closed before the adapter is set; the Fuel objects hold only text, so nothing
        // reads the cursor later.
        c.close();
        db.close();
        fuel_listView.setAdapter(new FuelAdapter(this, R.layout.my_fuel_lines, fuel_list));
    }

    private void load_services() {
        ArrayList<Service> service_list = new ArrayList<>();
        CarDBAdapter db = new CarDBAdapter(this).open();
        Cursor c = db.getCarServiceEntries(selected_car);
        if (c.moveToFirst()) {
            do {
                Service service = new Service();
                service.setIndex(c.getString(0));
                service.setDate(date_text(c.getLong(1)));
                service.setOdometer(odometer_text(c.getDouble(2)));
                service.setFuelCost(df.format(c.getDouble(3)) + " " + Common.loadCurrencySymbol(this));
                service.setComment(c.getString(4));
                service_list.add(service);
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        service_listView.setAdapter(new ServiceAdapter(this, R.layout.my_service_lines, service_list));
    }

    private void load_other_costs() {
        ArrayList<OtherCosts> other_costs_list = new ArrayList<>();
        CarDBAdapter db = new CarDBAdapter(this).open();
        Cursor c = db.getCarOtherCostsEntries(selected_car);
        if (c.moveToFirst()) {
            do {
                OtherCosts other_cost = new OtherCosts();
                other_cost.setIndex(c.getString(0));
                other_cost.setDate(date_text(c.getLong(1)));
                // An odometer of 0 or less is shown blank, since other costs may be stored with 0.
                other_cost.setOdometer(c.getDouble(2) > 0 ? odometer_text(c.getDouble(2)) : "");
                other_cost.setFuelCost(df.format(c.getDouble(3)) + " " + Common.loadCurrencySymbol(this));
                other_cost.setComment(c.getString(4));
                other_costs_list.add(other_cost);
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        other_costs_listView.setAdapter(new OtherCostsAdapter(this, R.layout.my_othercosts_lines, other_costs_list));
    }

    private String odometer_text(double km) {
        return df.format(km / distance_factor()) + " " + distance_units();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Vibrates for every menu selection, including those handed on to the superclass.
        vibrate(vib_status, vib_time);
        switch (item.getItemId()) {
            case R.id.menu_choose_car:
                choose_car();
                return true;
            case R.id.menu_add_car:
                // Adding a car, settings and about need no selected car, so they skip open and its
                // no-car check.
                startActivity(new Intent(this, AddCarActivity.class));
                return true;
            case R.id.menu_edit_car:
                // With a null index name the 0 is never put into the intent.
                open(EditCarActivity.class, null, 0);
                return true;
            case R.id.menu_add_fuel:
                open(AddFuelActivity.class, null, 0);
                return true;
            case R.id.menu_add_service:
                open(AddServiceActivity.class, null, 0);
                return true;
            case R.id.menu_add_other_cost:
                open(AddOtherCostsActivity.class, null, 0);
                return true;
            case R.id.menu_import_services:
                open(ImportServicesActivity.class, null, 0);
                return true;
            case R.id.menu_import_other_costs:
                open(ImportOtherCostsActivity.class, null, 0);
                return true;
            case R.id.menu_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.menu_about:
                startActivity(new Intent(this, AboutActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Starts a screen that needs the selected car, passing it and, when index_name is given, the
     * entry's index. With no car it says so instead.
     */
    private void open(Class<?> screen, String index_name, long index) {
        if (selected_car.equals("")) {
            no_car_dialog();
            return;
        }
        Intent intent = new Intent(this, screen);
        intent.putExtra("selected_car", selected_car);
        if (index_name != null) {
            intent.putExtra(index_name, index);
        }
        startActivity(intent);
    }

    private void no_car_dialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.problem);
        alert.setIcon(R.drawable.ic_warning_black_24dp);
        alert.setMessage(R.string.no_car_message);
        // The OK button only vibrates; the dialog closes itself after the click.
        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                vibrate(vib_status, vib_time);
            }
        });
        alert.show();
    }

    private void choose_car() {
        final ArrayList<Cars> cars_list = new ArrayList<>();
        CarDBAdapter db = new CarDBAdapter(this).open();
        Cursor c = db.getAllCarEntries();
        if (c.moveToFirst()) {
            do {
                Cars car = new Cars();
                car.setNumber_plate(c.getString(0));
                // Columns 1 to 3 are joined with spaces under the plate.
                car.setInfo(c.getString(1) + " " + c.getString(2) + " " + c.getString(3));
                cars_list.add(car);
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        // With no cars the no-car dialog is shown instead of an empty chooser.
        if (cars_list.isEmpty()) {
            no_car_dialog();
            return;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.choose_car);
        alert.setAdapter(new CarsAdapter(this, R.layout.my_two_lines, cars_list), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                vibrate(vib_status, vib_time);
                // which is the row position and matches cars_list because the adapter was built
                // from it; load_car then reads the plate just saved and redraws everything.
                Common.saveSelectedCarNumberPlate(MainActivity.this, cars_list.get(which).getNumber_plate());
                load_car();
            }
        });
        // A null listener just closes the dialog.
        alert.setNegativeButton(R.string.cancel, null);
        alert.show();
    }

    /**
     * Each vibration starts its own thread; time is in milliseconds, as Vibrator.vibrate expects.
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
