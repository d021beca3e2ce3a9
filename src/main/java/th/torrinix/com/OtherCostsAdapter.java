/*
 * Renders each OtherCosts record as one list row. getView takes the record at the requested
 * position from the list it shares with ArrayAdapter, inflates the row layout only when no
 * recycled view is given, and fills the five text fields the layout contains.
 */
package th.torrinix.com;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class OtherCostsAdapter extends ArrayAdapter<OtherCosts> {

private Context con;
private ArrayList<OtherCosts> other_costs_list;

public OtherCostsAdapter(Context context, int textViewResourceId, ArrayList<OtherCosts> other_costs) {
	super(context, textViewResourceId, other_costs);
	this.con = context;
	// The adapter reads the list the superclass holds, so changes made through the adapter reach
	// getView.
	this.other_costs_list = other_costs;
}

@Override
public View getView(int position, View convertView, ViewGroup parent) {

View v = convertView;

// Recycled rows keep their old text unless a non-null record overwrites it below.
if (v == null) {
	v = View.inflate(con, R.layout.my_othercosts_lines, null);
}

OtherCosts other_cost = other_costs_list.get(position);

if (other_cost != null) {
	TextView index = (TextView) v.findViewById(R.id.line_index);
	TextView date = (TextView) v.findViewById(R.id.line_date);
	TextView odometer = (TextView) v.findViewById(R.id.line_odometer);
	// The cost goes into the view with the fuel-cost id, so this row layout reuses that id for it.
	TextView other_cost_cost = (TextView) v.findViewById(R.id.line_fuel_cost);
	TextView comment = (TextView) v.findViewById(R.id.line_comment);

	if (index != null) {
		index.setText(other_cost.getIndex());
	}

	if (date != null) {
		date.setText(other_cost.getDate());
	}

	if (odometer != null) {
		odometer.setText(other_cost.getOdometer());
	}

	if (other_cost_cost != null) {
		other_cost_cost.setText(other_cost.getFuelCost());
	}

	if (comment != null) {
		comment.setText(other_cost.getComment());
	}
}

return v;
}

}
