/*
 * Opens WebActivity with a "url" extra under Robolectric and drives its WebView through the
 * shadow. Links load in the same view, with a progress dialog until progress reaches 100.
 * Downloads go to a view intent. The back key steps back through history, or finishes the activity
 * when there is none, and the back button finishes it. No page is fetched; the shadow only records
 * loads.
 */
package com.velbedor.busiManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import com.velbedor.busiManager.utl.Utils;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
	/**
	 * The "url" extra is the page the activity loads, as ExampleGame passes it.
	 */
	private WebActivity open(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", url);
		return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
	}

	/**
	 * The WebView is found by its resource name, busi_web_container.
	 */
	private WebView webView(WebActivity web) {
		return (WebView) web.findViewById(Utils.getResourceId("busi_web_container", "id", web));
	}

	@Test
	public void showsTheUrlFollowsLinksWithProgressAndHandsDownloadsToTheSystem() {
		WebActivity web = open("http://127.0.0.1/more.html");
		ShadowWebView page = shadowOf(webView(web));
		assertEquals("http://127.0.0.1/more.html", page.getLastLoadedUrl());

		// Calling the client directly stands in for a tapped link; the activity must load the URL
		// itself.
		page.getWebViewClient().shouldOverrideUrlLoading(webView(web), "http://127.0.0.1/next.html");
		assertEquals("http://127.0.0.1/next.html", page.getLastLoadedUrl());
		// The latest dialog is the progress dialog shown for the new load.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// Progress 100 must hide it.
		page.getWebChromeClient().onProgressChanged(webView(web), 100);
		assertFalse(progress.isShowing());

		// Arguments are the URL, user agent, content disposition, MIME type and a length of 10.
		page.getDownloadListener().onDownloadStart("http://127.0.0.1/game.apk", "", "", "", 10);
		Intent download = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://127.0.0.1/game.apk", download.getDataString());
	}

	@Test
	public void backKeyGoesBackInHistoryElseCloses() {
		WebActivity web = open("http://127.0.0.1/more.html");
		// Keys other than back return false, leaving them to the system.
		assertFalse(web.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// With history, back must call goBack once and keep the activity open.
		shadowOf(webView(web)).setCanGoBack(true);
		assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(webView(web)).getGoBackInvocations());
		assertFalse(web.isFinishing());

		// Without history, the same key finishes the activity.
		shadowOf(webView(web)).setCanGoBack(false);
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(web.isFinishing());
	}

	@Test
	public void backButtonCloses() {
		WebActivity web = open("http://127.0.0.1/more.html");
		web.findViewById(Utils.getResourceId("busi_back", "id", web)).performClick();
		assertTrue(web.isFinishing());
	}
}
