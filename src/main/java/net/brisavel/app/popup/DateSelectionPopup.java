/*
 * Shows a date picker opened on a given moment and passes the picked day, together with a
 * caller-chosen int, to one listener. Each popup keeps a single Calendar that seeds the dialog and
 * is changed in place and handed back on every pick.
 */
package net.brisavel.app.popup;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker that reports the chosen day, with the id of the view that opened it.
 */
public class DateSelectionPopup implements DatePickerDialog.OnDateSetListener {
	private Context context;
	private IDateSelectionListener listener;
	private int calling;
	/**
	 * The listener gets this same object on each pick, not a copy.
	 */
	private Calendar calendar = Calendar.getInstance();

	public interface IDateSelectionListener {
		void onDateSelected(Calendar calendar, int calling);
	}

	public DateSelectionPopup(Context context, IDateSelectionListener listener, int calling, long millis) {
		this.context = context;
		this.listener = listener;
		this.calling = calling;
		calendar.setTimeInMillis(millis);
	}

	public void show(View v) {
		new DatePickerDialog(context, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// Only the date fields change, so the time of day from the constructor's millis stays: a
		// start at 14:30 reports the picked day at 14:30.
		calendar.set(year, month, day);
		listener.onDateSelected(calendar, calling);
	}
}
