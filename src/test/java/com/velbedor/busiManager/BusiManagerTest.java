/*
 * Checks BusiManager's request building and answer parsing without a network. Form data follows
 * field order, and JSON writes numeric fields as numbers and null as "". Answers are read back as
 * strings in response field order. A wrong argument count, type 9 or an empty answer gives null.
 */
package com.velbedor.busiManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Test;

public class BusiManagerTest {
	/**
	 * BusiManager is a singleton shared by every test.
	 */
	private final BusiManager bm = BusiManager.Instance();

	@Test
	public void requestAsFormDataAndJsonAndAnswerReadBack() throws Exception {
		assertEquals("gameVersion=1.0&gameName=Snake&platform=android",
				EntityUtils.toString(bm.genReqPairData(BusiManager.Busi_Update,
						new String[] { "1.0", "Snake", "android" })));

		JSONObject json = new JSONObject(bm.genReqJson(BusiManager.Busi_SyncScore,
				new String[] { "Snake", "1234", "50", "12345678901", "3", "60", "Ann", null, "p1" }));
		assertEquals(50, json.get("newScore"));
		// 12345678901 doesn't fit an int, so the JSON holds a long.
		assertEquals(12345678901L, json.get("newCoin"));
		assertEquals("Ann", json.get("displayName"));
		// The null argument is written as an empty string.
		assertEquals("", json.get("sessionId"));

		assertArrayEquals(new String[] { "00", "150", "17", "s1" },
				bm.getResponseResult(BusiManager.Busi_GetScore,
						"{\"responseCode\":\"00\",\"totalScore\":150,\"totalCoin\":17,\"sessionId\":\"s1\"}"));
	}

	@Test
	public void wrongNumberOfArgumentsOrTypeIsRefused() {
		assertNull(bm.genReqPairData(BusiManager.Busi_Update, new String[] { "1.0" }));
		assertNull(bm.genReqJson(BusiManager.Busi_Update, new String[] { "1.0", "Snake" }));
		assertNull(bm.genReqJson(9, new String[] { "x" }));
		assertNull(bm.getResponseResult(BusiManager.Busi_Update, ""));
	}
}
