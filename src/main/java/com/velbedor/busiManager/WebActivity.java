/*
 * Shows a full-screen, untitled page in a WebView, loading the URL passed in the "url" intent
 * extra with JavaScript enabled. Link clicks inside the page are loaded by the same WebView and
 * open a progress dialog, which the chrome client closes once loading reaches 100 percent.
 * Downloads are handed to whatever activity handles ACTION_VIEW for the URL. The back key walks
 * the page history first and closes the activity only when no history is left.
 */
package com.velbedor.busiManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.velbedor.busiManager.utl.Utils;

public class WebActivity extends Activity implements View.OnClickListener,
		DownloadListener {

	private WebView mWebView;
	private Button mBtnBack;
	private AlertDialog mProgressDlg;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Layout and view ids are looked up by name at runtime instead of through generated R
		// constants.
		setContentView(Utils.getResourceId("busi_web", "layout", this));

		mBtnBack = (Button) findViewById(Utils.getResourceId("busi_back", "id",
				this));
		mBtnBack.setOnClickListener(this);

		mWebView = (WebView) findViewById(Utils.getResourceId(
				"busi_web_container", "id", this));

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true means the WebView does not load the URL itself, so it is loaded
				// here explicitly.
				view.loadUrl(url);

				LayoutInflater inflater = LayoutInflater
						.from(WebActivity.this);
				View layView = inflater.inflate(
						Utils.getResourceId("busi_progress", "layout",
								WebActivity.this), null);
				AlertDialog.Builder builder = new AlertDialog.Builder(WebActivity.this)
						.setView(layView);
				// Dismisses any dialog still open from an earlier click, so only one progress
				// dialog exists at a time.
				if (mProgressDlg != null) {
					mProgressDlg.dismiss();
				}
				mProgressDlg = builder.create();
				mProgressDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mProgressDlg.show();

				return true;
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Progress values below 100 are ignored; the field is cleared so a later click
				// creates a new dialog.
				if (progress == 100) {
					if (mProgressDlg != null) {
						mProgressDlg.hide();
						mProgressDlg.dismiss();
						mProgressDlg = null;
					}
				}
			}
		});

		mWebView.setDownloadListener(this);

		mWebView.getSettings().setJavaScriptEnabled(true);

		Intent intent = getIntent();
		String strUrl = intent.getStringExtra("url");

		try {
			mWebView.loadUrl(strUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// The id is resolved by name on every click, the same way it was resolved in onCreate.
		if (v.getId() == Utils.getResourceId("busi_back", "id", this)) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				finish();
			}
			// Consumes the back key in both branches, so the default handling never runs for it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
