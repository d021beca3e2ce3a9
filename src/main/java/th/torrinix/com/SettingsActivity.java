/*
 * Shows and saves the settings screen for vibration on/off and duration, the unit system and the
 * currency symbol. onCreate loads each stored value through Common, sets the widgets to match, and
 * only then attaches listeners, so restoring the screen triggers no saves. From then on every
 * change is written back at once, and unit and currency changes also set a refresh flag through
 * Common. The vibration flag and duration live in fields that the click listeners read when they
 * vibrate.
 */
package th.torrinix.com;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

public class SettingsActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Vibration length in milliseconds; the seek bar maps it to the range 30 to 100 in steps of 5.
	 */
	private int vib_time = 40;
	/**
	 * Mirrors the checkbox and decides whether tapping a unit button vibrates.
	 */
	private boolean vib_status = false;
	private Vibrator vib;
	private CheckBox vibration_checkBox;
	private SeekBar vibTime_seekBar;
	private Button test_button;
	private TextView vibTime_textView;
	private RadioButton imperial_uk_radioButton, metric_radioButton, imperial_us_radioButton, liters_miles_radioButton;
	private Spinner currency_spinner;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings);
		context = this;

		Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setSubtitle(getString(R.string.Settings));
		}

		vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		vibration_checkBox = (CheckBox) findViewById(R.id.vibration_checkBox);
		vibTime_seekBar = (SeekBar) findViewById(R.id.vibtime_seekBar);
		test_button = (Button) findViewById(R.id.test_button);
		vibTime_textView = (TextView) findViewById(R.id.vibtime_textView);
		imperial_uk_radioButton = (RadioButton) findViewById(R.id.imperial_uk_radioButton);
		imperial_us_radioButton = (RadioButton) findViewById(R.id.imperial_us_radioButton);
		metric_radioButton = (RadioButton) findViewById(R.id.metric_radioButton);
		liters_miles_radioButton = (RadioButton) findViewById(R.id.liters_miles_radioButton);
		currency_spinner = (Spinner) findViewById(R.id.currency_spinner);

		// Position 0 is the autodetect entry and positions 1 to 10 are fixed symbols, so the
		// spinner has 11 items with indices 0 to 10.
		ArrayList<String> currency_list = new ArrayList<>();

		currency_list.add(getString(R.string.Currency_autodetect));
		currency_list.add("€");
		currency_list.add("$");
		currency_list.add("£");
		currency_list.add("₹");
		currency_list.add("₱");
		currency_list.add("₳");
		currency_list.add("₩");
		currency_list.add("₴");
		currency_list.add("₨");
		currency_list.add("₡");

		ArrayAdapter<String> currency_adapter;
		// Uses a different row layout on API levels below Honeycomb; both use line_a as the text
		// view.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			currency_adapter = new ArrayAdapter<>(this, R.layout.my_currency_line_old_versions, R.id.line_a, currency_list);
		} else {
			currency_adapter = new ArrayAdapter<>(this, R.layout.my_currency_line, R.id.line_a, currency_list);
		}

		currency_spinner.setAdapter(currency_adapter);

		// A stored index below 11 is passed straight to the spinner; anything else, such as 11,
		// resets to autodetect and saves the locale's symbol with index 0.
		if (Common.loadCurrencyItemSettings(this) < 11) {
			currency_spinner.setSelection(Common.loadCurrencyItemSettings(this));
		} else {
			currency_spinner.setSelection(0);
			String default_symbol = "";
			try {
				// Currency.getInstance throws IllegalArgumentException when the default locale has
				// no supported country, which leaves the symbol empty. A symbol longer than one
				// character, such as a currency code like USD returned when no symbol exists, is
				// also replaced by an empty string.
				default_symbol = Currency.getInstance(Locale.getDefault()).getSymbol(Locale.getDefault());

				if (default_symbol.length() > 1) {
					default_symbol = "";
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}

			Common.saveCurrencySettings(getApplicationContext(), default_symbol, 0);
			Common.saveSettingsRefreshNeeded(context, true);
		}

		vib_status = Common.loadVibrationSettings(this);
		boolean vibration = Common.loadVibrationSettings(this);
		vib_time = Common.loadVibrationTime(this);
		String units = Common.loadUnitsSettings(this);

		vibration_checkBox.setChecked(vibration);
		vibTime_textView.setText(String.valueOf(vib_time));
		vibTime_seekBar.setMax(14);
		// Inverts the mapping used on change: the default 40 ms gives progress (40-30)/5 = 2, and
		// 100 ms gives 14; a value off the 5 ms grid rounds down, so 42 also gives 2.
		vibTime_seekBar.setProgress((vib_time - 30) / 5);

		// The duration controls and the test button are usable only while vibration is on.
		if (vibration_checkBox.isChecked()) {
			vibTime_textView.setEnabled(true);
			vibTime_seekBar.setEnabled(true);
			test_button.setEnabled(true);
		} else {
			vibTime_textView.setEnabled(false);
			vibTime_seekBar.setEnabled(false);
			test_button.setEnabled(false);
		}

		// A units value that matches none of these cases leaves every radio button unchecked.
		switch (units) {
			case "metric":
				metric_radioButton.setChecked(true);
				break;
			case "imperial_uk":
				imperial_uk_radioButton.setChecked(true);
				break;
			case "imperial_us":
				imperial_us_radioButton.setChecked(true);
				break;
			case "liters_miles":
				liters_miles_radioButton.setChecked(true);
				break;
		}

		// Attached after the setChecked calls above, so restoring the stored unit does not save it
		// again or set the refresh flag.
		metric_radioButton.setOnCheckedChangeListener(this);
		imperial_us_radioButton.setOnCheckedChangeListener(this);
		imperial_uk_radioButton.setOnCheckedChangeListener(this);
		liters_miles_radioButton.setOnCheckedChangeListener(this);
		// Clicks only give a vibration when it is enabled; saving the unit is left to
		// onCheckedChanged.
		metric_radioButton.setOnClickListener(radioButtonsListener);
		imperial_uk_radioButton.setOnClickListener(radioButtonsListener);
		imperial_us_radioButton.setOnClickListener(radioButtonsListener);
		liters_miles_radioButton.setOnClickListener(radioButtonsListener);

		vibration_checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (vibration_checkBox.isChecked()) { // if CheckBox is checked
					// The vibration request runs on a new thread using the current duration.
					new Thread(new Runnable() {
						public void run() {
							vib.vibrate(vib_time);
						}
					}
					).start();

					vibTime_textView.setEnabled(true);
					vibTime_seekBar.setEnabled(true);
					test_button.setEnabled(true);
					vib_status = true;
					Toast.makeText(getApplicationContext(), R.string.Settings_vibration_Enabled, Toast.LENGTH_SHORT).show();
				} else {
					vibTime_textView.setEnabled(false);
					vibTime_seekBar.setEnabled(false);
					test_button.setEnabled(false);
					vib_status = false;
					Toast.makeText(getApplicationContext(), R.string.Settings_vibration_Disabled, Toast.LENGTH_SHORT).show();
				}
				// The checkbox state is saved after either branch.
				Common.saveVibrationSettings(getApplicationContext(), vibration_checkBox.isChecked());
			}
		});

		vibTime_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				// Progress 0 to 14 gives 30 to 100 ms, so progress 4 gives 4*5+30 = 50. The value
				// is saved on every change, including each step of a drag.
				vib_time = (vibTime_seekBar.getProgress()) * 5 + 30;

				vibTime_textView.setText(String.valueOf(vib_time));
				Common.saveVibrationTime(getApplicationContext(), vib_time);
			}
		});

		currency_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
									   int arg2, long arg3) {
				// Position 0 recomputes the locale symbol the same way onCreate does, saving an
				// empty string when it is unavailable or longer than one character; other
				// positions save the symbol text shown in the spinner.
				if (arg2 == 0) {
					String default_symbol = "";
					try {
						default_symbol = Currency.getInstance(Locale.getDefault()).getSymbol(Locale.getDefault());

						if (default_symbol.length() > 1) {
							default_symbol = "";
						}
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
					Common.saveCurrencySettings(getApplicationContext(), default_symbol, arg2);
				} else {
					Common.saveCurrencySettings(getApplicationContext(), currency_spinner.getItemAtPosition(arg2).toString(), arg2);
				}
				// Set after every selection, so the flag marks that the currency changed.
				Common.saveSettingsRefreshNeeded(context, true);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		test_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new Thread(new Runnable() {
					public void run() {
						vib.vibrate(vib_time);
					}
				}
				).start();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result;
		switch (item.getItemId()) {

			// The toolbar's up arrow navigates to the parent activity declared for this screen.
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}


	// Radio Buttons listener
	private View.OnClickListener radioButtonsListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			vibrate(vib_status, vib_time);
		}
	};

	/**
	 * Vibrates for time milliseconds on a new thread, only when status is true; time is final so
	 * the Runnable can read it.
	 */
	private void vibrate(boolean status, final int time) {
		if (status) {
			new Thread(new Runnable() {
				public void run() {
					vib.vibrate(time);
				}
			}
			).start();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (metric_radioButton.isChecked()) {
			Common.saveUnitsSettings(this, "metric");
		} else if (imperial_uk_radioButton.isChecked()) {
			Common.saveUnitsSettings(this, "imperial_uk");
		} else if (imperial_us_radioButton.isChecked()) {
			Common.saveUnitsSettings(this, "imperial_us");
		} else if (liters_miles_radioButton.isChecked()) {
			Common.saveUnitsSettings(this, "liters_miles");
		}

		Common.saveSettingsRefreshNeeded(context, true);
	}
}
