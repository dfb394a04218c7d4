/*
 * Checks the SDK's headless login against the stub server: a correct password completes with code
 * 1 and stores the session and user, while a wrong one ends in onError carrying the server's code
 * -3.
 */
package com.alvelix.slauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvelix.slauncher.android.network.Connection;

import org.junit.Test;

public class LoginJobTest extends SdkTestBase {
	/** The game logs a user in headless; the session and user come from the server. */
	@Test
	public void headlessLoginStoresTheSessionAndUser() throws Exception {
		Result r = login("demo", "demo123");
		// login() has already awaited the callback, so a null error means onComplete ran.
		assertNull(r.error);
		assertEquals(1, r.result.code);
		assertTrue(Connection.isLogin());
		assertEquals("demo", Connection.getCurrentUser().username);
		// Finds the last request by its op, which proves a CheckUser call was sent.
		assertEquals("CheckUser", server.lastRequest("CheckUser").op);
	}

	@Test
	public void wrongPasswordReachesTheCallbackWithTheServersCode() throws Exception {
		Result r = login("demo", "nope");
		assertEquals(-3, r.error.getCode());
	}
}
