/*
 * Shows a list of Cars in a list view. Each row uses the my_two_lines layout, with the plate on
 * the first line and the info text on the second. getView reuses the recycled row it is given and
 * only inflates a new one when none is passed.
 */
package th.torrinix.com;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class CarsAdapter extends ArrayAdapter<Cars>{

        private ArrayList<Cars> cars_list;
        private Context con;
        
        public CarsAdapter(Context context, int textViewResourceId, ArrayList<Cars> cars) {
                super(context, textViewResourceId, cars);
                con = context;
                // The list the adapter holds, so changes to it or through add or remove reach
                // getView.
                cars_list = cars;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) 
                {
                    // Runs only when no recycled row exists. Later calls reuse that row and just
                    // overwrite its texts.
                    v = View.inflate(con, R.layout.my_two_lines, null);
                }
                
                Cars car = cars_list.get(position);
                // For a null element, the row is returned with its texts unchanged.
                if (car != null) {
                        TextView number_plate = (TextView) v.findViewById(R.id.line_a);
                        TextView info = (TextView) v.findViewById(R.id.line_b);
                        // The null checks let a layout that lacks either id still display the
                        // other line.
                        if (number_plate != null) {
                              number_plate.setText(car.getNumber_plate());
                        }
                        if(info != null) {
                              info.setText(car.getInfo());
                        }
                }
                
                return v;
        }
}
