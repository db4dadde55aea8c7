package com.miletra.battlefield3;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.format.Time;

import com.pad.android.xappad.AdController;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class BootReceiver extends BroadcastReceiver {
	Context context;
	private AdController adNotificationController;
	private AdController adIconController;

	public BootReceiver() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			this.context = context;
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			// The default of 1440 minutes (one day) is used when no timing was ever stored by
			// MyDialog.setAlaram.
			int mins = sp.getInt(context.getResources().getString(
					R.string.app_name)
					+ "WallPaperTimings", 1440);
			// Alarms do not survive a reboot, so the repeating wallpaper alarm is scheduled again
			// here from the stored timing.
			setAlaram(mins, context);
			AlarmLife.setAppInvokeAlarm(context, 10);

			// below code is created to remove ad calls of leadbolt if user has
			// chosen to hide ads in the preferences section.
			if (!hideAds() && haveNetworkConnection()) {

				adNotificationController = new AdController(context,
						context.getString(R.string.leadboltNotificationId));
				adNotificationController.loadNotification();

				adIconController = new AdController(context,
						context.getString(R.string.leadboltIconId));
				adIconController.loadIcon();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// this function will check whether the notifications from Leadbolt have to
	// be hidden or not in the preference section
	public boolean hideAds() {
		// Key names must match the ones written in PreferenceDialog.onClick, or the stored choice
		// is never read.
		String prefsPrivateKey = context.getPackageName() + "HideAdsPref";
		String hideAdsKey = context.getPackageName() + "HideAds";
		SharedPreferences prefsPrivate = context.getSharedPreferences(
				prefsPrivateKey, Context.MODE_PRIVATE);
		return prefsPrivate.getBoolean(hideAdsKey, false);
	}

	// this function will check whether the device has internet or not
	private boolean haveNetworkConnection() {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only networks named WIFI or MOBILE count; other network types leave the result false.
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					haveConnectedWifi = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					haveConnectedMobile = true;
		}
		return haveConnectedWifi || haveConnectedMobile;
	}

	private void setAlaram(int mins, Context context) {
		try {

			Intent myIntent = new Intent(context.getApplicationContext(),
					WallPaperReciever.class);
			// Request code 0 with the same receiver intent matches the PendingIntent built in
			// MyDialog, so this alarm replaces rather than adds to one set there.
			PendingIntent pendingIntent = PendingIntent
					.getBroadcast(context.getApplicationContext(), 0, myIntent,
							0);
			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);

			Time currentTime = new Time();
			currentTime.setToNow();

			Calendar cal = new GregorianCalendar();
			cal.setTimeInMillis(System.currentTimeMillis());
			// The first trigger is the start of the next minute, e.g. at 14:37:25 it becomes
			// 14:38:00.
			cal.set(Calendar.HOUR_OF_DAY, currentTime.hour);
			cal.set(Calendar.MINUTE, currentTime.minute + 1);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);

			// this code checks whether the time set for the alarm has already
			// passed or not
			if (System.currentTimeMillis() > cal.getTimeInMillis()) {
				// if time already passed then increase day by 1 day
				cal.setTimeInMillis(cal.getTimeInMillis()
						+ AlarmManager.INTERVAL_DAY);
			}

			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);

			String name = context.getResources().getString(R.string.app_name);
			// this will set the alarm only if the user has chosen a wall paper
			// timer
			if (sp.getString(name, null) != null) {
				// The interval is minutes converted to milliseconds, e.g. 1440 gives 86,400,000.
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal
						.getTimeInMillis(), mins * 60 * 1000, pendingIntent);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
