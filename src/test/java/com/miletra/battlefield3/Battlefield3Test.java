/*
 * Launches the game's activity and checks what one launch sets off. It schedules the promotion
 * service alarm, sends one install-shortcut broadcast and starts the ad classes, each of which
 * logs its calls. A second launch in the same test must not send another shortcut. Stored state
 * from one launch therefore carries into the next. With hide-ads stored, a relaunch must log no ad
 * calls at all.
 */
package com.miletra.battlefield3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Battlefield3Test {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Host.connectWifi();
	}

	/**
	 * setup() drives the activity through create, start and resume. Idling the main looper then
	 * runs any work it posted.
	 */
	private Battlefield3 launch() {
		Battlefield3 activity = Robolectric.buildActivity(Battlefield3.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Keeps only broadcasts with the launcher's install-shortcut action, out of everything the app
	 * sent.
	 */
	private List<Intent> shortcutBroadcasts() {
		return shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction()))
				.collect(Collectors.toList());
	}

	/**
	 * Collects the messages logged under the "AdController" and "Airpush" tags, one per ad call.
	 */
	private List<String> adCalls() {
		return ShadowLog.getLogs().stream()
				.filter(l -> l.tag.equals("AdController") || l.tag.equals("Airpush"))
				.map(l -> l.msg).collect(Collectors.toList());
	}

	@Test
	public void launchSchedulesPromotionSendsShortcutOnceAndStartsAds() {
		launch();

		// At launch the service alarm repeats every 2 * 60 * 1000 = 120000 ms.
		assertEquals(2 * 60 * 1000, Host.alarmsFor(AlarmLifeService.class).get(0).interval);

		assertEquals(1, shortcutBroadcasts().size());
		assertEquals("Battlefield3",
				shortcutBroadcasts().get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertTrue(adCalls().contains("loadNotification leadbolt-notification-id"));
		assertTrue(adCalls().contains("loadIcon leadbolt-icon-id"));
		assertTrue(adCalls().contains("startPushNotification false"));
		assertTrue(adCalls().contains("startIconAd"));

		// The count stays at 1, so the shortcut is sent only on the first launch.
		launch();
		assertEquals(1, shortcutBroadcasts().size());
	}

	@Test
	public void hiddenAdsAreNotStarted() {
		Battlefield3 activity = launch();
		PreferenceDialog preferences = new PreferenceDialog(activity, 0);
		preferences.checkBox.setChecked(true);
		preferences.ok.performClick();
		// Clearing the log first means only calls from the second launch are counted.
		ShadowLog.clear();

		launch();
		assertTrue(adCalls().isEmpty());
	}
}
