/*
 * Shows the server's notification: the launching intent carries the title and content as extras
 * keyed by the mPath of fields 1 and 2 of the GetNotification response, and onCreate copies them
 * into the two text views of the busi_notify layout.
 */
package com.velbedor.busiManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.velbedor.busiManager.utl.Utils;

/** shows the title and content of the server's notification **/
public class NotifyActivity extends Activity {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layouts and views are found by name at run time through Utils.getResourceId.
		setContentView(Utils.getResourceId("busi_notify", "layout", this));

		Intent intent = getIntent();
		BusiField[] fields = BusiManager.Resp_BusiField[BusiManager.Busi_GetNotification];
		((TextView) findViewById(Utils.getResourceId("busi_notify_title",
				"id", this))).setText(intent.getStringExtra(fields[1].mPath));
		((TextView) findViewById(Utils.getResourceId("busi_notify_content",
				"id", this))).setText(intent.getStringExtra(fields[2].mPath));
	}
}
