/*
 * Runs the promotion service against a local HTTP server that serves a three-record list and
 * records each request the service makes. setUp installs the first record's package, so the
 * service is expected to skip that record. The first test starts the service twice in a row; the
 * preferences written by the first start decide which record the second start shows. The other two
 * tests set up state first, either a hidden-ads setting or a sibling package's preferences, and
 * check that the service then stays off the network.
 */
package com.miletra.battlefield3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.RemoteViews;

import adserver.AdServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlarmLifeServiceTest {
	/**
	 * The list gives Duration_Value "5" and three records with PIDs 10, 11 and 12; setUp installs
	 * only the package of the record with PID 10.
	 */
	private static final String LIST = "{\"Duration_Value\":\"5\",\"Data\":["
			+ "{\"Package_Name\":\"com.example.installed\",\"Title\":\"Installed\",\"Message\":\"m0\",\"PID\":\"10\"},"
			+ "{\"Package_Name\":\"com.example.first\",\"Title\":\"First\",\"Message\":\"m1\",\"PID\":\"11\"},"
			+ "{\"Package_Name\":\"com.example.second\",\"Title\":\"Second\",\"Message\":\"m2\",\"PID\":\"12\"}]}";
	/**
	 * The service's preference keys end with this package name, as in "lastPID" + PKG.
	 */
	private static final String PKG = "com.miletra.battlefield3";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Application app;
	private AdServer server;
	private SharedPreferences servicePrefs;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Host.connectWifi();
		install("com.example.installed");
		// A new list file is written in each test's temporary folder, so the server never serves a
		// list left by another test.
		Path list = folder.newFile("list.json").toPath();
		Files.write(list, LIST.getBytes("UTF-8"));
		server = AdServer.start(list);
		// The service's preference file name is "Tharle" followed by the package; the sibling test
		// builds the same kind of name for the other package.
		servicePrefs = app.getSharedPreferences("Tharle" + PKG, Context.MODE_PRIVATE);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Registers a package with the shadow package manager and gives it a data directory inside the
	 * temporary folder; the sibling test opens preferences through such a package's context.
	 */
	private void install(String packageName) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.dataDir = folder.newFolder(packageName).getPath();
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/**
	 * Polls up to 200 times at 50 ms intervals, about ten seconds in all, and then asserts the
	 * condition, so a timeout shows up as a test failure.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	private void startService() {
		// Creates the service and delivers a single start command with flags 0 and start id 1.
		Robolectric.buildService(AlarmLifeService.class).create().startCommand(0, 1);
	}

	private Notification posted() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns the notification posted with id 1, or null when the service posted none.
		return shadowOf(nm).getNotification(1);
	}

	@Test
	public void showsFirstRecordNotInstalledThenTheNextOne() throws Exception {
		startService();
		// The test waits for both the request and the alarm, because they may appear after
		// startCommand returns.
		await(() -> server.requests().contains("GET method=adCount&pid=11")
				&& Host.alarmsFor(AlarmLifeService.class).size() == 1);
		// The list is fetched with a POST before any adCount call.
		assertEquals("POST method=getList", server.requests().get(0));
		Notification notification = posted();
		assertEquals("First", notification.tickerText.toString());
		RemoteViews view = notification.contentView;
		// The test accepts any of the seven colour layouts, so it does not depend on which one the
		// service picks.
		assertTrue(Arrays.asList(R.layout.lightblue_notify, R.layout.lightgreen_notify,
				R.layout.lightorange_notify, R.layout.lightpink_notify, R.layout.lightred_notify,
				R.layout.lightwhite_notify, R.layout.lightyellow_notify).contains(view.getLayoutId()));
		// lastPID records the shown record; the second start reads it and moves on to PID 12.
		assertEquals("11", servicePrefs.getString("lastPID" + PKG, null));
		// 5 * 60 * 1000 = 300000 ms, taken from Duration_Value "5" as minutes.
		assertEquals(5 * 60 * 1000, Host.alarmsFor(AlarmLifeService.class).get(0).interval);

		startService();
		await(() -> server.requests().contains("GET method=adCount&pid=12"));
		assertEquals("Second", posted().tickerText.toString());
	}

	@Test
	public void hiddenAdsMakeNoRequestAndPostNothing() {
		// Checking the box and pressing OK stores the hide-ads setting before the service starts.
		PreferenceDialog preferences = new PreferenceDialog(app, 0);
		preferences.checkBox.setChecked(true);
		preferences.ok.performClick();

		startService();
		// A value of 0 is only the getLong default, so the service never wrote a time.
		assertEquals(0, servicePrefs.getLong("time" + PKG, 0));
		assertTrue(server.requests().isEmpty());
		assertNull(posted());
	}

	@Test
	public void siblingHoldingTheTimeKeyTakesOver() throws Exception {
		String sibling = "com.miletra.othergame";
		install(sibling);
		// The sibling's file uses the same naming scheme as the app's own: time 1 and duration 7.
		app.createPackageContext(sibling, Context.CONTEXT_IGNORE_SECURITY)
				.getSharedPreferences("Tharle" + sibling, Context.MODE_PRIVATE).edit()
				.putLong("time" + sibling, 1L).putInt("duration" + sibling, 7).commit();

		startService();
		// Its own time key becomes -1 when a sibling holds the time key.
		assertEquals(-1, servicePrefs.getLong("time" + PKG, 0));
		// The interval comes from the sibling's duration: 7 * 60 * 1000 = 420000 ms.
		assertEquals(7 * 60 * 1000, Host.alarmsFor(AlarmLifeService.class).get(0).interval);
		assertTrue(server.requests().isEmpty());
	}
}
