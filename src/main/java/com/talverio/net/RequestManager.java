/*
 * Each RequestManager owns only a Handler on the main looper, so any number of requests may run at
 * once, each on a new thread with its own connection and no ordering between their callbacks.
 * request returns at once, and both outcomes reach the callback through a post rather than on the
 * worker thread.
 */
package com.talverio.net;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the app's form requests. Each request is a POST of the params, form-encoded, made on its
 * own worker thread; the answer body goes to the callback's onSuccess on the main thread, and a
 * network error or a non-2xx status to its onFailure.
 */
public class RequestManager {
    private final Handler handler;

    public RequestManager(Context context) {
        // Bound to the context's main looper, so callbacks land on the UI thread whatever thread
        // calls request.
        this.handler = new Handler(context.getMainLooper());
    }

    public void request(final String url, final RequestParams params, final HttpCallback callback) {
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // Null params send an empty body; an encoding error here lands in the catch
                    // and reaches onFailure.
                    byte[] body = (params != null ? params.toFormBody() : "").getBytes("UTF-8");
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(30000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(body);
                    out.close();

                    int code = connection.getResponseCode();
                    if (code < 200 || code >= 300) {
                        // Turns a non-2xx status into an exception so it takes the single failure
                        // path; a 404 reaches onFailure with the message "HTTP 404".
                        throw new IOException("HTTP " + code);
                    }
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream text = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        text.write(buffer, 0, n);
                    }
                    in.close();
                    // Decoded only after the whole body is read, so a UTF-8 character split across
                    // two 4096-byte reads stays intact.
                    final String json = text.toString("UTF-8");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(json);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e, e.getMessage());
                        }
                    });
                } finally {
                    if (connection != null) {
                        // Runs on the worker thread, possibly before the posted callback runs; the
                        // body was already copied into json.
                        connection.disconnect();
                    }
                }
            }
        }.start();
    }
}
