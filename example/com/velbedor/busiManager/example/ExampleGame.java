/*
 * An example game: one Activity that uses busiManager as a game does. ExampleRun starts it.
 */
package com.velbedor.busiManager.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velbedor.busiManager.BusiClient;
import com.velbedor.busiManager.BusiManager;
import com.velbedor.busiManager.BusiUtl;
import com.velbedor.busiManager.CoreNetwork;
import com.velbedor.busiManager.WebActivity;
import com.velbedor.busiManager.utl.Constants;

/**
 * Plays the game's part: BusiUtl is created with this Activity, which also takes the ad
 * configuration callback.
 */
public class ExampleGame extends Activity implements BusiClient {
	/**
	 * Volatile because the BusiClient callback writes it and ExampleRun's polling loop reads it;
	 * it stays null until the ad configuration arrives.
	 */
	public volatile String adConfig;
	/**
	 * Written by syncScore on its own thread; ExampleRun waits until it is non-null.
	 */
	public volatile String[] score;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BusiUtl busi = new BusiUtl(this, "Snake");
		busi.setUserInfo("Ann", "player-1");
		// These calls return before their answers come in; ExampleRun waits for the dialog, the
		// callback, the recorded run info and the notification they lead to.
		busi.CheckUpdate();
		busi.UploadRunInfo();
		busi.getAdConfig();
		busi.getNotification();
		// CoreNetwork.post returns only once the server answers, so the score sync runs off the
		// main thread.
		new Thread(this::syncScore).start();
		startActivity(new Intent(this, WebActivity.class).putExtra("url", Constants.URL_HOME));
	}

	@Override
	public void busiGetAdConfig(String adConfig) {
		System.out.println("game: ad configuration " + adConfig);
		this.adConfig = adConfig;
	}

	// 同步分数，再读回成绩
	private void syncScore() {
		BusiManager bm = BusiManager.Instance();
		// Nine values in the SyncScore request order: newScore 120 and newCoin 15 at indexes 2 and
		// 3, displayName at 6, an empty sessionId at 7.
		String ret = new CoreNetwork(BusiManager.ServerURL + BusiManager.SubObject[BusiManager.Busi_SyncScore])
				.post(bm.genReqJson(BusiManager.Busi_SyncScore,
						new String[] { "Snake", "", "120", "15", "42", "300", "Ann", "", "player-1" }));
		// Element 3 of the answer is taken as the session id and sent back with the score request.
		String sessionId = bm.getResponseResult(BusiManager.Busi_SyncScore, ret)[3];
		ret = new CoreNetwork(BusiManager.ServerURL + BusiManager.SubObject[BusiManager.Busi_GetScore])
				.post(bm.genReqPairData(BusiManager.Busi_GetScore,
						new String[] { "Snake", "", "Ann", sessionId, "player-1" }));
		// Holds responseCode, totalScore, totalCoin and sessionId; on a fresh server the totals
		// are 120 and 15.
		score = bm.getResponseResult(BusiManager.Busi_GetScore, ret);
		System.out.println("game: score " + score[1] + ", coins " + score[2] + ", session " + score[3]);
	}
}
