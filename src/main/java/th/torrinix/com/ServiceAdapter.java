/*
 * Renders each Service record as one list row. getView reads the record at the given position from
 * the list it shares with ArrayAdapter, reuses a recycled view or inflates the row layout, and
 * copies index, date, odometer, cost and comment into whichever of those text views the layout
 * has.
 */
package th.torrinix.com;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class ServiceAdapter extends ArrayAdapter<Service> {

	private Context con;
	private ArrayList<Service> service_list;

	public ServiceAdapter(Context context, int textViewResourceId, ArrayList<Service> services) {
		super(context, textViewResourceId, services);
		this.con = context;
		// getView reads the list the adapter holds, so changes made through the adapter show here.
		this.service_list = services;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		if (v == null) {
			v = View.inflate(con, R.layout.my_service_lines, null);
		}

		Service service = service_list.get(position);

		// A null record leaves the row as supplied, which for a recycled view means the previous
		// record's text.
		if (service != null) {
			TextView index = (TextView) v.findViewById(R.id.line_index);
			TextView date = (TextView) v.findViewById(R.id.line_date);
			TextView odometer = (TextView) v.findViewById(R.id.line_odometer);
			// The service cost is shown in the view whose id is the fuel-cost one.
			TextView service_cost = (TextView) v.findViewById(R.id.line_fuel_cost);
			TextView comment = (TextView) v.findViewById(R.id.line_comment);

			if (index != null) {
				index.setText(service.getIndex());
			}

			if (date != null) {
				date.setText(service.getDate());
			}

			if (odometer != null) {
				odometer.setText(service.getOdometer());
			}

			if (service_cost != null) {
				service_cost.setText(service.getFuelCost());
			}

			if (comment != null) {
				comment.setText(service.getComment());
			}
		}

		return v;
	}

}
