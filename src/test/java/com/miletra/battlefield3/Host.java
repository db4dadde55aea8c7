package com.miletra.battlefield3;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.stream.Collectors;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** What the tests ask of the host phone. */
final class Host {
	/**
	 * Gives the host's networks the type names that a phone's NetworkInfo objects always have, and
	 * a connected WIFI network.
	 */
	static void connectWifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED));
		// NetworkInfo has no public setter for its type name, so the field is set by reflection to
		// the name of each network's type.
		for (NetworkInfo ni : cm.getAllNetworkInfo()) {
			ReflectionHelpers.setField(ni, "mTypeName",
					ConnectivityManager.getNetworkTypeName(ni.getType()));
		}
	}

	/** True when the current wallpaper has the pixels of the given asset. */
	static boolean wallpaperIs(String asset) throws IOException {
		Context app = RuntimeEnvironment.getApplication();
		try (InputStream is = app.getAssets().open(asset)) {
			// FLAG_SYSTEM is the home-screen wallpaper; sameAs compares size, config and pixels.
			return shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM)
					.sameAs(BitmapFactory.decodeStream(is));
		}
	}

	/** The scheduled alarms whose operation starts the given component. */
	static List<ScheduledAlarm> alarmsFor(Class<?> component) {
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ALARM_SERVICE);
		return shadowOf(am).getScheduledAlarms().stream()
				.filter(a -> component.getName().equals(
						shadowOf(a.operation).getSavedIntent().getComponent().getClassName()))
				.collect(Collectors.toList());
	}
}
