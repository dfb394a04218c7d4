package com.elbelor.sdk.util.vphttpclient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * The status, headers and body of a reply. encoding is the charset named in the Content-Type, or
 * null.
 */
public class Response {
	public int code;
	public String message;
	public Map<String, List<String>> headers;
	public byte[] body;
	public int contentLength;
	public String contentType;
	public String encoding;

	/** Reads the whole stream into body; a null stream leaves body null. */
	public void loadBody(InputStream in) throws IOException {
		if (in == null) return;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		in.close();
		body = buf.toByteArray();
	}
}
