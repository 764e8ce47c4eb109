package com.talverio.net;

/**
 * Answer of a RequestManager request, delivered on the main thread. Callers override both methods
 * and call super; the base methods do nothing.
 */
public class HttpCallback {

    /**
     * The body the server sent back, as text.
     */
    public void onSuccess(String json) {
    }

    /**
     * The request could not be made or the server answered with a non-2xx status.
     */
    public void onFailure(Throwable t, String strMsg) {
    }
}
