package com.talverio.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley queue that ApiRequests' login and user-info calls, the review lists and the banner go through.
 */
public class NetInit {
    private static RequestQueue requestQueue;

    public static synchronized void init(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
    }

    /**
     * The queue is made here when init has not run yet.
     */
    public static void addRequest(Request<?> request, Context context) {
        getRequestQueue(context).add(request);
    }

    /**
     * The one queue, made here when init has not run yet.
     */
    public static RequestQueue getRequestQueue(Context context) {
        init(context);
        return requestQueue;
    }
}
