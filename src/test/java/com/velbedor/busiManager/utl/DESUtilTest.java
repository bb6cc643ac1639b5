/*
 * Round-trips text that includes non-ASCII characters through DESUtil: the obscured form must hide
 * the plain text yet decrypt with no key passed in.
 */
package com.velbedor.busiManager.utl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class DESUtilTest {

	@Test
	public void obscuredMessageDecryptsWithTheKeyItHides() {
		String plain = "score=150;coin=17;玩家";
		String obscured = DESUtil.encryptAndObscureMessage(plain);

		assertFalse(obscured.contains("score"));
		assertEquals(plain, DESUtil.decryptObscuredMessage(obscured));
	}
}
