/*
 * Shows a themed date picker that starts on the day, month and year read from the "set_day",
 * "set_month" and "set_year" arguments; setCallBack must supply the listener before the dialog is
 * created.
 */
package th.torrinix.com;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

public class DatePickerFragment extends DialogFragment {
	private DatePickerDialog.OnDateSetListener onDateSet;

	public void setCallBack(DatePickerDialog.OnDateSetListener ondate) {
		onDateSet = ondate;
	}
	
	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle b = getArguments();
		int day = b.getInt("set_day");
		// Missing keys read as 0. DatePickerDialog takes a month counted from 0, as Calendar.MONTH
		// does.
		int month = b.getInt("set_month");
		int year = b.getInt("set_year");
		return new DatePickerDialog(getActivity(),R.style.AppTheme_Dialog,onDateSet,year,month,day);
	}
}
