/*
 * Checks CoreNetwork against a local GameServer. post takes either a JSON string or a form-data
 * entity, get reads an answer, and any status other than 200 gives null. Totals build up per
 * player on one server, so 50 then 25 reads back as 75.
 */
package com.velbedor.busiManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import gameserver.GameServer;

public class CoreNetworkTest {
	private final GameServer server = new GameServer();
	private final BusiManager bm = BusiManager.Instance();

	@Before
	public void startServer() throws Exception {
		BusiManager.ServerURL = server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Each business type's URL is ServerURL followed by its SubObject path.
	 */
	private CoreNetwork network(int busiType) {
		return new CoreNetwork(BusiManager.ServerURL + BusiManager.SubObject[busiType]);
	}

	@Test
	public void postsJsonAndFormDataAndGets() throws Exception {
		String json = bm.genReqJson(BusiManager.Busi_SyncScore,
				new String[] { "Snake", "1234", "50", "7", "3", "60", "Ann", "", "p1" });
		JSONObject answer = new JSONObject(network(BusiManager.Busi_SyncScore).post(json));
		assertEquals("00", answer.get("responseCode"));
		assertEquals(50, answer.getInt("totalScore"));

		String form = network(BusiManager.Busi_SyncScore).post(bm.genReqPairData(BusiManager.Busi_SyncScore,
				new String[] { "Snake", "1234", "25", "3", "1", "30", "Ann", "", "p1" }));
		// Same server and player p1 as the JSON post, so 50 + 25 = 75.
		assertEquals(75, new JSONObject(form).getInt("totalScore"));

		server.adConfig = "banner:top";
		assertEquals("banner:top", new JSONObject(network(BusiManager.Busi_GetAdConfig).get()).get("adConfig"));
	}

	@Test
	public void answerOtherThanHttp200IsNull() {
		// The server answers an unknown path with 404.
		assertNull(new CoreNetwork(BusiManager.ServerURL + "nothing/here").get());
		assertNull(new CoreNetwork(BusiManager.ServerURL + "nothing/here").post("{}"));
	}
}
