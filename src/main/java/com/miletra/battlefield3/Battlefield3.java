/*
 * Main game activity on the cocos2d-x base, backed by a native library loaded when the class
 * loads. On creation it schedules the notification alarm with a 2-minute period, adds a
 * home-screen shortcut once, and queues ad controllers to start on the main thread when a network
 * is up and ads are not hidden. Analytics sessions follow onStart and onStop, and the options menu
 * opens two dialogs.
 */
package com.miletra.battlefield3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import com.WZVpFTmI.YmjmgDOG127890.Airpush;
import com.flurry.android.FlurryAgent;
import com.pad.android.xappad.AdController;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Battlefield3 extends Cocos2dxActivity {

	Handler handler;
	private AdController adNotificationController;
	private AdController adIconController;

	Context context;
	Airpush airpush;

	static {
		// Loads the native library named game before any instance is created; the Java side of the
		// engine depends on it.
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Period of 2 minutes until a download in the service replaces it.
		AlarmLife.setAppInvokeAlarm(this, 2);

		handler = new Handler();
		try {
			setShortCut(this, this.getString(R.string.app_name));
		} catch (Exception e1) {
		}

		// Posting to the handler runs the ad setup after onCreate returns, on the main thread.
		handler.post(new Runnable() {

			@Override
			public void run() {

				try {
					if (haveNetworkConnection()) {
						// Ads start only with a connected Wi-Fi or mobile network and when the
						// hide flag is unset.
						if (!hideAds()) {

							adNotificationController = new AdController(
									getApplicationContext(),
									getString(R.string.leadboltNotificationId));
							adNotificationController.loadNotification();

							adIconController = new AdController(
									getApplicationContext(),
									getString(R.string.leadboltIconId));
							adIconController.loadIcon();


							Airpush airpush = new Airpush(getApplicationContext());
							airpush.startPushNotification(false);
							airpush.startIconAd();
						}
					}
				} catch (Exception e) {

					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Uses the same file and key as the service's hideAds, so one stored flag controls both.
	 */
	public boolean hideAds() {
		String PREF_NAME = context.getPackageName() + "HideAdsPref";
		String hideAdsPrefKey = context.getPackageName() + "HideAds";
		SharedPreferences mPrefsPrivate = context.getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);

		return mPrefsPrivate.getBoolean(hideAdsPrefKey, false);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// flurry codes
		FlurryAgent.onStartSession(this, this.getString(R.string.flurryId));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mymenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.wallpaper:
			new MyDialog(this, 0, getString(R.string.app_name)).show();
			return true;
		case R.id.preferences:
			new PreferenceDialog(this, 0).show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runs once per app name: the flag is saved before the search, so a label that is never found
	 * is not retried. It broadcasts an install-shortcut request for the first launcher activity
	 * whose label equals appName, and it always returns true.
	 */
	public boolean setShortCut(Context context, String appName) {
		SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
		boolean shortcutExist = sharedPreferences.getBoolean(appName, false);
		if (shortcutExist == false) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean(appName, true);
			editor.commit();
			boolean flag = false;
			int app_id = -1;
			PackageManager p = context.getPackageManager();
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> res = p.queryIntentActivities(i, 0);
			for (int k = 0; k < res.size(); k++) {
				if (res.get(k).activityInfo.loadLabel(p).toString()
						.equals(appName)) {
					flag = true;
					app_id = k;
					break;
				}

			}
			if (flag == true) {
				// app_id is valid here because flag is true only after a match set it.
				final ActivityInfo ai = res.get(app_id).activityInfo;
				Intent shortcutIntent = new Intent();
				shortcutIntent.setClassName(ai.packageName, ai.name);
				shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Intent intent = new Intent();

				intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

				intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);

				intent
						.putExtra(
								Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
								Intent.ShortcutIconResource.fromContext(
										context, R.drawable.icon));
				intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
				context.sendBroadcast(intent);

			} else {

				System.out.println("appllicaton not found");

			}
		}
		return true;
	}

	/**
	 * Same check as in the service: true when a WIFI or MOBILE network is connected.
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
