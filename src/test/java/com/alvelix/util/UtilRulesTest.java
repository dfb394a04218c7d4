/*
 * Checks the helpers the network layer uses. These are StringEncrypt's md5 and hex parsing,
 * IpRanges' inclusive start/end pairs and dotted-quad conversion, and Connection.DelectNetwork
 * reading Base64-encoded ranges from a string resource through its static context. CacheDisk
 * saving and loading serialized objects in app files is checked too. The test that replaces
 * Connection's static mContext puts the earlier value back at its end.
 */
package com.alvelix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.util.Base64;

import com.alvelix.network.Credentials;
import com.alvelix.slauncher.R;
import com.alvelix.slauncher.android.network.Connection;
import com.alvelix.slauncher.android.util.CacheDisk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/** Hashes, IP ranges and the disk cache the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {
	@Test
	public void md5IsLowerCaseHexWithLeadingZerosAndHexParsesBack() {
		// Digests are 32 lowercase hex digits; the inner 00 and 09 bytes show each byte is written
		// as two digits.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", StringEncrypt.md5Encode(""));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", StringEncrypt.md5Encode("abc"));
		// Hex parsing ignores case and whitespace; an odd count of digits or a non-hex character
		// gives null.
		assertArrayEquals(new byte[] { 0x0a, (byte) 0xff, 0x10 }, StringEncrypt.convertHexToBytes("0aFF 10\n"));
		assertNull(StringEncrypt.convertHexToBytes("0a1"));
		assertNull(StringEncrypt.convertHexToBytes("0g"));
	}

	@Test
	public void ipRangesIncludeBothEnds() {
		IpRanges ranges = new IpRanges();
		// The string is read as start,end pairs, so four entries make two ranges.
		ranges.Init("198.51.100.0,198.51.100.255,203.0.113.16,203.0.113.31");
		assertTrue(ranges.isInRange("198.51.100.0"));
		// Input is trimmed before matching; a range's first and last addresses count, while the
		// addresses just outside do not.
		assertTrue(ranges.isInRange(" 203.0.113.31 "));
		assertFalse(ranges.isInRange("203.0.113.32"));
		assertFalse(ranges.isInRange("198.51.99.255"));
		// ipToLong treats the address as an unsigned 32-bit number, so the top address needs a
		// long; longToIp turns it back into the same text.
		assertEquals(4294967295L, IpRanges.ipToLong("255.255.255.255"));
		assertEquals("203.0.113.16", IpRanges.longToIp(IpRanges.ipToLong("203.0.113.16")));
	}

	/** Connection.DelectNetwork reads the Base64 ranges from R.string.sgame_key (shipped empty). */
	@Test
	public void delectNetworkChecksTheIpAgainstTheBase64Ranges() {
		final Context app = RuntimeEnvironment.getApplication();
		// Base64 of a single start,end pair, which the overridden getString returns for sgame_key
		// only.
		final String key = Base64.encodeToString("198.51.100.0,198.51.100.255".getBytes(), Base64.DEFAULT);
		final Resources res = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(),
				app.getResources().getConfiguration()) {
			@Override
			public String getString(int id) {
				return id == R.string.sgame_key ? key : super.getString(id);
			}
		};
		// The previous static context is saved so it can be restored at the end.
		Context old = ReflectionHelpers.getStaticField(Connection.class, "mContext");
		ReflectionHelpers.setStaticField(Connection.class, "mContext", new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return res;
			}
		});
		// Result 1 means the ranges were read; mIsLocalIP tells whether the address fell inside
		// them, and mMyIP keeps the last address checked.
		assertEquals(1, Connection.DelectNetwork("198.51.100.7"));
		assertTrue(Connection.mIsLocalIP);
		assertEquals(1, Connection.DelectNetwork("203.0.113.7"));
		assertFalse(Connection.mIsLocalIP);
		assertEquals("203.0.113.7", Connection.mMyIP);

		ReflectionHelpers.setStaticField(Connection.class, "mContext", app);
		// With the app's own resources the key is empty, so DelectNetwork returns 0.
		assertEquals(0, Connection.DelectNetwork("198.51.100.7"));
		ReflectionHelpers.setStaticField(Connection.class, "mContext", old);
	}

	/** The saved login goes through CacheDisk. */
	@Test
	public void cacheDiskRoundTripsReplacesAndReportsMissingOrBadFiles() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		Credentials c = new Credentials();
		c.userType = "alvelix";
		c.setOAuthToken("demo");
		c.setOAuthTokenSecret("demo123");
		// A map is saved first under the same name, so the credentials save must replace that
		// file.
		CacheDisk.Save(ctx, "creds", new HashMap<String, String>());
		CacheDisk.Save(ctx, "creds", c);
		Credentials back = (Credentials) CacheDisk.Load(ctx, "creds");
		assertEquals("alvelix", back.userType);
		assertEquals("demo123", back.getOAuthTokenSecret());

		try {
			// A missing file throws IOException, while an existing file that does not deserialize
			// gives null.
			CacheDisk.Load(ctx, "none");
			assertTrue("a missing file must throw", false);
		} catch (IOException expected) {
		}
		try (FileOutputStream out = ctx.openFileOutput("bad", Context.MODE_PRIVATE)) {
			out.write("not serialized".getBytes());
		}
		assertNull(CacheDisk.Load(ctx, "bad"));

		// a value that cannot be serialized is refused and the saved login stays
		try {
			// Saving an Object that is not Serializable throws IOException and must leave the
			// earlier file readable.
			CacheDisk.Save(ctx, "creds", new Object());
			assertTrue("an unserializable value must throw", false);
		} catch (IOException expected) {
		}
		assertEquals("demo123", ((Credentials) CacheDisk.Load(ctx, "creds")).getOAuthTokenSecret());
	}
}
