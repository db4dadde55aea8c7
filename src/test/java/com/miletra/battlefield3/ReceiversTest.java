/*
 * Delivers broadcasts to the app's receivers and checks what they leave behind. The wallpaper
 * alarm sets the next numbered image from 1 to 50 and stores the index after it, and releases its
 * wake lock. Boot reschedules the promotion alarm and starts ads each time. It sets the wallpaper
 * alarm only when both a timing and the on flag are stored. All of this state is read from the
 * default shared preferences, which each test writes first.
 */
package com.miletra.battlefield3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		Host.connectWifi();
	}

	/**
	 * Idling the main looper after sending makes the receiver run before the test asserts.
	 */
	private void deliver(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void wallpaperAlarmShowsNextImageAndWrapsAfterFifty() throws IOException {
		// With no stored index, image 1 is shown and 2 is stored as the next one.
		deliver(new Intent(app, WallPaperReciever.class));
		assertTrue(Host.wallpaperIs("Images/Full/1.jpg"));
		assertEquals(2, prefs.getInt("Battlefield3WallPaper", 0));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		// From index 50 the receiver shows 50.jpg and stores 1, so the sequence wraps.
		prefs.edit().putInt("Battlefield3WallPaper", 50).commit();
		deliver(new Intent(app, WallPaperReciever.class));
		assertTrue(Host.wallpaperIs("Images/Full/50.jpg"));
		assertEquals(1, prefs.getInt("Battlefield3WallPaper", 0));
	}

	@Test
	public void bootReschedulesChosenTimingPromotionAndAds() {
		// A timing of 10 gives 10 * 60 * 1000 = 600000 ms; the flag "true" enables the wallpaper
		// alarm.
		prefs.edit().putInt("Battlefield3WallPaperTimings", 10).putString("Battlefield3", "true")
				.commit();
		deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(600000, Host.alarmsFor(WallPaperReciever.class).get(0).interval);
		assertEquals(600000, Host.alarmsFor(AlarmLifeService.class).get(0).interval);
		// Two "load" calls are expected, one from loadNotification and one from loadIcon.
		assertEquals(2, ShadowLog.getLogsForTag("AdController").stream()
				.filter(l -> l.msg.startsWith("load")).count());
	}

	@Test
	public void bootWithoutChosenTimingSetsNoWallpaperAlarm() {
		// The timing is stored without the flag, so only the promotion alarm is set.
		prefs.edit().putInt("Battlefield3WallPaperTimings", 10).commit();
		deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertTrue(Host.alarmsFor(WallPaperReciever.class).isEmpty());
		assertEquals(1, Host.alarmsFor(AlarmLifeService.class).size());
	}
}
