/*
 * Runs the example game under Robolectric against the stand-in for the game's server, doing the
 * host's part: it grants the permissions, gives a device id and a location fix, taps Update and
 * opens the notification, and prints what comes back. No test: `mvn -B -q test -Dtest=ExampleRun`.
 */
package com.velbedor.busiManager.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.velbedor.busiManager.BusiManager;
import com.velbedor.busiManager.NotifyActivity;
import com.velbedor.busiManager.WebActivity;
import com.velbedor.busiManager.utl.Utils;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() throws Exception {
		GameServer server = new GameServer();
		// ServerURL is static and must point at the local server before the game's onCreate sends
		// its first request.
		BusiManager.ServerURL = server.start();
		// 1.1 differs from the game's 1.0, so the update check gets the download details instead
		// of code 01.
		server.newestVersion = "1.1";
		server.gameURL = BusiManager.ServerURL + "download/snake-1.1.apk";
		server.updateInfo = "Two new levels";
		server.size = "8.4 MB";
		server.adConfig = "{\"banner\":\"bottom\",\"interval\":60}";
		server.notifyTitle = "Weekend event";
		server.notifyContent = "Double coins until Sunday";

		// the host's part
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION);
		// Built but not yet created, so the device id and location fix below are in place before
		// onCreate uploads the run info.
		ActivityController<ExampleGame> controller = Robolectric.buildActivity(ExampleGame.class);
		ExampleGame game = controller.get();
		shadowOf(game.getSystemService(TelephonyManager.class)).setDeviceId("358240051111110");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		shadowOf(game.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// Runs ExampleGame.onCreate, which starts every request.
		controller.setup();

		// The next started activity is the WebActivity intent that ExampleGame fires at the end of
		// onCreate.
		WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(game).getNextStartedActivity())
				.setup().get();
		System.out.println("WebActivity shows: " + shadowOf((WebView) web.findViewById(
				Utils.getResourceId("busi_web_container", "id", web))).getLastLoadedUrl());

		NotificationManager nm = game.getSystemService(NotificationManager.class);
		// Waits up to 10 seconds for all five results: the update dialog, the ad configuration,
		// the score, the run info the server recorded, and the posted notification.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end && (ShadowDialog.getLatestDialog() == null || game.adConfig == null
				|| game.score == null || server.runInfos.isEmpty() || shadowOf(nm).getAllNotifications().isEmpty())) {
			Thread.sleep(50);
			// Robolectric runs work posted to the main looper only when it is idled, so UI work
			// queued by the background requests happens here.
			shadowOf(Looper.getMainLooper()).idle();
		}

		Dialog dialog = ShadowDialog.getLatestDialog();
		for (String id : new String[] { "busi_update_version", "busi_update_size", "busi_update_info" }) {
			System.out.println("update dialog: " + ((TextView) dialog.findViewById(
					Utils.getResourceId(id, "id"))).getText());
		}
		// Update opens the game URL in a view intent, which the next line reads back.
		dialog.findViewById(Utils.getResourceId("busi_btn_update", "id")).performClick();
		System.out.println("Update opens: " + shadowOf(game).getNextStartedActivity().getDataString());

		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
				+ " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
		// The notification's content intent is replayed to create NotifyActivity, as tapping the
		// notification would.
		NotifyActivity notify = Robolectric.buildActivity(NotifyActivity.class,
				shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
		for (String id : new String[] { "busi_notify_title", "busi_notify_content" }) {
			System.out.println("NotifyActivity: " + ((TextView) notify.findViewById(
					Utils.getResourceId(id, "id", notify))).getText());
		}
		server.stop();
	}
}
