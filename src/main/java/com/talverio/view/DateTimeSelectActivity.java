/*
 * Lets the user choose a date and a 24-hour time, starting from a value passed in KEY_STR_DATA or
 * from the current time, and returns the choice as text under the same key. Both pickers write
 * into the shared year, month, day, hour and minute fields and redraw the confirm button's label
 * through showDateTime. confirmSelection reads that label back as the result, so the label is the
 * only output. Callers start the screen through launch.
 */
package com.talverio.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.pep.evaluation.R;
import com.talverio.util.NetworkUtils;
import com.talverio.util.ViewUtils;

import java.util.Calendar;

public class DateTimeSelectActivity extends Activity {
	private int year;
	private int month;
	private int day;

	private int hour;
	private int minute;

	private DatePicker datePicker;
	private TimePicker timePicker;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_datetime);

		datePicker = (DatePicker)findViewById(R.id.datePicker);

		timePicker = (TimePicker)findViewById(R.id.timePicker);
		timePicker.setIs24HourView(true);

		// Starts at the current time, which a parsed value replaces only when parseDateTimeParts
		// returns exactly six numbers. Only the first five are used and seconds are set to 0.
		// tempData[1] goes straight into Calendar's month, which counts from 0.
		final Calendar c = Calendar.getInstance();

		final Intent intent = getIntent();
		if (null != intent) {
			String dateTimeData = intent.getStringExtra("KEY_STR_DATA");
			if (!TextUtils.isEmpty(dateTimeData)){
				int[] tempData = NetworkUtils.parseDateTimeParts(dateTimeData);
				if (null != tempData && tempData.length == 6){
					c.set(tempData[0], tempData[1], tempData[2], tempData[3], tempData[4], 0);
				}
			}
		}
		// Read back from the Calendar so that the fields and pickers agree with any out-of-range
		// values Calendar has rolled over.
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);

		showDateTime(year, month, day, hour, minute);

		datePicker.init(year, month, day, dateChangedListener);
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		// Attached after the initial hour and minute are set, so setting them does not fire the
		// listener.
		timePicker.setOnTimeChangedListener(timeChangedListener);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.datetime_confirm_text:
				confirmSelection();
				break;
		}
	}

	private final DatePicker.OnDateChangedListener dateChangedListener = new DatePicker.OnDateChangedListener() {
		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			DateTimeSelectActivity.this.year = year;
			DateTimeSelectActivity.this.month = monthOfYear;
			DateTimeSelectActivity.this.day = dayOfMonth;
			showDateTime(DateTimeSelectActivity.this.year, DateTimeSelectActivity.this.month,
					DateTimeSelectActivity.this.day,
					DateTimeSelectActivity.this.hour, DateTimeSelectActivity.this.minute);
		}
	};

	private final TimePicker.OnTimeChangedListener timeChangedListener = new TimePicker.OnTimeChangedListener() {
		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
			DateTimeSelectActivity.this.hour = hourOfDay;
			DateTimeSelectActivity.this.minute = minute;
			showDateTime(DateTimeSelectActivity.this.year, DateTimeSelectActivity.this.month,
					DateTimeSelectActivity.this.day,
					DateTimeSelectActivity.this.hour, DateTimeSelectActivity.this.minute);
		}
	};

	/**
	 * Seconds are always passed as 0, and month keeps the picker's 0-based value; the text layout
	 * comes from NetworkUtils.formatDateTime.
	 */
	private void showDateTime(int year, int month, int day, int hour, int minute) {
		ViewUtils.setText(this, R.id.datetime_confirm_text,
				NetworkUtils.formatDateTime(year, month, day, hour, minute, 0));
	}

	/**
	 * Returns the label text rather than the fields. It reuses the launch Intent, so the caller's
	 * other extras come back with the result.
	 */
	private void confirmSelection(){
		String date = ViewUtils.getText(this, R.id.datetime_confirm_text);
		final Intent intent = getIntent();
		intent.putExtra("KEY_STR_DATA", date);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * The caller receives the result in onActivityResult under requestCode and reads it from
	 * KEY_STR_DATA.
	 */
	public static void launch(BaseActivity activity, int requestCode, String dateTimeData) {
		final Intent intent = new Intent(activity, DateTimeSelectActivity.class);
		intent.putExtra("KEY_STR_DATA", dateTimeData);
		activity.startActivityForResult(intent, requestCode);
	}
}
