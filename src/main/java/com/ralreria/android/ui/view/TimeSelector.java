package com.ralreria.android.ui.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.Locale;

/**
 * Date picker between a start and an end date ("yyyy-M-d"); the picked date goes to the handler
 * as "yyyy-MM-dd". Units left out of setScrollUnit keep the value the picker opened with.
 */
public class TimeSelector {

	public enum SCROLLTYPE {
		YEAR, MONTH, DAY
	}

	public interface ResultHandler {
		void handle(String time);
	}

	private final Context mContext;
	private final ResultHandler mHandler;
	private final Calendar mStart;
	private final Calendar mEnd;
	private EnumSet<SCROLLTYPE> mScrollUnits = EnumSet.allOf(SCROLLTYPE.class);

	public TimeSelector(Context context, ResultHandler handler, String startDate, String endDate) {
		mContext = context;
		mHandler = handler;
		mStart = parse(startDate);
		mEnd = parse(endDate);
	}

	private static Calendar parse(String date) {
		Calendar c = Calendar.getInstance();
		try {
			// Unparsable text makes the constructor throw IllegalArgumentException. The parsed
			// time is midnight in the default time zone.
			c.setTime(new SimpleDateFormat("yyyy-M-d", Locale.US).parse(date));
		} catch (ParseException e) {
			throw new IllegalArgumentException(date, e);
		}
		return c;
	}

	public void setScrollUnit(SCROLLTYPE... types) {
		mScrollUnits = EnumSet.noneOf(SCROLLTYPE.class);
		for (SCROLLTYPE type : types) {
			mScrollUnits.add(type);
		}
	}

	public void show() {
		final Calendar initial = Calendar.getInstance();
		// The picker opens on today, moved into the start..end range.
		if (initial.before(mStart)) {
			initial.setTime(mStart.getTime());
		} else if (initial.after(mEnd)) {
			initial.setTime(mEnd.getTime());
		}
		DatePickerDialog dialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				// Units left out of setScrollUnit take the opening value, whatever was picked.
				int y = mScrollUnits.contains(SCROLLTYPE.YEAR) ? year : initial.get(Calendar.YEAR);
				int m = mScrollUnits.contains(SCROLLTYPE.MONTH) ? month : initial.get(Calendar.MONTH);
				int d = mScrollUnits.contains(SCROLLTYPE.DAY) ? dayOfMonth : initial.get(Calendar.DAY_OF_MONTH);
				// DatePicker months are 0-based, so month 0 prints as "01".
				mHandler.handle(String.format(Locale.US, "%04d-%02d-%02d", y, m + 1, d));
			}
		}, initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH));
		// The picker cannot go outside start..end.
		dialog.getDatePicker().setMinDate(mStart.getTimeInMillis());
		dialog.getDatePicker().setMaxDate(mEnd.getTimeInMillis());
		dialog.show();
	}
}
