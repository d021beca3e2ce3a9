/*
 * Renders each Fuel record of a list as one row of a list view. The constructor passes the list to
 * ArrayAdapter and keeps the same reference. getView takes the record at the requested position,
 * inflates the row layout only when no recycled view is supplied, and copies each field into its
 * TextView.
 */
package th.torrinix.com;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class FuelAdapter extends ArrayAdapter<Fuel> {

	private ArrayList<Fuel> fuel_list;
	private Context con;

	public FuelAdapter(Context context, int textViewResourceId, ArrayList<Fuel> fuels) {
		super(context, textViewResourceId, fuels);
		// The same list the adapter holds, so add/remove calls on the adapter reach getView too.
		this.fuel_list = fuels;
		this.con = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		// A recycled row is reused as is, and its old text is overwritten below only when the
		// record is non-null.
		if (v == null) {
			v = View.inflate(con, R.layout.my_fuel_lines, null);
		}

		Fuel fuel = fuel_list.get(position);

		// A null record returns the view unchanged, so a recycled row would still show the
		// previous record.
		if (fuel != null) {
			TextView index = (TextView) v.findViewById(R.id.line_index);
			TextView date = (TextView) v.findViewById(R.id.line_date);
			TextView odometer = (TextView) v.findViewById(R.id.line_odometer);
			TextView fuel_volume = (TextView) v.findViewById(R.id.line_fuel_volume);
			TextView fuel_cost = (TextView) v.findViewById(R.id.line_fuel_cost);
			TextView distance = (TextView) v.findViewById(R.id.line_distance);
			TextView ltphkm = (TextView) v.findViewById(R.id.line_ltphkm);
			TextView fuel_price = (TextView) v.findViewById(R.id.line_fuel_price);
			TextView comment = (TextView) v.findViewById(R.id.line_comment);
			TextView partial = (TextView) v.findViewById(R.id.partial_textView);

			// Each view is null-checked, so a row layout that lacks one of these ids just skips
			// that field.
			if (index != null) {
				index.setText(fuel.getIndex());
			}

			if (date != null) {
				date.setText(fuel.getDate());
			}

			if (odometer != null) {
				odometer.setText(fuel.getOdometer());
			}

			if (fuel_volume != null) {
				fuel_volume.setText(fuel.getFuelVolume());
			}

			if (fuel_cost != null) {
				fuel_cost.setText(fuel.getFuelCost());
			}

			if (distance != null) {
				distance.setText(fuel.getDistance());
			}

			if (ltphkm != null) {
				ltphkm.setText(fuel.getLtPerHKM());
			}

			if (fuel_price != null) {
				fuel_price.setText(fuel.getFuelPrice());
			}

			if (comment != null) {
				comment.setText(fuel.getComment());
			}

			if (partial != null) {
				// Only the value 1 counts as partial; 0, 2 or any other value shows the full
				// label.
				if (fuel.getPartial() == 1) {
					partial.setText(con.getString(R.string.partial));
				} else {
					partial.setText(con.getString(R.string.full));
				}
			}
		}

		return v;
	}
}
