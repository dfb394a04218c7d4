/*
 * Sends a local file to a server as a multipart POST and turns the reply into a JSON object.
 * uploadFile tidies the URL path, writes the part header, streams the file with copy, closes the
 * part and then reads the reply with that same helper.
 */
package com.alvelix.util;

import com.alvelix.network.RequestResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class IOUtils {

	/**
	 * Posts the file as the multipart field "file". Returns the HTTP status, or -1 when the
	 * transfer fails. out.values gets the reply JSON, or null when the reply is not JSON.
	 */
	public static int uploadFile(String path, String url, RequestResult out) {
		// "<socialUrl>/upload/photo" gives "//upload" when socialUrl ends with '/'.
		int queryStart = url.indexOf('?');
		if (queryStart < 0)
			queryStart = url.length();
		url = url.substring(0, queryStart).replaceAll("(?<!:)//+", "/") + url.substring(queryStart);

		File file = new File(path);
		// The closing line written after the file must use this same boundary string.
		String boundary = "----" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream os = conn.getOutputStream();
			os.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			try {
				copy(in, os);
			} finally {
				in.close();
			}
			os.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			os.close();

			int status = conn.getResponseCode();
			// Statuses of 400 and up carry their body on the error stream; getInputStream would
			// throw for them.
			InputStream reply = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			// Cleared first, so a reply with no body or with text that is not JSON leaves null.
			out.values = null;
			if (reply != null) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				copy(reply, body);
				reply.close();
				try {
					out.values = new JSONObject(body.toString("UTF-8"));
				} catch (JSONException e) {
				}
			}
			return status;
		} catch (IOException e) {
			// A missing file or a failed connection gives -1; out.values keeps its old value when
			// the failure comes before the reply.
			return -1;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Stops when read returns 0 or less and closes neither stream, so each caller closes its own.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
	}
}
