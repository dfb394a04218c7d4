/*
 * Checks the wire protocol beneath the launcher calls. A PaymentApi given a CryptoRSA from a
 * generated PKCS#12 asset sends the CheckUser body encrypted, decrypts a long encrypted reply and
 * passes short plain replies through. UpdateUser carries an md5 hash over the session, uid, time
 * and changed fields. The HTTP client must read an error response's gzipped body. withKeyAsset
 * builds the key with the JDK's keytool, packs it as assets/key.p12 in a zip, and wraps the
 * context so getAssets() serves it.
 */
package com.alvelix.slauncher.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.alvelix.network.StringNameValueMap;
import com.alvelix.slauncher.SdkTestBase;
import com.alvelix.util.CryptoRSA;
import com.alvelix.util.StringEncrypt;

import com.elbelor.sdk.util.vphttpclient.Request;
import com.elbelor.sdk.util.vphttpclient.Response;
import com.elbelor.sdk.util.vphttpclient.VPHttpClientAsyncTask;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.StubServer;

/** The request protocol under the jobs: RSA-encrypted bodies, encrypted replies, md5 request hashes. */
public class ProtocolRulesTest extends SdkTestBase {
	/**
	 * A game with a consumer key gives CryptoRSA a PKCS#12 asset and its password: made here with
	 * keytool and served from an asset-only package.
	 */
	static Context withKeyAsset(Context base) throws Exception {
		// Each call makes its own temp directory, so tests never share a key file.
		File dir = Files.createTempDirectory("t4key").toFile();
		File p12 = new File(dir, "key.p12");
		// Runs keytool from the running JDK to make a 1024-bit RSA pair, with the store and the
		// key both under the password Init receives below.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
				"-keysize", "1024", "-alias", "game", "-dname", "CN=game", "-validity", "2", "-storetype", "pkcs12",
				"-keystore", p12.getPath(), "-storepass", "secret", "-keypass", "secret").redirectErrorStream(true).start();
		// Reading the merged output before waitFor keeps keytool from blocking on a full pipe;
		// exit code 0 means the store was written.
		p.getInputStream().readAllBytes();
		assertEquals(0, p.waitFor());
		File apk = new File(dir, "assets.zip");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("assets/key.p12"));
			zip.write(Files.readAllBytes(p12.toPath()));
		}
		// An AssetManager over the zip serves entries under assets/ by their relative name, so
		// key.p12 resolves.
		final AssetManager assets = new AssetManager();
		assets.addAssetPath(apk.getPath());
		// Only getAssets is overridden; every other call goes to the game context.
		return new ContextWrapper(base) {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		};
	}

	@Test
	public void bodiesGoRsaEncryptedAndLongRepliesAreDecrypted() throws Exception {
		Context ctx = withKeyAsset(game);
		// Init fails with the wrong password, so the success below shows the password is what
		// opens the store.
		assertFalse(new CryptoRSA().Init(ctx, "key.p12", "wrong"));
		CryptoRSA rsa = new CryptoRSA();
		assertTrue(rsa.Init(ctx, "key.p12", "secret"));
		PaymentApi api = Connection.getPaymentApi();
		// The cipher applies to every later call through this api; the finally block removes it so
		// other tests send plain bodies.
		api.setCrypto(rsa);
		try {
			// the login body is longer than one RSA block
			login("demo", "demo123");
			StubServer.Received sent = server.lastRequest("CheckUser");
			// The raw body must decrypt to the form-encoded login parameters, starting with
			// userName, password and gameId in that order.
			String body = rsa.DecryptBase64(sent.raw);
			assertTrue(body, body.startsWith("userName=demo&password=demo123&gameId=1&"));

			String reply = "{\"code\":1,\"message\":\"Th\u00e0nh c\u00f4ng\",\"values\":{\"uid\":1000,\"username\":\"demo\","
					+ "\"fullname\":\"Demo Player\",\"email\":\"demo@example.com\",\"session\":\"s-123456789\"}}";
			// An encrypted reply must come back as the exact JSON, while the short plain reply is
			// returned unchanged.
			assertEquals(reply, api.onProcess(rsa.EncryptBase64(reply), "CheckUser"));
			String shortReply = "{\"code\":-3,\"message\":\"wrong password\"}";
			assertEquals(shortReply, api.onProcess(shortReply, "CheckUser"));
			// The frame is 24 characters plus 40 x's, so 64 in all, and this plain reply must also
			// come back unchanged.
			String sixtyFour = "{\"code\":-3,\"message\":\"" + "x".repeat(64 - 24) + "\"}";
			assertEquals(64, sixtyFour.length());
			assertEquals(sixtyFour, api.onProcess(sixtyFour, "CheckUser"));
		} finally {
			api.setCrypto(null);
		}
	}

	@Test
	public void updateUserIsSignedWithTheMd5OfSessionUserTimeAndFields() throws Exception {
		login("demo", "demo123");
		StringNameValueMap info = new StringNameValueMap();
		info.Add("fullname", "Demo Player");
		info.Add("email", "demo@example.com");
		info.Add("avatar", "http://127.0.0.1/avatar/1.png");
		// The request is inspected only after r.await() has waited for the update.
		Result r = new Result() {};
		Connection.updateUserInfo(info, r);
		r.await();
		Map<String, String> sent = server.lastRequest("UpdateUser").params;
		// The hash is md5 over session, uid, time, fullname and email joined with no separators;
		// the avatar is not included.
		String signed = sent.get("session") + Connection.getCurrentUser().uid + sent.get("time") + "Demo Player"
				+ "demo@example.com";
		assertEquals(StringEncrypt.md5Encode(signed), sent.get("hash"));
	}

	/** The HTTP client keeps an error status's gzipped body. */
	@Test
	public void gzippedErrorBodyIsRead() throws Exception {
		// Port 0 binds a free port; every path answers 404 with a gzip-encoded body.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", x -> {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
				gz.write("gone".getBytes("UTF-8"));
			}
			x.getResponseHeaders().add("Content-Encoding", "gzip");
			x.sendResponseHeaders(404, zipped.size());
			x.getResponseBody().write(zipped.toByteArray());
			x.close();
		});
		http.start();
		try {
			String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/x";
			Response r = new VPHttpClientAsyncTask().processRequest(new Request("GET", url, null, null));
			assertEquals(404, r.code);
			// The body must be the decompressed text, not the gzip bytes.
			assertEquals("gone", new String(r.body, "UTF-8"));
		} finally {
			http.stop(0);
		}
	}
}
