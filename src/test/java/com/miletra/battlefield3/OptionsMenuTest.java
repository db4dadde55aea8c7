/*
 * Opens the activity's options menu and works its two dialogs. The wallpaper dialog's timing list
 * sets or cancels a repeating wallpaper alarm and stores the chosen minutes and an on flag. The
 * preferences dialog stores hide-ads, which the activity and the boot receiver both read. The same
 * dialog's more-apps button opens a store search. Each test reopens a dialog through the menu, so
 * every step goes through onCreateOptionsMenu and onOptionsItemSelected.
 */
package com.miletra.battlefield3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {
	private Battlefield3 activity;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		Host.connectWifi();
		activity = Robolectric.buildActivity(Battlefield3.class).setup().get();
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	@After
	public void tearDown() {
		// currentImage is static, so it is reset here to keep one test's image out of the next.
		MyDialog.currentImage = null;
	}

	/**
	 * Asserts that both menu callbacks report handling, then returns the most recently shown
	 * dialog.
	 */
	private Dialog open(int item) {
		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertTrue(activity.onOptionsItemSelected(menu.findItem(item)));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void wallpaperTimingSchedulesChangesAndSetsCurrentImage() throws IOException {
		// Setting the current image up front lets the test check which file becomes the wallpaper.
		MyDialog.currentImage = "Images/Full/3.jpg";
		MyDialog dialog = (MyDialog) open(R.id.wallpaper);
		// Item 2 is the 5-minute timing: an RTC_WAKEUP alarm of 300000 ms, 5 stored as the timing,
		// and the flag set to "true".
		shadowOf(dialog.timingsList).performItemClick(2);
		assertFalse(dialog.isShowing());
		ScheduledAlarm alarm = Host.alarmsFor(WallPaperReciever.class).get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(300000, alarm.interval);
		assertEquals(5, prefs.getInt("Battlefield3WallPaperTimings", 0));
		assertEquals("true", prefs.getString("Battlefield3", null));
		assertTrue(Host.wallpaperIs("Images/Full/3.jpg"));

		// Item 0 cancels the wallpaper alarm and removes the flag, so getString returns null.
		shadowOf(((MyDialog) open(R.id.wallpaper)).timingsList).performItemClick(0);
		assertTrue(Host.alarmsFor(WallPaperReciever.class).isEmpty());
		assertNull(prefs.getString("Battlefield3", null));

		dialog = (MyDialog) open(R.id.wallpaper);
		// OK closes the dialog without choosing a timing.
		dialog.ok.performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void hideAdsIsStoredForEveryReaderAndMoreAppsOpensStore() {
		PreferenceDialog dialog = (PreferenceDialog) open(R.id.preferences);
		dialog.checkBox.setChecked(true);
		dialog.ok.performClick();
		assertFalse(dialog.isShowing());
		assertTrue(activity.hideAds());

		ShadowLog.clear();
		// A boot broadcast after hide-ads is stored must log no AdController calls, so the
		// receiver reads the same setting.
		activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag("AdController").isEmpty());

		((PreferenceDialog) open(R.id.preferences)).moreapps.performClick();
		// The more-apps button starts a VIEW intent on a market search URI.
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://search?q=examplepublisher&c=apps", store.getDataString());
	}
}
