package com.talverio.util;

import android.os.Handler;
import android.text.TextUtils;

import com.talverio.net.ApiRequests;
import com.talverio.view.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Uploads files to the app's file storage under the API address: an HTTP PUT of the file's bytes
 * to <baseUrl>/oss/<objectKey>, answered with 200 once stored. The stored file is then served at
 * that same URL, which uploadFile returns.
 */
public class OssUploader {
	private static OssUploader instance;

	private String endpoint;
	private Handler progressHandler;
	private int progressWhat;

	public static synchronized OssUploader getInstance() {
		if (instance == null) {
			instance = new OssUploader();
		}
		return instance;
	}

	/**
	 * Takes the storage address from the API address the app was configured with.
	 */
	public void initClient(BaseActivity activity) {
		endpoint = TextUtils.isEmpty(ApiRequests.baseUrl) ? null : ApiRequests.baseUrl + "/oss/";
	}

	/**
	 * While a handler is set, each upload sends it message what with the percent sent (0..100) in
	 * arg1. A null handler turns this off.
	 */
	public void setProgressHandler(Handler handler, int what) {
		progressHandler = handler;
		progressWhat = what;
	}

	/**
	 * Uploads the local file as folder/name (e.g. "12/photo.jpg"; the callers pass a user id or
	 * "userId/taskId" as folder) and returns its http URL, or null on any failure.
	 */
	public String uploadFile(String localPath, String folder, String name) {
		Handler handler = progressHandler;
		int what = progressWhat;
		File file = TextUtils.isEmpty(localPath) ? null : new File(localPath);
		if (endpoint == null || file == null || !file.isFile()) {
			return null;
		}
		if (TextUtils.isEmpty(name)) {
			name = file.getName();
		}
		String key = TextUtils.isEmpty(folder) ? name : folder + "/" + name;
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			String url = endpoint + encodeKey(key);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("PUT");
			conn.setDoOutput(true);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(60000);
			String type = MimeUtil.getMimeTypeFromPath(name);
			conn.setRequestProperty("Content-Type", type != null ? type : "application/octet-stream");
			long total = file.length();
			conn.setFixedLengthStreamingMode(total);
			in = new FileInputStream(file);
			OutputStream out = conn.getOutputStream();
			byte[] buffer = new byte[8192];
			long sent = 0;
			int lastPercent = -1;
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				sent += count;
				int percent = (int) (sent * 100 / total);
				if (handler != null && percent != lastPercent) {
					handler.obtainMessage(what, percent, 0).sendToTarget();
					lastPercent = percent;
				}
			}
			out.close();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				if (handler != null && lastPercent != 100) {
					handler.obtainMessage(what, 100, 0).sendToTarget();
				}
				return url;
			}
			LogUtil.error("oss_upload", "HTTP " + conn.getResponseCode() + " for " + url);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	/**
	 * URL-encodes each path segment of the key, keeping the slashes.
	 */
	private static String encodeKey(String key) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (String segment : key.split("/")) {
			if (segment.length() == 0) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('/');
			}
			sb.append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
		}
		return sb.toString();
	}
}
