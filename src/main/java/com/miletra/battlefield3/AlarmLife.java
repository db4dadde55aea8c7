/*
 * Schedules a repeating wake-up alarm that starts AlarmLifeService every duration minutes, first
 * firing one period after the start of the next minute.
 */
package com.miletra.battlefield3;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AlarmLife {

	public static void setAppInvokeAlarm(Context con, int duration) {
		Context mContext = con.getApplicationContext();
		Intent myIntent = new Intent(mContext.getApplicationContext(), AlarmLifeService.class);
		PendingIntent pendingIntent = PendingIntent.getService(mContext,
				0, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		Time timeNow = new Time();
		timeNow.setToNow();
		Calendar cal = new GregorianCalendar();
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.set(Calendar.HOUR_OF_DAY, timeNow.hour);
		// Rounds up to the next whole minute, and the lenient calendar carries minute 60 into the
		// next hour. For example, at 10:37:25 with duration 2, cal becomes 10:38:00, the first
		// trigger is 10:40:00, and the alarm then repeats every 2 minutes.
		cal.set(Calendar.MINUTE, timeNow.minute + 1);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		if (System.currentTimeMillis() > cal.getTimeInMillis()) {
			cal.setTimeInMillis(cal.getTimeInMillis() + AlarmManager.INTERVAL_DAY);
		}
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,cal.getTimeInMillis() + (duration * 60 * 1000),
				 duration * 60 * 1000, pendingIntent);
	}
}
