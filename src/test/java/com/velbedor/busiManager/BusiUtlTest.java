/*
 * Drives BusiUtl against a local GameServer under Robolectric. Each test sets the server's data,
 * calls one BusiUtl method and polls with waitFor, because answers arrive on other threads and
 * their UI work waits on the main looper. A fresh server and activity come before each test, and
 * the server is stopped after it.
 */
package com.velbedor.busiManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;
import java.util.function.BooleanSupplier;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.velbedor.busiManager.utl.Utils;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class BusiUtlTest {
	/**
	 * The smallest host: an Activity that takes the ad configuration callback, with a volatile
	 * field because the polling test thread reads it.
	 */
	public static class GameActivity extends Activity implements BusiClient {
		volatile String adConfig;

		@Override
		public void busiGetAdConfig(String adConfig) {
			this.adConfig = adConfig;
		}
	}

	/**
	 * JUnit makes a new instance for each test, so every test gets a server with empty totals,
	 * sessions and run infos.
	 */
	private final GameServer server = new GameServer();
	private GameActivity game;
	private BusiUtl busi;

	@Before
	public void start() throws Exception {
		// ServerURL is static, so it must point at this test's server before BusiUtl sends
		// anything.
		BusiManager.ServerURL = server.start();
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		// The permissions are granted before BusiUtl is created.
		shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION);
		busi = new BusiUtl(game, "Snake");
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Polls up to 200 times with 50 ms sleeps, about 10 seconds, and idles the main looper each
	 * round so that posted dialogs and notifications appear. The final assert fails the test if
	 * the condition never holds.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Reads a text view of the update dialog by resource name, using the two-argument form of
	 * getResourceId.
	 */
	private String text(Dialog dialog, String id) {
		return ((TextView) dialog.findViewById(Utils.getResourceId(id, "id"))).getText().toString();
	}

	/**
	 * A forced update shows the new version, size and notes; Update then opens the download in a
	 * view intent and finishes the game.
	 */
	@Test
	public void checkUpdateShowsTheNewVersionAndForcedUpdateOpensItAndEndsTheGame() throws Exception {
		server.newestVersion = "2.0";
		server.gameURL = BusiManager.ServerURL + "download/snake-2.0.apk";
		server.updateInfo = "New levels";
		server.size = "12 MB";
		server.forceUpdate = true;

		busi.CheckUpdate();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog adds its own "Version: " and "Size: " labels to the server's values.
		assertEquals("Version: 2.0", text(dialog, "busi_update_version"));
		assertEquals("Size: 12 MB", text(dialog, "busi_update_size"));
		assertEquals("New levels", text(dialog, "busi_update_info"));

		dialog.findViewById(Utils.getResourceId("busi_btn_update", "id")).performClick();
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(server.gameURL, view.getDataString());
		// Only because forceUpdate is true does the game finish.
		assertTrue(game.isFinishing());
	}

	/**
	 * forceUpdate stays false here, so Cancel closes the dialog and the game keeps running.
	 */
	@Test
	public void cancellingAnUpdateThatIsNotForcedKeepsTheGame() throws Exception {
		server.newestVersion = "2.0";
		server.gameURL = BusiManager.ServerURL + "download/snake-2.0.apk";
		busi.CheckUpdate();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(Utils.getResourceId("busi_btn_cancel", "id")).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(game.isFinishing());
	}

	/**
	 * The device id and location are set before the upload, which sends them with game, OS and
	 * player details.
	 */
	@Test
	public void uploadRunInfoSendsDeviceLocationGameAndPlayer() throws Exception {
		shadowOf(game.getSystemService(TelephonyManager.class)).setDeviceId("867530912345678");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.8566);
		fix.setLongitude(2.3522);
		shadowOf(game.getSystemService(LocationManager.class)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();

		busi.setUserInfo("Ann", "p1");
		busi.UploadRunInfo();
		waitFor(() -> !server.runInfos.isEmpty());
		Map<String, String> info = server.runInfos.get(0);
		assertEquals("867530912345678", info.get("imei"));
		// Six decimals, the format gpsData.getGpsData produces.
		assertEquals("48.856600,2.352200", info.get("location"));
		assertEquals("1.0", info.get("gameVersion"));
		assertEquals("Snake", info.get("gameName"));
		assertEquals("android", info.get("platform"));
		// OS version and model must match what Robolectric's Build reports.
		assertEquals(Build.VERSION.RELEASE, info.get("osVersion"));
		assertEquals(Build.MODEL, info.get("deviceModel"));
		assertEquals("Ann", info.get("displayName"));
		assertEquals("p1", info.get("platformPlayerId"));
	}

	/**
	 * The server's ad configuration must reach busiGetAdConfig unchanged.
	 */
	@Test
	public void adConfigReachesTheGame() throws Exception {
		server.adConfig = "{\"banner\":\"top\"}";
		busi.getAdConfig();
		waitFor(() -> game.adConfig != null);
		assertEquals(server.adConfig, game.adConfig);
	}

	@Test
	public void notificationOpensNotifyActivityWithTitleAndContent() throws Exception {
		server.notifyTitle = "Weekend event";
		server.notifyContent = "Double coins until Sunday";
		NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		busi.getNotification();
		waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());

		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		// The notification's text is the title; the content appears only in NotifyActivity.
		assertEquals("Weekend event", notification.extras.getCharSequence(Notification.EXTRA_TEXT));
		// The content intent must target NotifyActivity and carry the extras it shows.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(NotifyActivity.class.getName(), open.getComponent().getClassName());

		NotifyActivity notify = Robolectric.buildActivity(NotifyActivity.class, open).setup().get();
		assertEquals("Weekend event", ((TextView) notify.findViewById(
				Utils.getResourceId("busi_notify_title", "id", notify))).getText().toString());
		assertEquals("Double coins until Sunday", ((TextView) notify.findViewById(
				Utils.getResourceId("busi_notify_content", "id", notify))).getText().toString());
	}
}
