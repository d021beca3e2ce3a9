/*
 * Edits or deletes a stored car. A spinner lists the plates from getAllCarEntries, and choosing
 * one fills the manufacturer, model and year fields from getCarEntry. Save updates the chosen
 * car's row when all three fields are filled in and the plate exists, then closes the screen.
 * Delete removes the row, reloads the list, shows the last remaining car, and closes the screen
 * when none remain. Both actions set the "cars_change" flag in Common when the car they touch is
 * the stored selected car; delete also clears that stored plate. Each database access opens the
 * adapter and closes it around one cursor.
 */
package th.torrinix.com;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class EditCarActivity extends AppCompatActivity {
    private Context context;
    private EditText manufacturer_editText;
    private EditText model_editText;
    private EditText year_editText;
    private List<String> Items;
    private ArrayAdapter<String> Items_Adapter;
    private Spinner car_spinner;
    /**
     * These defaults are replaced from Common in onCreate before any button can be pressed.
     */
    private boolean vib_status = false;
    private int vib_time = 40;
    private Vibrator vib;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_car);
		// One dialog is created here and reused for both error messages; each use sets title,
		// icon, message and button again before showing it.
		final AlertDialog alertDialog = new AlertDialog.Builder(EditCarActivity.this).create();
		context = this;
        final CarDBAdapter db = new CarDBAdapter(this);
        vib_status = Common.loadVibrationSettings(this);
        vib_time = Common.loadVibrationTime(this);
        vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setSubtitle(getString(R.string.edit_car));
		}

        car_spinner=findViewById(R.id.car_spinner);
        final Button save_button=findViewById(R.id.save_button);
        final Button delete_button=findViewById(R.id.delete_button);
        manufacturer_editText=findViewById(R.id.manufacturer_editText);
        model_editText=findViewById(R.id.model_editText);
        year_editText=findViewById(R.id.year_editText);
        Items= new ArrayList<>();
        Items.clear();
        db.open();
        Cursor c = db.getAllCarEntries();
        if (c.moveToFirst()) {

				  do{
					  Items.add(c.getString(0));// car number ID
				  } while (c.moveToNext());
			  }
        c.close();
        db.close();
        // Initializing an ArrayAdapter
		Items_Adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, Items);
		Items_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		car_spinner.setAdapter(Items_Adapter);
		car_spinner.setSelection(0);
		// With no cars, getSelectedItem() would return null, so the fields are filled only when
		// the spinner has an entry.
		if (car_spinner.getCount() > 0) {
			db.open();
			c = db.getCarEntry(car_spinner.getSelectedItem().toString());
			if (c.moveToFirst()) {
				manufacturer_editText.setText(c.getString(1));
				model_editText.setText(c.getString(2));
				year_editText.setText(c.getString(3));
			}
			c.close();
			db.close();
		}
        car_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			  @Override
			  public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {			  
				  // Reloads the three fields from the database on every selection, which replaces
				  // any unsaved edits in them.
				  if (car_spinner.getCount() > 0) {
					  db.open();
					  Cursor c = db.getCarEntry(car_spinner.getSelectedItem().toString());
					  if (c.moveToFirst()) {
						  manufacturer_editText.setText(c.getString(1));
						  model_editText.setText(c.getString(2));
						  year_editText.setText(c.getString(3));						  
					  }
					  c.close();
					  db.close();	
				  }
			  }
			  @Override
			  public void onNothingSelected(AdapterView<?> arg0) {
			  } 
		  });
        delete_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate(vib_status, vib_time);
				/*
		        By using text in Spinner and a function in database
		        we call removeCarEntry
		        */
				if (car_spinner.getCount()>0) {
					// The plate is captured before the list is reloaded, because afterwards the
					// spinner's selected position can point to a different car.
					final String car_number_plate = car_spinner.getSelectedItem().toString();
					db.open();
					db.removeCarEntry(car_spinner.getSelectedItem().toString());
					db.close();
					db.open();
					Items.clear();
					Cursor c = db.getAllCarEntries();
					if (c.moveToFirst()) {
						do {
							Items.add(c.getString(0));// car number ID
						} while (c.moveToNext());
						}
					c.close();
					db.close();
					Items_Adapter.notifyDataSetChanged();
					// Only when the deleted car is the stored selected car: the flag is raised and
					// the stored plate is emptied, so other screens no longer find it as selected.
					if (Common.loadSelectedCarNumberPlate(context).equals(car_number_plate)) {
						Common.saveCarsChange(context, true);
						Common.saveSelectedCarNumberPlate(context, "");
					}
				}
				// A count is never negative, so the fields are always cleared here and are
				// refilled below only if a car remains.
				if (car_spinner.getCount()>=0) {
					manufacturer_editText.setText("");
					model_editText.setText("");
					year_editText.setText("");
				}
				
				if (car_spinner.getCount() > 0) {
					db.open();
					// Selects the last plate in the reloaded list; with three cars left it selects
					// position 2.
					car_spinner.setSelection(car_spinner.getCount()-1);
					Cursor c = db.getCarEntry(car_spinner.getSelectedItem().toString());
					if (c.moveToFirst()) {
						manufacturer_editText.setText(c.getString(1));
						model_editText.setText(c.getString(2));
						year_editText.setText(c.getString(3));
					}
					c.close();
					db.close();
				}
				// With the last car deleted there is nothing left to edit, so the screen closes.
				if (car_spinner.getCount()==0) {
					finish();
				}
			}
		});
        save_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				vibrate(vib_status, vib_time);
				// Only exactly empty text is rejected; a field holding spaces passes this check.
				if ((!manufacturer_editText.getText().toString().equals(""))  
						&& (!model_editText.getText().toString().equals(""))
						&& (!year_editText.getText().toString().equals(""))) {
						db.open();
						// With no car in the spinner no plate is selected, and none is found.
						Cursor c = db.getCarEntry(car_spinner.getCount() > 0 ? car_spinner.getSelectedItem().toString() : "");
			 		// The row must still exist for the update; with no match, the "car does not
			 		// exist" dialog is shown and the screen stays open.
			 		if (c.moveToFirst()) {
						db.updateCarEntry(car_spinner.getSelectedItem().toString(),manufacturer_editText.getText().toString(),
										  model_editText.getText().toString(),year_editText.getText().toString());
						Toast.makeText(getApplicationContext(), context.getString(R.string.done),Toast.LENGTH_SHORT).show();
						c.close();
						db.close();
						// The flag is raised only when the edited plate is the stored selected
						// car, since only then does the data for the selected car change.
						if (Common.loadSelectedCarNumberPlate(context).equals(car_spinner.getSelectedItem().toString())) {
							Common.saveCarsChange(context, true);
						}
						finish();
			 		} else {
							alertDialog.setTitle(R.string.problem);
			 				alertDialog.setIcon(R.drawable.ic_warning_black_24dp);
			 				alertDialog.setMessage(getString(R.string.car_does_not_exist));
			 				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, final int which) {
									vibrate(vib_status,vib_time);
									dialog.dismiss();
								}
							});
			 				alertDialog.show();
			 				c.close();
							db.close();
			 			}
				} else {
					alertDialog.setTitle(R.string.problem);
					alertDialog.setIcon(R.drawable.ic_warning_black_24dp);
					alertDialog.setMessage(getString(R.string.give_all_values));
					alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							vibrate(vib_status,vib_time);
							dialog.dismiss();
						}
					});
					alertDialog.show();
				}
			}
        });
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up navigation returns to this activity's declared parent within the same task.
				NavUtils.navigateUpFromSameTask(this);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * When vibration is on, each call starts a new thread that calls vibrate for the given number
	 * of milliseconds, so the click handler does not wait for it; when it is off nothing happens.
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
