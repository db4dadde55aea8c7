/*
 * Runs each time the repeating alarm starts it. Unless the user hid ads, it scans installed
 * sibling apps for a timestamp stamped in their shared preference files. If one is found, this app
 * clears its own stamp and adopts that app's alarm period. Otherwise it stamps the current time
 * and, on a background thread, downloads an ad list, picks the record after the last one shown and
 * posts it as a notification. State is shared through preference files named from a fixed prefix
 * plus a package name, and the static duration carries the period from each download into
 * rescheduling.
 */
package com.miletra.battlefield3;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.Vibrator;
import android.text.format.Time;
import android.widget.RemoteViews;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class AlarmLifeService extends Service {

	/**
	 * Set in onStart before any helper runs, and every helper below reads it.
	 */
	Context context;

	@Override
	public void onCreate() {
	}

	/**
	 * Prefix for the preference file name; it is always joined with a package name, so each app
	 * has its own file that siblings can open.
	 */
	String PREF_NAME = "Tharle";
	/**
	 * Key prefix for the timestamp stamped by the app that currently shows notifications; -1 or
	 * absent means not stamped.
	 */
	String PREF_KEY = "time";
	/**
	 * Key prefix for the PID of the last record shown, used to rotate through the list.
	 */
	String PREF_LASTPID = "lastPID";
	/**
	 * Key prefix for the alarm period in minutes, published so siblings can adopt it.
	 */
	String PREF_TRIGGER_DURATION = "duration";
	/**
	 * Alarm period in minutes, 1 until a download replaces it with Duration_Value. Being static,
	 * it outlives a single service instance within the process.
	 */
	static int duration = 1;

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Must come before chekPrefTime, because the helpers resolve package names and preferences
		// through context.
		context = this;
		chekPrefTime();
		// Any download continues on the thread started by putPrefTime after the service stops
		// itself here.
		stopSelf();
	}

	/**
	 * Reads a private flag that defaults to false, so ads are shown until something stores true.
	 */
	public boolean hideAds() {
		String PREF_NAME = context.getPackageName() + "HideAdsPref";
		String hideAdsPrefKey = context.getPackageName() + "HideAds";
		SharedPreferences mPrefsPrivate = context.getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);

		return mPrefsPrivate.getBoolean(hideAdsPrefKey, false);
	}

	/**
	 * Decides whether this app or an already stamped sibling handles notifications, then either
	 * defers to the sibling or stamps itself and fetches ads.
	 */
	public void chekPrefTime() {
		if (!hideAds()) {
			PackageManager pm = context.getPackageManager();
			List<ApplicationInfo> packages = pm
					.getInstalledApplications(0);
			boolean preferenceExistsInSomeAnotherApp = false;
			String packageNameofAppThatContainThisKey = null;
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);

			for (ApplicationInfo packageInfo : packages) {
				String packageName = packageInfo.packageName;
				// Skips this app's own file so its own stamp never counts as a sibling's.
				if (packageName.equals(context.getPackageName())) {
					continue;
				}
				// Only packages whose name contains one of six fixed substrings are examined.
				if (!packageName.contains("miletra")
						&& !packageName.contains("nonangryapps")
						&& !packageName.contains("needybonapps")
						&& !packageName.contains("grandbonapps")
						&& !packageName.contains("goodangryapps")
						&& !packageName.contains("TharleGames")) {
					continue;
				}
				try {
					String PREF_NAME_OTHER_APP = PREF_NAME + packageName;
					String PREF_KEY_OTHER_APP = PREF_KEY + packageName;

					if (appInstalledOrNot(packageName)) {

						// Opens the sibling's context to read its preference file under the shared
						// naming scheme. Any failure is printed and the loop moves on to the next
						// package.
						Context otherAppsContext = createPackageContext(
								packageName, Context.CONTEXT_IGNORE_SECURITY);

						SharedPreferences prefs = otherAppsContext
								.getSharedPreferences(PREF_NAME_OTHER_APP,
										Context.MODE_WORLD_READABLE
												| Context.MODE_WORLD_WRITEABLE);

						long pref_time = prefs.getLong(PREF_KEY_OTHER_APP, -1);

						// Any stored timestamp is at least 0, while -1 is the absent default. The
						// first match wins, so the order returned by getInstalledApplications
						// picks the sibling.
						if (pref_time > -1) {
							preferenceExistsInSomeAnotherApp = true;
							packageNameofAppThatContainThisKey = packageName;
							break;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
			}

			try {
				if (preferenceExistsInSomeAnotherApp) {
					String PREF_NAMECURR = PREF_NAME + context.getPackageName();
					String PREF_KEYCURR = PREF_KEY + context.getPackageName();
					SharedPreferences mPrefsPrivate = getSharedPreferences(
							PREF_NAMECURR, Context.MODE_WORLD_READABLE);
					SharedPreferences.Editor mPrefsPrivateEditor = mPrefsPrivate
							.edit();

					// Writes -1 rather than removing the key, because siblings treat anything not
					// above -1 as unstamped.
					mPrefsPrivateEditor.putLong(PREF_KEYCURR, -1);
					mPrefsPrivateEditor.commit();

					// This app shows nothing on this run; its alarm just takes on the sibling's
					// period.
					rescheduleAlarmToCurrentDuration(packageNameofAppThatContainThisKey);
					stopSelf();
				} else {
					// No sibling is stamped, so this app takes the role.
					putPrefTime();

				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}
	}

	/**
	 * Stamps the current time first so that siblings scanning later defer to this app. The network
	 * work then runs on a new thread, off the main thread.
	 */
	public void putPrefTime() {
		String PREF_NAME = this.PREF_NAME + context.getPackageName();
		String PREF_KEY = this.PREF_KEY + context.getPackageName();
		SharedPreferences mPrefsPrivate = getSharedPreferences(PREF_NAME,
				Context.MODE_WORLD_READABLE);
		SharedPreferences.Editor mPrefsPrivateEditor = mPrefsPrivate.edit();

		mPrefsPrivateEditor.putLong(PREF_KEY, System.currentTimeMillis());
		mPrefsPrivateEditor.commit();

		Runnable r = new Runnable() {

			@Override
			public void run() {
				try {

					if (haveNetworkConnection()) {
						Vector<JsonRecord> records = downloadAndParseJSON();

						// Null means the request or the parse failed; an empty list means every
						// advertised package is already installed. Either way nothing is shown and
						// the alarm is not rescheduled here.
						if (records != null) {
							if (records.size() >= 1) {
								showRecordNotification(records);

							}
						}

					}
				}

				catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		new Thread(r).start();
	}

	/**
	 * Shows the record after the one last notified, wrapping around. For example, with PIDs [a, b,
	 * c], last b shows c, last c shows a, and a missing or unknown last PID shows a.
	 */
	public void showRecordNotification(Vector<JsonRecord> records) {
		String PREF_NAME = this.PREF_NAME + context.getPackageName();
		String PREF_KEY = PREF_LASTPID + context.getPackageName();

		SharedPreferences mPrefsPrivate = context.getSharedPreferences(
				PREF_NAME, Context.MODE_WORLD_READABLE);
		String notifiedPID = mPrefsPrivate.getString(PREF_KEY, null);

		if (notifiedPID != null) {
			boolean notificationShowed = false;
			for (int i = 0; i < records.size(); i++) {
				String pid = records.get(i).getPID();

				if (notifiedPID.equals(pid)) {

					if (records.size() > (i + 1)) {
						showAppNotification(records.get(i + 1));
						notificationShowed = true;
					} else {
						showAppNotification(records.get(0));
						notificationShowed = true;
					}
					break;
				}
			}

			if (!notificationShowed) {
				showAppNotification(records.get(0));
			}

		} else {
			showAppNotification(records.get(0));
		}

		// Reschedules with the period just read from the download.
		rescheduleAlarmManager(AlarmLifeService.duration);
	}

	/**
	 * Publishes the static duration under the duration key so deferring siblings can read it, then
	 * replaces the alarm. The stored and scheduled period is the static duration.
	 */
	public void rescheduleAlarmManager(int minutes) {

		try {
			String PREF_NAME = this.PREF_NAME + context.getPackageName();
			String PREF_KEY = PREF_TRIGGER_DURATION
					+ context.getPackageName();
			SharedPreferences mPrefsPrivate = context.getSharedPreferences(
					PREF_NAME, Context.MODE_WORLD_READABLE);
			SharedPreferences.Editor mPrefsPrivateEditor = mPrefsPrivate.edit();
			mPrefsPrivateEditor.putInt(PREF_KEY, AlarmLifeService.duration);
			mPrefsPrivateEditor.commit();

			Intent myIntent = new Intent(
					context.getApplicationContext(), AlarmLifeService.class);
			PendingIntent pendingIntent = PendingIntent.getService(context
							.getApplicationContext(), 0, myIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager alarmManager = (AlarmManager) context
					.getApplicationContext().getSystemService(ALARM_SERVICE);
			// Cancels both the pending intent and any alarm bound to it, so the new schedule
			// replaces the old one instead of running beside it.
			pendingIntent.cancel();
			alarmManager.cancel(pendingIntent);

			scheduleAlarmAfterDelay(AlarmLifeService.duration);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same rounding as AlarmLife: the first trigger is the start of the next minute plus
	 * minutes, and the alarm repeats every minutes.
	 */
	public void scheduleAlarmAfterDelay(int minutes) {
		Intent myIntent = new Intent(
				context.getApplicationContext(), AlarmLifeService.class);
		PendingIntent pendingIntent = PendingIntent.getService(context
						.getApplicationContext(), 0, myIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context
				.getApplicationContext().getSystemService(ALARM_SERVICE);
		Time timeNow = new Time();
		timeNow.setToNow();
		Calendar cal = new GregorianCalendar();
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.set(Calendar.HOUR_OF_DAY, timeNow.hour);
		cal.set(Calendar.MINUTE, timeNow.minute + 1);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		if (System.currentTimeMillis() > cal.getTimeInMillis()) {
			cal.setTimeInMillis(cal.getTimeInMillis() + AlarmManager.INTERVAL_DAY);
		}
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,cal.getTimeInMillis() + (minutes * 60 * 1000),
				 minutes * 60 * 1000, pendingIntent);
	}

	/**
	 * Copies the sibling's published period into this app's alarm. If the key is missing or not
	 * positive, the current alarm is left as it is.
	 */
	public void rescheduleAlarmToCurrentDuration(String otherAppPackageName) {
		try {

			String PREF_NAMECurr = this.PREF_NAME + otherAppPackageName;
			Context otherAppContext = createPackageContext(otherAppPackageName,
					Context.CONTEXT_IGNORE_SECURITY);
			SharedPreferences mPrefsPrivate = otherAppContext
					.getSharedPreferences(PREF_NAMECurr,
							Context.MODE_WORLD_READABLE
									| Context.MODE_WORLD_WRITEABLE);
			String PREF_KEY = PREF_TRIGGER_DURATION + otherAppPackageName;
			int durationCurr = mPrefsPrivate.getInt(PREF_KEY, -1);
			if (durationCurr > 0) {
				Intent myIntent = new Intent(context.getApplicationContext(),
						AlarmLifeService.class);
				PendingIntent pendingIntent = PendingIntent
						.getService(context.getApplicationContext(), 0,
								myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager alarmManager = (AlarmManager) context
						.getApplicationContext().getSystemService(ALARM_SERVICE);
				pendingIntent.cancel();
				alarmManager.cancel(pendingIntent);

				scheduleAlarmAfterDelay(durationCurr);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a notification with a randomly coloured layout that opens the store page of the
	 * record's package. It then vibrates, remembers the record's PID for rotation and reports the
	 * display to the server on a background thread.
	 */
	public void showAppNotification(final JsonRecord rec) {
		int[] layout = { R.layout.lightblue_notify, R.layout.lightgreen_notify,
				R.layout.lightorange_notify, R.layout.lightpink_notify,
				R.layout.lightred_notify, R.layout.lightwhite_notify,
				R.layout.lightyellow_notify };

		Random randomGenerator = new Random();
		// Picks an index from 0 to 6, one of the seven layouts.
		int randomInt = randomGenerator.nextInt(layout.length);
		Notification notification = new Notification(R.drawable.push_icon, rec
				.getTitle(), System.currentTimeMillis());

		NotificationManager mNotificationManager;
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		RemoteViews contentView = new RemoteViews(getPackageName(),
				layout[randomInt]);
		contentView.setImageViewResource(R.id.image, R.drawable.push_icon);
		contentView.setTextViewText(R.id.title, rec.getTitle());
		contentView.setTextViewText(R.id.text, rec.getMessage());
		notification.contentView = contentView;

		Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("market://details?id=" + rec.getPackageName()));

		PendingIntent contentIntent = PendingIntent
				.getActivity(this, 0, notificationIntent, 0);
		notification.contentIntent = contentIntent;

		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		notification.defaults |= Notification.DEFAULT_SOUND;

		// The fixed id 1 makes each notification replace the previous one.
		mNotificationManager.notify(1, notification);

		/** vibration pattern */
		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		int dot = 200;      // Length of a Morse Code "dot" in milliseconds
		int short_gap = 200;    // Length of Gap Between dots/dashes
		int medium_gap = 500;   // Length of Gap Between Letters
		// Starts at once, gives three 200 ms pulses separated by 200 ms gaps, then stays off for
		// 500 ms; -1 means the pattern is not repeated.
		long[] pattern = {

		0, // Start immediately
				dot, short_gap, dot, short_gap, dot, // s

				medium_gap
		};

		v.vibrate(pattern, -1);

		String PREF_NAME = this.PREF_NAME + context.getPackageName();
		String PREF_KEY = this.PREF_LASTPID + context.getPackageName();

		SharedPreferences mPrefsPrivate = getSharedPreferences(PREF_NAME,
				Context.MODE_WORLD_READABLE);
		SharedPreferences.Editor mPrefsPrivateEditor = mPrefsPrivate.edit();
		// The stored PID is the notifiedPID that showRecordNotification reads on the next run.
		mPrefsPrivateEditor.putString(PREF_KEY, rec.getPID());
		mPrefsPrivateEditor.commit();

		Runnable r = new Runnable() {

			@Override
			public void run() {
				HttpURLConnection con = null;
				String url = "http://ads.example/android/index.php?method="
						+ "adCount" + "&pid=" + rec.getPID();

				try {
					URL u = new URL(url);
					con = (HttpURLConnection) u.openConnection();

					con.setRequestMethod("GET");

					con.setReadTimeout(5000);
					con.setConnectTimeout(5000);
					con.connect();

					BufferedReader rd = new BufferedReader(
							new InputStreamReader(con.getInputStream()));
					String line;
					// Reads the body to the end and discards it; only the request itself is
					// needed.
					do {
						line = rd.readLine();
					} while (line != null);

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (con != null) {
						con.disconnect();
					}
				}
			}
		};
		new Thread(r).start();
	}

	/**
	 * Posts to the getList method and parses an object holding Duration_Value and a Data array of
	 * records. It returns only records whose package is not installed. Because records is created
	 * after the duration is parsed, a failure there returns null, while a failure inside the loop
	 * returns the records gathered so far.
	 */
	public Vector<JsonRecord> downloadAndParseJSON() {
		Vector<JsonRecord> records = null;
		DefaultHttpClient httpclient = null;
		try {

			BasicHttpParams params = new BasicHttpParams();
			httpclient = new DefaultHttpClient(params);
			HttpPost httppost = null;

			String url = "http://ads.example/android/index.php?method="
					+ "getList";
			httppost = new HttpPost(url);

			httppost.setHeader("Content-type", "application/json");

			InputStream inputStream = null;
			String result = null;
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();

			inputStream = entity.getContent();
			// json is UTF-8 by default
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputStream, "UTF-8"), 8);

			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			result = sb.toString();
			try {

				JSONObject jObject = new JSONObject(result);

				// Duration_Value must be a JSON string; a number fails the cast, and records stays
				// null.
				duration = Integer.parseInt((String) jObject.get("Duration_Value"));
				records = new Vector<JsonRecord>();
				JSONArray aJsonArray = (JSONArray) jObject.get("Data");
				for (int index = 0; index < aJsonArray.length(); index++) {
					JSONObject jsonObject = aJsonArray.getJSONObject(index);

					JsonRecord rec = new JsonRecord();
					rec.setPackageName(jsonObject.getString("Package_Name"));
					rec.setTitle(jsonObject.getString("Title"));
					rec.setMessage(jsonObject.getString("Message"));
					rec.setPID(jsonObject.getString("PID"));
					// Drops ads for apps the user already has.
					if (!appInstalledOrNot(rec.getPackageName())) {
						records.add(rec);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpclient != null) {
				// Releases the connection whether or not the request succeeded.
				httpclient.getConnectionManager().shutdown();
			}
		}
		return records;
	}

	/**
	 * Reports whether PackageManager knows the package; NameNotFoundException means it is not
	 * installed.
	 */
	private boolean appInstalledOrNot(String packageName) {
		PackageManager pm = getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {

		return super.onUnbind(intent);
	}

	private void showNotification() {
	}

	/**
	 * Holds one ad entry from the Data array: the package it promotes, its text and its PID.
	 */
	private class JsonRecord {
		private String message;
		private String Title;
		private String packageName;
		private String PID;

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public String getTitle() {
			return Title;
		}

		public void setTitle(String title) {
			Title = title;
		}

		public String getPackageName() {
			return packageName;
		}

		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}

		public String getPID() {
			return PID;
		}

		public void setPID(String pID) {
			PID = pID;
		}

	}

	/**
	 * Returns true only when a network whose type name is WIFI or MOBILE is connected; other
	 * network types are ignored.
	 */
	private boolean haveNetworkConnection() {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
				if (ni.isConnected()) {
					haveConnectedWifi = true;
				}
			}
			if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
				if (ni.isConnected()) {
					haveConnectedMobile = true;
				}
			}
		}

		return haveConnectedWifi || haveConnectedMobile;
	}
}
